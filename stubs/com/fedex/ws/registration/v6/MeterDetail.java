/* Stand-in for Axis 1.4's bean MeterDetail from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class MeterDetail {
    private String meterNumber;

    public String getMeterNumber() { return meterNumber; }
    public void setMeterNumber(String meterNumber) { this.meterNumber = meterNumber; }
}
