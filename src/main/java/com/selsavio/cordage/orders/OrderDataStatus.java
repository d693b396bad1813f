/*
 * Three levels of order data health, from normal through warning to erroneous.
 */
package com.selsavio.cordage.orders;

public enum OrderDataStatus {
	NORMAL,
	WARNING,
	ERRONEOUS
}
