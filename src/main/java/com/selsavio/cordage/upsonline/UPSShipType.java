/*
 * Defines the fixed set of UPS service levels as singleton constants, each pairing a name and a
 * display name with the service code sent to UPS. Groups of these constants are exposed as arrays
 * for domestic, international and Canada–US choices. getTypeByCode maps a code back to its
 * constant, and the two predicates classify a constant by identity or list membership.
 */
package com.selsavio.cordage.upsonline;

import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.orders.ShipType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances exist only as the constants below because both constructors are private. This lets
 * isUPSSurePost compare with == safely.
 */
public class UPSShipType extends ShipType {
	public static @NotNull final UPSShipType NEXT_DAY_AIR_EARLY_AM = new UPSShipType("UPS Next Day Air Early A.M.", "UPS Next Day Air\u00ae Early A.M.\u00ae", "14");
	public static @NotNull final UPSShipType NEXT_DAY_AIR = new UPSShipType("UPS Next Day Air", "UPS Next Day Air\u00ae", "01");
	public static @NotNull final UPSShipType NEXT_DAY_AIR_SAVER = new UPSShipType("UPS Next Day Air Saver", "UPS Next Day Air Saver\u00ae", "13");
	public static @NotNull final UPSShipType SECOND_DAY_AIR_AM = new UPSShipType("UPS 2nd Day Air A.M.", "UPS 2nd Day Air A.M.\u00ae", "59");
	public static @NotNull final UPSShipType SECOND_DAY_AIR = new UPSShipType("UPS 2nd Day Air", "UPS 2nd Day Air\u00ae", "02");
	/**
	 * This is the only constant given an explicit alias. The other constants take their alias from
	 * their name with its first four characters removed.
	 */
	public static @NotNull final UPSShipType WORLDWIDE_3DAY_SELECT = new UPSShipType("UPS 3 Day Select", "UPS 3 Day Select\u2120", "3-Day Select", "12");
	public static @NotNull final UPSShipType GROUND = new UPSShipType("UPS Ground", "UPS Ground", "03");
	public static @NotNull final UPSShipType WORLDWIDE_EXPRESS = new UPSShipType("UPS Worldwide Express", "UPS Worldwide Express\u2120", "07");
	public static @NotNull final UPSShipType WORLDWIDE_EXPRESS_PLUS = new UPSShipType("UPS Worldwide Express Plus", "UPS Worldwide Express Plus\u2120", "54");
	public static @NotNull final UPSShipType WORLDWIDE_EXPEDITED = new UPSShipType("UPS Worldwide Expedited", "UPS Worldwide Expedited\u2120", "08");
	public static @NotNull final UPSShipType WORLDWIDE_SAVER = new UPSShipType("UPS Worldwide Saver", "UPS Worldwide Saver\u2120", "65");
	public static @NotNull final UPSShipType STANDARD = new UPSShipType("UPS Standard", "UPS Standard", "11");
	public static @NotNull final UPSShipType UPS_SUREPOST_BELOW_1LBS = new UPSShipType("UPS SurePost Below 1 LBS", "UPS SurePost Below 1 LBS", "92");
	public static @NotNull final UPSShipType UPS_SUREPOST = new UPSShipType("UPS SurePost", "UPS SurePost", "93");
	public static @NotNull final UPSShipType UPS_SUREPOST_BPM = new UPSShipType("UPS SurePost BPM", "UPS SurePost BPM", "94");
	public static @NotNull final UPSShipType UPS_SUREPOST_MEDIA = new UPSShipType("UPS SurePost MEDIA", "UPS SurePost MEDIA", "95");
	// UPS Mail Innovations types:
	public static @NotNull final UPSShipType MI_FIRST_CLASS_MAIL = new UPSShipType("First Class Mail", "First Class Mail", "M2");
	public static @NotNull final UPSShipType MI_EXPEDITED = new UPSShipType("Expedited Mail Innovations", "Expedited Mail Innovations", "M4");
	public static @NotNull final UPSShipType MI_PRIORITY = new UPSShipType("Priority Mail Innovations", "Priority Mail Innovations", "M5");
	public static @NotNull final UPSShipType MI_ECONOMY = new UPSShipType("Economy Mail Innovations", "Economy Mail Innovations", "M6");

	/**
	 * getTypeByCode searches only this array, in order. A constant left out of it cannot be found
	 * by its code.
	 */
	public static @NotNull UPSShipType[] allTypes = new UPSShipType[] { NEXT_DAY_AIR_EARLY_AM, NEXT_DAY_AIR, NEXT_DAY_AIR_SAVER, SECOND_DAY_AIR_AM, SECOND_DAY_AIR, WORLDWIDE_3DAY_SELECT, GROUND, WORLDWIDE_EXPRESS, WORLDWIDE_EXPRESS_PLUS, WORLDWIDE_EXPEDITED, WORLDWIDE_SAVER, STANDARD, UPS_SUREPOST_BELOW_1LBS, UPS_SUREPOST, MI_FIRST_CLASS_MAIL, MI_EXPEDITED, MI_PRIORITY, MI_ECONOMY };
	public static @NotNull
	UPSShipType[] domesticTypes = new UPSShipType[] { NEXT_DAY_AIR_EARLY_AM, NEXT_DAY_AIR, NEXT_DAY_AIR_SAVER, SECOND_DAY_AIR_AM, SECOND_DAY_AIR, WORLDWIDE_3DAY_SELECT, GROUND, UPS_SUREPOST, MI_FIRST_CLASS_MAIL, MI_EXPEDITED };
	public static @NotNull
	UPSShipType[] internationalTypes = new UPSShipType[] { WORLDWIDE_EXPRESS, WORLDWIDE_EXPRESS_PLUS, WORLDWIDE_EXPEDITED, WORLDWIDE_SAVER, MI_PRIORITY, MI_ECONOMY };
	public static @NotNull
	UPSShipType[] canadaUSTypes = new UPSShipType[] { WORLDWIDE_EXPEDITED, WORLDWIDE_SAVER, STANDARD, MI_PRIORITY, MI_ECONOMY };

	/**
	 * Returns the shared static array itself, not a copy. Element changes made by a caller are
	 * seen by every other user.
	 */
	public static @NotNull
	UPSShipType[] canadaUSTypes() {
		return canadaUSTypes;
	}

	public static @Nullable
	UPSShipType getTypeByCode(final @Nullable String code) {
		if(code == null) {
			return null;
		}
		for(final UPSShipType s : UPSShipType.allTypes) {
			if(s.getCode().equals(code)) {
				return s;
			}
		}
		throw new IllegalArgumentException("Unknown UPS Service Type with code " + code + ". This is possible due to update of UPS Web-services. Consider to upgrade ReadyShipper's UPS OnLine Shipper module to most recent version.");
	}

	// implementation:

	private UPSShipType(final @NotNull String name, final String displayName, final String code) {
		// Derives the alias by dropping the first four characters of the name. For example, "UPS
		// Ground" becomes "Ground". The name must be at least four characters long, or substring
		// throws.
		this(name, displayName, name.substring(4), code);
	}

	private UPSShipType(final String name, final String displayName, final String alias, final String code) {
		// The alias is wrapped as a one-element array for the ShipType constructor.
		super(name, displayName, new String[] { alias }, true);
		this.code = code;
	}

	public String code;

	public String getCode() {
		return code;
	}


	public boolean isUPSSurePost() {
		return this == UPS_SUREPOST || this == UPS_SUREPOST_BELOW_1LBS || this == UPS_SUREPOST_BPM || this == UPS_SUREPOST_MEDIA;
	}

	/**
	 * This list is initialized after the constants above because static fields initialize in
	 * textual order. It therefore holds the four non-null constants.
	 */
	static final ImmutableList<UPSShipType> MI_SHIP_TYPES = ImmutableList.of(MI_FIRST_CLASS_MAIL, MI_EXPEDITED, MI_PRIORITY, MI_ECONOMY);

	public boolean isMailInnovations() {
		return MI_SHIP_TYPES.contains(this);
	}
}
