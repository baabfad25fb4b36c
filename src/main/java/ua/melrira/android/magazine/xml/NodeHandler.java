package ua.melrira.android.magazine.xml;

import org.w3c.dom.Node;

/**
 * Provides a uniform facility to handle XML nodes.
 * 
 */
public abstract class NodeHandler
{

	/**
	 * NodeFilter.filter calls this once for each accepted node, in list order.
	 */
	public abstract void handle(Node node);

}
