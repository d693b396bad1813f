/*
 * Carries what a label-creation call returns: the transaction ID, label URL, tracking number, the
 * postage balance afterwards and the rate charged. Each value is set once in the constructor and
 * only read after that.
 */
package com.selsavio.cordage.stamps.ws;

import com.selsavio.cordage.orders.Rate;

public class CreateIndiciumResponse
{
    private String labelUrl;
    private PostageBalance postageBalance;
    private String trackingNbr;
    private String transactionID;
    private Rate rate;

    /**
     * The url parameter is stored as labelUrl. The first three String arguments are ID, URL and
     * tracking number in that order, and swapping any two of them still compiles.
     */
    public CreateIndiciumResponse( String transactionID, String url, String trackingNbr,PostageBalance postageBalance, Rate rate )
    {
        this.transactionID = transactionID;
        this.labelUrl = url;
        this.trackingNbr = trackingNbr;
        this.postageBalance = postageBalance;
        this.rate = rate;
    }

    public String getLabelUrl()
    {
        return labelUrl;
    }

    public PostageBalance getPostageBalance()
    {
        return postageBalance;
    }

    public String getTrackingNbr()
    {
        return trackingNbr;
    }

    public String getTransactionID()
    {
        return transactionID;
    }

    public Rate getRate()
    {
        return rate;
    }
}
