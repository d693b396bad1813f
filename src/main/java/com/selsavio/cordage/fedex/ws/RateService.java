/*
 * Builds a carrier rate-quote SOAP request for one order box, sends it through an Axis-generated
 * port and turns the reply into a RatesInfo. getRatesFor is the entry point. createRequest adds
 * client, authentication and version data. createRequestedShipmentFor and setShipmentOptions fill
 * the shipment from the order, the box and the module settings through many small builder methods,
 * and sendRequest calls the port and parses the reply with RateReplyParser. Missing order data,
 * transport errors and ERROR or FAILURE replies all come back as a RatesInfo titled "Error"
 * instead of being thrown. The public static helpers convert local weights, tax id types,
 * packaging, payment and label options into the web-service types.
 */
package com.selsavio.cordage.fedex.ws;

import com.fedex.ws.rate.v16.Address;
import com.fedex.ws.rate.v16.AlcoholDetail;
import com.fedex.ws.rate.v16.AlcoholRecipientType;
import com.fedex.ws.rate.v16.B13AFilingOptionType;
import com.fedex.ws.rate.v16.BrokerDetail;
import com.fedex.ws.rate.v16.BrokerType;
import com.fedex.ws.rate.v16.CodCollectionType;
import com.fedex.ws.rate.v16.CodDetail;
import com.fedex.ws.rate.v16.CommercialInvoice;
import com.fedex.ws.rate.v16.Commodity;
import com.fedex.ws.rate.v16.Contact;
import com.fedex.ws.rate.v16.ContactAndAddress;
import com.fedex.ws.rate.v16.CustomerReference;
import com.fedex.ws.rate.v16.CustomerReferenceType;
import com.fedex.ws.rate.v16.CustomerSpecifiedLabelDetail;
import com.fedex.ws.rate.v16.CustomsClearanceDetail;
import com.fedex.ws.rate.v16.DangerousGoodsAccessibilityType;
import com.fedex.ws.rate.v16.DangerousGoodsDetail;
import com.fedex.ws.rate.v16.DateRange;
import com.fedex.ws.rate.v16.Dimensions;
import com.fedex.ws.rate.v16.DropoffType;
import com.fedex.ws.rate.v16.EtdDetail;
import com.fedex.ws.rate.v16.ExportDetail;
import com.fedex.ws.rate.v16.ExpressFreightDetail;
import com.fedex.ws.rate.v16.FedExLocationType;
import com.fedex.ws.rate.v16.HoldAtLocationDetail;
import com.fedex.ws.rate.v16.HomeDeliveryPremiumDetail;
import com.fedex.ws.rate.v16.HomeDeliveryPremiumType;
import com.fedex.ws.rate.v16.InternationalDocumentContentType;
import com.fedex.ws.rate.v16.LabelFormatType;
import com.fedex.ws.rate.v16.LabelMaskableDataType;
import com.fedex.ws.rate.v16.LabelPrintingOrientationType;
import com.fedex.ws.rate.v16.LabelSpecification;
import com.fedex.ws.rate.v16.LabelStockType;
import com.fedex.ws.rate.v16.LinearUnits;
import com.fedex.ws.rate.v16.Money;
import com.fedex.ws.rate.v16.NaftaCommodityDetail;
import com.fedex.ws.rate.v16.NaftaNetCostMethodCode;
import com.fedex.ws.rate.v16.NaftaPreferenceCriterionCode;
import com.fedex.ws.rate.v16.NaftaProducerDeterminationCode;
import com.fedex.ws.rate.v16.Notification;
import com.fedex.ws.rate.v16.NotificationParameter;
import com.fedex.ws.rate.v16.NotificationSeverityType;
import com.fedex.ws.rate.v16.PackageSpecialServiceType;
import com.fedex.ws.rate.v16.PackageSpecialServicesRequested;
import com.fedex.ws.rate.v16.PackagingType;
import com.fedex.ws.rate.v16.Party;
import com.fedex.ws.rate.v16.Payment;
import com.fedex.ws.rate.v16.PaymentType;
import com.fedex.ws.rate.v16.Payor;
import com.fedex.ws.rate.v16.PriorityAlertDetail;
import com.fedex.ws.rate.v16.PriorityAlertEnhancementType;
import com.fedex.ws.rate.v16.PurposeOfShipmentType;
import com.fedex.ws.rate.v16.RatePortType;
import com.fedex.ws.rate.v16.RateReply;
import com.fedex.ws.rate.v16.RateRequest;
import com.fedex.ws.rate.v16.RateServiceLocator;
import com.fedex.ws.rate.v16.RequestedPackageLineItem;
import com.fedex.ws.rate.v16.RequestedShipment;
import com.fedex.ws.rate.v16.RequestedShippingDocumentType;
import com.fedex.ws.rate.v16.ReturnEMailDetail;
import com.fedex.ws.rate.v16.ReturnShipmentDetail;
import com.fedex.ws.rate.v16.ReturnType;
import com.fedex.ws.rate.v16.Rma;
import com.fedex.ws.rate.v16.ServiceType;
import com.fedex.ws.rate.v16.ShipmentSpecialServiceType;
import com.fedex.ws.rate.v16.ShipmentSpecialServicesRequested;
import com.fedex.ws.rate.v16.ShippingDocumentImageType;
import com.fedex.ws.rate.v16.SignatureOptionDetail;
import com.fedex.ws.rate.v16.SignatureOptionType;
import com.fedex.ws.rate.v16.SmartPostAncillaryEndorsementType;
import com.fedex.ws.rate.v16.SmartPostIndiciaType;
import com.fedex.ws.rate.v16.SmartPostShipmentDetail;
import com.fedex.ws.rate.v16.TaxpayerIdentification;
import com.fedex.ws.rate.v16.TinType;
import com.fedex.ws.rate.v16.VersionId;
import com.fedex.ws.rate.v16.Weight;
import com.fedex.ws.rate.v16.WeightUnits;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.ReferenceDefaultContent;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.fedex.FedExHomeDeliveryPremium;
import com.selsavio.cordage.fedex.FedExOrder;
import com.selsavio.cordage.fedex.FedExOrderBox;
import com.selsavio.cordage.fedex.FedExPackageType;
import com.selsavio.cordage.fedex.FedExShipModule;
import com.selsavio.cordage.fedex.FedExShipType;
import com.selsavio.cordage.fedex.FedExSmartPostShipType;
import com.selsavio.cordage.fedex.Login;
import com.selsavio.cordage.fedex.MaskedLabelData;
import com.selsavio.cordage.fedex.SmartPostAncillaryEndorsement;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.NaftaProducerInfoCode;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.orders.WeightRatesInfo;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.util.AxisXmlFileLogHandler;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderItemFieldDescriptions;
import com.selsavio.orders.TaxIdType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.apache.axis.types.NonNegativeInteger;
import org.apache.axis.types.PositiveInteger;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class RateService {
	private static Logger log = Logger.getLogger( RateService.class );

	/**
	 * Read again on every send for client, authentication and endpoint data, so replacing it
	 * affects only requests built after the change.
	 */
	public Login login;
	/**
	 * Supplies the account number for the shipper, the SmartPost hub id, masked label data and the
	 * context for resolving payors.
	 */
	private final FedExShipModule module;

	public RateService( Login login, FedExShipModule module ) {
		this.login = login;
		this.module = module;
	}

	/**
	 * Quotes one box; the IncompleteDataException raised by any builder is caught here, so only
	 * runtime exceptions escape to the caller.
	 */
	public RatesInfo getRatesFor( OrderBox orderBox ) {
		RateRequest request = createRequest();
		RequestedShipment shipment;
		try {
			shipment = createRequestedShipmentFor( orderBox );
		}
		catch( IncompleteDataException e ) {
			// The message can hold HTML links built by the builders, and it is passed on unchanged
			// as the error text.
			return new RatesInfo( "Error", e.getMessage() );
		}
		// The shipment must be fully built before sending, because sendRequest reads its service
		// type and SmartPost detail back from the request.
		request.setRequestedShipment( shipment );
		request.setReturnTransitAndCommit(true);
		return sendRequest( orderBox, request );
	}

	/**
	 * Each call creates a fresh locator and port, so no connection state is kept between quotes.
	 */
	private RatesInfo sendRequest(OrderBox orderBox, RateRequest request)
	{
		RateServiceLocator service = new RateServiceLocator();
		// The XML log handler is attached to the locator before the port is obtained, and only
		// when the developer flag is on.
		if ( ApplicationProvider.getInstance().getApplication().isDeveloperFlagOn() )
			AxisXmlFileLogHandler.attach(service);
		RatePortType port;
		try {
			// The endpoint URL comes from the login's integration data on each call.
			port = service.getRateServicePort(login.integrationData.getURL());
		}
		catch( ServiceException e ) {
			log.error( e, e );
			return new RatesInfo( "Error", e.getMessage() );
		}
		RateReply reply;
		try {
			reply = port.getRates(request);

			// Only ERROR and FAILURE stop processing; replies whose highest severity is WARNING or
			// lower go on to be parsed. getAllErrors gathers the text of every error or failure
			// notification into one message.
			if (reply.getHighestSeverity() == NotificationSeverityType.ERROR ||
			    reply.getHighestSeverity() == NotificationSeverityType.FAILURE)
				return new RatesInfo( "Error", RateReplyParser.getAllErrors(reply, new RateReplyParser.ErrorOrFailureNotifications()) );
		}
		catch( RemoteException e ) {
			log.error( e, e );
			return new RatesInfo( "Error", e.getMessage() );
		}

		RateReplyParser rateReplyParser = new RateReplyParser();

		// For SmartPost the parser needs the ship type that matches the indicia that was sent.
		// This depends on setShipmentOptions having set SmartPostDetail whenever the service type
		// is SMART_POST, so getSmartPostDetail must not be null here.
		if ( ServiceType.SMART_POST.equals( request.getRequestedShipment().getServiceType() ) ) {
			SmartPostIndiciaType indiciaType = request.getRequestedShipment().getSmartPostDetail().getIndicia();
			rateReplyParser.smartPostShipType = FedExSmartPostShipType.findByIndiciaType( indiciaType.getValue() );
		}

		rateReplyParser.parse( reply );

		final RatesInfo ratesInfo = rateReplyParser.toRatesInfo();

		// Adds the box's effective weight and whether that weight was set on the box itself, so
		// the caller can tell an entered weight from a derived one.
		ratesInfo.setWeightInfo( new WeightRatesInfo( CoreOrderBoxService.getEffectiveWeight( orderBox ), orderBox.getWeight().isSet() ) );
		return ratesInfo;
	}

	/**
	 * Builds the envelope shared by every request: client detail and web authentication from the
	 * login, and a version id whose major number 16 matches the imported v16 stubs.
	 */
	private RateRequest createRequest()
	{
		RateRequest request = new RateRequest();
		request.setClientDetail( login.toRateClientDetail() );
		request.setWebAuthenticationDetail( login.getWebAuthenticationDetail().forRate() );
		request.setVersion( new VersionId( "crs", 16, 0, 0 ) );
		return request;
	}

	/**
	 * Only SmartPost fixes the service type on the request; for every other ship-via no service
	 * type is set.
	 */
	private RequestedShipment createRequestedShipmentFor(OrderBox orderBox)
		throws IncompleteDataException
	{
		RequestedShipment shipment = new RequestedShipment();
		// The box number is passed as an int because the builders index boxes and compute sequence
		// numbers from it.
		setShipmentOptions( orderBox.getOrder(), orderBox.getBoxNumber().intValue(), orderBox, shipment );
		if ( CoreOrderService.getEffectiveShipVia( orderBox.getOrder() ).toString( "" ).equalsIgnoreCase( "FedEx SmartPost" ) )
			shipment.setServiceType( ServiceType.SMART_POST );
		return shipment;
	}

	/**
	 * Fills every shipment-level field. Any builder that finds data missing throws
	 * IncompleteDataException, which leaves the shipment half built and unused.
	 */
	private void setShipmentOptions(Order o, int boxNumber, OrderBox b, RequestedShipment shipment)
		throws IncompleteDataException
	{
		shipment.setShipTimestamp( getShipTimeStamp( o ) );
		shipment.setDropoffType( DropoffType.fromString( new FedExOrder( o ).getEffectiveDropOffType().getCode() ) );
		shipment.setExpressFreightDetail( getExpressFreightDetail( o ) );
		// Only the first box, or a SmartPost box, carries a total weight. For other boxes
		// getTotalWeight returns an unset weight, getWeight turns that into null, and the field is
		// left out.
		shipment.setTotalWeight( getWeight( getTotalWeight( o, boxNumber ) ) );
		// TODO	TotalInsuredValue
		shipment.setShipper( getShipper( o ) );
		Party recipient = getRecipient( o );
		// This runs after getRecipient because address() has already set the residential flag from
		// the address; home delivery overrides it to true.
		if ( isHomeDelivery( o ) )
			recipient.getAddress().setResidential( true );
		shipment.setRecipient( recipient );
		// When the order has no effective shipping charges payor, getPayment returns null and no
		// payment is sent.
		shipment.setShippingChargesPayment( getPayment( new FedExOrder(o).getEffectiveShippingChargesPayor(), new FedExOrder(o), module ) );
		shipment.setSpecialServicesRequested(getSpecialServices(o, boxNumber));
		shipment.setLabelSpecification( getLabelSpecification() );
		// With three boxes this sends "3", yet each request carries exactly one line item;
		// SmartPost always sends "1".
		shipment.setPackageCount( new NonNegativeInteger(String.valueOf( getPackageCountForOrder( o ) )) );
		shipment.setRequestedPackageLineItems( getPackage( o, boxNumber ) );
		// The package type is read through FedExShipModule.getInstance() rather than the module
		// field.
		shipment.setPackagingType( getPackagingType( FedExShipModule.getInstance().getShippingPackageType( b ) ) );
		// Customs data is built only for international orders, and it can throw when the declared
		// value or the duties payor is missing.
		if ( CoreOrderService.isInternational( o ) )
			shipment.setCustomsClearanceDetail( getCustomsClearanceDetail( b ) );

		if ( isSmartPost( o ) ) {
			// The cast assumes that a SmartPost ship-via always comes with a
			// FedExSmartPostShipType; any other ship type throws ClassCastException.
			FedExSmartPostShipType smartPostShipType = (FedExSmartPostShipType) CoreOrderService.getModulesShipType( o );
			SmartPostShipmentDetail smartPost = new SmartPostShipmentDetail();
			smartPost.setIndicia( SmartPostIndiciaType.fromString( smartPostShipType.indiciaType ) );
			smartPost.setHubId( module.getFedExAccount().getSmartPostHubId() );
			// The endorsement is optional; when it is null the field is left out.
			SmartPostAncillaryEndorsement ancillaryEndorsement = new FedExOrderBox( b ).getEffectiveAncillaryEndorsement();
			if ( ancillaryEndorsement != null )
				smartPost.setAncillaryEndorsement( SmartPostAncillaryEndorsementType.fromString( ancillaryEndorsement.endorsementType ) );
			shipment.setSmartPostDetail( smartPost );
		}
	}

	private boolean isSmartPost( @NotNull Order o ) {
		// Compares the effective ship-via with the literal, ignoring case.
		return CoreOrderService.getEffectiveShipVia( o ).equalsIgnoreCase( DBString.of( "FedEx SmartPost" ) );
	}

	/**
	 * SmartPost counts as a single package however many boxes the order has.
	 */
	private int getPackageCountForOrder( Order o ) {
		if ( isSmartPost( o ) )
			return 1;
		else
			return o.getBoxes().length;
	}

	/**
	 * There are three cases. SmartPost uses the weight of this box alone. Box 0 of any other order
	 * uses the whole order's weight. Every other box gets an unset weight, which becomes null
	 * later on.
	 */
	private DBWeight getTotalWeight( Order o, int boxNumber ) {
		boolean isSmartPost = isSmartPost( o );
		if ( isSmartPost )
			return CoreOrderBoxService.getEffectiveWeight( o.getBox( boxNumber ) );
		else if ( boxNumber == 0 )
			return CoreOrderService.getEffectiveWeight( o );
		else
			return DBWeight.of();
	}

	/**
	 * Street lines hold only the address and apartment lines that are set, so zero to two lines.
	 * Other unset text fields become null, and an unknown residential value counts as false.
	 */
	private Address address( OrderAddress orderAddress ) {
		Address address = new Address();
		final List<String> streetLines = new ArrayList<String>();
		if ( orderAddress.getAddress1().isSet() ) streetLines.add( orderAddress.getAddress1().toString() );
		if ( orderAddress.getAddressApt().isSet() ) streetLines.add( orderAddress.getAddressApt().toString() );
		address.setStreetLines( streetLines.toArray( new String[streetLines.size()] ) );
		address.setCity( orderAddress.getCity().toString(null) );
		address.setStateOrProvinceCode( OrderAddressService.getStateAbbreviated( orderAddress ).toString( null ) );
		address.setPostalCode( orderAddress.getZip().toString( null ) );
		address.setCountryCode( OrderAddressService.getCountry( orderAddress ).getIsoIdentifier() );
		address.setResidential( OrderAddressService.getEffectiveResidential( orderAddress ).booleanValue( false ) );
		return address;
	}

	/**
	 * Unset name, company or phone values are sent as null.
	 */
	private Contact contact( OrderAddress orderAddress ) {
		Contact contact = new Contact();
		contact.setCompanyName( orderAddress.getCompany().toString( null ) );
		contact.setPersonName( orderAddress.getName().toString( null ) );
		contact.setPhoneNumber( orderAddress.getPhone().toString( null ) );
		return contact;
	}

	/**
	 * The account number may be null, as it is for recipients. A taxpayer id is attached only when
	 * the tax id is not empty, and its type is null when no tax id type is given.
	 */
	private Party party(OrderAddress address, String accountNumber, DBString taxId, TaxIdType taxIdType) {
		Party party = new Party();
		party.setAccountNumber( accountNumber );
		party.setAddress( address( address ) );
		party.setContact( contact( address ) );
		if ( taxId.isNotEmpty() ) {
			TaxpayerIdentification tin = new TaxpayerIdentification();
			tin.setNumber( taxId.toString( null ) );
			tin.setTinType( getTinType( taxIdType ) );
			TaxpayerIdentification[] tins = { tin };
			party.setTins( tins );
		}
		return party;
	}

	/**
	 * The shipper is the effective from-address with the account number from the module's
	 * effective account data.
	 */
	private Party getShipper(Order o)
	{
		return party(
			o.getEffectiveFromAddress(),
			module.getEffectiveAccountData().accountNumber,
			new FedExOrder( o ).getEffectiveShipperTaxId(),
			new FedExOrder( o ).getEffectiveShipperTaxIdType()
		);
	}

	/**
	 * The recipient has no account number; its tax id and type come from the order's effective
	 * recipient values.
	 */
	private Party getRecipient(Order o)
	{
		return party( o.getShippingAddress(), null, CoreOrderService.getEffectiveRecipientTaxId(o), CoreOrderService.getEffectiveRecipientTaxIdType(o) );
	}

	/**
	 * Returns null, so the field is left out, unless freight is enabled for the order.
	 */
	@Nullable
	private ExpressFreightDetail getExpressFreightDetail( Order o ) {
		if ( !new FedExOrder( o ).isFreightEnabled() )
			return null;

		final FedExOrder fo = new FedExOrder( o );
		final ExpressFreightDetail d = new ExpressFreightDetail();
		d.setPackingListEnclosed( fo.isPackingListEnclosed().booleanValue( false ) );
		// The load-and-count text is parsed as a PositiveInteger; a zero, negative or non-numeric
		// value makes that constructor throw a runtime exception.
		if ( fo.getLoadAndCount().toString( null ) != null )
			d.setShippersLoadAndCount( new PositiveInteger( fo.getLoadAndCount().toString( null ) ) );
		d.setBookingConfirmationNumber( fo.getBookingConfirmation().toString( null ) );
		return d;
	}

	/**
	 * Every box must have an effective declared value, which is also sent as the customs value.
	 * Missing data is reported as IncompleteDataException with a message the user can act on.
	 */
	private CustomsClearanceDetail getCustomsClearanceDetail( OrderBox b ) throws IncompleteDataException {
		if ( !CoreOrderBoxService.getEffectiveDeclaredValue( b ).isSet() )
			throw new IncompleteDataException("International shipment must have a declared value on each box.");

		final CustomsClearanceDetail id = new CustomsClearanceDetail();

		FedExOrder fedexOrder = new FedExOrder( b.getOrder() );

		// this is required on the first box only.
		if ( b.getBoxNumber().equals( DBInt.of( 0 ) ) ) {
			// A missing duties payor on box 0 stops the quote with a link to that setting.
			final FedExOrder.PaymentOption paymentOption = fedexOrder.getEffectiveDutiesPaymentOption();
			if ( paymentOption == null )
				throw new IncompleteDataException(String.format("Please, specify the <a href=\"%s\">duties payor</a> for %s", LinkHandlerProvider.getInstance().getLinkHandler().getLink( b.getOrder(), "Shipping/Advanced Options/International/name:Duties Payor" ), b.getOrder() ) );
			id.setDutiesPayment( getPayment( paymentOption, fedexOrder, module ) );
		}

		// The importer of record is sent only when the order has an importer address.
		if ( b.getOrder().getImporterAddress().isNotEmpty() )
			id.setImporterOfRecord( getImporterOfRecord( b.getOrder() ) );

		id.setCommodities( getCommodities( b ) );
		id.setCustomsValue( new Money(
				CoreOrderBoxService.getEffectiveDeclaredValue( b ).getCurrency(),
				CoreOrderBoxService.getEffectiveDeclaredValue( b ).getAmount().asBigDecimalForce()
				) );
		if ( b.getOrder().getInsuranceCharges().isSet() )
			id.setInsuranceCharges( new Money(
					b.getOrder().getInsuranceCharges().getCurrency(),
					b.getOrder().getInsuranceCharges().getAmount().asBigDecimalForce()
					) );
		// Brokers are added only when getBroker returns a party, which happens only when broker
		// select is on.
		Party brokerParty = getBroker( fedexOrder );
		if ( brokerParty != null ) {
			final BrokerDetail brokerDetail = new BrokerDetail();
			brokerDetail.setType( BrokerType.IMPORT );
			brokerDetail.setBroker( brokerParty );
			id.setBrokers( new BrokerDetail[]{ brokerDetail } );
		}
		id.setCommercialInvoice( getCommercialInvoice( fedexOrder ) );
		id.setExportDetail( getExportDetail( fedexOrder ) );
		// A true documents-only flag marks the content as documents; anything else, unset
		// included, is sent as non-documents.
		id.setDocumentContent( fedexOrder.getOrder().getDocumentsOnly().isTrue() ? InternationalDocumentContentType.DOCUMENTS_ONLY :
			InternationalDocumentContentType.NON_DOCUMENTS );
		return id;
	}

	/**
	 * The importer account may be null when it is unset; tax id handling follows party().
	 */
	private Party getImporterOfRecord(Order order) {
		return party( order.getImporterAddress(), new FedExOrder( order ).getImporterAccount().toString(null),
			order.getImporterTaxId(), CoreOrderService.getImporterTaxIdType( order ) );
	}

	/**
	 * Returns null, so no export detail is sent, unless a B13A filing option is chosen; the
	 * statement and permit number may then be null.
	 */
	private ExportDetail getExportDetail( FedExOrder fedexOrder ) {
		if ( fedexOrder.getB13AFillingOption() != null ) {
			final ExportDetail d = new ExportDetail();
			d.setB13AFilingOption( B13AFilingOptionType.fromString( fedexOrder.getB13AFillingOption().code ) );
			d.setExportComplianceStatement( fedexOrder.getB13AStatementData().toString( null ) );
			d.setPermitNumber( fedexOrder.getB13APermitNumber().toString( null ) );
			return d;
		}
		return null;
	}

	/**
	 * Builds the broker party by hand. Street lines follow the same zero-to-two-line rule as
	 * address(), and the email address is added, which address()'s contact does not carry.
	 */
	private Party getBroker( FedExOrder fedexOrder ) {
		if ( !fedexOrder.isBrokerSelect().booleanValue( false ) )
			return null;

		final Party broker = new Party();

		broker.setAccountNumber( fedexOrder.getBrokerAccount().toString(null) );

		final Contact brokerContact = new Contact();
		brokerContact.setCompanyName( fedexOrder.getBrokerAddress().getCompany().toString(null) );
		brokerContact.setPersonName( fedexOrder.getBrokerAddress().getName().toString(null) );
		brokerContact.setEMailAddress( fedexOrder.getBrokerAddress().getEmail().toString( null ) );
		brokerContact.setPhoneNumber( fedexOrder.getBrokerAddress().getPhone().toString( null ) );
		broker.setContact( brokerContact );

		final Address brokerAddress = new Address();
		brokerAddress.setCity( fedexOrder.getBrokerAddress().getCity().toString( null ) );
		brokerAddress.setCountryCode( OrderAddressService.getCountry( fedexOrder.getBrokerAddress() ).getIsoIdentifier() );
		brokerAddress.setPostalCode( fedexOrder.getBrokerAddress().getZip().toString( null ) );
		brokerAddress.setStateOrProvinceCode
			( OrderAddressService.getStateAbbreviated( fedexOrder.getBrokerAddress() ).toString( null ) );
		// Either leave the street lines blank, or fill in up to 2 of them.
		final String address1 = fedexOrder.getBrokerAddress().getAddress1().toString( null );
		final String addressApt = fedexOrder.getBrokerAddress().getAddressApt().toString( null );
		ArrayList<String> streetLines = new ArrayList<String>();
		if ( address1 != null )
			streetLines.add( address1 );
		if ( addressApt != null )
			streetLines.add( addressApt );
		brokerAddress.setStreetLines(streetLines.toArray(new String[streetLines.size()]));
		brokerAddress.setResidential( OrderAddressService.getEffectiveResidential( fedexOrder.getBrokerAddress() ).booleanValue( false ) );
		broker.setAddress( brokerAddress );

		// The tin object is always built, but it is attached only when the broker tax id is not
		// empty; its type is set only when a type is known.
		TaxpayerIdentification tin = new TaxpayerIdentification();
		tin.setNumber( fedexOrder.getBrokerTaxId().toString( null ) );
		if ( fedexOrder.getBrokerTaxIdType() != null )
			tin.setTinType( getTinType( fedexOrder.getBrokerTaxIdType() ) );
		if ( fedexOrder.getBrokerTaxId().isNotEmpty() )
			broker.setTins( new TaxpayerIdentification[]{ tin } );

		broker.setContact( brokerContact );

		return broker;
	}

	/**
	 * Returns null unless the order asks for the commercial invoice form or
	 * isCommercialInvoiceNeeded says an international Ground shipment needs one.
	 */
	private CommercialInvoice getCommercialInvoice( FedExOrder fedexOrder ) {
		if ( !fedexOrder.getOrder().isApplyCommercialInvoiceForm().isTrue() &&
			!isCommercialInvoiceNeeded( fedexOrder.getOrder() ) )
			return null;

		CommercialInvoice invoice = new CommercialInvoice();
		DBString contentType = CoreOrderService.getEffectiveContentType( fedexOrder.getOrder() );
		// The content type is turned into a constant and looked up as a purpose; a value that
		// matches no purpose leaves the purpose null instead of failing.
		if (contentType.isNotEmpty()) {
			try {
				final PurposeOfShipmentType purposeType = PurposeOfShipmentType
					.fromString(contentType.toConstant().toString(""));
				invoice.setPurpose(purposeType);
			} catch (IllegalArgumentException e) {
				invoice.setPurpose(null);
			}
		}
		// One comment per visible box, each the box's general description or "" when unset; two
		// visible boxes give two comments.
		String[] comments = new String[fedexOrder.getOrder().getVisibleBoxesCount()];
		for (int i = 0; i < comments.length; i++) {
			comments[i] = CoreOrderBoxService.getEffectiveGeneralDescription( fedexOrder.getOrder().getVisibleBoxes()[i] ).toString( "" );
		}
		invoice.setComments( comments );
		invoice.setTermsOfSale( fedexOrder.getOrder().getTermsOfSale().code );

		// The freight charge is sent only when freight charges are enabled and a charge is set.
		if ( fedexOrder.getOrder().isFreightChargeEnabled() && fedexOrder.getOrder().getFreightCharge().isSet() ) {
			DBMoney freightCharge = fedexOrder.getOrder().getFreightCharge();
			invoice.setFreightCharge(
				new Money( freightCharge.getCurrency(), freightCharge.getAmount().asBigDecimalForce() )
				);
		}
		// Taxes and miscellaneous charges are sent only when non-zero.
		if ( fedexOrder.getOrder().getTaxesMiscCharge().isNonZero() )
			invoice.setTaxesOrMiscellaneousCharge(
				new Money(fedexOrder.getOrder().getTaxesMiscCharge().getCurrency(),
					fedexOrder.getOrder().getTaxesMiscCharge().getAmount().asBigDecimalForce()));

		return invoice;
	}


	/**
	 * Items whose effective unit price is below zero in their own currency are skipped, so a -5.00
	 * line adds no commodity while a 0.00 line does. Any item can throw from getCommodity.
	 */
	private Commodity[] getCommodities( OrderBox b ) throws IncompleteDataException {
		ArrayList<Commodity> commodities = new ArrayList<Commodity>();
		Collection<OrderItem> items = CoreOrderBoxService.getEffectiveInternationalItems( b );
		for (OrderItem item : items) {
			DBMoney itemPrice = item.getEffectiveUnitPrice();
			if (itemPrice.compareTo( DBMoney.of( 0.0, itemPrice.getCurrency() ) ) >= 0) {
				commodities.add(getCommodity(item));
			}
		}

		return commodities.toArray( new Commodity[commodities.size()] );
	}

	/**
	 * Order-item fields that must all be filled before NAFTA certificate-of-origin detail is
	 * built; getCommodity reports every missing one together.
	 */
	private static final FieldDescription[] naftaCoRequiredFields = new FieldDescription[] {
			OrderItemFieldDescriptions.getDescriptionFieldDescription(),
			OrderItemFieldDescriptions.getCommodityCodeFieldDescription(),
			OrderItemFieldDescriptions.getPreferenceCriteriaCodeFieldDescription(),
			OrderItemFieldDescriptions.getProducerInfoCodeOptionFieldDescription(),
			OrderItemFieldDescriptions.getNetcostCodeFieldDescription(),
	};
	/**
	 * Maps the four local producer codes to the service codes; a code outside this map gives a
	 * null producer determination. It is filled once by the static initializer below.
	 */
	static Map<NaftaProducerInfoCode, NaftaProducerDeterminationCode> producerInfoCodeMap = new HashMap<NaftaProducerInfoCode, NaftaProducerDeterminationCode>();
	static {
		producerInfoCodeMap.put( NaftaProducerInfoCode.YES, NaftaProducerDeterminationCode.YES );
		producerInfoCodeMap.put( NaftaProducerInfoCode.NO_1, NaftaProducerDeterminationCode.NO_1 );
		producerInfoCodeMap.put( NaftaProducerInfoCode.NO_2, NaftaProducerDeterminationCode.NO_2 );
		producerInfoCodeMap.put( NaftaProducerInfoCode.NO_3, NaftaProducerDeterminationCode.NO_3 );
	}

	/**
	 * Checks run in this order: description of at least 3 characters after stripping, origin
	 * country, unit weight, unit price. The first failure throws with a link to the field, so a
	 * stripped description "ab" of length 2 stops here before the country is checked.
	 */
	private Commodity getCommodity( OrderItem i ) throws IncompleteDataException {
		Commodity c = new Commodity();
		c.setNumberOfPieces( new NonNegativeInteger( Integer.toString( i.getNumberOfPackagesOfThisCommodity() ) ) );
		if (FedExOrder.strippedDescription(i.getEffectiveDescription().toString("")).length() < 3)
			throw new IncompleteDataException(String.format("Please, specify the <a href=\"%s\">description</a> (at least 3 characters) for %s", LinkHandlerProvider.getInstance().getLinkHandler().getLink( i, "name:Description" ), CoreOrderItemService.getName( i )) );
		// The check above used "" as the fallback, so once it passes the stripped description is
		// not null here.
		c.setDescription( FedExOrder.strippedDescription(i.getEffectiveDescription().toString(null)) );
		if (CoreOrderItemService.getEffectiveOriginCountryCode(i).isEmpty())
			throw new IncompleteDataException(String.format("Please, specify the <a href=\"%s\">origin country code</a> for %s", LinkHandlerProvider.getInstance().getLinkHandler().getLink( i, "nature:OrderItem.originCountryCode" ), CoreOrderItemService.getName( i )) );
		c.setCountryOfManufacture( CoreOrderItemService.getEffectiveOriginCountryCode(i).toString(null) );
		c.setHarmonizedCode(CoreOrderItemService.getEffectiveCommodityCode(i).toString(null));
		// The quantity comes from the item's quantity text, and its unit is always pieces ("PC").
		c.setQuantity( new BigDecimal(i.getQuantity().toString()) );
		c.setQuantityUnits( "PC" );
		if (!i.getEffectiveUnitWeight().isSet())
			throw new IncompleteDataException( String.format("Please, specify <a href=\"%s\">weight</a> for %s", LinkHandlerProvider.getInstance().getLinkHandler().getLink( i, "nature:OrderItem.unitWeight" ), CoreOrderItemService.getName(i)) );
		c.setWeight(getWeight(i.getEffectiveUnitWeight()));
		if (!i.getEffectiveUnitPrice().isSet())
			throw new IncompleteDataException( String.format("Please, specify <a href=\"%s\">unit price</a> for %s", LinkHandlerProvider.getInstance().getLinkHandler().getLink( i, "nature:OrderItem.unitPrice" ), CoreOrderItemService.getName(i)) );
		c.setUnitPrice(toMoney(i.getEffectiveUnitPrice()));
		// The commodity's customs value is the item's total effective price, while the unit price
		// stays per piece.
		c.setCustomsValue(toMoney(i.getTotalEffectiveUnitPrice()));
		// Marks and numbers use the package sequence number, so box number 1 of a non-SmartPost
		// order gets "Box 2".
		if (i.getBox().getOrder().isApplyCommercialInvoiceForm().isTrue() ||
			isCommercialInvoiceNeeded( i.getBox().getOrder() ) )
			c.setCIMarksAndNumbers("Box " + getPackageSequenceNumber( i.getBox().getOrder(), i.getBox().getBoxNumber().intValue() ));
		if (i.getBox().getOrder().isApplyNaftaForm().isTrue()) {
			ArrayList<String> naftaRequirements = new ArrayList<String>();
			naftaRequirements.addAll( OrderIssueRule.getRequiredFieldText(naftaCoRequiredFields, i) );
			// All missing NAFTA fields are joined with ", " into one message, so the user sees
			// every gap at once.
			if (naftaRequirements.size() > 0)
				throw new IncompleteDataException( "NAFTA CO: " + CoreUtil.join(naftaRequirements, ", ") );
			NaftaCommodityDetail naftaPart = new NaftaCommodityDetail();
			naftaPart.setPreferenceCriterion( NaftaPreferenceCriterionCode.fromString( CoreOrderItemService.getEffectivePreferenceCriteriaCode( i ).toString("")) );
			naftaPart.setNetCostMethod( NaftaNetCostMethodCode.fromString( CoreOrderItemService.getEffectiveNetcostCode( i ).toString("") ) );
			// The range is attached only after both dates are read; if either date is unset,
			// DBUnsetException skips the whole range and the other required data is still sent.
			try {
				DateRange netCostDateRange = new DateRange();
				netCostDateRange.setBegins( CoreOrderItemService.getEffectiveNetcostBeginDate( i ).asDate() );
				netCostDateRange.setEnds( CoreOrderItemService.getEffectiveNetcostEndDate( i ).asDate() );
				naftaPart.setNetCostDateRange( netCostDateRange );
			}
			catch( DBUnsetException ex ) {
				// Ignore
			}
			naftaPart.setProducerDetermination( producerInfoCodeMap.get( CoreOrderItemService.getEffectiveProducerInfoCode(i) ) );
			c.setNaftaDetail( naftaPart );
		}
		// With the SED form applied, the license number and date are sent; asDateForce is used for
		// the date.
		if (i.getBox().getOrder().isApplySedForm().isTrue()) {
			c.setExportLicenseNumber(i.getBox().getOrder().getSEDLicenseNumber().toString( null ));
			c.setExportLicenseExpirationDate(i.getBox().getOrder().getSEDLicenseDate().asDateForce());
		}
		return c;
	}

	/**
	 * Keeps the currency and forces the amount into a BigDecimal.
	 */
	private Money toMoney(DBMoney money) {
		return new Money( money.getCurrency(), money.getAmount().asBigDecimalForce() );
	}

	/**
	 * Image type, format, stock and orientation are fixed values; masked fields are added only
	 * when the account lists at least one.
	 */
	private LabelSpecification getLabelSpecification()
	{
		LabelSpecification ls = new LabelSpecification();
		ls.setImageType( ShippingDocumentImageType.PNG );
		ls.setLabelFormatType( LabelFormatType.COMMON2D );
		ls.setLabelStockType( LabelStockType.value1 );
		ls.setLabelPrintingOrientation( LabelPrintingOrientationType.TOP_EDGE_OF_TEXT_FIRST );
		MaskedLabelData[] maskedLabelData = module.getFedExAccount().getMaskedLabelData();
		if ( maskedLabelData != null && maskedLabelData.length > 0 ) {
			CustomerSpecifiedLabelDetail csd = new CustomerSpecifiedLabelDetail();
			csd.setMaskedData( toLabelMaskableDataType( maskedLabelData ) );
			ls.setCustomerSpecifiedDetail( csd );
		}
		return ls;
	}

	/**
	 * Uses the order's effective future ship time, converted through Joda-Time into a
	 * GregorianCalendar.
	 */
	private Calendar getShipTimeStamp(Order o) {
		DateTime shipTime = new DateTime(CoreOrderService.getEffectiveFutureShipTime(o).asDateForce());
		return shipTime.toGregorianCalendar();
	}

	/**
	 * Collects shipment-level special services and returns null when none apply, so the field is
	 * left out. COD is added here only for non-Ground ship types; getPackage adds it per package
	 * for Ground, so a box never gets both.
	 */
	private ShipmentSpecialServicesRequested getSpecialServices(Order o, int boxNumber) throws IncompleteDataException {
		OrderBox b = o.getBox( boxNumber );
		ShipmentSpecialServicesRequested ssr = new ShipmentSpecialServicesRequested();
		List<ShipmentSpecialServiceType> srt = new ArrayList<ShipmentSpecialServiceType>();
		FedExOrder fedexOrder = new FedExOrder( o );
		// Broker select is requested only for destinations outside the US that have the broker
		// flag on.
		if ( !OrderAddressService.getCountry( o.getShippingAddress() ).isUS() && fedexOrder.isBrokerSelect().booleanValue( false ) )
			srt.add( ShipmentSpecialServiceType.BROKER_SELECT_OPTION );

		if ( !CoreOrderService.getModulesShipType(o).isFedExGround() && b.getShipOptions().isCod() && b.getShipOptions().getCodAmount().isSet() ) {
			srt.add( ShipmentSpecialServiceType.COD );
			ssr.setCodDetail( getCodDetail( b ) );
		}
		if ( fedexOrder.isHoldAtLocation().booleanValue( false ) ) {
			srt.add( ShipmentSpecialServiceType.HOLD_AT_LOCATION );
			// Unset hold-at-location address fields become "" while unset contact fields become
			// null; the location type is always a FedEx Office location.
			Address address = new Address();
			address.setStreetLines( new String[] { fedexOrder.getHalAddress().toString( "" ) } );
			address.setCity( fedexOrder.getHalCity().toString( "" ) );
			address.setStateOrProvinceCode( fedexOrder.getHalState().toString( "" ) );
			address.setPostalCode( fedexOrder.getHalZip().toString( "" ) );
			address.setCountryCode( fedexOrder.getHalCountryCountry().getIsoIdentifier() );

			Contact contact = new Contact();
			contact.setCompanyName( fedexOrder.getHalCompany().toString( null ) );
			contact.setPersonName( fedexOrder.getHalFullName().toString (null ) );
			contact.setPhoneNumber( fedexOrder.getHalContactPhone().toString( null ) );

			ContactAndAddress contactAndAddress = new ContactAndAddress( contact, address );

			HoldAtLocationDetail holdAtLocation = new HoldAtLocationDetail();
			holdAtLocation.setPhoneNumber( fedexOrder.getHalPhone().toString( "" ) );
			holdAtLocation.setLocationContactAndAddress( contactAndAddress );
			holdAtLocation.setLocationType( FedExLocationType.FEDEX_OFFICE );
			ssr.setHoldAtLocationDetail( holdAtLocation );
		}
		if ( fedexOrder.isInsideDelivery().booleanValue( false ) )
			srt.add( ShipmentSpecialServiceType.INSIDE_DELIVERY );
		if ( fedexOrder.isSaturdayDelivery().booleanValue( false ) )
			srt.add( ShipmentSpecialServiceType.SATURDAY_DELIVERY );
		if ( fedexOrder.isSaturdayPickup().booleanValue( false ) )
			srt.add( ShipmentSpecialServiceType.SATURDAY_PICKUP );
		if ( fedexOrder.isFutureDayShipment() )
			srt.add( ShipmentSpecialServiceType.FUTURE_DAY_SHIPMENT );
		// A return shipment always asks for a printed return label. The RMA is added only when a
		// reason is given, and the merchant phone comes from the active ship origin in
		// preferences.
		if ( o.isReturn().booleanValue( false ) ) {
			srt.add( ShipmentSpecialServiceType.RETURN_SHIPMENT );
			ReturnShipmentDetail returnShipmentDetail = new ReturnShipmentDetail();
			returnShipmentDetail.setReturnType(ReturnType.PRINT_RETURN_LABEL);
			if (!o.getRmaReason().isEmpty())
				returnShipmentDetail.setRma(new Rma(o.getRmaReason().toString(null)));
			ReturnEMailDetail returnEmailDetail = new ReturnEMailDetail();
			returnEmailDetail.setMerchantPhoneNumber( Preferences.getInstance().getActiveShipOrigin().getAddress().getPhone().toString(null) );
			returnShipmentDetail.setReturnEMailDetail(returnEmailDetail);
			ssr.setReturnShipmentDetail(returnShipmentDetail);
		}
		// Home delivery premium is requested whenever the box has a delivery type, and
		// getHomeDeliveryPremiumDetail then fills it in.
		if ( new FedExOrderBox( b ).getHomeDeliveryPremium().getDeliveryType() != null ) {
			srt.add( ShipmentSpecialServiceType.HOME_DELIVERY_PREMIUM );
			ssr.setHomeDeliveryPremiumDetail(getHomeDeliveryPremiumDetail( new FedExOrderBox( b ).getHomeDeliveryPremium() ) );
		}
		if ( new FedExOrderBox( b ).getEffectiveOneRate().isTrue() )
			srt.add( ShipmentSpecialServiceType.FEDEX_ONE_RATE );

		// Runs last so that its type is appended after all the others.
		addElectronicTradeDocuments(fedexOrder, ssr, srt);

		ssr.setSpecialServiceTypes( srt.toArray( new ShipmentSpecialServiceType[srt.size()] ) );
		return srt.size() > 0 ? ssr : null;
	}

	/**
	 * Adds the electronic trade documents service when enabled, listing each form the order
	 * applies. The list can be empty when no form flags are set.
	 */
	private void addElectronicTradeDocuments(FedExOrder fedexOrder,
			ShipmentSpecialServicesRequested ssr,
			List<ShipmentSpecialServiceType> srt) {
		Order o = fedexOrder.getOrder();
		if (fedexOrder.getElectronicTradeDocuments().isTrue()) {
			srt.add(ShipmentSpecialServiceType.ELECTRONIC_TRADE_DOCUMENTS);
			EtdDetail etdDetail = new EtdDetail();
			List<RequestedShippingDocumentType> filledDocuments = new ArrayList<RequestedShippingDocumentType>();
			if (o.isApplyCommercialInvoiceForm().isTrue())
				filledDocuments.add(RequestedShippingDocumentType.COMMERCIAL_INVOICE);
			if (o.getCertificateOfOrigin().isTrue())
				filledDocuments.add(RequestedShippingDocumentType.CERTIFICATE_OF_ORIGIN);
			if (o.isApplyNaftaForm().isTrue())
				filledDocuments.add(RequestedShippingDocumentType.NAFTA_CERTIFICATE_OF_ORIGIN);
			if (o.isApplySedForm().isTrue())
				filledDocuments.add(RequestedShippingDocumentType.EXPORT_DECLARATION);
			etdDetail.setRequestedDocumentCopies(filledDocuments.toArray(new RequestedShippingDocumentType[filledDocuments.size()]));
			ssr.setEtdDetail(etdDetail);
		}
	}

	/**
	 * Builds the single line item for this box, with a group package count of 1, along with its
	 * package-level services, references, insured value, dimensions, weight and sequence number.
	 */
	private RequestedPackageLineItem[] getPackage(Order o, int boxNumber) throws IncompleteDataException {
		OrderBox b = o.getBox(boxNumber);
		FedExOrder fedexOrder = new FedExOrder( o );
		RequestedPackageLineItem p = new RequestedPackageLineItem();
		p.setGroupPackageCount( new NonNegativeInteger( "1" ) );
		PackageSpecialServicesRequested ssr = new PackageSpecialServicesRequested();
		List<PackageSpecialServiceType> srt = new ArrayList<PackageSpecialServiceType>();
		// For FedEx Ground, COD is requested per package rather than per shipment.
		if ( CoreOrderService.getModulesShipType( o ).isFedExGround() && b.getShipOptions().isCod() && b.getShipOptions().getCodAmount().isSet() ) {
			srt.add( PackageSpecialServiceType.COD );
			ssr.setCodDetail( getCodDetail( b ) );
			// At this point the services object is attached with COD detail only; its type list is
			// filled in at the end, since srt is not empty.
			p.setSpecialServicesRequested( ssr );
		}

		boolean isSmartPost = isSmartPost( b.getOrder() );

		DeliveryConfirmationType confirmationType = b.getShipOptions().getConfirmationType();
		FedExOrderBox fedExBox = new FedExOrderBox( b );

		// SmartPost and the DISABLED or NOT_SET confirmation types get no signature option. Any
		// other confirmation type not matched below becomes DIRECT.
		if (confirmationType != DeliveryConfirmationType.DISABLED &&
			confirmationType != DeliveryConfirmationType.NOT_SET &&
				!isSmartPost ) {
			srt.add( PackageSpecialServiceType.SIGNATURE_OPTION );
			SignatureOptionDetail sigDetail = new SignatureOptionDetail();
			if (confirmationType == DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED)
					sigDetail.setOptionType( SignatureOptionType.ADULT );
			else if (confirmationType == DeliveryConfirmationType.NO_SIGNATURE_REQUIRED)
					sigDetail.setOptionType( SignatureOptionType.NO_SIGNATURE_REQUIRED );
			else if (confirmationType == DeliveryConfirmationType.INDIRECT_SIGNATURE_REQUIRED)
					sigDetail.setOptionType( SignatureOptionType.INDIRECT );
			else
					sigDetail.setOptionType( SignatureOptionType.DIRECT );
			sigDetail.setSignatureReleaseNumber( fedExBox.getSignatureReleaseNumber().toString("") );
			ssr.setSignatureOptionDetail( sigDetail );
		}
		// Dangerous goods are flagged per package, with accessibility and cargo-aircraft-only read
		// from the order and unset values counting as false.
		if ( new FedExOrder( o ).isDangerousGoods().booleanValue( false ) ) {
			srt.add( PackageSpecialServiceType.DANGEROUS_GOODS );
			DangerousGoodsDetail dgd = new DangerousGoodsDetail();
			dgd.setAccessibility( new FedExOrder( o ).isDGAccessible().booleanValue( false )
				? DangerousGoodsAccessibilityType.ACCESSIBLE : DangerousGoodsAccessibilityType.INACCESSIBLE );
			dgd.setCargoAircraftOnly( new FedExOrder( o ).isDGCargoAircraftOnly().booleanValue( false ) );
			ssr.setDangerousGoodsDetail( dgd );
		}
		try {
			if ( fedExBox.getDryIceWeight().isSet() ) {
				srt.add( PackageSpecialServiceType.DRY_ICE );
				// The dry ice weight is held in pounds and sent in kilograms.
				ssr.setDryIceWeight( new Weight( WeightUnits.KG,
					DBWeight.of( fedExBox.getDryIceWeight(), DBWeight.Unit.LBS ).asDBDecimal( DBWeight.Unit.KG )
						.asBigDecimal() ) );
			}
		}
		catch( DBUnsetException ex ) {
			// An unset value found while converting the dry ice weight is reported as missing data
			// rather than sent.
			throw new IncompleteDataException("If Dry Ice is specified, Dry Ice Weight must be specified.");
		}
		// The priority alert type is added whenever the flag is on, but the detail is sent only
		// when alert text exists, with the Plus enhancement added only when chosen.
		if ( fedExBox.getPriorityAlert() ) {
			srt.add( PackageSpecialServiceType.PRIORITY_ALERT );
			if ( !fedExBox.getPriorityAlertDetail().isEmpty() ) {
				PriorityAlertDetail priorityAlertDetail = new PriorityAlertDetail();
				priorityAlertDetail.setContent( getPriorityAlertDetailContents( fedExBox.getPriorityAlertDetail() ) );
				if ( fedExBox.isPriorityAlertPlus() )
					priorityAlertDetail.setEnhancementTypes( new PriorityAlertEnhancementType[] {
						PriorityAlertEnhancementType.PRIORITY_ALERT_PLUS } );
				ssr.setPriorityAlertDetail( priorityAlertDetail );
			}
		}
		// Alcohol shipments always declare a licensee recipient and also add a fixed customer
		// reference further down.
		if ( new FedExOrder( o ).isAlcohol().booleanValue( false ) ) {
			srt.add( PackageSpecialServiceType.ALCOHOL );
			AlcoholDetail alcoholDetail = new AlcoholDetail();
			alcoholDetail.setRecipientType( AlcoholRecipientType.LICENSEE );
			ssr.setAlcoholDetail( alcoholDetail );
		}
		if ( fedExBox.getNonStandardContainer().isTrue() )
			srt.add(PackageSpecialServiceType.NON_STANDARD_CONTAINER );

		// At most one reference of each of the invoice, PO and custom kinds.
		List<CustomerReference> ref = new ArrayList<CustomerReference>();
		{
			CustomerReference invoiceNumber = null;
			CustomerReference poNumber = null;
			CustomerReference anotherCustomReference = null;
			// A configured reference type wins over the fallbacks below. With type INVOICE_NUMBER
			// and value "A1", an invoice field of "B2" is not sent.
			if ( new FedExOrder( o ).getReferenceType() != null ) {
				CustomerReferenceType customReferenceType = CustomerReferenceType.fromString
					( new FedExOrder( o ).getReferenceType().getCode() );
				CustomerReference customReference = new CustomerReference
					( customReferenceType, new FedExOrder( o ).getReferenceValue().toString("") );
				if ( CustomerReferenceType.INVOICE_NUMBER.equals( customReferenceType ) )
					invoiceNumber = customReference;
				else if ( CustomerReferenceType.P_O_NUMBER.equals( customReferenceType ) )
					poNumber = customReference;
				else
					anotherCustomReference = customReference;
			}
			if ( invoiceNumber == null && fedexOrder.getInvoiceReferenceField().isNotEmpty() )
				invoiceNumber = new CustomerReference( CustomerReferenceType.INVOICE_NUMBER, fedexOrder.getInvoiceReferenceField().toString( "" ) );
			if (poNumber == null && DBString.of( o.getCustom( Order.CustomNames.PO_NUMBER ) ).isNotEmpty() )
				poNumber = new CustomerReference( CustomerReferenceType.P_O_NUMBER, o.getCustom( Order.CustomNames.PO_NUMBER ) );
			// Department number comes from the Numeric Custom Field 1.
			if ( o.getNumericCustomField1().isNotEmpty() )
				ref.add( new CustomerReference( CustomerReferenceType.DEPARTMENT_NUMBER, o.getNumericCustomField1().toString() ) );

			for( CustomerReference each : new CustomerReference[] { invoiceNumber, poNumber, anotherCustomReference } ) {
				if ( each != null )
					ref.add( each );
			}
		}
		if ( new FedExOrder( o ).isAlcohol().booleanValue( false ) )
			ref.add( new CustomerReference( CustomerReferenceType.CUSTOMER_REFERENCE, "$AW" ) );
		// Adds reference 0 from the order's effective references, after all the others.
		if ( CoreOrderService.getEffectiveReference( o, 0 ).isNotEmpty() )
			ref.add( new CustomerReference( CustomerReferenceType.CUSTOMER_REFERENCE, CoreOrderService.getEffectiveReference( o, 0 ).toString() ) );

		if ( ref.size() > 0 )
			p.setCustomerReferences( ref.toArray( new CustomerReference[ref.size()] ) );

		// The insured value is sent only when the box uses carrier insurance.
		try {
			if ( fedExBox.isFedExInsurance() )
				p.setInsuredValue( new Money(
					CoreOrderBoxService.getEffectiveInsuredValue( b ).getCurrency(),
					CoreOrderBoxService.getEffectiveInsuredValue( b ).getAmount().asBigDecimal()
					) );
		}
		catch( DBUnsetException e ) {
			// Ignore.  The value may be specified or not.  If it isn't, nothing should be
			// sent, but it's not an error.
		}
		// Dimensions are sent only when length, height and width are all set; a partly measured
		// box sends none.
		if (CoreOrderBoxService.getEffectiveContainerLength(b).isSet() &&
		    CoreOrderBoxService.getEffectiveContainerHeight(b).isSet() &&
		    CoreOrderBoxService.getEffectiveContainerWidth(b).isSet())
			p.setDimensions(getDimensions(b));
		p.setWeight( getWeight( CoreOrderBoxService.getEffectiveWeight( b ) ) ) ;
		// Types are written only when at least one service applies, so a plain box carries no
		// special services object.
		if ( srt.size() > 0 ) {
			ssr.setSpecialServiceTypes( srt.toArray( new PackageSpecialServiceType[srt.size()] ) );
			p.setSpecialServicesRequested( ssr );
		}

		// Sequence numbers are 1-based, from getPackageSequenceNumber, and are set only when the
		// order has boxes.
		if ( o.getBoxes().length > 0 )
			p.setSequenceNumber( new PositiveInteger( String.valueOf( getPackageSequenceNumber( o, boxNumber ) ) ) );
		p.setItemDescription(CoreOrderBoxService.getEffectiveGeneralDescription(b).toString(null));
		return new RequestedPackageLineItem[] { p };
	}

	/**
	 * Each side is written in the preferred base length units with zero decimals and wrapped as a
	 * NonNegativeInteger; a value that cannot be parsed that way makes the constructor throw.
	 */
	private Dimensions getDimensions(OrderBox b) {
		Dimensions dimensions = new Dimensions();
		DBLength.Unit baseLengthUnits = Preferences.getInstance().getLengthUnits().getBaseSystemUnits();
		dimensions.setUnits(getLinearUnits(baseLengthUnits));
		dimensions.setLength(new NonNegativeInteger(
			CoreOrderBoxService.getEffectiveContainerLength(b).toStringWithDecimals(baseLengthUnits, 0, null)));
		dimensions.setWidth(new NonNegativeInteger(
			CoreOrderBoxService.getEffectiveContainerWidth(b).toStringWithDecimals(baseLengthUnits, 0, null)));
		dimensions.setHeight(new NonNegativeInteger(
			CoreOrderBoxService.getEffectiveContainerHeight(b).toStringWithDecimals(baseLengthUnits, 0, null)));
		return dimensions;
	}

	/**
	 * Only inches and centimetres are supported as base units; any other unit fails with
	 * AssertionError.
	 */
	private LinearUnits getLinearUnits(DBLength.Unit lengthUnits) {
		DBLength.Unit base = lengthUnits.getBaseSystemUnits();
		if (DBLength.Unit.IN.equals(base)) {
			return LinearUnits.IN;
		}
		if (DBLength.Unit.CM.equals(base)) {
			return LinearUnits.CM;
		}
		throw new AssertionError( "Unexpected units: " + base );
	}

	/**
	 * Box 0 gives 1 and box 2 gives 3; SmartPost always gives 1, matching its package count of 1.
	 */
	private int getPackageSequenceNumber( Order o, int boxNumber ) {
		if ( isSmartPost( o ) )
			return 1;
		else
			return boxNumber + 1;
	}

	/**
	 * Splits on a comma or semicolon followed by whitespace, so "fragile, keep cold; urgent" gives
	 * three entries while "a,b" stays one. Empty text gives an empty array.
	 */
	private static String[] getPriorityAlertDetailContents(DBString contents)
	{
		return contents.isEmpty() ? new String[0] : contents.toString( "" ).split( "[;,]\\s+" );
	}

	/**
	 * Builds COD detail from the box's acceptable payment choice. Values other than the two
	 * matched below leave the collection type unset.
	 */
	private CodDetail getCodDetail( OrderBox b )
	{
		final Order o = b.getOrder();

		final CodDetail codDetail = new CodDetail();
		if ( b.getShipOptions().getCodAcceptablePayment().equals( OrderBoxShipOptions.CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER ) )
			codDetail.setCollectionType( CodCollectionType.ANY );
		else if ( b.getShipOptions().getCodAcceptablePayment().equals( OrderBoxShipOptions.CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER ) )
			codDetail.setCollectionType( CodCollectionType.GUARANTEED_FUNDS );
		// TODO Could allow user to choose cash here too.

		FedExOrder fedExOrder = new FedExOrder( o );
		// A separate COD recipient is sent only when the order has one; it carries no account
		// number.
		if ( fedExOrder.isCODRecipient() ) {
			OrderAddress codRecipientAddress = fedExOrder.getCodRecipientAddress();
			codDetail.setCodRecipient( party( codRecipientAddress, null, fedExOrder.getCodRecipientTaxId(),
				fedExOrder.getCodRecipientTaxIdType() ) );
		}

		// The amount is the order-wide COD total rather than this box's own COD amount.
		DBMoney codTotalAmount = o.getCODTotalAmount();
		codDetail.setCodCollectionAmount(new Money(codTotalAmount.getCurrency(), codTotalAmount.getAmount().asBigDecimal(0)));
		return codDetail;
	}

	private boolean isHomeDelivery(Order o) {
		// True only when the module ship type is the very GROUND_HOME_DELIVERY instance, compared
		// by reference.
		return CoreOrderService.getModulesShipType(o) == FedExShipType.GROUND_HOME_DELIVERY;
	}

	/**
	 * Turns an upper-case constant into title case. For example, "FEDEX_2_DAY" becomes "fedex 2
	 * day" and then "FedEx 2 Day". Single-letter words are upper-cased, and a doubled underscore
	 * leaves an empty word, so "A__B" becomes "A  B".
	 */
	public static String getHumanReadable(String base) {
		String r = base.replaceAll("_", " ").toLowerCase();
		String r2 = "";
		boolean needSpace = false;
		for (String word: r.split(" ")) {
			if (needSpace)
				r2 += " ";
			if (word.length() == 1)
				r2 += word.toUpperCase();
			else if ("fedex".equalsIgnoreCase(word))
				r2 += "FedEx";
			else if (word.length() > 1)
				r2 += word.substring(0, 1).toUpperCase() + word.substring(1);
			needSpace = true;
		}
		return r2;
	}

	/**
	 * Returns 1 for the overnight types, 2 for the two-day type, and 0 for unknown and all other
	 * types.
	 */
	private int getDaysService(ShipType shipType) {
		if (shipType.isUnknown())
			return 0;
		FedExShipType [] oneDay = {
				FedExShipType.FIRST_OVERNIGHT,
				FedExShipType.PRIORITY_OVERNIGHT,
				FedExShipType.STANDARD_OVERNIGHT,
		};
		FedExShipType [] twoDay = {
				FedExShipType.FEDEX_2_DAY,
		};
		for (FedExShipType st: oneDay)
			if (st.equals(shipType))
				return 1;
		for (FedExShipType st: twoDay)
			if (st.equals(shipType))
				return 2;
		return 0;
	}

	/**
	 * Reports reply notifications to the message console and returns false if any is an ERROR or
	 * FAILURE. Errors are all posted before any warning, and the array must not be null.
	 */
	private boolean processNotifications(Order o, Notification[] notifications) {
		boolean success = true;

		for (Notification n: notifications) {
			if (n.getSeverity() == NotificationSeverityType.ERROR ||
			    n.getSeverity() == NotificationSeverityType.FAILURE) {
				String message = n.getMessage();

				if (n.getMessageParameters() != null) {
					for (NotificationParameter mp : n.getMessageParameters()) {
						// A CUSTOMER_REFERENCE_INDEX parameter replaces the message with one
						// pointing at the reference default. A value of "1" selects the first
						// reference setting, and any other value selects the second.
						if (mp.getId().equalsIgnoreCase("CUSTOMER_REFERENCE_INDEX")) {
							String link = String.format("<a href =\"http://shipapp.example/core/settings/options/%s\"> default </a>", mp.getValue().equalsIgnoreCase("1") ? "reference1" : "reference2");
							ReferenceDefaultContent reference = (ReferenceDefaultContent) (mp.getValue().equalsIgnoreCase("1") ?
								Preferences.getInstance().getValue( RegistryKey.SETTINGS_REFERENCE_DEFAULT ) :
								Preferences.getInstance().getValue( RegistryKey.SETTINGS_REFERENCE_2_DEFAULT ));
							String link2 = String.format("<a href=\"%s\">specific description</a>",
								LinkHandlerProvider.getInstance().getLinkHandler().getLinkForReference(reference, o));
							message = String.format("The default description is too long for the reference field on your FedEx label. Either change your %s or enter a %s.", link, link2);
						}
					}
				}
				MessageConsoleProvider.getInstance().getMessageConsole().addMessage( "Shipping Warnings", "FedEx Error", "<font color='blue'><b>"+o+"</b></font> " + message);
				success = false;
			}
		}
		for (Notification n: notifications) {
			if (n.getSeverity() == NotificationSeverityType.WARNING) {
				MessageConsoleProvider.getInstance().getMessageConsole().addMessage( "Shipping Warnings", "FedEx", MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(o, n.getMessage()));
			}
		}

		return success;
	}

	/**
	 * True only for international orders whose ship type name contains "Ground", case-sensitive.
	 * The cast requires the effective ship type to be a FedExShipType.
	 */
	private boolean isCommercialInvoiceNeeded(Order o) {
		FedExShipType shipType = (FedExShipType) FedExShipModule.getInstance().getShipType(CoreOrderService.getEffectiveShipType(o));
		String serviceType = shipType.getName().toString();
		return CoreOrderService.isInternational(o) && serviceType.contains("Ground");
	}

	/**
	 * Each masked item is looked up by its enum name. Null or empty input returns null, and a name
	 * the service type does not know makes fromString throw.
	 */
	public static LabelMaskableDataType[] toLabelMaskableDataType(MaskedLabelData[] maskedData) {
		if ( maskedData == null || maskedData.length == 0 )
			return null;
		ArrayList<LabelMaskableDataType> a = new ArrayList<LabelMaskableDataType>();
		for( MaskedLabelData d : maskedData )
			a.add( LabelMaskableDataType.fromString( d.name() ) );
		return a.toArray( new LabelMaskableDataType[a.size()] );
	}

	/**
	 * A null tax id type gives a null tin type; otherwise the type's code is looked up.
	 */
	public static TinType getTinType(TaxIdType taxIdType) {
		return taxIdType == null ? null : TinType.fromString( taxIdType.code );
	}

	/**
	 * Returns null when no delivery type is chosen. The phone number comes from the order's
	 * shipping address, and an unknown delivery type code gives a null premium type.
	 */
	public static HomeDeliveryPremiumDetail getHomeDeliveryPremiumDetail(FedExHomeDeliveryPremium h) {
		if (h.getDeliveryType() == null)
			return null;
		final HomeDeliveryPremiumDetail d = new HomeDeliveryPremiumDetail();
		d.setHomeDeliveryPremiumType( getDeliveryType( h.getDeliveryType() ) );
		d.setDate( h.getDate().asDateForce() );
		d.setPhoneNumber( h.fedexOrderbox.getBox().getOrder().getShippingAddress().getPhone().toString( null ) );
		return d;
	}

	/**
	 * Empty input means the customer's own packaging. Otherwise the trimmed name is matched
	 * against package types ignoring case, and no match or an unknown packaging name gives null.
	 */
	public static PackagingType getPackagingType(DBString packageType) {
		if ( packageType.isEmpty() ) {
			return PackagingType.YOUR_PACKAGING;
		}
		String stringType = packageType.toString().trim();
		for ( FedExPackageType st : FedExPackageType.values() ){
			if ( st.name.equalsIgnoreCase( stringType ) ){
				try {
					return PackagingType.fromString( st.packagingTypeName );
				}
				catch (IllegalArgumentException e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * A null payment option gives null. The payor method resolves the payor from the order and
	 * module and may throw IncompleteDataException.
	 */
	public static Payment getPayment(FedExOrder.PaymentOption po, FedExOrder fedExOrder, FedExShipModule module) throws IncompleteDataException {
		return po != null ? new Payment( PaymentType.fromValue( po.getPaymentType() ), getPayor( po.payorMethod.getPayor( fedExOrder, module ) ) ) : null;
	}

	/**
	 * The payor carries only an account number and a country code; a null payor gives null.
	 */
	private static Payor getPayor(FedExOrder.Payor payor) {
		return payor != null ? new Payor( new Party(
			payor.accountNumber,
			null,
			null,
			new Address( null, null, null, null, null, payor.countryCode, null, null )
		) ) : null;
	}

	public static HomeDeliveryPremiumType getDeliveryType(String code) {
		try {
			return HomeDeliveryPremiumType.fromString(code);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Converts into the preferred base weight units and rounds to two decimals half up, so 2.345
	 * becomes 2.35. An unset weight returns null, which leaves the field out.
	 */
	public static Weight getWeight(DBWeight weight) {
		DBWeight.Unit baseWeightUnits = Preferences.getInstance().getWeightUnits().getBaseSystemUnits();
		try {
			return new Weight(getWeightUnits(baseWeightUnits), roundedBigDecimal(weight.asDBDecimal(baseWeightUnits).asBigDecimal()));
		}
		catch( DBUnsetException ex ) {
			return null;
		}
	}

	/**
	 * Only pounds and kilograms are supported as base units; any other unit fails with
	 * AssertionError.
	 */
	@NotNull
	private static WeightUnits getWeightUnits(DBWeight.Unit weightUnits) {
		DBWeight.Unit baseWeightUnits = weightUnits.getBaseSystemUnits();
		if (DBWeight.Unit.LBS.equals(baseWeightUnits)) {
			return WeightUnits.LB;
		}
		if (DBWeight.Unit.KG.equals(baseWeightUnits)) {
			return WeightUnits.KG;
		}
		throw new AssertionError("Unexpected weight units: " + baseWeightUnits);
	}

	private static BigDecimal roundedBigDecimal(BigDecimal bigDecimal) {
		return bigDecimal.setScale(2, RoundingMode.HALF_UP);
	}

}
