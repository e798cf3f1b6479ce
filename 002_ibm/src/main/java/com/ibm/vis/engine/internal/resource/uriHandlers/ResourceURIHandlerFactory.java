/*
 * Supplies the resource URI handlers for the http, https and file schemes to the extension
 * framework. getExtensionNames lists those three names, and makeExtension turns each name into a
 * new handler instance. The name list is built once and kept in a static field shared by every
 * factory instance.
 */
package com.ibm.vis.engine.internal.resource.uriHandlers;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.extension.RAVEExtensionFactory;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.FileURIHandler;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.HttpURIHandler;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.HttpsURIHandler;
import com.ibm.vis.engine.internal.resource.ResourceURIHandler;

import java.util.ArrayList;
import java.util.List;

@OnDemandLoad("com/ibm/vis/layers/resourceHandlingLayer")
public class ResourceURIHandlerFactory extends RAVEExtensionFactory<ResourceURIHandler> {

    private static List<String> extensions = null;
    
    @Override
    public ResourceURIHandler makeExtension(String extensionName) {
        if ("http".equals(extensionName)) {
            return new HttpURIHandler();
        }
        if ("https".equals(extensionName)) {
            return new HttpsURIHandler();
        }
        if ("file".equals(extensionName)) {
            return new FileURIHandler();
        }
        // Any other name, including null, returns null rather than throwing, since each comparison
        // calls equals on the literal.
        return null;
    }
    
    @Override
    protected List<String> getExtensionNames() {
        // The list is filled lazily on first use, and the same list object is returned afterwards.
        if (extensions == null) {
            extensions = new ArrayList<String>();
            extensions.add("http");
            extensions.add("https");
            extensions.add("file");
        }
        return extensions;
    }

}
