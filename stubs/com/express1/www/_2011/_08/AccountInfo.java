/* Stand-in for Axis 1.4's bean AccountInfo
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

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
