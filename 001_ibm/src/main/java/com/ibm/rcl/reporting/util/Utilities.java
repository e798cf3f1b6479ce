package com.ibm.rcl.reporting.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.icu.text.DateFormat;
import com.ibm.rcl.serverAdmin.agentServices.LicenseServersManagementService;
import com.ibm.rcl.serverAdmin.util.RuntimeParams;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.services.VisService;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;
import org.apache.wink.json4j.utils.XML;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Utilities extends HelloBase {

	private String strLQEEndPoint = null;

	public OAuthConsumerProperties oauthConsumer = null;
	public OAuthAccessToken oauthAccessToken = null;

	public ArrayList<String> strListOfLicenseServers = null;
	public String strListOfProducts = "";
	public ArrayList<String> strListOfLicenseTypes = null;
	public String strStartDate = null;
	public String strEndDate = null;
	public String strStartDateRDF = null;
	public String strEndDateRDF = null;
	/**
	 * Both clauses start as an open SPARQL FILTER. readConfiguration resets them and closes them
	 * with ")".
	 */
	public String strRegularExpressionForLicenseServers = "FILTER (";
	public String strRegularExpressionForLicenseTypes = "FILTER (";
	public int iStartYear = 0;
	public int iStartMonth = 0;
	public int iStartDay = 0;
	public int iEndYear = 0;
	public int iEndMonth = 0;
	public int iEndDay = 0;

	/**
	 * This is set from the "Time" parameter and used in the names of the chart and data files.
	 */
	public long iTimeInMS = 0;

	public String strUserName = null;

	//The name of the report definition, given only for a report that has one (a saved or scheduled definition)
	public String strReportDefinitionName = null;

	public String strChartType = null;
	public String strChartWidth = null;
	public String strChartHeight = null;
	public JSONObject objJSONColorCodes = null;

	private String strContextPath = null;
	private String strAbsoluteWebServerPath = null;
	/**
	 * One of Hourly, Daily, Weekly, Monthly, Quarterly or Yearly, compared exactly by the chart
	 * views.
	 */
	private String strFrequency = null;

	public Locale objRequestLocale = null;

	public String strBaseLanguage = null;
	public String strVariantLanguage = null;

	/**
	 * Hours as UTC minus local, possibly fractional.
	 */
	private float fTimezoneOffset = 0;

	static String[] hexTable = new String[256]; // Hex strings of the characters that are not alphanumeric
	static {
		// The counter is a char and stops after 0xFF, far below char's top, so it cannot wrap.
		// Only ASCII letters and digits map to null and pass unescaped. Latin-1 letters such as
		// 'é' are escaped.
		for(char c = 0; c <= 0xFF; c++) {
			if (( c >= '0' && c <= '9' ) ||
					( c >= 'A' && c <= 'Z' ) ||
					( c >= 'a' && c <= 'z'))
				hexTable[c] = null;
			else
				hexTable[c] = Integer.toHexString(c);
		}
	}

	private Logger logger = null;

	/**
	 * The logger is named after the runtime class, so a subclass logs under its own name.
	 */
	public Utilities() {
		logger = Logger.getLogger(this.getClass().getName());
	}//End of the default constructor

	//The following method is used to send a query to LQE and return the response received.
	public String queryLQE(HttpContext context, String strQuery){
		// This sends one SPARQL query to LQE and returns the raw XML result. It returns null on
		// any request failure and for an empty answer.
		HttpRequest objHTTPReq = null;
		HttpResponse objHTTPResponse = null;

		logger.trace("Entering the method"); 
		logger.trace("Calling the method 'getLQEEndPoint()'");

		if(null == strLQEEndPoint){

			strLQEEndPoint = getLQEEndPoint();

			logger.debug("The LQE endpoint is as follows.");
			logger.debug(strLQEEndPoint);
			logger.debug("The query to be executed is as follows.");
			logger.debug(strQuery);

			logger.trace("Creating a HTTP Get object");
			// The query is URL-encoded into the "query" parameter of a GET. validateInput keeps
			// the URL only when it holds "4380/lqe/sparql"; any other URL becomes "NONE".
			objHTTPReq = new HttpGet(validateInput(strLQEEndPoint + "?" + "query" + "=" + URLEncoder.encode(strQuery)));

			//Adding the OAuth authorization headers to the request manually
			logger.trace("Creating a URI object");
			URI objURI = URI.create(strLQEEndPoint);
			logger.trace("Creating a Host object");
			// URI.getPort gives -1 when the endpoint names no port, and HttpHost takes -1 as the
			// scheme's default port.
			HttpHost objHost = new HttpHost(objURI.getHost(), objURI.getPort(), objURI.getScheme());

			if(null != objHTTPReq || null != objHost || null != oauthConsumer || null != oauthAccessToken){
				try{
					logger.trace("Adding the Authorization Header to the request sent to LQE");
					OAuthHelper.addAuthorizationHeader(objHTTPReq, objHost, oauthConsumer, oauthAccessToken);
				}
				catch (URISyntaxException objURISyntaxEx){
					logger.error("The URI for the request for LQE is erroneous.");
					logger.error(objURISyntaxEx.getMessage());
					logger.trace("Leaving the method"); 
					return(null);
				}//End of the URI exception
				catch (IOException objIOEx){
					logger.error("An IO error has occurred.");
					logger.trace("Leaving the method"); 
					return(null);
				}//End of the IO exception
			}//End of the check to see if oauth objects are not null

			logger.trace("The list of headers associated with the request are as follows.");
			Header[] a = objHTTPReq.getAllHeaders();
			for(int i=0; i<a.length; i++){
				logger.trace("Header Name :- " + a[i].getName());
				logger.trace("Header Value :- " + a[i].getValue());
			}//End of the for loop level 0 to dump all the headers of the request

			//Asking for the SPARQL results in the XML format
			logger.trace("Adding Accept Header to the request for LQE");
			// This asks for the SPARQL XML results format, the one parsed below and in
			// convertXMLToCSV.
			objHTTPReq.addHeader("Accept", "application/sparql-results+xml");

			try{
				//Executing the HTTP Get request
				logger.trace("Executing the query against LQE");
				HttpClient httpclient = new DefaultHttpClient();
				long lTimeBeforeExecutingQuery = System.currentTimeMillis();
				// The time logged covers execute only, which returns once the response headers
				// arrive. The body is read later from the entity.
				objHTTPResponse = httpclient.execute(objHost, objHTTPReq, context);
				long lTimeAfterExecutingQuery = System.currentTimeMillis();
				logger.debug("The time taken by LQE to return the results in (ms) is :- " + (lTimeAfterExecutingQuery - lTimeBeforeExecutingQuery));
			}//End of try
			catch(ClientProtocolException e){
				logger.error("The HTTP client has failed because of a protocol error.");
				logger.error(e.getMessage());
				logger.trace("Leaving the method"); 
				return(null);
			}//End of the client protocol exception
			catch(IOException e){
				logger.error("An IO error has occurred.");
				logger.trace("Leaving the method"); 
				return(null);
			}//End of the IO exception

			logger.trace("The list of headers associated with the request are as follows.");
			Header[] b = objHTTPResponse.getAllHeaders();
			for(int i=0; i<b.length; i++){
				logger.trace("Header Name :- " + b[i].getName());
				logger.trace("Header Value :- " + b[i].getValue());
			}//End of the for loop level 0 to dump all the response headers of the request

			//Noting down the contents of the HttpEntity
			HttpEntity entity = objHTTPResponse.getEntity();
			String res = null;
			if(null != entity){
				try {
					res = new String(EntityUtils.toString(entity));
					try {
						SAXBuilder builder = new SAXBuilder();
						// With DOCTYPE declarations disallowed, the parser rejects any document
						// that has one, so no DTD or entity is read from the response.
						builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						org.jdom.Document document_1 = builder.build(new ByteArrayInputStream(res.getBytes("UTF-8")));
						Element rootElement = document_1.getRootElement();
						List children = rootElement.getChildren();
						// The root's second child is taken as <results>, after <head>.
						Element results = (Element)children.get(1);
						List listOfResultTagRecords = results.getChildren();

						// An answer with no result gives null, the same as a failure. A single
						// result with no bindings also gives null.
						if(0 == listOfResultTagRecords.size())
							return(null);
						else if(1 != listOfResultTagRecords.size()){
							logger.info("The number of records in the LQE response is :- " + listOfResultTagRecords.size());
						}//End of more than 1 records
						else{
							Element resultElement = (Element)listOfResultTagRecords.get(0);
							List listOfResultTagRecords_2 = resultElement.getChildren();

							if(0 == listOfResultTagRecords_2.size()){
								return(null);
							}//End of the empty records condition
							else{
								logger.info("The number of records in the LQE response is :- " + listOfResultTagRecords_2.size());
							}//End of more than 1 records condition
						}//End of the condition when there is only 1 record
					} catch (JDOMException e) {
						// A response that is not well-formed XML is logged but still returned as
						// text.
						logger.error("RCL_ADMIN_ERROR",e);
					} catch (IOException e) {
						logger.error("RCL_ADMIN_ERROR",e);
					}
				} catch (ParseException e) {
					logger.error("The LQE response has failed while parsing.");
					logger.error(e.getMessage());
					logger.trace("Leaving the method"); 
					return(null);
				} catch (IOException e) {
					logger.error("An IO error has occurred.");
					logger.trace("Leaving the method"); 
					return(null);
				}//End of IO exception
			}//End of do not proceed if result is null to begin with
			logger.trace("Leaving the method"); 
			return(res);
		}//End of the endpoint not null condition
		else{
			logger.error("The LQE endpoint has not been found.");
			logger.trace("Leaving the method"); 
			return(null);
		}
	}//End of the query LQE method

	public Document loadXMLFromString(String xml) throws Exception
	{
		logger.trace("Entering the method"); 
		logger.trace("Creating a DocumentBuilderFactory object");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A document with a DOCTYPE makes parse throw instead of being read.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		logger.trace("Creating a DocumentBuilder object from the Factory");
		DocumentBuilder builder = factory.newDocumentBuilder();
		logger.trace("Creating an InputSource object from the given XML string");
		InputSource inputSourceInstance = new InputSource(new StringReader(xml));
		logger.trace("Building an XML document from the given XML string"); 
		logger.trace("Leaving the method"); 
		return builder.parse(inputSourceInstance);
	}

	//Private methods
	//The following method is used to find the location of the lqe endpoint configured to query the information
	private String getLQEEndPoint(){

		logger.trace("Entering the method"); 

		//Preparing to read the properties file
		Properties objProps = new Properties();

		//Now have to read the properties file and return the LQE endpoint
		try{
			// The file sits under the CURRPATH system property. When that property is unset, the
			// path starts with the text "null".
			String strFilePathForLQEEndPointProp = System.getProperty("CURRPATH") + File.separator + "conf" + File.separator + "rcladmin" + File.separator + "RCLServerAdminConfiguration.properties";

			logger.debug("The location of the properties file is as follows.");
			logger.debug(strFilePathForLQEEndPointProp);
			objProps.load(new FileInputStream(strFilePathForLQEEndPointProp));
		}//End of trying to load the properties file
		catch (FileNotFoundException objFileNotFoundEx){
			logger.error("The properties file has not been found.");
			logger.trace("Leaving the method"); 
			return(null);
		}//End of file not found exception
		catch (IOException e) {
			logger.error("An IO error has occurred.");
			logger.trace("Leaving the method"); 
			return(null);
		}//End of IO exception

		logger.trace("Leaving the method"); 
		// This gives null when the file has no LQE_Endpoint key, the same as for a missing file.
		return(objProps.getProperty("LQE_Endpoint"));
	}//End of the getLQEEndPoint method

	//The method used to save the parameters received in the POST call into local variables to be used in creating the query to be sent to LQE
	public void readConfiguration(Map<String, String[]> parametersMap, int iOption){

		// This resets the query parts left from an earlier request. It then reads the parameters
		// for options 1 to 4 and builds the SPARQL FILTER clauses and the RDF dates. Only the
		// first value of each parameter is used.
		logger.trace("Entering the method"); 
		//Ge the parameters in a map and read them accordingly
		logger.debug("Obtaining the map of the the POST parameters and their values");
		Iterator objIterator = parametersMap.entrySet().iterator();

		//The variable to be used to hold the individual entry in the map while parsing
		Map.Entry objEntry = null;

		//The variable to hold the name of the key
		String strKey = null;

		//The variable to hold the array of values
		String[] arrValue = null;

		logger.debug("Initiliazing the list of license servers");
		//Initilialize the list of license servers if they are not empty
		if(null != strListOfLicenseServers)
			strListOfLicenseServers.clear();
		//Now making the references null and pointing them to new memory location
		strListOfLicenseServers = null;
		// Fresh lists on each call keep servers and types from an earlier call on this instance
		// from carrying over.
		strListOfLicenseServers = new ArrayList<String>();
		//Let me use it as a list and put all the license servers in the String created when the code runs
		strRegularExpressionForLicenseServers = "FILTER (";

		logger.debug("Initiliazing the list of license types");
		//Initilialize the list of license types if they are not empty
		if(null != strListOfLicenseTypes)
			strListOfLicenseTypes.clear();
		//Now making the references null and pointing them to new memory location
		strListOfLicenseTypes = null;
		strListOfLicenseTypes = new ArrayList<String>();
		//Let me use it as a list and put all the license types in the String created when the code runs
		strRegularExpressionForLicenseTypes = "FILTER (";

		logger.debug("Clearing other parameters");
		//List of products
		strListOfProducts = "";

		//License Time
		strStartDate = "";
		// Both dates are emptied, so options 1, 2 and 4 need Start_Date and End_Date in this
		// request. The report definition name is not cleared, so a request without "Name" keeps
		// the name from an earlier call.
		strEndDate = "";

		//The name of the report definition names the files of its chart and data
		if(parametersMap.containsKey("Name"))
			strReportDefinitionName = parametersMap.get("Name")[0];

		// Keys are matched by containment, and the first matching branch wins. A key that holds
		// "Time" never reaches the "Offset" or "Chart_" branches. "Type" is matched only at the
		// start of a key, so "Chart_Type" goes to its own branch.
		switch(iOption){
		case 1:
		case 2:
			// Options 1 and 2 read every parameter. Option 3 leaves out license types, frequency
			// and dates. Option 4 leaves out license types, frequency and chart settings.
			while(objIterator.hasNext()){
				//Retrieving the entry from the map of parameters
				objEntry = (Map.Entry)objIterator.next();
				//Retrieving the key and value from the entry 
				strKey = (String)objEntry.getKey();
				//The value is an array
				arrValue = (String[])objEntry.getValue();

				//The parameters about the license servers
				if(strKey.contains("Server")){
					strListOfLicenseServers.add(arrValue[0]);
				}//End of handling license servers from the configuration
				//The parameters about the products for which license information needs to be displayed
				else if(strKey.contains("Product")){
					// Products are joined by closing quote, comma, space and opening quote, so the
					// query is expected to wrap the whole list in one pair of quotes. A and B give
					// A", "B, which reads as "A", "B". Each name is escaped first, so its own
					// quotes cannot end the literal.
					if(!strListOfProducts.isEmpty())
						strListOfProducts += "\"" + ", " + "\"";
					strListOfProducts += escapeSparqlLiteral(arrValue[0]);
				}//End of handling products for which license information needs to be displayed
				//The parameters about the duration for which license information needs to be displayed
				else if(strKey.contains("Time")){
					// A non-numeric time makes new Long throw NumberFormatException, which is not
					// caught here.
					iTimeInMS = new Long(arrValue[0]).longValue();
				}//End of handling duration for which license information needs to be displayed
				//The parameters about the license types which needs to be displayed
				else if(strKey.startsWith("Type")){
					strListOfLicenseTypes.add(arrValue[0]);
				}//End of handling license types which needs to be displayed
				else if(strKey.equals("Frequency")){
					strFrequency = arrValue[0];
				}//End of the handling the frequenct value received from the administration console UI
				else if(strKey.equals("Start_Date")){
					strStartDate = arrValue[0];
				}//End of receiving the start date and time from the administration console UI
				else if(strKey.equals("End_Date")){
					strEndDate = arrValue[0];
				}//End of receiving the end date and time from the administration console UI
				else if(strKey.contains("Chart_Type")){
					strChartType = arrValue[0];
				}//End of the handling the type of chart required
				else if(strKey.contains("Chart_Width")){
					if(null != arrValue[0])
						strChartWidth = arrValue[0];
				}//End of handling the width of the chart requested
				else if(strKey.contains("Chart_Height")){
					if(null != arrValue[0])
						strChartHeight = arrValue[0];
				}//End of handling the height of the chart requested
				else if(strKey.contains("Color_Codes")){
					try {
						// The color codes arrive as URL-encoded JSON. A malformed value is logged,
						// and the codes set earlier stay.
						objJSONColorCodes = new JSONObject(URLDecoder.decode(arrValue[0]));
					} catch (JSONException e) {
						logger.error("RCL_ADMIN_ERROR",e);
					}
				}//End of receiving the color codes to be used in the chart image
				else if(strKey.contains("Locale_Code")){
					getBaseLanguageFromLocaleCode(arrValue[0]);
					// getBaseLanguageFromLocaleCode fills the two language fields that the Locale
					// is built from, so it must run first.
					objRequestLocale = new Locale(strBaseLanguage, strVariantLanguage);
				}//End of receiving the locale code value
				else if(strKey.contains("Offset")){
					// The offset is in hours as UTC minus local and may be fractional. A user at
					// UTC+5:30 sends "-5.5".
					fTimezoneOffset = new Float(arrValue[0]).floatValue();
				}//End of handling the timezone offset

			}//End of the while loop
			break;
		case 3:
			while(objIterator.hasNext()){
				//Retrieving the entry from the map of parameters
				objEntry = (Map.Entry)objIterator.next();
				//Retrieving the key and value from the entry 
				strKey = (String)objEntry.getKey();
				//The value is an array
				arrValue = (String[])objEntry.getValue();

				//The parameters about the license servers
				if(strKey.contains("Server")){
					strListOfLicenseServers.add(arrValue[0]);
				}//End of handling license servers from the configuration
				//The parameters about the products for which license information needs to be displayed
				else if(strKey.contains("Product")){
					if(!strListOfProducts.isEmpty())
						strListOfProducts += "\"" + ", " + "\"";
					strListOfProducts += escapeSparqlLiteral(arrValue[0]);
				}//End of handling products for which license information needs to be displayed
				//The parameters about the duration for which license information needs to be displayed
				else if(strKey.contains("Time")){
					iTimeInMS = new Long(arrValue[0]).longValue();
				}//End of handling duration for which license information needs to be displayed
				else if(strKey.contains("Chart_Type")){
					strChartType = arrValue[0];
				}//End of the handling the type of chart required
				else if(strKey.contains("Chart_Width")){
					if(null != arrValue[0])
						strChartWidth = arrValue[0];
				}//End of handling the width of the chart requested
				else if(strKey.contains("Chart_Height")){
					if(null != arrValue[0])
						strChartHeight = arrValue[0];
				}//End of handling the height of the chart requested
				else if(strKey.contains("Color_Codes")){
					try {
						objJSONColorCodes = new JSONObject(URLDecoder.decode(arrValue[0]));
					} catch (JSONException e) {
						logger.error("RCL_ADMIN_ERROR",e);
					}
				}//End of receiving the color codes to be used in the chart image
				else if(strKey.contains("Locale_Code")){
					getBaseLanguageFromLocaleCode(arrValue[0]);
					objRequestLocale = new Locale(strBaseLanguage, strVariantLanguage);
				}//End of receiving the locale code value
				else if(strKey.contains("Offset")){
					fTimezoneOffset = new Float(arrValue[0]).floatValue();
				}//End of handling the timezone offset
			}//End of the while loop
			break;
		case 4:
			while(objIterator.hasNext()){
				//Retrieving the entry from the map of parameters
				objEntry = (Map.Entry)objIterator.next();
				//Retrieving the key and value from the entry 
				strKey = (String)objEntry.getKey();
				//The value is an array
				arrValue = (String[])objEntry.getValue();

				//The parameters about the license servers
				if(strKey.contains("Server")){
					strListOfLicenseServers.add(arrValue[0]);
				}//End of handling license servers from the configuration
				//The parameters about the products for which license information needs to be displayed
				else if(strKey.contains("Product")){
					if(!strListOfProducts.isEmpty())
						strListOfProducts += "\"" + ", " + "\"";
					strListOfProducts += escapeSparqlLiteral(arrValue[0]);
				}//End of handling products for which license information needs to be displayed
				//The parameters about the duration for which license information needs to be displayed
				else if(strKey.contains("Time")){
					iTimeInMS = new Long(arrValue[0]).longValue();
				}//End of handling duration for which license information needs to be displayed
				else if(strKey.equals("Start_Date")){
					strStartDate = arrValue[0];
				}//End of receiving the start date and time from the administration console UI
				else if(strKey.equals("End_Date")){
					strEndDate = arrValue[0];
				}//End of receiving the end date and time from the administration console UI
				else if(strKey.contains("Locale_Code")){
					getBaseLanguageFromLocaleCode(arrValue[0]);
					objRequestLocale = new Locale(strBaseLanguage, strVariantLanguage);
				}//End of receiving the locale code value
				else if(strKey.contains("Offset")){
					fTimezoneOffset = new Float(arrValue[0]).floatValue();
				}//End of handling the timezone offset
			}//End of parsing the iterator
			break;
		default:
			break;
		}

		switch(iOption){
		case 1://Note the Licenses servers for which the license information is planned to be retrieved
		case 4://Note the Licenses servers for which the license information is planned to be retrieved
			for(int i=0; i<strListOfLicenseServers.size(); i++){
				if(0 != i)
					strRegularExpressionForLicenseServers += " || ";
				// Options 1 and 4 match the ?time IRI against the server name followed by "/".
				// Servers a and b give FILTER (regex (STR(?time), "a/") || regex (STR(?time),
				// "b/")). Server names arrive URL-encoded, and are decoded and escaped for the
				// literal.
				strRegularExpressionForLicenseServers += "regex (STR(?time), \"" + decodeAndEscapeServer(strListOfLicenseServers.get(i)) + "/\")";
			}//End of the for loop that prepares the regular expression clause to check for license servers in the filter
			break;
		case 2://Note the Licenses servers for which the license information is planned to be retrieved
			for(int i=0; i<strListOfLicenseServers.size(); i++){
				if(0 != i)
					strRegularExpressionForLicenseServers += " || ";
				String strServer = decodeAndEscapeServer(strListOfLicenseServers.get(i));
				// Option 2 needs both ?fact and ?user under the same server. Each server adds one
				// && pair, and the pairs are joined by ||.
				strRegularExpressionForLicenseServers += "regex (STR(?fact), \"" + strServer + "/\")" + " && regex (STR(?user), \"" + strServer + "/\")";
			}//End of the for loop that prepares the regular expression clause to check for license servers in the filter
			break;
		case 3://Note the Licenses servers for which the license information is planned to be retrieved
			// Option 3 compares the name exactly: FILTER (?licenseServerName IN ("a", "b")).
			strRegularExpressionForLicenseServers += "?licenseServerName IN (";
			for(int i=0; i<strListOfLicenseServers.size(); i++){
				if(0 != i)
					strRegularExpressionForLicenseServers += ", ";
				strRegularExpressionForLicenseServers += "\"" + decodeAndEscapeServer(strListOfLicenseServers.get(i)) + "\"";
			}//End of the for loop that prepares the regular expression clause to check for license servers in the filter
			strRegularExpressionForLicenseServers += ")";
			break;
		default:
			break;
		}//End of parsing the incoming request option

		// The clause is always closed. With no servers, options 1, 2 and 4 end with FILTER ().
		strRegularExpressionForLicenseServers += ")";

		//Note the License types for which the license information is planned to be retrieved
		for(int i=0; i<strListOfLicenseTypes.size(); i++){
			if(0 != i)
				strRegularExpressionForLicenseTypes += " || ";

			String str = URLDecoder.decode(strListOfLicenseTypes.get(i));

			// Only these three labels add a test. Labels are compared after URL-decoding, so
			// "Flex+Floating" and "Flex%20Floating" both match.
			if(str.equals("Tokens"))
				strRegularExpressionForLicenseTypes += "regex(?licenseType, \"^TOKENS\")";
			else if(str.equals("Flex Floating"))
				strRegularExpressionForLicenseTypes += "regex(?licenseType, \"^FLEX_FLOATING\")";
			else if(str.equals("Jazz Floating"))
				strRegularExpressionForLicenseTypes += "regex(?licenseType, \"^JAZZ\")";
		}//End of the for loop that prepares the regular expression clause to check for license types in the filter

		strRegularExpressionForLicenseTypes += ")";
		// The finished clause is URL-decoded once more, so its regex text must hold no "+" or "%",
		// which decoding would change.
		strRegularExpressionForLicenseTypes = URLDecoder.decode(strRegularExpressionForLicenseTypes);

		switch(iOption){
		case 1:
		case 2:
		case 4:
			//Now extracting the Month, Day and Year from the start and end date to be used in the heading
			Date dtStartTime = null;
			Date dtEndTime = null;
			try {
				//Constructing the object of Date based on the local time of the server and not the time received
				dtStartTime = new SimpleDateFormat("MM/dd/yyyy/HH:mm").parse(strStartDate);
				dtEndTime = new SimpleDateFormat("MM/dd/yyyy/HH:mm").parse(strEndDate);

				// Date.getMonth is 0-based and getYear counts from 1900, hence the + 1 and the +
				// 1900.
				iStartMonth = dtStartTime.getMonth() + 1;
				iStartYear = dtStartTime.getYear() + 1900;
				iStartDay = dtStartTime.getDate();

				iEndMonth = dtEndTime.getMonth() + 1;
				iEndYear = dtEndTime.getYear() + 1900;
				iEndDay = dtEndTime.getDate();
			} catch (java.text.ParseException e) {
				logger.error("RCL_ADMIN_ERROR",e);
			}

			//Now constructing the object of date to construct the date into the format required to be used in the query given to LQE
			SimpleDateFormat objSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A date that failed to parse leaves its Date null, and format then throws. The parse
			// error above is only logged.
			strStartDateRDF = objSimpleDateFormat.format(dtStartTime);
			strEndDateRDF = objSimpleDateFormat.format(dtEndTime);
			strStartDateRDF = strStartDateRDF.replace(' ', 'T');
			strEndDateRDF = strEndDateRDF.replace(' ', 'T');
			strStartDateRDF += "Z";
			logger.trace("The start date converted into server locale is :- " + strStartDateRDF);
			strEndDateRDF += "Z";
			logger.trace("The end date converted into server locale is :- " + strEndDateRDF);
			break;
		default:
			break;
		}//End of parsing the incoming request option

		logger.trace("Leaving the method"); 
	}//End of the method

	//The following method saves the given data as a file inside the user's data directory
	public void createAndSaveDataAsAFile(String strFileName, String strData, String strUserName){
		File objFile = null;
		FileOutputStream objFileOutputStream = null;

		try{
			logger.trace("Entering the method"); 
			logger.trace("Creating the Data directory inside the Reports directory"); 
			// The directory is relative to the process's working directory, not the server path.
			new File("Reports/Data").mkdirs();
			logger.trace("Creating the User's directory inside the Data directory inside the Reports directory"); 
			File objUserSpecificDirectory = new File("Reports/Data/" + strUserName);
			objUserSpecificDirectory.mkdirs();
			// The canonical path resolves "." and ".." in the user's directory before the file
			// name is added.
			strFileName = objUserSpecificDirectory.getCanonicalPath() + File.separator + strFileName;
			logger.debug("The canonical path to the data file for the current report is :- " + strFileName);
			// validateInput keeps the path only when it names a report metric, such as
			// "Peak_Usage" or "User Based". Any other path is replaced by "NONE", a file in the
			// working directory.
			objFile = new File(validateInput(strFileName));	

			objFileOutputStream = new FileOutputStream(objFile);

			logger.trace("Writing data to the file"); 
			// getBytes uses the platform's default charset.
			objFileOutputStream.write(strData.getBytes());

			objFileOutputStream.close();
		}//End of the file saving loop
		catch(FileNotFoundException objFileNotFoundEx){
			logger.error("A File Not Found error has occurred."); 
			logger.error(objFileNotFoundEx.getMessage()); 
		}//End of the file not found exception
		catch(IOException objOIEx){
			logger.error("An IO error has occurred."); 
			logger.error(objOIEx.getMessage());
		}//End of the IO exception
		logger.trace("Leaving the method"); 
	}//End of the method to save the created data model as a file locally

	//The following method converts the XML file received from LQE to a JSON type
	public JSONObject convertXMLToJSON(String strSparqlResults){

		logger.trace("Entering the method"); 

		String temp = null;
		JSONObject objJSONResults = null;

		// The whole XML result is converted in one step. Any failure is logged and gives null.
		try {
			temp = XML.toJson(new ByteArrayInputStream(strSparqlResults.getBytes()));
			objJSONResults = new JSONObject(temp);
		} catch (JSONException objJSONEx) {
			logger.error("A JSON error has occurred."); 
			logger.error(objJSONEx.getMessage());
		} catch (SAXException objSAXEx) {
			logger.error("A SAX error has occurred."); 
			logger.error(objSAXEx.getMessage());
		} catch (IOException objIOEx) {
			logger.error("An IO error has occurred."); 
			logger.error(objIOEx.getMessage());
		}//End of IO exception
		logger.trace("Leaving the method"); 
		return objJSONResults;
	}//End of the method to convert the sparql results in an XML format to JSON format

	//The following method creates a data file with the received data in CSV format
	public void convertXMLToCSV(String strFileName, String strData, String strCSVToken, int iReportGenerationOption, String strUserName){

		logger.trace("Entering the method"); 

		try {
			//File where the data will be saved
			File objFile = null;
			//Stream for writing data into file
			FileOutputStream objFileOutputStream = null;

			// The XML is parsed before any file is created, so malformed XML leaves no empty data
			// file behind.
			Document doc = loadXMLFromString(strData);

			//First creating a file in the local file system to hold the data for the file. I have chosen to save it in the CSV format
			logger.trace("Creating the Data directory inside the Reports directory"); 
			new File("Reports/Data").mkdirs();
			logger.trace("Creating the User's directory inside the Data directory inside the Reports directory"); 
			File objUserSpecificDirectory = new File("Reports/Data/" + strUserName);
			objUserSpecificDirectory.mkdirs();
			strFileName = objUserSpecificDirectory.getCanonicalPath() + File.separator + strFileName;
			logger.debug("The canonical path to the data file for the current report is :- " + strFileName);
			// The same metric-name rule of validateInput applies to this path.
			objFile = new File(validateInput(strFileName));	

			logger.trace("Writing data to the file"); 
			objFileOutputStream = new FileOutputStream(objFile);

			//Writing the headings to the data file according to the kind of report being generated
			switch(iReportGenerationOption){
			case 1:
			case 2:
			case 3:
			case 4:
				//Setting up the headings
				logger.debug("The report in use is for either an hourly or daily Peak Denial or Peak Usage data.");
				objFileOutputStream.write("Product".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Time".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				// Options 3 and 4 write only the Product and Time headings, each followed by the
				// separator.
				if(1 == iReportGenerationOption)
					objFileOutputStream.write("PeakHourlyUsage".getBytes());
				else if(2 == iReportGenerationOption)
					objFileOutputStream.write("PeakHourlyDenial".getBytes());
				break;
			case 5:
			case 10:
				logger.debug("The report in use is for houly User Based data.");
				objFileOutputStream.write("User".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Host".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Product".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Time of Day".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("License Type".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("License Hours".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				// Option 10 adds Rate Per Unit and Cost after the six user-based headings.
				if(10 == iReportGenerationOption){
					objFileOutputStream.write("Rate Per Unit".getBytes());
					objFileOutputStream.write(strCSVToken.getBytes());
					objFileOutputStream.write("Cost".getBytes());
				}//End of whether the report generation option is a hourly usage based or chargeback
				break;
			case 6:
				logger.debug("The report in use is for daily User Based data.");
				objFileOutputStream.write("User".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Host".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Product".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("License Type".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Time of Day".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("License Hours".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				break;
			case 7:
				logger.debug("The report in use is for Token Distribution data.");
				objFileOutputStream.write("Product".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Total Usage".getBytes());
				break;
			case 8:
				logger.debug("The report in use is for Available Licenses data.");
				objFileOutputStream.write("Server".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Product".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Licenses".getBytes());
				break;
			case 9:
				logger.debug("The report in use is for Expiration data.");
				objFileOutputStream.write("Server".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Product".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Licenses".getBytes());
				objFileOutputStream.write(strCSVToken.getBytes());
				objFileOutputStream.write("Expiry Date".getBytes());
				break;
			default:
				break;
			}//End of pre-populating the data into the headings section of the spread sheet depending on the kind of report

			logger.trace("Creating Results node in the DOM"); 
			NodeList nListResults = doc.getElementsByTagName("results");

			//Retrieve all the records available in the results tag.
			//I am interested in retrieving all the binding records associated with every result record tag.
			logger.trace("Creating Result node in the DOM"); 
			nListResults = doc.getElementsByTagName("result");

			Node nodeInResultTag = null;
			Node nodeInBindingTag = null;
			String strData_1 = null;

			// With no result, the file keeps only the headings.
			if(0 == nListResults.getLength()){
				logger.trace("The XML in the DOM is empty.");
				objFileOutputStream.close();
				logger.trace("Leaving the method"); 
				return;
			}//End of the empty result condition

			for(int i = 0; i < nListResults.getLength(); i++){
				//Every value is reached by skipping the whitespace text node in front of the element which holds it
				nodeInResultTag = nListResults.item(i).getFirstChild().getNextSibling();
				// A binding's first child is whitespace too, and its next sibling is the literal
				// or uri whose text is the value. The XML must be indented this way. Without
				// whitespace nodes, each step lands on the wrong node.
				strData_1 = nodeInResultTag.getFirstChild().getNextSibling().getTextContent();
				switch(iReportGenerationOption){
				case 1:
				case 2:
				case 3:
				case 4:
					// A row begins with "\n" before its first value, so the file has no trailing
					// newline and the headings line needs no leading one.
					if(null != strData_1){
						objFileOutputStream.write("\n".getBytes());
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether product value is null or no
					// Each further binding is two siblings on, past the whitespace between
					// bindings. Every value is followed by the separator, so each row ends with
					// one.
					nodeInBindingTag = nodeInResultTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of checking whether the time data is NULL and only if it is not null write it to the data

					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();

					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether the license information fact is NULL and only write it to the data if it is not null
					break;
				case 5:
				case 10:
					if(null != strData_1){
						objFileOutputStream.write("\n".getBytes());
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether user value is null or no

					nodeInBindingTag = nodeInResultTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}

					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}

					// Chargeback rows carry two more bindings, rate and cost, after the six
					// user-based values.
					if(10 == iReportGenerationOption){
						nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
						strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
						if(null != strData_1){
							objFileOutputStream.write(strData_1.getBytes());
							objFileOutputStream.write(strCSVToken.getBytes());
						}
						strData_1 = nodeInBindingTag.getNextSibling().getNextSibling().getFirstChild().getNextSibling().getTextContent();
						if(null != strData_1){
							objFileOutputStream.write(strData_1.getBytes());
							objFileOutputStream.write(strCSVToken.getBytes());
						}
					}//End of whether the report generation option is chargeback or user based usage
					break;
				case 6:
					if(null != strData_1){
						objFileOutputStream.write("\n".getBytes());
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether user value is null or no

					nodeInBindingTag = nodeInResultTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}

					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}

					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					break;
				case 7:
					if(null != strData_1){
						objFileOutputStream.write("\n".getBytes());
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether product value is null or no
					// Option 7 rows hold two values: product and total.
					strData_1 = nodeInResultTag.getNextSibling().getNextSibling().getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether value is null or no
					break;
				case 8:
					if(null != strData_1){
						objFileOutputStream.write("\n".getBytes());
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether server value is null or no

					nodeInBindingTag = nodeInResultTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}

					// Option 8 rows hold three values: server, product and licenses.
					strData_1 = nodeInBindingTag.getNextSibling().getNextSibling().getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					break;
				case 9:
					if(null != strData_1){
						objFileOutputStream.write("\n".getBytes());
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}//End of whether server value is null or no

					nodeInBindingTag = nodeInResultTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					nodeInBindingTag = nodeInBindingTag.getNextSibling().getNextSibling();
					strData_1 = nodeInBindingTag.getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					// Option 9 rows hold four values, ending with the expiry date.
					strData_1 = nodeInBindingTag.getNextSibling().getNextSibling().getFirstChild().getNextSibling().getTextContent();
					if(null != strData_1){
						objFileOutputStream.write(strData_1.getBytes());
						objFileOutputStream.write(strCSVToken.getBytes());
					}
					break;
				default:
					break;
				}
			}//Traversing each result tag in the document
			objFileOutputStream.flush();
			objFileOutputStream.close();
		} catch (IOException objIOEx) {
			logger.error("An IO error has occurred.");
			logger.error(objIOEx.getMessage());
		} catch (Exception objException) {
			// Any other failure, such as a result with fewer bindings than the option reads, is
			// logged. The file keeps the rows written so far.
			logger.error("An unknown error has occurred.");
			logger.error(objException.getMessage());
		}//End of the exception
		logger.trace("Leaving the method"); 
	}//End of converting the data received from LQE in XML format to a CSV format data file

	//*********************************************************************** Exported Data **********************************************************************************//
	//The exported data of a report moves between its formats as a table whose first row holds the headings:
	//a JSON array of arrays, an XML file <data><row><value>...</value></row>...</data>, or the lines of a CSV or TSV file.

	//The following method writes the given data as a file with the given name and extension inside the user's data directory
	public void writeExportedDataToAFile(Logger logger, String strData, String strFileName, String strExtension, String strUserName) throws IOException{
		File fiExportedData = new File(getUserDataDirectory(strUserName), strFileName + "." + strExtension);
		logger.debug("The canonical path to the exported data file is :- " + fiExportedData.getCanonicalPath());
		// Files.write replaces an existing file. UTF-8 matches readExportedDataFile.
		Files.write(fiExportedData.toPath(), strData.getBytes("UTF-8"));
	}//End of the method to write the exported data to a file

	//The following method encloses in double quotes the values which hold the delimiter themselves. A delimiter followed by a space belongs to a value (as in "Jan 5, 2015"), any other delimiter separates two values
	public String EncloseValuesWithCommaInDoubleQuotes(String strData, String strDelimiter){
		ArrayList<String> arrLines = new ArrayList<String>();
		// Splitting "\n" with -1 keeps a trailing empty line, so a final newline survives the
		// join.
		for(String strLine : strData.split("\n", -1)){
			// A value that still holds the delimiter is quoted, unless it already starts with a
			// double quote. Running the method twice therefore does not quote a value twice.
			ArrayList<String> arrValues = new ArrayList<String>();
			// The lookahead keeps a delimiter that is followed by a space inside the value. "Jan
			// 5, 2015,12" with "," splits into "Jan 5, 2015" and "12". The limit of -1 keeps empty
			// trailing values, so every line keeps its column count.
			for(String strValue : strLine.split(Pattern.quote(strDelimiter) + "(?! )", -1))
				arrValues.add((strValue.contains(strDelimiter) && !strValue.startsWith("\"")) ? "\"" + strValue + "\"" : strValue);
			arrLines.add(String.join(strDelimiter, arrValues));
		}
		return String.join("\n", arrLines);
	}//End of the method to enclose the values holding the delimiter in double quotes

	//The following method converts the exported data file of one delimited format (csv or tsv) into the other
	public void convertCSVTSVToEachOther(String strFileName, String strSourceExtension, String strTargetExtension, String strUserName) throws IOException{
		// The delimiter follows the extension: "tsv" means a tab, and anything else a comma. A
		// value such as "Jan 5, 2015" is quoted in the CSV file and written without quotes in the
		// TSV file, since it holds no tab.
		List<List<String>> arrTable = splitIntoTable(readExportedDataFile(strFileName + "." + strSourceExtension, strUserName), strSourceExtension.equals("tsv") ? '\t' : ',');
		writeExportedDataToAFile(logger, joinTable(arrTable, strTargetExtension.equals("tsv") ? "\t" : ","), strFileName, strTargetExtension, strUserName);
	}

	//The following method converts the CSV file of the exported data into its XML file
	public void convertCSVTSVToXML(String strFileName, String strUserName) throws IOException{
		// The source is always the .csv file, split on commas.
		writeExportedDataToAFile(logger, convertTableToXML(splitIntoTable(readExportedDataFile(strFileName + ".csv", strUserName), ',')), strFileName, "xml", strUserName);
	}

	//The following method returns the XML file of the exported data as JSON
	public String convertXMLToJSON(String strFileName, String strUserName) throws IOException, JDOMException, JSONException{
		// The result is a JSON array of arrays of strings, with the headings row first.
		return new JSONArray(convertXMLToTable(readExportedDataFile(strFileName + ".xml", strUserName))).toString();
	}

	//The following method converts the JSON file of a chart's data into its XML file
	public void convertJSONToXML(String strFileName, String strUserName, Locale objLocale) throws IOException, JSONException{
		// The file must hold a JSON array of arrays, the first one holding the headings.
		JSONArray arrRows = new JSONArray(readExportedDataFile(strFileName + ".json", strUserName));
		List<List<String>> arrTable = new ArrayList<List<String>>();
		for(int i=0; i<arrRows.length(); i++){
			ArrayList<String> arrValues = new ArrayList<String>();
			for(int j=0; j<arrRows.getJSONArray(i).length(); j++)
				arrValues.add(arrRows.getJSONArray(i).getString(j));
			arrTable.add(arrValues);
		}
		writeExportedDataToAFile(logger, convertTableToXML(arrTable), strFileName, "xml", strUserName);
	}

	//The following method converts the XML file of the exported data into a file of values separated by the given delimiter
	public void convertXMLToCSVTSV(String strFileName, String strExtension, String strDelimiter, String strUserName, Locale objLocale) throws IOException, JDOMException{
		writeExportedDataToAFile(logger, joinTable(convertXMLToTable(readExportedDataFile(strFileName + ".xml", strUserName)), strDelimiter), strFileName, strExtension, strUserName);
	}

	//The following method returns the SPARQL results as a table: the names of the variables, then the values of each result
	private List<List<String>> convertSparqlResultsToTable(String strSparqlResults) throws Exception{
		Document objDocument = loadXMLFromString(strSparqlResults);
		List<List<String>> arrTable = new ArrayList<List<String>>();
		ArrayList<String> arrVariables = new ArrayList<String>();
		NodeList nlVariables = objDocument.getElementsByTagName("variable");
		for(int i=0; i<nlVariables.getLength(); i++)
			arrVariables.add(((org.w3c.dom.Element)nlVariables.item(i)).getAttribute("name"));
		arrTable.add(arrVariables);
		NodeList nlResults = objDocument.getElementsByTagName("result");
		for(int i=0; i<nlResults.getLength(); i++){
			// Each row starts as one empty string per variable. A variable that a result leaves
			// unbound gives an empty cell, and every row keeps the headings' width.
			ArrayList<String> arrValues = new ArrayList<String>(Collections.nCopies(arrVariables.size(), ""));
			NodeList nlBindings = ((org.w3c.dom.Element)nlResults.item(i)).getElementsByTagName("binding");
			// Cells are placed by the binding's name, not by its position. A binding must name a
			// declared variable: otherwise indexOf gives -1 and set throws. The text is trimmed,
			// so the indentation of the result is dropped.
			for(int j=0; j<nlBindings.getLength(); j++)
				arrValues.set(arrVariables.indexOf(((org.w3c.dom.Element)nlBindings.item(j)).getAttribute("name")), nlBindings.item(j).getTextContent().trim());
			arrTable.add(arrValues);
		}
		return arrTable;
	}

	//The following method splits delimited lines into a table; a value in double quotes may hold the delimiter
	private static List<List<String>> splitIntoTable(String strData, char cDelimiter){
		List<List<String>> arrTable = new ArrayList<List<String>>();
		// Lines end in \n or \r\n. Empty lines, including the one after a final newline, are
		// dropped, so no empty row reaches the table.
		for(String strLine : strData.split("\r?\n")){
			if(strLine.isEmpty())
				continue;
			ArrayList<String> arrValues = new ArrayList<String>();
			StringBuilder sbValue = new StringBuilder();
			boolean bInQuotes = false;
			// A double quote only toggles quoting and is never kept. The line "a,b",c (quotes
			// included) gives the values a,b and c. A doubled quote inside a value disappears.
			for(char c : strLine.toCharArray()){
				if('"' == c)
					bInQuotes = !bInQuotes;
				else if(cDelimiter == c && !bInQuotes){
					arrValues.add(sbValue.toString());
					sbValue.setLength(0);
				}
				else
					sbValue.append(c);
			}
			// The text after the last delimiter is always added, so "a," gives two values, the
			// second one empty.
			arrValues.add(sbValue.toString());
			arrTable.add(arrValues);
		}
		return arrTable;
	}

	//The following method joins a table into delimited lines, enclosing in double quotes the values which hold the delimiter
	private static String joinTable(List<List<String>> arrTable, String strDelimiter){
		StringBuilder sbData = new StringBuilder();
		for(List<String> arrRow : arrTable){
			ArrayList<String> arrValues = new ArrayList<String>();
			// Only values that hold the delimiter are quoted, the form splitIntoTable reads back.
			for(String strValue : arrRow)
				arrValues.add(strValue.contains(strDelimiter) ? "\"" + strValue + "\"" : strValue);
			// Every row, the last one included, ends with "\n".
			sbData.append(String.join(strDelimiter, arrValues)).append("\n");
		}
		return sbData.toString();
	}

	private static String convertTableToXML(List<List<String>> arrTable){
		// Each table row becomes a <row> with one <value> per cell, the first row holding the
		// headings. JDOM escapes the text when writing, and the pretty format indents the output.
		Element elemData = new Element("data");
		for(List<String> arrRow : arrTable){
			Element elemRow = new Element("row");
			for(String strValue : arrRow)
				elemRow.addContent(new Element("value").setText(strValue));
			elemData.addContent(elemRow);
		}
		XMLOutputter xmlOutput = new XMLOutputter();
		xmlOutput.setFormat(Format.getPrettyFormat());
		return xmlOutput.outputString(new org.jdom.Document(elemData));
	}

	private static List<List<String>> convertXMLToTable(String strXML) throws JDOMException, IOException{
		SAXBuilder objSAXBuilder = new SAXBuilder();
		objSAXBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
		List<List<String>> arrTable = new ArrayList<List<String>>();
		// This reads back what convertTableToXML writes. Only <row> children of the root and
		// <value> children of each row count, and any other element is ignored.
		for(Object objRow : objSAXBuilder.build(new StringReader(strXML)).getRootElement().getChildren("row")){
			ArrayList<String> arrValues = new ArrayList<String>();
			for(Object objValue : ((Element)objRow).getChildren("value"))
				arrValues.add(((Element)objValue).getText());
			arrTable.add(arrValues);
		}
		return arrTable;
	}

	private static File getUserDataDirectory(String strUserName){
		File fiUserDataDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Data/" + strUserName);
		// The directory is created on every call, so writers never meet a missing one. mkdirs does
		// nothing when it already exists.
		fiUserDataDirectory.mkdirs();
		return fiUserDataDirectory;
	}

	private static String readExportedDataFile(String strFileNameWithExtension, String strUserName) throws IOException{
		// The file is read as UTF-8, the charset writeExportedDataToAFile writes.
		return new String(Files.readAllBytes(new File(getUserDataDirectory(strUserName), strFileNameWithExtension).toPath()), "UTF-8");
	}

	//The name of the data file of a grid report (User Based, Chargeback or Expiration)
	private String getNameOfDataFile(String strMetric){
		// Without a definition, "User Based" at time 1420070400000 gives "User
		// Based_1420070400000". With the definition "Weekly", it gives "Weekly_User
		// Based&1420070400000".
		return (null == strReportDefinitionName) ? strMetric + "_" + iTimeInMS : strReportDefinitionName + "_" + strMetric + "&" + iTimeInMS;
	}

	//The following method copies the data file of a report
	public void copyFile(Logger logger, String strSourceFile, String strTargetFile) throws IOException{
		logger.debug("Copying the file " + strSourceFile + " to " + strTargetFile);
		// REPLACE_EXISTING lets a copy overwrite an earlier file of the same name. Without it,
		// Files.copy throws FileAlreadyExistsException.
		Files.copy(new File(strSourceFile).toPath(), new File(strTargetFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	//The following method copies the chart image of a report
	public void copyImageFile(Logger logger, String strSourceImage, String strTargetImage) throws IOException{
		logger.debug("Copying the image " + strSourceImage + " to " + strTargetImage);
		// The image is decoded and written again as PNG whatever its source format. ImageIO.read
		// returns null for a file that no reader accepts, and the write then throws
		// IllegalArgumentException rather than IOException.
		ImageIO.write(ImageIO.read(new File(strSourceImage)), "png", new File(strTargetImage));
	}

	//*********************************************************************** User Based and Chargeback Data **********************************************************************************//

	//The following method sums the hourly license usage of every user, host, product and license type into the usage of each day, writes it as the report's data file and returns it
	public String setupUserBasedData(String strSparqlResults, String strUserName) throws JDOMException, IOException{
		SAXBuilder objSAXBuilder = new SAXBuilder();
		objSAXBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
		org.jdom.Document objDocument = objSAXBuilder.build(new StringReader(strSparqlResults));
		// In a SPARQL XML result the root's second child is <results>, after <head>.
		Element elemResults = (Element)objDocument.getRootElement().getChildren().get(1);
		Map<String, Element> mapLicenseHoursOfTheDays = new LinkedHashMap<String, Element>();
		// The loop walks a copy of the list, because detaching a duplicate result changes JDOM's
		// live list of children and would break the iteration.
		for(Object objResult : new ArrayList<Object>(elemResults.getChildren())){
			// Bindings are found by name. Each binding's first child is its literal, kept as an
			// element so that its text can be changed in place.
			Map<String, Element> mapLiterals = new HashMap<String, Element>();
			for(Object objBinding : ((Element)objResult).getChildren())
				mapLiterals.put(((Element)objBinding).getAttributeValue("name"), (Element)((Element)objBinding).getChildren().get(0));
			//The query of a duration within one day gives no start time; its usage is all of that day
			Element elemTime = mapLiterals.get("startDateTime");
			if(null != elemTime){
				// A dateTime such as 2015-01-05T10:00:00Z keeps its first 10 characters,
				// 2015-01-05. It is relabelled as xsd:date, so all the hours of one day share a
				// key.
				elemTime.setText(elemTime.getText().substring(0, 10));
				elemTime.setAttribute("datatype", "http://www.w3.org/2001/XMLSchema#date");
			}
			// The key joins user, host, product, license type and day with "\n", so neighbouring
			// fields cannot run together. Every result must bind username, host, product,
			// licenseType and licensehour.
			String strKey = mapLiterals.get("username").getText() + "\n" + mapLiterals.get("host").getText() + "\n" + mapLiterals.get("product").getText() + "\n" + mapLiterals.get("licenseType").getText() + "\n" + ((null == elemTime) ? "" : elemTime.getText());
			Element elemLicenseHours = mapLicenseHoursOfTheDays.get(strKey);
			// The first result of a key stays in the document and collects the sum, while later
			// ones add to it and are removed. Hours of 2.5 and 1 give 3.5. The text is rewritten
			// by String.valueOf, so a sum of 3 appears as 3.0.
			if(null == elemLicenseHours)
				mapLicenseHoursOfTheDays.put(strKey, mapLiterals.get("licensehour"));
			else{
				elemLicenseHours.setText(String.valueOf(Double.parseDouble(elemLicenseHours.getText()) + Double.parseDouble(mapLiterals.get("licensehour").getText())));
				((Element)objResult).detach();
			}
		}
		// The merged document is both written as the report's data file and returned, so both hold
		// the same text.
		String strUserBasedData = new XMLOutputter(Format.getPrettyFormat()).outputString(objDocument);
		writeExportedDataToAFile(logger, strUserBasedData, getNameOfDataFile("User Based"), "xml", strUserName);
		return strUserBasedData;
	}//End of the method to set up the daily user based data

	//The following method adds the rate and the cost of each usage (from the global cost settings) to the hourly user usage data, writes it as the report's data file and returns it
	public String setupChargebackData(String strSparqlResults, String strUserName) throws IOException{
		String strChargebackData = GenerateCostReport.addCostDetailsToUserData(GenerateCostReport.getXMLDataOfCostSettings(), strSparqlResults);
		writeExportedDataToAFile(logger, strChargebackData, getNameOfDataFile("Chargeback"), "xml", strUserName);
		return strChargebackData;
	}//End of the method to set up the chargeback data

	//The following method puts the rate of each product and license type of the global cost settings into the given map (the key is the product followed by the license type), and their currency under "Currency"
	public void getProductCosts(Map<String, String[]> mapProductCosts){
		try{
			SAXBuilder objSAXBuilder = new SAXBuilder();
			objSAXBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
			Element elemCosts = objSAXBuilder.build(new File(RuntimeParams.getInstance().getServerPath() + "Reports/Global_Settings_Costs.xml")).getRootElement();
			Element elemProducts = elemCosts.getChild("products");
			List listNames = elemProducts.getChildren("name");
			// name, license_type and rate are parallel lists, where the i-th of each belongs
			// together, so the file must keep them in the same order and number. The key joins
			// product and type with no separator: "ProdA" and "Tokens" give "ProdATokens".
			for(int i=0; i<listNames.size(); i++)
				mapProductCosts.put(((Element)listNames.get(i)).getText() + ((Element)elemProducts.getChildren("license_type").get(i)).getText(), new String[]{((Element)elemProducts.getChildren("rate").get(i)).getText()});
			// "Currency" shares the map with the product keys, so a product whose joined key is
			// "Currency" would be replaced by it.
			mapProductCosts.put("Currency", new String[]{elemCosts.getChildText("currency")});
		}
		catch(Exception e){
			// Any failure, such as a missing file or fewer rate elements than names, is logged and
			// leaves the entries already added.
			logger.error("RCL_ADMIN_ERROR", e);
		}
	}//End of the method to read the product costs

	//*********************************************************************** License Server Names **********************************************************************************//

	//The following method replaces in the response the name under which each managed license server reports (its host and agent port) with the name given to it on the administration console
	public String ReplaceServerNames(String strResponse, int iOption){
		try{
			JSONArray arrServers = new LicenseServersManagementService().readAllLicenseServersInformation();
			// A server with a "Nodes" array is replaced under each node's host and port. Any other
			// server is treated as a single node of itself.
			for(int i=0; i<arrServers.length(); i++){
				//A redundant server reports through each of its nodes
				JSONArray arrNodes = arrServers.getJSONObject(i).has("Nodes") ? arrServers.getJSONObject(i).getJSONArray("Nodes") : new JSONArray().put(arrServers.getJSONObject(i));
				// Only text that fills a whole element, between ">" and "<", is replaced, so
				// host_port inside a longer value stays. >host1_4380< becomes the console name.
				// The name is XML-escaped because it lands in element text, so "A & B" becomes "A
				// &amp; B".
				for(int j=0; j<arrNodes.length(); j++)
					strResponse = strResponse.replace(">" + arrNodes.getJSONObject(j).get("ServerHost") + "_" + arrNodes.getJSONObject(j).get("AgentPort") + "<", ">" + StringEscapeUtils.escapeXml10(arrNodes.getJSONObject(j).getString("ServerName")) + "<");
			}
		}
		catch(FileNotFoundException objFileNotFoundEx){
			// When the list of servers cannot be read, the response is returned unchanged.
			logger.error("The list of the managed license servers has not been found.");
		}
		catch(JSONException e){
			logger.error("RCL_ADMIN_ERROR", e);
		}
		return strResponse;
	}//End of the method to replace the server names

	//The following method points the saved and scheduled report definitions at the agent port through which the license servers of the given host now report: a server address naming the host alone, with no port, becomes <host>_<port>
	public void UpgradeReportDefinitions(String strAgentHostName, String strAgentPortNumber){
		logger.info(ConstantsForReporting.strUpgradingReportDefinitions);
		logger.info(ConstantsForReporting.strAgentHostnameToWorkWith + strAgentHostName);
		logger.info(ConstantsForReporting.strAgentPortNumberToWorkWith + strAgentPortNumber);
		for(String strDirectory : new String[]{"Reports/Queries", "Reports/Schedules"}){
			File[] arrUserDirectories = new File(RuntimeParams.getInstance().getServerPath() + strDirectory).listFiles();
			// listFiles returns null for a missing path or a plain file, hence the null checks at
			// both levels.
			for(int i=0; null != arrUserDirectories && i<arrUserDirectories.length; i++){
				File[] arrDefinitions = arrUserDirectories[i].listFiles();
				for(int j=0; null != arrDefinitions && j<arrDefinitions.length; j++){
					try{
						SAXBuilder objSAXBuilder = new SAXBuilder();
						objSAXBuilder.setEntityResolver(new IgnoreExternalEntitiesInXML());
						org.jdom.Document objDocument = objSAXBuilder.build(arrDefinitions[j]);
						Element elemServers = objDocument.getRootElement().getChild("servers");
						boolean bUpgraded = false;
						for(Object objAddress : (null == elemServers) ? new ArrayList<Object>() : elemServers.getChildren("address")){
							Element elemAddress = (Element)objAddress;
							// Only an address equal to the bare host name is changed. One that
							// already holds a port, such as host_4380, differs, so running the
							// method again changes nothing.
							if(elemAddress.getText().equals(strAgentHostName)){
								elemAddress.setText(strAgentHostName + "_" + strAgentPortNumber);
								bUpgraded = true;
							}
						}
						// A definition is rewritten only when an address changed, so the other
						// files keep their bytes.
						if(bUpgraded){
							OutputStreamWriter oswWriter = new OutputStreamWriter(new FileOutputStream(arrDefinitions[j]), "UTF-8");
							new XMLOutputter(Format.getPrettyFormat()).output(objDocument, oswWriter);
							oswWriter.close();
						}
					}
					catch(Exception e){
						// A definition that fails to parse or to write is logged, and the
						// remaining ones are still processed.
						logger.error("RCL_ADMIN_ERROR", e);
					}
				}
			}
		}
		logger.info(ConstantsForReporting.strReportDefinitionsUpgraded);
	}//End of the method to upgrade the report definitions

	//*********************************************************************** Schedules **********************************************************************************//

	//The following method works out the next run of a schedule after the given time (0 for a new schedule) and after the current time. The run is a whole UTC hour in milliseconds, or -1 when none falls within the lifetime.
	//The lifetime dates (MM/dd/yyyy/HH:mm) are in the user's time, whose offset (UTC - local) is given in hours; every run falls at the time of day of the lifetime's start. The frequency type and category, with the options, give the runs:
	//type 1 every n (option 0) hours (category 1) or days (category 2); type 2 every n (option 0) weeks on the day of the week (option 1, 0 = Sunday);
	//type 3 every n months on the w-th (option 0) day of the week (option 1) with n = option 2 (category 1), or on the day of the month (option 0) with n = option 1 (category 2);
	//type 4 every year on the w-th (option 0) day of the week (option 1) of the month (option 2, 1 = January) (category 1), or every n (option 1) years on the day of the year (option 0) (category 2).
	public static long calculateNextScheduleRunTime(Logger logger, String strLifetimeStartDate, String strLifetimeEndDate, String strFrequencyType, String strFrequencyCategory, ArrayList<String> strarrListOfFrequencyOptions, String strOffset, long lLastRunTimeInMS) throws java.text.ParseException{
		// Both lifetime dates are read with one pattern fixed to UTC, so parsing never depends on
		// the server's own zone.
		SimpleDateFormat objFormat = new SimpleDateFormat("MM/dd/yyyy/HH:mm");
		objFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The offset is in hours as UTC minus local and may be fractional. "5.5" gives 5.5 ×
		// 3,600,000 = 19,800,000 ms, and "-1" gives -3,600,000 ms. The cast to long drops any part
		// below a millisecond.
		long lOffsetInMS = (long)(Float.parseFloat(strOffset) * 60 * 60 * 1000);
		Calendar clStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The lifetime start is parsed as if it were UTC, so clStart holds the user's own clock
		// time. The calendar steps below then count the user's days, weeks and months. The offset
		// is added only when a run is turned into a real instant.
		clStart.setTime(objFormat.parse(strLifetimeStartDate));
		// Local clock time plus (UTC - local) gives UTC. A start at 08:00 for a user whose offset
		// is 5 becomes 13:00 UTC.
		long lStartInMS = clStart.getTimeInMillis() + lOffsetInMS;
		long lEndInMS = objFormat.parse(strLifetimeEndDate).getTime() + lOffsetInMS;
		// A run must come after both the last run and the present moment. A schedule whose runs
		// were missed while the server was down therefore resumes with its next future run and
		// does not replay the old ones.
		long lAfterInMS = Math.max(lLastRunTimeInMS, System.currentTimeMillis());
		int iType = Integer.parseInt(strFrequencyType);
		int iCategory = Integer.parseInt(strFrequencyCategory);
		// Every option must be an integer string. Integer.parseInt throws NumberFormatException on
		// anything else, and unlike ParseException it is not declared by the method.
		int[] arrOptions = new int[strarrListOfFrequencyOptions.size()];
		for(int i=0; i<arrOptions.length; i++)
			arrOptions[i] = Integer.parseInt(strarrListOfFrequencyOptions.get(i));
		logger.debug("The lifetime of the schedule in UTC is :- " + lStartInMS + " to " + lEndInMS);

		// Each pass builds the k-th run afresh from the start instead of stepping from the run
		// before it. A clamped day, such as the 31st becoming the 30th, therefore never carries
		// into later months. The loop ends only on a return: when a run passes the end of the
		// lifetime, or when a run falls inside the lifetime and after lAfterInMS.
		for(int k=0; ; k++){
			// The clone leaves clStart unchanged for the next pass.
			Calendar clRun = (Calendar)clStart.clone();
			switch(iType){
			case 1:
				// Type 1 steps by k × n hours or days. With n = 6 and category 1, runs fall 0, 6,
				// 12, ... hours after the start.
				clRun.add((1 == iCategory) ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, k * arrOptions[0]);
				break;
			case 2:
				// Calendar.DAY_OF_WEEK counts 1 = Sunday, so option 1 + 1 maps the option's 0 =
				// Sunday onto it. (target - current + 7) % 7 gives the 0 to 6 days forward to the
				// first wanted weekday. A start on a Wednesday (4) that wants Monday (option 1,
				// target 2) moves (2 - 4 + 7) % 7 = 5 days. The run then moves k × 7 × n days
				// more.
				clRun.add(Calendar.DAY_OF_MONTH, (arrOptions[1] + 1 - clRun.get(Calendar.DAY_OF_WEEK) + 7) % 7 + k * 7 * arrOptions[0]);
				break;
			case 3:
				// Both the w-th weekday and the day of the month are counted from the 1st of the
				// target month, so the start's own day is dropped before months are added. Adding
				// months from the 1st also never clamps.
				clRun.set(Calendar.DAY_OF_MONTH, 1);
				clRun.add(Calendar.MONTH, k * arrOptions[(1 == iCategory) ? 2 : 1]);
				// From the 1st, the weekday formula finds the first wanted weekday, and (w - 1)
				// weeks are added. In a month that starts on a Tuesday (3), the 2nd Friday (w = 2,
				// option 5, target 6) is the 1st + 3 + 7 days, the 11th. The other category clamps
				// the day to the month's length, so day 31 gives April 30 and February 28 or 29.
				if(1 == iCategory)
					clRun.add(Calendar.DAY_OF_MONTH, (arrOptions[1] + 1 - clRun.get(Calendar.DAY_OF_WEEK) + 7) % 7 + (arrOptions[0] - 1) * 7);
				else
					clRun.set(Calendar.DAY_OF_MONTH, Math.min(arrOptions[0], clRun.getActualMaximum(Calendar.DAY_OF_MONTH)));
				break;
			case 4:
				// The year is added while the date is on the 1st, and only then is the month set,
				// so neither step clamps a day. The w-th weekday of that month is then found as in
				// type 3. With w = 1, weekday 4 and month 11, this is the first Thursday of
				// November of each year.
				if(1 == iCategory){
					clRun.set(Calendar.DAY_OF_MONTH, 1);
					clRun.add(Calendar.YEAR, k);
					clRun.set(Calendar.MONTH, arrOptions[2] - 1);
					clRun.add(Calendar.DAY_OF_MONTH, (arrOptions[1] + 1 - clRun.get(Calendar.DAY_OF_WEEK) + 7) % 7 + (arrOptions[0] - 1) * 7);
				}
				else{
					// Adding k × n years keeps the start's month and day, and DAY_OF_YEAR then
					// replaces both. Day 60 is March 1 in a common year and February 29 in a leap
					// year.
					clRun.add(Calendar.YEAR, k * arrOptions[1]);
					clRun.set(Calendar.DAY_OF_YEAR, arrOptions[0]);
				}
				break;
			default:
				// An unknown frequency type has no runs and gets the same answer as a schedule
				// whose lifetime has ended.
				return(-1);
			}
			//The run is taken to the next whole UTC hour, the only times at which the scheduler runs the reports
			long lRunInMS = (clRun.getTimeInMillis() + lOffsetInMS + 60 * 60 * 1000 - 1) / (60 * 60 * 1000) * (60 * 60 * 1000);
			// Runs grow with k, so once one passes the lifetime's end no later one can fit, and -1
			// means the schedule has no runs left.
			if(lRunInMS > lEndInMS)
				return(-1);
			// A run that falls before the lifetime's start is skipped, and the loop goes on to k +
			// 1. This happens, for example, when the w-th weekday of the first month comes before
			// the start's day.
			if(lRunInMS >= lStartInMS && lRunInMS > lAfterInMS)
				return(lRunInMS);
		}
	}//End of the method to calculate the next run time of a schedule

	//The following method works out the end date (MM/dd/yyyy/HH:mm, UTC) of a relative data duration: so many (hops) Hours, Days, Weeks, Months or Years (span) before the run of the report
	public String calculateEffectiveEndDate(long lRunTimeInMS, String strSpan, String strHops){
		// The run time is taken as a UTC instant, so the end keeps the run's hour. A run at 05:00
		// UTC with "Hours" and "2" ends at 03:00 UTC.
		Calendar clDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		clDate.setTimeInMillis(lRunTimeInMS);
		return countBack(clDate, strSpan, strHops);
	}

	//The following method works out the start date (MM/dd/yyyy/HH:mm, UTC) of a relative data duration: so many (hops) spans before the beginning of the user's current day, the user's offset (UTC - local) being given in hours
	public String calculateEffectiveStartDate(String strSpan, String strHops, String strOffset){
		long lOffsetInMS = (long)(Float.parseFloat(strOffset) * 60 * 60 * 1000);
		Calendar clDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Subtracting the offset moves the clock to the user's local time, so clearing the fields
		// gives the user's midnight, and adding the offset back turns that midnight into UTC. With
		// offset 5 at 03:00 UTC on March 2, the user's clock reads 22:00 on March 1, so midnight
		// is March 1 00:00 local, which is 05:00 UTC on March 1. "Days" with "7" then gives
		// 02/22/yyyy/05:00 in a common year.
		clDate.setTimeInMillis(System.currentTimeMillis() - lOffsetInMS);
		clDate.set(Calendar.HOUR_OF_DAY, 0);
		clDate.set(Calendar.MINUTE, 0);
		clDate.set(Calendar.SECOND, 0);
		clDate.set(Calendar.MILLISECOND, 0);
		clDate.setTimeInMillis(clDate.getTimeInMillis() + lOffsetInMS);
		return countBack(clDate, strSpan, strHops);
	}

	private static String countBack(Calendar clDate, String strSpan, String strHops){
		int[] arrFields = {Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
		// The span must be one of the five names, matched exactly. Its position in that list picks
		// the Calendar field from the array above, so the two lists must stay in the same order.
		// "Days" with "3" on January 2 at 10:00 gives December 30 at 10:00, with the year carried
		// back by Calendar.
		clDate.add(arrFields[Arrays.asList("Hours", "Days", "Weeks", "Months", "Years").indexOf(strSpan)], -Integer.parseInt(strHops));
		// The result uses the same pattern and UTC zone that calculateNextScheduleRunTime reads,
		// so the dates can be handed back and forth.
		SimpleDateFormat objFormat = new SimpleDateFormat("MM/dd/yyyy/HH:mm");
		objFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return objFormat.format(clDate.getTime());
	}

	//Intent: The following method is used to calculate the current user's name and provide the same back to the caller
	//Prerequisites: HTTP Request and Response should be supplied.
	//Parameters: HTTP Request and Response
	//Return: The current user's name
	//Assumptions: None
	public String getUserName(HttpRequest req, HttpResponse res){
		try{
			// This makes two GETs. The CurrentUser service's body is the current user's resource
			// URI, and that resource, read as RDF, gives the foaf:name. Any failure leaves
			// strUserName as it was, which is null on a fresh instance.
			logger.trace("Entering the method"); 
			//First retrieve the user URL
			//Getting resource URI
			String strURI = Discovery.getHelperForAppGroup()
					.getService("http://jazz.net/xmlns/foundation/1.0/CurrentUser", null)
					.getProperty("http://jazz.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI(); 
			HttpGet gt = new HttpGet(strURI); 
			gt.addHeader("Accept","application/rdf+xml"); 
			// The client comes from the request's "httpClient" parameter, so the request must
			// carry it.
			JazzHttpClient jazzHttpClient = (JazzHttpClient) req.getParams().getParameter("httpClient"); 
			HttpClient httpClient = jazzHttpClient; 
			HttpResponse userRes = httpClient.execute(gt, ThreadContext.get()); 
			int statusCode = userRes.getStatusLine().getStatusCode(); 
			if (statusCode != HttpStatus.SC_OK) { 
				ErrorUtils.handleErrorResponse(userRes, null); 
			} 
			if(userRes.getEntity() == null){
				ErrorUtils.internalError(req, res,  "Unexpected response from JTS"); 
			}
			String contextURI = EntityUtils.toString(userRes.getEntity()); 

			//Now getting the user resource URI
			gt = new HttpGet(contextURI); 
			userRes = httpClient.execute(gt, ThreadContext.get()); 
			statusCode = userRes.getStatusLine().getStatusCode(); 
			if (statusCode != HttpStatus.SC_OK) { 
				ErrorUtils.handleErrorResponse(userRes, null); 
			} 
			if(userRes.getEntity() == null) {
				ErrorUtils.internalError(req, res, "User resource is empty"); 
			}
			RDFEntity rdfEntity = new RDFEntity(userRes.getEntity()); 
			Model rdfModel = rdfEntity.getModel(); 
			if(rdfModel != null){
				Resource userRsc = rdfModel.getResource(contextURI); 
				Property prop = rdfModel.getProperty("http://xmlns.com/foaf/0.1/name"); 
				if(userRsc != null && prop != null){
					strUserName = userRsc.getProperty(prop).getString();
				}//End of finding current user
			}
		} catch (Exception e){ 
		} 
		logger.trace("Leaving the method"); 
		return strUserName;
	}//End of the method to calculate the current user's name

	//This method is used to validate the incoming parameters to the createReportSchedule method to determine all the dates between the start date and end date and in the specified intervals
	public void calculateReportScheduleAndUpdateGlobalSchedule(String strScheduledReportName, String strTime, String strUserCount, String strRequester, String strPath, String strStatus, String strStartDate, String strEndDate, String strFrequency, String strCategory, String strReportType, ArrayList<String> objValues){

		// This lists the run times between the start and end dates in the server's default zone
		// and records them in the hourly schedule files. Any failure, such as an unparsable date
		// or option, ends the method without touching the files.
		try{
			logger.trace("Entering the method"); 
			//Let me construct the start date and end date by picking up the month, year and date
			Date objStartDate = new Date(strStartDate);
			logger.trace("The start date received from the caller is :- ." + objStartDate.toString());
			long lStartDateInTimeMillis = objStartDate.getTime();
			Date objEndDate = new Date(strEndDate);
			logger.trace("The end date received from the caller is :- ." + objEndDate.toString());
			// The end moves to 23:59 of its day, so runs on the end day still fall inside.
			objEndDate = new Date(objEndDate.getYear(), objEndDate.getMonth(), objEndDate.getDate(), 23, 59, 0);
			logger.trace("The end date till the end of that day is :- ." + objEndDate.toString());
			long lEndDateInTimeMillis = objEndDate.getTime();
			int iFrequency = new Integer(strFrequency).intValue();
			logger.trace("The frequency type from the caller is :- ." + iFrequency);
			int iCategory = new Integer(strCategory).intValue();
			logger.trace("The frequency category from the caller is :- ." + iCategory);
			int iHour = 0;
			long lMillis = 0;

			//Getting the current time to adjust the start date in case it is older than the current time
			Calendar calendarObject = Calendar.getInstance();
			// The start is at least the next whole hour from now: at 14:20, the earliest run is
			// 15:00.
			iHour = calendarObject.get(Calendar.HOUR_OF_DAY);
			//The following step is take to make sure that the time for the scheduling is always for a full hour
			if(23 < iHour){
				calendarObject.set(Calendar.DAY_OF_MONTH, calendarObject.get(Calendar.DAY_OF_MONTH) + 1);
				calendarObject.set(Calendar.HOUR_OF_DAY, 0);
			}//End of the current hour is at max
			else{
				calendarObject.set(Calendar.HOUR_OF_DAY, iHour + 1);
			}//End of the current hour is not yet at max
			calendarObject.set(Calendar.MINUTE, 0);
			calendarObject.set(Calendar.SECOND, 0);
			calendarObject.set(Calendar.MILLISECOND, 0);

			logger.trace("The current time rounded to the nearest hour is :- ." + calendarObject.getTime().toLocaleString());
			long lCurrentTimeInMilis = calendarObject.getTimeInMillis();
			//Now compare the time calculated based on the rounded hour with that of the time already present in the start date
			if(lStartDateInTimeMillis < lCurrentTimeInMilis)
				lStartDateInTimeMillis = lCurrentTimeInMilis;
			//The list of Long which is used to accumulate the dates
			ArrayList<Long> arrListOfTimes = new ArrayList<Long>();

			//Verify that the Frequency radio box is checked and correspondingly calculate the frequency in milliseconds
			switch(iFrequency){
			case 1: // Hours or days
				//Let me see if the frequency is hourly or daily
				int iDenominator = new Integer(objValues.get(0)).intValue();
				// Every n hours is n × 3,600,000 ms, and every n days is n × 86,400,000 ms. Runs
				// are the start, start + step and so on, up to and including the end.
				if(1 == iCategory)//Hourly executions
					lMillis = 60 * 60 * 1000L * iDenominator;
				else//Daily executions
					lMillis = 60 * 60 * 1000L * 24 * iDenominator; 
				logger.debug("Frequency is :- " + lMillis);
				while(lStartDateInTimeMillis <= lEndDateInTimeMillis){
					logger.debug("Next Date :- " + new Date(lStartDateInTimeMillis).toLocaleString());
					arrListOfTimes.add(lStartDateInTimeMillis);
					//Need to calculate the new Date based on the frequency
					lStartDateInTimeMillis += lMillis;
				}//End of repeating the report generation dates from the start date to the end date in the specified frequency
				break;
			case 2: //Day of the week
				iDenominator = new Integer(objValues.get(0)).intValue();
				int iNumerator = new Integer(objValues.get(1)).intValue();
				//Let me search for the correct date based on the start date and the day of the week got from the tab which I am parsing
				int iDayOfTheWeekFromNumerator = new Date(lStartDateInTimeMillis).getDay(); 
				if(iNumerator < iDayOfTheWeekFromNumerator){
					lStartDateInTimeMillis += 24 * 60 * 60 * 1000L * (7 - iDayOfTheWeekFromNumerator + iNumerator);
				}

				// Every n weeks is n × 604,800,000 ms.
				lMillis = 7 * 24 * 60 * 60 * 1000L * iDenominator;
				logger.debug("Frequency is :- " + lMillis);
				while(lStartDateInTimeMillis <= lEndDateInTimeMillis){
					logger.debug("Next Date :- " + new Date(lStartDateInTimeMillis).toLocaleString());
					arrListOfTimes.add(lStartDateInTimeMillis);
					//Need to calculate the new Date based on the frequency
					lStartDateInTimeMillis += lMillis; 
				}//End of repeating the report generation dates from the start date to the end date in the specified frequency
				break;
			case 3: // Month
				if(1 == iCategory){//The "x" day of the "x" week of every "x" Month(s)
					int iWeekNumber = new Integer(objValues.get(0)).intValue();
					int iDayOfTheWeek = new Integer(objValues.get(1)).intValue();
					int iNumberOfMonths = new Integer(objValues.get(2)).intValue();
					int iNumberOfDays;
					// The frequency stored for monthly runs is a nominal 31 days. The runs
					// themselves come from calendar dates.
					lMillis = 31 * 24 * 60 * 60 * 1000L;
					//Let me first get the first day of the month based on the start date
					logger.debug("Frequency is :- " + lMillis);
					Date objFirstDayOfTheMonthForStartDate = new Date(objStartDate.getYear(), objStartDate.getMonth(), 1, iHour + 1, 0, 0);
					int iTemp = objFirstDayOfTheMonthForStartDate.getDay();
					if(iTemp < iDayOfTheWeek){
						iNumberOfDays = iDayOfTheWeek - iTemp + 1;
					}
					else if(iTemp == iDayOfTheWeek){
						iNumberOfDays = 1;
					}
					else{
						iNumberOfDays = 7 - iTemp + iDayOfTheWeek + 1;
					}
					//Now the iNumberofDays has the exact date of the week for the first month of start date
					//Let me just create that Date and know the time pretty well
					Date objNewDate = new Date(objFirstDayOfTheMonthForStartDate.getYear(), objStartDate.getMonth(), iNumberOfDays + (iWeekNumber - 1) * 7, iHour + 1, 0, 0);

					//Now here an assumption is made that no one is interested in scheduling a report generation for the same date
					if(lStartDateInTimeMillis < objNewDate.getTime()){
						lStartDateInTimeMillis = objNewDate.getTime();
						arrListOfTimes.add(lStartDateInTimeMillis);
					}//End of start date not already half-way
					while(lStartDateInTimeMillis <= lEndDateInTimeMillis){
						logger.debug("Next Date :- " + new Date(lStartDateInTimeMillis).toLocaleString());
						arrListOfTimes.add(lStartDateInTimeMillis);
						//Now calculatethe next date. 
						int iStartYear = objNewDate.getYear();
						if(11 < objNewDate.getMonth() + iNumberOfMonths)
							iStartYear++;
						objFirstDayOfTheMonthForStartDate = new Date(iStartYear, objNewDate.getMonth() + iNumberOfMonths, 1, iHour + 1, 0, 0);
						//Now calculating the required number of days so as to arrive at the first day of the week
						iTemp = objFirstDayOfTheMonthForStartDate.getDay();
						if(iTemp < iDayOfTheWeek){
							iNumberOfDays = 7 - iDayOfTheWeek;
						}
						else if(iTemp == iDayOfTheWeek){
							iNumberOfDays = 1;
						}
						else{
							iNumberOfDays = 7 - iTemp + iDayOfTheWeek + 1;
						}
						//Let me just create that Date and know the time pretty well
						objNewDate = new Date(iStartYear, objFirstDayOfTheMonthForStartDate.getMonth() + iNumberOfMonths, iNumberOfDays + (iWeekNumber - 1) * 7, iHour + 1, 0, 0);
						lStartDateInTimeMillis = objNewDate.getTime();
					}//End of iterating from the start date to end date till the counting reaches the frequency specified
				}//End of category 1
				else if(2 == iCategory){//Day x of every x month(s)
					int iDayOfTheMonth = new Integer(objValues.get(0)).intValue();
					int iNumberOfMonths = new Integer(objValues.get(1)).intValue();
					lMillis = 31 * 24 * 60 * 60 * 1000L * iNumberOfMonths;
					logger.debug("Frequency is :- " + lMillis);
					//The following code is used to make sure that if the start date is over and it is in the current month, population of the first date should be done.
					Date objStartDateForCategory2 = new Date(objStartDate.getYear(), objStartDate.getMonth() + iNumberOfMonths, iDayOfTheMonth, iHour + 1, 0, 0);
					//Now here an assumption is made that no one is interested in scheduling a report generation for the same date
					if(lStartDateInTimeMillis < objStartDateForCategory2.getTime()){
						lStartDateInTimeMillis = objStartDateForCategory2.getTime();
						arrListOfTimes.add(lStartDateInTimeMillis);
					}//End of start date not already half-way
					while(lStartDateInTimeMillis <= lEndDateInTimeMillis){
						//Only the required number of months needs to be added to the day of the month
						objStartDateForCategory2 = new Date(objStartDateForCategory2.getYear(), objStartDateForCategory2.getMonth() + iNumberOfMonths, iDayOfTheMonth, iHour + 1, 0, 0);
						logger.debug("Next Date :- " + new Date(lStartDateInTimeMillis).toLocaleString());
						arrListOfTimes.add(lStartDateInTimeMillis);
						//Need to calculate the new Date based on the frequency
						lStartDateInTimeMillis = objStartDateForCategory2.getTime();
					}//End of repeating the report generation dates from the start date to the end date in the specified frequency
				}//End of category 2 for Month frequency
				break;
			case 4: //Year
				if(1 == iCategory){//The "x" day of the "x" week of the "x" month
					int iWeekNumber = new Integer(objValues.get(0)).intValue();
					int iDayOfTheWeek = new Integer(objValues.get(1)).intValue();
					int iMonth = new Integer(objValues.get(2)).intValue();
					int iNumberOfDays;

					// The frequency stored for yearly runs is a nominal 365 days.
					lMillis = 365 * 24 * 60 * 60 * 1000L;
					logger.debug("Frequency is :- " + lMillis);

					Date objFirstDayOfTheMonthForStartDate = new Date(objStartDate.getYear(), iMonth - 1, 1, iHour + 1, 0, 0);
					int iTemp = objFirstDayOfTheMonthForStartDate.getDay();
					if(iTemp < iDayOfTheWeek){
						iNumberOfDays = 7 - iDayOfTheWeek;
					}
					else if(iTemp == iDayOfTheWeek){
						iNumberOfDays = 1;
					}
					else{
						iNumberOfDays = 7 - iTemp + iDayOfTheWeek + 1;
					}
					//Let me just create that Date and know the time pretty well
					Date objNewDate = new Date(objFirstDayOfTheMonthForStartDate.getYear(), iMonth - 1, iNumberOfDays + (iWeekNumber - 1) * 7, iHour + 1, 0, 0);

					//Now here an assumption is made that no one is interested in scheduling a report generation for the same date
					int iTempForCalculation = 0;
					if(lStartDateInTimeMillis < objNewDate.getTime()){
						lStartDateInTimeMillis = objNewDate.getTime();
						arrListOfTimes.add(lStartDateInTimeMillis);
					}//End of start date not already half-way
					else{
						iTempForCalculation++;
					}
					while(lStartDateInTimeMillis <= lEndDateInTimeMillis){
						objNewDate = new Date(objNewDate.getYear() + iTempForCalculation, iMonth - 1, iNumberOfDays + (iWeekNumber - 1) * 7, iHour + 1, 0, 0);
						logger.debug("Next Date :- " + new Date(lStartDateInTimeMillis).toLocaleString());
						arrListOfTimes.add(lStartDateInTimeMillis);
						//Now calculatethe next date. 
						lStartDateInTimeMillis = objNewDate.getTime();
						iTempForCalculation++;
					}//End of iterating from the start date to end date till the counting reaches the frequency specified
				}//End of category 1
				else if(2 == iCategory){//Day x of every x year(s)
					int iDayOfTheYear = new Integer(objValues.get(0)).intValue();
					int iNumberOfYears = new Integer(objValues.get(1)).intValue();
					long lTemp = new Date(objStartDate.getYear(), 0, 1, iHour + 1, 0, 0).getTime();
					lMillis = 365 * 24 * 60 * 60 * 1000L * iNumberOfYears;
					logger.debug("Frequency is :- " + lMillis);
					Date objStartDateForCategory2 = new Date(lTemp + (iDayOfTheYear - 1) * 24 * 60 * 60 * 1000L);
					//Now here an assumption is made that no one is interested in scheduling a report generation for the same date
					if(lStartDateInTimeMillis < objStartDateForCategory2.getTime()){
						lStartDateInTimeMillis = objStartDateForCategory2.getTime();
						arrListOfTimes.add(lStartDateInTimeMillis);
					}//End of start date not already half-way
					while(lStartDateInTimeMillis <= lEndDateInTimeMillis){
						//Creating the new date by adding up the start year and number of years
						Date objDate = new Date(objStartDateForCategory2.getYear() + iNumberOfYears, 0, 1, iHour + 1, 0, 0);
						long lTemp1 = objDate.getTime();
						//Now adding the number of days to this long
						lTemp1 += (iDayOfTheYear - 1) * 24 * 60 * 60 * 1000L;
						objStartDateForCategory2 = new Date(lTemp1);
						logger.debug("Next Date :- " + new Date(lStartDateInTimeMillis).toLocaleString());
						arrListOfTimes.add(lStartDateInTimeMillis);
						//Need to calculate the new Date based on the frequency
						lStartDateInTimeMillis = objStartDateForCategory2.getTime();
					}//End of repeating the report generation dates from the start date to the end date in the specified frequency
				}//End of category 2
				break;
			default:
				break;
			}//End of Switch Case
			//Now go ahead and save the data in disk as an XML file
			updateHourlyGlobalSchedule(strRequester, strScheduledReportName, strTime, strUserCount, lMillis, strStatus, strPath, strReportType, arrListOfTimes);
		}//End of Try
		catch(Exception objException){
		}//End of Exception
	}//End of the method

	//The following method updates the schedule files of the given dates and creates the schedule files for the dates which do not have one yet
	private void updateHourlyGlobalSchedule(String strRequester, String strScheduledReportName, String strTime, String strUserCount, long lFrequency, String strStatus, String strPath, String strReportType, ArrayList<Long> objDatesOfHours){
		try{
			logger.trace("Entering the method"); 
			File objDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Schedules");
			objDirectory.mkdirs();
			// Schedule files are named Hourly_Report_List_<run time in ms>.xml, one per run. A
			// date matches any file whose name contains its number.
			File[] arrOfFiles = objDirectory.listFiles();
			//Need to take care of the case where the schedule file doesnt exist
			if(0 >= arrOfFiles.length || true == arrOfFiles[0].isDirectory()){
				//I need to create those many files, in which the date falls
				addFirstSetOfEntries(strRequester, strScheduledReportName, strTime, strUserCount, lFrequency, strStatus, strPath, strReportType, objDatesOfHours);
			}
			else{//In the else condition, I need to check if I can update the values in the appropriate files and also create new files if needed.
				ArrayList<Long> arrUnMatchedFilesNames = new ArrayList<Long>();
				boolean blFound = false;
				for(int g=0; g<objDatesOfHours.size(); g++){
					for(int h=0; h<arrOfFiles.length; h++){
						File objFile = arrOfFiles[h];
						if(false == objFile.isDirectory() && -1 != objFile.getName().indexOf(objDatesOfHours.get(g).toString())){
							blFound = true;
							//The file name contains the date I want, so let use it
							org.jdom.Document objDocument = null;
							SAXBuilder objSAXBuilder = new SAXBuilder();
							objDocument = objSAXBuilder.build(objFile);
							Element objRootElement = objDocument.getRootElement();
							List objChildren = null;
							objChildren = objRootElement.getChildren();
							boolean blUpdated = false;
							for (int i = 0; i < objChildren.size(); i++) {
								Element child = (Element) objChildren.get(i);
								// Within a file, an item is keyed by the report name alone. A
								// matching item is overwritten field by field, and otherwise a new
								// item is appended.
								if (child.getChild("name").getText().equals(strScheduledReportName)) {
									child.getChild("username").setText(strRequester);
									child.getChild("name").setText(strScheduledReportName);
									child.getChild("time").setText(strTime);
									child.getChild("metric").setText(strUserCount);
									child.getChild("enabled").setText(strStatus);
									child.getChild("frequency").setText(new Long(lFrequency).toString());
									child.getChild("path").setText(strPath);
									child.getChild("export_type").setText(strReportType);
									blUpdated = true;
									break;
								}
							}
							if (false == blUpdated){
								Element item = new Element("item");
								item.addContent(new Element("username").setText(strRequester));
								item.addContent(new Element("name").setText(strScheduledReportName));
								item.addContent(new Element("time").setText(strTime));
								item.addContent(new Element("metric").setText(strUserCount));
								item.addContent(new Element("enabled").setText(strStatus));
								item.addContent(new Element("frequency").setText(new Long(lFrequency).toString()));
								item.addContent(new Element("path").setText(strPath));
								item.addContent(new Element("export_type").setText(strReportType));
								// Adding at index size() puts the new item after all the existing
								// ones.
								objRootElement.addContent(objChildren.size(), item);
							}
							XMLOutputter xmlOutput = new XMLOutputter();
							// display nice nice
							xmlOutput.setFormat(Format.getPrettyFormat());
							FileWriter objFileWriter = new FileWriter(objFile.getAbsoluteFile());
							xmlOutput.output(objDocument, objFileWriter);
							objFileWriter.close();
						}//End of whether the name of the file contains the date needed or not
					}//End of parsing all files in the local directory
					//At this time, I know which all Xmls are not present in the local XML and which all are present. The elements or Schedules in those XMLs updated accordingly
					if (blFound == false){
						// Dates with no file of their own get a new file below.
						arrUnMatchedFilesNames.add(objDatesOfHours.get(g));
					}
					blFound = false;
				}//End of parsing the dates which I calculated

				if(0 < arrUnMatchedFilesNames.size())
					//For the dates without a schedule file, I will need to add first entries
					addFirstSetOfEntries(strRequester, strScheduledReportName, strTime, strUserCount, lFrequency, strStatus, strPath, strReportType, arrUnMatchedFilesNames);
			}//End of the directory having files condition
		}//End of Try
		catch(JDOMException e){
			logger.error("A JDOM error has occurred."); 
			logger.error(e.getMessage());
		}//End of JDOM Exception
		catch(IOException e){
			logger.error("An IO error has occurred."); 
			logger.error(e.getMessage());
		}//End of IO
		logger.trace("Leaving the method"); 
	}

	private void addFirstSetOfEntries(String strRequester, String strScheduledReportName, String strTime, String strUserCount, long lFrequency, String strStatus, String strPath, String strReportType, ArrayList<Long> objDatesOfHours){
		try{
			logger.trace("Entering the method");
			File objDirectory = new File(RuntimeParams.getInstance().getServerPath() + "Reports/Schedules");
			for(int x=0; x<objDatesOfHours.size(); x++){
				String strSchedulePath = "";
				// Each new file starts with a single item, and an existing file of the same name
				// is replaced.
				strSchedulePath = objDirectory.getCanonicalPath() + "/Hourly_Report_List_" + objDatesOfHours.get(x) + ".xml";
				org.jdom.Document document = null;
				Element root = new Element("schedule");
				document = new org.jdom.Document(root);
				document.setRootElement(root);
				Element item = new Element("item");
				item.addContent(new Element("username").setText(strRequester));
				item.addContent(new Element("name").setText(strScheduledReportName));
				item.addContent(new Element("time").setText(strTime));
				item.addContent(new Element("metric").setText(strUserCount));
				item.addContent(new Element("enabled").setText(strStatus));
				item.addContent(new Element("frequency").setText(new Long(lFrequency).toString()));
				item.addContent(new Element("path").setText(strPath));
				item.addContent(new Element("export_type").setText(strReportType));
				document.getRootElement().addContent(item);

				XMLOutputter xmlOutput = new XMLOutputter();
				// display nice nice
				xmlOutput.setFormat(Format.getPrettyFormat());
				FileWriter objFW = new FileWriter(strSchedulePath);
				xmlOutput.output(document, objFW);
				objFW.close();
			}//End of parsing the dates received from the caller
		}//End of try
		catch(IOException e){ 
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of IO
	}//End of the addFirstSetOfEntries

	//***********************************************************************Chart Image Creation**********************************************************************************//

	public int createChartImage(Utilities objUtilities, String strSparqlResults, String strUserName, String strMetric){

		//The metric of the report decides the kind of chart
		int iReportGenerationOption = Arrays.asList("Peak Usage", "Peak Denial", "Available Licenses", "Token Distribution").indexOf(strMetric) + 1;

		//The chart specification object
		JSONObject objSpecification = null;

		//First I need to get the specification based on the report for which the chart image has to be generated
		String strPathOfTheSpecification = getAbsoluteWebServerPath();
		// Metrics map to 1 Peak Usage, 2 Peak Denial, 3 Available Licenses and 4 Token
		// Distribution. Any other metric gives 0 and matches no case below. A missing chart type
		// is taken as Bar, and any other type picks the line template.
		if(null == strChartType) strChartType = "Bar";

		switch(iReportGenerationOption){
		case 1:
		case 2:
			if(strChartType.equals("Bar"))
				strPathOfTheSpecification += "/js/PeakUsage_Bar.json";
			else
				strPathOfTheSpecification += "/js/PeakUsage_Line.json";
			break;
		case 3:
			if(strChartType.equals("Bar"))
				strPathOfTheSpecification += "/js/AvailableLicenses_Bar.json";
			else
				strPathOfTheSpecification += "/js/AvailableLicenses_Line.json";
			break;
		case 4:
			strPathOfTheSpecification += "/js/TokenDistribution_Pie.json";
			break;
		}

		//Now initialize the specification with the specification template
		FileInputStream fis = null;
		StringBuffer sb = new StringBuffer();
		try {
			fis = new FileInputStream(strPathOfTheSpecification);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}//End of reading the template specification from a local file on the file system
			fis.close();
		} catch (IOException e) {
		}

		try {
			String strSpec = sb.toString();
			switch(iReportGenerationOption){
			case 1:
			case 2:
				// String.replace changes every occurrence of the word in the template, in keys and
				// values alike. The template's labels must therefore use these exact English
				// words, and no key may contain them.
				strSpec = strSpec.replace("Time",GetResourcesFromBundles.GetResource(objRequestLocale, "time"));
				strSpec = strSpec.replace("Products",GetResourcesFromBundles.GetResource(objRequestLocale, "products"));
				strSpec = strSpec.replace("Licenses",GetResourcesFromBundles.GetResource(objRequestLocale, "licenses"));
				break;
			case 3:
				strSpec = strSpec.replace("Servers",GetResourcesFromBundles.GetResource(objRequestLocale, "servers"));
				strSpec = strSpec.replace("Products",GetResourcesFromBundles.GetResource(objRequestLocale, "products"));
				strSpec = strSpec.replace("Licenses",GetResourcesFromBundles.GetResource(objRequestLocale, "licenses"));
				break;
			case 4:
				strSpec = strSpec.replace("Products",GetResourcesFromBundles.GetResource(objRequestLocale, "products"));
				strSpec = strSpec.replace("Tokens",GetResourcesFromBundles.GetResource(objRequestLocale, "tokens"));
				break;
			}
			objSpecification = new JSONObject(strSpec);
		} catch (JSONException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}

		//Now next I need to setup different views of the data based on the report for which the chart image has to be generated
		Document objDocument = null;
		try {
			objDocument = loadXMLFromString(strSparqlResults);
		} catch (Exception e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}
		// The return status is 0 when there is no data and no image, 1 when all the data is
		// charted, and 2 when more rows came than the chart holds.
		int iReturnStatus = 1;

		if(null == strAbsoluteWebServerPath)
			strAbsoluteWebServerPath = getAbsoluteWebServerPath();
		String strTargetFileName = strAbsoluteWebServerPath + File.separator + "images" + File.separator + "Reports";

		try{
			switch(iReportGenerationOption){
			case 1:
				// strFrequency must have been set by readConfiguration (options 1 or 2). "Hourly"
				// picks the hourly view, and any other value the daily one.
				if(strFrequency.equals("Hourly")){
					iReturnStatus = setupPeakHourlyData(objUtilities, objSpecification, objDocument);
					if(0 == iReturnStatus)
						return(0);
				}//End of the hourly frequency data
				else{//End of the else condition that chart data has to be a daily data
					iReturnStatus = setupPeakDailyData(objUtilities, objSpecification, objDocument);
					if(0 == iReturnStatus)
						return(0);
				}//End of the daily data interval time range
				break;
			case 2:
				if(strFrequency.equals("Hourly")){
					iReturnStatus = setupPeakHourlyData(objUtilities, objSpecification, objDocument);
					if(0 == iReturnStatus)
						return(0);
				}//End of the hourly frequency data
				else{//End of the else condition that chart data has to be a daily data
					iReturnStatus = setupPeakDailyData(objUtilities, objSpecification, objDocument);
					if(0 == iReturnStatus)
						return(0);
				}//End of the daily data interval time range
				break;
			case 3:
				iReturnStatus = setupAvailableLicensesData(objUtilities, objSpecification, objDocument);
				if(0 == iReturnStatus)
					return(0);
				break;
			case 4:
				iReturnStatus = setupTokenDistributionData(objUtilities, objSpecification, objDocument);
				if(0 == iReturnStatus)
					return(0);
				break;
			}//End of the report generation
			//The chart image and the data for its export are named after the report definition (if any), the metric and the time of the report
			String strNameOfExportFiles = (null == strReportDefinitionName ? "" : strReportDefinitionName + "_") + strMetric + "_" + objUtilities.iTimeInMS;
			// The exported data is the whole SPARQL result as a table, not cut to the rows the
			// chart shows.
			writeExportedDataToAFile(logger, new JSONArray(convertSparqlResultsToTable(strSparqlResults)).toString(), strNameOfExportFiles, "json", strUserName);
			strTargetFileName += "/" + strNameOfExportFiles + ".png";
			//Create the chart image file using the IVA libraries
			createChartImageAndWriteToDisk(objSpecification.toString(), strTargetFileName);
		}//End of try
		catch(Exception objException){
			logger.error("RCL_ADMIN_ERROR", objException);
		}//End of Exception
		return(iReturnStatus);
	}//End of the createChartImage method

	//The following method uses the IVA libraries to create an image based on the chart specification supplied to it
	private void createChartImageAndWriteToDisk(String strChartSpecification, String strPathToTheOriginalFile){

		RenderedImage renderedImage = null;
		FileOutputStream os = null;

		try {
			//Create an image based on the specification
			logger.debug("\nSPEC = "+strChartSpecification+"\n");
			// The specification is parsed again as com.ibm.json.java's JSONObject, the type that
			// SpecUtil.fromJSONObject takes.
			renderedImage = VisService.getImage(SpecUtil.fromJSONObject(com.ibm.json.java.JSONObject.parse(strChartSpecification)), "png", null);
			os = new FileOutputStream(new File(strPathToTheOriginalFile));
			ImageIO.write(renderedImage, "png", os);
			os.close();
		} catch (IOException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}
	}//End of createChartImageAndWriteToDisk

	private int setupPeakHourlyData(Utilities objUtilities, JSONObject objSpecification, Document objDocument){

		//The return status after checking the data size; 1 - data fits 2 - data is bigger
		int iReturnStatus = 1;

		//The root node of the sparql results
		Element objRootNodeOfTheResultDocument = new DOMBuilder().build(objDocument).getRootElement();
		List objChildren = objRootNodeOfTheResultDocument.getChildren();
		//The results node of the sparql results
		Element resultsNode = (Element) objChildren.get(1);
		//The list of result nodes of the sparql results
		List objListOfResultsNode = resultsNode.getChildren();

		int iTemp;
		ArrayList arrTimes = new ArrayList();
		ArrayList arrProducts = new ArrayList();
		ArrayList arrFactData = new ArrayList();

		int iNumberOfRecords = 0;
		// At most 333 results are charted. A status of 2 tells the caller that the rest were left
		// out of the image.
		if(333 < objListOfResultsNode.size())
			iReturnStatus = 2;
		iNumberOfRecords = (333 < objListOfResultsNode.size()) ? 333 : objListOfResultsNode.size();
		logger.debug("The number of records processed is :- " + iNumberOfRecords);
		for (int i = 0; i < iNumberOfRecords; i++) {

			List objChildNodesUnderResult = ((Element) objListOfResultsNode.get(i)).getChildren();
			for (int j = 0; j < objChildNodesUnderResult.size(); j++) {

				Element objChildNodesUnderBinding = (Element) ((Element) objChildNodesUnderResult.get(j)).getChildren().get(0);

				// Bindings are read by position, not by name: time, product, then peak value. The
				// query must select them in that order. The value must be whole-number text, since
				// new Integer throws on "3.5".
				switch (j) {
				case 0:
					arrTimes.add(objChildNodesUnderBinding.getText());
					break;
				case 1:
					arrProducts.add(objChildNodesUnderBinding.getText());
					break;
				case 2:
					arrFactData.add(new Integer(objChildNodesUnderBinding.getText()));
					break;
				default:
					break;
				}//End of the switch statement
			}//Traversing each binding tag
		}//Traversing the result records

		if(0 == arrTimes.size())
			return(0);

		//Time Data
		ArrayList arrTimeZone = new ArrayList();
		java.util.Date dtTime = null;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dtNew = null;
		try {
			// The time text must hold a "Z". The part before it, with "T" turned into a space,
			// must match yyyy-MM-dd HH:mm:ss, as in 2015-01-05T10:00:00Z.
			String strData = ((String)arrTimes.get(0)).replace('T',' ');
			dtTime = s.parse(strData.substring(0, strData.indexOf('Z')));
			// Subtracting the offset (UTC - local, in hours) turns the UTC time into the user's
			// clock. 10:00Z with an offset of -5.5 gives 15:30.
			dtNew = new Date(dtTime.getTime() - (int)(fTimezoneOffset * 60 * 60 * 1000));
			DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, objRequestLocale);
			//I add the time data to the JSON object which I am planning to use to create the chart
			objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(formatter.format(dtNew));
			arrTimeZone.add(formatter.format(dtNew));
		} catch (java.text.ParseException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		} catch (JSONException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}

		for (int i = 1; i < arrTimes.size(); i++) {
			try{
				String strData = ((String)arrTimes.get(i)).replace('T',' ');
				dtTime = s.parse(strData.substring(0, strData.indexOf('Z')));
				dtNew = new Date(dtTime.getTime() - (int)(fTimezoneOffset * 60 * 60 * 1000));
				DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, objRequestLocale);
				// The time categories are the distinct formatted times in order of first
				// appearance. A row's time index is its position in this list, so two instants
				// that format to the same short text share one column.
				if(-1 == arrTimeZone.indexOf(formatter.format(dtNew))){
					//I add the time data to the JSON object which I am planning to use to create the chart
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(formatter.format(dtNew));
					arrTimeZone.add(formatter.format(dtNew));
				}//End of whether the current time is already present or no
			}
			catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			} catch (java.text.ParseException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}//End of Parse Exception
		}

		//Product Name Data
		// I use the following code to pick up one product at a time and inserting it into the list of product scroll and a SEEN String
		ArrayList arrProductForChart = new ArrayList();
		// Products are kept once each, in order of first appearance. strSeenProducts lists each
		// name followed by "===". A name counts as seen only when the text at its first occurrence
		// is the name plus "===". With "Toolkit===" seen, "Tool" is found inside it, but the text
		// there reads "Toolkit", so "Tool" is added as a new product.
		String strSeenProducts = (String)arrProducts.get(0) + "===";
		try {
			objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrProducts.get(0));
			arrProductForChart.add(arrProducts.get(0));

			for (int i = 1; i < arrProducts.size(); i++) {
				//I search for the product name in the SEEN string to see if the product name is already present there
				iTemp = strSeenProducts.indexOf((String)arrProducts.get(i));
				if(0 <= iTemp){//Current product name present in seen string
					//Created for checking the product name is a check product or not
					String strTempProduct = null;
					// Near the end of the seen string there may be too little text left to hold
					// "===". The shorter substring then cannot equal name + "===", so the name is
					// taken as new.
					if((strSeenProducts.length() >= iTemp + ((String)arrProducts.get(i)).length() + 3))
						strTempProduct = strSeenProducts.substring(iTemp, iTemp + ((String)arrProducts.get(i)).length() + 3);
					else
						strTempProduct = strSeenProducts.substring(iTemp, iTemp + ((String)arrProducts.get(i)).length());
					//When the current product name is present in the SEEN only as a subset of another, I add it to the seen and also the product names list
					if(!strTempProduct.equals((String)arrProducts.get(i) + "===")){
						strSeenProducts += ((String)arrProducts.get(i) + "===");
						arrProductForChart.add(arrProducts.get(i));
						//I add it to the scroll in the Bar Chart View
						objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrProducts.get(i));
					}//End of seen not containing the current product condition
				}//End of Product already populated
				else{//Current product name not present in SEEN
					strSeenProducts += ((String)arrProducts.get(i) + "===");
					arrProductForChart.add(arrProducts.get(i));
					//I add it to the scroll in the Bar Chart View
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrProducts.get(i));
				}//End of else condition that the current product names doesnt appear in the SEEN string
			}//End of populating the product names in the scroll
		}//try
		catch (JSONException e)
		{
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of JSON

		int iIndexOfTime = 0;
		int iMaxDataValue = 0;
		// The next step is to consider each product as the unit and populate the rows accordingly
		int iIndexOfProductName = 0;

		String strTime = null;
		int iProductIndexPointer = 0; // pointing in the list of products

		try {
			for (int i = 0; i < arrFactData.size(); i++) {

				//The strategy is to parse one product record and then move on to the next product records
				iIndexOfProductName = arrProductForChart.indexOf(arrProducts.get(i));
				if(iProductIndexPointer != iIndexOfProductName){
					iProductIndexPointer = iIndexOfProductName;
					iIndexOfTime = 0;
				}//End of whether the current product name is the same as the one previously or no
				strTime = (String)arrTimes.get(i);
				strTime = strTime.replace('T',' ');
				dtTime = s.parse(strTime.substring(0, strTime.indexOf('Z')));
				dtNew = new Date(dtTime.getTime() - (int)(fTimezoneOffset * 60 * 60 * 1000));
				iIndexOfTime = arrTimeZone.indexOf(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, objRequestLocale).format(dtNew));

				// Each row is [product index, time index, value]. The indexes point into the two
				// category lists, so the lists must not be reordered after rows are built.
				JSONArray objJSONArray = new JSONArray();
				//Populating the array with the index values
				objJSONArray.put(iIndexOfProductName);
				objJSONArray.put(iIndexOfTime);
				objJSONArray.put(arrFactData.get(i));
				//Now add the array to the chart rows
				objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);

				//Note the Maximum value on the Y - axis of the bar chart
				iMaxDataValue = Math.max(iMaxDataValue, ((Integer)arrFactData.get(i)).intValue());

			}//End of the for loop which parses all the rows in the sparql results
		} catch (JSONException e) {} catch (java.text.ParseException e) {}//End of JSON

		setChartProperties(iMaxDataValue, objSpecification, arrProductForChart, 0);
		return(iReturnStatus);
	}//End of the Peak Hourly Data model

	private int setupPeakDailyData(Utilities objUtilities, JSONObject objSpecification, Document objDocument){

		//The return status after checking the data size; 1 - data fits 2 - data is bigger
		int iReturnStatus = 1;

		//The root node of the sparql results
		Element objRootNodeOfTheResultDocument = new DOMBuilder().build(objDocument).getRootElement();
		List objChildren = objRootNodeOfTheResultDocument.getChildren();
		//The results node of the sparql results
		Element resultsNode = (Element) objChildren.get(1);
		//The list of result nodes of the sparql results
		List objListOfResultsNode = resultsNode.getChildren();

		int iTemp;
		ArrayList arrProducts = new ArrayList();
		ArrayList arrTimes = new ArrayList();
		//The dates used for sorting the days
		ArrayList arrFacts = new ArrayList();
		ArrayList arrFactData = new ArrayList();

		for (int i = 0; i < objListOfResultsNode.size(); i++) {

			List objChildNodesUnderResult = ((Element) objListOfResultsNode.get(i)).getChildren();

			for (int j = 0; j < objChildNodesUnderResult.size(); j++) {
				Element objChildNodesUnderBinding = (Element) ((Element) objChildNodesUnderResult.get(j)).getChildren().get(0);

				// The daily query gives product, time and value in that order, unlike the hourly
				// one, which gives time first.
				switch (j) {
				case 0:
					arrProducts.add(objChildNodesUnderBinding.getText());
					break;
				case 1:
					arrTimes.add(objChildNodesUnderBinding.getText());
					break;
				case 2:
					arrFactData.add(new Integer(objChildNodesUnderBinding.getText()));
					break;
				default:
					break;
				}//End of the switch statement
			}//Traversing each binding tag
		}//Traversing the result records

		if(0 == arrProducts.size()){//There are no result records
			return(0);
		}//End of the condition when the query returned no result records

		//Point the start of the product scroll and the product name scroll
		String strSeenProducts = (String)arrProducts.get(0) + "===";
		//Initializing the product list which will be used to create the Bar Chart
		ArrayList arrProductForChart = new ArrayList();
		try {
			arrProductForChart.add(arrProducts.get(0));
			// I use the following code to pick up one product at a time and inserting it into the list of product scroll and a SEEN String 
			objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrProducts.get(0));
			for(int i=1; i<arrProducts.size(); i++){
				//I search for the product name in the SEEN string to see if the product name is already present there
				iTemp = strSeenProducts.indexOf((String)arrProducts.get(i));
				if(0 <= iTemp){//Current product name present in seen string
					//Created for checking the product name is a check product or not
					String strTempProduct = null;
					if((strSeenProducts.length() >= iTemp + ((String)arrProducts.get(i)).length() + 3))
						strTempProduct = strSeenProducts.substring(iTemp, iTemp + ((String)arrProducts.get(i)).length() + 3);
					else
						strTempProduct = strSeenProducts.substring(iTemp, iTemp + ((String)arrProducts.get(i)).length());
					//When the current product name is present in the SEEN only as a subset of another, I add it to the seen and also the product names list
					if(!strTempProduct.equals((String)arrProducts.get(i) + "===")){
						strSeenProducts += ((String)arrProducts.get(i)  + "===");
						arrProductForChart.add(arrProducts.get(i));
						//I add it to the scroll in the Bar Chart View
						objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrProducts.get(i));
					}//End of seen not containing the current product condition
				}//End of Product already populated
				else{//Current product name not present in SEEN
					strSeenProducts += ((String)arrProducts.get(i)  + "===");
					arrProductForChart.add(arrProducts.get(i));
					//I add it to the scroll in the Bar Chart View
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrProducts.get(i));
				}//End of else condition that the current product names doesnt appear in the SEEN string
			}//End of populating the product names in the scroll
		}catch (JSONException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of JSON

		int iFacts = 0;
		int iMaxDataValue = 0;
		// The next step is to consider each product as the unit and populate the rows accordingly

		ArrayList arrTimeZone = new ArrayList();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dtNew = null;

		String strCurrentDate = "";

		Date objDate = null;
		int iIndexOfTime = 0;
		int iIndexOfProductName = 0;
		int iProductIndexPointer = 0; // pointing in the list of products
		long lTime = 0;

		DateFormat formatterForLanguage = DateFormat.getDateInstance(DateFormat.SHORT, objRequestLocale);

		if(strFrequency.equals("Daily")){
			try{
				String strTempDataString = ((String)arrTimes.get(0)).replace('T',' ');
				java.util.Date dtTempDate = s.parse(strTempDataString.substring(0, strTempDataString.indexOf('Z')));
				// For the day labels, the UTC time is moved by the server zone's own offset at
				// that instant.
				dtNew = new Date(dtTempDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(dtTempDate.getTime()));
				strCurrentDate = dtNew.toLocaleString();
				// toLocaleString uses the server's default locale. The label keeps the text up to
				// the first comma and the 5 characters after it. In US English, "Jan 5, 2015
				// 10:00:00 AM" becomes "Jan 5, 2015".
				strCurrentDate = strCurrentDate.substring(0, strCurrentDate.indexOf(',')+6);
				arrTimeZone.add(strCurrentDate);

				// The following code is just to extract and note down the different days present in the result received from LQE
				for(int i=1; i<arrTimes.size(); i++){
					String strData = ((String)arrTimes.get(i)).replace('T',' ');
					dtTempDate = s.parse(strData.substring(0, strData.indexOf('Z')));
					dtNew = new Date(dtTempDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(dtTempDate.getTime()));
					String strTimeData = dtNew.toLocaleString();
					strTimeData = strTimeData.substring(0, strTimeData.indexOf(',')+6);
					// The labels are concatenated into strCurrentDate, so a day already listed is
					// found by a text search.
					if(-1 == strCurrentDate.indexOf(strTimeData)){
						strCurrentDate += strTimeData;
						arrTimeZone.add(strTimeData);
					}
				}
				for(int p=0; p<arrTimeZone.size();p++){
					// Date(String) parses each label back into a date, so the days sort by date
					// and not by text. The sorted dates are then printed in the request's locale.
					Date objDateForSorting = new Date((String) arrTimeZone.get(p));
					arrFacts.add(objDateForSorting);
				}
				Collections.sort(arrFacts);

				// I add the time data to the JSON object which I am planning to use to create the chart
				for(int q=0; q<arrFacts.size(); q++){
					// The day list is overwritten in sorted order with the locale labels, so each
					// time index in a row matches a category's position.
					arrTimeZone.set(q, formatterForLanguage.format((Date)arrFacts.get(q)));
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(formatterForLanguage.format((Date)arrFacts.get(q)));
				}
			}//end try
			catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			} catch (java.text.ParseException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}//Parse Exception

			//A parsing in the result set of LQE to populate a record at a time
			try {
				objDate = null;
				for (int i = 0; i < arrFactData.size(); i++) {
					// For each product, the values of one day are reduced to their maximum. A row
					// is written when the day or the product changes, and one more after the loop.
					// "333 <" lets up to 334 rows in before the limit stops the loop with status
					// 2.
					iIndexOfProductName = arrProductForChart.indexOf(arrProducts.get(i));
					//Moving to the new product
					if(iProductIndexPointer != iIndexOfProductName){
						//Check if the result records limit is not reached and then proceed to add the result records for the last product
						if(333 < objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){//Skip the addition of the last record as the data size is reached
							iReturnStatus = 2;
							break;
						}//End of result records limit is reached
						else{
							// I am here because I have reached a new product in the result set, so populate the values and progress
							JSONArray objJSONArray = new JSONArray();
							// Populating the array with the index values
							objJSONArray.put(iProductIndexPointer);
							objJSONArray.put(iIndexOfTime);
							objJSONArray.put(iFacts);
							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
							iFacts = 0;
							String strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
							java.util.Date dtTempDate = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
							objDate = new Date(dtTempDate.getTime() - (int)(fTimezoneOffset * 60 * 60 * 1000));
							iIndexOfTime = arrTimeZone.indexOf(formatterForLanguage.format(objDate));
						}//End of result records count
					}//End of staring a next record
					if(iProductIndexPointer != iIndexOfProductName){
						// Starting of a new Data rows
						lTime = objDate.getTime();
						iProductIndexPointer = iIndexOfProductName;
					}//End of the initial beginning of records
					else{
						String strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
						java.util.Date dtTempDate = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
						objDate = new Date(dtTempDate.getTime() - (int)(fTimezoneOffset * 60 * 60 * 1000));
						//If the current record's day does not match the day of the noted record then add the data to the result rows
						if(new Date(lTime).getDate() != objDate.getDate()){
							//Skip the addition of the record if the data size is reached
							if(333 < objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){
								iReturnStatus = 2;
								break;
							}//End of result records limit is reached
							else{
								JSONArray objJSONArray = new JSONArray();
								// Populating the array with the index values
								objJSONArray.put(iIndexOfProductName);
								objJSONArray.put(iIndexOfTime);
								objJSONArray.put(iFacts);
								//Now add the array to the chart rows
								objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
								lTime = objDate.getTime();
								iIndexOfTime = arrTimeZone.indexOf(formatterForLanguage.format(objDate));
								iFacts = 0;
							}//End of the result records limit reached condition
						}//End of a record with Date different from the noted record
					}//End of the case of whether the top record already exists

					// The row's value is the peak of the records in the day, not their sum.
					iFacts = Math.max(iFacts, ((Integer)arrFactData.get(i)).intValue());
					iMaxDataValue = Math.max(iFacts, iMaxDataValue);
				}//Pointing to all the result records
				//Check if the result records limit is not reached and then proceed to add the result records for the last product
				if(333 > objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){
					JSONArray objJSONArray = new JSONArray();
					// Populating the array with the index values
					objJSONArray.put(iIndexOfProductName);
					objJSONArray.put(iIndexOfTime);
					objJSONArray.put(iFacts);
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
				}//End of result records count
				else{
					iReturnStatus = 2;
				}
				logger.debug("The number of records processed is :- " + objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length());
			}//try
			catch (JSONException e) {
				logger.error("A JSON error has occurred.");
				logger.error(e.getMessage());
			} catch (java.text.ParseException e) {
				logger.error("An unknown error has occurred.");
				logger.error(e.getMessage());
			}//Parse Exception
		}//End of the loop when the data is daily data interval
		else{//Weekly, Monthly, Quarterly or a Yearly Data Interval
			java.util.Date objDateForTimeZones = null;
			Date dtNewer = null;
			ArrayList arrTimeIntermediate = new ArrayList();
			try{
				String strTimeData = ((String)arrTimes.get(0)).replace('T',' ');
				objDateForTimeZones = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
				objDateForTimeZones = new Date(objDateForTimeZones.getTime() + Calendar.getInstance().getTimeZone().getOffset(objDateForTimeZones.getTime()));
				int iTempMonth = objDateForTimeZones.getMonth();
				int iTempYear = objDateForTimeZones.getYear() + 1900;
				//Construct a string right now out of the month and the year
				String strtempMonthYear = null;

				//Calendar object to help me with calculating the date of the very first week to which the first month may belong to
				Calendar objCalendar = Calendar.getInstance();
				objCalendar.setTime(objDateForTimeZones);
				int iTempDay = objCalendar.get(Calendar.DAY_OF_WEEK);
				// Weeks start on Sunday: the date goes back DAY_OF_WEEK - 1 days, so a Wednesday
				// (4) goes back 3. The product fits in an int, since at most 6 × 86,400,000 =
				// 518,400,000 ms. A week is 604,800,000 ms, also below 2,147,483,647.
				objCalendar.setTimeInMillis(objDateForTimeZones.getTime() - ((iTempDay - 1) * 24 * 60 * 60 * 1000));
				dtNewer = objCalendar.getTime();

				String strTempDateForWeekExtraction = dtNewer.toLocaleString();
				strTempDateForWeekExtraction = strTempDateForWeekExtraction.substring(0, strTempDateForWeekExtraction.indexOf(',')+6);
				String strTemp = "Week starting " + strTempDateForWeekExtraction;
				//I will also increase the day by 7 for subsequent populations
				if(strFrequency.equals("Weekly")){
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(strTemp);
					arrTimeIntermediate.add(strTempDateForWeekExtraction);
					// dtNewer now holds the start of the following week, so a record on or after
					// it opens a new week label.
					objCalendar.setTimeInMillis(dtNewer.getTime() + (7 * 24 * 60 * 60 * 1000));
					dtNewer = objCalendar.getTime();
				}//end
				else if(strFrequency.equals("Monthly")){
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(getMonthName(iTempMonth + 1) + " " + iTempYear);
					strtempMonthYear = getMonthName(iTempMonth + 1) + " " + iTempYear;
					arrTimeIntermediate.add(strtempMonthYear);
				}//End of handling the monthly frequency
				else if(strFrequency.equals("Quarterly")){
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(getQuarterName(iTempMonth + 1) + " " + iTempYear);
					strtempMonthYear = getQuarterName(iTempMonth + 1) + " " + iTempYear;
					arrTimeIntermediate.add(strtempMonthYear);
				}//End of the quarterly value
				else if(strFrequency.equals("Yearly")){
					strtempMonthYear = new Integer(iTempYear).toString();
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(strtempMonthYear);
					arrTimeIntermediate.add(strtempMonthYear);
				}//End of the yearly value

				for(int i=1; i<arrTimes.size(); i++){
					strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
					objDateForTimeZones = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
					objDateForTimeZones = new Date(objDateForTimeZones.getTime() + Calendar.getInstance().getTimeZone().getOffset(objDateForTimeZones.getTime()));
					if(strFrequency.equals("Weekly")){//Weekly
						String strTempData = dtNewer.toLocaleString();
						strTempData = strTempData.substring(0, strTempData.indexOf(',')+6);
						String strTempDate = "Week starting " + strTempData;

						if(objDateForTimeZones.getTime() >= dtNewer.getTime()){
							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(strTempDate);
							arrTimeIntermediate.add(strTempData);
							//Increment by a week
							objCalendar.setTimeInMillis(dtNewer.getTime() + (7 * 24 * 60 * 60 * 1000));
							dtNewer = objCalendar.getTime();
						}//End of whether the current week is already present or no
					}//Weekly
					else if(strFrequency.equals("Monthly")){//Monthly
						if(-1 == strtempMonthYear.indexOf(getMonthName(objDateForTimeZones.getMonth() + 1) + " " +(objDateForTimeZones.getYear() + 1900))){
							iTempMonth = objDateForTimeZones.getMonth() + 1;
							iTempYear = objDateForTimeZones.getYear() + 1900;

							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(getMonthName(iTempMonth) + " " + iTempYear);
							strtempMonthYear += (getMonthName(iTempMonth) + " " + iTempYear);
							arrTimeIntermediate.add(getMonthName(iTempMonth) + " " + iTempYear);
						}//End of whether the current month is already present or no
					}//Monthly
					else if(strFrequency.equals("Quarterly")){//Quarterly
						if(-1 == strtempMonthYear.indexOf(getQuarterName(objDateForTimeZones.getMonth() + 1) + " " +(objDateForTimeZones.getYear() + 1900))){
							iTempMonth = objDateForTimeZones.getMonth() + 1;
							iTempYear = objDateForTimeZones.getYear() + 1900;

							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(getQuarterName(iTempMonth) + " " + iTempYear);
							strtempMonthYear += (getQuarterName(iTempMonth) + " " + iTempYear);
							arrTimeIntermediate.add(getQuarterName(iTempMonth) + " " + iTempYear);
						}//End of whether the current quarter is already present or no
					}//Quarterly
					else if(strFrequency.equals("Yearly")){//Yearly
						String strTemp1 = new Integer(objDateForTimeZones.getYear() + 1900).toString();
						if(-1 == strtempMonthYear.indexOf(strTemp1)){
							iTempYear = objDateForTimeZones.getYear() + 1900;

							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(strTemp1);
							strtempMonthYear += (strTemp1);
							arrTimeIntermediate.add(strTemp1);
						}//End of whether the current year is already present or no
					}//Yearly
				}//End of the different intervals in the records

				//Populating the rows in the chart with these intervals for the products
				strTimeData = ((String)arrTimes.get(0)).replace('T',' ');
				objDateForTimeZones = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
				objDateForTimeZones = new Date(objDateForTimeZones.getTime() + Calendar.getInstance().getTimeZone().getOffset(objDateForTimeZones.getTime()));
				if(strFrequency.equals("Weekly")){
					objCalendar.setTime(objDateForTimeZones);
					iTempDay = objCalendar.get(Calendar.DAY_OF_WEEK);
					objCalendar.setTimeInMillis(objDateForTimeZones.getTime() - ((iTempDay - 1) * 24 * 60 * 60 * 1000));
					// In the row pass, the week boundary is set to midnight on the Sunday that
					// starts the next week.
					objCalendar.set(Calendar.HOUR_OF_DAY, 0);
					objCalendar.set(Calendar.MINUTE, 0);
					objCalendar.set(Calendar.SECOND, 0);
					objCalendar.setTimeInMillis(objCalendar.getTime().getTime() + (7 * 24 * 60 * 60 * 1000));
					dtNewer = objCalendar.getTime();
				}//End of the weekly interval
				else{
					lTime = objDateForTimeZones.getTime();
				}

				// Rows follow the same rule as the daily view: the peak per product and per week,
				// month, quarter or year, with a row written whenever either of these changes.
				for (int i = 0; i < arrFactData.size(); i++) {
					iIndexOfProductName = arrProductForChart.indexOf(arrProducts.get(i));
					//Starting a new product name
					if(iProductIndexPointer != iIndexOfProductName){
						if(333 < objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){//Skip the addition of the last record as the data size is reached
							iReturnStatus = 2;
							break;
						}//End of result records limit is reached
						//Adding data for the previous product
						JSONArray objJSONArray = new JSONArray();
						// Populating the array with the index values
						objJSONArray.put(iProductIndexPointer);
						objJSONArray.put(iIndexOfTime);
						objJSONArray.put(iFacts);
						objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
						iIndexOfTime = 0;
						iFacts = 0;
						strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
						java.util.Date dtTempDate = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
						objDateForTimeZones = new Date(dtTempDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(dtTempDate.getTime()));
					}//End of new product
					if(strFrequency.equals("Weekly")){
						if(iProductIndexPointer != iIndexOfProductName){
							//Calculate the earliest week for this new date for the product
							objCalendar.setTime(objDateForTimeZones);
							iTempDay = objCalendar.get(Calendar.DAY_OF_WEEK);
							objCalendar.setTimeInMillis(objDateForTimeZones.getTime() - ((iTempDay - 1) * 24 * 60 * 60 * 1000));
							objCalendar.set(Calendar.HOUR_OF_DAY, 0);
							objCalendar.set(Calendar.MINUTE, 0);
							objCalendar.set(Calendar.SECOND, 0);
							objCalendar.setTimeInMillis(objCalendar.getTime().getTime() + (7 * 24 * 60 * 60 * 1000));
							dtNewer = objCalendar.getTime();
							iProductIndexPointer = iIndexOfProductName;
						}//End of new product
						else{//Current product record 
							strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
							java.util.Date dtTempDate = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
							objDateForTimeZones = new Date(dtTempDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(dtTempDate.getTime()));
							//Checking if current date crossed the earliest week and then proceed to add the record
							if(objDateForTimeZones.getTime() >= dtNewer.getTime()){
								if(333 < objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){//Skip the addition of the last record as the data size is reached
									iReturnStatus = 2;
									break;
								}//End of result records limit is reached
								JSONArray objJSONArray = new JSONArray();
								// Populating the array with the index values
								objJSONArray.put(iIndexOfProductName);
								objJSONArray.put(iIndexOfTime);
								objJSONArray.put(iFacts);
								objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
								String strTempData = dtNewer.toLocaleString();
								iIndexOfTime = arrTimeIntermediate.indexOf(strTempData.substring(0, strTempData.indexOf(',')+6));
								//Now move the earliest date to the next week
								objCalendar.setTimeInMillis(dtNewer.getTime() + (7 * 24 * 60 * 60 * 1000));
								dtNewer = objCalendar.getTime();
								iFacts = 0;
							}//End of counting a new week
						}//End of populating records for the same product
					}//weekly frequency
					else if(strFrequency.equals("Monthly")){
						strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
						java.util.Date dtTempDate = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
						objDateForTimeZones = new Date(dtTempDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(dtTempDate.getTime()));
						if(iProductIndexPointer != iIndexOfProductName){
							lTime = objDateForTimeZones.getTime();
							iProductIndexPointer = iIndexOfProductName;
						}//End of new product
						else if(new Date(lTime).getMonth() != objDateForTimeZones.getMonth()){//Current product record that needs to roll into a new monthly record
							if(333 < objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){//Skip the addition of the last record as the data size is reached
								iReturnStatus = 2;
								break;
							}//End of result records limit is reached
							JSONArray objJSONArray = new JSONArray();
							// Populating the array with the index values
							objJSONArray.put(iIndexOfProductName);
							objJSONArray.put(iIndexOfTime);
							objJSONArray.put(iFacts);
							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
							iIndexOfTime = arrTimeIntermediate.indexOf(getMonthName(objDateForTimeZones.getMonth() + 1) + " " + (objDateForTimeZones.getYear() + 1900));
							lTime = objDateForTimeZones.getTime();
							iFacts = 0;
						}//End of else condition for current product record for a new month
					}//Monthly
					else if(strFrequency.equals("Quarterly")){
						strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
						java.util.Date dtTempDate = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
						objDateForTimeZones = new Date(dtTempDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(dtTempDate.getTime()));
						if(iProductIndexPointer != iIndexOfProductName){
							lTime = objDateForTimeZones.getTime();
							iProductIndexPointer = iIndexOfProductName;
						}//End of new product
						else if(getQuarterNumber(new Date(lTime).getMonth() + 1) != getQuarterNumber(objDateForTimeZones.getMonth() + 1)){//Current product record that needs to roll into a new Quarterly record
							if(333 < objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){//Skip the addition of the last record as the data size is reached
								iReturnStatus = 2;
								break;
							}//End of result records limit is reached
							JSONArray objJSONArray = new JSONArray();
							// Populating the array with the index values
							objJSONArray.put(iIndexOfProductName);
							objJSONArray.put(iIndexOfTime);
							objJSONArray.put(iFacts);
							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
							iIndexOfTime = arrTimeIntermediate.indexOf(getQuarterName(objDateForTimeZones.getMonth() + 1) + " " + (objDateForTimeZones.getYear() + 1900));
							lTime = objDateForTimeZones.getTime();
							iFacts = 0;
						}//End of else condition for current product record for a new quarter
					}//Quarterly
					else if(strFrequency.equals("Yearly")){
						strTimeData = ((String)arrTimes.get(i)).replace('T',' ');
						java.util.Date dtTempDate = s.parse(strTimeData.substring(0, strTimeData.indexOf('Z')));
						objDateForTimeZones = new Date(dtTempDate.getTime() + Calendar.getInstance().getTimeZone().getOffset(dtTempDate.getTime()));
						if(iProductIndexPointer != iIndexOfProductName){
							lTime = objDateForTimeZones.getTime();
							iProductIndexPointer = iIndexOfProductName;
						}//End of new product
						else if(new Date(lTime).getYear() != objDateForTimeZones.getYear()){//Current product record that needs to roll into a new Yearly record
							if(333 < objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){//Skip the addition of the last record as the data size is reached
								iReturnStatus = 2;
								break;
							}//End of result records limit is reached
							JSONArray objJSONArray = new JSONArray();
							// Populating the array with the index values
							objJSONArray.put(iIndexOfProductName);
							objJSONArray.put(iIndexOfTime);
							objJSONArray.put(iFacts);
							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
							lTime = objDateForTimeZones.getTime();
							iIndexOfTime = arrTimeIntermediate.indexOf(new Integer(objDateForTimeZones.getYear() + 1900).toString());
							iFacts = 0;
						}//End of else condition for current product record for a new year
					}//Yearly
					iFacts = Math.max(iFacts, ((Integer)arrFactData.get(i)).intValue());
					iMaxDataValue = Math.max(iFacts, iMaxDataValue);
				}//End of for loop to parse all the result records
				//Now adding the last row record into the chart data
				if(333 > objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length()){
					JSONArray objJSONArray = new JSONArray();
					// Populating the array with the index values
					objJSONArray.put(iIndexOfProductName);
					objJSONArray.put(iIndexOfTime);
					objJSONArray.put(iFacts);
					objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
				}//End of the result records count
				else{
					iReturnStatus = 2;
				}
				logger.debug("The number of records processed is :- " + objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length());
			}//try
			catch (Exception e) {
				logger.error("A JSON error has occurred.");
				logger.error(e.getMessage());
			}//Exception
		}//End of the Weekly Monthly Quarterly or Yearly Frequency for Peak Data daily view data

		setChartProperties(iMaxDataValue, objSpecification, arrProductForChart, 0);
		return(iReturnStatus);
	}//End of the Peak Daily Data model

	private int setupAvailableLicensesData(Utilities objUtilities, JSONObject objSpecification, Document objDocument){

		//The return status after checking the data size; 1 - data fits 2 - data is bigger
		int iReturnStatus = 1;

		//The root node of the sparql results
		Element objRootNodeOfTheResultDocument = new DOMBuilder().build(objDocument).getRootElement();
		List objChildren = objRootNodeOfTheResultDocument.getChildren();
		//The results node of the sparql results
		Element resultsNode = (Element) objChildren.get(1);
		//The list of result nodes of the sparql results
		List objListOfResultsNode = resultsNode.getChildren();

		ArrayList arrProducts = new ArrayList();
		ArrayList arrLicenseServers = new ArrayList();
		ArrayList arrLicenseCounts = new ArrayList();

		int iNumberOfRecords = 0;
		if(333 < objListOfResultsNode.size())
			iReturnStatus = 2;
		iNumberOfRecords = (333 < objListOfResultsNode.size()) ? 333 : objListOfResultsNode.size();
		logger.debug("The number of records processed is :- " + iNumberOfRecords);
		for (int i = 0; i < iNumberOfRecords; i++) {

			List objChildNodesUnderResult = ((Element) objListOfResultsNode.get(i)).getChildren();
			for (int j = 0; j < objChildNodesUnderResult.size(); j++) {

				Element objChildNodesUnderBinding = (Element) ((Element) objChildNodesUnderResult.get(j)).getChildren().get(0);

				// Bindings are read by position: server, product, then license count.
				switch (j) {
				case 0:
					arrLicenseServers.add(objChildNodesUnderBinding.getText());
					break;
				case 1:
					arrProducts.add(objChildNodesUnderBinding.getText());
					break;
				case 2:
					arrLicenseCounts.add(new Integer(objChildNodesUnderBinding.getText()));
					break;
				default:
					break;
				}//End of the switch statement
			}//Traversing each binding tag
		}//Traversing the result records

		if(0 == arrLicenseServers.size()){//There are no result records
			return(0);
		}//End of the condition when the query returned no result records

		int iTemp = 0;

		//Point the start of the server scroll and the server name scroll
		String strSeenProducts = (String)arrLicenseServers.get(0) + "===";
		ArrayList arrLicenseServersForChart = new ArrayList();
		try {
			arrLicenseServersForChart.add(arrLicenseServers.get(0));
			objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrLicenseServers.get(0));
			// I use the following code to pick up one server at a time and inserting it into the list of server scroll and a SEEN String
			for (int i = 1; i < arrLicenseServers.size(); i++) {
				//I search for the server name in the SEEN string to see if the server name is already present there
				iTemp = strSeenProducts.indexOf((String) arrLicenseServers.get(i));
				if (0 <= iTemp) {//Current server name present in seen string
					String strTempProduct = null;
					if ((strSeenProducts.length() >= iTemp + ((String) arrLicenseServers.get(i)).length() + 3))
						strTempProduct = strSeenProducts.substring(iTemp, iTemp	+ ((String) arrLicenseServers.get(i)).length() + 3);
					else
						strTempProduct = strSeenProducts.substring(iTemp, iTemp + ((String) arrLicenseServers.get(i)).length());
					//When the current server name is present in the SEEN only as a subset of another, I add it to the seen and also the server names list
					if (!strTempProduct.equals((String) arrLicenseServers.get(i) + "===")) {
						strSeenProducts += ((String) arrLicenseServers.get(i) + "===");
						arrLicenseServersForChart.add(arrLicenseServers.get(i));
						//I add it to the scroll in the Bar Chart View
						objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrLicenseServers.get(i));
					}//End of seen not containing the current server condition
				}//End of server already populated
				else {//Current server name not present in SEEN
					strSeenProducts += ((String) arrLicenseServers.get(i) + "===");
					arrLicenseServersForChart.add(arrLicenseServers.get(i));
					//I add it to the scroll in the Bar Chart View
					objSpecification.getJSONArray("data").getJSONObject(	0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories").put(arrLicenseServers.get(i));
				}//End of else condition that the current server names does not appear in the SEEN string
			}//End of populating the server names in the scroll
			Collections.sort(objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getJSONArray("categories"));

			//Point the start of the product scroll and the product name scroll
			strSeenProducts = (String)arrProducts.get(0) + "===";
			//Initializing the product list which will be used to create the Bar Chart
			ArrayList arrProductForChartCheck = new ArrayList();
			arrProductForChartCheck.add(arrProducts.get(0));
			objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(arrProducts.get(0));
			try {
				// I use the following code to pick up one product at a time and inserting it into the list of product scroll and a SEEN String
				for (int i = 1; i < arrProducts.size(); i++) {
					//I search for the product name in the SEEN string to see if the product name is already present there
					iTemp = strSeenProducts.indexOf((String) arrProducts.get(i));
					if (0 <= iTemp) {//Current product name present in seen string
						String strTempProduct = null;
						if ((strSeenProducts.length() >= iTemp + ((String) arrProducts	.get(i)).length() + 3))
							strTempProduct = strSeenProducts.substring(iTemp, iTemp	+ ((String) arrProducts.get(i)).length() + 3);
						else
							strTempProduct = strSeenProducts.substring(iTemp, iTemp + ((String) arrProducts.get(i)).length());
						//When the current product name is present in the SEEN only as a subset of another, I add it to the seen and also the product names list
						if (!strTempProduct.equals((String) arrProducts.get(i) + "===")) {
							strSeenProducts += ((String) arrProducts.get(i) + "===");
							arrProductForChartCheck.add(arrProducts.get(i));
							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(arrProducts.get(i));
						}//End of seen not containing the current product condition
					}//End of Product already populated
					else {//Current product name not present in SEEN
						strSeenProducts += ((String) arrProducts.get(i) + "===");
						arrProductForChartCheck.add(arrProducts.get(i));
						objSpecification.getJSONArray("data").getJSONObject( 0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(arrProducts.get(i));
					}//End of else condition that the current product names doesnt appear in the SEEN string
				}//End of populating the product names in the scroll
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}//End of the product name parse exception

			int iMaxDataValue = 0;
			int iIndexOfServer = 0;
			int iIndexOfProduct = 0;
			int iProductIndexPointer_1 = 0; // pointing in the list of servers

			for (int i = 0; i < arrLicenseCounts.size(); i++) {
				//The strategy is to parse one server record and then move on to the next server records
				iIndexOfServer = arrLicenseServersForChart.indexOf(arrLicenseServers.get(i));
				if (iProductIndexPointer_1 != iIndexOfServer) {
					iProductIndexPointer_1 = iIndexOfServer;
				}//End of whether the current server name is the same as the one previously or no
				iIndexOfProduct = arrProductForChartCheck.indexOf(arrProducts.get(i));

				// Each row is [server index, product index, count].
				JSONArray objJSONArray = new JSONArray();
				//Populating the array with the index values
				objJSONArray.put(iIndexOfServer);
				objJSONArray.put(iIndexOfProduct);
				objJSONArray.put(arrLicenseCounts.get(i));
				//Now add the array to the chart rows
				objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);

				//Note the Maximum value on the Y - axis of the bar chart
				iMaxDataValue = Math.max(iMaxDataValue, ((Integer) arrLicenseCounts.get(i)).intValue());
			}//End of the for loop which parses all the rows in the sparql results

			// Category 1 ends the axis at the largest count and doubles the width.
			setChartProperties(iMaxDataValue, objSpecification, arrLicenseServersForChart, 1);
		}//End of try
		catch (JSONException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of the JSON exception
		return iReturnStatus;
	}//End of the Available Licenses Data model

	private int setupTokenDistributionData(Utilities objUtilities, JSONObject objSpecification, Document objDocument){

		//The root node of the sparql results
		Element objRootNodeOfTheResultDocument = new DOMBuilder().build(objDocument).getRootElement();
		List objChildren = objRootNodeOfTheResultDocument.getChildren();
		//The results node of the sparql results
		Element resultsNode = (Element) objChildren.get(1);
		//The list of result nodes of the sparql results
		List objListOfResultsNode = resultsNode.getChildren();

		ArrayList arrProducts = new ArrayList();
		ArrayList arrFactData = new ArrayList();
		for (int i = 0; i < objListOfResultsNode.size(); i++) {
			List objChildNodesUnderResult = ((Element) objListOfResultsNode.get(i)).getChildren();

			for (int j = 0; j < objChildNodesUnderResult.size(); j++) {
				Element objChildNodesUnderBinding = (Element) ((Element) objChildNodesUnderResult.get(j)).getChildren().get(0);

				// Bindings are read by position: product, then total tokens as whole-number text.
				switch (j) {
				case 0:
					arrProducts.add(objChildNodesUnderBinding.getText());
					break;
				case 1:
					arrFactData.add(objChildNodesUnderBinding.getText());
					break;
				default:
					break;
				}//End of the switch statement
			}//Traversing each binding tag
		}//Traversing the result records

		if(0 == arrProducts.size()){//There are no result records
			return(0);
		}//End of the condition when the query returned no result records

		try{
			//Point the start of the product scroll and the product name scroll
			String strSeenProducts = (String)arrProducts.get(0) + "===";
			//Initializing the product list which will be used to create the Chart
			ArrayList arrProductForChart = new ArrayList();
			String strTempProduct = null;
			try {
				objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(arrProducts.get(0));
				arrProductForChart.add(arrProducts.get(0));
				// I use the following code to pick up one product at a time and inserting it into the list of product scroll and a SEEN String
				for (int i = 1; i < arrProducts.size(); i++) {
					//I search for the product name in the SEEN string to see if the product name is already present there
					int iTemp = strSeenProducts.indexOf((String) arrProducts.get(i));
					if (0 <= iTemp) {//Current product name present in seen string
						if ((strSeenProducts.length() >= iTemp	+ ((String) arrProducts.get(i)).length() + 3))
							strTempProduct = strSeenProducts.substring(iTemp, iTemp + ((String) arrProducts.get(i)).length() + 3);
						else
							strTempProduct = strSeenProducts.substring(iTemp, iTemp	+ ((String) arrProducts.get(i)).length());
						//When the current product name is present in the SEEN only as a subset of another, I add it to the seen and also the product names list
						if (!strTempProduct.equals((String) arrProducts.get(i) + "===")) {
							strSeenProducts += ((String) arrProducts.get(i) + "===");
							arrProductForChart.add(arrProducts.get(i));
							//I add it to the scroll in the Chart View
							objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(arrProducts.get(i));
						}//End of seen not containing the current product condition
					}//End of Product already populated
					else {//Current product name not present in SEEN
						strSeenProducts += ((String) arrProducts.get(i) + "===");
						arrProductForChart.add(arrProducts.get(i));
						//I add it to the scroll in the Chart View
						objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories").put(arrProducts.get(i));
					}//End of else condition that the current product names does not appear in the SEEN string
				}//End of populating the product names in the scroll
				Collections.sort(objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("fields").getJSONObject(1).getJSONArray("categories"));
			} catch (JSONException e) {
				logger.error("RCL_ADMIN_ERROR", e);
			}//End of JSON Exception
			//Adding the token values to the chart rows
			for(int i=0; i<arrFactData.size(); i++){
				// Each row is [total tokens, position of the result].
				JSONArray objJSONArray = new JSONArray();
				objJSONArray.put(new Integer((String)arrFactData.get(i)));
				objJSONArray.put(i);
				objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").put(objJSONArray);
			}
		}//try
		catch (JSONException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of JSON Exception

		// Once there is data the status is always 1, since no row limit applies here.
		return(1);
	}//End of the Token Distribution model

	//***********************************************************************End Chart Image Creation**********************************************************************************//
	public void setContextPath(String strContextPath) {
		this.strContextPath = strContextPath;
		// A path that holds "report" anywhere loses its last segment, so "/rcladmin/report"
		// becomes "/rcladmin". A null path throws.
		if(-1 != this.strContextPath.indexOf("report"))
			this.strContextPath = this.strContextPath.substring(0, this.strContextPath.lastIndexOf('/'));
	}//End of setting the context path for the application

	public String getContextPath() {
		return(strContextPath);
	}//End of retrieving the context path of the application

	public static String getAbsoluteWebServerPath(){
		// The path is worked out once and kept in appAbsPath. The server path must end with a
		// separator, since nothing is put between it and "tomcat".
		if(null == appAbsPath){
			appAbsPath = RuntimeParams.getInstance().getServerPath() + "tomcat" + System.getProperty("file.separator") + "webapps/rcladmin";
		}
		return(appAbsPath);
	}

	//Assumptions: The order and the kind of months are not going to change overtime
	private String getMonthName(int iMonth){

		String strMonthName = "";
		// The month is 1-based. Values outside 1 to 12 give "".
		switch(iMonth){
		case 1:
			strMonthName = "January";
			break;
		case 2:
			strMonthName = "February";
			break;
		case 3:
			strMonthName = "March";
			break;
		case 4:
			strMonthName = "April";
			break;
		case 5:
			strMonthName = "May";
			break;
		case 6:
			strMonthName = "June";
			break;
		case 7:
			strMonthName = "July";
			break;
		case 8:
			strMonthName = "August";
			break;
		case 9:
			strMonthName = "September";
			break;
		case 10:
			strMonthName = "October";
			break;
		case 11:
			strMonthName = "November";
			break;
		case 12:
			strMonthName = "December";
			break;
		}//End of STrategy
		return strMonthName;
	}//End of retrieving the name of the month

	private String getQuarterName(int iMonth){
		String strMonthName = "";
		// Months 1 to 12 map to four quarter labels, and any other value gives "".
		switch(iMonth){
		case 1:
		case 2:
		case 3:
			strMonthName = "First Quarter";
			break;
		case 4:
		case 5:
		case 6:
			strMonthName = "Second Quarter";
			break;
		case 7:
		case 8:
		case 9:
			strMonthName = "Third Quarter";
			break;
		case 10:
		case 11:
		case 12:
			strMonthName = "Fourth Quarter";
			break;
		}//End of STrategy
		return strMonthName;
	}//End of the get quarter name

	private int getQuarterNumber(int iMonth){
		int iQuarterNumber = 0;
		// Months 1 to 12 map to quarters 1 to 4, and any other value gives 0.
		switch(iMonth){
		case 1:
		case 2:
		case 3:
			iQuarterNumber = 1;
			break;
		case 4:
		case 5:
		case 6:
			iQuarterNumber = 2;
			break;
		case 7:
		case 8:
		case 9:
			iQuarterNumber = 3;
			break;
		case 10:
		case 11:
		case 12:
			iQuarterNumber = 4;
			break;
		}//End of STrategy
		return iQuarterNumber;
	}//End of the get quarter number

	//***********************************************************************Chart Image Rendition**********************************************************************************//

	private void setChartProperties(int iMaxDataValue, JSONObject objSpecification, ArrayList<String> arrProductsForChart, int iCategory){

		try {
			// tickDelta is max / 10 + 1 in integer division. A max of 57 gives 6, and a max of 0
			// gives 1, so the step is never zero.
			objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONObject("coordinates").getJSONArray("dimensions").getJSONObject(0).getJSONObject("scale").getJSONArray("spans").getJSONObject(0).put("tickDelta", (iMaxDataValue / 10) + 1);
			// Category 1 ends the axis at the largest value. The others add one step of headroom,
			// so 57 becomes 63.
			if(1 == iCategory)
				objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONObject("coordinates").getJSONArray("dimensions").getJSONObject(0).getJSONObject("scale").getJSONArray("spans").getJSONObject(0).put("max", (iMaxDataValue));
			else
				objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONObject("coordinates").getJSONArray("dimensions").getJSONObject(0).getJSONObject("scale").getJSONArray("spans").getJSONObject(0).put("max", (iMaxDataValue + ((iMaxDataValue / 10) + 1)));
			// Based on number of rows, I will increase the size of the Chart
			double noOfProduct = objSpecification.getJSONArray("data").getJSONObject(0).getJSONArray("rows").length();
			// The width allows 60 px per row, with at least 500. 12 rows give 720, and 5 rows give
			// 500.
			int iSemiWidthDueToScale = (int) (noOfProduct * 60 <= 500 ? 500 : noOfProduct * 60);
			// The following check is to see if an external user wants to call the code and set the chart width explicitly
			if (null != strChartWidth) {
				// An explicit width replaces the row-based one and is also set on the plot bounds.
				// Otherwise the plot takes 80% and the legend 20%.
				iSemiWidthDueToScale = new Integer(strChartWidth).intValue();
				objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONObject("bounds").put("width", iSemiWidthDueToScale);
			}//strChartWidth not equal to Null condition
			else
				objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONObject("bounds").put("width", "80%");

			objSpecification.getJSONArray("legends").getJSONObject(0).getJSONObject("location").put("width", "20%");

			// The total width is doubled for category 1 and grows by half for the others, so 720
			// becomes 1440 or 1080.
			if(1 == iCategory)
				iSemiWidthDueToScale += iSemiWidthDueToScale;
			else
				iSemiWidthDueToScale += (int)(iSemiWidthDueToScale * 0.5);

			objSpecification.getJSONObject("size").put("width", iSemiWidthDueToScale);

			// The height is half the largest value, at least 300 for category 1 or 500 for the
			// others, plus 400. A max of 57 gives 28, raised to 500, so 900. A max of 2000 gives
			// 1400.
			int iSemiHeightDueToMaxValuePlotted = (int) (iMaxDataValue * 0.5);
			if(1 == iCategory)
				iSemiHeightDueToMaxValuePlotted = iSemiHeightDueToMaxValuePlotted < 300 ? 300 : iSemiHeightDueToMaxValuePlotted;
			else
				iSemiHeightDueToMaxValuePlotted = iSemiHeightDueToMaxValuePlotted < 500 ? 500 : iSemiHeightDueToMaxValuePlotted;
			iSemiHeightDueToMaxValuePlotted += 400;
			// The following check is to see if an external user wants to call the code and set the chart height explicitly
			if (null != strChartHeight)
				iSemiHeightDueToMaxValuePlotted = new Integer(strChartHeight).intValue();
			// An explicit height replaces the worked-out one as a whole, the added 400 included.
			objSpecification.getJSONObject("size").put("height", iSemiHeightDueToMaxValuePlotted);

			if(null != objJSONColorCodes){
				// Palette entry j colors product j. Color codes give h, s and v as strings. A
				// product without a code keeps the template's color. A non-numeric h, s or v stops
				// the remaining settings.
				for(int j=0; j<arrProductsForChart.size(); j++){
					for(int i=0; i<objJSONColorCodes.getJSONArray("colorCodes").length(); i++){
						if(arrProductsForChart.get(j).equals(objJSONColorCodes.getJSONArray("colorCodes").getJSONObject(i).get("productName"))){
							objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONArray("color").getJSONObject(0).getJSONArray("palette").getJSONObject(j).put("h", Float.parseFloat((String)objJSONColorCodes.getJSONArray("colorCodes").getJSONObject(i).get("h")));
							objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONArray("color").getJSONObject(0).getJSONArray("palette").getJSONObject(j).put("s", Float.parseFloat((String)objJSONColorCodes.getJSONArray("colorCodes").getJSONObject(i).get("s")));
							objSpecification.getJSONArray("grammar").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONArray("color").getJSONObject(0).getJSONArray("palette").getJSONObject(j).put("v", Float.parseFloat((String)objJSONColorCodes.getJSONArray("colorCodes").getJSONObject(i).get("v")));
						}
					}
				}
			}
		}//End of Try
		catch(NumberFormatException e){
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of NumberFormat Exception
		catch (JSONException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of JSON Exception
	}//End of Chart Properties setup method

	private void resizeChartImage(String strSourceFileName, String strTargetFileName){

		BufferedImage originalImage, finalImage;
		try {
			originalImage = ImageIO.read(new File(strSourceFileName));
			// A type of 0 (TYPE_CUSTOM) cannot be used to create a BufferedImage, so ARGB is used
			// in its place.
			int type = originalImage.getType() == 0? BufferedImage.TYPE_INT_ARGB : originalImage.getType();

			//Next I will create a new Image for the desired width and height that I need the image to be created on
			finalImage = new BufferedImage(450, 600, type);
			Graphics2D g = finalImage.createGraphics();
			//Next I draw the originalImage into the new image using the given dimensions
			g.drawImage(originalImage, 0, 0, 400, 500, null);
			//Now I dispose off the graphics context
			g.dispose();
			ImageIO.write(finalImage, "png", new File(strTargetFileName));
		} catch (IOException e) {
			logger.error("RCL_ADMIN_ERROR", e);
		}//End of IO exception
	}//End of resizing the Chart Image method

	//***********************************************************End Of Chart Image Rendition**********************************************************************************//


	//Methods for translating Locale Code to base and variant language
	public void getBaseLanguageFromLocaleCode(String strLocaleCode){
		try{
			// "en-US" gives base "en" and variant "US", and "fr" gives "fr" for both. Only the
			// first "-" splits, so "zh-Hant-TW" gives "zh" and "Hant-TW". A null code is logged,
			// and both fields keep their earlier values.
			if(-1 != strLocaleCode.indexOf('-')){//Base + Variant Language
				strBaseLanguage = strLocaleCode.substring(0, strLocaleCode.indexOf('-'));
				strVariantLanguage = strLocaleCode.substring(strLocaleCode.indexOf('-') + 1);
			}//End of Base and Variant Language
			else{ //Base Language = Variant Language
				strVariantLanguage = strLocaleCode;
				strBaseLanguage = strLocaleCode;
			}//End of just base language
		}//End of try
		catch(Exception e){
			logger.error("RCL_ADMIN_ERROR", e);
		}//end of Exception
	}

	public static String encodeRequestParameters(String input) {
		if (input == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for(int i=0; i< input.length(); i++)
			sb.append(encodeCharacterForJavascript(input.charAt(i)));
		return sb.toString();
	}//End of the encodeRequestParameters method

	private static String encodeCharacterForJavascript(Character ch) {
		String hex = null;
		if ((hex = getHex(ch)) == null) {
			return ch + "";
		}
		String hexadecimal = Integer.toHexString(ch);
		if (ch <= 0xFF) {
			String init = "00";
			// The hex is padded to two digits: a newline's "a" becomes "0" + "A", giving \x0A.
			init = init.substring(hexadecimal.length());
			return "\\x" + init + hexadecimal.toUpperCase();
		} else {
			String init = "0000";
			init = init.substring(hexadecimal.length());
			return "\\u" + init + hexadecimal.toUpperCase();
		}
	}//End of the encodeCharacterForJavascript method

	/**
	 * Above 0xFF the result is never null, so every such char is escaped.
	 */
	private static String getHex(char i) {
		if (i <= 0xFF)
			return hexTable[i];
		else
			return Integer.toHexString(i);
	}//End of the getHex method

	private static String decodeAndEscapeServer(String strServer){
		// String.valueOf turns null into "null" before decoding, and decoding turns "+" into a
		// space.
		return escapeSparqlLiteral(URLDecoder.decode(String.valueOf(strServer)));
	}//End of the decodeAndEscapeServer method

	private static String escapeSparqlLiteral(String strValue){
		// The output can sit inside a single- or double-quoted SPARQL literal: a"b becomes a\"b. A
		// null input gives null.
		if(null == strValue)
			return null;
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<strValue.length(); i++){
			char c = strValue.charAt(i);
			switch(c){
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}//End of the escapeSparqlLiteral method

	public static String validateInput(String strInput){

		// The input is returned only when it holds the endpoint path "4380/lqe/sparql" or a metric
		// name spelled with "_" or a space. Anything else becomes "NONE", which the callers then
		// use as their URL or path. A null input throws.
		if(strInput.contains("4380/lqe/sparql"))
			return strInput;
		else if(strInput.contains("Available_Licenses"))
			return strInput;
		else if(strInput.contains("Peak_Denial"))
			return strInput;
		else if(strInput.contains("Peak_Usage"))
			return strInput;
		else if(strInput.contains("Token_Distribution"))
			return strInput;
		else if(strInput.contains("Available Licenses"))
			return strInput;
		else if(strInput.contains("Chargeback"))
			return strInput;
		else if(strInput.contains("Expiration"))
			return strInput;
		else if(strInput.contains("Peak Denial"))
			return strInput;
		else if(strInput.contains("Peak Usage"))
			return strInput;
		else if(strInput.contains("User Based"))
			return strInput;
		else if(strInput.contains("Token Distribution"))
			return strInput;
		return "NONE";
	}//End of validateInput method

}//End of the Utilities class
