/*
 * Lists the session user's saved reports as an XML response by reading the user's manual and
 * scheduled report directories. doGet fills four parallel lists by calling
 * GetDetailsOfReportDefinitions once per report type, then writes one names element per list
 * index. Each report's name, metric and creation time are parsed from its file name rather than
 * read from the file contents. Both methods share a static logger that the first call creates.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetSavedReportNames extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public GetSavedReportNames() {
		super();
	}

	/*
	 * Returns the saved (manual and scheduled) reports of the session user as
	 * XML.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// The logger is static and starts as null, so whichever method runs first creates it
			// and every instance shares it afterwards.
			if (null == logger)
				logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");

			// The four lists stay parallel: index i in each list describes the same report,
			// because GetDetailsOfReportDefinitions appends to all four together.
			ArrayList<String> strarrListOfReportDefinitionsNames = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionMetrics = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionsCreationTime = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionsTypes = new ArrayList<String>();

			// If the session has no "User" attribute, toString throws a NullPointerException; the
			// generic catch below turns it into a 500 response.
			String strUsername = request.getSession().getAttribute("User").toString();

			// Manual reports (type 1) are collected before scheduled ones (type 2), so all manual
			// entries come first in the XML and the two groups are not sorted together.
			GetDetailsOfReportDefinitions(1, strUsername, strarrListOfReportDefinitionsNames, strarrListOfReportDefinitionMetrics,
					strarrListOfReportDefinitionsCreationTime, strarrListOfReportDefinitionsTypes);
			GetDetailsOfReportDefinitions(2, strUsername, strarrListOfReportDefinitionsNames, strarrListOfReportDefinitionMetrics,
					strarrListOfReportDefinitionsCreationTime, strarrListOfReportDefinitionsTypes);

			// reset discards any status, headers or buffered body set earlier, so the XML
			// declaration is the first thing written.
			response.reset();
			response.setContentType("application/xml");
			response.setCharacterEncoding("UTF-8");
			response.addHeader("Pragma", "no-cache");
			response.addHeader("Cache-Control", "no-cache");
			response.addHeader("Cache-Control", "must-revalidate");

			PrintWriter objServletResponseWriter = response.getWriter();
			objServletResponseWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			objServletResponseWriter.append("<report_definitions>");
			// The loop is bounded by the names list alone; this works only because the other three
			// lists always hold the same number of entries.
			for (int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionsNames.size(); iLoopCounter++) {
				objServletResponseWriter.append("<names>");
				objServletResponseWriter.append("<name>");
				// Only the name is URL-encoded, so a report named "My Report" is sent as
				// "My+Report"; metric, creation time and type are written unchanged.
				objServletResponseWriter.append(URLEncoder.encode(strarrListOfReportDefinitionsNames.get(iLoopCounter), "UTF-8"));
				objServletResponseWriter.append("</name>");

				objServletResponseWriter.append("<metric>");
				objServletResponseWriter.append(strarrListOfReportDefinitionMetrics.get(iLoopCounter));
				objServletResponseWriter.append("</metric>");

				objServletResponseWriter.append("<creation_time>");
				objServletResponseWriter.append(strarrListOfReportDefinitionsCreationTime.get(iLoopCounter));
				objServletResponseWriter.append("</creation_time>");

				objServletResponseWriter.append("<type>");
				objServletResponseWriter.append(strarrListOfReportDefinitionsTypes.get(iLoopCounter));
				objServletResponseWriter.append("</type>");
				objServletResponseWriter.append("</names>");
			}
			objServletResponseWriter.append("</report_definitions>");
			logger.trace("The response is ready to be sent back to the client.");

			objServletResponseWriter.close();
		} catch (SecurityException se) {
			logger.error("A Security Manager prevents reading the files in the directory.");
			logger.error(se.getMessage(), se);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		logger.trace("Leaving the method");
	}

	/**
	 * Adds the details of the saved reports of the given type to the given
	 * lists.
	 * 
	 * @param iTypeOfReportDefinitions
	 *            - 1 for manual reports, 2 for scheduled reports.
	 * @param strUsername
	 *            - The name of the user.
	 * @param strarrListOfReportDefinitionsNames
	 *            - Receives the names of the saved reports.
	 * @param strarrListOfReportDefinitionMetrics
	 *            - Receives the metrics of the saved reports.
	 * @param strarrListOfReportDefinitionsCreationTime
	 *            - Receives the creation times of the saved reports.
	 * @param strarrListOfReportDefinitionsTypes
	 *            - Receives the types ("N" or "S") of the saved reports.
	 */
	public void GetDetailsOfReportDefinitions(int iTypeOfReportDefinitions, String strUsername,
			ArrayList<String> strarrListOfReportDefinitionsNames,
			ArrayList<String> strarrListOfReportDefinitionMetrics,
			ArrayList<String> strarrListOfReportDefinitionsCreationTime,
			ArrayList<String> strarrListOfReportDefinitionsTypes)
			throws Exception {
		try {
			if (null == logger)
				logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");

			File fiSavedReportsDirectory = null;
			// The type selects the Manual or Scheduled subdirectory, and the user name is appended
			// as the last path segment.
			if (1 == iTypeOfReportDefinitions) {
				fiSavedReportsDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/SavedReportData/Manual/"
						+ strUsername);
				logger.trace("Creating the User's directory inside the Queries directory inside the Reports directory");
			} else if (2 == iTypeOfReportDefinitions) {
				fiSavedReportsDirectory = new File(RuntimeParams.getInstance().getServerPath()
						+ "Reports/SavedReportData/Scheduled/" + strUsername);
				logger.trace("Creating the User's directory inside the Schedules directory inside the Reports directory");
			}

			// A missing directory is not an error; the lists are simply left as they are.
			if (false == fiSavedReportsDirectory.exists())
				// No saved reports of this type exist for this user if the
				// user's directory does not exist.
				return;

			ArrayList<String> strarrListOfReportFileNames = new ArrayList<String>();
			// A name only needs to contain ".txt" somewhere to be kept, and subdirectories are
			// skipped.
			for (File fiSavedReport : fiSavedReportsDirectory.listFiles()) {
				// Files are only being considered for the report definitions.
				// They are supposed to have the .txt extension.
				if (true == fiSavedReport.isFile() && true == fiSavedReport.getName().contains(".txt"))
					strarrListOfReportFileNames.add(fiSavedReport.getName());
			}

			// The sort is a plain String sort, so order is by report name first, which is the
			// leading part of each file name.
			Collections.sort(strarrListOfReportFileNames);
			for (int iLoopCounter = 0; iLoopCounter < strarrListOfReportFileNames.size(); iLoopCounter++) {
				// Example: "Monthly_Use_Count&1400000000.txt" is cut at the first ".txt" to give
				// "Monthly_Use_Count&1400000000"; the last "_" yields name "Monthly_Use" and the
				// remainder "Count&1400000000"; the last "&" then gives metric "Count" and
				// creation time "1400000000". A name without "_" or "&" makes substring throw, and
				// the catch below rethrows it.
				String strReportFileName = strarrListOfReportFileNames.get(iLoopCounter).substring(0,
						strarrListOfReportFileNames.get(iLoopCounter).indexOf(".txt"));
				String strReportName = strReportFileName.substring(0, strReportFileName.lastIndexOf("_"));
				String strMetricAndCreationTime = strReportFileName.substring(strReportFileName.lastIndexOf("_") + 1);
				String strMetric = strMetricAndCreationTime.substring(0, strMetricAndCreationTime.lastIndexOf("&"));
				String strCreationTime = strMetricAndCreationTime.substring(strMetricAndCreationTime.lastIndexOf("&") + 1);

				logger.debug("The name of the saved report is :- " + strarrListOfReportFileNames.get(iLoopCounter));
				strarrListOfReportDefinitionsNames.add(strReportName);
				strarrListOfReportDefinitionMetrics.add(strMetric);
				strarrListOfReportDefinitionsCreationTime.add(strCreationTime);

				// "N" marks a manual report and "S" a scheduled one, matching the directory read
				// for this type.
				if (1 == iTypeOfReportDefinitions)
					strarrListOfReportDefinitionsTypes.add("N");
				else
					strarrListOfReportDefinitionsTypes.add("S");
			}
		} catch (Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			// Rethrowing lets doGet's catch set status 500 after this method has already logged
			// the error.
			throw e;
		}

		logger.trace("Leaving the method");
	}

	// Logger object to log data to the .log file
	private static Logger logger = null;
}
