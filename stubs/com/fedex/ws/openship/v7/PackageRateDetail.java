/* Stand-in for Axis 1.4's bean PackageRateDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class PackageRateDetail {
    private Money netCharge;
    private ReturnedRateType rateType;

    public Money getNetCharge() { return netCharge; }
    public void setNetCharge(Money netCharge) { this.netCharge = netCharge; }
    public ReturnedRateType getRateType() { return rateType; }
    public void setRateType(ReturnedRateType rateType) { this.rateType = rateType; }
}
