/*
 * Builds a DOM document from a JSON string: a single root element named response receives the
 * converted content, and two mutually recursive methods walk the JSON. Object keys become child
 * elements named after the key, and array items each become a child element named resource. Scalar
 * values (strings, integers, longs, doubles, booleans) become text nodes, while nested objects and
 * arrays recurse into the new element. Parse errors of the top-level string propagate, but errors
 * on single items are printed and that item is skipped.
 */
package ua.melrira.android.magazine.xml;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * Converts JSON strings to Document instances.
 * 
 */
public class MelriRaJson2DomConverter
{

	public Document jsonString2Dom(String jsonString)
			throws JSONException
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		// Stays null when the builder cannot be configured; that exception is only printed, so the
		// method then returns null.
		Document domDoc = null;
		try
		{
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			domDoc = docBuilder.newDocument();
			// A null namespace still gives the element a local name, which path lookups compare
			// against.
			Node root = domDoc.createElementNS(null, "response");
			// Trimming lets whitespace precede the bracket, so "  [1,2]" is read as an array; any
			// other text is handed to JSONObject, whose parse errors propagate.
			if (jsonString.trim().startsWith("["))
			{
				MyLog.v(this.getClass().getName(), "jsonString2Dom: parsing JSON array");
				JSONArray jsonArray = new JSONArray(jsonString);
				MyLog.v(this.getClass().getName(), "jsonString2Dom: converting to DOM");
				appendArrayComponents(domDoc, root, jsonArray);
			}
			else
			{
				MyLog.v(this.getClass().getName(), "jsonString2Dom: parsing JSON object");
				JSONObject jsonObject = new JSONObject(jsonString);
				MyLog.v(this.getClass().getName(), "jsonString2Dom: converting to DOM");
				appendObjectComponents(domDoc, root, jsonObject);
			}
			MyLog.v(this.getClass().getName(), "jsonString2Dom: appending to document");
			domDoc.appendChild(root);
			MyLog.v(this.getClass().getName(), "jsonString2Dom: parsing JSON done");
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		return domDoc;
	}

	protected void appendArrayComponents(Document domDoc, Node node, JSONArray jsonArray)
	{
		MyLog.v("Test appendArrayComponents", "jsonArray.length()=" + jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++)
		{
			try
			{
				// Items of other types, such as JSONObject.NULL, match no branch and add no
				// element; for ["a",3] the root gets two resource elements with texts a and 3.
				Object jsoNode = jsonArray.get(i);
				if (jsoNode instanceof String)
				{
					String stringValue = (String) jsoNode;
					Node e = domDoc.createElementNS(null, "resource");
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
					node.appendChild(e);
				}
				else if (jsoNode instanceof Integer)
				{
					String stringValue = ((Integer) jsoNode).toString();
					Node e = domDoc.createElementNS(null, "resource");
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
					node.appendChild(e);
				}
				else if (jsoNode instanceof Boolean)
				{
					String stringValue = ((Boolean) jsoNode).toString();
					Node e = domDoc.createElementNS(null, "resource");
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
					node.appendChild(e);
				}
				else if (jsoNode instanceof Long)
				{
					String stringValue = ((Long) jsoNode).toString();
					Node e = domDoc.createElementNS(null, "resource");
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
					node.appendChild(e);
				}
				else if (jsoNode instanceof Double)
				{
					String stringValue = ((Double) jsoNode).toString();
					Node e = domDoc.createElementNS(null, "resource");
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
					node.appendChild(e);
				}
				else if (jsoNode instanceof JSONObject)
				{
					Node e = domDoc.createElementNS(null, "resource");
					appendObjectComponents(domDoc, e, (JSONObject) jsoNode);
					node.appendChild(e);
				}
				else if (jsoNode instanceof JSONArray)
				{
					Node e = domDoc.createElementNS(null, "resource");
					appendArrayComponents(domDoc, e, (JSONArray) jsoNode);
					node.appendChild(e);
				}
			}
			catch (JSONException e)
			{
				// A failing item is printed and skipped, and the loop goes on with the next index.
				e.printStackTrace();
			}
		}
	}

	protected void appendObjectComponents(Document domDoc, Node node, JSONObject jsonObject)
	{
		// Key order follows the JSONObject iterator, which need not match the order in the source
		// text.
		for (Iterator<?> jsonKeys = jsonObject.keys(); jsonKeys.hasNext();)
		{
			String jsonKey = (String) jsonKeys.next();
			MyLog.v("Test appendArrayComponents", "key=" + jsonKey);
			Node e = domDoc.createElementNS(null, jsonKey);
			try
			{
				Object jsonValue = jsonObject.get(jsonKey);
				if (jsonValue instanceof String)
				{
					String stringValue = jsonObject.getString(jsonKey);
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
				}
				else if (jsonValue instanceof Integer)
				{
					String stringValue = Integer.toString(jsonObject.getInt(jsonKey));
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
				}
				else if (jsonValue instanceof Boolean)
				{
					String stringValue = Boolean.toString(jsonObject.getBoolean(jsonKey));
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
				}
				else if (jsonValue instanceof Long)
				{
					String stringValue = Long.toString(jsonObject.getLong(jsonKey));
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
				}
				else if (jsonValue instanceof Double)
				{
					String stringValue = Double.toString(jsonObject.getDouble(jsonKey));
					Node e2 = domDoc.createTextNode(stringValue);
					e.appendChild(e2);
				}
				else if (jsonValue instanceof JSONObject)
				{
					// Nested objects recurse into the key's element, so {"a":{"b":1}} yields an a
					// element holding b with text 1.
					appendObjectComponents(domDoc, e, (JSONObject) jsonValue);
				}
				else if (jsonValue instanceof JSONObject)
				{
					appendObjectComponents(domDoc, e, (JSONObject) jsonValue);
				}
				else if (jsonValue instanceof JSONArray)
				{
					// Array items nest as resource elements, so {"ids":[1,2]} gives an ids element
					// holding two resource children.
					appendArrayComponents(domDoc, e, (JSONArray) jsonValue);
				}
				// Appended for any value read without error, so a JSON null or unmatched value
				// still leaves an empty element named after the key.
				node.appendChild(e);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}
		}
	}

}
