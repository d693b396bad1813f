/*
 * Source of carrier rates, plus a check that download credentials are configured.
 */
package com.selsavio.cordage.shipsurance.rates;

import com.selsavio.cordage.shipsurance.ShipsuranceException;

import java.util.List;

public interface RatesDownloader {
    List<CarrierRates> downloadRates() throws ShipsuranceException;
    boolean isCredentialsSet();
}
