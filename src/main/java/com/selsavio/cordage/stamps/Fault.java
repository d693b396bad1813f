/*
 * Maps error messages from the shipping web service to user-facing text. Every Fault adds itself
 * to all when constructed, so the static constants form an ordered table. get scans that table in
 * declaration order and returns the first whose is() matches, falling back to UNRECOGNIZED.
 * toStampsException turns any exception into a StampsException by extracting a fault string,
 * picking a Fault and formatting its text with a Context. Formatting first replaces MODULE_NAME
 * with the module's title name, and overriding constants then fill %s placeholders with names or
 * links to the order or box field to fix.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;

import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.AxisFault;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.xml.sax.SAXException;

public class Fault {
  /**
   * Declared before every constant so the constructor can add to it during static initialization.
   * List order decides which fault wins when several match.
   */
  public static @NotNull List<Fault> all = new ArrayList<Fault>();
  private final String[] patterns;
  private final String correspondingError;

  Fault(String[] patterns, String correspondingError) {
    this.patterns = patterns;
    this.correspondingError = correspondingError;

    all.add(this);
  }
  /**
   * Leaves a one-element array holding null, so the base is() never matches. Such faults match
   * only if they override is(), and UNRECOGNIZED is reached only as the fallback of get.
   */
  Fault() { this((String)null, null); }
  public Fault(String pattern, String correspondingError) {
    this(new String[] { pattern }, correspondingError);
  }

  /**
   * Only MODULE_NAME is substituted here, so a text with %s must be filled by an override. A null
   * text, as on the no-argument constructor, throws unless format is overridden.
   */
  public String format(@NotNull Context c) {
    return correspondingError.replaceAll("MODULE_NAME", c.module.getNameForTitles());
  }

  public boolean is(@NotNull String stampsMessage) {
    for (String pattern : patterns) {
      // Case-insensitive substring test: for example, "Error: INSUFFICIENT FUNDS" matches the
      // pattern "insufficient funds". Null patterns are skipped.
      if (pattern != null && stampsMessage.toLowerCase().contains(pattern.toLowerCase())) return true;
    }
    return false;
  }

  public static @NotNull Fault get(@NotNull String stampsMessage) {
    for (Fault fault : all) {
      if (fault.patterns == null) continue;
      if (fault.is(stampsMessage)) return fault;
    }
    return UNRECOGNIZED;
  }

  /**
   * Carries what format needs: the module for names, the order and box for field links, and the
   * exception whose message some faults show.
   */
  public static class Context {
    public StampsShipModule module;
    public Order order;
    public OrderBox box;
    public Exception baseException;

    public Context(StampsShipModule module, Exception baseException, Order order, OrderBox box) {
      this.module = module;
      this.order = order;
      this.box = box;
      this.baseException = baseException;
    }
  }
  public static StampsException toStampsException(Exception baseExeption,
                                                  Order o,
                                                  OrderBox b,
                                                  @NotNull StampsShipModule module) {
    // Exceptions that are already converted pass through unchanged.
    if (baseExeption instanceof StampsException) return (StampsException)baseExeption;

    String faultString = null;
    if (baseExeption instanceof AxisFault) {
      AxisFault fault = (AxisFault)baseExeption;
      faultString = fault.getFaultString();
      // Only an exact UnknownHostException or NoRouteToHostException cause is replaced; subclasses
      // and other causes keep the original exception.
      if (fault.getCause() == null) {
        // no op
      } else if (
          (UnknownHostException.class.equals(fault.getCause().getClass())) ||
          (NoRouteToHostException.class.equals(fault.getCause().getClass()))) {
        // The replacement becomes the cause of the result, and its message is used when the fault
        // string is empty.
        baseExeption = new InternetConnectionException(module.getNameForTitles(), null);
      }
    }

    // An empty or absent fault string falls back to the exception's own message. If that is also
    // null, the result reads "Unknown error".
    if (faultString == null || faultString.length() == 0) {
      faultString = baseExeption.getMessage();
    }

    StampsException se;
    if (faultString == null) {
      se = new StampsException("Unknown error");
    } else {
      Fault fault = get(faultString);
      se = new StampsException(fault.format(new Context(module, baseExeption, o, b)));
    }
    // Both branches attach the exception used for the message as the cause.
    se.initCause(baseExeption);
    return se;
  }

  public static final Fault UNRECOGNIZED = new Fault() {
    // Shows the raw exception message, which may be null.
    public String format(@NotNull Fault.Context c) { return c.baseException.getMessage(); }
  };

  public static final Fault AUTHENTICATION_FAILED = new Fault(
    "Authentication failed.",
    "Failed to authenticate with MODULE_NAME Web Services.");

  public static final Fault INVALID_TRANSACTION_ID = new Fault(
    "0x00450501",
    "Invalid transaction ID.");

  public static final Fault NO_RECORD_OF_THAT_ITEM = new Fault(
    "0x8004C80A",
    "No record of that item");

  public static final Fault CANCEL_INDICIUM_ON_A_NON_EXISTENT_TRANSACTION = new Fault(
    "0x00450202",
    "You have attempted to void a shipment created in Test Mode. No charges have been applied. Delete this order to clear it from your screen.");

  public static final Fault FAILED_TO_GET_TRACKING_EVENTS = new Fault(
    "0x8004C803",
    "Failed to get tracking events.");

  public static final Fault INSUFFICIENT_POSTAGE = new Fault(new String[] {
      "0x80040414",
      "insufficient postage",
      "insufficient funds"},
    "There are insufficient funds in your %s account to process this shipment. %s to add credit to your %s account."){
    // Fills the three %s placeholders in order: the module title name, a buy-credit link built
    // from the module's debug name, and the title name again.
    public String format(@NotNull Fault.Context c) {
      return String.format(super.format(c), c.module.getNameForTitles(),
                           String.format("<a href=\"http://readyshipper/%s/buycredit\">Click here</a>", c.module.getDebugName()),
                           c.module.getNameForTitles());
    }
  };

  /**
   * Both MODULE_NAME occurrences are replaced by the base format, so no override is needed.
   */
  public static final Fault POSSIBLY_REACHED_CREDIT_LIMIT = new Fault(
    "0x80040415",
    "Your MODULE_NAME account may have reached its credit limit. Please contact MODULE_NAME support for details. Alert ID 0x80040415.");

  public static final Fault NO_FROM_PHONE = new Fault(new String[] {
      "0x8004C811",
      "-2147217978",
      "Missing value for From Phone"},
    "Specify from phone number either in the general <a href=\"http://readyshipper/core/settings/ship from/current\">Ship From Address</a> or in the <a href='%s'>ship from phone number</a> order's field if from address is overriden here."){
      // Fills the placeholder with a link to the order's ship-from phone field.
      public String format(@NotNull Context c) {
        return String.format(super.format(c),
                             LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.order, "/Ship From/name:Phone"));
      }
    };

    public static final Fault NO_TO_PHONE = new Fault(new String[] {
        "Missing recipent phone number for international mail"},
      "Missing <a href='%s'>recipient phone number</a> for international mail."){
        // Links to the order's ship-to phone field.
        public String format(@NotNull Context c) {
          return String.format(super.format(c),
                  LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.order, "/Ship To/name:Phone"));
        }
      };


  public static final Fault SENDER_PHONE_NUMBER_INVALID = new Fault(
    new String[] {
      "0x8004C80E",
      "-2147217997",
      "Sender phone number is invalid"},
    "Sender phone number is invalid. Supply a 10-digit phone number in the general <a href=\"http://readyshipper/core/settings/ship from/current\">Ship From Address</a> "+
      "or in the <a href='%s'>ship from phone number</a> order's field if from address is overriden here."){
      // Uses the same ship-from phone link as NO_FROM_PHONE.
      public String format(@NotNull Context c) {
        return String.format(super.format(c),
                             LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.order, "/Ship From/name:Phone"));
      }
    };

  public static final Fault MISSING_CUSTOM_LINES = new Fault(
    "0x0045011D",
    "International orders must have fully defined line items for customs purposes.");

  public static final Fault WEIGHT_MISMATCH = new Fault(
    "0x00450111",
    "You may need to clear the <a href='%s'>override weight</a>. For international orders the total weight of the line items must equal the total weight of the package."){
    // Builds the link from the box in the context, not from the order.
    public String format(@NotNull Fault.Context c) {
      return String.format(super.format(c),
                           LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.box, "/class:OrderInspectorRowBoxActualWeight"));
    }
  };

  public static final Fault DELIVERY_CONFIRMATION_REQUIRED = new Fault(
    "You must choose exactly one of Signature Confirmation (US-A-SC) or Delivery Confirmation (US-A-DC) for a shipping label",
    "This shipment requires delivery confirmation");

  public static final Fault MEMO_TOO_LONG_ON_LABEL = new Fault(
    "The memo is too long to fit on the label. Please shorten the text.",
    "A Reference Field is too long to fit on the label. Please shorten the text.");

  public static final Fault MISSING_WEIGHT = new Fault(
    "Must specify a non-zero WeightLb or WeightOz",
    "Missing weight. Set either <a href='%s'>override weight</a> of the box, or set a weight for each item."){
    // Links to the box weight field.
    public String format(@NotNull Fault.Context c) {
      return String.format(super.format(c),
                           LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.box, "/nature:OrderBox.weight"));
    }
  };

  public static final Fault TOO_HEAVY = new Fault(
    "Mailpiece is over maximum weight",
    "The item is too heavy for the selected ship type. Select a different <a href='%s'>ship type</a>." ){
    public String format(@NotNull Fault.Context c) {
      return String.format(super.format(c),
                           LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.order, "/Shipping/name:Ship Type") );
    }
  };

  public static final Fault SHIPDATE_NOT_IN_THE_FUTURE = new Fault(
    (String)null,
    "Ship date %s is not in the future. Adjust your <a href='%s'>Future Ship Date</a> before retrying this shipment." ){

    // Uses a regex match instead of a substring test. The match is case-sensitive and must cover
    // the whole message, and because a dot does not cross line breaks, a multi-line message does
    // not match.
    public boolean is(@NotNull String stampsMessage) { return stampsMessage.matches(".*Ship date .* is not in the future.*"); }
    public String format(@NotNull Fault.Context c) {
      // The first placeholder gets the order's effective future ship time as a short date, and the
      // second gets a link to that field.
      return String.format(
        super.format(c),
        new DateTime(CoreOrderService.getEffectiveFutureShipTime(c.order).asDateForce()).toString(DateTimeFormat.shortDate()),
        LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.order, "/Shipping/nature:Order.effectiveFutureShipTime") );
    }
  };

  public static final Fault ABSENT_RATING_FILES = new Fault(
    "Cannot determine max weight. Most likely the rating files in \"c:\\rating data\" are absent or out of date",
    "Incorrect weight. Set either <a href='%s'>override weight</a> of the box, or set a weight for each item."){
    public String format(@NotNull Fault.Context c) {
      return String.format(super.format(c),
                           LinkHandlerProvider.getInstance().getLinkHandler().getLink(c.box, "/nature:OrderBox.weight"));
    }
  };

  public static final Fault SAX_EXCEPTION = new Fault(
    "SAXException",
    "The ReadyShipper was unable to parse the response. This might indicate that the service was unavailable at the moment (Parse error: %s)." ) {
    // The parse detail is shown only when the base exception is an AxisFault caused by a
    // SAXException; otherwise the text reads "none".
    public String format(@NotNull Fault.Context c) {
      String saxErrorMessage = "none";
      if (c.baseException instanceof AxisFault) {
        AxisFault axis = (AxisFault)c.baseException;
        if (axis.getCause() instanceof SAXException) {
          SAXException saxException = (SAXException)axis.getCause();
          saxErrorMessage = saxException.getMessage();
        }
      }
      return String.format(super.format(c), saxErrorMessage);
    }
  };

  /**
   * Private, but still registered in all, so get can return it.
   */
  private static final Fault KOLOBIT_PIRATES = new Fault(
    "kolobit.com",
    "Express 1 address validation bypassed due to service unavailability.");

  /**
   * Group 1 captures the text before the SWS code part, and group 2 captures the text after its
   * trailing character.
   */
  private static final String SWS_SUBSYSTEM_MODULE_CATEGORY_ITEM_ERROR_PATTERN =
      "(.*)\\s?SWS .* exception code .*; module \\d+, category \\d+, item \\d+.\\s?(.*)";
  /**
   * Declared last, so any more specific fault above that also matches wins.
   */
  public static final @Nullable Fault UNKNOWN_SWS_SUBSYSTEM_MODULE_CATEGORY_ITEM_ERROR = new Fault((String)null, "") {
    // Must match the entire message, case-sensitively.
    public boolean is(@NotNull String stampsMessage) {
      return stampsMessage.matches(SWS_SUBSYSTEM_MODULE_CATEGORY_ITEM_ERROR_PATTERN);
    }
    public String format(@NotNull Fault.Context c) {
      // Matches again against the base exception's message rather than the string get() was given.
      // When the pattern fails, the message is returned unchanged, and a null message stays null.
      String error = c.baseException.getMessage();
      if (error != null) {
        Pattern p = Pattern.compile(SWS_SUBSYSTEM_MODULE_CATEGORY_ITEM_ERROR_PATTERN);
        Matcher m = p.matcher(error);
        if (m.matches()) {
          // For example, "Bad address SWS 3 exception code 5; module 1, category 2, item 3. Try
          // again" gives the prefix "Bad address" and the suffix "Try again", joined with a space.
          String errorPrefix = m.group(1).trim();
          String errorSuffix = m.group(2).trim();
          error = DBString.of(errorPrefix).
            join(DBString.of(errorSuffix), " ").toString();
        }
      }
      return error;
    }
  };
}
