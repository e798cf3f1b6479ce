/*
 * Builds a cost table from Global_Settings_Costs.xml in the server's Reports folder and passes it
 * to a SAX handler that adds cost details to user data XML. getXMLDataOfCostSettings maps
 * name_licenseCode keys to rate strings. It returns an empty or partial map instead of throwing
 * when the file is missing or malformed. addCostDetailsToUserData takes that map, streams the user
 * data through ReadXMLFileUsingSaxparser and returns the string the handler built.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the global cost settings and adds cost details to user data.
 */
public class GenerateCostReport {
	/**
	 * This function reads the XML file containing cost related information, we extract for each product its corresponding cost.
	 */
	public static Map<String, String> getXMLDataOfCostSettings() {
		Logger logger = null;
		logger = Logger.getLogger("GenerateCostReport");
		logger.debug("Entering getXMLDataOfCostSettings");

		//This Map will contain all read cost settings. The key for each value is product_name + "_" + license_type
		Map<String, String> costMap = new HashMap<String, String>();
		File mainFolder = new File(RuntimeParams.getInstance().getServerPath() + "Reports");
		// Makes sure the Reports folder exists; the settings file itself is not created, so on a
		// first run the method returns an empty map.
		mainFolder.mkdirs();

		String costSettings = null;
		File globalSettings = null;

		try
		{
			costSettings = mainFolder.getCanonicalPath() + File.separator + "Global_Settings_Costs.xml";
			globalSettings = new File(costSettings);
			if(!globalSettings.exists())
			{
				logger.debug("Could not find Global_Settings_Costs");
				return costMap;
			}
		}
		catch(IOException e){
			logger.error(e.getMessage());
			logger.debug("An Exception occurred while trying to access Global_Settings_Costs.xml");
			return costMap;
		}
		try
		{
			String currency = "";

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Both external entity features are turned off, so external entities referenced in the
			// settings file are not loaded.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder;

			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(globalSettings);
			doc.getDocumentElement().normalize();
			NodeList listOfProducts = doc.getElementsByTagName("products");
			for(int s=0; s < listOfProducts.getLength() ; s++)
			{
				Node nodeProducts = listOfProducts.item(s);
				if(nodeProducts.getNodeType() == Node.ELEMENT_NODE)
				{
					Element productInfo = (Element) nodeProducts;
					//get the Products tags
					NodeList nameProd = productInfo.getElementsByTagName("name");
					NodeList typeProd = productInfo.getElementsByTagName("license_type");
					NodeList rateProd = productInfo.getElementsByTagName("rate"); 
					
					// The i-th name is paired with the i-th license_type and rate found anywhere
					// under the same products element. If either list is shorter, the null item
					// ends parsing through the catch below, and the entries already added are
					// kept.
					for(int i=0;i<nameProd.getLength();i++)
					{
						String key = "";

						Element el = (Element)nameProd.item(i);
						Node name = el.getChildNodes().item(0);
						key = key + name.getNodeValue();
						
						key = key + "_";
						
						el = (Element)typeProd.item(i);
						Node type = el.getChildNodes().item(0);
						
						String temp = "";
						// License type text becomes a short code. Unknown text leaves temp empty,
						// so the key ends with an underscore. For example, name X with type Tokens
						// and rate 5 stores X_TOKENS mapped to 5.
						if(type.getNodeValue().equals("Floating - Rational License Key Server"))
						{
							temp = "FLEX_FLOATING";
						}
						if(type.getNodeValue().equals("Floating - Collaborative Lifecycle Management"))
						{
							temp = "JAZZ_FLOATING";
						}
						if(type.getNodeValue().equals("Tokens"))
						{
							temp = "TOKENS";
						}
						
						key = key + temp;
			    			
						el = (Element)rateProd.item(i);
						Node value = el.getChildNodes().item(0);
						
						// A repeated key replaces the earlier rate.
						costMap.put(key, value.getNodeValue());
					}
				}
			}

			logger.debug("Exiting getXMLDataOfCostSettings");
			return costMap;
			
		}catch(Exception ex){

			// On any failure the caller still gets whatever entries were collected before it.
			logger.error(ex.getMessage());
		}
			
		return costMap;
		
	}

	/**
	 * @param costMap - Map containing all read cost settings. The key for each value is product_name + "_" + license_type
	 * @param userData - All user related data needed to calculate its corresponding bill
	 * @return the user data with the cost details added, or null if parsing failed
	 */
	public static String addCostDetailsToUserData(Map<String, String> costMap, String userData)
	{
		SAXParserFactory saxpFactory = SAXParserFactory.newInstance();
		SAXParser saxParser = null;
		ReadXMLFileUsingSaxparser handler = null;
		String str = null;

		Logger logger = Logger.getLogger("addCostDetailsToUserData_SAX");
		logger.debug("Entering addCostDetailsToUserData_SAX");

		try{
			saxpFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxpFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = saxpFactory.newSAXParser();
			// getBytes encodes the user data with the platform default charset.
			ByteArrayInputStream in = new ByteArrayInputStream(userData.getBytes());

			handler = new ReadXMLFileUsingSaxparser();
			// The map is set before parse, so the handler holds it for the whole parse.
			handler.setCostMap(costMap);
			saxParser.parse(in, handler);
			// This is read only after parse returns; if any of the three exceptions below is
			// caught, str stays null.
			str = handler.getXMLString();

		} catch (ParserConfigurationException e1) {
			logger.error(e1.getStackTrace());

		} catch (SAXException e2) {
			logger.error(e2.getStackTrace());

		} catch (IOException e3) {
			logger.error(e3.getStackTrace());

		}
		logger.debug("Exiting addCostDetailsToUserData_SAX");
		return str;
	}
}
