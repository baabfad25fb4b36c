/*
 * Opens a file from the Android assets through the stored context, wraps it in a buffered stream
 * and parses it into a namespace-aware DOM document.
 */
package ua.melrira.android.magazine.xml;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Loads XML documents from the application's assets.
 * 
 */
public class AssetDomParser
{

	protected Context context;

	public AssetDomParser(Context context)
	{
		this.context = context;
	}

	public Document parseAssetXml(String filePath)
			throws SAXException, IOException, ParserConfigurationException
	{
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

		AssetManager am = getContext().getAssets();
		// The asset path is resolved by the AssetManager of the context, and a 20000-byte buffer
		// sits over the raw asset stream.
		InputStream is = new BufferedInputStream(am.open(filePath), 20000);

		try
		{
			return docBuilder.parse(is);
		}
		finally
		{
			// Closing in finally releases the asset stream whether parsing returns normally or
			// throws.
			is.close();
		}
	}

	public Context getContext()
	{
		return context;
	}

}
