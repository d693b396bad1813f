/* Stand-in for Axis 1.4's bean DateRange from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Setters only, unlike Axis.
 */
public class DateRange {
    private java.util.Date begins;
    private java.util.Date ends;

    public void setBegins(java.util.Date begins) { this.begins = begins; }
    public void setEnds(java.util.Date ends) { this.ends = ends; }
}
