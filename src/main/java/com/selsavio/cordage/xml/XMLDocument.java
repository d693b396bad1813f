/*
 * Reads values out of a DOM tree with XPath expressions, all evaluated relative to a root node set
 * through setRoot. Most lookups select nodes under the root, then take each match's text() child
 * and wrap it as a DBString, or parse it as a date-time into a DBLong. The attribute and
 * sub-document lookups wrap the matched node itself instead. One CachedXPathAPI instance is shared
 * by every lookup on the object. A malformed XPath is turned into an AssertionError rather than a
 * checked exception, so callers handle only missing data, never bad paths.
 */
package com.selsavio.cordage.xml;

import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class XMLDocument {
	
    private final CachedXPathAPI xp;

    private Node rootNode;

    public XMLDocument() {
        xp = new CachedXPathAPI();   
    }
 
    /**
     * The root is stored before the null check, so passing null clears any earlier root, and the
     * root-checking lookups then throw IllegalStateException.
     */
    public void setRoot(Node root) throws MissingRootException {
        this.rootNode = root;
        if (rootNode == null)
        	throw new MissingRootException();
    }

    @NotNull 
    public DBString getOne(String path) {
        if (rootNode == null)
        	throw new IllegalStateException("No root has been set.");
        try {
        	// selectSingleNode returns the first match in document order.
        	Node n = xp.selectSingleNode(rootNode, path);
            // A missing element gives DBString.of() instead of null, keeping the @NotNull
            // contract.
            if (n == null)
                return DBString.of();
            // Only the first text child is read, so for <a>x<b/>y</a> the result is x.
            n = xp.selectSingleNode(n, "text()");
            return DBString.of(n);
        } catch (TransformerException e) {
            throw new AssertionError("Broken path: " + path + " (" + e + ")");
        }
    }

    public DBLong getOneDateTime(String path) {
        if (rootNode == null)
        	throw new IllegalStateException("No root has been set.");
        try {
        	Node n = xp.selectSingleNode(rootNode, path);
            if (n == null)
                return DBLong.of();
            n = xp.selectSingleNode(n, "text()");
            // an empty element has no text node
            if (n == null)
                return DBLong.of();
            return XMLDateTimeParser.parseDateTime(n.getNodeValue());
        } catch (TransformerException e) {
            throw new AssertionError("Broken path: " + path + " (" + e + ")");
        }
    }

    /**
     * Unlike getOne, no root check is made; the result has one entry per matched node in document
     * order, and is an empty array when nothing matches.
     */
    public DBString[] getList(String path) {
        try {
            ArrayList<DBString> res = new ArrayList<DBString>();
            NodeIterator ni = xp.selectNodeIterator(rootNode, path);
            Node thisEntry;
            while ((thisEntry = ni.nextNode()) != null) {
                Node n = xp.selectSingleNode(thisEntry, "text()");
                res.add(DBString.of(n));
            }
            return res.toArray(new DBString[res.size()]);
        } catch (TransformerException e) {
            throw new AssertionError("Broken path: " + path + " (" + e + ")");
        }
    }

    public DBString[] getAttributeList(String path) {
        try {
            ArrayList<DBString> res = new ArrayList<DBString>();
            NodeIterator ni = xp.selectNodeIterator(rootNode, path);
            Node thisEntry;
            while ((thisEntry = ni.nextNode()) != null)
                res.add(DBString.of(thisEntry));
            return res.toArray(new DBString[res.size()]);
        } catch (TransformerException e) {
            throw new AssertionError("Broken path: " + path + " (" + e + ")");
        }
    }

    /**
     * Each match becomes its own document rooted at that node, so paths given to it are relative
     * to the match.
     */
    public XMLResponseSubDocument[] getSubList(String path) {
        try {
            ArrayList<XMLResponseSubDocument> res = new ArrayList<XMLResponseSubDocument>();
            NodeIterator ni = xp.selectNodeIterator(rootNode, path);
            Node thisEntry;
            while ((thisEntry = ni.nextNode()) != null)
                res.add(new XMLResponseSubDocument(thisEntry));
            return res.toArray(new XMLResponseSubDocument[res.size()]);
        } catch (TransformerException e) {
            throw new AssertionError("Broken path: " + path + " (" + e + ")");
        } catch (MissingRootException e) {
        	// The loop stops on a null node, so every node handed to the constructor is non-null
        	// and its setRoot call does not throw.
        	throw new AssertionError("thisEntry was NULL after all.");
		}
    }

    public boolean existsOne(String path) {
        if (rootNode == null)
        	throw new IllegalStateException("No root has been set.");
        try {
        	Node n = xp.selectSingleNode(rootNode, path);
            return n != null;
        } catch (TransformerException e) {
            throw new AssertionError("Broken path: " + path + " (" + e + ")");
        }
    }
}
