/*
 * A request type for methods that carry a body. Its asJson hands the parent call to Repeater.run,
 * with a test that flags status 429 and a warning that logs the wait in seconds.
 */
package com.selsavio.cordage.readycloud;

import com.mashape.unirest.http.HttpMethod;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.HttpRequestWithBody;
import com.selsavio.cordage.util.Repeater;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RCHttpRequestWithBody extends HttpRequestWithBody {

    @NotNull
    private static final Logger log = Logger.getLogger(RCHttpRequestWithBody.class);

    public RCHttpRequestWithBody(HttpMethod method, String url) {
        super(method, url);
    }

    @Override
    public @NotNull HttpResponse<JsonNode> asJson() throws UnirestException {
        // super.asJson() stays inside the lambda, so Repeater.run controls each call to it rather
        // than receiving one finished response.
        return Repeater.run(
                () -> super.asJson(),
                result -> result.getStatus() == 429,
                (result, timeOut) -> log.warn(String.format("Too many requests. Next attempt in %ss", timeOut))
        );
    }

}
