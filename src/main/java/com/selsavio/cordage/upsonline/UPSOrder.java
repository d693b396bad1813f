/*
 * Wraps an Order and exposes UPS-specific shipping settings (on-call pickup, notification e-mails,
 * CN22 and export-declaration fields, NAFTA blanket period, producer option) that are stored as
 * string custom fields on the order. Getters parse these fields into DB value types, and setters
 * write them back. The static FieldDescription builders and fields describe the same properties
 * for an editor; they reach them from a raw Order through orderToUPSOrder or an inline
 * ValueAccessor. The class also derives shipment facts such as Saturday pickup and delivery,
 * commercial value, irregular boxes and package id. It manages international-forms files on disk,
 * whose names are kept in a custom field on the order (for the global file) or on each box. A
 * wrapper keeps no pickup or form values of its own, so the fresh wrappers created by the
 * transformer and accessors see and change the same data.
 */
package com.selsavio.cordage.upsonline;

import com.google.common.collect.ImmutableList;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.fedex.FedExOrder;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.printing.FileNameGenerator;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.upsonline.ws.Product;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;
import com.selsavio.cordage.util.criteria.Criteria;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.ValueAccessor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UPSOrder extends UPSBasicOrder
{

  private static Logger log = Logger.getLogger(UPSOnlineShipModule.class);
  /**
   * Keys into the order's custom-field map for the on-call pickup group; every pickup getter and
   * setter below reads or writes one of these keys.
   */
  public static final String UPS_ONCALLAIR = "UPS_ONCALLAIR";
  public static final String UPS_PICKUP_DATE = "UPS_PICKUP_DATE";
  public static final String UPS_PICKUP_EARLIEST_TIME = "UPS_PICKUP_EARLIEST_TIME";
  public static final String UPS_PICKUP_LATEST_TIME = "UPS_PICKUP_LATEST_TIME";
  public static final String UPS_PICKUP_SUITE_OR_ROOM = "UPS_PICKUP_SUITE_OR_ROOM";
  public static final String UPS_PICKUP_FLOOR = "UPS_PICKUP_FLOOR";
  public static final String UPS_PICKUP_LOCATION = "UPS_PICKUP_LOCATION";
  public static final String UPS_PICKUP_CONTACT_NAME = "UPS_PICKUP_CONTACT_NAME";
  public static final String UPS_PICKUP_CONTACT_PHONE = "UPS_PICKUP_CONTACT_PHONE";

  /**
   * Holds a whitespace-separated list of addresses that, when set, replaces the globally
   * configured shipper/recipient notification addresses for this order.
   */
  public static final String NOTIFICATION_EMAILS = "UPS_NOTIFICATION_EMAILS";
  public static final String US_CO_FORM = "UPS_US_CO_FORM";

  /**
   * The same key is used on the order, for the file shared by all boxes, and on each OrderBox, for
   * a per-box file; the value is a file name inside the application's files folder.
   */
  public static final String INTERNATIONAL_FORMS_PDF = "UPS_INTERNATIONAL_FORMS_PDF";

  /**
   * Producer choices for the international contacts section; setProducerOption stores the option's
   * description text, and getProducerOption looks the option up by that description, not by its
   * code.
   */
  public static class ProducerOption extends Option
  {

    /**
     * Declared before the constants so the list already exists when each constant's constructor
     * adds itself to it; moving it below them would leave it null during class initialization.
     */
    public static OptionList values = new OptionList();
    public static ProducerOption AVAILABLE_TO_CUSTOMS_UPON_REQUEST = new ProducerOption("01", "Available to customs upon request");
    public static ProducerOption SAME_AS_EXPORTER = new ProducerOption("02", "Same As Exporter");
    public static ProducerOption ATTACHED_LIST = new ProducerOption("03", "Attached List");
    public static ProducerOption UNKNOWN = new ProducerOption("04", "Unknown");

    /**
     * Arguments arrive as (code, description) and are handed to Option as (description, code), so
     * every call in this class passes the short code first.
     */
    public ProducerOption(String code, String description)
    {
      super(description, code);
      values.add(this);
    }
  }

  /**
   * Filing choices for the export declaration; the stored custom value is the option's code, e.g.
   * SHIPPER_FILLING_SED is saved as "01" and read back with getByCode.
   */
  public static class SEDFilingOption extends Option
  {

    public static OptionList values = new OptionList();
    public static SEDFilingOption SHIPPER_FILLING_SED = new SEDFilingOption("Shipper filing SED", "01");
    public static SEDFilingOption UPS_FILLING_SED = new SEDFilingOption("UPS filing SED on Shipper’s behalf", "02");

    /**
     * Unlike ProducerOption, this constructor takes the description first and the code second.
     */
    public SEDFilingOption(String description, String code)
    {
      super(description, code);
      values.add(this);
    }
  }

  /**
   * In-bond codes for the export declaration; the description repeats the numeric code in
   * brackets, and only the code is written to the order.
   */
  public static class InBondCode extends Option
  {

    public static OptionList values = new OptionList();
    public static InBondCode NOT_IN_BOND = new InBondCode("Not in bond (70)", "70");
    public static InBondCode WAREHOUSE_WITHDRAWAL_FOR_IE = new InBondCode("Warehouse withdrawal for IE (36)", "36");
    public static InBondCode WAREHOUSE_WITHDRAWAL_FOR_T_AND_E = new InBondCode("Warehouse withdrawal for T&E (37)", "37");
    public static InBondCode T_AND_E = new InBondCode("T&E (62)", "62");
    public static InBondCode IE = new InBondCode("IE (63)", "63");
    public static InBondCode IE_FROM_FTZ = new InBondCode("IE from a FTZ (67)", "67");
    public static InBondCode T_AND_E_FROM_FTZ = new InBondCode("T&E from a FTZ (68)", "68");

    InBondCode(String description, String code)
    {
      super(description, code);
      values.add(this);
    }
  }

  /**
   * Related or non-related party flag; persisted as its one-letter code, "R" or "N".
   */
  public static class PartiesToTransaction extends Option
  {

    public static OptionList values = new OptionList();
    public static final PartiesToTransaction RELATED = new PartiesToTransaction("Related", "R");
    public static final PartiesToTransaction NON_RELATED = new PartiesToTransaction("Non related", "N");

    PartiesToTransaction(String description, String code)
    {
      super(description, code);
      values.add(this);
    }
  }

  /**
   * License exception choices; each constant stores its three- or four-letter code, and the
   * description starts with that same code for display.
   */
  public static class LicenseExceptionCode extends Option
  {

    public static OptionList values = new OptionList();
    public static final LicenseExceptionCode AGR = new LicenseExceptionCode("AGR: Agricultural commodities", "AGR");
    public static final LicenseExceptionCode APR = new LicenseExceptionCode("APR: Items for export or re-export not controlled for nuclear nonproliferation, missile technology or crime control", "APR");
    public static final LicenseExceptionCode AVS = new LicenseExceptionCode("AVS: U.S. aircraft or foreign sojourn into foreign country", "AVS");
    public static final LicenseExceptionCode BAG = new LicenseExceptionCode("BAG: Crew members baggage", "BAG");
    public static final LicenseExceptionCode CIV = new LicenseExceptionCode("CIV: National security items for civil end users", "CIV");
    public static final LicenseExceptionCode CTP = new LicenseExceptionCode("CTP: Computer and parts", "CTP");
    public static final LicenseExceptionCode ENC = new LicenseExceptionCode("ENC: Encrypted software", "ENC");
    public static final LicenseExceptionCode GBS = new LicenseExceptionCode("GBS: Controlled for national security reasons;", "GBS");
    public static final LicenseExceptionCode GFT = new LicenseExceptionCode("GFT: Gift shipments", "GFT");
    public static final LicenseExceptionCode GOV = new LicenseExceptionCode("GOV: Government shipments", "GOV");
    public static final LicenseExceptionCode KMI = new LicenseExceptionCode("KMI: Encrypted software and hardware", "KMI");
    public static final LicenseExceptionCode LVS = new LicenseExceptionCode("LVS: Value of shipments limited", "LVS");
    public static final LicenseExceptionCode NLR = new LicenseExceptionCode("NLR: No license required", "NLR");
    public static final LicenseExceptionCode RPL = new LicenseExceptionCode("RPL: Replacement parts", "RPL");
    public static final LicenseExceptionCode TMP = new LicenseExceptionCode("TMP: Temporary exports", "TMP");
    public static final LicenseExceptionCode TSPA = new LicenseExceptionCode("TSPA: Software or technology outside scope of export regulations", "TSPA");
    public static final LicenseExceptionCode TSR = new LicenseExceptionCode("TSR: Technology and software", "TSR");
    public static final LicenseExceptionCode TSU = new LicenseExceptionCode("TSU: Technology and software updates", "TSU");

    LicenseExceptionCode(String description, String code)
    {
      super(description, code);
      values.add(this);
    }

    /**
     * True for exactly five codes (CIV, CTP, ENC, KMI and LVS) and false for the other thirteen,
     * so callers can tell when the ECCN field must accompany the exception.
     */
    public boolean isRequireECCNNumber()
    {
      return this == CIV
              || this == CTP
              || this == ENC
              || this == KMI
              || this == LVS;
    }
  }

  /**
   * Renders a pickup date as four-digit year, two-digit month and two-digit day with no
   * separators; getPickupDateAsString is its only user here.
   */
  private static final SimpleDateFormat UPS_PICKUP_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

  public UPSOrder(Order order)
  {
    super(order);
  }

  /**
   * Lets a FieldDescription reach UPSOrder properties from a plain Order by wrapping it on each
   * call; creating a new wrapper every time is cheap because the values live in the order's custom
   * fields.
   */
  public static Transformer orderToUPSOrder = new Transformer()
  {
    @Override
    public Object transform(Object input)
    {
      return new UPSOrder((Order) input);
    }
  };

  public Order getOrder()
  {
    return order;
  }

  /**
   * Ship types for which a Saturday on-call pickup may be offered; the check in
   * isSaturdayPickupAvailableForThisOrder compares the mapped UPS ship type against this list by
   * equality.
   */
  static final ImmutableList<UPSShipType> SHIP_TYPES_WITH_SATURDAY_PICKUP = ImmutableList.of(
          UPSShipType.NEXT_DAY_AIR_EARLY_AM,
          UPSShipType.NEXT_DAY_AIR,
          UPSShipType.NEXT_DAY_AIR_SAVER,
          UPSShipType.SECOND_DAY_AIR_AM,
          UPSShipType.SECOND_DAY_AIR);

  public boolean isSaturdayPickupAvailableForThisOrder()
  {
    // The order's effective ship type is first translated to its UPSShipType counterpart, so a
    // ship type from outside this module still matches if getShipType maps it onto one of the five
    // listed types.
    ShipType shipType = UPSShipType.getShipType(CoreOrderService.getEffectiveShipType(order), UPSShipType.allTypes);
    return UPSOrder.SHIP_TYPES_WITH_SATURDAY_PICKUP.contains(shipType);
  }

  public boolean hasSaturdayPickup()
  {
    // All three must hold: the ship type allows it, on-call pickup is switched on (unset counts as
    // off), and the chosen pickup date falls on a Saturday.
    return isSaturdayPickupAvailableForThisOrder() && isOnCallAir().booleanValue(false) && isPickupSaturday();
  }

  @NotNull
  public DBBoolean isOnCallAir()
  {
    // Parses the stored custom text into a three-state boolean, so callers must pick a default
    // with booleanValue when the field has never been set.
    return DBBoolean.of(order.getCustom(UPS_ONCALLAIR));
  }

  public void setOnCallAir(@NotNull DBBoolean onCallAir)
  {
    // Writes the value's text with null as the default, so an unset DBBoolean clears the custom
    // field instead of storing a placeholder.
    order.setCustom(UPS_ONCALLAIR, onCallAir.toString(null));
  }

  /**
   * Criteria that matches orders whose on-call pickup flag is true; orders with the flag unset do
   * not match.
   */
  private static class OrderOnCallAirIsOn extends Criteria
  {
    @Override
    public boolean matches(Object subject)
    {
      Order o = (Order) subject;
      return new UPSOrder(o).isOnCallAir().booleanValue(false);
    }
  }

  public static FieldDescription getOnCallAirFieldDescription()
  {
    // The eight pickup fields are attached as children of the on-call toggle, with
    // useChildrenEnabledCondition applied to this parent.
    return FieldDescription.builder().setDisplayName("On-Call Pickup")
        .setProperty("onCallAir", DBBoolean.class, orderToUPSOrder)
        .useChildrenEnabledCondition()
        .setChildren(new FieldDescription[]{
          getPickupDateFieldDescription(),
          getPickupEarliestTimeFieldDescription(),
          getPickupLatestTimeFieldDescription(),
          getPickupLocationFieldDescription(),
          getPickupSuiteOrRoomFieldDescription(),
          getPickupFloorFieldDescription(),
          getPickupContactNameFieldDescription(),
          getPickupContactPhoneFieldDescription()})
        .setToolTip("On-Call Pickup")
        .build();
  }


  public DBLong getPickupDate()
  {
    // The pickup date is kept as a number in a DBLong and turned into a Date with asDate where a
    // calendar value is needed.
    return DBLong.of(order.getCustom(UPS_PICKUP_DATE), true);
  }

  public boolean isPickupToday()
  {

    // Both calendars use the default time zone, so "today" is judged by the local clock of the
    // machine running this code.
    Calendar c = Calendar.getInstance();
    c.clear();

    try
    {
      // An unset pickup date throws DBUnsetException from asDate, which is treated as "not today"
      // rather than passed to the caller.
      c.setTime(getPickupDate().asDate());
    } catch (DBUnsetException e)
    {
      return false;
    }

    Calendar today = Calendar.getInstance();
    today.clear();
    today.setTime(new Date());

    // Year, month and day are compared separately so the time of day stored in either value does
    // not affect the result.
    return today.get(Calendar.YEAR) == c.get(Calendar.YEAR)
            && today.get(Calendar.MONTH) == c.get(Calendar.MONTH)
            && today.get(Calendar.DATE) == c.get(Calendar.DATE);
  }

  public boolean isPickupSaturday()
  {
    Calendar cal = Calendar.getInstance();
    try
    {
      // As in isPickupToday, a missing pickup date makes the answer false, which in turn makes
      // hasSaturdayPickup false.
      cal.setTime(getPickupDate().asDate());
    } catch (DBUnsetException e)
    {
      return false;
    }
    return (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY);
  }

  /**
   * Returns the eight-digit year-month-day form of the pickup date, or the caller's defaultValue
   * when no date is stored.
   */
  public String getPickupDateAsString(String defaultValue)
  {
    try
    {
      return UPS_PICKUP_DATE_FORMAT.format(getPickupDate().asDate());
    } catch (DBUnsetException e)
    {
      return defaultValue;
    }
  }

  public void setPickupDate(DBLong pickupDate)
  {
    // Stores the numeric date text; an unset DBLong clears the field because null is passed as the
    // default.
    order.setCustom(UPS_PICKUP_DATE, pickupDate.toString(null));
  }

  public static FieldDescription getPickupDateFieldDescription()
  {
    // The property is a DBLong, but the editor works with java.util.Date values, so the
    // description declares Date as the editor value class.
    return FieldDescription.builder().setDisplayName("Pickup Date")
            .setProperty("pickupDate", DBLong.class, orderToUPSOrder)
            .setEditorValueClass(Date.class)
            .setToolTip("Pickup Date").build();
  }

  public DBTimeOfDay getPickupEarliestTime()
  {
    // Times are stored as HHMM text, and fromHHMMString turns that text back into a time of day.
    return DBTimeOfDay.fromHHMMString(order.getCustom(UPS_PICKUP_EARLIEST_TIME));
  }

  public void setPickupEarliestTime(DBTimeOfDay timeOfDay)
  {
    // Writes the HHMM text, or null when the time is unset, so clearing the editor removes the
    // custom field.
    order.setCustom(UPS_PICKUP_EARLIEST_TIME, timeOfDay.toHHMMString(null));
  }

  public static FieldDescription getPickupEarliestTimeFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Earliest Time Ready")
            .setProperty("pickupEarliestTime", DBTimeOfDay.class, orderToUPSOrder)
            .setToolTip("Earliest Time Ready")
            .build();
  }

  public DBTimeOfDay getPickupLatestTime()
  {
    return DBTimeOfDay.fromHHMMString(order.getCustom(UPS_PICKUP_LATEST_TIME));
  }

  public void setPickupLatestTime(DBTimeOfDay timeOfDay)
  {
    order.setCustom(UPS_PICKUP_LATEST_TIME, timeOfDay.toHHMMString(null));
  }

  public static FieldDescription getPickupLatestTimeFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Latest Time Ready")
            .setProperty("pickupLatestTime", DBTimeOfDay.class, orderToUPSOrder)
            .setToolTip("Latest Time Ready")
            .build();
  }

  public DBString getPickupSuiteOrRoom()
  {
    // The suite, floor, location, contact name and contact phone accessors all follow this
    // pattern: the raw custom text is wrapped in a DBString on read, and written back with null as
    // the default on write.
    return DBString.of(order.getCustom(UPS_PICKUP_SUITE_OR_ROOM));
  }

  public void setPickupSuiteOrRoom(DBString suiteOrRoom)
  {
    order.setCustom(UPS_PICKUP_SUITE_OR_ROOM, suiteOrRoom.toString(null));
  }

  public static FieldDescription getPickupSuiteOrRoomFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Suite or room")
            .setProperty("pickupSuiteOrRoom", DBString.class, orderToUPSOrder)
            .setToolTip("Suite or Room")
            .build();
  }

  public DBString getPickupFloor()
  {
    return DBString.of(order.getCustom(UPS_PICKUP_FLOOR));
  }

  public void setPickupFloor(DBString floor)
  {
    order.setCustom(UPS_PICKUP_FLOOR, floor.toString(null));
  }

  public static FieldDescription getPickupFloorFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Floor")
            .setProperty("pickupFloor", DBString.class, orderToUPSOrder)
            .setToolTip("Floor")
            .build();
  }

  public DBString getPickupLocation()
  {
    return DBString.of(order.getCustom(UPS_PICKUP_LOCATION));
  }

  public void setPickupLocation(DBString location)
  {
    order.setCustom(UPS_PICKUP_LOCATION, location.toString(null));
  }

  public static FieldDescription getPickupLocationFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Location")
            .setProperty("pickupLocation", DBString.class, orderToUPSOrder)
            .setToolTip("Location")
            .build();
  }

  public DBString getPickupContactName()
  {
    return DBString.of(order.getCustom(UPS_PICKUP_CONTACT_NAME));
  }

  public void setPickupContactName(DBString contactName)
  {
    order.setCustom(UPS_PICKUP_CONTACT_NAME, contactName.toString(null));
  }

  public static FieldDescription getPickupContactNameFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Contact name")
            .setProperty("pickupContactName", DBString.class, orderToUPSOrder)
            .setToolTip("Contact name")
            .build();
  }

  public DBString getPickupContactPhone()
  {
    return DBString.of(order.getCustom(UPS_PICKUP_CONTACT_PHONE));
  }

  public void setPickupContactPhone(DBString contactPhone)
  {
    order.setCustom(UPS_PICKUP_CONTACT_PHONE, contactPhone.toString(null));
  }

  public static FieldDescription getPickupContactPhoneFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Contact phone")
            .setProperty("pickupContactPhone", DBString.class, orderToUPSOrder)
            .setToolTip("Contact phone")
            .build();
  }

  /**
   * Reasons for export offered in the content-type picker; the display text is held in name, while
   * getCode returns the Java constant name.
   */
  public static enum ReasonForExport
  {
    SALE("Sale"),
    GIFT("Gift"),
    SAMPLE("Sample"),
    RETURN("Return"),
    REPAIR("Repair"),
    INTERCOMPANYDATA("Intercompany Data");

    /**
     * Display text such as "Intercompany Data"; getByName matches against this text, not against
     * the constant name.
     */
    String name;

    private ReasonForExport(String name)
    {
      this.name = name;
    }


    @Override
    public String toString()
    {
      return name;
    }

    /**
     * Exact, case-sensitive match on display text; returns null when nothing matches, including
     * for an empty string.
     */
    @Nullable
    public static ReasonForExport getByName(String name)
    {
      for (ReasonForExport r : values())
      {
        if (r.name.equals(name))
        {
          return r;
        }
      }
      return null;
    }


    /**
     * Returns the enum constant's own name, e.g. INTERCOMPANYDATA for the display text
     * "Intercompany Data".
     */
    public DBString getCode()
    {
      return DBString.of(name());
    }

    /**
     * Builds an array of display texts in declaration order, one entry for each of the six
     * constants.
     */
    public static DBString[] toDBStrings()
    {
      DBString[] dbStrings = new DBString[values().length];
      int i = 0;
      for (ReasonForExport value : values())
      {
        dbStrings[i++] = DBString.of(value.name);
      }
      return dbStrings;
    }
  }

  /**
   * CN22 content types; the order stores the display text, which getCN22FormType maps back through
   * getByName.
   */
  public static enum CN22FormType
  {
    GIFT("Gift"),
    DOCUMENTS("Documents"),
    COMMERCIAL_SAMPLE("Commercial Sample"),
    OTHER("Other");

    String name;

    private CN22FormType(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }

    @Nullable
    public static CN22FormType getByName(String name)
    {
      for (CN22FormType r : values())
      {
        if (r.name.equals(name))
        {
          return r;
        }
      }
      return null;
    }


    public DBString getCode()
    {
      // The code is the constant's position as text, e.g. DOCUMENTS yields "1" and OTHER yields
      // "3", so reordering the constants changes every code.
      return DBString.of(String.valueOf(ordinal()));
    }

    public static DBString[] toDBStrings()
    {
      DBString[] dbStrings = new DBString[values().length];
      int i = 0;
      for (CN22FormType value : values())
      {
        dbStrings[i++] = DBString.of(value.name);
      }
      return dbStrings;
    }
  }

  /**
   * Custom-field keys for the CN22 form; unlike most keys in this class, they carry no UPS_
   * prefix.
   */
  public final static String CN22FORM_TYPE = "CN22FORM_TYPE";
  public final static String CN22FORM_OTHER_CONTENT_DESCRIPTION = "CN22FORM_OTHER_CONTENT_DESCRIPTION";

  public static FieldDescription getCN22FormTypeFieldDescription()
  {
    // Offers the four CN22FormType constants as the editor's choices, with no separate value
    // array.
    return FieldDescription.builder().setDisplayName("CN22 Form Type")
        .setProperty("cN22FormType", CN22FormType.class, orderToUPSOrder)
        .setOptions(CN22FormType.values(), null, false)
        .setToolTip("CN22 Form Type")
        .build();
  }

  /**
   * @return May be null.
   */
  @Nullable
  public CN22FormType getCN22FormType()
  {
    // Yields null both when the field is unset and when its stored text matches no constant's
    // display text.
    return CN22FormType.getByName(order.getCustom(CN22FORM_TYPE));
  }

  public void setCN22FormType(@Nullable CN22FormType formType)
  {
    // Passing null removes the choice; otherwise the display text is stored, which keeps it
    // readable by getByName.
    if (formType == null)
    {
      order.setCustom(CN22FORM_TYPE, null);
    } else
    {
      order.setCustom(CN22FORM_TYPE, formType.name);
    }
  }

  @NotNull
  public static FieldDescription getCN22FormTypeOtherDescriptionFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("CN22 Form Other Content Description")
        .setProperty("cN22FormOtherContentDescription", DBString.class, orderToUPSOrder)
        .setToolTip("CN22 Form Other Content Description")
        .build();
  }

  @NotNull
  public DBString getCN22FormOtherContentDescription()
  {
    return DBString.of(order.getCustom(CN22FORM_OTHER_CONTENT_DESCRIPTION));
  }

  public void setCN22FormOtherContentDescription(@Nullable DBString cn22FormOtherContentDescrption)
  {
    // Uses the no-argument toString and maps a null argument to null, which clears the field.
    order.setCustom(CN22FORM_OTHER_CONTENT_DESCRIPTION, cn22FormOtherContentDescrption != null ? cn22FormOtherContentDescrption.toString() : null);
  }

  public boolean isSaturdayDeliveryAvailable()
  {
    // Uses the module's own ship type and compares it with equals against three types;
    // SECOND_DAY_AIR_AM and NEXT_DAY_AIR_SAVER are absent here although they allow Saturday
    // pickup.
    ShipType shipType = CoreOrderService.getModulesShipType(order);
    return shipType.equals(UPSShipType.NEXT_DAY_AIR_EARLY_AM)
            || shipType.equals(UPSShipType.NEXT_DAY_AIR)
            || shipType.equals(UPSShipType.SECOND_DAY_AIR);
  }

  public boolean getEffectiveSaturdayDelivery()
  {
    // Saturday delivery counts only if the ship type allows it and the order's flag is true; an
    // unset flag counts as false.
    return isSaturdayDeliveryAvailable() && order.getSaturdayDelivery().booleanValue(false);
  }

  public DBString getNotificationEmailAddresses()
  {
    return DBString.of(order.getCustom(NOTIFICATION_EMAILS));
  }

  /**
   * Builds the space-separated default address list from module settings; for example, with both
   * notifications on, a shipper address a@x, an empty shipping-address e-mail and a billing e-mail
   * b@y, the result is "a@x b@y".
   */
  public DBString getGlobalNotificationEmails()
  {
    String emails = "";

    if (UPSOnlineShipModule.instance().isNotifyShipper())
    {
      emails = emails + order.getEffectiveFromAddress()
              .getEmail()
              .toString("");
    }
    // The separator is appended unconditionally; the final trim removes it when either side
    // contributed nothing, so with both settings off the result is empty.
    emails += " ";

    if (UPSOnlineShipModule.instance().isNotifyRecipient())
    {
      // The shipping-address e-mail is preferred, and the billing-address e-mail is used only when
      // the shipping one is empty.
      emails = emails + (order.getShippingAddress().getEmail().isNotEmpty() ?
              order.getShippingAddress().getEmail().toString("") :
              order.getBillingAddress().getEmail().toString(""));
    }
    return DBString.of(emails.trim());
  }

  public DBString getEffectiveNotificationEmails()
  {
    // An order-level list, once set, replaces the global one entirely; the two are never merged.
    return isGlobalNotificationSettingsOverriden() ? getNotificationEmailAddresses() : getGlobalNotificationEmails();
  }

  public boolean isGlobalNotificationSettingsOverriden()
  {
    // Treats the override as present whenever the custom field is set at all, so even a set but
    // empty value suppresses the global addresses.
    return getNotificationEmailAddresses().isSet();
  }

  public void setNotificationEmailAddresses(DBString emails)
  {
    order.setCustom(NOTIFICATION_EMAILS, emails.toString(null));
  }

  private List<String> getNotificationEmailAddressesList()
  {
    // Splits on runs of whitespace, so "a@x   b@y" gives two entries; an empty value yields a
    // one-element list holding an empty string.
    return Arrays.asList(getEffectiveNotificationEmails().toString("").split("\\s+"));
  }

  public boolean hasNotifications()
  {
    return getEffectiveNotificationEmails().isNotEmpty();
  }

  public List<UPSNotification> getNotifications()
  {
    ArrayList<UPSNotification> notifications = new ArrayList<UPSNotification>();
    // Three notifications are built, one each for ship, exception and delivery events; each
    // receives its own list, computed from the same effective addresses.
    notifications.add(new UPSNotification(NotificationType.QVN_SHIP_NOTIFICATION, getNotificationEmailAddressesList()));
    notifications.add(new UPSNotification(NotificationType.QVN_EXCEPTION_NOTIFICATION, getNotificationEmailAddressesList()));
    notifications.add(new UPSNotification(NotificationType.QVN_DELIVERY_NOTIFICATION, getNotificationEmailAddressesList()));
    return notifications;
  }

  /**
   * Two-choice option for the US certificate-of-origin editor; each constructor call adds the
   * instance to values, and the field is declared first so it exists when the constants are built.
   */
  public static class ApplyUsCoFormType extends FedExOrder.FedExOption
  {

    public final static OptionList values = new OptionList();
    public final static ApplyUsCoFormType APPLY = new ApplyUsCoFormType("Apply");
    public final static ApplyUsCoFormType DO_NOT_APPLY = new ApplyUsCoFormType("Don't Apply");

    public ApplyUsCoFormType(@NotNull String code)
    {
      super(code);
      values.add(this);
    }
  }

  @NotNull
  public static FieldDescription getApplyUsCoFormTypeFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("US Certificate of Origin")
        .setProperty("applyUsCoForm", ApplyUsCoFormType.class, new ValueAccessor<ApplyUsCoFormType, Order>()
        {
          @Override
          public void setValue(@NotNull Order o, @Nullable ApplyUsCoFormType value)
          {
            // Maps the editor choice onto a three-state flag: APPLY is stored as true,
            // DO_NOT_APPLY as false, and null or any other value as unset, which clears the field.
            DBBoolean newValue = DBBoolean.UNSET;
            if (value == ApplyUsCoFormType.APPLY)
            {
              newValue = DBBoolean.TRUE;
            } else if (value == ApplyUsCoFormType.DO_NOT_APPLY)
            {
              newValue = DBBoolean.FALSE;
            }
            o.setCustom(US_CO_FORM, newValue.toString(null));
          }

          @Nullable
          @Override
          public ApplyUsCoFormType getValue(@NotNull Order o)
          {
            // Reverses the mapping: an unset flag gives no selection, true gives APPLY, and any
            // other set value gives DO_NOT_APPLY.
            DBBoolean value = DBBoolean.of(o.getCustom(US_CO_FORM));
            if (!value.isSet())
            {
              return null;
            }
            if (value.isTrue())
            {
              return ApplyUsCoFormType.APPLY;
            }

            return ApplyUsCoFormType.DO_NOT_APPLY;
          }
        })
        .setOptions(ApplyUsCoFormType.values.toArray(), null, false)
        .build();
  }

  public DBBoolean isApplyUsCoForm()
  {
    return DBBoolean.of(order.getCustom(US_CO_FORM));
  }

  public boolean hasCalculatedDeclaredValue()
  {
    // Only a set declared value strictly above zero counts, so an amount of 0, a negative amount
    // or an unset value all return false.
    final DBMoney declaredValue = CoreOrderService.getCalculatedDeclaredValue(order);
    return declaredValue.isSet()
            && declaredValue.getAmount().compareTo(DBDecimal.of("0")) > 0;
  }

  public boolean hasCommercialValue()
  {
    // When documents-only is enabled for the order, the flag alone decides, and the declared value
    // is not consulted; otherwise only the declared value matters.
    if (CoreOrderService.isDocumentsOnlyEnabled(getOrder()))
    {
      return !getOrder().getDocumentsOnly().isTrue();
    } else
    {
      return hasCalculatedDeclaredValue();
    }
  }

  public boolean hasSchedulebCommodities()
  {
    // Counts the same items that getScheduleBCommodities collects; an order with no international
    // items gives false.
    return getScheduleBCommodities().size() > 0;
  }

  public List<OrderItem> getScheduleBCommodities()
  {
    ArrayList<OrderItem> commodities = new ArrayList<OrderItem>();
    // Only effective international items with a non-empty Schedule B code are kept, in their
    // original order.
    for (OrderItem item : CoreOrderService.getEffectiveInternationalItems(order))
    {
      if (item.getScheduleBCommodityCode().isNotEmpty())
      {
        commodities.add(item);
      }
    }
    return commodities;
  }

  public List<OrderItem> getSchedulebCommoditiesWithValueGreaterThan2500USD()
  {
    ArrayList<OrderItem> commodities = new ArrayList<OrderItem>();
    for (OrderItem item : getScheduleBCommodities())
    {
      // Compares the unit price, not the line total, against 2500 USD, and excludes an item priced
      // exactly 2500.
      if (item.getUnitPrice().compareTo(DBMoney.of("2500", "USD")) > 0)
      {
        commodities.add(item);
      }
    }
    return commodities;
  }

  public String getCommercialValueDescription()
  {
    // The three branches mirror hasCommercialValue; the last one prints the calculated declared
    // value and is reached only in the declared-value path.
    if (!hasCommercialValue())
    {
      return "no commercial value";
    } else if (CoreOrderService.isDocumentsOnlyEnabled(getOrder()) && !getOrder().getDocumentsOnly().isTrue())
    {
      return "commercial value indicated by absence of documents only indicator";
    } else
    {
      return "commercial value of " + CoreOrderService.getCalculatedDeclaredValue(getOrder());
    }
  }

  public boolean isUSCoFormSuggested()
  {
    // The suggestion depends on the effective sender's country being US or Puerto Rico and on the
    // shipment having commercial value; it does not read the current form choice.
    final Country from = OrderAddressService.getCountry(order.getEffectiveFromAddress());
    return (from.isUS() || from.isPuertoRico()) && hasCommercialValue();
  }

  public boolean isAtLeastOneFormApplied()
  {
    // Each form flag is checked with isTrue, so a form whose flag is unset counts as not applied.
    return
            isApplyUsCoForm().isTrue() ||
            order.isApplyCommercialInvoiceForm().isTrue() ||
            order.isApplyNaftaForm().isTrue() ||
            order.isApplySedForm().isTrue();
  }

  /**
   * Reuses the shared content-type description and replaces its choices with the six reasons,
   * using an empty DBString as the blank choice; it must be initialized before
   * commercialInvoiceFieldDescription, which reads it during static initialization.
   */
  public static FieldDescription reasonForExportFieldDescription = OrderFieldDescriptions.getEffectiveContentTypeFieldDescription().copy()
          .setOptions(UPSOrder.ReasonForExport.values(), DBString.of(""), true)
          .build();

  /**
   * Static fields initialize in file order, so this line relies on reasonForExportFieldDescription
   * above already being built; otherwise the child array would contain null.
   */
  public static FieldDescription commercialInvoiceFieldDescription = UPSOrder.createCommercialInvoiceFieldDescription();

  public static FieldDescription createCommercialInvoiceFieldDescription()
  {
    // A bare "International" node is built only to serve as the parent of the copied
    // commercial-invoice description.
    FieldDescription parent = FieldDescription.builder().setDisplayName("International").build();
    return OrderFieldDescriptions.getCommercialInvoiceFieldDescription().copy()
            .useChildrenEnabledCondition()
            .setChildren(new FieldDescription[]{
              UPSOrder.reasonForExportFieldDescription
            })
            .setParent(parent)
            .build();
  }

  /**
   * Custom-field keys for the NAFTA blanket period; both dates are stored like the pickup date, as
   * numeric DBLong text.
   */
  public final static String NAFTA_BLANKET_PERIOD_BEGIN_DATE = "UPS_NAFTA_BLANKET_PERIOD_BEGIN";
  public final static String NAFTA_BLANKET_PERIOD_END_DATE = "UPS_NAFTA_BLANKET_PERIOD_END";

  public static FieldDescription naftaFieldDescription = UPSOrder.createNaftaFieldDescription();

  public static FieldDescription createNaftaFieldDescription()
  {
    // Wraps the two blanket-period dates in an unnamed-property "Blanket Period" group, which
    // becomes the only child of the copied NAFTA description.
    return OrderFieldDescriptions.getNaftaFieldDescription().copy()
        .setChildren(new FieldDescription[]{
          FieldDescription.builder().setDisplayName("Blanket Period").setChildren(new FieldDescription[]{
            getNaftaBlanketPeriodBeginDateFieldDescription(),
            getNaftaBlanketPeriodEndDateFieldDescription()})
            .build()})
        .build();
  }

  public DBString getEffectiveReasonForExport()
  {
    // Maps a content type whose text equals a reason's display text to that reason's code, e.g.
    // "Gift" becomes GIFT; any other content type is returned unchanged.
    ReasonForExport match = ReasonForExport.getByName(order.getContentType().toString(""));
    return match != null ? match.getCode() : order.getContentType();
  }

  @Nullable
  public String getInternationalFormsPDFFileName(@Nullable OrderBox box)
  {
    // if box is not null, returns the file name of the int'l forms PDF associated with the box.
    // If box is null, returns the file name of the global file with int'l forms.
    if (box != null)
    {
      return box.getCustom(INTERNATIONAL_FORMS_PDF);
    } else
    {
      return order.getCustom(INTERNATIONAL_FORMS_PDF);
    }
  }

  // True if there is at least one form for the global file or for any box
  public boolean hasInternationalForms()
  {
    // The global file is checked first, then each box in turn, and the scan stops at the first
    // attached file.
    if (isInternationalFormsPDFAttached(null))
    {
      return true;
    }
    for (OrderBox box : order.getBoxes())
    {
      if (isInternationalFormsPDFAttached(box))
      {
        return true;
      }
    }
    return false;
  }

  // True if there is a form attached either for the File (global for all boxes) or for a given box
  public boolean isInternationalFormsPDFAttached(@Nullable OrderBox box)
  {
    // A file counts as attached when its stored name is non-empty; the file's existence on disk is
    // not checked.
    return StringUtils.isNotEmpty(getInternationalFormsPDFFileName(box));
  }

  @NotNull
  public byte[] getInternationalFormsPDFFileData(@Nullable OrderBox box)
  {
    // The path is the application's files folder plus the stored name for the given box, or for
    // the whole order when box is null.
    String fromFileName = ApplicationProvider.getInstance().getApplication().getFilesDbFolder()
        + File.separator
        + getInternationalFormsPDFFileName(box);

    try
    {
      return CoreUtil.readFileFromDisk(fromFileName);
    } catch (IOException e)
    {
      // The IOException is rethrown unchecked, with the path and the original message in the text.
      throw new RuntimeException("Unable to read UPS OnLine data file " + fromFileName + ": " + e.getMessage());
    }
  }


  private void setInternationalFormsPDFFileName(@Nullable String fileName, @Nullable OrderBox box)
  {
    // if box is not null, sets the fileName of the int'l forms PDF for the specified box.
    // if box is null, sets the filename of the global file
    if (box != null)
    {
      box.setCustom(INTERNATIONAL_FORMS_PDF, fileName);
    } else
    {
      order.setCustom(INTERNATIONAL_FORMS_PDF, fileName);
    }
  }


  public void setInternationalFormsPDFFileData(@NotNull byte[] fileData, @Nullable OrderBox box)
  {
    // if box is not null, save this file data for the box, otherwise for the whole shipment/file
    String baseName = "UPSOnline-Interforms-" + order.getTrueIdLong();
    if (box != null)
    {
      baseName += "-" + box.getBoxNumber();
    }
    // getUniqueFile picks a name in the files folder from the base name and the .dat suffix, so a
    // second save for the same box creates a new file instead of overwriting the first.
    File file = FileNameGenerator.getUniqueFile(new File(ApplicationProvider.getInstance().getApplication().getFilesDbFolder()), baseName, ".dat");
    CoreUtil.saveFileFromBytes(file, fileData);
    // Only the bare file name is recorded, never the folder, which is why every reader rebuilds
    // the path from the files folder.
    setInternationalFormsPDFFileName(file.getName(), box);
  }

  public void clearInternationalFormsPDFFile()
  {
    // Clears the global file first and then each box's file; boxes without a file are left as they
    // are.
    clearInternationalFormsPDFFile(null);
    for (OrderBox box : getOrder().getBoxes())
    {
      clearInternationalFormsPDFFile(box);
    }
  }

  private void clearInternationalFormsPDFFile(@Nullable OrderBox box)
  {
    if (isInternationalFormsPDFAttached(box))
    {
      // The toString call is on a name already known to be non-empty, because
      // isInternationalFormsPDFAttached was checked first.
      File targetFile = new File(ApplicationProvider.getInstance().getApplication().getFilesDbFolder() + File.separator + getInternationalFormsPDFFileName(box).toString());
      //noinspection ResultOfMethodCallIgnored
      targetFile.delete();
      // The stored name is cleared even when delete returns false, so a file that could not be
      // removed is no longer referenced by the order or box.
      setInternationalFormsPDFFileName(null, box);
    }
  }

  @NotNull
  public List<Product> getProducts()
  {
    // Converts the same effective international items used by the Schedule B checks into
    // web-service Product entries.
    return Product.orderItemsToProducts(CoreOrderService.getEffectiveInternationalItems(order));
  }


  public boolean areAllPackagesUPSLetter()
  {
    for (OrderBox b : this.order.getBoxes())
    {
      try
      {
        // Looks up the UPS package type from the module's package-type text for each box; a name
        // that getByName rejects throws IllegalArgumentException.
        UPSPackageType packageType = UPSPackageType.getByName(UPSOnlineShipModule.instance().getShippingPackageType(b).toString());

        if (packageType == UPSPackageType.UPS_LETTER)
        {
          continue;
        } else
        {
          return false;
        }
      } catch (IllegalArgumentException e)
      {
        // An unrecognized package name ends the scan with false, the same result as any known type
        // other than UPS_LETTER.
        return false;
      }

    }
    // Reached only when every box is a UPS letter, including the case of an order with no boxes at
    // all.
    return true;
  }

  public void setNaftaBlanketPeriodBeginDate(DBLong date)
  {
    order.setCustom(NAFTA_BLANKET_PERIOD_BEGIN_DATE, date.toString(null));
  }

  public DBLong getNaftaBlanketPeriodBeginDate()
  {
    // Read the same way as the pickup date; the setters clear the field when given an unset
    // DBLong.
    return DBLong.of(order.getCustom(NAFTA_BLANKET_PERIOD_BEGIN_DATE), true);
  }

  public static FieldDescription getNaftaBlanketPeriodBeginDateFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Begin Date")
            .setProperty("naftaBlanketPeriodBeginDate", DBLong.class, orderToUPSOrder)
            .setEditorValueClass(Date.class)
            .setToolTip("Blanket period begin date")
            .build();
  }

  public void setNaftaBlanketPeriodEndDate(DBLong date)
  {
    order.setCustom(NAFTA_BLANKET_PERIOD_END_DATE, date.toString(null));
  }

  public DBLong getNaftaBlanketPeriodEndDate()
  {
    return DBLong.of(order.getCustom(NAFTA_BLANKET_PERIOD_END_DATE), true);
  }

  public static FieldDescription getNaftaBlanketPeriodEndDateFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("End Date")
            .setProperty("NaftaBlanketPeriodEndDate", DBLong.class, orderToUPSOrder)
            .setEditorValueClass(Date.class)
            .setToolTip("Blanket period end date")
            .build();
  }

  public static final String INTL_CONTACTS_PRODUCER_TAXID = "UPS_INTL_CONTACTS_PRODUCER_TAXID";
  public static final String INTL_CONTACTS_PRODUCER_OPTION = "UPS_INTL_CONTACTS_PRODUCER_OPTION";

  public final static String INTL_SED_FILLING_OPTION = "UPS_INTL_SED_FILLING_OPTION";
  public final static String INTL_SED_IN_BOND_CODE = "UPS_INTL_SED_IN_BOND_CODE";
  public final static String INTL_SED_ENTRY_NUMBER = "UPS_INTL_SED_ENTRY_NUMBER";
  public final static String INTL_SED_POINT_OF_ORIGIN = "UPS_INTL_SED_POINT_OF_ORIGIN";
  public final static String INTL_SED_MODE_OF_TRANSPORT = "UPS_INTL_SED_MODE_OF_TRANSPORT";
  public final static String INTL_SED_PORT_OF_EXPORT = "UPS_INTL_SED_PORT_OF_EXPORT";
  public final static String INTL_SED_PORT_OF_UNLOADING = "UPS_INTL_SED_PORT_OF_UNLOADING";
  public final static String INTL_SED_LOADING_PIER = "UPS_INTL_SED_LOADING_PIER";
  public final static String INTL_SED_PARTIES_TO_TRANSACTION = "UPS_INTL_SED_PARTIES_TO_TRANSACTION";
  public final static String INTL_SED_ROUTED_EXPORT_TRANSACTION_INDICATOR = "UPS_INTL_SED_ROUTED_EXPORT_TRANSACTION";
  public final static String INTL_SED_CONTAINERIZED_INDICATOR = "UPS_INTL_SED_CONTAINERIZED";
  public final static String INTL_SED_LICENSE_EXCEPTION_CODE = "UPS_INTL_SED_LICENSE_EXCEPTION_CODE";
  public final static String INTL_SED_LICENSE_ECCN_NUMBER = "UPS_INTL_SED_LICENSE_ECCN_NUMBER";
  public final static String SHIP_FROM_TAXID = "SHIP_FROM_TAXID";

  /**
   * Helper objects created for this order in the instance initializer below, and returned as the
   * same objects on every call to the matching getter.
   */
  private final Producer producer;
  private final UltimateConsignee ultimateConsignee;

  {
    // Instance initializers run after the superclass constructor, so the inherited order reference
    // is already assigned when these helpers are built.
    producer = new Producer(order);
    ultimateConsignee = new UltimateConsignee(order);
  }

  public Producer getProducer()
  {
    return producer;
  }

  public UltimateConsignee getUltimateConsignee()
  {
    return ultimateConsignee;
  }

  public void setProducerOption(@Nullable ProducerOption producerOption)
  {
    // Stores the description text, e.g. "Same As Exporter", which is the key that
    // getProducerOption uses to find the option again; null clears the field.
    order.setCustom(UPSOrder.INTL_CONTACTS_PRODUCER_OPTION, producerOption != null ? producerOption.description : null);
  }

  @Nullable
  public ProducerOption getProducerOption()
  {
    DBString code = DBString.of(order.getCustom(UPSOrder.INTL_CONTACTS_PRODUCER_OPTION));
    // The stored text is matched against option descriptions; text that matches none gives no
    // producer option.
    return (ProducerOption) UPSOrder.ProducerOption.values.getByDescription(code);
  }

  @NotNull
  public static FieldDescription getProducerOptionFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Producer Option")
        .setProperty("producerOption", ProducerOption.class, new ValueAccessor<ProducerOption, Order>()
        {
          @Override
          public void setValue(@NotNull Order o, @Nullable ProducerOption value)
          {
            // Each editor call wraps the order in a fresh UPSOrder and delegates to it, so the
            // description-based storage stays defined in one place.
            new UPSOrder(o).setProducerOption(value);
          }

          @Nullable
          @Override
          public ProducerOption getValue(@NotNull Order o)
          {
            return new UPSOrder(o).getProducerOption();
          }
        })
        .setOptions(ProducerOption.values.toArray(), null, false)
        .build();
  }

  public SEDFilingOption getSEDFilingOption()
  {
    // The stored code is looked up among the two filing options; an unset or unknown code gives no
    // match, as with the other code-based options below.
    return (SEDFilingOption) SEDFilingOption.values.getByCode(DBString.of(order.getCustom(INTL_SED_FILLING_OPTION)));
  }

  public void setSEDFilingOption(SEDFilingOption sedSEDFilingOption)
  {
    // Stores the short code, or clears the field for null.
    order.setCustom(INTL_SED_FILLING_OPTION, sedSEDFilingOption != null ? sedSEDFilingOption.code : null);
  }

  /**
   * Static field built during class initialization; it must come before sedFieldDescription, which
   * places it among its children.
   */
  public static FieldDescription sedFilingOptionFieldDescription = FieldDescription.builder().setDisplayName("SED Filing Option")
          .setProperty("SEDFilingOption", SEDFilingOption.class, UPSOrder.orderToUPSOrder)
          .setOptions(SEDFilingOption.values.array(), null, false)
          .setToolTip("SED Filing Option")
          .build();

  public InBondCode getInBondCode()
  {
    return (InBondCode) InBondCode.values.getByCode(DBString.of(order.getCustom(INTL_SED_IN_BOND_CODE)));
  }

  public void setInBondCode(InBondCode inBondCode)
  {
    order.setCustom(INTL_SED_IN_BOND_CODE, inBondCode != null ? inBondCode.code : null);
  }

  public static FieldDescription inBondCodeFieldDescription = FieldDescription.builder().setDisplayName("In Bond Code")
          .setProperty("inBondCode", InBondCode.class, UPSOrder.orderToUPSOrder)
          .setOptions(InBondCode.values.array(), null, false)
          .setToolTip("In Bond Code")
          .build();

  public DBString getSEDEntryNumber()
  {
    return DBString.of(order.getCustom(INTL_SED_ENTRY_NUMBER));
  }

  public void setSEDEntryNumber(DBString pointOfOrigin)
  {
    order.setCustom(INTL_SED_ENTRY_NUMBER, pointOfOrigin.toString(null));
  }

  public static FieldDescription sedEntryNumberFieldDescription = FieldDescription.builder().setDisplayName("Entry Number")
          .setProperty("SEDEntryNumber", DBString.class, UPSOrder.orderToUPSOrder)
          .setToolTip("The Import Entry Number when the export transaction is used as proof of export for import transactions (examples: In Bond, Temporary Import Bond or Drawbacks).")
          .build();

  public DBString getSEDPointOfOrigin()
  {
    return DBString.of(order.getCustom(INTL_SED_POINT_OF_ORIGIN));
  }

  public void setSEDPointOfOrigin(DBString pointOfOrigin)
  {
    order.setCustom(INTL_SED_POINT_OF_ORIGIN, pointOfOrigin.toString(null));
  }

  public static FieldDescription sedPointOfOriginFieldDescription = FieldDescription.builder().setDisplayName("Point Of Origin")
          .setProperty("SEDPointOfOrigin", DBString.class, UPSOrder.orderToUPSOrder)
          .setToolTip("(a) If from a FTZ enter the FTZ number for exports leaving the FTZ, otherwise enter the (b) two digit U.S. Postal Service abbreviation of the state in which the merchandise starts its journey to the port of export, or (c) State of the commodity of greatest value, or (d) State of consolidation.")
          .build();

  public DBString getSEDModeOfTransport()
  {
    return DBString.of(order.getCustom(INTL_SED_MODE_OF_TRANSPORT));
  }

  public void setSEDModeOfTransport(DBString modeOfTransport)
  {
    order.setCustom(INTL_SED_MODE_OF_TRANSPORT, modeOfTransport.toString(null));
  }

  public static FieldDescription sedModeOfTransportFieldDescription = FieldDescription.builder().setDisplayName("Mode of Transport")
          .setProperty("SEDModeOfTransport", DBString.class, UPSOrder.orderToUPSOrder)
          .setOptions(new String[]{
            "Air",
            "Air Containerized",
            "Auto",
            "Fixed Transport Installations",
            "Mail",
            "Passenger Handcarried",
            "Pedestrian",
            "Rail",
            "Rail Containerized",
            "Road Other", "Sea Barge",
            "Sea Containerized",
            "Sea Noncontainerized",
            "Truck",
            "Truck Containerized"
          }, new Object[]{
            DBString.of("Air"),
            DBString.of("AirContainerized"),
            DBString.of("Auto"),
            DBString.of("FixedTransportInstallations"),
            DBString.of("Mail"),
            DBString.of("PassengerHandcarried"),
            DBString.of("Pedestrian"),
            DBString.of("Rail"),
            DBString.of("RailContainerized"),
            DBString.of("RoadOther"),
            DBString.of("SeaBarge"),
            DBString.of("SeaContainerized"),
            DBString.of("SeaNoncontainerized"),
            DBString.of("Truck"),
            DBString.of("TruckContainerized")
          }, DBString.of(), false)
          .setToolTip("Mode of transport by which the goods are exported.")
          .build();

  public PartiesToTransaction getSEDPartiesToTransaction()
  {
    return (PartiesToTransaction) PartiesToTransaction.values.getByCode(DBString.of(order.getCustom(INTL_SED_PARTIES_TO_TRANSACTION)));
  }

  public void setSEDPartiesToTransaction(PartiesToTransaction partiesToTransaction)
  {
    order.setCustom(INTL_SED_PARTIES_TO_TRANSACTION, partiesToTransaction != null ? partiesToTransaction.code : null);
  }

  public static FieldDescription sedPartiesToTransactionFieldDescription = FieldDescription.builder().setDisplayName("Parties To Transaction")
          .setProperty("SEDPartiesToTransaction", PartiesToTransaction.class, UPSOrder.orderToUPSOrder)
          .setOptions(PartiesToTransaction.values.array(), null, false)
          .setToolTip("Indicate if this is a related or non-related party transaction. A related party transaction is a transaction between a USPPI and a foreign consignee, (i.e. parent company or sister company), where there is at least 10 percent ownership of each by the same U.S. foreign person or business enterprise.")
          .build();

  public DBBoolean getSEDRoutedExportTransactionIndicator()
  {
    return DBBoolean.of(order.getCustom(INTL_SED_ROUTED_EXPORT_TRANSACTION_INDICATOR));
  }

  public void setSEDRoutedExportTransactionIndicator(DBBoolean routedExportTransactionIndicator)
  {
    // Only a true value is written, as the text "true"; false and unset both remove the field, so
    // a cleared checkbox reads back as unset, not as false.
    order.setCustom(INTL_SED_ROUTED_EXPORT_TRANSACTION_INDICATOR, routedExportTransactionIndicator.booleanValue(false) ? "true" : null);
  }

  public static FieldDescription sedRoutedExportTransactionIndicatorFieldDescription = FieldDescription.builder().setDisplayName("Routed Export Transaction Indicator")
          .setProperty("SEDRoutedExportTransactionIndicator", DBBoolean.class, UPSOrder.orderToUPSOrder)
          .setEditorValueClass(Boolean.class)
          .setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean)
          .setToolTip("If Present, indicates that it is a routed export transaction. A routed export transaction is one, where the foreign principal party in interest authorizes a U.S. forwarding (or other) agent to export the merchandise outside the U.S.")
          .build();

  public DBBoolean getSEDContainerizedIndicator()
  {
    return DBBoolean.of(order.getCustom(INTL_SED_CONTAINERIZED_INDICATOR));
  }

  public void setSEDContainerizedIndicator(DBBoolean containerizedIndicator)
  {
    // Same storage rule as the routed-export indicator: only true is kept.
    order.setCustom(INTL_SED_CONTAINERIZED_INDICATOR, containerizedIndicator.booleanValue(false) ? "true" : null);
  }

  public static FieldDescription sedContainerizedIndicatorFieldDescription = FieldDescription.builder().setDisplayName("Containerized Indicator")
          .setProperty("SEDContainerizedIndicator", DBBoolean.class, UPSOrder.orderToUPSOrder)
          .setEditorValueClass(Boolean.class)
          .setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean)
          .setToolTip("If present indicates that the goods are containerized. This applies to vessel shipments only.")
          .build();

  public LicenseExceptionCode getSEDLicenseExceptionCode()
  {
    // Looks up the stored code among the eighteen license exception codes; an unknown or missing
    // code gives no match.
    return (LicenseExceptionCode) LicenseExceptionCode.values.getByCode(DBString.of(order.getCustom(INTL_SED_LICENSE_EXCEPTION_CODE)));
  }

  public void setSEDLicenseExceptionCode(LicenseExceptionCode licenseExceptionCode)
  {
    order.setCustom(INTL_SED_LICENSE_EXCEPTION_CODE, licenseExceptionCode != null ? licenseExceptionCode.code : null);
  }

  /**
   * Unlike most SED descriptions, this one is built by a method, so each call returns a new
   * description.
   */
  public static FieldDescription getSEDLicenseExceptionCodeFieldDescription()
  {
    return FieldDescription.builder().setDisplayName("Exception Code")
            .setProperty("SEDLicenseExceptionCode", LicenseExceptionCode.class, orderToUPSOrder)
            .setOptions(LicenseExceptionCode.values.array(), null, false)
            .setToolTip("License exception code")
            .build();
  }

  public DBString getSEDECCNNumber()
  {
    return DBString.of(order.getCustom(INTL_SED_LICENSE_ECCN_NUMBER));
  }

  public void setSEDECCNNumber(DBString eccnNumber)
  {
    order.setCustom(INTL_SED_LICENSE_ECCN_NUMBER, eccnNumber.toString(null));
  }

  public static FieldDescription sedECCNNumberFieldDescription = FieldDescription.builder().setDisplayName("ECCN Number")
          .setProperty("SEDECCNNumber", DBString.class, UPSOrder.orderToUPSOrder)
          .setToolTip("Export Control Classification Number. This number identifies categories, product groups, strategic level of control, and country groups. Some products have an ECCN number.")
          .build();

  public DBString getSEDLoadingPier()
  {
    return DBString.of(order.getCustom(INTL_SED_LOADING_PIER));
  }

  public void setSEDLoadingPier(DBString loadingPier)
  {
    order.setCustom(INTL_SED_LOADING_PIER, loadingPier.toString(null));
  }

  public static FieldDescription sedLoadingPierFieldDescription = FieldDescription.builder().setDisplayName("Loading Pier")
          .setProperty("SEDLoadingPier", DBString.class, UPSOrder.orderToUPSOrder)
          .setToolTip("Pier where goods are loaded. For vessel shipments only.")
          .build();

  public DBString getSEDPortOfExport()
  {
    return DBString.of(order.getCustom(INTL_SED_PORT_OF_EXPORT));
  }

  public void setSEDPortOfExport(DBString portOfExport)
  {
    order.setCustom(INTL_SED_PORT_OF_EXPORT, portOfExport.toString(null));
  }

  public static FieldDescription sedPortOfExportFieldDescription = FieldDescription.builder().setDisplayName("Port Of Export")
          .setProperty("SEDPortOfExport", DBString.class, UPSOrder.orderToUPSOrder)
          .setToolTip("Should be one of the following: 1) Overland: The U.S. Customs port where the carrier crosses the U.S. border. 2) Vessel and Air: The U.S. Customs port where the goods are loaded on the carrier to be exported from the U.S. 3) Postal: The U.S. Postal Office from where the goods are mailed")
          .build();

  public DBString getSEDPortOfUnloading()
  {
    return DBString.of(order.getCustom(INTL_SED_PORT_OF_UNLOADING));
  }

  public void setSEDPortOfUnloading(DBString portOfUnloading)
  {
    order.setCustom(INTL_SED_PORT_OF_UNLOADING, portOfUnloading.toString(null));
  }

  public static FieldDescription sedPortOfUnloadingFieldDescription = FieldDescription.builder().setDisplayName("Port Of Unloading")
          .setProperty("SEDPortOfUnloading", DBString.class, UPSOrder.orderToUPSOrder)
          .setToolTip("The country and the port where the goods will be unloaded from the exporting carrier. For vessel and air shipments only.")
          .build();

  public DBString getShipFromTaxID()
  {
    return DBString.of(order.getCustom(SHIP_FROM_TAXID));
  }

  public void setShipFromTaxID(DBString shipFromTaxId)
  {
    order.setCustom(SHIP_FROM_TAXID, shipFromTaxId.toString(null));
  }

  public static FieldDescription shipFromTaxIDFieldDescription = FieldDescription.builder().setDisplayName("Ship From Tax ID")
          .setProperty("ShipFromTaxID", DBString.class, UPSOrder.orderToUPSOrder)
          .setToolTip("Company’s Tax Identification Number at the pick up location.")
          .build();


  /**
   * Declared after every sed* static description, because createSedFieldDescription reads them
   * during static initialization and would otherwise see null entries.
   */
  public static FieldDescription sedFieldDescription = UPSOrder.createSedFieldDescription();

  public static FieldDescription createSedFieldDescription()
  {
    // Copies the shared SED description and attaches the UPS fields in display order; the license
    // number and date descriptions come from the shared order descriptions and are grouped with
    // the exception code under "License".
    return OrderFieldDescriptions.getSedFieldDescription().copy()
            .useChildrenEnabledCondition()
            .setChildren(
                    new FieldDescription[]{
                      UPSOrder.sedFilingOptionFieldDescription,
                      UPSOrder.inBondCodeFieldDescription,
                      UPSOrder.sedEntryNumberFieldDescription,
                      UPSOrder.sedPointOfOriginFieldDescription,
                      UPSOrder.sedModeOfTransportFieldDescription,
                      UPSOrder.sedPortOfExportFieldDescription,
                      UPSOrder.sedPortOfUnloadingFieldDescription,
                      UPSOrder.sedLoadingPierFieldDescription,
                      UPSOrder.sedPartiesToTransactionFieldDescription,
                      UPSOrder.sedRoutedExportTransactionIndicatorFieldDescription,
                      UPSOrder.sedContainerizedIndicatorFieldDescription,
                      FieldDescription.builder().setDisplayName("License")
                              .setChildren(new FieldDescription[]{
                                OrderFieldDescriptions.getSEDLicenseNumberFieldDescription(),
                                OrderFieldDescriptions.getSEDLicenseDateFieldDescription(),
                                UPSOrder.getSEDLicenseExceptionCodeFieldDescription()
                              })
                              .build(),
                      UPSOrder.sedECCNNumberFieldDescription,
                      UPSOrder.shipFromTaxIDFieldDescription
                    }
            )
            .build();
  }

  public DBWeight.Unit getWeightUnits()
  {
    // Uses the units of the effective sender's country when that country defines them; otherwise
    // it falls back to the base system of the weight unit set in preferences.
    final DBWeight.Unit countryUnits = OrderAddressService.getCountry(order.getEffectiveFromAddress()).getWeightUnits();
    return countryUnits != null ? countryUnits : Preferences.getInstance().getWeightUnits().getBaseSystemUnits();
  }

  public DBLength.Unit getLengthUnits()
  {
    // Same fallback as getWeightUnits, applied to length units.
    final DBLength.Unit countryUnits = OrderAddressService.getCountry(order.getEffectiveFromAddress()).getLengthUnits();
    return countryUnits != null ? countryUnits : Preferences.getInstance().getLengthUnits().getBaseSystemUnits();
  }

  public String getUspsMailClassification()
  {
    return getOrder().getCustom(Order.CustomNames.USPS_MAIL_CLASSIFICATION);
  }

  public boolean isMailInnovations()
  {
    final ShipType shipType = CoreOrderService.getModulesShipType(getOrder());
    // The instanceof test keeps the cast from failing when the module's ship type is not a
    // UPSShipType; any such ship type gives false.
    return shipType instanceof UPSShipType && ((UPSShipType) shipType).isMailInnovations();
  }

  public boolean hasIrregularBox()
  {
    // Stops at the first irregular box; an order without boxes has none.
    for (OrderBox box : order.getBoxes())
    {
      if (isIrregular(box))
      {
        return true;
      }
    }
    return false;
  }

  private boolean isIrregular(OrderBox box)
  {
    // Weight is converted to pounds, with 0 when unset; missing or unset container dimensions also
    // count as 0, so they never make a box irregular.
    double boxWeight = box.getWeight().doubleValue(DBWeight.Unit.LBS, 0);
    double containerHeight = box.getContainerHeight() != null ? box.getContainerHeight().doubleValue(0) : 0;
    double containerWidth = box.getContainerWidth() != null ? box.getContainerWidth().doubleValue(0) : 0;
    double containerLength = box.getContainerLength() != null ? box.getContainerLength().doubleValue(0) : 0;
    // Compares the package type's text exactly with "UPS Tube"; an unset type becomes an empty
    // string and does not match.
    boolean isTube = box.getPackageType().toString("").equals("UPS Tube");

    // A box is irregular if it is a tube, weighs more than 35 pounds, or has any container
    // dimension above 34; e.g. a 20 lb box with a 36 length qualifies, while a box of exactly 35
    // lb and 34 on every side does not.
    return isTube
            || boxWeight > 35
            || containerHeight > 34
            || containerWidth > 34
            || containerLength > 34;
  }

  public void voidQuietly()
  {
    try
    {
      // Voids through whichever shipping module is attached to the order, not necessarily the UPS
      // module.
      CoreOrderService.getShippingModule(order).voidImpl(order);
    } catch (VoidException e)
    {
      // Only VoidException is swallowed and logged, without its message or stack; any other
      // exception still reaches the caller.
      log.error("Unable to void order");
    }
  }

  @NotNull
  public String getPackageId()
  {
    // The packing-slip order number configured in preferences is evaluated for this order first.
    final String packingSlipOrderNumberValue = Preferences.getInstance().getPackingSlipOrderNumber().getValueFor(order);
    // The value goes through alphaNumeritate and is then truncated to at most 30 characters.
    String packageId = CoreUtil.truncate(CoreUtil.alphaNumeritate(packingSlipOrderNumberValue), 30);
    // When that processed value comes out empty, the order id goes through the same
    // alphaNumeritate and 30-character steps instead.
    if (packageId.isEmpty())
    {
      packageId = CoreUtil.truncate(CoreUtil.alphaNumeritate(order.getId()), 30);
    }
    return packageId;
  }
}
