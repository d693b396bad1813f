/*
 * Builds a fixed catalog of named order columns, each VirtualField pairing a display name with up
 * to five optional extractors: whole order, order with RSMap options, box plus item index, box
 * plus item index with options, and a CSV-only order formatter. Callers pick the getValueFrom
 * overload that matches their context, and when its extractor is absent it returns null instead of
 * falling back to another one. getCsvValueFrom turns results into strings, with null becoming
 * empty, and only the plain order path prefers the CSV formatter. isItemField and the two
 * configurable checks report which paths a field supports, and allFields gathers every
 * VirtualField constant.
 */
package com.selsavio.cordage.data.virtualfields;

import com.selsavio.cordage.config.PreferencesProvider;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.mapwizard.RSMap;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.tablestorage.ExportOrderMap;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.RsProvider;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddressFieldDescriptions;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderFieldDescriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A concrete set of formatting functions attached to a display name.
 */
public class VirtualField {
    /**
     * Display format with a 12-hour clock, an AM/PM marker and a short zone name. The zone is read
     * once with DateTimeZone.getDefault() when the class initializes, so a later change to the JVM
     * default zone does not affect this formatter.
     */
    public static final DateTimeFormatter DATE_TIME_DISPLAY_FORMAT = DateTimeFormat.forPattern("MMM dd, yyyy hh:mm:ss a zzz").withZone(DateTimeZone.getDefault());
    /**
     * Medium-style date and time formatters follow Joda's locale rules for medium style, so
     * display output for the date-only and time-only columns can differ by locale. The CSV paths
     * use Order's import/export formats instead.
     */
    public static final DateTimeFormatter DATE_ONLY_DISPLAY_FORMAT = DateTimeFormat.mediumDate();
    public static final DateTimeFormatter TIME_ONLY_DISPLAY_FORMAT = DateTimeFormat.mediumTime();

    /**
     * Has no extractors, so every getValueFrom overload returns null for it and every
     * getCsvValueFrom overload returns an empty string.
     */
    public static final VirtualField ORDER_ISSUES = new VirtualField("");
    public static final VirtualField HAS_SHIPPED = new VirtualField("Shipped", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Returns the accessor's raw value without toString, unlike the FieldDescription
            // constructor, which always stringifies.
            return OrderFieldDescriptions.shippedField.getAccessor().getValue(o);
        }
    });
    /**
     * Uses the FieldDescription constructor, so the value is the accessor's result converted with
     * toString.
     */
    public static final VirtualField PRIMARY_ID = new VirtualField("Primary ID", OrderFieldDescriptions.primaryId);
    public static final VirtualField ORDER_NUMBER = new VirtualField("Order #", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            DBLong i = o.getOrderNumberEffective();
            // Uses the effective order number, and shows "?" when it is unset rather than an empty
            // cell.
            return i.isSet() ? i.toString() : "?";
        }
    });

    /**
     * The address-level company description is combined through in(...) with the order's
     * shipping-address description, and the result is read and stringified by the FieldDescription
     * constructor. The other SHIP_TO_ and BILL_TO_ description-based fields follow the same
     * pattern.
     */
    public static final VirtualField SHIP_TO_COMPANY = new VirtualField("Ship To Company", OrderAddressFieldDescriptions.companyFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));

    public static final VirtualField SHIP_TO = new VirtualField("Ship To", new OrderFunction() {
        @Override
        public Object apply(Order t) {
            // Produces the same value as SHIP_TO_NAME; the two constants differ only in display
            // name.
            return t.getShippingAddress().getName().toString();
        }
    });

    public static final VirtualField SHIP_TO_EMAIL = new VirtualField("Ship To Email", OrderAddressFieldDescriptions.emailFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));
    public static final VirtualField SHIP_TO_ADDRESS_1 = new VirtualField("Ship To Address 1", OrderAddressFieldDescriptions.addressFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));
    public static final VirtualField SHIP_TO_ADDRESS_2 = new VirtualField("Ship To Address 2", OrderAddressFieldDescriptions.addressAptFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));
    public static final VirtualField SHIP_TO_CITY = new VirtualField("Ship To City", OrderAddressFieldDescriptions.cityFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));

    public static final VirtualField SHIP_TO_STATE = new VirtualField("Ship To State", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Goes through OrderAddressService.getStateAbbreviated instead of the raw state field.
            // BILL_TO_STATE reads the raw billing state description, so the two state columns can
            // be formatted differently.
            return OrderAddressService.getStateAbbreviated(o.getShippingAddress()).toString();
        }
    });

    public static final VirtualField SHIP_TO_ZIP = new VirtualField("Ship To ZIP", OrderAddressFieldDescriptions.zipFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));
    public static final VirtualField SHIP_TO_COUNTRY = new VirtualField("Ship To Country", OrderAddressFieldDescriptions.countryFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));
    public static final VirtualField SHIP_TO_PHONE = new VirtualField("Ship To Phone", OrderAddressFieldDescriptions.phoneFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription));
    public static final VirtualField SHIP_TO_NAME = new VirtualField("Ship To Name", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return o.getShippingAddress().getName().toString();
        }
    });

    public static final VirtualField BILL_TO = new VirtualField("Bill To", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Same value as BILL_TO_NAME under a different display name.
            return o.getBillingAddress().getName().toString();
        }
    });
    public static final VirtualField BILL_TO_PHONE = new VirtualField("Bill To Phone", OrderAddressFieldDescriptions.phoneFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_ZIP = new VirtualField("Bill To Zip", OrderAddressFieldDescriptions.zipFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_COMPANY = new VirtualField("Bill To Company", OrderAddressFieldDescriptions.companyFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_NAME = new VirtualField("Bill To Name", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return o.getBillingAddress().getName().toString();
        }
    });
    public static final VirtualField BILL_TO_ADDRESS_1 = new VirtualField("Bill To Address 1", OrderAddressFieldDescriptions.addressFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_ADDRESS_2 = new VirtualField("Bill To Address 2", OrderAddressFieldDescriptions.addressAptFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_CITY = new VirtualField("Bill To City", OrderAddressFieldDescriptions.cityFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_STATE = new VirtualField("Bill To State", OrderAddressFieldDescriptions.stateFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_COUNTRY = new VirtualField("Bill To Country", OrderAddressFieldDescriptions.countryFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));
    public static final VirtualField BILL_TO_EMAIL = new VirtualField("Bill To Email", OrderAddressFieldDescriptions.emailFieldDescription.in(OrderFieldDescriptions.billingAddressFieldDescription));

    public static final VirtualField ORDER_DATE = new VirtualField("Order Date", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Display path: the DB date renders with DATE_TIME_DISPLAY_FORMAT and falls back to
            // "Unknown" when it has no value.
            return o.getOrderDBDate().toString(DATE_TIME_DISPLAY_FORMAT, "Unknown");
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            // CSV path reads the raw millisecond value, where -1 marks a missing date, and writes
            // an empty cell instead of "Unknown". As a result, an order without a date shows
            // "Unknown" on screen but exports as an empty CSV cell.
            return (o.getOrderDate() != -1) ? Order.importExportTimeFormat.format(new Date(o.getOrderDate())) : "";
        }
    });

    public static final VirtualField ORDER_DATE_DATE_ONLY = new VirtualField("Order Date (Date Only)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            try {
                // Both a thrown DBUnsetException and a null DateTime mean there is no order date,
                // and each yields an empty string.
                DateTime dateTime = o.getOrderDBDate().asDateTime();
                return (dateTime != null) ? dateTime.toString(DATE_ONLY_DISPLAY_FORMAT) : "";
            } catch (DBUnsetException e) {
                return "";
            }
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            try {
                // Same null and unset handling as the display path, but formatted with the
                // import/export date-only pattern so CSV output does not depend on locale.
                DateTime dateTime = o.getOrderDBDate().asDateTime();
                return (dateTime != null) ? dateTime.toString(Order.importExportTimeFormatOnlyDate) : "";
            } catch (DBUnsetException e) {
                return "";
            }
        }
    });

    public static final VirtualField ORDER_DATE_TIME_ONLY = new VirtualField("Order Date (Time Only)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            try {
                DateTime dateTime = o.getOrderDBDate().asDateTime();
                return (dateTime != null) ? dateTime.toString(TIME_ONLY_DISPLAY_FORMAT) : "";
            } catch (DBUnsetException e) {
                return "";
            }
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            try {
                DateTime dateTime = o.getOrderDBDate().asDateTime();
                // Uses the import/export time-only pattern; unset or null dates give an empty
                // cell.
                return (dateTime != null) ? dateTime.toString(Order.importExportTimeFormatOnlyTime) : "";
            } catch (DBUnsetException e) {
                return "";
            }
        }
    });

    public static final VirtualField IS_ALREADY_IMPORTED = new VirtualField("Imported", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Counts as imported when the order sits outside the default namespace or is archived;
            // only an unarchived order in the default namespace shows "No".
            return ((!o.isDefaultNamespace()) || (o.isArchived())) ? "Yes" : "No";
        }
    });

    public static final VirtualField IMPORT_DATE = new VirtualField("Import Time", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Display falls back to "Unknown", while the CSV function below writes an empty cell
            // for an unset import time.
            return o.getImportDBDate().toString(DATE_TIME_DISPLAY_FORMAT, "Unknown");
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            try {
                return Order.importExportTimeFormat.format(o.getImportTime().asDate());
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    });

    public static final VirtualField IMPORT_DATE_DATE_ONLY = new VirtualField("Import Time (Date Only)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            try {
                // new DateTime(Date) places the instant in the JVM default zone before the medium
                // date style is applied. An unset import time throws DBUnsetException, which
                // becomes an empty string.
                return new DateTime(o.getImportTime().asDate()).toString(DATE_ONLY_DISPLAY_FORMAT);
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            try {
                return new DateTime(o.getImportTime().asDate()).toString(Order.importExportTimeFormatOnlyDate);
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    });

    public static final VirtualField IMPORT_DATE_TIME_ONLY = new VirtualField("Import Time (Time Only)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            try {
                return new DateTime(o.getImportTime().asDate()).toString(TIME_ONLY_DISPLAY_FORMAT);
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(Order o) {
            try {
                return new DateTime(o.getImportTime().asDate()).toString(Order.importExportTimeFormatOnlyTime);
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    });

    public static final VirtualField SHIP_DATE = new VirtualField("Ship Time", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Checks isSet first so an order without a ship time reads "Not Shipped". "Unknown"
            // only appears when the time is set but the DB date still cannot be rendered.
            return o.getShipTime().isSet() ? o.getShipDBDate().toString(DATE_TIME_DISPLAY_FORMAT, "Unknown") : "Not Shipped";
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            try {
                // An unset ship time throws from asDate and exports as an empty cell, not as "Not
                // Shipped".
                return Order.importExportTimeFormat.format(o.getShipTime().asDate());
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    });

    public static final VirtualField FUTURE_SHIP_DATE = new VirtualField("Future Ship Time", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Future ship time uses the same "Unknown" fallback as the order date; there is no
            // "Not Shipped" style wording here.
            return o.getFutureShipDBDate().toString(DATE_TIME_DISPLAY_FORMAT, "Unknown");
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            try {
                return Order.importExportTimeFormat.format(o.getFutureShipTime().asDate());
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    });

    public static final VirtualField SHIP_DATE_DATE_ONLY = new VirtualField("Ship Time (Date Only)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Relies on getShipDateTime returning null for a missing ship time, whereas
            // SHIP_DATE_TIME_ONLY below detects the same case through DBUnsetException.
            DateTime dateTime = o.getShipDateTime();
            return (dateTime != null) ? dateTime.toString(DATE_ONLY_DISPLAY_FORMAT) : "";
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            DateTime dateTime = o.getShipDateTime();
            return (dateTime != null) ? dateTime.toString(Order.importExportTimeFormatOnlyDate) : "";
        }
    });

    public static final VirtualField SHIP_DATE_TIME_ONLY = new VirtualField("Ship Time (Time Only)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            try {
                // Time-only counterpart of the ship date; an unset ship time is caught and shown
                // as empty.
                return new DateTime(o.getShipTime().asDate()).toString(TIME_ONLY_DISPLAY_FORMAT);
            } catch (DBUnsetException ex) {
                return "";
            }
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            try {
                return new DateTime(o.getShipTime().asDate()).toString(Order.importExportTimeFormatOnlyTime);
            } catch (DBUnsetException e) {
                return "";
            }
        }
    });

    public static final VirtualField SHIP_VIA = new VirtualField("Ship Via", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Both SHIP_VIA and SHIP_TYPE stringify the service results; SHIPPING_METHOD below
            // combines the same two values.
            return CoreOrderService.getModulesShipVia(o).toString();
        }
    });

    public static final VirtualField SHIP_TYPE = new VirtualField("Ship Type", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return CoreOrderService.getDisplayShipType(o).toString();
        }
    });

    public static final VirtualField SHIPPING_METHOD = new VirtualField("Shipping Method", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Only the first space-separated word of ship via is kept. With ship via "Alpha
            // Express" and ship type "Alpha Ground", "Alpha" is contained, so the result is just
            // "Alpha Ground". With ship type "Ground", the result is "Alpha Ground" built by
            // prefixing the word.
            String shipVia = CoreOrderService.getModulesShipVia(o).toString().split(" ")[0];
            String shipType = CoreOrderService.getDisplayShipType(o).toString();
            return shipType.contains(shipVia) ? shipType : (shipVia + " " + shipType);
        }
    });

    public static final VirtualField SHIPPED_WITH_ACCOUNT = new VirtualField("Shipper Account", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Raw value, not stringified; CSV output comes from toString in getCsvValueFrom.
            return o.getShippedWithAccount();
        }
    });

    public static final VirtualField SHIPPER = new VirtualField("Shipper", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Reads the ship-via provider through a getter rather than a field accessor, then
            // stringifies it.
            return OrderFieldDescriptions.shipViaProviderGetter.getValue(o).toString();
        }
    });

    public static final VirtualField DELIVERY_CONFIRMATION = new VirtualField("Delivery Confirmation", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Only the first box is checked, so an order with several boxes reports just box 0's
            // confirmation type. With no box, the field is "N".
            OrderBox box = ((Order) o).getBox(0);
            // "Y" only for NO_SIGNATURE_REQUIRED. Since a box has one confirmation type, at most
            // one of this field, SIGNATURE_REQUIRED and ADULT_SIGNATURE_REQUIRED is "Y" for a
            // given order.
            return (box != null && box.getShipOptions().getConfirmationType() == DeliveryConfirmationType.NO_SIGNATURE_REQUIRED) ? "Y" : "N";
        }
    });

    public static final VirtualField SIGNATURE_REQUIRED = new VirtualField("Signature Required", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            OrderBox box = ((Order) o).getBox(0);
            return (box != null && box.getShipOptions().getConfirmationType() == DeliveryConfirmationType.SIGNATURE_REQUIRED) ? "Y" : "N";
        }
    });

    public static final VirtualField ADULT_SIGNATURE_REQUIRED = new VirtualField("Adult Signature Required", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            OrderBox box = ((Order) o).getBox(0);
            return (box != null && box.getShipOptions().getConfirmationType() == DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED) ? "Y" : "N";
        }
    });

    public static final VirtualField BOX_COUNT = new VirtualField("Boxes", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Returns an Integer, the length of the boxes array, so an order with no boxes gives
            // 0.
            return o.getBoxes().length;
        }
    });

    public static final VirtualField ITEM_COUNT = new VirtualField("# Items", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Order-level value is the summed item quantity; the per-item function below gives one
            // item's quantity.
            return o.getItemQuantityCount();
        }
    }, new BoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item) {
            // Item indices past the end of the box's items give null, which getCsvValueFrom
            // renders as an empty cell, so callers can walk a fixed number of item rows per box.
            // Every other per-item field here uses the same bound check.
            return (item < box.getItemsBag().size()) ? box.getItem(item).getQuantity() : null;
        }
    });

    public static final VirtualField TOTAL = new VirtualField("Total Sale", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Display text uses "N/A" when the total has no value; the CSV function writes only
            // the amount with an empty fallback, and the currency is exported separately through
            // TOTAL_CURRENCY.
            return CoreOrderService.getCalculatedTotal(o).toString("N/A");
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            return CoreOrderService.getCalculatedTotal(o).getAmountString("");
        }
    });

    public static final VirtualField TOTAL_CURRENCY = new VirtualField("Total Sale Currency", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Returns the currency object directly; CSV output is its toString.
            return CoreOrderService.getCalculatedTotal(o).getCurrency();
        }
    });

    public static final VirtualField SHIP_COST = new VirtualField("Ship Cost", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Display and CSV follow the same split as TOTAL: full string on screen, bare amount
            // with an empty fallback in CSV, and currency in SHIP_COST_CURRENCY.
            return o.getEffectiveShipCost().toString();
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            return o.getEffectiveShipCost().getAmountString("");
        }
    });

    public static final VirtualField SHIP_COST_CURRENCY = new VirtualField("Ship Cost Currency", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return o.getEffectiveShipCost().getCurrency();
        }
    });

    public static final VirtualField TO_SHIP = new VirtualField("Ship It", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Raw accessor value, like HAS_SHIPPED, so boolean-like values reach callers
            // unconverted.
            return OrderFieldDescriptions.toShipField.getAccessor().getValue(o);
        }
    });

    public static final VirtualField VALIDATED = new VirtualField("Validated", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // True only when both the shipping and the from address are validated;
            // booleanValue(false) treats an unset flag as not validated.
            return o.getShippingAddress().getValidated().booleanValue(false) && o.getFromAddress().getValidated().booleanValue(false);
        }
    });

    public static final VirtualField CALCULATED_WEIGHT = new VirtualField("Calculated Weight", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            try {
                // Formats in the weight unit from the current preferences each time it is called,
                // so changing preferences changes later output. An unset weight gives an empty
                // string.
                return o.getCalculatedWeight().toStringWithUnitDecimals(PreferencesProvider.getInstance().getPreferences().getWeightUnits());
            } catch (DBUnsetException e) {
                return "";
            }
        }
    });

    public static final VirtualField OVERRIDE_WEIGHT = new VirtualField("Override Weight", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            try {
                return o.getOverrideWeight().toStringWithUnitDecimals(PreferencesProvider.getInstance().getPreferences().getWeightUnits());
            } catch (DBUnsetException e) {
                return "";
            }
        }
    });

    public static final VirtualField WHOLE_POUNDS_WEIGHT = new VirtualField("Lbs and Oz (Lbs Part)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            int wholePoundsWeight = 0;
            try {
                // Converts to ounces, rounds to the nearest whole ounce, then integer-divides by
                // 16. For example, 2.99 lb is 47.84 oz, which rounds to 48, and 48 / 16 gives 3.
                // Rounding before dividing keeps this consistent with the ounce column, which
                // shows 0 for the same weight, rather than 2 lb and 16 oz. An unset weight leaves
                // 0.
                wholePoundsWeight = (int) (Math.round(CoreOrderService.getEffectiveWeight(o).asDBDecimal(DBWeight.Unit.LBS).multiply(16).doubleValue()) / 16);
            } catch (DBUnsetException e) {
                // Default value is already set.
            }
            return String.valueOf(wholePoundsWeight);
        }
    });

    public static final VirtualField OUNCES_ABOVE_WHOLE_POUNDS_WEIGHT = new VirtualField("Lbs and Oz (Oz Part)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            DBDecimal poundsWeight = CoreOrderService.getEffectiveWeight(o).asDBDecimal(DBWeight.Unit.LBS);
            DBDecimal wholePoundsWeight = CoreOrderService.getEffectiveWeight(o).asDBDecimal(DBWeight.Unit.LBS).floor();
            int differenceInOunces = 0;
            try {
                // Rounds total ounces and keeps the remainder after whole pounds. For example, 1.3
                // lb is 20.8 oz, which rounds to 21, and 21 % 16 gives 5. Together with the pounds
                // column (21 / 16 = 1), this shows 1 lb 5 oz.
                differenceInOunces = (int) (Math.round(poundsWeight.multiply(16).doubleValue()) % 16);
            } catch (DBUnsetException e) {
                // Default value is already set.
            }
            return String.valueOf(differenceInOunces);
        }
    });

    /**
     * PO number, invoice, references, custom fields and source all use the FieldDescription
     * constructor, so each value is the stringified accessor result.
     */
    public static final VirtualField PO_NUMBER = new VirtualField("PO Number", OrderFieldDescriptions.getPoNumberFieldDescription());
    public static final VirtualField INVOICE_NUMBER = new VirtualField("Invoice #", OrderFieldDescriptions.getInvoiceNumberFieldDescription());
    public static final VirtualField REFERENCE_1 = new VirtualField("Reference 1", OrderFieldDescriptions.getReference1FieldDescription());
    public static final VirtualField REFERENCE_2 = new VirtualField("Reference 2", OrderFieldDescriptions.getReference2FieldDescription());
    public static final VirtualField CUSTOM_FIELD_1 = new VirtualField("Custom Field 1", OrderFieldDescriptions.getCustomField1FieldDescription());
    public static final VirtualField CUSTOM_FIELD_2 = new VirtualField("Custom Field 2", OrderFieldDescriptions.getCustomField2FieldDescription());
    public static final VirtualField CUSTOM_FIELD_3 = new VirtualField("Custom Field 3", OrderFieldDescriptions.getCustomField3FieldDescription());
    public static final VirtualField CUSTOM_FIELD_4 = new VirtualField("Custom Field 4", OrderFieldDescriptions.getCustomField4FieldDescription());
    public static final VirtualField CUSTOM_FIELD_5 = new VirtualField("Custom Field 5", OrderFieldDescriptions.getCustomField5FieldDescription());
    public static final VirtualField SOURCE = new VirtualField("Source", OrderFieldDescriptions.getSourceFieldDescription());
    public static final VirtualField STORE = new VirtualField("Store", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Looks up the store name through the process-wide RsProvider instance at call time.
            return RsProvider.getInstance().getRs().getStoreNameOfOrder(o);
        }
    });
    public static final VirtualField STATUS = new VirtualField("Status", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Only FULFILLED and PARTIALLY_FULFILLED get their own wording; every other status
            // shows "Unfulfilled". Because a Java switch on an enum dereferences its argument, a
            // null status throws NullPointerException.
            switch (o.getShippingStatus()) {
                case FULFILLED:
                    return "Fulfilled";
                case PARTIALLY_FULFILLED:
                    return "Partially Fulfilled";
                default:
                    return "Unfulfilled";
            }
        }
    });
    public static final VirtualField GIFT = new VirtualField("Gift", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return o.getGiftString();
        }
    });
    public static final VirtualField BILLED_SHIP_COST = new VirtualField("Billed Ship Cost", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Same display/CSV split as SHIP_COST, applied to the billed cost instead of the
            // effective cost.
            return o.getBilledShipCost().toString();
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(Order o) {
            return o.getBilledShipCost().getAmountString("");
        }
    });
    public static final VirtualField BILLED_SHIP_COST_CURRENCY = new VirtualField("Billed Ship Cost Currency", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return o.getBilledShipCost().getCurrency();
        }
    });

    public static final VirtualField INSURANCE_VALUE = new VirtualField("Insurance Value", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Uses the effective insured value from CoreOrderService; the currency is exposed
            // separately by INSURANCE_VALUE_CURRENCY.
            return CoreOrderService.getEffectiveInsuredValue(o).toString();
        }
    }, new CsvOrderFunction() {
        @Override
        public String apply(@NotNull Order o) {
            return CoreOrderService.getEffectiveInsuredValue((o)).getAmountString("");
        }
    });
    public static final VirtualField INSURANCE_VALUE_CURRENCY = new VirtualField("Insurance Value Currency", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return CoreOrderService.getEffectiveInsuredValue(o).getCurrency();
        }
    });
    public static final VirtualField THIRD_PARTY_INSURANCE_STATUS = new VirtualField("3rd Party Insurance Status", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Both third-party insurance fields return raw values, which getCsvValueFrom
            // stringifies.
            return o.getThirdPartyInsuranceStatus();
        }
    });
    public static final VirtualField THIRD_PARTY_INSURANCE_ID = new VirtualField("3rd Party Insurance ID", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return o.getThirdPartyInsuranceId();
        }
    });

    public static final VirtualField PRINT_STATUS = new VirtualField("Print Status", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Shows the print date in medium date style, or "Not Printed" when there is no print
            // date.
            return o.getPrintDate().toString(DATE_ONLY_DISPLAY_FORMAT, "Not Printed");
        }
    });

    /**
     * Message is read through the FieldDescription constructor and stringified.
     */
    public static final VirtualField MESSAGE = new VirtualField("Message", OrderFieldDescriptions.messageField);

    public static final VirtualField PRODUCT_DESCRIPTIONS = new VirtualField("Product Descriptions", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Order-level descriptions are built from an item iterator by CoreOrderItemService;
            // per-item rows return a single item's description.
            return CoreOrderItemService.getProductDescriptions(o.itemIterator());
        }
    }, new BoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item) {
            return (item < box.getItemsBag().size()) ? box.getItem(item).getDescription() : null;
        }
    });

    public static final VirtualField PART_NUMBERS = new VirtualField("Part Numbers", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Part numbers are combined by OrderItem.getPartNumbers from the whole item bag, while
            // per-item rows return one part number.
            return OrderItem.getPartNumbers(o.getItemsBag());
        }
    }, new BoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item) {
            return (item < box.getItemsBag().size()) ? box.getItem(item).getPartNumber() : null;
        }
    });

    public static final VirtualField PICK_LOCATIONS = new VirtualField("Pick Locations", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            List<String> locList = new ArrayList<String>();
            for (OrderItem item : o.getItemsBag()) {
                // Items with no effective pick location are skipped rather than adding empty
                // entries to the list.
                if (item.getEffectivePickLocation().isEmpty())
                    continue;
                String loc = item.getEffectivePickLocation().toString();
                // Duplicates are dropped with a linear contains check, which keeps the first
                // occurrence before sorting.
                if (!locList.contains(loc))
                    locList.add(loc);
            }
            // Sorted by String natural order, so the output is case-sensitive and lexicographic.
            // For example, items located at "B2", "A1", an empty location and "B2" yield "A1, B2".
            Collections.sort(locList);
            return CoreUtil.join(locList, ", ");
        }
    }, new BoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item) {
            // Per-item rows return getPickLocation, not the effective pick location used by the
            // order-level function above.
            return (item < box.getItemsBag().size()) ? box.getItem(item).getPickLocation() : null;
        }
    });

    public static final VirtualField PRODUCT_URL = new VirtualField("Product URL", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // URLs and conditions follow the same split: service-built order summaries, and single
            // item values by index.
            return CoreOrderItemService.getProductUrl(o.itemIterator());
        }
    }, new BoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item) {
            return (item < box.getItemsBag().size()) ? box.getItem(item).getUrl() : null;
        }
    });

    public static final VirtualField PRODUCT_CONDITION = new VirtualField("Product Condition", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            return CoreOrderItemService.getProductCondition(o.itemIterator());
        }
    }, new BoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item) {
            return (item < box.getItemsBag().size()) ? box.getItem(item).getCondition() : null;
        }
    });

    public static final VirtualField TRACKING_NUMBERS = new VirtualField("Tracking Number(s)", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            Iterator<OrderBox> i = o.boxIterator();
            String tracks = "";
            boolean gotOne = false;
            while (i.hasNext()) {
                OrderBox ob = i.next();
                // Boxes without an effective tracking number are skipped, so no empty entries or
                // stray separators appear.
                if (!CoreOrderBoxService.getEffectiveTrackingNumber(ob).isSet())
                    continue;
                // The separator goes before every number except the first. For three boxes where
                // only the first and third have tracking numbers T1 and T3, the result is "T1,
                // T3".
                if (gotOne)
                    tracks += ", ";
                tracks += CoreOrderBoxService.getEffectiveTrackingNumber(ob);
                gotOne = true;
            }
            // gotOne distinguishes "no box had a number" from the joined string, giving "Not
            // Generated" in that case.
            return gotOne ? tracks : "Not Generated";
        }
    }, new BoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item) {
            // The item index is ignored, so every item row of a box shows that box's tracking
            // number. A DBString is returned rather than a String, and CSV output relies on its
            // toString.
            DBString trackingNumber = CoreOrderBoxService.getEffectiveTrackingNumber(box);
            return trackingNumber.isSet() ? trackingNumber : DBString.of("Not Generated");
        }
    });

    /**
     * Written as lambdas, which requires OrderFunction and BoxAndItemFunction to be functional
     * interfaces. The two-parameter second lambda can only match BoxAndItemFunction, which selects
     * the (name, order, box) constructor. Each item's price renders with an "N/A" fallback, so the
     * joined list keeps one entry per item.
     */
    public static final VirtualField PRODUCT_PRICE = new VirtualField("Unit Price", o -> o.getItemsBag().stream().map(i -> i.getEffectiveUnitPrice().getAmountString("N/A")).collect(Collectors.joining(", ")), (box, item) -> {
        return item < box.getItemsBag().size() ? box.getItem(item).getEffectiveUnitPrice().getAmountString("N/A") : null;
    });

    public static final VirtualField PRODUCT_WEIGHT = new VirtualField("Unit Weight", new OrderFunction() {
        @Override
        public Object apply(Order o) {
            // Builds one entry per item, including "N/A" for unset weights, so the list positions
            // match the item order.
            ArrayList<String> weightList = new ArrayList<String>();
            DBWeight.Unit unit = PreferencesProvider.getInstance().getPreferences().getWeightUnits();
            for (OrderItem item : o.getItemsBag()) {
                String weight = item.getEffectiveUnitWeight().toStringWithUnitDecimals(unit, "N/A");
                // Appends the unit abbreviation only to real weights, giving "<weight>
                // <abbreviation>"; "N/A" stays bare.
                String weightValue = weight.equals("N/A") ? weight : String.format("%s %s", weight, unit.getAbbreviation());
                weightList.add(weightValue);
            }
            return CoreUtil.join(weightList, ", ");
        }
    }, new ConfigurableOrderFunction() {
        @Override
        public Object apply(Order o, RSMap options) {
            List<String> weightList = new ArrayList<>();
            DBWeight.Unit unit = PreferencesProvider.getInstance().getPreferences().getWeightUnits();
            // An ExportOrderMap supplies its own weight unit, overriding preferences; any other
            // RSMap falls back to the preference unit.
            if (options instanceof ExportOrderMap) {
                unit = ((ExportOrderMap) options).getWeightUnits();
            }
            for (OrderItem item : o.getItemsBag()) {
                String weight = item.getEffectiveUnitWeight().toStringWithUnitDecimals(unit, "N/A");
                String weightValue = weight.equals("N/A") ? weight : String.format("%s %s", weight, unit.getAbbreviation());
                weightList.add(weightValue);
            }
            return CoreUtil.join(weightList, ", ");
        }
    }, new ConfigurableBoxAndItemFunction() {
        @Override
        public Object apply(OrderBox box, Integer item, RSMap options) {
            // The bounds check comes first, so an out-of-range index returns null before any unit
            // lookup.
            if (item >= box.getItemsBag().size()) {
                return null;
            }
            OrderItem orderItem = box.getItem(item);
            DBWeight.Unit unit = PreferencesProvider.getInstance().getPreferences().getWeightUnits();
            // Same unit override as the order-level configurable function, applied per item.
            // PRODUCT_WEIGHT has no plain box function, so isItemField is false for it and its
            // per-item values are reachable only through the options overloads.
            if (options instanceof ExportOrderMap) {
                unit = ((ExportOrderMap) options).getWeightUnits();
            }
            String weightString = orderItem.getEffectiveUnitWeight().toStringWithUnitDecimals(unit, "N/A");
            return weightString.equals("N/A") ? weightString : String.format("%s %s", weightString, unit.getAbbreviation());
        }
    });

    /**
     * Name shown to users; the only value every field is given.
     */
    @NotNull
    protected final String displayName;

    /**
     * Used by getValueFrom(Order) and, when getCsvValueFromOrder is null, by
     * getCsvValueFrom(Order).
     */
    @Nullable
    protected final OrderFunction getValueFromOrder;

    /**
     * Used only by the options overloads; isOrderConfigurable reports whether it exists.
     */
    @Nullable
    protected final ConfigurableOrderFunction getValueFromOrderWithOptions;

    /**
     * Per-item extractor. A non-null value is what makes isItemField return true.
     */
    @Nullable
    protected final BoxAndItemFunction getValueFromBox;

    /**
     * Per-item extractor taking options; isBoxItemConfigurable reports whether it exists.
     */
    @Nullable
    protected final ConfigurableBoxAndItemFunction getValueFromBoxWithOptions;

    /**
     * CSV-only formatter. When present, it replaces the stringified display value only for
     * getCsvValueFrom(Order).
     */
    @Nullable
    protected final CsvOrderFunction getCsvValueFromOrder;

    /**
     * Name-only field: every getValueFrom overload returns null.
     */
    public VirtualField(@NotNull String displayName) {
        this(displayName, null, null, null, null, null);
    }

    public VirtualField(@NotNull String displayName, @NotNull final FieldDescription fieldDescription) {
        // Wraps the description's accessor and always calls toString on its result, so these
        // fields yield strings on both the display and the CSV paths.
        this(displayName, new OrderFunction() {
            @Override
            public Object apply(Order o) {
                return fieldDescription.getAccessor().getValue(o).toString();
            }
        });
    }

    public VirtualField(@NotNull String displayName, @NotNull OrderFunction getValueFromOrder) {
        this(displayName, getValueFromOrder, null, null, null, null);
    }

    public VirtualField(@NotNull String displayName, @NotNull OrderFunction getValueFromOrder, @NotNull BoxAndItemFunction getValueFromBox) {
        this(displayName, getValueFromOrder, null, getValueFromBox, null, null);
    }

    /**
     * Creates a field whose per-item values come only from the configurable function; no plain box
     * extractor is set.
     */
    public VirtualField(@NotNull String displayName,
                        @NotNull OrderFunction getValueFromOrder,
                        @NotNull ConfigurableOrderFunction getValueFromOrderWithOptions,
                        @NotNull ConfigurableBoxAndItemFunction getValueFromBoxWithOptions) {
        this(displayName, getValueFromOrder, getValueFromOrderWithOptions, null, getValueFromBoxWithOptions, null);
    }

    public VirtualField(@NotNull String displayName, @NotNull OrderFunction getValueFromOrder, @NotNull CsvOrderFunction getCsvValueFromOrder) {
        this(displayName, getValueFromOrder, null, null, null, getCsvValueFromOrder);
    }

    /**
     * Canonical constructor that every other constructor delegates to; any extractor may be null.
     */
    public VirtualField(@NotNull String displayName,
                        @Nullable OrderFunction getValueFromOrder,
                        @Nullable ConfigurableOrderFunction getValueFromOrderWithOptions,
                        @Nullable BoxAndItemFunction getValueFromBox,
                        @Nullable ConfigurableBoxAndItemFunction getValueFromBoxWithOptions,
                        @Nullable CsvOrderFunction getCsvValueFromOrder) {
        this.displayName = displayName;
        this.getValueFromOrder = getValueFromOrder;
        this.getValueFromOrderWithOptions = getValueFromOrderWithOptions;
        this.getValueFromBox = getValueFromBox;
        this.getValueFromBoxWithOptions = getValueFromBoxWithOptions;
        this.getCsvValueFromOrder = getCsvValueFromOrder;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Object getValueFrom(@NotNull Order o) {
        // Returns null when the field has no plain order extractor.
        return (getValueFromOrder != null) ? getValueFromOrder.apply(o) : null;
    }

    @Nullable
    public Object getValueFrom(@NotNull Order o, @NotNull RSMap options) {
        // Does not fall back to the plain order extractor: a field without a configurable order
        // function, such as PRIMARY_ID, returns null here even though getValueFrom(Order) has a
        // value.
        return (getValueFromOrderWithOptions != null) ? getValueFromOrderWithOptions.apply(o, options) : null;
    }

    @Nullable
    public Object getValueFrom(@NotNull OrderBox box, int item) {
        // The int index is autoboxed to Integer for BoxAndItemFunction. A field without a box
        // extractor returns null for every index.
        return (getValueFromBox != null) ? getValueFromBox.apply(box, item) : null;
    }

    @Nullable
    public Object getValueFrom(@NotNull OrderBox box, int item, @NotNull RSMap options) {
        // Like the order overload with options, this never falls back to the plain box extractor.
        return (getValueFromBoxWithOptions != null) ? getValueFromBoxWithOptions.apply(box, item, options) : null;
    }

    public @NotNull String getCsvValueFrom(@NotNull Order o) {
        // Prefers the CSV formatter. For ORDER_DATE with no date, this gives an empty cell, while
        // getValueFrom shows "Unknown". Fields without a formatter export their display value,
        // with null becoming empty.
        return (getCsvValueFromOrder != null) ? getCsvValueFromOrder.apply(o) : toString(getValueFrom(o));
    }

    private @NotNull String toString(@Nullable Object value) {
        // Maps null to an empty string so CSV cells never contain the text "null".
        return (value != null) ? value.toString() : "";
    }

    public @NotNull String getCsvValueFrom(@NotNull Order o, @NotNull RSMap options) {
        // No CSV formatter is consulted on the options path; the configurable value is stringified
        // directly.
        Object value = getValueFrom(o, options);
        return toString(value);
    }

    public @NotNull String getCsvValueFrom(@NotNull OrderBox box, int item) {
        // Per-item CSV cells are the stringified box value; indices past a box's items come out
        // empty.
        Object value = getValueFrom(box, item);
        return toString(value);
    }

    public @NotNull String getCsvValueFrom(@NotNull OrderBox box, int item, @NotNull RSMap options) {
        Object value = getValueFrom(box, item, options);
        return toString(value);
    }

    public boolean isOrderConfigurable() {
        // True when getValueFrom(Order, RSMap) can return a computed value.
        return getValueFromOrderWithOptions != null;
    }

    public boolean isBoxItemConfigurable() {
        // True when the per-item options overload has an extractor; PRODUCT_WEIGHT is the only
        // constant here for which this holds.
        return getValueFromBoxWithOptions != null;
    }

    public boolean isItemField() {
        // Checks only the plain box extractor, so fields with only a configurable box function
        // report false.
        return getValueFromBox != null;
    }

    /**
     * All Virtual Fields.
     */
    public static final VirtualField allFields[] = new VirtualField[]{
            ORDER_ISSUES, HAS_SHIPPED, PRIMARY_ID, ORDER_NUMBER,
            SHIP_TO_COMPANY, SHIP_TO, SHIP_TO_EMAIL, SHIP_TO_ADDRESS_1,
            SHIP_TO_ADDRESS_2, SHIP_TO_CITY, SHIP_TO_STATE, SHIP_TO_ZIP,
            SHIP_TO_COUNTRY, SHIP_TO_PHONE, SHIP_TO_NAME,
            BILL_TO, BILL_TO_PHONE, BILL_TO_ZIP, BILL_TO_COMPANY, BILL_TO_NAME,
            BILL_TO_ADDRESS_1, BILL_TO_ADDRESS_2, BILL_TO_CITY, BILL_TO_STATE,
            BILL_TO_COUNTRY, BILL_TO_EMAIL,
            ORDER_DATE, ORDER_DATE_DATE_ONLY, ORDER_DATE_TIME_ONLY,
            IS_ALREADY_IMPORTED, IMPORT_DATE, IMPORT_DATE_DATE_ONLY, IMPORT_DATE_TIME_ONLY,
            SHIP_DATE, FUTURE_SHIP_DATE, SHIP_DATE_DATE_ONLY, SHIP_DATE_TIME_ONLY,
            SHIP_VIA, SHIP_TYPE, SHIPPING_METHOD, SHIPPED_WITH_ACCOUNT,
            SHIPPER, DELIVERY_CONFIRMATION, SIGNATURE_REQUIRED, ADULT_SIGNATURE_REQUIRED,
            BOX_COUNT, ITEM_COUNT, TOTAL, TOTAL_CURRENCY,
            SHIP_COST, SHIP_COST_CURRENCY, TO_SHIP, VALIDATED,
            CALCULATED_WEIGHT, OVERRIDE_WEIGHT, WHOLE_POUNDS_WEIGHT, OUNCES_ABOVE_WHOLE_POUNDS_WEIGHT,
            PO_NUMBER, INVOICE_NUMBER,
            REFERENCE_1, REFERENCE_2,
            CUSTOM_FIELD_1, CUSTOM_FIELD_2, CUSTOM_FIELD_3, CUSTOM_FIELD_4, CUSTOM_FIELD_5,
            SOURCE, STORE, STATUS,
            GIFT, BILLED_SHIP_COST, BILLED_SHIP_COST_CURRENCY,
            INSURANCE_VALUE, INSURANCE_VALUE_CURRENCY,
            THIRD_PARTY_INSURANCE_STATUS, THIRD_PARTY_INSURANCE_ID, PRINT_STATUS, MESSAGE,
            PRODUCT_DESCRIPTIONS, PART_NUMBERS, PICK_LOCATIONS, PRODUCT_URL, PRODUCT_CONDITION,
            TRACKING_NUMBERS, PRODUCT_PRICE, PRODUCT_WEIGHT};

}
