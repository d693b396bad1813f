/*
 * Reads one UPS error element from an XML response into its description, severity and location
 * element name, and formats them as message text.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UPSError {

	private DBString description;
	private DBString severity;
	private DBString errorLocationElementName;

	public UPSError(@NotNull XMLResponseSubDocument errorNode) {
		description = errorNode.getOne("ErrorDescription");
		severity = errorNode.getOne("ErrorSeverity");
		errorLocationElementName = errorNode.getOne("ErrorLocation/ErrorLocationElementName");
	}

	public boolean isWarning() { return severityEqualsTo("Warning"); }
	public boolean isTransient() { return severityEqualsTo("Transient"); }

	/**
	 * Keeps the input order, with one UPSError per node; an empty array gives an empty list.
	 */
	@NotNull public static List<UPSError> fromErrorsNode(@NotNull XMLResponseSubDocument[] responseSubDocuments) {
		ArrayList<UPSError> errors = new ArrayList<>();
		for (XMLResponseSubDocument errorNode : responseSubDocuments) {
			errors.add(new UPSError(errorNode));
		}
		return errors;
	}

	/**
	 * Example: description "Missing zip" with location element "PostalCode" gives "Missing zip
	 * (Error element: PostalCode)"; without a location only the description remains.
	 */
	@Override @NotNull public String toString() { return description.toString("") + errorLocationElementString(); }

	@NotNull private String errorLocationElementString() {
		return errorLocationElementName.isNotEmpty() ? " (Error element: " + errorLocationElementName.toString("") + ")" : "";
	}

	@NotNull public String toStringWithSeverity() { return description.toString("") + " (" + severity.toString("") + ")"; }

	/**
	 * The match is exact and case-sensitive, and it is false whenever the severity element is not
	 * set.
	 */
	private boolean severityEqualsTo(String value) { return severity.isSet() && severity.toString().equals(value); }

}
