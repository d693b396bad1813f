/*
 * Supplies a fresh range of numbers for a prefix and suffix, or fails with an I/O or no-number
 * exception.
 */
package com.selsavio.cordage.transactions;

import com.selsavio.cordage.util.SRange;

import java.io.IOException;

public interface TransactionRangeVerifier {
	SRange checkOutNewRange(String trackingPrefix, String trackingSuffix) throws NoTrackingNumberException, IOException;
}
