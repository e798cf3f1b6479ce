package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Reads the details of the Saved Report from the saved report data folder and send it
 * to the client side for rendering.
 */
public class ReadSavedReportDetails extends HttpServlet
{
	/**
	 * Shared by every instance of this servlet. It is created lazily on the first request.
	 */
	private static final long	serialVersionUID	= 1L;
	private static Logger		logger				= null;

	/**
	 * Reads the details file of the requested saved report and writes its
	 * content to the response.
	 */
	protected void doGet(HttpServletRequest objHttpServletRequest, HttpServletResponse objHttpServletResponse) throws ServletException, IOException
	{
		try
		{
			if (null == logger)
			{
				logger = Logger.getLogger(this.getClass().getName());
			}
			logger.trace("Entering the method");

			// Construct the path of the saved report details file, relative to
			// Reports/SavedReportData
			String strPathToSavedReportDetailsFile = "Reports/SavedReportData";

			// lets start building the path for finding details of saved reports
			strPathToSavedReportDetailsFile += File.separator;

			// Depending on the report Type, we find the detail file
			if (objHttpServletRequest.getParameter("Type").equals("1"))
			{
				strPathToSavedReportDetailsFile += "Manual";
			}
			else
			{
				// Any Type other than "1" selects Scheduled. A missing Type throws
				// NullPointerException, which ends as a 500 below.
				strPathToSavedReportDetailsFile += "Scheduled";
			}

			strPathToSavedReportDetailsFile += File.separator;

			strPathToSavedReportDetailsFile += objHttpServletRequest.getSession().getAttribute("User").toString();

			strPathToSavedReportDetailsFile += File.separator;

			// The user's directory prefix is kept before the report-specific part is added, so the
			// containment check below has a base to compare against.
			String strUserDirectory = strPathToSavedReportDetailsFile;

			strPathToSavedReportDetailsFile += URLDecoder.decode(objHttpServletRequest.getParameter("Name"), "UTF-8");
			strPathToSavedReportDetailsFile += "_";
			strPathToSavedReportDetailsFile += objHttpServletRequest.getParameter("Metric");

			strPathToSavedReportDetailsFile += "&";

			// Add creation time at the end
			strPathToSavedReportDetailsFile += objHttpServletRequest.getParameter("Creation_Time");

			// Decodes the whole relative path, including Metric and Creation_Time, which were
			// appended raw. This happens before ".txt" is added.
			strPathToSavedReportDetailsFile = URLDecoder.decode(strPathToSavedReportDetailsFile);
			
			// lastly adding the .txt extension
			strPathToSavedReportDetailsFile += ".txt";

			// We have the name of the file. Lets open the requested file.
			File fiSavedReportDetails = new File(RuntimeParams.getInstance().getServerPath() + strPathToSavedReportDetailsFile);

			// The requested file has to stay inside the user's directory.
			File fiUserDirectory = new File(RuntimeParams.getInstance().getServerPath() + URLDecoder.decode(strUserDirectory));
			// Canonical paths resolve "..", "." and links before the comparison. A file that
			// resolves outside the user's directory is reported as not found.
			if (!isInsideDirectory(fiSavedReportDetails, fiUserDirectory))
			{
				// Caught as an IOException below, so the client sees a 500.
				throw new FileNotFoundException("The requested report details file was not found.");
			}

			// Open it as an input stream.
			InputStream isSavedReportDetails = new FileInputStream(fiSavedReportDetails);

			// This buffer is used to store a part of the file.
			byte[] byCopyBuffer = new byte[1024];
			// read returns -1 at end of file, so the loop stops when it returns -1 or 0.
			int iByteCounter = 0;

			// Reset the response object.
			objHttpServletResponse.reset();

			// Set the character set.
			objHttpServletResponse.setContentType("text/plain");
			objHttpServletResponse.setCharacterEncoding("UTF-8");

			// Now, lets read the file and write it to the response stream.
			OutputStream objServletResponseStream = objHttpServletResponse.getOutputStream();

			// Copy until the end of the file is reached.
			while ((iByteCounter = isSavedReportDetails.read(byCopyBuffer)) > 0)
			{
				// Write the data to the output stream.
				objServletResponseStream.write(byCopyBuffer, 0, iByteCounter);
			}
			// Close the streams.
			isSavedReportDetails.close();
			objServletResponseStream.close();
		}
		catch (IOException ioe)
		{
			logger.error("An IO error has occurred.");
			logger.error(ioe.getMessage(), ioe);
			// Set the response object.
			objHttpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		catch (Exception e)
		{
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
			// Set the response object.
			objHttpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		logger.trace("Leaving the method");
	}

	/**
	 * The separator is appended to the directory so that a sibling with the same prefix fails. For
	 * example, "/r/bobby/x.txt" is not inside "/r/bob", because it does not start with "/r/bob/".
	 */
	private static boolean isInsideDirectory(File fiFile, File fiDirectory) throws IOException
	{
		String strDirectory = fiDirectory.getCanonicalPath() + File.separator;
		return fiFile.getCanonicalPath().startsWith(strDirectory);
	}
}
