/*
 * Reads a recredit reply. Each accessor looks up one path under RecreditRequestResponse in the
 * wrapped XML document, and success means the Status element holds exactly "0".
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.XMLResponseDocument;

import org.jetbrains.annotations.NotNull;

public class EndiciaPurchasePostageResult {

	private XMLResponseDocument xml;

	public EndiciaPurchasePostageResult(XMLResponseDocument xml) {
		this.xml = xml;
	}

	public boolean isSuccessful() {
		DBString status = xml.getOne("RecreditRequestResponse/Status");
		// Any other status, or a null from toString(null), counts as failure.
		return "0".equals(status.toString(null));
	}

	@NotNull
	public DBString getErrorMessage() {
		return xml.getOne("RecreditRequestResponse/ErrorMessage");
	}

	@NotNull
	public DBString getPostageBalance() {
		return xml.getOne("RecreditRequestResponse/CertifiedIntermediary/PostageBalance");
	}
}
