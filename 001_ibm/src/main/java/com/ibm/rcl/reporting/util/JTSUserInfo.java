/*
 * Looks up the display name of the user behind the current request through two HTTP calls to the
 * Jazz Team Server. Discovery supplies the URI of the current-user service; a GET to it returns
 * the user's resource URI as plain text, and a second GET fetches that resource as RDF. The
 * foaf:name property of the user resource is returned, or null when the model, resource or
 * property is absent.
 */
package com.ibm.rcl.reporting.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.app.util.ErrorUtils;

import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class JTSUserInfo {

    public String getCurrentUser(HttpRequest request, HttpResponse response) throws IOException {
        IDiscoveryHelper helper = Discovery.getHelperForAppGroup();
        // The current-user service is found by its service type URI, and its service property
        // gives the address to query.
        IServiceResource userServiceDescription = helper.getService("http://jazz.net/xmlns/foundation/1.0/CurrentUser", null);
        String currentUserServiceUri = userServiceDescription.getProperty("http://jazz.net/xmlns/prod/jazz/discovery/1.0/service").getResourceURI();

        HttpGet get = new HttpGet(currentUserServiceUri);

        get.addHeader("Accept", "application/rdf+xml");

        // The HTTP client must already be stored in the request parameters under "httpClient";
        // both GETs reuse it with the same thread context.
        HttpClient httpClient = (JazzHttpClient)request.getParams().getParameter("httpClient");
        HttpResponse jfsResponse = httpClient.execute(get, ThreadContext.get());

        int sc = jfsResponse.getStatusLine().getStatusCode();
        // Non-200 responses are passed to ErrorUtils before the body is read.
        if (sc != HttpStatus.SC_OK)
            ErrorUtils.handleErrorResponse(jfsResponse, null);

        if (jfsResponse.getEntity() == null)
            ErrorUtils.internalError(request, response, "Unexpected response from JTS");

        // The whole response body is taken as the user's URI and becomes both the next request
        // target and the subject looked up in the RDF model.
        String userUri = EntityUtils.toString(jfsResponse.getEntity());

        get = new HttpGet(userUri);
        // This second GET reuses the client but sets no Accept header.
        jfsResponse = httpClient.execute(get, ThreadContext.get());

        sc = jfsResponse.getStatusLine().getStatusCode();
        if (sc != HttpStatus.SC_OK)
            ErrorUtils.handleErrorResponse(jfsResponse, null);

        if (jfsResponse.getEntity() == null)
            ErrorUtils.internalError(request, response, "User resource is empty");

        RDFEntity entity = new RDFEntity(jfsResponse.getEntity());

        Model model = entity.getModel();

        if (model != null) {
            Resource user = model.getResource(userUri);

            Property name = model.getProperty("http://xmlns.com/foaf/0.1/name");

            // The name is read only when the model holds both the user resource and the foaf:name
            // property; otherwise the method falls through to null.
            if (user != null && name != null) {
                return user.getProperty(name).getString();
            }
        }

        return null;
    }
}
