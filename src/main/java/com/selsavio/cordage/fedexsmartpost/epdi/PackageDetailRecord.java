/*
 * Builds and renders the "V" package detail line for one order box. The box constructor reads the
 * box, its order and a SmartPostOrderBox view of it. From these it sets package type, service base
 * code, SmartPost class and subclass, three flags, processing category and special service 1.
 * Fields that the box leaves unset keep their defaults. Rendering first checks the mandatory
 * fields, then writes every field at a fixed width in a set order and ends with CRLF.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.fedexsmartpost.PackageType;
import com.selsavio.cordage.fedexsmartpost.SmartPostOrderBox;
import com.selsavio.cordage.fedexsmartpost.SmartPostShipType;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddressService;

import org.jetbrains.annotations.NotNull;

public class PackageDetailRecord extends EpdiRecord {
    private DBString packageType = DBString.of();
    private DBString serviceBaseCode = DBString.of();
    private boolean perishableItem = false;
    private boolean disposition = false;
    private boolean regulatedMaterialsDomestic = false;
    private DBString smartPostClass = DBString.of();
    private DBString smartPostSubClass = DBString.of();
    /**
     * The default "M" is kept unless the box's machinable flag is set.
     */
    private DBString processingCategory = DBString.of("M");
    /**
     * Defaults to "N", and nothing in the box constructor changes it.
     */
    private DBString parcelSize = DBString.of("N");
    private DBString specialService1Code = DBString.of();
    private DBDecimal specialService1Value = DBDecimal.of();
    private DBString specialService1Article = DBString.of();
    private DBString specialService2Code = DBString.of();
    private DBDecimal specialService2Value = DBDecimal.of();
    private DBString specialService2Article = DBString.of();
    private DBString specialService3Code = DBString.of();
    private DBDecimal specialService3Value = DBDecimal.of();
    private DBString specialService3Article = DBString.of();


    public PackageDetailRecord() {
    }

    /**
     * Needs a box with an order and a shipping address. Throws IncompleteDataException when the
     * package type or ship type cannot be resolved.
     */
    public PackageDetailRecord(@NotNull OrderBox box) throws IncompleteDataException {
        try {
            // getByDescription maps the box's effective package type description to a PackageType.
            // A null result leaves packageType empty. An IllegalArgumentException becomes
            // IncompleteDataException naming that description.
            PackageType pt = (PackageType) PackageType.values.getByDescription(CoreOrderBoxService.getEffectivePackageType(box));
            if (pt != null) {
                setPackageType(pt);
            }
        } catch (IllegalArgumentException e) {
            throw new IncompleteDataException("Unknown package type: " + CoreOrderBoxService.getEffectivePackageType(box));
        }

        // A Canadian shipping address gives service base code "0099", and any other country gives
        // "0000".
        setServiceBaseCodeBasedOnIsCanadianShipment(OrderAddressService.getCountry(box.getOrder().getShippingAddress()).isCanada());
        // The ship type is resolved against the SmartPost ship types only so that an unknown one
        // can be rejected. The resolved value is not kept in the record.
        ShipType shipType = ShipType.getShipType(CoreOrderService.getEffectiveShipType(box.getOrder()), SmartPostShipType.allShipTypes);
        if (shipType.isUnknown()) {
            throw new IncompleteDataException("Unknown Ship Type: " + shipType.getDisplayName());
        }
        // The class and subclass letters come from the SmartPost view of the box. validate later
        // requires both to be non-empty.
        setSmartPostClass(new SmartPostOrderBox(box).getClassLetter());
        setSmartPostSubClass(new SmartPostOrderBox(box).getSubclassLetter());

        SmartPostOrderBox smartPostBox = new SmartPostOrderBox(box);
        // Each tri-state flag is copied only when it is set, so an unset flag leaves its field at
        // the default of false.
        if (smartPostBox.getPerishable().isSet()) {
            setPerishableItem(smartPostBox.getPerishable().isTrue());
        }
        if (smartPostBox.getRegulatedMaterialsDomestic().isSet()) {
            setRegulatedMaterialsDomestic(smartPostBox.getRegulatedMaterialsDomestic().isTrue());
        }
        if (smartPostBox.getReturnOnAccidentalDamageToShipper().isSet()) {
            setDisposition(smartPostBox.getReturnOnAccidentalDamageToShipper().isTrue());
        }
        if (smartPostBox.getSmartPostMachinable().isSet()) {
            // Machinable true gives "M" and false gives "I". If the flag is unset, the default "M"
            // stays.
            setProcessingCategory(smartPostBox.getSmartPostMachinable().isTrue() ? DBString.of("M") : DBString.of("I"));
        }
        // Only the no-signature confirmation type sets special service 1, with code "01". Any
        // other confirmation type leaves all three special service codes empty.
        if (DeliveryConfirmationType.NO_SIGNATURE_REQUIRED.equals(box.getShipOptions().getConfirmationType())) {
            setSpecialService1Code(DBString.of("01"));
        }

    }

    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        // Validation runs before any text is built, so a missing mandatory field throws and no
        // partial line is produced.
        validate();
        // The field order is fixed. First comes package type (3 wide) and service base code (4
        // wide, numeric). Then the perishable, disposition and regulated-materials flags. Then
        // class, subclass, processing category and parcel size, one character each. Then three
        // special service groups, each made of a code (2), an 8-wide field written from an empty
        // DBString, and an article (30).
        return "V" +
                alphaNumeric(getPackageType(), 3) +
                numeric(getServiceBaseCode(), 4) +
                bool(isPerishableItem()) +
                bool(isDisposition()) +
                bool(isRegulatedMaterialsDomestic()) +
                alphaNumeric(getSmartPostClass(), 1) +
                alphaNumeric(getSmartPostSubClass(), 1) +
                alphaNumeric(getProcessingCategory(), 1) +
                alphaNumeric(getParcelSize(), 1) +
                alphaNumeric(getSpecialService1Code(), 2) +
                alphaNumeric(DBString.of(), 8) +
                alphaNumeric(getSpecialService1Article(), 30) +
                alphaNumeric(getSpecialService2Code(), 2) +
                alphaNumeric(DBString.of(), 8) +
                alphaNumeric(getSpecialService2Article(), 30) +
                alphaNumeric(getSpecialService3Code(), 2) +
                alphaNumeric(DBString.of(), 8) +
                alphaNumeric(getSpecialService3Article(), 30) +
                "\r\n";
    }

    /**
     * Only service base code, class and subclass are mandatory. An empty package type, for
     * example, passes validation.
     */
    private void validate() throws IncompleteDataException {
        mandatory("Service Base Code", getServiceBaseCode());
        mandatory("SmartPost Class", getSmartPostClass());
        mandatory("SmartPost SubClass", getSmartPostSubClass());
    }


    public DBString getPackageType() {
        return packageType;
    }

    public void setPackageType(DBString packageType) {
        this.packageType = packageType;
    }

    /**
     * Stores the enum's code, not its description. So the constructor's lookup by description ends
     * up storing the matching code.
     */
    public void setPackageType(PackageType packageType) {
        setPackageType(DBString.of(packageType.code));
    }

    public DBString getServiceBaseCode() {
        return serviceBaseCode;
    }

    public void setServiceBaseCode(DBString serviceBaseCode) {
        this.serviceBaseCode = serviceBaseCode;
    }

    /**
     * Example: true stores "0099" and false stores "0000". Both exactly fill the 4-wide numeric
     * field written at rendering.
     */
    public void setServiceBaseCodeBasedOnIsCanadianShipment(boolean isCanadianShipment) {
        setServiceBaseCode(isCanadianShipment ? DBString.of("0099") : DBString.of("0000"));
    }

    public boolean isPerishableItem() {
        return perishableItem;
    }

    public void setPerishableItem(boolean perishableItem) {
        this.perishableItem = perishableItem;
    }

    public boolean isDisposition() {
        return disposition;
    }

    public void setDisposition(boolean disposition) {
        this.disposition = disposition;
    }

    public boolean isRegulatedMaterialsDomestic() {
        return regulatedMaterialsDomestic;
    }

    public void setRegulatedMaterialsDomestic(boolean regulatedMaterialsDomestic) {
        this.regulatedMaterialsDomestic = regulatedMaterialsDomestic;
    }

    public DBString getSmartPostClass() {
        return smartPostClass;
    }

    public void setSmartPostClass(DBString smartPostClass) {
        this.smartPostClass = smartPostClass;
    }

    public DBString getSmartPostSubClass() {
        return smartPostSubClass;
    }

    public void setSmartPostSubClass(DBString smartPostSubClass) {
        this.smartPostSubClass = smartPostSubClass;
    }

    public DBString getProcessingCategory() {
        return processingCategory;
    }

    public void setProcessingCategory(DBString processingCategory) {
        this.processingCategory = processingCategory;
    }

    public DBString getParcelSize() {
        return parcelSize;
    }

    public void setParcelSize(DBString parcelSize) {
        this.parcelSize = parcelSize;
    }

    public DBString getSpecialService1Code() {
        return specialService1Code;
    }

    public void setSpecialService1Code(DBString specialService1Code) {
        this.specialService1Code = specialService1Code;
    }

    public DBDecimal getSpecialService1Value() {
        return specialService1Value;
    }

    public void setSpecialService1Value(DBDecimal specialService1Value) {
        this.specialService1Value = specialService1Value;
    }

    public DBString getSpecialService1Article() {
        return specialService1Article;
    }

    public void setSpecialService1Article(DBString specialService1Article) {
        this.specialService1Article = specialService1Article;
    }

    public DBString getSpecialService2Code() {
        return specialService2Code;
    }

    public void setSpecialService2Code(DBString specialService2Code) {
        this.specialService2Code = specialService2Code;
    }

    public DBDecimal getSpecialService2Value() {
        return specialService2Value;
    }

    public void setSpecialService2Value(DBDecimal specialService2Value) {
        this.specialService2Value = specialService2Value;
    }

    public DBString getSpecialService2Article() {
        return specialService2Article;
    }

    public void setSpecialService2Article(DBString specialService2Article) {
        this.specialService2Article = specialService2Article;
    }

    public DBString getSpecialService3Code() {
        return specialService3Code;
    }

    public void setSpecialService3Code(DBString specialService3Code) {
        this.specialService3Code = specialService3Code;
    }

    public DBDecimal getSpecialService3Value() {
        return specialService3Value;
    }

    public void setSpecialService3Value(DBDecimal specialService3Value) {
        this.specialService3Value = specialService3Value;
    }

    public DBString getSpecialService3Article() {
        return specialService3Article;
    }

    public void setSpecialService3Article(DBString specialService3Article) {
        this.specialService3Article = specialService3Article;
    }
}
