/* Stand-in for Axis 1.4's holder AccountInfoHolder
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders;

public final class AccountInfoHolder implements javax.xml.rpc.holders.Holder {
    public com.stamps.xml.namespace._2013._05.swsim.swsimv29.AccountInfo value;

    public AccountInfoHolder() {
    }

    public AccountInfoHolder(com.stamps.xml.namespace._2013._05.swsim.swsimv29.AccountInfo value) {
        this.value = value;
    }
}
