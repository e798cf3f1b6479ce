/*
 * Removes a TRS change log feed from the LQE instance on localhost by sending a DELETE with a JSON
 * body to trs-config. doGet, which doPost also reaches, decodes the txttrs parameter and builds
 * the LQE URL from the configured port. It then calls removeTRSFromLQE and turns the boolean
 * result into 200 or 500 with a text body. removeTRSFromLQE signs the request with OAuth details
 * from the thread context and the incoming request, and treats any 2xx reply as success.
 */
package com.ibm.rcl.admin.restservices;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.ThreadContext;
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
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class RemoveFromLQE extends HelloBase {
    /**
     * Static and shared by all instances; init and doGet both assign it.
     */
    private static Logger logger = null;

    public void init() {
        logger = Logger.getLogger(this.getClass());
    }

    /**
     * Delegates, so POST and GET behave the same.
     */
    public void doPost(HttpRequest request, HttpResponse response)
            throws IOException {
        doGet(request, response);
    }

    // Escapes backslashes and quotes so the value stays inside its JSON string.
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslash added before each quote is not doubled
        // again; a\b becomes a\\b, and a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public void doGet(HttpRequest request, HttpResponse response)
            throws IOException {
        logger = Logger.getLogger(this.getClass());
        HttpServletRequest req = (HttpServletRequest) RequestParams
                .getServletRequest(request.getParams());
        HttpServletResponse servletResponse = (HttpServletResponse) RequestParams
                .getServletRequest(response.getParams());
        req.getSession(true);

        logger.debug("Inside RemoveFromLQE");

        // Retrieve the TRS URL we are removing from LQE
        try {
            // A missing txttrs makes decode throw; the outer catch only logs it, so no status or
            // body is set.
            String trs = URLDecoder.decode(req.getParameter("txttrs"), "UTF-8");

            String serverport = AdminConfigFileReader.getLQEPort();              

            String lqeurl = "http://localhost:" + serverport + "/lqe";
            logger.debug("lqeurl-->"+lqeurl);
            
            if (logger == null) {
                logger = Logger.getLogger(this.getClass());
            }
            logger.debug("TRS URL " + trs);
            // Appends /ChangeLogServlet.rdf, the same suffix RegisterWithLQE appends when it
            // registers the feed, so the removal targets that registered URL.
            if (removeTRSFromLQE(request, response, lqeurl,
                    trs + "/ChangeLogServlet.rdf")) {
                logger.debug(
                        "TRS removed from LQE.");
                response.setStatusCode(HttpStatus.SC_OK);
                response.setEntity(
                        new StringEntity("Removal of TRS from LQE is successful."));
            } else {
                logger.debug(
                        "TRS registration with lqe is failed.");
                response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                response.setEntity(
                        new StringEntity("Removal of TRS from LQE failed."));
            }
        }
        catch (Exception ex) {
            // Any exception in this method is only logged.
            logger.error("RCL_ADMIN_ERROR", ex);
        }
    }
    
    private boolean removeTRSFromLQE(HttpRequest request, HttpResponse response,
            String lqeurl, String trsurl) {
     

        HttpContext context = ThreadContext.get();
        OAuthConsumerProperties consumer = OAuthContextUtil
                .getOAuthConsumerProperties(context);
        OAuthAccessToken accessToken = OAuthHelper.getAccessTokenFromRequest(
                request, "hello_access_token", "hello_access_token_secret");

        // Scheme, host and port come from the URL so execute can target LQE directly.
        URI reqUri = URI.create(lqeurl + "/trs-config");
        HttpHost host = new HttpHost(reqUri.getHost(), reqUri.getPort(),
                reqUri.getScheme());

        logger.debug("Sending strQuery request to LQE");
        

        logger.debug("Sending request to LQE for DELETE\n");
       
        try
        {         
            // HttpDelete cannot carry an entity, so the request actually sent is req1; lqeDelete
            // is used only for the request-line log.
            HttpRequest lqeDelete = new HttpDelete(lqeurl + "/trs-config");
            // A DELETE request that can carry an entity body
            BasicHttpEntityEnclosingRequest req1 = new BasicHttpEntityEnclosingRequest("DELETE", lqeurl + "/trs-config");
            
            logger.debug("Sending request to LQE \n");
                    
            logger.debug("Request line " + lqeDelete.getRequestLine());
            logger.debug("Request Line " + lqeDelete.getRequestLine());
            if (lqeDelete != null || host != null || consumer != null || accessToken != null)
            {
                try
                {
                    logger.debug("Setting auth header");
                    // Set the OAuth header
                    OAuthHelper.addAuthorizationHeader(req1, host, consumer, accessToken);
                } catch (URISyntaxException usex)
                {
                    logger.error("URISyntaxException error occured while creating the Authorization header ", usex);

                    // doGet replaces this body with its own failure message once false is
                    // returned.
                    response.setEntity(new StringEntity("URISyntaxException error"));
                    return false;
                }
            }
            else
            {
                logger.debug("Something is null" + accessToken + consumer);
            }
            // For example, a feed of <trs>/ChangeLogServlet.rdf gives
            // {"trs":"<trs>/ChangeLogServlet.rdf","schedule":0}, with quotes and backslashes in
            // the URL escaped.
            String postdata = "{\"trs\":\"" + escapeJson(trsurl) + "\",\"schedule\":0}";
            req1.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            req1.addHeader("Content-Type", "text/json; charset=UTF-8");
            // The Referer names LQE's edit-trs admin page, with the feed URL form-encoded as its
            // url query parameter.
            req1.addHeader("Referer", lqeurl + "/web/admin/edit-trs?url=" + URLEncoder.encode(trsurl));
            
            StringEntity strentity = new StringEntity(postdata);
            req1.setEntity(strentity);
            
            HttpClient client = new DefaultHttpClient();
            // The thread context is passed so the request runs with the same context used for
            // signing.
            HttpResponse lqeResponse = client.execute(host, req1, context);
            logger.debug(lqeResponse.getStatusLine());
            HttpEntity responseEntity = lqeResponse.getEntity();
            InputStream content = responseEntity.getContent();
            StringWriter writer = new StringWriter();
            IOUtils.copy(content, writer);
            String body = writer.toString(); 
            logger.debug("LQE remove" + body);
            int statusCode = lqeResponse.getStatusLine().getStatusCode();
            // Any 2xx is success; other statuses and every exception give false.
            return statusCode >= 200 && statusCode < 300;

        }
        catch (Exception ex)
        {        
            logger.error("RCL_ADMIN_ERROR",ex);
            return false;
        }
       
    }
}
