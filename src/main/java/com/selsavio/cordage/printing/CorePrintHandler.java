package com.selsavio.cordage.printing;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.plugins.ShippingModuleGeneralImpossibilityException;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.util.CoreMessageConsole;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.Debug;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRPdfExporter;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * These methods exist somewhere between the shipping modules and form filler. The form filler
 * writes the order's pages, and the shipping module is handed the order, its boxes and the
 * destination so it can export extra documents.
 */
public class CorePrintHandler {
    /**
     * Both helpers are static. The document is built through a Paginator, and
     * outputShippingDocuments calls its three steps in order.
     */
    private static Logger log = Logger.getLogger(CorePrintHandler.class);
    private static Logger trace = Logger.getLogger("trace");

    /**
     * Appends extra pages if the current shipping module asks for them.
     *
     * @param o The order whose modules will be queried.
     * @param targetDir The directory to place the document in.
     */
    public static void exportAdditionalDocuments(Order o, File targetDir) throws IncompleteDataException {
        // Only a known shipping module is asked for extra documents. It is asked once per box, and
        // all documents go into the same directory. An order with no boxes exports nothing.
        ShippingModule sm = CoreShipHandler.getShippingModuleForOrder(o);
        if(!(sm.isUnknown())) {
            for(OrderBox b : o.getBoxes()) {
                sm.exportSecondaryDocuments(o, b, targetDir, true);
            }
        }
    }

    /**
     * Saves a file in the specified folder, describing the form for this order.
     * @param order The order to save.
     * @param folderName The folder to export the document to.
     * @throws Exception If the document could not be saved.
     */
    public static void saveShippingDocument(@NotNull Order order, @NotNull String folderName)
            throws Exception {
        // The name is made unique against files already in the folder, so an earlier document for
        // the same order gets a numbered sibling instead of being overwritten.
        File target = FileNameGenerator.getUniqueFileForOrder(
                order,
                new File(folderName),
                ".pdf"
        );

        // Failures are logged and rethrown with the order id and the full target path in the
        // message. Only the cause's message is carried over, not the cause itself.
        try {
            CorePrintHandler.saveShippingDocument(order, target, CoreFormTableWriter.STANDARD_DPI);
        } catch (Exception e) {
            log.error(e, e);
            throw new Exception("Order " + order.getId() + " could not be saved to " + target.getAbsolutePath()+ ". " + e.getMessage());
        }
    }

    /**
     * Saves a file at the specified location describing the form for this order.
     * @param order The order to save.
     * @param outFile The file to save to.
     */
    public static void saveShippingDocument(@NotNull Order order, @NotNull final File outFile, final int printDpi) {
        // Both data sources live for this one call and are shared by the callbacks. addOrder fills
        // them and writeOut reads the same instances, so pages must be added before they are
        // written.
        final OrderDataSource orderDataSource = new OrderDataSource();
        final ItemDataSource itemDataSource = new ItemDataSource();

        saveShippingDocument(new Paginator() {
            @Override public int[] addOrder(@NotNull final Order order,@NotNull final JasperReportsJob rj) throws SQLException {
                return DataSourceFormTableWriter.addOrderToPages(orderDataSource, itemDataSource, order, rj.form, printDpi);
            }

            // Only the output stream is set here; exportReport adds the list of filled pages
            // before exporting.
            @Override public void writeOut(@NotNull JasperReportsJob rj,@NotNull int[] pageIds,@NotNull OutputStream out) {
                JRPdfExporter exporter = new JRPdfExporter();
                exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);

                exportReport(orderDataSource, itemDataSource, rj.form, rj.jasperReport, pageIds, exporter);
            }

            @Override
            public void deletePages(@NotNull int[] pageIds) throws SQLException {
                DataSourceFormTableWriter.deleteOrderPages(pageIds);
            }
        }, order, outFile);
    }

    /**
     * Saves a file at the specified location describing the form for this order.
     * @param order The order to save.
     * @param outFile The file to save to.
     */
    public static void saveShippingDocument(@NotNull Paginator paginator, @NotNull Order order, @NotNull File outFile) {
        // Errors are reported to the message console rather than thrown. The PDF is written first.
        // Its extra documents go beside it in the same folder, and their failure is reported
        // separately without undoing the PDF.
        CoreMessageConsole messageConsole = MessageConsoleProvider.getInstance().getMessageConsole();

        try {
            FileOutputStream fout = new FileOutputStream(outFile);
            outputShippingDocuments(paginator, order, fout, "save to PDF");

            try {
                exportAdditionalDocuments(order, outFile.getParentFile());
            } catch (IncompleteDataException e) {
                log.error(e, e);
                messageConsole.addMessage(
                        "Other Messages",
                        "PDF Export Error",
                        "Order " + order + " failed to export its accompanying documentation due to an error: \n "+e.getMessage(),
                        false
                );
            }

            fout.close();
        } catch (IOException e) {
            log.error(e, e);
            messageConsole.addMessage(
                    "Other Messages",
                    "Save to PDF Error",
                    "Order " + order + " could not be saved to " + outFile.getName() + " : \n "+e.getMessage(),
                    false
            );
        }
    }

    /**
     * The steps run in a fixed order: load the shared report, prepare the order for its form, add
     * pages, write them, then drop the pages. Returns false after showing a dialog when a step is
     * cancelled. A form built for a newer Java becomes an unchecked exception instead.
     */
    protected static boolean outputShippingDocuments(@NotNull Paginator paginator, @NotNull Order order,
                                                    @NotNull OutputStream out, @NotNull String errorName) {
        long t = System.currentTimeMillis();

        JasperImageRecoder.setPdfExportMode(true);

        Preconditions.checkNotNull(order);
        Preconditions.checkNotNull(out);

        CoreApplication application = ApplicationProvider.getInstance().getApplication();

        JasperReportsJob rj;
        try {
            rj = JasperReportsJob.sharedJasperReport();
        } catch (java.lang.UnsupportedClassVersionError e) {
            log.error(e, e);
            throw new RuntimeException("The selected form requires a newer version of Java.");
        } catch (UnknownFormException formException) {
            log.error(formException, formException);
            application.displayErrorDialog(formException.getMessage() + " " + errorName + " cancelled.", false);
            return false;
        }

        try {
            CoreShipHandler.prepareToPrint(order, rj.form);
        } catch (ShippingModuleGeneralImpossibilityException prepareException) {
            application.displayErrorDialog("There was an error preparing the order to " + errorName + ".", false);
            return false;
        }

        int[] pageIds;
        try {
            pageIds = paginator.addOrder(order, rj);
        } catch (SQLException e) {
            log.error(e, e);
            application.displayErrorDialog("There was a problem accessing the database. " + StringUtils.capitalize(errorName) + " cancelled.", false);
            return false;
        }

        CoreUtil.multiTock(t,"pagination");
        t = System.currentTimeMillis();

        // The form's directory is on the class path only while the pages are filled and written.
        // The finally block pops it even if writing throws, so pushes and pops stay paired.
        CoreApplication.pushClassPath(rj.form.getDirectory());
        try {
            paginator.writeOut(rj,pageIds,out);
        } catch (java.lang.UnsupportedClassVersionError e) {
            log.error(e, e);
            throw new RuntimeException("The selected form requires a newer version of Java.");
        } finally {
            CoreApplication.popClassPath();
        }

        // With the developer setting on, pages stay in the data sources and their ids are traced.
        // A database error here returns false although the output has already been written.
        try {
            if(!(ApplicationProvider.getInstance().getApplication().developerKeepJasperPages())) {
                paginator.deletePages(pageIds);
            } else {
                trace.info("Kept pages " + Debug.dump(pageIds) + ".");
            }
        } catch (SQLException e) {
            log.error(e, e);
            application.displayErrorDialog("There was a problem accessing the database. " + StringUtils.capitalize(errorName) + " cancelled.", false);
            return false;
        }

        CoreUtil.multiTock(t,"exportReport");
        return true;
    }

    /**
     * Dump this Order to the given JRAbstractExporter. The JRAbstractExporter must already have
     * all other parameters, such as the output stream or a PrintServiceAttributeSet,
     * already set.
     * @param form The JasperForm template to use. You must ensure the addOrderToPages() method has been called to
     *          create the pages that will fill this jasperReport.
     * @param pageNumbers The pages to fill, one report each.
     * @param exporter A prepared JRExporter to write the output to (for example a JRPdfExporter).
     */
    protected static void exportReport(@NotNull OrderDataSource orderDataSource, @NotNull ItemDataSource itemDataSource,
                                       @NotNull JasperForm form, @NotNull JasperReport jasperReport,
                                       @NotNull int[] pageNumbers, @NotNull JRAbstractExporter exporter) {

        // Every page is filled first and the whole list is exported in one call, so the output
        // holds one filled report per page id, in the given order. Any failure goes to the message
        // console and is not thrown, so callers cannot see it.
        Preconditions.checkNotNull(form);

        try {
            ArrayList<JasperPrint> jasperPrints = new ArrayList<>();
            for(int pageNumber : pageNumbers) {
                // Tell the data source which page of the report to request the data from,
                // then fill the JasperPrint.
                orderDataSource.setCurrentPage(pageNumber);
                // The item source is rewound for every page, since each fill reads the whole item
                // list from the start.
                itemDataSource.moveFirst();

                HashMap<String, Object> params = new HashMap<>();
                // Items added for this page return this same value for their crystalid field,
                // which lets the report pick out this page's items.
                params.put("PAGE_ID", pageNumber);

                // Subreport locations.
                params.put("SUBREPORT_DIR", form.getDirectory());
                params.put("ITEM_DATA_SOURCE", itemDataSource);
                // Each page is filled separately and the whole list is handed to the exporter.
                jasperPrints.add(JasperFillManager.fillReport(
                        jasperReport,
                        params,
                        orderDataSource)
                );
            }

            long t = System.currentTimeMillis();

            exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, jasperPrints);
            exporter.exportReport();
            CoreUtil.multiTock(t,"exporter.exportReport");
        } catch (Exception ex) {
            log.error(ex, ex);
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage(
                    "Other Messages",
                    "Order Form Generation Error",
                    "There was an unexpected error while trying to generate a form: " + ex.getMessage());
        }
    }

    /**
     * addOrder returns the page ids that writeOut and deletePages later receive. An implementation
     * may keep state between the three calls.
     */
    public interface Paginator {
        public int[] addOrder(@NotNull Order order, @NotNull JasperReportsJob rj) throws SQLException;
        public void writeOut(@NotNull JasperReportsJob rj, @NotNull int[] pageIds, @NotNull OutputStream out);
        public void deletePages(@NotNull int[] pageIds) throws SQLException;
    }
}
