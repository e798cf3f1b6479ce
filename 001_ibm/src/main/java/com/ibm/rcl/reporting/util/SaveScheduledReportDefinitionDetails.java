/*
 * Saves a scheduled report definition, sent by HTTP GET or POST, as an XML file under the server's
 * Reports/Schedules/<session user> directory and answers with the computed next run time.
 * WriteUserReportConfiguration does all the work in one pass. It creates the user's Schedules and
 * Queries directories and removes a same-named query file and older schedule files. It then builds
 * a DOM document from request parameters, computes the next run time through Utilities, writes the
 * file, and deletes schedule files named with a replaced metric. Every file path passes through
 * resolveInside so it stays inside the user's directory.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.ArrayList;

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

import org.apache.http.ParseException;
import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Servlet implementation class SaveScheduledReportDefinitionDetails
 */
public class SaveScheduledReportDefinitionDetails extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @param request servlet request
	 * @param response servlet response
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response)
			throws ServletException, IOException {
		// Both GET and POST end up here, so the two verbs take exactly the same parameters and
		// produce the same response.
		WriteUserReportConfiguration(request, response);
	}

	/**
	 * @param request servlet request
	 * @param response servlet response
	 */
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		// Delegating to doGet keeps a single code path; a change to request handling in doGet
		// applies to POST as well.
		doGet(request, response);
	}

	/**
	 * @param request is the HTTP request
	 * @param response is the HTTP response
	 */
	protected void WriteUserReportConfiguration(HttpServletRequest request,
			HttpServletResponse response) {
		// Every exception thrown below is caught at the end of this try and answered with status
		// 500. Files written or deleted before the failure stay as they are.
		try {
			// The logger is a static field shared by all servlet instances and is created on first
			// use, so it is in place before any catch block logs through it.
			if (null == logger) {
				logger = Logger.getLogger(this.getClass().getName());
			}
			logger.trace("Entering the method");
			logger.trace("Creating the Schedules directory inside the Reports directory");
			File fiReportSchedulesDirectory = new File(
					RuntimeParams.getInstance().getServerPath()
							+ "Reports/Schedules");
			// The exists test comes first because mkdirs returns false for a directory that is
			// already there; without it every request after the first would fail with 500.
			if (false == fiReportSchedulesDirectory.exists()
					&& false == fiReportSchedulesDirectory.mkdirs()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				logger.debug("Ready to send the response back to the client.500 because Schedules directory creation failed.");
			
				return;
			}

			logger.trace("Creating the User's directory inside the Schedules directory inside the Reports directory");
			// The directory name is the session's User attribute as text. A session without that
			// attribute throws on toString, which the final catch turns into a 500.
			File fiReportSchedulesUserDirectory = new File(
					RuntimeParams.getInstance().getServerPath()
							+ "Reports/Schedules/"
							+ request.getSession().getAttribute("User")
									.toString());
			if (false == fiReportSchedulesUserDirectory.exists()
					&& false == fiReportSchedulesUserDirectory.mkdirs()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				logger.debug("Ready to send the response back to the client.500 because Schedules User's directory creation failed.");
				
				return;
			}

			// getParameter already returns decoded text, so this decodes a second time. A client
			// must therefore encode Name twice, for example sending a space as %2520.
			String strReportName = URLDecoder.decode(
					request.getParameter("Name"),"UTF-8");
			logger.info("The name of the report definition is :- " + strReportName);
			// Original_Metric is "New" for a report never saved before; that value decides below
			// whether schedule files with an older metric are removed.
			String strOriginalMetric = URLDecoder.decode(request
					.getParameter("Original_Metric"));
			logger.info("The original metric of the report definition is :- " + strOriginalMetric);
			String strLatestMetric = URLDecoder.decode(request
					.getParameter("Metric"));
			logger.info("The new metric of the report definition is :- " + strLatestMetric);
			String strScheduleStatus = URLDecoder.decode(request
					.getParameter("Schedule_Status"));
			logger.info("The status of the schedule definition for the report definition is :- " + strScheduleStatus);
			
			logger.trace("Creating the Queries directory inside the Reports directory");
			// The result of mkdirs is not checked here, unlike for the Schedules directories; the
			// Queries directories only need to exist to hold the file that may be deleted next.
			File fiReportQueriesDirectory = new File(RuntimeParams
					.getInstance().getServerPath()
					+ "Reports/Queries");
			fiReportQueriesDirectory.mkdirs();

			logger.trace("Creating the User's directory inside the Queries directory inside the Reports directory");
			File fiReportQueriesUserDirectory = new File(RuntimeParams
					.getInstance().getServerPath()
					+ "Reports/Queries/"
					+ request.getSession().getAttribute("User").toString());
			fiReportQueriesUserDirectory.mkdirs();

			String strPathToReportQuery = null;
			// Both branches give the same string, because in the first one the original metric
			// equals the latest. The query file name therefore always carries the latest metric,
			// e.g. Name "Usage", Metric "Peak", Creation_Time "42" gives .../Usage_Peak&42.xml.
			if (strOriginalMetric.equals(strLatestMetric)) {
				strPathToReportQuery = fiReportQueriesUserDirectory
						.getCanonicalPath()
						+ File.separator
						+ strReportName
						+ "_"
						+ strOriginalMetric
						+ "&"
						+ request.getParameter("Creation_Time") + ".xml";
			} else {
				strPathToReportQuery = fiReportQueriesUserDirectory
						.getCanonicalPath()
						+ File.separator
						+ strReportName
						+ "_"
						+ strLatestMetric
						+ "&"
						+ request.getParameter("Creation_Time") + ".xml";
			}
			// Everything from the first apostrophe onward is dropped and ".xml" is put back. For
			// example, .../It's_Peak&42.xml becomes .../It.xml. The same cut is applied to every
			// schedule path built below.
			if(-1 != strPathToReportQuery.indexOf("'")) {
				strPathToReportQuery = strPathToReportQuery.substring(0, strPathToReportQuery.indexOf("'"));
				strPathToReportQuery += ".xml";
			}
			logger.debug("The canonical path to the query file for the current report is :- " + strPathToReportQuery);
			// A plain query file for the same report is deleted before the schedule is saved. If
			// that deletion fails, the request stops with 500 before any schedule file is touched.
			File fiReportQuery = resolveInside(fiReportQueriesUserDirectory, Utilities.validateInput(strPathToReportQuery));

			if (true == fiReportQuery.exists()) {
				boolean bIsFileDeleted = fiReportQuery.delete();
				if (false == bIsFileDeleted) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					logger.debug("Ready to send the response back to the client.500");
					
					return;
				}
			}

			// The schedule file name adds "===" and the schedule status to the query name, e.g.
			// Usage_Peak===Enabled&42.xml. Again both branches end up using the latest metric.
			if (strOriginalMetric.equals(strLatestMetric)) {
				strPathToReportQuery = fiReportSchedulesUserDirectory
						.getCanonicalPath()
						+ File.separator
						+ strReportName
						+ "_"
						+ strOriginalMetric
						+ "==="
						+ strScheduleStatus
						+ "&"
						+ request.getParameter("Creation_Time") + ".xml";
			} else {
				strPathToReportQuery = fiReportSchedulesUserDirectory
						.getCanonicalPath()
						+ File.separator
						+ strReportName
						+ "_"
						+ strLatestMetric
						+ "==="
						+ strScheduleStatus
						+ "&"
						+ request.getParameter("Creation_Time") + ".xml";
			}
			if(-1 != strPathToReportQuery.indexOf("'")) {
				strPathToReportQuery = strPathToReportQuery.substring(0, strPathToReportQuery.indexOf("'"));
				strPathToReportQuery += ".xml";
			}
			logger.debug("The canonical path to the query file for the current report is :- " + strPathToReportQuery);
			
			// Only the existence check and truncation use this validated, checked path. The
			// document is later written to strPathToReportQuery as it stands after the apostrophe
			// cut.
			fiReportQuery = resolveInside(fiReportSchedulesUserDirectory, Utilities.validateInput(strPathToReportQuery));
			// An existing schedule file with this exact name is emptied first; the transformer
			// later writes the new document into it.
			if (true == fiReportQuery.exists()) {
				PrintWriter writer = new PrintWriter(fiReportQuery);
				writer.print("");
				writer.close();
				logger.debug("The previous contents of the query file have been cleared.");
			}

			// Now this code is responsible to delete all previous schedule status, 
			// like if previously enabled and now we are changing to disabled, then
			// we want to change file name also, so before saving new schedule
			// file we should remove its entry of scheduling.
			String strPathToOldStatusFile = null;
			// With status Enabled, the Disabled file under the original metric is targeted. Any
			// other status targets the Enabled file under the latest metric. For example,
			// switching "Usage" from Enabled to Disabled with metric Peak removes
			// Usage_Peak===Enabled&42.xml.
			if(strScheduleStatus.equals("Enabled")) {
				strPathToOldStatusFile = fiReportSchedulesUserDirectory
						.getCanonicalPath() + File.separator
						+ strReportName + "_" + strOriginalMetric	
						+ "===" + "Disabled" + "&"
						+ request.getParameter("Creation_Time") + ".xml";
			} else {
				strPathToOldStatusFile = fiReportSchedulesUserDirectory
						.getCanonicalPath() + File.separator
						+ strReportName + "_" + strLatestMetric	
						+ "===" + "Enabled" + "&"
						+ request.getParameter("Creation_Time") + ".xml";
			}
			if(-1 != strPathToOldStatusFile.indexOf("'")) {
				strPathToOldStatusFile = strPathToOldStatusFile.substring(0, strPathToOldStatusFile.indexOf("'"));
				strPathToOldStatusFile += ".xml";
			}
			logger.debug("The canonical path to the query file for the current report is :- " + strPathToOldStatusFile);
			// The path is checked against the user's directory before validateInput, which names no file
			// ("NONE") for a report whose original metric is "New" and so has no older schedule files.
			File fiOldStatus = new File(Utilities.validateInput(resolveInside(fiReportSchedulesUserDirectory, strPathToOldStatusFile).getPath()));
			// A failed deletion stops the request with 500, so a report is never left with both an
			// old and a new status file from this step.
			if(true == fiOldStatus.exists()) {
				boolean bIsFileDeleted = fiOldStatus.delete();
				if (false == bIsFileDeleted) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					logger.debug("Ready to send the response back to the client.500");
					return;
				}
			}
			
			// When the status is not Enabled, the path still names the Enabled file handled just
			// above. That file is already gone or was never there, so the check below finds
			// nothing.
			if(strScheduleStatus.equals("Enabled")) {
				strPathToOldStatusFile = fiReportSchedulesUserDirectory
						.getCanonicalPath() + File.separator
						+ strReportName + "_" + strOriginalMetric	
						+ "===" + "Expired" + "&"
						+ request.getParameter("Creation_Time") + ".xml";
			}
			if(-1 != strPathToOldStatusFile.indexOf("'")) {
				strPathToOldStatusFile = strPathToOldStatusFile.substring(0, strPathToOldStatusFile.indexOf("'"));
				strPathToOldStatusFile += ".xml";
			}
			logger.debug("The canonical path to the query file for the current report is :- " + strPathToOldStatusFile);
			fiOldStatus = new File(Utilities.validateInput(resolveInside(fiReportSchedulesUserDirectory, strPathToOldStatusFile).getPath()));
			// Deleting the Expired file means re-enabling a schedule replaces an expired one
			// rather than keeping both.
			if(true == fiOldStatus.exists()) {
				boolean bIsFileDeleted = fiOldStatus.delete();
				if (false == bIsFileDeleted) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					logger.debug("Ready to send the response back to the client.500");
					return;
				}
			}
			

			// creating
			// report
			// configuration
			// document
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			// The builder is used only to create an empty document; nothing is parsed from the
			// request as XML.
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			logger.trace("Creating a DOM document");
			docBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			// root element
			Document docReport = docBuilder.newDocument();
			// Children are appended to the report root in the order of the code below: name,
			// optional description, metric, servers, products, the optional sections, and finally
			// schedule.
			Element rootElement = docReport
					.createElement("report");
			docReport.appendChild(rootElement);
			logger.debug("Creating root element");
			Element elemName = docReport.createElement("name");
			elemName.appendChild(docReport.createTextNode(strReportName));
			rootElement.appendChild(elemName);
			logger.debug("Creating Name element :- " + strReportName);
			// Description is optional and, like Name, is decoded once more as UTF-8 before it is
			// stored.
			if (null != request.getParameter("Description")) {
				Element elemDescription = docReport
						.createElement("description");
				String strDescription = URLDecoder.decode(
						request.getParameter("Description"),"UTF-8");
				elemDescription.appendChild(docReport
						.createTextNode(strDescription));
				rootElement.appendChild(elemDescription);
				logger.debug("Creating Description element :- " + strDescription);
			}
			Element elemMetric = docReport
					.createElement("metric");
			elemMetric.appendChild(docReport
					.createTextNode(strLatestMetric));
			rootElement.appendChild(elemMetric);
			logger.debug("Creating Metric element :- " + strLatestMetric);
			// Servers holds alternating name and address children, one pair per server, starting
			// with index 0.
			Element elemServers = docReport
					.createElement("servers");
			rootElement.appendChild(elemServers);
			logger.debug("Creating Servers element");
			// UserGivenNames_0 and Server_0 are required. Decoding a missing value throws, and the
			// request ends with 500 through the final catch.
			Element elemServersNames = docReport
					.createElement("name");
			elemServersNames.appendChild(docReport
					.createTextNode(URLDecoder.decode(
							request.getParameter("UserGivenNames_0"),"UTF-8")));
			elemServers.appendChild(elemServersNames);
			logger.debug("Creating Servers Name element"+URLDecoder.decode(request.getParameter("UserGivenNames_0"),"UTF-8"));
			Element elemAddress = docReport
					.createElement("address");
			elemAddress.appendChild(docReport
					.createTextNode(URLDecoder.decode(
							request.getParameter("Server_0"),"UTF-8")));
			elemServers.appendChild(elemAddress);
			logger.debug("Creating Address element :- " + URLDecoder.decode(request.getParameter("Server_0"),"UTF-8"));
			// Further servers are read from index 1 upward until the first missing Server_n. For
			// example, Server_0, Server_1 and Server_3 yield two pairs, and index 3 is never
			// reached. A present Server_n needs a matching UserGivenNames_n, or the decode throws.
			int iLoopCounter = 1;
			String strLicenseServer = request.getParameter("Server_"
					+ iLoopCounter);
			String strLicenseServerName = request.getParameter("UserGivenNames_"+ iLoopCounter);
			while (null != strLicenseServer) {
				strLicenseServerName = URLDecoder.decode(strLicenseServerName,"UTF-8");
				Element elemNextServerName = docReport
						.createElement("name");
				elemNextServerName.appendChild(docReport
						.createTextNode(strLicenseServerName));

				elemServers.appendChild(elemNextServerName);
				logger.debug("Creating Servers Name element"+strLicenseServerName);
				strLicenseServer = URLDecoder.decode(strLicenseServer,"UTF-8");
				Element elemNextAddress = docReport
						.createElement("address");
				elemNextAddress.appendChild(docReport
						.createTextNode(strLicenseServer));

				elemServers.appendChild(elemNextAddress);
				logger.debug("Creating Address element :- " + strLicenseServer);

				iLoopCounter++;
				strLicenseServer = request.getParameter("Server_"
						+ iLoopCounter);
				strLicenseServerName = request.getParameter("UserGivenNames_"+ iLoopCounter);
			}
			// Products follow the same pattern: Product_0 is required, then Product_1, Product_2
			// and so on are added until the first missing index.
			Element elemProducts = docReport
					.createElement("products");
			rootElement.appendChild(elemProducts);
			logger.debug("Creating Products element");
			Element elemProductName = docReport
					.createElement("name");
			elemProductName.appendChild(docReport
					.createTextNode(URLDecoder.decode(
							request.getParameter("Product_0"),"UTF-8")));
			elemProducts.appendChild(elemProductName);
			logger.debug("Creating Products Name element :- " + URLDecoder.decode(request.getParameter("Product_0"),"UTF-8"));
			iLoopCounter = 1;
			String strProduct = request.getParameter("Product_"
					+ iLoopCounter);
			while (null != strProduct) {
				strProduct = URLDecoder.decode(strProduct,"UTF-8");
				Element elemNextProductName = docReport
						.createElement("name");
				elemNextProductName.appendChild(docReport
						.createTextNode(strProduct));
				elemProducts.appendChild(elemNextProductName);
				logger.debug("Creating Products Name element :- " + strProduct);
				iLoopCounter++;
				strProduct = request.getParameter("Product_"
						+ iLoopCounter);
			}
			
			// Color_Codes is a JSON object. It is stored as its JSON text only when its colorCodes
			// array has at least one entry. An object made by the constructor is never null, so
			// the length test alone decides. Malformed JSON ends in the JSONException catch.
			if(null != request.getParameter("Color_Codes")) {
				JSONObject objJSONColorCodes = new JSONObject(URLDecoder.decode(request.getParameter("Color_Codes")));
				
				if(null != objJSONColorCodes && 0 < objJSONColorCodes.getJSONArray("colorCodes").length()) {
					Element elemColorCodes = docReport.createElement("color_codes");
					elemColorCodes.appendChild(docReport.createTextNode(objJSONColorCodes.toString()));
					rootElement.appendChild(elemColorCodes);
					logger.debug("Creating Color Code element :-"+objJSONColorCodes.toString());
				}
			}	
			
			// The license_type section is written only when Type_0 is given. Further Type_n values
			// are then read from index 1 until the first missing one, as for servers.
			if (null != request.getParameter("Type_0")) {
				Element elemLicenseType = docReport
						.createElement("license_type");
				rootElement.appendChild(elemLicenseType);
				logger.debug("Creating License Type element");
				Element elemTypeName = docReport
						.createElement("name");
				elemTypeName.appendChild(docReport
						.createTextNode(URLDecoder.decode(
								request.getParameter("Type_0"))));
				elemLicenseType.appendChild(elemTypeName);
				logger.debug("Creating License Type Name element" + URLDecoder.decode(request.getParameter("Type_0")));
				iLoopCounter = 1;
				String strType = request.getParameter("Type_"
						+ iLoopCounter);
				while (null != strType) {
					strType = URLDecoder.decode(strType, "UTF-8");
					Element elemNextType = docReport
							.createElement("name");
					elemNextType.appendChild(docReport
							.createTextNode(strType));
					elemLicenseType.appendChild(elemNextType);
					logger.debug("Creating License Type Name element"
							+ strType);
					iLoopCounter++;
					strType = request.getParameter("Type_"
							+ iLoopCounter);
				}
			}
			
			// This top-level frequency element is separate from the schedule's frequency section
			// built further down.
			if (null != request.getParameter("Frequency")) {
				Element elemFrequency = docReport
						.createElement("frequency");
				String strFrequency = URLDecoder.decode(
						request.getParameter("Frequency"), "UTF-8");
				elemFrequency.appendChild(docReport
						.createTextNode(strFrequency));
				rootElement.appendChild(elemFrequency);
				logger.debug("Creating Frequency element :- " + strFrequency);
			}
			// An absolute Start_Date takes precedence. Only when it is absent are Start_Date_Span
			// and Start_Date_Hops written, and the hops element is added whenever a span is
			// present.
			if (null != request.getParameter("Start_Date")) {
				Element elemStartDate = docReport
						.createElement("start_date");
				elemStartDate.appendChild(docReport
						.createTextNode(request.getParameter("Start_Date")));
				rootElement.appendChild(elemStartDate);
				logger.debug("Creating Start Date element :- " + request.getParameter("Start_Date"));
			} else if (null != request.getParameter("Start_Date_Span")) {
				Element elemStartDateSpan = docReport
						.createElement("start_date_span");
				elemStartDateSpan.appendChild(docReport
						.createTextNode(request
								.getParameter("Start_Date_Span")));
				rootElement.appendChild(elemStartDateSpan);
				logger.debug("Creating Start Date Span element :- " + request.getParameter("Start_Date_Span"));
				Element elemStartDateHops = docReport
						.createElement("start_date_hops");
				elemStartDateHops.appendChild(docReport
						.createTextNode(request
								.getParameter("Start_Date_Hops")));
				rootElement.appendChild(elemStartDateHops);
				logger.debug("Creating Start Date Hops element :- " + request.getParameter("Start_Date_Hops"));
			}
			// End dates follow the same rule as start dates: an absolute End_Date wins over
			// End_Date_Span with End_Date_Hops.
			if (null != request.getParameter("End_Date")) {
				Element elemEndDate = docReport
						.createElement("end_date");
				elemEndDate.appendChild(docReport
						.createTextNode(request.getParameter("End_Date")));
				rootElement.appendChild(elemEndDate);
				logger.debug("Creating End Date element :- " + request.getParameter("End_Date"));
			} else if (null != request.getParameter("End_Date_Span")) {
				Element elemEndDateSpan = docReport
						.createElement("end_date_span");
				elemEndDateSpan.appendChild(docReport
						.createTextNode(request
								.getParameter("End_Date_Span")));
				rootElement.appendChild(elemEndDateSpan);
				logger.debug("Creating End Date Span element :- " + request.getParameter("End_Date_Span"));
				
				Element elemEndDateHops = docReport
						.createElement("end_date_hops");
				elemEndDateHops.appendChild(docReport
						.createTextNode(request
								.getParameter("End_Date_Hops")));
				rootElement.appendChild(elemEndDateHops);
				logger.debug("Creating End Date Hops element :- " + request.getParameter("End_Date_Hops"));
			}

			// The chart, locale and offset values are copied as received, without the extra URL
			// decoding applied to name, metric, servers and products.
			if (null != request.getParameter("Chart_Type")) {
				Element elemChartType = docReport
						.createElement("chart_type");
				elemChartType.appendChild(docReport
						.createTextNode(request
								.getParameter("Chart_Type")));
				rootElement.appendChild(elemChartType);
				logger.debug("Creating Chart Type element :- " + request.getParameter("Chart_Type"));
			}

			if (null != request.getParameter("Chart_Width")) {
				Element elemChartWidth = docReport
						.createElement("chart_width");
				elemChartWidth.appendChild(docReport
						.createTextNode(request
								.getParameter("Chart_Width")));
				rootElement.appendChild(elemChartWidth);
				logger.debug("Creating Chart Width element :- " + request.getParameter("Chart_Width"));
			}

			if (null != request.getParameter("Chart_Height")) {
				Element elemChartHeight = docReport
						.createElement("chart_height");
				elemChartHeight.appendChild(docReport
						.createTextNode(request
								.getParameter("Chart_Height")));
				rootElement.appendChild(elemChartHeight);
				logger.debug("Creating Chart Height element :- " + request.getParameter("Chart_Height"));
			}

			if (null != request.getParameter("Locale_Code")) {
				Element elemLocaleCode = docReport
						.createElement("locale_code");
				elemLocaleCode.appendChild(docReport
						.createTextNode(request
								.getParameter("Locale_Code")));
				rootElement.appendChild(elemLocaleCode);
				logger.debug("Creating Locale Code element :-" + request.getParameter("Locale_Code"));
			}

			// Offset is also passed raw to the next run time calculation below, so the stored
			// value and the one used for scheduling are the same string.
			if (null != request.getParameter("Offset")) {
				Element elemOffset = docReport
						.createElement("offset");
				elemOffset.appendChild(docReport.createTextNode(request
						.getParameter("Offset")));
				rootElement.appendChild(elemOffset);
				logger.debug("Creating Offset element :-" + request.getParameter("Offset"));
			}

			// The schedule section always has lifetime start and end dates, a frequency with type,
			// category and options, and finally next_run_time. Its parameters are copied without
			// extra decoding.
			Element elemSchedule = docReport
					.createElement("schedule");
			rootElement.appendChild(elemSchedule);
			logger.debug("Creating Schedule element");
			Element elemLifetime = docReport
					.createElement("lifetime");
			elemSchedule.appendChild(elemLifetime);
			logger.debug("Creating Lifetime element");

			Element elemLifetimeStartDate = docReport
					.createElement("start_date");
			elemLifetimeStartDate.appendChild(docReport
					.createTextNode(request
							.getParameter("Lifetime_Start_Date")));
			elemLifetime.appendChild(elemLifetimeStartDate);
			logger.debug("Creating Lifetime Start Date element");

			Element elemLifetimeEndDate = docReport
					.createElement("end_date");
			elemLifetimeEndDate.appendChild(docReport
					.createTextNode(request
							.getParameter("Lifetime_End_Date")));
			elemLifetime.appendChild(elemLifetimeEndDate);
			logger.debug("Creating Lifetime End Date element");

			Element elemFrequency = docReport
					.createElement("frequency");
			elemSchedule.appendChild(elemFrequency);
			logger.debug("Creating Schedule Frequency element");

			Element elemFrequencyType = docReport
					.createElement("type");
			elemFrequencyType.appendChild(docReport
					.createTextNode(request
							.getParameter("Schedule_Frequency_Type")));
			elemFrequency.appendChild(elemFrequencyType);
			logger.debug("Creating Schedule Frequency Type element");

			Element elemFrequencyCategory = docReport
					.createElement("category");
			elemFrequencyCategory.appendChild(docReport
					.createTextNode(request
							.getParameter("Schedule_Frequency_Category")));
			elemFrequency.appendChild(elemFrequencyCategory);
			logger.debug("Creating Schedule Frequency Category element");

			Element elemFrequencyOptions = docReport
					.createElement("options");
			elemFrequency.appendChild(elemFrequencyOptions);
			logger.debug("Creating Schedule Frequency Option element");

			// This list collects the frequency options in index order for the run time
			// calculation; it mirrors the option elements added to the document.
			ArrayList<String> strarrListOfFrequencyOptions = new ArrayList<String>();
			// Only indexes 0, 1 and 2 are read, each checked on its own. Unlike the loops above, a
			// gap does not stop later options, so options 0 and 2 without 1 both count.
			if (null != request.getParameter("Schedule_Frequency_Option_0")) {
				Element elemFrequencyOption = docReport
						.createElement("option");
				elemFrequencyOption.appendChild(docReport
						.createTextNode(request
								.getParameter("Schedule_Frequency_Option_0")));
				elemFrequencyOptions.appendChild(elemFrequencyOption);
				logger.debug("Creating Schedule Frequency Option element");
				strarrListOfFrequencyOptions.add(request
						.getParameter("Schedule_Frequency_Option_0"));
			}

			if (null != request.getParameter("Schedule_Frequency_Option_1")) {
				Element elemFrequencyOption = docReport
						.createElement("option");
				elemFrequencyOption.appendChild(docReport
						.createTextNode(request
								.getParameter("Schedule_Frequency_Option_1")));
				elemFrequencyOptions.appendChild(elemFrequencyOption);
				logger.debug("Creating Schedule Frequency Option element");
				strarrListOfFrequencyOptions.add(request
						.getParameter("Schedule_Frequency_Option_1"));
			}

			if (null != request.getParameter("Schedule_Frequency_Option_2")) {
				Element elemFrequencyOption = docReport
						.createElement("option");
				elemFrequencyOption.appendChild(docReport
						.createTextNode(request
								.getParameter("Schedule_Frequency_Option_2")));
				elemFrequencyOptions.appendChild(elemFrequencyOption);
				logger.debug("Creating Schedule Frequency Option element");
				strarrListOfFrequencyOptions.add(request
						.getParameter("Schedule_Frequency_Option_2"));
			}

			// calculate the time of the next run
			long lNextRunTimeinMS = Utilities.calculateNextScheduleRunTime(
					logger,
					elemLifetimeStartDate.getTextContent(),
					elemLifetimeEndDate.getTextContent(),
					elemFrequencyType.getTextContent(),
					elemFrequencyCategory.getTextContent(),
					strarrListOfFrequencyOptions,
					request.getParameter("Offset"), 0L);
			// The next run time is computed from the text of the schedule elements just built, so
			// the document and the calculation always use the same input values. It is stored in
			// milliseconds as a decimal string.
			Element elemNextRunTime = docReport
					.createElement("next_run_time");
			elemNextRunTime
					.appendChild(docReport.createTextNode(new Long(
							lNextRunTimeinMS).toString()));
			elemSchedule.appendChild(elemNextRunTime);
			logger.debug("The next run time for the schedule in milliseconds is :- "
					+ lNextRunTimeinMS);

			// write the contents into xml file
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			// A transformer made without a stylesheet copies the DOM tree unchanged into the
			// output file.
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource domSource = new DOMSource(docReport);
			// The target is checked against the user's Schedules directory once more just before
			// writing. A path outside it raises IOException, which ends in the IOException catch
			// with nothing written.
			StreamResult srOutput = new StreamResult(resolveInside(fiReportSchedulesUserDirectory, strPathToReportQuery).getPath());
			logger.trace("Writing the DOM Document into a physical XML file");
			transformer.transform(domSource, srOutput);

			boolean bDidWeSucceed = true;
			// When the metric changed on an existing report (original metric not "New"), the
			// schedule files named with the old metric are removed for all three statuses. Only
			// the last deletion's result decides bDidWeSucceed, and an absent Disabled or Expired
			// file counts as removed.
			if (!((strOriginalMetric.equals("New")) || (strOriginalMetric
					.equals(strLatestMetric)))) {
				// delete the previous existing query file for the report
				strPathToReportQuery = fiReportSchedulesUserDirectory
						.getCanonicalPath()
						+ File.separator
						+ strReportName
						+ "_"
						+ strOriginalMetric
						+ "===" + "Enabled"
						+ "&"
						+ request.getParameter("Creation_Time") + ".xml";
				logger.debug("The absolute path to the previous query file which has been deleted is :- "
						+ strPathToReportQuery);
				// The Enabled file is deleted only when it exists, so an absent one leaves
				// bDidWeSucceed true. The next two steps overwrite the flag in any case.
				File fiFileToDelete = resolveInside(fiReportSchedulesUserDirectory, strPathToReportQuery);
				if (true == fiFileToDelete.exists()) {
					bDidWeSucceed = fiFileToDelete.delete();
					logger.debug("The File Deletion Status is :- "
							+ bDidWeSucceed);
				}
				strPathToReportQuery = fiReportSchedulesUserDirectory
						.getCanonicalPath()
						+ File.separator
						+ strReportName
						+ "_"
						+ strOriginalMetric
						+ "===" + "Disabled"
						+ "&"
						+ request.getParameter("Creation_Time") + ".xml";
				logger.debug("The absolute path to the previous query file which has been deleted is :- "
						+ strPathToReportQuery);
				fiFileToDelete = resolveInside(fiReportSchedulesUserDirectory, strPathToReportQuery);
				bDidWeSucceed = !fiFileToDelete.exists() || fiFileToDelete.delete();
				logger.debug("The File Deletion Status is :- "
						+ bDidWeSucceed);
				
				strPathToReportQuery = fiReportSchedulesUserDirectory
						.getCanonicalPath()
						+ File.separator
						+ strReportName
						+ "_"
						+ strOriginalMetric
						+ "===" + "Expired"
						+ "&"
						+ request.getParameter("Creation_Time") + ".xml";
				logger.debug("The absolute path to the previous query file which has been deleted is :- "
						+ strPathToReportQuery);
				fiFileToDelete = resolveInside(fiReportSchedulesUserDirectory, strPathToReportQuery);
				bDidWeSucceed = !fiFileToDelete.exists() || fiFileToDelete.delete();
				logger.debug("The File Deletion Status is :- "
						+ bDidWeSucceed);
			}
			// reset clears any status or headers set earlier in the response before the plain-text
			// answer is written.
			response.reset();
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			logger.debug("Ready to send the response back to the client." + ((true == bDidWeSucceed) ? 0 : 500));
			
			OutputStream objServletResponseStream = response.getOutputStream();
			// On success the body is just the next run time as decimal digits, e.g. "123456". On
			// failure the body stays empty with status 500, although the new schedule file has
			// already been written.
			if(true == bDidWeSucceed) {
				objServletResponseStream.write(new Long(lNextRunTimeinMS).toString().getBytes(), 0,
						new Long(lNextRunTimeinMS).toString().getBytes().length);
			} else {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			// Closing the stream commits the response; the status has to be set before this point.
			objServletResponseStream.close();	
		} catch (ParserConfigurationException pce) {
			logger.error("A ParserConfigurationException error has occurred.");
			logger.error(pce.getMessage(), pce);
			logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (TransformerException tfe) {
			logger.error("A Transformer Configuration error has occurred.");
			logger.error(tfe.getMessage(), tfe);
			logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (FileNotFoundException fnfe) {
			logger.error("A File Not Found error has occurred.");
			logger.error(fnfe.getMessage(), fnfe);
			logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (JSONException jsone) {
			logger.error("A File Not Found error has occurred.");
			logger.error(jsone.getMessage(), jsone);
			logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException ioe) {
			logger.error("An IO error has occurred.");
			logger.error(ioe.getMessage(), ioe);
			logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (ParseException pe) {
			logger.error("A Date parsing error has occurred.");
			logger.error(pe.getMessage(), pe);
			logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			logger.error("CRALUR0013E :- The report definition could not be saved.");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Returns the File built from strPath unchanged, but only when its canonical path lies below
	 * the base directory. The separator appended to the base keeps a sibling such as Schedules/u10
	 * from matching base Schedules/u1. Likewise, Schedules/u1/../u2/x.xml canonicalizes to
	 * Schedules/u2/x.xml and is rejected with IOException.
	 */
	private static File resolveInside(File fiBaseDirectory, String strPath)
			throws IOException {
		File fiTarget = new File(strPath);
		String strBase = fiBaseDirectory.getCanonicalPath() + File.separator;
		if (!fiTarget.getCanonicalPath().startsWith(strBase)) {
			throw new IOException("The path " + strPath
					+ " lies outside of " + fiBaseDirectory.getPath());
		}
		return fiTarget;
	}

	// Variable declarations
	private static Logger logger = null;
}
