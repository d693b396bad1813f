/*
 * Talks to the FedEx registration web service to set up an account. register stores a user key and
 * password on the account. subscribe sends those credentials and stores the meter number it gets
 * back. versionCapture sends the account number, meter and credentials. Run them in that order,
 * since each request uses what the step before it wrote onto the account. Service keys and the
 * endpoint come from the IntegrationData given to the constructor, or else from the test or live
 * set chosen by the account's test flag. The service locator is built on first use and reused.
 * register and subscribe throw typed errors on failure, while versionCapture returns false.
 */
package com.selsavio.cordage.fedex.ws;

import com.fedex.ws.registration.v6.Address;
import com.fedex.ws.registration.v6.ClientDetail;
import com.fedex.ws.registration.v6.Contact;
import com.fedex.ws.registration.v6.CspType;
import com.fedex.ws.registration.v6.MeterDetail;
import com.fedex.ws.registration.v6.Notification;
import com.fedex.ws.registration.v6.NotificationSeverityType;
import com.fedex.ws.registration.v6.ParsedContact;
import com.fedex.ws.registration.v6.ParsedContactAndAddress;
import com.fedex.ws.registration.v6.ParsedPersonName;
import com.fedex.ws.registration.v6.Party;
import com.fedex.ws.registration.v6.RegisterWebCspUserReply;
import com.fedex.ws.registration.v6.RegisterWebCspUserRequest;
import com.fedex.ws.registration.v6.RegistrationPortType;
import com.fedex.ws.registration.v6.RegistrationServiceLocator;
import com.fedex.ws.registration.v6.SubscriptionReply;
import com.fedex.ws.registration.v6.SubscriptionRequest;
import com.fedex.ws.registration.v6.VersionCaptureReply;
import com.fedex.ws.registration.v6.VersionCaptureRequest;
import com.fedex.ws.registration.v6.VersionId;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.fedex.FedExAccount;
import com.selsavio.cordage.util.AxisXmlFileLogHandler;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegistrationService {

  private static final Logger trace = Logger.getLogger("trace");
  private static final Logger log = Logger.getLogger(RegistrationService.class);
  /**
   * When non-null this overrides the per-account test/live choice for every call.
   */
  private final IntegrationData integrationData;

  /**
   * Either injected or created lazily by getLocator, then kept for later calls.
   */
  private RegistrationServiceLocator locator;

  public RegistrationService(@Nullable IntegrationData integrationData, @Nullable RegistrationServiceLocator locator) {
    this.integrationData = integrationData;
    this.locator = locator;
  }

  public RegistrationService(@Nullable IntegrationData integrationData) {
    this(integrationData, null);
  }

  public RegistrationService(@Nullable RegistrationServiceLocator locator) {
    this(null, locator);
  }

  public RegistrationService() {
    this(null, null);
  }

  @NotNull
  public IntegrationData getIntegrationData(FedExAccount account) {
    // Injected data takes precedence; otherwise accounts in the test environment use
    // testIntegrationData and all others liveIntegrationData.
    return integrationData != null ? integrationData : getIntegrationDataBasedOnAccount(account);
  }

  @NotNull
  private IntegrationData getIntegrationDataBasedOnAccount(FedExAccount account) {
    return account.isTestEnvironment() ? IntegrationData.testIntegrationData : IntegrationData.liveIntegrationData;
  }

  @NotNull
  private RegistrationServiceLocator getLocator() {
    if (locator == null) {
      locator = createService();
    }
    return locator;
  }

  @NotNull
  private RegistrationServiceLocator createService() {
    RegistrationServiceLocator service = new RegistrationServiceLocator();
    // With the application's developer flag on, the locator gets an XML log handler attached so
    // that request and response XML is logged.
    if (ApplicationProvider.getInstance().getApplication().isDeveloperFlagOn()) {
      AxisXmlFileLogHandler.attach(service);
    }
    return service;
  }

  /**
   * Registers new user for the given FedEx Account
   * @param account FedEx Account to register user for
   * @throws FedExRegistrationError if registration was not successful
   */
  public void register(@NotNull FedExAccount account) throws FedExRegistrationError {
    // The integration data is resolved before the account-number check, so it does not depend on
    // the account number.
    IntegrationData integrationData = getIntegrationData(account);

    if (account.getAccountNumber() == null)
      throw new IllegalArgumentException("Account number should be specified");

    RegisterWebCspUserRequest request = new RegisterWebCspUserRequest();

    trace.info(String.format("FedEx Account '%s' user registration...", account.getAccountNumber()));

    // Only the solution-level key and password are sent; the user credential slot is null because
    // this call is the one that creates the user credential.
    request.setWebAuthenticationDetail(new com.fedex.ws.registration.v6.WebAuthenticationDetail(
        new com.fedex.ws.registration.v6.WebAuthenticationCredential(integrationData.cspKey, integrationData.cspPassword), null
    ));
    request.setVersion(new VersionId("fcas", 6, 0, 0));
    request.setClientDetail(new ClientDetail(account.getAccountNumber(), null,
        integrationData.productId, integrationData.productVersion, null, null, null
    ));

    ParsedPersonName parsedPersonName = new ParsedPersonName();
    parsedPersonName.setFirstName(account.getAddress().getNameFirst().toString(null));
    parsedPersonName.setLastName(account.getAddress().getNameLast().toString(null));

    ParsedContact pc = new ParsedContact(parsedPersonName, null,
        account.getAddress().getCompany().toString(null),
        null, null, account.getAddress().getPhone().toString(null),
        null, null, null, account.getAddress().getEmail().toString(null));
    // The same account address feeds both the contact block and the shipping address, built as two
    // separate Address objects by two toAddress calls.
    ParsedContactAndAddress pcaa = new ParsedContactAndAddress(pc, toAddress(account.getAddress()));
    request.setUserContactAndAddress(pcaa);

    request.setShippingAddress(toAddress(account.getAddress()));

    RegistrationServiceLocator serviceLocator = getLocator();
    RegistrationPortType port;
    try {
      // The port is bound to the URL from the integration data on every call, so test and live
      // accounts reach different endpoints.
      port = serviceLocator.getRegistrationServicePort(new URL(integrationData.url));
    } catch (ServiceException e) {
      log.error(e, e);
      throw new FedExRegistrationError(e);
    } catch (MalformedURLException e) {
      // A badly formed configured URL ends as an unchecked AssertionError, not as a
      // FedExRegistrationError.
      throw new AssertionError(e);
    }

    RegisterWebCspUserReply reply;
    try {
      reply = port.registerWebCspUser(request);
    } catch (RemoteException e) {
      log.error(e, e);
      throw new FedExRegistrationError(e);
    }

    // Warnings and notes do not stop registration. On ERROR or FAILURE, the message of the first
    // matching notification becomes the exception text.
    if (reply.getHighestSeverity() == NotificationSeverityType.ERROR || reply.getHighestSeverity() == NotificationSeverityType.FAILURE) {
      for (Notification n : reply.getNotifications()) {
        if (n.getSeverity() == NotificationSeverityType.ERROR || n.getSeverity() == NotificationSeverityType.FAILURE) {
          throw new FedExRegistrationError(n.getMessage());
        }
      }
    }

    // The returned user key and password, along with the product id and version used, are written
    // onto the account object; these become the user credential that subscribe later sends.
    account.setUsername(reply.getCredential().getKey());
    account.setPassword(reply.getCredential().getPassword());
    account.setClientProductId(integrationData.productId);
    account.setClientProductVersion(integrationData.productVersion);

    trace.info(String.format("FedEx Account '%s' user registration successful. Credentials saved.", account.getAccountNumber()));
  }

  /**
   * Subscribe new FedEx account to perform operations with and obtains new Meter Number
   * @param account - new FedEx account
   * @throws FedExSubscriptionError if subscription failed
   */
  public void subscribe(@NotNull FedExAccount account) throws FedExSubscriptionError {
    IntegrationData integrationData = getIntegrationData(account);
    trace.info(String.format("FedEx Account '%s' subscription...", account.getAccountNumber()));

    SubscriptionRequest request = new SubscriptionRequest();
    // The user credential here is the key and password that register stored on the account, so
    // register must have succeeded first.
    request.setWebAuthenticationDetail(new com.fedex.ws.registration.v6.WebAuthenticationDetail(
        new com.fedex.ws.registration.v6.WebAuthenticationCredential(integrationData.cspKey, integrationData.cspPassword),
        new com.fedex.ws.registration.v6.WebAuthenticationCredential(account.getUsername(), account.getPassword())
    ));
    request.setVersion(new VersionId("fcas", 6, 0, 0));
    request.setClientDetail(new ClientDetail(account.getAccountNumber(), null, integrationData.productId, integrationData.productVersion, null, null, null));

    request.setAccountShippingAddress(toAddress(account.getAddress()));
    request.setCspSolutionId("107");
    request.setCspType(CspType.CERTIFIED_SOLUTION_PROVIDER);
    // Name uses toString("") and trim so the contact name is at least an empty string; the other
    // contact fields pass toString(null).
    request.setSubscriber(new Party(account.getAccountNumber(), new Contact(
        account.getAddress().getName().toString("").trim(),
        account.getAddress().getCompany().toString(null),
        account.getAddress().getPhone().toString(null),
        null, null, null, null, account.getAddress().getEmail().toString(null)
    ), toAddress(account.getAddress())));

    RegistrationServiceLocator service = getLocator();

    RegistrationPortType port;
    try {
      port = service.getRegistrationServicePort(new URL(integrationData.url));
    } catch (ServiceException e) {
      log.error(e, e);
      throw new FedExSubscriptionError(e);
    } catch (MalformedURLException e) {
      throw new AssertionError(e);
    }

    SubscriptionReply reply;
    try {
      reply = port.subscription(request);
    } catch (RemoteException e) {
      log.error(e, e);
      throw new FedExSubscriptionError(e);
    }

    // As in register, only ERROR or FAILURE fail the call, and the exception carries the first
    // matching notification's message.
    if (reply.getHighestSeverity() == NotificationSeverityType.ERROR || reply.getHighestSeverity() == NotificationSeverityType.FAILURE) {
      for (Notification n : reply.getNotifications()) {
        if (n.getSeverity() == NotificationSeverityType.ERROR || n.getSeverity() == NotificationSeverityType.FAILURE) {
          throw new FedExSubscriptionError(n.getMessage());
        }
      }
    }

    MeterDetail meterDetail = reply.getMeterDetail();
    // The meter number is stored on the account; versionCapture(account) later reads it from
    // there.
    account.setMeterNumber(meterDetail.getMeterNumber());
    trace.info(String.format("FedEx Account '%s' subscription successful. Meter Number: '%s'.", account.getAccountNumber(), account.getMeterNumber()));
  }

  public boolean versionCapture(@NotNull FedExAccount account) {
    // Builds the credentials from the account's own stored number, meter, key and password; the
    // two-argument overload lets a caller send another set.
    return versionCapture(account, new AccountData(account.getAccountNumber(), account.getMeterNumber(), account.getUsername(), account.getPassword()));
  }

  /**
   * Sends the version capture with the given credentials: the module's effective ones (its test account in test mode).
   */
  public boolean versionCapture(@NotNull FedExAccount account, @NotNull AccountData accountData) {
    // The test/live choice still follows the passed account even when accountData holds other
    // credentials.
    IntegrationData integrationData = getIntegrationData(account);
    trace.info(String.format("FedEx Account '%s' version capture...", accountData.accountNumber));

    VersionCaptureRequest request = new VersionCaptureRequest();

    request.setWebAuthenticationDetail(new com.fedex.ws.registration.v6.WebAuthenticationDetail(
        new com.fedex.ws.registration.v6.WebAuthenticationCredential(integrationData.cspKey, integrationData.cspPassword),
        new com.fedex.ws.registration.v6.WebAuthenticationCredential(accountData.userKey, accountData.userPassword)
    ));

    request.setVersion(new VersionId("fcas", 6, 0, 0));
    request.setClientDetail(new ClientDetail(accountData.accountNumber,
        accountData.meterNumber,
        integrationData.productId,
        integrationData.productVersion, null, null, null
    ));
    request.setOriginLocationId("SCFA");
    // Reports the running JVM's operating system name as the vendor platform.
    request.setVendorProductPlatform(System.getProperty("os.name"));

    RegistrationServiceLocator service = getLocator();

    RegistrationPortType port;
    try {
      port = service.getRegistrationServicePort(new URL(integrationData.url));
    } catch (ServiceException e) {
      log.error(e, e);
      // Unlike register and subscribe, each failure here is reported only as false; service and
      // remote failures are logged first.
      return false;
    } catch (MalformedURLException e) {
      throw new AssertionError(e);
    }

    VersionCaptureReply reply;
    try {
      reply = port.versionCapture(request);
    } catch (RemoteException e) {
      log.error(e, e);
      return false;
    }

    try {
      // Notification failures return false without logging; the exception message built by
      // checkNotifications is discarded.
      checkNotifications(reply.getHighestSeverity(), reply.getNotifications());
    } catch (Exception e) {
      return false;
    }

    trace.info(String.format("FedEx Account '%s' version capture successful.", accountData.accountNumber));

    return true;
  }

  @NotNull
  private static Address toAddress(@NotNull OrderAddress address) {
    Address addressShip = new Address();
    ArrayList<String> addressLines = new ArrayList<String>();
    if (!address.getAddress1().isEmpty()) addressLines.add(address.getAddress1().toString());
    if (!address.getAddressApt().isEmpty()) addressLines.add(address.getAddressApt().toString());
    addressShip.setStreetLines(addressLines.toArray(new String[addressLines.size()]));
    addressShip.setCity(address.getCity().toString(""));
    addressShip.setStateOrProvinceCode(OrderAddressService.getStateAbbreviated(address).toString(""));
    addressShip.setPostalCode(address.getZip().toString(""));
    addressShip.setCountryCode(OrderAddressService.getCountry(address).getIsoIdentifier());
    return addressShip;
  }

  private void checkNotifications(
      NotificationSeverityType highestSeverity,
      Notification[] notifications
  ) throws Exception {

    // Only ERROR or FAILURE as the highest severity raises. The message then joins every
    // notification, whatever its own severity, each followed by a newline.
    if (highestSeverity == NotificationSeverityType.ERROR
        || highestSeverity == NotificationSeverityType.FAILURE) {
      StringBuilder s = new StringBuilder();
      for (Notification n : notifications)
        s.append(n.getMessage()).append("\n");
      throw new Exception(s.toString());
    }
  }

}
