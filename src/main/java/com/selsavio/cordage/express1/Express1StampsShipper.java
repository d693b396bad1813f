/*
 * Describes the services and package types that Express 1 offers through Stamps.com, and fetches
 * the cubic rate used for Flat Rate Select. Ship types are picked by destination: domestic orders
 * get cubic, Priority Mail and Express Mail, and every other order gets the three international
 * services. Rates come from the Stamps web service of the wrapped StampsShipModule, and the
 * module's Stamps account is passed on each request. Shipping, voiding, active-account lookup and
 * several queries throw UnsupportedOperationException, so callers can rely only on the members
 * that return values.
 */
package com.selsavio.cordage.express1;

import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.stamps.PackageType;
import com.selsavio.cordage.stamps.StampsShipModule;
import com.selsavio.cordage.stamps.StampsShipType;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Shipper for Express1
 *
 */
public class Express1StampsShipper implements Express1Shipper {
	private static final Logger log = Logger.getLogger(Express1StampsShipper.class);
	
	public static final String SHIPPER = "Express1Stamps";
	/**
	 * Union of the domestic and international arrays below, in the same order; the three arrays
	 * must be kept in step when a service is added.
	 */
	public static final StampsShipType[] allShipTypes = {
		StampsShipType.SERVICE_TYPE_CUBIC,
		StampsShipType.SERVICE_TYPE_PRIORITY_MAIL,
		StampsShipType.SERVICE_TYPE_EXPRESS_MAIL,
		StampsShipType.SERVICE_TYPE_INTL_FIRST_CLASS,
		StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL,
		StampsShipType.SERVICE_TYPE_INTL_EXPRESS_MAIL
	};
	public static final StampsShipType[] domesticShipTypes = {
		StampsShipType.SERVICE_TYPE_CUBIC,
		StampsShipType.SERVICE_TYPE_PRIORITY_MAIL,
		StampsShipType.SERVICE_TYPE_EXPRESS_MAIL
	};
	public static final StampsShipType[] internationalShipTypes = {
		StampsShipType.SERVICE_TYPE_INTL_FIRST_CLASS,
		StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL,
		StampsShipType.SERVICE_TYPE_INTL_EXPRESS_MAIL
	};
	/**
	 * Allowed package type names per service. Priority Mail lists 13; Express Mail lists the same
	 * names minus the three Regional Rate boxes; cubic and every international service allow only
	 * the plain package.
	 */
	@NotNull
	public static final Map<? extends ShipType, List<String>> packageTypesPerShipType = ImmutableMap.<ShipType, List<String>>builder()
			.put(StampsShipType.SERVICE_TYPE_PRIORITY_MAIL, Arrays.asList(
					PackageType.LARGE_FLAT_RATE_BOX.name,
					PackageType.MEDIUM_FLAT_RATE_BOX.name,
					PackageType.SMALL_FLAT_RATE_BOX.name,
					PackageType.LARGE_PACKAGE.name,
					PackageType.FLAT_RATE_ENVELOPE.name,
					PackageType.FLAT_RATE_PADDED_ENVELOPE.name,
					PackageType.PACKAGE.name,
					PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name,
					PackageType.THICK_ENVELOPE.name,
					PackageType.REGIONAL_RATE_BOX_A.name,
					PackageType.REGIONAL_RATE_BOX_B.name,
					PackageType.REGIONAL_RATE_BOX_C.name,
					PackageType.LEGAL_FLAT_RATE_ENVELOPE.name
			))
			.put(StampsShipType.SERVICE_TYPE_EXPRESS_MAIL, Arrays.asList(
					PackageType.LARGE_FLAT_RATE_BOX.name,
					PackageType.MEDIUM_FLAT_RATE_BOX.name,
					PackageType.SMALL_FLAT_RATE_BOX.name,
					PackageType.LARGE_PACKAGE.name,
					PackageType.FLAT_RATE_ENVELOPE.name,
					PackageType.FLAT_RATE_PADDED_ENVELOPE.name,
					PackageType.PACKAGE.name,
					PackageType.LARGE_ENVELOPE_OR_FLAT_RATE.name,
					PackageType.THICK_ENVELOPE.name,
					PackageType.LEGAL_FLAT_RATE_ENVELOPE.name
			))
			.put(StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL, Arrays.asList(
					PackageType.PACKAGE.name
			))
			.put(StampsShipType.SERVICE_TYPE_INTL_EXPRESS_MAIL, Arrays.asList(
					PackageType.PACKAGE.name
			))
			.put(StampsShipType.SERVICE_TYPE_CUBIC, Arrays.asList(
					PackageType.PACKAGE.name
			))
			.put(StampsShipType.SERVICE_TYPE_INTL_FIRST_CLASS, Arrays.asList(
					PackageType.PACKAGE.name
			))
			.build();
	private final StampsShipModule module;


	public Express1StampsShipper(StampsShipModule module) {
		this.module = module;
	}

	public StampsShipModule getModule() {
		return module;
	}

	@Override
	public ShipType[] getShipTypes(Order o) {
		// Any order that is not domestic falls through to the international list.
		if (CoreOrderService.isDomestic(o)) {
			return domesticShipTypes;
		}
		return internationalShipTypes;
	}

	@Override
	public ShipType[] getAllShipTypes() {
		return allShipTypes;
	}

	@Override
	public String[] getPackageTypes() {
		// Returns every known Stamps package name, not only the names listed in
		// packageTypesPerShipType.
		List<String> allPackageTypeNames = PackageType.getAllPackageTypeNames();
		return allPackageTypeNames.toArray(new String[allPackageTypeNames.size()]);
	}

	@Override
	public String[] getPackageTypes(Order o) {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	@NotNull
	public DeliveryConfirmationType getDeliveryConfirmation(@NotNull OrderBox box) {
		throw new UnsupportedOperationException("Not Implemented");
	}

	@Override
	public boolean isFlatRateConfigured() {
		throw new UnsupportedOperationException("This operation shouldn't be called");
	}

	@Override
	public Rate getFlatRateSelectRate(OrderBox orderBox) {
		try {
			// The request names cubic, but the returned list is still scanned for the first cubic
			// entry; its elements are raw objects that are cast to Rate.
			RatesInfo boxRates = getModule()
					.getStampsWebServiceInstance(true, getModule().getStampsAccount())
					.getRates(orderBox, StampsShipType.SERVICE_TYPE_CUBIC);
			for (Object rate : boxRates.getRates()) {
				Rate r = (Rate) rate;
				if (StampsShipType.SERVICE_TYPE_CUBIC.equals(r.getShipType())) {
					return r;
				}
			}
			// Null means no cubic rate was found. Any failure, including a failed cast, is logged
			// and also gives null, so callers must handle null instead of an exception.
			return null;
		} catch (Exception e) {
			log.error(String.format("Failed to get Express 1 cubic rate for box %s, messages is %s", orderBox, e.getMessage()), e);
			return null;
		}
	}

	@Override
	public void voidImpl(Order order) throws VoidException {
		throw new UnsupportedOperationException("Use Stamps.com voiding using super.voidImpl for now.");
	}

	@Override
	public boolean shipImpl(Order o) throws Exception {
		throw new UnsupportedOperationException("Shipping not supported yet. Use super.shipImpl instead for Stamps.com");
	}

	@Override
	public Account getActiveAccount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeliveryConfirmationType[] getDeliveryConfirmationTypes(OrderBox box) {
		// Returns the module's shared list for every box; the box argument is not consulted.
		return StampsShipModule.dcAllowedList;
	}
}
