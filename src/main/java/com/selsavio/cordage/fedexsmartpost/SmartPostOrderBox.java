/*
 * Wraps an OrderBox to read and write per-box SmartPost settings stored as string custom fields,
 * and supplies field descriptions that bind each setting to a form control. Each yes/no setting
 * follows one pattern: a key constant, a getter parsing the stored text with DBBoolean.of, a
 * setter writing toString(null), and a static description whose transformer wraps the box in this
 * class. The effective getters fall back to module-level values when the box has none. Class
 * letters come from the ship type of the box's order, with Canada split by box weight.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.Nullable;

public class SmartPostOrderBox {

	private OrderBox self;

	/**
	 * Builds this wrapper from an OrderBox; the input must be an OrderBox or the cast throws
	 * ClassCastException. The property names given with it, such as perishable, match getters and
	 * setters of this class, not of OrderBox.
	 */
	public static Transformer boxToSmartPostBox = new Transformer() {
		@Override public Object transform(Object input) {
			return new SmartPostOrderBox((OrderBox) input);
		}
	};

	public static final String PERISHABLE="PERISHABLE";

	public SmartPostOrderBox(OrderBox orderBox) {
		self= orderBox;
	}

	public DBBoolean getPerishable() {
		return DBBoolean.of(self.getCustom(PERISHABLE));
	}

	public void setPerishable(DBBoolean isPerishable) {
		// isPerishable must not be null, because toString is called on it directly; the same holds
		// for every boolean setter in this class.
		self.setCustom(PERISHABLE, isPerishable.toString(null));
	}

	/**
	 * Offers Yes and No mapped to DBBoolean true and false, with an unset DBBoolean.of() as the
	 * extra argument; the boolean descriptions below repeat this option setup.
	 */
	public static FieldDescription getPerishableFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("Contains perishable items")
				.setProperty("perishable", DBBoolean.class, boxToSmartPostBox)
				.setToolTip("Specifies if this box contains perishable items.")
				.setOptions(
						new String[] {"Yes", "No"}, 
						new Object[] { DBBoolean.of(true), DBBoolean.of(false)}, 
						DBBoolean.of(), 
						false
				).build();
	}

	/**
	 * The stored key is RETURN_ON_DAMAGE, not the constant's name; changing this text would make
	 * values saved under the old key unreadable.
	 */
	public static final String RETURN_ON_ACCIDENTAL_DAMAGE_TO_SHIPPER="RETURN_ON_DAMAGE";
	
	public DBBoolean getReturnOnAccidentalDamageToShipper() {
		return DBBoolean.of(self.getCustom(RETURN_ON_ACCIDENTAL_DAMAGE_TO_SHIPPER));
	}

	public void setReturnOnAccidentalDamageToShipper(DBBoolean isReturnOnAccidentalDamageToShipper) {
		self.setCustom(RETURN_ON_ACCIDENTAL_DAMAGE_TO_SHIPPER, isReturnOnAccidentalDamageToShipper.toString(null));
	}

	public static FieldDescription getReturnOnAccidentalDamageToShipperFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("Return on accidental damage")
				.setProperty("returnOnAccidentalDamageToShipper", DBBoolean.class, boxToSmartPostBox)
				.setToolTip("Specifies if this box must be returned on accidental damage to the shipper.")
				.setOptions(
						new String[] {"Yes", "No"}, 
						new Object[] { DBBoolean.of(true), DBBoolean.of(false)}, 
						DBBoolean.of(), 
						false
				).build();
	}

	public static final String REGULATED_MATERIALS_DOMESTIC="REGULATED_MATERIALS_DOMESTIC";

	public DBBoolean getRegulatedMaterialsDomestic() {
		return DBBoolean.of(self.getCustom(REGULATED_MATERIALS_DOMESTIC));
	}

	public void setRegulatedMaterialsDomestic(DBBoolean isRegulatedMaterialsDomestic) {
		self.setCustom(REGULATED_MATERIALS_DOMESTIC, isRegulatedMaterialsDomestic.toString(null));
	}
	
	public static FieldDescription getRegulatedMaterialsDomesticFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("Regulated Materials Domestic")
				.setProperty("regulatedMaterialsDomestic", DBBoolean.class, boxToSmartPostBox)
				.setToolTip("Yes if the material is regulated, but can be shipped ground. No if material is not regulated.")
				.setOptions(
						new String[] {"Yes", "No"}, 
						new Object[] { DBBoolean.of(true), DBBoolean.of(false)}, 
						DBBoolean.of(), 
						false
				).build();
	}
	
	public static final String SMARTPOST_MACHINABLE = "SMARTPOST_MACHINABLE";
	
	public DBBoolean getSmartPostMachinable() {
		return DBBoolean.of(self.getCustom(SMARTPOST_MACHINABLE));
	}

	public void setSmartPostMachinable(DBBoolean isSmartPostMachinable) {
		self.setCustom(SMARTPOST_MACHINABLE, isSmartPostMachinable.toString(null));
	}
	
	public static FieldDescription getSmartPostMachinableFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("SmartPost Machinable")
				.setProperty("smartPostMachinable", DBBoolean.class, boxToSmartPostBox)
				.setToolTip("Yes if meets FedEx SmartPost definition of machinable parcel.")
				.setOptions(
						new String[] {"Yes", "No"}, 
						new Object[] { DBBoolean.of(true), DBBoolean.of(false)}, 
						DBBoolean.of(), 
						false
				).build();
	}
	
	/**
	 * Passes no transformer, so unlike the other descriptions it is not routed through
	 * boxToSmartPostBox; its choices are the PackageType.values list converted by toDBStrings.
	 */
	public static FieldDescription getPackageTypeFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("Package Type")
				.setProperty("packageType", DBString.class)
				.setToolTip("Package Type.")
				.setOptions(PackageType.values.toDBStrings(), DBString.of(), false)
				.build();
	}

	public static final String CARRIER_LEAVE_IF_NO_RESPONSE="LEAVE_IF_NO_RESPONSE";

	public DBBoolean getCarrierLeaveIfNoResponse() {
		return DBBoolean.of(self.getCustom(CARRIER_LEAVE_IF_NO_RESPONSE));
	}

	public void setCarrierLeaveIfNoResponse(DBBoolean isCarrierLeaveIfNoResponse) {
		self.setCustom(CARRIER_LEAVE_IF_NO_RESPONSE, isCarrierLeaveIfNoResponse.toString(null));
	}
	
	/**
	 * The box's own value wins when isSet() is true; otherwise the module's value is returned.
	 * Example: a box whose value is not set, on a module whose value is true, yields true.
	 */
	public DBBoolean getEffectiveCarrierLeaveIfNoResponse(FedExSmartPostShipModule module) {
		return getCarrierLeaveIfNoResponse().isSet() ? getCarrierLeaveIfNoResponse() : module.getCarrierLeaveIfNoResponse();
	}
	
	public static FieldDescription getCarrierLeaveIfNoResponseFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("Carrier Leave If No Response")
				.setProperty("carrierLeaveIfNoResponse", DBBoolean.class, boxToSmartPostBox)
				.setOptions(
						new String[] {"Yes", "No"}, 
						new Object[] { DBBoolean.of(true), DBBoolean.of(false)}, 
						DBBoolean.of(), 
						false
				).build();
	}
	
	
	public static final String ANCILLARY_ENDORSEMENT_SERVICE="ANCILLARY_ENDORSEMENT_SERVICE";

	/**
	 * Same fallback, keyed on null: the module's service is used whenever the box lookup returns
	 * null. When the lookup succeeds it runs twice.
	 */
	public AncillaryEndorsementService getEffectiveAncillaryEndorsementService(FedExSmartPostShipModule module) {
		return getAncillaryEndorsementService()!=null ? getAncillaryEndorsementService() :module.getAncillaryEndorsementService();
	}

	@Nullable 
	public AncillaryEndorsementService getAncillaryEndorsementService() {
		// Maps the stored code back to its option through AncillaryEndorsementService.values; the
		// cast assumes that list holds only AncillaryEndorsementService entries.
		return (AncillaryEndorsementService)AncillaryEndorsementService.values.getByCode(DBString.of(self.getCustom(ANCILLARY_ENDORSEMENT_SERVICE)));
	}

	public void setAncillaryEndorsementService(AncillaryEndorsementService service) {
		// Stores the option's code, which getAncillaryEndorsementService looks up again; a null
		// service writes null to the custom field.
		self.setCustom(ANCILLARY_ENDORSEMENT_SERVICE, (service == null ? null : service.code));
	}

	public static FieldDescription getAncillaryEndorsementServiceFieldDescription() {
		return FieldDescription.builder()
				.setDisplayName("Ancillary Endorsement Service")
				.setProperty("ancillaryEndorsementService", AncillaryEndorsementService.class, boxToSmartPostBox)
				.setOptions(AncillaryEndorsementService.values.toArray(), null, false)
				.build();
	}
	
	/**
	 * Derives the mail class from the ship type chosen for the box's order, and any ship type that
	 * is not SmartPost gives an empty DBString. Other types take the first character of their
	 * class-and-subclass code; for example, BP for Parcel Select gives B.
	 */
	public DBString getClassLetter() {
		ShipType st = CoreOrderService.getModulesShipType(self.getOrder());
		
		if(!(st instanceof SmartPostShipType)) return DBString.of();
		
		SmartPostShipType t = (SmartPostShipType)st;
		
		// Must come before t.getClassLetter(): Canada's code starts with an asterisk, which would
		// otherwise be returned as the class letter.
		if(t.equals(SmartPostShipType.IntlCanada)) return canadaClassLetter();
		
		
		return t.getClassLetter();
	}
	
	public DBString getSubclassLetter() {
		ShipType st = CoreOrderService.getModulesShipType(self.getOrder());
		
		if(!(st instanceof SmartPostShipType)) return DBString.of();
		
		SmartPostShipType t = (SmartPostShipType)st;
		
		// Canada needs no special case here: its code *P gives subclass P.
		return t.getSubclassLetter();
	}
	
	// Canada class depends on weight: under 1 lb is "A", otherwise "B"
	private DBString canadaClassLetter() {
		// Compares the box's effective weight with one pound. Exactly 1 lb is not below it, so 1
		// lb gives B, while 0.5 lb gives A.
		if(CoreOrderBoxService.getEffectiveWeight(self).compareTo(DBWeight.of("1", DBWeight.Unit.LBS)) < 0) {
			return DBString.of("A");
		} else {
			return DBString.of("B");
		}
	}

}
