/*
 * Immutable status holder where isOk is true only when the code is null or "0" and no error
 * message is present; the balance text is never consulted.
 */
package com.selsavio.cordage.endicia;

public class EndiciaAccountStatus {

    public final String code;
    public final String errorMessage;
    public final String balanceString;

    public EndiciaAccountStatus( String code, String errorMessage, String balanceString ) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.balanceString = balanceString;
    }

    public boolean isOk( )
    {
        return isStatusCodeZeroOrEmpty() && errorMessage == null;
    }

    private boolean isStatusCodeZeroOrEmpty( )
    {
        return code == null || "0".equals( code );
    }

}
