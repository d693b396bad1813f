/*
 * Views a single node from a larger response as its own XMLDocument, so lookups run relative to
 * that node; toString dumps the node's contents for debugging.
 */
package com.selsavio.cordage.xml;

import com.selsavio.cordage.util.Debug;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Node;

public class XMLResponseSubDocument extends XMLDocument {
    private Node subNode;

    public XMLResponseSubDocument(Node subNode) throws MissingRootException {
        super();
        setRoot(subNode);
        this.subNode = subNode;
    }
    
    @Override
	@NotNull
    public String toString() {
    	return "[XMLResponseSubDocument " + Debug.dumpXMLNode(subNode, "") + "]";
    }
}
