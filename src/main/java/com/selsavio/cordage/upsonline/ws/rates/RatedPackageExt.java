/*
 * Converts one rated package into a Rate by starting from its parent shipment's rate and replacing
 * the charges with the package's own.
 */
package com.selsavio.cordage.upsonline.ws.rates;

import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.upsonline.ws.rates.response.RatedPackageType;
import com.selsavio.cordage.upsonline.ws.rates.response.RatedShipmentType;

public class RatedPackageExt extends RatedShipmentExt {
    private RatedPackageType self;

    public RatedPackageExt(RatedShipmentType ratedShipment, RatedPackageType ratedPackage) {
        super(ratedShipment);
        self = ratedPackage;
    }

    @Override
    public Rate toRate() {
        // Ship type, ship time and any negotiated discounted total come from the shipment, so
        // totalWithDiscount stays the shipment's grand total.
        Rate rate = super.toRate();
        rate.setBasePrice(    new ChargesTypeExt(self.getTransportationCharges()).toDBMoney());
        rate.setAddedServices(new ChargesTypeExt(self.getServiceOptionsCharges()).toDBMoney());
        rate.setTotal(        new ChargesTypeExt(self.getTotalCharges()).toDBMoney());
        return rate;
    }
}
