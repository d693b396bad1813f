/* Stand-in for Axis 1.4's bean PurchaseInsuranceResponse
 * generated from Express 1's InsuranceService web service (InsuranceService.svc, namespace www.express1.com/2010/10), which no registry serves: the members used here. */
package com.express1.www._2010._10;

public class PurchaseInsuranceResponse implements java.io.Serializable {
    private java.lang.String recordedShipmentId;
    private java.lang.String responseReasonCode;

    public PurchaseInsuranceResponse() {
    }

    public java.lang.String getRecordedShipmentId() {
        return recordedShipmentId;
    }

    public void setRecordedShipmentId(java.lang.String recordedShipmentId) {
        this.recordedShipmentId = recordedShipmentId;
    }

    public java.lang.String getResponseReasonCode() {
        return responseReasonCode;
    }

    public void setResponseReasonCode(java.lang.String responseReasonCode) {
        this.responseReasonCode = responseReasonCode;
    }
}
