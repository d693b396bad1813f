/*
 * Groups a COD code, an optional funds code and an AmountType, which JAXB marshals in propOrder
 * order. The propOrder entries must match the lower-case field names, not the capitalised accessor
 * names such as getCODCode, or the JAXB context cannot bind the class.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CODType", propOrder = { "codCode", "codFundsCode",
		"codAmount" })
public class CODType {

	@XmlElement(name = "CODCode", required = true)
	protected String codCode;
	@XmlElement(name = "CODFundsCode")
	protected String codFundsCode;
	// The nested AmountType becomes a child element that carries its own CurrencyCode and
	// MonetaryValue.
	@XmlElement(name = "CODAmount", required = true)
	protected AmountType codAmount;

	public String getCODCode() {
		return codCode;
	}

	public void setCODCode(String codCode) {
		this.codCode = codCode;
	}

	public String getCODFundsCode() {
		return codFundsCode;
	}

	public void setCODFundsCode(String codFundsCode) {
		this.codFundsCode = codFundsCode;
	}

	public AmountType getCODAmount() {
		return codAmount;
	}

	public void setCODAmount(AmountType codAmount) {
		this.codAmount = codAmount;
	}

}
