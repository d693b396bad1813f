/* Stand-in for Axis 1.4's bean NaftaCommodityDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class NaftaCommodityDetail {
    private DateRange netCostDateRange;
    private NaftaNetCostMethodCode netCostMethod;
    private NaftaPreferenceCriterionCode preferenceCriterion;
    private NaftaProducerDeterminationCode producerDetermination;

    public void setNetCostDateRange(DateRange netCostDateRange) { this.netCostDateRange = netCostDateRange; }
    public void setNetCostMethod(NaftaNetCostMethodCode netCostMethod) { this.netCostMethod = netCostMethod; }
    public void setPreferenceCriterion(NaftaPreferenceCriterionCode preferenceCriterion) { this.preferenceCriterion = preferenceCriterion; }
    public void setProducerDetermination(NaftaProducerDeterminationCode producerDetermination) { this.producerDetermination = producerDetermination; }
}
