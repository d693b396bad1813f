/*
 * Background task that writes the base64-encoded FedEx documents stored on each order's boxes to
 * the international forms folder. For each order, every box may export a label document, a
 * commercial invoice, a NAFTA form and an export declaration. Each file is decoded, saved under a
 * unique name, and reported to the message console with a link to it.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.printing.FileNameGenerator;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.LinkHandlerProvider;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.orders.OrderBlock;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExportExtraDocumentsTask extends Task {

    /**
     * Ids of the orders to process, passed to forAllOrders.
     */
    private final long[] trueids;
    /**
     * Set only when call() runs, before any order is processed.
     */
    private File targetDir;

    public ExportExtraDocumentsTask(long[] trueids) {
        super("FedEx Export Extra Documents");
        setWorkTask("Exporting...");
        this.trueids = trueids;
    }

    @Override
    public Object call() throws Exception {
        targetDir = new File(ApplicationProvider.getInstance().getApplication().getInternationalFormsFolder());
        // Each order is handled through exportDocumentsForOrder, which reuses the same target
        // folder.
        forAllOrders(trueids, new OrderBlock() {

            @Override
            public void forEach(@NotNull Order o) {
                exportDocumentsForOrder(o, targetDir);
            }
        });
        return null;
    }

    private void exportDocumentsForOrder(@NotNull Order o, @NotNull File targetDir) {
        setWorkTask("Exporting documents for order " + o.getOrderNumberEffective() + "...");
        for (OrderBox box : o.getBoxes()) {
            // The extra label document is exported only for boxes whose label type is PDF,
            // ignoring case.
            if ("PDF".equalsIgnoreCase(box.getLabelType())) {
                exportDocument(o, targetDir, "FedEx Extra Document", " %s Document.pdf", box.getCustom("_FEDEX_LABEL"));
            }
            // The three form documents are tried for every box, and any that have no stored data
            // are skipped.
            exportDocument(o, targetDir, "FedEx Commercial Invoice", " %s Commercial Invoice.pdf", new FedExOrderBox(box).getCommercialInvoiceData());
            exportDocument(o, targetDir, "FedEx NAFTA Form", " %s NAFTA.pdf", new FedExOrderBox(box).getNaftaData());
            exportDocument(o, targetDir, "FedEx Export Declaration", " %s Export Declaration.pdf", new FedExOrderBox(box).getSedData());
        }
    }

    private void exportDocument(@NotNull Order o, @NotNull File targetDir, @NotNull String title, @NotNull String fileNameSuffix, @Nullable String data) {
        // A box without this document produces no file and no message.
        if (data == null) {
            return;
        }
        // The suffix's %s is filled with the order's toString. For example, " %s NAFTA.pdf"
        // becomes " <order text> NAFTA.pdf" before FileNameGenerator picks a unique file.
        File target = FileNameGenerator.getUniqueFileForOrder(o, targetDir, String.format(fileNameSuffix, o.toString()));
        CoreUtil.saveFileFromBytes(target, Base64.base64Decode(data));
        // The message embeds an HTML link built by the link handler from the file's absolute path,
        // with the file name as its text.
        String msg = String.format(title + " saved as '<a href='%s'>%s</a>'.", LinkHandlerProvider.getInstance().getLinkHandler().getFileLink(target.getAbsolutePath()), target.getName());
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "FedEx Extra Documents", msg);
    }
}
