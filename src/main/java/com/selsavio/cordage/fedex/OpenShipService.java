/*
 * Builds and sends FedEx OpenShip requests that create or delete pending (transferable) shipments
 * for an order's boxes, and copies the reply back onto those boxes. createPendingShipment builds
 * the request: buildRequestedShipment runs setServiceType and then setShipmentOptions, which calls
 * the party, customs, special-service and package builders. The built request goes to the web
 * service, and parseShipReply records the tracking number, cost and label images.
 * deletePendingShipment sends every tracking id already stored on the order's boxes. Both calls
 * report service notifications to the message console through processNotifications, and its result
 * decides success. The static helpers convert local values (weights, payments, packaging, tax id
 * types) into the web-service types.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.openship.v7.AccessorRoleType;
import com.fedex.ws.openship.v7.Address;
import com.fedex.ws.openship.v7.AlcoholDetail;
import com.fedex.ws.openship.v7.AlcoholRecipientType;
import com.fedex.ws.openship.v7.AssociatedShipmentDetail;
import com.fedex.ws.openship.v7.B13AFilingOptionType;
import com.fedex.ws.openship.v7.BrokerDetail;
import com.fedex.ws.openship.v7.BrokerType;
import com.fedex.ws.openship.v7.CodCollectionType;
import com.fedex.ws.openship.v7.CodDetail;
import com.fedex.ws.openship.v7.CommercialInvoice;
import com.fedex.ws.openship.v7.Commodity;
import com.fedex.ws.openship.v7.CompletedPackageDetail;
import com.fedex.ws.openship.v7.CompletedShipmentDetail;
import com.fedex.ws.openship.v7.Contact;
import com.fedex.ws.openship.v7.ContactAndAddress;
import com.fedex.ws.openship.v7.CreateOpenShipmentActionType;
import com.fedex.ws.openship.v7.CreateOpenShipmentReply;
import com.fedex.ws.openship.v7.CreateOpenShipmentRequest;
import com.fedex.ws.openship.v7.CustomerReference;
import com.fedex.ws.openship.v7.CustomerReferenceType;
import com.fedex.ws.openship.v7.CustomerSpecifiedLabelDetail;
import com.fedex.ws.openship.v7.CustomsClearanceDetail;
import com.fedex.ws.openship.v7.DangerousGoodsAccessibilityType;
import com.fedex.ws.openship.v7.DangerousGoodsDetail;
import com.fedex.ws.openship.v7.DateRange;
import com.fedex.ws.openship.v7.DeletePendingShipmentReply;
import com.fedex.ws.openship.v7.DeletePendingShipmentRequest;
import com.fedex.ws.openship.v7.Dimensions;
import com.fedex.ws.openship.v7.DropoffType;
import com.fedex.ws.openship.v7.EMailLabelDetail;
import com.fedex.ws.openship.v7.EMailRecipient;
import com.fedex.ws.openship.v7.ExportDetail;
import com.fedex.ws.openship.v7.ExpressFreightDetail;
import com.fedex.ws.openship.v7.FedExLocationType;
import com.fedex.ws.openship.v7.HoldAtLocationDetail;
import com.fedex.ws.openship.v7.HomeDeliveryPremiumDetail;
import com.fedex.ws.openship.v7.HomeDeliveryPremiumType;
import com.fedex.ws.openship.v7.InternationalDocumentContentType;
import com.fedex.ws.openship.v7.LabelFormatType;
import com.fedex.ws.openship.v7.LabelMaskableDataType;
import com.fedex.ws.openship.v7.LabelPrintingOrientationType;
import com.fedex.ws.openship.v7.LabelSpecification;
import com.fedex.ws.openship.v7.LabelStockType;
import com.fedex.ws.openship.v7.LinearUnits;
import com.fedex.ws.openship.v7.Money;
import com.fedex.ws.openship.v7.NaftaCommodityDetail;
import com.fedex.ws.openship.v7.NaftaNetCostMethodCode;
import com.fedex.ws.openship.v7.NaftaPreferenceCriterionCode;
import com.fedex.ws.openship.v7.NaftaProducerDeterminationCode;
import com.fedex.ws.openship.v7.Notification;
import com.fedex.ws.openship.v7.NotificationParameter;
import com.fedex.ws.openship.v7.NotificationSeverityType;
import com.fedex.ws.openship.v7.OpenShipPortType;
import com.fedex.ws.openship.v7.OpenShipServiceLocator;
import com.fedex.ws.openship.v7.PackageRateDetail;
import com.fedex.ws.openship.v7.PackageSpecialServiceType;
import com.fedex.ws.openship.v7.PackageSpecialServicesRequested;
import com.fedex.ws.openship.v7.PackagingType;
import com.fedex.ws.openship.v7.Party;
import com.fedex.ws.openship.v7.Payment;
import com.fedex.ws.openship.v7.PaymentType;
import com.fedex.ws.openship.v7.Payor;
import com.fedex.ws.openship.v7.PendingShipmentAccessorDetail;
import com.fedex.ws.openship.v7.PendingShipmentDetail;
import com.fedex.ws.openship.v7.PendingShipmentType;
import com.fedex.ws.openship.v7.PriorityAlertDetail;
import com.fedex.ws.openship.v7.PriorityAlertEnhancementType;
import com.fedex.ws.openship.v7.PurposeOfShipmentType;
import com.fedex.ws.openship.v7.RequestedPackageLineItem;
import com.fedex.ws.openship.v7.RequestedShipment;
import com.fedex.ws.openship.v7.ReturnEMailDetail;
import com.fedex.ws.openship.v7.ReturnShipmentDetail;
import com.fedex.ws.openship.v7.ReturnType;
import com.fedex.ws.openship.v7.ReturnedRateType;
import com.fedex.ws.openship.v7.Rma;
import com.fedex.ws.openship.v7.ServiceType;
import com.fedex.ws.openship.v7.ShipmentSpecialServiceType;
import com.fedex.ws.openship.v7.ShipmentSpecialServicesRequested;
import com.fedex.ws.openship.v7.ShippingDocument;
import com.fedex.ws.openship.v7.ShippingDocumentImageType;
import com.fedex.ws.openship.v7.ShippingDocumentPart;
import com.fedex.ws.openship.v7.SignatureOptionDetail;
import com.fedex.ws.openship.v7.SignatureOptionType;
import com.fedex.ws.openship.v7.SmartPostAncillaryEndorsementType;
import com.fedex.ws.openship.v7.SmartPostIndiciaType;
import com.fedex.ws.openship.v7.SmartPostShipmentDetail;
import com.fedex.ws.openship.v7.TaxpayerIdentification;
import com.fedex.ws.openship.v7.TinType;
import com.fedex.ws.openship.v7.TransactionDetail;
import com.fedex.ws.openship.v7.VersionId;
import com.fedex.ws.openship.v7.Weight;
import com.fedex.ws.openship.v7.WeightUnits;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.ReferenceDefaultContent;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.NaftaProducerInfoCode;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.util.AxisXmlFileLogHandler;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.cordage.voiding.VoidException;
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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class OpenShipService {

    /**
     * Supplies the authentication, client detail and endpoint URL for every request sent by this
     * class.
     */
    private final Login login;
    /**
     * Supplies the FedEx account settings: the account number, the SmartPost hub id and the masked
     * label data.
     */
    private final FedExShipModule module;

    /**
     * Keys for the per-request option map passed to buildRequestedShipment.
     */
    public static enum OrderOptions {
        MASTER_TRACKING_ID
    }

    public OpenShipService(Login login, FedExShipModule module) {
        this.login = login;
        this.module = module;
    }

    /**
     * Creates a new service locator for each call, so any logging handler attached here affects
     * only that one request.
     */
    private OpenShipServiceLocator createService() {
        OpenShipServiceLocator service = new OpenShipServiceLocator();
        // In developer mode the request and reply XML are logged through the attached handler;
        // otherwise the locator is left as is.
        if (ApplicationProvider.getInstance().getApplication().isDeveloperFlagOn()) {
            AxisXmlFileLogHandler.attach(service);
        }
        return service;
    }

    /**
     * Sends one box of the order as a pending shipment with the TRANSFER action. On success it
     * appends that box to boxes, followed by one invisible box for each extra document in the
     * reply. It returns false when the reply carries an ERROR or FAILURE notification. Network and
     * locator failures are thrown to the caller.
     */
    public boolean createPendingShipment(Order o, int boxNumber, List<OrderBox> boxes) throws IncompleteDataException, ServiceException, RemoteException {

        OrderBox b = o.getBox(boxNumber);
        // Created empty here, so buildRequestedShipment sets a master tracking id only if
        // something puts one into this map.
        Map<OrderOptions, Object> options = new HashMap<OrderOptions, Object>();

        CreateOpenShipmentRequest request = new CreateOpenShipmentRequest();
        request.setWebAuthenticationDetail(login.getWebAuthenticationDetail().forOpenShip());
        request.setClientDetail(login.toOpenShipClientDetail());
        // An empty transaction id gives a null transaction detail, so the element is simply left
        // out of the request.
        request.setTransactionDetail(transactionDetail(new FedExOrder(o).getTransactionId()));
        request.setVersion(new VersionId("ship", 7, 0, 0));
        request.setActions(new CreateOpenShipmentActionType[]{CreateOpenShipmentActionType.TRANSFER});
        request.setRequestedShipment(buildRequestedShipment(o, boxNumber, options, b));

        OpenShipServiceLocator service = createService();
        OpenShipPortType port = service.getOpenShipServicePort(login.integrationData.getURL());
        // The reply is parsed only after the call returns; transport errors surface as
        // RemoteException before any box is changed.
        CreateOpenShipmentReply reply = port.createOpenShipment(request);

        return parseShipReply(reply, o, boxNumber, boxes);
    }

    /**
     * Applies a reply to the box and to the output list. The box is changed only after
     * processNotifications reports no ERROR or FAILURE, so a failed reply leaves the box
     * untouched.
     */
    private boolean parseShipReply(CreateOpenShipmentReply reply, Order o, int boxNumber, List<OrderBox> boxes) {

        if (! processNotifications(o, reply.getNotifications())) {
            return false;
        }

        OrderBox b = o.getBox(boxNumber);

        CompletedShipmentDetail csd = reply.getCompletedShipmentDetail();

        CompletedPackageDetail[] cpd = csd.getCompletedPackageDetails();

        // Only the first completed package is read; its first tracking id becomes the box's
        // tracking number.
        CompletedPackageDetail masterCpd = cpd[0];

        com.fedex.ws.openship.v7.TrackingId trackingId = masterCpd.getTrackingIds()[0];

        FedExOrderBox fob = new FedExOrderBox(b);

        TrackingId trackId = fob.getTrackingId();
        // Copies the reply's tracking id into the box's FedEx tracking wrapper before reading the
        // real number back, so the stored number and the wrapper stay in step.
        trackId.setFrom(trackingId);
        b.setTrackingNumber(DBString.of(trackId.getRealTrackingNumber()));

        // Picks the net charge from the rate detail whose type equals the package's actual rate
        // type. If rating is present but no detail matches, the box's previous cost is kept; with
        // no rating at all the cost becomes zero USD.
        if (masterCpd.getPackageRating() != null) {
            ReturnedRateType rateType = masterCpd.getPackageRating().getActualRateType();

            PackageRateDetail[] rateDetails = masterCpd.getPackageRating().getPackageRateDetails();

            for (PackageRateDetail detail : rateDetails) {
                if (detail.getRateType() == rateType) {
                    Money netCharge = detail.getNetCharge();
                    b.setActualShipCost(DBMoney.of(netCharge.getAmount().doubleValue(), netCharge.getCurrency()));
                    break;
                }
            }
        } else {
            b.setActualShipCost(DBMoney.of("0", "USD"));
        }

        if (csd.getSmartPostDetail() != null && csd.getSmartPostDetail().getPickUpCarrier() != null) {
            fob.setSmartPostPickupCarrier(DBString.of(csd.getSmartPostDetail().getPickUpCarrier().getValue()));
        }

        // Only the first label part is stored. It is converted to a monochrome PNG and then
        // Base64-encoded into the box's custom label field.
        if (masterCpd.getLabel() != null && masterCpd.getLabel().getParts().length > 0) {
            byte[] labelImage = masterCpd.getLabel().getParts()[0].getImage();
            labelImage = CoreImageUtil.convertToMonochromePng(labelImage);
            b.setCustom("_FEDEX_LABEL", Base64.base64Encode(labelImage));
        }

        // Only the SHIPMENT_COMPLETOR accessor carries the URL the customer uses to finish the
        // label; any other role is ignored.
        for (PendingShipmentAccessorDetail accessorDetail: reply.getCompletedShipmentDetail().getAccessDetail()) {
            if (accessorDetail.getRole().equals(AccessorRoleType.SHIPMENT_COMPLETOR)) {
                b.setCustomerEmailLabelUrl(DBString.of(accessorDetail.getEmailLabelUrl()));
            }
        }

        // The real box is added before the extra documents, so callers find it first in the list
        // and the invisible label boxes after it.
        boxes.add(b);

        // Extra documents are gathered in a fixed order: shipment documents, the COD return label,
        // associated shipment labels, then package documents. Only the first part of each is kept.
        List<ShippingDocumentPart> labels = new ArrayList<ShippingDocumentPart>();

        if (csd.getShipmentDocuments() != null) {
            for (ShippingDocument doc: csd.getShipmentDocuments()) {
                labels.add(doc.getParts(0));
            }
        }

        if (masterCpd.getCodReturnDetail() != null) {
            labels.add(masterCpd.getCodReturnDetail().getLabel().getParts(0));
        }

        if (csd.getAssociatedShipments() != null) {
            for (AssociatedShipmentDetail associatedShipment : csd.getAssociatedShipments()) {
                if (associatedShipment.getLabel() != null) {
                    labels.add(associatedShipment.getLabel().getParts(0));
                }
            }
        }

        if (masterCpd.getPackageDocuments() != null) {
            for (ShippingDocument doc: masterCpd.getPackageDocuments()) {
                labels.add(doc.getParts(0));
            }
        }

        if (labels.size() > 0) {
            for (ShippingDocumentPart label: labels) {
                // Each extra document gets its own invisible box holding the raw image, which is
                // stored without the monochrome conversion used for the main label.
                OrderBox box = new OrderBox();
                box.setInvisible(true);
                box.setCustom("_FEDEX_LABEL", Base64.base64Encode(label.getImage()));
                boxes.add(box);
            }
        }

        return true;
    }

    /**
     * Deletes the pending shipment for every box that has a tracking number. Boxes without one are
     * skipped; if none have one, an empty id array is sent. Locator and network failures are
     * rethrown as VoidException, and the result is false when the reply has ERROR or FAILURE
     * notifications.
     */
    public boolean deletePendingShipment(Order o) throws VoidException {

        DeletePendingShipmentRequest request = new DeletePendingShipmentRequest();
        request.setWebAuthenticationDetail(login.getWebAuthenticationDetail().forOpenShip());
        request.setClientDetail(login.toOpenShipClientDetail());
        request.setTransactionDetail(transactionDetail(new FedExOrder(o).getTransactionId()));
        request.setVersion(new VersionId("ship", 7, 0, 0));

        ArrayList<com.fedex.ws.openship.v7.TrackingId> trackingIds = new ArrayList<com.fedex.ws.openship.v7.TrackingId>();

        for (OrderBox box : o.getBoxes()) {
            FedExOrderBox fb = new FedExOrderBox(box);
            // Only boxes with a non-empty tracking number are included.
            if (!DBString.of(fb.getTrackingId().getTrackingNumber()).isEmpty()) {
                trackingIds.add(fb.getTrackingId().toOpenShipTrackingId());
            }
        }

        request.setTrackingIds(trackingIds.toArray(new com.fedex.ws.openship.v7.TrackingId[0]));

        OpenShipServiceLocator service = createService();
        OpenShipPortType port = null;
        try {
            port = service.getOpenShipServicePort(login.integrationData.getURL());
            DeletePendingShipmentReply reply = port.deletePendingShipment(request);
            return processNotifications(o, reply.getNotifications());
        } catch (ServiceException e) {
            throw new VoidException(e);
        } catch (RemoteException e) {
            throw new VoidException(e);
        }
    }

    /**
     * Returns null for an empty id, so the optional transaction element is left out. Otherwise it
     * wraps the id with no localization.
     */
    public TransactionDetail transactionDetail(DBString transactionId) {
        if (transactionId.isEmpty()) {
            return null;
        } else {
            return new TransactionDetail(transactionId.toString(), null);
        }
    }

    /**
     * The service type is set first, because it throws IncompleteDataException for an unusable
     * ship type before any other data is gathered.
     */
    private RequestedShipment buildRequestedShipment(Order o, int boxNumber, Map<OrderOptions, Object> options, OrderBox b) throws IncompleteDataException {
        RequestedShipment shipment = new RequestedShipment();

        setServiceType(o, shipment);

        if (options.containsKey(OrderOptions.MASTER_TRACKING_ID)) {
            shipment.setMasterTrackingId((com.fedex.ws.openship.v7.TrackingId) options.get(OrderOptions.MASTER_TRACKING_ID));
        }

        setShipmentOptions(o, boxNumber, b, shipment);

        return shipment;
    }

    /**
     * Maps the order's ship type to an OpenShip service type. Regular FedEx ship types are
     * translated by value, SmartPost types become SMART_POST, and an unknown or foreign type
     * throws IncompleteDataException. The effective ship type is resolved through the FedEx
     * module; the translated service comes from the order's module ship type.
     */
    private ShipType setServiceType(Order o, RequestedShipment shipment) throws IncompleteDataException {

        if (CoreOrderService.getModulesShipType(o).isUnknown()) {
            throw new IncompleteDataException("FedEx Ship Type is incorrect");
        }

        ShipType shipType = FedExShipModule.getInstance().getShipType(CoreOrderService.getEffectiveShipType(o));
        if (shipType instanceof FedExShipType) {
            FedExShipType fedExShipType = (FedExShipType) CoreOrderService.getModulesShipType(o);

            shipment.setServiceType(serviceType(fedExShipType.getServiceType()));

        } else if (shipType instanceof FedExSmartPostShipType) {
            shipment.setServiceType(ServiceType.SMART_POST);
        } else {
            throw new IncompleteDataException(
                    String.format("Incorrect Ship Type '%s' for '%s' ship via. Please correct the ship type.", shipType.getName(), CoreOrderService.getEffectiveShipVia(o).toString())
            );
        }
        return shipType;
    }

    /**
     * Converts between the Ship v15 and OpenShip v7 enums by their shared string value; a value
     * missing from v7 makes fromValue throw.
     */
    private ServiceType serviceType(com.fedex.ws.ship.v15.ServiceType serviceType) {
        return ServiceType.fromValue(serviceType.getValue());
    }

    /**
     * Fills every part of the request that depends on the order and box. The recipient is built
     * before the home-delivery check so that the residential flag can be forced on. Customs detail
     * is added only for international orders, and SmartPost detail only when the ship via is
     * SmartPost.
     */
    private void setShipmentOptions(Order o, int boxNumber, OrderBox b, RequestedShipment shipment) throws IncompleteDataException {
        shipment.setShipTimestamp(getShipTimeStamp(o));
        shipment.setDropoffType(DropoffType.fromString(new FedExOrder(o).getEffectiveDropOffType().getCode()));
        shipment.setExpressFreightDetail(getExpressFreightDetail(o));
        shipment.setTotalWeight(getWeight(getTotalWeight(o, boxNumber)));
        shipment.setShipper(getShipper(o));
        Party recipient = getRecipient(o);
        // Ground home delivery always marks the recipient residential, overriding the flag on the
        // order address.
        if (isHomeDelivery(o)) recipient.getAddress().setResidential(true);
        shipment.setRecipient(recipient);
        shipment.setShippingChargesPayment(getPayment(new FedExOrder(o).getEffectiveShippingChargesPayor(), new FedExOrder(o), module));
        shipment.setSpecialServicesRequested(getSpecialServices(o, boxNumber));
        shipment.setLabelSpecification(getLabelSpecification());
        // The package count is the number of boxes in the order, or 1 for SmartPost, because each
        // SmartPost box travels as its own one-package shipment.
        shipment.setPackageCount(new NonNegativeInteger(String.valueOf(getPackageCountForOrder(o))));
        shipment.setRequestedPackageLineItems(getPackage(o, boxNumber));
        shipment.setPackagingType(getPackagingType(FedExShipModule.getInstance().getShippingPackageType(b)));

        if (CoreOrderService.isInternational(o)) {
            shipment.setCustomsClearanceDetail(getCustomsClearanceDetail(b));
        }

        if (isSmartPost(o)) {

            FedExSmartPostShipType smartPostShipType = (FedExSmartPostShipType) CoreOrderService.getModulesShipType(o);

            SmartPostShipmentDetail smartPost = new SmartPostShipmentDetail();
            // The indicia comes from the SmartPost ship type and the hub id from the account. The
            // ancillary endorsement is added only when the box resolves one.
            smartPost.setIndicia(SmartPostIndiciaType.fromString(smartPostShipType.indiciaType));
            smartPost.setHubId(module.getFedExAccount().getSmartPostHubId());

            SmartPostAncillaryEndorsement ancillaryEndorsement = new FedExOrderBox(b).getEffectiveAncillaryEndorsement();
            if (ancillaryEndorsement!=null) {
                smartPost.setAncillaryEndorsement(SmartPostAncillaryEndorsementType.fromString(ancillaryEndorsement.endorsementType));
            }

            shipment.setSmartPostDetail(smartPost);
        }
    }

    /**
     * SmartPost is detected by a case-insensitive match of the effective ship via name, not by
     * ship type.
     */
    private boolean isSmartPost(Order o) {
        return CoreOrderService.getEffectiveShipVia(o).equalsIgnoreCase(DBString.of("FedEx SmartPost"));
    }

    private int getPackageCountForOrder(Order o) {
        if (isSmartPost(o)) return 1;
        return o.getBoxes().length;
    }

    /**
     * SmartPost sends the weight of this box alone. Otherwise the whole order's weight goes with
     * box 0, and any later box gets an unset weight, which getWeight turns into null so no total
     * weight is sent.
     */
    private DBWeight getTotalWeight(Order o, int boxNumber) {
        boolean isSmartPost = isSmartPost(o);
        if (isSmartPost) {
            return CoreOrderBoxService.getEffectiveWeight(o.getBox(boxNumber));
        } else if (boxNumber == 0) {
            return CoreOrderService.getEffectiveWeight(o);
        }
        return DBWeight.of();
    }

    /**
     * Street lines hold only the set fields, so an address without an apartment gives one line.
     * Unset city, state and zip become null, and an unset residential flag counts as false.
     */
    private Address address(OrderAddress orderAddress) {
        Address address = new Address();

        List<String> streetLines = new ArrayList<String>();

        if (orderAddress.getAddress1().isSet()) {
            streetLines.add(orderAddress.getAddress1().toString());
        }
        if (orderAddress.getAddressApt().isSet()) {
            streetLines.add(orderAddress.getAddressApt().toString());
        }

        address.setStreetLines(streetLines.toArray(new String[streetLines.size()]));
        address.setCity(orderAddress.getCity().toString(null));
        address.setStateOrProvinceCode(OrderAddressService.getStateAbbreviated(orderAddress).toString(null));
        address.setPostalCode(orderAddress.getZip().toString(null));
        address.setCountryCode(OrderAddressService.getCountry(orderAddress).getIsoIdentifier());
        address.setResidential(OrderAddressService.getEffectiveResidential(orderAddress).booleanValue(false));

        return address;
    }

    private Contact contact(OrderAddress orderAddress) {
        Contact contact = new Contact();

        contact.setCompanyName(orderAddress.getCompany().toString(null));
        contact.setPersonName(orderAddress.getName().toString(null));
        contact.setPhoneNumber(orderAddress.getPhone().toString(null));

        return contact;
    }

    /**
     * Builds a party from an address. A tax id is attached only when one is present, with its type
     * mapped by getTinType; a null account number leaves the account off.
     */
    private Party party(OrderAddress address, String accountNumber, DBString taxId, TaxIdType taxIdType) {
        Party party = new Party();

        party.setAccountNumber(accountNumber);

        party.setAddress(address(address));
        party.setContact(contact(address));

        if (taxId.isNotEmpty()) {
            TaxpayerIdentification tin = new TaxpayerIdentification();
            tin.setNumber(taxId.toString(null));
            tin.setTinType(getTinType(taxIdType));
            TaxpayerIdentification[] tins = {tin};
            party.setTins(tins);
        }

        return party;
    }

    /**
     * The shipper carries the effective account number, so the shipment is tied to the configured
     * FedEx account.
     */
    private Party getShipper(Order o) {
        return
            party(
                o.getEffectiveFromAddress(),
                module.getEffectiveAccountData().accountNumber,
                new FedExOrder(o).getEffectiveShipperTaxId(),
                new FedExOrder(o).getEffectiveShipperTaxIdType()
            );
    }

    /**
     * The recipient has no account number; only the address, contact and optional tax id are sent.
     */
    private Party getRecipient(Order o) {
        return
            party(
                o.getShippingAddress(),
                null,
                CoreOrderService.getEffectiveRecipientTaxId(o),
                CoreOrderService.getEffectiveRecipientTaxIdType(o)
            );
    }


    /**
     * Returns null unless freight is enabled on the order. The shipper's load and count is sent
     * only when set, and it must parse as a positive integer.
     */
    @Nullable
    private ExpressFreightDetail getExpressFreightDetail(Order o) {
        if (!new FedExOrder(o).isFreightEnabled()) return null;

        FedExOrder fo = new FedExOrder(o);

        ExpressFreightDetail d = new ExpressFreightDetail();
        d.setPackingListEnclosed(fo.isPackingListEnclosed().booleanValue(false));
        if (fo.getLoadAndCount().toString(null) != null) {
            d.setShippersLoadAndCount(new PositiveInteger(fo.getLoadAndCount().toString(null)));
        }
        d.setBookingConfirmationNumber(fo.getBookingConfirmation().toString(null));
        return d;
    }

    /**
     * Builds customs data for one box of an international order and throws when the box has no
     * declared value. Duties payment is attached only for box 0, and a missing duties payor raises
     * an error linking to the setting. Importer, broker, commercial invoice and export details are
     * each added only when their own checks pass.
     */
    private CustomsClearanceDetail getCustomsClearanceDetail(OrderBox b) throws IncompleteDataException {

        if (!CoreOrderBoxService.getEffectiveDeclaredValue(b).isSet()) {
            throw new IncompleteDataException("International shipment must have a declared value on each box.");
        }
        CustomsClearanceDetail id = new CustomsClearanceDetail();

        FedExOrder fedexOrder = new FedExOrder(b.getOrder());

        // Only the first box carries the duties payment, so it is sent once per order and not once
        // per box.
        if (b.getBoxNumber().equals(DBInt.of(0))) {
            FedExOrder.PaymentOption paymentOption = fedexOrder.getEffectiveDutiesPaymentOption();
            if (paymentOption == null) {
                throw new IncompleteDataException(
                        String.format("Please, specify the <a href=\"%s\">duties payor</a> for %s",
                                LinkHandlerProvider.getInstance().getLinkHandler().getLink(b.getOrder(), "Shipping/Advanced Options/International/name:Duties Payor"),
                                b.getOrder()
                        )
                   );
            }
            id.setDutiesPayment(getPayment(paymentOption, fedexOrder, module));
        }

        if (b.getOrder().getImporterAddress().isNotEmpty()) {
            id.setImporterOfRecord(getImporterOfRecord(b.getOrder()));
        }

        id.setCommodities(getCommodities(b));
        // The customs value is the box's declared value, with its own currency.
        id.setCustomsValue(new Money(CoreOrderBoxService.getEffectiveDeclaredValue(b).getCurrency(), CoreOrderBoxService.getEffectiveDeclaredValue(b).getAmount().asBigDecimalForce()));

        if (b.getOrder().getInsuranceCharges().isSet()) {
            id.setInsuranceCharges(new Money(b.getOrder().getInsuranceCharges().getCurrency(), b.getOrder().getInsuranceCharges().getAmount().asBigDecimalForce()));
        }

        Party brokerParty = getBroker(fedexOrder);
        if (brokerParty != null) {
            BrokerDetail brokerDetail = new BrokerDetail();
            brokerDetail.setType(BrokerType.IMPORT);
            brokerDetail.setBroker(brokerParty);
            id.setBrokers(new BrokerDetail[]{brokerDetail});
        }

        id.setCommercialInvoice(getCommercialInvoice(fedexOrder));
        id.setExportDetail(getExportDetail(fedexOrder));
        id.setDocumentContent(
            fedexOrder.getOrder().getDocumentsOnly().isTrue() ?
                InternationalDocumentContentType.DOCUMENTS_ONLY :
                InternationalDocumentContentType.NON_DOCUMENTS
        );

        return id;
    }

    /**
     * Uses the importer address and the FedEx importer account, with the importer's tax id added
     * only when present.
     */
    private Party getImporterOfRecord(Order order) {
        return
            party(
                order.getImporterAddress(),
                new FedExOrder(order).getImporterAccount().toString(null),
                order.getImporterTaxId(),
                CoreOrderService.getImporterTaxIdType(order)
            );
    }

    /**
     * Returns null unless a B13A filing option is chosen; otherwise the option code, statement and
     * permit number go with it.
     */
    private ExportDetail getExportDetail(FedExOrder fedexOrder) {
        if (fedexOrder.getB13AFillingOption() != null) {
            ExportDetail d = new ExportDetail();
            d.setB13AFilingOption(B13AFilingOptionType.fromString(fedexOrder.getB13AFillingOption().code));
            d.setExportComplianceStatement(fedexOrder.getB13AStatementData().toString(null));
            d.setPermitNumber(fedexOrder.getB13APermitNumber().toString(null));
            return d;
        }
        return null;
    }

    /**
     * Returns null unless broker select is enabled. The broker's address is built inline from the
     * broker address fields, with street lines only for non-null values, and the tax id is
     * attached only when a number is present.
     */
    private Party getBroker(FedExOrder fedexOrder) {
        if (!fedexOrder.isBrokerSelect().booleanValue(false)) return null;

        Party broker = new Party();
        broker.setAccountNumber(fedexOrder.getBrokerAccount().toString(null));

        Contact brokerContact = new Contact();
        brokerContact.setCompanyName(fedexOrder.getBrokerAddress().getCompany().toString(null));
        brokerContact.setPersonName(fedexOrder.getBrokerAddress().getName().toString(null));
        brokerContact.setEMailAddress(fedexOrder.getBrokerAddress().getEmail().toString(null));
        brokerContact.setPhoneNumber(fedexOrder.getBrokerAddress().getPhone().toString(null));
        broker.setContact(brokerContact);

        Address brokerAddress = new Address();

        brokerAddress.setCity(fedexOrder.getBrokerAddress().getCity().toString(null));
        brokerAddress.setCountryCode(OrderAddressService.getCountry(fedexOrder.getBrokerAddress()).getIsoIdentifier());
        brokerAddress.setPostalCode(fedexOrder.getBrokerAddress().getZip().toString(null));
        brokerAddress.setStateOrProvinceCode(OrderAddressService.getStateAbbreviated(fedexOrder.getBrokerAddress()).toString(null));

        String address1 = fedexOrder.getBrokerAddress().getAddress1().toString(null);
        String addressApt = fedexOrder.getBrokerAddress().getAddressApt().toString(null);

        ArrayList<String> streetLines = new ArrayList<String>();

        if (address1 != null) {
            streetLines.add(address1);
        }
        if (addressApt != null) {
            streetLines.add(addressApt);
        }

        brokerAddress.setStreetLines(streetLines.toArray(new String[streetLines.size()]));

        brokerAddress.setResidential(OrderAddressService.getEffectiveResidential(fedexOrder.getBrokerAddress()).booleanValue(false));

        broker.setAddress(brokerAddress);

        TaxpayerIdentification tin = new TaxpayerIdentification();
        tin.setNumber(fedexOrder.getBrokerTaxId().toString(null));
        if (fedexOrder.getBrokerTaxIdType() != null) {
            tin.setTinType(getTinType(fedexOrder.getBrokerTaxIdType()));
        }

        // A tax id without a number is dropped entirely, even when its type was set.
        if (tin.getNumber() != null) {
            broker.setTins(new TaxpayerIdentification[]{tin});
        }
        return broker;
    }

    /**
     * Returns null unless the order applies the commercial invoice form or
     * isCommercialInvoiceNeeded holds, i.e. an international Ground shipment.
     */
    private CommercialInvoice getCommercialInvoice(FedExOrder fedexOrder) {
        if (!fedexOrder.getOrder().isApplyCommercialInvoiceForm().isTrue() &&
            !isCommercialInvoiceNeeded(fedexOrder.getOrder())) return null;

        CommercialInvoice invoice = new CommercialInvoice();

        DBString contentType = CoreOrderService.getEffectiveContentType(fedexOrder.getOrder());
        if (contentType.isNotEmpty()) {
            // A content type that does not name an OpenShip purpose makes fromString throw, and
            // the purpose is then left unset instead of failing the shipment.
            try {
                PurposeOfShipmentType purposeType = PurposeOfShipmentType.fromString(contentType.toConstant().toString(""));
                invoice.setPurpose(purposeType);
            } catch (IllegalArgumentException e) {
                invoice.setPurpose(null);
            }
        }

        // One comment per visible box, in visible-box order, each being that box's general
        // description or an empty string.
        String[] comments = new String[fedexOrder.getOrder().getVisibleBoxesCount()];
        for (int i=0; i<comments.length; i++) {
            comments[i] = CoreOrderBoxService.getEffectiveGeneralDescription(fedexOrder.getOrder().getVisibleBoxes()[i]).toString("");
        }
        invoice.setComments(comments);

        // The freight charge is sent only when the freight charge is enabled and has a value; the
        // taxes charge only when it is non-zero.
        if (fedexOrder.getOrder().isFreightChargeEnabled() && fedexOrder.getOrder().getFreightCharge().isSet()) {
            DBMoney freightCharge = fedexOrder.getOrder().getFreightCharge();
            invoice.setFreightCharge(new Money(freightCharge.getCurrency(), freightCharge.getAmount().asBigDecimalForce()));
        }

        if (fedexOrder.getOrder().getTaxesMiscCharge().isNonZero()) {
            invoice.setTaxesOrMiscellaneousCharge(new Money(fedexOrder.getOrder().getTaxesMiscCharge().getCurrency(),
                fedexOrder.getOrder().getTaxesMiscCharge().getAmount().asBigDecimalForce()));
        }
        return invoice;
    }

    /**
     * Builds commodities from the box's international items. Items priced below zero in their own
     * currency are skipped, so an item priced 0.00 is kept and one priced -1.00 is not.
     */
    private Commodity[] getCommodities(OrderBox b) throws IncompleteDataException {
        ArrayList<Commodity> commodities = new ArrayList<Commodity>();

        Collection<OrderItem> items = CoreOrderBoxService.getEffectiveInternationalItems(b);

        for (OrderItem item: items) {
            DBMoney itemPrice = item.getEffectiveUnitPrice();
            if (itemPrice.compareTo(DBMoney.of(Double.valueOf(0), itemPrice.getCurrency())) >= 0) {
                commodities.add(getCommodity(item));
            }
        }

        return commodities.toArray(new Commodity[commodities.size()]);
    }

    /**
     * Item fields that must be filled when the NAFTA certificate of origin form is applied;
     * getCommodity checks them with OrderIssueRule.
     */
    private static final FieldDescription[] naftaCoRequiredFields = new FieldDescription[] {
            OrderItemFieldDescriptions.getDescriptionFieldDescription(),
            OrderItemFieldDescriptions.getCommodityCodeFieldDescription(),
            OrderItemFieldDescriptions.getPreferenceCriteriaCodeFieldDescription(),
            OrderItemFieldDescriptions.getProducerInfoCodeOptionFieldDescription(),
            OrderItemFieldDescriptions.getNetcostCodeFieldDescription()
    };

    /**
     * Maps the order item's producer-info code to the OpenShip producer determination code. A code
     * missing from this map gives a null determination.
     */
    static Map<NaftaProducerInfoCode, NaftaProducerDeterminationCode> producerInfoCodeMap =
            new HashMap<NaftaProducerInfoCode, NaftaProducerDeterminationCode>();

    static {
        producerInfoCodeMap.put(NaftaProducerInfoCode.YES, NaftaProducerDeterminationCode.YES);
        producerInfoCodeMap.put(NaftaProducerInfoCode.NO_1, NaftaProducerDeterminationCode.NO_1);
        producerInfoCodeMap.put(NaftaProducerInfoCode.NO_2, NaftaProducerDeterminationCode.NO_2);
        producerInfoCodeMap.put(NaftaProducerInfoCode.NO_3, NaftaProducerDeterminationCode.NO_3);
    }

    /**
     * Validates one order item and turns it into a commodity. Missing data throws
     * IncompleteDataException with a link to the field: a description under 3 characters after
     * stripping, the origin country, the unit weight and the unit price. Invoice marks, NAFTA
     * detail and export license data are added only when the order enables those forms.
     */
    private Commodity getCommodity(OrderItem i) throws IncompleteDataException {
        Commodity c = new Commodity();
        c.setNumberOfPieces(new NonNegativeInteger(Integer.toString(i.getNumberOfPackagesOfThisCommodity())));

        // The length is checked after stripping, so a description that is too short once stripped
        // is rejected even if the raw text is longer.
        if (FedExOrder.strippedDescription(i.getEffectiveDescription().toString("")).length() < 3) {
            throw new IncompleteDataException(
                     String.format("Please, specify the <a href=\"%s\">description</a> (at least 3 characters) for %s",
                             LinkHandlerProvider.getInstance().getLinkHandler().getLink(i, "name:Description"),
                             CoreOrderItemService.getName(i)
                     )
            );
        }

        c.setDescription(FedExOrder.strippedDescription(i.getEffectiveDescription().toString(null)));

        if (CoreOrderItemService.getEffectiveOriginCountryCode(i).isEmpty()) {
            throw new IncompleteDataException(
                    String.format("Please, specify the <a href=\"%s\">origin country code</a> for %s",
                            LinkHandlerProvider.getInstance().getLinkHandler().getLink(i, "nature:OrderItem.originCountryCode"),
                            CoreOrderItemService.getName(i)
                    )
            );
        }
        c.setCountryOfManufacture(CoreOrderItemService.getEffectiveOriginCountryCode(i).toString(null));
        c.setHarmonizedCode(CoreOrderItemService.getEffectiveCommodityCode(i).toString(null));

        // The quantity is copied from the item's quantity text; the customs value is the item's
        // total effective price.
        c.setQuantity(new BigDecimal(i.getQuantity().toString()));
        c.setQuantityUnits("PC");

        if (!i.getEffectiveUnitWeight().isSet()) {
            throw new IncompleteDataException(
                    String.format("Please, specify <a href=\"%s\">weight</a> for %s",
                            LinkHandlerProvider.getInstance().getLinkHandler().getLink(i, "nature:OrderItem.unitWeight"),
                            CoreOrderItemService.getName(i)
                    )
            );
        }

        c.setWeight(getWeight(i.getEffectiveUnitWeight()));

        if (!i.getEffectiveUnitPrice().isSet()) {
            throw new IncompleteDataException(
                    String.format("Please, specify <a href=\"%s\">unit price</a> for %s",
                            LinkHandlerProvider.getInstance().getLinkHandler().getLink(i, "nature:OrderItem.unitPrice"),
                            CoreOrderItemService.getName(i)
                    )
            );
        }

        c.setUnitPrice(toMoney(i.getEffectiveUnitPrice()));
        c.setCustomsValue(toMoney(i.getTotalEffectiveUnitPrice()));

        if (i.getBox().getOrder().isApplyCommercialInvoiceForm().isTrue() ||
            isCommercialInvoiceNeeded(i.getBox().getOrder())) {
            // Marks read "Box " plus the package sequence number: box 2 gives "Box 3", while
            // SmartPost always gives "Box 1".
            c.setCIMarksAndNumbers("Box " + getPackageSequenceNumber(i.getBox().getOrder(), i.getBox().getBoxNumber().intValue()));
        }

        if (i.getBox().getOrder().isApplyNaftaForm().isTrue()) {
            //REQUIRED fields
            java.util.ArrayList<String> naftaRequirements = new ArrayList<String>();
            // All missing required NAFTA fields are collected and reported together in one message
            // before any NAFTA detail is built.
            naftaRequirements.addAll(OrderIssueRule.getRequiredFieldText(naftaCoRequiredFields, i));
            if (naftaRequirements.size() > 0) {
                throw new IncompleteDataException("NAFTA CO: " + CoreUtil.join(naftaRequirements, ", "));
            }

            NaftaCommodityDetail naftaPart = new NaftaCommodityDetail();

            naftaPart.setPreferenceCriterion(NaftaPreferenceCriterionCode.fromString(CoreOrderItemService.getEffectivePreferenceCriteriaCode(i).toString("")));
            naftaPart.setNetCostMethod(NaftaNetCostMethodCode.fromString(CoreOrderItemService.getEffectiveNetcostCode(i).toString("")));

            // The net cost date range is sent only when both dates are set. If either one is
            // unset, DBUnsetException skips setNetCostDateRange and no range is sent.
            try {
                DateRange netCostDateRange = new DateRange();
                netCostDateRange.setBegins(CoreOrderItemService.getEffectiveNetcostBeginDate(i).asDate());
                netCostDateRange.setEnds(CoreOrderItemService.getEffectiveNetcostEndDate(i).asDate());
                naftaPart.setNetCostDateRange(netCostDateRange);
            } catch (DBUnsetException e) {}

            naftaPart.setProducerDetermination(producerInfoCodeMap.get(CoreOrderItemService.getEffectiveProducerInfoCode(i)));
            c.setNaftaDetail(naftaPart);

        }

        // Export license data is copied from the order only when the SED form is applied.
        if(i.getBox().getOrder().isApplySedForm().isTrue()) {
            c.setExportLicenseNumber(i.getBox().getOrder().getSEDLicenseNumber().toString(null));
            c.setExportLicenseExpirationDate(i.getBox().getOrder().getSEDLicenseDate().asDateForce());
        }

        return c;
    }

    /**
     * Keeps the currency and forces the amount to a BigDecimal.
     */
    private Money toMoney(DBMoney money) {
        return new Money(money.getCurrency(), money.getAmount().asBigDecimalForce());
    }

    /**
     * Labels are requested as PNG in COMMON2D format, which matches the PNG handling in
     * parseShipReply. Masked fields are added only when the account lists some.
     */
    private LabelSpecification getLabelSpecification() {

        LabelSpecification ls = new LabelSpecification();

        ls.setImageType(ShippingDocumentImageType.PNG);
        ls.setLabelFormatType(LabelFormatType.COMMON2D);
        ls.setLabelStockType(LabelStockType.value1);
        ls.setLabelPrintingOrientation(LabelPrintingOrientationType.TOP_EDGE_OF_TEXT_FIRST);

        MaskedLabelData[] maskedLabelData = module.getFedExAccount().getMaskedLabelData();
        if (maskedLabelData != null && maskedLabelData.length > 0) {
            CustomerSpecifiedLabelDetail csd = new CustomerSpecifiedLabelDetail();
            csd.setMaskedData(toLabelMaskableDataType(maskedLabelData));
            ls.setCustomerSpecifiedDetail(csd);
        }
        return ls;
    }

    /**
     * The effective future ship time is converted through Joda to a GregorianCalendar, the type
     * the request field takes.
     */
    private Calendar getShipTimeStamp(Order o) {

        DateTime shipTime = new DateTime(CoreOrderService.getEffectiveFutureShipTime(o).asDateForce());
        return shipTime.toGregorianCalendar();
    }

    // SPECIAL SERVICES ---------------------------------------------------------

    private ShipmentSpecialServicesRequested getSpecialServices(Order o, int boxNumber) throws IncompleteDataException {
        // Collects shipment-level special services and returns null when none apply, so the
        // element is left out. Broker select is added only for non-US destinations. COD is added
        // here only for non-Ground ship types, because getPackage puts Ground COD at package
        // level. A return order without an emailed label gets a printed return label. An emailed
        // label instead makes a pending email shipment plus a pending return.
        OrderBox b = o.getBox(boxNumber);

        ShipmentSpecialServicesRequested ssr = new ShipmentSpecialServicesRequested();
        List<ShipmentSpecialServiceType> srt = new ArrayList<ShipmentSpecialServiceType>();

        FedExOrder fedexOrder = new FedExOrder(o);



        if (!OrderAddressService.getCountry(o.getShippingAddress()).isUS()) {
            if (fedexOrder.isBrokerSelect().booleanValue(false)) {
                srt.add(ShipmentSpecialServiceType.BROKER_SELECT_OPTION);
            }
        }

        if (!CoreOrderService.getModulesShipType(o).isFedExGround() && b.getShipOptions().isCod() && b.getShipOptions().getCodAmount().isSet()) {
            srt.add(ShipmentSpecialServiceType.COD);
            ssr.setCodDetail(getCodDetail(b));
        }


        if(fedexOrder.isHoldAtLocation().booleanValue(false)) {
            srt.add(ShipmentSpecialServiceType.HOLD_AT_LOCATION);
            Address address = new Address();
            // The hold-at-location address uses one street line, and unset fields become empty
            // strings instead of null.
            address.setStreetLines(new String[] {fedexOrder.getHalAddress().toString("")});
            address.setCity(fedexOrder.getHalCity().toString(""));
            address.setStateOrProvinceCode(fedexOrder.getHalState().toString(""));
            address.setPostalCode(fedexOrder.getHalZip().toString(""));
            address.setCountryCode(fedexOrder.getHalCountryCountry().getIsoIdentifier());

            Contact contact = new Contact();
            contact.setCompanyName(fedexOrder.getHalCompany().toString(null));
            contact.setPersonName(fedexOrder.getHalFullName().toString(null));

            contact.setPhoneNumber(fedexOrder.getHalContactPhone().toString(null));

            ContactAndAddress contactAndAddress = new ContactAndAddress(contact, address);
            HoldAtLocationDetail holdAtLocation = new HoldAtLocationDetail();
            holdAtLocation.setPhoneNumber(fedexOrder.getHalPhone().toString(""));
            holdAtLocation.setLocationContactAndAddress(contactAndAddress);
            // The location type is fixed to FEDEX_OFFICE whatever address is entered.
            holdAtLocation.setLocationType(FedExLocationType.FEDEX_OFFICE);
            ssr.setHoldAtLocationDetail(holdAtLocation);
        }

        if(fedexOrder.isInsideDelivery().booleanValue(false)) {
            srt.add(ShipmentSpecialServiceType.INSIDE_DELIVERY);
        }

        if(fedexOrder.isSaturdayDelivery().booleanValue(false)) {
            srt.add(ShipmentSpecialServiceType.SATURDAY_DELIVERY);
        }

        if(fedexOrder.isSaturdayPickup().booleanValue(false)) {
            srt.add(ShipmentSpecialServiceType.SATURDAY_PICKUP);
        }

        if (fedexOrder.isFutureDayShipment()) {
            srt.add(ShipmentSpecialServiceType.FUTURE_DAY_SHIPMENT);
        }

        // This branch runs only when no emailed return label is requested, so RETURN_SHIPMENT is
        // added once even for a return order that also has an emailed label.
        if (o.isReturn().booleanValue(false) && !fedexOrder.isEmailReturnLabel()) {
            srt.add(ShipmentSpecialServiceType.RETURN_SHIPMENT);

            ReturnShipmentDetail returnShipmentDetail = new ReturnShipmentDetail();
            returnShipmentDetail.setReturnType(ReturnType.PRINT_RETURN_LABEL);
            if(!o.getRmaReason().isEmpty()) {
                returnShipmentDetail.setRma(new Rma(o.getRmaReason().toString(null)));
            }

            ReturnEMailDetail returnEmailDetail = new ReturnEMailDetail();
            // The merchant phone here comes from the active ship origin in preferences, while the
            // emailed-label branch uses the order's effective from address.
            returnEmailDetail.setMerchantPhoneNumber(Preferences.getInstance().getActiveShipOrigin().getAddress().getPhone().toString(null));
            returnShipmentDetail.setReturnEMailDetail(returnEmailDetail);

            ssr.setReturnShipmentDetail(returnShipmentDetail);
        }

        if (fedexOrder.isEmailReturnLabel()) {

            // The label email goes to the from address's email, with the SHIPMENT_COMPLETOR role,
            // so that person completes the pending shipment.
            String emailLabelEmail = b.getOrder().getEffectiveFromAddress().getEmail().toString(null);

            srt.add(ShipmentSpecialServiceType.PENDING_SHIPMENT);

            PendingShipmentDetail ps = new PendingShipmentDetail();
            ps.setType(PendingShipmentType.EMAIL);
            // The pending shipment expires 29 days after the moment the request is built.
            ps.setExpirationDate(new DateTime().plusDays(29).toDate());
            EMailLabelDetail email = new EMailLabelDetail();
            EMailRecipient eMailRecipient = new EMailRecipient();
            eMailRecipient.setEmailAddress(emailLabelEmail);
            eMailRecipient.setRole(AccessorRoleType.SHIPMENT_COMPLETOR);

            email.setRecipients(new EMailRecipient[]{eMailRecipient});
            ps.setEmailLabelDetail(email);
            ssr.setPendingShipmentDetail(ps);

            // The emailed label is also marked as a return shipment, of type PENDING, so the
            // completed label acts as a return.
            srt.add(ShipmentSpecialServiceType.RETURN_SHIPMENT);

            ReturnShipmentDetail returnShipmentDetail = new ReturnShipmentDetail();
            returnShipmentDetail.setReturnType(ReturnType.PENDING);

            ReturnEMailDetail returnEMailDetail = new ReturnEMailDetail();
            returnEMailDetail.setMerchantPhoneNumber(b.getOrder().getEffectiveFromAddress().getPhone().toString(null));
            returnShipmentDetail.setReturnEMailDetail(returnEMailDetail);

            ssr.setReturnShipmentDetail(returnShipmentDetail);
        }

        // Home delivery premium is requested only when the box has a delivery type set.
        if (new FedExOrderBox(b).getHomeDeliveryPremium().getDeliveryType() != null) {
            srt.add(ShipmentSpecialServiceType.HOME_DELIVERY_PREMIUM);
            ssr.setHomeDeliveryPremiumDetail(getHomeDeliveryPremiumDetail(new FedExOrderBox(b).getHomeDeliveryPremium()));
        }

        ssr.setSpecialServiceTypes(srt.toArray(new ShipmentSpecialServiceType[srt.size()]));

        return srt.size() > 0 ? ssr : null;
    }

    /**
     * Builds the single package line item for the box. It gathers package-level services (Ground
     * COD, signature, dangerous goods, dry ice, priority alert, alcohol, non-standard container),
     * customer references, insured value, dimensions, weight and sequence number. It always
     * returns a one-element array.
     */
    private RequestedPackageLineItem[] getPackage(Order o, int boxNumber) throws IncompleteDataException {
        OrderBox b = o.getBox(boxNumber);
        FedExOrder fedexOrder = new FedExOrder(o);

        RequestedPackageLineItem p = new RequestedPackageLineItem();
        p.setGroupPackageCount(new NonNegativeInteger("1"));

        PackageSpecialServicesRequested ssr = new PackageSpecialServicesRequested();
        List<PackageSpecialServiceType> srt = new ArrayList<PackageSpecialServiceType>();

        // Ground COD goes at package level, the mirror of the non-Ground check in
        // getSpecialServices. The special services object is set here and again below once the
        // service types are filled in.
        if (CoreOrderService.getModulesShipType(o).isFedExGround() && b.getShipOptions().isCod() && b.getShipOptions().getCodAmount().isSet()) {
            srt.add(PackageSpecialServiceType.COD);
            ssr.setCodDetail(getCodDetail(b));
            p.setSpecialServicesRequested(ssr);
        }

        boolean isSmartPost = isSmartPost(b.getOrder());

        DeliveryConfirmationType confirmationType = b.getShipOptions().getConfirmationType();
        FedExOrderBox fedExBox = new FedExOrderBox(b);
        // No signature option is sent for SmartPost or when confirmation is disabled or not set.
        // Any other confirmation type without its own branch falls back to DIRECT.
        if (confirmationType != DeliveryConfirmationType.DISABLED &&
                confirmationType != DeliveryConfirmationType.NOT_SET &&
                !isSmartPost) {

            srt.add(PackageSpecialServiceType.SIGNATURE_OPTION);

            SignatureOptionDetail sigDetail = new SignatureOptionDetail();

            if (confirmationType == DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED) {
                sigDetail.setOptionType(SignatureOptionType.ADULT);
            } else if (confirmationType == DeliveryConfirmationType.NO_SIGNATURE_REQUIRED) {
                sigDetail.setOptionType(SignatureOptionType.NO_SIGNATURE_REQUIRED);
            } else if (confirmationType == DeliveryConfirmationType.INDIRECT_SIGNATURE_REQUIRED) {
                sigDetail.setOptionType(SignatureOptionType.INDIRECT);
            } else {
                sigDetail.setOptionType(SignatureOptionType.DIRECT);
            }

            sigDetail.setSignatureReleaseNumber(fedExBox.getSignatureReleaseNumber().toString(""));
            ssr.setSignatureOptionDetail(sigDetail);
        }

        if (new FedExOrder(o).isDangerousGoods().booleanValue(false)) {
            srt.add(PackageSpecialServiceType.DANGEROUS_GOODS);

            DangerousGoodsDetail dgd = new DangerousGoodsDetail();
            dgd.setAccessibility(new FedExOrder(o).isDGAccessible().booleanValue(false) ? DangerousGoodsAccessibilityType.ACCESSIBLE : DangerousGoodsAccessibilityType.INACCESSIBLE);
            dgd.setCargoAircraftOnly(new FedExOrder(o).isDGCargoAircraftOnly().booleanValue(false));

            ssr.setDangerousGoodsDetail(dgd);
        }

        try {
            if (fedExBox.getDryIceWeight().isSet()) {
                srt.add(PackageSpecialServiceType.DRY_ICE);
                // The dry ice weight is read as pounds and sent in kilograms; for example, 2.2 lb
                // goes out as about 1 kg.
                ssr.setDryIceWeight(new Weight(WeightUnits.KG, DBWeight.of(fedExBox.getDryIceWeight(), DBWeight.Unit.LBS).asDBDecimal(DBWeight.Unit.KG).asBigDecimal()));
            }
        } catch (DBUnsetException e) {
            // A dry ice weight that is flagged set but cannot be read surfaces as an
            // incomplete-data error instead of an unset exception.
            throw new IncompleteDataException("If Dry Ice is specified, Dry Ice Weight must be specified.");
        }

        if (fedExBox.getPriorityAlert()) {
            srt.add(PackageSpecialServiceType.PRIORITY_ALERT);

            // Without detail text the priority alert is still requested, but no detail, and so no
            // Plus enhancement, is sent.
            if (! fedExBox.getPriorityAlertDetail().isEmpty()) {
                PriorityAlertDetail priorityAlertDetail = new PriorityAlertDetail();
                priorityAlertDetail.setContent(getPriorityAlertDetailContents(fedExBox.getPriorityAlertDetail()));

                if (fedExBox.isPriorityAlertPlus()) {
                    priorityAlertDetail.setEnhancementTypes(new PriorityAlertEnhancementType[] {PriorityAlertEnhancementType.PRIORITY_ALERT_PLUS});
                }

                ssr.setPriorityAlertDetail(priorityAlertDetail);
            }
        }

        if (fedexOrder.isAlcohol().booleanValue(false)) {
            srt.add(PackageSpecialServiceType.ALCOHOL);

            AlcoholDetail alcoholDetail = new AlcoholDetail();
            alcoholDetail.setRecipientType(AlcoholRecipientType.LICENSEE);

            ssr.setAlcoholDetail(alcoholDetail);

        }

        if (fedExBox.getNonStandardContainer().isTrue()) {
            srt.add(PackageSpecialServiceType.NON_STANDARD_CONTAINER);
        }

        List<CustomerReference> ref = new ArrayList<CustomerReference>();


        CustomerReference invoiceNumber = null;
        CustomerReference poNumber = null;

        CustomerReference anotherCustomReference = null;

        // The order's chosen reference type fills the invoice slot, the PO slot or the extra slot.
        // The invoice reference field and the PO custom field fill their slots only when the
        // chosen type did not.
        if (new FedExOrder(o).getReferenceType() != null) {

            CustomerReferenceType customReferenceType =
                CustomerReferenceType.fromString(new FedExOrder(o).getReferenceType().getCode());

            CustomerReference customReference =
                new CustomerReference(customReferenceType, new FedExOrder(o).getReferenceValue().toString(""));

            if (CustomerReferenceType.INVOICE_NUMBER.equals(customReferenceType)) {
                invoiceNumber = customReference;
            } else if (CustomerReferenceType.P_O_NUMBER.equals(customReferenceType)) {
                poNumber = customReference;
            } else {
                anotherCustomReference = customReference;
            }
        }

        if (invoiceNumber==null && fedexOrder.getInvoiceReferenceField().isNotEmpty()) {
            invoiceNumber = new CustomerReference(CustomerReferenceType.INVOICE_NUMBER, fedexOrder.getInvoiceReferenceField().toString(""));
        }
        if (poNumber==null && DBString.of(o.getCustom(Order.CustomNames.PO_NUMBER)).isNotEmpty()) {
            poNumber = new CustomerReference(CustomerReferenceType.P_O_NUMBER, o.getCustom(Order.CustomNames.PO_NUMBER));
        }

        // Reference order is the department number (numeric custom field 1), then invoice, PO and
        // the other reference, then the alcohol marker, then the order's first reference.
        if (o.getNumericCustomField1().isNotEmpty()) {
            ref.add(new CustomerReference(CustomerReferenceType.DEPARTMENT_NUMBER, o.getNumericCustomField1().toString()));
        }

        for (CustomerReference each: new CustomerReference[] {invoiceNumber, poNumber, anotherCustomReference}) {
            if (each != null) {
                ref.add(each);
            }
        }

        if (new FedExOrder(o).isAlcohol().booleanValue(false)) {
            ref.add(new CustomerReference(CustomerReferenceType.CUSTOMER_REFERENCE, "$AW"));
        }

        if (CoreOrderService.getEffectiveReference(o, 0).isNotEmpty()) {
            ref.add(new CustomerReference(CustomerReferenceType.CUSTOMER_REFERENCE, CoreOrderService.getEffectiveReference(o, 0).toString()));
        }

        if (ref.size() > 0) {
            p.setCustomerReferences(ref.toArray(new CustomerReference[ref.size()]));
        }

        // An unset insured value is swallowed, so the package is sent without one.
        try {
            if (fedExBox.isFedExInsurance()) {
                p.setInsuredValue(new Money(CoreOrderBoxService.getEffectiveInsuredValue(b).getCurrency(), CoreOrderBoxService.getEffectiveInsuredValue(b).getAmount().asBigDecimal()));
            }
        } catch (DBUnsetException e) {}

        // Dimensions are sent only when length, height and width are all set.
        if (CoreOrderBoxService.getEffectiveContainerLength(b).isSet() && CoreOrderBoxService.getEffectiveContainerHeight(b).isSet() && CoreOrderBoxService.getEffectiveContainerWidth(b).isSet()) {
            p.setDimensions(getDimensions(b));
        }

        p.setWeight(getWeight(CoreOrderBoxService.getEffectiveWeight(b)));


        if (srt.size() > 0) {
            ssr.setSpecialServiceTypes(srt.toArray(new PackageSpecialServiceType[srt.size()]));
            p.setSpecialServicesRequested(ssr);
        }

        // The sequence number is 1-based: box 0 is sequence 1, and SmartPost is always 1.
        if(o.getBoxes().length > 0) {
            p.setSequenceNumber(new PositiveInteger(String.valueOf(getPackageSequenceNumber(o, boxNumber))));
        }

        p.setItemDescription(CoreOrderBoxService.getEffectiveGeneralDescription(b).toString(null));

        return new RequestedPackageLineItem[]{p};
    }

    /**
     * Dimensions are given in the base units of the length preference and rounded to whole
     * numbers, so 10.6 in is sent as 11.
     */
    private Dimensions getDimensions(OrderBox b) {

        Dimensions dimensions = new Dimensions();

        DBLength.Unit baseLengthUnits = Preferences.getInstance().getLengthUnits().getBaseSystemUnits();
        dimensions.setUnits(getLinearUnits(baseLengthUnits));

        dimensions.setLength(new NonNegativeInteger(CoreOrderBoxService.getEffectiveContainerLength(b).toStringWithDecimals(baseLengthUnits, 0, null)));
        dimensions.setWidth(new NonNegativeInteger(CoreOrderBoxService.getEffectiveContainerWidth(b).toStringWithDecimals(baseLengthUnits, 0 , null)));
        dimensions.setHeight(new NonNegativeInteger(CoreOrderBoxService.getEffectiveContainerHeight(b).toStringWithDecimals(baseLengthUnits, 0 , null)));

        return dimensions;
    }

    /**
     * Only inch and centimetre base units are supported; any other unit throws AssertionError.
     */
    private LinearUnits getLinearUnits(DBLength.Unit lengthUnits) {
        DBLength.Unit base = lengthUnits.getBaseSystemUnits();
        if (DBLength.Unit.IN.equals(base)) {
            return LinearUnits.IN;
        } else if (DBLength.Unit.CM.equals(base)) {
            return LinearUnits.CM;
        } else {
            throw new AssertionError("Unexpected units: " + base);
        }
    }


    private int getPackageSequenceNumber(Order o, int boxNumber) {
        if (isSmartPost(o)) return 1;
        return boxNumber + 1;
    }

    /**
     * Splits only on a comma or semicolon followed by whitespace, so "a, b;c" gives "a" and "b;c";
     * empty input gives an empty array.
     */
    private static String[] getPriorityAlertDetailContents(DBString contents) {
        return contents.isEmpty() ? new String[0] : contents.toString("").split("[;,]\\s+");
    }

    /**
     * Builds the COD detail for a box. Only two accepted-payment choices set a collection type;
     * any other choice leaves it unset. A separate COD recipient party is added when the order
     * asks for one, and the amount is the order's COD total.
     */
    private CodDetail getCodDetail(OrderBox b) {
        Order o = b.getOrder();
        CodDetail codDetail = new CodDetail();

        if (b.getShipOptions().getCodAcceptablePayment().equals(OrderBoxShipOptions.CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER)) {
            codDetail.setCollectionType(CodCollectionType.ANY);
        } else if (b.getShipOptions().getCodAcceptablePayment().equals(OrderBoxShipOptions.CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER)) {
            codDetail.setCollectionType(CodCollectionType.GUARANTEED_FUNDS);
        }

        FedExOrder fedExOrder = new FedExOrder(o);

        if (fedExOrder.isCODRecipient()) {
            OrderAddress codRecipientAddress = fedExOrder.getCodRecipientAddress();
            codDetail.setCodRecipient(party(codRecipientAddress, null, fedExOrder.getCodRecipientTaxId(), fedExOrder.getCodRecipientTaxIdType()));
        }

        DBMoney codTotalAmount = o.getCODTotalAmount();

        codDetail.setCodCollectionAmount(new Money(codTotalAmount.getCurrency(), codTotalAmount.getAmount().asBigDecimal(0)));

        return codDetail;
    }

    /**
     * Compares by identity with the single GROUND_HOME_DELIVERY constant.
     */
    private boolean isHomeDelivery(Order o) {
        return CoreOrderService.getModulesShipType(o) == FedExShipType.GROUND_HOME_DELIVERY;
    }

    /**
     * Turns an underscore-separated constant into title case: "FEDEX_2_DAY" becomes "FedEx 2 Day".
     * One-letter words are upper-cased, and empty words from doubled underscores still add a
     * space.
     */
    public static String getHumanReadable(String base) {
        String r = base.replaceAll("_", " ").toLowerCase();
        String r2 = "";
        boolean needSpace = false;
        for (String word : r.split(" ")) {
            if (needSpace) r2 += " ";

            if (word.length() == 1) {
                r2 += word.toUpperCase();
            } else if ("fedex".equalsIgnoreCase(word)) {
                r2 += "FedEx";
            } else if (word.length() > 1) {
                r2 += word.substring(0, 1).toUpperCase() + word.substring(1);
            }

            needSpace = true;
        }
        return r2;
    }

    /**
     * Returns 1 for the three overnight types, 2 for FedEx 2Day, and 0 for unknown or any other
     * type.
     */
    private int getDaysService(ShipType shipType) {
        if (shipType.isUnknown()) return 0;

        FedExShipType[] oneDay = {
                FedExShipType.FIRST_OVERNIGHT,
                FedExShipType.PRIORITY_OVERNIGHT,
                FedExShipType.STANDARD_OVERNIGHT
        };

        FedExShipType[] twoDay = {
                FedExShipType.FEDEX_2_DAY,
        };

        for (FedExShipType st: oneDay) {
            if (st.equals(shipType)) {
                return 1;
            }
        }

        for (FedExShipType st: twoDay) {
            if (st.equals(shipType)) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Reports the reply's notifications to the message console and returns false if any is ERROR
     * or FAILURE. Errors are reported first and warnings second; any other severity is not shown.
     */
    private boolean processNotifications(Order o, Notification[] notifications) {
        boolean success = true;
        for (Notification n: notifications) {
            if (n.getSeverity()==NotificationSeverityType.ERROR || n.getSeverity()==NotificationSeverityType.FAILURE) {

                String message = n.getMessage();
                if (n.getMessageParameters() != null) {
                    for (NotificationParameter mp : n.getMessageParameters()) {
                        // A customer reference error is replaced with a message linking to the
                        // reference default setting, reference 1 when the parameter value is "1",
                        // otherwise reference 2, and to the order's specific reference.
                        if (mp.getId().equalsIgnoreCase("CUSTOMER_REFERENCE_INDEX")) {
                            String link = String.format("<a href =\"http://readyshipper/core/settings/options/%s\"> default </a>", mp.getValue().equalsIgnoreCase("1")? "reference1" : "reference2");

                            ReferenceDefaultContent reference = (ReferenceDefaultContent) (mp.getValue().equalsIgnoreCase("1") ?
                                Preferences.getInstance().getValue(RegistryKey.SETTINGS_REFERENCE_DEFAULT) :
                                Preferences.getInstance().getValue(RegistryKey.SETTINGS_REFERENCE_2_DEFAULT)
                            );

                            String link2 = String.format("<a href=\"%s\">specific description</a>", LinkHandlerProvider.getInstance().getLinkHandler().getLinkForReference(reference, o));
                            message = String.format("The default description is too long for the reference field on your FedEx label. Either change your %s or enter a %s.", link, link2);
                        }
                    }
                }

                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", "FedEx Error", "<font color='blue'><b>" + o + "</b></font> " + message);
                success = false;
            }
        }
        for (Notification n: notifications) {
            if (n.getSeverity()== NotificationSeverityType.WARNING) {
                MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", "FedEx", MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(o, n.getMessage()));
            }
        }

        return success;
    }

    /**
     * True only for an international order whose ship type name contains "Ground".
     */
    private boolean isCommercialInvoiceNeeded(Order o) {
        FedExShipType shipType = (FedExShipType) FedExShipModule.getInstance().getShipType(CoreOrderService.getEffectiveShipType(o));
        String serviceType = shipType.getName().toString();
        return CoreOrderService.isInternational(o) && serviceType.contains("Ground");
    }

    /**
     * Returns null for null or empty input; otherwise each masked item is mapped by its enum name,
     * and a name OpenShip does not know makes fromString throw.
     */
    public static LabelMaskableDataType[] toLabelMaskableDataType(MaskedLabelData[] maskedData) {
        if (maskedData == null || maskedData.length == 0) return null;
        ArrayList<LabelMaskableDataType> a = new ArrayList<LabelMaskableDataType>();
        for (MaskedLabelData d : maskedData) {
            a.add(LabelMaskableDataType.fromString(d.name()));
        }
        return a.toArray(new LabelMaskableDataType[a.size()]);
    }

    /**
     * A null tax id type gives null; otherwise its code is mapped, and an unknown code makes
     * fromString throw.
     */
    public static TinType getTinType(TaxIdType taxIdType) {
        return taxIdType == null ? null : TinType.fromString(taxIdType.code);
    }

    /**
     * Returns null when no delivery type is set. The phone number comes from the order's shipping
     * address, and the date is forced from the premium's date.
     */
    public static HomeDeliveryPremiumDetail getHomeDeliveryPremiumDetail(FedExHomeDeliveryPremium h) {
        if (h.getDeliveryType() == null) return null;
        HomeDeliveryPremiumDetail d = new HomeDeliveryPremiumDetail();
        d.setHomeDeliveryPremiumType(getDeliveryType(h.getDeliveryType()));
        d.setDate(h.getDate().asDateForce());
        d.setPhoneNumber(h.fedexOrderbox.getBox().getOrder().getShippingAddress().getPhone().toString(null));
        return d;
    }

    /**
     * An empty type means customer packaging. Otherwise the trimmed name is matched
     * case-insensitively against FedExPackageType names; no match, or a packaging name OpenShip
     * rejects, gives null.
     */
    public static PackagingType getPackagingType(DBString packageType) {
        if (packageType.isEmpty()) return PackagingType.YOUR_PACKAGING;
        String stringType = packageType.toString().trim();
        for (FedExPackageType st : FedExPackageType.values()) {
            if (st.name.equalsIgnoreCase(stringType)) {
                try {
                    return PackagingType.fromString(st.packagingTypeName);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a missing payment option. Otherwise it resolves the payor through the
     * option's payor method, which may throw IncompleteDataException.
     */
    public static Payment getPayment(FedExOrder.PaymentOption po, FedExOrder fedExOrder, FedExShipModule module) throws IncompleteDataException {
        return po != null ? new Payment(PaymentType.fromValue(po.getPaymentType()), getPayor(po.payorMethod.getPayor(fedExOrder, module))) : null;
    }


    /**
     * The payor party carries only an account number and a country code; a null payor gives null.
     */
    private static Payor getPayor(FedExOrder.Payor payor) {
        return payor != null ? new Payor(new Party(payor.accountNumber, null, null, new Address(null, null, null, null, null, payor.countryCode, null, null)), null) : null;
    }

    /**
     * An unknown code gives null instead of an exception.
     */
    public static HomeDeliveryPremiumType getDeliveryType(String code) {
        try {
            return HomeDeliveryPremiumType.fromString(code);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Converts the weight into the base units of the weight preference and rounds it to two
     * decimals; an unset weight gives null.
     */
    public static Weight getWeight(DBWeight weight) {

        DBWeight.Unit baseWeightUnits = Preferences.getInstance().getWeightUnits().getBaseSystemUnits();

        try {
            return new Weight(getWeightUnits(baseWeightUnits), roundedBigDecimal(weight.asDBDecimal(baseWeightUnits).asBigDecimal()));
        } catch (DBUnsetException e) {
            return null;
        }
    }

    /**
     * Only pound and kilogram base units are supported; any other unit throws AssertionError.
     */
    @NotNull
    private static WeightUnits getWeightUnits(DBWeight.Unit weightUnits) {
        DBWeight.Unit baseWeightUnits = weightUnits.getBaseSystemUnits();
        if (DBWeight.Unit.LBS.equals(baseWeightUnits)) {
            return WeightUnits.LB;
        } else if (DBWeight.Unit.KG.equals(baseWeightUnits)) {
            return WeightUnits.KG;
        } else {
            throw new AssertionError("Unexpected weight units: " + baseWeightUnits);
        }
    }

    /**
     * Rounds half-up to two places: 2.345 becomes 2.35 and 1.004 becomes 1.00.
     */
    private static BigDecimal roundedBigDecimal(BigDecimal bigDecimal) {
        return bigDecimal.setScale(2, RoundingMode.HALF_UP);
    }

}
