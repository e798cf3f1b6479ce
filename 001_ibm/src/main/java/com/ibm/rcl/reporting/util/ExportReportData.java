/*
 * Streams one file from the session user's Reports/Data folder to the client as a download. The
 * Name parameter is URL-decoded, resolved inside that folder and rejected if its canonical path
 * leaves it. The same name is then split into report name, metric, creation time and extension to
 * build the Content-Disposition file name. Any failure is logged and answered with status 500.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ExportReportData extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	private static Logger logger = null;
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		try {
			
			if(null == logger){
				logger = Logger.getLogger(this.getClass().getName()); 
			}
			
			logger.trace("Entering the method");
			
			//Making sure the data directory for the reports exists
			File fiReportsDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data");
			// mkdirs does nothing when the folder already exists, so both calls only make sure the
			// path is there before the file is resolved.
			fiReportsDataDirectory.mkdirs();
			logger.trace("Creating the Data directory inside the Reports directory");
			
			//Making sure the data directory for the user exists
			File fiUserDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data/" + request.getSession().getAttribute("User").toString());
			fiUserDataDirectory.mkdirs();
			logger.trace("Creating the User's directory inside the Data directory inside the Reports directory");
			
			String strPathToReportDataFile = fiUserDataDirectory.getCanonicalPath() + File.separator + 
					URLDecoder.decode(request.getParameter("Name"),"UTF-8");
			logger.debug("The absolute path to the report data directory is as follows." + strPathToReportDataFile);
			
			// A name such as ../other/x.csv canonicalizes outside the user folder and is refused
			// before any file is opened.
			if(!new File(strPathToReportDataFile).getCanonicalPath().startsWith(fiUserDataDirectory.getCanonicalPath() + File.separator)){
				throw new IOException("The requested file is not inside the user's data directory.");
			}
			
			String strFileNameWithExtension = URLDecoder.decode(request.getParameter("Name"),"UTF-8");
			// The extension starts at the first dot. Tracing My Report_Revenue_123.csv gives
			// extension .csv, creation time _123, metric _Revenue and report name My Report. A
			// name with no dot throws here and ends in a 500.
			String strFileExtension = strFileNameWithExtension.substring(strFileNameWithExtension.indexOf('.'));
			strFileNameWithExtension = strFileNameWithExtension.substring(0, strFileNameWithExtension.indexOf('.'));
			String strFileCreationTime = strFileNameWithExtension.substring(strFileNameWithExtension.lastIndexOf('_'));
			strFileNameWithExtension = strFileNameWithExtension.substring(0, strFileNameWithExtension.lastIndexOf('_'));
			String strFileMetric = null;
			String strFileNameToDownload = "";
			
			if(-1 != strFileNameWithExtension.lastIndexOf('_')){
				strFileMetric = strFileNameWithExtension.substring(strFileNameWithExtension.lastIndexOf('_'));
				strFileNameWithExtension = strFileNameWithExtension.substring(0, strFileNameWithExtension.lastIndexOf('_'));
				// The report name is URL-encoded for the header. The + that URLEncoder uses for
				// spaces is turned back into a space, giving My Report.
				strFileNameToDownload = URLEncoder.encode(strFileNameWithExtension,"UTF-8");
				strFileNameToDownload = strFileNameToDownload.replace('+',' ');
			}else{
				// With only one underscore, as in Rev_123.csv, the remainder Rev becomes the
				// metric without a leading underscore. The download name stays empty, so the
				// header name is Rev_123.csv.
				strFileMetric = strFileNameWithExtension;
			}
			
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/download");
			
			// Browser type 1 gets the extended filename* form with a utf-8 prefix; every other
			// value gets a plain quoted filename.
			if(request.getParameter("Browser_Type").equals("1")){
				response.setHeader("Content-Disposition", "attachment; filename*=\"utf-8''" + strFileNameToDownload + strFileMetric + strFileCreationTime + strFileExtension + "\"");
			}else{
				response.setHeader("Content-Disposition", "attachment; filename=\"" + strFileNameToDownload + strFileMetric + strFileCreationTime + strFileExtension + "\"");
			}
			
			FileInputStream fisReportData = new FileInputStream(strPathToReportDataFile);
			int iNoOfBytesRead = 0;
			byte[] byBytesRead = new byte[1024];
			OutputStream osResponse = response.getOutputStream();
			
			// Copies in 1 KB chunks, writing only the bytes that each read returned.
			while ((iNoOfBytesRead = fisReportData.read(byBytesRead)) != -1) {
				osResponse.write(byBytesRead, 0, iNoOfBytesRead);
			}
			
			osResponse.flush();
			osResponse.close();
			fisReportData.close();
			
		} catch(Exception ex) {
			logger.error("CRALUR0010E :- A file containing exported data could not be created.");
			logger.error(ex.getMessage(), ex);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		logger.trace("Leaving the method");
	}
}
