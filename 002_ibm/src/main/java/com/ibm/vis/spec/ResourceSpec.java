package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A resource either embedded or loaded from the first URI in the list that resolves.
 */
public class ResourceSpec extends MappedJSONObject {
	//unparsed resource. - String
	public String embeddedData ;
	//resource identifier. Typically a MIME type, Charting engine specific URIs for engines within the browser, IBM internal resource that must be mapped to public names, or a standard such as IANA for things like JSON or NLP for data matrix. - String
	public String id ;
	//description - String
	public String type ;
	//ordered list of uris to load, the brower should be able to resolve one of the supplied URIs in order to accommodate inter-browser differences in MIME type registries. - String[]
	public String[] URIs ;
}
