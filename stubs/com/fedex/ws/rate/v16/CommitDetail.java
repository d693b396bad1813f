/* Stand-in for Axis 1.4's bean CommitDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class CommitDetail {
    private TransitTimeType maximumTransitTime;

    public TransitTimeType getMaximumTransitTime() { return maximumTransitTime; }
    public void setMaximumTransitTime(TransitTimeType maximumTransitTime) { this.maximumTransitTime = maximumTransitTime; }
}
