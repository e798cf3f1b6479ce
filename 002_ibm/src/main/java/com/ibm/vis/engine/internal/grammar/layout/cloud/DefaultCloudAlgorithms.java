/*
 * Extension factory that maps the layout names "flow" and "spiral" to new FlowLayoutAlgorithm and
 * SpiralLayoutAlgorithm instances and any other name to null; CloudLayout's constructor calls
 * registerExtensions before algorithms are looked up.
 */
package com.ibm.vis.engine.internal.grammar.layout.cloud;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.layout.cloud.flow.FlowLayoutAlgorithm;
import com.ibm.vis.engine.internal.grammar.layout.cloud.spiral.SpiralLayoutAlgorithm;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nSample Charting Suite: Chart Layout Kit\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class DefaultCloudAlgorithms implements ExtensionFactory
{
	private static boolean initialized;

	/**
	 * Synchronized with a static flag so repeated or concurrent calls register exactly one factory
	 * instance.
	 */
	public synchronized static void registerExtensions()
	{
		if (initialized == false)
		{
			initialized = true;
			RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultCloudAlgorithms());
		}
	}

	@Override
	public Object newInstance(String extensionID, Object object)
	{
		// The second argument is ignored, and each call returns a fresh algorithm, so settings
		// made on one instance are not seen by the next.
		if ("flow".equals(extensionID))
			return new FlowLayoutAlgorithm();
		else if ("spiral".equals(extensionID))
		{
			return new SpiralLayoutAlgorithm();
		}
		else
			return null;
	}

}
