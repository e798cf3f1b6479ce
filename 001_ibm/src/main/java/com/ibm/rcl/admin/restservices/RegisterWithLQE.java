/*
 * Registers a TRS change log feed with the LQE instance on localhost, then reindexes that feed
 * once it starts answering. doGet, which doPost also reaches, reads the server name and TRS URL
 * from request parameters. It then PUTs a SPARQL result-set limit to LQE's app-config and POSTs a
 * JSON trs-config entry, signing both requests with OAuth details from the thread context and the
 * incoming request. If registration returns 2xx, it hands the LQE URL, the TRS URL and a wait
 * budget to a background ReIndexThread. That thread polls ChangeLogServlet.rdf every 20 seconds
 * and posts one reindex to index-manager once the status is no longer 102, 404 or 503.
 */
package com.ibm.rcl.admin.restservices;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.sdk.samples.hellojfs.internal.HelloBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class RegisterWithLQE extends HelloBase {
    /**
     * Shared by every instance and by the inner ReIndexThread; init, doPost and doGet each assign
     * it before use, so it is set by the time the thread starts.
     */
    private static Logger logger = null;

    public void init() {
        logger = Logger.getLogger(this.getClass());
        logger.debug(
                "Entering init of Register with LQE");
    }

    /**
     * Only logs and delegates, so a POST behaves exactly like a GET, including reading its input
     * from request parameters.
     */
    public void doPost(HttpRequest request, HttpResponse response)
            throws IOException {
        logger = Logger.getLogger(this.getClass());
        logger.info("POST Call to register the LQE");
        doGet(request, response);
    }

    private String getLQEPort(String EndPointStr) {
        EndPointStr.split("\\");
        return null;
    }

    // Escapes backslashes and quotes so the value stays inside its JSON string.
    private static String escapeJson(String value) {
        // A null passes through, and concatenation then prints it as the text null inside the
        // quotes, giving "trsUrl":"null".
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled before quotes are escaped: a"b becomes a\"b, whereas the
        // reverse order would turn it into a\\"b and end the JSON string early.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void doGet(HttpRequest request, HttpResponse response)
            throws IOException {
        logger = Logger.getLogger(this.getClass());
        logger.debug(
                "Inside the doGet in RegisterWithLQE");

        // The HttpCore request carries the servlet request in its params, and getParameter is only
        // available on the servlet request.
        HttpServletRequest req = (HttpServletRequest) RequestParams
                .getServletRequest(request.getParams());

        try {
            // Retrieve the TRS URL we are registering with LQE
            String licenseserverName = URLDecoder.decode(
                    req.getParameter("txtname"), "UTF-8");
            String trs = URLDecoder.decode(req.getParameter("txttrs"), "UTF-8");

            if (logger == null) {
                logger = Logger.getLogger(this.getClass());
            }

            logger.debug("TRS URL " + trs);
            logger.info("LicenseServerName " + licenseserverName);

            String lqeurl = "http://localhost:"
                    + AdminConfigFileReader.getLQEPort() + "/lqe";
            int cnt;
            String count = null;
            try {
                count = AdminConfigFileReader
                        .getValueFromProperties("lqe.resultset.limit");
                // A missing property makes trim throw, and a non-numeric one makes parseInt throw;
                // either case falls to the catch, which sends the default 15000.
                cnt = Integer.parseInt(count.trim());
                logger.debug(
                        "Property read from  conf/rcladmin/RCLServerAdminConfiguration.properties lqe.resultset.limit="
                                + cnt);
                // The boolean result is ignored, so registration goes ahead even if the PUT
                // failed; setQueryResponseCount catches its own request errors, so the catch below
                // mainly handles property problems.
                setQueryResponseCount(request, response, lqeurl, cnt);
            } catch (Exception e) {
                logger.error(
                        "Could not read the lqe.resultset.limit from conf/rcladmin/RCLServerAdminConfiguration.properties. Setting the limit to default 15000.");
                setQueryResponseCount(request, response, lqeurl, 15000);
            }
            //Making the call to register the TRS
            if (registerWithLQE(request, response, lqeurl,
                    trs + "/ChangeLogServlet.rdf", licenseserverName)) {
                logger.debug(
                        "TRS registration with lqe is successful.");
                // Start a thread that waits till the changelogservlet.rdf is available in the agent side
                // and then performs the reindex with LQE.
                ReIndexThread reindexTask = new ReIndexThread();
                // Fields are assigned directly before start(); Thread.start makes these writes
                // visible to run() without further synchronisation.
                reindexTask.lqeURL = lqeurl;
                try {
                    // The budget is in seconds, and each pending poll adds 20, so the default of
                    // 600 allows at most 30 polls.
                    reindexTask.reindexWaitDuration = Integer.parseInt(
                            AdminConfigFileReader.getValueFromProperties(
                                    "lqe.reindex.wait.time.sec").trim());
                } catch (Exception ex) {
                    reindexTask.reindexWaitDuration = 600; // The thread waits for 10 minutes for the ChangeLogServlet to start
                    // working
                    logger.error(
                            "No lqe.reindex.wait.time.sec in the properties, setting the default value");
                }
                logger.debug(
                        "ReIndexWaitDuration = "
                                + reindexTask.reindexWaitDuration);
                reindexTask.trs = trs;
                logger.debug(
                        "Starting the Reindex thread");
                // The thread is started but never joined, so the HTTP reply below goes out while
                // polling continues in the background.
                Thread reindexThread = new Thread(reindexTask);
                reindexThread.start();

                logger.debug(
                        "Sending success message back to User for start reporting.");
                // Success here means only that trs-config accepted the feed; the reindex outcome
                // is never reported to the caller.
                response.setStatusCode(HttpStatus.SC_OK);
                response.setEntity(
                        new StringEntity("Registration to LQE is successful."));
            } else {
                logger.debug(
                        "TRS registration with lqe is failed.");
                // Reached whenever registerWithLQE returns false, including after it has already
                // written a URISyntaxException body, which this entity replaces.
                response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                response.setEntity(
                        new StringEntity("Registration to LQE failed."));
            }
        } 
        catch (Exception ex) {
            // Exceptions in this method are only logged, so the caller gets whatever status and
            // entity the response already had.
            logger.error("RCL_ADMIN_ERROR", ex);
        }
    }

    /**
     * POSTs the feed definition to lqeurl/trs-config and reports success only for a 2xx reply;
     * every exception becomes false.
     */
    private boolean registerWithLQE(HttpRequest request, HttpResponse response,
            String lqeurl, String trsurl, String lsname) {

        HttpPost lqePost = new HttpPost(lqeurl + "/trs-config");
        // The thread context supplies the OAuth consumer properties and is also passed to execute,
        // so both the signing and the request use the same context.
        HttpContext context = ThreadContext.get();
        OAuthConsumerProperties consumer = OAuthContextUtil
                .getOAuthConsumerProperties(context);
        // The access token is read from the incoming request under the hello_access_token and
        // hello_access_token_secret names.
        OAuthAccessToken accessToken = OAuthHelper.getAccessTokenFromRequest(
                request, "hello_access_token", "hello_access_token_secret");

        URI reqUri = URI.create(lqeurl + "/trs-config");
        HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(),
                reqUri.getScheme());

        logger.debug("Sending request to LQE \n");

        logger.debug("Request line " + lqePost.getRequestLine());
        try {
            if (lqePost != null || host != null || consumer != null
                    || accessToken != null) {
                try {
                    logger.debug(
                            "Setting auth header");
                    OAuthHelper.addAuthorizationHeader(lqePost, host, consumer,
                            accessToken);
                } catch (URISyntaxException usex) {
                    logger.error(
                            "URISyntaxException error occured while creating the Authorization header ",
                            usex);
                    logger.debug(
                            "URISyntaxException error occured while creating the Authorization header ");
                    // This body is set on the caller's response, but doGet overwrites it with its
                    // own failure message after this returns false.
                    response.setEntity(new StringEntity(
                            "URISyntaxException error"));
                    return false;
                }
            } else {
                logger.debug("Something is null" + accessToken + consumer);
            }

            // The JSON is built by concatenation, so escapeJson keeps the TRS URL and label inside
            // their strings. The other settings are fixed: noAuth true, refreshRate as the string
            // "60", two base and two change-log fetcher threads, and continueSkipped true.
            String postdata = "{\"trsUrl\":\"" + escapeJson(trsurl) + "\",\"label\":\""
                    + escapeJson(lsname)
                    + "\",\"noAuth\":true,\"refreshRate\":\"60\",\"baseMaxFetcherThreads\":2,\"changeLogMaxFetcherThreads\":2,\"continueSkipped\":true}";
            HttpParams params = new BasicHttpParams();
            params.setParameter("JSON", postdata);

            lqePost.addHeader("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            // The same Accept and Content-Type headers are used for the app-config PUT below.
            lqePost.addHeader("Content-Type", "text/json; charset=UTF-8");

            StringEntity strentity = new StringEntity(postdata);
            lqePost.setEntity(strentity);

            // A new client is created for each call, and each call reads the response body in
            // full.
            HttpClient client = new DefaultHttpClient();
            HttpResponse lqeResponse = client.execute(host,
                    lqePost, context);
            logger.debug(lqeResponse.getStatusLine());

            // Matches "302" anywhere in the status line text and only logs the first Location
            // header; the redirect is not followed here, and 302 falls outside 2xx, so the method
            // returns false.
            if (lqeResponse.getStatusLine().toString().indexOf("302") != -1) {
                logger.debug("redirecting to location "
                        + lqeResponse.getHeaders("Location")[0].getValue());
            }

            HttpEntity responseEntity = lqeResponse.getEntity();
            // A reply without an entity makes getContent throw, which the catch turns into false.
            InputStream content = responseEntity.getContent();
            StringWriter writer = new StringWriter();
            IOUtils.copy(content, writer);

            String body = writer.toString();
            logger.debug("LQE add: " + body);
            int statusCode = lqeResponse.getStatusLine().getStatusCode();
            // For example, 200 or 201 gives true, while 302, 401 or 500 gives false.
            return statusCode >= 200 && statusCode < 300;
        } catch (Exception ex) {
            logger.debug(
                    "Exception while registring to LQE " + ex.toString(), ex);
            logger.error("RCL_ADMIN_ERROR", ex);
            return false;
        }
    }

    /**
     * PUTs the result-set limit to lqeurl/app-config; for example, a count of 15000 sends
     * {"lqe.sparql.resultSetLimit":15000}.
     */
    private boolean setQueryResponseCount(HttpRequest request,
            HttpResponse response, String lqeurl, int count) {
        // Send a put request to LQE to upadate the SPARQL Query response count.
        HttpPut lqePut = new HttpPut(lqeurl + "/app-config");
        HttpContext context = ThreadContext.get();
        OAuthConsumerProperties consumer = OAuthContextUtil
                .getOAuthConsumerProperties(context);
        OAuthAccessToken accessToken = OAuthHelper.getAccessTokenFromRequest(
                request, "hello_access_token", "hello_access_token_secret");

        URI reqUri = URI.create(lqeurl + "/app-config");
        HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(),
                reqUri.getScheme());

        logger.debug(
                "Sending Put request  to LQE to update the SPARQL Query response count");

        logger.debug("Request line " + lqePut.getRequestLine());
        try {
            if (lqePut != null || host != null || consumer != null
                    || accessToken != null) {
                try {
                    logger.debug(
                            "Setting auth header");
                    OAuthHelper.addAuthorizationHeader(lqePut, host, consumer,
                            accessToken);
                } catch (URISyntaxException usex) {
                    logger.error(
                            "URISyntaxException error occured while creating the Authorization header ",
                            usex);
                    logger.debug(
                            "URISyntaxException error occured while creating the Authorization header ");
                    response.setEntity(new StringEntity(
                            "URISyntaxException error"));
                    return false;
                }
            } else {
                logger.debug("Something is null" + accessToken + consumer);
            }

            // count is an int, so it goes into the JSON unquoted and needs no escaping.
            String putData = "{\"lqe.sparql.resultSetLimit\":" + count
                    + "}";
            HttpParams params = new BasicHttpParams();
            params.setParameter("JSON", putData);

            lqePut.addHeader("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            lqePut.addHeader("Content-Type", "text/json; charset=UTF-8");

            StringEntity strentity = new StringEntity(putData);
            lqePut.setEntity(strentity);

            HttpClient client = new DefaultHttpClient();
            HttpResponse lqeResponse = client.execute(host,
                    lqePut, context);
            logger.debug(lqeResponse.getStatusLine());

            HttpEntity responseEntity = lqeResponse.getEntity();
            InputStream content = responseEntity.getContent();
            StringWriter writer = new StringWriter();
            IOUtils.copy(content, writer);

            String body = writer.toString();

            logger.debug("LQE add: " + body);
            // Unlike registerWithLQE, any status, including 4xx or 5xx, counts as success once the
            // body has been read; only exceptions give false.
            return true;
        } catch (Exception ex) {

            // A failure to connect or read ends up here and returns false.
            logger.error("RCL_ADMIN_ERROR", ex);
            return false;
        }
    }

    /**
     * Its fields are filled in by doGet before start and are not changed afterwards, so run needs
     * no locking.
     */
    class ReIndexThread implements Runnable {
        private String trs;
        private String lqeURL;
        /**
         * Counted in seconds of assumed sleep; the time spent on each HTTP call is not added.
         */
        private int reindexWaitDuration;

        public void run() {
            logger.debug(
                    "Starting Reindex thread to wait till the Changelogservlet.rdf is available and after that perform reindex.");
            int reindexWaitIndex = 0;
            // The counter grows by 20 per pending or failed poll, so the loop ends after
            // ceil(duration/20) waits, or earlier once the feed answers.
            while (reindexWaitIndex < this.reindexWaitDuration
                    ) {
                try {
                    // twenty seconds wait time
                    int reindexWaitInterval = 20;
                    // Keep looking for the ChangeLogServlet response code.
                    HttpClient client = new DefaultHttpClient();

                    // Polled without authentication, using a new client for each attempt.
                    HttpGet req = new HttpGet(
                            this.trs + "/ChangeLogServlet.rdf");
                    HttpResponse resp = client.execute(req);
                    logger.debug(
                            "Changelogservlet.rdf status in the Agent side: "
                                    + resp.getStatusLine().getStatusCode());
                    int statusCode = resp.getStatusLine().getStatusCode();
                    // Only 102, 404 and 503 mean not ready; any other status, including 401 or
                    // 500, stops polling and triggers the reindex.
                    if (statusCode == HttpStatus.SC_PROCESSING || statusCode == HttpStatus.SC_NOT_FOUND
                            || statusCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                        reindexWaitIndex += reindexWaitInterval;
                        Thread.sleep(20000L);
                    } else {
                        // Both branches break, so exactly one reindex attempt is made after the
                        // feed answers, whatever reindexLQE returns.
                        if (reindexLQE()) {
                            logger.error(
                                    "Error while reindexing the changelog after the changelogservler.rdf is available.");
                            break;
                        }
                        break;
                    }
                    continue;
                } catch (InterruptedException ie) {
                    logger.error(
                            "Eror while sleeping the ReindexThread. ", ie);
                } catch (Exception ex) {
                    logger.error(
                            "Eror while sleeping the ReindexThread. ", ex);
                    reindexWaitIndex += 20;
                    try {
                        Thread.sleep(20000L);
                    } catch (InterruptedException ie) {
                        break;
                    }
                    continue;
                }
                // Only reached from the InterruptedException handler, because every other path
                // continues or breaks.
                break;
            }
        }

        /**
         * Sends one form POST to lqeURL/index-manager through an OAuth provider client. Returns
         * true for a 200 reply or a transport exception, and false for any other status.
         */
        private boolean reindexLQE() {
            logger.debug(
                    "Reindexing the Changelogservlet " + this.trs + " with LQE");

            JazzHttpClient httpClient = HttpClientBuilder
                    .buildOAuthProviderClient();

            OAuthConsumerProperties oauthConsumer = null;
            OAuthAccessToken oauthAccessToken = null;
            HttpContext httpContext = null;
            httpContext = httpClient.createDefaultHttpContext();
            String key = null;
            String secret = null;
            try {
                // If either property cannot be read, key and secret stay null and the consumer is
                // still built from them below.
                key = AdminConfigFileReader
                        .getValueFromProperties("consumer.key");
                secret = AdminConfigFileReader
                        .getValueFromProperties("consumer.secret");
            } catch (Exception e) {
                logger.error("RCL_ADMIN_ERROR", e);
                logger.debug(
                        "Exception while reindexing to LQE " + e.toString(), e);
                logger.error(
                        "Could not read the RCLAdmin application key");
            }
            oauthConsumer = new OAuthConsumerProperties(key, secret);
            oauthAccessToken = new OAuthAccessToken("", "");

            // The consumer and token are stored in this client's own context rather than the
            // thread context, because this runs off the request thread.
            OAuthContextUtil.setOAuthAccessToken(httpContext, oauthAccessToken);
            OAuthContextUtil.setOAuthConsumerProperties(httpContext,
                    oauthConsumer);

            HttpPost reindexPost = null;
            // Re-index the TRS in LQE.
            reindexPost = new HttpPost(this.lqeURL + "/index-manager");

            // Only scheme, host and port come from lqeURL; the /index-manager path comes from
            // reindexPost itself.
            URI reqUri = URI.create(this.lqeURL);
            HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(),
                    reqUri.getScheme());

            logger.debug(
                    "Sending Reindex request to LQE. URI " + host.toURI());
            HttpResponse reindexResponse = null;
            try {
                HttpParams params = new BasicHttpParams();
                // The single-argument URLEncoder.encode uses the platform default charset.
                params.setParameter("trs", URLEncoder
                        .encode(this.trs + "/ChangeLogServlet.rdf"));
                params.setParameter("schedule", 0);
                params.setParameter("action", "reindex");

                reindexPost.addHeader("Accept", "*/*");
                reindexPost.addHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                // The same parameters are also sent form-encoded in the request body.
                String postdata = "action=reindex&trs="
                        + URLEncoder.encode(
                                this.trs + "/ChangeLogServlet.rdf")
                        + "&schedule=0";
                reindexPost.setEntity(new StringEntity(postdata));
                // setParams replaces the request's parameter set with these values, which live
                // alongside the form body.
                reindexPost.setParams(params);

                reindexResponse = httpClient.execute(reindexPost,
                        httpContext);
                System.currentTimeMillis();
            } catch (ClientProtocolException e) {
                logger.debug(
                        "Exception while refreshing to LQE " + e.toString(), e);
                logger.error("RCL_ADMIN_ERROR", e);
                return true;
            } catch (IOException e) {
                logger.debug(
                        "Exception while refreshing to LQE " + e.toString(), e);
                logger.error("RCL_ADMIN_ERROR", e);
                return true;
            }
            logger.debug(reindexResponse.getStatusLine());

            // Only exactly 200 counts; any other 2xx falls through to false.
            if (reindexResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                logger.debug(
                        "Returning success from LQE for reindex");
                return true;
            }

            // A 302 is logged with its first Location header and still returns false.
            if (reindexResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
                Header[] locations = reindexResponse.getHeaders("Location");
                logger.debug(
                        "Redirect to " + locations[0]);
            }
            return false;
        }
    }
}
