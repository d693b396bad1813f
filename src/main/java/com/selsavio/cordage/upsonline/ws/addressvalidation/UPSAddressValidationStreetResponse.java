/*
 * Parses a UPS street-level address validation reply into an exact-match flag, a no-candidates
 * flag, the classification of the submitted address and a list of candidate addresses. The
 * constructor passes the document to the parent class, and parseXmlResponse fills the four fields
 * from it. The query methods only read those fields. Candidates and classifications are small
 * holders of final DBString values read from the XML, with the candidate's country code turned
 * into a country name.
 */
package com.selsavio.cordage.upsonline.ws.addressvalidation;

import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.upsonline.BadResponseException;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLDocument;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UPSAddressValidationStreetResponse extends UPSAddressValidationResponse{
    private boolean exactMatch;
    private boolean noCandidates;
    private AddressClassification inputAddressClassification;
    private List<AddressKeyFormat> candidates;

    /**
     * Pairs a classification code with its text, both read from Code and Description under an
     * AddressClassification element.
     */
    public static class AddressClassification{
        public final DBString code;
        public final DBString description;

        public AddressClassification(DBString code, DBString description) {
            this.code = code;
            this.description = description;
        }

        /**
         * Returns true unless the description is "Unknown" or the code is "0"; either one alone
         * makes the classification unknown.
         */
        public boolean isKnown(){
            return !"Unknown".equals(description.getString()) && !"0".equals(code.getString());
        }

        /**
         * Both parts must agree: description "Residential" and code "2". Code "2" with any other
         * description gives false.
         */
        public boolean isResidential(){
            return "Residential".equals(description.getString()) && "2".equals(code.getString());
        }

        /**
         * Paths are relative to the given document, so the same helper reads both the top-level
         * classification and each candidate's own one. It returns null when there is no
         * AddressClassification element, so callers must allow for a null classification.
         */
        @Nullable
        private static AddressClassification fromXml(XMLDocument rd) {
            return rd.existsOne("AddressClassification") ?
                   new AddressClassification(rd.getOne("AddressClassification/Code"),
                                             rd.getOne("AddressClassification/Description")) : null;
        }

    }
    /**
     * One suggested address. City and state hold PoliticalDivision2 and PoliticalDivision1, the
     * postcodes hold the low ends of the primary and extended ranges, and country holds a country
     * name rather than a code.
     */
    public static class AddressKeyFormat{
        public final AddressClassification classification;
        public final DBString consigneeName;
        public final DBString buildingName;
        public final DBString addressLine;
        public final DBString city;
        public final DBString state;
        public final DBString postalCodePrimary;
        public final DBString postalCodeExtended;
        public final DBString country;

        public AddressKeyFormat(AddressClassification addressClassification,
                                DBString consigneeName,
                                DBString buildingName,
                                DBString addressLine,
                                DBString city,
                                DBString state,
                                DBString postcodePrimary,
                                DBString postcodeExtended,
                                DBString countryString) {
            this.classification = addressClassification;
            this.consigneeName = consigneeName;
            this.buildingName = buildingName;
            this.addressLine = addressLine;
            this.city = city;
            this.state = state;
            this.postalCodePrimary = postcodePrimary;
            this.postalCodeExtended = postcodeExtended;
            this.country = countryString;
        }
    }

    public UPSAddressValidationStreetResponse(XMLResponseDocument avResponse) throws BadResponseException {
        super(avResponse);
    }

    public boolean hasExactMatch(){
        return exactMatch;
    }

    /**
     * Returns false when UPS flagged that there are no candidates, or when the parsed list is
     * empty.
     */
    public boolean hasCandidates(){
        return !noCandidates && !candidates.isEmpty();
    }

    /**
     * Returns null when the reply has no top-level AddressClassification element.
     */
    public AddressClassification getInputAddressClassification() {
        return inputAddressClassification;
    }

    /**
     * Callers get a read-only view over the parsed list, so they cannot change it through this
     * method.
     */
    public List<AddressKeyFormat> getCandidateAddresses(){
        return Collections.unmodifiableList(candidates);
    }

    @Override
    protected void parseXmlResponse(XMLResponseDocument rd) throws BadResponseException {
        try {
            // Sets the root so that the later relative paths resolve under
            // AddressValidationResponse; a reply without that root becomes a BadResponseException.
            rd.setRoot("AddressValidationResponse");
        } catch (MissingRootException e) {
            throw new BadResponseException("Unknown address validation result returned by UPS.");
        }

        // Starts from an empty list, so a reply with NoCandidatesIndicator leaves candidates empty
        // rather than null.
        candidates = Collections.emptyList();
        // Only the presence of the indicator elements counts, not their content.
        exactMatch = rd.existsOne("ValidAddressIndicator");
        noCandidates = rd.existsOne("NoCandidatesIndicator");
        inputAddressClassification = AddressClassification.fromXml(rd);
        if (!noCandidates) {
            // Each AddressKeyFormat element becomes one candidate, in document order.
            XMLResponseSubDocument[] candidatesXml = rd.getSubList("AddressKeyFormat");
            candidates = new ArrayList<AddressKeyFormat>(candidatesXml.length);
            for (XMLResponseSubDocument subDocument : candidatesXml) {
                // The CountryCode text is looked up through ISOCountry, so each candidate stores a
                // country name.
                candidates.add(new AddressKeyFormat(AddressClassification.fromXml(subDocument),
                                                    subDocument.getOne("ConsigneeName"),
                                                    subDocument.getOne("BuildingName"),
                                                    subDocument.getOne("AddressLine"),
                                                    subDocument.getOne("PoliticalDivision2"),
                                                    subDocument.getOne("PoliticalDivision1"),
                                                    subDocument.getOne("PostcodePrimaryLow"),
                                                    subDocument.getOne("PostcodeExtendedLow"),
                                                    DBString.of(ISOCountry.getCountryNameByISOIdentifier(
                                                            subDocument.getOne("CountryCode").getString()))));
            }
        }
    }
}
