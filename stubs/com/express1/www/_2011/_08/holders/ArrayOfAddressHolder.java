/* Stand-in for Axis 1.4's holder ArrayOfAddressHolder
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08.holders;

public final class ArrayOfAddressHolder implements javax.xml.rpc.holders.Holder {
    public com.express1.www._2011._08.Address[] value;

    public ArrayOfAddressHolder() {
    }

    public ArrayOfAddressHolder(com.express1.www._2011._08.Address[] value) {
        this.value = value;
    }
}
