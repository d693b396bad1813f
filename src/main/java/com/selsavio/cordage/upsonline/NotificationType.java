/*
 * Fixed set of UPS notification kinds, each pairing a readable name with its code string.
 */
package com.selsavio.cordage.upsonline;

/**
 * UPS notification types with their display names and codes.
 *
 */
public enum NotificationType {
	
	QVN_SHIP_NOTIFICATION("QVN Ship Notification","6"),
            	QVN_EXCEPTION_NOTIFICATION("QVN Exception Notification","7"),
            	QVN_DELIVERY_NOTIFICATION("QVN Delivery Notification","8"),
            	RETURN_NOTIFICATION("Return Notification","2")
            	;
	
	public final String displayName;
	/**
	 * Codes do not follow declaration order, so ordinal() cannot stand in for them.
	 */
	public final String code;

	NotificationType(String displayName, String code) {
		this.displayName = displayName;
		this.code = code;
	}	

}
