/*
 * Runs a time-in-transit lookup for an order and copies the resulting ship times onto its rates.
 * getTimeInTransit configures and sends one request with access data from settings, and returns an
 * empty list when UPS reports failure. applyTimeInTransit then merges those results into the
 * order-level rates and each box's rates. It matches UPS service descriptions to ship type names
 * and finally stores the order rates back.
 */
package com.selsavio.cordage.upsonline.ws.TNT;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.upsonline.ws.AccessRequestDocument;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TimeInTransitService
{
  private boolean isTestEnvironment;

  public TimeInTransitService( boolean isTestEnvironment )
  {
    this.isTestEnvironment = isTestEnvironment;
  }

  /**
   * A failed status or an I/O error yields an empty list rather than an exception, but JAXB errors
   * inside send still propagate as RuntimeException.
   */
  public List<TimeInTransitShipmentInformation> getTimeInTransit( Order order, OrderAddress shipperAddress )
  {
    TimeInTransitRequest timeInTransitRequest = new TimeInTransitRequest( isTestEnvironment );
    timeInTransitRequest.setAccess( AccessRequestDocument.fromSettings() );
    timeInTransitRequest.setAllOrderBoxTimeInTransit( order, shipperAddress );
    timeInTransitRequest.send();
    return timeInTransitRequest.isSuccess()
                                  ? timeInTransitRequest.getTimeInTransitShipmentInformationList()
                                  : Collections.<TimeInTransitShipmentInformation>emptyList();
  }

  /**
   * Each rates list is changed in place and then set back on its holder. The order's own RatesInfo
   * is passed to setOrderRates after all boxes have been updated.
   */
  public void applyTimeInTransit( Order order, List<TimeInTransitShipmentInformation> tnts )
  {
    RatesInfo rateInfo = order.getRates();
    List<Rate> ratesList = rateInfo.getRates();
    mergeTntInfo( ratesList, tnts );
    rateInfo.setRates( ratesList );
    for ( OrderBox box : order.getBoxes() )
    {
      RatesInfo ratesInfo = box.getRates();
      ratesList = ratesInfo.getRates();
      mergeTntInfo( ratesList, tnts );
      ratesInfo.setRates( ratesList );
      box.setRates( ratesInfo );
    }
    CoreOrderService.setOrderRates( order, rateInfo );
  }

  /**
   * A rate whose ship type name matches a result's service description (case ignored) takes that
   * result's non-empty ship time. If several results match, the last one wins. Rates with no
   * match, or only empty ship times, keep their current value. Each rate is written back to its
   * own position, so the list's size and order are unchanged.
   */
  private void mergeTntInfo( @NotNull List<Rate> ratesList, @NotNull List<TimeInTransitShipmentInformation> tnts )
  {
    int index = 0;
    for ( Rate r : ratesList )
    {
      ShipType shipType = r.getShipType();
      for ( TimeInTransitShipmentInformation tnt : tnts )
      {
        if ( tnt.getShipType().equalsIgnoreCase( shipType.getName() ) )
        {
          if ( !tnt.whatisTheShipTime().isEmpty() )
          {
            r.setShipTime( tnt.whatisTheShipTime() );
          }
        }
      }
      ratesList.set( index++, r );
    }
  }


}
