/*
 * Feeds item rows to the JasperReports item subreport. Items from every box of an order go into
 * one flat list, each row tagged with the page id it was added under. addItemsForId also adds to a
 * running item count that bounds iteration. next advances a single cursor over the whole list and
 * moveFirst rewinds it, which CorePrintHandler.exportReport does before filling each page.
 * getFieldValueByName then reads the field the report names from the row under the cursor.
 */
package com.selsavio.cordage.printing;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.util.dbtypes.DBDecimal;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderItemService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data source for the items.
 */
public class ItemDataSource implements JRRewindableDataSource {

    /**
     * One row per item across all boxes in the order they were added, each box's items sorted by
     * the form table writer's item comparator.
     */
    @NotNull private List<ItemData> items = new ArrayList<>();
    /**
     * Cursor into items; -1 means before the first row, so the first call to next moves it to 0.
     */
    private int currentReadItem = -1;
    /**
     * Compared in next; it grows by each box's getItems() length and is never reset, not even by
     * moveFirst.
     */
    private int allBoxesItemsCount; // Number of all items in all boxes

    /**
     * Adds the template (item) list to the document (page).
     * @param o The order to generate the document (page) info for
     * @param box The box to generate the document (page) info for
     * @param id The ID of the document (page)
     */
    public void addItemsForId(@NotNull Order o, @NotNull OrderBox box, int id) {
        // Called once per box with that box's page id; both the count and the row list grow here.
        updateAllBoxesItemsCountWithBox(box);
        addBoxItems(box, id);
    }

    void updateAllBoxesItemsCountWithBox(@NotNull OrderBox box) {
        allBoxesItemsCount += box.getItems().length;
    }

    void addBoxItems(@NotNull OrderBox box, int id) {
        // Copies the bag into a new list so the sort does not reorder the box's own collection.
        ArrayList<OrderItem> items = new ArrayList<>(box.getItemsBag());
        Collections.sort(items, CoreFormTableWriter.getItemComparator());
        addItems(items, id);
    }

    void addItems(@NotNull ArrayList<OrderItem> items, int id) {
        for (OrderItem item : items) {
            addItem(item, id);
        }
    }

    void addItem(@NotNull OrderItem item, int id) {
        ItemData itemData = new ItemData(item, id);
        // Erase price data if it is disabled.
        if (skipPrintingUnitPrice(item)) {
            itemData.unitPrice = null;
        }
        items.add(itemData);
    }

    boolean skipPrintingUnitPrice(@NotNull OrderItem item) {
        return (Boolean) Preferences.getInstance().getValue(RegistryKey.OPTIONS_DISABLE_PRINT_PRICE) ||
                !item.getEffectiveUnitPrice().isSet();
    }

    @Override
    public boolean next() throws JRException {
        // Compares the cursor's old value and then increments it. With 3 items, the calls see -1,
        // 0 and 1 and return true, leaving the cursor at 0, 1 and 2; the next call sees 2 and
        // returns false, leaving the cursor at 3.
        return currentReadItem++ < allBoxesItemsCount - 1;
    }

    /**
     * Reads the items again from the first: each page filters them by its id.
     */
    @Override
    public void moveFirst() {
        currentReadItem = -1;
    }


    @NotNull
    public OrderItem[] getAllItems() {
        // Returns the OrderItem behind each row in list order, covering the items of every page.
        OrderItem[] r = new OrderItem[items.size()];
        for (int i = 0; i < items.size(); i++) {
            r[i] = items.get(i).item;
        }
        return r;
    }

    /**
     * Returns the corresponding value for the given field.  If the field name is not found, returns null.
     *
     * @param jrField the field we need to obtain data for
     * @return the value for the field
     */
    @Override
    @Nullable
    public Object getFieldValue(@NotNull JRField jrField) throws JRException {
        // The report's field name is used as the lookup key.
        String key = jrField.getName();
        return getFieldValueByName(key);
    }

    @Nullable
    public Object getFieldValueByName(@NotNull String key) {

        // A DBUnsetException raised while reading any field of the current row gives null for that
        // field instead of failing the fill.
        try {
            // Names are matched ignoring case; crystalid returns the page id the row was added
            // under.
            if ("crystalid".equalsIgnoreCase(key)) {
                return items.get(currentReadItem).id;
            } else if ("box".equalsIgnoreCase(key)) {
                return items.get(currentReadItem).boxNumber;
            } else if ("pickLocation".equalsIgnoreCase(key)) {
                return items.get(currentReadItem).pickLocation.toString();
            } else if ("description".equalsIgnoreCase(key)) {
                return items.get(currentReadItem).description.toString();
            } else if ("quantity".equalsIgnoreCase(key)) {
                return items.get(currentReadItem).quantity;
            } else if ("code".equalsIgnoreCase(key)) {
                return items.get(currentReadItem).code.toString();
            } else if ("unitPrice".equalsIgnoreCase(key)) {
                // A cleared or missing price stays null; any other price is passed to the report
                // as a Double.
                return items.get(currentReadItem).unitPrice != null ?
                        Double.valueOf(items.get(currentReadItem).unitPrice.doubleValue()) : null;
            } else if ("unitweight".equalsIgnoreCase(key)) {
                // Unit weight is handed to the report in grams.
                return items.get(currentReadItem).unitWeight.doubleValue(DBWeight.Unit.G);
            } else if ("url".equalsIgnoreCase((key))) {
                return items.get(currentReadItem).url.toString();
            } else {
                // Unknown field names give null.
                return null;
            }
        } catch (DBUnsetException e) {
            return null;
        }
    }

    /**
     * Holds one row: the item, the page id it belongs to, and the values read from the item when
     * the row is created.
     */
    static class ItemData {
        OrderItem item;
        int id;
        int boxNumber;
        int quantity;
        DBString description;
        DBString pickLocation;
        DBDecimal unitPrice;
        DBWeight unitWeight;

        DBString code;
        DBString url;

        public ItemData(@NotNull OrderItem item, int id) {
            this.item = item;
            this.id = id;
            // The visible box number is stored separately from the page id, which is the box
            // index.
            boxNumber = item.getBox().getVisibleBoxNumber();
            pickLocation = item.getEffectivePickLocation();
            description = item.getEffectiveDescription();
            quantity = item.getQuantity().intValue();
            code = item.getPartNumber();
            unitWeight = item.getEffectiveUnitWeight();
            url = CoreOrderItemService.getEffectiveUrl(item);
            // The price is always read here; addItem clears it afterwards when it is not to be
            // printed.
            unitPrice = item.getEffectiveUnitPrice().getAmount();
        }
    }
}
