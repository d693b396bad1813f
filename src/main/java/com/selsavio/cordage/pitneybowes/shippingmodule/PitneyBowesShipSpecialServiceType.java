/*
 * Holds a fixed catalogue of special-service options. Each option pairs a display name and a
 * service code with a flag that is true, false or unset, showing whether it is a
 * restricted-delivery variant. The private constructor means the public constants are the only
 * instances. getSupportedSpecialServiceTypes walks the all list in order and keeps the services
 * whose code the given ship type supports. It then matches each service's flag against the
 * requested restricted-delivery mode and returns the result as an immutable list.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.pitneybowes.types.SpecialServiceCode;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.selsavio.cordage.pitneybowes.types.SpecialServiceCode.*;

public class PitneyBowesShipSpecialServiceType {


	/**
	 * A true flag marks a restricted-delivery variant and false marks its plain counterpart. Null
	 * marks services that have no such variant.
	 */
	public static final PitneyBowesShipSpecialServiceType INSURED_MAIL =
			new PitneyBowesShipSpecialServiceType("Insured Mail", INS, false);

	public static final PitneyBowesShipSpecialServiceType INSURED_MAIL_WITH_RESTRICTED_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Insured Mail with Restricted Delivery", INS_RD, true);

	public static final PitneyBowesShipSpecialServiceType SIGNATURE_REQUIRED =
			new PitneyBowesShipSpecialServiceType("Signature Required", SIG, false);

	public static final PitneyBowesShipSpecialServiceType SIGNATURE_WITH_RESTRICTED_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Signature with Restricted Delivery", SIG_RD, true);

	public static final PitneyBowesShipSpecialServiceType CERTIFIED_MAIL =
			new PitneyBowesShipSpecialServiceType("Certified Mail", CERT, false);

	public static final PitneyBowesShipSpecialServiceType CERTIFIED_MAIL_WITH_RESTRICTED_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Certified Mail with Restricted Delivery", CERT_RD, true);

	public static final PitneyBowesShipSpecialServiceType REGISTERED_MAIL =
			new PitneyBowesShipSpecialServiceType("Registered Mail", REG, false);

	public static final PitneyBowesShipSpecialServiceType REGISTERED_WITH_RESTRICTED_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Registered Mail with Restricted Delivery", REG_RD, true);

	public static final PitneyBowesShipSpecialServiceType REGISTERED_MAIL_WITH_INSURANCE =
			new PitneyBowesShipSpecialServiceType("Registered Mail with Insurance", REG_INS, false);

	public static final PitneyBowesShipSpecialServiceType REGISTERED_WITH_INSURANCE_AND_RESTRICTED_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Registered with Insurance and Restricted Delivery", REG_INS_RD, true);

	public static final PitneyBowesShipSpecialServiceType COLLECT_ON_DELIVERY_COD =
			new PitneyBowesShipSpecialServiceType("Collect On Delivery (COD)", COD, false);

	public static final PitneyBowesShipSpecialServiceType COLLECT_ON_DELIVERY_WITH_RESTRICTED_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Collect On Delivery with Restricted Delivery", CODRD, true);

	/**
	 * A null flag leaves the flag unset, so the filter offers this service whether or not
	 * restricted delivery is requested.
	 */
	public static final PitneyBowesShipSpecialServiceType RETURN_RECEIPT =
			new PitneyBowesShipSpecialServiceType("Return Receipt", RR, null);

	public static final PitneyBowesShipSpecialServiceType DELIVERY_CONFIRMATION =
			new PitneyBowesShipSpecialServiceType("Delivery Confirmation", DEL_CON, null);

	public static final PitneyBowesShipSpecialServiceType ELECTRONIC_RETURN_RECEIPT =
			new PitneyBowesShipSpecialServiceType("Electronic Return Receipt", ERR, null);

	public static final PitneyBowesShipSpecialServiceType RETURN_RECEIPT_FOR_MERCHANDISE =
			new PitneyBowesShipSpecialServiceType("Merchandise Return Receipt", RRM, null);

	public static final PitneyBowesShipSpecialServiceType SPECIAL_HANDLING_FRAGILE =
			new PitneyBowesShipSpecialServiceType("Special Handling", SH, null);

	public static final PitneyBowesShipSpecialServiceType REGISTERED_WITH_COD =
			new PitneyBowesShipSpecialServiceType("Registered with COD", REG_COD, null);

	public static final PitneyBowesShipSpecialServiceType HAZARDOUS_MATERIALS =
			new PitneyBowesShipSpecialServiceType("Hazardous Materials", HAZMAT, null);

	public static final PitneyBowesShipSpecialServiceType LIVEANIMAL_SURCHARGE =
			new PitneyBowesShipSpecialServiceType("Live Animal", LIVEANIMAL, null);

	public static final PitneyBowesShipSpecialServiceType LIVEANIMAL_POULTRY_SURCHARGE =
			new PitneyBowesShipSpecialServiceType("Live Animal Poultry", LIVEANIMAL_POULTRY, null);

	public static final PitneyBowesShipSpecialServiceType HOLIDAY_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Holiday Delivery", HOLIDAY, null);

	public static final PitneyBowesShipSpecialServiceType SUNDAY_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Sunday Delivery", SUNDAY, null);

	public static final PitneyBowesShipSpecialServiceType SUNDAY_HOLIDAY_DELIVERY =
			new PitneyBowesShipSpecialServiceType("Sunday holiday Delivery", SUNDAY_HOLIDAY, null);


	/**
	 * This list must be declared after the constants, because static fields initialize in textual
	 * order and ImmutableList.of rejects null elements. Each of the 24 constants appears once, and
	 * this order is the order of filtered results.
	 */
	public static final ImmutableList<PitneyBowesShipSpecialServiceType> all = ImmutableList.of
			(
					INSURED_MAIL,
					RETURN_RECEIPT,
					SIGNATURE_REQUIRED,
					CERTIFIED_MAIL,
					DELIVERY_CONFIRMATION,
					ELECTRONIC_RETURN_RECEIPT,
					RETURN_RECEIPT_FOR_MERCHANDISE,
					REGISTERED_MAIL,
					REGISTERED_MAIL_WITH_INSURANCE,
					SPECIAL_HANDLING_FRAGILE,
					CERTIFIED_MAIL_WITH_RESTRICTED_DELIVERY,
					COLLECT_ON_DELIVERY_COD,
					COLLECT_ON_DELIVERY_WITH_RESTRICTED_DELIVERY,
					INSURED_MAIL_WITH_RESTRICTED_DELIVERY,
					REGISTERED_WITH_RESTRICTED_DELIVERY,
					REGISTERED_WITH_COD,
					SIGNATURE_WITH_RESTRICTED_DELIVERY,
					REGISTERED_WITH_INSURANCE_AND_RESTRICTED_DELIVERY,
					HAZARDOUS_MATERIALS,
					LIVEANIMAL_SURCHARGE,
					LIVEANIMAL_POULTRY_SURCHARGE,
					HOLIDAY_DELIVERY,
					SUNDAY_DELIVERY,
					SUNDAY_HOLIDAY_DELIVERY
			);

	@NotNull
	public final DBString displayName;

	@NotNull
	public final SpecialServiceCode identifier;

	/**
	 * The flag is treated as three-state: unset, true or false. The filter reads isSet first, so
	 * the default passed to booleanValue never decides the result.
	 */
	@NotNull
	public final DBBoolean isRestrictedDelivery;


	private PitneyBowesShipSpecialServiceType(@NotNull String displayName, @NotNull SpecialServiceCode identifier,
											  @Nullable Boolean isRestrictedDelivery) {
		this.displayName = DBString.of(displayName);
		this.identifier = identifier;
		// The nullable Boolean is wrapped so an absent flag stays distinguishable from an explicit
		// false.
		this.isRestrictedDelivery = DBBoolean.of(isRestrictedDelivery);
	}

	@NotNull
	public DBString getDisplayName() {
		return displayName;
	}

	public boolean isSupportedBy(@NotNull final PitneyBowesShipType shipType) {
		// Support is decided by the service code against the ship type's own identifier.
		return identifier.isSupportedBy(shipType.identifier);
	}

	/**
	 * Example, assuming the ship type supports each code: with restrictedDelivery false, Signature
	 * Required (false) is kept, Signature with Restricted Delivery (true) is dropped, and Return
	 * Receipt (unset) is kept. With true, only the first two swap.
	 */
	@NotNull
	public static ImmutableList<PitneyBowesShipSpecialServiceType> getSupportedSpecialServiceTypes(
			@NotNull final PitneyBowesShipType shipType,
			boolean restrictedDelivery) {
		// Services without a restricted-delivery flag always match; flagged ones must match the requested mode.
		List<PitneyBowesShipSpecialServiceType> subtypes = all.stream()
				.filter(item -> item.isSupportedBy(shipType) &&
						(!item.isRestrictedDelivery.isSet() || (!item.isRestrictedDelivery.booleanValue(false) && !restrictedDelivery)
								|| (item.isRestrictedDelivery.booleanValue(false) && restrictedDelivery)))
				.collect(Collectors.toList());
		// The result is copied into an immutable list in the same order, and the list is empty
		// when nothing matches.
		return ImmutableList.copyOf(subtypes);
	}

}
