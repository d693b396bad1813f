/*
 * Pairs a notification type with the email addresses to notify.
 */
package com.selsavio.cordage.upsonline;

import java.util.ArrayList;
import java.util.List;

public class UPSNotification {
	public NotificationType notificationType;
	public List<String> emailAddresses = new ArrayList<>();

	public UPSNotification() {
	}

	public UPSNotification(NotificationType notificationType, List<String> emailAddresses) {
		this.notificationType = notificationType;
		// Stores the given list itself in place of the empty default; the no-argument constructor
		// keeps an empty modifiable list.
		this.emailAddresses = emailAddresses;
	}
}
