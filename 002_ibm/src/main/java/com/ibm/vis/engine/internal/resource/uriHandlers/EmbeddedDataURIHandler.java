package com.ibm.vis.engine.internal.resource.uriHandlers;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.AbstractURIHandler;
import com.ibm.vis.engine.internal.resource.INativeResource;
import com.ibm.vis.engine.internal.resource.TextNativeResource;
import com.ibm.vis.spec.internal.ResourceSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

@OnDemandLoad("com/ibm/vis/layers/resourceHandlingLayer")
public class EmbeddedDataURIHandler extends AbstractURIHandler{
	
	private ResourceSpec[] resources;
	
	@Override
	protected String getProtocol() {
		return "embedded";
	}
	
	/**
	 * A null spec clears the resources, so later lookups return null until another spec is set.
	 */
	public void setCurrentSpec(VisJSONSpec spec){
		this.resources = spec == null? null : spec.resource;
	}
	
    @Override
	protected INativeResource getResource(String uri, String type) {
    	String embeddedData = resolveURIToEmbeddedData(uri);
    	// Only "text" requests are served; any other type gets null even when embedded data
    	// exists.
    	if (embeddedData != null && type.equals("text")){
    		TextNativeResource textNativeResource = new TextNativeResource(null, null, null);
    		textNativeResource.setStringData(embeddedData);
    		return textNativeResource;
    	}
		return null;
	}
    
    /**
     * Looks up the embedded data of the resource whose id is referenced by the uri.
     * @param uri
     * @return the embedded data, or null if there is none
     */
    private String resolveURIToEmbeddedData(String uri){
    	if (resources == null)
    		return null;
    	String id = extractIdFromUri(uri);
		if (id != null){
			// The first resource with a matching id and non-null embedded data wins; matches with
			// null data are skipped.
			for (ResourceSpec resource : resources){
				if (id.equals(resource.id) && resource.embeddedData != null)
					return resource.embeddedData;
			}
    	}
    	return null;
    }
    
    // The id starts at a fixed offset in the uri and ends at the next double quote.
    private static String extractIdFromUri(String uri){
		// Uris shorter than 45 characters (3+26+16) yield no id; the id is read from offset 29 up
		// to the next double quote.
		if (uri == null || uri.length() < 3+26+16)
			return null;
    	String refPart = uri.substring(3+26);
    	// If there is no double quote after offset 29, indexOf returns -1 and substring throws.
    	return refPart.substring(0, refPart.indexOf('"'));
    }
}
