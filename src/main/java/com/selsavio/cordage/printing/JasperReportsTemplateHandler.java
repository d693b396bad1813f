/*
 * Builds the list of report forms once, on the first getInstance call, from XML descriptors found
 * by recursive search of the standard forms folder and the application's custom forms folder. Each
 * descriptor lists forms/form entries whose report file, preview images, custom fields, purchase
 * URL and secondary label become JasperForm objects. Name lookups then search that list, which
 * nothing here reloads after construction.
 */
package com.selsavio.cordage.printing;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JasperReportsTemplateHandler {

    private static Logger log = Logger.getLogger(JasperReportsTemplateHandler.class);
    private static Logger trace = Logger.getLogger("trace");

    private static final String REPORT_CONFIG_FOLDER = "form_templates";
    private static JasperReportsTemplateHandler globalInstance;
    /**
     * Filled only during construction, standard-folder forms ahead of custom ones, so getForm
     * returns the first form with a given name.
     */
    private final ArrayList<JasperForm> forms = new ArrayList<JasperForm>(1);

    public synchronized static JasperReportsTemplateHandler getInstance() {
        if (globalInstance == null) {
            globalInstance = new JasperReportsTemplateHandler();
        }

        return globalInstance;
    }

    private JasperReportsTemplateHandler() {
        setInternalList();
    }

    /**
     * Linear scan with exact, case-sensitive name matching; no match, including a null name, gives
     * null.
     */
    @Nullable
    public JasperForm getForm(String name) {
        for (JasperForm f : forms) {
            if (f.getName().equals(name)) {
                return f;
            }
        }

        return null;
    }

    /**
     * Names are sorted alphabetically, and duplicate names are kept.
     */
    public String[] getAvailableForms() {
        ArrayList<String> res = new ArrayList<String>(forms.size());

        for (JasperForm f : forms) {
            res.add(f.getName());
        }

        Collections.sort(res);

        return res.toArray(new String[0]);
    }

    @NotNull
    public File[] getAvailableForms(@NotNull File formFolder) {
        trace.debug(String.format("Considering %s...", formFolder));

        if ( !formFolder.canRead()|| !formFolder.isDirectory()) {
            trace.warn("Unable to list forms in " + formFolder);

            return new File[0];
        }

        ArrayList<File> foundFiles = new ArrayList<>();
        File[] files = formFolder.listFiles();

        if (files == null) {
            trace.warn("Unable to list forms in " + formFolder);

            return new File[0];
        }

        for (File child : files) {
            if (child.isDirectory()) {
                foundFiles.addAll(Arrays.asList(getAvailableForms(child)));
            } else {
                String xmlName = child.getName();

                if (xmlName.endsWith(".xml")) {
                    foundFiles.add(child);
                }
            }
        }

        return foundFiles.toArray(new File[foundFiles.size()]);
    }

    private void setInternalList() {
        ArrayList<File> configs = new ArrayList<>();

        configs.addAll(Arrays.asList(getStandardForms()));
        configs.addAll(Arrays.asList(getAvailableForms(new File(ApplicationProvider.getInstance().getApplication().getCustomFormsFolder()))));

        // A descriptor that fails to parse is skipped and the remaining files are still read.
        for (File xmlFile : configs.toArray(new File[configs.size()])) {
            Document doc;

            if ((doc = openPluginConfig(xmlFile)) != null) {
                readAndAddFormsFromDoc(doc, xmlFile);
            }
        }
    }

    @NotNull
    private File[] getStandardForms() {
        // Resolved against the working directory, with "runtime/" tried when the folder isn't
        // there.
        File standardFormFolder = new File(REPORT_CONFIG_FOLDER);

        // Fall back to the runtime subfolder when the folder isn't in the working directory.
        if ( !standardFormFolder.exists()) {
            standardFormFolder = new File("runtime/" + REPORT_CONFIG_FOLDER);
        }

        return getAvailableForms(standardFormFolder);
    }

    private void readAndAddFormsFromDoc(Document doc, File xmlFile) {
        // The descriptor's own folder plus a separator, used as the last base when resolving
        // report and preview files.
        String relativeDir = xmlFile.getParent() + File.separator;

        trace.info(String.format("Loading form %s...", doc.toString()));

        try {
            // Only form elements directly under a root forms element are read.
            NodeList formList = XPathAPI.selectNodeList(doc, "forms/form");

            if (formList == null) {
                return;
            }

            for (int p = 0; p < formList.getLength(); p++) {
                Node n = formList.item(p);
                DBString name = CoreUtil.getSingleXMLString(n, "name/text()"), fileName = CoreUtil.getSingleXMLString(n, "report_file/text()");

                if (fileName.isSet()) {
                    // Search order is the application path, then "runtime/", then the descriptor's
                    // folder, and the first existing path wins; report_file "a.jasper" in
                    // /x/forms.xml tries <appPath>a.jasper, runtime/a.jasper and /x/a.jasper, with
                    // the application path joined without a separator.
                    String fullPath = findExistentPath(Arrays.asList(ApplicationProvider.getInstance().getApplication().getPath() +fileName.toString(""), "runtime/"+ fileName.toString(""), relativeDir + fileName.toString("")));

                    // A form whose report file exists in none of these places is dropped entirely.
                    if (fullPath == null) {
                        log.error(String.format("Unable to find form file %s (relativeDir: %s)", fileName, relativeDir));

                        continue;
                    }

                    fileName = DBString.of(fullPath);
                }

                // Entries lacking a name or a report file are silently not added.
                if ( !name.isEmpty()&& !fileName.isEmpty()) {
                    JasperForm f = new JasperForm(name.toString(), fileName.toString());
                    DBString purchaseUrlString = CoreUtil.getSingleXMLString(n, "buy_url/text()");

                    if ( !purchaseUrlString.isEmpty()) {
                        // A malformed buy_url is only logged; the form is still added without a
                        // purchase URL.
                        try {
                            f.setPurchaseUrl(new URL(purchaseUrlString.toString()));
                        } catch (MalformedURLException e1) {
                            log.error(e1, e1);
                        }
                    }

                    // Previews that are missing or unreadable leave null bytes on the form.
                    f.setPreviewMain(loadPreviewFileData(CoreUtil.getSingleXMLString(n, "preview/main/text()"), relativeDir));
                    f.setPreviewLogo(loadPreviewFileData(CoreUtil.getSingleXMLString(n, "preview/logo/text()"), relativeDir));
                    f.setPreviewTerms(loadPreviewFileData(CoreUtil.getSingleXMLString(n, "preview/terms/text()"), relativeDir));

                    String[] orderCustomFields = CoreUtil.getXMLStrings(n, "custom_fields/order/field/text()");

                    f.setOrderCustomFields(orderCustomFields);

                    String[] boxCustomFields = CoreUtil.getXMLStrings(n, "custom_fields/box/field/text()");

                    f.setBoxCustomFields(boxCustomFields);

                    DBString secondary = CoreUtil.getSingleXMLString(n, "secondary_label/text()");

                    if ( !secondary.isEmpty()) {
                        f.setSecondaryLabel(secondary.toString());
                    }

                    forms.add(f);
                }
            }
        } catch (TransformerException e) {
            log.error(e, e);
        }
    }

    /**
     * Resolves the preview against the application path and then the descriptor's folder, and
     * returns the file's bytes, or null when it isn't set, isn't found or can't be read.
     */
    private byte[] loadPreviewFileData(DBString previewName, String relativeDir) {
        if (previewName.isSet()) {
            previewName = DBString.of(findExistentPath(Arrays.asList(ApplicationProvider.getInstance().getApplication().getPath() +previewName.toString(""), relativeDir + previewName.toString(""))));
        }

        byte[] preview = null;

        if ( !previewName.isEmpty()&& new File(previewName.toString()).exists()) {
            try {
                preview = CoreUtil.readFileFromDisk(previewName.toString());
            } catch (IOException e) {
                log.error(e, e);
            }
        }

        return preview;
    }

    @Nullable
    private String findExistentPath(@NotNull List<String> filePaths) {
        for (String path : filePaths) {
            if (new File(path).exists()) {
                return path;
            }
        }

        return null;
    }

    @Nullable
    private Document openPluginConfig(@NotNull File file) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setIgnoringComments(true);
        dbf.setExpandEntityReferences(false);
        dbf.setXIncludeAware(false);

        DocumentBuilder db = null;

        try {
            // Don't resolve external entities or external DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            log.error(e, e);

            return null;
        }

        try {
            Document doc = db.parse(file);

            return doc;
        } catch (SAXException e) {
            log.error(e, e);

            return null;
        } catch (IOException e) {
            log.error(e, e);

            return null;
        }
    }
}
