/*
 * Contract for building an extension object from an extension ID and a spec object; the list and
 * manager in this package read a null result as not created.
 */
package com.ibm.vis.engine.internal.extension;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public interface ExtensionFactory {
    Object newInstance(String extensionID, Object specObj);
}
