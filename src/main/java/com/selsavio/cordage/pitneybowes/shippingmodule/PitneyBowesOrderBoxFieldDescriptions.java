/*
 * Builds FieldDescription objects that expose shipping settings held per order box as named, typed
 * properties: insurance and export references as DBString, the SDR value as DBMoney, and a set of
 * special-service flags as DBBoolean. Each static method runs the same builder chain: display
 * name, then property key with its value class and accessor, then an optional tooltip, then build.
 * The anonymous OrderBoxAccessor in each method wraps the given OrderBox in a new
 * PitneyBowesOrderBox and calls the matching getter or setter, so no accessor keeps state between
 * calls. Most flag fields take their labels from PitneyBowesShipSpecialServiceType constants.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderBoxAccessor;

import org.jetbrains.annotations.NotNull;

/**
 * Has only static factory methods and no fields, so each call returns a newly built
 * FieldDescription and no state is shared between calls.
 */
public class PitneyBowesOrderBoxFieldDescriptions {

    @NotNull
    public static FieldDescription<OrderBox, DBString> getInsuranceNumberFieldDescription() {
        // The explicit type arguments tie this description to OrderBox records and DBString
        // values. The class literal passed to setProperty must agree with the second type
        // argument, which is DBString here.
        return FieldDescription.<OrderBox, DBString>builder()
                .setDisplayName("Insurance #")
                .setProperty("insuranceNumber", DBString.class, new OrderBoxAccessor<DBString>() {
                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBString o) {
                        // A new PitneyBowesOrderBox is built around the box on each write, and the
                        // accessor keeps no reference to it, so the accessor itself holds nothing
                        // between calls.
                        new PitneyBowesOrderBox(orderBox).setInsuranceNumber(o);
                    }

                    @NotNull
                    @Override
                    public DBString getValue(@NotNull OrderBox orderBox) {
                        // Reads also wrap the box anew, so a get after a set goes through a
                        // different wrapper instance than the set did.
                        return new PitneyBowesOrderBox(orderBox).getInsuranceNumber();
                    }
                })
                .setToolTip("The ‘Insured Number’ from the insurance receipt.")
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBString> getLicenseNumberFieldDescription() {
        return FieldDescription.<OrderBox, DBString>builder()
                .setDisplayName("License #")
                .setProperty("licenseNumber", DBString.class, new OrderBoxAccessor<DBString>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBString o) {
                        // Writes pass the DBString straight to setLicenseNumber without checking
                        // or trimming it.
                        new PitneyBowesOrderBox(orderBox).setLicenseNumber(o);
                    }

                    @NotNull
                    @Override
                    public DBString getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).getLicenseNumber();
                    }
                })
                .setToolTip("The export license number associated with the commodity.")
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBMoney> getSdrValueFieldDescription() {
        return FieldDescription.<OrderBox, DBMoney>builder()
                .setDisplayName("SDR Value")
                .setProperty("sdrValue", DBMoney.class, new OrderBoxAccessor<DBMoney>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBMoney o) {
                        // The DBMoney argument is passed unchanged to setSdrValue; no conversion
                        // happens here.
                        new PitneyBowesOrderBox(orderBox).setSdrValue(o);
                    }

                    @NotNull
                    @Override
                    public DBMoney getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).getSdrValue();
                    }
                })
                .setToolTip("Box value expressed in Special Drawing Rights value. Used for international insurance purposes.")
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBString> getEelpfcFieldDescription() {
        return FieldDescription.<OrderBox, DBString>builder()
                .setDisplayName("EEL/PFC")
                .setProperty("eelpfc", DBString.class, new OrderBoxAccessor<DBString>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBString o) {
                        new PitneyBowesOrderBox(orderBox).setEELPFC(o);
                    }

                    @NotNull
                    @Override
                    public DBString getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).getEELPFC();
                    }
                })
                .setToolTip("The Electronic Export Information (EEI) and Proof of Filing Citation (PFC). Used for high value international shipping.")
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBString> getCertificateNumberFieldDescription() {
        return FieldDescription.<OrderBox, DBString>builder()
                .setDisplayName("Certificate #")
                .setProperty("certNumber", DBString.class, new OrderBoxAccessor<DBString>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBString o) {
                        new PitneyBowesOrderBox(orderBox).setCertificateNumber(o);
                    }

                    @NotNull
                    @Override
                    public DBString getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).getCertificateNumber();
                    }
                })
                .setToolTip("The certificate number associated with the commodity.")
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBString> getFromCustomsReferenceFieldDescription() {
        return FieldDescription.<OrderBox, DBString>builder()
                .setDisplayName("From Reference")
                .setProperty("fromCustomsReference", DBString.class, new OrderBoxAccessor<DBString>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBString o) {
                        new PitneyBowesOrderBox(orderBox).setFromCustomsReference(o);
                    }

                    @NotNull
                    @Override
                    public DBString getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).getFromCustomsReference();
                    }
                })
                .setToolTip("Free form reference information.")
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getRestrictedDeliveryFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName("Restricted Delivery")
                .setProperty("isRestrictedDelivery", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setRestrictedDelivery(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isRestrictedDelivery();
                    }
                })
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getReturnReceiptFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.RETURN_RECEIPT.getDisplayName().toString())
                .setProperty("isReturnReceipt", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setReturnReceipt(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        // Reads return the wrapper's isReturnReceipt result as a DBBoolean object,
                        // not as a primitive boolean.
                        return new PitneyBowesOrderBox(orderBox).isReturnReceipt();
                    }
                })
                .build();
    }

    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getElectronicReturnReceiptFieldDescription() {
        // Follows the same pattern as the return receipt field, using the
        // ELECTRONIC_RETURN_RECEIPT constant for the label and the key isElectronicReturnReceipt.
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.ELECTRONIC_RETURN_RECEIPT.getDisplayName().toString())
                .setProperty("isElectronicReturnReceipt", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setElectronicReturnReceipt(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isElectronicReturnReceipt();
                    }
                })
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getReturnReceiptForMerchandiseFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.RETURN_RECEIPT_FOR_MERCHANDISE.getDisplayName().toString())
                .setProperty("isReturnReceiptForMerchandise", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setReturnReceiptForMerchandise(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isReturnReceiptForMerchandise();
                    }
                })
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getCertifiedMailFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.CERTIFIED_MAIL.getDisplayName().toString())
                .setProperty("isCertifiedMail", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setCertifiedMail(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isCertifiedMail();
                    }
                })
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getRegisteredMailFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.REGISTERED_MAIL.getDisplayName().toString())
                .setProperty("isRegisteredMail", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setRegisteredMail(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isRegisteredMail();
                    }
                })
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getSpecialHandlingFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.SPECIAL_HANDLING_FRAGILE.getDisplayName().toString())
                .setProperty("isSpecialHandling", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setSpecialHandling(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isSpecialHandling();
                    }
                })
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getHazardousMaterialsFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.HAZARDOUS_MATERIALS.getDisplayName().toString())
                .setProperty("isHazardousMaterials", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setHazardousMaterials(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isHazardousMaterials();
                    }
                })
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getLiveAnimalsSurchargeFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.LIVEANIMAL_SURCHARGE.getDisplayName().toString())
                .setProperty("isLiveAnimalsSurcharge", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setLiveAnimalsSurcharge(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        return new PitneyBowesOrderBox(orderBox).isLiveAnimalsSurcharge();
                    }
                })
                .build();
    }


    @NotNull
    public static FieldDescription<OrderBox, DBBoolean> getLiveAnimalsDayOldPoultrySurchargeFieldDescription() {
        return FieldDescription.<OrderBox, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.LIVEANIMAL_POULTRY_SURCHARGE.getDisplayName().toString())
                .setProperty("isLiveAnimalsDayOldPoultrySurcharge", DBBoolean.class, new OrderBoxAccessor<DBBoolean>() {

                    @Override
                    public void setValue(@NotNull OrderBox orderBox, @NotNull DBBoolean o) {
                        new PitneyBowesOrderBox(orderBox).setLiveAnimalsDayOldPoultrySurcharge(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull OrderBox orderBox) {
                        // As with every accessor in this class, the value comes from a wrapper
                        // built for this one call.
                        return new PitneyBowesOrderBox(orderBox).isLiveAnimalsDayOldPoultrySurcharge();
                    }
                })
                .build();
    }
}
