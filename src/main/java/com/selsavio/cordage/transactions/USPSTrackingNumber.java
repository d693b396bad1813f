/*
 * Builds and parses 22-character tracking numbers made of the channel id 91, a two-digit service
 * code, a mailer id, a sequence number and a check digit. The three- and four-argument
 * constructors assemble a number from its parts. The one- and two-argument constructors parse and
 * validate an existing number, throwing AssertionError on a wrong length, channel id, service code
 * or check digit. getBarCodeString puts 420 and the outgoing ZIP in front of the 22-character
 * number.
 */
package com.selsavio.cordage.transactions;

import com.selsavio.cordage.util.CoreUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class USPSTrackingNumber {
	protected boolean deliveryConfirmation;
	public String mailerId;
	public String uniqueSequentalNumber;
	@Nullable
	protected String outgoingZip5Digits;
	private static final String APPLICATION_CHANNEL_ID = "91";
	protected static final String BARCODE_PREFIX = "420";

	public USPSTrackingNumber(String outgoingZip5Digits, boolean deliveryConfirmation, String mailerId, String uniqueSequentalNumber) {
		this.outgoingZip5Digits = outgoingZip5Digits;
		this.deliveryConfirmation = deliveryConfirmation;
		this.mailerId = mailerId;
		this.uniqueSequentalNumber = uniqueSequentalNumber;
	}

	public USPSTrackingNumber(boolean deliveryConfirmation, String mailerId, String uniqueSequentalNumber) {
		this("", deliveryConfirmation, mailerId, uniqueSequentalNumber);
	}

	/**
	 * Weighted mod-10 check: counting from the right end of base, the last, third-to-last and
	 * every other such digit count three times, the rest once. The result tops the sum up to a
	 * multiple of ten. The extra trailing zero slot makes matrix[length-2] the last digit. For
	 * "123": (3+1)*3 + 2 = 14, so 10 - 4 = 6. A non-digit character makes parseInt throw.
	 */
	public static int calculateCheck(@NotNull String base) {
		int[] matrix = new int[base.length() + 1];
		for (int i = 0; i < base.length(); i++) matrix[i] = Integer.parseInt(base.substring(i, i + 1));
		int a = 0;
		for(int i = 2; i <= matrix.length; i+=2)
			a += matrix[matrix.length - i];
		a = a * 3;
		int b = 0;
		for(int i = 3; i <= matrix.length; i+=2)
			b += matrix[matrix.length - i];
		int c = 10 - ((a + b) % 10);
		return c == 10 ? 0 : c;
	}

	public String serviceCode() {
		// Maps the flag to the two codes parseServiceTypeCode accepts, so parsing and rebuilding
		// agree.
		return deliveryConfirmation ? "02" : "56";
	}

	@NotNull
	public String pic() {
		return getApplicationChannelId() + middle();
	}

	@NotNull
	public String middle() {
		return serviceCode() + mailerId + uniqueSequentalNumber;
	}

	@NotNull
	public String primaryTrackingID() {
		// Leaves out the channel id but keeps the check digit, which is computed over the full
		// number including it.
		return middle() + calculateCheck(pic());
	}

	@NotNull
	public String get22DigitsTrackingNumber() {
		String pic = pic();
		return pic + calculateCheck(pic);
	}

	@Override
	@NotNull
	public String toString() {
		return get22DigitsTrackingNumber();
	}

	public String getBarCodeString() {
		return BARCODE_PREFIX + CoreUtil.alphaNumeritate(getOutgoingZip5Digits()) + get22DigitsTrackingNumber();
	}

	@Nullable
	public String getOutgoingZip5Digits() {
		return outgoingZip5Digits;
	}

	public void setOutgoingZip5Digits(String zip) {
		this.outgoingZip5Digits = zip;
	}

	public USPSTrackingNumber(String trackingNumber, String outgoingZip5Digits) {
		this(trackingNumber);
		this.outgoingZip5Digits = outgoingZip5Digits;
	}

	public USPSTrackingNumber(@Nullable String trackingNumber) {
		if (trackingNumber == null || trackingNumber.length() != 22) {
			throw new AssertionError("Tracking number should 22 chars length");
		}

		String appId = trackingNumber.substring(0,  2);
		if (!appId.equals("91")) {
			throw new AssertionError("Tracking number application ID is invalid: " + appId + " should be 91.");
		}

		extractAndParseServiceTypeCode(trackingNumber);

		// Fixed slices: the 9-character mailer id is at 4 to 12, the 8-character sequence at 13 to
		// 20 and the check digit at 21.
		mailerId = trackingNumber.substring(4, 13);
		uniqueSequentalNumber = trackingNumber.substring(13, 21);
		String cd = trackingNumber.substring(21, 22);
		// Recomputes the check over the first 21 characters as rebuilt by pic.
		if (!cd.equals(Integer.toString(calculateCheck(pic())))) {
			throw new AssertionError("Invalid Tracking Number Check Digit. Possibly tracking number was corrupted");
		}
	}

	private void extractAndParseServiceTypeCode(@NotNull String trackingNumber) {
		parseServiceTypeCode(extractServiceTypeCode(trackingNumber));
	}

	protected void parseServiceTypeCode(@NotNull String serviceCode) {
		if (serviceCode.equals("02")) {
			deliveryConfirmation = true;
		} else if (serviceCode.equals("56")) {
			deliveryConfirmation = false;
		} else {
			throw new AssertionError("Invalid service code " + serviceCode + ". Should be either 02 or 56");
		}
	}

	private String extractServiceTypeCode(@NotNull String trackingNumber) {
		return trackingNumber.substring(2, 4);
	}

	public String getApplicationChannelId() {
		return APPLICATION_CHANNEL_ID;
	}
}
