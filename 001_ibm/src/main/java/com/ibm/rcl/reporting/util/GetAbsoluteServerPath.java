/*
 * Answers GET and POST alike with the path as the whole body and no content type set; failures are
 * only logged.
 */
package com.ibm.rcl.reporting.util;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Writes the real path of the web application root to the response.
 */
public class GetAbsoluteServerPath extends HttpServlet 
{

	private static final long serialVersionUID = 1L;

	private Logger logger = Logger.getLogger(this.getClass().getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try 
		{
			// getRealPath returns null when the application is not deployed from an expanded
			// directory. getBytes below then throws, which leaves only a log entry.
			String strPathToReportData = getServletContext().getRealPath("");
				
			OutputStream osResponse = response.getOutputStream();			
			// Encoded with the platform's default charset.
			osResponse.write(strPathToReportData.getBytes());
			osResponse.flush();
			osResponse.close();

		} catch (Exception e) {
			logger.error("RCL_ADMIN_ERROR",e);
		}
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}	
}
