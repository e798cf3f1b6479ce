/*
 * Returns a user's saved report query as a URL-style query string. It builds the path of the
 * user's query XML file under the server's Reports/Queries directory from the Name, Metric and
 * Creation_Time request parameters. After checking that the file lies inside that directory and
 * exists, it walks the root's child elements and appends one key=value pair for each recognized
 * element. Chart type, width, locale code and offset are also stored in the HTTP session. POST
 * requests are handled the same way as GET.
 */
package com.ibm.rcl.reporting.util;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ReadReportQueryConfiguration extends HttpServlet {
	
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String queryString = "";
		
		// The session must hold a "User" attribute, because toString on a missing (null) attribute
		// throws a NullPointerException.
		String queryDir = RuntimeParams.getInstance().getServerPath() + "Reports/Queries/" + request.getSession().getAttribute("User").toString();

		queryString = "Name=" + URLDecoder.decode(request.getParameter("Name"), "UTF-8");
		queryString = queryString + "&Metric=" + request.getParameter("Metric");
		queryString = queryString + "&Creation_Time=" + request.getParameter("Creation_Time");

		// For example, Name=Q1, Metric=M and Creation_Time=T give queryDir/Q1_M&T.xml, and the
		// reply starts with Name=Q1&Metric=M&Creation_Time=T.
		String filePath = queryDir + "/" + URLDecoder.decode(request.getParameter("Name"), "UTF-8" ) +
			"_"+request.getParameter("Metric")+"&"+request.getParameter("Creation_Time");
		
		filePath = URLDecoder.decode(filePath);
		
		filePath += ".xml";

		try {

			File queryXMLFile = new File(filePath);

			// Canonical paths resolve ".." segments and links, so a Name that climbs out of the
			// user's directory gets the status and no body.
			if(!isInside(new File(queryDir), queryXMLFile) || !queryXMLFile.exists()){
				response.setStatus(1);
				return;
			}

			SAXBuilder builder = new SAXBuilder();
			Document document = builder.build(queryXMLFile);

			Element rootNode = document.getRootElement();
			List configurations = rootNode.getChildren();
			
			// The counter is reset by each group loop, so indexes restart at zero per group: two
			// address elements give Server_0 and Server_1.
			int k = 0;
			
			for(int i = 0; i < configurations.size(); i++) {
				Element b = (Element) configurations.get(i);
				
				if( b.getName().equals("description")) 
					queryString += "&Description=" +URLEncoder.encode(b.getText(), "UTF-8");
				else if( b.getName().equals("servers")){
					// Only children named "address" are read here, while products and license_type
					// take every child.
					List children = b.getChildren("address");

					for( k = 0; k < children.size(); k++ ){
						Element c = (Element) children.get(k);
						queryString += "&Server_"+ k +"=" + c.getText(); 
					}
				}
				else if( b.getName().equals("products")){
					List children = b.getChildren();

					for( k = 0; k < children.size(); k++ ){
						Element c = (Element) children.get(k);
						queryString += "&Product_"+ k +"=" +c.getText(); 
					}
				}
				else if( b.getName().equals("color_codes")){
					// Only the description and color codes are URL-encoded; the other values are
					// appended exactly as they appear in the XML.
					queryString += "&Color_Codes=" +URLEncoder.encode(b.getText());
				}
				else if( b.getName().equals("license_type")){
					List children = b.getChildren();

					for( k = 0; k < children.size(); k++ ){
						Element c = (Element) children.get(k);
						queryString += "&Type_"+ k +"=" +c.getText(); 
					}
				}				
				else if( b.getName().equals("frequency")) 
					queryString += "&Frequency=" + b.getText(); 
				else if( b.getName().equals("start_date")) 
					queryString += "&Start_Date=" + b.getText(); 
				else if( b.getName().equals("end_date")) 
					queryString += "&End_Date=" + b.getText(); 
				else if( b.getName().equals("chart_type")){
					queryString += "&Chart_Type=" + b.getText();
					request.getSession().setAttribute("Chart_Type",b.getText());
				}
				else if( b.getName().equals("chart_width")) {
					queryString += "&Chart_Width=" + b.getText();
					request.getSession().setAttribute("Chart_Width",b.getText());
				}
				else if( b.getName().equals("locale_code")) {
					queryString += "&Locale_Code=" + b.getText();
					request.getSession().setAttribute("Locale_Code",b.getText()); 
				}
				else if( b.getName().equals("offset")) {
					queryString += "&Offset=" + b.getText();
					request.getSession().setAttribute("Offset",b.getText()); 
				}
			}

			// Clears any buffered output and headers so that the body holds only the query string.
			response.reset();
			response.setContentType("text/plain");

			response.setCharacterEncoding("UTF-8");

			OutputStream out = response.getOutputStream();
			out.write(queryString.getBytes(), 0, queryString.getBytes().length);
			out.close();

		}
		catch(IOException io) {
			// I/O and parse failures are only logged, so the client receives no query string.
			logger.error("RCL_ADMIN_ERROR", io);
		}
		catch(JDOMException jdomex) {
			logger.error("RCL_ADMIN_ERROR", jdomex);
		}

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		doGet(request,response);

	}

	private static boolean isInside(File base, File file) throws IOException {
		// The trailing separator stops a sibling such as /q/alice2 from matching the base
		// /q/alice.
		String basePath = base.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

}
