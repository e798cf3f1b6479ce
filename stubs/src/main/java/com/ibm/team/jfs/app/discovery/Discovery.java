/*
 * Stand-in for the host framework's service discovery: reads the RDF discovery document (root services)
 * from the URL set at start and finds services by their rdf:type.
 */
package com.ibm.team.jfs.app.discovery;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;

public class Discovery {

	private static volatile String discoveryServiceUri = null;

	public static void setDiscoveryServiceUriForAppGroup(String uri) {
		discoveryServiceUri = uri;
	}

	public static IDiscoveryHelper getHelperForAppGroup() {
		final String uri = discoveryServiceUri;
		return new IDiscoveryHelper() {
			public IServiceResource getService(String serviceType, String serviceProviderUri) throws IOException {
				if (uri == null) {
					throw new IOException("No discovery service is set");
				}
				Model model;
				try (CloseableHttpClient client = HttpClients.createDefault()) {
					HttpGet get = new HttpGet(uri);
					get.addHeader("Accept", "application/rdf+xml");
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new HttpResponseException(response.getStatusLine().getStatusCode(),
								"Discovery document " + uri + ": " + response.getStatusLine());
					}
					model = new RDFEntity(response.getEntity()).getModel();
				}
				Resource type = model.createResource(serviceType);
				ResIterator services = model.listSubjectsWithProperty(RDF.type, type);
				if (services.hasNext()) {
					return wrap(services.next());
				}
				throw new IOException("No service of type " + serviceType + " in " + uri);
			}
		};
	}

	private static IServiceResource wrap(final Resource resource) {
		return new IServiceResource() {
			public String getResourceURI() {
				return resource.getURI();
			}

			public IServiceResource getProperty(String propertyUri) {
				Statement statement = resource.getProperty(resource.getModel().createProperty(propertyUri));
				RDFNode object = statement == null ? null : statement.getObject();
				return object != null && object.isResource() ? wrap(object.asResource()) : null;
			}
		};
	}
}
