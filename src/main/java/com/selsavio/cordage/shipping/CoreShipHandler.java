package com.selsavio.cordage.shipping;

import com.google.common.collect.ImmutableCollection;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.model.StatisticsPeerProvider;
import com.selsavio.cordage.network.NetworkManagerProvider;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.orders.CoreOrderRelationService;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderCustomField;
import com.selsavio.cordage.orders.OrderRelation;
import com.selsavio.cordage.orders.OrderRelationType;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.SecondaryLabelModule;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleGeneralImpossibilityException;
import com.selsavio.cordage.plugins.UnknownShippingModule;
import com.selsavio.cordage.printing.JasperForm;
import com.selsavio.cordage.printing.PrintSpool;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers locate the shipping and secondary label modules and drive ship and void.
 * Instances keep the per-module queue of orders waiting to ship.
 */
public class CoreShipHandler {



    @Nullable
    public static SecondaryLabelModule getSecondaryLabelModuleFor(@Nullable String identifier) {
        // Null and empty both mean the form asks for no secondary label.
        if (identifier == null || identifier.length() == 0) {
            return null;
        }
        // Identifiers match ignoring case. The first matching module wins.
        for (SecondaryLabelModule sm : CorePluginManager.getSecondaryLabelModules()) {
            if (sm.getLabelTypeIdentifier().equalsIgnoreCase(identifier)) {
                return sm;
            }
        }
        return null;
    }

    /**
     * If a secondary label is required by targetForm, find the appropriate
     * secondary label module and prepare the order.
     * @param o
     * @param targetForm
     * @throws ShippingModuleGeneralImpossibilityException if no suitable
     *         secondary label module is installed.
     */
    public static void prepareToPrint(@NotNull Order o,
                                      @NotNull JasperForm targetForm)
            throws ShippingModuleGeneralImpossibilityException {
        // A form without a secondary label needs no preparation, so printing goes on.
        final String sl = targetForm.getSecondaryLabel();
        if (sl == null || sl.length() <= 0) {
            return;
        }
        // Find the appropriate label module
        final SecondaryLabelModule slm = getSecondaryLabelModuleFor(sl);
        if (slm == null) {
            // There is no suitable label module installed
            log.warn("No " + sl + " secondary label generator available.");
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                    "Other Messages",
                    "Print Error",
                    "The selected form requires an extra label identified as '" + sl +
                    "', but there is no suitable module installed for this type of label." +
                    "Print cancelled.");
            throw new ShippingModuleGeneralImpossibilityException();
        } else {
            // Signal that this order has been prepared for the secondary label
            String cid = Order.CustomNames.SECONDARY_PREPARE_STAGE_DONE_PREFIX.getName();
            // The flag is per label type: prefix plus identifier, so each label type is prepared
            // once per order.
            cid += sl;
            // A missing flag or any value other than "1" means preparation is still due.
            if ((!o.hasCustom(cid) || !o.getCustom(cid).equals("1"))) {
                // Continue with the locked instance the buffer returns, so the custom is written
                // to that object.
                o = OrderBufferProvider.getInstance().getOrderBuffer()
                        .getAndLockOrder(o);
                try {
                    final boolean res = slm.prepareSecondaryLabelData(o);
                    // The flag is set only on success, so a false result makes the next print try
                    // again.
                    if (res) {
                        o.setCustom(cid, "1");
                    }
                } finally {
                    // The lock is released even when preparation throws.
                    OrderBufferProvider.getInstance().getOrderBuffer().releaseOrderLock(o);
                }
            }
        }
    }
    // Ship system stuff -------------------------------------------------------

    @NotNull
    public static String[] getAvailableShipSystems() {
        ArrayList<String> res = new ArrayList<>(1);
        Iterator<ShippingModule> ism = CorePluginManager.shippingModuleIterator();
        while (ism.hasNext()) {
            ShippingModule next = ism.next();
            res.addAll(Arrays.asList(next.getShipVias()));
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Determines whether the given Order is ready to ship and if it is,
     * enqueues it.
     * Makes sure that the given order is set to ship as well.
     * Fires OrderWillShipNotification.
     * @param o the Order to attempt to ship.
     * @throws PrepareToShipHardException if the order has an unknown ShipVia
     *         configuration or the shipping module reports that it can never
     *         be shipped. The MessageConsole has a message for an unknown ShipVia.
     * @throws PrepareToShipSoftException if the shipping module could not
     *         verify the order.
     */
    public static void prepareOrderToShip(@NotNull Order o)
            throws PrepareToShipHardException, PrepareToShipSoftException {
        // The notification goes out before any check, so listeners see it even for orders that are
        // then not enqueued.
        notifyOrderWillShip(o);
        // A missing ship via is reported on the console and ends quietly, without an exception.
        if (!validateShipVia(o)) {
            return;
        }
        final ShippingModule sm = validateShippingModule(o);
        // The order is marked to ship before verification, so an impossible order can be unmarked
        // again in validateOrderWithShippingModule.
        markOrderToShip(o);
        validateOrderWithShippingModule(o, sm);
        // Reached only when every check passed.
        enqueueOrderForShipping(o);
    }

    static void notifyOrderWillShip(@NotNull Order o) {
        NotificationCenter.defaultCenter().postNotification("OrderWillShipNotification",
                                                            o.getTrueIdLong());
    }

    static boolean validateShipVia(@NotNull Order o) {
        if (!CoreOrderService.getEffectiveShipVia(o).isEmpty()) {
            return true;
        }
        // Add a message in the messageconsole
        MessageConsoleProvider.getInstance().getMessageConsole()
                     .addMessage("Shipping Warnings", "Shipping errors",
                                 "Missing ship via for " + o + ".", true);
        // Without a ship via, don't enqueue
        return false;
    }
    static void markOrderToShip(@NotNull Order o) {
        // Set order to ship and mark as ready
        if (!o.hasShipped()) {
            // Shipped orders keep their state. Only unshipped ones are flagged.
            CoreOrderService.setToShip(o, true, false);
        }
    }
    @NotNull
    static ShippingModule validateShippingModule(@NotNull Order o)
            throws PrepareToShipHardException {
        final ShippingModule sm = getShippingModuleForOrder(o);
        // The unknown module stands for "no module matches", which can never succeed, so this is a
        // hard failure.
        if (sm.isUnknown()) {
            // Add a message in the messageconsole
            MessageConsoleProvider.getInstance().getMessageConsole()
                         .addMessage("Shipping Warnings", "Shipping errors", o +
                            " has an unknown Ship Via setting. Please make " +
                            "the appropriate selection by double clicking " +
                            "the order and adjusting the Ship Via field.", true);
            // Without a known ship module, don't enqueue
            throw new PrepareToShipHardException();
        }
        return sm;
    }
    static void enqueueOrderForShipping(@NotNull Order o) {
        ShipHandlerProvider.getInstance().getShipHandler().enqueue(o.getTrueIdLong());
    }

    static void validateOrderWithShippingModule(@NotNull Order o,
                                                @NotNull ShippingModule sm)
            throws PrepareToShipSoftException, PrepareToShipHardException {
        try {
            // False means the order may pass later once fixed: a soft failure, and the ship flag
            // stays set.
            if (!sm.verifyAndMakeWarnings(o)) {
                // If we can't verify order with ship module, don't enqueue
                throw new PrepareToShipSoftException();
            }
        } catch (ShippingModuleGeneralImpossibilityException e) {
            // Order can't be fixed
            CoreOrderService.setToShip(o, false, false);
            PrepareToShipHardException pe = new PrepareToShipHardException();
            pe.initCause(e);
            throw pe;
        }
    }


    /**
     * Without block, returns false at once if another holder has the lock. True means the order
     * was handled under the lock, or had already shipped, not that it was enqueued.
     */
    public static boolean setToShip(long trueid, boolean block) {
        final CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();
        Order o = buffer.getOrderByPK(trueid);
        if (o == null) {
            return false;
        }
        if (o.hasShipped()) {
            return true;
        }
        if (!block && !buffer.tryGetOrderLock(o)) {
            return false;
        }
        if (block) {
            // Blocking mode waits for the lock and continues with the instance the buffer returns.
            o = buffer.getAndLockOrder(o);
        }
        try {
            prepareOrderToShip(o);
        } catch (PrepareToShipHardException | PrepareToShipSoftException e) {
            // Failures are already on the console or leave the order unqueued, and the caller
            // still gets true.
            return true;
        } finally {
            buffer.releaseOrderLock(o);
        }
        return true;
    }
    /** Per module, the orders handed to its queue and not yet shipped: setQueue replaces the module's queue. */
    private final Map<ShippingModule, Set<Long>> waiting = new HashMap<>();

    /**
     * Synchronized because the waiting map and its sets are shared between callers.
     */
    public synchronized void enqueue(final long orderid) {
        final CoreOrderBuffer buffer = OrderBufferProvider.getInstance().getOrderBuffer();
        final ShippingModule module = getShippingModuleForOrder(buffer.getOrderByPK(orderid));
        // LinkedHashSet keeps first-enqueue order and drops duplicates, so a re-enqueued id keeps
        // its place.
        final Set<Long> ids = waiting.computeIfAbsent(module, m -> new LinkedHashSet<>());
        // Prune ids whose order is gone, already shipped or no longer set to ship before the queue
        // is republished.
        ids.removeIf(id -> {
            Order o = buffer.getOrderByPK(id);
            return o == null || o.hasShipped() || !o.hasToShip();
        });
        ids.add(orderid);
        // The module always receives the full current list, which replaces its previous queue.
        module.getQueueBuilder().setQueue(ids.stream().mapToLong(Long::longValue).toArray());
    }
    public void handleShippedOrder(@NotNull Order o, final boolean sampleLabel) {
        processShippedOrder(o, sampleLabel);
    }
    public void handleVoidOrder(@NotNull Order o) {
        voidOrder(o);
    }
    // statics -----------------------------------------------------------------
    private static Logger trace = Logger.getLogger("trace");
    private static final Logger log = Logger.getLogger(CoreShipHandler.class);

    /**
     * Returns the single ShippingModule that has the given ship via, or null if
     * the ship via is empty or no module has it.
     * @param shipVia
     * @return the ShippingModule, or null.
     * @throws AssertionError if more than one module has the ship via.
     */
    @Nullable
    public static ShippingModule getPrimaryShippingModuleFor(@NotNull DBString shipVia) {
        // An empty ship via never matches a module.
        if (shipVia.isEmpty()) {
            return null;
        }
        ShippingModule res = null;
        for (ShippingModule sm : CorePluginManager.getShippingModules()) {
            if (sm.hasShipVia(shipVia.toString())) {
                // Two modules claiming one ship via is treated as a broken setup, not resolved by
                // picking one.
                if (res != null) {
                    throw new AssertionError("Multiple ship modules for " +
                                             shipVia + ".");
                }
                res = sm;
            }
        }
        return res;
    }
    /**
     * Returns the ShippingModule belonging to the effective ShipVia of the order.
     * <p>
     * For an order that has not shipped, the module with the ship via is used,
     * falling back to a module with a matching legacy ship name.
     * </p><p>
     * For a shipped order, the first module that has the ship via (or a matching
     * legacy ship name) and can make a label for the order is used.
     * </p><p>
     * In all other cases UnknownShippingModule is returned.
     * </p>
     * @param o
     * @return the ShippingModule, never null.
     */
    @NotNull
    public static ShippingModule getShippingModuleForOrder(@NotNull Order o) {
        final DBString shipVia = CoreOrderService.getEffectiveShipVia(o);
        if (shipVia.isEmpty()) {
            // Order doesn't have a ship via, return UnknownShipModule
            return UnknownShippingModule.getInstance();
        }
        // Unshipped orders take the single owner of the ship via. Duplicate owners raise the
        // AssertionError from getPrimaryShippingModuleFor.
        if (!o.hasShipped()) {
            // Attempt to find a module based on ship via.
            ShippingModule res = getPrimaryShippingModuleFor(shipVia);
            if (res != null) {
                return res;
            }
            // Preliminary stuff failed, search legacy ship type names.
            for (ShippingModule sm : CorePluginManager.getShippingModules()) {
                if (CoreUtil.stringMatch(shipVia.toString(""),
                                           sm.getLegacyShipNames())) {
                    return sm;
                }
            }
        } else {
            // Shipped orders need a module that can still make the label. Module order decides
            // between several matches.
            for (ShippingModule sm : CorePluginManager.getShippingModules()) {
                if ((sm.hasShipVia(shipVia.toString()) ||
                     CoreUtil.stringMatch(shipVia.toString(""),
                                            sm.getLegacyShipNames())) &&
                    sm.canMakeLabelFor(o)) {
                    return sm;
                }
            }
        }
        // No module supports the ship via, so return UnknownShipModule.
        return UnknownShippingModule.getInstance();
    }


    public static boolean shipOrderAndWait(@NotNull Order o) {
        boolean res = false;
        final ShippingModule module = getShippingModuleForOrder(o);
        if (module.isUnknown()) {
            return res;
        }
        notifyOrderWillShip(o);
        final CoreOrderBuffer orderBuffer = OrderBufferProvider.getInstance()
                .getOrderBuffer();
        // The lock is held for the whole ship call, including the shipped or void handling.
        o = orderBuffer.getAndLockOrder(o);
        try {
            CoreOrderService.setToShip(o, true, false);
            if (module.shipImpl(o)) {
                res = true;
                ShipHandlerProvider.getInstance().getShipHandler().handleShippedOrder(o,
                              module.isTestMode());
            } else {
                ShipHandlerProvider.getInstance().getShipHandler().handleVoidOrder(o);
            }
        } catch (Exception e) {
            log.error(e, e);
            ShipHandlerProvider.getInstance().getShipHandler().handleVoidOrder(o);
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(
                    o,o + " could not be shipped. " +
                    formatCouldNotShipReason(e));
        } finally {
            orderBuffer.releaseOrderLock(o);
        }
        return res;
    }

    public static void voidOrderAndWait(@NotNull Order o) {
        final ShippingModule module = getShippingModuleForOrder(o);
        if (module.isUnknown()) {
            return;
        }
        final CoreOrderBuffer orderBuffer = OrderBufferProvider.getInstance()
                .getOrderBuffer();
        o = orderBuffer.getAndLockOrder(o);
        try {
            // The notification and void handling run only after voidImpl succeeds. A VoidException
            // leaves the order as it was.
            module.voidImpl(o);
            // third-party insurance is voided with the shipment
            NotificationCenter.defaultCenter().postNotification("OrderWillVoidNotification", o.getTrueIdLong());
            ShipHandlerProvider.getInstance().getShipHandler().handleVoidOrder(o);
        } catch (VoidException e) {
            log.error(e, e);
            MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(
                    o,o + " could not be voided. " + e.getMessage());
        } finally {
            orderBuffer.releaseOrderLock(o);
        }
    }

    @NotNull
    public static String formatCouldNotShipReason(@Nullable Exception e) {
        if (e == null) {
            return "";
        }
        String res = e.getMessage();
        if (res == null) {
            return "";
        }
        if (res.endsWith(".")) {
            return res;
        } else {
            return "(" + res + ").";
        }
    }

    /**
     * Based solely on the order, processes the order. Taken care of are
     * <ul> <li>setting the shipped boolean
     *      <li>removing editable
     *      <li>processing combined child orders
     *      <li>firing notifications
     *      <li>logging
     *      <li>notify network statistics (if not test mode)
     * </ul>
     * @param o
     * @param sampleLabel
     */
    public static void processShippedOrder(@NotNull Order o, final boolean sampleLabel) {
        // Make it official
        CoreOrderService.setToShip(o, false, true);
        // Do the immediate consequences
        o.setShipped(true);
        o.setEditable(false);
        // Ship time is stored in whole seconds. For example, 12345678 ms gives 12345.
        o.setShipTime(DBLong.of(new Date().getTime() / 1000));
        // Mark as sample label if necessary
        o.setTestMode(sampleLabel);
        // Note some things
        final ShippingModule shipModule = CoreOrderService.getShippingModule(o);
        String shippedWithAccount = shipModule.getActiveAccount().getDescription();
        o.setShippedWithAccount(DBString.of(shippedWithAccount));
        // Cooperate with 3rd party code
        processShippedOrderThirdparty(o, sampleLabel);
        // Child orders:
        processChildOrders(o, sampleLabel);
        // Put it in the print spool
        if (!Preferences.getInstance().noAutoPrint()) {
            // Only the order id is spooled.
            PrintSpool.addOrder(o.getTrueIdLong());
        }
        // Log the full shipping data
        String tracks = "";
        // Every id ends with a comma, for example "A,B," for two boxes.
        for (OrderBox box : o.getBoxes()) {
            tracks += CoreOrderBoxService.getEffectiveTrackingNumber(box) + ",";
        }
        trace.info(o + " shipped with " + CoreOrderService.getEffectiveShipVia(o) + "/" +
                   CoreOrderService.getEffectiveShipType(o) + ", tracking number(s): " + tracks);
        // Update statistics if required.
        if (!sampleLabel) {
            // One statistics entry per box, and none for sample labels.
            for (OrderBox box : o.getBoxes()) {
                StatisticsPeerProvider.getInstance().getStatisticsPeer().doLogLabelCreation(
                        NetworkManagerProvider.getInstance().getNetworkManager().getCurrentNodeId(),
                        CoreOrderService.getEffectiveShipVia(o).toString(),
                        CoreOrderService.getEffectiveShipType(o).toString(),
                        box.getShipCostWithOrderFallback());
            }
        }

        // Maybe this address has been verified?
        if (shipModule.getDebugName().equalsIgnoreCase("Express 1 Shipping Module 1") || shipModule.getDebugName().equalsIgnoreCase("Stamps.com Shipping Module 1")) {
            o.getShippingAddress().setValidated(DBBoolean.of(true));
            o.getFromAddress().setValidated(DBBoolean.of(true));
        } else if (shipModule.getDebugName().equalsIgnoreCase("UPS OnLine Shipping Module V1")) {
            PluginManagerProvider.getInstance().getPluginManager();
            // Check if address validation is enabled
            final ShippingModule upsonline = (ShippingModule) CorePluginManager.getPluginById("UPS OnLine Shipping Module V1");
            // A missing or non-"true" setting leaves the addresses as they were.
            if (Boolean.valueOf(upsonline.getSetting("address validation"))) {
                o.getFromAddress().setValidated(DBBoolean.of(true));
                o.getShippingAddress().setValidated(DBBoolean.of(true));
            }

        } else if (shipModule.getDebugName().equalsIgnoreCase("FedEx API Shipping Module V1")) {
            PluginManagerProvider.getInstance().getPluginManager();
            // Check if address validation is enabled
            final ShippingModule fedex = (ShippingModule) CorePluginManager.getPluginById("FedEx API Shipping Module V1");
            if (Boolean.valueOf(fedex.getSetting("FEDEX_ADVANCE_ADDRESS_VALIDATION_MODE"))) {
                o.getFromAddress().setValidated(DBBoolean.of(true));
                o.getShippingAddress().setValidated(DBBoolean.of(true));
            }
        }

        // Tell the client application
        NotificationCenter.defaultCenter().postNotification("OrderDidShipNotification",
                o.getTrueIdLong());
    }

    private static void processShippedOrderThirdparty(Order o, boolean sampleLabel) {
        PluginManagerProvider.getInstance().getPluginManager();
        Iterator<Plugin> plugins = CorePluginManager.pluginIterator();
        while (plugins.hasNext()) {
            final Plugin p = plugins.next();
            // Any plugin that implements OrderShippedProcessor sees every shipped order, sample
            // labels included.
            if (OrderShippedProcessor.class.isAssignableFrom(p.getClass())) {
                final OrderShippedProcessor preparator =
                        (OrderShippedProcessor) p;
                preparator.processShippedOrder(o, sampleLabel);
            }
        }
    }

    private static void processChildOrders(@NotNull Order o, boolean sampleLabel) {
        // Only COMBINE children ship with the parent. Each child runs the full shipped processing,
        // its own children included.
        for (OrderRelation childRelation : o.getChildRelations()) {
            if (childRelation.getRelationType().equals(OrderRelationType.COMBINE)) {
                Order child = CoreOrderRelationService.getEffectiveChild(childRelation);
                child = OrderBufferProvider.getInstance().getOrderBuffer()
                        .getAndLockOrder(child);
                // A child the buffer cannot return is skipped.
                if (child == null) {
                    continue;
                }
                try {
                    processShippedOrder(child, sampleLabel);
                } finally {
                    OrderBufferProvider.getInstance().getOrderBuffer()
                            .releaseOrderLock(child);
                }
            }
        }
    }

    /**
     * Voids the given order.
     * <ul>
     *   <li>Updates the Order so that Shipped becomes false and Editable is
     *   directly set to true. Also, ShippedWithAccount, ActualShipCost and
     *   ShipTime are cleared and TestMode is set to false.</li>
     *   <li>Clears ActualShipCost of all the boxes as well.</li>
     *   <li>Marks the tracking numbers as voided.</li>
     *   <li>Removes secondary prepare stage done customs.
     *   <li>Voids all combined child orders.
     * </ul>
     * @param o
     */
    public static void voidOrder(@NotNull Order o) {
        String tracks = "";
        // Invisible boxes are removed first, so the log and the cost reset cover only the
        // remaining boxes.
        o.removeInvisibleBoxes();
        for (OrderBox box : o.getBoxes()) {
            tracks += CoreOrderBoxService.getEffectiveTrackingNumber(box) + ",";
        }
        trace.info("Voiding " + o + " with " + o.getShipVia() + "/" + o.getShipType() +
                   ", tracking number(s): " + tracks);

        // Mark the tracking numbers as voided
        CoreOrderService.markTrackingNumbersAsVoided(o);

        // Get rid of secondary prepare stage done customs.
        ImmutableCollection<OrderCustomField> m = o.getCustomMap();
        for (OrderCustomField cf : m) {
            if (cf.getName().toString("").startsWith(
                    Order.CustomNames.SECONDARY_PREPARE_STAGE_DONE_PREFIX.getName())) {
                // Clearing these flags makes prepareToPrint run the secondary label preparation
                // again after a re-ship.
                o.setCustom(cf.getName().toString(), null);
            }
        }

        // Make Order unshipped again
        CoreOrderService.setToShip(o, false, false);
        o.setShipped(false);
        o.setEditable(true);
        o.setShippedWithAccount(DBString.of());
        o.setActualShipCost(DBMoney.of());
        o.setTestMode(false);
        o.setShipTime(DBLong.of());

        // Make boxes unshipped again
        for (int i = 0; i < o.getBoxes().length; i++) {
            final OrderBox box = o.getBox(i);
            box.setActualShipCost(DBMoney.of());
        }

        // Try to do child orders
        voidChildOrders(o);
    }

    private static void voidChildOrders(@NotNull Order o) {
        for (OrderRelation childRelation : o.getChildRelations()) {
            if (childRelation.getRelationType().equals(OrderRelationType.COMBINE)) {
                // Mirrors processChildOrders: only COMBINE children are voided, each under its own
                // lock.
                Order child = CoreOrderRelationService.getEffectiveChild(childRelation);
                child = OrderBufferProvider.getInstance().getOrderBuffer()
                        .getAndLockOrder(child);
                if (child == null) {
                    continue;
                }
                try {
                    voidOrder(child);
                } finally {
                    OrderBufferProvider.getInstance().getOrderBuffer()
                            .releaseOrderLock(child);
                }
            }
        }
    }

}
