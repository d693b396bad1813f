/*
 * Abstract insurance provider that records order boxes as insured shipments and voids them again,
 * leaving the two network calls, sendRecordShipmentRequest and sendVoidRequest, to subclasses.
 * Order keys from insureOrders go to one shared InsureTask, which is reused while it still has
 * work, and insure and insureOrderBox are the per-box entry points. An insured box is filtered by
 * shouldInsure and sent with a per-100 rate looked up from the carrier rates. On acceptance the
 * box stores the returned record id and its insured value is frozen, while voiding clears the id
 * and resets a frozen value. Counts of recently insured orders and boxes accumulate until a
 * delayed call reports and clears them, and three flags decide how an insured value is derived
 * from the box, its item subtotal and its shipping.
 */
package com.selsavio.cordage.shipsurance;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.insurance.InsuranceTypeProvider;
import com.selsavio.cordage.insurance.InsuranceTypeProviders;
import com.selsavio.cordage.insurance.insure.InsureException;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.plugins.ShippingModuleRules;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.shipping.ShipHandlerProvider;
import com.selsavio.cordage.shipsurance.insure.InsureTask;
import com.selsavio.cordage.shipsurance.rates.CarrierRates;
import com.selsavio.cordage.shipsurance.rates.Rates;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentRequest;
import com.selsavio.cordage.shipsurance.shipsurance.RecordShipmentResponse;
import com.selsavio.cordage.shipsurance.voiding.VoidShipmentRequest;
import com.selsavio.cordage.shipsurance.voiding.VoidTask;
import com.selsavio.cordage.shipsurance.ws.Response;
import com.selsavio.cordage.util.BackgroundThreadProvider;
import com.selsavio.cordage.util.CallDelayer;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.DoneMethod;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.SFeedbackMessangerProvider;
import com.selsavio.cordage.util.SProgressDialogFactoryProvider;
import com.selsavio.cordage.util.SProgressDialogInterface;
import com.selsavio.cordage.util.VoidConfirmationHandler;
import com.selsavio.cordage.util.VoidConfirmationHandlerProvider;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the rate table, the running insure task and per-instance option flags; subclasses supply
 * only the transport for record and void requests.
 */
public abstract class ShipsuranceInsurance implements InsuranceTypeProvider {
    public static final Logger trace = Logger.getLogger("trace");
    public static final String INSURANCE_TYPE_NAME = "Shipsurance Insurance";
    /**
     * Orders reported through recentlyInsured since the last console summary; reset to 0 once the
     * summary is shown, as is the box count below.
     */
    private int recentQueueOrders = 0;
    private int recentQueueBoxes = 0;
    /**
     * Drives the summary message: recentlyInsured calls callSoon on it, and its runnable shows and
     * clears the accumulated counts.
     */
    private CallDelayer recentQueueDisplayResultsDelayer;
    private Rates rates;
    /**
     * Current insure batch; a new task replaces it only when it is null or reports all done.
     */
    private InsureTask insureTask;

    /**
     * With this off, calculateInsuredValue uses only a value set directly on the box and otherwise
     * leaves the value unset.
     */
    private boolean includeSubtotalAsInsuranceValue;
    /**
     * Only consulted when the subtotal option is on.
     */
    private boolean includeShippingAndHandlingInInsuranceValue;
    /**
     * Passed to RecordShipmentRequest.fillFromOrderBox when a record request is built.
     */
    private boolean useItemDescriptionForBox;

    /**
     * Rules are built with this instance so they can query its settings; returned by
     * getOrderIssueRules.
     */
    @NotNull
    private ShippingModuleRules shippingModuleRules = new ShipsuranceOrderIssueRules(this);

    /**
     * The delayer is created with two timing arguments and a runnable that calls
     * displayRecentQueueResultsAndReset.
     */
    public ShipsuranceInsurance() {
        recentQueueDisplayResultsDelayer = new CallDelayer("ShipsuranceInsurance", new Runnable() {
            @Override
            public void run() {
                displayRecentQueueResultsAndReset();
            }
        }, 20000, 300000);
        recentQueueBoxes = 0;
        recentQueueOrders = 0;
    }

    /**
     * Adds this instance to the shared provider registry; unregister removes the same instance.
     */
    public void register() {
        InsuranceTypeProviders.getInstance().register(this);
    }

    public void unregister() {
        InsuranceTypeProviders.getInstance().unregister(this);
    }

    public Rates getRates() {
        return rates;
    }

    /**
     * Must be set before any rate lookup, because findCarrierRatesForOrderBox reads getRates()
     * without a null check.
     */
    public void setRates(Rates rates) {
        this.rates = rates;
    }

    /**
     * Does nothing when no orders were counted, so a delayer run with nothing pending adds no
     * message. E.g. after recentlyInsured(3, 5) the console reads "3 orders (5 order boxes) were
     * insured with Shipsurance Insurance" and both counters go back to 0.
     */
    protected void displayRecentQueueResultsAndReset() {
        if (recentQueueOrders == 0)
            return;
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", getInsuranceType(),
                recentQueueOrders + " orders (" + recentQueueBoxes + " order boxes) were insured with " + getInsuranceType());
        recentQueueBoxes = 0;
        recentQueueOrders = 0;
    }

    /**
     * Adds to the running totals and asks the delayer to run the summary; totals from every call
     * made before it runs appear together in one message.
     */
    public void recentlyInsured(int insuredOrders, int insuredBoxes) {
        this.recentQueueOrders += insuredOrders;
        this.recentQueueBoxes += insuredBoxes;
        recentQueueDisplayResultsDelayer.callSoon();
    }

    /**
     * Synchronized so two callers cannot both see a finished task and start separate ones. When
     * checkLogin fails the orders are only listed in a console warning and nothing is queued.
     */
    public synchronized void insureOrders(@NotNull long[] orders, boolean processInQueue) {
        trace.info("Orders: " + CoreUtil.toLong(orders));
        if (!checkLogin()) {
            showCancelledOrdersMessage(orders, "insured", "Discount shipping insurance can be activated, or packages resubmitted, using the Shipsurance option found in the Modules menu.");
            return;
        }
        putOrdersForInsureTask(orders, processInQueue);
    }

    private void putOrdersForInsureTask(@NotNull long[] orders, boolean processInQueue) {
        // A null or finished task is replaced by a new one started at once; otherwise the orders
        // join the running task, so processInQueue only takes effect when a new task is created.
        if (insureTask == null || insureTask.isAllDone()) {
            insureTask = new InsureTask(this, processInQueue).addOrders(orders);
            insureTask.start();
        } else {
            insureTask.addOrders(orders);
        }
    }

    /**
     * Calls finish on the most recently created task; does nothing if insureOrders was never
     * called.
     */
    public void waitForInsureTaskToFinish() {
        if (insureTask != null) {
            insureTask.finish();
        }
    }

    /**
     * Runs a VoidTask inside a progress dialog; when it is done, the task's readable result goes
     * to the console if at least one order was voided, and otherwise a short feedback message is
     * shown.
     */
    public void voidOrders(@NotNull long[] orderPKs) {
        trace.info("Voiding Orders: " + CoreUtil.toLong(orderPKs));
        if (!checkLogin()) {
            showCancelledOrdersMessage(orderPKs, "voided", "Voiding can be reattempted from the Shipsurance item in the Modules menu.");
            return;
        }
        final VoidTask task = new VoidTask(orderPKs, this);
        SProgressDialogInterface ordersInsureProgressDialog =
                SProgressDialogFactoryProvider.getInstance().getsProgressDialogFactory().makeSProgressDialog(
                        "Voiding " + getInsuranceType() + " Shipments", task, false);
        ordersInsureProgressDialog.execute(new DoneMethod() {
            @Override
            public void done() {
                if (task.getVoidedOrders() > 0) {
                    MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", getInsuranceType() + " Void Orders",
                            task.getHumanReadableResult());
                } else {
                    SFeedbackMessangerProvider.getInstance().getFeedbackMessanger().displayMessage("No items were voided.", false);
                }
            }
        });
    }

    /**
     * Wraps the void confirmation dialog so it can be handed to the background thread; the handler
     * field stays null until run, so getResult must only be called after run has completed.
     */
    public static class VoidConfirmationDialogRunnable implements Runnable {
        private OrderBox ob;
        private String errorMessage;
        private VoidConfirmationHandler voidConfirmationHandler;

        public VoidConfirmationDialogRunnable(OrderBox ob, String errorMessage) {
            this.ob = ob;
            this.errorMessage = errorMessage;
        }

        @Override
        public void run() {
            voidConfirmationHandler = VoidConfirmationHandlerProvider.getInstance().getVoidConfirmationHandler();
            voidConfirmationHandler.openAndWaitUntilClosed(ob, errorMessage);
        }

        public int getResult() {
            return voidConfirmationHandler.getResult();
        }
    }

    /**
     * Counts the boxes that carry a record id and either pass doVoidRequest without an exception
     * or are marked void by the user's choice after a failure; boxes without an id are skipped.
     * E.g. three boxes, two with ids, one request throws and the user answers 1: the result is 2.
     */
    @Override
    public int voidOrderBoxes(Order order) {
        int voidedBoxes = 0;
        for (OrderBox ob : order.getBoxes()) {
            if (hasInsuranceMark(ob)) {
                try {
                    doVoidRequest(ob);
                    voidedBoxes++;
                } catch (ShipsuranceException e) {
                    VoidConfirmationDialogRunnable voidDialog = new VoidConfirmationDialogRunnable(ob, e.getMessage());
                    // getResult is read right after this call, which needs the dialog's run to
                    // have finished by then.
                    BackgroundThreadProvider.getInstance().getBackgroundThread().syncTaskExec(voidDialog);
                    // 1: the user chose to mark the box as voided despite the failed request
                    if (voidDialog.getResult() == 1) {
                        markVoid(ob);
                        voidedBoxes++;
                    }
                }
            }
        }

        return voidedBoxes;
    }

    /**
     * Any failure while building or sending the request, runtime ones included, becomes a
     * ShipsuranceException keeping only the message. The accepted and error checks are separate:
     * an accepted response clears the mark, an error response then throws, and a response that is
     * neither returns normally without marking.
     */
    public void doVoidRequest(@NotNull OrderBox box) throws ShipsuranceException {
        Response response;
        try {
            response = sendVoidRequest(prepareVoidRequest(box), box);
        } catch (Exception e) {
            throw new ShipsuranceException(e.getMessage());
        }

        if (response.isAccepted()) {
            trace.info("Voiding is accepted with response " + response.getCode());
            markVoid(box);
        }
        if (response.isError()) {
            throw new ShipsuranceException("Error voiding box " + box + " of " + ((box != null) ? box.getOrder(): null)
                    + ": " + response.getCode());
        }

    }

    /**
     * Transport for void requests; whatever it throws is wrapped by doVoidRequest.
     */
    public abstract Response sendVoidRequest(VoidShipmentRequest voidRequest, OrderBox orderBox) throws Exception;

    /**
     * Uses the record id stored on the box as the shipment to cancel; the reason is filled in by
     * the request's own setter.
     */
    protected VoidShipmentRequest prepareVoidRequest(@NotNull OrderBox box) {
        VoidShipmentRequest voidRequest = new VoidShipmentRequest();
        voidRequest
                .setRecordedShipmentId(new ShipsuranceOrderBox(box).getTransactionId())
                .setShipmentCancelledReason();
        return voidRequest;
    }

    /**
     * Allows every call here; an override returning false makes insureOrders and voidOrders list
     * the orders as not processed instead of acting on them.
     */
    protected boolean checkLogin() {
        return true;
    }

    /**
     * A box counts as insured exactly when it carries a Shipsurance transaction id, which
     * sendRequest sets and markVoid clears.
     */
    public boolean hasInsuranceMark(@NotNull OrderBox box) {
        return new ShipsuranceOrderBox(box).hasTransactionId();
    }

    /**
     * Clears the record id first, then restores the insured value only if it had been frozen when
     * the box was insured.
     */
    public void markVoid(@NotNull OrderBox box) {
        new ShipsuranceOrderBox(box).setTransactionId(null);
        defrostInsuranceValue(box);
    }

    /**
     * All conditions must hold: the box's effective insurance type names this provider, its
     * effective insured value is nonzero, it has no record id yet, and for the UPS or FedEx
     * providers the value is above 100 USD. E.g. a UPS box worth exactly 100 USD is rejected
     * because the comparison is strict, while a box of another provider worth 50 passes both
     * amount checks.
     */
    boolean shouldInsure(@NotNull OrderBox orderBox) {
        return getInsuranceType().equals(CoreOrderBoxService.getEffectiveInsuranceType(orderBox).toString())
                && CoreOrderBoxService.getEffectiveInsuredValue(orderBox).isNonZero()
                && !alreadyInsured(orderBox)
                && above100usdIfUPS(orderBox)
                && above100usdIfFedEx(orderBox);
    }

    /**
     * True for any provider other than UPS; for UPS the effective value must compare greater than
     * 100 USD.
     */
    private boolean above100usdIfUPS(@NotNull OrderBox orderBox) {
        DBMoney v = CoreOrderBoxService.getEffectiveInsuredValue(orderBox);
        boolean isUPS = DBString.of("UPS").equals(CoreOrderService.getEffectiveShipViaProvider(orderBox.getOrder()));
        return !isUPS || v.compareTo(DBMoney.of("100", "USD")) > 0;
    }

    /**
     * Same test, keyed on the "FedEx" provider name.
     */
    private boolean above100usdIfFedEx(@NotNull OrderBox orderBox) {
        DBMoney v = CoreOrderBoxService.getEffectiveInsuredValue(orderBox);
        boolean isUPS = DBString.of("FedEx").equals(CoreOrderService.getEffectiveShipViaProvider(orderBox.getOrder()));
        return !isUPS || (v.compareTo(DBMoney.of("100", "USD"))) > 0;
    }

    private boolean alreadyInsured(@NotNull OrderBox orderBox) {
        return new ShipsuranceOrderBox(orderBox).hasTransactionId();
    }

    /**
     * Picks one of the four rates of the first matching carrier; when no carrier matches, the
     * result is an unset amount.
     */
    protected DBMoney getRatePer100ForOrderBox(@NotNull OrderBox orderBox) {
        return getRateOrderBoxAndCarrierRates(orderBox, findCarrierRatesForOrderBox(orderBox));
    }

    @Nullable
    private CarrierRates findCarrierRatesForOrderBox(@NotNull OrderBox orderBox) {
        CarrierRates foundCarrierRates = null;
            for (CarrierRates carrierRate : getRates().getRatesPerCarrierSync()) {
                if (isCarrierRatesMatchOrderBox(orderBox, carrierRate)) {
                    foundCarrierRates = carrierRate;
                    break;
                }
            }
        return foundCarrierRates;
    }

    /**
     * Exact, case-sensitive equality between the rate's carrier name and the order's mapped
     * carrier name.
     */
    public boolean isCarrierRatesMatchOrderBox(@NotNull OrderBox orderBox, @NotNull CarrierRates carrierRates) {
        String orderCarrier = getShipsuranceCarrierNameForOrder(orderBox.getOrder());
        boolean carrierRateMatchOrderBox = carrierRates.getCarrierName().equals(orderCarrier);
        return carrierRateMatchOrderBox;
    }

    /**
     * Ship-via names whose carrier name differs from their provider; every other ship via falls
     * back to the provider name.
     */
    private static final Map<String, String> shipViasToCarrierMapping = ImmutableMap.<String, String>builder()
            .put("Mail Innovations", "UPS Mail Innovations")
            .put("UPS OnLine", "UPS")
            .build();
    @NotNull
    public static String getShipsuranceCarrierNameForOrder(@NotNull Order o) {
        // E.g. ship via "UPS OnLine" gives "UPS", "Mail Innovations" gives "UPS Mail Innovations",
        // and any other ship via returns its provider as a string.
        String shipVia = CoreOrderService.getEffectiveShipVia(o).toString();
        String shipViaProvider = CoreOrderService.getEffectiveShipViaProvider(o).toString();
        return shipViasToCarrierMapping.getOrDefault(shipVia, shipViaProvider);
    }

    /**
     * Chooses among four rates by two tests: whether the order's shipping module can track this
     * box and whether the order is domestic. E.g. a trackable international box gets the
     * international tracking rate.
     */
    private DBMoney getRateOrderBoxAndCarrierRates(@NotNull OrderBox orderBox, @Nullable CarrierRates carrierRate) {
        if (carrierRate == null) {
            return DBMoney.of();
        }
        ShipHandlerProvider.getInstance().getShipHandler();
        boolean tracking = CoreShipHandler.getShippingModuleForOrder(orderBox.getOrder()).isOrderBoxTrackable(orderBox);
        boolean domestic = CoreOrderService.isDomestic(orderBox.getOrder());
        DBMoney rate;
        if (tracking) {
            rate = (domestic) ? carrierRate.getDomesticTrackingRate() : carrierRate.getInternationalTrackingRate();
        } else
        {
            rate = (domestic) ? carrierRate.getDomesticNoTrackingRate() : carrierRate.getInternationalNoTrackingRate();
        }
        return rate;
    }

    /**
     * Charges the per-100 rate for each started 100 of insured value. E.g. 250 USD at 1.20 USD per
     * 100: 2.5 rounds up to 3, giving 3.60 USD. An unset value, a currency different from the
     * rate's, or an unset amount during the arithmetic gives an unset cost.
     */
    @Override
    @NotNull
    public DBMoney getInsuranceCost(@NotNull OrderBox orderBox) {
        DBMoney insuredValue = getInsuredValue(orderBox);
        if (!insuredValue.isSet()) {
            return DBMoney.of();
        }
        DBMoney ratePer100 = getRatePer100ForOrderBox(orderBox);
        if (!insuredValue.getCurrency().equals(ratePer100.getCurrency())) {
            return DBMoney.of();
        }

        DBDecimal _100s = insuredValue.divide(DBDecimal.of(100)).getAmount();
        try {
            // Math.ceil on the double: 3.0 stays 3 while 3.01 becomes 4, so any part of 100 is
            // charged in full.
            double integer100sRoundedUp = Math.ceil(_100s.doubleValue());
            return ratePer100.multiply(DBDecimal.of(Double.valueOf(integer100sRoundedUp)));
        } catch (DBUnsetException e) {
            return DBMoney.of();
        }
    }

    /**
     * Connection failures and error responses become ShipsuranceException, which is rethrown
     * together with IllegalStateException as InsureException naming the box and its order. Only an
     * accepted response changes the box; a response that is neither accepted nor error returns
     * normally and leaves it untouched.
     */
    private void sendRequest(@NotNull OrderBox orderBox, RecordShipmentRequest recordShipment) throws InsureException {
        try {
            RecordShipmentResponse response;
            try {
                response = sendRecordShipmentRequest(recordShipment, orderBox);
            } catch (IOException e) {
                throw new ShipsuranceException("Connection error: " + e.getMessage(), e);
            }
            trace.info(getInsuranceType() + " response: " + response.getResponseString());
            if (response.isError()) {
                throw new ShipsuranceException(response.getCode());
            }
            if (response.isAccepted()) {
                trace.info("Submission is accepted with response " + response.getCode() + " record id: " +
                        response.getRecordShipmentId());
                // Storing the record id is what makes alreadyInsured and hasInsuranceMark true for
                // this box afterwards.
                new ShipsuranceOrderBox(orderBox).setTransactionId(response.getRecordShipmentId());
                freezeInsuranceValue(orderBox);
            }
        } catch (ShipsuranceException e) {
            throw new InsureException(getInsuranceType() + " responds with error for " + orderBox + " of " +
                    orderBox.getOrder() + ": " + e.getMessage(), e);
        } catch (IllegalStateException e) {
            throw new InsureException(orderBox + " has following error: " + e.getMessage(), e);
        }
    }

    /**
     * Transport for record requests; IOException is reported as a connection error by sendRequest.
     */
    public abstract RecordShipmentResponse sendRecordShipmentRequest(
            RecordShipmentRequest recordShipment, OrderBox orderBox) throws IOException;

    /**
     * Returns false without sending anything when shouldInsure rejects the box; true means the
     * request went out with no error raised, not necessarily that it was accepted.
     */
    public boolean insure(@NotNull OrderBox orderBox) throws InsureException {
        if (!shouldInsure(orderBox)) {
            return false;
        }
        sendRequest(orderBox, prepareRequest(orderBox));
        return true;
    }

    /**
     * The rate is attached only when it is nonzero, and it must then be in USD or the box is
     * refused with InsureException; otherwise the request carries no rate.
     */
    protected RecordShipmentRequest prepareRequest(@NotNull OrderBox orderBox) throws InsureException {
        RecordShipmentRequest recordShipment;
        try {
            recordShipment = new RecordShipmentRequest()
                    .fillFromOrderBox(orderBox, isUseItemDescriptionForBox());
            DBMoney ratePer100 = getRatePer100ForOrderBox(orderBox);
            if (ratePer100.isNonZero()) {
                if (!ratePer100.isUSD()) {
                    throw new ShipsuranceException("Rate per 100 for this transaction is not in USD. Rate = " + ratePer100);
                }
                recordShipment.setRatePer100(ratePer100.getAmountString());
            }
        } catch (ShipsuranceException e) {
            throw new InsureException(e.getMessage() + " for " + orderBox + ". Box was not insured.", e);
        }
        return recordShipment;
    }

    /**
     * Turns each primary key into its display id through the order buffer and lists them,
     * comma-separated, in one console warning followed by the hint text.
     */
    private void showCancelledOrdersMessage(@NotNull long[] orders, String initialAction, String whatToDoAboutIt) {
        ArrayList<String> orderList = new ArrayList<>();
        for (long trueId : orders) {
            orderList.add(OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(trueId).getId());
        }
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "Shipsurance Warning",
                "The following orders were not " + initialAction + ": " + CoreUtil.join(orderList, ", ") + ". " +
                whatToDoAboutIt
        );
    }

    @NotNull
    @Override
    public String getInsuranceType() {
        return INSURANCE_TYPE_NAME;
    }

    @Override
    public void requestOrderInsurance(long trueId) {
        // One order, always queued: wraps the key into a one-element array with processInQueue set
        // to true.
        insureOrders(new long[] {trueId}, true);
    }

    /**
     * Only carriers that RecordShipmentRequest knows, after the ship-via mapping, can use this
     * insurance.
     */
    @Override
    public boolean canInsuranceBeUsedFor(@NotNull OrderBox orderBox) {
        return RecordShipmentRequest.isKnownCarrier(getShipsuranceCarrierNameForOrder(orderBox.getOrder()));
    }

    @Override
    public DBMoney getInsuredValue(@NotNull OrderBox orderBox) {
        return calculateInsuredValue(orderBox).insuredValue;
    }

    /**
     * Carries the value plus a flag telling callers that shipping was left out because the order
     * has more than one visible box.
     */
    public static class InsuredValueResult {
        public DBMoney insuredValue;
        public boolean shippingAndHandlingCostIsNotIncludedDueToSeveralBoxes = false;
    }

    @NotNull
    public InsuredValueResult calculateInsuredValue(@NotNull OrderBox orderBox) {
        InsuredValueResult r = new InsuredValueResult();
        if (orderBox.getInsuredValue().isNonZero()) {
            r.insuredValue = orderBox.getInsuredValue();
        } else if (isIncludeSubTotalSaleAsInsuredValue()) {
            DBMoney insuredValue = CoreOrderBoxService.getSumOfItemPrices(orderBox);
            if (insuredValue.isSet() && !insuredValue.isZero()) {
                if (isIncludeShippingAndHandlingInInsuranceValue()){
                    DBMoney shipCost = DBMoney.of();
                    // Shipping comes from the box's actual ship cost when it is set and nonzero;
                    // the order's effective shipping and handling is used only when the order has
                    // exactly one visible box. E.g. items at 80 USD, one box and 15 USD shipping
                    // give 95 USD; with two boxes and no actual cost the value stays 80 and the
                    // flag is set.
                    if (orderBox.getActualShipCost().isSet() && !orderBox.getActualShipCost().isZero()) {
                        shipCost = orderBox.getActualShipCost();
                    } else if(orderBox.getOrder().getVisibleBoxesCount() == 1) {
                        shipCost = CoreOrderService.getEffectiveShippingAndHandling(orderBox.getOrder());
                    } else {
                        r.shippingAndHandlingCostIsNotIncludedDueToSeveralBoxes = true;
                    }
                    // An unset ship cost adds nothing and leaves the subtotal as it is.
                    if(shipCost.isSet()) {
                        insuredValue = insuredValue.add(shipCost);
                    }
                }
            } else {
                r.insuredValue = insuredValue;
            }
            r.insuredValue = insuredValue;
        } else {
            r.insuredValue = DBMoney.of();
        }
        return r;
    }

    @NotNull
    @Override
    public DBString getInsuranceValueIndicator(@NotNull OrderBox box) {
        if (box.getInsuredValue().isSet()) {
            return DBString.of();
        } else if (isIncludeSubTotalSaleAsInsuredValue()) {
            DBMoney value = getInsuredValue(box);
            // Throws NullPointerException for a box that has no order.
            Order order = Preconditions.checkNotNull(box.getOrder());
            if ("UPS".equals(getShipsuranceCarrierNameForOrder(order)) && value.isSet() &&
                    value.isUSD() && value.compareTo(DBMoney.of("100", "USD")) <= 0) {
                return DBString.of("Default");
            } else if (CoreOrderService.getEffectiveShipVia(order).equals(DBString.of("FedEx")) && value.isSet() &&
                    value.isUSD() && value.compareTo(DBMoney.of("100", "USD")) <= 0) {
                return DBString.of("Default");
            }
        }
        if (isIncludeSubTotalSaleAsInsuredValue() && isIncludeShippingAndHandlingInInsuranceValue()) {
            return DBString.of("Subtotal + Shipping");
        } else if (isIncludeSubTotalSaleAsInsuredValue()) {
            return DBString.of("Subtotal");
        } else {
            return DBString.of();
        }
    }

    /**
     * Wrapper that reports errors to the console: an InsureException becomes an error message and
     * a false result, so callers only see whether a request went out.
     */
    public boolean insureOrderBox(@NotNull OrderBox orderBox) {
        try {
            return insure(orderBox);
        } catch (InsureException e) {
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                    "Other Messages", "Order Insurance Error", e.getMessage());
        }
        return false;
    }

    /**
     * Copies the effective value onto a box that has no value of its own and sets the
     * "_FR_BOX_INSUREDVALUE" marker so that defrost can undo exactly that copy; a box whose value
     * was set beforehand keeps it and has the marker cleared, so voiding it will not erase that
     * value.
     */
    public void freezeInsuranceValue(@NotNull OrderBox ob) {
        if (!ob.getInsuredValue().isSet()) {
            ob.setInsuredValue(CoreOrderBoxService.getEffectiveInsuredValue(ob));
            ob.setCustom("_FR_BOX_INSUREDVALUE", "1");
        } else {
            ob.setCustom("_FR_BOX_INSUREDVALUE", null);
        }
    }

    /**
     * Resets the value to unset only when the freeze marker is present, then removes the marker,
     * so a second call does nothing.
     */
    public void defrostInsuranceValue(@NotNull OrderBox ob) {
        if (ob.hasCustom("_FR_BOX_INSUREDVALUE")) {
            ob.setInsuredValue(DBMoney.of());
            ob.setCustom("_FR_BOX_INSUREDVALUE", null);
        }
    }

    /**
     * True when the stored default insurance type preference equals this provider's name.
     */
    public boolean isUsedByDefault() {
        return getInsuranceType().equals(
                Preferences.get(RegistryKey.DEFAULT_INSURANCE_TYPE));
    }

    /**
     * Turning this off clears the preference only if it currently names this provider, so another
     * provider's default is left in place.
     */
    public void setUseByDefault(boolean useByDefault) {
        if (useByDefault) {
            Preferences.put(RegistryKey.DEFAULT_INSURANCE_TYPE, getInsuranceType());
        } else {
            if (isUsedByDefault()) {
                Preferences.put(RegistryKey.DEFAULT_INSURANCE_TYPE, "");
            }
        }
    }

    public void setIncludeSubtotalAsInsuranceValue(boolean include) {
        includeSubtotalAsInsuranceValue = include;
    }

    public boolean isIncludeSubTotalSaleAsInsuredValue() {
        return includeSubtotalAsInsuranceValue;
    }

    public void setIncludeShippingAndHandlingInInsuranceValue(boolean include) {
        includeShippingAndHandlingInInsuranceValue = include;
    }

    public boolean isIncludeShippingAndHandlingInInsuranceValue() {
        return includeShippingAndHandlingInInsuranceValue;
    }

    public boolean isUseItemDescriptionForBox() {
        return useItemDescriptionForBox;
    }

    public void setUseItemDescriptionForBox(boolean useItemDescriptionForBox) {
        this.useItemDescriptionForBox = useItemDescriptionForBox;
    }

    /**
     * Returns the rules of the ShipsuranceOrderIssueRules instance built with this provider when
     * it was constructed.
     */
    @Override
    public List<OrderIssueRule> getOrderIssueRules() {
        return shippingModuleRules.getRules();
    }
}
