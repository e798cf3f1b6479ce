/*
 * Deletes one user's saved reports: the query string is split into three parallel lists of names,
 * metrics and creation times. For each index it builds the saved-report file names under the
 * user's SavedReportData folder and the exported data file names under the user's Reports/Data
 * folder, and removes each one through deleteWithin. The reply is plain text, either true or
 * false.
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

/**
 * Servlet implementation class DeleteSavedReports
 */
public class DeleteSavedReports extends HttpServlet {
	private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     * Deletes the saved reports given by the Names, Metrics and Creation_Time parameters together with their data files.
     * All saved reports data files are under Reports/SavedReportData/UserName/ folder.
     * The response is the result of the last file deletion, as true or false.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Only the final deleteWithin call of each branch assigns this, so earlier failed
    	// deletions are not reported; if names is empty it stays true.
    	boolean successful = true;
    	File savedFiles = new File(RuntimeParams.getInstance().getServerPath() + "Reports/SavedReportData" + File.separator + URLDecoder.decode(request.getSession().getAttribute("User")
					.toString(), "UTF-8"));
    	String[] names = null;
    	String[] metrics = null;
    	String[] creationTimes = null;
    	// The whole query string is decoded once here, which is why names are decoded again below.
    	// For example, Names=Q1!!!Q2&Metrics=Expiration!!!Chargeback&Creation_Time=100!!!200
    	// yields three arrays of two entries, aligned by index.
    	String[] params = URLDecoder.decode(request.getQueryString(), "UTF-8").split("&");
    	for(int i=0; i < params.length; i++)
    	{
    		// Keys are matched by substring, so any key containing Names, Metrics or Creation_Time
    		// fills that array, and a later match replaces an earlier one.
    		int index = params[i].split("=")[0].indexOf("Names");
    		if(-1 != index)
    			names = URLDecoder.decode(params[i].split("=")[1], "UTF-8").split("!!!");
    		else if(-1 != params[i].split("=")[0].indexOf("Metrics"))
    			metrics = params[i].split("=")[1].split("!!!");
    		else if(-1 != params[i].split("=")[0].indexOf("Creation_Time"))
    			creationTimes = params[i].split("=")[1].split("!!!");
    	}
    	// All three arrays are read at the same index, so metrics and creationTimes need at least
    	// as many entries as names.
    	for(int i=0; i < names.length; i++)
    	{
    		// With name Q1, metric Expiration and time 100, this gives Q1_Expiration&100.txt, and
    		// the next line gives Q1_Expiration&100_Data.xml, both inside the user's
    		// SavedReportData folder.
    		String temp = savedFiles.getCanonicalPath() + File.separator + URLDecoder.decode(names[i], "UTF-8") + "_" + metrics[i] + "&" + creationTimes[i] + ".txt";
    		String temp2 = savedFiles.getCanonicalPath() + File.separator + URLDecoder.decode(names[i], "UTF-8") + "_" + metrics[i] + "&" + creationTimes[i] + "_Data" + ".xml";

    		deleteWithin(savedFiles, temp);
    		deleteWithin(savedFiles, temp2);
    		//Delete report files...
    		File reportFiles = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data/" + URLDecoder.decode(request.getSession().getAttribute("User")
    				.toString(), "UTF-8"));

    		// Chargeback, User Based and Expiration reports get csv, json, xml and tsv exports
    		// removed; every other metric also has a pdf removed.
    		if(!metrics[i].equals("Chargeback") && !metrics[i].equals("User Based"))
    		{
    			if(metrics[i].equals("Expiration"))
    			{
    				String file = reportFiles.getCanonicalPath() + File.separator + "Expiration" + "_" + creationTimes[i] + ".csv";
    				String file2 = reportFiles.getCanonicalPath() + File.separator + "Expiration" + "_" + creationTimes[i] + ".json";
    				String file3 = reportFiles.getCanonicalPath() + File.separator + "Expiration" + "_" + creationTimes[i] + ".xml";
    				String file4 = reportFiles.getCanonicalPath() + File.separator + "Expiration" + "_" + creationTimes[i] + ".tsv";

    				deleteWithin(reportFiles, file);
    				deleteWithin(reportFiles, file2);
    				deleteWithin(reportFiles, file3);
    				successful = deleteWithin(reportFiles, file4);
    			}
    			else
    			{
    				String file = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".csv";
    				String file2 = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".json";
    				String file3 = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".xml";
    				String file4 = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".tsv";
    				String file5 = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".pdf";

    				deleteWithin(reportFiles, file);
    				deleteWithin(reportFiles, file2);
    				deleteWithin(reportFiles, file3);
    				deleteWithin(reportFiles, file4);
    				successful = deleteWithin(reportFiles, file5);
    			}
    		}
    		else
    		{
    			String file = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".csv";
    			String file2 = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".json";
    			String file3 = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".xml";
    			String file4 = reportFiles.getCanonicalPath() + File.separator + metrics[i] + "_" + creationTimes[i] + ".tsv";

    			deleteWithin(reportFiles, file);
    			deleteWithin(reportFiles, file2);
    			deleteWithin(reportFiles, file3);
    			successful = deleteWithin(reportFiles, file4);
    		}
    	}
    	// Clears anything already buffered so the body holds only the word true or false.
    	response.reset();
		response.setContentType("text/plain");
		PrintWriter out = response.getWriter();
		out.print(new Boolean(successful).toString());
		out.close();
    }

    private static boolean deleteWithin(File folder, String path) throws IOException {
    	// The canonical form resolves . and .. segments, so a name such as ../x that climbs out of
    	// folder fails the prefix test and nothing is deleted. The trailing separator keeps a
    	// sibling folder like UserA2 from matching UserA.
    	File file = new File(path).getCanonicalFile();
    	if(!file.getPath().startsWith(folder.getCanonicalPath() + File.separator))
    		return false;
    	return file.delete();
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST takes the same path as GET, reading its parameters from the query string.
		doGet(request, response);
	}

}
