/*
 * Posts a rates query to the service's policy rates page and wraps the reply in a RatesResponse.
 */
package com.selsavio.cordage.shipsurance.rates;

import com.selsavio.cordage.shipsurance.ShipsuranceException;
import com.selsavio.cordage.shipsurance.ws.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RatesRequest extends Request {

    Logger trace = Logger.getLogger("trace");
    private final static String RATES_PAGE = "dsi_xml_policyRates.aspx";

    /**
     * Form fields kept in insertion order, taken from the environment and from the policy id and
     * email set on the request.
     */
    public Map<String, String> keyValuePairs() {
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
        m.put("extPersonSourceId", getEnvironment().getExtPersonSourceId());
        m.put("sourceUsername", getEnvironment().getSourceUsername());
        m.put("sourcePassword", getEnvironment().getSourcePassword());
        m.put("extPolicyId", getExtPolicyId());
        m.put("personEmail", getPersonEmail());
        return m;
    }

    @NotNull
    public RatesResponse send() throws ShipsuranceException {
        // Every failure lands in the outer catch and is rethrown as a ShipsuranceException
        // carrying only the message, including the one built from a validation error.
        try {
            try {
                validate();
            } catch (IllegalStateException illegalState) {
                throw new ShipsuranceException(illegalState);
            }
            String response = post(getEnvironment().getBaseUrl() + RATES_PAGE, keyValuePairs());
            trace.debug(response);
            return new RatesResponse(response);
        } catch (Exception e) {
            throw new ShipsuranceException(e.getMessage());
        }
    }

    /**
     * Requires the source id, username, password and email to be non-empty before anything is
     * posted.
     */
    private void validate() {
        requiredNonEmptyString(getEnvironment().getExtPersonSourceId(), "extPersonSourceId");
        requiredNonEmptyString(getEnvironment().getSourceUsername(), "sourceUsername");
        requiredNonEmptyString(getEnvironment().getSourcePassword(), "sourcePassword");
        requiredNonEmptyString(getPersonEmail(), "personEmail");
    }

}
