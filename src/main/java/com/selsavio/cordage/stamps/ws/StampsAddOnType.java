/*
 * Defines the known add-on types as shared constants, each a display name paired with a type code,
 * and lets callers look a type up by code. Every instance, the constants included, registers
 * itself in the static list all when it is constructed.
 */
package com.selsavio.cordage.stamps.ws;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StampsAddOnType
{
    /**
     * Must be declared before the constants. Static fields initialize in textual order, so
     * declaring it later would leave all null when the constructors call add.
     */
    public static List<StampsAddOnType> all = new ArrayList<StampsAddOnType>();

    public static final StampsAddOnType DELIVERY_CONFIRMATION = new StampsAddOnType( "Delivery Confirmation", "US-A-DC" );
    public static final StampsAddOnType SIGNATURE_CONFIRMATION = new StampsAddOnType( "Signature Confirmation", "US-A-SC" );
    public static final StampsAddOnType SIGNATURE_REQUIRED = new StampsAddOnType( "Signature Required", "US-A-SR" );
    public static final StampsAddOnType HIDDEN_POSTAGE = new StampsAddOnType( "Stealth Postage", "SC-A-HP" );
    public static final StampsAddOnType INSURANCE = new StampsAddOnType( "Stamps.com Insurance", "SC-A-INS" );

    private String name;

    private String addOnTypeCode;

    public StampsAddOnType( String name, String addOnTypeCode )
    {
        this.name = name;
        this.addOnTypeCode = addOnTypeCode;
        all.add( this );
    }

    public String getName()
    {
        return name;
    }

    /**
     * The setters change the shared constants, so a change is seen by every user of that constant
     * and by getByCode.
     */
    public void setName( String name )
    {
        this.name = name;
    }

    public String getAddOnTypeCode()
    {
        return addOnTypeCode;
    }

    public void setAddOnTypeCode( String addOnTypeCode )
    {
        this.addOnTypeCode = addOnTypeCode;
    }

    public String getNotAvailableInThisConfigurationText()
    {
        return getName() + " is not available in this configuration.";
    }

    @Nullable
    public static StampsAddOnType getByCode( String code )
    {
        // Scans in registration order, and the first type with an equal code wins. A code with no
        // match, or a null code, returns null.
        for( StampsAddOnType t : all )
            if( t.getAddOnTypeCode().equals( code ) )
                return t;

        return null;
    }
}
