/*
 * Converts a UPS rated shipment into an order Rate: it sets the ship type from the service code,
 * builds a delivery-time text, and sets the charges plus the negotiated grand total when one is
 * present.
 */
package com.selsavio.cordage.upsonline.ws.rates;

import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.upsonline.UPSShipType;
import com.selsavio.cordage.upsonline.ws.rates.response.RatedShipmentType;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class RatedShipmentExt {
    private RatedShipmentType self;

    public RatedShipmentExt(RatedShipmentType ratedShipment) {
        self = ratedShipment;
    }

    /**
     * The base price, added services and total map to the transportation, service options and
     * total charges.
     */
    public Rate toRate(){
        Rate rate = new Rate();
        rate.setShipType(UPSShipType.getTypeByCode(self.getService().getCode()));
        rate.setShipTime(whatisTheShipTime(self.getGuaranteedDaysToDelivery(), self.getScheduledDeliveryTime()));
        rate.setBasePrice(    new ChargesTypeExt(self.getTransportationCharges()).toDBMoney());
        rate.setAddedServices(new ChargesTypeExt(self.getServiceOptionsCharges()).toDBMoney());
        rate.setTotal(        new ChargesTypeExt(self.getTotalCharges()).toDBMoney());
        // if negotiated rate will return this
        if (self.getNegotiatedRates() != null) {
        rate.setTotalWithDiscount(new ChargesTypeExt(self.getNegotiatedRates().getNetSummaryCharges().getGrandTotal()).toDBMoney());
        }

        return rate;
    }

    /**
     * Joins the day count and scheduled time with ", ". For example, "2" and "10:30" give "2 Days,
     * 10:30", "1" alone gives "1 Day", and a time alone gives just the time. When both are empty,
     * the result wraps null.
     */
    private @NotNull DBString whatisTheShipTime(String guaranteedDaysToDelivery, String scheduledDeliveryTime) {
        String time = null;
        if (DBString.of(guaranteedDaysToDelivery).isNotEmpty()) {
            if (guaranteedDaysToDelivery.equals("1")) {
                time = "1 Day";
            } else {
                time = guaranteedDaysToDelivery + " Days";
            }
        }

        if(DBString.of(scheduledDeliveryTime).isNotEmpty()) {
            if (DBString.of(time).isNotEmpty()) {
                time += ", ";
            } else {
                time = "";
            }
            time += scheduledDeliveryTime;
        }
        return DBString.of(time);
    }
}
