package ua.melrira.android.magazine.xml;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides an API to retrieve one or more child elements using a path pattern.
 * 
 */
public class NodeChildrenRetriever
{

	/**
	 * Searches for nodes matching a path pattern among the children of a given node and
	 * returns the match as a list.
	 * 
	 * @param node contains info on its children
	 * @param pathElements node names defining the path to matching nodes
	 * @return zero or more matching nodes
	 */
	public List<Node> getNodes(Node node, String... pathElements)
	{
		List<Node> nodes = new LinkedList<Node>();
		addNodes(node, nodes, pathElements);
		return nodes;
	}

	/**
	 * Searches for matching nodes among the children.
	 * 
	 * @param node contains info on its children
	 * @param result accumulates the matching nodes
	 * @param pathElements node names defining the path to matching nodes
	 */
	protected void addNodes(Node node, List<Node> result, String... pathElements)
	{
		// An empty path means the current node is the match, so getNodes(node) returns a
		// one-element list holding node.
		boolean isLeaf = pathElements.length == 0;
		if (!isLeaf)
		{
			String targetElement = pathElements[0];
			String[] subpath = new String[pathElements.length - 1];
			for (int j = 0; j < subpath.length; j++)
			{
				subpath[j] = pathElements[j + 1];
			}
			NodeList children = node.getChildNodes();
			if (children != null)
			{
				for (int i = 0, len = children.getLength(); i < len; i++)
				{
					// Every sibling with the matching local name is followed. Path ("a","b") on
					// <x><a><b/></a><a><b/><b/></a></x> yields three nodes in document order. Text
					// nodes have no local name, so they never match.
					if (targetElement.equals(children.item(i).getLocalName()))
					{
						addNodes(children.item(i), result, subpath);
					}
				}
			}
		}
		else
		{
			result.add(node);
		}
	}

}
