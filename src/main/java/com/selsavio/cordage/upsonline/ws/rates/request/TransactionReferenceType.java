/*
 * Holds three optional strings, CustomerContext, XpciVersion and ToolVersion, written in that
 * order. Any that are null are omitted, and a reference with all three null still marshals as an
 * empty element.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionReferenceType", propOrder = { "customerContext",
		"xpciVersion", "toolVersion" })
public class TransactionReferenceType {

	// These setters make no length or format checks, so whatever string is set is emitted
	// verbatim.
	@XmlElement(name = "CustomerContext")
	protected String customerContext;
	@XmlElement(name = "XpciVersion")
	protected String xpciVersion;
	@XmlElement(name = "ToolVersion")
	protected String toolVersion;

	public String getCustomerContext() {
		return customerContext;
	}

	public void setCustomerContext(String customerContext) {
		this.customerContext = customerContext;
	}

	public String getXpciVersion() {
		return xpciVersion;
	}

	public void setXpciVersion(String xpciVersion) {
		this.xpciVersion = xpciVersion;
	}

	public String getToolVersion() {
		return toolVersion;
	}

	public void setToolVersion(String toolVersion) {
		this.toolVersion = toolVersion;
	}

}
