/* Stand-in for Axis 1.4's holder RateV11Holder
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders;

public final class RateV11Holder implements javax.xml.rpc.holders.Holder {
    public com.stamps.xml.namespace._2013._05.swsim.swsimv29.RateV11 value;

    public RateV11Holder() {
    }

    public RateV11Holder(com.stamps.xml.namespace._2013._05.swsim.swsimv29.RateV11 value) {
        this.value = value;
    }
}
