package com.ibm.vis.extension;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
/**
 * The public name of the engine's extension factory, so a factory made against it registers with
 * the engine's one extension manager.
 */
public interface ExtensionFactory extends com.ibm.vis.engine.internal.extension.ExtensionFactory {
    /**
     * Returns null when this factory does not handle extClassName, which lets lists of factories
     * fall through to the next one.
     */
    Object newInstance(String extClassName, Object object);

}
