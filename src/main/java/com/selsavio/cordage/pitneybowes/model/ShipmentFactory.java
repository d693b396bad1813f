/*
 * Builds the Pitney Bowes Shipment request model from an OrderBox and its order, for both rating
 * and label purchase. The main createPackageShipment overload fills the shipment in order:
 * addresses, then parcel weight and dimensions, then a single USPS Rate with its parcel type,
 * special services and induction postal code, then the label document, the shipment options and,
 * for international or APO/FPO orders, customs. The other two public overloads only fix its
 * includeShipType flag and validated addresses, and getShipmentOptions is public so its options
 * can be built alone.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.pitneybowes.shippingmodule.FromAndToAddresses;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesMailpieceShape;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesOrder;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesOrderBox;
import com.selsavio.cordage.pitneybowes.shippingmodule.PitneyBowesShipType;
import com.selsavio.cordage.pitneybowes.types.CarrierType;
import com.selsavio.cordage.pitneybowes.types.DocumentType;
import com.selsavio.cordage.pitneybowes.types.LabelContentType;
import com.selsavio.cordage.pitneybowes.types.LabelFileFormat;
import com.selsavio.cordage.pitneybowes.types.LabelSizeType;
import com.selsavio.cordage.pitneybowes.types.PrintDialogOption;
import com.selsavio.cordage.pitneybowes.types.SpecialServiceCode;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.format.DateTimeFormat;

public class ShipmentFactory {

    /**
     * Builds a shipment for rating. It passes no validated addresses, so the order's own from and
     * shipping addresses are used, and it passes includeShipType false, so rate.serviceId is left
     * unset.
     */
    @NotNull
    public static Shipment createRateShipments(@NotNull OrderBox box, boolean minimumAddressValidation) throws Exception {
        return createPackageShipment(box, null, false, minimumAddressValidation);
    }

    /**
     * Label-purchase variant: always sets includeShipType to true, so the order's ship type must
     * map to a PitneyBowesShipType or an AssertionError is thrown.
     */
    @NotNull
    public static Shipment createPackageShipment(@NotNull OrderBox box, @Nullable FromAndToAddresses validatedAddresses,
                                                  boolean minimumAddressValidation) throws Exception {

        return createPackageShipment(box, validatedAddresses, true, minimumAddressValidation);
    }

    @NotNull
    public static Shipment createPackageShipment(@NotNull OrderBox box, @Nullable FromAndToAddresses validatedAddresses,
                                                  boolean includeShipType,
                                                  boolean minimumAddressValidation) throws Exception {
        // Preconditions.checkNotNull throws NullPointerException when the box has no order, so
        // every later order access can assume one.
        Order order = Preconditions.checkNotNull(box.getOrder());
        PitneyBowesOrder pbOrder = new PitneyBowesOrder(order);
        PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);
        Shipment shipment = new Shipment();

        // From and To Address
        OrderAddress fromAddress = order.getEffectiveFromAddress();
        OrderAddress toAddress = order.getShippingAddress();
        // Validated addresses, when given, replace both the order's effective from address and its
        // shipping address together; with null both stay as read from the order.
        if (validatedAddresses != null) {
            fromAddress = validatedAddresses.getFromAddress();
            toAddress = validatedAddresses.getToAddress();
        }

        shipment.fromAddress = AddressFactory.createShipmentAddress(fromAddress);
        shipment.toAddress = AddressFactory.createShipmentAddress(toAddress);

        // Parcel info
        DBWeight boxWeight = CoreOrderBoxService.getEffectiveWeight(box);
        shipment.parcel = new Parcel();
        shipment.parcel.weight = new ParcelWeight();
        shipment.parcel.weight.unitOfMeasurement = DBWeight.Unit.OZ.name();
        // Weight is always sent in ounces, rounded to 3 decimal places, and the unit name above
        // must match this conversion.
        shipment.parcel.weight.weight = boxWeight.toBigDecimal(DBWeight.Unit.OZ, 3);

        // Must run after the Parcel is created above, since addBoxDimensions writes into
        // shipment.parcel.dimension.
        addBoxDimensions(box, shipment);

        // Rates
        shipment.rates = new ArrayList<>();
        Rate rate = new Rate();
        rate.carrier = CarrierType.USPS;

        if (includeShipType) {
            // An unset ship type becomes "" before matching; a null match ends the build with an
            // AssertionError rather than sending a rate without a service.
            PitneyBowesShipType shipType = PitneyBowesShipType.match(order.getShipType().toString(""));
            if (shipType == null) {
                throw new AssertionError("ShipType is not valid.");
            }
            rate.serviceId = shipType.identifier;
        }
        // The effective package type is matched the same way; its identifier becomes
        // rate.parcelType, and an unknown value throws AssertionError.
        PitneyBowesMailpieceShape packageType = PitneyBowesMailpieceShape.match(CoreOrderBoxService.getEffectivePackageType(box).toString(""));
        if (packageType == null) {
            throw new AssertionError("PackageType is not valid."); //todo: handle this case; validation code
        }
        rate.parcelType = packageType.identifier;
        rate.specialServices = getOrderBoxServices(box);

        // Induction postal code falls back to the sender's zip
        if (pbOrder.getInductionPostalCode().isNotEmpty()) {
            rate.inductionPostalCode = pbOrder.getInductionPostalCode().toString("");
        } else {
            rate.inductionPostalCode = order.getEffectiveFromAddress().getZip().toString("");
        }
        shipment.rates.add(rate);

        // Documents and options are built from the box alone and do not depend on the rate
        // assembled above.
        shipment.documents = getOrderBoxDocuments(box);
        shipment.shipmentOptions = getShipmentOptions(box, minimumAddressValidation);

        // Customs are built when the order is international or its shipping address is APO/FPO;
        // the check reads the order's shipping address, not a validated to address.
        if (CoreOrderService.isInternational(order) || order.getShippingAddress().isAPOFPO()) {
            shipment.customs = CustomsFactory.createCustoms(box);
        }

        return shipment;
    }

    @NotNull
    private static ArrayList<Document> getOrderBoxDocuments(@NotNull OrderBox box) {
        ArrayList<Document> docs = new ArrayList<>();
        Document document = new Document();
        document.type = DocumentType.SHIPPING_LABEL;
        document.contentType = LabelContentType.BASE64;
        document.size = LabelSizeType.DOC_4x6;
        document.fileFormat = LabelFileFormat.PNG;
        document.printDialogOption = PrintDialogOption.NO_PRINT_DIALOG;
        docs.add(document);
        return docs;
    }

    /**
     * Sets parcel dimensions only when the box has all dimensions greater than zero; otherwise
     * shipment.parcel.dimension is left untouched.
     */
    private static void addBoxDimensions(@NotNull OrderBox box, @NotNull Shipment shipment) {
        PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);

        if (CoreOrderBoxService.hasAllDimensionsGreaterThanZero(box)) {
            DBLength length = CoreOrderBoxService.getEffectiveContainerLength(box);
            DBLength width = CoreOrderBoxService.getEffectiveContainerWidth(box);
            DBLength height = CoreOrderBoxService.getEffectiveContainerHeight(box);
            shipment.parcel.dimension = new ParcelDimension();
            shipment.parcel.dimension.unitOfMeasurement = DBLength.Unit.IN.name();
            // Length, width and height are converted to inches at 3 decimal places, while
            // irregular parcel girth below uses 2.
            shipment.parcel.dimension.length = length.asDBDecimal(DBLength.Unit.IN).asBigDecimal(3);
            shipment.parcel.dimension.width = width.asDBDecimal(DBLength.Unit.IN).asBigDecimal(3);
            shipment.parcel.dimension.height = height.asDBDecimal(DBLength.Unit.IN).asBigDecimal(3);
            shipment.parcel.dimension.irregularParcelGirth = pbBox.getIrregularParcelGirth().asDBDecimal(DBLength.Unit.IN).asBigDecimal(2);
        }
    }

    @NotNull
    private static ArrayList<SpecialService> getOrderBoxServices(@NotNull OrderBox box) {
        ArrayList<SpecialService> services = new ArrayList();

        Preconditions.checkNotNull(box.getOrder());
        PitneyBowesOrder pbOrder = new PitneyBowesOrder(box.getOrder());

        PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);
        // Restricted delivery is not added as its own service; it switches signature, certified,
        // insurance, registered and COD to their restricted-delivery codes.
        boolean isRestrictedDelivery = pbBox.isRestrictedDelivery().booleanValue(false);
        if (pbBox.isDeliveryConfirmation()) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.DEL_CON, "0"));
        }
        if (pbBox.isSignatureRequired()) {
            services.add(SpecialServiceFactory.createSpecialService(isRestrictedDelivery ? SpecialServiceCode.SIG_RD : SpecialServiceCode.SIG, "0"));
        }
        if (pbBox.isReturnReceipt().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.RR, "0"));
        }
        // Electronic return receipt is added only alongside a return receipt; with ERR set but RR
        // off, neither code is sent.
        if (pbBox.isReturnReceipt().booleanValue(false) && pbBox.isElectronicReturnReceipt().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.ERR, "0"));
        }
        if (pbBox.isReturnReceiptForMerchandise().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.RRM, "0"));
        }
        if (pbBox.isCertifiedMail().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(isRestrictedDelivery ? SpecialServiceCode.CERT_RD : SpecialServiceCode.CERT, "0"));
        }
        if (pbBox.isPitneyBowesInsurance()) {
            ArrayList<Parameter> params = new ArrayList();
            // Insurance passes the box's insured value as its INPUT_VALUE, via the list overload
            // of createSpecialService.
            params.add(new Parameter(Parameter.ParameterType.INPUT_VALUE.name(), box.getInsuredValue().getAmountString()));
            services.add(SpecialServiceFactory.createSpecialService(isRestrictedDelivery ? SpecialServiceCode.INS_RD : SpecialServiceCode.INS, params));
        }
        if (pbBox.isRegisteredMail().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(isRestrictedDelivery ? SpecialServiceCode.REG_RD : SpecialServiceCode.REG, "0"));
        }
        if (pbBox.isSpecialHandling().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.SH, "0"));
        }
        if (box.getShipOptions().isCod()) {
            ArrayList<Parameter> params = new ArrayList<>();
            // COD takes its INPUT_VALUE from the ship options' COD amount, which is read only when
            // isCod() is true.
            params.add(new Parameter(Parameter.ParameterType.INPUT_VALUE.name(), box.getShipOptions().getCodAmount().getAmountString()));
            services.add(SpecialServiceFactory.createSpecialService(isRestrictedDelivery ? SpecialServiceCode.CODRD : SpecialServiceCode.COD, params));
        }
        if (pbBox.isHazardousMaterials().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.HAZMAT, "0"));
        }
        if (pbBox.isLiveAnimalsSurcharge().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.LIVEANIMAL, "0"));
        }
        if (pbBox.isLiveAnimalsDayOldPoultrySurcharge().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.LIVEANIMAL_POULTRY, "0"));
        }
        // The three holiday and Sunday checks are mutually exclusive, so at most one code is
        // added: holiday only gives HOLIDAY, Sunday only gives SUNDAY, and both give
        // SUNDAY_HOLIDAY alone; neither gives nothing.
        if (pbOrder.isHolidayDelivery().booleanValue(false) && !pbOrder.isSundayDelivery().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.HOLIDAY, "0"));
        }
        if (!pbOrder.isHolidayDelivery().booleanValue(false) && pbOrder.isSundayDelivery().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.SUNDAY, "0"));
        }
        if (pbOrder.isHolidayDelivery().booleanValue(false) && pbOrder.isSundayDelivery().booleanValue(false)) {
            services.add(SpecialServiceFactory.createSpecialService(SpecialServiceCode.SUNDAY_HOLIDAY, "0"));
        }
        return services;
    }

    @NotNull
    public static ArrayList<ShipmentOptions> getShipmentOptions(@NotNull OrderBox box, boolean minimumAddressValidation) {
        Order order = Preconditions.checkNotNull(box.getOrder());
        PitneyBowesOrderBox pbBox = new PitneyBowesOrderBox(box);
        ArrayList<ShipmentOptions> options = new ArrayList<>();

        ShipmentOptions addr = new ShipmentOptions();
        addr.name = "MINIMAL_ADDRESS_VALIDATION";
        // String.valueOf turns the flag into "true" or "false".
        addr.value = String.valueOf(minimumAddressValidation);
        options.add(addr);
        if (pbBox.getIntlNonDeliveryOption().isSet()) {
            ShipmentOptions opt = new ShipmentOptions();
            opt.name = "NON_DELIVERY_OPTION";
            opt.value = pbBox.getIntlNonDeliveryOption().toString();
            options.add(opt);
        }
        if (pbBox.getAddToManifest().isSet()) {
            ShipmentOptions opt = new ShipmentOptions();
            opt.name = "ADD_TO_MANIFEST";
            // toString("false") supplies "false" as the default text for the manifest value.
            opt.value = pbBox.getAddToManifest().toString("false");
            options.add(opt);
        }

        DBString ref1 = CoreOrderService.getEffectiveReference1(order);
        if (ref1.isNotEmpty()) {
            ShipmentOptions opt = new ShipmentOptions();
            opt.name = "PRINT_CUSTOM_MESSAGE_1";
            // Each effective reference is cut with toStringUpto(50) before printing; empty
            // references are skipped entirely.
            opt.value = ref1.toStringUpto(50);
            options.add(opt);
        }
        DBString ref2 = CoreOrderService.getEffectiveReference2(order);
        if (ref2.isNotEmpty()) {
            ShipmentOptions opt = new ShipmentOptions();
            opt.name = "PRINT_CUSTOM_MESSAGE_2";
            opt.value = ref2.toStringUpto(50);
            options.add(opt);
        }

        // The ship date, formatted as 'yyyy-MM-dd HH:mm:ss'
        DBLong futureShipTime = CoreOrderService.getEffectiveFutureShipTime(order);
        // The effective future ship time, a DBLong, is wrapped as a DBDate so it can be formatted.
        DBDate futureShipTimeDBDate = DBDate.of(futureShipTime);
        ShipmentOptions opt = new ShipmentOptions();
        opt.name = "FUTURE_SHIPMENT_DATE";
        // This entry is added even when the date is not set, with "" passed as the fallback text
        // in that case.
        opt.value = futureShipTimeDBDate.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"), "");
        options.add(opt);

        return options;
    }
}
