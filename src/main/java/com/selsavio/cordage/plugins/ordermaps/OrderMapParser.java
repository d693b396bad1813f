/*
 * Builds Order objects from rows of one or more table sources, using the map's table of link
 * destinations to column names. A prepare method loads that table, checks that each source has the
 * mapped columns and wraps each source with its own row cursor. Each _nextOrder call drains the
 * first source that still has rows, and groups consecutive rows that share a primary id into one
 * order. The first row of a group supplies the header, the addresses and a single box, while every
 * row of the group adds items to that box. The fields orderMap, sources and rangeStart are shared
 * by all these steps, so a prepare method must run before any order is read, and resetImport
 * rewinds the cursors.
 */
package com.selsavio.cordage.plugins.ordermaps;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.OrderFileImporter;
import com.selsavio.cordage.data.OrderImporterSource;
import com.selsavio.cordage.mapwizard.LinkDestination;
import com.selsavio.cordage.mapwizard.RSMap;
import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.model.ContainerBufferProvider;
import com.selsavio.cordage.model.NullContainerBufferException;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ParseError;
import com.selsavio.cordage.tablestorage.CSVParser;
import com.selsavio.cordage.tablestorage.NoSuchRowException;
import com.selsavio.cordage.tablestorage.TableColumn;
import com.selsavio.cordage.tablestorage.TableSource;
import com.selsavio.cordage.tablestorage.UndefinedColumnException;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.OrderAddress;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderMapParser extends OrderFileImporter {
    private static Logger log = Logger.getLogger(OrderMapParser.class);

    /**
     * Used as the default for boolean-like links, so an unmapped link or a null cell goes through
     * checkTrue as false.
     */
    private static final String FALSE = "false";

    /**
     * Wraps a table source and tracks the current row being imported from it.
     */
    protected class SourceWrapper {
        /** Keeps track of the current row that has been imported */
        private int currentRow = 0;
        /**
         * Captured once from the source, and isAllNull scans these column names on every row to
         * detect blank lines.
         */
        private final List<TableColumn> columns;
        @Nullable
        public TableSource source;

        /**
         * Reads the columns right away, which is why both prepare methods reject a null source
         * before they reach this constructor.
         */
        private SourceWrapper(TableSource source) {
            this.columns = source.getColumns();
            this.source = source;
        }
    }

    /**
     * Supplies the column mapping, the repeat item columns, the weight units, the time format, the
     * name and the flags used while parsing.
     */
    protected final OrderMap map;
    /**
     * A value of -1 turns id generation off; any other value is the next number given to a row
     * whose primary id is empty.
     */
    protected int rangeStart = -1;
    /**
     * Stays null until prepareWithSource or prepareWithSources runs, and isLinked and every row
     * read depend on it.
     */
    private Map<LinkDestination, String> orderMap;
    /**
     * Starts empty, so getTotalWork returns -1 and _nextOrderWithExceptions throws
     * IllegalStateException until a prepare method has run.
     */
    @NotNull
    private List<SourceWrapper> sources = new ArrayList<>();

    public OrderMapParser(OrderMap map) {
        this.map = map;
    }

    @Override
    public boolean startImport(@Nullable OrderImporterSource orderImporterSource, boolean automatic) {
        // Only CSV maps go through the superclass start-up, and a failure there ends the import at
        // once.
        if (map.getSourceType() == RSMap.MapType.CSV) {
            if (!super.startImport(orderImporterSource, automatic)) {
                return false;
            }
        }
        //If primary is not mapped, check for range.
        if (map.getOrderDataMap().get(OrderMap.PRIMARY_ID) == null) {
            // With no primary id column, ids must come from a range; for example a range start of
            // 1000 gives the first id-less row the id "1000". A start of -1 means no range is set,
            // so the import can't proceed.
            rangeStart = orderImporterSource.getRangeStart();
            if (rangeStart == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Refreshes orderMap from the map and checks every source against it in list order; that list
     * order is also the order in which the sources are later drained. An empty list or a null
     * element throws, while a missing column is reported to the console and the method returns
     * false.
     */
    protected boolean prepareWithSources(List<TableSource> sources) {
        if (sources.isEmpty()) {
            throw new IllegalArgumentException("Empty sources.");
        }
        this.orderMap = map.getOrderDataMap();

        List<SourceWrapper> wrappers = new ArrayList<>(sources.size());
        for (TableSource source : sources) {
            if (source == null) {
                throw new IllegalArgumentException("Null source.");
            }
            try {
                verifyColumnsExist(source, this.orderMap);
            } catch (UnresolvedLinkException e) {
                showImportError(e);
                return false;
            }
            wrappers.add(new SourceWrapper(source));
        }
        // The field is replaced only after every source has passed the check, so a failure part
        // way keeps the previous source list.
        this.sources = wrappers;
        return true;
    }

    /**
     * Single-source form of prepareWithSources; it applies the same null check and column check
     * and wraps the source in a one-element list.
     */
    protected boolean prepareWithSource(TableSource source) {
        if (source == null) {
            throw new IllegalArgumentException("Null source.");
        }
        this.orderMap = map.getOrderDataMap();

        try {
            verifyColumnsExist(source, orderMap);
        } catch (UnresolvedLinkException e) {
            showImportError(e);
            return false;
        }
        this.sources = Arrays.asList(new SourceWrapper(source));
        return true;
    }

    @Nullable
    protected SourceWrapper getFirstSource() {
        // Returns null while nothing has been prepared.
        if (!this.sources.isEmpty()) {
            return this.sources.get(0);
        }
        return null;
    }

    @Override
    public boolean resetImport() {
        // Only the row cursors are rewound; rangeStart keeps its value, so ids generated after a
        // reset continue from where they stopped.
        for (SourceWrapper s : this.sources) {
            s.currentRow = 0;
        }
        return true;
    }

    @Override
    public int getTotalWork() {
        // Returns -1 as "unknown" when nothing is prepared; otherwise it returns the sum of the
        // row counts of all sources.
        if (this.sources.isEmpty()) {
            return -1;
        }
        int totalRows = 0;
        for (SourceWrapper s : this.sources) {
            totalRows += s.source.getNumberOfRows();
        }
        return totalRows;
    }

    @Override
    public String getName() {
        return this.map.getName();
    }

    @Override
    protected Order _nextOrder() {
        // The four checked parse and lookup exceptions are shown on the console and turned into
        // null, which callers can't tell apart from the end of the data. IllegalStateException and
        // errors still propagate.
        try {
            return _nextOrderWithExceptions();
        } catch (UndefinedColumnException | NoSuchRowException | ParseError | NullContainerBufferException e) {
            showImportError(e);
            return null;
        }
    }

    protected void showImportError(Exception e) {
        showImportError(e, e.getMessage());
    }

    protected void showImportError(Exception e, String message) {
        // Logs the full exception, then posts the message under an "Import Error" heading prefixed
        // with the map name.
        log.error(e, e);

        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Import Error",
                "(" + (this.map != null ? this.map.getName() : "Unknown map") +
                        "):",
                message, true);
    }


    /**
     * Obtains next Order object for our table source.
     *
     * @return Order if available, otherwise null.
     */
    protected Order _nextOrderWithExceptions() throws UndefinedColumnException, NoSuchRowException, ParseError, NullContainerBufferException {
        // Calling this before a prepare method fails here rather than returning null.
        if (this.sources.isEmpty()) {
            throw new IllegalStateException("No sources.");
        }
        Order o = null;
        // Picks the first source that still has rows, so sources are read one after another. A
        // null here means every source is used up.
        SourceWrapper s = getSourceWrapper();
        if (s == null) {
            return null;
        }

        //Keep track of current row.
        while (s.source.getNumberOfRows() == -1 || s.currentRow < s.source.getNumberOfRows()) {
            // Blank padding rows are skipped without closing the order being built, so a group can
            // span blank lines.
            if (isAllNull(s)) {
                s.currentRow++;
                continue;
            }

            // The id is read from every row because a change in id is what ends the current group.
            DBString orderId = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.PRIMARY_ID);
            // Example: for rows with ids A, A, B, row 0 creates order A, row 1 adds its items, and
            // row 2 returns A without advancing currentRow, so the next call starts at B. An empty
            // id also closes an open order, so each generated-id row becomes its own order.
            if (o != null && (orderId.isEmpty() || !orderId.toString().equals(o.getId()))) {
                // The label joins the map name with the source kind, so a CSV map named "Shop"
                // gives "Shop CSV".
                o.setSource(DBString.of(this.map.getName() + " " + (this.map.isCSV() ? "CSV" : "ODBC")));
                return o;
            }


            // Example: with rangeStart 1000 the row gets "1000" and the field becomes 1001. The
            // preference then stores 1001, the next unused number.
            if (orderId.isEmpty() && this.rangeStart > -1) {
                orderId = DBString.of(Integer.toString(this.rangeStart++));
                Preferences.getInstance().setGenerateOrderNumberCurrent(this.rangeStart);
            }

            // Without a mapped id or a range there is no way to name the order, so the row is
            // rejected.
            if (orderId.isEmpty()) {
                throw new CSVCellException(s.currentRow, this.orderMap, OrderMap.PRIMARY_ID, "Required cell is unavailable.");
            }

            // Only the first row of a group creates the order; the header, address and box fields
            // of later rows in the group are never read.
            if (o == null) {
                o = createOrder(orderId, s);
            }

            // Each row can carry several item column groups, one per repeat index; fillInNewItem
            // skips any group that has no data.
            int numberOfItems = this.map.getMaxRepeats(OrderMap.itemDataFields);
            for (int item = 0; item < numberOfItems; item++) {
                fillInNewItem(o, s.source, s.currentRow, item);
            }

            //Increment current row.
            s.currentRow++;
        }
        // Reached when the source has no rows left; the result is null when every remaining row of
        // this source was blank.
        if (o != null) {
            o.setSource(DBString.of(this.map.getName() + " " + (this.map.isCSV() ? "CSV" : "ODBC")));
        }
        return o;
    }

    @Nullable
    private SourceWrapper getSourceWrapper() {
        // A row count of -1 is treated as "rows may remain", the same test the main loop uses.
        for (SourceWrapper s : this.sources) {
            if (s.source.getNumberOfRows() == -1 || s.currentRow < s.source.getNumberOfRows()) {
                return s;
            }
        }
        return null;
    }

    /**
     * Creates an Order object from the current row of the table source.
     *
     * @param orderId the order id.
     * @param s       the table source wrapper.
     * @return the created order.
     */
    private Order createOrder(DBString orderId, SourceWrapper s) throws UndefinedColumnException, ParseError, NoSuchRowException, NullContainerBufferException {
        Order o;
        // Runs on the first row of a group. It fills the header fields, then the billing address
        // and then the shipping address, builds the one box and attaches it to the order. The box
        // must be attached before the caller adds items, because fillInNewItem puts every item
        // into box 0.
        o = new Order();

        o.setId(orderId.toString());
        fillInOrderNumber(o, s);
        fillInOrderData(o, s.source, s.currentRow);
        fillInBillingAddress(o, s.source, s.currentRow);
        // A false result means the map uses the billing address when there is no shipping address,
        // so a clone of the billing address takes its place.
        if (!fillInShipAddress(o, s.source, s.currentRow)) {
            o.setShippingAddress(o.getBillingAddress().clone());
        }

        OrderBox b = new OrderBox();
        // An unmapped description gives an empty DBString rather than null.
        DBString description = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.MERCHANDISE_DESCRIPTION);
        b.getShipOptions().setGeneralDescription(description);
        fillInDeclaredValue(b, s);
        fillInInsuredValue(b, s);

        //saturday delivery is in orderData.
        b.getShipOptions().setShipperRelease(
                DBBoolean.of(checkTrue(getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap, OrderMap.SHIPPER_RELEASE, FALSE))));
        // Confirmation comes from three separate links; determineDeliveryConfirmationType sets
        // their precedence.
        b.getShipOptions().setConfirmationType(determineDeliveryConfirmationType(s));
        // The COD flag defaults to false when the link is unmapped or the cell is null.
        b.getShipOptions().setCod(
                checkTrue(getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap, OrderMap.COD, FALSE)));
        // The amount is parsed even when the COD flag is false.
        fillInCODAmount(b, s);
        b.getShipOptions().setCodAcceptablePayment(
                getCodType(getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.COD_TYPE)));

        // The weight is set only when the override cell is non-empty; otherwise the box keeps its
        // default.
        fillInOverrideWeight(b, s);
        fillInContainer(b, s);
        DBString packageType = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.PACKAGE_TYPE);
        b.setPackageType(packageType);
        DBString trackingNumber = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.TRACKING_NUMBER);
        b.setTrackingNumber(trackingNumber);

        DBString refrence1 = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.REFERENCE_1);
        // Reference slots are zero-based: REFERENCE_1 goes to slot 0 and REFERENCE_2 to slot 1.
        o.setReference(0, refrence1);
        DBString refrence2 = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.REFERENCE_2);
        o.setReference(1, refrence2);
        DBString CustomTermsAndConditions = getLinkedValue(s.source, s.currentRow, this.orderMap,
                OrderMap.CUSTOM_TERMS_AND_CONDITIONS);
        o.setCustomTermsAndConditions(CustomTermsAndConditions);
        // Attached last, after all box fields are set; items are added to this box afterwards by
        // the caller.
        o.addBox(b);
        setNumericCustomFields(o, s);
        return o;
    }

    private boolean isAllNull(SourceWrapper s) throws NoSuchRowException, UndefinedColumnException {
        //Verify we don't have a blank line in between, spreadsheets are sometimes padded with blank lines.
        for (TableColumn aColumn : s.columns) {
            // Every source column is checked, not only the mapped ones, so a row whose text sits
            // in an unmapped column still counts as non-blank.
            String v = s.source.getValue(s.currentRow, aColumn.name);
            if (v != null && !v.trim().equals("")) {
                return false;
            }
        }
        return true;
    }

    private void fillInOrderNumber(Order o, SourceWrapper s) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Unmapped or empty leaves the order number unset.
        DBString orderNb = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.NUMERIC_ID);
        if (!orderNb.isEmpty()) {
            // Dashes and spaces are removed first; for example "12-345 6" becomes "123456" and
            // parses to 123456. Values such as "12.5", or any value beyond the long range, fail
            // and are reported for that cell.
            String num = orderNb.toString().replaceAll("[- ]", "");
            long nbr;
            try {
                nbr = Long.parseLong(num);
            } catch (NumberFormatException e) {
                throw new CSVCellException(s.currentRow, this.orderMap, OrderMap.NUMERIC_ID, "Expected a number but found '" + orderNb + "'.");
            }
            o.setOrderNumber(DBLong.of(nbr));
        }
    }

    private void fillInDeclaredValue(OrderBox b, SourceWrapper s) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Passes null, not "", when the link is unmapped or the cell is null, so an absent value
        // reaches fromStringGuessCurrency as null.
        String declaredValue = getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap, OrderMap.DECLARED_VALUE, null);
        try {
            b.setDeclaredValue(DBMoney.fromStringGuessCurrency(declaredValue));
        } catch (NumberFormatException e) {
            throw new CSVCellException(s.currentRow, this.orderMap, OrderMap.DECLARED_VALUE,
                    "Expected a number but found '" + declaredValue + "'.");
        }
    }

    private void fillInInsuredValue(OrderBox b, SourceWrapper s) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Uses the same null default and error reporting as the declared value.
        String insuredValue = getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap, OrderMap.INSURED_VALUE, null);
        try {
            b.setInsuredValue(DBMoney.fromStringGuessCurrency(insuredValue));
        } catch (NumberFormatException e) {
            throw new CSVCellException(s.currentRow, this.orderMap, OrderMap.INSURED_VALUE,
                    "Expected a number but found '" + insuredValue + "'.");
        }
    }

    private void fillInCODAmount(OrderBox b, SourceWrapper s) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Defaults to "" rather than null, unlike the declared and insured values; the cause is
        // kept on the reported exception.
        String codAmount = getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap, OrderMap.COD_AMOUNT, "");
        try {

            b.getShipOptions().setCodAmount(DBMoney.fromStringGuessCurrency(codAmount));
        } catch (NumberFormatException e) {
            CSVCellException ce = new CSVCellException(s.currentRow, this.orderMap, OrderMap.COD_AMOUNT, "Expected a number but found '" + codAmount + "'.");
            ce.initCause(e);
            throw ce;
        }
    }

    private void fillInOverrideWeight(OrderBox b, SourceWrapper s) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Initialised before the try block because the catch clause puts this value into its
        // message.
        String overrideWeight = "";
        try {
            overrideWeight = getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap, OrderMap.OVERRIDE_WEIGHT, "");
            if (!overrideWeight.equals("")) {
                // Unit letters come from the map's weight units setting, so a bare number such as
                // "2.5" is read in those units.
                b.setWeight(DBWeight.of(overrideWeight, DBWeight.getUnitConstant(this.map.getWeightUnits())));
            }
        } catch (NumberFormatException e) {
            CSVCellException ce = new CSVCellException(s.currentRow, this.orderMap, OrderMap.OVERRIDE_WEIGHT,
                    "Expected a number but found '" + overrideWeight + "'.");
            ce.initCause(e);
            throw ce;
        }
    }

    private void fillInContainer(OrderBox b, SourceWrapper s) throws NoSuchRowException, UndefinedColumnException, NullContainerBufferException {
        // An empty or unmapped container name leaves the box without a container id.
        DBString containerName = getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.PACKAGE_NAME);
        if (!containerName.isEmpty()) {
            try {
                // Looks up the container by name and adds it when absent, so importing can create
                // new container records.
                Container container = ContainerBufferProvider.getInstance().getContainerBuffer()
                        .getContainerByNameOrAdd(containerName.toString());
                if (container == null) {
                    throw new NullContainerBufferException();
                }
                b.setContainerID(container.getPk());
            } catch (SQLException e) {
                // A database failure becomes an AssertionError, which is not among the exceptions
                // _nextOrder catches, so it ends the import instead of being shown as a row error.
                AssertionError ae = new AssertionError("Unable to manipulate containers.");
                ae.initCause(e);
                throw ae;
            }
        }
    }

    private DeliveryConfirmationType determineDeliveryConfirmationType(SourceWrapper s) throws NoSuchRowException, UndefinedColumnException {
        // When the link is unmapped or the cell is null, the default "N" makes dc false.
        boolean dc = checkTrue(getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap, OrderMap.DELIVERY_CONFIRMATION, "N"));
        // A hard no needs the link to be mapped; a mapped link with a null cell also falls back to
        // "N" and counts as a hard no.
        boolean dcHardNo = isLinked(OrderMap.DELIVERY_CONFIRMATION) && !dc;
        boolean signatureConfirm = checkTrue(getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap,
                OrderMap.SIGNATURE_CONFIRMATION, "N"));
        boolean adultSignatureReq = checkTrue(getLinkedValueWithDefault(s.source, s.currentRow, this.orderMap,
                OrderMap.ADULT_SIGNATURE_REQUIRED, "N"));

        // Precedence: hard no, then adult signature, then signature, then plain confirmation.
        // Example: with confirmation mapped to "N" and signature "Y" the result is DISABLED; with
        // confirmation unmapped and adult "yes" it is ADULT_SIGNATURE_REQUIRED; with nothing true
        // it stays NOT_SET.
        DeliveryConfirmationType dt = DeliveryConfirmationType.NOT_SET;
        if (dcHardNo) {
            dt = DeliveryConfirmationType.DISABLED;
        } else {
            if (adultSignatureReq) {
                dt = DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED;
            } else if (signatureConfirm) {
                dt = DeliveryConfirmationType.SIGNATURE_REQUIRED;
            } else if (dc) {
                dt = DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;
            }
        }
        return dt;
    }

    private void setNumericCustomFields(Order o, SourceWrapper s) throws NoSuchRowException, UndefinedColumnException {
        // CUSTOM_1 to CUSTOM_5 fill slots 0 to 4, and an unmapped link stores an empty DBString.
        o.setNumericCustomField(0, getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.CUSTOM_1));
        o.setNumericCustomField(1, getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.CUSTOM_2));
        o.setNumericCustomField(2, getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.CUSTOM_3));
        o.setNumericCustomField(3, getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.CUSTOM_4));
        o.setNumericCustomField(4, getLinkedValue(s.source, s.currentRow, this.orderMap, OrderMap.CUSTOM_5));
    }

    // Helper method to map COD Type values to COD Type preference values.
    private static OrderBoxShipOptions.CodAcceptablePayment getCodType(DBString linkedValue) {
        // Matching against each constant's toString text is exact and case-sensitive, and any
        // other text, including an empty cell, falls through to the personal check option.
        String codType = linkedValue.toString();
        if (codType.equals(OrderBoxShipOptions.CodAcceptablePayment.CASH.toString())) {
            return OrderBoxShipOptions.CodAcceptablePayment.CASH;
        }
        if (codType.equals(OrderBoxShipOptions.CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER.toString())) {
            return OrderBoxShipOptions.CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER;
        }
        if (codType.equals(OrderBoxShipOptions.CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER.toString())) {
            return OrderBoxShipOptions.CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER;
        }
        return OrderBoxShipOptions.CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER;
    }

    private static boolean checkTrue(String value) {
        // The comparison ignores case but not whitespace, so "yes" and "T" are true while " Y" is
        // false.
        return (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("YES")
                || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("T"));
    }

    private static boolean checkFalse(String value) {
        // Uses the same rules as checkTrue for the false words; text that fits neither list
        // matches nothing.
        return (value.equalsIgnoreCase("FALSE") || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("NO")
                || value.equalsIgnoreCase("N") || value.equalsIgnoreCase("F"));
    }

    private static DBBoolean parseDBBoolean(String value) {
        // Gives a three-state result: true, false, or unset when the text fits neither list, for
        // example "" or "maybe".
        if (checkTrue(value)) {
            return DBBoolean.of(true);
        }

        if (checkFalse(value)) {
            return DBBoolean.of(false);
        }

        return DBBoolean.of();
    }

    protected static int parseInteger(String input) {
        try {
            // Examples: "3" gives 3 and "3.0" gives 3 through the double path. "3.5" rethrows the
            // original exception, and for "abc" the exception comes from Double.parseDouble
            // instead.
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            double d = Double.parseDouble(input);
            if (Math.floor(d) == d) {
                return (int) Math.floor(d);
            }
            throw e;
        }
    }

    /**
     * Pulls data from a linked Sheet/CSV file for a single item.
     *
     * @param o   the order receiving the items.
     * @param csp the data source.
     * @param row the row to parse.
     * @throws CSVCellException
     * @throws NoSuchRowException
     * @throws UndefinedColumnException
     */
    private void fillInNewItem(Order o, TableSource csp, int row, int itemi) throws
            UndefinedColumnException, NoSuchRowException, CSVCellException {
        // Set when any field of this item group has content; a group with nothing in it creates no
        // item.
        boolean gotData = false;
        DBString partno = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_PARTNO);
        if (!partno.isEmpty()) {
            gotData = true;
        }

        DBString qtyS = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_QTY);
        // A blank quantity becomes "1" but does not count as data, so the default alone never
        // creates an item.
        if (!qtyS.isEmpty() && !qtyS.toString().trim().equals("")) {
            gotData = true;
        } else {
            qtyS = DBString.of("1");
        }

        int qty;
        try {
            // The "1" is a fallback in case the DBString has no value.
            qty = parseInteger(qtyS.toString("1"));
        } catch (NumberFormatException e) {
            // This constructor takes the map and the item index so the message points at the
            // repeat column for this item.
            throw new CSVCellException(row, this.map, itemi, OrderMap.ITEM_QTY, "Expected a number but found '" + qtyS + "'.");
        }

        DBString priceS = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_PRICE);
        if (!priceS.isEmpty()) {
            gotData = true;
        } else {
            // Leaves the string unset, so price below stays an unset DBMoney.
            priceS = DBString.of();
        }

        DBMoney price = DBMoney.of();
        try {
            if (priceS.isSet()) {
                price = DBMoney.fromStringGuessCurrency(priceS.toString(null));
            }
        } catch (NumberFormatException e) {
            throw new CSVCellException(row, this.map, itemi, OrderMap.ITEM_PRICE,
                    "Expected a number but found '" + priceS + "'.");
        }

        DBString weightS = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_WEIGHT);
        DBWeight weight = DBWeight.of();
        // Weight is tested with isSet, whereas the other fields are tested with isEmpty.
        if (weightS.isSet()) {
            gotData = true;
        }
        try {
            if (weightS.isSet()) {
                // Uses the map's weight units, the same as the box override weight.
                weight = DBWeight.of(weightS.toString(), DBWeight.getUnitConstant(this.map.getWeightUnits()));
            }
        } catch (NumberFormatException e) {
            throw new CSVCellException(row, this.map, itemi, OrderMap.ITEM_WEIGHT,
                    "Expected a number but found '" + weightS + "'.");
        }

        DBString desc = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_DESCRIPTION);
        if (!desc.isEmpty()) {
            gotData = true;
        }

        DBString url = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_URL);
        if (!url.isEmpty()) {
            gotData = true;
        }

        DBString picklocation = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_PICKLOCATION);
        if (!picklocation.isEmpty()) {
            gotData = true;
        }

        DBString itemCode = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_CODE);
        if (!itemCode.isEmpty()) {
            gotData = true;
        }

        // Stops empty repeat groups from becoming default quantity-1 items.
        if (!gotData) {
            return;
        }

        // Box 0 is the box createOrder attached; the assert is checked only when assertions are
        // enabled.
        OrderBox box = o.getBox(0);
        assert box != null;
        OrderItem oi = OrderItem.createItemInBox(box, qty, itemCode, partno, desc, price, DBString.of(),
                picklocation, url);
        oi.setUnitWeight(weight);
    }

    /**
     * Fills in billing address fields using values from the imported data.
     *
     * @param o   the order for which the billing address will be filled in.
     * @param csp the data source.
     * @param row the row to parse.
     * @throws UndefinedColumnException
     * @throws NoSuchRowException
     */
    private void fillInBillingAddress(Order o, TableSource csp, int row) throws UndefinedColumnException,
            NoSuchRowException {
        // The address object is filled in place and then set back on the order.
        OrderAddress oa = o.getBillingAddress();
        fillOrderAddress(csp, row, oa, OrderMapParser.billingAddressMapping, this.map.getAddressLastNameFirst());
        o.setBillingAddress(oa);
    }


    /**
     * Maps the OrderMap destinations to the order address values.
     */
    public static class AddressMapping {
        //Used for ship address or bill address indifferently.
        public LinkDestination address;
        /**
         * Each field holds the link whose mapped column supplies that part of the address.
         */
        public LinkDestination addressAptNo;
        public LinkDestination city;
        public LinkDestination country;
        public LinkDestination company;
        public LinkDestination email;
        public LinkDestination firstName;
        public LinkDestination lastName;
        public LinkDestination phone;
        public LinkDestination state;
        public LinkDestination zip;
    }

    /**
     * Builds a map of AddressMapping for use with ShipAddress.
     */
    public static AddressMapping createShippingAddressMapping() {
        // Shipping addresses read the TO_ADDRESS links.
        AddressMapping am = new AddressMapping();
        am.address = OrderMap.TO_ADDRESS_ADDRESS;
        am.addressAptNo = OrderMap.TO_ADDRESS_APTNO;
        am.city = OrderMap.TO_ADDRESS_CITY;
        am.country = OrderMap.TO_ADDRESS_COUNTRY;
        am.company = OrderMap.TO_ADDRESS_COMPANY;
        am.email = OrderMap.TO_ADDRESS_EMAIL;
        am.firstName = OrderMap.TO_ADDRESS_FIRST_NAME;
        am.lastName = OrderMap.TO_ADDRESS_LAST_NAME;
        am.phone = OrderMap.TO_ADDRESS_PHONE;
        am.state = OrderMap.TO_ADDRESS_STATE;
        am.zip = OrderMap.TO_ADDRESS_ZIP;
        return am;
    }
    /**
     * A single static instance shared by every parser; fillInShipAddress reads it.
     */
    public static AddressMapping shippingAddressMapping = createShippingAddressMapping();
    /**
     * Builds a map of AddressMapping for use with BillAddress.
     */
    public static AddressMapping createBillingAddressMapping() {
        // Billing addresses read the BILL_ADDRESS links.
        AddressMapping am = new AddressMapping();
        am.address = OrderMap.BILL_ADDRESS_ADDRESS;
        am.addressAptNo = OrderMap.BILL_ADDRESS_APTNO;
        am.city = OrderMap.BILL_ADDRESS_CITY;
        am.country = OrderMap.BILL_ADDRESS_COUNTRY;
        am.company = OrderMap.BILL_ADDRESS_COMPANY;
        am.email = OrderMap.BILL_ADDRESS_EMAIL;
        am.firstName = OrderMap.BILL_ADDRESS_FIRST_NAME;
        am.lastName = OrderMap.BILL_ADDRESS_LAST_NAME;
        am.phone = OrderMap.BILL_ADDRESS_PHONE;
        am.state = OrderMap.BILL_ADDRESS_STATE;
        am.zip = OrderMap.BILL_ADDRESS_ZIP;
        return am;
    }
    /**
     * A single static instance shared by every parser; fillInBillingAddress reads it.
     */
    public static AddressMapping billingAddressMapping = createBillingAddressMapping();

    /**
     * Fills in shipping address fields using values from the imported data.
     *
     * @param o   the order for which the shipping address will be filled in.
     * @param csp the data source.
     * @param row the row to parse.
     * @return false if the billing address should be used as shipping address instead.
     * @throws UndefinedColumnException
     * @throws NoSuchRowException
     */
    private boolean fillInShipAddress(Order o, TableSource csp, int row) throws UndefinedColumnException,
            NoSuchRowException {
        // Fills the order's existing shipping address in place before deciding whether to keep it.
        OrderAddress oa = o.getShippingAddress();
        fillOrderAddress(csp, row, oa, OrderMapParser.shippingAddressMapping, this.map.getAddressLastNameFirst());
        // Only the first address line decides whether the shipping address is empty; a row with a
        // city but no street still counts as empty.
        if (this.map.getUseBillIfNoShip() && oa.getAddress1().isEmpty()) {
            return false;
        } else {
            o.setShippingAddress(oa);
            return true;
        }
    }

    /**
     * Fills in an order address fields using values from the imported data.
     * Supports billing and shipping address fields indifferently, using the `addressMapping` argument.
     *
     * @param csp             the data source.
     * @param row             the row to parse.
     * @param oa              the {@link OrderAddress} that will be changed using values from `csp`.
     * @param addressMapping  the mapping from {@link LinkDestination} to string values that will
     *                        be used to represent the address values.
     * @param lastNameFirst true to set the name as last name first.
     */
    private void fillOrderAddress(TableSource csp, int row, OrderAddress oa, AddressMapping addressMapping, boolean lastNameFirst) throws
            UndefinedColumnException, NoSuchRowException {
        // Reads the mapping from the map again rather than using the orderMap field.
        final Map<LinkDestination, String> orderMap = this.map.getOrderDataMap();
        oa.setAddress1(getLinkedValue(csp, row, orderMap, addressMapping.address));
        oa.setAddressApt(getLinkedValue(csp, row, orderMap, addressMapping.addressAptNo));
        oa.setCity(getLinkedValue(csp, row, orderMap, addressMapping.city));
        oa.setCountryString(getLinkedValue(csp, row, orderMap, addressMapping.country));
        oa.setCompany(getLinkedValue(csp, row, orderMap, addressMapping.company));
        oa.setEmail(getLinkedValue(csp, row, orderMap, addressMapping.email));

        String firstNameColumn = orderMap.get(addressMapping.firstName);
        String lastNameColumn = orderMap.get(addressMapping.lastName);
        // When both name links map to the same column, that single cell is passed whole to setName
        // with the flag !lastNameFirst. Example: both links map to "Name" and lastNameFirst is
        // true, so the cell goes to setName with false.
        if (firstNameColumn != null && lastNameColumn != null && firstNameColumn.equals(lastNameColumn)) {
            oa.setName(getLinkedValue(csp, row, orderMap, addressMapping.firstName), ! lastNameFirst);
        } else {
            // With separate columns, or with either name unmapped, each part is set on its own and
            // an unmapped part is empty.
            oa.setNameFirst(getLinkedValue(csp, row, orderMap, addressMapping.firstName));
            oa.setNameLast(getLinkedValue(csp, row, orderMap, addressMapping.lastName));
        }
        oa.setPhone(getLinkedValue(csp, row, orderMap, addressMapping.phone));
        oa.setState(getLinkedValue(csp, row, orderMap, addressMapping.state));
        oa.setZip(getLinkedValue(csp, row, orderMap, addressMapping.zip));
    }

    /**
     * Fills in order fields using values from the imported data.
     *
     * @param o   the order for which the order will be filled in.
     * @param csp the data source.
     * @param row the row to parse.
     * @throws UndefinedColumnException
     * @throws NoSuchRowException
     * @throws ParseError
     */
    private void fillInOrderData(Order o, TableSource csp, int row) throws UndefinedColumnException,
            NoSuchRowException, ParseError {
        // Reads the mapping from the map again rather than using the orderMap field.
        final Map<LinkDestination, String> orderMap = this.map.getOrderDataMap();

        fillInShipCost(o, csp, row, orderMap);
        fillInPlaceTime(o, csp, row, orderMap);
        fillInFutureDate(o, csp, row, orderMap);
        fillInResidential(o, csp, row, orderMap);

        // An unmapped link stores "", so these custom keys are set on every order.
        String customerNumber = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.CUSTOMER_NUMBER, "");
        o.setCustom(Order.CustomNames.CUSTOMER_NUMBER, customerNumber);
        String poNumber = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.PO_NUMBER, "");
        o.setCustom(Order.CustomNames.PO_NUMBER, poNumber);
        String payment = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.PAYMENT, "");
        // The payment value is stored under the literal key "terms".
        o.setCustom("terms", payment);

        fillInShippingMethod(o, csp, row, orderMap);
        fillInSource(o);

        // Parsed with checkTrue, with a default of false.
        DBBoolean shipped = DBBoolean.of(checkTrue(getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SHIPPED, FALSE)));
        o.setShipped(shipped.isTrue());

        fillInSubtotal(o, csp, row, orderMap);
        fillInBilledTax(o, csp, row, orderMap);
        fillInTotal(o, csp, row, orderMap);

        DBString message = getLinkedValue(csp, row, orderMap, OrderMap.MESSAGE);
        o.setMessage(message);
        fillInReturnLabel(o, csp, row, orderMap);

        // Saturday delivery is an order flag here, not a box ship option.
        o.setSaturdayDelivery(DBBoolean.of(checkTrue(getLinkedValueWithDefault(csp, row, orderMap,
                OrderMap.SATURDAY_DELIVERY, FALSE))));
    }


    private static void fillInShipCost(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Defaults to "" when the link is unmapped or the cell is null, and a value that won't
        // parse is reported for that cell.
        String shipCost = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.BILLED_SHIP_COST, "");
        try {
            o.setBilledShipCost(DBMoney.fromStringGuessCurrency(shipCost));
        } catch (NumberFormatException e) {
            throw new CSVCellException(row, orderMap, OrderMap.BILLED_SHIP_COST, "Expected a number but found '"
                    + shipCost + "'.");
        }
    }

    private void fillInPlaceTime(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        String placeTime = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.PLACEMENT_TIME, "");
        // A blank or unmapped placement time is stamped with the current time in epoch seconds.
        if (placeTime.trim().equals("")) {
            o.setOrderDate(System.currentTimeMillis() / 1000);
        } else {
            // Uses the map's own pattern; the parsed milliseconds are divided by 1000 to give
            // seconds.
            SimpleDateFormat sf = new SimpleDateFormat(this.map.getOrderTimeFormat());
            try {
                Date d = sf.parse(placeTime);
                o.setOrderDate(d.getTime() / 1000);
            } catch (ParseException e) {
                throw new CSVCellException(row, orderMap, OrderMap.PLACEMENT_TIME,
                        "Expected a date of format '" + this.map.getOrderTimeFormat() + "' but found '"
                                + placeTime + "'.");
            }
        }
    }

    private void fillInFutureDate(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        String futureShipDate = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.FUTURE_SHIP_DATE, "");
        // A blank or unmapped date leaves the future ship time unset instead of using the current
        // time.
        if (futureShipDate.trim().equals("")) {
            o.setFutureShipTime(DBLong.of());
        } else {
            // Uses the same pattern as the placement time; here the parsed Date is handed straight
            // to DBLong.of.
            SimpleDateFormat sf = new SimpleDateFormat(this.map.getOrderTimeFormat());
            try {
                o.setFutureShipTime(DBLong.of(sf.parse(futureShipDate)));
            } catch (ParseException e) {
                throw new CSVCellException(row, orderMap, OrderMap.FUTURE_SHIP_DATE,
                        "Expected a date of format '" + this.map.getOrderTimeFormat() + "' but found '"
                                + futureShipDate + "'.");
            }
        }
    }

    private void fillInResidential(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException {
        DBBoolean residentialParsed = DBBoolean.of();
        // An unmapped indicator stays unset and does not become false, so setResidential receives
        // the preference default alongside it.
        if (isLinked(OrderMap.RESIDENTIAL_INDICATOR)) {
            String resIndicatorVal = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.RESIDENTIAL_INDICATOR, "");
            residentialParsed = parseDBBoolean(resIndicatorVal);
        }
        o.getShippingAddress().setResidential(residentialParsed,
                Preferences.getInstance().isImportAsResidentalByDefault());
    }

    private static void fillInShippingMethod(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException {
        String shippingMethod = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SHIPPING_METHOD, "");
        // When neither SHIP_TYPE nor SHIP_VIA is mapped, the combined method is split at its first
        // space: "Air Express Saver" gives via "Air" and type "Express Saver". A single word sets
        // neither field.
        if (orderMap.get(OrderMap.SHIP_TYPE) == null && orderMap.get(OrderMap.SHIP_VIA) == null) {
            if (shippingMethod.split(" ").length > 1) {
                String[] ship = shippingMethod.split(" ", 2);
                o.setShipVia(DBString.of(ship[0], true));
                o.setShipType(DBString.of(ship[1], true));
            }
        } else {
            // If either link is mapped, both are read on their own and an unmapped one becomes "".
            String shipType = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SHIP_TYPE, "");
            o.setShipType(DBString.of(shipType, true));
            String shipVia = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SHIP_VIA, "");
            o.setShipVia(DBString.of(shipVia, true));

        }
    }

    private void fillInSource(Order o) {
        // Sets a source only when the map name matches a known pattern; otherwise the order's
        // source is left as it was.
        String autodetectedSource = getTargetSourceForMapName(this.map.getName());
        if (autodetectedSource != null) {
            o.setSource(DBString.of(autodetectedSource));
        }
    }

    private static void fillInSubtotal(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Defaults to "" when unmapped, and text that won't parse is reported for the subtotal
        // cell.
        String subTotal = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SUB_TOTAL, "");
        try {
            o.setSubTotal(DBMoney.fromStringGuessCurrency(subTotal));
        } catch (NumberFormatException e) {
            throw new CSVCellException(row, orderMap, OrderMap.SUB_TOTAL, "Expected a number but found '"
                    + subTotal + "'.");
        }
    }

    private static void fillInBilledTax(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Defaults to "" when unmapped, and text that won't parse is reported for the tax cell.
        String billedTax = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.BILLED_TAX, "");
        try {
            o.setTax(DBMoney.fromStringGuessCurrency(billedTax));
        } catch (NumberFormatException e) {
            throw new CSVCellException(row, orderMap, OrderMap.BILLED_TAX, "Expected a number but found '"
                    + billedTax + "'.");
        }
    }

    private static void fillInTotal(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException, CSVCellException {
        // Defaults to "" when unmapped, and text that won't parse is reported for the total cell.
        String total = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.TOTAL, "");
        try {
            o.setTotal(DBMoney.fromStringGuessCurrency(total));
        } catch (NumberFormatException e) {
            throw new CSVCellException(row, orderMap, OrderMap.TOTAL, "Expected a number but found '" + total + "'.");
        }
    }

    private static void fillInReturnLabel(Order o, TableSource csp, int row, Map<LinkDestination, String> orderMap) throws NoSuchRowException, UndefinedColumnException {
        boolean returnsLabel = false;
        String returnsLabelVal = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.RETURNS_LABEL, "");
        // Accepts the same words as checkTrue; unmapped or any other text gives false.
        if (returnsLabelVal.equalsIgnoreCase("TRUE") || returnsLabelVal.equalsIgnoreCase("1")
                || returnsLabelVal.equalsIgnoreCase("YES") || returnsLabelVal.equalsIgnoreCase("Y")
                || returnsLabelVal.equalsIgnoreCase("T")) {
            returnsLabel = true;
        }
        o.setReturnServices(returnsLabel);
    }

    /**
     * Each key is a regular expression fragment and each value is the source label used when it
     * matches.
     */
    private static final Map<String, String> mapNameToSource = CoreUtil.map("Order.*Motion", "OrderMotion");

    private static String getTargetSourceForMapName(String name) {
        String found = null;
        // Both the name and the key are lowercased and the key is wrapped in ".*", so the match is
        // case-insensitive and can occur anywhere in the name. If several keys match, the last one
        // in iteration order wins, and the result is null when none match.
        String nameLowerCase = name.toLowerCase();
        for (String key : mapNameToSource.keySet()) {
            if (nameLowerCase.matches(".*" + key.toLowerCase() + ".*")) {
                found = mapNameToSource.get(key);
            }
        }
        return found;
    }

    /**
     * Extracts a value from a cell determined by the `link` parameter.
     *
     * @param csp        the data source.
     * @param row        the row to parse.
     * @param orderMap   the mapping used to extract the data.
     * @param link       the key that will be used to extract a value from the orderMap.
     * @return the cell value that is mapped with `link`, or an empty value if `link` is not mapped.
     * @throws UndefinedColumnException if the mapped column is not defined in the data source.
     * @throws NoSuchRowException if the row does not exist.
     */
    private static DBString getLinkedValue(TableSource csp, int row, Map<LinkDestination, String> orderMap,
                                           LinkDestination link) throws UndefinedColumnException, NoSuchRowException {
        if (orderMap.get(link) == null) {
            return DBString.of();
        } else {
            // The mapped column name is looked up in the row; the value is trimmed, so "  42 "
            // becomes "42".
            String v = csp.getValue(row, orderMap.get(link));
            if (v == null) {
                return DBString.of();
            }
            return DBString.of(v.trim(), true);
        }
    }

    private DBString getLinkedValueMulti(TableSource csp, int row, int index, LinkDestination link) throws
            UndefinedColumnException, NoSuchRowException {
        // The header comes from the map for the given repeat index, so item 0 and item 1 read
        // different columns for the same link.
        String header = this.map.getRepeatLink(link, index);
        if (header == null) {
            return DBString.of();
        } else {
            // Unlike getLinkedValue, the cell is not trimmed, and a null cell goes straight to
            // DBString.of.
            return DBString.of(csp.getValue(row, header), true);
        }
    }

    /**
     * Same as {@link #getLinkedValue(TableSource, int, Map, LinkDestination)} but returns a
     * default value if the link is not mapped or the linked cell value is null.
     *
     * @param csp        the data source.
     * @param row        the row number to parse.
     * @param orderMap   the mapping used to extract the data.
     * @param link       the key that will be used to extract a value from the orderMap.
     * @param def        the value returned if the link is not mapped or the cell value is null.
     * @return the cell mapped with `link`; returns `def` if there is no such value.
     * @throws UndefinedColumnException if the mapped column is not defined in the data source.
     * @throws NoSuchRowException if the row does not exist.
     */
    private static String getLinkedValueWithDefault(TableSource csp, int row, Map<LinkDestination, String> orderMap,
                                                    LinkDestination link, String def) throws UndefinedColumnException, NoSuchRowException {
        if (orderMap.get(link) == null) {
            return def;
        } else {
            // The value is returned untrimmed, and an empty cell returns "" instead of def, so the
            // default applies only to unmapped links and null cells.
            String v = csp.getValue(row, orderMap.get(link));
            if (v == null) {
                return def;
            }
            return v;
        }
    }

    private boolean isLinked(LinkDestination link) {
        // Uses the orderMap field, so it only works after a prepare method has set it.
        return orderMap.get(link) != null;
    }

    /**
     * Extracts a value from a cell determined by the `link` parameter
     * and throws an exception if the cell value is empty.
     *
     * @param csp        the data source.
     * @param row        the row to parse.
     * @param orderMap   the mapping used to extract the data.
     * @param link       the key that will be used to extract a value from the orderMap.
     * @return the cell value that is mapped with `link`.
     * @throws UndefinedColumnException if the mapped column is not defined in the data source.
     * @throws NoSuchRowException if the row does not exist.
     * @throws ParseError if `link` is not mapped or the cell value is empty.
     */
    private static String getLinkedValueNonEmpty(CSVParser csp, int row, Map<LinkDestination, String> orderMap,
                                                 LinkDestination link) throws UndefinedColumnException, NoSuchRowException, ParseError {
        // An unmapped link is a configuration error, while a mapped cell that is blank after
        // trimming is reported against that cell.
        if (orderMap.get(link) == null) {
            throw new ParseError("Missing required connection to " + link.toString() + ".");
        } else {
            String v = csp.getValue(row, orderMap.get(link));
            if (v.trim().equals("")) {
                throw new CSVCellException(row, orderMap, link, "Required cell is empty.");
            }
            return v;
        }
    }

    /**
     * Verifies that the columns mapped with Order fields exist in this source.
     * Stops at the first unmapped link.
     *
     * @param source     the data source.
     * @param orderMap   the mapping used to extract the data.
     * @throws UnresolvedLinkException if a column mapped in the orderMap is missing.
     */
    private static void verifyColumnsExist(TableSource source, Map<LinkDestination, String> orderMap)
            throws UnresolvedLinkException {
        // Each mapped column name must resolve in the source. The loop returns at the first entry
        // whose column is null, so which entries get checked depends on the map's iteration order.
        for (LinkDestination d : orderMap.keySet()) {
            String colName = orderMap.get(d);
            if (colName == null) {
                return;
            } else {
                if (source.columnWithName(colName) == null) {
                    throw new UnresolvedLinkException("The column for link " + d.name() + "(" + colName
                            + ") missing in data.");
                }
            }
        }
    }
}
