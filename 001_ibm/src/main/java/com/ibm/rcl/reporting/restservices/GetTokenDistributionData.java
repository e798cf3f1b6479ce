/*
 * Sums hourly token usage per product from LQE and, for HTTP callers, turns the result into a
 * chart image whose path is sent back as plain text. doGet forwards to doPost, which builds a
 * Utilities object from the request parameters and OAuth credentials. doPost then calls
 * getTokenDistributionData with every argument null, so the Utilities it just configured is
 * reused. getTokenDistributionData can also be called directly with a parameter map; it then
 * builds its own Utilities and draws the chart itself when a user name is given. Both methods are
 * synchronized because they share the objUtilities and logger fields of the instance.
 */
package com.ibm.rcl.reporting.restservices;

import com.ibm.rcl.reporting.util.Utilities;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class GetTokenDistributionData extends HelloBase {

	/**
	 * Holds the state of the latest request: date range, license server expression, product list,
	 * OAuth data and locale. doPost sets it before the query runs, and getTokenDistributionData
	 * replaces it only when it is null or a parameter map is passed.
	 */
	private Utilities objUtilities = null;
	private Logger logger = null;

	public void doGet(HttpRequest request, HttpResponse response) throws IOException {
		doPost(request, response);
	}

	/**
	 * Sets an entity only when LQE returns data. The entity is either the image path or the text
	 * NONE, and any exception is logged instead of thrown.
	 */
	public synchronized void doPost(HttpRequest request, HttpResponse response) throws IOException {
		HttpContext			context;
		HttpServletRequest	httpServletRequest;
		String				strPathToReportData, strResponse, strUserName;

		try {
			logger = Logger.getLogger(getClass().getName());
			logger.trace("Entering the method");

			// Without request parameters the servlet request cannot be obtained, so the request is
			// only logged as invalid and no entity is set.
			if(null != request.getParams()) {
				logger.trace("Creating a Utilities object");
				objUtilities = new Utilities(); // Create an instance of the Utilities class.

				logger.trace("Obtaining the servlet request object from the REST service");
				httpServletRequest		= (HttpServletRequest) RequestParams.getServletRequest(request.getParams());

				logger.trace("Reading the parameters coming with the request");
				// Fills the date bounds, product list and license server expression that the query
				// builder below reads back from objUtilities.
				objUtilities.readConfiguration(httpServletRequest.getParameterMap(), 4);

				logger.debug("Obtaining the current thread context");
				context = ThreadContext.get(); // Get the HTTP context from the current thread.

				logger.debug("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties(context);

				logger.debug("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret");

				logger.trace("Executing the query against LQE");
				// Passing a null map keeps the Utilities configured above, and the null user name
				// stops the callee from drawing the chart, which this method does itself below.
				strResponse	= this.getTokenDistributionData(context, null, null, null, null, null, null, null);
				if(null != strResponse) {
					// If the session has no User attribute, toString throws and the catch block
					// logs it, so the response is left without an entity.
					strUserName		= httpServletRequest.getSession().getAttribute("User").toString();	// Logged-in user from the session.
					logger.debug("The current logged-in user is :- " + strUserName);

					objUtilities.setContextPath(RequestParams.getContextRootUri(request.getParams()));
					logger.trace("Setting the context path of the application");
					logger.trace(RequestParams.getContextRootUri(request.getParams()));

					logger.trace("Requesting for the creation of an image for the chart to be drawn using the queried data");
					int iReturnValue				= objUtilities.createChartImage(objUtilities, strResponse, strUserName, "Token Distribution");
					strPathToReportData	= objUtilities.getContextPath() + "/images/Reports";
					logger.trace("The absolute path to the report data directory is as follows.");
					logger.trace(strPathToReportData);

					// With no report definition name and an iTimeInMS of 1000 the path ends in
					// /images/Reports/Token Distribution_1000.png. With a name R it ends in
					// /R_Token Distribution_1000.png.
					if(0 != iReturnValue) {
						// A non-zero return value indicates that the image file has been created successfully.
						if(null == objUtilities.strReportDefinitionName)
							strPathToReportData	= strPathToReportData + "/Token Distribution_" + objUtilities.iTimeInMS + ".png";
						else
							strPathToReportData	= strPathToReportData + "/" + objUtilities.strReportDefinitionName + "_Token Distribution_" + objUtilities.iTimeInMS + ".png";
					} else {
						// Some error creating an image of the chart.
						strPathToReportData	= "NONE";
					}
					logger.debug("The absolute path to the image created for the chart of this report is as follows.");
					logger.debug(strPathToReportData);
					response.setEntity(new StringEntity(strPathToReportData));
					response.setHeader("Content-type", "text/plain");
					logger.debug("Ready to send the response back to the client.");
				} else {
					logger.info("There has been no response from LQE.");
					logger.info("CRALUR0008I :- No token usage information is available for the selected parameters.");
				}
			} else
				logger.error("The request is invalid.");
		} catch(Exception ex) {
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		logger.trace("Leaving the method");
	}

	/**
	 * Direct entry point that takes the request state as arguments and returns the raw LQE
	 * response, or null when the query fails or returns nothing.
	 */
	public synchronized String getTokenDistributionData(HttpContext context, OAuthConsumerProperties oauthConsumer, OAuthAccessToken oauthAccessToken, 
										   Map<String, String[]> st_mapPOSTRequestParameters, String strClientURL, String strUserName, 
										   String strLocaleCode, String strOffset) {
		String				strQuery, strResponse = null, strTimeExpression;
		try	{
			// Initialize the logger.
			if(null == logger)
				logger = Logger.getLogger(getClass().getName());
			logger.trace("Entering the method");

			// A non-null map means a caller other than doPost, so the state is rebuilt from the
			// arguments. Otherwise the object left by doPost is used as is, and the null arguments
			// are never read.
			if(null == objUtilities || null != st_mapPOSTRequestParameters)	{
				logger.trace("The Utilities object is null.");

				logger.trace("Creating a Utilities object");
				objUtilities = new Utilities(); // Create an instance of the Utilities class.

				logger.trace("Reading the parameters coming with the request");
				objUtilities.readConfiguration(st_mapPOSTRequestParameters, 4);
				objUtilities.setContextPath(strClientURL);
				logger.trace("Setting the context path of the application");
				logger.trace(strClientURL);

				logger.debug("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = oauthAccessToken;

				logger.debug("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = oauthConsumer;

				logger.debug("Setting the locale for the processing of this request");
				objUtilities.getBaseLanguageFromLocaleCode(strLocaleCode);		// Obtain the base language from the locale code (if provided).
				// The locale is built from the base and variant language that
				// getBaseLanguageFromLocaleCode stores on objUtilities, so that call has to come
				// first.
				objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);	// Locale for the processing of this request.
			}

			strTimeExpression = null;
			logger.trace("Determining the optimal where clause for the duration");
			// Narrows the time pattern as far as the shared bounds allow. For example, with the
			// same year Y, month 3 and days 5 to 9, it yields ?time rcl:year Y . ?time rcl:month 3
			// . ?time rcl:day ?Day . FILTER (?Day >= 5 && ?Day <= 9).
			if(objUtilities.iStartYear == objUtilities.iEndYear) {
				strTimeExpression = "?time rcl:year " + objUtilities.iStartYear;
				if(objUtilities.iStartMonth == objUtilities.iEndMonth) {
					strTimeExpression += " . ?time rcl:month " + objUtilities.iStartMonth;
					if(objUtilities.iStartDay == objUtilities.iEndDay) {
						strTimeExpression += " . ?time rcl:day " + objUtilities.iStartDay;
					} else {
						strTimeExpression += " . ?time rcl:day ?Day . FILTER (?Day >= " + objUtilities.iStartDay + " && ?Day <= " + objUtilities.iEndDay +")";
					}
				} else {
					// Across different months or years only the variables are bound; the
					// startDateTime filter in the query limits the exact range.
					strTimeExpression += " . ?time rcl:month ?Month . ?time rcl:day ?Day";
				}
			} else {
				strTimeExpression = "?time rcl:year ?Year . ?time rcl:month ?Month . ?time rcl:day ?Day";
			}

			// Keeps facts whose subject contains AllUserFact and whose license type starts with
			// TOKENS, then sums totalHourlyUsage per product. The product list is placed inside
			// the double quotes of the IN filter.
			strQuery = 	"PREFIX rcl_feature: <http://jazz.net/ns/rcl/feature#> "														+
						"PREFIX rcl_product: <http://jazz.net/ns/rcl/product#> "														+
						"PREFIX rcl: <http://jazz.net/ns/rcl/usage#> "																	+
						"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> "																+
						"select ?product (sum(?totalHourlyUsage) as ?totalTokenUsage) "													+
						"where { "																										+
							"?alluserfact rcl:timePeriod ?time . "																		+
							objUtilities.strRegularExpressionForLicenseServers + " . "													+
							strTimeExpression + " . "																					+
							"?time rcl:start ?startDateTime . "																			+
							"FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF + "\"^^xsd:dateTime && "						+
							"?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime) . "								+
							"FILTER (regex (STR(?alluserfact), \"AllUserFact\")) . "													+
							"?alluserfact rcl:licenseType ?licenseType . "																+
							"FILTER regex(?licenseType, \"^TOKENS\") . "																+
							"?alluserfact rcl:productName ?product . "																	+
							"FILTER (?product IN (\""  + objUtilities.strListOfProducts + "\")) . "												+
							"?alluserfact rcl:totalHourlyUsage ?totalHourlyUsage "														+
						"} "																											+
						"group by ?product "																							+
						"order by ?product";

			logger.trace("Executing the query against LQE");
			strResponse = objUtilities.queryLQE(context, strQuery);
			// Only direct callers that pass a user name get a chart from here; doPost passes null
			// and draws its own.
			if((null != strUserName) && (null != strResponse)) {
					logger.debug("User name is not null.");
					logger.trace("Requesting for the creation of an image for the chart to be drawn using the queried data");
					objUtilities.createChartImage(objUtilities, strResponse, strUserName, "Token Distribution");
			}
		} catch (Exception ex) {
			logger.error("An unknown error has occurred.");
			logger.error(ex.getMessage(), ex);
		}
		logger.trace("Leaving the method");
		// Stays null when an exception occurs before the query returns.
		return strResponse;
	}
}
