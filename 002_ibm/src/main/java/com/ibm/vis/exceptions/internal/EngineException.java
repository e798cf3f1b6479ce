package com.ibm.vis.exceptions.internal;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;

public class EngineException extends VisException {

	public EngineException(String message, ErrorCode errorCode,
			String localizedMessage) {
		// Adds no state; only the type tells engine failures apart from other VisExceptions.
		super(message, errorCode, localizedMessage);
	}

}
