/*
 * Queries LQE for the daily peak hourly license usage of the selected products and renders the
 * rows as a chart image whose path goes back to the client. A GET or POST request reaches doPost.
 * doPost reads the request parameters and OAuth details into a new Utilities, runs the query
 * through getPeakUsageDailyData, draws the chart and writes the image path as text/plain. A direct
 * caller of getPeakUsageDailyData passes a parameter map, client URL, user and locale instead, and
 * the method then sets up Utilities and draws the chart on its own. objUtilities and logger are
 * instance state shared by both entry points, which is why doPost and getPeakUsageDailyData are
 * synchronized.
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

public class GetDailyPeakUsageData extends HelloBase {
	/**
	 * Delegating keeps one code path for both HTTP methods.
	 */
	public void doGet(HttpRequest strRequest, HttpResponse strResponse) throws IOException {
		this.doPost (strRequest, strResponse);
	}

	public synchronized void doPost(HttpRequest strRequest, HttpResponse strResponse) throws IOException {
		try {
			// Setting the logger first lets getPeakUsageDailyData skip its own lazy creation.
			logger = Logger.getLogger(this.getClass().getName());
			logger.trace ("Entering the method");
			// With no request params there is no servlet request to read, so no query runs and no
			// body is sent.
			if (null != strRequest.getParams()) {
				logger.trace("Creating a Utilities object");
				// A fresh Utilities each request avoids carrying over settings. Because it is
				// non-null and the map argument below is null, getPeakUsageDailyData keeps it.
				objUtilities = new Utilities();
				logger.trace ("Obtaining the servlet request object from the REST service");
				HttpServletRequest objHttpServletRequest = (HttpServletRequest) RequestParams.getServletRequest(strRequest.getParams());
				logger.trace ("Reading the parameters coming with the request"); 
				objUtilities.readConfiguration(objHttpServletRequest.getParameterMap(), 1);
				logger.debug("Obtaining the current thread context");
				HttpContext objHttpContext = ThreadContext.get();
				logger.debug("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties(objHttpContext);
				logger.debug("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(strRequest, "hello_access_token", "hello_access_token_secret");
				logger.trace ("Executing the query against LQE");
				// Passing a null user name means the called method skips the chart, and a null map
				// keeps the Utilities built above.
				String strQueryResult = this.getPeakUsageDailyData(objHttpContext, null, null, null, null, null, null, null);
				if (null != strQueryResult) {
					String strLoggedInUser = objHttpServletRequest.getSession().getAttribute("User").toString();
					logger.debug("The current logged-in user is :- " + strLoggedInUser);
					// getContextPath and createChartImage both depend on this context root, so it
					// has to be set first.
					objUtilities.setContextPath(RequestParams.getContextRootUri(strRequest.getParams()));
					logger.trace ("Setting the context path of the application");
					logger.trace (RequestParams.getContextRootUri(strRequest.getParams()));
					logger.trace ("Requesting for the creation of an image for the chart to be drawn using the queried data");
					// Return code 1 yields the image path, 2 yields the path followed by "===" and
					// an info log about truncated data, and anything else yields "NONE".
					int iReturnValue = objUtilities.createChartImage (objUtilities, strQueryResult, strLoggedInUser, "Peak Usage");
					String strPathToReportData = objUtilities.getContextPath() + "/images/Reports";
					logger.trace ("The absolute path to the report data directory is as follows.");
					logger.trace (strPathToReportData);
					if (1 == iReturnValue) {
						if (null == objUtilities.strReportDefinitionName) {
							// Example: iTimeInMS 42 and no report definition name give
							// .../images/Reports/Peak Usage_42.png, while name R gives .../R_Peak
							// Usage_42.png.
							strPathToReportData += "/" + "Peak Usage_" + objUtilities.iTimeInMS + ".png";
						}
						else {
							strPathToReportData += "/" + objUtilities.strReportDefinitionName + "_" + "Peak Usage_" + objUtilities.iTimeInMS + ".png";
						}
					}
					else if (2 == iReturnValue) {
						if (null == objUtilities.strReportDefinitionName) {
							strPathToReportData += "/" + "Peak Usage_" + objUtilities.iTimeInMS + ".png";
						}
						else {
							strPathToReportData += "/" + objUtilities.strReportDefinitionName + "_" + "Peak Usage_" + objUtilities.iTimeInMS + ".png";
						}
						strPathToReportData += "===";
						logger.info("CRALUR0017I :- The chart cannot display all the data obtained from this report definition. Reduce the number of products, license types, duration or select a lower frequency.");
					}
					else {
						// "NONE" replaces the whole path, so the client sees no image location.
						strPathToReportData = "NONE";
					}
					logger.debug ("The absolute path to the image created for the chart of this report is as follows.");
					logger.debug (strPathToReportData);
					strResponse.setEntity(new StringEntity(strPathToReportData));
					strResponse.setHeader("Content-type", "text/plain");
					logger.debug("Ready to send the response back to the client.");
				}
				else {
					// When the query returns null, nothing is written to the response.
					logger.info ("There has been no response from LQE.");
					logger.info ("CRALUR0006I :- No license usage information is available for the selected parameters.");
				}
			}
			else {
				logger.error ("The request is invalid.");
			}
		}
		catch (Exception e) {
			// An exception anywhere in the handler stops the rest of it, and is logged here.
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
		}
		logger.trace ("Leaving the method");
	}

	/**
	 * Runs the peak usage query and returns LQE's raw answer, or null on no result or an
	 * exception. A supplied parameter map, or a missing Utilities, triggers a full rebuild from
	 * the arguments, including locale. Otherwise the object doPost configured is used as is. The
	 * chart is drawn here only if strUserName and the result are non-null.
	 */
	public synchronized String getPeakUsageDailyData(HttpContext objHttpContext, OAuthConsumerProperties objOAuthConsumerProperties, OAuthAccessToken oauthAccessToken, Map<String, String[]> st_mapPOSTRequestParameters, String strClientURL, String strUserName, String strLocaleCode, String strOffset) {
		String strQueryResult = null;
		try {
			if (null == this.logger) {
				this.logger = Logger.getLogger(this.getClass().getName());
			}
			logger.trace ("Entering the method");
			if (null == this.objUtilities || null != st_mapPOSTRequestParameters) {
				logger.trace ("The Utilities object is null.");
				logger.trace("Creating a Utilities object");
				this.objUtilities = new Utilities();
				logger.trace ("Reading the parameters coming with the request"); 
				this.objUtilities.readConfiguration (st_mapPOSTRequestParameters, 1);
				this.objUtilities.setContextPath(strClientURL);
				logger.trace ("Setting the context path of the application");
				logger.trace (strClientURL);
				logger.debug("Obtaining the access tokens from the current thread context");
				this.objUtilities.oauthAccessToken = oauthAccessToken;
				logger.debug("Obtaining the consumer properties from the current thread context");
				this.objUtilities.oauthConsumer = objOAuthConsumerProperties;
				logger.debug("Setting the locale for the processing of this request");
				// Must precede the Locale construction, which takes its language and variant from
				// Utilities afterwards.
				this.objUtilities.getBaseLanguageFromLocaleCode(strLocaleCode);
				this.objUtilities.objRequestLocale = new Locale (this.objUtilities.strBaseLanguage, this.objUtilities.strVariantLanguage);
			}
			String strTimeVariable = null;
			logger.trace ("Determining the optimal where clause for the duration");
			// Example: different start and end years give a year range FILTER with month and day
			// left unbound. The date range filter in the query then trims the ends.
			if (this.objUtilities.iStartYear == this.objUtilities.iEndYear) {
				strTimeVariable = "?time rcl:year " + this.objUtilities.iStartYear;
				if (this.objUtilities.iStartMonth == this.objUtilities.iEndMonth) {
					strTimeVariable += " . ?time rcl:month " + this.objUtilities.iStartMonth;
					if (this.objUtilities.iStartDay == this.objUtilities.iEndDay) {
						strTimeVariable += " . ?time rcl:day " + this.objUtilities.iStartDay;
					}
					else {
						strTimeVariable += " . ?time rcl:day ?Day . FILTER (?Day >= " + this.objUtilities.iStartDay + " && ?Day <= " + this.objUtilities.iEndDay + ")";
					}
				}
				else {
					strTimeVariable += " . ?time rcl:month ?Month . ?time rcl:day ?Day";
				}
			}
			else {
				strTimeVariable = "?time rcl:year ?Year . FILTER (?Year >= " + this.objUtilities.iStartYear + " && ?Year <= " + this.objUtilities.iEndYear + ") . ?time rcl:month ?Month . ?time rcl:day ?Day";
			}
			// Same shape as the denial query but selecting rcl:peakHourlyUsage. The server and
			// license type fragments are inserted as raw graph patterns, and strListOfProducts
			// must contain any quotes needed between several product names, since only outer
			// quotes are added.
			String strQuery = "PREFIX rcl_feature: <http://jazz.net/ns/rcl/feature#> PREFIX rcl_product: <http://jazz.net/ns/rcl/product#> PREFIX rcl: <http://jazz.net/ns/rcl/usage#> PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> select ?product ?startDateTime ?peakHourUsage where { ?alluserfact rcl:timePeriod ?time . " + this.objUtilities.strRegularExpressionForLicenseServers + " . " + strTimeVariable + " . ?time rcl:start ?startDateTime . FILTER (?startDateTime >= \"" + this.objUtilities.strStartDateRDF + "\"^^xsd:dateTime && ?startDateTime <= \"" + this.objUtilities.strEndDateRDF + "\"^^xsd:dateTime) . FILTER (regex (STR(?alluserfact), \"AllUserFact\")) . ?alluserfact rcl:licenseType ?licenseType . " + this.objUtilities.strRegularExpressionForLicenseTypes + " . ?alluserfact rcl:productName ?product . FILTER (?product IN (\"" + this.objUtilities.strListOfProducts + "\")) . ?alluserfact rcl:peakHourlyUsage ?peakHourUsage } group by ?product ?startDateTime ?peakHourUsage order by ?product ?startDateTime";
			logger.trace ("Executing the query against LQE");
			strQueryResult = this.objUtilities.queryLQE(objHttpContext, strQuery);
			if ((null != strUserName) && (null != strQueryResult)) {
				logger.debug("User name is not null.");
				logger.trace ("Requesting for the creation of an image for the chart to be drawn using the queried data");
				int iReturnValue = this.objUtilities.createChartImage (this.objUtilities, strQueryResult, strUserName, "Peak Usage");
				// Truncation seen while drawing here is reported through bHasTruncatedData, not
				// through the return value.
				if (2 == iReturnValue) {
					this.bHasTruncatedData = true;
				}
			}
		}
		catch (Exception e) {
			logger.error("An unknown error has occurred.");
			logger.error(e.getMessage(), e);
		}
		logger.trace ("Leaving the method");
		return strQueryResult;
	}

	/**
	 * Callers of getPeakUsageDailyData check this flag, which goes true when the chart could not
	 * hold all rows.
	 */
	public boolean bHasTruncatedData = false;
	private com.ibm.rcl.reporting.util.Utilities objUtilities = null;
	private Logger logger = null;
}
