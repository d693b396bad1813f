/*
 * Reads the errors element under an XML resource's root into a map from integer code to trimmed
 * message text.
 */
package com.selsavio.cordage.plugins.xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A module's settings read from an XML resource: {@code <errors><error code="N">text</error>...</errors>} under the
 * root element.
 */
public class ModuleXmlSettings {
    /**
     * When a code appears twice, the later element replaces the earlier one.
     */
    private final Map<Integer, String> errorMessageMap = new HashMap<Integer, String>();

    protected void readInputStream(InputStream inputStream) {
        try {
            Element errors = new SAXReader().read(inputStream).getRootElement().element("errors");
            for (Object error : errors.elements("error")) {
                Element e = (Element) error;
                // A code that is not an integer throws NumberFormatException out of this method
                // unwrapped, since only DocumentException is turned into IllegalStateException.
                errorMessageMap.put(Integer.valueOf(e.attributeValue("code")), e.getTextTrim());
            }
        } catch (DocumentException e) {
            throw new IllegalStateException("Unable to read the module settings: " + e.getMessage(), e);
        }
    }

    public Map<Integer, String> getErrorMessageMap() {
        // Returns the live map, so callers see and can change the same entries.
        return errorMessageMap;
    }
}
