/* Stand-in for Axis 1.4's bean PackageRating from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class PackageRating {
    private ReturnedRateType actualRateType;
    private PackageRateDetail[] packageRateDetails;

    public ReturnedRateType getActualRateType() { return actualRateType; }
    public void setActualRateType(ReturnedRateType actualRateType) { this.actualRateType = actualRateType; }
    public PackageRateDetail[] getPackageRateDetails() { return packageRateDetails; }
    public void setPackageRateDetails(PackageRateDetail[] packageRateDetails) { this.packageRateDetails = packageRateDetails; }
}
