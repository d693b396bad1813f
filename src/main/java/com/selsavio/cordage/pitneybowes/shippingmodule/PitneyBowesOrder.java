/*
 * Wraps an Order to read and write Pitney Bowes options kept in its custom fields under fixed
 * keys. Getters wrap the stored text in DBString or DBBoolean; setters store the value's text
 * form. The induction postal code has a getter only.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class PitneyBowesOrder {
  public static final String CUSTOM_INDUCTION_POSTALCODE = "_PITNEYBOWES_INDUCTION_POSTALCODE";
  @NotNull
  private final Order self;
  /**
   * Private, unlike the other keys, so outside code reaches this field only through its accessors.
   */
  private static final String IMPORTER_CUSTOMS_REFERENCE = "PITNEYBOWES_IMPORTER_CUSTOMS_REFERENCE";
  public static final String CUSTOM_HOLIDAY_DELIVERY = "PITNEYBOWES_HOLIDAY_DELIVERY";
  public static final String CUSTOM_SUNDAY_DELIVERY = "PITNEYBOWES_SUNDAY_DELIVERY";

  /**
   * Keeps a reference to the given order; every accessor reads or writes that order directly.
   */
  public PitneyBowesOrder(@NotNull final Order self) {
    this.self = self;
  }

  @NotNull
  public Order getOrder() {
    return self;
  }

  @NotNull
  public DBString getInductionPostalCode() {
    return DBString.of(self.getCustom(CUSTOM_INDUCTION_POSTALCODE));
  }

  @NotNull
  public DBString getImporterCustomsReference() {
    return DBString.of(self.getCustom(IMPORTER_CUSTOMS_REFERENCE));
  }

  public void setImporterCustomsReference(@NotNull DBString importerCustomsReference) {
    self.setCustom(IMPORTER_CUSTOMS_REFERENCE, importerCustomsReference.toString(null));
  }

  @NotNull
  public DBBoolean isHolidayDelivery() {
    return DBBoolean.of(self.getCustom(CUSTOM_HOLIDAY_DELIVERY));
  }

  public void setHolidayDelivery(@NotNull DBBoolean value) {
    // The value is written through toString(null), the form isHolidayDelivery parses back.
    self.setCustom(CUSTOM_HOLIDAY_DELIVERY, value.toString(null));
  }

  @NotNull
  public DBBoolean isSundayDelivery() {
    return DBBoolean.of(self.getCustom(CUSTOM_SUNDAY_DELIVERY));
  }

  public void setSundayDelivery(@NotNull DBBoolean value) {
    self.setCustom(CUSTOM_SUNDAY_DELIVERY, value.toString(null));
  }
}
