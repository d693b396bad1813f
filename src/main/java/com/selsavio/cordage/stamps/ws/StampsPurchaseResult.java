/*
 * Result of a postage purchase: the transaction ID, the status text, a rejection reason and the
 * balance afterwards. The status is read only through the two checks below.
 */
package com.selsavio.cordage.stamps.ws;

public class StampsPurchaseResult
{
    public int transactionId;

    public String rejectionReason;

    private String status;

    public final PostageBalance postageBalance;

    public StampsPurchaseResult( int transactionId, String status, String rejectionReason, PostageBalance postageBalance )
    {
        this.transactionId = transactionId;
        this.rejectionReason = rejectionReason;
        this.status = status;
        this.postageBalance = postageBalance;
    }

    /**
     * The comparison ignores case, so SUCCESS also counts, and a null status throws. Any status
     * other than the three named here makes both checks false.
     */
    public boolean isSuccessful()
    {
        return status.equalsIgnoreCase( "Success" );
    }

    public boolean isPendingOrProcessing()
    {
        return status.equalsIgnoreCase( "Pending" ) || status.equalsIgnoreCase( "Processing" );
    }
}
