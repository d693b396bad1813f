/*
 * Holds the integration ID, username and password sent with one Stamps.com call. All three are
 * final and set only by the constructor, in that order, with getters to read them back.
 */
package com.selsavio.cordage.stamps.ws;

/**
 * The credentials of a Stamps.com web-service call, independent of the service version.
 */
public class StampsCredentials {
    private final String integrationID;
    private final String username;
    private final String password;

    public StampsCredentials(String integrationId, String username, String password) {
        this.integrationID = integrationId;
        this.username = username;
        this.password = password;
    }

    public String getIntegrationID() {
        return integrationID;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
