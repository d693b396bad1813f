/*
 * Turns an order into form pages held in the two JasperReports data sources. Each box becomes one
 * page filled by the inherited fillIn, and that box's items are added to the item source under the
 * same page id. The page id is the box index, so ids run from 0 to boxes-1. They stay distinct
 * only while a pair of data sources holds a single order, which CorePrintHandler arranges by
 * creating fresh sources for each save.
 */
package com.selsavio.cordage.printing;

import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.OrderAddress;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DataSourceFormTableWriter extends CoreFormTableWriter {
    static Logger trace = Logger.getLogger("trace");

    /**
     * Adds one page per box of the order to the data sources and returns the page ids.
     */
    public static int[] addOrderToPages(@NotNull OrderDataSource orderDataSource,
                                        @NotNull ItemDataSource itemDataSource,
                                        @NotNull Order o,
                                        @NotNull JasperForm form,
                                        int printDpi)
            throws SQLException {

        // Example: an order with three boxes yields {0, 1, 2}; with no boxes the array is empty
        // and no page is started.
        int[] ids = new int[o.getBoxes().length];
        for(int i = 0; i < o.getBoxes().length; i++) {
            // Every box is filled with the same effective from-address; the cast loses nothing
            // because the returned id is the int box index.
            ids[i] =  (int) addOrderBoxToPage(orderDataSource,o, o.getEffectiveFromAddress(), i, form, printDpi);
            itemDataSource.addItemsForId(o, o.getBox(i), ids[i]);
        }

        return ids;
    }

    public static void deleteOrderPages(int[] pageIds) throws SQLException {
    }

    static long addOrderBoxToPage(@NotNull OrderDataSource orderDataSource,
                                  @NotNull Order o, @NotNull OrderAddress shipFrom, int boxNo,
                                  @NotNull JasperForm form, int printDpi)
            throws SQLException {
        // The trace message is only built when debug tracing is on.
        if(trace.isDebugEnabled()) {
            trace.debug("Filling " + o + ", boxNo " + boxNo + " into " + form.getName());
        }

        orderDataSource.newPage();
        fillIn(orderDataSource,o,shipFrom,boxNo,
                form, printDpi, false);

        // The box number serves as the page id.
        return boxNo;
    }
}
