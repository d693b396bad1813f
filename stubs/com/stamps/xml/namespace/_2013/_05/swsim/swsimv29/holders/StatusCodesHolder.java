/* Stand-in for Axis 1.4's holder StatusCodesHolder
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29.holders;

public final class StatusCodesHolder implements javax.xml.rpc.holders.Holder {
    public com.stamps.xml.namespace._2013._05.swsim.swsimv29.StatusCodes value;

    public StatusCodesHolder() {
    }

    public StatusCodesHolder(com.stamps.xml.namespace._2013._05.swsim.swsimv29.StatusCodes value) {
        this.value = value;
    }
}
