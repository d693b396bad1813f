/* Stand-in for Axis 1.4's holder RateV11Holder
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08.holders;

public final class RateV11Holder implements javax.xml.rpc.holders.Holder {
    public com.express1.www._2011._08.RateV11 value;

    public RateV11Holder() {
    }

    public RateV11Holder(com.express1.www._2011._08.RateV11 value) {
        this.value = value;
    }
}
