/*
 * Lists the SmartPost ancillary endorsements, each pairing a display label returned by toString
 * with the code string held in endorsementType.
 */
package com.selsavio.cordage.fedex;

public enum SmartPostAncillaryEndorsement {
	ADDRESS_CORRECTION("Address Correction", "ADDRESS_CORRECTION"),
	CARRIER_LEAVE_IF_NO_RESPONSE("Carrier Leave If No Response", "CARRIER_LEAVE_IF_NO_RESPONSE"),
	CHANGE_SERVICE("Change Service", "CHANGE_SERVICE"),
	FORWARDING_SERVICE("Forwarding Service", "FORWARDING_SERVICE"),
	RETURN_SERVICE("Return Service", "RETURN_SERVICE");
	
	/**
	 * Display label; Enum.name() still returns the constant's identifier, such as
	 * ADDRESS_CORRECTION.
	 */
	public String name;
	public String endorsementType;
	
	private SmartPostAncillaryEndorsement(String name, String aeType) {
		this.name = name;
		endorsementType = aeType;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
