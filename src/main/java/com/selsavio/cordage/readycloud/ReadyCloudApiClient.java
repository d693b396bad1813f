/*
 * Builds the exchange-rates endpoint from two settings and declares the exception for a refused
 * bearer token.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;

import org.jetbrains.annotations.NotNull;

/**
 * The ReadyCloud API endpoints the core calls.
 */
public class ReadyCloudApiClient {
    private static final String HOST = "https://www.readycloud.com";
    private static final String TEST_HOST = "https://test.readycloud.com";

    /**
     * ReadyCloud refused the bearer token.
     */
    public static class NotAuthorizedException extends Exception {
        public NotAuthorizedException(String message) {
            super(message);
        }
    }

    @NotNull
    public static String getExchangeRatesEndpoint() {
        // Only a Boolean true turns on test mode; an unset or non-Boolean value selects the live
        // host.
        boolean testMode = Boolean.TRUE.equals(Preferences.get(RegistryKey.READYCLOUD_TEST_MODE));
        String url = (String) Preferences.get(RegistryKey.READYCLOUD_URL); // "readycloud-url" replaces the host when set
        // The path is appended to whatever the URL setting holds, so that setting should have no
        // trailing slash, or the URL gets a double slash.
        return (url.isEmpty() ? (testMode ? TEST_HOST : HOST) : url) + "/api/v1/exchange_rates/";
    }
}
