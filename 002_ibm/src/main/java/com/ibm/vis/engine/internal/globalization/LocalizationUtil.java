/*
 * Builds a new LocalizationSpec from a LocalizationSettings. It copies the locale, mirroring and
 * base text direction, and fills both the national and contextual shaping sub-specs.
 */
package com.ibm.vis.engine.internal.globalization;

import com.ibm.vis.engine.LocalizationSettings;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.ContextualShapingSpec;
import com.ibm.vis.spec.internal.LocalizationSpec;
import com.ibm.vis.spec.internal.NationalShapingSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LocalizationUtil {
	/**
	 * A null settings argument throws NullPointerException at the first getter.
	 */
	public static LocalizationSpec createLocationSpec(LocalizationSettings settings) {
		LocalizationSpec localizationSpec = new LocalizationSpec();
		localizationSpec.locale = settings.getLocale();
		localizationSpec.mirror = settings.isMirror();
		localizationSpec.baseTextDirection = settings.getBaseTextDirection();

		// Both shaping sub-specs are always created, so nationalShaping is never null here.
		// NumericShapingInfo.getShapingInfo checks nationalShaping first, so it picks national
		// shaping for these specs and ignores the contextual values.
		localizationSpec.nationalShaping = new NationalShapingSpec();
		localizationSpec.nationalShaping.digits = settings.getNationalDigitShapingCode();

		localizationSpec.contextualShaping = new ContextualShapingSpec();
		localizationSpec.contextualShaping.digits = settings
				.getContextualShapingDigitCodes();
		localizationSpec.contextualShaping.defaultContext = settings
				.getContextualShapingDefaultContext();
		return localizationSpec;
	}
}
