/*
 * Parses a rates reply when constructed, producing an error description and rates grouped per
 * carrier.
 */
package com.selsavio.cordage.shipsurance.rates;

import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

public class RatesResponse extends XMLResponseDocument {

    @Nullable private String errorDescription;
    /**
     * Keyed by extCarrierId; insertion order keeps carriers in the order they first appear.
     */
    private LinkedHashMap<String, CarrierRates> rates = new LinkedHashMap<String, CarrierRates>();

    public RatesResponse(String resp) throws SAXException, IOException {
        super(resp);
        parse();
    }

    private void parse() {
        parseError();
        parseCoverages();
    }

    /**
     * A carrier can appear in several coverageDetail entries, one per destination. For carrier X
     * with a DOM entry followed by an INTL entry, the first entry creates its CarrierRates and the
     * second sets its international rates.
     */
    private void parseCoverages() {
        for (XMLResponseSubDocument coverage: getSubList("rateRequest/coverages/coverageDetail")) {
            String carrierId = coverage.getOne("extCarrierId").toString(null);
            if (rates.containsKey(carrierId)) {
                setDomesiticOrInternationalRateForAlreadyAddedCarrier(coverage, carrierId);
            } else {
                addNewCarrierRate(coverage, carrierId);
            }
        }
    }

    private void addNewCarrierRate(XMLResponseSubDocument coverage, String carrierId) {
        rates.put(carrierId, new CarrierRates(coverage));
    }

    private void setDomesiticOrInternationalRateForAlreadyAddedCarrier(XMLResponseSubDocument coverage, String carrierId) {
        rates.get(carrierId).setRate(coverage);
    }

    private void parseError() {
        // isError treats any non-null result of this lookup as an error.
        errorDescription = getOne("errorResponse/responseError").toString(null);
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public boolean isError() {
        return errorDescription != null;
    }

    public boolean isSuccessfull() {
        return !(isError());
    }

    /**
     * Returns a new list, so callers cannot change the map.
     */
    public List<CarrierRates> getRates() {
        return new ArrayList(rates.values());
    }

}
