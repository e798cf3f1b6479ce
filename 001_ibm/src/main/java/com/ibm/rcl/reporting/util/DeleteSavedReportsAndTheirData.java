/*
 * Deletes a user's saved report definitions and the exported data that belongs to them, driven by
 * parallel !!!-separated lists of names, metrics and creation times taken from the query string.
 * doGet parses those lists and builds two folder paths from the Report_Type parameter and the User
 * session attribute. For each entry it composes seven file names and removes those that exist and
 * resolve inside the expected folder, as checked by isWithinDirectory. The response body is the
 * text true or false, and doPost runs the same logic.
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

public class DeleteSavedReportsAndTheirData extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily on the first request rather than at class load, and shared by all instances
	 * of the servlet.
	 */
	private static Logger logger = null;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		try {
			
			if(null == logger){
				logger = Logger.getLogger(this.getClass().getName()); 
			}
			
			logger.trace("Entering the method");
			
			String[] strarrListOfReportDefinitionNames = null;
			String[] strarrListOfReportDefinitionMetrics = null;
			String[] strarrListOfReportDefinitionCreationTime = null;
			String[] strListOfParameters;
			String strarrCSVOfQueryNames;
			String strarrCSVOfMetricNames;
			String strarrCSVOfCreationTime;
			
			// The whole query string is URL-decoded before it is split into name=value pairs on &.
			// Names values are decoded again just below and once more when each path is built,
			// while Metrics and Creation_Time values are used as split.
			strListOfParameters = (URLDecoder.decode(request.getQueryString(),"UTF-8")).split("&");
			
			for(int iLoopCounter = 0; iLoopCounter < strListOfParameters.length; iLoopCounter++){
					
				// Keys are matched by substring, not equality, and tested in this order, so a key
				// containing Names wins over Metrics or Creation_Time. Example:
				// Names=a!!!b&Metrics=m1!!!m2&Creation_Time=t1!!!t2 gives the lists [a,b], [m1,m2]
				// and [t1,t2].
				if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Names")){
					strarrCSVOfQueryNames = URLDecoder.decode(strListOfParameters[iLoopCounter].split("=")[1],"UTF-8");
					strarrListOfReportDefinitionNames = strarrCSVOfQueryNames.split("!!!");
				}else if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Metrics")){
					strarrCSVOfMetricNames = strListOfParameters[iLoopCounter].split("=")[1];
					strarrListOfReportDefinitionMetrics = strarrCSVOfMetricNames.split("!!!");
				}else if(-1 != strListOfParameters[iLoopCounter].split("=")[0].indexOf("Creation_Time")){
					strarrCSVOfCreationTime = strListOfParameters[iLoopCounter].split("=")[1];
					strarrListOfReportDefinitionCreationTime = strarrCSVOfCreationTime.split("!!!");
				}
			}
			
			String strPathToTheSavedReportsFolder = new String("Reports/SavedReportData");
			strPathToTheSavedReportsFolder += File.separator;
			
			// Value 1 selects the Manual folder; any other value selects Scheduled.
			if(request.getParameter("Report_Type").equals("1")){
				//It is a Manual Report
				strPathToTheSavedReportsFolder += "Manual";
			}else{
				//It is a Scheduled Report
				strPathToTheSavedReportsFolder += "Scheduled";
			}
			
			strPathToTheSavedReportsFolder += File.separator;
			strPathToTheSavedReportsFolder += URLDecoder.decode(request.getSession().getAttribute("User").toString(),"UTF-8");
			
			// getServerPath() is joined with no separator added, so it is expected to end with
			// one. Saved definitions live under Reports/SavedReportData/<Manual|Scheduled>/<user>,
			// while exported data lives under Reports/Data/<user> for both report types.
			File fiUserSavedReportDirectory = new File(RuntimeParams.getInstance().getServerPath() + strPathToTheSavedReportsFolder);
			File fiUserReportDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data" + File.separator + URLDecoder.decode(request.getSession().getAttribute("User").toString(),"UTF-8"));
			File fiCSV;
			String strPathToCSVFile;
			File fiJSON;
			String strPathToJSONFile;
			File fiPDF;
			String strPathToPDFFile;
			File fiXML;
			String strPathToXMLFile;
			File fiTSV;
			String strPathToTSVFile;
			File fiSavedReportData;
			String strPathToSavedReportDataFile;
			File fiSavedReportConfiguration;
			String strPathToSavedReportConfigFile;
			// Holds the outcome of the most recent delete attempt and is sent back as the response
			// body.
			boolean bDidWeSucceed = true;
			
			// The three lists are matched by position and the names list sets the count. A shorter
			// metrics or time list, or a missing Names parameter, throws and ends in the catch
			// block with no response body written.
			for(int iLoopCounter = 0; iLoopCounter < strarrListOfReportDefinitionNames.length; iLoopCounter++){
				
				// Export files are named <name>_<metric>_<time>.<ext>, so entry a, m1, t1 gives
				// a_m1_t1.csv under the user's Data folder. The same stem is tried with .json,
				// .pdf, .xml and .tsv below.
				strPathToCSVFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator +
				URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + 
                strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + 
				strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".csv";
				logger.trace("The file to be deleted is :- " + strPathToCSVFile);
				fiCSV = new File(strPathToCSVFile);
				
				// An absent file is skipped and leaves the flag unchanged. A file whose canonical
				// path leaves the data folder, for example through ../ in the decoded name, is not
				// deleted.
				if(fiCSV.exists() && isWithinDirectory(fiCSV, fiUserReportDataDirectory)) {
					bDidWeSucceed = fiCSV.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
				
				strPathToJSONFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator +
				URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + 
                strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + 
				strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".json";
				logger.trace("The file to be deleted is :- " + strPathToJSONFile);
				fiJSON = new File(strPathToJSONFile);
				
				if(fiJSON.exists() && isWithinDirectory(fiJSON, fiUserReportDataDirectory)) {
					bDidWeSucceed = fiJSON.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
				
				strPathToPDFFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator +
				URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + 
                strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + 
				strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".pdf";
				logger.trace("The file to be deleted is :- " + strPathToPDFFile);
				fiPDF = new File(strPathToPDFFile);
				
				if(fiPDF.exists() && isWithinDirectory(fiPDF, fiUserReportDataDirectory)) {
					bDidWeSucceed = fiPDF.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
				
				strPathToXMLFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator +
				URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + 
                strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + 
				strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
				logger.trace("The file to be deleted is :- " + strPathToXMLFile);
				fiXML = new File(strPathToXMLFile);
				
				if(fiXML.exists() && isWithinDirectory(fiXML, fiUserReportDataDirectory)) {
					bDidWeSucceed = fiXML.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
				
				strPathToTSVFile = fiUserReportDataDirectory.getCanonicalPath() + File.separator +
				URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + 
                strarrListOfReportDefinitionMetrics[iLoopCounter] + "_" + 
				strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".tsv";
				logger.trace("The file to be deleted is :- " + strPathToTSVFile);
				fiTSV = new File(strPathToTSVFile);
				
				if(fiTSV.exists() && isWithinDirectory(fiTSV, fiUserReportDataDirectory)) {
					bDidWeSucceed = fiTSV.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
				
				// Saved definitions use & instead of _ before the creation time, so entry a, m1,
				// t1 maps to a_m1&t1.xml here and a_m1&t1.txt below, both in the saved-report
				// folder.
				strPathToSavedReportDataFile = fiUserSavedReportDirectory.getCanonicalPath() + File.separator +
				URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + 
                strarrListOfReportDefinitionMetrics[iLoopCounter] + "&" + 
				strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".xml";
				logger.trace("The file to be deleted is :- " + strPathToSavedReportDataFile);
				fiSavedReportData = new File(strPathToSavedReportDataFile);
				
				if(fiSavedReportData.exists() && isWithinDirectory(fiSavedReportData, fiUserSavedReportDirectory))
				{
					bDidWeSucceed = fiSavedReportData.delete();
					logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
				}
				
				strPathToSavedReportConfigFile = fiUserSavedReportDirectory.getCanonicalPath() + File.separator +
				URLDecoder.decode(strarrListOfReportDefinitionNames[iLoopCounter],"UTF-8") + "_" + 
                strarrListOfReportDefinitionMetrics[iLoopCounter] + "&" + 
				strarrListOfReportDefinitionCreationTime[iLoopCounter] + ".txt";
				logger.trace("The file to be deleted is :- " + strPathToSavedReportConfigFile);
				fiSavedReportConfiguration = new File(strPathToSavedReportConfigFile);
				// There is no exists check here. The && short-circuits so delete runs only inside
				// the folder, and an absent or outside file sets the flag to false.
				bDidWeSucceed = isWithinDirectory(fiSavedReportConfiguration, fiUserSavedReportDirectory) && fiSavedReportConfiguration.delete();
				logger.trace("The File Deletion Status is :- " + new Boolean(bDidWeSucceed).toString());
			}
			
			// Only logged; the client learns of the failure from the false body written below.
			if(false == bDidWeSucceed){
				logger.error("CRALUR0012E :- One or more files could not be deleted. Refresh the page to get the latest status.");
			}
			
			// reset clears any buffered output and headers before the plain-text true or false is
			// written.
			response.reset();
			response.setContentType("text/plain");
			
			PrintWriter objServletResponseWriter = response.getWriter();
			objServletResponseWriter.print(new Boolean(bDidWeSucceed).toString());
			objServletResponseWriter.close();
			
		} catch(Exception ex) {
			// Any failure, including a missing User attribute or Report_Type parameter, is only
			// logged. Nothing is written and no error status is set.
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		logger.trace("Leaving the method");
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET, so the lists are still read from the query string, not
		// from the body.
		doGet(request, response);
	}

	/**
	 * Compares canonical paths, which resolves .. segments. The separator is appended so that
	 * /data/u12/x does not count as inside /data/u1, and the directory itself does not count as
	 * inside itself.
	 */
	private static boolean isWithinDirectory(File fiFile, File fiDirectory) throws IOException {
		return fiFile.getCanonicalPath().startsWith(fiDirectory.getCanonicalPath() + File.separator);
	}
}
