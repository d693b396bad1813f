/*
 * Delivery confirmation options, each with a numeric code, a description, separate display names
 * for FedEx and FedEx SmartPost, and an rcCode. Lookups by code, rcCode or description scan every
 * constant and return null when none matches. toString gives the description, so the strings from
 * getDescList or valuesExcludingNotSet map back through getByDesc.
 */
package com.selsavio.cordage.orders;

import com.selsavio.java4swift.annotations.NoSwift;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DeliveryConfirmationType {

	/**
	 * NOT_SET reuses its description for every name, including rcCode, so getByRcCode("<not set>")
	 * returns it.
	 */
	NOT_SET(-1, "<not set>"),
	/**
	 * DISABLED shows "None" in general and for FedEx, but "Account Level Option" for SmartPost.
	 */
	DISABLED(0, "None", "None", "Account Level Option", "none"),
	NO_SIGNATURE_REQUIRED(1, "No Signature Required", "no_signature_required"),
	/**
	 * The FedEx name here, "Direct Signature Required", differs from the description.
	 */
	SIGNATURE_REQUIRED(2, "Signature Required", "Direct Signature Required", "Signature Required", "signature_required"),
	ADULT_SIGNATURE_REQUIRED(3, "Adult Signature Required", "adult_signature_required"),
	INDIRECT_SIGNATURE_REQUIRED(4, "Indirect Signature Required", "indirect_signature_required");

	@NotNull
	Integer code;

	@NotNull
	public String desc;
	@NotNull
	public String displayNameForFedEx;
	@NotNull
	public String displayNameForFedExSmartPost;
	@NotNull
	public String rcCode;

	DeliveryConfirmationType(final @NotNull Integer code,
	                         final @NotNull String desc,
	                         final @NotNull String displayNameForFedEx,
	                         final @NotNull String displayNameForFedExSmartPost,
	                         final @NotNull String rcCode) {
		this.code = code;
		this.desc = desc;
		this.displayNameForFedEx = displayNameForFedEx;
		this.displayNameForFedExSmartPost = displayNameForFedExSmartPost;
		this.rcCode = rcCode;
	}

	/**
	 * This form reuses the description for both display names and for the rcCode.
	 */
	DeliveryConfirmationType(final @NotNull Integer code,
	                         final @NotNull String desc) {
		this(code, desc, desc, desc, desc);
	}

	/**
	 * This form reuses the description for both display names but keeps a separate rcCode.
	 */
	DeliveryConfirmationType(final @NotNull Integer code,
	                         final @NotNull String desc,
	                         final @NotNull String rcCode) {
		this(code, desc, desc, desc, rcCode);
	}

	@Override
	public String toString() {
		return this.desc;
	}

	public boolean isNoSignatureRequired() {
		return NO_SIGNATURE_REQUIRED.equals(this);
	}

	public boolean isSignatureRequired() {
		return SIGNATURE_REQUIRED.equals(this);
	}

	public boolean isNotSet() {
		return NOT_SET.equals(this);
	}

	@NoSwift
	@NotNull
	public static String[] valuesExcludingNotSet() {
		// Lists every constant except NOT_SET, in declaration order.
		return new String[]{
				DISABLED.desc,
				NO_SIGNATURE_REQUIRED.desc,
				SIGNATURE_REQUIRED.desc,
				ADULT_SIGNATURE_REQUIRED.desc,
				INDIRECT_SIGNATURE_REQUIRED.desc
		};
	}

	@Nullable
	public static DeliveryConfirmationType getByCode(final Integer value) {
		for (final DeliveryConfirmationType t : values()) {
			// Uses equals on the boxed code, so a null argument matches nothing and yields null.
			if (t.code.equals(value)) {
				return t;
			}
		}

		return null;
	}

	@Nullable
	public static DeliveryConfirmationType getByRcCode(@NotNull final String value) {
		for (final DeliveryConfirmationType t : values()) {
			if (t.rcCode.equals(value)) {
				return t;
			}
		}

		return null;
	}

	@NotNull
	public Integer getCode() {
		return code;
	}

	/**
	 * True for NO_SIGNATURE_REQUIRED and each signature option; false only for NOT_SET and
	 * DISABLED.
	 */
	public boolean isAnyDeliveryConfirmation() {
		return !NOT_SET.equals(this) && !DISABLED.equals(this);
	}

	@Nullable
	public static DeliveryConfirmationType getByDesc(final @NotNull String desc) {
		for (DeliveryConfirmationType type : values()) {
			if (type.desc.equals(desc)) {
				return type;
			}
		}

		return null;
	}

	@NotNull
	public static List<String> getDescList() {
		final List<String> values = new ArrayList<>();

		for (final DeliveryConfirmationType type : values()) {
			values.add(type.desc);
		}

		return values;
	}

	@NotNull
	public String getRcCode() {
		return rcCode;
	}

}
