/*
 * Lists the UPS package types. Each has a display name and a two-character code, and the Mail
 * Innovations types also carry a weight unit with optional minimum and maximum weights. A static
 * map gives, for each ship type, the display names of the package types allowed with it.
 * getPackageTypes(Order) reads that map for the order's module ship type, and getByName turns a
 * stored display name back into a constant. toString returns the display name, which is what the
 * map lists and what getByName matches, so names must stay unique and in step with stored data.
 */
package com.selsavio.cordage.upsonline;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderService;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum UPSPackageType
{
	/**
	 * Constants built with only a name and code have no weight unit or limits.
	 */
	PACKAGE("Package", "02"), //
	UPS_LETTER("UPS Letter", "01"), //
	UPS_TUBE("UPS Tube", "03"), //
	UPS_PAK("UPS Express Pak", "04"), //
	UPS_EXPRESS_BOX("UPS Express Box", "21"), //
	UPS_EXPRESS_BOX_SMALL("UPS Express Box - Small", "2a"), //
	UPS_EXPRESS_BOX_MEDIUM("UPS Express Box - Medium", "2b"), //
	UPS_EXPRESS_BOX_LARGE("UPS Express Box - Large", "2c"), //
	UPS_25KG_BOX("UPS 25KG Box", "24"), //
	UPS_10KG_BOX("UPS 10KG Box", "25"), //
	/**
	 * Each constant from here on carries a weight unit and limits, with min null where none is
	 * given. E.g. MI_MACHINABLES spans 5.91 to 15.9 ounces, while MI_FLATS has only a 70.0 pound
	 * maximum.
	 */
	MI_FLATS("Flats", "56", DBWeight.Unit.LBS, null, 70.0), //
	MI_PARCELS("Parcels", "57", DBWeight.Unit.LBS, null, 70.0), //
	MI_BPM("BPM", "58", DBWeight.Unit.LBS, null, 70.0), //
	MI_FIRST_CLASS("First Class", "59", DBWeight.Unit.OZ, null, 13.0), //
	MI_MACHINABLES("Machinables", "61", DBWeight.Unit.OZ, 5.91, 15.9), //
	MI_IRREGULARS("Irregulars", "62", DBWeight.Unit.OZ, 0.91, 15.9), //
	MI_PARCEL_POST("Parcel Post", "63", DBWeight.Unit.LBS, null, 70.0), //
	MI_BPM_PARCEL("BPM Parcel", "64", DBWeight.Unit.LBS, null, 15.0), //
	MI_MEDIA_MAIL("Media Mail", "65", DBWeight.Unit.LBS, null, 70.0), //
	MI_BPM_FLATS("BPM Flats", "66", DBWeight.Unit.LBS, null, 15.0), //
	MI_STANDARD_FLATS("Standard Flats", "67", DBWeight.Unit.OZ, null, 15.9); //

	/**
	 * Values are display names, not constants, and list order is the order getPackageTypes returns
	 * them in. Guava's builder rejects a repeated ship type at build time, so each ship type
	 * appears once. Ship types missing from the map get no package types.
	 */
	@NotNull
	public final static ImmutableMap<ShipType, List<String>> packageTypesPerShipType = ImmutableMap
			.<ShipType, List<String>>builder() //
			.put(UPSShipType.NEXT_DAY_AIR_EARLY_AM, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString())) //
			.put(UPSShipType.NEXT_DAY_AIR, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString())) //
			.put(UPSShipType.NEXT_DAY_AIR_SAVER, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString())) //
			.put(UPSShipType.SECOND_DAY_AIR_AM, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString())) //
			.put(UPSShipType.SECOND_DAY_AIR, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString())) //
			.put(UPSShipType.GROUND, ImmutableList.of( //
					PACKAGE.toString())) //
			.put(UPSShipType.WORLDWIDE_3DAY_SELECT, ImmutableList.of( //
					PACKAGE.toString())) //
			.put(UPSShipType.UPS_SUREPOST, ImmutableList.of( //
					PACKAGE.toString())) //
			.put(UPSShipType.UPS_SUREPOST_BELOW_1LBS, ImmutableList.of( //
					PACKAGE.toString())) //
			.put(UPSShipType.WORLDWIDE_EXPRESS, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString(), //
					UPS_10KG_BOX.toString(), //
					UPS_25KG_BOX.toString())) //
			.put(UPSShipType.WORLDWIDE_EXPRESS_PLUS, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString(), //
					UPS_10KG_BOX.toString(), //
					UPS_25KG_BOX.toString())) //
			.put(UPSShipType.WORLDWIDE_EXPEDITED, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString())) //
			.put(UPSShipType.WORLDWIDE_SAVER, ImmutableList.of( //
					PACKAGE.toString(), //
					UPS_LETTER.toString(), //
					UPS_TUBE.toString(), //
					UPS_PAK.toString(), //
					UPS_EXPRESS_BOX_SMALL.toString(), //
					UPS_EXPRESS_BOX_MEDIUM.toString(), //
					UPS_EXPRESS_BOX_LARGE.toString(), //
					UPS_10KG_BOX.toString(), //
					UPS_25KG_BOX.toString())) //
			.put(UPSShipType.STANDARD, ImmutableList.of( //
					PACKAGE.toString())) //
			.put(UPSShipType.MI_FIRST_CLASS_MAIL, ImmutableList.of( //
					MI_FIRST_CLASS.toString())) //
			.put(UPSShipType.MI_EXPEDITED, ImmutableList.of( //
					MI_MACHINABLES.toString(), //
					MI_IRREGULARS.toString(), //
					MI_PARCEL_POST.toString(), //
					MI_BPM_PARCEL.toString(), //
					MI_MEDIA_MAIL.toString(), //
					MI_STANDARD_FLATS.toString(), //
					MI_BPM_FLATS.toString())) //
			.put(UPSShipType.MI_PRIORITY, ImmutableList.of( //
					MI_BPM.toString(), //
					MI_FLATS.toString(), //
					MI_PARCELS.toString())) //
			.put(UPSShipType.MI_ECONOMY, ImmutableList.of( //
					MI_BPM.toString(), //
					MI_FLATS.toString(), //
					MI_PARCELS.toString())) //
			.build();

	/**
	 * Display name, returned by toString and matched by getByName.
	 */
	public final String name;
	/**
	 * Code kept beside the name; getByName does not consult it.
	 */
	public final String code;
	/**
	 * Unit for minWeight and maxWeight; the two-argument constructor leaves all three null.
	 */
	@Nullable
	public final DBWeight.Unit weightUnit;

	@Nullable
	public final Double minWeight;

	@Nullable
	public final Double maxWeight;

	UPSPackageType(String name, String code)
	{
		this.name = name;
		this.code = code;
		this.weightUnit = null;
		this.minWeight = null;
		this.maxWeight = null;
	}

	UPSPackageType(String name, String code, DBWeight.Unit weightUnit, Double minWeight, Double maxWeight)
	{
		this.code = code;
		this.name = name;
		this.weightUnit = weightUnit;
		this.minWeight = minWeight;
		this.maxWeight = maxWeight;
	}

	@NotNull
	public static UPSPackageType getByName(String name)
	{
		for(UPSPackageType packageType : values())
		{
			if(packageType.name.equals(name))
				return packageType;
		}
		throw new IllegalArgumentException("There is no package type with name: '" + name + "'.");
	}

	@NotNull
	public static String[] getPackageTypes(@NotNull Order o)
	{
		Preconditions.checkNotNull(o);
		final List<String> packageTypesList = packageTypesPerShipType.get(CoreOrderService
				.getModulesShipType(o));
		if(packageTypesList == null)
			return new String[0];
		return packageTypesList.toArray(new String[packageTypesList.size()]);
	}

	@Override
	public String toString()
	{
		return name;
	}

	@NotNull
	public static String[] getPackageTypes()
	{
		// Covers every constant, not only those allowed for a given ship type.
		return CoreUtil.toString(UPSPackageType.values());
	}

	public boolean isMailInnovations()
	{
		// Membership in MI_PACKAGE_TYPES alone decides this, so a new Mail Innovations constant
		// must be added to that set too.
		return MI_PACKAGE_TYPES.contains(this);
	}

	/**
	 * Holds exactly the eleven constants that carry a weight unit and limits.
	 */
	static final Set<UPSPackageType> MI_PACKAGE_TYPES = ImmutableSet.of( //
			MI_FLATS,
			MI_PARCELS,
			MI_BPM,
			MI_FIRST_CLASS,
			MI_MACHINABLES,
			MI_IRREGULARS,
			MI_PARCEL_POST,
			MI_BPM_PARCEL,
			MI_MEDIA_MAIL,
			MI_BPM_FLATS,
			MI_STANDARD_FLATS);
}
