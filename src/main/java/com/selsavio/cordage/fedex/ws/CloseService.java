/*
 * Builds FedEx Close web-service requests, sends them and turns an error reply into an exception.
 * Both public calls fill the same authentication, client detail and version fields from the shared
 * Login. Each then gets a new port from getPort and passes the reply's highest severity and
 * notifications to checkNotifications. groundClose closes shipments up to the moment of the call
 * and returns the reply. closeSmartPostShipDay takes the hub id and the destination country from
 * the ship module's FedEx account and returns nothing.
 */
package com.selsavio.cordage.fedex.ws;

import com.fedex.ws.close.v3.CarrierCodeType;
import com.fedex.ws.close.v3.ClosePortType;
import com.fedex.ws.close.v3.CloseServiceLocator;
import com.fedex.ws.close.v3.GroundCloseReply;
import com.fedex.ws.close.v3.GroundCloseRequest;
import com.fedex.ws.close.v3.Notification;
import com.fedex.ws.close.v3.NotificationSeverityType;
import com.fedex.ws.close.v3.SmartPostCloseReply;
import com.fedex.ws.close.v3.SmartPostCloseRequest;
import com.fedex.ws.close.v3.VersionId;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.fedex.FedExAccount;
import com.selsavio.cordage.fedex.FedExShipModule;
import com.selsavio.cordage.fedex.Login;
import com.selsavio.cordage.util.AxisXmlFileLogHandler;
import com.selsavio.orders.OrderAddressService;

import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

/**
 * Closes the shipping day through the FedEx Close service: Ground (reports and manifest) and SmartPost.
 */
public class CloseService {

  /**
   * Supplies the authentication detail, the client detail and the endpoint URL that every request
   * here uses.
   */
  private final Login login;

  public CloseService(Login login) {
    this.login = login;
  }

  @NotNull
  private ClosePortType getPort() throws Exception {
    // A new locator is made on each call; when the developer flag is on, AxisXmlFileLogHandler is
    // attached to it before the port is created from it.
    CloseServiceLocator service = new CloseServiceLocator();
    if (ApplicationProvider.getInstance().getApplication().isDeveloperFlagOn()) {
      AxisXmlFileLogHandler.attach(service);
    }
    return service.getCloseServicePort(login.integrationData.getURL());
  }

  /**
   * Closes the Ground shipments made up to now.
   *
   * @return the reports and the manifest
   * @throws Exception when FedEx refuses the close
   */
  public GroundCloseReply groundClose() throws Exception {
    GroundCloseRequest request = new GroundCloseRequest();
    request.setWebAuthenticationDetail(login.getWebAuthenticationDetail().forClose());
    request.setClientDetail(login.toCloseClientDetail());
    request.setVersion(new VersionId("clos", 3, 0, 0));
    // The cut-off is the current time, taken when the request is built, so shipments made after
    // this line are outside this close.
    request.setTimeUpToWhichShipmentsAreToBeClosed(Calendar.getInstance());
    GroundCloseReply reply = getPort().groundClose(request);
    checkNotifications(reply.getHighestSeverity(), reply.getNotifications());
    return reply;
  }

  /**
   * Closes the SmartPost shipments of the account's hub.
   *
   * @throws Exception when FedEx refuses the close
   */
  public void closeSmartPostShipDay() throws Exception {
    FedExAccount account = FedExShipModule.getInstance().getFedExAccount();
    SmartPostCloseRequest request = new SmartPostCloseRequest();
    request.setWebAuthenticationDetail(login.getWebAuthenticationDetail().forClose());
    request.setClientDetail(login.toCloseClientDetail());
    request.setVersion(new VersionId("clos", 3, 0, 0));
    request.setHubId(account.getSmartPostHubId());
    request.setPickUpCarrier(CarrierCodeType.FXSP);
    // The destination country is the ISO identifier of the country of the account's effective
    // address.
    request.setDestinationCountryCode(OrderAddressService.getCountry(account.getEffectiveAccountAddress()).getIsoIdentifier());
    SmartPostCloseReply reply = getPort().smartPostClose(request);
    checkNotifications(reply.getHighestSeverity(), reply.getNotifications());
  }

  /**
   * Only the reply's highest severity decides; any severity other than ERROR or FAILURE passes
   * silently. On a failure all messages are joined one per line and the trailing newline is
   * trimmed, so messages "A" and "B" give "A\nB".
   */
  private static void checkNotifications(NotificationSeverityType highestSeverity, Notification[] notifications) throws Exception {
    if (highestSeverity == NotificationSeverityType.ERROR || highestSeverity == NotificationSeverityType.FAILURE) {
      StringBuilder s = new StringBuilder();
      for (Notification n : notifications) {
        s.append(n.getMessage()).append("\n");
      }
      throw new Exception(s.toString().trim());
    }
  }
}
