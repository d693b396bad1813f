/*
 * Turns a UPS address validation XML reply into a list of candidate results plus any errors it
 * reports. The constructor reads Error nodes first, then re-roots the document at
 * AddressValidationResponse and maps each AddressValidationResult into an immutable record.
 * Iterating the object walks the candidates in document order. A reply with no result nodes gives
 * an empty iteration.
 */
package com.selsavio.cordage.upsonline.ws.addressvalidation;

import com.selsavio.cordage.upsonline.BadResponseException;
import com.selsavio.cordage.upsonline.UPSError;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UPSAddressValidationResponse implements Iterable<UPSAddressValidationResponse.AddressValidationResult> {

	/**
	 * Starts as an empty list; parseXmlResponse replaces it with a list sized to the number of
	 * result nodes.
	 */
	private List<AddressValidationResult> validationResults = Collections.emptyList();
	private List<UPSError> errors;

	/**
	 * One candidate address. zipCodeStart and zipCodeEnd hold the PostalCodeLowEnd and
	 * PostalCodeHighEnd of the matched postal range.
	 */
	public static class AddressValidationResult {
		public final DBString city;
		public final DBString stateCode;
		public final DBString zipCodeStart;
		public final DBString zipCodeEnd;
		public final int rank;
		public final float quality;

		private AddressValidationResult(final DBString city, final DBString stateCode, final DBString zipCodeStart, final DBString zipCodeEnd, final int rank, final float quality) {
			this.city = city;
			this.stateCode = stateCode;
			this.zipCodeStart = zipCodeStart;
			this.zipCodeEnd = zipCodeEnd;
			this.rank = rank;
			this.quality = quality;
		}
	}

	public UPSAddressValidationResponse(final @NotNull XMLResponseDocument avResponse) throws BadResponseException {
		// Errors are read with the full path before parseXmlResponse moves the root. After setRoot
		// the paths are relative to AddressValidationResponse.
		errors = UPSError.fromErrorsNode(avResponse.getSubList("AddressValidationResponse/Response/Error"));
		parseXmlResponse(avResponse);
	}

	protected void parseXmlResponse(final XMLResponseDocument rd) throws BadResponseException {
		try {
			// A reply whose root is not AddressValidationResponse is reported as
			// BadResponseException.
			rd.setRoot("AddressValidationResponse");
		} catch (MissingRootException e) {
			throw new BadResponseException("Unknown address validation result returned by UPS.");
		}
		XMLResponseSubDocument[] validationResultsXml = rd.getSubList("AddressValidationResult");
		validationResults = new ArrayList<AddressValidationResult>(validationResultsXml.length);
		// Rank must parse as an int and Quality as a float. Otherwise a NumberFormatException
		// escapes the constructor.
		for (XMLResponseSubDocument vResultXml : validationResultsXml) {
			validationResults.add(
					new AddressValidationResult(
                             vResultXml.getOne("Address/City"),
                             vResultXml.getOne("Address/StateProvinceCode"),
                             vResultXml.getOne("Address/PostalCodeLowEnd"),
                             vResultXml.getOne("Address/PostalCodeHighEnd"),
                             Integer.parseInt(vResultXml.getOne("Rank").getString()),
                             Float.parseFloat(vResultXml.getOne("Quality").getString())
           )
       );
		}
	}

	public List<UPSError> getErrors() {
		// Callers get a read-only view, so the parsed error list cannot be changed through it.
		return Collections.unmodifiableList(errors);
	}

	@Override
	public Iterator<AddressValidationResult> iterator() {
		return validationResults.iterator();
	}
}
