/*
 * Factory for the registration and access-license web-service clients. Each call builds a new
 * client for the test or live environment chosen by the boolean flag.
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.upsonline.ws.accesslicense.AccessLicenseService;
import com.selsavio.cordage.upsonline.ws.registration.RegistrationService;

import org.jetbrains.annotations.NotNull;

public class Services
{

  public RegistrationService getRegistrationService( boolean testEnvironment )
  {
    return createRegistrationService( testEnvironment );
  }

  @NotNull
  private RegistrationService createRegistrationService( boolean testEnvironment )
  {
    // Registration is the only client here that is also given the module's static developer
    // account.
    return new RegistrationService( UPSOnlineShipModule.developerAccount, testEnvironment );
  }

  public AccessLicenseService getAccessLicenseService( boolean testEnvironment )
  {
    return new AccessLicenseService( testEnvironment );
  }
}
