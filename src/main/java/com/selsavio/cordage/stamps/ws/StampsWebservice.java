/*
 * Wraps a remote postage service behind an abstract base. Subclasses supply the remote calls:
 * rating, labels, tracking, buying postage and signing up accounts. This class turns order boxes
 * into rate requests and customs data, and turns rate replies back into order rates. A rate lookup
 * runs from an OrderBox through createRateForOrderBox into the abstract getRates, then through
 * handleRates, which raises the first per-rate error, and on to toRate and applySelectedAddons,
 * which keep only the add-ons the box asks for. Credentials, cubic mode, the account settings and
 * the ship module are mutable instance state, and getRates swaps credentials and cubic mode for a
 * while as it fetches cubic rates.
 */
package com.selsavio.cordage.stamps.ws;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.RatesInfo;
import com.selsavio.cordage.orders.WeightRatesInfo;
import com.selsavio.cordage.stamps.Fault;
import com.selsavio.cordage.stamps.ModuleConstants;
import com.selsavio.cordage.stamps.PackageType;
import com.selsavio.cordage.stamps.StampsAccount;
import com.selsavio.cordage.stamps.StampsException;
import com.selsavio.cordage.stamps.StampsOrder;
import com.selsavio.cordage.stamps.StampsShipModule;
import com.selsavio.cordage.stamps.StampsShipType;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.axis.AxisFault;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Concrete subclasses implement the remote operations; the shared rating code here reaches the
 * service only through getRates(StampsRate, OrderBox, StampsShipType).
 */
public abstract class StampsWebservice {

    private static final Logger log = Logger.getLogger(StampsWebservice.class);
    /**
     * Used by downloadRate, which rejects a box weight of zero or less unless cubic mode is on.
     */
    private static final BigDecimal zero = new BigDecimal(0);

    /**
     * Credentials read by getCredentials(); getRates overwrites them with the cubic account's
     * values while it fetches cubic rates and puts the saved values back afterwards.
     */
    private String username;
    private String password;
    private boolean testMode;
    /**
     * When true, the initial rate request asks for the requested service only, and the first
     * returned rate is tagged as cubic; getRates turns it on for a while during cubic lookups.
     */
    private boolean cubicMode;

    /**
     * Account settings; getRates reads isConfigured() and may set useSelsaVioCubicCredentials on
     * this object, and that flag stays set after the call returns.
     */
    private StampsAccount settings;
    /**
     * Supplies package type, delivery confirmation, insurance choice and names for messages; it is
     * dereferenced without null checks, so it must be set before rating or credential checks.
     */
    private StampsShipModule stampsShipModule;

    protected boolean isTestEnvironment = false;

    /**
     * The environment flag is fixed here, while username, password, settings and ship module are
     * all set later through setters.
     */
    public StampsWebservice(boolean isTestEnvironment) {
        this.isTestEnvironment = isTestEnvironment;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isCubicMode() {
        return cubicMode;
    }

    public void setCubicMode(boolean cubicMode) {
        this.cubicMode = cubicMode;
    }

    /**
     * Both values must be non-null and non-blank after trimming, so a password of only spaces
     * counts as missing; the integration id is not examined.
     */
    public void checkCredentialsConfigured(String integrationId, String username, String password) throws StampsException {
        boolean configured = (username != null && username.trim().length() > 0) &&
                (password != null && password.trim().length() > 0);
        if (!configured) {
            String message = StampsException.errorMessageMap.get(99);
            // The settings page segment depends on the current cubic mode, so the link points at
            // the cubic settings while getRates has cubic mode switched on.
            String settings = isCubicMode() ? "cubicsettings" : "settings";
            // Formatted in two passes: this one fills the template's two slots with an anchor's
            // opening and closing tags, whose href holds two %s slots of its own, and the next
            // pass fills those with the module's debug name and the segment chosen above.
            String link = String.format(message, "<a href=\"http://readyshipper/%s/%s\">", "</a>");
            link = String.format(link, stampsShipModule.getDebugName(), settings);
            throw new StampsException(link);
        }
    }

    public abstract String getIntegrationId();
    public abstract void initialize();
    public abstract CreateIndiciumResponse createIndicium(String integrationId, OrderBox orderBox, StampsAddress fromAddress, StampsAddress toAddress) throws StampsException, AxisFault;
    public abstract CleanseAddressResponse cleanseAddress(OrderAddress address) throws StampsException, AxisFault;
    public abstract void cancelIndicium(String indiciumId) throws StampsException, AxisFault;
    public abstract TrackShipmentResponse trackShipment(String trackingNumber) throws StampsException;
    public abstract StampsPurchaseResult purchasePostage(int purchaseAmount, BigDecimal controlTotal) throws StampsException;
    public abstract GetRatesResponse getRates(StampsRate stampsRate, OrderBox orderBox, StampsShipType shipType) throws StampsException, AxisFault;
    public abstract PostageBalance getPostageBalance() throws StampsException;
    public abstract String getPostageBalance(String integrationId, String username, String password) throws StampsException;
    public abstract String getMeterNumber(String integrationId, String username, String password) throws StampsException;
    public abstract ScanForm[] createScanForms(String[] trackingNumbers, StampsAddress fromAddress) throws StampsException;
    public abstract RegisterAccountResult registerAccount(
            StampsSignUpOptions.StampsAccountType accountType,
            CredentialsSettings credentialsSettings,
            OrderAddress contactPerson, CreditCardSettings creditCardSettings,
            StampsSignUpOptions.StampsPromoCode promoCode) throws StampsException;

    public StampsAccount getSettings() {
        return settings;
    }

    public void setSettings(StampsAccount settings) {
        this.settings = settings;
    }

    public StampsShipModule getStampsShipModule() {
        return stampsShipModule;
    }

    public void setStampsShipModule(StampsShipModule stampsShipModule) {
        this.stampsShipModule = stampsShipModule;
    }

    /**
     * Validates before building, so every StampsCredentials made here has a non-blank username and
     * password.
     */
    protected StampsCredentials getCredentials(String integrationId, String username, String password) throws StampsException {
        checkCredentialsConfigured(integrationId, username, password);
        return new StampsCredentials(integrationId, username, password);
    }

    public StampsCredentials getCredentials() throws StampsException {
        return getCredentials(getIntegrationId(), getUsername(), getPassword());
    }

    /**
     * The base class has no purchase status check, and its getPurchaseStatus returns null; both
     * are public and non-final.
     */
    public boolean hasPurchaseStatusCheck() {
        return false;
    }

    public StampsPurchaseResult getPurchaseStatus(int transactionId) throws StampsException {
        return null;
    }

    public String getUpdatePaymentInformationLink() {
        return ";";
    }

    /**
     * An unknown name raises a StampsException that names the ship module, so callers never
     * receive a null code.
     */
    protected String getPackageTypeCode(String packageTypeName) throws StampsException {
        PackageType packageType = PackageType.findByName(packageTypeName);
        if (packageType == null) {
            throw new StampsException(String.format("'%s' is not a valid package type for %s.",
                                        packageTypeName, stampsShipModule.getNameForTitles()));
        }
        return packageType.code;
    }

    /**
     * Returns null when StampsOrder reports that no customs forms are needed, so callers must
     * accept a missing customs block.
     */
    protected StampsCustoms createCustomsForOrderBox(OrderBox orderBox) throws StampsException {
        Order order = orderBox.getOrder();
        if (!new StampsOrder(orderBox.getOrder()).isCustomsFormsNeeded()) {
            return null;
        }

        StampsCustoms customs = new StampsCustoms();
        // 'N/A' is passed as the fallback text for an unset content type. Text matching a known
        // description is sent as that type; any other text is sent as OTHER, with the raw text as
        // the description.
        String otherDescription = order.getContentType().toString("N/A");
        ModuleConstants.ContentType matchingContentType = ModuleConstants.ContentType.getByDescription(otherDescription);
        if (matchingContentType != null) {
            customs.setContentType(matchingContentType.desc);
            customs.setOtherDescribe(null);
        } else {
            customs.setContentType(ModuleConstants.ContentType.OTHER.desc);
            customs.setOtherDescribe(otherDescription);
        }

        String invoiceNumber = order.getInvoiceNumber().toString();
        // Long invoice numbers are cut to their first 15 characters, so a 20-character invoice
        // keeps characters 1 to 15; an empty one is left out of the customs block entirely.
        if (!invoiceNumber.isEmpty()) {
            customs.setInvoiceNumber(invoiceNumber.length() > 15 ? invoiceNumber.substring(0, 15) : invoiceNumber);
        }

        Collection<OrderItem> items = CoreOrderBoxService.getEffectiveInternationalItems(orderBox);
        ArrayList<StampsCustomsLine> lines = new ArrayList<StampsCustomsLine>();
        for (OrderItem item : items) {
            DBMoney itemPrice = item.getEffectiveUnitPrice();

            // An item with no unit price is treated as a broken invariant and raises an error.
            // Items priced below zero are skipped, while zero-priced items still get a customs
            // line.
            if (!itemPrice.isSet()) throw new AssertionError("Line item has no unit price set.");
            if (itemPrice.compareTo(DBMoney.of(0d, itemPrice.getCurrency())) < 0) continue;
            try {
                // Every customs line must be in USD; a single item in another currency aborts the
                // whole customs block.
                if (!item.getEffectiveUnitPrice().getCurrency().equals("USD")) {
                    throw new StampsException("Stamps.com supports only the USD currency.");
                }

                lines.add(createCustomsLine(orderBox, item));
            } catch (DBUnsetException e) {
                // createCustomsLine declares DBUnsetException, but the checks above should rule it
                // out, so it is rethrown as an AssertionError that keeps the original as its
                // cause.
                AssertionError assertionError = new AssertionError("Unexpected unset exception");
                assertionError.initCause(e);
                throw assertionError;
            }
        }

        customs.setCustomsLines(lines.toArray(new StampsCustomsLine[lines.size()]));
        return customs;
    }

    /**
     * Builds one customs line from the item's effective description, quantity, unit price, unit
     * weight, commodity code and the box's country of origin for that item.
     */
    public StampsCustomsLine createCustomsLine(OrderBox box, OrderItem item) throws DBUnsetException {
        String itemDescription = item.getEffectiveDescription().toString("N/A");
        // Semicolons become spaces before truncation, so 'rope; 10m' becomes 'rope  10m' and still
        // counts toward the 48-character limit.
        itemDescription = itemDescription.replaceAll(";", WORD_SEPARATOR);

        // Descriptions longer than 48 characters keep only their first 48 characters.
        int limit = 48;
        if (itemDescription.length() > limit) {
            itemDescription = itemDescription.substring(0, limit);
        }
        // An empty country of origin is sent as null rather than as an empty string.
        String countryOfOrigin = CoreOrderBoxService.getEffectiveCountryOfOriginCodeForItem(box,item);
        // Weight is converted to ounces and rounded to two places with HALF_DOWN, so 3.125 oz
        // becomes 3.12 and 3.126 oz becomes 3.13; an unset commodity code becomes null.
        return new StampsCustomsLine(
                itemDescription,
                item.getQuantity().intValue(),
                item.getEffectiveUnitPrice().getAmount().asBigDecimal(0),
                null,
                item.getEffectiveUnitWeight().asDBDecimal(DBWeight.Unit.OZ)
                        .asBigDecimal().setScale(2, BigDecimal.ROUND_HALF_DOWN)
                        .doubleValue(),
                item.getCommodityCode().isSet() ? item.getCommodityCode().toString() : null,
                countryOfOrigin.isEmpty() ? null : countryOfOrigin
        );
    }

    /**
     * Does nothing when the box lacks effective container dimensions; otherwise it copies length,
     * width and height to the rate, converted to inches.
     */
    public void setPackageDimensionForRate(OrderBox orderBox, StampsRate rate) {
        if (!CoreOrderBoxService.hasEffectiveContainerDimensions(orderBox)) {
            return;
        }
        try {
            rate.setLength(CoreOrderBoxService.getEffectiveContainerLength(orderBox).asDBDecimal(DBLength.Unit.IN).doubleValue());
            rate.setWidth(CoreOrderBoxService.getEffectiveContainerWidth(orderBox).asDBDecimal(DBLength.Unit.IN).doubleValue());
            rate.setHeight(CoreOrderBoxService.getEffectiveContainerHeight(orderBox).asDBDecimal(DBLength.Unit.IN).doubleValue());
        } catch (DBUnsetException e) {
            // shouldn't happen, because of the check above
            log.error(e);
        }
    }

    /**
     * Returns the cubic rate request to use, or null. If the order's effective ship type is
     * already cubic, the request is returned as built. Otherwise cubic is tried only when the
     * package type is Package and the box has dimensions; the request then gets the cubic service
     * code and cubic pricing.
     */
    private StampsRate getCubicRate(OrderBox orderBox) throws StampsException {
        boolean isCubic = CoreOrderService.getEffectiveShipType(orderBox.getOrder()).equalsIgnoreCase(StampsShipType.SERVICE_TYPE_CUBIC.getName());
        // Built with allRates true, so no service code is set from the ship type unless that ship
        // type is cubic; the cubic branch of createRateForOrderBox may throw, and the caller
        // swallows that.
        StampsRate cubicRate = createRateForOrderBox(orderBox, true);
        if (isCubic) {
            return cubicRate;
        }

        if (cubicRate.getPackageTypeCode() != null && cubicRate.getPackageTypeCode().equalsIgnoreCase(PackageType.PACKAGE.name)) {
            if (CoreOrderBoxService.hasEffectiveContainerDimensions(orderBox)) {
                setPackageDimensionForRate(orderBox, cubicRate);
                cubicRate.setServiceTypeCode(StampsShipType.SERVICE_TYPE_CUBIC.getCode());
                cubicRate.setCubicPricing(true);
                return cubicRate;
            }
        }
        return null;
    }

    /**
     * Resolves the ship type from the order's effective ship type name and delegates.
     */
    public RatesInfo getRates(OrderBox orderBox) throws StampsException, AxisFault {
        return getRates(orderBox, StampsShipType.getType(CoreOrderService.getEffectiveShipType(orderBox.getOrder())));
    }

    /**
     * Fetches rates for the box and, for domestic orders outside cubic mode, also fetches a cubic
     * rate and inserts it among the normal rates. Cubic mode and credentials are changed during
     * that extra lookup and restored after it.
     */
    public RatesInfo getRates(OrderBox orderBox, StampsShipType shipType) throws StampsException, AxisFault {
        OrderAddress fromAddress = orderBox.getOrder().getEffectiveFromAddress();
        OrderAddress shipAddress = orderBox.getOrder().getShippingAddress();

        // Outside cubic mode, allRates is true, so the service code is left unset and every
        // service is returned; in cubic mode only the requested ship type is asked for.
        StampsRate initialRate = createRateForOrderBox(orderBox, shipType, fromAddress, shipAddress, !isCubicMode());
        RatesInfo rateInfo;
        try {
            rateInfo = handleRates(getRates(initialRate, orderBox, shipType)).toRatesInfo(orderBox);
        }
        catch (StampsException e) {
            String message = e.getMessage();
            // A priority-not-available error in cubic mode with a box volume of at least 13824
            // cubic inches is turned into a size message; for example 30 x 24 x 20 = 14400
            // qualifies. Any other error is rethrown unchanged.
            if (message.contains("The specified mail class PRIORITY is not available: Not available..") && isCubicMode()
                    && initialRate.getLength() * initialRate.getWidth() * initialRate.getHeight() >= 13824) {
                // Box numbers are shown one-based, so box number 0 appears as 'Box 1'.
                message = String.format("Invalid rate. Package dimensions are too large for Box %d.", orderBox.getBoxNumber().intValue() + 1);
                throw Fault.toStampsException(new Exception(message), orderBox.getOrder(), orderBox, getStampsShipModule());
            }
            else {
                throw e;
            }
        }

        // if the web-service is usual not cubic && ship destination current is domestic
        if (!isCubicMode() && !CoreOrderService.isInternational(orderBox.getOrder())) {
            // Any failure while building the cubic request is swallowed, which leaves cubicRate
            // null and skips the cubic lookup entirely.
            StampsRate cubicRate = null;
            try {
                cubicRate = getCubicRate(orderBox);
            }
            catch (Exception ignored) {}

            // Saved so the credentials can be restored after the cubic lookup swaps them.
            String username = getUsername();
            String password = getPassword();

            // switching to the cubic account username & password
            if (!settings.isConfigured()) {
                // An unconfigured account is switched to the cubic account credentials; the flag
                // is set on the shared settings object and is not reset here.
                settings.useSelsaVioCubicCredentials = true;
            }

            if (cubicRate != null) {
                // Cubic mode is switched on for the lookup, except for the one ship name checked
                // here, which keeps its current mode.
                if (!stampsShipModule.getShipName().equalsIgnoreCase("Express 1")) {
                    setCubicMode(true);
                }

                // The counter is tested and then incremented: it starts at 1, so 1 < 2 passes and
                // it becomes 2, and after the body 2 < 2 fails, so the body runs once. The retry
                // branch decrements it back to 1, which allows exactly one extra pass.
                for (int runMaximumTwice = 1; runMaximumTwice++ < 2; ) {
                    // The swap is re-checked on every pass, so a retry that has just set the flag
                    // uses the cubic credentials.
                    if (settings.useSelsaVioCubicCredentials) {
                        setUsername(settings.getSelsavioCubicUsername());
                        setPassword(settings.getSelsavioCubicPassword());
                    }

                    try {
                        RatesInfo cubicRateInfo = handleRates(getRates(cubicRate, orderBox, shipType)).toRatesInfo(orderBox);
                        if (cubicRateInfo.getRates().size() > 0) {
                            // Only the first cubic rate is relabelled as cubic, whatever service
                            // code the reply carried.
                            cubicRateInfo.getRates().get(0).setShipType(StampsShipType.SERVICE_TYPE_CUBIC);

                            // The cubic rates go right after the last international priority rate;
                            // with rates [A, B, IntlPriority, C], idx is 2 and the cubic rates
                            // land at index 3. With no such rate, idx stays 0 and they are
                            // inserted at index 1.
                            int idx = 0;
                            for (Rate rate : rateInfo.getRates()) {
                                if (rate.getShipType().equals(StampsShipType.SERVICE_TYPE_INTL_PRIORITY_MAIL)) {
                                    idx = rateInfo.getRates().indexOf(rate);
                                }
                            }
                            rateInfo.getRates().addAll(idx + 1, cubicRateInfo.getRates());
                        }
                    } catch (Exception ex) {
                        // A retry happens only once: for the one ship name, when its own
                        // credentials lack cubic access, the flag is set so the next pass uses the
                        // cubic credentials. Every other error is logged and the normal rates are
                        // returned without a cubic entry.
                        if (!settings.useSelsaVioCubicCredentials &&
                                stampsShipModule.getShipName().equalsIgnoreCase("Express 1") &&
                                ex.getMessage().contains("Customer does not have access to cubic rates")) {
                            // retry once more with the cubic account credentials
                            settings.useSelsaVioCubicCredentials = true;
                            runMaximumTwice--;
                            continue;
                        } else {
                            log.error(ex);
                        }
                    }
                }

                // Undoes the temporary cubic mode, using the same ship-name test that switched it
                // on.
                if (!stampsShipModule.getShipName().equalsIgnoreCase("Express 1")) {
                    setCubicMode(false);
                }

                // Restores the saved credentials; useSelsaVioCubicCredentials on settings is left
                // as it is.
                setUsername(username);
                setPassword(password);
            }
        }

        // In cubic mode the first returned rate is always relabelled as cubic.
        if (isCubicMode() && rateInfo.getRates().size() > 0) {
            rateInfo.getRates().get(0).setShipType(StampsShipType.SERVICE_TYPE_CUBIC);
        }

        return rateInfo;
    }

    /**
     * Returns the single rate chosen for the box, with only the box's selected add-ons. Remote
     * faults are added to errors and give null; validation problems throw, with every message
     * collected so far joined by newlines.
     */
    public StampsRate downloadRate(OrderBox orderBox, ArrayList<String> errors) throws StampsException {
        GetRatesResponse response;
        try {
            response = getRate(orderBox);
        } catch (AxisFault e) {
            log.error(e, e);
            StampsException se = Fault.toStampsException(e, orderBox.getOrder(), orderBox, getStampsShipModule());
            errors.add("Rate error: " + se.getMessage());
            return null;
        }

        DBWeight weight = CoreOrderBoxService.getEffectiveWeight(orderBox);
        // The weight check runs after the remote call and only outside cubic mode; it throws a
        // RuntimeException, not a StampsException.
        if (!isCubicMode() && weight.asDBDecimal().asBigDecimal(0).compareTo(zero) <= 0) {
            errors.add("Must specify a non-zero WeightLb or WeightOz");
            throw new RuntimeException(CoreUtil.join(errors, "\n"));
        }
        // A missing or empty reply is an error. Several matches are only a warning, and the first
        // rate is still used.
        if (response == null || response.rates == null || response.rates.length == 0) {
            errors.add("No rate available for selected service or package type combination.");
            throw new StampsException(CoreUtil.join(errors, "\n"));
        }

        if (!response.hasUniqueMatch()) {
            errors.add("Multiple possible rates for Order Box: " + orderBox.getBoxNumber() + "\n First one will be selected.");
        }

        StampsRate rate = response.getFirstRate();

        // Apply the selected AddOns
        if (rate.getAddOns() != null) {
            // Trims the rate's add-ons to those the box requests and adds a message to errors for
            // each requested add-on the rate does not offer.
            applySelectedAddons(orderBox, errors, rate);
        }
        return rate;
    }

    /**
     * Requests just the order's effective ship type (allRates false) and fails on the first rate
     * that carries an error.
     */
    public GetRatesResponse getRate(OrderBox orderBox) throws StampsException, AxisFault {
         StampsRate rate = createRateForOrderBox(orderBox, false);
         return handleRates(getRates(rate, orderBox, StampsShipType.getType(CoreOrderService.getEffectiveShipType(orderBox.getOrder()))));
    }

    /**
     * Converts a per-rate error in the reply into a StampsException, so callers see either a reply
     * with no rate errors or an exception for the first error.
     */
    private GetRatesResponse handleRates(GetRatesResponse rates) throws StampsException {
        for (StampsRate each : rates.getRates()) {
            if (each.getError() != null) {
                throw new StampsException(each.getError());
            }
        }
        return rates;
    }


    /**
     * Uses the order's effective ship type, from-address and shipping address.
     */
    private StampsRate createRateForOrderBox(OrderBox orderBox, boolean allRates) throws StampsException {
        return createRateForOrderBox(orderBox, StampsShipType.getType(CoreOrderService.getEffectiveShipType(orderBox.getOrder())),
                orderBox.getOrder().getEffectiveFromAddress(), orderBox.getOrder().getShippingAddress(), allRates);
    }

    /**
     * Builds the rate request: ZIP codes, country, declared value, weight, service, package type,
     * ship date, insurance, cubic pricing and dimensions. Cubic requests must use the Package
     * type, weigh at most 20 lb and have all three dimensions, or a StampsException is thrown.
     */
    private StampsRate createRateForOrderBox(OrderBox orderBox, StampsShipType shipType, OrderAddress fromAddress, OrderAddress shipAddress, boolean allRates) throws StampsException {
        StampsRate rate = new StampsRate();

        String fromZipCode = fromAddress.getZip().toString();
        // Only domestic orders have the ZIP+4 suffix dropped from the origin ZIP; the destination
        // ZIP is sent as stored.
        if (orderBox.getOrder() != null && CoreOrderService.isDomestic(orderBox.getOrder())) {
            fromZipCode = removeZipCodeAddon(fromZipCode);
        }

        rate.setFromZIPCode(fromZipCode);
        rate.setToZIPCode(shipAddress.getZip().toString());
        rate.setToCountry(OrderAddressService.getCountry(shipAddress).getIsoIdentifier());

        try {
            // A declared value in another currency is rejected; an unset value raises
            // DBUnsetException, which is ignored, so the request simply has no declared value.
            DBMoney calculatedDeclaredValue = orderBox.getDeclaredValue();
            if (calculatedDeclaredValue.isSet() && !calculatedDeclaredValue.getCurrency().equals("USD")) {
                throw new StampsException("Stamps.com supports only the USD currency.");
            }

            rate.setDeclaredValue(orderBox.getDeclaredValue().getAmount().asBigDecimal());
        } catch (DBUnsetException ignored) {}

        try {
            // Weight is sent in ounces rounded to two places with HALF_UP, so 16.005 oz becomes
            // 16.01; an unset weight leaves the field empty.
            BigDecimal weight = CoreOrderBoxService.getEffectiveWeight(orderBox).asDBDecimal(DBWeight.Unit.OZ).asBigDecimal();
            weight = weight.setScale(2, BigDecimal.ROUND_HALF_UP);
            rate.setWeightOz(weight.doubleValue());

        } catch (DBUnsetException ignored) {}
        
        // Set the requested ShipType
        if (!allRates) {
            // Leaving the service code unset asks the service for rates across all services.
            rate.setServiceTypeCode(shipType.getCode());
        }

        // The package type is sent only when the module has one set for the box, and it must map
        // to a known PackageType.
        if (getStampsShipModule().getShippingPackageType(orderBox).isSet()) {
            rate.setPackageTypeCode(getPackageTypeCode(getStampsShipModule().getShippingPackageType(orderBox).toString()));
        }

        try {
            // A missing future ship time is logged, and the request goes out without a ship date.
            rate.setShipDate(CoreOrderService.getEffectiveFutureShipTime(orderBox.getOrder()).asDate());
        } catch (DBUnsetException e) {
            log.error(e,e);
        }

        // Insurance must be in USD, or the request is rejected before it is sent.
        if (getStampsShipModule().isStampsInsurance(orderBox)) {
            if (!CoreOrderBoxService.getEffectiveInsuredValue(orderBox).getCurrency().equals("USD"))  {
                throw new StampsException("Stamps supports only the USD currency.");
            }
            rate.setInsuredValue(CoreOrderBoxService.getEffectiveInsuredValue(orderBox).getAmount().asBigDecimalForce());
        }

        // Cubic handling depends on the ship type passed in, not on cubic mode; the cubic service
        // code replaces any code set above.
        boolean isCubic = shipType != null && shipType.equals(StampsShipType.SERVICE_TYPE_CUBIC);
        if (isCubic) {
            rate.setCubicPricing(true);
            rate.setServiceTypeCode(shipType.getCode());
            // Cubic pricing is only accepted with the Package package type
            if (rate.getPackageTypeCode() == null || !rate.getPackageTypeCode().equalsIgnoreCase(PackageType.PACKAGE.name)) {
                // The error links to the box's package type setting through the link handler; the
                // path is formatted with the box's string form.
                String message = "Flat Rate Select Pricing can only be applied with <a href='%s'>package type</a> Package.";
                String link = "/Boxes/%s/Shipping/nature:OrderBox.packageType";
                link = String.format(link, orderBox);
                link = LinkHandlerProvider.getInstance().getLinkHandler().getLink(orderBox.getOrder(), link);
                message = String.format(message, link);
                throw new StampsException(message);
            }

            // Validate that the weight of the package is less than or equal to 20 pounds
            try {
                // The limit is strict: a box of exactly 20 lb passes and 20.5 lb is rejected,
                // while an unset weight skips the check.
                if (CoreOrderBoxService.getEffectiveWeight(orderBox)
                        .asDBDecimal(DBWeight.Unit.LBS).doubleValue() > 20d)
                {
                    throw new StampsException("Flat Rate Select pricing cannot be applied for boxes heavier than 20 pounds.");
                }
            } catch (DBUnsetException ignored) {}
        }

        // Cubic requests need all three dimensions; without them this throws before
        // setPackageDimensionForRate would quietly skip them.
        if (!CoreOrderBoxService.hasEffectiveContainerDimensions(orderBox) && isCubic) {
            throw new StampsException("For Flat Rate Select pricing Length, Height and Width should be set.");
        }
        setPackageDimensionForRate(orderBox, rate);

        // Every request carries the order's print layout as given by StampsOrder.
        rate.setPrintLayout(new StampsOrder(orderBox.getOrder()).getPrintLayout());
        return rate;
    }

    /**
     * Cuts a 10-character ZIP+4 with a dash to its first five characters, so '12345-6789' becomes
     * '12345'; null, empty and other shapes are returned as given.
     */
    @Nullable
    private String removeZipCodeAddon(@Nullable String zipCode) {
        if (zipCode != null && !zipCode.isEmpty() && zipCode.contains("-") && zipCode.length() == 10) {
            return zipCode.substring(0, zipCode.length() - 5);
        } else {
            return zipCode;
        }
    }

    /**
     * Used both as the replacement for semicolons in customs descriptions and as the split pattern
     * for address keywords.
     */
    protected static final String WORD_SEPARATOR = " ";

    /**
     * Turns '.', ',' and '#' into spaces and then splits on single spaces, so neighbouring
     * separators leave empty tokens: '12 Main St., Apt #4' gives 12, Main, St, '', '', Apt, '', 4.
     */
    public static String[] getAddressKeywords(String address) {
        address = address.replaceAll("[.,#]", WORD_SEPARATOR);
        return address.split(WORD_SEPARATOR);
    }

    /**
     * Without a box, verify is false, so every add-on on the rate is counted in the cost.
     */
    public Rate toRate(StampsRate stampsRate) {
        return toRate(null, stampsRate, false);
    }

    /**
     * Maps a service rate to an order Rate; with verify true, the rate's add-ons are first trimmed
     * to the box's selection, so only those are priced. Added services and base price are both in
     * USD.
     */
    public Rate toRate(OrderBox orderBox, StampsRate stampsRate, boolean verify) {
        Rate rate = new Rate();
        String code = stampsRate.getServiceTypeCode();
        // This service code yields a new Rate with no ship type, time or prices set.
        if (code.equals("US-LM"))
            return rate;

        rate.setShipType(StampsShipType.getByCode(code));

        String deliveryDays = stampsRate.getDeliverDays();
        if (deliveryDays != null) {
            // Equal day ranges become singular or plural phrases; any other value just has ' Days'
            // appended, so '2-3' becomes '2-3 Days'.
            if (deliveryDays.equals("1-1")) {
                deliveryDays = "1 Day";
            } else if (deliveryDays.equals("2-2")) {
                deliveryDays = "2 Days";
            } else if (deliveryDays.equals("3-3")) {
                deliveryDays = "3 Days";
            } else {
                deliveryDays = deliveryDays + " Days";
            }

            rate.setShipTime(DBString.of(deliveryDays));
        }


        double addedServicesCost = 0d;
        if (stampsRate.getAddOns() != null) {
            ArrayList<String> errors = new ArrayList<String>();
            // Messages about missing add-ons are collected in a local list and dropped here, so
            // toRate never reports them.
            if (verify) {
                // To fetch AddOnTypes of the orderBox and find the corresponding amounts from the AddOns
                applySelectedAddons(orderBox, errors, stampsRate);
            }

            // Add-ons without an amount add nothing; amounts of 2.50 and 1.25 give added services
            // of 3.75.
            for (StampsAddOn each : stampsRate.getAddOns()) {
                if (each.getAmount() != null) {
                    addedServicesCost += each.getAmount().doubleValue();
                }
            }
        }

        DBMoney addedServices = DBMoney.of(DBDecimal.of(addedServicesCost), "USD");
        rate.setAddedServices(addedServices);

        DBMoney basePrice = DBMoney.of(stampsRate.getAmount(), "USD");
        rate.setBasePrice(basePrice);

        // The total combines the base price and the add-on cost, so a base of 7.00 with 3.75 in
        // add-ons comes to 10.75 when both are set.
        DBMoney total = basePrice.sumOrNonEmpty(addedServices);
        rate.setTotal(total);
        return rate;
    }

    /**
     * Changes both arguments: the rate's add-ons are replaced by those the box asked for, and
     * errors gets one message for each requested type the rate lacks.
     */
    public void applySelectedAddons(OrderBox orderBox, ArrayList<String> errors, StampsRate rate) {
        StampsAddOn[] availableAddOns = rate.getAddOns();
        List<StampsAddOnType> boxAddOnTypes = getBoxAddOnTypes(orderBox);

        // To fetch AddOnTypes of the orderBox and find the corresponding amounts from the AddOns
        List<StampsAddOn> boxAddons = getBoxAddons(availableAddOns, boxAddOnTypes);

        List<StampsAddOnType> foundAddOnTypes = getAddOnTypes(boxAddons);
        // Whatever is left in the box's list after removing the matched types was requested but
        // not offered.
        boxAddOnTypes.removeAll(foundAddOnTypes);
        for (StampsAddOnType eachMissingType : boxAddOnTypes) {
            errors.add(eachMissingType.getNotAvailableInThisConfigurationText());
        }

        // Add-ons that the box did not request are dropped from the rate here.
        rate.setAddOns(boxAddons.toArray(new StampsAddOn[boxAddons.size()]));
    }

    /**
     * Looks up the type of each add-on by its code, so the result lines up one-to-one with the
     * input list.
     */
    private List<StampsAddOnType> getAddOnTypes(List<StampsAddOn> addOns) {
        List<StampsAddOnType> addOnTypes = new ArrayList<StampsAddOnType>();
        for (StampsAddOn addOn : addOns) {
            StampsAddOnType addOnType = StampsAddOnType.getByCode(addOn.getAddOnTypeCode());
            addOnTypes.add(addOnType);
        }
        return addOnTypes;
    }

    /**
     * For each requested type, the first add-on with a matching type code is kept; duplicates
     * after it are ignored, and the result follows the order of the requested types.
     */
    private List<StampsAddOn> getBoxAddons(StampsAddOn[] addons, List<StampsAddOnType> boxAddOnTypes) {
        ArrayList<StampsAddOn> boxAddons = new ArrayList<StampsAddOn>();
        for (StampsAddOnType addOnType : boxAddOnTypes) {
            for (StampsAddOn addOn : addons) {
                if (addOn.getAddOnTypeCode().equals(addOnType.getAddOnTypeCode())) {
                    boxAddons.add(addOn);
                    break;
                }
            }
        }
        return boxAddons;
    }

    /**
     * Derives the requested add-ons from order and module settings: hidden postage, delivery or
     * signature confirmation, and insurance.
     */
    private List<StampsAddOnType> getBoxAddOnTypes(OrderBox orderBox) {
        List<StampsAddOnType> boxAddOnTypes = new ArrayList<StampsAddOnType>();

        if (CoreOrderService.isEffectiveHiddenPostage(orderBox.getOrder())) {
            boxAddOnTypes.add(StampsAddOnType.HIDDEN_POSTAGE);
        }

        // Express mail maps a signature requirement to SIGNATURE_REQUIRED. Other services map
        // no-signature confirmation to DELIVERY_CONFIRMATION and signature confirmation to
        // SIGNATURE_CONFIRMATION.
        if (CoreOrderService.getModulesShipType(orderBox.getOrder()).equals(StampsShipType.SERVICE_TYPE_EXPRESS_MAIL)) {
            if (getStampsShipModule().getDeliveryConfirmation(orderBox).equals(DeliveryConfirmationType.SIGNATURE_REQUIRED)) {
                boxAddOnTypes.add(StampsAddOnType.SIGNATURE_REQUIRED);
            }
        } else {
            if (getStampsShipModule().getDeliveryConfirmation(orderBox).equals(DeliveryConfirmationType.NO_SIGNATURE_REQUIRED)) {
                boxAddOnTypes.add(StampsAddOnType.DELIVERY_CONFIRMATION);
            }
            if (getStampsShipModule().getDeliveryConfirmation(orderBox).equals(DeliveryConfirmationType.SIGNATURE_REQUIRED)) {
                boxAddOnTypes.add(StampsAddOnType.SIGNATURE_CONFIRMATION);
            }
        }

        if (getStampsShipModule().isStampsInsurance(orderBox)) {
            boxAddOnTypes.add(StampsAddOnType.INSURANCE);
        }

        return boxAddOnTypes;
    }


    /**
     * Builds a memo with a line for each of the order's first two reference fields, prefixed 'REF
     * #1: ' and 'REF #2: ', and joins the lines with newlines.
     */
    public String getReferenceFieldsAsMemo(OrderBox orderBox) {
        ArrayList<String> refs = new ArrayList<String>();
        refs.add(DBString.of("REF #1: ").plus(orderBox.getOrder().getReference(0)).toString(""));
        refs.add(DBString.of("REF #2: ").plus(orderBox.getOrder().getReference(1)).toString(""));
        refs.remove("");
        return CoreUtil.join(refs, "\n");
    }

    /**
     * An inner, non-static class, because toRatesInfo calls the outer instance's toRate; instances
     * must be made through a StampsWebservice.
     */
    public class GetRatesResponse {
        private static final int FIRST_ELEMENT = 0;
        private static final int UNIQUE_ENTRY = 1;
        private final StampsRate[] rates;

        public StampsRate[] getRates() {
            return rates;
        }

        public GetRatesResponse(StampsRate[] rates) {
            this.rates = rates;
        }

        public boolean hasUniqueMatch() {
            // True only when the reply holds exactly one rate.
            return rates.length == UNIQUE_ENTRY;
        }

        @Nullable
        public StampsRate getFirstRate() {
            // Returns null when the array is null; an empty array is not guarded here.
            return (rates != null) ? rates[FIRST_ELEMENT] : null;
        }

        /**
         * Converts every rate with verify true, so add-on costs cover only the box's selection,
         * and leaves out rates that come back empty.
         */
        public RatesInfo toRatesInfo(OrderBox orderBox) {
            RatesInfo ratesInfo = new RatesInfo();
            for (StampsRate stampsRate : rates) {
                Rate rate = toRate(orderBox, stampsRate, true);
                if (!rate.isEmpty()) {
                    ratesInfo.getRates().add(rate);
                }
            }
            // The weight info records the box's effective weight and whether the box's own weight
            // field is set.
            ratesInfo.setWeightInfo(new WeightRatesInfo(
                    CoreOrderBoxService.getEffectiveWeight(orderBox),
                    orderBox.getWeight().isSet()));
            return ratesInfo;
        }
    }

    /**
     * Immutable holder for the login and two security question answers sent when an account is
     * registered.
     */
    public static class CredentialsSettings {

        public final String username;
        public final String password;
        public final StampsSignUpOptions.StampsSecurityQuestion question1;
        public final String answer1;
        public final StampsSignUpOptions.StampsSecurityQuestion question2;
        public final String answer2;

        public CredentialsSettings(String username, String password, StampsSignUpOptions.StampsSecurityQuestion question1,
                                   String answer1, StampsSignUpOptions.StampsSecurityQuestion question2, String answer2) {
            this.username = username;
            this.password = password;
            this.question1 = question1;
            this.answer1 = answer1;
            this.question2 = question2;
            this.answer2 = answer2;
        }
    }

    /**
     * Immutable card details for account registration; expiry values arrive as strings and are
     * parsed here.
     */
    public static class CreditCardSettings {

        public final String ccNumber;
        public final String ccCVN;
        public final StampsSignUpOptions.StampsCreditCardType ccType;
        public final String ccName;
        public final int ccExpiryMonth;
        public final int ccExpiryYear;
        public final OrderAddress billingAddress;

        public CreditCardSettings(OrderAddress address, String ccNumber, String ccCVN, StampsSignUpOptions.StampsCreditCardType ccType,
                                  String ccName, String ccExpiryMonth, String ccExpiryYear) {
            this.ccNumber = ccNumber;
            this.ccCVN = ccCVN;
            this.ccType = ccType;
            this.ccName = ccName;

            try {
                // Expiry strings must parse as integers, so '07' gives 7 and 'July' throws an
                // IllegalArgumentException; the range is not checked.
                this.ccExpiryMonth = Integer.parseInt(ccExpiryMonth);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid card expiry month! Should be an integer.");
            }

            try {
                this.ccExpiryYear = Integer.parseInt(ccExpiryYear);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid card expiry year! Should be an integer.");
            }

            // Updating the address for the specified billing name.
            this.billingAddress = new OrderAddress();
            // Copies the given address into a new OrderAddress and sets the cardholder name on the
            // copy.
            this.billingAddress.updateFrom(address);
            this.billingAddress.setName(DBString.of(ccName));
        }
    }

    /**
     * Immutable result of a registration attempt: the success flag, a suggested username and a
     * promo URL.
     */
    public static class RegisterAccountResult {

        public final boolean isSuccess;
        public final String suggestedUsername;
        public final String promoUrl;

        public RegisterAccountResult(boolean success, String suggestedUsername, String promoUrl) {
            this.isSuccess = success;
            this.suggestedUsername = suggestedUsername;
            this.promoUrl = promoUrl;
        }
    }
}
