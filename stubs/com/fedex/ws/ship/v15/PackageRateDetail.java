/* Stand-in for Axis 1.4's bean PackageRateDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class PackageRateDetail {
    private Money netCharge;
    private ReturnedRateType rateType;

    public Money getNetCharge() { return netCharge; }
    public void setNetCharge(Money netCharge) { this.netCharge = netCharge; }
    public ReturnedRateType getRateType() { return rateType; }
    public void setRateType(ReturnedRateType rateType) { this.rateType = rateType; }
}
