/*
 * Holds a parcel tracking reply: carrier and numbers, status, ship, update, estimated and actual
 * delivery dates and times, delivery details, weight, both addresses and the list of scan events.
 */
package com.selsavio.cordage.pitneybowes.response;

import com.selsavio.cordage.pitneybowes.model.Address;
import com.selsavio.cordage.pitneybowes.model.ScanDetails;
import com.selsavio.cordage.pitneybowes.types.CarrierType;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingResponse {

  @Nullable
  public String packageCount;
  /**
   * The only field marked not-null; every other field may be absent.
   */
  @NotNull
  public CarrierType carrier;
  @Nullable
  public String trackingNumber;
  @Nullable
  public String referenceNumber;
  @Nullable
  public String status;
  @Nullable
  public DBDate updatedDate;
  @Nullable
  public DBTimeOfDay updatedTime;
  @Nullable
  public DBDate shipDate;
  @Nullable
  public DBDate estimatedDeliveryDate;
  @Nullable
  public DBTimeOfDay estimatedDeiverytTime;
  @Nullable
  public DBDate deliveryDate;
  @Nullable
  public DBTimeOfDay deliveryTime;
  @Nullable
  public String deliveryLocation;
  @Nullable
  public String deliveryLocationDescription;
  @Nullable
  public String signedBy;
  /**
   * Weight is kept as text, with its unit in weightOUM.
   */
  @Nullable
  public String weight;
  @Nullable
  public String weightOUM;
  /**
   * Reattempt date is plain text, unlike the other dates, while its time uses DBTimeOfDay.
   */
  @Nullable
  public String reattemptDate;
  @Nullable
  public DBTimeOfDay reattemptTime;
  @Nullable
  public Address destinationAddress;
  @Nullable
  public Address senderAddress;
  @Nullable
  public ArrayList<ScanDetails> scanDetailsList;
}
