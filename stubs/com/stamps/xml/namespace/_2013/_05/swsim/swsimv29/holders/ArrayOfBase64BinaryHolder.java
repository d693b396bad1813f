/* Stand-in for Axis 1.4's holder ArrayOfBase64BinaryHolder
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders;

public final class ArrayOfBase64BinaryHolder implements javax.xml.rpc.holders.Holder {
    public byte[][] value;

    public ArrayOfBase64BinaryHolder() {
    }

    public ArrayOfBase64BinaryHolder(byte[][] value) {
        this.value = value;
    }
}
