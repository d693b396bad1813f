package com.selsavio.cordage.stamps;

import java.util.HashMap;
import java.util.Map;

/**
 * An error of the Stamps.com module; numbered errors take their text from the module's settings (StampsSettings.xml).
 */
public class StampsException extends Exception {
    /**
     * Error code → text, set from the module's XML settings when the module starts.
     */
    public static Map<Integer, String> errorMessageMap = new HashMap<Integer, String>();

    public StampsException(String message) {
        super(message);
    }

    public StampsException(int code) {
        super(text(code));
    }

    public StampsException(int code, String[] args) {
        super(String.format(text(code), (Object[]) args));
    }

    private static String text(int code) {
        String text = errorMessageMap.get(code);
        return text != null ? text : "Stamps.com error " + code + ".";
    }
}
