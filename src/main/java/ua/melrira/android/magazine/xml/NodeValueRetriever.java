package ua.melrira.android.magazine.xml;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Provides static utility methods that return or set string values of XML 
 * nodes.
 * 
 */
public class NodeValueRetriever
{

	/**
	 * Neither retriever keeps per-call state, so one shared instance of each serves all static
	 * calls.
	 */
	protected static NodeChildrenRetriever	nodeChildrenRetriever	= new NodeChildrenRetriever();
	protected static NodeValueRetriever		nodeValueRetriever		= new NodeValueRetriever();

	public static String getElementValue(Node node, String... pathElements)
	{
		String value = null;
		try
		{
			value = nodeValueRetriever.getValue(node, pathElements);
		}
		catch (Exception e)
		{
		}
		return value;
	}

	public static String[] getElementValueArray(Node node, String... pathElements)
	{
		String[] value = null;
		try
		{
			value = nodeValueRetriever.getValueArray(node, pathElements);
		}
		catch (Exception e)
		{
		}
		return value;
	}

	/**
	 * Returns a node value as a String without supplying a path to any of
	 * the node children.
	 * 
	 * @param node contains an element value 
	 * @return a String version of the element's value
	 */
	public String getValue(Node node)
	{
		return getValue(node, new String[0]);
	}

	/**
	 * Returns a node value as a string given a path among the node
	 * children.
	 * 
	 * @param node contains an element value 
	 * @return a String version of the element's value
	 */
	public String getValue(Node node, String... pathElements)
	{
		String value = null;
		if (node != null)
		{
			List<Node> matchingNodes = nodeChildrenRetriever.getNodes(node, pathElements);
			int matchingCount = matchingNodes.size();
			if (matchingCount != 0)
			{
				// Asserts are off unless enabled, so when several nodes match only the first one
				// is read.
				assert matchingCount == 1;
				Node matchingNode = matchingNodes.get(0);
				StringBuilder valueBuffer = new StringBuilder();
				// This joins the values of the direct children. Element children have a null node
				// value and add nothing, so <a>x<b>y</b>z</a> gives "xz".
				for (int i = 0; i < matchingNode.getChildNodes().getLength(); i++)
				{
					Node textNode = matchingNode.getChildNodes().item(i);
					String textNodeValue = textNode.getNodeValue();
					if (textNodeValue != null)
					{
						valueBuffer.append(textNodeValue);
					}
				}
				value = valueBuffer.toString();
				// A whitespace-only value becomes null; any other value is returned untrimmed.
				if (value.trim().equals(""))
				{
					value = null;
				}
			}
		}
		return value;
	}

	/**
	 * Returns values of a set of child nodes as a string array given a 
	 * node path pattern.
	 * 
	 * @param node contains info on its children
	 * @param pathElements node names defining the path to matching nodes
	 * @return the values of repetitive nodes matching the given pattern
	 */
	public String[] getValueArray(Node node, String... pathElements)
	{
		String[] arrayValue = null;
		if (node != null)
		{
			List<Node> matchingNodes = nodeChildrenRetriever.getNodes(node, pathElements);
			int matchingCount = matchingNodes.size();
			if (matchingCount != 0)
			{
				arrayValue = new String[matchingCount];
				for (int i = 0; i < matchingCount; i++)
				{
					// Only the first child of each match is read. An element with no children
					// throws here, and getElementValueArray then returns null for the whole array.
					Node textNode = matchingNodes.get(i).getFirstChild();
					String textNodeValue = textNode.getNodeValue();
					arrayValue[i] = textNodeValue;
				}
			}
		}
		return arrayValue;
	}

	/**
	 * Sets a nodes child node value using a path pattern.
	 * 
	 * @param node contains info on its children
	 * @param pathElements contains a path pattern to a child node
	 */
	public static void setElementValue(Node node, String newValue, String... pathElements)
	{
		nodeValueRetriever.setValue(node, newValue, pathElements);
	}

	/**
	 * Sets a nodes child node value using a path pattern.
	 * 
	 * @param node contains info on its children
	 * @param pathElements contains a path pattern to a child node
	 */
	public void setValue(Node node, String newValue, String... pathElements)
	{
		// A null node or a path with no match leaves the document unchanged.
		if (node != null)
		{
			List<Node> matchingNodes = nodeChildrenRetriever.getNodes(node, pathElements);
			int matchingCount = matchingNodes.size();
			assert matchingCount == 1;
			if (matchingCount != 0)
			{
				Node matchingNode = matchingNodes.get(0);
				// Only the first child is replaced; any later children of the element stay in
				// place.
				Node textNode = matchingNode.getFirstChild();
				Node newTextNode = matchingNode.getOwnerDocument().createTextNode(newValue);
				if (textNode != null)
				{
					matchingNode.replaceChild(newTextNode, textNode);
				}
				else
				{
					// an empty element has no text node to replace
					matchingNode.appendChild(newTextNode);
				}
			}
		}
	}

}
