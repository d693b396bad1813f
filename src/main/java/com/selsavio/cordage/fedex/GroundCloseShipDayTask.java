/*
 * Closes the FedEx ground ship day. After the base task checks the account, it sends a version
 * capture, calls the close service, and saves each returned report into the module's reports
 * folder with a console link to it.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.close.v3.GroundCloseReply;
import com.selsavio.cordage.fedex.ws.CloseService;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;

import java.io.File;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class GroundCloseShipDayTask extends GeneralCloseShipDayTask {
    public GroundCloseShipDayTask(FedExShipModule module) {
        super("Close Ship Day", module);
    }

    @Override
    public void closeOperations() throws Exception {
        setWorkTask("Closing Ground Ship Day...");

        // Version capture comes first; the ground close runs only after it returns.
        sendVersionCapture();

        groundClose();
    }

    private void groundClose() throws Exception {
        CloseService rs = new CloseService(module.getLogin());
        GroundCloseReply r = rs.groundClose();

        // One timestamp prefixes all three PDF names, so the reports from one close share it; the
        // pattern is year, month and day, an underscore, then 24-hour hour and minute.
        String timestamp = new DateTime().toString("YYYYMMdd_HHmm");

        saveReport(r.getCodReport(), timestamp + "-COD.pdf");
        saveReport(r.getHazMatCertificate(), timestamp + "-HazMat.pdf");
        saveReport(r.getMultiweightReport(), timestamp + "-Multiweight.pdf");

        if (r.getManifest() != null) {
            String filename = r.getManifest().getFileName();
            // A manifest name without a dot gets .txt added, so a bare "manifest" is saved as
            // "manifest.txt".
            if (!filename.contains(".")) {
                filename = filename + ".txt";
            }
            saveReport(r.getManifest().getFile(), filename);
        }
    }

    private void saveReport(@Nullable byte[] reportData, String filename) {
        // Null or empty reports are skipped, with no file written and no console message.
        if (reportData != null && reportData.length > 0) {
            String filePath = module.getReportsFolder() + File.separator + filename;
            CoreUtil.saveFileFromBytes(filePath, reportData);
            MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", "FedEx Close Ship Day",
                    String.format("Generated %s report.",
                            linkTo(filename, filePath)));
        }
    }

    private String linkTo(String title, String link) {
        return String.format("<a href=\"file://%s\">%s</a>", link, title);
    }
}
