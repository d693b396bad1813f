/*
 * Package shapes whose display name serves both for matching stored text and as toString, while
 * getCode gives the constant's own name, e.g. SmallFlatRateBox has code "SmallFlatRateBox" but
 * text "Small Flat Rate Box". The boolean checks group the constants into flat-rate envelopes,
 * flat-rate boxes and Letter/Flat pieces.
 */
package com.selsavio.cordage.endicia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EndiciaMailpieceShape {

    Letter( "Letter" ),
    Flat( "Flat" ),
    SmallFlatRateBox( "Small Flat Rate Box" ),
    MediumFlatRateBox( "Medium Flat Rate Box" ),
    LargeFlatRateBox( "Large Flat Rate Box" ),
    FlatRateEnvelope( "Flat Rate Envelope" ),
    FlatRateLegalEnvelope( "Flat Rate Legal Envelope" ),
    FlatRatePaddedEnvelope( "Flat Rate Padded Envelope" ),
    SmallFlatRateEnvelope( "Small Flat Rate Envelope" ),
    Parcel( "Parcel" ),
    Cubic( "Cubic" ),
    IrregularParcel( "Irregular Parcel" ),

    RegionalRateBoxA( "Regional Rate A" ),
    RegionalRateBoxB( "Regional Rate B" ),
    RegionalRateBoxC ("Regional Rate C" );

    @NotNull
    public final String typeName;

    EndiciaMailpieceShape( @NotNull String name )
    {
        typeName = name;
    }

    @Nullable
    public static EndiciaMailpieceShape match( @Nullable String type )
    {
        if ( type == null ) return null;
        for ( final EndiciaMailpieceShape st : values() ) {
            if ( st.typeName.equalsIgnoreCase( type ) ) {
                return st;
            }
        }
        return null;
    }

    @NotNull
    public String getCode()
    {
        // Enum.toString returns the constant name, and calling super bypasses the override below
        // that returns the display name.
        return super.toString( );
    }

    @NotNull
    @Override
    public String toString()
    {
        return typeName;
    }

    public boolean isFlatRateEnvelope() {
        return FlatRateEnvelope.equals( this ) || FlatRateLegalEnvelope.equals( this ) ||
                FlatRatePaddedEnvelope.equals( this ) || SmallFlatRateEnvelope.equals( this );
    }

    public boolean isFlatRateBox() {
        return SmallFlatRateBox.equals( this ) || MediumFlatRateBox.equals( this ) || LargeFlatRateBox.equals( this );
    }

    /**
     * EndiciaLabelRequestData uses this for First-Class pieces to choose the DestinationConfirm
     * 6X4 label.
     */
    public boolean isFlatTypePackage() {
        return Flat.equals( this ) || Letter.equals( this );
    }
}
