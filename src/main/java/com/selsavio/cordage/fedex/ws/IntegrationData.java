package com.selsavio.cordage.fedex.ws;

import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * The software maker's side of the FedEx credentials (Compatible Solution Provider key and password, product id and
 * version) and the web-service endpoint, for FedEx's test and production environments.
 */
public class IntegrationData {

  /*
   * The CSP credentials are issued by FedEx to the software maker and are not in the source: these are placeholders.
   */
  public static final IntegrationData testIntegrationData = new IntegrationData(
      "CordageTestCspKey", "CordageTestCspPassword", "CORD", "78", "https://wsbeta.fedex.com:443/web-services");

  public static final IntegrationData liveIntegrationData = new IntegrationData(
      "CordageCspKey", "CordageCspPassword", "CORD", "78", "https://ws.fedex.com:443/web-services");

  public final String cspKey;
  public final String cspPassword;
  public final String productId;
  public final String productVersion;
  public final String url;

  public IntegrationData(String cspKey, String cspPassword, String productId, String productVersion, String url) {
    this.cspKey = cspKey;
    this.cspPassword = cspPassword;
    this.productId = productId;
    this.productVersion = productVersion;
    this.url = url;
  }

  @NotNull
  public URL getURL() {
    try {
      return new URL(url);
    } catch (MalformedURLException e) {
      throw new AssertionError(e);
    }
  }

  @NotNull
  public WebAuthenticationCredential getCspCredential() {
    return new WebAuthenticationCredential(cspKey, cspPassword);
  }
}
