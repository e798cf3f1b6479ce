package com.ibm.vis.engine.internal.resource;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.AbstractURIHandler;
import com.ibm.vis.engine.internal.resource.dataHandler.AbstractContentHandler;
import com.ibm.vis.engine.internal.resource.dataHandler.AbstractFormatHandler;
import com.ibm.vis.engine.internal.resource.dataHandler.ContentHandlerFactory;
import com.ibm.vis.engine.internal.resource.dataHandler.FormatHandlerFactory;
import com.ibm.vis.engine.internal.resource.uriHandlers.DefaultURIHandlerFactory;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.spec.internal.ResourceRefSpec;
import com.ibm.vis.spec.internal.ResourceSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ResourceService {
	/**
	 * Maps each resource id to its attributes. Registering the same id again replaces the entry
	 * and evicts any cached data for it.
	 */
	private final Map<String,ResourceAttributes> resourceRegistry = new HashMap<String,ResourceAttributes>();
	/**
	 * The zero size and null mode and scope select the defaults: 1024 items, fifo and global.
	 */
	private final ResourceCache rcache = new BasicResourceCache(0, null, null);

	/***************************/
	/** STATIC_SERVICE components */
	private static ResourceService rservice = null;
	private JSONObject currentJSON;

	/**
	 * Only the first call builds the instance and registers handler extensions. Every call
	 * re-registers the given resources and replaces the JSON passed to URI handlers.
	 */
	public static void initService(final JSONObject jsonSpecification, final ResourceSpec[] resources) {
		if (ResourceService.rservice == null) {
			ResourceService.rservice = new ResourceService(resources);
		}
		ResourceService.rservice.registerResources(resources);
		ResourceService.rservice.currentJSON = jsonSpecification;
	}

	/** Get registered ResourceAttributes specs from model - if defined */
	private void registerResources(final ResourceSpec[] reSpecs) {
		if (reSpecs != null && reSpecs.length > 0) {
			for (final ResourceSpec re : reSpecs) {
				this.registerResource(re);
			}
		}
	}

	/***************************/
	/** STATIC_SERVICE caller */
	public static ResourceService getInstance() {
		// Lazily creates an instance with no resources and no JSON. This is not synchronized.
		if (ResourceService.rservice == null) {
			// Init with no registered resources
			ResourceService.rservice = new ResourceService(null);
		}
		return ResourceService.rservice;
	}

	/***************************/
	/** INSTANCE methods and components */
	/**
	 * Private constructor of the ResourceService. If Resources are specified,
	 * these are registered.
	 */
	private ResourceService(final ResourceSpec[] reSpecs) {
		/**
		 * Registration of the handler extensions
		 */
		DefaultURIHandlerFactory.registerExtensions();
		FormatHandlerFactory.registerExtensions();
		ContentHandlerFactory.registerExtensions();
		/**
		 * Registration: Store off registered resources
		 */
		this.registerResources(reSpecs);
	}

	/**
	 * Create the ResourceAttributes of a resource spec and register them with
	 * this service.
	 * 
	 * @param reSpec
	 *            a ResourceSpec
	 * 
	 * @throws SpecException
	 *             if one of the required attributes is missing or illegal
	 */
	public void registerResource(final ResourceSpec reSpec) {
		// Builds the attributes before touching the registry, so an invalid spec throws and leaves
		// both the registry and the cache unchanged.
		final ResourceAttributes rattributes = new ResourceAttributes(reSpec);
		// Register / overwrite resource items and flush any
		// cache items with pre-existing entries
		this.resourceRegistry.put(reSpec.id,rattributes);
		this.rcache.deleteItems(new String[]{reSpec.id});
	}

	/**
	 * @param reqResource
	 *            a resource spec, a reference to a registered resource, or a path (taken as a
	 *            geo/json/text resource)
	 * @param spec
	 *            the spec the resource is used in, whose resources hold embedded data; may be null
	 * @return the resource's content
	 */
	public Object getResource(final Object reqResource, final VisJSONSpec spec) {
		// Get attributes from the registry, or create them if a string
		// resource was requested
		ResourceAttributes rattributes = this.getResourceAttributes(reqResource);
		// Get unique id for this resource and attempt cache lookup
		String id = rattributes.getId();
		// A cache hit skips loading entirely. Since null values are never cached, null here means
		// the data must be loaded.
		Object data = this.rcache.getItem(id);
		if (data != null) {
			return data;
		}

		// Load the resource data through the URI handler of each URI
		EngineException ee = null;
		final String[] uriArray = rattributes.getURIs();
		// URIs are tried in order and the first one that yields data wins. Failures are kept in
		// ee, and the last one is rethrown only if no URI succeeds.
		for (final String fileURI : uriArray) {
			if (fileURI != null && fileURI.trim().length() != 0) {
				INativeResource iresource = null;
				final String resHandleType = getURItype(fileURI);
				// Everything is based on type mapping (Default or IBM extended)
				final AbstractURIHandler resourceHandler = (AbstractURIHandler) RAVEExtensionManager.INSTANCE.newInstance(resHandleType, spec);
				try {
					// If there is no handler for the scheme, this URI is skipped without recording
					// an error, so getResource can end up returning null.
					if(resourceHandler != null){
						if (ResourcesConstants.TEXT.equals(rattributes.getNativeType())) {
							iresource = resourceHandler.getTextResource(fileURI);
						} else {
							iresource = resourceHandler.getBinaryResource(fileURI);
						}
					}
				} catch (final EngineException e) {
					ee = e;
				}
				// Create the native format object usually from text or binary
				if (iresource != null) {
					AbstractFormatHandler iformat = null;
					String formatType = rattributes.getFormatType();
					iformat = (AbstractFormatHandler) RAVEExtensionManager.INSTANCE.newInstance(formatType, iresource);
					if(iformat != null){
						final String contentHandlerStr = rattributes.getContentType();
						final AbstractContentHandler contentHandler = (AbstractContentHandler) RAVEExtensionManager.INSTANCE.newInstance(contentHandlerStr, iformat);
						// The result is cached under the resource id, so every later request for
						// that id gets the same object.
						data = contentHandler.getData();
						this.rcache.addItem(id, data);
						return data;
					}
				}
			} else {
				ee = new com.ibm.vis.exceptions.EngineException(null,ErrorCode.ENGINE_ILLEGAL_ARGUMENT, "Null or Empty URL is not supported.",null);
			}
		}
		if (ee != null) {
			throw ee;
		}

		return null;
	}

	/** Gets ResourceAttributes from the requested ResourceSpec, a path, or a registry lookup of a ResourceRefSpec */
	private ResourceAttributes getResourceAttributes(final Object resource) {
		ResourceAttributes ra = null;
		String errorId  = null;
		// A plain non-blank string is treated as a geo/json/text resource whose id and single URI
		// are both that string. It bypasses the registry.
		if (BasicFactory.isString(resource)) {
			errorId = (String)resource;
			if (((String) resource).trim().length() > 0) {
				// Current default in string resource
				final ResourceSpec rs = new ResourceSpec();
				rs.id = (String) resource;
				rs.type = ResourcesConstants.GEO + "/" + ResourcesConstants.JSON + "/" + ResourcesConstants.TEXT;
				rs.URIs = new String[]{(String) resource};
				ra = new ResourceAttributes(rs);
			}
		} else if (resource instanceof ResourceSpec) {
			errorId = ((ResourceSpec) resource).id;
			ra = new ResourceAttributes((ResourceSpec) resource);
		} else if (resource instanceof ResourceRefSpec) {
			final String refKey = ((ResourceRefSpec) resource).$ref;
			errorId = refKey;
			ra = this.resourceRegistry.get(refKey);
		}
		// Blank strings, unknown $ref keys and other request types all end up here and are
		// rejected.
		if (ra == null) {
			throw new com.ibm.vis.exceptions.EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
					"Resource requested with invalid source: '"+errorId+"'",null);
		}
		return ra;
	}

	/**
	 * @param uri
	 *            the path of a geo/json/text resource
	 * @return its content
	 */
	public Object getResourceForAugmentedGeoData(final String uri) {
		return getResource(uri, null);
	}

	public void clearResourceCache() {
		this.rcache.deleteAllItems();
	}

	public void unloadResource(final String[] ids) {
		this.rcache.deleteItems(ids);
	}

	public ResourceAttributes getResourceRegistrationData(final String id) {
		return this.resourceRegistry.get(id);
	}

	private static String getURItype(final String fileURI) {

		// Valid URI's assumed
		String protocolType = null;

		if (fileURI.trim().startsWith("https:")) {
			protocolType = ResourcesConstants.HTTPS;
		} else if (fileURI.trim().startsWith("http:")) {
			protocolType = ResourcesConstants.HTTP;
		} else if (fileURI.trim().startsWith("ftp:")) {
			protocolType = ResourcesConstants.FTP;
		} else if (fileURI.trim().startsWith("file:")) {
			protocolType = ResourcesConstants.FILE;
		} else if (fileURI.trim().startsWith("embedded:")) {
			protocolType = ResourcesConstants.EMBEDDED;
		} else { // resources without a known scheme
			protocolType = AbstractURIHandler.getDefaultURIType();
		}

		return protocolType;
	}
}
