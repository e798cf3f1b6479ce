/*
 * Writes a report's exported data into a per-user folder under Reports/Data on the server path, in
 * the format the request names. doGet decodes the Name, Type, Metric and Locale_Code parameters
 * and reads the session's User attribute. It rejects any name that resolves outside the user's
 * folder, and it returns early when the target file exists and no Data parameter was sent. The
 * Chargeback, Expiration and User Based metrics go to writeDataForGridBasedReports, which writes
 * posted CSV text and converts it. Every other metric goes to writeDataForChartBasedReports, which
 * converts by file name or builds a PDF, and doPost simply calls doGet.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WriteExportedDataFiles extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned at the start of each doGet call; both private helpers log through it, so they must
	 * only be reached from doGet.
	 */
	private Logger logger = null;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		try
		{
			logger = Logger.getLogger(this.getClass().getName());
			logger.trace("Entering the method");

			// URLDecoder.decode throws NullPointerException when a parameter is absent, and a
			// missing session User attribute fails the same way; either case lands in the catch
			// below and the response gets status 500.
			String strFileName = URLDecoder.decode(request.getParameter("Name"), "UTF-8");
			String strFileExtension = URLDecoder.decode(request.getParameter("Type"), "UTF-8");
			String strUserName = request.getSession().getAttribute("User").toString();
			String strMetric = URLDecoder.decode(request.getParameter("Metric"), "UTF-8");
			String strLocaleCode = URLDecoder.decode(request.getParameter("Locale_Code"), "UTF-8");
			
			// The server path is joined to "Reports/Data/" with no separator in between, so this
			// relies on getServerPath ending in one.
			File fiUserDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data/" + strUserName);
			logger.trace("Creating the User's directory inside the Data directory inside the Reports directory");
			String strUserDataDirectory = fiUserDataDirectory.getCanonicalPath();
			String strPathToExportDataFile = strUserDataDirectory + File.separator + strFileName + "." + strFileExtension;
			// Canonical paths resolve ".." segments, so with user folder /srv/Reports/Data/alice a
			// Name of "../bob/r" and Type "csv" becomes /srv/Reports/Data/bob/r.csv, which lacks
			// the "/srv/Reports/Data/alice/" prefix and gets status 400; the trailing separator
			// also stops a sibling folder such as alice2 from matching.
			if(!new File(strPathToExportDataFile).getCanonicalPath().startsWith(strUserDataDirectory + File.separator))
			{
				logger.error("The name of the exported data file does not resolve to a location inside the user's data directory.");
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			logger.debug("The canonical path to the exported data files for the current report is :- " + strPathToExportDataFile);
			
			// Checking if an exported data file for the current report already exists
			if(null == request.getParameter("Data"))
			{
				// With no Data parameter and an existing file, nothing is rewritten and the
				// response keeps its default status.
				File fiExportData = new File(Utilities.validateInput(strPathToExportDataFile));
				if(fiExportData.exists())
					return;
			}

			// Any metric outside these three is treated as a chart report, including unknown
			// values.
			if(!strMetric.equals("Chargeback") && !strMetric.equals("Expiration") && !strMetric.equals("User Based"))
				writeDataForChartBasedReports(strUserName, strFileName, strFileExtension, strMetric, strLocaleCode);
			else
			{
				String strCSVOnly = null;
				// Check is optional; only the value "CSV" changes the grid output, limiting it to
				// the csv file.
				if(null != request.getParameter("Check"))
					strCSVOnly = URLDecoder.decode(request.getParameter("Check"),"UTF-8");
				
				String strDataToWrite = null;
				if(null != request.getParameter("Data"))
					strDataToWrite = URLDecoder.decode(request.getParameter("Data"), "UTF-8");
				
				writeDataForGridBasedReports(strDataToWrite, strUserName, strFileName, strFileExtension, strCSVOnly);
			}			
		}
		catch(Exception ex)
		{
			logger.error("CRALUR0010E :- A file containing exported data could not be created.");
			logger.error(ex.getMessage(), ex);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}
	
	/**
	 * Writes the posted rows to the .csv file when Data is present, then derives the requested
	 * Type from the csv: tsv by direct conversion, xml by conversion, and json through xml. With
	 * Check=CSV only the csv step runs, whatever Type says. When Data is absent, the conversions
	 * are called without a fresh csv write; any other Type leaves only the csv step.
	 */
	private void writeDataForGridBasedReports(String strDataToWrite, String strUserName, String strFileName, String strFileExtension, String strCSVOnly) throws Exception
	{
		try
		{
			logger.trace("Entering the method");
			
			logger.trace("Creating a Utilities object");
			Utilities objUtilities = new Utilities();
			
			if(null != strDataToWrite)
				strDataToWrite = strDataToWrite.replace("C  ", "C++");
			
			if(null != strDataToWrite)
				strDataToWrite = objUtilities.EncloseValuesWithCommaInDoubleQuotes(strDataToWrite, ","); // Checking and fixing the exported data's values so that they are enclosed within double quotes if needed..	
			
			if(null != strCSVOnly && strCSVOnly.equals("CSV"))
			{
				logger.debug("Trying to save the exported data in a CSV/TSV");
				objUtilities.writeExportedDataToAFile(logger, strDataToWrite, strFileName, "csv", strUserName);
				logger.trace("Leaving the method");
				return;
			}
			else
			{
				if(null != strDataToWrite)
				{
					logger.debug("Trying to save the exported data in a CSV/TSV");
					objUtilities.writeExportedDataToAFile(logger, strDataToWrite, strFileName, "csv", strUserName);
				}
				
				if(strFileExtension.equals("tsv"))
				{
					logger.debug("Trying to save the exported data in a CSV/TSV");
					objUtilities.convertCSVTSVToEachOther(strFileName, "csv", "tsv", strUserName);
				}
				else if(strFileExtension.equals("json"))
				{
					logger.debug("Trying to save the exported data in a XML");
					objUtilities.convertCSVTSVToXML(strFileName, strUserName);
					
					logger.debug("Trying to save the exported data in a JSON");
					objUtilities.writeExportedDataToAFile(logger, objUtilities.convertXMLToJSON(strFileName, strUserName), strFileName, "json", strUserName);
				}
				else if(strFileExtension.equals("xml"))
				{
					logger.debug("Trying to save the exported data in a XML");
					objUtilities.convertCSVTSVToXML(strFileName, strUserName);
				}
			}
		}
		catch(Exception ex)
		{
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
		logger.trace("Leaving the method");
	}
	
	/**
	 * Passes only the file name to the Utilities and CreatePDF helpers, never data: csv and tsv go
	 * from JSON through XML, xml comes straight from JSON, and pdf is built from the chart's PNG
	 * under images/Reports in the web server path. Any other extension does nothing.
	 * getBaseLanguageFromLocaleCode fills strBaseLanguage and strVariantLanguage on the Utilities
	 * object, so it must run before the Locale is built from them.
	 */
	private void writeDataForChartBasedReports(String strUserName, String strFileName, String strFileExtension, String strMetric, String strLocaleCode) throws Exception
	{
		try
		{
			logger.trace("Entering the method");
			
			logger.trace("Creating a Utilities object");
			Utilities objUtilities = new Utilities();
			objUtilities.getBaseLanguageFromLocaleCode(strLocaleCode);
			
			Locale loRequest = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);
		
			if(strFileExtension.equals("csv"))
			{
				logger.debug("Trying to save the exported data in a XML");
				objUtilities.convertJSONToXML(strFileName, strUserName, loRequest);
				
				logger.debug("Trying to save the exported data in a CSV/TSV");
				objUtilities.convertXMLToCSVTSV(strFileName, "csv", ",", strUserName, loRequest);
			}
			else if(strFileExtension.equals("pdf"))
			{
				String strPrefixForChartImagePath = Utilities.getAbsoluteWebServerPath() + File.separator + "images" + File.separator + "Reports" + File.separator;
				logger.debug("Trying to save the chart image as a PDF");
				
				// The last underscore part of the file name is dropped twice: "Peak_Usage_2_77"
				// becomes "Peak_Usage_2", stays the same after encoding because '_' is not
				// escaped, then becomes "Peak_Usage". A name with no underscore makes substring(0,
				// -1) throw, and doGet then answers 500.
				String strPDFTitle = URLEncoder.encode(strFileName.substring(0, strFileName.lastIndexOf('_')), "UTF-8");
				// Dropping the last underscore-separated part of the title, if there is one
				if(-1 != strPDFTitle.lastIndexOf('_'))
					strPDFTitle = strPDFTitle.substring(0, strPDFTitle.lastIndexOf('_')); 
				
				// Setting the alternate text for the chart's image
				logger.debug("Localizing the name of the metric");
				String strImageAlternateText = null;
				// Only these four metrics get alternate text; any other metric passes null to
				// CreatePDF.
				if(strMetric.equals("Available Licenses"))
					strImageAlternateText = GetResourcesFromBundles.GetResource(loRequest, "availableLicenses");
				else if(strMetric.equals("Peak Denial"))
					strImageAlternateText = GetResourcesFromBundles.GetResource(loRequest, "peakDenial");
				if(strMetric.equals("Peak Usage"))
					strImageAlternateText = GetResourcesFromBundles.GetResource(loRequest, "peakUsage");
				if(strMetric.equals("Token Distribution"))
					strImageAlternateText = GetResourcesFromBundles.GetResource(loRequest, "tokenDistribution");

				// The PNG path is prefix + file name + ".png", so the chart image must already
				// exist under that same name.
				CreatePDF objPDFCreation = new CreatePDF(Utilities.getAbsoluteWebServerPath(), (strPrefixForChartImagePath + strFileName + ".png"), strPDFTitle, strImageAlternateText, strLocaleCode);
				objPDFCreation.createPDF(strFileName + ".pdf", strUserName);				
			}
			else if(strFileExtension.equals("xml"))
			{
				logger.debug("Trying to save the exported data in a CSV/TSV");
				objUtilities.convertJSONToXML(strFileName, strUserName, loRequest);
			}
			else if(strFileExtension.equals("tsv"))
			{
				logger.debug("Trying to save the exported data in a CSV/TSV");
				objUtilities.convertJSONToXML(strFileName, strUserName, loRequest);
				
				logger.debug("Trying to save the exported data in a CSV/TSV");
				objUtilities.convertXMLToCSVTSV(strFileName, "tsv", "\t", strUserName, loRequest);
			}
		}
		catch(Exception ex)
		{
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
		logger.trace("Leaving the method");
	}
}
