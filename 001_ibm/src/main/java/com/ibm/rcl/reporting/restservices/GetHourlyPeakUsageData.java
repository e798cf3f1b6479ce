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
 * REST service that queries LQE for peak hourly usage, draws a chart from it and returns the chart
 * image path to the client as plain text.
 */
public class GetHourlyPeakUsageData extends HelloBase
{
  /**
   * GET is handled exactly like POST.
   */
  public void doGet(HttpRequest request, HttpResponse response) throws IOException
  {
    doPost(request, response);
  }
  /**
   * Synchronized because objUtilities is an instance field shared by doPost and getPeakHourlyData,
   * so calls on one instance must not overlap.
   */
  public synchronized void doPost(HttpRequest request, HttpResponse response) throws IOException
  {
    String strResponse;
    HttpServletRequest httpServletRequest;
    HttpContext context;
    String strPathToReportData;
    int iReturnValue = -1;
    String strUserName;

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
        // objUtilities is filled from the request here, before getPeakHourlyData runs, because the
        // query built there reads its date, server, license type and product fields.
        objUtilities.readConfiguration(httpServletRequest.getParameterMap(), 1);
        
        // Obtain the current thread context so that the OAuth Security Context can be obtained
        logger.debug("Obtaining the current thread context");
        context = ThreadContext.get();

        // Obtain the consumer properties from the current thread context
        logger.debug("Obtaining the consumer properties from the current thread context");
        objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties( context );

        // Obtain the access tokens from the servlet request
        logger.debug("Obtaining the access tokens from the current thread context");
        objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest( request, "hello_access_token", "hello_access_token_secret" );
        
        // Execute the query and obtain the response
        logger.trace("Executing the query against LQE");
        // With a null map and a non-null objUtilities, getPeakHourlyData skips its own setup and
        // uses the object prepared above. Passing a null user name there also keeps it from
        // drawing the chart, so the chart is drawn only once, below.
        strResponse = getPeakHourlyData(context, null, null, null, null, null, null, null); // Pass null parameters since the Utilities object has already been set up here
    
        // On a null response no entity is set; the client gets an empty reply and only the log
        // records why.
        if(null != strResponse) // Do not process if the response is invalid
        {
          // Obtain the current user
          strUserName = httpServletRequest.getSession().getAttribute("User").toString();
          logger.debug("The current logged-in user is :- " + strUserName);
          
          // Set the context path of the application
          objUtilities.setContextPath(RequestParams.getContextRootUri(request.getParams()));
          logger.trace("Setting the context path of the application");
          logger.trace(RequestParams.getContextRootUri(request.getParams()));
    
          // Create the chart image using the response obtained from LQE
          logger.trace("Requesting for the creation of an image for the chart to be drawn using the queried data");
          // A return value of 1 means the full chart was drawn, and 2 means a chart was drawn that
          // cannot show all the data. Anything else yields "NONE".
          iReturnValue = objUtilities.createChartImage(objUtilities, strResponse, strUserName, "Peak Usage");

          // Obtain the path where the report data (image of chart) can be found
          strPathToReportData = objUtilities.getContextPath() + "/images/Reports";
          logger.trace("The absolute path to the report data directory is as follows.");
          logger.trace(strPathToReportData);
    
          // Example with context path "/rcl" and iTimeInMS 12345: "/rcl/images/Reports/Peak
          // Usage_12345.png". With report definition "Weekly" it is
          // "/rcl/images/Reports/Weekly_Peak Usage_12345.png".
          if(1 == iReturnValue)
          {
            if(null == objUtilities.strReportDefinitionName) // This is not a scheduled report
              strPathToReportData +="/" + "Peak Usage" + "_" + objUtilities.iTimeInMS + ".png";
            else
              strPathToReportData +="/" + objUtilities.strReportDefinitionName + "_" + "Peak Usage" + "_" + objUtilities.iTimeInMS + ".png";
          }
          else if(2 == iReturnValue)
          {
            if(null == objUtilities.strReportDefinitionName) // This is not a scheduled report
              strPathToReportData +="/" + "Peak Usage" + "_" + objUtilities.iTimeInMS + ".png";
            else
              strPathToReportData +="/" + objUtilities.strReportDefinitionName + "_" + "Peak Usage" + "_" + objUtilities.iTimeInMS + ".png";

            // Marker indicating that the chart could not display all the obtained data
            strPathToReportData +="===";

            logger.info("CRALUR0017I :- The chart cannot display all the data obtained from this report definition. Reduce the number of products, license types, duration or select a lower frequency.");
          }
          else
          {
            // Replaces the whole path, so the client receives exactly "NONE".
            strPathToReportData = "NONE";
          }
          logger.debug("The absolute path to the image created for the chart of this report is as follows.");
          logger.debug(strPathToReportData);
    
          // Attach the path to the report data to the response that is sent back to the client
          response.setEntity(new StringEntity(strPathToReportData));
          response.setHeader("Content-type", "text/plain");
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
      // Every failure ends here, including a session without a "User" attribute. The response is
      // then left without an entity.
      logger.error("An unknown error has occurred.");
      logger.error(ex.getMessage(),ex);
    }
    logger.trace("Leaving the method");
  }

  /**
   * Returns the raw LQE response, or null if the query fails or throws. Callers other than doPost
   * pass the request map, client URL, tokens and locale code. A non-null map always rebuilds
   * objUtilities from these arguments. A null map reuses an existing objUtilities unchanged. A
   * non-null user name also draws the chart and records truncation in bHasTruncatedData.
   */
  public synchronized String getPeakHourlyData(HttpContext context, OAuthConsumerProperties oauthConsumer, OAuthAccessToken oauthAccessToken,
                                  Map<String, String[]> st_mapPOSTRequestParameters, String strClientURL, String strUserName,
				  String strLocaleCode, String strOffset)
  {
    String strResponse = null;
    String strQuery, strTimeExpression;
    int iReturnValue;

    try
    {
      if(null == logger)
        logger = Logger.getLogger(this.getClass().getName());
      logger.trace("Entering the method");

      // If objUtilities is null and the map is null too, readConfiguration is called with a null
      // map.
      if(null == objUtilities || null != st_mapPOSTRequestParameters)
      {
        logger.trace("The Utilities object is null.");
        logger.trace("Creating a Utilities object");
        objUtilities = new Utilities();
        
        logger.trace("Reading the parameters coming with the request");
        objUtilities.readConfiguration(st_mapPOSTRequestParameters, 1);
        
        objUtilities.setContextPath(strClientURL);
        logger.trace("Setting the context path of the application");
        logger.trace(strClientURL);

        // Use the access tokens passed in
        logger.debug("Obtaining the access tokens from the current thread context");
        objUtilities.oauthAccessToken = oauthAccessToken;

        // Use the consumer properties passed in
        logger.debug("Obtaining the consumer properties from the current thread context");
        objUtilities.oauthConsumer = oauthConsumer;

	// Set the locale for this request
	logger.debug("Setting the locale for the processing of this request");
	// The locale is built only when objUtilities is rebuilt; a reused objUtilities keeps its
	// previous locale.
	objUtilities.getBaseLanguageFromLocaleCode(strLocaleCode);
        objUtilities.objRequestLocale = new Locale(objUtilities.strBaseLanguage, objUtilities.strVariantLanguage);
      }

      strTimeExpression = null;

      logger.trace("Determining the optimal where clause for the duration");
      // These clauses only narrow the year, month and day bindings. The exact range is enforced by
      // the startDateTime filter in the query. For the same year and month with days 5 to 9, the
      // result is "?time rcl:year Y . ?time rcl:month M . ?time rcl:day ?Day . FILTER (?Day >= 5
      // && ?Day <= 9)".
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
          // Months differ, so month and day are bound but not filtered; the dateTime filter does
          // the bounding.
          strTimeExpression += " . ?time rcl:month ?Month . ?time rcl:day ?Day";
        }
      }
      else // Durations cover more than one year
      {
        strTimeExpression = "?time rcl:year ?Year . FILTER (?Year >= "+ objUtilities.iStartYear +" && ?Year <= "+ objUtilities.iEndYear +") . ?time rcl:month ?Month . ?time rcl:day ?Day";
      }

      // Construct the query to obtain the peak data from LQE
      strQuery = "PREFIX rcl_feature: <http://jazz.net/ns/rcl/feature#> PREFIX rcl_product: <http://jazz.net/ns/rcl/product#> PREFIX rcl: <http://jazz.net/ns/rcl/usage#> PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> select ?startDateTime ?product ?peakHourUsage where { ?alluserfact rcl:timePeriod ?time . " + objUtilities.strRegularExpressionForLicenseServers + " . "+ 
		 strTimeExpression + " . ?time rcl:start ?startDateTime . FILTER (?startDateTime >= \"" + objUtilities.strStartDateRDF + "\"^^xsd:dateTime && " +
		 "?startDateTime <= \"" + objUtilities.strEndDateRDF + "\"^^xsd:dateTime) . " +
		 "FILTER (regex (STR(?alluserfact), \"AllUserFact\")) . " +
		 // Filter the query based on license types
		 "?alluserfact rcl:licenseType ?licenseType . " + objUtilities.strRegularExpressionForLicenseTypes + " . " +
		 "?alluserfact rcl:productName ?product . FILTER (?product IN (\"" + objUtilities.strListOfProducts + "\")) . " +
		 "?alluserfact rcl:peakHourlyUsage ?peakHourUsage } group by ?startDateTime ?product ?peakHourUsage order by ?startDateTime ?product";

      // The server and license type fragments from objUtilities are inserted as whole graph
      // patterns, so they must be complete clauses. strListOfProducts sits inside one pair of
      // quotes, so several products must carry their own separators: A","B gives IN ("A","B").
      logger.trace("Executing the query against LQE");
      strResponse = objUtilities.queryLQE(context, strQuery);
 
      // doPost passes a null user name here and draws the chart itself.
      if(null != strUserName && null != strResponse)
      {
        logger.debug("User name is not null.");
        // Construct the chart image from the peak data obtained from LQE
        logger.trace("Requesting for the creation of an image for the chart to be drawn using the queried data");
        iReturnValue = objUtilities.createChartImage(objUtilities, strResponse, strUserName, "Peak Usage"); 
  
        // The flag is only ever set to true, so it reports whether any chart drawn by this
        // instance was truncated.
        if(2 == iReturnValue) // The image created may not show all the data
          bHasTruncatedData = true;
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

  /**
   * Read by callers after getPeakHourlyData returns.
   */
  public boolean bHasTruncatedData = false;

  /**
   * Shared between calls on the same instance, which is why the public methods are synchronized.
   */
  private Utilities objUtilities = null;
  /**
   * Created lazily because getPeakHourlyData can be called without doPost running first.
   */
  private Logger logger = null;
}
