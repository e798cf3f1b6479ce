package com.ibm.rcl.reporting.restservices;

import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class GetProducts extends HelloBase {
	private Logger logger = null;

	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		doPost(request, response);
	}

	public void doPost(HttpRequest request, HttpResponse response) throws IOException {
		logger = Logger.getLogger(getClass().getName());
		logger.trace("Entering the method");
		String strListOfLicenseServers		= null;		// The list of license servers selected, delimited by a double quote, comma, double quote.
		String strLicenseServer				= "";		// An individual license server record.
		String strListOfParameters[]		= null;		// The parameters (license servers) of the inbound query string.
		String strQuery						= null;		// The query object used to query LQE.
		String strQueryString				= null;		// The query string containing the data in the request URI.
		String strResponse					= null;		// The response from LQE corresponding to the query object.

		// The request URI must contain a "?"; without one, index 1 does not exist and the split
		// throws before anything is logged.
		strQueryString									= request.getRequestLine().getUri().split("\\?")[1];	// The "?" character needs to be escaped using "\\" (reg. ex. represented using 1 \).
		strListOfParameters								= strQueryString.split("&");							// The data in the query string is delimited by "&".
		logger.debug("The query string sent by the client is as follows.");
		logger.debug(strQueryString);
		// Only the values are used and the parameter names are ignored. Each parameter must have
		// the form "Name=Value" with a non-empty value, because "Name=" splits into one element
		// and index 1 throws.
		strLicenseServer								= escapeSparqlLiteral(strListOfParameters[0].split("=")[1]);	// The data in the query string is in the pattern "Name=Value".
		strListOfLicenseServers							= strLicenseServer;
		for(int iLoopCounter=1; iLoopCounter < strListOfParameters.length; iLoopCounter++)	{
			// The separator closes one SPARQL string and opens the next. With the quotes added in
			// the query below, the values A and B become IN ("A", "B").
			strListOfLicenseServers						+= "\", \"";
			strLicenseServer							= escapeSparqlLiteral(strListOfParameters[iLoopCounter].split("=")[1]);
			strListOfLicenseServers						+= strLicenseServer;
		}
		logger.info("The list of license servers selected is as follows.");
		logger.info(strListOfLicenseServers);
		strQuery		= "prefix rcl: <http://jazz.net/ns/rcl/usage#> "		+
						  "select distinct ?licenseServerName ?pname "			+
						  "where { "												+
						  	"?ls rcl:serverName ?licenseServerName . "			+
						  	"FILTER (?licenseServerName IN (\""					+
						  		strListOfLicenseServers							+
						  		"\")) . "										+
						  	"?ls rcl:supportsFeature ?f1 . "					+
						  	"?f1 rcl:isOf ?f . "								+
						  	"?f rcl:forProduct ?pname . "						+
						  	"filter( ?pname != 'null' ) "						+
						  "} "													+
						  "order by ?licenseServerName ?pname";

		Utilities objUtilities = new Utilities();	// Create an instance of the Utilities class.

		logger.trace("Obtaining the current thread context");
		HttpContext context = ThreadContext.get();

		objUtilities.oauthConsumer						= OAuthContextUtil.getOAuthConsumerProperties(context);

		logger.trace("Obtaining the access tokens from the current thread context");
		objUtilities.oauthAccessToken					= OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret");

		logger.trace("Executing the query against LQE");
		strResponse	= objUtilities.queryLQE(context, strQuery);
		// When LQE returns nothing, no entity is set and the client receives an empty response
		// body.
		if(null != strResponse)	{
			response.setEntity(new StringEntity(strResponse));
			response.setHeader("Content-type", "text/xml");
			logger.debug("Ready to send the response back to the client.");
		} else {
			// The query has not returned any results.
			logger.info("There has been no response from LQE.");
			logger.info("CRALUR0004I :- No products are available for the selected license server(s).");
		}
		logger.trace("Leaving the method");
	}

	// Escapes backslashes and double quotes so that the value stays within a SPARQL string literal.
	private static String escapeSparqlLiteral(String strValue) {
		// Backslashes must be doubled before quotes are escaped. In the other order, the backslash
		// added for a quote would be doubled too, and a"b would become a\\"b instead of a\"b.
		return strValue.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}

// End of file.
