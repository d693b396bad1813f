/*
 * Checked exception that only carries a message, passed unchanged to Exception.
 */
package com.selsavio.cordage.endicia;

public class BadResponseException extends Exception
{
    public BadResponseException( final String msg )
    {
        super( msg );
    }
}
