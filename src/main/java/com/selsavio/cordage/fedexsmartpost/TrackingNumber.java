/*
 * Extends the USPS tracking number with a Canada mode. With canada set, the service code reads 99
 * and the outgoing ZIP is fixed at 43190 instead of the inherited values. Parsing a 99 service
 * code sets the flag.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.transactions.USPSTrackingNumber;

import org.jetbrains.annotations.NotNull;

public class TrackingNumber extends USPSTrackingNumber {

	/**
	 * Has no initializer, so a true set by parseServiceTypeCode while the parent constructor runs
	 * is not reset afterwards.
	 */
	private boolean canada;
		
	public TrackingNumber(boolean deliveryConfirmation, boolean canada, String dunsNumber, String uniqueSequentalNumber) {
		super(deliveryConfirmation, dunsNumber, uniqueSequentalNumber);
		// The two flags are exclusive; asking for both throws AssertionError, an Error rather than
		// an exception.
		if(deliveryConfirmation && canada) 
			throw new AssertionError("deliveryConfirmation and canada is incompatible options");
		this.canada = canada;
	}
	
	public TrackingNumber(String trackingNumber, String outgoingZip5Digits) {
		super(trackingNumber, outgoingZip5Digits);
	}
	
	public TrackingNumber(String trackingNumber) {
		super(trackingNumber);
	}
	
	@Override
	@NotNull
	public String serviceCode() {
		if(canada) return "99";
		return super.serviceCode();
	}
	
	@Override
	public String getOutgoingZip5Digits() {
		if(canada) return "43190";
		return super.getOutgoingZip5Digits();
	}	
	
	@Override
	protected void parseServiceTypeCode(String serviceCode) {
		if("99".equals(serviceCode)) {
			canada = true;
		} else {
			super.parseServiceTypeCode(serviceCode);
		}
	}
	
}
