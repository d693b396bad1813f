/*
 * Derives the label parameters for one box of an order from the order's ship type, the box's
 * effective package type, the order's APO/FPO form type and whether the order is international.
 * The constructor runs generateLabelProperties at once, so the getters are filled on return, and
 * the setters let callers override single values afterwards. Integrated-form choices are delegated
 * to the account's shipping module, and only modules implementing EndiciaIntegratedFormSupport can
 * allow them.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import org.jetbrains.annotations.NotNull;

public class EndiciaLabelRequestData {

    private String labelType;
    private String labelSubType;
    private String labelSize;
    private String imageRotation;
    private String imageFormat;
    private String imageResolution;
    private String integratedFormType;
    private Order targetOrder;
    private OrderBox targetBox;
    private ShipperAccount shipperAccount;

    public EndiciaLabelRequestData(Order targetOrder, OrderBox targetBox, ShipperAccount shipperAccount ) {
        this.targetOrder = targetOrder;
        this.targetBox = targetBox;
        this.shipperAccount = shipperAccount;
        generateLabelProperties();
    }

    /**
     * Running this again overwrites the fields each branch sets but clears none, so a sub-type or
     * form type from an earlier run can remain.
     */
    public void generateLabelProperties( ) {
        final EndiciaOrder.EndiciaApoFpoFormType apoFpoFormType = new EndiciaOrder( targetOrder ).getEffectiveApoFpoFormType( );
        // The package type is matched by display name; an unrecognised name gives null and rules
        // out the flat-mail branch.
        final EndiciaMailpieceShape packageType = EndiciaMailpieceShape.match( CoreOrderBoxService.getEffectivePackageType( targetBox ).toString( ) );
        final EndiciaShipType shipType = EndiciaShipType.match( targetOrder.getShipType( ).toString( ) );
        // First-Class Letter or Flat takes precedence over every other case, even an APO/FPO
        // order: such a Letter gets DestinationConfirm, 6X4, Rotate90 and no sub-type, yet still
        // receives the APO/FPO form code below.
        if(shipType != null && shipType == EndiciaShipType.FIRST_CLASS_MAIL && packageType != null && packageType.isFlatTypePackage() ) {
            //item is sent as flat type (Letter or Flat)
            setLabelType( "DestinationConfirm" );
            setLabelSize( "6X4" );
            setImageRotation( "Rotate90" );
        }
        else {
            // The remaining cases in priority order: an APO/FPO form gives Domestic Integrated
            // 4X6c, international gives International 4X6c, both rotated 90; anything else gets
            // Default 4X6 with no rotation.
            if ( apoFpoFormType != null ) {
                setLabelType( "Domestic" );
                setLabelSubType( "Integrated" );
                setLabelSize( "4X6c" );
                setImageRotation( "Rotate90" );
            } else
            if ( CoreOrderService.isInternational( targetOrder ) ) {
                setLabelType( "International" );
                setLabelSize( "4X6c" );
                setImageRotation( "Rotate90" );
            } else {
                setLabelType( "Default" );
                setLabelSize( "4X6" );
            }
        }
        // Format and resolution are the same whichever branch ran.
        setImageFormat( "PNGMONOCHROME" );
        setImageResolution( "203" );
        if ( apoFpoFormType != null ) {
            setIntegratedFormType( apoFpoFormType.code );
        }
        // Applies to international orders whichever branch ran above: Form2976 is preferred over
        // Form2976A, and if the module allows neither, the APO/FPO code or null is kept. E.g. an
        // international Parcel whose module allows 2976 ends as International, Integrated, 4X6c,
        // Rotate90, Form2976.
        if (CoreOrderService.isInternational( targetOrder ) && isAllowedForIntegratedForm() ) {
            setLabelSubType( "Integrated" );
            if ( isAllowedForIntegratedForm2976() ) {
                setIntegratedFormType( "Form2976" );
            } else if ( isAllowedForIntegratedForm2976A() ) {
                setIntegratedFormType( "Form2976A" );
            }
        }
    }

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public String getLabelSubType() {
        return labelSubType;
    }

    public void setLabelSubType(String labelSubType) {
        this.labelSubType = labelSubType;
    }

    public String getLabelSize() {
        return labelSize;
    }

    public void setLabelSize(String labelSize) {
        this.labelSize = labelSize;
    }

    public String getImageRotation() {
        return imageRotation;
    }

    public void setImageRotation(String imageRotation) {
        this.imageRotation = imageRotation;
    }

    public String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public String getImageResolution() {
        return imageResolution;
    }

    public void setImageResolution(String imageResolution) {
        this.imageResolution = imageResolution;
    }

    public String getIntegratedFormType() {
        return integratedFormType;
    }

    public void setIntegratedFormType(String integratedFormType) {
        this.integratedFormType = integratedFormType;
    }

    public boolean isTestMode() {
        return shipperAccount.isTestMode();
    }

    public @NotNull String isTestModeString( ) {
        return isTestMode( ) ? "YES" : "NO";
    }

    /**
     * This and the two checks below ask the account's module about targetBox and answer false when
     * the module does not implement EndiciaIntegratedFormSupport.
     */
    public boolean isAllowedForIntegratedForm( ) {
        ShippingModule module = shipperAccount.getShipModule();
        boolean allowed = false;
        if (module instanceof EndiciaIntegratedFormSupport) {
            allowed = ( ( EndiciaIntegratedFormSupport ) module ).isAllowedForIntegratedForm( targetBox );
        }
        return allowed;
    }

    public boolean isAllowedForIntegratedForm2976( ) {
        ShippingModule module = shipperAccount.getShipModule();
        if (module instanceof EndiciaIntegratedFormSupport) {
            return ( ( EndiciaIntegratedFormSupport ) module ).isAllowedForIntegratedForm2976( targetBox );
        } else {
            return false;
        }
    }

    public boolean isAllowedForIntegratedForm2976A( ) {
        ShippingModule module = shipperAccount.getShipModule();
        if (module instanceof EndiciaIntegratedFormSupport) {
            return ( ( EndiciaIntegratedFormSupport ) module ).isAllowedForIntegratedForm2976A( targetBox );
        } else {
            return false;
        }
    }
}
