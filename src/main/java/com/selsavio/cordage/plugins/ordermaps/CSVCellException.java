/*
 * Parse errors for a single CSV cell: each constructor formats the row, the link destination, a
 * header label and the reason into one message.
 */
package com.selsavio.cordage.plugins.ordermaps;

import com.selsavio.cordage.mapwizard.LinkDestination;
import com.selsavio.cordage.orders.ParseError;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CSVCellException extends ParseError {
    /**
     * Looks up the header label in orderMap; String.format renders an unmapped link's label as
     * "null".
     */
    public CSVCellException(int row, @NotNull Map<LinkDestination, String> orderMap, LinkDestination link, String err) {
        super(String.format("Cell at row %d, header %s (%s): %s",
                row, link.toString(), orderMap.get(link), err));
    }

    public CSVCellException(int row, String header, LinkDestination link, String err) {
        super(String.format("Cell at row %d, header %s (%s): %s",
                row, link.toString(), header, err));
    }

    /**
     * Uses the map's repeat link at that index as the label, so row 4 yields "Cell at row 4,
     * destination <link> (<repeat link>): <err>".
     */
    public CSVCellException(int row, OrderMap map, int index, LinkDestination link, String err) {
        super(String.format("Cell at row %d, destination %s (%s): %s",
                row, link.toString(), map.getRepeatLink(link, index), err));
    }
}
