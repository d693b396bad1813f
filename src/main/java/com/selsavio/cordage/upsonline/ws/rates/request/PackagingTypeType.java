/*
 * Code and description pair for a packaging type with no accessors, so only JAXB field access can
 * fill or read the two values.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackagingTypeType", propOrder = { "code", "description" })
public class PackagingTypeType {

	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Description")
	protected String description;
}
