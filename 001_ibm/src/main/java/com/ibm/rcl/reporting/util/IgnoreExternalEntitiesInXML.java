package com.ibm.rcl.reporting.util;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver given to the XML parsers of the reporting files: every external entity (a DTD or
 * an entity declared with SYSTEM or PUBLIC) resolves to empty content, so nothing outside the
 * parsed file is read.
 */
public class IgnoreExternalEntitiesInXML implements EntityResolver {

	/**
	 * Both ids are ignored. Returning an empty source rather than null keeps the parser from
	 * opening the entity's URI itself.
	 */
	public InputSource resolveEntity(String strPublicId, String strSystemId) {
		return new InputSource(new StringReader(""));
	}
}
