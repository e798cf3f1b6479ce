/*
 * Streams a user's saved report file back as UTF-8 plain text. doGet builds a path under the
 * server path's Reports/SavedReportData directory for the session's User. It URL-decodes the Name,
 * Metric and Time parameters into that path, appends ".txt", and copies the file to the response;
 * doPost delegates to doGet. isInside compares canonical paths, and a request that resolves
 * outside the user's directory gets 404. Exceptions inside the try block are logged, not rethrown.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.admin.restservices.AdminConfigFileReader;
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

/**
 * Servlet implementation class ReadSavedReportConfiguration
 */

public class ReadSavedReportConfiguration extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(AdminConfigFileReader.class.getName());

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public ReadSavedReportConfiguration() {
		super();
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		String reportDir = RuntimeParams.getInstance().getServerPath() + "Reports/SavedReportData/"
				+ request.getSession().getAttribute("User").toString();

		// For example, Name "Q1%20Sales", Metric "cpu" and Time "7d" yield "<reportDir>/Q1
		// Sales_cpu&7d".
		String filePath = reportDir + "/"
				+ URLDecoder.decode(request.getParameter("Name"), "UTF-8") + "_"
				+ request.getParameter("Metric") + "&" + request.getParameter("Time");

		// Decoding the whole path again also decodes any escapes in Metric and Time.
		filePath = URLDecoder.decode(filePath);
		filePath +=".txt";

		try {
			File reportFile = new File(filePath);

			// Canonicalization resolves ".." segments, so Name "../other" lands outside reportDir
			// and returns 404.
			if (!isInside(new File(reportDir), reportFile)) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			// the following code retrieves the file contents
			InputStream inputfile = new FileInputStream(reportFile);

			byte[] buffer = new byte[1024];

			int photoSize = 0;

			// Clears any buffered data and headers before the plain-text content type is set.
			response.reset();
			response.setContentType("text/plain");
			response.setCharacterEncoding("UTF-8");
			OutputStream out = response.getOutputStream();
			// The loop ends when read returns -1 at end of file, copying 1024 bytes at most per
			// pass.
			while ((photoSize = inputfile.read(buffer)) > 0)
				out.write(buffer, 0, photoSize);
			inputfile.close();
			out.close();
		}
		catch (Exception e) {
			logger.error("RCL_ADMIN_ERROR ", e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		doGet(request, response);
	}

	/**
	 * The trailing separator stops a sibling directory such as ".../bob2" from matching base
	 * ".../bob".
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

}
