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
 * REST service that returns hourly per-user usage from LQE as XML. It also writes an export file
 * or prepares chargeback data, depending on the report type.
 */
public class GetHourlyUserUsageData extends HelloBase
{
  public void doGet(HttpRequest request, HttpResponse response) throws IOException
  {
    doPost(request, response);
  }
  /**
   * Synchronized because objUtilities is an instance field shared by doPost and
   * getUserUsageHourlyData.
   */
  public synchronized void doPost(HttpRequest request, HttpResponse response) throws IOException
  {
    String strResponse, strUserName, strReportType;
    HttpServletRequest httpServletRequest;
    HttpContext context;

    try
    {
      logger = Logger.getLogger(this.getClass().getName());
      logger.trace("Entering the method");
 
      if(null != request.getParams()) // Do not process if the request is invalid
      {
        logger.trace("Creating a Utilities object");
        objUtilities = new Utilities();
        
        logger.trace("Obtaining the servlet request object from the REST service");
        httpServletRequest = ((HttpServletRequest) RequestParams.getServletRequest( request.getParams() ));
        
        logger.trace("Reading the parameters coming with the request");
        objUtilities.readConfiguration(httpServletRequest.getParameterMap(), 2);
        
        // Obtain the current thread context so that the OAuth Security Context can be obtained
        logger.debug("Obtaining the current thread context");
        context = ThreadContext.get();

        // Obtain the consumer properties from the current thread context
        logger.debug("Obtaining the consumer properties from the current thread context");
        objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties( context );

        // Obtain the access tokens from the servlet request
        logger.debug("Obtaining the access tokens from the current thread context");
        objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest( request, "hello_access_token", "hello_access_token_secret" );
        
	// Find out who is connected to the application
        strUserName = httpServletRequest.getSession().getAttribute("User").toString();
        logger.debug("The current logged-in user is :- " + strUserName);
        
        // Any "Operation" value, even an empty one, selects Chargeback; only a missing parameter
        // gives "User Based".
        strReportType = httpServletRequest.getParameter("Operation");
        if(null == strReportType)
          strReportType = "User Based";
        else
          strReportType = "Chargeback";

        // Execute the query and obtain the response
        logger.trace("Executing the query against LQE");
        // The null map keeps the objUtilities set up above. The user name is passed so the export
        // file or chargeback data is produced inside.
        strResponse = getUserUsageHourlyData(context, null, null, null, strUserName, strReportType);
    
    	// Attach the data to the response that is sent back to the client
        if(null != strResponse)
        {
          // In Chargeback mode this is the output of setupChargebackData rather than the raw LQE
          // XML. Both are sent as text/xml.
          response.setEntity(new StringEntity(strResponse));
          response.setHeader("Content-type", "text/xml");
          logger.debug("Ready to send the response back to the client.");
        }
	else
	{
          logger.info("There has been no response from LQE.");
          logger.info("CRALUR0006I :- No license usage information is available for the selected parameters.");
	}
      }
      else
      {
        logger.error("The request is invalid.");
      } 
    }
    catch(Exception ex)
    {
      logger.error("An unknown error has occurred.");
      logger.error(ex.getMessage(),ex);
    }
    logger.trace("Leaving the method");
  }

  /**
   * Returns the LQE response, the chargeback form of it, or null on failure. A non-null map always
   * rebuilds objUtilities. A null map reuses an existing one unchanged. strReportType must not be
   * null, and any value other than "User Based" is treated as chargeback.
   */
  public synchronized String getUserUsageHourlyData(HttpContext context, OAuthConsumerProperties oauthConsumer, OAuthAccessToken oauthAccessToken,
				       Map<String, String[]> st_mapPOSTRequestParameters, String strUserName, String strReportType)
  {
    String strResponse = null;
    String strQuery, strTimeExpression;

    try
    {
      if(null == logger)
        logger = Logger.getLogger(this.getClass().getName());
      logger.trace("Entering the method");

      // Unlike the peak usage service, this setup sets no context path or locale.
      if(null == objUtilities || null != st_mapPOSTRequestParameters)
      {
        logger.trace("The Utilities object is null.");
        logger.trace("Creating a Utilities object");
        objUtilities = new Utilities();
        
        logger.trace("Reading the parameters coming with the request");
        objUtilities.readConfiguration(st_mapPOSTRequestParameters, 2);
        
        // Use the access tokens passed in
        logger.debug("Obtaining the access tokens from the current thread context");
        objUtilities.oauthAccessToken = oauthAccessToken;

        // Use the consumer properties passed in
        logger.debug("Obtaining the consumer properties from the current thread context");
        objUtilities.oauthConsumer = oauthConsumer;
      }
      
      strTimeExpression = null;

      logger.trace("Determining the optimal where clause for the duration");
      if(objUtilities.iStartYear == objUtilities.iEndYear) // Both years are the same. Durations do not cover more than one year
      {
          strTimeExpression = "?time rcl:year " + objUtilities.iStartYear ;

        if(objUtilities.iStartMonth == objUtilities.iEndMonth) // Both start and end months are the same
        {
          strTimeExpression += " . ?time rcl:month " + objUtilities.iStartMonth;

          if(objUtilities.iStartDay == objUtilities.iEndDay) // Both days are the same
            strTimeExpression += " . ?time rcl:day " + objUtilities.iStartDay;
          else // Start and end days are different but within the same month
            strTimeExpression += " . ?time rcl:day ?Day . FILTER (?Day >= "+ objUtilities.iStartDay +" && ?Day <= "+ objUtilities.iEndDay +")";
        }
        else // Start and end months are different
        {
          strTimeExpression += " . ?time rcl:month ?Month . ?time rcl:day ?Day";
        }
      }
      else // Durations cover more than one year
      {
        strTimeExpression = "?time rcl:year ?Year . FILTER (?Year >= "+ objUtilities.iStartYear +" && ?Year <= "+ objUtilities.iEndYear +") . ?time rcl:month ?Month . ?time rcl:day ?Day";
      }

      // Construct the query to obtain the hourly user usage data from LQE
      strQuery = "PREFIX rcl: <http://jazz.net/ns/rcl/usage#> PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> select ?username ?host ?product ?licenseType ?startDateTime ?licensehour where { ?fact rcl:userHost ?user . " + 
                 objUtilities.strRegularExpressionForLicenseServers + " . ?fact rcl:timePeriod ?time . " + strTimeExpression + " . ?time rcl:start ?startDateTime . FILTER (?startDateTime >= \"" + 
		 objUtilities.strStartDateRDF + "\"^^xsd:dateTime && ?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime) . ?user rcl:user ?username . ?user rcl:host ?host . " +
		 "?fact rcl:productName ?product . FILTER (?product IN (\""+ objUtilities.strListOfProducts + "\")) . " +
		 // Filter the query based on license types
		 "?fact rcl:licenseType ?licenseType . " +
                 objUtilities.strRegularExpressionForLicenseTypes + " . ?fact rcl:licenseHours ?licensehour } group by ?username ?host ?product ?licenseType ?startDateTime ?licensehour " +
		 "order by ?username ?host ?product ?licenseType ?startDateTime";

      // Rows come back ordered by user, host, product, license type and start time. Grouping on
      // every selected variable drops duplicate rows.
      strResponse = objUtilities.queryLQE(context, strQuery);

      if(null != strResponse)
      {
        String strFileName;

        // Example with iTimeInMS 12345: "User Based_12345". A scheduled report "Weekly" gives
        // "Weekly_User Based&12345", with "&" before the time instead of "_".
        strFileName = null;
        if(null == objUtilities.strReportDefinitionName) // This is not a scheduled report
          strFileName = strReportType + "_" + objUtilities.iTimeInMS;
        else
          strFileName = objUtilities.strReportDefinitionName + "_" + strReportType + "&" + objUtilities.iTimeInMS; // This is a scheduled report

        // The file is written only for "User Based"; the chargeback branch replaces the returned
        // string instead.
        if(strReportType.equals("User Based"))
	{
          objUtilities.writeExportedDataToAFile(logger, strResponse, strFileName, "xml", strUserName);
	}
	else // Chargeback must be handled differently
        {
          // Setup chargeback data
          strResponse = objUtilities.setupChargebackData(strResponse, strUserName);
        }
      }
    }
    catch(Exception ex)
    {
      logger.error("An unknown error has occurred.");
      logger.error(ex.getMessage(),ex);
    }
    logger.trace("Leaving the method");
    
    return strResponse;
  }

  private Utilities objUtilities = null;
  private Logger logger = null;
}
