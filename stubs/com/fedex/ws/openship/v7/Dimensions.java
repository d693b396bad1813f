/* Stand-in for Axis 1.4's bean Dimensions from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class Dimensions {
    private org.apache.axis.types.NonNegativeInteger height;
    private org.apache.axis.types.NonNegativeInteger length;
    private LinearUnits units;
    private org.apache.axis.types.NonNegativeInteger width;

    public void setHeight(org.apache.axis.types.NonNegativeInteger height) { this.height = height; }
    public void setLength(org.apache.axis.types.NonNegativeInteger length) { this.length = length; }
    public void setUnits(LinearUnits units) { this.units = units; }
    public void setWidth(org.apache.axis.types.NonNegativeInteger width) { this.width = width; }
}
