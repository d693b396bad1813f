package com.selsavio.cordage.printing;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.CoreOrderBoxService;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Automatically generates good file names.
 */
public class FileNameGenerator {
    /**
     * The base name follows the naming preference. ORDER_NUMBER falls back to the primary id when
     * no order number is set. TRACKING_NUMBER uses the first box's tracking number, else
     * "No_Tracking_No_" plus the order number. Any other style keeps "order".
     */
    public static File getUniqueFileForOrder(@NotNull Order o, File targetDir, String extension) {
        String baseName = "order";

        Preferences.FormNamingStyle style =
                (Preferences.FormNamingStyle) Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_NAME);
        switch (style) {
            case ORDER_NUMBER:
                if (o.getOrderNumberEffective().isSet()) {
                    baseName = o.getOrderNumberEffective().toString();
                } else {
                    baseName = o.getId().toString();
                }
                break;
            case PRIMARY_ID:
                baseName = o.getId().toString();
                break;
            case TRACKING_NUMBER:
                if (o.getBoxes().length > 0 && !(CoreOrderBoxService.getEffectiveTrackingNumber(o.getBox(0))).isEmpty()) {
                    baseName = CoreOrderBoxService.getEffectiveTrackingNumber(o.getBox(0)).toString();
                } else {
                    baseName = "No_Tracking_No_" + o.getOrderNumberEffective();
                }
                break;
            default:
                break;
        }

        return getUniqueFile(targetDir, baseName, extension);
    }

    public static File getUniqueFile(File targetDir, String baseName, String extension) {
        return getUniqueFile(targetDir, baseName, extension, "-");
    }

    /**
     * The bare name is tried first, then numbered ones: if "1234.pdf" exists, "1234-1.pdf" is
     * tried, then "1234-2.pdf". Nothing is created here, so the name is free only at the time of
     * the check.
     */
    public static File getUniqueFile(File targetDir, String baseName, String extension, String seprator) {
        File target = new File(targetDir.getAbsolutePath() + File.separator + baseName + extension);

        int counter = 1;
        while (target.exists()) {
            target = new File(targetDir.getAbsolutePath() + File.separator + baseName + seprator + counter++ + extension);
        }
        return target;
    }

    /**
     * Creates a file in a particular folder, and with a given prefix and file ending.
     *
     * The file is guaranteed to be unique, and to exist directly in the named folder. If would-be
     * collisions occur, a dash and instance number ("-1", "-2", etc.) is tacked
     * onto the resultant file name.
     */
    public static File createUniqueEmptyFile(File folder, String prefix, String extension) throws IOException {
        // The first try has no suffix, then "-1", "-2" and so on. createNewFile checks and creates
        // in one step, so the returned file already exists and is not handed to another caller.
        // The loop runs until a creation succeeds.
        int counter = 0;

        while(true) {
            File path = new File(folder.getPath()+"/"+prefix+(counter > 0 ? "-"+counter : "")+extension);
            counter++;

            // Retry with the next counter until a new file could be created.
            if(path.createNewFile()) {
                return path;
            }
        }
    }
}
