/*
 * Holds the result of an address cleansing call: the address returned plus two match flags. All
 * three are fixed at construction and have no setters.
 */
package com.selsavio.cordage.stamps.ws;

public class CleanseAddressResponse
{
    private StampsAddress address;

    /**
     * Boxed Boolean, so either flag may be null, and unboxing a null flag in a condition throws
     * NullPointerException.
     */
    private Boolean isAddressMatch;

    private Boolean isCityStateZipOK;

    public CleanseAddressResponse( StampsAddress address,Boolean isAddressMatch,Boolean isCityStateZipOK )
    {
        this.address = address;
        this.isAddressMatch = isAddressMatch;
        this.isCityStateZipOK = isCityStateZipOK;
    }

    public StampsAddress getAddress()
    {
        return address;
    }

    public Boolean getIsAddressMatch()
    {
        return isAddressMatch;
    }

    public Boolean getIsCityStateZipOK()
    {
        return isCityStateZipOK;
    }
}
