/*
 * Records the readiness and failure signals a data provider sends and lets the converter poll
 * them. A failure message is kept, and checkFailure throws it as an EngineException; readiness is
 * a one-way flag. The stored action runs on every failure, but on readiness only if isReady has
 * already been polled once.
 */
package com.ibm.vis.engine.dataProviderService.internal;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProviderListener;
import com.ibm.vis.engine.internal.asynchronous.AsynchAction;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor Ltd.\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor Ltd. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public class DataProviderListenerImpl implements DataProviderListener {

	private boolean readyFlag;
	private String failedMessage;
	private AsynchAction action = null;
	/**
	 * Set by the first isReady call, so a provider that becomes ready before anyone polls runs no
	 * callback; the poll then sees readyFlag directly.
	 */
	private boolean allowCallback = false;
	public static final String NO_REASON_GIVEN = "No reason given";
	
	public DataProviderListenerImpl(AsynchAction action)
	{
		this.readyFlag = false;
		this.failedMessage = null;
		this.action  = action;
	}
	
	@Override
	public void providerReady() {
		// Only the first call takes effect, and repeated calls run no callback.
		if (!this.readyFlag) {
			this.readyFlag = true;
			if (allowCallback && action != null)
			{
				action.run();
			}
		}
	}
	
	public boolean isReady()
	{
		this.allowCallback = true;
		return this.readyFlag;
	}

	@Override
	public void providerFailed(String reason) {
		// A null reason still marks the failure, because checkFailure only tests failedMessage for
		// null.
		this.failedMessage = (reason != null ? reason : NO_REASON_GIVEN);
		if (action != null) {
			action.run();
		}
	}
	
	/**
	 * Check the flag to see if the provider has failed, and if so, throw an
	 * appropriate EngineException.
	 */
	public void checkFailure() {
		if (this.failedMessage != null) {
			throw new EngineException("A data provider has failed: " +
					this.failedMessage, ErrorCode.DATA_PROVIDER_FAILED, null);
		}
	}
}
