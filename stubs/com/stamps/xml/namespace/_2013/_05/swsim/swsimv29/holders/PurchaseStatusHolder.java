/* Stand-in for Axis 1.4's holder PurchaseStatusHolder
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders;

public final class PurchaseStatusHolder implements javax.xml.rpc.holders.Holder {
    public com.stamps.xml.namespace._2013._05.swsim.swsimv29.PurchaseStatus value;

    public PurchaseStatusHolder() {
    }

    public PurchaseStatusHolder(com.stamps.xml.namespace._2013._05.swsim.swsimv29.PurchaseStatus value) {
        this.value = value;
    }
}
