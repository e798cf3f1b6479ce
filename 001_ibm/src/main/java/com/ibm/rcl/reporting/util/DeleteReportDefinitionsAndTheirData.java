/*
 * Deletes a user's saved report definitions together with their generated data, in answer to a
 * request whose query string lists the definitions as "!!!"-separated values. doGet parses the
 * names, metrics, creation times and schedule statuses into four arrays read by the same index,
 * then makes two passes: unscheduled entries ("NA") lose their definition file from the user's
 * Queries directory, scheduled ones from the Schedules directory. Both passes also remove the csv,
 * json, pdf, xml and tsv data files and the png chart built from the same name stem. Every path is
 * checked by isInsideDirectory before deletion, and the plain-text reply is "true" or "false".
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Both HTTP verbs reach doGet, which does all the work; the only mutable field is the logger it
 * sets.
 */
public class DeleteReportDefinitionsAndTheirData extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	* @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	*/
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			// The logger is an instance field, so it is fetched again on every request before
			// anything, including the catch block below, can log.
			logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");
			String[] strarrListOfReportDefinitionNames = null;
			String[] strarrListOfReportDefinitionMetrics = null;
			String[] strarrListOfReportDefinitionCreationTime =	null;
			String[] strarrListOfReportDefinitionScheduleStatus = null;
			// The whole query string is decoded once before splitting on "&" and "=", so each
			// piece reads as name=value; a request with no query string gives null here and the
			// decode failure lands in the catch block.
			String[] strListOfParameters = URLDecoder.decode(request.getQueryString(), "UTF-8").split("&");
			for(int iLoopCounter = 0; iLoopCounter < strListOfParameters.length; iLoopCounter++){
				// Parameters are matched by a substring of their name, tested in this order, so a
				// name such as "ReportNames" fills the names array; a parameter matching none is
				// ignored, and a later one matching the same word replaces the earlier array.
				if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Names")){
					// Names are decoded once more here and again in every path below, unlike the
					// other three lists, which are used as they arrive.
					String strarrCSVOfQueryNames = URLDecoder.decode(strListOfParameters[iLoopCounter].split("=")[1], "UTF-8");
					strarrListOfReportDefinitionNames = strarrCSVOfQueryNames.split("!!!");
				}else if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Metrics")){
					String strarrCSVOfMetricNames = strListOfParameters[iLoopCounter].split("=")[1];
					strarrListOfReportDefinitionMetrics = strarrCSVOfMetricNames.split("!!!");
				}else if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Creation_Time")){
					String strarrCSVOfCreationTime = strListOfParameters[iLoopCounter].split("=")[1];
					strarrListOfReportDefinitionCreationTime = strarrCSVOfCreationTime.split("!!!");
				}else if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Schedule_Status")){
					String strarrCSVOfScheduleStatus = strListOfParameters[iLoopCounter].split("=")[1];
					strarrListOfReportDefinitionScheduleStatus = strarrCSVOfScheduleStatus.split("!!!");
				}
			}
			// Both directories are per user, named from the decoded "User" session attribute under
			// the server path; a session without that attribute fails here and nothing is deleted.
			File fiUserReportDefinitionsDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Queries" + File.separator + URLDecoder.decode(request.getSession().getAttribute("User").toString(), "UTF-8"));
			File fiUserReportDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data" + File.separator + URLDecoder.decode(request.getSession().getAttribute("User").toString(), "UTF-8"));
			// Each deletion below overwrites this flag rather than combining with it, so the reply
			// reflects the last assignment made, which for each handled entry is its
			// definition-file deletion.
			boolean bDidWeSucceed = true;
			// The four arrays are read at one index, so every list needs at least as many entries
			// as the names list; a missing parameter leaves its array null and a shorter list
			// throws, either way ending in the catch block.
			for(int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionNames.length; iLoopCounter++){
				// "NA" marks a definition with no schedule; scheduled ones are skipped here and
				// handled by the second loop.
				if(strarrListOfReportDefinitionScheduleStatus[iLoopCounter].equals("NA")){
					// Data files share the stem name_metric_creationTime; for example name
					// "Sales", metric "Count" and time "42" give Sales_Count_42.csv in the user's
					// Data directory, and the json, pdf, xml and tsv paths differ only in
					// extension.
					String strPathToCSVFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".csv";
					logger.trace("The file to be deleted is :- " + strPathToCSVFile);
					File fiCSV = new File(strPathToCSVFile);
					// A file is deleted only when it exists and its canonical path lies under the
					// user's Data directory, so a decoded name that climbs out with ".." is
					// skipped and leaves the flag untouched.
					if(fiCSV.exists() && isInsideDirectory(fiUserReportDataDirectory, fiCSV)){
						bDidWeSucceed = fiCSV.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToJSONFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".json";
					logger.trace("The file to be deleted is :- " + strPathToJSONFile);
					File fiJSON = new File(strPathToJSONFile);
					if(fiJSON.exists() && isInsideDirectory(fiUserReportDataDirectory, fiJSON)){
						bDidWeSucceed = fiJSON.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToPDFFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".pdf";
					logger.trace("The file to be deleted is :- " + strPathToPDFFile);
					File fiPDF = new File(strPathToPDFFile);
					if(fiPDF.exists() && isInsideDirectory(fiUserReportDataDirectory, fiPDF)){
						bDidWeSucceed = fiPDF.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToXMLFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
					logger.trace("The file to be deleted is :- " + strPathToXMLFile);
					File fiXML = new File(strPathToXMLFile);
					if(fiXML.exists() && isInsideDirectory(fiUserReportDataDirectory, fiXML)){
						bDidWeSucceed = fiXML.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToTSVFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".tsv";
					logger.trace("The file to be deleted is :- " + strPathToTSVFile);
					File fiTSV = new File(strPathToTSVFile);
					if(fiTSV.exists() && isInsideDirectory(fiUserReportDataDirectory, fiTSV)){
						bDidWeSucceed = fiTSV.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					// The chart image lives in the web server's images/Reports directory, which is
					// not per user, and is checked against that directory instead.
					String strPathToImageFile = Utilities.getAbsoluteWebServerPath();
					strPathToImageFile = strPathToImageFile + File.separator + "images" + File.separator + "Reports";
					File fiImageDirectory = new File(strPathToImageFile);
					strPathToImageFile = strPathToImageFile + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".png";
					logger.trace("The file to be deleted is :- " + strPathToImageFile);
					File fiImage = new File(strPathToImageFile);
					if(fiImage.exists() && isInsideDirectory(fiImageDirectory, fiImage)){
						bDidWeSucceed = fiImage.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					// The saved definition uses "&" before the creation time instead of "_", so
					// the same example gives Sales_Count&42.xml in the user's Queries directory.
					String strPathToSavedReportDefinitionFile = fiUserReportDefinitionsDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "&" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
					logger.trace("The file to be deleted is :- " + strPathToSavedReportDefinitionFile);
					File fiReportDefinition = new File(strPathToSavedReportDefinitionFile);
					// The containment check runs first and short-circuits, so delete is never
					// attempted outside the directory; with no exists test here, a missing
					// definition file sets the flag to false.
					bDidWeSucceed = isInsideDirectory(fiUserReportDefinitionsDirectory, fiReportDefinition) && fiReportDefinition.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
			}
			// Scheduled definitions live in a third per-user directory, Schedules, beside Queries
			// and Data.
			File fiUserScheduledReportDefinitionsDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Schedules" + File.separator + URLDecoder.decode(request.getSession().getAttribute("User").toString(), "UTF-8"));
			for(int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionNames.length; iLoopCounter++){
				// Scheduled definitions carry their schedule's status; the unscheduled ("NA") ones
				// were removed by the loop above.
				if(! strarrListOfReportDefinitionScheduleStatus[iLoopCounter].equals("NA")){
					// The csv, json, pdf, xml, tsv and png removals repeat the first loop's rules
					// unchanged; only the definition file differs.
					String strPathToCSVFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".csv";
					logger.trace("The file to be deleted is :- " + strPathToCSVFile);
					File fiCSV = new File(strPathToCSVFile);
					if(fiCSV.exists() && isInsideDirectory(fiUserReportDataDirectory, fiCSV)){
						bDidWeSucceed = fiCSV.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToJSONFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".json";
					logger.trace("The file to be deleted is :- " + strPathToJSONFile);
					File fiJSON = new File(strPathToJSONFile);
					if(fiJSON.exists() && isInsideDirectory(fiUserReportDataDirectory, fiJSON)){
						bDidWeSucceed = fiJSON.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToPDFFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".pdf";
					logger.trace("The file to be deleted is :- " + strPathToPDFFile);
					File fiPDF = new File(strPathToPDFFile);
					if(fiPDF.exists() && isInsideDirectory(fiUserReportDataDirectory, fiPDF)){
						bDidWeSucceed = fiPDF.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToXMLFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
					logger.trace("The file to be deleted is :- " + strPathToXMLFile);
					File fiXML = new File(strPathToXMLFile);
					if(fiXML.exists() && isInsideDirectory(fiUserReportDataDirectory, fiXML)){
						bDidWeSucceed = fiXML.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToTSVFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".tsv";
					logger.trace("The file to be deleted is :- " + strPathToTSVFile);
					File fiTSV = new File(strPathToTSVFile);
					if(fiTSV.exists() && isInsideDirectory(fiUserReportDataDirectory, fiTSV)){
						bDidWeSucceed = fiTSV.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					String strPathToImageFile = Utilities.getAbsoluteWebServerPath();
					strPathToImageFile = strPathToImageFile + File.separator + "images" + File.separator + "Reports";
					File fiImageDirectory = new File(strPathToImageFile);
					strPathToImageFile = strPathToImageFile + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".png";
					logger.trace("The file to be deleted is :- " + strPathToImageFile);
					File fiImage = new File(strPathToImageFile);
					if(fiImage.exists() && isInsideDirectory(fiImageDirectory, fiImage)){
						bDidWeSucceed = fiImage.delete();
						logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
					}
					// A scheduled definition's file name also carries its status after "===", so
					// status "S1" on the earlier example gives Sales_Count===S1&42.xml in the
					// Schedules directory.
					String strPathToSavedReportDefinitionFile = fiUserScheduledReportDefinitionsDirectory.getCanonicalPath() + File.separator + URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter], "UTF-8") + "_" + strarrListOfReportDefinitionMetrics[iLoopCounter] + "===" + strarrListOfReportDefinitionScheduleStatus[iLoopCounter] + "&" + strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
					logger.trace("The file to be deleted is :- " + strPathToSavedReportDefinitionFile);
					File fiReportDefinition = new File(strPathToSavedReportDefinitionFile);
					bDidWeSucceed = isInsideDirectory(fiUserScheduledReportDefinitionsDirectory, fiReportDefinition) && fiReportDefinition.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
			}
			// The failure is only logged; the reply below is still written, so the client learns
			// of it through "false" in the body.
			if(false == bDidWeSucceed){
				logger.error("CRALUR0012E :- One or more files could not be deleted. Refresh the page to get the latest status.");
			}
			// Resetting clears any buffered output and headers so the body holds nothing but the
			// boolean text.
			response.reset();
			response.setContentType("text/plain");
			PrintWriter objServletResponseWriter = response.getWriter();
			objServletResponseWriter.print(new Boolean(bDidWeSucceed).toString());
			objServletResponseWriter.close();
		}catch(Exception ex){
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		logger.trace("Leaving the method");
	}

	/**
	* @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	*/
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST takes exactly the GET path, so parameters are read from the query string, not from
		// the request body.
		this.doGet(request, response);
	}
	
	/**
	 * Tells whether a candidate file resolves to a location inside a directory, comparing
	 * canonical forms so ".." segments and symbolic links are resolved before the test.
	 */
	private boolean isInsideDirectory(File fiDirectory, File fiCandidate) throws IOException {
		// The trailing separator stops a sibling with a shared prefix from passing: with directory
		// /srv/Data/u1, /srv/Data/u12/x.csv fails while /srv/Data/u1/x.csv passes, and the
		// directory itself fails too.
		String strDirectory = fiDirectory.getCanonicalPath() + File.separator;
		return fiCandidate.getCanonicalPath().startsWith(strDirectory);
	}

	/**
	 * Null until doGet assigns it at the start of each request.
	 */
	private Logger logger = null;

}
