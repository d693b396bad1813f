/*
 * Voids an order's UPS shipment. The effective tracking number of the order's first box serves as
 * the shipment number, and the tracking numbers of any given boxes are added for a package-level
 * void. When the first box has no tracking number, no request is sent.
 */
package com.selsavio.cordage.upsonline.ws.voiding;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VoidService
{
    private static Logger trace = Logger.getLogger("trace");

    public void voidOrder(boolean isTestEnvironment, @NotNull Order order, @Nullable List<OrderBox> boxes) throws VoidException
    {
        UPSVoidRequest voidRequest = new UPSVoidRequest(isTestEnvironment);

        // The order must have at least one box, because the shipment number always comes from box
        // 0.
        OrderBox firstBox = order.getBox(0);

        DBString shipmentIdentificationNumber = CoreOrderBoxService.getEffectiveTrackingNumber(firstBox);
        if (!shipmentIdentificationNumber.isEmpty()) {
            // Null or empty boxes leave this list empty, so UPSVoidRequest voids the whole
            // shipment.
            ArrayList<String> trackingNumbers = new ArrayList<>();
            if (boxes != null)
                for (OrderBox each : boxes)
                    trackingNumbers.add(CoreOrderBoxService.getEffectiveTrackingNumber(each).toString(""));

            trace.info("Voiding shipment number " + shipmentIdentificationNumber +
                    (trackingNumbers.size() > 0 ? " tracking numbers: " + CoreUtil.join(trackingNumbers, ", ") : ""));

            voidRequest.setShipmentIdentificationNumber(shipmentIdentificationNumber.toString());
            voidRequest.setTrackingNumbers(trackingNumbers);
            // A VoidException from send propagates to the caller unchanged.
            voidRequest.send();
        }
    }
}
