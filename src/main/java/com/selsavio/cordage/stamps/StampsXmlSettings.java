/*
 * Lazily creates a single settings object that reads StampsSettings.xml from the jar on the first
 * getInstance call; later calls reuse that object without reading the file again.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.plugins.xml.ModuleXmlSettings;
import com.selsavio.cordage.util.CoreUtil;

import java.io.InputStream;

public class StampsXmlSettings extends ModuleXmlSettings {

    private static StampsXmlSettings instance;

    private StampsXmlSettings() {
        InputStream inputStream = CoreUtil.readInputStreamFromJar(StampsXmlSettings.class, "StampsSettings.xml");
        readInputStream(inputStream);
    }

    public static StampsXmlSettings getInstance() {
        if (instance == null) {
            instance = new StampsXmlSettings();
        }
        return instance;
    }
}
