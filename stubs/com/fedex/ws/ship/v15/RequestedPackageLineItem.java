/* Stand-in for Axis 1.4's bean RequestedPackageLineItem from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Only setters exist here, plus getWeight, whereas Axis gives each field both accessors and adds
 * field-wise equals and hashCode.
 */
public class RequestedPackageLineItem {
    private CustomerReference[] customerReferences;
    private Dimensions dimensions;
    private org.apache.axis.types.NonNegativeInteger groupPackageCount;
    private Money insuredValue;
    private String itemDescription;
    private org.apache.axis.types.PositiveInteger sequenceNumber;
    private PackageSpecialServicesRequested specialServicesRequested;
    private Weight weight;

    public void setCustomerReferences(CustomerReference[] customerReferences) { this.customerReferences = customerReferences; }
    public void setDimensions(Dimensions dimensions) { this.dimensions = dimensions; }
    public void setGroupPackageCount(org.apache.axis.types.NonNegativeInteger groupPackageCount) { this.groupPackageCount = groupPackageCount; }
    public void setInsuredValue(Money insuredValue) { this.insuredValue = insuredValue; }
    public void setItemDescription(String itemDescription) { this.itemDescription = itemDescription; }
    public void setSequenceNumber(org.apache.axis.types.PositiveInteger sequenceNumber) { this.sequenceNumber = sequenceNumber; }
    public void setSpecialServicesRequested(PackageSpecialServicesRequested specialServicesRequested) { this.specialServicesRequested = specialServicesRequested; }
    public Weight getWeight() { return weight; }
    public void setWeight(Weight weight) { this.weight = weight; }
}
