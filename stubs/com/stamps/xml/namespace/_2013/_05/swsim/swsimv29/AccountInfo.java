/* Stand-in for Axis 1.4's bean AccountInfo
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class AccountInfo implements java.io.Serializable {
    private int meterNumber;
    private PostageBalance postageBalance;

    public AccountInfo() {
    }

    public int getMeterNumber() {
        return meterNumber;
    }

    public void setMeterNumber(int meterNumber) {
        this.meterNumber = meterNumber;
    }

    public PostageBalance getPostageBalance() {
        return postageBalance;
    }

    public void setPostageBalance(PostageBalance postageBalance) {
        this.postageBalance = postageBalance;
    }
}
