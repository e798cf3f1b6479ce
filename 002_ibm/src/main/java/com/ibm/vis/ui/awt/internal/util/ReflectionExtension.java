/*
 * Extension factory that builds objects through the engine's BasicFactory.
 */
package com.ibm.vis.ui.awt.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.extension.ExtensionFactory;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class ReflectionExtension implements ExtensionFactory {

    public ReflectionExtension() {
        super();
    }

    /**
     * Passes name and hint unchanged to BasicFactory.constructObject and returns its result. The
     * class holds no state of its own.
     */
    public Object newInstance(String name, Object hint) {
        return BasicFactory.constructObject(name, hint);
    }

}
