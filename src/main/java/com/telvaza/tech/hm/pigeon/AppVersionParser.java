package com.telvaza.tech.hm.pigeon;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class AppVersionParser
{

	public static HashMap parseVersionInfo(InputStream xml) throws IOException, ParserConfigurationException, SAXException
	{
		// create hashmap - in hashmap we'll store parsed data:
		// for parse we get document's building machine:
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			// refuse DOCTYPE declarations so no external entities are resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// the parser does not support this feature
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(xml);
		HashMap data = new HashMap();
		Element root = doc.getDocumentElement();
		NodeList items = root.getChildNodes();
		// looping text xml:

		for (int i = 0; i < items.getLength(); i++)
		{
			Node item = items.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE)
			{
				Element elem = (Element)item;

				// version code extract:
				if (("version").equals(elem.getNodeName()))
				{
					Node version_code = elem.getFirstChild();
					if (version_code != null)
						data.put("version", version_code.getNodeValue());
				}
				else if (("name").equals(elem.getNodeName()))
				{
					Node version_name = elem.getFirstChild();
					if (version_name != null)
						data.put("name", version_name.getNodeValue());
				}
				else if (("url").equals(elem.getNodeName()))
				{
					Node apk_url = elem.getFirstChild();
					if (apk_url != null)
						data.put("url", apk_url.getNodeValue());
				}
				else if (("desc").equals(elem.getNodeName()))
				{
					Node description = elem.getFirstChild();
					if (description != null)
						data.put("desc", description.getNodeValue());
				}
			}
		}
		return data;
	}
}
