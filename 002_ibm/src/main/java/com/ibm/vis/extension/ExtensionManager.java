/*
 * Lets callers add extension factories in two groups, user and fallback; when and in what order
 * each group is asked to create an instance is left to the implementing manager.
 */
package com.ibm.vis.extension;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface ExtensionManager {
    
    void registerUserFactory(ExtensionFactory fact);
    
    void registerFallbackFactory(ExtensionFactory fact);

}
