/*
 * Holds a time-in-transit request so that JAXB can write it as a TimeInTransitRequest root
 * element. Field access is used, so the fields, not the setters, decide the XML. propOrder fixes
 * the element order from Request through TotalPackagesInShipment. Callers fill the object through
 * the setters and hand it to a marshaller; any optional field left null produces no element.
 */
package com.selsavio.cordage.upsonline.ws.TNT.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The TimeInTransitRequest document: from and to addresses, pickup date, invoice total, weight and package count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "request",
    "transitFrom",
    "transitTo",
    "pickupDate",
    "invoiceLineTotal",
    "shipmentWeight",
    "totalPackagesInShipment"
})
@XmlRootElement(name = "TimeInTransitRequest")
public class TimeInTransitRequestType {

    // Request, TransitFrom, TransitTo and PickupDate are marked required, but the marshaller does
    // not check that on its own, so callers must set all four.
    @XmlElement(name = "Request", required = true)
    protected RequestType request;
    @XmlElement(name = "TransitFrom", required = true)
    protected TransitFromType transitFrom;
    @XmlElement(name = "TransitTo", required = true)
    protected TransitToType transitTo;
    // The date is written exactly as given, so any formatting is the caller's job.
    @XmlElement(name = "PickupDate", required = true)
    protected String pickupDate;
    @XmlElement(name = "InvoiceLineTotal")
    protected InvoiceLineTotalType invoiceLineTotal;
    @XmlElement(name = "ShipmentWeight")
    protected ShipmentWeightType shipmentWeight;
    // The package count is a String and goes out as given, with no numeric check.
    @XmlElement(name = "TotalPackagesInShipment")
    protected String totalPackagesInShipment;

    public void setRequest(RequestType value) {
        this.request = value;
    }

    // Setter names ending in Type have no effect on the XML, since JAXB reads the fields directly.
    public void setTransitFromType(TransitFromType value) {
        this.transitFrom = value;
    }

    public void setTransitToType(TransitToType value) {
        this.transitTo = value;
    }

    public void setPickupDate(String value) {
        this.pickupDate = value;
    }

    public void setInvoiceLineTotalType(InvoiceLineTotalType value) {
        this.invoiceLineTotal = value;
    }

    public void setShipmentWeightType(ShipmentWeightType value) {
        this.shipmentWeight = value;
    }

    public void setTotalPackagesInShipment(String value) {
        this.totalPackagesInShipment = value;
    }

}
