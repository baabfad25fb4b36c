package ua.melrira.android.magazine.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides a uniform facility that loops through XML nodes and consumes them
 * according to a certain predicate.
 * 
 */
public abstract class NodeFilter
{

	/**
	 * This is an inner class, so a Predicate instance needs an enclosing NodeFilter, normally the
	 * subclass that overrides getPredicate.
	 */
	public abstract class Predicate
	{
		public abstract boolean isAcceptable(Node itemNode);
	}

	/**
	 * Loops through a list of DOM nodes and passes each node accepted by the
	 * predicate to the handler.
	 * 
	 * @param itemNodes a list of DOM nodes
	 * @param itemHandler consumes the accepted nodes
	 */
	public void filter(NodeList itemNodes, NodeHandler itemHandler)
	{
		for (int i = 0, itemCount = itemNodes.getLength(); i < itemCount; i++)
		{
			Node itemNode = itemNodes.item(i);
			// The predicate is fetched for each item; a null predicate passes every node to the
			// handler.
			Predicate condition = getPredicate();
			if (condition != null)
			{
				if (condition.isAcceptable(itemNode))
				{
					itemHandler.handle(itemNode);
				}
			}
			else
			{
				itemHandler.handle(itemNode);
			}
		}
	}

	/**
	 * Can be overridden for any custom predicate.
	 * 
	 * @return null
	 */
	public Predicate getPredicate()
	{
		return null;
	}

}
