/*
 * Parses a complete response string into a DOM document and exposes it through the XMLDocument
 * lookups, rooted at first at the document node. The parser ignores comments and element-content
 * whitespace, does no validation, and is set not to load external entities or DTDs.
 * setRoot(String) can then move the root to any node an XPath selects from the document, and
 * toString returns the unparsed text.
 */
package com.selsavio.cordage.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLResponseDocument extends XMLDocument {

    /**
     * A separate evaluator from the one in XMLDocument, used only to choose a new root.
     */
    @NotNull 
    private CachedXPathAPI xp;

    private DocumentBuilderFactory dbf;
    private DocumentBuilder db;
    private Document doc;

    private String wholeResponse;

    public XMLResponseDocument(String resp) throws SAXException, IOException {
	xp = new CachedXPathAPI();
        dbf = DocumentBuilderFactory.newInstance();
        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setIgnoringComments(true);
        dbf.setSchema(null);
        dbf.setValidating(false);
        try {
            // never resolve external entities or DTDs from a response
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            throw new AssertionError("Unable to create XML parser: " + pce);
        }

        // Parse errors propagate as SAXException.
        doc = db.parse(new InputSource(new StringReader(resp)));
        try {
            // A missing root is reported as a parse failure, so the constructor throws only
            // SAXException or IOException.
            super.setRoot(doc);
        } catch (MissingRootException e) {
			throw new SAXException();
        }
        wholeResponse = resp;
    }

    public void setRoot(String root) throws MissingRootException {
        try {
            // The path is always evaluated against the whole document, not the current root, so
            // successive calls don't nest. A path matching nothing throws MissingRootException and
            // leaves the root null.
            Node newRoot = xp.selectSingleNode(doc, root);
            super.setRoot(newRoot);
        } catch (TransformerException e) {
            throw new AssertionError("Broken path: " + root + " (" + e + ")");
        }
    }

    @Override
	public String toString() {
    	return wholeResponse;
    }
}
