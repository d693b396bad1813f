/*
 * Fetches currency exchange rates from the exchange-rates endpoint that ReadyCloudApiClient
 * supplies, and turns the HTTP outcome into either the JSON response or an exception. getAllRates
 * delegates the network call to sendRequest, then sorts the result by status. Transport failures
 * and unexpected statuses become RatesUnavailableException, while 401 becomes
 * NotAuthorizedException, so callers can handle an authorization failure apart from other
 * failures.
 */
package com.selsavio.cordage.currencyrates;

import com.google.common.annotations.VisibleForTesting;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.selsavio.cordage.readycloud.ReadyCloudApiClient;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import org.jetbrains.annotations.NotNull;

public class ReadyCloudCurrencyService {

    private static final String MESSAGE = "Failed to get currency rates from ReadyCloud.";

    @NotNull
    public HttpResponse<JsonNode> getAllRates(@NotNull String token)
            throws DBMoney.RatesUnavailableException, ReadyCloudApiClient.NotAuthorizedException {
        HttpResponse<JsonNode> response;
        try {
            response = sendRequest(token);
        } catch (UnirestException e) {
            throw new DBMoney.RatesUnavailableException(MESSAGE, e);
        }
        int status = response.getStatus();
        if (status == 200) {
            return response;
        } else if (status == 401) {
            throw new ReadyCloudApiClient.NotAuthorizedException(MESSAGE + " (not authorized");
        } else {
            throw new DBMoney.RatesUnavailableException(MESSAGE + " (" + response.getStatusText() + ")");
        }
    }

    @NotNull
    @VisibleForTesting
    HttpResponse<JsonNode> sendRequest(@NotNull String token) throws UnirestException {
        return Unirest
                .get(ReadyCloudApiClient.getExchangeRatesEndpoint())
                .queryString("format", "json")
                .queryString("bearer_token", token)
                .asJson();
    }
}
