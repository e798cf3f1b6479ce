/*
 * Reads the global cost settings XML file from the server's Reports directory and returns it to
 * the client as one plain-text string of "&"-separated key=value pairs. Every products element
 * contributes Product, Type and Rate triples, and the first currency element adds a final Currency
 * value. GET and POST are answered the same way.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Reads the Global_Settings_Costs.xml file and returns the values to the
 * client.
 * 
 */

public class ReadGlobalCostSettings extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike the other servlets here, the logger is a per-instance field created when the servlet
	 * is constructed.
	 */
	private Logger logger = Logger.getLogger(this.getClass().getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		File fiReportsDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports");
		// mkdirs creates the Reports directory if it is missing and has no effect when it already
		// exists, so the canonical path below always names a real directory.
		fiReportsDirectory.mkdirs();

		String strPathToGlobalCostSettingsFile = fiReportsDirectory.getCanonicalPath() + File.separator
				+ "Global_Settings_Costs.xml";
		File fiGlobalCostSettings = new File(strPathToGlobalCostSettingsFile);
		// When the settings file does not exist, the response gets status 1 and no body, and
		// nothing is parsed.
		if (!fiGlobalCostSettings.exists()) {
			response.setStatus(1);
			return;
		}

		try {
			String strOutput = "";

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			// The entity resolver is set before parse so that it is in effect for the whole
			// document.
			dBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			Document doc = dBuilder.parse(fiGlobalCostSettings);
			doc.getDocumentElement().normalize();

			NodeList nlProducts = doc.getElementsByTagName("products");
			for (int iLoopCounter = 0; iLoopCounter < nlProducts.getLength(); iLoopCounter++) {
				Node nProductNameAndColorCode = nlProducts.item(iLoopCounter);

				if (nProductNameAndColorCode.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) nProductNameAndColorCode;

					NodeList nlListName = eElement.getElementsByTagName("name");
					NodeList nlLicenseType = eElement.getElementsByTagName("license_type");
					NodeList nlRate = eElement.getElementsByTagName("rate");

					// The name, license_type and rate lists are read at the same index, so the
					// i-th name is paired with the i-th license type and i-th rate inside the same
					// products element.
					for (int iLoopCounter1 = 0; iLoopCounter1 < nlListName.getLength(); iLoopCounter1++) {
						NodeList nlListChild1 = nlListName.item(iLoopCounter1).getChildNodes();
						Node nValue1 = nlListChild1.item(0);
						strOutput += "&Product=" + nValue1.getNodeValue();

						NodeList nlListChild2 = nlLicenseType.item(iLoopCounter1).getChildNodes();
						Node nValue2 = nlListChild2.item(0);
						strOutput += "&Type=" + nValue2.getNodeValue();

						NodeList nlListChild3 = nlRate.item(iLoopCounter1).getChildNodes();
						Node nValue3 = nlListChild3.item(0);
						strOutput += "&Rate=" + nValue3.getNodeValue();
					}
				}
			}

			// Only the first currency element in the document is used; its first child node
			// supplies the text.
			NodeList nlCurrency = doc.getElementsByTagName("currency").item(0).getChildNodes();
			Node nValue = nlCurrency.item(0);
			strOutput += "&Currency=" + nValue.getNodeValue();

			response.reset();
			response.setContentType("text/plain");
			OutputStream objServletResponseStream = response.getOutputStream();
			// Every pair is appended with a leading "&", so the first character is removed; for
			// example "&Product=A&Type=F&Rate=5&Currency=USD" becomes
			// "Product=A&Type=F&Rate=5&Currency=USD".
			strOutput = strOutput.substring(1);
			objServletResponseStream.write(strOutput.getBytes(), 0, strOutput.getBytes().length);
			objServletResponseStream.close();
		} catch (Exception e) {
			// Parse or lookup failures are only logged, and no error status is set here.
			logger.error("RCL_ADMIN_ERROR", e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST requests are served exactly like GET requests.
		doGet(request, response);
	}
}
