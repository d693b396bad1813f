/* Stand-in for Axis 1.4's bean ReturnShipmentDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Setters only; the Axis bean also has getters.
 */
public class ReturnShipmentDetail {
    private ReturnEMailDetail returnEMailDetail;
    private ReturnType returnType;
    private Rma rma;

    public void setReturnEMailDetail(ReturnEMailDetail returnEMailDetail) { this.returnEMailDetail = returnEMailDetail; }
    public void setReturnType(ReturnType returnType) { this.returnType = returnType; }
    public void setRma(Rma rma) { this.rma = rma; }
}
