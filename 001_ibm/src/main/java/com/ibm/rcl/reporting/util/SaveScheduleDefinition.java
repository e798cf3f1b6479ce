/*
 * Saves a report schedule sent as HTTP request parameters: doPost hands off to doGet, which reads
 * the schedule fields and an indexed list of options from the request and the user from the
 * session. saveScheduleDefinition writes them as a pretty-printed XML file under
 * Reports/Schedules/<user>. The same values, with a path under Reports/Queries/<user>, then go to
 * Utilities so it can update the global schedule.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Servlet implementation class SaveScheduleDefinition
 */
@SuppressWarnings("serial")
public class SaveScheduleDefinition extends HttpServlet {
	/**
	 * The logger is named after the runtime class, so any subclass logs under its own name.
	 */
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
    private static final long serialVersionUID = 1L;
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public SaveScheduleDefinition() {
        super();
    }

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST and GET are handled the same way.
		doGet(request, response);
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Retrieve the data from the request
		try {
			// The session must hold a "User" attribute; if it is missing, toString throws, and the
			// catch below logs the error before anything is saved.
			File r_fModules = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Queries/" + request.getSession().getAttribute("User").toString());
			// Only Name is decoded here, so with Name "Sales", Metric "CPU" and Creation_Time
			// "100" the path ends in "Sales_CPU&100.xml" under the query directory, not the
			// schedule directory.
			String r_filePath =  r_fModules.getCanonicalPath()+"/"+URLDecoder.decode(request.getParameter("Name"),"UTF-8")+"_"+request.getParameter("Metric")+"&"+request.getParameter("Creation_Time")+".xml";

			String smr_sEnabled = URLDecoder.decode(request.getParameter("Enabled"));
			String smr_sStartDate = URLDecoder.decode(request.getParameter("Start_Date"));
			String smr_sEndDate = URLDecoder.decode(request.getParameter("End_Date"));		
			String smr_sType = URLDecoder.decode(request.getParameter("Type"));
			String smr_sCategory = URLDecoder.decode(request.getParameter("Category"));			
			
			// Options are read as Option_0, Option_1, and so on, stopping at the first missing
			// index. If a request sends Option_0, Option_1 and Option_3, only the first two are
			// kept.
			int smr_i = 0;
			ArrayList smr_aOptions = new ArrayList();
			String smr_sOption = request.getParameter("Option_" + 0);
			while (null != smr_sOption) {
				smr_aOptions.add(smr_sOption);	
				smr_i++;
				smr_sOption = request.getParameter("Option_" + smr_i);
			}
			
			String smr_sExportType = URLDecoder.decode(request.getParameter("Export_Type"));
			// The schedule file is written before the global schedule is updated, and both receive
			// the same decoded values.
			saveScheduleDefinition(request.getParameter("Name"), request.getParameter("Metric"), request.getParameter("Creation_Time"), URLDecoder.decode(request.getSession().getAttribute("User").toString()), smr_sEnabled, smr_sStartDate, smr_sEndDate, smr_sType, smr_sCategory, smr_sExportType, smr_aOptions);
			
			Utilities sm_utilsObject = new Utilities();
			sm_utilsObject.calculateReportScheduleAndUpdateGlobalSchedule(request.getParameter("Name"),request.getParameter("Creation_Time"),request.getParameter("Metric"),URLDecoder.decode(request.getSession().getAttribute("User").toString()), r_filePath, smr_sEnabled,smr_sStartDate,smr_sEndDate,smr_sType,smr_sCategory, smr_sExportType, smr_aOptions);		
			
		} catch (Exception e) {
			// Every failure ends here and is only logged. No response body or error status is
			// written in either case.
			logger.error("RCL_ADMIN_ERROR", e);
		} 
	}
	
	
	/**
	 * Builds a <schedule> document with one child element per field and an <options> list, then
	 * writes it to Reports/Schedules/<user>/<name>_<metric>&<creationTime>.xml.
	 */
	private void saveScheduleDefinition(String name, String metric, String creationTime, String user, String smr_sEnabled, String smr_sStartDate, String smr_sEndDate, String smr_sType, String smr_sCategory, String smr_sExportType, ArrayList<String> smr_sOptions ) {
		File r_fModules = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Schedules");
		// The parent folder is created first, so that the user folder can be created below it.
		r_fModules.mkdirs();

		r_fModules = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Schedules" + File.separator + user);                
		r_fModules.mkdirs();	

		String r_filePath = "";
		try {
			String r_baseDir = r_fModules.getCanonicalPath();
			r_filePath = new File(r_baseDir + File.separator + name + "_" + metric +"&" + creationTime + ".xml").getCanonicalPath();
			// The name comes straight from the request, so the resolved path is checked. If it
			// falls outside the user's folder, the method returns without writing anything.
			if (!r_filePath.startsWith(r_baseDir + File.separator)) {
				logger.error("RCL_ADMIN_ERROR: schedule file is outside " + r_baseDir);
				return;
			}
		} catch (IOException e1) {
			logger.error("RCL_ADMIN_ERROR", e1);
		}

		Document doc = null;
		Element rootElement = new Element("schedule");
		doc = new Document(rootElement);
		doc.setRootElement(rootElement);

		rootElement.addContent(new Element("enabled").setText(smr_sEnabled)) ;
		rootElement.addContent(new Element("start_date").setText(smr_sStartDate));
		rootElement.addContent(new Element("end_date").setText(smr_sEndDate)) ;
		rootElement.addContent(new Element("type").setText(smr_sType));
		rootElement.addContent(new Element("category").setText(smr_sCategory)); 
		rootElement.addContent(new Element("export_type").setText(smr_sExportType));
		
		Element e_scheduleOption = new Element("options");
		// Options are written in request order, and an empty list produces an empty <options>
		// element.
		for(int i=0; i < smr_sOptions.size(); i++) {
			e_scheduleOption.addContent(new Element("option").setText(smr_sOptions.get(i)));
		}
		doc.getRootElement().addContent(e_scheduleOption);

		XMLOutputter out = new XMLOutputter();
		out.setFormat(Format.getPrettyFormat());

		try {
			// Opening the writer replaces any earlier file that has the same name, metric and
			// creation time.
			FileWriter fwFile = new FileWriter(r_filePath);
			out.output(doc, fwFile);
			fwFile.close();
		} catch (IOException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}
	}

}
