/*
 * Reads and writes Pitney Bowes shipping options for one OrderBox by storing them as string custom
 * fields on that box, keyed by the constants below. Getters parse the stored text back into typed
 * wrappers (DBString, DBBoolean, DBMoney, DBLength), and setters turn typed values into text with
 * toString. A few answers are not stored here: they are derived from the effective insurance and
 * delivery-confirmation values that CoreOrderBoxService computes for the box. Each setter writes
 * straight through to the box, so a getter called afterwards on any wrapper of the same box sees
 * the new value.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderBoxService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no option data of its own; every value lives in the wrapped box's custom fields, so the
 * wrapper can be created and discarded freely.
 */
public class PitneyBowesOrderBox {

   // insurance type name that marks Pitney Bowes insurance
   public static final String INSURANCE_TYPE_NAME = "Pitney Bowes Insurance";

   // this is text custom on orderbox
   public static final String CUSTOM_IRREGULAR_PARCEL_GIRTH = "_PITNEYBOWES_IRREGULAR_PARCEL_GIRTH";
   // this is boolean custom on orderbox
   public static final String CUSTOM_RETURN_RECEIPT = "_PITNEYBOWES_RTN_RECEIPT";
   /**
    * Like the key above, these keys hold flags that are read with DBBoolean.of and written with
    * DBBoolean.toString(null).
    */
   public static final String CUSTOM_ELECTRONIC_RETURN_RECEIPT = "_PITNEYBOWES_ELECTRONIC_RTN_RECEIPT";
   public static final String CUSTOM_CERTIFIED_MAIL = "_PITNEYBOWES_CERTIFIED_MAIL";
   public static final String CUSTOM_RETURN_RECEIPT_FOR_MERCHANDISE = "_PITNEYBOWES_RTN_RECEIPT_FOR_MERCHANDISE";
   public static final String CUSTOM_REGISTERED_MAIL = "_PITNEYBOWES_REGISTERED_MAIL";
   public static final String CUSTOM_SPECIAL_HANDLING = "_PITNEYBOWES_SPECIAL_HANDLING";
   public static final String CUSTOM_HAZARDOUS_MATERIALS = "_PITNEYBOWES_HAZARDOUS_MATERIALS";
   // this is text custom on orderbox
   public static final String CUSTOM_INSURANCE_NUMBER = "_PITNEYBOWES_INSURANCE_NUMBER";
   /**
    * Text keys: each is written from DBString.toString(null) and read back through DBString.of.
    */
   public static final String CUSTOM_LICENSE_NUMBER = "_PITNEYBOWES_LICENSE_NUMBER";
   public static final String CUSTOM_CERTIFICATE_NUMBER = "_PITNEYBOWES_CERTIFICATE_NUMBER";
   /**
    * Money held as text; its setter passes "" rather than null as the toString default, unlike the
    * text and flag setters.
    */
   public static final String CUSTOM_SDR_VALUE = "_PITNEYBOWES_SDR_VALUE";
   public static final String CUSTOM_EELPFC = "_PITNEYBOWES_EELPFC_VALUE";
   public static final String CUSTOM_FROM_CUSTOMS_REFERENCE = "_PITNEYBOWES_FROM_CUSTOMS_REFERENCE";
   // these are boolean custom on orderbox
   public static final String CUSTOM_LIVEANIMALS_SURCHARGE = "_PITNEYBOWES_LIVEANIMALS_SURCHARGE";
   public static final String CUSTOM_LIVEANIMALS_DAY_OLD_POULTRY_SURCHARGE = "_PITNEYBOWES_LIVEANIMALS_DAY_OLD_POULTRY_SURCHARGE";

   // this is text custom on orderbox
   public static final String CUSTOM_INTL_NON_DELIVERY_OPTION = "_PITNEYBOWES_INTL_NON_DELIVERY_OPTION";

   // this is boolean custom on orderbox
   public static final String CUSTOM_ADD_TO_MANIFEST_OPTION = "_PITNEYBOWES_ADD_TO_MANIFEST";

   public static final String CUSTOM_MINIMAL_ADDRESS_VALIDATION_OPTION = "_PITNEYBOWES_MINIMAL_ADDRESS_VALIDATION";

   // this is text custom on orderbox
   public static final String CUSTOM_LABEL_CONTENTS = "_PITNEYBOWES_LABEL_CONTENTS";

   public static final String CUSTOM_PITNEYBOWES_LABEL = "_PITNEYBOWES_LABEL";

   // this is text custom on orderbox
   public static final String CUSTOM_PITNEYBOWES_SHIPMENT_ID = "_PITNEYBOWES_SHIPMENT_ID";
   
   /**
    * Flag key read and written through DBBoolean, the same way as the other flags.
    */
   public static final String CUSTOM_RESTRICTED_DELIVERY = "_PITNEYBOWES_RESTRICTED_DELIVERY";

   /**
    * Target of every read and write in this class; it is final and non-null, so one wrapper always
    * serves the same box.
    */
   @NotNull
   private final OrderBox self;

   public PitneyBowesOrderBox(@NotNull OrderBox self) {
      this.self = self;
   }

   /**
    * True only when both checks pass: the effective insured value is nonzero and the effective
    * insurance type's text equals INSURANCE_TYPE_NAME exactly, case included. For example, a box
    * whose type matches but whose insured value is zero gives false. Putting the constant on the
    * left keeps equals from being called on the computed text.
    */
   public boolean isPitneyBowesInsurance() {
      if (CoreOrderBoxService.getEffectiveInsuredValue(self).isNonZero() && INSURANCE_TYPE_NAME.equals(CoreOrderBoxService.getEffectiveInsuranceType(self).toString(null))) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * This class only reads the girth; the stored text is handed to DBLength.of as it is.
    */
   @NotNull
   public DBLength getIrregularParcelGirth() {
      String val = self.getCustom(CUSTOM_IRREGULAR_PARCEL_GIRTH);
      return DBLength.of(val);
   }

   /**
    * The option is kept as plain text, so whatever DBString.toString(null) yields is what the
    * getter below parses back.
    */
   public void setIntlNonDeliveryOption(@NotNull final DBString nonDeliveryOption) {
      self.setCustom(CUSTOM_INTL_NON_DELIVERY_OPTION, nonDeliveryOption.toString(null));
   }

   @NotNull
   public DBString getIntlNonDeliveryOption() {
      return DBString.of(self.getCustom(CUSTOM_INTL_NON_DELIVERY_OPTION));
   }

   /**
    * The label is stored raw, with no typed wrapper, so getLabel returns exactly what was set, or
    * null if nothing was ever stored.
    */
   public void setLabel(@NotNull final String label) {
      self.setCustom(CUSTOM_LABEL_CONTENTS, label);
   }

   @Nullable
   public String getLabel() {
      return self.getCustom(CUSTOM_LABEL_CONTENTS);
   }

   /**
    * The shipment id is stored as a raw string, like the label; getShipmentId may return null when
    * it is unset.
    */
   public void setShipmentId(@NotNull final String shipmentId) {
      self.setCustom(CUSTOM_PITNEYBOWES_SHIPMENT_ID, shipmentId);
   }

   @Nullable
   public String getShipmentId() {
      return self.getCustom(CUSTOM_PITNEYBOWES_SHIPMENT_ID);
   }

   public void setInsuranceNumber(@NotNull final DBString insuranceNumber) {
      self.setCustom(CUSTOM_INSURANCE_NUMBER, insuranceNumber.toString(null));
   }

   @NotNull
   public DBString getInsuranceNumber() {
      return DBString.of(self.getCustom(CUSTOM_INSURANCE_NUMBER));
   }

   public void setLicenseNumber(@NotNull final DBString licenseNumber) {
      self.setCustom(CUSTOM_LICENSE_NUMBER, licenseNumber.toString(null));
   }

   @NotNull
   public DBString getLicenseNumber() {
      return DBString.of(self.getCustom(CUSTOM_LICENSE_NUMBER));
   }

   /**
    * The "" default means an empty DBMoney is stored as an empty string, which getSdrValue then
    * passes to DBMoney.of.
    */
   public void setSdrValue(@NotNull final DBMoney sdrValue) {
      self.setCustom(CUSTOM_SDR_VALUE, sdrValue.toString(""));
   }

   @NotNull
   public DBMoney getSdrValue() {
      return DBMoney.of(self.getCustom(CUSTOM_SDR_VALUE));
   }

   public void setEELPFC(@NotNull final DBString eelpfc) {
      self.setCustom(CUSTOM_EELPFC, eelpfc.toString(null));
   }

   @NotNull
   public DBString getEELPFC() {
      return DBString.of(self.getCustom(CUSTOM_EELPFC));
   }

   public void setCertificateNumber(@NotNull final DBString certNumber) {
      self.setCustom(CUSTOM_CERTIFICATE_NUMBER, certNumber.toString(null));
   }

   @NotNull
   public DBString getCertificateNumber() {
      return DBString.of(self.getCustom(CUSTOM_CERTIFICATE_NUMBER));
   }

   public void setFromCustomsReference(@NotNull final DBString fromCustomsReference) {
      self.setCustom(CUSTOM_FROM_CUSTOMS_REFERENCE, fromCustomsReference.toString(null));
   }

   @NotNull
   public DBString getFromCustomsReference() {
      return DBString.of(self.getCustom(CUSTOM_FROM_CUSTOMS_REFERENCE));
   }

   /**
    * Written with Boolean.toString, so the stored text is "true" or "false", which
    * getAddToManifest parses with DBBoolean.of.
    */
   public void setAddToManifest(boolean addToManifest) {
      self.setCustom(CUSTOM_ADD_TO_MANIFEST_OPTION, Boolean.toString(addToManifest));
   }

   @NotNull
   public DBBoolean getAddToManifest() {
      return DBBoolean.of(self.getCustom(CUSTOM_ADD_TO_MANIFEST_OPTION));
   }
   
   @NotNull
   public DBBoolean isRestrictedDelivery(){
	   return DBBoolean.of(self.getCustom(CUSTOM_RESTRICTED_DELIVERY));
   }
   
   public void setRestrictedDelivery(@NotNull final DBBoolean value){
	   self.setCustom(CUSTOM_RESTRICTED_DELIVERY, value.toString(null));
   }

   // Both Signature Confirmation Optional and Signature Confirmation Required are captured as DeliveryConfirmation on OrderBox
   public boolean isSignatureRequired() {
      // Compares enum identity with the effective confirmation, so only SIGNATURE_REQUIRED gives
      // true.
      return CoreOrderBoxService.getEffectiveDeliveryConfirmation(self) == DeliveryConfirmationType.SIGNATURE_REQUIRED;
   }

   /**
    * True only for NO_SIGNATURE_REQUIRED, so this and isSignatureRequired are never both true for
    * one box, and any other confirmation type makes both false.
    */
   public boolean isDeliveryConfirmation() {
      return CoreOrderBoxService.getEffectiveDeliveryConfirmation(self) == DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
   }
   /**
    * Each is/set pair from here down shares one custom key, so a setter's DBBoolean text is
    * exactly what its getter reads back through DBBoolean.of.
    */
   @NotNull
   public DBBoolean isReturnReceipt(){
	   return DBBoolean.of(self.getCustom(CUSTOM_RETURN_RECEIPT));
   }
   
   public void setReturnReceipt(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_RETURN_RECEIPT, value.toString(null));
   }
   
   @NotNull
   public DBBoolean isElectronicReturnReceipt(){
	   return DBBoolean.of(self.getCustom(CUSTOM_ELECTRONIC_RETURN_RECEIPT));
   }
   
   public void setElectronicReturnReceipt(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_ELECTRONIC_RETURN_RECEIPT, value.toString(null));
   }
   
   @NotNull
   public DBBoolean isReturnReceiptForMerchandise(){
	   return DBBoolean.of(self.getCustom(CUSTOM_RETURN_RECEIPT_FOR_MERCHANDISE));
   }
   
   public void setReturnReceiptForMerchandise(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_RETURN_RECEIPT_FOR_MERCHANDISE, value.toString(null));
   }
   
   /**
    * Certified mail is read the same way as the receipt flags, from its own key.
    */
   @NotNull
   public DBBoolean isCertifiedMail(){
	   return DBBoolean.of(self.getCustom(CUSTOM_CERTIFIED_MAIL));
   }
   
   public void setCertifiedMail(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_CERTIFIED_MAIL, value.toString(null));
   }
   
   /**
    * Registered mail has its own key, independent of certified mail; nothing here stops both from
    * being set.
    */
   @NotNull
   public DBBoolean isRegisteredMail(){
	   return DBBoolean.of(self.getCustom(CUSTOM_REGISTERED_MAIL));
   }
   
   public void setRegisteredMail(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_REGISTERED_MAIL, value.toString(null));
   }
   
   @NotNull
   public DBBoolean isSpecialHandling(){
	   return DBBoolean.of(self.getCustom(CUSTOM_SPECIAL_HANDLING));
   }
   
   public void setSpecialHandling(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_SPECIAL_HANDLING, value.toString(null));
   }
   
   /**
    * The hazardous materials flag is only stored and read back; this class does not check it
    * against the other options.
    */
   @NotNull
   public DBBoolean isHazardousMaterials(){
	   return DBBoolean.of(self.getCustom(CUSTOM_HAZARDOUS_MATERIALS));
   }
   
   public void setHazardousMaterials(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_HAZARDOUS_MATERIALS, value.toString(null));
   }
   
   /**
    * The two live-animal surcharges use separate keys, so each can be set or cleared without
    * touching the other.
    */
   @NotNull
   public DBBoolean isLiveAnimalsSurcharge(){
	   return DBBoolean.of(self.getCustom(CUSTOM_LIVEANIMALS_SURCHARGE));
   }
   
   public void setLiveAnimalsSurcharge(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_LIVEANIMALS_SURCHARGE, value.toString(null));
   }
   
   @NotNull
   public DBBoolean isLiveAnimalsDayOldPoultrySurcharge(){
	   return DBBoolean.of(self.getCustom(CUSTOM_LIVEANIMALS_DAY_OLD_POULTRY_SURCHARGE));
   }
   
   public void setLiveAnimalsDayOldPoultrySurcharge(@NotNull DBBoolean value){
	   self.setCustom(CUSTOM_LIVEANIMALS_DAY_OLD_POULTRY_SURCHARGE, value.toString(null));
   }
}
