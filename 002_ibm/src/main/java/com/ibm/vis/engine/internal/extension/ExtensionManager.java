/*
 * Registration contract for the two kinds of extension factory a caller may add.
 */
package com.ibm.vis.engine.internal.extension;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public interface ExtensionManager {
    void registerUserFactory(ExtensionFactory extensionFactory);

    /**
     * Fallback factories are reached only for IDs with a dot after the first character that
     * default and user factories left unresolved.
     */
    void registerFallbackFactory(ExtensionFactory extensionFactory);

}
