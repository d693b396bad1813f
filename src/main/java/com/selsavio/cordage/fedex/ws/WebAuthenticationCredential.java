/*
 * Holds one username and password pair and turns it into the matching generated credential class
 * for each web service API: track, ship, open ship, rate, address validation and close. Every call
 * builds a new object from the same two values.
 */
package com.selsavio.cordage.fedex.ws;

import org.jetbrains.annotations.NotNull;

/**
 * The pair is set once in the constructor and has no setters.
 */
public class WebAuthenticationCredential {

  private String username;
  private String password;

  public WebAuthenticationCredential(String username, String password) {
    this.username = username;
    this.password = password;
  }

  @NotNull
  public com.fedex.ws.track.v9.WebAuthenticationCredential forTrack() {
    return new com.fedex.ws.track.v9.WebAuthenticationCredential(username, password);
  }

  public com.fedex.ws.ship.v15.WebAuthenticationCredential forShip() {
    return new com.fedex.ws.ship.v15.WebAuthenticationCredential(username, password);
  }

  public com.fedex.ws.openship.v7.WebAuthenticationCredential forOpenShip() {
    return new com.fedex.ws.openship.v7.WebAuthenticationCredential(username, password);
  }

  public com.fedex.ws.rate.v16.WebAuthenticationCredential forRate() {
    return new com.fedex.ws.rate.v16.WebAuthenticationCredential(username, password);
  }

  public com.fedex.ws.addressvalidation.v2.WebAuthenticationCredential forAddressValidation() {
    return new com.fedex.ws.addressvalidation.v2.WebAuthenticationCredential(username, password);
  }


  public com.fedex.ws.close.v3.WebAuthenticationCredential forClose() {
    return new com.fedex.ws.close.v3.WebAuthenticationCredential(username, password);
  }
}
