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

/**
 * This class will get the hourly peak denial data for all the users based on the
 * request coming from the reporting application and creates a chart image from it.
 */
public class GetHourlyPeakDenialData extends HelloBase
{
	/**
	 * This function handles a GET request.
	 *
	 * @param request the HttpRequest object
	 * @param response the HttpResponse object
	 * @throws IOException
	 */
	public void doGet (HttpRequest request, HttpResponse response) throws IOException
	{
		// GET is handled exactly like POST.
		doPost (request, response);
	}
	//end of doGET

	/**
	 * This function handles a POST request.
	 *
	 * @param request the HttpRequest object
	 * @param response the HttpResponse object
	 * @throws IOException
	 */
	@Override
	public synchronized void doPost(HttpRequest request, HttpResponse response) throws IOException
	{
		try
		{
			logger = Logger.getLogger (this.getClass().getName());
			logger.trace ("Entering the method");

			if (null != request.getParams())
			{
				logger.trace ("Creating a Utilities object");
				objUtilities = new Utilities();

				logger.trace ("Obtaining the servlet request object from the REST service");
				HttpServletRequest servletRequest = (HttpServletRequest) RequestParams.getServletRequest (request.getParams());

				logger.trace ("Reading the parameters coming with the request");
				// The value 1 is also passed when getPeakDenialHourlyData reads parameters itself.
				objUtilities.readConfiguration (servletRequest.getParameterMap(), 1);

				logger.debug ("Obtaining the current thread context");
				HttpContext context = ThreadContext.get();
				logger.debug ("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties (context);
				logger.debug ("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret");

				logger.trace ("Executing the query against LQE");
				// Passing a null user name stops getPeakDenialHourlyData from drawing the chart,
				// so it is drawn only once, below. With a null map, the Utilities object above is
				// kept, and the locale is not set on this path.
				String strResponse = getPeakDenialHourlyData (context, null, null, null, null, null, null, null);
				if (null != strResponse)
				{
					// The User session attribute is read only when LQE returned data. A missing
					// attribute throws into the catch below.
					String strUserName = (servletRequest.getSession().getAttribute ("User")).toString();
					logger.debug ("The current logged-in user is :- " + strUserName);

					//The context path is required in order to generate the path to the chart image.
					objUtilities.setContextPath (RequestParams.getContextRootUri(request.getParams()));
					logger.trace ("Setting the context path of the application");
					logger.trace (RequestParams.getContextRootUri(request.getParams()));

					logger.trace ("Requesting for the creation of an image for the chart to be drawn using the queried data");
					// The context path must be set before this call because the image location is
					// derived from it.
					int iReturnValue = objUtilities.createChartImage (objUtilities, strResponse, strUserName, "Peak Denial");
					// The image path is rebuilt here rather than returned, so a change to the
					// image naming must be made in both places. For example, context /app, no
					// report definition and time 1000 give /app/images/Reports/Peak
					// Denial_1000.png.
					String strPathToReportData = objUtilities.getContextPath();
					strPathToReportData += "/images/Reports";
					logger.trace ("The absolute path to the report data directory is as follows.");
					logger.trace (strPathToReportData);
					// The client receives one of three values: the image path, the path followed
					// by ===, or NONE.
					if (1 == iReturnValue)
					{
						if (null == objUtilities.strReportDefinitionName)
							strPathToReportData += "/Peak Denial" + "_" + objUtilities.iTimeInMS + ".png";
						else
							strPathToReportData += "/" + objUtilities.strReportDefinitionName + "_Peak Denial" + "_" + objUtilities.iTimeInMS + ".png";
					}
					else if (2 == iReturnValue)
					{
						if (null == objUtilities.strReportDefinitionName)
							strPathToReportData += "/Peak Denial" + "_" + objUtilities.iTimeInMS + ".png";
						else
							strPathToReportData += "/" + objUtilities.strReportDefinitionName + "_Peak Denial" + "_" + objUtilities.iTimeInMS + ".png";
						// The trailing === tells the client the chart shows only part of the data.
						// A client must strip it before using the path.
						strPathToReportData += "===";
						logger.info ("CRALUR0017I :- The chart cannot display all the data obtained from this report definition. " +
								"Reduce the number of products, license types, duration or select a lower frequency.");
					}
					else
						strPathToReportData = "NONE";
					logger.debug ("The absolute path to the image created for the chart of this report is as follows.");
					logger.debug (strPathToReportData);
					// The reply is a plain-text path, not the chart data itself.
					response.setEntity (new StringEntity (strPathToReportData));
					response.setHeader ("Content-type", "text/plain");
					logger.debug ("Ready to send the response back to the client.");
				}
				else
				{
					logger.info ("There has been no response from LQE.");
					logger.info ("CRALUR0007I :- No license denials are available for the selected parameters.");
				}
			}
			else
			{
				logger.error ("The request is invalid.");
			}
		}
		catch (Exception ex)
		{
			logger.error ("An unknown error has occurred.");
			logger.error (ex.getMessage(), ex);
		}

		logger.trace ("Leaving the method");
	}//end of doPOST

	/**
	 * This function sends a query to LQE and gets the data based on the SPARQL query
	 * formulated by this function.
	 *
	 * @param context the HTTP context sent by the invoker
	 * @param oauthConsumer consumer properties
	 * @param oauthAccessToken access tokens
	 * @param st_mapPOSTRequestParameters the request parameters coming from the chart
	 * @param strClientURL the context path of the application
	 * @param strUserName the user-name of the currently logged-in user
	 * @param strLocaleCode the locale of the request sent in from the URL
	 * @param strOffset the offset got from the request coming from the reporting application
	 * @return a string that has a LQE response
	 */
	public synchronized String getPeakDenialHourlyData (HttpContext context, OAuthConsumerProperties oauthConsumer,
											OAuthAccessToken oauthAccessToken, Map<String, String[]> st_mapPOSTRequestParameters,
											String strClientURL, String strUserName, String strLocaleCode, String strOffset)
	{
		String strResponse = null;

		try
		{
			if (null == logger)
				logger = Logger.getLogger(this.getClass().getName());
			logger.trace ("Entering the method");

			// The context path and locale are set only inside this branch.
			if (null == objUtilities || null != st_mapPOSTRequestParameters)
			{
				logger.trace ("The Utilities object is null.");
				logger.trace ("Creating a Utilities object");
				objUtilities = new Utilities();

				logger.trace ("Reading the parameters coming with the request");
				objUtilities.readConfiguration (st_mapPOSTRequestParameters, 1);

				//The context path is required in order to generate the path to the chart image.
				objUtilities.setContextPath (strClientURL);
				logger.trace ("Setting the context path of the application");
				logger.trace (strClientURL);

				logger.debug ("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = oauthAccessToken;

				logger.debug ("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = oauthConsumer;

				logger.debug ("Setting the locale for the processing of this request");
				// This call fills strBaseLanguage and strVariantLanguage, so it must come before
				// the Locale is built from them.
				objUtilities.getBaseLanguageFromLocaleCode (strLocaleCode);
				objUtilities.objRequestLocale = new Locale (objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);
			}

			//Forming the query to request for the denial data for all the users
			String strTimeExpression = null;
			logger.trace ("Determining the optimal where clause for the duration");
			// Unlike the daily usage query, a span of several years adds a year filter. For
			// example, start year 2021 and end year 2022 give FILTER (?Year >= 2021 && ?Year <=
			// 2022). The start-time range below is always applied.
			if (objUtilities.iStartYear == objUtilities.iEndYear)
			{
				strTimeExpression = "?time rcl:year " + objUtilities.iStartYear;
				if (objUtilities.iStartMonth == objUtilities.iEndMonth)
				{
					strTimeExpression += " . ?time rcl:month " + objUtilities.iStartMonth;
					if (objUtilities.iStartDay == objUtilities.iEndDay)
						strTimeExpression += " . ?time rcl:day " + objUtilities.iStartDay;
					else
						strTimeExpression +=	" . ?time rcl:day ?Day . " +
										"FILTER (?Day >= " + objUtilities.iStartDay + " && ?Day <= " + objUtilities.iEndDay + ")";
				}
				else
					strTimeExpression += " . ?time rcl:month ?Month . ?time rcl:day ?Day";
			}
			else
				strTimeExpression = "?time rcl:year ?Year . " +
								"FILTER (?Year >= " + objUtilities.iStartYear + " && ?Year <= " + objUtilities.iEndYear + ") . " +
								"?time rcl:month ?Month . " +
								"?time rcl:day ?Day";

			// Only facts whose IRI contains AllUserFact are counted, so the figures cover all
			// users rather than single users.
			String strQuery = "PREFIX rcl_feature: <http://jazz.net/ns/rcl/feature#> PREFIX rcl_product: <http://jazz.net/ns/rcl/product#> " +
							"PREFIX rcl: <http://jazz.net/ns/rcl/usage#> " +
							"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " +
							"select ?startDateTime ?product ?peakHourDenial " +
							"where { ?alluserfact rcl:timePeriod ?time . " +
							objUtilities.strRegularExpressionForLicenseServers + " . " +
							strTimeExpression + " . ?time rcl:start ?startDateTime . " +
							"FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF +
									"\"^^xsd:dateTime && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime) . " +
							"FILTER (regex (STR(?alluserfact), \"AllUserFact\")) . ?alluserfact rcl:licenseType ?licenseType . " +
							objUtilities.strRegularExpressionForLicenseTypes + " . ?alluserfact rcl:productName ?product . " +
							"FILTER (?product IN (\"" + objUtilities.strListOfProducts + "\")) . " +
							"?alluserfact rcl:peakHourlyDenial ?peakHourDenial } " +
							"group by ?startDateTime ?product ?peakHourDenial " +
							"order by ?startDateTime ?product";

			logger.trace ("Executing the query against LQE");
			strResponse = objUtilities.queryLQE (context, strQuery);
			// Only direct callers that pass a user name get a chart from this method. doPost
			// passes null and draws the chart itself.
			if (null != strUserName && null != strResponse)
			{
				logger.debug ("User name is not null.");
				logger.trace ("Requesting for the creation of an image for the chart to be drawn using the queried data");
				int iReturnValue = objUtilities.createChartImage (objUtilities, strResponse, strUserName, "Peak Denial");
				// The flag is set only here, and only to true.
				if (2 == iReturnValue)
					bHasTruncatedData = true;
			}
		}
		catch (Exception ex)
		{
			logger.error ("An unknown error has occurred.");
			logger.error (ex.getMessage(), ex);
		}

		logger.trace ("Leaving the method");
		return strResponse;
	}

	/**
	 * Callers of getPeakDenialHourlyData read this flag to learn whether the chart was truncated.
	 */
	public boolean bHasTruncatedData = false;

	private Utilities objUtilities = null;
	private Logger logger = null;
}
