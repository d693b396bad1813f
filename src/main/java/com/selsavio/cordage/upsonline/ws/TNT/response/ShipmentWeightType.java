package com.selsavio.cordage.upsonline.ws.TNT.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The response side binds UnitOfMeasurement to CodeType, while the request class uses
 * UnitOfMeasurementType, so the two classes are not interchangeable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShipmentWeight", propOrder = {
    "unitofmeasurement",
    "weight"
})
public class ShipmentWeightType {

    @XmlElement(name = "UnitOfMeasurement", required = true)
    protected CodeType unitofmeasurement;

    // Weight arrives as text. Callers must parse it and handle null.
    @XmlElement(name = "Weight", required = true)
    protected String weight;

    /**
     * Gets the value of the unitofmeasurement property.
     * 
     * @return
     *     possible object is
     *     {@link CodeType }
     *     
     */
    public CodeType getUnitOfMeasurementType() {
        return unitofmeasurement;
    }

    /**
     * Sets the value of the unitofmeasurement property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeType }
     *     
     */
    public void setUnitOfMeasurementType(CodeType value) {
        this.unitofmeasurement = value;
    }
    
    /**
     * Gets the value of the weight property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWeight() {
        return weight;
    }

    /**
     * Sets the value of the weight property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWeight(String value) {
        this.weight = value;
    }

}
