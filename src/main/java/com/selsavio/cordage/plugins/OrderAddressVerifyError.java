/*
 * An exception for a failed address check that also carries an optional missing field name and two
 * flags, review needed and address mismatch. Both flags stay false until set.
 */
package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderAddressVerifyError extends Exception
{
	private static final long serialVersionUID = -1848904651488154752L;
	private boolean reviewNeeded = false;
	private boolean isAddressDontMatchError = false;
	private String missingField = null;
	
	public OrderAddressVerifyError(@Nullable String message) {
		super(message);
	}
	/**
	 * missingField may be null, which matches the one-argument constructor.
	 */
	public OrderAddressVerifyError(@Nullable String message, @Nullable String missingField) {
		super(message);
		this.missingField = missingField;
	}
	
	@Nullable
	public String getMissingField() {
		return missingField;
	}
	
	public boolean isReviewNeeded() {
		return reviewNeeded;
	}
	/**
	 * Setters return this so they chain after construction, e.g. new OrderAddressVerifyError(msg,
	 * "zip").setReviewNeeded().setAddressDontMatchError().
	 */
	@NotNull
	public OrderAddressVerifyError setReviewNeeded() { 
		setReviewNeeded(true);
		return this;
	}
	@NotNull
	public OrderAddressVerifyError setReviewNeeded(boolean reviewNeeded) {
		this.reviewNeeded = reviewNeeded;
		return this;
	}
	
	public boolean isAddressDontMatchError() {
		return isAddressDontMatchError;
	}
	@NotNull
	public OrderAddressVerifyError setAddressDontMatchError(boolean addressDontMatchError) {
		this.isAddressDontMatchError = addressDontMatchError;
		return this;
	}
	@NotNull
	public OrderAddressVerifyError setAddressDontMatchError() {
		return setAddressDontMatchError(true);
	}
}
