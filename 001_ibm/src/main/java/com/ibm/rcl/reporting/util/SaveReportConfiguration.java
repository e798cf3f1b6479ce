package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Servlet implementation class SaveReportConfiguration.
 * Servlet to accept the client's request to save a report configuration.
 * Write the query configuration to an XML.
 */
public class SaveReportConfiguration extends HttpServlet {
	private Logger logger = null;
	
	/**
	 * This method, inherited from the super class {@link HttpServlet},
	 * handles all the GET requests received.
	 * 
	 * @param request
	 * (Type: {@link HttpServletRequest}
	 * The request received from the client.
	 * 
	 * @param response
	 * (Type: {@link HttpServletResponse}
	 * The response to be sent back to the client.
	 * 
	 * @exception {@link ServletException}
	 * If a servlet-related error has occurred when processing the request.
	 * 
	 * @exception {@link IOException}
	 * If an I/O error has occurred when processing the request.
	 */
	protected void doGet (HttpServletRequest request,
						  HttpServletResponse response)
				   throws ServletException, IOException {
		WriteUserReportConfiguration(request, response);
	}

	/**
	 * This method, inherited from the super class {@link HttpServlet},
	 * handles all the POST requests received.
	 * 
	 * @param request
	 * (Type: {@link HttpServletRequest}
	 * The request received from the client.
	 * 
	 * @param response
	 * (Type: {@link HttpServletResponse}
	 * The response to be sent back to the client.
	 * 
	 * @exception {@link ServletException}
	 * If a servlet-related error has occurred when processing the request.
	 * 
	 * @exception {@link IOException}
	 * If an I/O error has occurred when processing the request.
	 */
	protected void doPost (HttpServletRequest request,
						   HttpServletResponse response)
				    throws ServletException, IOException {
		doGet(request, response);
	}
	
	/**
	 * This method writes the query configuration for a report to a file on the disk.
	 * 
	 * @param request
	 * (Type: {@link HttpServletRequest}
	 * The request received from the client.
	 * 
	 * @param response
	 * (Type: {@link HttpServletResponse}
	 * The response to be sent back to the client.
	 */
	protected void WriteUserReportConfiguration (HttpServletRequest request,
												 HttpServletResponse response) {
		try {
			// The logger is stored in an instance field on every request. One servlet instance
			// serves concurrent requests, so all of them share this field.
			logger = Logger.getLogger (getClass().getName());
			logger.trace("Entering the method");
			
			/*
			 * Create a directory (if it does not exist already) for the Queries inside the Reports directory
			 */
			logger.trace("Creating the Queries directory inside the Reports directory");
			new File(RuntimeParams.getInstance().getServerPath() + "Reports/Queries").mkdirs();

			/*
			 * Create a directory (if it does not exist already) inside the "Queries" directory for the current logged-in User.
			 */
			logger.trace("Creating the User's directory inside the Queries directory inside the Reports directory");
			// The session must hold a "User" attribute. A missing attribute throws a
			// NullPointerException, which none of the catch blocks below handle. The user string
			// is used as one directory name, without decoding.
			File userDirectory = new File (RuntimeParams.getInstance().getServerPath() + "Reports/Queries/" + request.getSession().getAttribute("User").toString());
			userDirectory.mkdirs();

			/*
			 * Create a XML file for the current record.
			 */
			String reportName = java.net.URLDecoder.decode (request.getParameter("Name"), "UTF-8");
			logger.info("The name of the report definition is :- " + reportName);

			// This decode overload uses the platform default encoding, unlike the UTF-8 decode of
			// "Name". A missing "Original_Metric" or "Metric" parameter throws before any file is
			// touched.
			String originalMetric = java.net.URLDecoder.decode (request.getParameter("Original_Metric"));
			logger.info("The original metric of the report definition is :- " + originalMetric);

			String metric = java.net.URLDecoder.decode(request.getParameter("Metric"));
			logger.info("The new metric of the report definition is :- " + metric);

			String canonicalPath = null;
			// Both branches currently build the same name, because metric equals originalMetric in
			// the first branch. The format is "<name>_<metric>&<Creation_Time>.xml", for example
			// "Weekly_Peak Usage&1400000000000.xml".
			if (originalMetric.equals(metric)) {
				canonicalPath = userDirectory.getCanonicalPath() + "/" + reportName + "_" + originalMetric + "&" + request.getParameter("Creation_Time") + ".xml";
			} else {
				canonicalPath = userDirectory.getCanonicalPath() + "/" + reportName + "_" + metric + "&" + request.getParameter("Creation_Time") + ".xml";
			}

			// Everything from the first apostrophe in the full path onward is dropped and ".xml"
			// is put back. For example, "/x/Queries/u/Bob's chart_Peak Usage&123.xml" becomes
			// "/x/Queries/u/Bob.xml", so both the metric and the creation time are lost from that
			// name.
			if (-1 != canonicalPath.indexOf("'")) {
				String intermediatePath = canonicalPath.substring (0, canonicalPath.indexOf("'"));
				canonicalPath = intermediatePath + ".xml";
			}
			
			logger.debug("The canonical path to the query file for the current report is :- " + canonicalPath);

			/*
			 * If the file already exists, clear the contents of the file.
			 * Otherwise, revise the path of the file to be written.
			 */
			File file = new File (validateInput(pathWithin(userDirectory, canonicalPath)));
			
			// When no file exists yet under the derived name, the name is rebuilt from the decoded
			// metric, as the existence check and the deletion use it. A "New" configuration takes the
			// current time in milliseconds, so two saves never share the creation time from the
			// request. An edited one keeps "Creation_Time" so that later edits find the same file.
			if (file.exists() == false) {
				/*
				 * If the originalMetric is "New" it means that the user has created a new configuration for a report metric.
				 * In this case, the file name uses the current time.
				 * If the originalMetric is not "New" it means that the user has modified the configuration of an existing report.
				 * In this case, the file name should continue to use the 'Creation_Time' of the report.
				 */
				if (originalMetric.equals("New")) {
					canonicalPath = userDirectory.getCanonicalPath() + "/" + reportName + "_" + metric + "&" + System.currentTimeMillis() + ".xml";
				} else {
					canonicalPath = userDirectory.getCanonicalPath() + "/" + reportName + "_" + metric + "&" + request.getParameter("Creation_Time") + ".xml";
				}
				
				logger.debug("The revised canonical path of the query file is :- ." + canonicalPath);
			} else {
				// Opening a PrintWriter on an existing file truncates it to zero length. The
				// transform below rewrites the full content anyway.
				PrintWriter dataWriter = new PrintWriter (file);
				
				dataWriter.print("");
				
				dataWriter.close();
				
				logger.debug("The previous contents of the query file have been cleared.");
			}

			/*
			 * Write the report definition to the XML file as a DOM document.
			 */
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			
			logger.trace("Creating a DOM document");
			Document document = documentBuilder.newDocument();
			
			/*
			 * Adding the root element to the document.
			 */
			Element rootElement = document.createElement("report");
			
			document.appendChild(rootElement);
			
			logger.debug("Creating root element");

			/*
			 * Looking up the link elements in the new document.
			 */
			XPathFactory xPathFactory = XPathFactory.newInstance();
			
			XPath xPath = xPathFactory.newXPath();
			
			NodeList list = null;
			// The expression is evaluated against a document whose only node is the empty <report>
			// root, so the node set it returns is empty and the loop does nothing. If the
			// expression fails, list stays null and the loop throws.
			try {
				list = (NodeList) xPath.evaluate("/html/body/p/div[3]/a",
													  document.getDocumentElement(),
													  XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}
			
			for (int index = 0; index < list.getLength(); index++) {
				Element element = (Element) list.item(index);
			}
			
			/*
			 * Adding child element for the 'Name' of this report configuration.
			 */
			Element nameElement = document.createElement("name");
			
			nameElement.appendChild(document.createTextNode(reportName));
			
			rootElement.appendChild(nameElement);
			
			logger.debug("Creating Name element :- " + reportName);
			
			/*
			 * Adding child element for the 'Description' of this report configuration.
			 */
			if (null != request.getParameter("Description")) {
				Element descriptionElement = document.createElement("description");
				
				String description = java.net.URLDecoder.decode(request.getParameter("Description"), "UTF-8");
				
				descriptionElement.appendChild(document.createTextNode(description));
				
				rootElement.appendChild(descriptionElement);
				
				logger.debug("Creating Description element :- " + description);
			}
			
			/*
			 * Adding child element for the 'Metric' for this report configuration.
			 */
			Element metricElement = document.createElement("metric");
			
			metricElement.appendChild(document.createTextNode(metric));
			
			rootElement.appendChild(metricElement);
			
			logger.debug("Creating Metric element :- " + metric);
			
			/*
			 * Adding child element for the 'Server'(s) for this report configuration.
			 */
			Element serversElement = document.createElement("servers");
			
			rootElement.appendChild(serversElement);
			
			logger.debug("Creating Servers element");

			/*
			 * Adding a child element to the 'serversElement' element.
			 */
			Element serverElement = document.createElement("address");
			
			// "Server_0" is mandatory; a missing one throws from decode, outside the caught
			// exception types. The same holds for "Product_0" below.
			serverElement.appendChild(document.createTextNode(java.net.URLDecoder.decode(request.getParameter("Server_0"), "UTF-8")));
			
			serversElement.appendChild(serverElement);
		    
			logger.debug("Creating Address element :- " + java.net.URLDecoder.decode(request.getParameter("Server_0"), "UTF-8"));

			// Indices are read upward from 1 until the first missing one. With Server_1 and
			// Server_3 present but no Server_2, only Server_0 and Server_1 are written. Entries
			// keep request order.
			int serverCount = 1;
			for (String server = request.getParameter("Server_" + serverCount);
				 null != server;
				 ++serverCount, server = request.getParameter("Server_" + serverCount)) {
				String serverName = java.net.URLDecoder.decode(server, "UTF-8");
				
				Element serverElement2 = document.createElement("address");
				
				serverElement2.appendChild(document.createTextNode(serverName));
				
				serversElement.appendChild(serverElement2);
				
				logger.debug("Creating Address element :- " + serverName);
			}

			/*
			 * Adding child element for the 'Product(s)' for this report configuration.
			 */
			Element productsElement = document.createElement("products");
			
			rootElement.appendChild(productsElement);
			
			logger.debug("Creating Products element");

			/*
			 * Adding a child element to the 'productsElement' element.
			 */
			Element productElement = document.createElement("name");
			
			productElement.appendChild(document.createTextNode(java.net.URLDecoder.decode(request.getParameter("Product_0"), "UTF-8")));
			
			productsElement.appendChild(productElement);
		    
			logger.debug("Creating Products Name element :- " + java.net.URLDecoder.decode(request.getParameter("Product_0"), "UTF-8"));

			int productCount = 1;
			for (String product = request.getParameter("Product_" + productCount);
				 null != product;
				 ++productCount, product = request.getParameter("Product_" + productCount)) {
				String productName = java.net.URLDecoder.decode(product, "UTF-8");
				
				Element productElement2 = document.createElement("name");
				
				productElement2.appendChild(document.createTextNode(productName));
				
				productsElement.appendChild(productElement2);
				
				logger.debug("Creating Products Name element :- " + productName);
			}

			/*
			 * Adding child element for the 'Color Codes' for this report configuration (if any).
			 */
			if (null != request.getParameter("Color_Codes")) {
				JSONObject object = new JSONObject (java.net.URLDecoder.decode(request.getParameter("Color_Codes")));
				
				if (null != object) {
					if (0 < object.getJSONArray("colorCodes").length()) {
						Element colorCodeElement = document.createElement("color_codes");

						colorCodeElement.appendChild(document.createTextNode(object.toString()));

						rootElement.appendChild(colorCodeElement);

						logger.debug("Creating Color Code element :-" + object.toString());
					}
				}
			}

			/*
			 * Adding child element for the 'License Type(s)' for this report configuration.
			 */
			if (null != request.getParameter("Type_0")) {
				Element licenseTypesElement = document.createElement("license_type");
				
				rootElement.appendChild(licenseTypesElement);
				
				logger.debug("Creating License Type element");

				/*
				 * Adding a child element to the 'licenseTypesElement' element.
				 */
				Element licenseTypeElement = document.createElement("name");
				
				licenseTypeElement.appendChild(document.createTextNode(java.net.URLDecoder.decode(request.getParameter("Type_0"))));
				
				licenseTypesElement.appendChild(licenseTypeElement);
			    
				logger.debug("Creating License Type Name element" + java.net.URLDecoder.decode(request.getParameter("Type_0")));

				int licenseTypeCount = 1;
				for (String type = request.getParameter("Type_" + licenseTypeCount);
					 null != type;
					 ++licenseTypeCount, type = request.getParameter("Type_" + licenseTypeCount)) {
					String licenseType = java.net.URLDecoder.decode(type, "UTF-8");
					
					Element typeElement = document.createElement("name");
					
					typeElement.appendChild(document.createTextNode(licenseType));
					
					licenseTypesElement.appendChild(typeElement);
					
					logger.debug("Creating License Type Name element" + licenseType);
				}
			}

			/*
			 * Adding child element for the 'Frequency' for this report configuration.
			 */
			if (null != request.getParameter("Frequency")) {
				Element frequencyElement = document.createElement("frequency");
				
				String frequency = java.net.URLDecoder.decode(request.getParameter("Frequency"), "UTF-8");
				
				frequencyElement.appendChild(document.createTextNode(frequency));
				
				rootElement.appendChild(frequencyElement);
				
				logger.debug("Creating Frequency element :- " + frequency);
			}
			
			/*
			 * Adding child element for the 'Start Date' for this report configuration.
			 */
			if (null != request.getParameter("Start_Date")) {
				Element startDateElement = document.createElement("start_date");
				
				startDateElement.appendChild(document.createTextNode(request.getParameter("Start_Date")));
				
				rootElement.appendChild(startDateElement);
				
				logger.debug("Creating Start Date element :- " + request.getParameter("Start_Date"));
			}
			
			/*
			 * Adding child element for the 'End Date' for this report configuration.
			 */
			if (null != request.getParameter("End_Date")) {
				Element endDateElement = document.createElement("end_date");
				
				endDateElement.appendChild(document.createTextNode(request.getParameter("End_Date")));
				
				rootElement.appendChild(endDateElement);
				
				logger.debug("Creating End Date element :- " + request.getParameter("End_Date"));
			}
			
			/*
			 * Adding child element for the 'Chart Type' for this report configuration.
			 */
			if (null != request.getParameter("Chart_Type")) {
				Element chartTypeElement = document.createElement("chart_type");
				
				chartTypeElement.appendChild(document.createTextNode(request.getParameter("Chart_Type")));
				
				rootElement.appendChild(chartTypeElement);
				
				logger.debug("Creating Chart Type element :- " + request.getParameter("Chart_Type"));
			}
			
			/*
			 * Adding child element for the 'Chart Width' for this report configuration.
			 */
			if (null != request.getParameter("Chart_Width")) {
				Element chartWidthElement = document.createElement("chart_width");
				
				chartWidthElement.appendChild(document.createTextNode(request.getParameter("Chart_Width")));
				
				rootElement.appendChild(chartWidthElement);
				
				logger.debug("Creating Chart Width element :- " + request.getParameter("Chart_Width"));
			}
			
			/*
			 * Adding child element for the 'Chart Height' for this report configuration.
			 */
			if (null != request.getParameter("Chart_Height")) {
				Element chartHeightElement = document.createElement("chart_height");
				
				chartHeightElement.appendChild(document.createTextNode(request.getParameter("Chart_Height")));
				
				rootElement.appendChild(chartHeightElement);
				
				logger.debug("Creating Chart Height element :- " + request.getParameter("Chart_Height"));
			}
			
			/*
			 * Adding child element for the 'Locale Code' for this report configuration.
			 */
			if (null != request.getParameter("Locale_Code")) {
				Element localeCodeElement = document.createElement("locale_code");
				
				localeCodeElement.appendChild(document.createTextNode(request.getParameter("Locale_Code")));
				
				rootElement.appendChild(localeCodeElement);
				
				logger.debug("Creating Locale Code element :-" + request.getParameter("Locale_Code"));
			}
			
			/*
			 * Adding child element for the 'Offset' for this report configuration.
			 */
			if (null != request.getParameter("Offset")) {
				Element offsetElement = document.createElement("offset");
				
				offsetElement.appendChild(document.createTextNode(request.getParameter("Offset")));
				
				rootElement.appendChild(offsetElement);
				
				logger.debug("Creating Offset element :-" + request.getParameter("Offset"));
			}
			
			/*
			 * Write the report configuration to the XML file.
			 */
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
				
			// A transformer created with no stylesheet copies the DOM unchanged. The element order
			// in the file is the order of the appendChild calls above.
			Transformer transformer = transformerFactory.newTransformer();
			
			DOMSource domSource = new DOMSource(document);
			
			// The check is repeated because the path may have been rebuilt above, after the first
			// check ran. The file is written only if the rebuilt name still sits directly in the
			// user's directory.
			StreamResult streamResult = new StreamResult (pathWithin(userDirectory, canonicalPath));
			
			logger.trace("Writing the DOM Document into a physical XML file");
			transformer.transform (domSource, streamResult);
			
			/*
			 * Delete the old report definition XML file for the previous metric configuration.
			 * This deletion occurs only under the given conditions.
			 *     1. The original metric is NOT 'New' and
			 *     2. The original metric is different from the new metric configuration of the modified report.
			 */
			boolean deleteStatus = true;
			
			// The old file is deleted only after the new one has been written. If the transform
			// throws, control jumps to the catch blocks and the old file stays. The delete path
			// decodes "Creation_Time", while the write path uses it raw. For example, "&123.xml"
			// is the same under both only when it contains no escapes.
			if ((false == originalMetric.equals("New")) && (false == originalMetric.equals(metric))) {
				String newCanonicalPath = userDirectory.getCanonicalPath() + "/" + reportName + "_" + originalMetric + "&" + java.net.URLDecoder.decode(request.getParameter("Creation_Time")) + ".xml";
				
				logger.debug("The absolute path to the previous query file which has been deleted is :- " + newCanonicalPath);
			
				File oldFile = new File (pathWithin(userDirectory, newCanonicalPath));
				
				deleteStatus = oldFile.delete();
				
				logger.debug("The File Deletion Status is :- " + deleteStatus);
			}
			
			/*
			 * Creating the response to be sent back to the client.
			 */
			response.reset();
			response.setContentType ("text/plain");

			logger.debug("Ready to send the response back to the client.");
			PrintWriter printWriter = response.getWriter();

			// The body is exactly "true" or "false" as plain text. When any caught exception
			// occurs, nothing is written and the client gets an empty response.
			printWriter.print (new Boolean(deleteStatus).toString());
			printWriter.close();
		} catch (ParserConfigurationException parserConfigurationException) {
			logger.error ("An unknown error has occurred.");
			logger.error (parserConfigurationException.getMessage());
		} catch (TransformerException transformerException) {
			logger.error ("An unknown error has occurred.");
			logger.error (transformerException.getMessage());
		} catch (FileNotFoundException fileNotFoundException) {
			logger.error("RCL_ADMIN_ERROR", fileNotFoundException);
		} catch (JSONException jsonException) {
			logger.error("RCL_ADMIN_ERROR", jsonException);
		} catch (IOException ioException) {
			logger.error("RCL_ADMIN_ERROR", ioException);
		}
	}
	
	/**
	 * Returns the given path if it names a file directly inside the given directory.
	 */
	private String pathWithin (File directory, String path) throws IOException {
		File base = directory.getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		if (false == base.equals(target.getParentFile())) {
			throw new IOException("The path " + path + " is not inside " + base.getPath());
		}
		return path;
	}

	/**
	 * This method checks the path of the file against the known metrics.
	 * 
	 * @param inputPath (Type: {@link String} - The path to be validated.
	 * 
	 * @return (Type: {@link String} - The input if it contains a known metric, otherwise "NONE".
	 */
	private String validateInput (String inputPath) {
		if (true == inputPath.contains("Available Licenses")) {
			return inputPath;
		}
		else if (true == inputPath.contains("Chargeback")) {
			return inputPath;
		}
		else if (true == inputPath.contains("Expiration")) {
			return inputPath;
		}
		else if (true == inputPath.contains("Peak Denial")) {
			return inputPath;
		}
		else if (true == inputPath.contains("Peak Usage")) {
			return inputPath;
		}
		else if (true == inputPath.contains("User Based")) {
			return inputPath;
		}
		else if (true == inputPath.contains("Token Distribution")) {
			return inputPath;
		} else {
			return "NONE";
		}
	}
}
