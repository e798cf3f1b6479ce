/*
 * REST handler that queries LQE for the number of licenses per license server and product, turns
 * the result into a chart image and returns the image path. doPost builds a Utilities object from
 * the servlet request's parameters, the OAuth consumer of the thread context and the request's
 * access token, then calls getEntitlementData, which reuses that object because its map argument
 * is null. getEntitlementData can also be called directly with explicit parameters, in which case
 * it builds its own Utilities and draws a chart only when a user name is given. Both methods are
 * synchronized on the instance, which serializes their use of the shared m_objUtilities and
 * m_logger fields.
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

/**
 *
 * This class queries LQE to get the list of licenses that are available.
 *
 */
public class GetAvailableLicensesData extends HelloBase {

    /**
     *
     * This method queries LQE to get the list of licenses that are available.
     *
     */
    @Override
    public void doGet(HttpRequest request, HttpResponse response) throws IOException {
        // GET is delegated unchanged to doPost.
        doPost(request, response);
    }

    /**
     *
     * This method queries LQE to get the list of licenses that are available.
     *
     */
    @Override
    public synchronized void doPost(HttpRequest request, HttpResponse response) throws IOException {
        try {
            // The logger is fetched again on every call and reaches getEntitlementData through the
            // shared field.
            m_logger = Logger.getLogger(this.getClass().getName());

            m_logger.trace("Entering the method");

            // Without request parameters nothing is queried and no entity is set on the response.
            if (null != request.getParams()) {
                m_logger.trace("Creating a Utilities object");
                // A fresh Utilities object per request; getEntitlementData reuses this instance
                // because it is called with a null map.
                m_objUtilities = new Utilities();

                m_logger.trace("Obtaining the servlet request object from the REST service");
                HttpServletRequest httpServletRequest = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());

                m_logger.trace("Reading the parameters coming with the request");
                // Passes the same second argument, 3, as getEntitlementData, so both paths read
                // their parameters alike.
                m_objUtilities.readConfiguration(httpServletRequest.getParameterMap(), 3);

                //***************************************************************************************************
                // Obtaining the consumer properties from the current thread context
                //***************************************************************************************************
                m_logger.debug("Obtaining the current thread context");
                HttpContext context = ThreadContext.get();

                m_logger.debug("Obtaining the consumer properties from the current thread context");
                // Consumer properties come from the thread's context, while the access token is
                // taken from the request under the hello_access_token and
                // hello_access_token_secret names.
                m_objUtilities.oauthConsumer = OAuthContextUtil.getOAuthConsumerProperties(context);

                m_logger.debug("Obtaining the access tokens from the current thread context");
                m_objUtilities.oauthAccessToken = OAuthHelper.getAccessTokenFromRequest(request,
                        "hello_access_token",
                        "hello_access_token_secret");

                //***************************************************************************************************
                // Querying LQE for the available licenses
                //***************************************************************************************************
                m_logger.trace("Executing the query against LQE");
                // All arguments are null: the null map keeps the Utilities setup above, and the
                // null user name stops getEntitlementData from drawing a chart, so the chart is
                // drawn only once, below.
                String strResponse = getEntitlementData(context, null, null, null, null, null, null, null);

                if (null != strResponse) {
                    //***************************************************************************************************
                    // Obtaining the user name
                    //***************************************************************************************************
                    String strUserName = (httpServletRequest).getSession().getAttribute("User").toString();

                    m_logger.debug("The current logged-in user is :- " + strUserName);

                    // The context path is set before createChartImage, and the image path below is
                    // built from it.
                    m_objUtilities.setContextPath(RequestParams.getContextRootUri(request.getParams()));
                    m_logger.trace("Setting the context path of the application");
                    m_logger.trace(RequestParams.getContextRootUri(request.getParams()));

                    //***************************************************************************************************
                    // Creating a chart using the data that has been queried
                    //***************************************************************************************************
                    m_logger.trace("Requesting for the creation of an image for the chart to be drawn using the queried data");
                    // Return value 1 means a full chart, 2 a chart whose data was truncated, and
                    // anything else no image.
                    int iReturnValue = m_objUtilities.createChartImage(m_objUtilities,
                            strResponse,
                            strUserName,
                            "Available Licenses");

                    String strPathToReportData = m_objUtilities.getContextPath() + "/images/Reports";

                    m_logger.trace("The absolute path to the report data directory is as follows.");
                    m_logger.trace(strPathToReportData);

                    // The file name follows the chart's name; for example, report definition "Q1"
                    // and iTimeInMS 5000 give /images/Reports/Q1_Available Licenses_5000.png, and
                    // without a definition name the prefix is left out.
                    if (1 == iReturnValue) {
                        if (null == m_objUtilities.strReportDefinitionName) {
                            strPathToReportData += "/Available Licenses_" + m_objUtilities.iTimeInMS + ".png";
                        } else {
                            strPathToReportData += "/" + m_objUtilities.strReportDefinitionName + "_Available Licenses_" + m_objUtilities.iTimeInMS + ".png";
                        }
                    } else if (2 == iReturnValue) {
                        if (null == m_objUtilities.strReportDefinitionName) {
                            strPathToReportData += "/Available Licenses_" + m_objUtilities.iTimeInMS + ".png";
                        } else {
                            strPathToReportData += "/" + m_objUtilities.strReportDefinitionName + "_Available Licenses_" + m_objUtilities.iTimeInMS + ".png";
                        }

                        // Marks the chart as truncated for the client
                        strPathToReportData += "===";
                        m_logger.info("CRALUR0017I :- The chart cannot display all the data obtained from this report definition. Reduce the number of products, license types, duration or select a lower frequency.");
                    } else {
                        // The client receives the literal NONE when no image was made.
                        strPathToReportData = "NONE";
                    }

                    m_logger.debug("The absolute path to the image created for the chart of this report is as follows.");
                    m_logger.debug(strPathToReportData);

                    // The entity is plain text holding the image path, the path plus "===", or
                    // NONE.
                    response.setEntity(new StringEntity(strPathToReportData));

                    response.setHeader("Content-type", "text/plain");

                    m_logger.debug("Ready to send the response back to the client.");

                } else {
                    // No entity is set when LQE returned nothing.
                    m_logger.info("There has been no response from LQE.");
                    m_logger.info("CRALUR0005I :- No license information is available for the selected products.");
                }
            } else {
                m_logger.error("The request is invalid.");
            }
        } catch (Exception ex) {
            // Any exception is only logged; the response keeps whatever entity was already set.
            m_logger.error("An unknown error has occurred.");
            m_logger.error(ex.getMessage(), ex);
        }

        m_logger.trace("Leaving the method");
    }

    /**
     *
     * This method queries LQE to get the number of available licenses per
     * license server and product.
     *
     * @param context
     * @param oauthConsumer
     * @param oauthAccessToken
     * @param st_mapPOSTRequestParameters
     * @param strClientURL
     * @param strUserName
     * @param strLocaleCode
     * @param strOffset
     * @return strResponse
     */
    public synchronized String getEntitlementData(
            HttpContext context,
            OAuthConsumerProperties oauthConsumer,
            OAuthAccessToken oauthAccessToken,
            Map<String, String[]> st_mapPOSTRequestParameters,
            String strClientURL,
            String strUserName,
            String strLocaleCode,
            String strOffset) {
        String strResponse = null;

        try {
            // The logger can still be null when this method is called directly rather than through
            // doPost.
            if (null == m_logger) {
                m_logger = Logger.getLogger(this.getClass().getName());
            }

            m_logger.trace("Entering the method");

            // A new Utilities object is built when none exists or when the caller supplies a
            // parameter map; a null map with an existing object reuses doPost's setup, including
            // its OAuth data.
            if (null == m_objUtilities || null != st_mapPOSTRequestParameters) {
                m_logger.trace("The Utilities object is null.");

                m_logger.trace("Creating a Utilities object");
                m_objUtilities = new Utilities();

                m_logger.trace("Reading the parameters coming with the request");
                m_objUtilities.readConfiguration(st_mapPOSTRequestParameters, 3);

                //***************************************************************************************************
                // Setting the context path of the application.
                //***************************************************************************************************
                m_objUtilities.setContextPath(strClientURL);
                m_logger.trace("Setting the context path of the application");
                m_logger.trace(strClientURL);

                //***************************************************************************************************
                // Using the access tokens passed by the caller
                //***************************************************************************************************
                m_logger.debug("Obtaining the access tokens from the current thread context");
                // On this path the caller's token and consumer replace any earlier ones, even when
                // they are null.
                m_objUtilities.oauthAccessToken = oauthAccessToken;

                //***************************************************************************************************
                // Using the consumer properties passed by the caller
                //***************************************************************************************************
                m_logger.debug("Obtaining the consumer properties from the current thread context");
                m_objUtilities.oauthConsumer = oauthConsumer;

                //***************************************************************************************************
                // Setting the locale
                //***************************************************************************************************
                m_logger.debug("Setting the locale for the processing of this request");
                // Fills the strBaseLanguage and strVariantLanguage fields read on the next line
                // from strLocaleCode.
                m_objUtilities.getBaseLanguageFromLocaleCode(strLocaleCode);
                m_objUtilities.objRequestLocale = new Locale(m_objUtilities.strBaseLanguage, m_objUtilities.strVariantLanguage);
            }

            // SPARQL query that sums featureCount over non-deleted features per server and
            // product; only the outer quotes are added around strListOfProducts, so a list like
            // A\",\"B must already carry the inner ones to give IN ("A","B").
            String strQuery = "prefix rcl: <http://jazz.net/ns/rcl/usage#> "
                    + "select ?licenseServerName ?product (sum(?licenses) as ?availableLicenses) "
                    + "where { "
                    + "?ls rcl:serverName ?licenseServerName . "
                    + m_objUtilities.strRegularExpressionForLicenseServers
                    + " . ?ls rcl:supportsFeature ?f1 . "
                    + "?f1 rcl:featureDeleted \"false\" . "
                    + "?f1 rcl:isOf ?f . "
                    + "?f rcl:forProduct ?product . "
                    + "FILTER (?product IN (\"" + m_objUtilities.strListOfProducts + "\")) . "
                    + "?f1 rcl:featureCount ?licenses "
                    + "} "
                    + "group by ?licenseServerName ?product "
                    + "order by ?licenseServerName ?product";

            m_logger.trace("Executing the query against LQE");
            // The response string is returned as is, or null if this call throws.
            strResponse = m_objUtilities.queryLQE(context, strQuery);

            // A chart is drawn only when a user name is given and LQE answered.
            if ((null != strUserName)
                    && (null != strResponse)) {
                m_logger.debug("User name is not null.");

                //***************************************************************************************************
                // Creating a chart using the data that has been queried
                //***************************************************************************************************
                m_logger.trace("Requesting for the creation of an image for the chart to be drawn using the queried data");
                int iReturnValue = m_objUtilities.createChartImage(m_objUtilities,
                        strResponse,
                        strUserName,
                        "Available Licenses");

                // Return value 2 marks truncated chart data, which callers see through the public
                // flag.
                if (2 == iReturnValue) {
                    bHasTruncatedData = true;
                }
            }
        } catch (Exception ex) {
            m_logger.error("An unknown error has occurred.");
            m_logger.error(ex.getMessage(), ex);
        }

        m_logger.trace("Leaving the method");

        // Null when the setup or the query threw.
        return strResponse;
    }

    /**
     * Set to true by getEntitlementData when the chart could not show all of the data.
     */
    public boolean bHasTruncatedData = false;
    /**
     * Shared between doPost and getEntitlementData and rebuilt for each doPost request.
     */
    private Utilities m_objUtilities = null;
    private Logger m_logger = null;
}
