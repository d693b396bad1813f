/*
 * Holds the reply to a shipment cancellation: carrier, tracking number, charge, status and who
 * initiated it.
 */
package com.selsavio.cordage.pitneybowes.response;

import com.selsavio.cordage.pitneybowes.types.CancelInitiator;
import com.selsavio.cordage.pitneybowes.types.CarrierType;
import com.selsavio.cordage.pitneybowes.types.Status;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CancelShipmentResponse {
  //sample json
  // {"parcelTrackingNumber":"9335000099599906553100",
  // "carrier":"ups",
  // "totalCarrierCharge":13.39,
  // "cancelInitiator":null,
  // "status":"Off - Success"}
  //
  // {"parcelTrackingNumber":"9327011189904298143886",
  // "carrier":"usps_usfc",
  // "totalCarrierCharge":1.59,
  // "cancelInitiator":null,
  // "status":"Off - Initiated"}

  @NotNull
  public CarrierType carrier;
  /**
   * Kept as BigDecimal so a charge such as 13.39 stays exact.
   */
  @Nullable
  public BigDecimal totalCarrierCharge;
  @Nullable
  public String parcelTrackingNumber;
  /**
   * Marked not-null, unlike the tracking number, charge and initiator, which may be absent; the
   * samples show the initiator as null.
   */
  @NotNull
  public Status status;
  @Nullable
  public CancelInitiator cancelInitiator;
}
