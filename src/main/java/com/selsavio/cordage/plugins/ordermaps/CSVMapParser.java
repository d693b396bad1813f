/*
 * Import parser that reads orders from one or more CSV files chosen through the base class.
 * startImport builds a CSVParser for each file, pre-parses it and hands the collected parsers to
 * prepareWithSources. Reset, cancel and dispose act only on the csp field, which holds the most
 * recently created parser.
 */
package com.selsavio.cordage.plugins.ordermaps;

import com.selsavio.cordage.data.OrderImporterSource;
import com.selsavio.cordage.tablestorage.CSVParser;
import com.selsavio.cordage.tablestorage.TableSource;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class CSVMapParser extends OrderMapParser {
    private static Logger log = Logger.getLogger(CSVMapParser.class);

    private @Nullable CSVParser csp;
    /**
     * Read from the map once at construction and used for every file.
     */
    private final String encoding;

    public CSVMapParser(OrderMap map) {
        super(map);

        this.encoding = map.getEncodingValue();
    }

    public String[][] getManualFileFilter() {
        return new String[][] {
                new String[] { "CSV Files (*.csv)", "All Files (*.*)" },
                new String[] { "*.csv", "*.*" } };
    }

    public boolean startImport(@Nullable OrderImporterSource orderImporterSource, boolean automatic) {
        if (!super.startImport(orderImporterSource, automatic)) {
            return false;
        }

        List<TableSource> sources = new ArrayList<TableSource>();

        for (String fName : getFileNames()) {
            if (isCancelling) break;

            csp = new CSVParser(fName, encoding);

            if (map != null) {
                String delimiter = map.getCSVDelimiter();

                // Only the word "tab", in any letter case, turns on tab delimiting; any other
                // value turns it off.
                if (delimiter.equalsIgnoreCase("tab")) {
                    csp.setTabDelimited(true);
                } else
                    csp.setTabDelimited(false);
            }

            csp.preParse();

            // The first unreadable file aborts the whole import, and the sources gathered so far
            // are not prepared.
            if (csp.exception != null) {
                Exception e = csp.exception;
                showImportError(e, "The CSV format couldn't be read.");
                return false;
            }

            // Parsers created after a cancel request are not added.
            if (!sources.contains(csp) && !isCancelling)
                sources.add(csp);
        }

        return prepareWithSources(sources);
    }

    /**
     * Close the CSVParser regardless of its state. Does nothing if the parser
     * was already closed.
     */
    private void closeCSVParser() {
        if (csp != null) {
            csp.close();
            csp = null;
        }
    }

    public boolean resetImport() {
        closeCSVParser();

        return super.resetImport();
    }


    public void cancel() {
        super.cancel();

        if (csp != null) {
            csp.cancel();
        }
    }

    public void dispose() {
        super.dispose();

        closeCSVParser();
    }
}
