/*
 * Wraps an Order to read and write Stamps-specific values and to decide which customs form and
 * print layout a shipment needs. The APO/FPO form type is kept in an order custom field as a code
 * string. It counts as "effective" only while the shipping address is APO/FPO. The customs-form,
 * PDF, layout and rotation checks all branch on that effective value and on whether the order is
 * international. Static transformers and accessors let generic property, field-description and
 * freezer code reach these getters starting from a plain Order.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.criteria.NotNull;
import com.selsavio.cordage.util.criteria.PropertyCriteria;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.EffectiveValueFreezer;
import com.selsavio.orders.OrderFieldDescriptions;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.Nullable;

public class StampsOrder {

    private Order self;
    public static final String APOFPO_FORM_TYPE = "APOFPO_FORM_TYPE";

    /**
     * Builds a new wrapper around each Order passed in. The reflective accessors, field
     * description and freezer below use it to resolve "apoFpoFormType" and
     * "effectiveApoFpoFormType" against a plain Order.
     */
    public static Transformer orderToStampsOrder  = new Transformer() {
        public Object transform(Object o) { return new StampsOrder((Order)o); }
    };

    /**
     * Keeps the stored form type in the APOFPO_FORM_TYPE custom field, converting between the enum
     * and its code string with the fromCodeString/toCodeString pair.
     */
    private static final PropertyAccessor<ApoFpoFormType> APOFPO_FORM_TYPE_CUSTOM =
            new CustomPropertyAccessor(APOFPO_FORM_TYPE)
                    .withConversionTo(ApoFpoFormType.class,
                    ApoFpoFormType.fromCodeString, 
                    ApoFpoFormType.toCodeString);

    private static final PropertyAccessor<DBBoolean> stampsTestMode =
            new CustomPropertyAccessor("STAMPS_TEST_MODE").withConversionTo(DBBoolean.class);

    public StampsOrder(Order self) {
        this.self = self;
    }

    /**
     * Starts from copy() of the shared effective content type description and sets its options to
     * the module's content types, with an empty DBString as the default value.
     */
    public static FieldDescription getContentTypeFieldDescription() {
        return OrderFieldDescriptions.getEffectiveContentTypeFieldDescription().copy()
                .setOptions(ModuleConstants.ContentType.toDBStrings(), DBString.of(""), true)
                .build();
    }

    @Nullable
    public ApoFpoFormType getApoFpoFormType() {
        return APOFPO_FORM_TYPE_CUSTOM.getValue(self);
    }

    /**
     * Yields the stored value only when the shipping address is APO/FPO. For any other address it
     * returns null even if a type is stored, so non-military orders act as if no form type were
     * chosen.
     */
    public ApoFpoFormType getEffectiveApoFpoFormType() {
        return self.getShippingAddress().isAPOFPO()
                ? getApoFpoFormType()
                : null;
    }

    public void setApoFpoFormType(ApoFpoFormType formType) {
        APOFPO_FORM_TYPE_CUSTOM.setValue(self, formType);
    }
    
    /**
     * Reflective accessor over the stored (not effective) form type, reached through
     * orderToStampsOrder. The freezer below uses it both as its source and inside its not-null
     * criteria.
     */
    public static PropertyAccessor apoFpoFormTypeAccessor =
            new GeneralPropertyAccessor(
                    "apoFpoFormType", 
                    ApoFpoFormType.class, 
                    orderToStampsOrder);
    
    /**
     * Writes the stored value without looking at the address, so a type set on a non-APO/FPO order
     * stays hidden by the effective getter until the address changes.
     */
    public void setEffectiveApoFpoFormType(ApoFpoFormType formType) {
        setApoFpoFormType(formType);
    }

    public Boolean isApoFpoShippingAddress() {
        return self.getShippingAddress().isAPOFPO();
    }

    /**
     * The effective field is editable in exactly the cases where getEffectiveApoFpoFormType can
     * return something other than null.
     */
    public boolean isEffectiveApoFpoFormTypeEnabled() {
        return isApoFpoShippingAddress();
    }

    /**
     * Binds the field to "effectiveApoFpoFormType", so reads and edits go through the effective
     * getter and setter rather than the stored ones.
     */
    public static FieldDescription getEffectiveApoFpoFormTypeFieldDescription() {
        return FieldDescription.builder()
                .setDisplayName("APO/FPO Form Type")
                .setProperty("effectiveApoFpoFormType", ApoFpoFormType.class, orderToStampsOrder)
                .setOptions(ApoFpoFormType.values.array(), null, false)
                .setToolTip("APO/FPO Form Type")
                .build();
    }


    /**
     * Forms are needed for every international order, and for a domestic order only when its
     * APO/FPO address has a form type set.
     */
    public boolean isCustomsFormsNeeded() {
        return CoreOrderService.isInternational(self) || getEffectiveApoFpoFormType() != null;
    }

    /**
     * An APO/FPO order with CN22 needs customs forms but no PDF; only CP72 or an international
     * order needs the PDF.
     */
    public boolean isCustomsFormsNeedsPdf() {
        return CoreOrderService.isInternational(self) || isApoFpoCp72CustomsForm();
    }

    public boolean isApoFpoCp72CustomsForm() {
        return getEffectiveApoFpoFormType() != null && getEffectiveApoFpoFormType().equals(ApoFpoFormType.CUSTOMS_FORM_CP72);
    }
    
    public boolean isPdfImageType() {
        return isApoFpoCp72CustomsForm();
    }

        /**
         * Joins the stored accessor and the effective accessor with two custom fields. The value
         * field uses the same code-string conversion as the live field. The criteria tests that
         * the stored form type is non-null.
         */
        public static Order.Freezer apoFpoFormTypeFreezer =
            new EffectiveValueFreezer<ApoFpoFormType, Order>(
                apoFpoFormTypeAccessor,
                new GeneralPropertyAccessor(
                        "effectiveApoFpoFormType", 
                        ApoFpoFormType.class, 
                        orderToStampsOrder),

                new CustomPropertyAccessor("_FR_APOFPO_FORMTYPE"), 
                new CustomPropertyAccessor("_FR_APOFPO_FORMTYPE_VALUE")
                        .withConversionTo(
                            ApoFpoFormType.class, 
                            ApoFpoFormType.fromCodeString, 
                            ApoFpoFormType.toCodeString),
                            new PropertyCriteria(apoFpoFormTypeAccessor, new NotNull())
            ).forOrder();
    

    /**
     * International first class always qualifies. International priority mail qualifies only for
     * the five listed envelope and flat-rate package names. Any other ship type returns false.
     */
    public boolean isQualifiesForCN22Form() {
        ShipType shipType = CoreOrderService.getModulesShipType(self);

        if (StampsShipType.SERVICE_TYPE_INTL_FIRST_CLASS.equals(shipType)) {
            return true;
        }

        if (StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL.equals(shipType)) {
            // Reads box 0, so the order must have at least one box when the ship type is
            // international priority mail.
            OrderBox firstBox = self.getBox(0);
            String packageType = firstBox.getPackageType().toString();
            return PackageType.FLAT_RATE_ENVELOPE.name.equals(packageType) ||
                   PackageType.SMALL_FLAT_RATE_BOX.name.equals(packageType) ||
                   PackageType.LEGAL_FLAT_RATE_ENVELOPE.name.equals(packageType)||
                   PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name.equals(packageType) ||
                   PackageType.FLAT_RATE_PADDED_ENVELOPE.name.equals(packageType);
        }

        return false;
    }

    /**
     * "NormalCN22",
     * "Normal4X6CP72",
     * "Normal6X4CN22" - with rotation
     * or the APO/FPO form type code
     * @return Stamps print layout
     */
    public String getPrintLayout() {
        // Checks run in this order: an effective APO/FPO type wins, then international rules, else
        // null. For example, an international priority mail order in a small flat-rate box with no
        // CN22 type is not NormalCN22, does qualify, and so gets "Normal6X4CN22".
        ApoFpoFormType formType = getEffectiveApoFpoFormType();
        if(formType != null) {
            return formType.code;
        }
        
        if(CoreOrderService.isInternational(self)) {
            if(isNormalCN22Format()) {
                return "NormalCN22";
            }
            return isQualifiesForCN22Form() ?
                    "Normal6X4CN22" :
                    "Normal4X6CP72";
        }
        return null;
    }

    public boolean isNormalCN22Format() {
        // Looks up the effective form type through the order that owns the first box, and also
        // accepts an international priority mail padded flat-rate envelope.
        return
                ApoFpoFormType.CUSTOMS_FORM_CN22.equals(new StampsOrder(self.getBox(0).getOrder()).getEffectiveApoFpoFormType())
                || isPriorityMailPaddedFlatRateEnvelope();
    }

    public boolean isPriorityMailPaddedFlatRateEnvelope() {
        boolean priorityMail = StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL.equals(CoreOrderService.getModulesShipType(self));
        return priorityMail && PackageType.FLAT_RATE_PADDED_ENVELOPE.name.equals(self.getBox(0).getPackageType().toString());
    }

    public int getRotationDegrees() {
        // Only the "Normal6X4CN22" layout is rotated, by 90 degrees. Every other layout, including
        // null, gives 0.
        boolean isRotationNeeded = "Normal6X4CN22".equals(getPrintLayout());
        return isRotationNeeded ? 90 : 0;
    }


    public boolean isCubic() {
        // Compares the effective ship type to the cubic service name ignoring case. The effective
        // ship type is dereferenced, so a null value would throw NullPointerException.
        return CoreOrderService.getEffectiveShipType(self).equalsIgnoreCase(StampsShipType.SERVICE_TYPE_CUBIC.getName());
    }
}
