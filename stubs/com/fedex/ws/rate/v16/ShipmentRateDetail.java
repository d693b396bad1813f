/* Stand-in for Axis 1.4's bean ShipmentRateDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class ShipmentRateDetail {
    private ReturnedRateType rateType;
    private Money totalBaseCharge;
    private Money totalNetFedExCharge;
    private Money totalSurcharges;

    public ReturnedRateType getRateType() { return rateType; }
    public void setRateType(ReturnedRateType rateType) { this.rateType = rateType; }
    public Money getTotalBaseCharge() { return totalBaseCharge; }
    public void setTotalBaseCharge(Money totalBaseCharge) { this.totalBaseCharge = totalBaseCharge; }
    public Money getTotalNetFedExCharge() { return totalNetFedExCharge; }
    public void setTotalNetFedExCharge(Money totalNetFedExCharge) { this.totalNetFedExCharge = totalNetFedExCharge; }
    public Money getTotalSurcharges() { return totalSurcharges; }
    public void setTotalSurcharges(Money totalSurcharges) { this.totalSurcharges = totalSurcharges; }
}
