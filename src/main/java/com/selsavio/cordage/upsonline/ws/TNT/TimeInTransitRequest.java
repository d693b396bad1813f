/*
 * Requests UPS time-in-transit estimates for one order and turns the reply into a list of services
 * with arrival estimates. The caller sets the access document and the order with its shipper
 * address, then calls send, then reads isSuccess and the service list. send marshals the request
 * built from the order and prepends the access XML. It posts the result to the endpoint for the
 * chosen environment and unmarshals the reply into the response field. processResponse sets the
 * failure flag from the status code and collects error texts. Warnings go to the message console
 * instead. Instances hold per-call state and are built fresh for each request.
 */
package com.selsavio.cordage.upsonline.ws.TNT;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.upsonline.UPSOrder;
import com.selsavio.cordage.upsonline.ws.AccessRequestDocument;
import com.selsavio.cordage.upsonline.ws.BaseUpsRequest;
import com.selsavio.cordage.upsonline.ws.TNT.request.AddressArtifactFormatType;
import com.selsavio.cordage.upsonline.ws.TNT.request.InvoiceLineTotalType;
import com.selsavio.cordage.upsonline.ws.TNT.request.RequestType;
import com.selsavio.cordage.upsonline.ws.TNT.request.ShipmentWeightType;
import com.selsavio.cordage.upsonline.ws.TNT.request.TimeInTransitRequestType;
import com.selsavio.cordage.upsonline.ws.TNT.request.TransitFromType;
import com.selsavio.cordage.upsonline.ws.TNT.request.TransitToType;
import com.selsavio.cordage.upsonline.ws.TNT.request.UnitOfMeasurementType;
import com.selsavio.cordage.upsonline.ws.TNT.response.ErrorType;
import com.selsavio.cordage.upsonline.ws.TNT.response.EstimatedArrivalType;
import com.selsavio.cordage.upsonline.ws.TNT.response.ServiceSummaryType;
import com.selsavio.cordage.upsonline.ws.TNT.response.TimeInTransitResponse;
import com.selsavio.cordage.upsonline.ws.TNT.response.TransitResponseType;
import com.selsavio.cordage.upsonline.ws.rates.WeightUnit;
import com.selsavio.cordage.util.CoreMessageConsole;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.HttpRequest;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class TimeInTransitRequest extends BaseUpsRequest
{
  private final Logger trace = Logger.getLogger( "trace" );
  /**
   * Pickup date pattern; the request always uses the current date, so a pickup today is sent as
   * eight digits, year first.
   */
  private final String pickupDateFormat = "yyyyMMdd";
  private AccessRequestDocument access;
  private OrderAddress orderAddress;
  private TimeInTransitResponse response;
  private Order order;
  /**
   * Stays false until a response or an I/O failure says otherwise, so a request that was never
   * sent reports success.
   */
  private boolean isFailure = false;
  /**
   * Null until send either records an I/O failure message or processResponse rebuilds it from the
   * reply's non-warning errors.
   */
  private List<String> errors;
  /**
   * Maps UPS error codes to friendlier messages; codes not listed here are reported with their raw
   * description and code.
   */
  private enum KnownUPSError
  {
    XML_DOCUMENT_IS_NOT_VALID( "10002", "Not enough information to get TimeInTranist. Please fill all addresses, weight,  etc." );

    private final String errorCode;
    private final String description;

    KnownUPSError( String errorCode, String description )
    {
      this.errorCode = errorCode;
      this.description = description;
    }

    @Nullable
    public static KnownUPSError getByCode( String code )
    {
      for ( KnownUPSError error : KnownUPSError.values() )
      {
        if ( error.errorCode.equals( code ) )
        {
          return error;
        }
      }
      return null;
    }

    public String getDescription()
    {
      return description;
    }
  }

  /**
   * Stores the flag in the inherited field that send later passes to getUrl to pick the test or
   * live endpoint.
   */
  public TimeInTransitRequest( boolean testMode )
  {
    isTestEnvironment = testMode;
  }

  public void setAccess( AccessRequestDocument access )
  {
    this.access = access;
  }

  public AccessRequestDocument getAccess()
  {
    return access;
  }

  public boolean isFailure()
  {
    return isFailure;
  }

  public boolean isSuccess()
  {
    return !isFailure();
  }

  /**
   * Reads the order's effective weight in the order's own unit and raises anything below 0.1 to
   * 0.1, so 0.04 is sent as "0.1". It then formats the value with one decimal. If the weight is
   * unset when formatting, the error is logged and an empty string is returned. buildRequest only
   * calls this after checking the weight is set.
   */
  private String getWeight()
  {
    DBWeight effectiveWeight = CoreOrderService.getEffectiveWeight( order );
    DBWeight.Unit weightUnitValue = new UPSOrder( order ).getWeightUnits();
    if ( effectiveWeight.asDBDecimal( weightUnitValue ).compareTo( DBDecimal.of( "0.1" ) ) < 0 )
      effectiveWeight = DBWeight.of( "0.1", weightUnitValue );
    try
    {
      return effectiveWeight.toStringWithDecimals( weightUnitValue, 1 );
    }
    catch ( DBUnsetException e )
    {
      trace.error( e, e );
    }

    return "";

  }

  /**
   * Must be called before send, because buildRequest reads both fields. The address given here is
   * the origin, and the order's shipping address is the destination.
   */
  public void setAllOrderBoxTimeInTransit( Order order, OrderAddress orderAddress )
  {
    this.order = order;
    this.orderAddress = orderAddress;
  }

  /**
   * Origin comes from the stored shipper address and destination from the order's shipping
   * address. The package count is always "1". The weight block and the invoice total are added
   * only when their values are set, so an order with neither still produces a request.
   */
  private TimeInTransitRequestType buildRequest()
  {
    TimeInTransitRequestType tnt = new TimeInTransitRequestType();
    RequestType requesttype = new RequestType();
    requesttype.setRequestAction( "TimeInTransit" );
    tnt.setRequest( requesttype );
    TransitFromType transitFrom = new TransitFromType();
    transitFrom.setAddressArtifactFormatType( getAddress( orderAddress ) );
    tnt.setTransitFromType( transitFrom );
    TransitToType transitTo = new TransitToType();
    transitTo.setAddressArtifactFormatType( getAddress( order.getShippingAddress() ) );
    tnt.setTransitToType( transitTo );
    tnt.setPickupDate( new DateTime().toString( pickupDateFormat ) );
    ShipmentWeightType shipmentweight = new ShipmentWeightType();
    if ( CoreOrderService.getEffectiveWeight( order ).isSet() )
    {
      UnitOfMeasurementType unitofmeasurment = new UnitOfMeasurementType();
      shipmentweight.setWeight( getWeight() );
      // Three separate UPSOrder wrappers are built; each one reads the same weight unit, so code,
      // description and formatted weight agree.
      unitofmeasurment.setCode( WeightUnit.getWeightCodeFor( new UPSOrder( order ).getWeightUnits() ) );
      unitofmeasurment.setDescription( new UPSOrder( order ).getWeightUnits().getDescription() );
      shipmentweight.setUnitOfMeasurementType( unitofmeasurment );
      tnt.setShipmentWeightType( shipmentweight );
    }
    tnt.setTotalPackagesInShipment( "1" );
    InvoiceLineTotalType invoiceLineTotal = new InvoiceLineTotalType();
    if ( CoreOrderService.getCalculatedDeclaredValue( order ).isSet() )
    {
      invoiceLineTotal.setCode( CoreOrderService.getCalculatedDeclaredValue( order ).getCurrency() );
      // The first character of the monetary string is dropped, so a string like "$12.50" would be
      // sent as "12.50" alongside the separate currency code.
      invoiceLineTotal.setMonetaryValue( CoreOrderService.getCalculatedDeclaredValue( order ).toMonetaryString().substring( 1 ) );
      tnt.setInvoiceLineTotalType( invoiceLineTotal );
    }
    return tnt;
  }

  /**
   * A zip with exactly one hyphen is split into a base and an extension, so "12345-6789" gives
   * "12345" and "6789". "12345" or "1-2-3" is sent whole as the postal code. A null zip sets a
   * null postal code.
   */
  public AddressArtifactFormatType getAddress( OrderAddress address )
  {
    AddressArtifactFormatType addressType = new AddressArtifactFormatType();
    addressType.setCity( address.getCity().toString(null) );
    addressType.setCountryCode( OrderAddressService.getCountry( address ).getIsoIdentifier() );
    String postalCode = address.getZip().toString(null);
    if ( postalCode!= null && postalCode.split( "-" ).length == 2 )
    {
      addressType.setPostalCode( postalCode.split( "-" )[0] );
      addressType.setPostalCodeExtended( postalCode.split( "-" )[1] );
    }
    else
    {
      addressType.setPostalCode( address.getZip().toString(null) );
    }
    addressType.setStateProvinceCode( OrderAddressService.getStateAbbreviated( address ).toString(null) );
    return addressType;
  }

  /**
   * The posted body is the access XML, a newline, then the marshalled request. An I/O failure
   * during the post marks the request failed and returns with the response still null. JAXB setup,
   * marshalling or unmarshalling errors are rethrown as RuntimeException and leave the flags
   * untouched.
   */
  public void send()
  {

    // getAccess must already be set; otherwise calling toXml on it fails before any request is
    // built.
    String sendDocument = getAccess().toXml() + "\n";
    JAXBContext rateRequestContext;
    try
    {
      rateRequestContext = JAXBContext.newInstance( TimeInTransitRequestType.class );
    }
    catch ( JAXBException e )
    {
      e.printStackTrace();
      throw new RuntimeException( e );
    }
    Marshaller marshaller;
    try
    {
      marshaller = rateRequestContext.createMarshaller();
    }
    catch ( JAXBException e )
    {
      e.printStackTrace();
      throw new RuntimeException( e );
    }
    StringWriter xmlString = new StringWriter();
    try
    {
      marshaller.marshal( buildRequest(), xmlString );
    }
    catch ( JAXBException e )
    {
      e.printStackTrace();
      throw new RuntimeException( e );
    }
    sendDocument += xmlString.toString();
    // the access part carries the account credentials, so only the request body is logged
    trace.info( xmlString.toString() );
    // Writes the request body (without the access part) to a dump file, next to the matching
    // response dump below.
    CoreUtil.dump( "TimeInTransitRequest.xml", xmlString.toString() );
    HttpRequest http = new HttpRequest();
    String responseString;
    try
    {
      responseString = http.postWebString( getUrl( isTestEnvironment ), sendDocument );
    }
    catch ( IOException e )
    {
      trace.error( e, e );
      // Replaces any earlier errors with just the exception message. Because response is not
      // assigned on this path, getTimeInTransitShipmentInformationList must not be called after
      // such a failure.
      errors = new ArrayList<String>();
      errors.add( e.getMessage() );
      isFailure = true;
      return;
    }

    trace.info( responseString );

    CoreUtil.dump( "TimeInTransitResponse.xml", responseString );
    JAXBContext rateResponseContext;
    try
    {
      rateResponseContext = JAXBContext.newInstance( TimeInTransitResponse.class );
    }
    catch ( JAXBException e )
    {
      e.printStackTrace();
      throw new RuntimeException( e );
    }

    Unmarshaller unmarshaller;
    try
    {
      unmarshaller = rateResponseContext.createUnmarshaller();
    }
    catch ( JAXBException e1 )
    {
      e1.printStackTrace();
      throw new RuntimeException( e1 );
    }
    try
    {
      response = ( TimeInTransitResponse ) unmarshaller.unmarshal( new ByteArrayInputStream( responseString.getBytes() ) );
    }
    catch ( JAXBException e )
    {
      e.printStackTrace();
      throw new RuntimeException( e );
    }
    // Status and error handling run only after a reply was parsed successfully.
    processResponse();
  }

  /**
   * Error texts are rebuilt from scratch on every call. Entries with severity "Warning" (case
   * ignored) are shown on the message console against the order and do not affect isFailure. Any
   * other entry is added to errors: the known code "10002" is replaced by its stored description,
   * while an unknown code such as "20001" becomes its description followed by " (errorcode:
   * 20001)".
   */
  private void processResponse()
  {
    trace.debug( "Response status code: " + response.getResponse().getResponseStatusCode() );
    // status code "0" marks a failed request
    isFailure = response.getResponse().getResponseStatusCode().equals( "0" );
    trace.debug( "Response status description: " + response.getResponse().getResponseStatusDescription() );
    trace.debug( "Transaction reference: " + response.getResponse().getTransactionReferenceType() );
    errors = new ArrayList<String>();
    for ( ErrorType errorType : response.getResponse().getError() )
    {
      trace.debug( "Error code: " + errorType.getErrorCode() );
      trace.debug( "Description: " + errorType.getErrorDescription() );
      if ( errorType.getErrorSeverity().equalsIgnoreCase( "Warning" ) )
      {
        CoreMessageConsole messageConsole = MessageConsoleProvider.getInstance().getMessageConsole();
        messageConsole.addMessage( "Other Messages", "UPS Warning", messageConsole.makeOrderMessage( order, errorType.getErrorDescription() ) );
      }
      else
      {
        KnownUPSError knownUPSError = KnownUPSError.getByCode( errorType.getErrorCode() );
        if ( knownUPSError != null )
        {
          errors.add( knownUPSError.getDescription() );
        }
        else
        {
          errors.add( errorType.getErrorDescription() + " (errorcode: " + errorType.getErrorCode() + ")" );
        }
      }
    }
  }

  /**
   * Flattens every transit response's service summaries into one list, one entry per service, in
   * reply order. It copies the service description and all four arrival fields. It requires a
   * parsed response from send.
   */
  public List<TimeInTransitShipmentInformation> getTimeInTransitShipmentInformationList()
  {
    ArrayList<TimeInTransitShipmentInformation> tnts = new ArrayList<TimeInTransitShipmentInformation>();
    for ( TransitResponseType trt : response.getTransitResponseType() )
    {
      for ( ServiceSummaryType sst : trt.getServiceSummaryType() )
      {
        TimeInTransitShipmentInformation timeInTransitShipmentInformation = new TimeInTransitShipmentInformation();
        timeInTransitShipmentInformation.setShipType( sst.getService().getDescription() );
        EstimatedArrivalType eat = sst.getEstimatedArrivalType();
        timeInTransitShipmentInformation.setDate( eat.getDate() );
        timeInTransitShipmentInformation.setTime( eat.getTime() );
        timeInTransitShipmentInformation.setNumberOfBusinessTransitDays( eat.getBusinessTransitDays() );
        timeInTransitShipmentInformation.setDayOfWeek( eat.getDayOfWeek() );
        tnts.add( timeInTransitShipmentInformation );
      }
    }
    return tnts;
  }

  /**
   * Production endpoint; getTestUrl below supplies the test-environment counterpart.
   */
  @Override
  public String getLiveUrl()
  {
    return "https://onlinetools.ups.com/ups.app/xml/TimeInTransit";
  }

  @Override
  public String getTestUrl()
  {
    return "https://wwwcie.ups.com/ups.app/xml/TimeInTransit";
  }
}
