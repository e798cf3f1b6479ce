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
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

/**
 * This class will get the Daily User Usage data based on the request coming from
 * the reporting application. The purpose of this class is to get the number of
 * hours the user has been using the tool.
 */
public class GetDailyUserUsageData extends HelloBase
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
		// GET requests are served by the same code as POST, so parameters are read from the
		// servlet parameter map whatever the method.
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
		// Every exception is logged and swallowed. On failure no entity is set on the response.
		try
		{
			logger = Logger.getLogger (this.getClass().getName());
			logger.trace ("Entering the method");

			if (null != request.getParams())
			{
				logger.trace ("Creating a Utilities object");
				// A new Utilities object is made per request so no settings carry over. doPost and
				// getUserUsageDailyData are both synchronized because they share this field.
				objUtilities = new Utilities();

				logger.trace ("Obtaining the servlet request object from the REST service");
				HttpServletRequest servletRequest = (HttpServletRequest) RequestParams.getServletRequest (request.getParams());

				logger.trace ("Reading the parameters coming with the request");
				// getUserUsageDailyData passes the same value 2, so both entry points read the
				// parameters the same way.
				objUtilities.readConfiguration (servletRequest.getParameterMap(), 2);

				logger.debug ("Obtaining the current thread context");
				HttpContext context = ThreadContext.get();
				logger.debug ("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties (context);
				logger.debug ("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret");

				// The session must hold a User attribute. Without it this line throws, and the
				// catch below ends the request with no entity.
				String strUserName = (servletRequest.getSession().getAttribute ("User")).toString();
				logger.debug ("The current logged-in user is :- " + strUserName);

				logger.trace ("Executing the query against LQE");
				// A null parameter map makes getUserUsageDailyData keep the Utilities object
				// configured above instead of rebuilding it.
				String strResponse = getUserUsageDailyData (context, null, null, null, strUserName);
				if (null != strResponse)
				{
					response.setEntity(new StringEntity (strResponse));
					response.setHeader ("Content-type", "text/xml");
					logger.debug ("Ready to send the response back to the client.");
				}
				else
				{
					logger.info ("There has been no response from LQE.");
					logger.info ("CRALUR0006I :- No license usage information is available for the selected parameters.");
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
	}
	//end of doPOST

	/**
	 * This function sends a query to LQE for the daily usage hours of the users and
	 * prepares the response for the given user.
	 *
	 * @param context the HTTP context sent by the invoker
	 * @param oauthConsumer consumer properties
	 * @param oauthAccessToken access tokens
	 * @param st_mapPOSTRequestParameters the request parameters coming from the chart
	 * @param strUserName the user-name of the currently logged-in user
	 * @return a string that has a LQE response
	 */
	public synchronized String getUserUsageDailyData (HttpContext context, OAuthConsumerProperties oauthConsumer,
												OAuthAccessToken oauthAccessToken, Map<String, String[]> st_mapPOSTRequestParameters,
												String strUserName)
	{
		String strResponse = null;

		try
		{
			if (null == logger)
				logger = Logger.getLogger(this.getClass().getName());
			logger.trace ("Entering the method");

			// The object is rebuilt when a direct caller passes parameters, or when none exists
			// yet. If the map is null and doPost has already prepared an object, that object is
			// kept.
			if (null == objUtilities || null != st_mapPOSTRequestParameters)
			{
				logger.trace ("The Utilities object is null.");
				logger.trace ("Creating a Utilities object");
				objUtilities = new Utilities();

				logger.trace ("Reading the parameters coming with the request");
				objUtilities.readConfiguration (st_mapPOSTRequestParameters, 2);

				logger.debug ("Obtaining the access tokens from the current thread context");
				objUtilities.oauthAccessToken = oauthAccessToken;

				logger.debug ("Obtaining the consumer properties from the current thread context");
				objUtilities.oauthConsumer = oauthConsumer;
			}

			//Determining the optimal where clause for the duration
			String strTimeExpression = null;
			logger.trace ("Determining the optimal where clause for the duration");
			// The time clause is narrowed step by step. A shared year becomes a literal, and a
			// shared month becomes a literal. A single day becomes a literal with no start-time
			// filter. Within one month, start day 5 and end day 9 give FILTER (?Day >= 5 && ?Day
			// <= 9) plus the start-time range.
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
										"FILTER (?Day >= " + objUtilities.iStartDay + " && ?Day <= " + objUtilities.iEndDay + ")" +
										" . ?time rcl:start ?startDateTime . " +
										"FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF +
															"\"^^xsd:dateTime && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime)";
				}
				else
					strTimeExpression += " . ?time rcl:month ?Month . ?time rcl:day ?Day . " +
									"?time rcl:start ?startDateTime . " +
									"FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF +
														"\"^^xsd:dateTime && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime)";
			}
			else
				strTimeExpression = "?time rcl:year ?Year . " +
								"?time rcl:month ?Month . " +
								"?time rcl:day ?Day . " +
								"?time rcl:start ?startDateTime . " +
								"FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF +
													"\"^^xsd:dateTime && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime)";

			//Forming the query to request for the daily usage data of each user
			String strQuery = 	"PREFIX rcl: <http://jazz.net/ns/rcl/usage#> " +
							"PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> " +
							"select ?username ?host ?product ?licenseType " +
							"?startDateTime ?licensehour " +
							"where " +
							"{ " +
								"?fact rcl:userHost ?user . " +
								objUtilities.strRegularExpressionForLicenseServers + " . " +
								"?fact rcl:timePeriod ?time . " + strTimeExpression + " . " +
								"?user rcl:user ?username . " +
								"?user rcl:host ?host . " +
								"?fact rcl:productName ?product . " +
								"FILTER (?product IN (\"" + objUtilities.strListOfProducts + "\")) . " +
								"?fact rcl:licenseType ?licenseType . " +
								objUtilities.strRegularExpressionForLicenseTypes + " . " +
								"?fact rcl:licenseHours ?licensehour " +
							"} " +
							"group by ?username ?host ?product " +
							"?licenseType ?startDateTime ?licensehour " +
							"order by ?username ?host ?product " +
							"?licenseType ?startDateTime";

			// The two regular-expression fields are inserted verbatim, so they must be valid
			// SPARQL fragments. strListOfProducts sits inside one pair of quotes in IN(...), so
			// several products must already be joined with closing and opening quotes, as in A",
			// "B.
			logger.trace ("Executing the query against LQE");
			strResponse = objUtilities.queryLQE (context, strQuery);
			if (null != strResponse)
			{
				// Only a non-null LQE response is passed on. It is then replaced by the user-based
				// result for strUserName.
				strResponse = objUtilities.setupUserBasedData (strResponse, strUserName);
			}//end of if
		}//end of try
		catch (Exception ex)
		{
			logger.error ("An unknown error has occurred.");
			logger.error (ex.getMessage(), ex);
		}
		logger.trace ("Leaving the method");
		return strResponse;
	}//end of getUserUsageDailyData

	private Utilities objUtilities = null;
	private Logger logger = null;
}//end of GetDailyUserUsageData
