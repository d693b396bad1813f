/*
 * Turns a rate reply into a RatesInfo holding one Rate per service option plus a text of the
 * reply's notices. For each reply detail, parse indexes the rated shipments by rate type and
 * prefers the preferred-account rate over the payor-account rate, taking the package-level figure
 * before the shipment-level one. It copies the charges and a delivery-time text into each Rate. It
 * then joins the messages of warning, error and failure notifications with newlines. Each parse
 * call replaces the result that toRatesInfo returns, so toRatesInfo gives null until parse has run
 * once.
 */
package com.selsavio.cordage.fedex.ws;

import com.fedex.ws.rate.v16.Money;
import com.fedex.ws.rate.v16.Notification;
import com.fedex.ws.rate.v16.NotificationSeverityType;
import com.fedex.ws.rate.v16.RateReply;
import com.fedex.ws.rate.v16.RateReplyDetail;
import com.fedex.ws.rate.v16.RatedShipmentDetail;
import com.fedex.ws.rate.v16.ReturnedRateType;
import com.fedex.ws.rate.v16.TransitTimeType;
import com.selsavio.cordage.fedex.FedExShipType;
import com.selsavio.cordage.fedex.FedExSmartPostShipType;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;

public class RateReplyParser {

  /**
   * Rebuilt from scratch by every parse call; read through toRatesInfo.
   */
  private RatesInfo ratesInfo;
  /**
   * When set before parse, this ship type is given to every rate instead of the type looked up
   * from each detail's service name.
   */
  public FedExSmartPostShipType smartPostShipType;

  public void parse(@NotNull RateReply reply) {
    ratesInfo = new RatesInfo();
    if (reply.getRateReplyDetails() != null) {
      for (RateReplyDetail rateAndServiceOption : reply.getRateReplyDetails()) {
        // Keyed by rate type, so if two shipments in one detail share a type, the later one wins.
        Map<ReturnedRateType, RatedShipmentDetail> shipmentForRateType = new HashMap<>();
        for (RatedShipmentDetail ratedShipment : rateAndServiceOption.getRatedShipmentDetails()) {
          shipmentForRateType.put(ratedShipment.getShipmentRateDetail().getRateType(), ratedShipment);
        }
        // Account rate choice: PREFERRED_ACCOUNT_PACKAGE, then PREFERRED_ACCOUNT_SHIPMENT, then
        // PAYOR_ACCOUNT_PACKAGE, then PAYOR_ACCOUNT_SHIPMENT; the first one present is used.
        RatedShipmentDetail payorAccountDetail = shipmentForRateType.get(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE);
        if (payorAccountDetail == null) {
          payorAccountDetail = shipmentForRateType.get(ReturnedRateType.PAYOR_ACCOUNT_SHIPMENT);
        }
        RatedShipmentDetail preferredAccountDetail = shipmentForRateType.get(ReturnedRateType.PREFERRED_ACCOUNT_PACKAGE);
        if (preferredAccountDetail == null) {
          preferredAccountDetail = shipmentForRateType.get(ReturnedRateType.PREFERRED_ACCOUNT_SHIPMENT);
        }
        final RatedShipmentDetail payorAccount = payorAccountDetail;
        RatedShipmentDetail ratedAccount = preferredAccountDetail;

        RatedShipmentDetail shipment = ratedAccount != null ? ratedAccount : payorAccount;

        // A detail with none of the four rate types adds no rate and raises no error.
        if (shipment != null) {
          ratesInfo.getRates().add(toRate(rateAndServiceOption, shipment));
        }
      }
    }
    // Only warnings, errors and failures are kept here, so info-level notices never reach the
    // error text.
    ratesInfo.setErrors(getAllErrors(reply, new WarningAndErrorNotifications()));
  }

  /**
   * Prices are filled in first, then the ship type and delivery-time text.
   */
  private Rate toRate(RateReplyDetail rateAndServiceOption, RatedShipmentDetail ratedShipment) {
    Rate r = new Rate();
    ratedShipmentToRate(ratedShipment, r);
    serviceDetailsToRate(rateAndServiceOption, r);
    return r;
  }

  private void serviceDetailsToRate(RateReplyDetail serviceDetail, Rate r) {
    if (smartPostShipType != null)
      r.setShipType(smartPostShipType);
    else r.setShipType(FedExShipType.byServiceTypeName(serviceDetail.getServiceType().getValue()));
    // The delivery-time text is chosen by priority: the delivery timestamp, then the transit time
    // (widened to a range when a maximum is known), then the delivery weekday; with none of these
    // it stays empty.
    String shipTime = "";
    if (serviceDetail.getDeliveryTimestamp() != null) {
      // Formatted as day and short month in the JVM's default locale and time zone.
      shipTime = new SimpleDateFormat("dd MMM").format(serviceDetail.getDeliveryTimestamp().getTime());
    } else if (serviceDetail.getTransitTime() != null) {
      shipTime = ShipService.getHumanReadable(serviceDetail.getTransitTime().toString());
      // The detail's own maximum transit time wins; otherwise the first commit detail's maximum is
      // used, if any commit details exist.
      TransitTimeType maxTransitTime = serviceDetail.getMaximumTransitTime() == null
              ? (serviceDetail.getCommitDetails() != null && serviceDetail.getCommitDetails().length > 0
                  ? serviceDetail.getCommitDetails(0).getMaximumTransitTime()
                  : null)
              : serviceDetail.getMaximumTransitTime();
      if (maxTransitTime != null) {
        // The word "days" is stripped from the lowercased text, so "Four Days" becomes "four",
        // before the word is turned into a number.
        String maxTime = ShipService.getHumanReadable(maxTransitTime.toString()).toLowerCase().replace("days", "").trim();
        String minTime = ShipService.getHumanReadable(serviceDetail.getTransitTime().toString()).toLowerCase().replace("days", "").trim();
        // Gives "min-max Days" from the converted minimum and maximum words, replacing the single
        // transit-time text set above.
        shipTime = CoreUtil.convertWordToNumber(minTime)
                + "-" + CoreUtil.convertWordToNumber(maxTime) + " Days";
      }
    } else if (serviceDetail.getDeliveryDayOfWeek() != null) {
      shipTime = ShipService.getHumanReadable(serviceDetail.getDeliveryDayOfWeek().toString());
    }
    r.setShipTime(DBString.of(shipTime));
  }

  /**
   * Fills Rate.basePrice from the base charge, addedServices from the surcharge total and total
   * from the net charge, all read from the same shipment rate detail.
   */
  private Rate ratedShipmentToRate(RatedShipmentDetail ratedShipment, Rate r) {
    r.setBasePrice(moneyToDBMoney(ratedShipment.getShipmentRateDetail().getTotalBaseCharge()));
    r.setAddedServices(moneyToDBMoney(ratedShipment.getShipmentRateDetail().getTotalSurcharges()));
    r.setTotal(moneyToDBMoney(ratedShipment.getShipmentRateDetail().getTotalNetFedExCharge()));
    return r;
  }

  private DBMoney moneyToDBMoney(Money money) {
    // Keeps the currency next to the amount, so rates in different currencies stay apart.
    return DBMoney.of(money.getAmount(), money.getCurrency());
  }

  public RatesInfo toRatesInfo() {
    return ratesInfo;
  }

  /**
   * Filters the notifications with the given predicate, maps each one to its message and joins the
   * messages with newlines. The result then has every occurrence of the nxgen.crs package prefix
   * removed, so class names inside messages appear without their package.
   */
  public static String getAllErrors(RateReply reply, Predicate whatNotifications) {
    String error = CoreUtil.join(
            CollectionUtils.collect(
                    CollectionUtils.select(
                            Arrays.asList(reply.getNotifications()),
                            whatNotifications
                    ),
                    new MessageOfNotification()), "\n");
    error = error.replaceAll("com\\.fedex\\.nxgen\\.crs\\.v11\\.ientities\\.", "");
    return error;
  }

  private static final class MessageOfNotification implements Transformer {
    @Override public Object transform(Object notification) {
      Notification n = (Notification) notification;
      String message = n.getMessage();
      // Notifications with code "835" get a fixed postal-code mismatch text in place of the
      // message the reply sent.
      message = n.getCode().equals("835") ? "Postal code does not match destination city." : message;
      return message;
    }
  }

  /**
   * Keeps only ERROR and FAILURE notifications.
   */
  public static final class ErrorOrFailureNotifications implements Predicate {
    @Override public boolean evaluate(Object notification) {
      Notification n = (Notification) notification;
      return n.getSeverity() == NotificationSeverityType.ERROR || n.getSeverity() == NotificationSeverityType.FAILURE;
    }
  }

  /**
   * The filter parse uses: ERROR, FAILURE or WARNING.
   */
  public static final class WarningAndErrorNotifications implements Predicate {
    @Override public boolean evaluate(Object notification) {
      Notification n = (Notification) notification;
      return n.getSeverity() == NotificationSeverityType.ERROR || n.getSeverity() == NotificationSeverityType.FAILURE ||
          n.getSeverity() == NotificationSeverityType.WARNING;
    }
  }

  /**
   * Keeps every notification, whatever its severity.
   */
  public static final class AllNotifications implements Predicate {
    @Override public boolean evaluate(Object notification) {
      return true;
    }
  }
}
