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
 * This class will get the expiration dates of the license servers based on the request
 * coming from the reporting application. This function also get the number of licenses
 * along with the expiration dates. In addition, the data will only be obtained for the
 * license servers selected.
 */
public class GetExpirationData extends HelloBase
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
			// The logger is static, so it is created once and shared by every instance of this
			// class.
			if (null == logger)
				logger = Logger.getLogger (this.getClass().getName());
			logger.trace ("Entering the method");

			if (null != request.getParams())
			{
				logger.trace ("Creating a Utilities object");
				// A fresh Utilities object per request keeps earlier parameters from leaking. The
				// methods are synchronized because they share this field.
				m_objUtilities = new Utilities();

			    logger.trace ("Obtaining the servlet request object from the REST service");
				HttpServletRequest servletRequest = (HttpServletRequest) RequestParams.getServletRequest (request.getParams());

				logger.trace ("Reading the parameters coming with the request");
				// getExpirationData passes the same value 3 when it reads parameters itself.
				m_objUtilities.readConfiguration (servletRequest.getParameterMap(), 3);

				logger.debug ("Obtaining the current thread context");
				HttpContext context = ThreadContext.get();
				logger.debug ("Obtaining the consumer properties from the current thread context");
				m_objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties (context);
				logger.debug ("Obtaining the access tokens from the current thread context");
				m_objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request, "hello_access_token", "hello_access_token_secret");

				// The session must hold a User attribute. Otherwise the exception is caught below
				// and no entity is set.
				String strUserName = (servletRequest.getSession().getAttribute ("User")).toString();
				logger.debug ("The current logged-in user is :- " + strUserName);

				logger.trace ("Executing the query against LQE");
				// The null parameter map keeps the Utilities object just prepared. The user name
				// is still needed because the result is written to a file for that user.
				String strResponse = getExpirationData (context, null, null, null, strUserName);
				if (null != strResponse)
				{
					response.setEntity (new StringEntity (strResponse));
					response.setHeader ("Content-type", "text/xml");
					logger.debug ("Ready to send the response back to the client.");
				}
				else
				{
					logger.info ("There has been no response from LQE.");
					logger.info ("CRALUR0005I :- No license information is available for the selected products.");
				}
			}
			else
			{
				logger.error ("The request is invalid.");
			}

		}//end of outer try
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
	 * @param strUserName the user-name of the currently logged-in user
	 * @return a string that has a LQE response
	 */
	public synchronized String getExpirationData(HttpContext context, OAuthConsumerProperties oauthConsumer,
									OAuthAccessToken oauthAccessToken, Map<String, String[]> st_mapPOSTRequestParameters,
									String strUserName)
	{
		String strResponse = null;
		try
		{
			if (null == logger)
				logger = Logger.getLogger(this.getClass().getName());
			logger.trace ("Entering the method");

			// The object is rebuilt only for direct callers that pass parameters, or when none
			// exists yet.
			if (null == m_objUtilities || null != st_mapPOSTRequestParameters)
			{
				logger.trace ("The Utilities object is null.");
				logger.trace ("Creating a Utilities object");
				m_objUtilities = new Utilities();

				logger.trace ("Reading the parameters coming with the request");
				m_objUtilities.readConfiguration (st_mapPOSTRequestParameters, 3);

				logger.debug ("Obtaining the access tokens from the current thread context");
				m_objUtilities.oauthAccessToken = oauthAccessToken;

				logger.debug ("Obtaining the consumer properties from the current thread context");
				m_objUtilities.oauthConsumer = oauthConsumer;
			}

			//Forming the query to request for the expiration data of the selected products
			String strQuery =	"prefix rcl: <http://jazz.net/ns/rcl/usage#> " +
							"select ?licenseServerName ?product ?expirydate " +
							"(sum(?licenses) as ?availableLicenses) " +
							"where { " +
							"?ls rcl:serverName ?licenseServerName . " +
							m_objUtilities.strRegularExpressionForLicenseServers + " . " +
							"?ls rcl:supportsFeature ?f1 . ?f1 rcl:featureDeleted \"false\" . ?f1 rcl:isOf ?f . " +
							"?f rcl:forProduct ?product . " +
							"FILTER (?product IN (\"" + m_objUtilities.strListOfProducts + "\")) . " +
							"?f1 rcl:featureCount ?licenses . ?f1 rcl:featureExpires ?expirydate } " +
							"group by ?licenseServerName ?product ?expirydate " +
							"order by ?licenseServerName ?product ?expirydate";

			// Licence counts are summed per server, product and expiry date, and only features
			// with featureDeleted "false" are counted. For example, counts 5 and 10 with the same
			// server, product and expiry give one row with availableLicenses 15.
			logger.trace ("Executing the query against LQE");
			strResponse = m_objUtilities.queryLQE (context, strQuery);
			// Server names are rewritten before the text is both written to file and returned, so
			// the two always match.
			strResponse = m_objUtilities.ReplaceServerNames (strResponse, 2);

			//And writing the data obtained from LQE into an XML file.
			String strFileName = null;
			// The file name is the base name plus iTimeInMS. With no report definition and a time
			// of 1000, it is Expiration&1000; with definition R, it is R_Expiration&1000. The
			// extension is passed separately.
			if (null == m_objUtilities.strReportDefinitionName)
				strFileName = "Expiration&" + m_objUtilities.iTimeInMS;
			else
				strFileName = m_objUtilities.strReportDefinitionName + "_Expiration&" + m_objUtilities.iTimeInMS;
			// If the write throws, strResponse already holds the rewritten data and is still
			// returned.
			m_objUtilities.writeExportedDataToAFile (logger, strResponse, strFileName, "xml", strUserName);
		}
		catch (Exception ex)
		{
			logger.error ("An unknown error has occurred.");
			logger.error (ex.getMessage(), ex);
		}
		logger.trace ("Leaving the method");
		return strResponse;
	}

	private Utilities m_objUtilities = null;
	private static Logger logger = null;
}//end of GetExpirationData
