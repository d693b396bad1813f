package com.selsavio.cordage.fedex.ws;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs a solution-level credential with a user credential and builds each web service API's
 * authentication detail from them. Each forX method converts both credentials through the matching
 * forX on WebAuthenticationCredential, so every call returns a new detail.
 */
public class WebAuthenticationDetail {

  /**
   * Goes in the first slot of every detail built here.
   */
  private WebAuthenticationCredential cspCredential;
  /**
   * Goes in the second slot; both fields must be non-null, since each forX method calls a method
   * on both of them.
   */
  private WebAuthenticationCredential userCredential;

  public WebAuthenticationDetail(WebAuthenticationCredential cspCredential, WebAuthenticationCredential userCredential) {
    this.cspCredential = cspCredential;
    this.userCredential = userCredential;
  }

  @NotNull
  public com.fedex.ws.ship.v15.WebAuthenticationDetail forShip() {
    return new com.fedex.ws.ship.v15.WebAuthenticationDetail(
        cspCredential.forShip(),
        userCredential.forShip()
    );
  }

  @NotNull
  public com.fedex.ws.openship.v7.WebAuthenticationDetail forOpenShip() {
    return new com.fedex.ws.openship.v7.WebAuthenticationDetail(
        cspCredential.forOpenShip(),
        userCredential.forOpenShip()
    );
  }

  public com.fedex.ws.track.v9.WebAuthenticationDetail forTrack() {
    return new com.fedex.ws.track.v9.WebAuthenticationDetail(
        cspCredential.forTrack(),
        userCredential.forTrack()
    );
  }

  public com.fedex.ws.rate.v16.WebAuthenticationDetail forRate() {
    return new com.fedex.ws.rate.v16.WebAuthenticationDetail(
        cspCredential.forRate(),
        userCredential.forRate()
    );
  }

  public com.fedex.ws.addressvalidation.v2.WebAuthenticationDetail forAddressValidation() {
    return new com.fedex.ws.addressvalidation.v2.WebAuthenticationDetail(
        cspCredential.forAddressValidation(),
        userCredential.forAddressValidation()
    );
  }

  public com.fedex.ws.close.v3.WebAuthenticationDetail forClose() {
    return new com.fedex.ws.close.v3.WebAuthenticationDetail(
        cspCredential.forClose(),
        userCredential.forClose()
    );
  }
}
