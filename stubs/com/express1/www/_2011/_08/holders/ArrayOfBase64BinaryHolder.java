/* Stand-in for Axis 1.4's holder ArrayOfBase64BinaryHolder
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08.holders;

public final class ArrayOfBase64BinaryHolder implements javax.xml.rpc.holders.Holder {
    public byte[][] value;

    public ArrayOfBase64BinaryHolder() {
    }

    public ArrayOfBase64BinaryHolder(byte[][] value) {
        this.value = value;
    }
}
