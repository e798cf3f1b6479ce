package com.ibm.vis.template.internal;

import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

/**
 * Utility class for Template.
 * 
 * 
 */
public class TemplateUtils {

	/*
	 * public utlities
	 */

	/**
	 * Throws EngineException if the given value is null.
	 * 
	 * @param object
	 *            object value to check against
	 * @param errorCode
	 *            ErrorCode for exception
	 * @param supplement
	 *            Information which is used to create an exception message
	 */
	public static void validateForNotNullValue(Object object,
			ErrorCode errorCode, String supplement) {
		if (object == null) {
			// The supplement is passed as the first argument, and the third is always null.
			throw new EngineException(supplement, errorCode, null);
		}
	}

	/**
	 * Throws EngineException if the given value is false.
	 * 
	 * @param isPass
	 *            boolean value to check against
	 * @param errorCode
	 *            ErrorCode for exception
	 * @param supplement
	 *            Information which is used to create an exception message
	 */
	public static void validate(boolean isPass, ErrorCode errorCode,
			String supplement) {
		if (!isPass) {
			throw new EngineException(supplement, errorCode, null);
		}
	}
}
