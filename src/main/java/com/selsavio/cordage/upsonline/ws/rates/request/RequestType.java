/*
 * Request header for the rating request: transaction reference, request action and request option,
 * written in that order. The action and option are free strings that go out as given, and a null
 * field drops its element.
 */
package com.selsavio.cordage.upsonline.ws.rates.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestType", propOrder = { "transactionReference", "requestAction", "requestOption" })
public class RequestType {

	// The transaction reference is a nested element of its own type and is written first inside
	// the header.
	@XmlElement(name = "TransactionReference")
	protected TransactionReferenceType transactionReference;
	@XmlElement(name = "RequestAction")
	protected String requestAction;
	@XmlElement(name = "RequestOption")
	protected String requestOption;

	public void setTransactionReference(TransactionReferenceType transactionReference) {
		this.transactionReference = transactionReference;
	}

	public void setRequestAction(String requestAction) {
		this.requestAction = requestAction;
	}

	public void setRequestOption(String requestOption) {
		this.requestOption = requestOption;
	}
}
