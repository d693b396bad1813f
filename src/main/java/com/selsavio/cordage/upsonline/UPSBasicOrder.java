/*
 * Wraps an Order to read and write its USPS endorsement service, which is stored as the service
 * code in the order's custom field UPS_ENDORSEMENT_SERVICE. It also builds the field description
 * used to edit that value.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class UPSBasicOrder {
	public static final String UPS_ENDORSEMENT_SERVICE = "UPS_ENDORSEMENT_SERVICE";

	protected final Order order;
	public UPSBasicOrder(@NotNull Order o) { order = o; }
	// Turns each Order into a wrapper so the field description below can reach the endorsement
	// property on UPSBasicOrder.
	public static Transformer orderTransformer = new Transformer() {
		@Override public Object transform(Object input) { return new UPSBasicOrder((Order) input); }
	};

	@Nullable public USPSEndorsementService getEffectiveUSPSEndorsementService(@NotNull final UPSOnlineShipModule module) {
		// The order's own service wins; the module-wide default applies only when the order's
		// lookup gives null.
		return getUSPSEndorsementService() != null ? getUSPSEndorsementService() :
				module.getUSPSEndorsementService();
	}

	public USPSEndorsementService getUSPSEndorsementService() {
		return (USPSEndorsementService) USPSEndorsementService.services.getByCode(DBString.of(order.getCustom(UPS_ENDORSEMENT_SERVICE)));
	}

	public void setUSPSEndorsementService(USPSEndorsementService service) {
		// Null clears the custom field; otherwise only the service code is stored, and the getter
		// looks the service up again by that code.
		order.setCustom(UPS_ENDORSEMENT_SERVICE, service == null ? null : service.code);
	}

	public static FieldDescription getUSPSEndorsementServiceFieldDescription() {
		return FieldDescription.builder().setDisplayName("USPS Endorsement Service")
				.setProperty("uSPSEndorsementService", USPSEndorsementService.class, orderTransformer)
				.setOptions(USPSEndorsementService.services.toArray(), null, false).build();
	}

}
