/*
 * Builds the printable data for packing slips and shipping labels. fillIn is the main path: for an
 * order and box number it writes named fields into a SimpleSource. These include dates, three
 * addresses laid out by prepareAddress, a reference barcode, the ship label, the logo, a price
 * summary, custom fields, a secondary label and an ad image. Label bytes come either from the
 * order's shipping module, through makeBufferedImageLabel and makeEncodedByteArrayLabel, or as a
 * placeholder barcode when the Jasper image recoder may be used. Preference values decide the
 * barcode content, terms, message, price visibility and item sort; the class keeps no instance
 * state.
 */
package com.selsavio.cordage.printing;

import com.google.common.base.Preconditions;
import com.idautomation.linear.BarCode;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.PreferencesProvider;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.SimpleSource;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.SecondaryLabelModule;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.LabelUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.UnformattedImage;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/** exposed static methods for packing slip and shipping label generation.
 */
public class CoreFormTableWriter {

  /**
   * Resolution passed to secondary label modules in makeSecondaryLabel.
   */
  static final int STANDARD_DPI=300;

  /**
   * Order timestamp for the order_date field: unpadded month, day and hour, a 12-hour clock and an
   * AM/PM marker.
   */
  static final DateTimeFormatter TIME_FORMAT=DateTimeFormat.forPattern("M/d/yyyy h:mm:ss a");
 
  /**
   * Zero-padded month/day/year used for the ship_date field.
   */
  static final DateTimeFormatter DATE_ONLY_FORMAT=DateTimeFormat.forPattern("MM/dd/yyyy");
 
  static Logger log=Logger.getLogger(CoreFormTableWriter.class);

  /**
   * Fixed prefix of the text that getShipLabelBytes encodes into a placeholder barcode, followed
   * by the order's true id, box number and dpi.
   */
  public static final String LABEL_PLACEHOLDER_IDENTIFIER="19702502134196098";

  /** Generates a box's ship label to BufferedImage.
   **/
  @NotNull public static UnformattedImage makeBufferedImageLabel(OrderBox box,int printDpi) throws IncompleteDataException {
    Order o = box.getOrder();

    // The module is chosen from the order; a known module renders the whole label, so the code
    // below runs only for unknown ones.
    ShippingModule sm=CoreShipHandler.getShippingModuleForOrder(o);

    // a known shipping module makes the label itself
    if (!sm.isUnknown()) {
      return sm.makeLabel(box,printDpi);
    }

    // The warning is logged only when a ship-via value exists, so an order with no carrier set
    // falls through to the blank label silently.
    DBString shipVia=com.selsavio.orders.CoreOrderService.getEffectiveShipVia(o);

    if (!shipVia.isEmpty()) {
      log.warn("Don't know how to make label "+shipVia+" in makeLabel("+o+").");
    }

    // A 1x1 white RGB image stands in as a blank label so callers always get an image; being
    // 24-bit, makeEncodedByteArrayLabel encodes it as an indexed PNG.
    BufferedImage outputImage=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
    Graphics2D g2=outputImage.createGraphics();
    g2.setColor(Color.WHITE);
    g2.fillRect(0,0,1,1);

    return new UnformattedImage(outputImage);
  }

  public static DBString format(DBString in) {
    // An unset value yields an empty DBString instead of formatting its string form; otherwise the
    // text has punctuation replaced, is uppercased and is trimmed.
    if (!in.isSet()) {
      return DBString.of();
    }

    return DBString.of(CoreUtil.replacePunctuation(in.toString()).toUpperCase().trim());
  }

  public static DBString phoneFormat(DBString in) {
    // Unlike format, there is no isSet check here; the value's string form is cleaned and
    // uppercased before testing.
    String s=CoreUtil.replacePunctuation(in.toString().trim().toUpperCase());

    // Only text made purely of digits and spaces is considered for phone layout; anything else is
    // returned in its cleaned form.
    if (!s.matches("[0123456789 ]+")) {
      return DBString.of(s);
    }

    String s1=s.replaceAll("[ ]","");

    // Ten digits after removing spaces are laid out US style, e.g. "555 123 4567" becomes "(555)
    // 123-4567"; other lengths, such as 11 digits with a leading 1, are returned with their spaces
    // kept.
    if (s1.length()==10) {
      return DBString.of("("+s1.substring(0,3)+") "+s1.substring(3,6)+"-"+s1.substring(6));
    }
    else {
      return DBString.of(s);
    }
  }


  public static String formatZip(DBString in) {

    if (!in.isSet()) {
      return "";
    }

    String zip=CoreUtil.replacePunctuation(in.toString().trim().toUpperCase());

    // A 9-character result is split 5+4, e.g. "627041234" becomes "62704-1234"; other lengths pass
    // through unchanged.
    if (zip.length()==9) {
      zip=zip.substring(0,5)+"-"+zip.substring(5,9);
    }

    return zip;
  }

  /** Helper function to render bar code data to a black and white image;
   *  empty data gives a 1x1 image.
   **/
  static BufferedImage getBarcodeImage(String bcData,boolean showText) {
    // Null or empty data gives a 1x1 one-bit image rather than calling the barcode library;
    // getBarcodeBytes relies on this when the tracking number is empty.
    if (bcData==null || bcData.length()==0) {
      return new BufferedImage(1,1,BufferedImage.TYPE_BYTE_BINARY);
    }

    BarCode bc = new BarCode();
      bc.barType = 13;
      bc.rotate = 0;
      /*
       The resolution is measured in Dots Per Inch (DPI) for image output.
     For PostScript, PCL and PDF output it is not required.
       */
      bc.resolution = 118;
      // The requested size works out to 900 by 180 (450×2 and 45×4).
      bc.setSize((int)Math.ceil(450 * 2.0),(int)Math.ceil(45 * 4.0));
      bc.setTopMarginCM(0.0);
      bc.setXDimensionCM(0.03);

      bc.autoSize = true;

      bc.backColor = Color.WHITE;
      bc.barColor = Color.BLACK;
      bc.setTextFontColor(Color.BLACK);

      // Set default font attributes
      Font font = bc.getFont();
      // Derives a 32-point font from the component's default font for the human-readable text.
      bc.setFont(font.deriveFont((float) 16 * 2));

      bc.setShowText(showText);


    bc.setDataToEncode(bcData);

    // The image dimensions are read from the barcode after its data is set, and the image is one
    // bit per pixel, matching the monochrome encoder used in getEncodedBarCode.
    BufferedImage image = new BufferedImage(bc.getSize().width,
                                            bc.getSize().height,
                                            BufferedImage.TYPE_BYTE_BINARY);
     Graphics imgGraphics = image.createGraphics();

      // Paint the component to the image
     bc.paint(imgGraphics);

    return image;
  }
  
  public static byte[] getEncodedBarCode(String refBarCode,boolean showText) {
    // Produces the compact PNG bytes that getBarcodeBytes stores in the ship_barcode field.
    return CoreImageUtil.encodeCompactMonochromePng(getBarcodeImage(refBarCode,showText));
  }

  /** Generates the secondary label image
   **/
  protected static UnformattedImage makeSecondaryLabel(OrderBox box,SecondaryLabelModule slm) {
    // With a module, its label is rendered at STANDARD_DPI; any exception is logged and swallowed
    // so that a failing module still leaves fillIn a blank label.
    if (slm!=null) {
      try {
        return slm.makeLabel(box,STANDARD_DPI); 
      }
      catch (Exception e) {
         log.error(e,e);
      }
    }
    // handle exception OR general case.
    BufferedImage image=new BufferedImage(1,1,BufferedImage.TYPE_BYTE_BINARY);
    Graphics2D g2=image.createGraphics();
    g2.setColor(Color.WHITE);
    g2.fillRect(0,0,1,1);

    return new UnformattedImage(image);
  }


  /** Helper function to encode the cached logo drawn on a white backdrop
   *  as an indexed PNG; falls back to the cached logo bytes on failure.
   **/
  public static byte[] getIconBytes() {
    byte[] optionsLogo=null;

    Graphics2D graphics=null;
    try {
      BufferedImage input=CoreImageUtil.getBufferedImage(
                                          PreferencesProvider.getInstance().getPreferences().getOptionsCachedLogo());
      // The logo is painted onto an opaque RGB canvas that was first filled white, so transparent
      // areas come out white before indexed PNG encoding.
      BufferedImage outputImage=new BufferedImage(input.getWidth(),input.getHeight(),BufferedImage.TYPE_INT_RGB);
      graphics=outputImage.createGraphics();
      graphics.setColor(Color.WHITE);

      graphics.fillRect(0,0,outputImage.getWidth(),outputImage.getHeight());
      graphics.drawImage(input,0,0,null);

      optionsLogo=CoreImageUtil.encodeIndexedPng(outputImage);
    }
    catch (Exception e) {
      // On any failure the untransformed cached logo bytes are returned as they are.
      DataSourceFormTableWriter.trace.error("Exception while transforming logo image," +
                  " will use non-transformed logo.",e);
      optionsLogo=PreferencesProvider.getInstance().getPreferences().getOptionsCachedLogo();
    }
    finally {
      // The graphics context is disposed whether or not encoding succeeded.
      if (graphics!=null) {
        graphics.dispose();
      }
    }

    return optionsLogo;
  }

  protected static void fillInCustomFields(@NotNull SimpleSource sis,Order o,OrderBox box,JasperForm form) throws SQLException {
    String orNames[]=form.getOrderCustomFields();
    String boxNames[]=form.getBoxCustomFields();

    // pad out custom field text replacements and null out missing fields.
    for(int i=0;i<5;i++) {
      String custom=null;

      if (i<orNames.length) {

        // Two names are computed instead of read: the complete ship type is the ship-via provider,
        // a space and the ship type, and the ship-to email comes from the shipping address.
        if (orNames[i].equals(Order.CustomNames.COMPLETE_SHIP_TYPE.getName())) {
          custom=com.selsavio.orders.CoreOrderService.getEffectiveShipViaProvider(o).toString()+" "+com.selsavio.orders.CoreOrderService.getEffectiveShipType(o);
        }
        else if (orNames[i].equals(Order.CustomNames.SHIP_TO_EMAIL.getName())) {
          custom=o.getShippingAddress().getEmail().toString();
        }
        else {
          custom=o.getCustom(orNames[i]);
        }
      }

      sis.setString("order_named_custom_"+i,custom);
    }

    // The box fields box_named_custom_0 to box_named_custom_4 follow the same five-slot rule, with
    // values read from the box.
    for(int i=0;i<5;i++) {
      String custom=null;
      if (i<boxNames.length) {
        custom=box.getCustom(boxNames[i]);
      }

      sis.setString("box_named_custom_"+i,custom);
    }
  }


  /** set an address's properties to a simple source.
   **/
  protected static void prepareAddress(@NotNull SimpleSource sis,String prefix,OrderAddress add)
            throws SQLException {
    // Writes lines prefix1 to prefix7, for example ship_to_1 to ship_to_7, packed upward so that
    // no blank lines sit between filled ones.
    int line=1;

    // get N/A here for a missing address.
    if (add==null) {
      sis.setString(prefix+line++,"N/A");
      for(int i=0;i<6;i++) {
        sis.setDBType(prefix+line++,DBString.of());
      }
      return;
    }

    // note that empty parts get left out here
    if (!add.getName().isEmpty())
      sis.setDBType(prefix+line++,format(add.getName()));

    if (!add.getCompany().isEmpty())
      sis.setDBType(prefix+line++,format(add.getCompany()));

    if (!add.getPhone().isEmpty())
      sis.setDBType(prefix+line++,phoneFormat(add.getPhone()));

    if (!add.getAddress1().isEmpty())
      sis.setDBType(prefix+line++,format(add.getAddress1()));

    if (!add.getAddressApt().isEmpty())
      sis.setDBType(prefix+line++,format(add.getAddressApt()));

    // city state zip
    String csz="";

    if (!add.getCity().isEmpty())
      csz+=format(add.getCity())+", ";

    if (!add.getState().isEmpty())
      csz+=format(add.getState())+" ";

    if (!add.getZip().isEmpty())
      csz+=formatZip(add.getZip());

    DBString cszD=DBString.of(csz);

    if (! cszD.isEmpty()) {
      sis.setDBType(prefix+line++,cszD);
    }

    // The country is always looked up and formatted from its English name, and is added only when
    // that result is non-empty.
    DBString country=format(DBString.of(OrderAddressService.getCountry(add).getEnglish(),true));

    if (!country.isEmpty())
      sis.setDBType(prefix+line++,country);

    // fill out an address with no parts.
    if (line==1) {
      sis.setString(prefix+line++,"N/A");
    }

    // patch out the rest
    for(;line<8;line++) {
      sis.setDBType(prefix+line,DBString.of());
    }
  }

  /** Image data of the adShip ad for the reference, from the last adShip plugin found.
   **/
  @Nullable protected static byte[] getAdShipImageDataByReference(String adShipAdReference) {
    if (adShipAdReference==null) {
      return null;
    }

    Plugin adShip=null;
    // The loop does not stop at the first match, so when several plugins report isAdShip the last
    // one in iteration order is used.
    Iterator<Plugin> plugins=CorePluginManager.pluginIterator();
    while(plugins.hasNext()) {
      Plugin p=plugins.next();
           
      if (p.isAdShip()) {
        adShip=p;
      }
    }

    // Null is returned when there is no reference or no ad plugin, and fillIn stores that null as
    // the adship_adimage blob.
    if (adShip==null) {
      return null;
    }
    return adShip.getPrintImageDataByReferenceId(adShipAdReference);
  }
 
  /** Return the ship label in byte array form.
   *  Generates compact black and white PNG for 1-bit images,
   *  otherwise an indexed PNG.
   **/
  @NotNull protected static byte[] makeEncodedByteArrayLabel(@NotNull OrderBox box,int printDpi)
         throws IncompleteDataException {
    UnformattedImage outputImage=makeBufferedImageLabel(box,printDpi);

    BufferedImage bi=outputImage.getBufferedImage();
    
    // One-bit images go through the compact monochrome encoder; every other color depth is written
    // as an indexed PNG.
    if (bi.getColorModel().getPixelSize()==1) {
      return CoreImageUtil.encodeCompactMonochromePng(bi);
    }
    else {
      return CoreImageUtil.encodeIndexedPng(bi);
    }
  }

  @NotNull public static byte[] getEncodedByteArrayLabel(@NotNull OrderBox box,int printDpi) {
    // Starts with an empty array so an incomplete-data failure returns zero bytes rather than
    // null; other exceptions propagate to the caller.
    byte[] bytes=new byte[0];
    try {

      bytes=makeEncodedByteArrayLabel(box, printDpi);
    }
    catch (IncompleteDataException e) {
      // The failure is shown in the message console under "Other Messages" and also logged with
      // its stack trace.
      MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages","PRINT ERROR",
        box.getOrder()+" Error while creating shipping label: "+e.getMessage(),true);

      log.error("Error while creating shipping label for order: "+box.getOrder(),e);
    }

    return bytes;
  }

  /** return the ship label bytes appropriately.
   **/
  @NotNull public static byte[] getShipLabelBytes(@NotNull OrderBox box,int printDpi,
                                                   boolean canUseJasperImageRecoder) {
    // Fails with a NullPointerException when the box has no order, before any label work.
    Order o=Preconditions.checkNotNull(box.getOrder());

    if (canUseJasperImageRecoder) {
      // No real label is rendered here; the barcode text is the placeholder prefix, true id, box
      // number and dpi separated by spaces, e.g. prefix + " 1234 2 300", encoded without visible
      // text.
      return getEncodedSizeToFitBarCode(LABEL_PLACEHOLDER_IDENTIFIER+" "+o.getTrueId()+" "+box.getBoxNumber()+" "+printDpi,false);
    }

    return getEncodedByteArrayLabel(box,printDpi);
  }
 

  public static byte[] getEncodedSizeToFitBarCode(String refBarCode,boolean showText) {
    return CoreImageUtil.encodeCompactMonochromePng(LabelUtil.getAdvancedBarcodeImage(refBarCode,10d,0.30d,showText));
  }


  /** fill in all the "fill_in" fields for a jasper source which will be sent off to the printer handler.
   **/
  protected static void fillIn(@NotNull SimpleSource sis,Order o,OrderAddress shipFrom,int boxNo,
          JasperForm form,int printDpi,boolean canUseJasperImageRecoder) throws SQLException {

    // An order without a true id is rejected before any field is written.
    if (!o.getTrueId().isSet()) {
    throw new IllegalStateException("trueid not set");
    }

    sis.setDBType("trueid",o.getTrueId());

    // The box is looked up by boxNo, while the printed boxnumber field uses the box's visible
    // number.
    OrderBox box = o.getBox(boxNo);

    sis.setInt("boxnumber",box.getVisibleBoxNumber());

    // order time
    DBString orderDate;
    try {
      // An unset order date throws DBUnsetException, which is turned into "N/A".
      orderDate=DBString.of(o.getOrderDBDate().asDateTime().toString(TIME_FORMAT));
    }
    catch (DBUnsetException e) {
      orderDate=DBString.of("N/A");
    }

    sis.setDBType("order_date",orderDate);

    // BILL TO
    prepareAddress(sis,"bill_to_",o.getBillingAddress());

    // SHIP FROM
    prepareAddress(sis,"ship_from_",shipFrom);
   
    // SHIP TO
    prepareAddress(sis,"ship_to_",o.getShippingAddress());

    // RIGHT COLUMN

    // shipping date
    DBString shipDate=DBString.of("N/A");
    // ship_date stays "N/A" unless the order has a ship time.
    if (o.getShipTime().isSet()) {
      shipDate=DBString.of(o.getShipDateTime().toString(DATE_ONLY_FORMAT));
    }
    sis.setDBType("ship_date",shipDate);
   
    sis.setString("ship_order_no",Preferences.getInstance().getPackingSlipOrderNumber().getValueFor(o));

    // ship barcode
    byte barcode[]=getBarcodeBytes(box);
      
    sis.setBlob("ship_barcode",barcode);

    // ship type
    DBString shipType=DBString.of("N/A");
    // The ship-via provider is used as the ship type when set; otherwise the field reads "N/A".
    DBString effectiveShipViaProvider=com.selsavio.orders.CoreOrderService.getEffectiveShipViaProvider(o);

    if (effectiveShipViaProvider.isSet()) {
      shipType=effectiveShipViaProvider;
    }

    sis.setDBType("ship_type",shipType);

    // ship customer po
    sis.setDBType("ship_customer_po",o.getCustomerNumber());

    // ship total weight
    String weight;
    try {
      // The effective weight is converted to pounds with one decimal, e.g. "12.5 lbs"; an unset
      // weight prints "Unknown".
      weight = com.selsavio.orders.CoreOrderService.getEffectiveWeight(o).toStringWithDecimals(DBWeight.Unit.LBS,1)+" lbs";
    }
    catch (DBUnsetException e) {
      weight = "Unknown";
    }
      
    sis.setString("ship_total_weight", weight);

    // ship total packages
    sis.setString("ship_total_packages","" + o.getVisibleBoxesCount());

    // shipping terms
    sis.setDBType("ship_terms",o.getPaymentType());

    // ship terms and conditions.
    DBString tnc;
    // The global terms override wins; without it the order's own terms are used when set, and the
    // global terms otherwise.
    if ((Boolean)Preferences.getInstance().getValue(RegistryKey.SETTINGS_ORDER_TERMS_OVERRIDE)) {
      tnc=DBString.of((String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_TERMS));
   }
    else {
      if (o.getCustomTermsAndConditions().isSet()) {
        tnc=o.getCustomTermsAndConditions();
      } else {
        tnc=DBString.of((String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_TERMS));
      }
    }

    sis.setDBType("ship_tnc",tnc);

    // ship message
    DBString message;
    // With the message override on, the global message replaces the order's message entirely.
    if ((Boolean)Preferences.getInstance().getValue(RegistryKey.SETTINGS_ORDER_MESSAGE_OVERRIDE)) {
      message=DBString.of((String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_ORDER_MESSAGE));
    }
    else {
      message=DBString.of(o.getMessage());
    }

    sis.setDBType("ship_message",message);

    // ship price summary.
    String subtotal="";
    String shipping="";
    String tax="";
    String total="";

    // Disabling price printing leaves all four price fields empty; otherwise each line is blanked
    // on its own when its method preference is "hide".
    if (!(Boolean)Preferences.getInstance().getValue(RegistryKey.OPTIONS_DISABLE_PRINT_PRICE)) {
      if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD))) {
        subtotal=com.selsavio.orders.CoreOrderService.getEffectiveSubTotal(o).toLocalString();
      }

      if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_SNH_METHOD))) {
        shipping=com.selsavio.orders.CoreOrderService.getEffectiveShippingAndHandling(o).toLocalString();
      }

      if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_TAX_METHOD))) {
        tax=com.selsavio.orders.CoreOrderService.getEffectiveTax(o).toLocalString();
      }

      if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD))) {
        total=com.selsavio.orders.CoreOrderService.getEffectiveTotal(o).toLocalString();
      }
    }

    sis.setString("ship_subtotal",subtotal);
    sis.setString("ship_shipping",shipping);
    sis.setString("ship_tax",tax);
    sis.setString("ship_total",total);

    // actual ship cost
    DBMoney actualShipCost=box.getShipCostWithOrderFallback();

    // The amount and the currency go into separate fields.
    sis.setDBType("ship_actual_cost",actualShipCost.getAmount());
    sis.setString("ship_actual_cost_currency", actualShipCost.getCurrency());


    // ship label
    sis.setBlob("ship_label",getShipLabelBytes(box,printDpi,canUseJasperImageRecoder));

    // icon logo.
    sis.setBlob("ship_icon",getIconBytes());

    // numeric custom fields
    for(int i=0;i<5;i++) {
      sis.setDBType("custom_"+(1+i),o.getNumericCustomField(i));
    }

    // secondary label
    SecondaryLabelModule slm=CoreShipHandler.getSecondaryLabelModuleFor(form.getSecondaryLabel());
    sis.setBlob("secondary_label",makeSecondaryLabel(box,slm).getEncodedImage());

    fillInCustomFields(sis,o,box,form);

    // adShip Ad Image.
    sis.setBlob("adship_adimage",getAdShipImageDataByReference(box.getAdShipAdReference()));

    // Reference 2 field
    sis.setString("reference_2",o.getCustom(Order.CustomNames.REFERENCE_2.getName()));
  }
 
  /** return the reference bar code bytes.
   **/
  public static byte[] getBarcodeBytes(OrderBox box) {
    String refBarCode;

    Order o=Preconditions.checkNotNull(box.getOrder());

    // "0" is the starting value, kept when the preference matches none of the three cases.
    refBarCode="0";
    Preferences.ReferenceBarcodeContent rc=(Preferences.ReferenceBarcodeContent)Preferences.getInstance().
              getValue(RegistryKey.SETTINGS_FORM_REFERENCE_BARCODE);      

    switch(rc) {
      case PRIMARY_ID:
        refBarCode=o.getId();
        break;
      case ORDER_NUMBER:
        // A missing order number only posts a console warning; the order number's string form is
        // still encoded.
        if (!o.getOrderNumberEffective().isSet()) {
          MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages","PRINT WARNING",o+
                  "Reference bar code is set to be Order Number, but there is no order number for this order."); 
        }

        refBarCode=o.getOrderNumberEffective().toString();
        break;
      case TRACKING_NUMBER:
        // An empty tracking number posts a warning, and getBarcodeImage then yields a 1x1 image
        // instead of a barcode.
        refBarCode=com.selsavio.orders.CoreOrderBoxService.getEffectiveTrackingNumber(box).toString();
        if (refBarCode.length()==0) {
          MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages","PRINT WARNING",o+
                  "Reference bar code is set to be Tracking Number, but there is no tracking number for this order.");
        }
        break;
    }
    return getEncodedBarCode(refBarCode,true);
  }

  /** Get the item comparator for the user's chosen sort order.
   **/
  @NotNull
  public static Comparator<OrderItem> getItemComparator() {
    // Pick location and description select their comparators; any other setting falls back to part
    // number, and each call returns a new comparator.
    switch ((Preferences.FormItemSort)Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_ITEM_SORT)) {
      case PICK_LOCATION:
        return new ItemListSorters.PickLocationComparator();
      case DESCRIPTION:
        return new ItemListSorters.DescriptionComparator();
      default:
        return new ItemListSorters.PartNumberComparator();
    }
  }

}
