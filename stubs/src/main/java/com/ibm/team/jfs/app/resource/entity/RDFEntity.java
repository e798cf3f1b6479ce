/*
 * Stand-in for the host framework's RDF entity: the RDF/XML body of a response read into a Jena model.
 */
package com.ibm.team.jfs.app.resource.entity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

public class RDFEntity {

	private final HttpEntity entity;

	public RDFEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public Model getModel() throws IOException {
		Model model = ModelFactory.createDefaultModel();
		try (InputStream in = entity.getContent()) {
			model.read(in, null);
		}
		return model;
	}
}
