/*
 * Defines order inspector rows that show and edit USPS per-order options. One row offers the
 * confirmation type as a drop-down of strings, and four rows hold boolean flags. Each row reads
 * and writes through USPSOrderOptions on the row's current order. Editability comes from the
 * order's effective ship type: the address service row is editable unless the type is express,
 * while the flat rate, no weekend and no holiday rows are editable only for express.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.util.inspector.OrderInspectorRow;
import com.selsavio.orders.CoreOrderService;

import org.jetbrains.annotations.NotNull;

public class USPSConfigPerOrderRows {
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Per-Order Configuration Rows
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public static class OrderInspectorRowConfirmationType extends OrderInspectorRow {

    @Override
    public @NotNull String getName() {
      return "Confirmation Type";
    }

    public Class getValueClass() {
      return String.class;
    }

    /**
     * Returns the confirmation type as a string, matching getValueClass.
     */
    public Object getValue() {
      return USPSOrderOptions.getConfirmType(getOrder());
    }

    public boolean isEditableSpecific() {
      return true;
    }

    public void setValue(Object value) {
      // Casts to String, so any other value type throws ClassCastException.
      USPSOrderOptions.setConfirmType(getOrder(), (String)value);
    }

    @Override
    public String[] getDropDownChoices() {
      // Choices come from USPSConfirmTypes, and isReadOnlyDropDown returns true for this row.
      return USPSOrderOptions.USPSConfirmTypes.getValues();
    }

    @Override
    public boolean isReadOnlyDropDown() {
      return true;
    }

    @Override
    public String getToolTip() {
      return "Choosing \"Delivery Confirmation\" will waive the signature requirement for delivery.";
    }
  }

  public static class OrderInspectorRowAddressService extends OrderInspectorRow {

    @Override
    public String getName() {
      return "Address Service Requested";
    }

    public Class getValueClass() {
      return Boolean.class;
    }

    public Object getValue() {
      return USPSOrderOptions.isAddressServiceRequested(getOrder());
    }

    public boolean isEditableSpecific() {
      // This is the inverse of the three express-only rows, so the row locks exactly when the
      // effective ship type is express.
      return !CoreOrderService.getEffectiveShipType(getOrder()).equals(USPSShipType.EXPRESS);
    }

    public void setValue(Object value) {
      // Casts to Boolean, matching getValueClass, so a non-Boolean value throws
      // ClassCastException.
      USPSOrderOptions.setAddressServiceRequested(getOrder(), (Boolean)value);
    }

  }

  public static class OrderInspectorRowFlatRate extends OrderInspectorRow {

    @Override
    public String getName() {
      return "Flat Rate";
    }

    public Class getValueClass() {
      return Boolean.class;
    }

    public Object getValue() {
      return USPSOrderOptions.isFlatRate(getOrder());
    }

    public boolean isEditableSpecific() {
      // Editable only when the effective ship type is express, using the same test as the no
      // weekend and no holiday rows.
      return CoreOrderService.getEffectiveShipType(getOrder()).equals(USPSShipType.EXPRESS);
    }

    public void setValue(Object value) {
      USPSOrderOptions.setFlatRate(getOrder(), (Boolean)value);
    }
  }

  public static class OrderInspectorRowNoWeekend extends OrderInspectorRow {

    @Override
    public String getName() {
      return "No Weekend Delivery";
    }

    public Class getValueClass() {
      return Boolean.class;
    }

    public Object getValue() {
      return USPSOrderOptions.isNoWeekend(getOrder());
    }

    public boolean isEditableSpecific() {
      // Compares the effective type with equals, so any other ship type, express or not USPS,
      // leaves the row read-only.
      return CoreOrderService.getEffectiveShipType(getOrder()).equals(USPSShipType.EXPRESS);
    }

    public void setValue(Object value) {
      USPSOrderOptions.setNoWeekend(getOrder(), (Boolean)value);
    }
  }

  public static class OrderInspectorRowNoHoliday extends OrderInspectorRow {

    @Override
    public String getName() {
      return "No Holiday Delivery";
    }

    public Class getValueClass() {
      return Boolean.class;
    }

    public Object getValue() {
      return USPSOrderOptions.isNoHoliday(getOrder());
    }

    public boolean isEditableSpecific() {
      // Shares the express-only rule, so switching an order to express unlocks all three rows
      // together.
      return CoreOrderService.getEffectiveShipType(getOrder()).equals(USPSShipType.EXPRESS);
    }

    public void setValue(Object value) {
      USPSOrderOptions.setNoHoliday(getOrder(), (Boolean)value);
    }
  }
}
