package com.selsavio.cordage.plugins;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.voiding.VoidException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the "shipping" portion of a shipment.
 */
public interface Shipper {
  /**
   * Returns a ShipType array for this plugin. For example : In the USPS there are ShipTypes
   * like { "FEDEX PRIORITY OVERNIGHT", "FEDEX 2 DAY", "FEDEX GROUND" or something like
   * { "USPS PRIORITY MAIL", "USPS EXPRESS", "USPS FIRST-CLASS MAIL"}.
   * @param order The order that we need shipTypes for. Some module may know that a
   * certain order cannot use certain ship types (like FedEx International for a domestic order)
   * In that case, one can be selected.
   */
  @Nullable public ShipType[] getShipTypes(Order order);

  /**
   * Returns a ShipType array for this plugin for all orders.
   * Thus, UI features like bulk order filter combo-box can populate itself
   * without requiring an Order object.
   */
  @Nullable public ShipType[] getAllShipTypes();

  /**
   * Neither overload declares nullness, so callers should not assume a non-null array.
   */
  public String[] getPackageTypes();

  /**
   * This is the order-specific variant of getPackageTypes.
   */
  public String[] getPackageTypes(Order order);
  
  @NotNull public DeliveryConfirmationType getDeliveryConfirmation(@NotNull OrderBox box);

  /**
   * Returns the account to use for the current ship process. It is
   * up to implementations to decide how to select an account.
   */
  public Account getActiveAccount();

  /**
   * Declared to throw Exception so implementations may throw anything. The suppression silences
   * the IDE inspection for implementations that throw nothing.
   */
  @SuppressWarnings("RedundantThrows")
  public boolean shipImpl(Order order) throws Exception;

  /**
   * A failure to void is reported only as VoidException.
   */
  @SuppressWarnings("RedundantThrows")
  public void voidImpl(Order order) throws VoidException;

  @NotNull public DeliveryConfirmationType[] getDeliveryConfirmationTypes(@NotNull final OrderBox orderBox);
}
