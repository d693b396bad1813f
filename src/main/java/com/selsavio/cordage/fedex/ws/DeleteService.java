/*
 * Voids the FedEx packages of an order, sending one request per box through the FedEx Ship
 * service. deleteShipment opens one port for the whole order and skips boxes with no effective
 * tracking number. Each other box gets its own DELETE_ONE_PACKAGE request, and its reply goes to
 * checkNotifications, which throws on an error or failure and posts warnings to the message
 * console. Service and remote failures are wrapped in VoidException, and the loop stops at the
 * first failure, so later boxes are not sent.
 */
package com.selsavio.cordage.fedex.ws;

import com.fedex.ws.ship.v15.DeleteShipmentRequest;
import com.fedex.ws.ship.v15.DeletionControlType;
import com.fedex.ws.ship.v15.Notification;
import com.fedex.ws.ship.v15.NotificationSeverityType;
import com.fedex.ws.ship.v15.ShipPortType;
import com.fedex.ws.ship.v15.ShipServiceLocator;
import com.fedex.ws.ship.v15.ShipmentReply;
import com.fedex.ws.ship.v15.VersionId;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.fedex.FedExOrderBox;
import com.selsavio.cordage.fedex.Login;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.AxisXmlFileLogHandler;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;

import java.rmi.RemoteException;
import java.util.Calendar;

import javax.xml.rpc.ServiceException;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes (voids) the packages of a shipped order through the FedEx Ship service.
 */
public class DeleteService {

  private final Login login;

  public DeleteService(Login login) {
    this.login = login;
  }

  /**
   * Deletes each box's package.
   *
   * @throws VoidException when FedEx refuses to delete one of them
   */
  public void deleteShipment(@NotNull Order o) throws VoidException {
    // When the developer flag is on, AxisXmlFileLogHandler is attached to the locator before the
    // port is created from it.
    ShipServiceLocator service = new ShipServiceLocator();
    if (ApplicationProvider.getInstance().getApplication().isDeveloperFlagOn()) {
      AxisXmlFileLogHandler.attach(service);
    }
    try {
      ShipPortType port = service.getShipServicePort(login.integrationData.getURL());
      for (OrderBox box : o.getBoxes()) {
        // A box with an empty effective tracking number has no package to delete, so no request is
        // sent for it.
        if (CoreOrderBoxService.getEffectiveTrackingNumber(box).isEmpty()) {
          continue;
        }
        DeleteShipmentRequest request = new DeleteShipmentRequest();
        request.setWebAuthenticationDetail(login.getWebAuthenticationDetail().forShip());
        request.setClientDetail(login.toShipClientDetail());
        request.setVersion(new VersionId("ship", 15, 0, 0));
        request.setShipTimestamp(Calendar.getInstance());
        // The tracking id is built by the FedExOrderBox wrapper around this box.
        request.setTrackingId(new FedExOrderBox(box).getTrackingId().toTrackingId());
        // Asks for only this box's package to be deleted, one package per request.
        request.setDeletionControl(DeletionControlType.DELETE_ONE_PACKAGE);
        checkNotifications(o, port.deleteShipment(request));
      }
    } catch (ServiceException e) {
      throw new VoidException(e);
    } catch (RemoteException e) {
      throw new VoidException(e);
    }
  }

  /**
   * Each notification's own severity is checked in order. The first ERROR or FAILURE throws with
   * that single message, and warnings met before it have already been posted to the console.
   */
  private void checkNotifications(@NotNull Order o, @NotNull ShipmentReply reply) throws VoidException {
    for (Notification n : reply.getNotifications()) {
      if (n.getSeverity() == NotificationSeverityType.ERROR || n.getSeverity() == NotificationSeverityType.FAILURE) {
        throw new VoidException(n.getMessage());
      }
      if (n.getSeverity() == NotificationSeverityType.WARNING) {
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", "FedEx",
            MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(o, n.getMessage()));
      }
    }
  }
}
