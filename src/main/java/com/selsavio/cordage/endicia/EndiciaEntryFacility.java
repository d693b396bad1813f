/*
 * Entry facility codes whose code and string form are both the constant name, e.g. DNDC gives
 * "DNDC"; allStrings converts every value through CoreUtil.toString.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.util.CoreUtil;

public enum EndiciaEntryFacility {
    DNDC,
    DDU,
    DSCF,
    ONDC,
    Other;

    public String getCode()
    {
        return name( );
    }

    @Override
    public String toString()
    {
        return getCode( );
    }

    public static String[] allStrings()
    {
        return CoreUtil.toString( values() );
    }

}
