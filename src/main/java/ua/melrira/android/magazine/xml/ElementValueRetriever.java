/*
 * Instance wrapper that forwards each get and set call to the static methods of
 * NodeValueRetriever, which follow a path of child element names below the given node.
 */
package ua.melrira.android.magazine.xml;

import org.w3c.dom.Node;

import ua.melrira.android.magazine.utils.MelriraDate;

/**
 * Provides an API to get/set values of XML elements based on patterns of
 * nested elements.
 * 
 */
public class ElementValueRetriever
{

	public String getElementValue(Node node, String... pathElements)
	{
		return NodeValueRetriever.getElementValue(node, pathElements);
	}

	public String getElementValueAsDateString(Node node, String... pathElements)
	{
		String melriRaDateString = NodeValueRetriever.getElementValue(node, pathElements);
		// The text read at the path may be null when nothing matches or it is blank, and is
		// reformatted by MelriraDate.dateToString.
		return MelriraDate.dateToString(melriRaDateString);
	}

	public String[] getElementValueArray(Node node, String... pathElements)
	{
		return NodeValueRetriever.getElementValueArray(node, pathElements);
	}

	public void setElementValue(Node node, String newValue, String... pathElements)
	{
		NodeValueRetriever.setElementValue(node, newValue, pathElements);
	}

}
