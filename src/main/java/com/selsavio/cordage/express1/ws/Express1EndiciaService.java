/*
 * Builds requests for a remote postage label web service from order boxes and maps its replies
 * into the application's rate, label, account-status, postage-purchase and scan-form types. Rate
 * quotes go through getPostageRatesRequest and the private getRates, and domestic orders also get
 * cubic quotes that are retagged as flat rate select. Labels are built field by field in
 * getLabelRequest and copied back into EndiciaPostageLabel by getPostageLabel. The account held in
 * the inherited field is read as an Express1Account for the API key, test-or-production endpoint
 * and credentials on every call. Void and scan-form calls send XML strings built by inherited
 * helpers and checked for well-formedness before sending.
 */
package com.selsavio.cordage.express1.ws;

import com.express1.www._2010._06.AccountStatusRequest;
import com.express1.www._2010._06.AccountStatusResponse;
import com.express1.www._2010._06.CertifiedIntermediary;
import com.express1.www._2010._06.CustomsInfo;
import com.express1.www._2010._06.CustomsItem;
import com.express1.www._2010._06.Dimensions;
import com.express1.www._2010._06.EwsLabelServiceLocator;
import com.express1.www._2010._06.IEwsLabelService;
import com.express1.www._2010._06.ImageData;
import com.express1.www._2010._06.LabelRequest;
import com.express1.www._2010._06.LabelRequestResponse;
import com.express1.www._2010._06.PostagePrice;
import com.express1.www._2010._06.PostageRatesRequest;
import com.express1.www._2010._06.PostageRatesResponse;
import com.express1.www._2010._06.RecreditRequest;
import com.express1.www._2010._06.RecreditRequestResponse;
import com.express1.www._2010._06.SpecialServices;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.endicia.BadResponseException;
import com.selsavio.cordage.endicia.EndiciaAccountStatus;
import com.selsavio.cordage.endicia.EndiciaException;
import com.selsavio.cordage.endicia.EndiciaLabelRequestData;
import com.selsavio.cordage.endicia.EndiciaMailpieceShape;
import com.selsavio.cordage.endicia.EndiciaOrder;
import com.selsavio.cordage.endicia.EndiciaOrderBox;
import com.selsavio.cordage.endicia.EndiciaPostageLabel;
import com.selsavio.cordage.endicia.EndiciaShipType;
import com.selsavio.cordage.endicia.ws.EndiciaScanFormResponse;
import com.selsavio.cordage.endicia.ws.EndiciaServiceBase;
import com.selsavio.cordage.express1.Express1Account;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.orders.WeightRatesInfo;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.transactions.CustomerNumberTransactionNumberFactoryProvider;
import com.selsavio.cordage.transactions.NoTrackingNumberException;
import com.selsavio.cordage.usps.ContentType;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLUtility;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderBoxRefCollection;

import java.io.IOException;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * Each remote call goes through a fresh stub from getService, so no connection state is kept
 * between calls; only the account is stored.
 */
public class Express1EndiciaService extends EndiciaServiceBase {
  private static Logger log = Logger.getLogger(Express1EndiciaService.class);

  /**
   * getUrl picks between these two endpoints using the environment's test flag.
   */
  private static final String TEST_URL =  "https://www.express1dev.com/Services/EwsLabelService.svc";
  private static final String PROD_URL =  "https://service.express1.com/Services/EwsLabelService.svc";

  /**
   * Casts the inherited account field, so passing any other ShipperPostageAccount subtype to the
   * constructor fails here with ClassCastException the first time a request is built.
   */
  public Express1Account getExpress1Account() {
    return (Express1Account) account;
  }

  /**
   * Only stores the account; nothing is checked here, and the username, password and environment
   * are read again on each request.
   */
  public Express1EndiciaService(@NotNull ShipperPostageAccount account) {
    this.account = account;
  }

  @Override
  public RatesInfo getRates(OrderBox box) throws EndiciaException {
    ShipHandlerProvider.getInstance().getShipHandler();
    ShippingModule shippingModule = CoreShipHandler.getShippingModuleForOrder(box.getOrder());

    EndiciaMailpieceShape mailpieceShape = EndiciaMailpieceShape.match(shippingModule.getShippingPackageType(box).toString());
    PostageRatesRequest ratesRequest = getPostageRatesRequest(box, mailpieceShape);

    RatesInfo rates = getRates(box, ratesRequest);

    if (CoreOrderService.isDomestic(box.getOrder())) {
      rates.getRates().addAll(getCubicRates(box));
    }

    return rates;
  }

  @Override
  public List<Rate> getCubicRates(OrderBox box) throws EndiciaException
  {
    if (!CoreOrderBoxService.hasEffectiveContainerDimensions(box)) {
      // Arrays.asList gives a fixed-size list; the public getRates only copies it with addAll,
      // which is fine.
      return Arrays.asList(noBoxDimensionsFlatRateSelectRate());
    }

    PostageRatesRequest ratesRequest = getPostageRatesRequest(box, EndiciaMailpieceShape.Cubic);
    RatesInfo rates = getRates(box, ratesRequest);

    List<Rate> cubicRates = rates.getRates();
    for (Rate rate : cubicRates) {
      rate.setShipType(EndiciaShipType.FLAT_RATE_SELECT);
    }
    return cubicRates;
  }

  /**
   * The placeholder carries a ship type and a comment but no prices, so the user sees the option
   * together with a prompt to add dimensions.
   */
  private Rate noBoxDimensionsFlatRateSelectRate() {
    Rate noDimensionsRate = new Rate();
    noDimensionsRate.setShipType(EndiciaShipType.FLAT_RATE_SELECT);
    noDimensionsRate.setComments(DBString.of("Add dimensions to see rate"));
    return noDimensionsRate;
  }

  /**
   * A non-empty error message short-circuits into a copy of the shared ERROR template, so the
   * template itself is left unchanged. Success attaches the effective weight plus whether the
   * box's own weight is set, and a RemoteException is logged and rethrown keeping only its
   * message.
   */
  private RatesInfo getRates(OrderBox box, PostageRatesRequest r) throws EndiciaException {
    try {
      PostageRatesResponse ratesResponse = getService().calculatePostageRates(r);
      if (DBString.of(ratesResponse.getErrorMessage()).isNotEmpty()) {
        return RatesInfo.ERROR.copy().setErrors(ratesResponse.getErrorMessage());
      }
      RatesInfo ratesInfo = new RatesInfo(getRatesList(ratesResponse.getPostagePrice()));
      ratesInfo.setWeightInfo(new WeightRatesInfo(CoreOrderBoxService.getEffectiveWeight(box), box.getWeight().isSet()));
      return ratesInfo;
    }
    catch (RemoteException e) {
      log.error(e, e);
      throw new EndiciaException(e.getMessage());
    }
  }

  /**
   * Dimensions go out when any one of the three effective sides is nonzero; a box with length 10
   * and zero width and height still sends all three sides. Weight is sent in ounces rounded to
   * tenths, so 18.34 oz becomes 18.3.
   */
  private PostageRatesRequest getPostageRatesRequest(OrderBox box, EndiciaMailpieceShape mailpieceShape) {
    Order order = box.getOrder();

    Dimensions d = CoreOrderBoxService.getEffectiveContainerHeight(box).isNonZero() ||
      CoreOrderBoxService.getEffectiveContainerLength(box).isNonZero() ||
      CoreOrderBoxService.getEffectiveContainerWidth(box).isNonZero() ? getDimensionsFor(box) : null;

    // Arguments are positional and must follow the generated constructor's order; null and 0 fill
    // slots this code leaves unused, and COD and declared value fall back to 0 when unset. The
    // country is sent both as an English name and as an ISO code.
    PostageRatesRequest r = new PostageRatesRequest(
      getExpress1Account().getEnvironment().apiKey,
      new CertifiedIntermediary(account.getUsername(), account.getPassword()),
      CoreOrderService.isDomestic(order) ? "Domestic" : "International",
      CoreOrderBoxService.getEffectiveWeight(box).asDBDecimal(DBWeight.Unit.OZ).roundedToTenths().doubleValue(0),
      mailpieceShape.getCode(),
      d,
      null,
      getSpecialServicesFor(new EndiciaOrderBox(box)),
      box.getShipOptions().getCodAmount().getAmount().doubleValue(0),
      0,
      box.getDeclaredValue().getAmount().doubleValue(0),
      order.getEffectiveFromAddress().getZip5().toString(),
      order.getShippingAddress().getZip5().toString(),
      OrderAddressService.getCountry(order.getShippingAddress()).getEnglish(),
      OrderAddressService.getCountry(order.getShippingAddress()).getIsoIdentifier()
    );
    return r;
  }

  @Override
  public EndiciaPostageLabel getPostageLabel(OrderBox box) throws IOException, SAXException, BadResponseException, EndiciaException
  {
    LabelRequest r = getLabelRequest(box);
    LabelRequestResponse result = getService().getPostageLabel(r);
    EndiciaPostageLabel resultLabel = new EndiciaPostageLabel();
    resultLabel.setErrorMessage(result.getErrorMessage());
    // The numeric status becomes text, and the final postage and balance are converted only when
    // present, so missing amounts stay null instead of the text null.
    resultLabel.setStatus(String.valueOf(result.getStatus()));
    resultLabel.setBase64LabelImage(result.getBase64LabelImage());
    resultLabel.setPostmarkDate(result.getPostmarkDate());
    resultLabel.setFinalPostage(result.getFinalPostage() != null ? result.getFinalPostage().toString() : null);
    resultLabel.setPic(result.getPIC());
    resultLabel.setTrackingNumber(result.getTrackingNumber());
    resultLabel.setPostageBalance(result.getPostageBalance() != null ? result.getPostageBalance().toString() : null);

    // Label images are collected only when the array is non-empty; otherwise the label's list is
    // left as EndiciaPostageLabel sets it by default.
    if (result.getLabel() != null && result.getLabel().length > 0) {
      List<String> labels = new ArrayList<>();
      for (ImageData imageData : result.getLabel()) {
        labels.add(imageData.get_value());
      }
      resultLabel.setLabels(labels);
    }

    return resultLabel;
  }

  /**
   * Assembles the complete label request from the order, box and account. It throws
   * EndiciaException when no transaction number can be obtained, and IllegalStateException for an
   * insured box without a USD insured value or for unset customs data.
   */
  public LabelRequest getLabelRequest(OrderBox box) throws EndiciaException {
    LabelRequest r = new LabelRequest();
    Order order = box.getOrder();
    EndiciaOrder endiciaOrder = new EndiciaOrder(order);
    EndiciaOrderBox endiciaOrderBox = new EndiciaOrderBox(box);
    EndiciaLabelRequestData data = new EndiciaLabelRequestData(box.getOrder(), box, account);
    // Test mode and image settings come from EndiciaLabelRequestData; the integrated form type set
    // here can be replaced later in the customs step.
    r.setTest(data.isTestModeString());
    r.setLabelType(data.getLabelType());
    r.setLabelSubtype(data.getLabelSubType());
    r.setLabelSize(data.getLabelSize());
    r.setImageFormat(data.getImageFormat());
    r.setImageResolution(data.getImageResolution());
    r.setImageRotation(data.getImageRotation());
    r.setIntegratedFormType(data.getIntegratedFormType());
    r.setPartnerCustomerID(Integer.toString(KeyHandlerProvider.getInstance().getKeyHandler().getCustomerId()));

    try {
      // A NoTrackingNumberException is rewrapped keeping only its message, so building a request
      // can fail before anything is sent.
      r.setPartnerTransactionID(Long.toString(CustomerNumberTransactionNumberFactoryProvider.getInstance().getCustomerNumberTransactionNumberFactory().getUniqueTrackingNumber()));
    }
    catch (NoTrackingNumberException e) {
      throw new EndiciaException(e.getMessage());
    }

    // The requester ID is the environment's API key, and the account username and password act as
    // account ID and pass phrase.
    r.setRequesterID(getExpress1Account().getEnvironment().apiKey);
    r.setAccountID(account.getUsername());
    r.setPassPhrase(account.getPassword());
    r.setMailClass(EndiciaShipType.match(CoreOrderService.getEffectiveShipType(order).toString()).identifier);
    r.setDateAdvance(endiciaOrder.getDateAdvance());
    // Same ounce conversion and tenth rounding as the rate request, so the quoted weight and the
    // labelled weight match.
    r.setWeightOz(CoreOrderBoxService.getEffectiveWeight(box).asDBDecimal(DBWeight.Unit.OZ).roundedToTenths().doubleValue(0));
    r.setMailpieceShape(getEffectiveMailPieceShape(box).getCode());
    // For flat rate select, getEffectiveMailPieceShape has already forced Cubic, and a third
    // rubber stamp line names the service.
    if (isFlatRateSelect(order)) {
      r.setRubberStamp3("Shipped with Flat Rate Select\u2122");
    }

    // Same rule as the rate request: dimensions are sent when any side is nonzero.
    if (CoreOrderBoxService.getEffectiveContainerHeight(box).isNonZero() ||
      CoreOrderBoxService.getEffectiveContainerLength(box).isNonZero() ||
      CoreOrderBoxService.getEffectiveContainerWidth(box).isNonZero())
    {
      r.setMailpieceDimensions(getDimensionsFor(box));
    }

    // Sort type, entry facility and PO ZIP are only added for the Parcel shape code, compared
    // ignoring case.
    if (r.getMailpieceShape().equalsIgnoreCase("Parcel")) {
      r.setSortType(CoreOrderService.getEffectiveSortType(box.getOrder()).toString());
      r.setEntryFacility(CoreOrderService.getEffectiveEntryFacility(box.getOrder()).toString());
      r.setPOZipCode(CoreOrderService.getEffectivePoZipCode(box.getOrder()).toString());
    }

    // Flags are sent as the strings true or false; the signature waiver is the negation of any
    // signature requirement, and address validation is the negation of the bypass setting.
    r.setSignatureWaiver(Boolean.toString(!endiciaOrderBox.isAnySignatureRequired()));
    r.setNoWeekendDelivery(Boolean.toString(endiciaOrderBox.isNoWeekendDelivery()));
    r.setStealth(Boolean.toString(CoreOrderService.isEffectiveHiddenPostage(order)));
    r.setValidateAddress(Boolean.toString(!endiciaOrder.isBypassAddressValidation()));

    r.setServices(getSpecialServicesFor(endiciaOrderBox));
    // Electronic return receipt also needs the mailer ID placed in the DUNS number field.
    if (endiciaOrderBox.isElectronicReturnReceipt()) {
      r.setBpodClientDunsNumber(endiciaOrderBox.getUSPSMailerId());
    }

    CoreOrderBoxService.getEffectiveInternationalItems(box);
    // A set declared value is narrowed to float. A general description is sent only when the
    // integrated form is not allowed, while the customs items set later carry their own
    // descriptions.
    if (CoreOrderService.isInternational(box.getOrder())) {
      DBMoney declaredValue = CoreOrderBoxService.getEffectiveDeclaredValue(box);

      if (declaredValue.isSet()) {
        r.setValue((float) declaredValue.getAmount().doubleValue(0));
      }
      if (!data.isAllowedForIntegratedForm()) {
        r.setDescription(CoreOrderBoxService.getEffectiveGeneralDescription(box).getString());
      }
    }

    // Insurance fails fast before any remote call: an unset insured value or, for example, 100 EUR
    // raises IllegalStateException rather than being converted.
    if (endiciaOrderBox.isEndiciaInsurance()) {
      DBMoney insuredValue = CoreOrderBoxService.getEffectiveInsuredValue(box);
      if (!insuredValue.isSet()) {
        throw new IllegalStateException("No insured value for an insured shipment.");
      }
      if (!insuredValue.getCurrency().equals("USD")) {
        throw new IllegalStateException("Insured value should be specified in USD. Other currencies not supported currently.");
      }
      r.setInsuredValue(insuredValue.getAmountString());
    }

    // Customs data is attached for APO/FPO forms or international orders. The integrated form type
    // is overwritten only when it is allowed and non-null, so otherwise the earlier value stays,
    // and a DBUnsetException from building customs items becomes an unchecked
    // IllegalStateException.
    if (endiciaOrder.getEffectiveApoFpoFormType() != null || CoreOrderService.isInternational(box.getOrder())) {
      try {
        if (data.isAllowedForIntegratedForm()) {
          String integratedFormType = data.getIntegratedFormType();
          if (integratedFormType != null) {
            r.setIntegratedFormType(integratedFormType);
          }
        }
        r.setCustomsInfo(getCustomInfo(box));
      }
      catch (DBUnsetException e) {
        throw new IllegalStateException(e);
      }
    }

    // References print as rubber stamps capped at 50 characters, so a 62-character reference keeps
    // its first 50; Math.min avoids an exception for shorter ones.
    if (CoreOrderService.getEffectiveReference1(order).isNotEmpty()) {
      String rubberStamp1 = CoreOrderService.getEffectiveReference1(order).getString();
      int cutEndIndex = Math.min(rubberStamp1.length(), 50);
      r.setRubberStamp1(rubberStamp1.substring(0, cutEndIndex));
    }

    if (CoreOrderService.getEffectiveReference2(order).isNotEmpty()) {
      String rubberStamp2 = CoreOrderService.getEffectiveReference2(order).getString();
      int cutEndIndex = Math.min(rubberStamp2.length(), 50);
      r.setRubberStamp2(rubberStamp2.substring(0, cutEndIndex));
    }

    // Sender block: with a US carrier the postal code is split into ZIP5 and ZIP4, otherwise the
    // full zip goes in one field; the phone is formatted the US way with null as the fallback.
    OrderAddress fromAddress = order.getEffectiveFromAddress();
    r.setFromName(fromAddress.getName().toString());
    r.setFromCompany(fromAddress.getCompany().toString());
    r.setReturnAddress1(fromAddress.getAddress1().toString());
    r.setReturnAddress2(fromAddress.getAddressApt().toString());
    r.setFromCity(fromAddress.getCity().toString());
    r.setFromState(OrderAddressService.getStateAbbreviated(fromAddress).toString());
    if (CoreOrderService.hasUSCarrier(order)) {
      r.setFromPostalCode(fromAddress.getZip5().toString());
      r.setFromZIP4(fromAddress.getZip4().toString());
    }
    else {
      r.setFromPostalCode(fromAddress.getZip().toString());
    }
    r.setFromCountry(OrderAddressService.getCountry(fromAddress).isUS() ? "" : fromAddress.getCountryString().toString()); // empty string for US
    r.setFromEMail(fromAddress.getEmail().toString());
    r.setFromPhone(fromAddress.getPhoneUsFormat().toString(null));

    // Customs certification is claimed only when the sender company is present and set, and that
    // company becomes the signer cut to 47 characters.
    if (endiciaOrder.getEffectiveApoFpoFormType() != null || CoreOrderService.isInternational(box.getOrder())) {
      if (fromAddress.getCompany() != null && fromAddress.getCompany().isSet()) {
        r.setCustomsCertify("true");

        String company = fromAddress.getCompany().toString();
        r.setCustomsSigner(company.length() > 47 ? company.substring(0, 47) : company);
      }
    }

    // The recipient block mirrors the sender block, except the country is always sent as an
    // English name plus ISO code, even for US addresses.
    OrderAddress toAddress = order.getShippingAddress();
    r.setToName(toAddress.getName().toString());
    r.setToCompany(toAddress.getCompany().toString());
    r.setToAddress1(toAddress.getAddress1().toString());
    r.setToAddress2(toAddress.getAddressApt().toString());
    r.setToCity(toAddress.getCity().toString());
    r.setToState(OrderAddressService.getStateAbbreviated(toAddress).toString());
    if (CoreOrderService.hasUSCarrier(order)) {
      r.setToPostalCode(toAddress.getZip5().toString());
      r.setToZIP4(toAddress.getZip4().toString());
    }
    else {
      r.setToPostalCode(toAddress.getZip().toString());
    }
    r.setToCountry(OrderAddressService.getCountry(toAddress).getEnglish());
    r.setToCountryCode(OrderAddressService.getCountry(toAddress).getIsoIdentifier());
    r.setToEMail(toAddress.getEmail().toString());
    r.setToPhone(toAddress.getPhoneUsFormat().toString(null));

    return r;
  }

  /**
   * Flat rate select overrides the matched package type with Cubic before the null check, so only
   * an unmatched package type on another service falls back to the shipping module's default
   * package type.
   */
  private EndiciaMailpieceShape getEffectiveMailPieceShape(OrderBox box) {
    Order order = box.getOrder();

    EndiciaMailpieceShape mailPieceShape = EndiciaMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString());
    if (isFlatRateSelect(order)) {
      mailPieceShape = EndiciaMailpieceShape.Cubic;
    }

    if (mailPieceShape == null) {
      ShipHandlerProvider.getInstance().getShipHandler();
      ShippingModule shippingModule = CoreShipHandler.getShippingModuleForOrder(order);
      mailPieceShape = EndiciaMailpieceShape.match(shippingModule.getDefaultPackageType(box));
    }

    return mailPieceShape;
  }

  /**
   * Compares by matching the effective ship type's string form, so any ship type that does not
   * match gives false.
   */
  private boolean isFlatRateSelect(Order order) {
    return EndiciaShipType.match(CoreOrderService.getEffectiveShipType(order).toString()) == EndiciaShipType.FLAT_RATE_SELECT;
  }

  /**
   * A null price array yields an empty list. Entries whose mail class and mail service both fail
   * to match are logged and dropped, so five prices with one unknown produce four rates.
   */
  private List<Rate> getRatesList(@Nullable PostagePrice[] postagePrice) {
    if (postagePrice == null)
      return new ArrayList<>();

    ArrayList<Rate> rates = new ArrayList<>(postagePrice.length);
    for (PostagePrice postageRate : postagePrice) {
      ShipType t = getShipType(postageRate);
      if (t == null) {
        Logger.getLogger("trace").warn("Ignored unknown ship type in Endicia response.");
        continue;
      }
      rates.add(getRate(postageRate));
    }
    return rates;
  }

  /**
   * Only reached for prices whose ship type resolved, which checkNotNull restates; base price,
   * added fees and total are all tagged as USD.
   */
  private Rate getRate(PostagePrice postageRate) {
    Rate rate = new Rate();
    rate.setShipType(Preconditions.checkNotNull(getShipType(postageRate)));
    rate.setBasePrice(DBMoney.of(postageRate.getPostage().getTotalAmount(), "USD"));
    rate.setAddedServices(DBMoney.of(postageRate.getFees().getTotalAmount(), "USD"));
    rate.setTotal(DBMoney.of(postageRate.getTotalAmount(), "USD"));
    return rate;
  }

  @Nullable
  private EndiciaShipType getShipType(PostagePrice postageRate) {
    EndiciaShipType shipType = EndiciaShipType.match(postageRate.getMailClass());
    if (shipType == null) {
      shipType = EndiciaShipType.match(postageRate.getPostage().getMailService());
    }
    return shipType;
  }

  /**
   * Sides are converted to inches and rounded to thousandths, passed positionally as length, width
   * and height, with 0 as the fallback for unset values.
   */
  private Dimensions getDimensionsFor(OrderBox box) {
    return new Dimensions(
      CoreOrderBoxService.getEffectiveContainerLength(box).asDBDecimal(DBLength.Unit.IN).roundedToThousand().doubleValue(0),
      CoreOrderBoxService.getEffectiveContainerWidth(box).asDBDecimal(DBLength.Unit.IN).roundedToThousand().doubleValue(0),
      CoreOrderBoxService.getEffectiveContainerHeight(box).asDBDecimal(DBLength.Unit.IN).roundedToThousand().doubleValue(0)
    );
  }

  /**
   * Each service is sent as ON or OFF, except insurance, which sends the provider literal when
   * enabled. Signature confirmation uses the plain signature flag, while the waiver in
   * getLabelRequest uses the any-signature flag.
   */
  private SpecialServices getSpecialServicesFor(EndiciaOrderBox box) {
    SpecialServices service = new SpecialServices();
    service.setElectronicReturnReceipt(box.isElectronicReturnReceipt() ? "ON" : "OFF");
    service.setInsuredMail(box.isEndiciaInsurance() ? "Endicia" : "OFF");
    service.setSignatureConfirmation(box.isSignatureRequired() ? "ON" : "OFF");
    service.setDeliveryConfirmation(box.isDeliveryConfirmationRequired() ? "ON" : "OFF");
    service.setAdultSignature(box.isAdultSignatureRequired() ? "ON" : "OFF");
    return service;
  }

  /**
   * An unset content type reads as N/A. A description that matches no ContentType becomes OTHER,
   * and for OTHER the original text is sent as the explanation so it is not lost.
   */
  private CustomsInfo getCustomInfo(OrderBox box) throws DBUnsetException
  {
    CustomsInfo customInfo = new CustomsInfo();

    String contentTypeString = box.getOrder().getContentType().toString("N/A");
    ContentType contentType = ContentType.getByDescription(contentTypeString);
    if (contentType == null) contentType = ContentType.OTHER;

    customInfo.setContentsType(contentType.toXMLValue());
    if (ContentType.OTHER == contentType) {
      customInfo.setContentsExplanation(contentTypeString);
    }

    Collection<OrderItem> items = CoreOrderBoxService.getEffectiveInternationalItems(box);

    // A box with no international items still gets exactly one customs line built from box-level
    // data; otherwise there is one line per item, so three items give three lines.
    CustomsItem[] customItems = new CustomsItem[items.isEmpty() ? 1 : items.size()];
    
    if (items.isEmpty()) {
      customItems[0] = new CustomsItem();
      String itemDescription = CoreOrderBoxService.getEffectiveGeneralDescription(box).toString();
      int cutEndIndex = Math.min(itemDescription.length(), 48);
      // Customs descriptions are capped at 48 characters.
      customItems[0].setDescription(itemDescription.substring(0, cutEndIndex));
      customItems[0].setQuantity(1);
      customItems[0].setWeight(getWeightAsBigDecimal(CoreOrderBoxService.getEffectiveWeight(box)));

      DBDecimal declaredValue = CoreOrderBoxService.getEffectiveDeclaredValue(box).getAmount();
      // An unset declared value sends null rather than zero, and the origin country is the sender
      // address's ISO code.
      customItems[0].setValue(declaredValue.isSet() ? declaredValue.asBigDecimal() : null);
      customItems[0].setCountryOfOrigin(OrderAddressService.getCountry(box.getOrder().getEffectiveFromAddress()).getIsoIdentifier());
    } else {
      // A separate index is needed because items is a Collection, not an indexable list.
      int i = 0;
      for (OrderItem item : items) {
        customItems[i] = new CustomsItem();
        String itemDescription = item.getEffectiveDescription().toString();
        int cutEndIndex = Math.min(itemDescription.length(), 48);
        customItems[i].setDescription(itemDescription.substring(0, cutEndIndex));
        // Quantity falls back to 1 when unset; the weight is the item's total weight, and the
        // value is its total effective unit price or null when unset.
        customItems[i].setQuantity(item.getQuantity().intValue(1));
        customItems[i].setWeight(getWeightAsBigDecimal(item.getTotalEffectiveWeight()));

        DBDecimal totalUnitPrice = item.getTotalEffectiveUnitPrice().getAmount();
        customItems[i].setValue(totalUnitPrice.isSet() ? totalUnitPrice.asBigDecimal() : null);
        customItems[i].setHSTariffNumber(CoreOrderItemService.getEffectiveCommodityCode(item).toString());
        customItems[i].setCountryOfOrigin(CoreOrderBoxService.getEffectiveCountryOfOriginCodeForItem(box, item));
        i++;
      }
    }

    customInfo.setCustomsItems(customItems);

    // The invoice number is sent only when non-empty and is capped at 15 characters.
    String invoiceNumber = box.getOrder().getInvoiceNumber().toString();
    if (!invoiceNumber.isEmpty()) {
      customInfo.setInvoiceNumber(invoiceNumber.length() > 15 ? invoiceNumber.substring(0, 15) : invoiceNumber);
    }

    return customInfo;
  }

  /**
   * Converts to ounces with 0 as the unset fallback and rounds to two places half-down: 12.345
   * becomes 12.34 and 12.346 becomes 12.35.
   */
  private static BigDecimal getWeightAsBigDecimal(DBWeight weight) {
    return weight.asDBDecimal(DBWeight.Unit.OZ).asBigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_DOWN);
  }

  /**
   * Builds a new locator aimed at the current endpoint on every call. A ServiceException surfaces
   * as AssertionError, which is an Error, so handlers that catch Exception do not intercept it.
   */
  public IEwsLabelService getService() {
    EwsLabelServiceLocator locator = new EwsLabelServiceLocator();
    locator.setBasicHttpBinding_IEwsLabelServiceEndpointAddress(getUrl());
    try {
      return locator.getBasicHttpBinding_IEwsLabelService();
    }
    catch (ServiceException e) {
      throw new AssertionError("EwsLabelService can't be created. " + e.getMessage());
    }
  }

  private String getUrl() {
    return getExpress1Account().getEnvironment().isTestEnvironment ? TEST_URL : PROD_URL;
  }

  @Override
  public void voidShipment(String trackingNumber) throws VoidException{
    XMLResponseDocument response = null;
    try {
      response = new XMLResponseDocument(getService().refundRequest(createBoxVoidRequest(trackingNumber)));
    }
    catch (Exception e) {
      throw new VoidException(e);
    }
    checkVoidResponseError(response);
  }

  /**
   * Serializes the inherited void request document and checks that it is well-formed; a malformed
   * result is logged and raised as AssertionError, which voidShipment's catch does not wrap.
   */
  public String createBoxVoidRequest(String trackingNumber) {
    Document document = getVoidRequestXml(trackingNumber);

    String finalQuery = document.asXML();
    if (!XMLUtility.isValidXml(finalQuery)) {
      log.error("Generated incorrect XML.");
      throw new AssertionError("Code generated malformed XML.");
    }
    return finalQuery;
  }

  @Override
  public EndiciaAccountStatus getAccountStatus() throws EndiciaException {
    AccountStatusRequest r = new AccountStatusRequest();
    r.setRequesterID(getExpress1Account().getEnvironment().apiKey);
    r.setCertifiedIntermediary(new CertifiedIntermediary(account.getUsername(), account.getPassword()));
    r.setRequestID("GAS123");

    try {
      AccountStatusResponse response = getService().getAccountStatus(r);
      String postageBalance = null;
      if (response.getCertifiedIntermediary() != null && response.getCertifiedIntermediary().getPostageBalance() != null) {
        postageBalance = response.getCertifiedIntermediary().getPostageBalance().toString();
      }
      EndiciaAccountStatus result = new EndiciaAccountStatus(
        String.valueOf(response.getStatus()),
        response.getErrorMessage(),
        postageBalance
      );
      return result;
    }
    catch (RemoteException e) {
      throw new EndiciaException(e.getMessage());
    }
  }

  @Override
  public PurchasePostageResponse purchasePostage(DBMoney amount) throws EndiciaException {
    RecreditRequest r = new RecreditRequest();
    r.setRequesterID(getExpress1Account().getEnvironment().apiKey);
    r.setCertifiedIntermediary(new CertifiedIntermediary(account.getUsername(), account.getPassword()));
    r.setRequestID("BP123");
    r.setRecreditAmount(String.valueOf(amount.getAmount().asBigDecimal(0).intValue()));

    try {
      RecreditRequestResponse result = getService().buyPostage(r);
      boolean successful = 0 == result.getStatus();
      String postageBalance = null;
      if (result.getCertifiedIntermediary() != null && result.getCertifiedIntermediary().getPostageBalance() != null) {
        postageBalance = result.getCertifiedIntermediary().getPostageBalance().toString();
      }
      return new PurchasePostageResponse(successful, postageBalance, result.getErrorMessage());
    }
    catch (RemoteException e) {
      throw new EndiciaException(e.getMessage());
    }
  }

  @Override
  public EndiciaScanFormResponse generateScanForm(OrderBoxRefCollection boxesRefs, OrderAddress fromAddress) throws IOException, SAXException, BadResponseException, EndiciaException
  {
    List<String> trackingNumbers = new ArrayList<>(boxesRefs.size());
    for (OrderBox b : boxesRefs) {
      if (b == null)
        continue;
      if (!CoreOrderBoxService.getEffectiveTrackingNumber(b).isNotEmpty()) {
        continue;
      }
      trackingNumbers.add(CoreOrderBoxService.getEffectiveTrackingNumber(b).getString());
    }

    Document document = getScanFormRequestXml(trackingNumbers.toArray(new String[trackingNumbers.size()]), fromAddress);
    String scanFormXml = document.asXML();
    // Malformed XML stops here, before any remote call, with a logged AssertionError.
    if (!XMLUtility.isValidXml(scanFormXml)) {
      log.error("Generated incorrect XML.");
      throw new AssertionError("Code generated malformed XML.");
    }
    
    XMLResponseDocument response = null;
    // Any failure of the remote call becomes an EndiciaException carrying only the message.
    try {
      response = new XMLResponseDocument(getService().SCANRequest(scanFormXml));
    }
    catch (Exception e) {
      throw new EndiciaException(e.getMessage());
    }

    // A non-empty ErrorMsg is logged with the whole response and thrown. Otherwise the inherited
    // parser receives the full collection of box refs, including those skipped above.
    DBString status = response.getOne("SCANResponse/ErrorMsg");
    if (!status.isEmpty()) {
      log.error(response.toString());
      throw new EndiciaException(response.getOne("SCANResponse/ErrorMsg").toString());
    }
    return parseScanFormResponse(boxesRefs, response);
  }
}
