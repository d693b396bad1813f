/*
 * A JAXB-bound weight with its unit; the binding reads and writes both fields directly, since
 * there are no accessors, and the weight stays unparsed text.
 */
package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WeightType", propOrder = {
        "unitOfMeasurement",
        "weight"
})
public class WeightType {

    @XmlElement(name = "UnitOfMeasurement")
    protected UnitOfMeasurementType unitOfMeasurement;
    @XmlElement(name = "Weight")
    protected String weight;

}
