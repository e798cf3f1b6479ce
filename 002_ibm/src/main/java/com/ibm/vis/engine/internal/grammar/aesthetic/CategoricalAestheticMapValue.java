/*
 * Holds one mapping stop for a categorical scale, built by the factory from a matched category
 * position or a numeric value; it reports its stop as the inherited index instead of a numeric
 * position.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class CategoricalAestheticMapValue extends AestheticMapValue {

	public CategoricalAestheticMapValue(Object value, Number stop, Scale scale, ValueProvider valueProvider) {
		super(value, stop, scale, valueProvider);
	}

	@Override
	public final Number getStop() {
		// AestheticMapping keys its stop cache and sort order on this value, so entries with the
		// same index overwrite one another.
		return index;
	}

}
