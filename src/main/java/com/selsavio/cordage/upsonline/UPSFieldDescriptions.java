/*
 * Supplies display labels and field descriptions for UPS-specific shipment fields.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.data.FieldDescription;

@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class UPSFieldDescriptions {
	public static final String UPS_PACKAGE_TYPE_LABEL = "UPS Package Type";
	public static final String NOTIFICATION_EMAILS_LABEL = "Notification emails";
	public static final String QUANTUM_VIEW_NOTIFY_LABEL = "Quantum View Notify";

	public static FieldDescription getQuantumViewNotificationEmailsFieldDescription() {
		FieldDescription quantumViewSection = FieldDescription.builder()
				.setDisplayName(QUANTUM_VIEW_NOTIFY_LABEL).build();
		// A new parent section is built on each call, so the emails field always comes back nested
		// under "Quantum View Notify".
		return FieldDescription.builder().setDisplayName(NOTIFICATION_EMAILS_LABEL).setParent(quantumViewSection).build();
	}

	public static FieldDescription getUpsPackageTypeField() {
		return FieldDescription.builder().setDisplayName(UPS_PACKAGE_TYPE_LABEL).build();
	}

}
