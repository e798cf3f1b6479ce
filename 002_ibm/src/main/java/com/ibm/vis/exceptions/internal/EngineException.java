package com.ibm.vis.exceptions.internal;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;

import java.util.Map;

public class EngineException extends VisException {

	public EngineException(String message, ErrorCode errorCode,
			String localizedMessage) {
		// Adds no state; only the type tells engine failures apart from other VisExceptions.
		super(message, errorCode, localizedMessage);
	}

	/**
	 * For the subclass of the same name in com.ibm.vis.exceptions, which carries context parameters.
	 */
	protected EngineException(String message, ErrorCode errorCode, String localizedMessage,
			Map<String, Object> parameters) {
		super(message, errorCode, localizedMessage, parameters);
	}
}
