/*
 * Immutable result of a postage purchase, holding a success flag, a postage balance string and an
 * error message.
 */
package com.selsavio.cordage.shipping;

public class PurchasePostageResponse 
{
    public final boolean isSuccessful;
    public final String postageBalance;
    public final String errorMessage;
    
    public PurchasePostageResponse( boolean isSuccessful, String postageBalance, String errorMsg)
    {
        this.isSuccessful = isSuccessful;
        this.postageBalance = postageBalance;
        this.errorMessage = errorMsg;
    }    

    @Override
    public String toString()
    {
        // For example, a failed purchase with error "Denied" and balance "10.00" prints "Postage
        // purchase declined: Denied, balance 10.00".
        return (isSuccessful ? "Postage bought" : "Postage purchase declined: " + errorMessage) + ", balance " + postageBalance;
    }
}
