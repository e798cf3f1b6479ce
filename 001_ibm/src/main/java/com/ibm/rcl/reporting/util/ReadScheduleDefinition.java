/*
 * Streams a user's saved schedule definition as UTF-8 plain text. The path is built under the
 * server path's Reports/Schedules directory for the session's User, from the URL-decoded Name,
 * Metric and Time parameters, with ".xml" appended. Requests outside that directory, or for a file
 * that does not exist, get 404. doPost delegates to doGet, and exceptions in the try block are
 * logged.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ReadScheduleDefinition extends HttpServlet {
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException { 
		File d = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Schedules"+File.separator+
		request.getSession().getAttribute("User").toString());
		
		// The base directory is canonicalized first, so the prefix matches what isInside computes
		// for d.
		String filePath= d.getCanonicalPath()+File.separator +URLDecoder.decode(request.getParameter("Name"),"UTF-8") +"_"+request.getParameter("Metric")+"&"+request.getParameter("Time");


		// This second decode also turns escapes in Metric and Time into literal characters.
		filePath = URLDecoder.decode(filePath);

		filePath+=".xml";

		try {

			File file = new File(filePath);

			// Checking existence here returns 404 instead of letting FileInputStream throw and the
			// error only be logged.
			if(!isInside(d, file) || !file.exists()) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			String contents = "";

			InputStream inputfile = new FileInputStream(file);
			byte[] buffer = new byte[1024];

			int photoSize = 0;

			response.reset();
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			OutputStream out = response.getOutputStream();
			while ((photoSize = inputfile.read(buffer)) > 0)
				out.write(buffer, 0, photoSize);
			out.close();
			inputfile.close();


		}
		catch(Exception e) {
			logger.error("RCL_ADMIN_ERROR ", e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * Appending the separator means ".../alice" does not count as containing ".../alice2".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
}
