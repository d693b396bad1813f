/*
 * Code and description pair read from a time-in-transit response; JAXB fills both fields, but only
 * the description has a getter.
 */
package com.selsavio.cordage.upsonline.ws.TNT.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CodeType", propOrder = {
    "code",
    "description"
})
public class CodeType {

    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Description")
    protected String description;

    public String getDescription() {
        return description;
    }

}
