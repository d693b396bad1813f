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
        boolean testMode = Boolean.TRUE.equals(Preferences.get(RegistryKey.READYCLOUD_TEST_MODE));
        return (testMode ? TEST_HOST : HOST) + "/api/v1/exchange_rates/";
    }
}
