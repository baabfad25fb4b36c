package ua.melrira.android.magazine.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Logs a DOM tree as indented pseudo-tags, with one space per level.
 */
public class DomDumper {

	public void dumpDocument (Document doc) {
		Node current_node;
		NodeList l = doc.getChildNodes();
		
		for (int i=0; i<l.getLength(); i++) {
			current_node = l.item(i);
			dumpNode(0, current_node);
		}
	}

	public void dumpNode (int level,  Node node) {
		// The local name is null for nodes built without namespace awareness, so the plain node
		// name is used instead.
		String node_name = node.getLocalName();
		if (node_name == null) node_name = node.getNodeName();
		
		boolean ftext = false;
		// Text nodes print only their value line, with no tags around it.
		if ((node.getNodeType() == Node.TEXT_NODE)) ftext = true;
		
		String space = "";
		for (int i=0; i<level; i++) space += " ";
		
		if (!ftext) println(space+"<"+node_name+">");
		
		// Check if there are children
		NodeList children_list = node.getChildNodes();
		
		int size = children_list.getLength();
		
		// If there is no children look at text value as a node value
		if (size == 0) {
			// A leaf prints its node value. An empty element has a null value and prints "null".
			String value = node.getNodeValue();
			println(space+" "+value);
		} else {
			for (int j=0; j<size; j++) {
				Node child_node = children_list.item(j);			
				dumpNode(level+1, child_node);
			}
		}
		
		if (!ftext) println(space+"</"+node_name+">");		
	}

	/**
	 * Prints message to log
	 * @param message String to print 
	 */
	protected void println(String message) {
		MyLog.v(getClass().getName(), message);
	}
	
}
