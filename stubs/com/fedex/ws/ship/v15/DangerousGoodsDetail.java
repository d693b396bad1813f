/* Stand-in for Axis 1.4's bean DangerousGoodsDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class DangerousGoodsDetail {
    private DangerousGoodsAccessibilityType accessibility;
    private boolean cargoAircraftOnly;

    public void setAccessibility(DangerousGoodsAccessibilityType accessibility) { this.accessibility = accessibility; }
    public void setCargoAircraftOnly(boolean cargoAircraftOnly) { this.cargoAircraftOnly = cargoAircraftOnly; }
}
