/*
 * Code and description pair read from a rating response. JAXB fills both fields, but only the code
 * has a getter, so callers cannot read the description.
 */
package com.selsavio.cordage.upsonline.ws.rates.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CodeDescriptionType", propOrder = {
        "code",
        "description"
})
public class CodeDescriptionType {

    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Description")
    protected String description;

    public String getCode() {
        return code;
    }

}
