/*
 * Wraps an OrderBox to read Endicia options stored in its custom properties and to work out which
 * USPS extra services apply to the box. The stored options are the label, scan form id, mailer id,
 * return receipt, signature waiver, weekend delivery and non-machinable flags. Eligibility checks
 * combine the effective ship type, package type and sort type from the core services with the
 * delivery confirmation reported by the order's shipping module. An FCM flat package rules out
 * signature and delivery confirmation, and the two signature checks compare against different
 * confirmation values. Because a signature requirement also suppresses plain delivery
 * confirmation, at most one of the three confirmation services is reported for a box.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EndiciaOrderBox {
    public static final String INSURANCE_TYPE_NAME = "Endicia Insurance";
    public static final String CUSTOM_SIGNATURE_WAIVER = "_ENDICIA_SIGNATURE_WAIVER";
    public static final String CUSTOM_ELECTRONIC_RETURN_RECEIPT = "_ENDICIA_ELECTRONIC_RTN_RECEIPT";
    public static final String CUSTOM_USPS_MAILER_ID = "_ENDICIA_USPS_MAILER_ID";
    public static final String CUSTOM_NO_WEEKEND_DELIVERY = "_ENDICIA_NO_WEEKEND_DELIVERY";
    public static final String CUSTOM_LABEL_NAME = "_ENDICIA_LABEL";  //custom to hold labels
    public static final String CUSTOM_PIC_NAME = "_ENDICIA_PIC";
    public static final String CUSTOM_POSTMARKDATE_NAME = "_ENDICIA_POSTMARKDATE";

    /**
     * Label and scan form id go through CustomPropertyAccessor, while the flags below read
     * getCustom directly.
     */
    private static final CustomPropertyAccessor labelProperty = new CustomPropertyAccessor(CUSTOM_LABEL_NAME);
    private static final CustomPropertyAccessor scanFormIdProperty = new CustomPropertyAccessor("_ENDICIA_SCAN_FORM_ID");

    private OrderBox self;

    public EndiciaOrderBox(OrderBox self) {
        this.self = self;
    }

    @Nullable
    public String getLabel() {
        return labelProperty.getValue(self);
    }

    @NotNull
    public ArrayList<String> getSelectedServicesDescriptions()
    {
        // The order of the checks sets the order of the descriptions. For example, an insured box
        // needing a signature gives "Insured Mail" then "Signature Confirmation"; a box with no
        // services gives an empty list.
        ArrayList<String> serviceList = new ArrayList<>();
        if (isElectronicReturnReceipt())
            serviceList.add("Electronic Return Receipt");
        if (isEndiciaInsurance())
            serviceList.add("Insured Mail");
        if (isSignatureRequired())
            serviceList.add("Signature Confirmation");
        if (isDeliveryConfirmationRequired())
            serviceList.add("Delivery Confirmation");
        if (isAdultSignatureRequired())
            serviceList.add("Adult Signature");
        return serviceList;
    }

    public boolean isElectronicReturnReceiptOptionValid()
    {
        String id = getUSPSMailerId();
        // The receipt option needs a mailer id that is not blank after trimming, so an id of "  "
        // fails as well as a missing one.
        return isElectronicReturnReceipt() && id != null && !id.trim().isEmpty();
    }

    public void setLabel(String label) {
        labelProperty.setValue(self, label);
    }

    public String getScanFormId() {
        return scanFormIdProperty.getValue(self);
    }
    public void setScanFormId(String scanFormId) {
        scanFormIdProperty.setValue(self, scanFormId);
    }

    public boolean isElectronicReturnReceipt() {
        String value = self.getCustom(CUSTOM_ELECTRONIC_RETURN_RECEIPT);
        if (value == null) {
            return false;
        } else{
            return Boolean.valueOf(value);
        }
    }

    @Nullable
    public String getUSPSMailerId() {
       return self.getCustom(CUSTOM_USPS_MAILER_ID);
    }

    /**
     * Unlike the other flags, a missing custom defaults to true, so the waiver holds unless the
     * value is set and is not "true".
     */
    public boolean isSignatureWaiver() {
        String value = self.getCustom(CUSTOM_SIGNATURE_WAIVER);
        if (value == null) {
            return true;
        } else {
            return Boolean.valueOf(value);
        }
    }

    public boolean isNoWeekendDelivery() {
        String value = self.getCustom(CUSTOM_NO_WEEKEND_DELIVERY);
        if (value == null) {
            return false;
        } else {
            return Boolean.valueOf(value);
        }
    }

    public boolean isAnySignatureRequired() {
        return isSignatureRequired() || isAdultSignatureRequired();
    }

    /**
     * An FCM flat package never requires a signature, whatever the shipping module's confirmation
     * setting.
     */
    public boolean isSignatureRequired() {
        if (!isSignatureRequiredEligible()) {
            return false;
        }
        return getShipModule().getDeliveryConfirmation(self) == DeliveryConfirmationType.SIGNATURE_REQUIRED;
    }

    public boolean isAdultSignatureRequired() {
        if (!isAdultSignatureEligible()) {
            return false;
        }
        return getShipModule().getDeliveryConfirmation(self) == DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED;
    }

    /**
     * Any confirmation value except DISABLED and NOT_SET counts. A signature requirement takes
     * precedence, so SIGNATURE_REQUIRED on an eligible box makes this false and
     * isSignatureRequired true.
     */
    public boolean isDeliveryConfirmationRequired() {
        if (isFCMFlat()) {  // FCM flat packages can't have delivery confirmation
            return false;
        }
        if (isAnySignatureRequired()) {
            return false;
        }

        DeliveryConfirmationType confirmationType = getShipModule().getDeliveryConfirmation(self);
        return confirmationType != DeliveryConfirmationType.DISABLED && confirmationType != DeliveryConfirmationType.NOT_SET;
    }

    private boolean isFCMFlat() {
        // Both types are matched from their string forms; a null match for either makes the result
        // false.
        EndiciaMailpieceShape packageType = EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(self).toString());
        EndiciaShipType shipType = EndiciaShipType.match(CoreOrderService.getEffectiveShipType(self.getOrder()).toString());
        return shipType != null
                && shipType.equals(EndiciaShipType.FIRST_CLASS_MAIL)
                && packageType != null && packageType.isFlatTypePackage();
    }

    private ShippingModule getShipModule() {
        return CoreOrderService.getShippingModule(self.getOrder());
    }

    /**
     * Requires a nonzero effective insured value and an effective insurance type whose string is
     * exactly "Endicia Insurance"; other insurance types do not count.
     */
    public boolean isEndiciaInsurance() {
        return CoreOrderBoxService.getEffectiveInsuredValue(self).isNonZero() &&
            INSURANCE_TYPE_NAME.equals(CoreOrderBoxService.getEffectiveInsuranceType(self).toString(null));
    }

    private boolean isSignatureRequiredEligible() {
        return !isFCMFlat();
    }

    /**
     * Express, Priority and Critical mail qualify outright. Parcel Select qualifies only when the
     * effective sort type equals Nonpresorted's string form. Any other or unmatched ship type, and
     * a box with no order, returns false.
     */
    public boolean isAdultSignatureEligible() {
        if (isFCMFlat()) { // FCM flat packages can't have signature
            return false;
        }
        Order order = self.getOrder();

        if (order == null) { return false; }

        EndiciaShipType shipType = EndiciaShipType.match(CoreOrderService.getEffectiveShipType(order).toString());
        if (shipType != null) {
            if (shipType.equals(EndiciaShipType.EXPRESS_MAIL) ||
                shipType.equals(EndiciaShipType.PRIORITY_MAIL) ||
                shipType.equals(EndiciaShipType.CRITICAL_MAIL)) {
                return true;
            } else if (shipType.equals(EndiciaShipType.PARCEL_SELECT)) {
                return CoreOrderService.getEffectiveSortType(order).equals(EndiciaSortType.Nonpresorted.toString());
            }
        }
        return false;
    }

    /**
     * Carries only a display name, with no property bound.
     */
    public static FieldDescription getUSPSMailerIDFieldDescription() {
        return FieldDescription.builder()
            .setDisplayName("USPS Mailer ID")
            .build();
    }

    public boolean isNonMachinable() {
        // When the custom does not give a value, booleanValue(false) supplies false.
        return DBBoolean.of(self.getCustom(OrderBox.CustomNames.USPS_NON_MACHINABLE.getName())).booleanValue(false);
    }
}
