package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class is responsible for reading the Saved Report Data details and sending
 * it back to the client side for viewing the report by the end user
 */
public class ReadSavedReportData extends HttpServlet
{
	/**
	 * Shared by every instance of this servlet. It is created lazily on the first request.
	 */
	private static final long	serialVersionUID	= 1L;
	private static Logger		logger				= null;

	/**
	 * This method read the content of the existing file and send it back to the client.
	 */
	protected void doGet(HttpServletRequest objHttpServletRequest, HttpServletResponse objHttpServletResponse) throws ServletException, IOException
	{
		// Any exception is only logged below. The response keeps whatever status and content had
		// been produced before the failure.
		try
		{
			if (null == logger)
			{
				logger = Logger.getLogger(this.getClass().getName());
			}
			logger.trace("Entering the method");

			// Reset the response object.
			objHttpServletResponse.reset();

			// Set the character set.
			objHttpServletResponse.setContentType("text/xml; charset=UTF-8");
			objHttpServletResponse.setCharacterEncoding("UTF-8");

			// The writer is obtained after reset and the charset are set, so it encodes its output
			// as UTF-8.
			PrintWriter pwServletResponse = objHttpServletResponse.getWriter();

			// Collect the base path for storing the report data.
			File fiSavedReportData = new File(RuntimeParams.getInstance().getServerPath() + "Reports/SavedReportData");

			// Collect the canonical path to the SavedReportData directory.
			String strPathToSavedReportDataFile = fiSavedReportData.getCanonicalPath() + File.separator;

			// Fetch according the report type to Manual/Scheduled
			if (objHttpServletRequest.getParameter("Report_Type").equals("1"))
			{
				// report type is manual
				strPathToSavedReportDataFile += "Manual";
			}
			else
			{
				// Any Report_Type other than "1" selects Scheduled. A missing Report_Type throws
				// NullPointerException, which ends in the catch below.
				strPathToSavedReportDataFile += "Scheduled";
			}

			// add separator for continuing file path collection
			strPathToSavedReportDataFile += File.separator;
			// time to get user
			strPathToSavedReportDataFile += objHttpServletRequest.getSession().getAttribute("User").toString();
			strPathToSavedReportDataFile += File.separator;

			// Get the requested report name
			strPathToSavedReportDataFile += URLDecoder.decode(objHttpServletRequest.getParameter("Name"), "UTF-8");
			// The file name is Name_Metric&Save_Time.xml. For example, Name "Sales", Metric "Cost"
			// and Save_Time "1234" give .../Manual/<user>/Sales_Cost&1234.xml. Only Name is
			// URL-decoded here.
			strPathToSavedReportDataFile += "_";
			strPathToSavedReportDataFile += objHttpServletRequest.getParameter("Metric");
			strPathToSavedReportDataFile += "&";
			strPathToSavedReportDataFile += objHttpServletRequest.getParameter("Save_Time");
			strPathToSavedReportDataFile += ".xml";

			logger.debug("The absolute path to the report data directory is as follows." + strPathToSavedReportDataFile);

			// Open the file for reading.
			FileInputStream fisReportDataFile = new FileInputStream(Utilities.validateInput(strPathToSavedReportDataFile));

			// The file is read as UTF-8 to match the charset declared for the response.
			BufferedReader brReportDataFile = new BufferedReader(new InputStreamReader(fisReportDataFile, "UTF8"));

			// readLine strips line terminators, so each line is written back with "\r\n" whatever
			// endings the file used. The last line also gets one.
			String strLineContent = null;
			logger.debug("Reading the content of the file one line at a time");
			// Lets read the file content one line at a time.
			while (null != (strLineContent = brReportDataFile.readLine()))
			{
				// Print the content of the line.
				logger.trace(strLineContent);

				// Write the line to the response object
				pwServletResponse.write(strLineContent);
				// Also add a newline to the line to maintain the formatting.
				pwServletResponse.write("\r\n");
			}

			// Close the streams now.
			logger.trace("Closing the streams");
			pwServletResponse.flush();

			// Lets close the objects now.
			fisReportDataFile.close();
			brReportDataFile.close();
			pwServletResponse.close();
		}
		catch (Exception ex)
		{
			// Log the error.
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		// Reached after both success and a caught failure.
		logger.trace("Leaving the method");
	}

	/**
	 * This method pass the control to doGet method defined above.
	 */
	protected void doPost(HttpServletRequest objHttpServletRequest, HttpServletResponse objHttpServletResponse) throws ServletException, IOException
	{
		// POST is served exactly like GET.
		doGet(objHttpServletRequest, objHttpServletResponse);
	}
}
