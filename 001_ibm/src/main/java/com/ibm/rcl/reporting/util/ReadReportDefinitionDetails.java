/*
 * Returns the details of one saved report definition of the session user as a plain-text string of
 * "&"-separated key=value pairs. doGet builds the definition file's path under the user's Queries
 * directory from the Name, Metric and Creation_Time parameters, checks that the resolved path
 * stays inside that directory, and prefixes the echoed parameters. ReadDetails parses the XML file
 * and appends one pair per recognised child of the root element. Some URL escapes are then turned
 * back into plain characters before sending. Both methods share a lazily created static logger.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ReadReportDefinitionDetails extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public ReadReportDefinitionDetails() {
		super();
	}

	/*
	 * Returns the details of the requested report definition of the session
	 * user as plain text.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// The static logger is created by whichever method runs first and is reused by every
			// instance.
			if (null == logger)
				logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");

			// The session "User" attribute names the subdirectory; if it is absent, toString
			// throws and the catch sends status 500.
			File fiReportQueriesUserDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Queries"
					+ File.separator + request.getSession().getAttribute("User").toString());
			logger.trace("Creating the Queries directory inside the Reports directory");

			String strPathToReportDefinitionFile = fiReportQueriesUserDirectory.getCanonicalPath();
			strPathToReportDefinitionFile += File.separator;
			// The path becomes <user dir>/<Name>_<Metric>&<Creation_Time>.xml. Name and Metric are
			// URL-decoded, so Name "My+Report" with Metric "Count" and time "1400000000" gives "My
			// Report_Count&1400000000.xml".
			strPathToReportDefinitionFile += URLDecoder.decode(request.getParameter("Name"), "UTF-8");
			strPathToReportDefinitionFile += "_";
			strPathToReportDefinitionFile += URLDecoder.decode(request.getParameter("Metric"), "UTF-8");
			strPathToReportDefinitionFile += "&";
			strPathToReportDefinitionFile += request.getParameter("Creation_Time");
			strPathToReportDefinitionFile += ".xml";
			logger.debug("The canonical path to the configuration file for the current report definition is :- "
					+ strPathToReportDefinitionFile);

			String strUserDirectoryPrefix = fiReportQueriesUserDirectory.getCanonicalPath() + File.separator;
			// Both paths are compared after canonicalisation, so ".." segments in the parameters
			// are resolved first; a path outside the user's directory raises an IOException and
			// ends in status 500.
			if (!new File(strPathToReportDefinitionFile).getCanonicalPath().startsWith(strUserDirectoryPrefix))
				throw new IOException("The report definition file is not inside the user's directory.");

			// The raw, still-encoded parameter values are echoed here. ReadDetails output begins
			// with "&", so it appends directly after them.
			String strReportDefinitionDetails = "Name=" + request.getParameter("Name") + "&Metric="
					+ request.getParameter("Metric") + "&Creation_Time=" + request.getParameter("Creation_Time");

			// Now read the details of the current report definition from the
			// xml file
			strReportDefinitionDetails += ReadDetails(strPathToReportDefinitionFile);

			// Ensure that "+" is replaced by " " and "%2F" is replaced by "/"
			strReportDefinitionDetails = strReportDefinitionDetails.replace('+', ' ');
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2F", "/");
			// Order matters: "+" becomes a space before "%2B" becomes "+", so literal pluses
			// restored here survive. For example "a+b%2Bc" ends as "a b+c".
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2B", "+");
			// Replace the encoding of commas too
			strReportDefinitionDetails = strReportDefinitionDetails.replace("%2C", ",");

			response.reset();
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			OutputStream objServletResponseStream = response.getOutputStream();
			objServletResponseStream.write(strReportDefinitionDetails.getBytes(), 0, strReportDefinitionDetails.getBytes().length);

			logger.debug("The response is ready to be sent back to the client.");

			objServletResponseStream.close();
		} catch (Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			// Any failure, including the path check above, is logged and reported as status 500
			// with no body.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Reads the details of the report definition from the .xml file.
	 * 
	 * @param strPathToTheReportDefinitionFile
	 *            - The path to the file whose details are to be read.
	 * @return The details of the report definition present in the .xml file.
	 * @throws Exception
	 */
	public String ReadDetails(String strPathToTheReportDefinitionFile) throws Exception {
		String strOutput = "";
		try {
			if (null == logger)
				logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");

			// The path passes through Utilities.validateInput before a File is built from it.
			File fiScheduleDefinitionData = new File(Utilities.validateInput(strPathToTheReportDefinitionFile));

			SAXBuilder saxBuilder = new SAXBuilder();
			saxBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			Document docReportDefinitionDetails = saxBuilder.build(fiScheduleDefinitionData);
			Element elemRoot = docReportDefinitionDetails.getRootElement();

			// Only direct children of the root are examined, in document order; elements with
			// unrecognised names are ignored.
			List<?> liRootChildren = elemRoot.getChildren();
			for (int iLoopCounter = 0; iLoopCounter < liRootChildren.size(); iLoopCounter++) {
				Element elemCurrentChild = (Element) liRootChildren.get(iLoopCounter);
				if (elemCurrentChild.getName().equals("description"))
					strOutput += "&Description=" + URLEncoder.encode(elemCurrentChild.getText(), "UTF-8");
				else if (elemCurrentChild.getName().equals("servers")) {
					List<?> liServersChildren = elemCurrentChild.getChildren();
					// Server children are consumed two per loop pass, and the pair number goes
					// into both keys, e.g. address then name gives
					// "&Server_0=...&UserGivenNames_0=...".
					int iNoOfLicenseServers = 0;

					for (int iLoopCounter1 = 0; iLoopCounter1 < liServersChildren.size(); iLoopCounter1++) {
						Element elemCurrentChild1 = (Element) liServersChildren.get(iLoopCounter1);
						if (elemCurrentChild1.getName().equals("address"))
							strOutput += "&Server_" + iNoOfLicenseServers + "=" + elemCurrentChild1.getText();
						else
							strOutput += "&UserGivenNames_" + iNoOfLicenseServers + "="
									+ URLEncoder.encode(elemCurrentChild1.getText(), "UTF-8");

						// This advances to the second element of the pair; the loop's own
						// increment then moves to the start of the next pair.
						++iLoopCounter1;
						try {
							elemCurrentChild1 = (Element) liServersChildren.get(iLoopCounter1);
							if (elemCurrentChild1.getName().equals("address")) {
								// When the second element of a pair is itself an address, the
								// counter is bumped first. Two consecutive addresses therefore
								// become Server_0 and Server_1, and the next pair starts at 2.
								++iNoOfLicenseServers;
								strOutput += "&Server_" + iNoOfLicenseServers + "=" + elemCurrentChild1.getText();
							} else
								strOutput += "&UserGivenNames_" + iNoOfLicenseServers + "="
										+ URLEncoder.encode(elemCurrentChild1.getText(), "UTF-8");
						} catch (Exception e) {
							// This is raised when the loopcounter is
							// incremented above and we try to access the
							// iLoopCounter1'th element in the list.
							// Do nothing in this case.
						}

						// Moves the counter to the next pair's number.
						++iNoOfLicenseServers;
					}
				} else if (elemCurrentChild.getName().equals("products")) {
					List<?> liProductsChildren = elemCurrentChild.getChildren();

					for (int iLoopCounter1 = 0; iLoopCounter1 < liProductsChildren.size(); iLoopCounter1++) {
						Element elemName = (Element) liProductsChildren.get(iLoopCounter1);
						// The product position within the products element becomes the key suffix,
						// as in "&Product_0=...&Product_1=...".
						strOutput += "&Product_" + iLoopCounter1 + "=" + URLEncoder.encode(elemName.getText(), "UTF-8");
					}
				} else if (elemCurrentChild.getName().equals("color_codes"))
					strOutput += "&Color_Codes=" + URLEncoder.encode(elemCurrentChild.getText());
				else if (elemCurrentChild.getName().equals("license_type")) {
					List<?> liTypeChildren = elemCurrentChild.getChildren();

					for (int iLoopCounter1 = 0; iLoopCounter1 < liTypeChildren.size(); iLoopCounter1++) {
						Element elemName = (Element) liTypeChildren.get(iLoopCounter1);
						// License types are numbered like products, but their text is appended
						// without URL encoding.
						strOutput += "&Type_" + iLoopCounter1 + "=" + elemName.getText();
					}
				} else if (elemCurrentChild.getName().equals("frequency"))
					strOutput += "&Frequency=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("start_date"))
					strOutput += "&Start_Date=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("start_date_span"))
					strOutput += "&Start_Date_Span=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("start_date_hops"))
					strOutput += "&Start_Date_Hops=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("end_date"))
					strOutput += "&End_Date=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("end_date_span"))
					strOutput += "&End_Date_Span=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("end_date_hops"))
					strOutput += "&End_Date_Hops=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("chart_type"))
					strOutput += "&Chart_Type=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("chart_width"))
					strOutput += "&Chart_Width=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("locale_code"))
					strOutput += "&Locale_Code=" + elemCurrentChild.getText();
				else if (elemCurrentChild.getName().equals("offset"))
					strOutput += "&Offset=" + elemCurrentChild.getText();
			}

		} catch (Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			throw e;
		}

		// Returns an empty string when the root has no recognised children; otherwise the result
		// starts with "&".
		return strOutput;
	}

	// Logger object to log data to the .log file
	private static Logger logger = null;
}
