/*
 * Lists the session user's saved queries and schedules as one XML document. doGet calls
 * GetDetailsOfReportDefinitions once for the Queries folder and once for the Schedules folder.
 * Each call parses file names and appends to six shared lists that stay aligned by index, with
 * queries first. Each list position then becomes one names element holding name, metric, creation
 * time, modification time, type and status.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetReportQueriesNames extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by whichever method runs first.
	 */
	private static Logger logger = null;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		try {
			
			if(null == logger){
				logger = Logger.getLogger(this.getClass().getName()); 
			}
			
			logger.trace("Entering the method");
			String strUsername;
			ArrayList<String> strarrListOfReportDefinitionsNames = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionMetrics = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionsCreationTime = new ArrayList<String>();
			ArrayList<Long> larrListOfReportDefinitionsModificationTime = new ArrayList<Long>();
			ArrayList<String> strarrListOfReportDefinitionsTypes = new ArrayList<String>();
			ArrayList<String> strarrListOfReportDefinitionsStatuses = new ArrayList<String>();
			
			// toString on a missing User attribute throws, which the generic catch below turns
			// into a 500.
			strUsername = request.getSession().getAttribute("User").toString();
		
			//For the Queries/Reports
			GetDetailsOfReportDefinitions(1, strUsername, strarrListOfReportDefinitionsNames,
					strarrListOfReportDefinitionMetrics, strarrListOfReportDefinitionsCreationTime,
					larrListOfReportDefinitionsModificationTime, strarrListOfReportDefinitionsTypes,
					strarrListOfReportDefinitionsStatuses);
			
			//For the Schedules
			GetDetailsOfReportDefinitions(2, strUsername, strarrListOfReportDefinitionsNames,
					strarrListOfReportDefinitionMetrics, strarrListOfReportDefinitionsCreationTime,
					larrListOfReportDefinitionsModificationTime, strarrListOfReportDefinitionsTypes,
					strarrListOfReportDefinitionsStatuses);
			
			//Let's reset the response content before writing in it
			response.reset();
			
			//Let's set the response data type
			response.setContentType("application/xml");
			response.setCharacterEncoding("UTF-8");
			response.addHeader("Pragma", "no-cache");
			// addHeader keeps both Cache-Control values instead of letting the second replace the
			// first.
			response.addHeader("Cache-Control", "no-cache");
			response.addHeader("Cache-Control", "must-revalidate");
			
			//Creating the xml document as response
			PrintWriter objServletResponseWriter = response.getWriter();
			objServletResponseWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			objServletResponseWriter.append("<report_definitions>");
			
			//Adding the details of each report definition
			for(int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionsNames.size(); iLoopCounter++){
				objServletResponseWriter.append("<names>");
				objServletResponseWriter.append("<name>");
				// Only the name is URL-encoded, so spaces arrive as + and characters such as < and
				// & become percent escapes. Metric, times, type and status are appended exactly as
				// parsed.
				objServletResponseWriter.append(URLEncoder.encode(strarrListOfReportDefinitionsNames.get(iLoopCounter),"UTF-8"));
				objServletResponseWriter.append("</name>");
				objServletResponseWriter.append("<metric>");
				objServletResponseWriter.append(strarrListOfReportDefinitionMetrics.get(iLoopCounter));
				objServletResponseWriter.append("</metric>");
				objServletResponseWriter.append("<creation_time>");
				objServletResponseWriter.append(strarrListOfReportDefinitionsCreationTime.get(iLoopCounter));
				objServletResponseWriter.append("</creation_time>");
				objServletResponseWriter.append("<modification_time>");
				// Milliseconds since the epoch, as returned by File.lastModified, or 0 if it could
				// not be read.
				objServletResponseWriter.append(larrListOfReportDefinitionsModificationTime.get(iLoopCounter).toString());
				objServletResponseWriter.append("</modification_time>");
				objServletResponseWriter.append("<type>");
				objServletResponseWriter.append(strarrListOfReportDefinitionsTypes.get(iLoopCounter));
				objServletResponseWriter.append("</type>");
				objServletResponseWriter.append("<status>");
				objServletResponseWriter.append(strarrListOfReportDefinitionsStatuses.get(iLoopCounter));
				objServletResponseWriter.append("</status>");
				objServletResponseWriter.append("</names>");
			}
			
			objServletResponseWriter.append("</report_definitions>");
			logger.trace("The response is ready to be sent back to the client.");
			objServletResponseWriter.close();
			
		} catch(SecurityException se) {
			logger.error("A Security Manager prevents reading the files in the directory.");
			logger.error(se.getMessage(), se);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch(Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Collects the details of the user's saved queries (type 1) or schedules (type 2) into the given lists.
	 * 
	 * @throws Exception 
	 */
	public void GetDetailsOfReportDefinitions(int iTypeOfReportDefinitions, String strUsername, ArrayList<String> strarrListOfReportDefinitionsNames, ArrayList<String> strarrListOfReportDefinitionMetrics, ArrayList<String> strarrListOfReportDefinitionsCreationTime, ArrayList<Long> larrListOfReportDefinitionsModificationTime, ArrayList<String> strarrListOfReportDefinitionsTypes, ArrayList<String> strarrListOfReportDefinitionsStatuses) throws Exception{
		
		try {
			
			if(null == logger){
				logger = Logger.getLogger(this.getClass().getName()); 
			}
			
			logger.trace("Entering the method");
			
			//Checking if the directory for the user exists or not
			File fiSavedQueriesDirectory = null;
			
			// Only types 1 and 2 choose a folder, and doGet passes nothing else.
			if(1 == iTypeOfReportDefinitions){
				fiSavedQueriesDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Queries/" + strUsername);
				logger.trace("Creating the User's directory inside the Queries directory inside the Reports directory");
			}else if(2 == iTypeOfReportDefinitions){
				fiSavedQueriesDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Schedules/" + strUsername);
				logger.trace("Creating the User's directory inside the Schedules directory inside the Reports directory");
			}
			
			// No folder is created here despite the trace text. A user without one contributes no
			// entries, and an empty result renders as an empty report_definitions element.
			if(!fiSavedQueriesDirectory.exists()){
				return;
			}
			
			// Subdirectories are skipped. Files are taken in the order listFiles returns them,
			// which is not guaranteed to be sorted.
			for (final File fiSavedQuery : fiSavedQueriesDirectory.listFiles()) {
				
				if (fiSavedQuery.isFile()) {
					//It is a file in the User's Directory
					if(1 == iTypeOfReportDefinitions){
						
						// Query files are named <name>_<metric>&<time>.xml. Sales_Q1_Rev&123.xml
						// splits at the last underscore into name Sales_Q1 and Rev&123, then at
						// the last & into metric Rev and time 123. A name may contain underscores
						// but a metric may not, and a file without .xml or _ throws and fails the
						// whole request.
						String strQueryFileName = fiSavedQuery.getName().substring(0, fiSavedQuery.getName().indexOf(".xml"));
						String strQueryName = strQueryFileName.substring(0, strQueryFileName.lastIndexOf('_'));
						String strMetricAndCreationTime = strQueryFileName.substring(strQueryFileName.lastIndexOf('_') + 1);
						String strMetric = strMetricAndCreationTime.substring(0, strMetricAndCreationTime.lastIndexOf('&'));
						String strCreationTime = strMetricAndCreationTime.substring(strMetricAndCreationTime.lastIndexOf('&') + 1);
						
						logger.debug("The name of the report definition is :- " + fiSavedQuery.getName());
						strarrListOfReportDefinitionsNames.add(strQueryName);
						strarrListOfReportDefinitionMetrics.add(strMetric);
						strarrListOfReportDefinitionsCreationTime.add(strCreationTime);
						larrListOfReportDefinitionsModificationTime.add(fiSavedQuery.lastModified());
						// N marks a query; queries carry no status, hence NA.
						strarrListOfReportDefinitionsTypes.add("N");
						strarrListOfReportDefinitionsStatuses.add("NA");
					}else if(2 == iTypeOfReportDefinitions){
						
						// Schedule files are named <name>_<metric>===<status>&<time>.xml. For
						// Sales_Rev===Done&123.xml, the part after the last underscore is
						// Rev===Done&123. The first === gives metric Rev, and the first & after it
						// gives status Done and time 123.
						String strQueryFileName = fiSavedQuery.getName().substring(0, fiSavedQuery.getName().indexOf(".xml"));
						String strQueryName = strQueryFileName.substring(0, strQueryFileName.lastIndexOf('_'));
						String strMetricStatusAndCreationTime = strQueryFileName.substring(strQueryFileName.lastIndexOf('_') + 1);
						String strMetric = strMetricStatusAndCreationTime.substring(0, strMetricStatusAndCreationTime.indexOf("==="));
						String strStatusAndCreationTime = strMetricStatusAndCreationTime.substring(strMetricStatusAndCreationTime.indexOf("===") + 3);
						String strStatus = strStatusAndCreationTime.substring(0, strStatusAndCreationTime.indexOf('&'));
						String strCreationTime = strStatusAndCreationTime.substring(strStatusAndCreationTime.indexOf('&') + 1);
						
						logger.debug("The name of the report definition is :- " + fiSavedQuery.getName());
						strarrListOfReportDefinitionsNames.add(strQueryName);
						strarrListOfReportDefinitionMetrics.add(strMetric);
						strarrListOfReportDefinitionsCreationTime.add(strCreationTime);
						larrListOfReportDefinitionsModificationTime.add(fiSavedQuery.lastModified());
						// S marks a schedule, which carries the status parsed from its file name.
						strarrListOfReportDefinitionsTypes.add("S");
						strarrListOfReportDefinitionsStatuses.add(strStatus);
					}
				}
			}
		} catch (Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			// Rethrown unchanged so that doGet can still tell a SecurityException apart from other
			// failures.
			throw e;
		}
	}
}
