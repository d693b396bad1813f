/* Stand-in for Axis 1.4's holder ArrayOfStringHolder
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08.holders;

public final class ArrayOfStringHolder implements javax.xml.rpc.holders.Holder {
    public java.lang.String[] value;

    public ArrayOfStringHolder() {
    }

    public ArrayOfStringHolder(java.lang.String[] value) {
        this.value = value;
    }
}
