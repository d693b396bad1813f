/*
 * Holds a rating reply: the from and to addresses, the parcel, and the list of rates returned.
 */
package com.selsavio.cordage.pitneybowes.response;

import com.selsavio.cordage.pitneybowes.model.Address;
import com.selsavio.cordage.pitneybowes.model.Parcel;
import com.selsavio.cordage.pitneybowes.model.Rate;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class RateShipmentResponse {
  @Nullable
  public Address fromAddress;
  @Nullable
  public Address toAddress;
  @Nullable
  public Parcel parcel;
  /**
   * Null when the reply carries no rates list.
   */
  @Nullable
  public ArrayList<Rate> rates;

}
