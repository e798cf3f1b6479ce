package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.extension.RAVEExtension;

/**
 * A handler that reads resources from the URIs of one scheme, as an extension that a factory
 * makes by scheme name. The URI handlers implement it through AbstractURIHandler.
 */
public interface ResourceURIHandler extends RAVEExtension {
}
