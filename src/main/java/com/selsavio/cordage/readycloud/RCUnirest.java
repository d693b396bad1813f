/*
 * Static factories that mirror the plain client's entry points but return the subclasses whose
 * asJson goes through Repeater on status 429. Each call only creates a fresh request for the given
 * url.
 */
package com.selsavio.cordage.readycloud;

import com.mashape.unirest.http.HttpMethod;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * ReadyCloud specific Unirest helper with added functionality, like resending requests in case of 429 code.
 */
public class RCUnirest {
    @NotNull
    @Contract("_ -> !null")
    public static RCGetRequest get(String url) {
        return new RCGetRequest(HttpMethod.GET, url);
    }

    @NotNull
    @Contract("_ -> !null")
    public static RCGetRequest head(String url) {
        // HEAD reuses the GET request type, which takes no body.
        return new RCGetRequest(HttpMethod.HEAD, url);
    }

    @NotNull
    @Contract("_ -> !null")
    public static RCHttpRequestWithBody options(String url) {
        // OPTIONS uses the body-capable type, the same as POST, DELETE, PATCH and PUT.
        return new RCHttpRequestWithBody(HttpMethod.OPTIONS, url);
    }

    @NotNull
    @Contract("_ -> !null")
    public static RCHttpRequestWithBody post(String url) {
        return new RCHttpRequestWithBody(HttpMethod.POST, url);
    }

    @NotNull
    @Contract("_ -> !null")
    public static RCHttpRequestWithBody delete(String url) {
        return new RCHttpRequestWithBody(HttpMethod.DELETE, url);
    }

    @NotNull
    @Contract("_ -> !null")
    public static RCHttpRequestWithBody patch(String url) {
        return new RCHttpRequestWithBody(HttpMethod.PATCH, url);
    }

    @NotNull
    @Contract("_ -> !null")
    public static RCHttpRequestWithBody put(String url) {
        return new RCHttpRequestWithBody(HttpMethod.PUT, url);
    }

}
