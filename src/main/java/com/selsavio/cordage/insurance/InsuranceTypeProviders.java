/*
 * Registry of insurance type providers that also drives third-party insurance from order events.
 * Building the shared instance subscribes it to the ship and void notifications. Each callback
 * loads the order by the primary key carried in the notification and does nothing if the order is
 * not in the buffer. The callback then asks each distinct provider that covers the order's insured
 * boxes to insure it or to void it. The synchronized methods guard the provider list; the event
 * path picks providers from the boxes, not from this list.
 */
package com.selsavio.cordage.insurance;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.notificationcenter.Notification;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.CallbackTarget;
import com.selsavio.orders.CoreOrderBoxService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InsuranceTypeProviders {

	private static InsuranceTypeProviders instance;

	private ArrayList<InsuranceTypeProvider> insuranceProviders;

	public InsuranceTypeProviders() {
		insuranceProviders = new ArrayList<InsuranceTypeProvider>();
		// Subscription happens in the constructor, so events are only handled once an instance
		// exists.
		initialize();
	}

	private void initialize() {
		// These strings name the callback methods below, so renaming either method means changing
		// its string here.
		NotificationCenter.defaultCenter().addObserver(this, "processShippedOrderForInsurance", "OrderDidShipNotification", null);
		NotificationCenter.defaultCenter().addObserver(this, "processOrderWillVoid", "OrderWillVoidNotification", null);
	}

	@SuppressWarnings("UnusedDeclaration")
	@CallbackTarget
	public void processShippedOrderForInsurance(@NotNull Notification notification) {
		// The notification object is the order's primary key as a Long; a null key fails the
		// precondition check with an exception.
		Order o = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(Preconditions.checkNotNull((Long) notification.getObject()));
		if (o == null)
			return;

		doThirdPartyInsuranceIfNeeded(o);
	}

	private void doThirdPartyInsuranceIfNeeded(@NotNull Order order) {
		for (InsuranceTypeProvider insuranceType : getInsuranceTypeProviders(order))
			insuranceType.requestOrderInsurance(order.getTrueIdLong());
	}

	@CallbackTarget
	public void processOrderWillVoid(Notification notification) {
		// Voiding an order voids the third-party insurance of all its boxes.
		Order o = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK((Long) notification.getObject());
		if (o == null)
			return;

		doVoidThirdPartyInsurance(o);
	}

	private void doVoidThirdPartyInsurance(@NotNull Order order) {
		for (InsuranceTypeProvider insuranceType : getInsuranceTypeProviders(order))
			insuranceType.voidOrderBoxes(order);
	}

	/**
	 * Lazily creates the shared instance, which is also the moment it starts listening for order
	 * events.
	 */
	public static synchronized InsuranceTypeProviders getInstance() {
		if (instance == null)
			instance = new InsuranceTypeProviders();
		return instance;
	}

	/**
	 * A provider registered twice is listed twice.
	 */
	public synchronized void register(InsuranceTypeProvider insuranceProvider) {
		insuranceProviders.add(insuranceProvider);
	}

	@SuppressWarnings("UnusedDeclaration")
	public synchronized void unregister(InsuranceTypeProvider insuranceProvider) {
		// Removes only the first matching entry.
		insuranceProviders.remove(insuranceProvider);
	}

	/**
	 * Returns a new list in registration order, so callers can change it without touching the
	 * registry.
	 */
	public synchronized List<InsuranceTypeProvider> allProvidersForOrderBox(OrderBox orderBox) {
		LinkedList<InsuranceTypeProvider> providersForOrderBox = new LinkedList<InsuranceTypeProvider>();
		for (InsuranceTypeProvider insuranceProvider : insuranceProviders)
			if (insuranceProvider.canInsuranceBeUsedFor(orderBox))
				providersForOrderBox.add(insuranceProvider);
		return providersForOrderBox;
	}

	/**
	 * Returns the live backing list, not a copy.
	 */
	public List<InsuranceTypeProvider> all() {
		return insuranceProviders;
	}

	@SuppressWarnings("UnusedDeclaration")
	@Nullable
	public InsuranceTypeProvider findByName(String insuranceType) {
		// Returns the first provider whose type string matches, in registration order.
		for (InsuranceTypeProvider insuranceTypeProvider : all())
			if (insuranceType.equals(insuranceTypeProvider.getInsuranceType()))
				return insuranceTypeProvider;
		return null;
	}

	/**
	 * Collects providers only from boxes with a nonzero effective insured value and a third-party
	 * provider. The Set collapses duplicates: three boxes, two insured through provider X and one
	 * with zero value, give {X}, so X is called once for the order.
	 */
	private Set<InsuranceTypeProvider> getInsuranceTypeProviders(@NotNull Order order) {
		Set<InsuranceTypeProvider> providers = new HashSet<InsuranceTypeProvider>();
		for (OrderBox box : order.getBoxes()) {
			if (CoreOrderBoxService.getEffectiveInsuredValue(box).isNonZero()) {
				InsuranceTypeProvider insuranceTypeProvider = CoreOrderBoxService.getThirdPartyInsuranceTypeProvider(box);
				if (insuranceTypeProvider != null)
					providers.add(insuranceTypeProvider);
			}
		}
		return providers;
	}
}
