/*
 * Streams a list of order keys into one or more XML files, each wrapped in an ordercollection root
 * element. call() walks the inherited source array from workDone to totalWork. For each key it
 * locks the order in the order buffer, renders it with a TrueOrderXmlWriter and releases the lock.
 * When a character or order-count limit is reached, it moves on to a numbered sibling file.
 * Progress, cancellation, the target file, any write error and the finished flag are inherited
 * state shared with the superclass.
 */
package com.selsavio.cordage.plugins.modules.selsavio;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Collection2FileExporter;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.TrueOrderXmlWriter;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.CountingUTF8Writer;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class OrderCollection2SelsaVioWriter extends Collection2FileExporter {
    private static Logger log = Logger.getLogger(OrderCollection2SelsaVioWriter.class);

    /**
     *  Once this many characters have been written to a file, the export
     *  continues in a new file.
     */
    private long maxBytesPerFile = 20 * 1024 * 1024;
    /**
     * Number of orders written to one file before the export moves to the next file; it is checked
     * together with the character limit after each order.
     */
    private int maxOrdersPerFile = 50000;
    private boolean exportLabels = true;

    /**
     * Supplies and locks orders by key; the two-argument constructor takes the shared buffer from
     * OrderBufferProvider.
     */
    private final CoreOrderBuffer orderBuffer;

    public OrderCollection2SelsaVioWriter(@NotNull File selectedFile, @NotNull long[] collection) {
        this(selectedFile, collection, OrderBufferProvider.getInstance().getOrderBuffer());
    }

    public OrderCollection2SelsaVioWriter(@NotNull File selectedFile, @NotNull long[] collection, @NotNull CoreOrderBuffer orderBuffer) {
        super(selectedFile, collection);
        this.orderBuffer = orderBuffer;
    }

    public void setMaxBytesPerFile(long maxBytesPerFile) {
        this.maxBytesPerFile = maxBytesPerFile;
    }

    public void setMaxOrdersPerFile(int maxOrdersPerFile) {
        this.maxOrdersPerFile = maxOrdersPerFile;
    }

    @Override
    public boolean isCancelAllowed() {
        return true;
    }

    /**
     * Runs the whole export on the calling thread and returns null on every path; the outcome is
     * reported through workDone, writeException and finished. With totalWork of zero, no file is
     * created.
     */
    public Object call() {
        int currentFileNumber = 0;
        String baseName = CoreUtil.baseOf(target.getAbsolutePath());
        String extension = CoreUtil.extensionOf(target.getAbsolutePath());

        while (workDone < totalWork) {
            if (isCancelling()) {
                acknowledgeCancel();
                break;
            }

            // The first file keeps the chosen name, and each later one appends a three-digit
            // number before the extension: the second pass, with currentFileNumber 1, gives
            // baseName + "-001" + extension. Because target is reassigned, after the call it names
            // the last file.
            if (currentFileNumber > 0)
                target = new File(String.format("%s-%03d%s", baseName, currentFileNumber, extension));
            ++currentFileNumber;

            CountingUTF8Writer fileWriter;
            try {
                fileWriter = new CountingUTF8Writer(target);
            } catch (IOException e) {
                // If a file cannot be created, the export stops at once and the split notice below
                // is not posted.
                writeException = e;
                finished = true;
                return null;
            }
            long orderCount = 0;

            try {
                writeCollectionHeader(fileWriter);

                TrueOrderXmlWriter orderWriter = new TrueOrderXmlWriter();

                // Resumes at the first unhandled key, because workDone advances once for every key
                // handled in earlier files.
                FILLOOP: for (int i = workDone; i < totalWork; i++) {
                    long oid = source[i];

                    if (isCancelling()) {
                        acknowledgeCancel();
                        break FILLOOP;
                    }

                    Order order = orderBuffer.getAndLockOrderByPk(oid);

                    // A key with no order in the buffer counts toward workDone but not toward
                    // orderCount, and no lock is taken, so the finally below does not run.
                    if (order == null) {
                        ++workDone;
                        continue FILLOOP;
                    }

                    try {
                        try {
                            orderWriter.reset();
                            orderWriter.writeOrder(order, exportLabels);
                            // Each order is written as its own root fragment; the argument asks
                            // for compact output unless formatted output is requested.
                            fileWriter.write(orderWriter.getRootXML(!isFormattedOutput()));
                        } catch (IOException e) {
                            // A write failure on the file aborts the whole export through the
                            // outer catch. Any other failure is treated as bad order data: it is
                            // logged and reported, and the export continues with the next order.
                            throw e;
                        } catch (Exception e) {
                            log.error(e, e);

                            MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                                    "Export Warnings", "TrueOrder XML Exporter",
                                    order + " could not be exported as its data is corrupt.");
                        }

                        // An order that failed as corrupt still counts toward workDone and
                        // orderCount.
                        ++workDone;
                        ++orderCount;

                        // start a new file once either limit is reached
                        if (fileWriter.getCharactersWritten() < maxBytesPerFile &&
                                orderCount < maxOrdersPerFile) {

                        } else {
                            // For example, with the default limit of 50000 orders, the 50000th
                            // order ends the file, and the next outer pass opens the "-001" file
                            // starting at key index 50000.
                            break FILLOOP;
                        }
                    } finally {
                        // Releases the lock on every locked order, including when writing throws.
                        orderBuffer.releaseOrderLock(order);
                    }
                }

                // The footer is also written after a cancel, so every file that was started gets
                // its closing root element.
                writeCollectionFooter(fileWriter);
            } catch (IOException e) {
                // Kept for the caller, and no further files are attempted.
                writeException = e;
                break;
            } finally {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Runs only when more than one file was opened; the notice lists every file name as HTML,
        // starting with the unnumbered base name.
        if (currentFileNumber > 1) {
            String msg = "To keep file sizes down, ReadyShipper split your TrueOrder XML into multiple files: <ul>"+
                    "<li>" + baseName + extension + "</li>";

            for (int i = 1; i < currentFileNumber; i++) {
                msg += String.format("<li>%s-%03d%s</li>", baseName, i, extension);
            }

            msg += "</ul>\n";

            MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                    "Export Warnings", "TrueOrder XML Exporter", msg);
        }

        finished = true;

        return null;
    }

    @NotNull
    @Override
    public String getWorkTask() {
        return "Exporting SelsaVio XML...";
    }

    public boolean isDone() {
        return finished;
    }

    public boolean isExportLabels() {
        return exportLabels;
    }

    public void setExportLabels(boolean exportLabels) {
        this.exportLabels = exportLabels;
    }

    void writeCollectionHeader(@NotNull Writer writer) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writer.write("<ordercollection xsi:noNamespaceSchemaLocation=\"http://www.orderschema.example/xml/TrueOrder1.9.xsd\" " +
                "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
    }

    void writeCollectionFooter(@NotNull Writer writer) throws IOException {
        writer.write("</ordercollection>\n");
    }
}
