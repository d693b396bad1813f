/*
 * Downloads carrier rates from the insurance service, using the module's environment, policy
 * number and email.
 */
package com.selsavio.cordage.shipsurance.rates;

import com.selsavio.cordage.shipsurance.ShipsuranceException;
import com.selsavio.cordage.shipsurance.ShipsuranceModule;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ShipsuranceRatesDownloader implements RatesDownloader {
    private final Logger trace = Logger.getLogger("trace");
    private ShipsuranceModule module;

    public ShipsuranceRatesDownloader(ShipsuranceModule module) {
        this.module = module;
    }

    @Override
    @NotNull
    public List<CarrierRates> downloadRates() throws ShipsuranceException {
        RatesRequest r = new RatesRequest();
        r.setEnvironment(module.getEnvironment());
        r.setExtPolicyId(module.getPolicyNo().toString(null));
        r.setPersonEmail(module.getEmailId().toString(null));
        // An error reply becomes a ShipsuranceException carrying its description; send also throws
        // one itself on any failure.
        RatesResponse response = r.send();
        if (response.isSuccessfull()) {
            trace.debug("Received following rates: " + response.getRates());
            return response.getRates();
        } else {
            throw new ShipsuranceException(response.getErrorDescription());
        }
    }

    @Override
    public boolean isCredentialsSet() {
        // Both the policy number and the email must be non-empty; otherwise Rates does not start a
        // refresh.
        return !module.getPolicyNo().isEmpty() && !module.getEmailId().isEmpty();
    }

}
