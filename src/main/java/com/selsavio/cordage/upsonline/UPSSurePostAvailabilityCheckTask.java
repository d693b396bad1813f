package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.OrderAddress;

import org.jetbrains.annotations.NotNull;

/**
 * Task to dynamically determine if a UPS online account's user can ship SurePost packages
 * by trying to get a real SurePost quote. If this task gets a SurePost quote for its account, it
 * marks that account as having SurePost enabled.
 */
public class UPSSurePostAvailabilityCheckTask extends BackgroundTask {

	private UPSOnlineShipModule upsOnline;
	private UPSAccount account;

	public UPSSurePostAvailabilityCheckTask(@NotNull UPSOnlineShipModule ups, @NotNull UPSAccount account) {

		super("UPS SurePost service availability check");
		this.upsOnline = ups;
		this.account = account;
	}

	@Override
	public Object call() throws Exception {

		// The address and box exist only in memory and are used just to ask UPS for a SurePost
		// quote for this account.
		OrderAddress recipientAddress = new OrderAddress();
		recipientAddress.setZip(DBString.of("46032"));
		recipientAddress.setCity(DBString.of("CARMEL"));
		recipientAddress.setCountryString(DBString.of("US"));
		recipientAddress.setAddress1(DBString.of("123 MAIN ST"));

		Order fakeOrder = new Order();
		fakeOrder.setShippingAddress(recipientAddress);
		fakeOrder.setShipVia(DBString.of(upsOnline.getShipName()));
		fakeOrder.setShipType(UPSShipType.UPS_SUREPOST.getName());

		OrderBox fakeBox = new OrderBox();
		fakeBox.setPackageType(DBString.of("Package"));
		fakeBox.setWeight(DBWeight.of("2 lbs"));
		fakeBox.setContainerHeight(DBLength.of("1 in"));
		fakeBox.setContainerWidth(DBLength.of("1 in"));
		fakeBox.setContainerLength(DBLength.of("1 in"));
		fakeBox.setContainer(null);

		fakeOrder.addBox(fakeBox);

		// Fills the order's rates; an empty rate list means UPS gave no SurePost quote for this
		// account.
		upsOnline.updateRatesFor(fakeOrder);

		// Any returned rate counts as proof of SurePost access. With no rates the flag is left as
		// it was and is never set to false here.
		if (fakeOrder.getRates().getRates().size() > 0) {
			account.setSurePostEnabled(true);
		}

		return null;
	}
}
