/*
 * Map value placed by a percentage rather than a category index. The superclass gets index 0, and
 * the index is then replaced by the percentage over 100, so 25 gives 0.25.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Sample Vendor\r\n" + "\r\n" + "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Sample Vendor Ltd. 2011,2013\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" + "\r\n")
public class PercentageAestheticMapValue extends AestheticMapValue {
	public PercentageAestheticMapValue(Object value, Number percentage, Scale scale, ValueProvider valuePovider) {
		super(value, 0, scale, valuePovider);
		// The index holds the percentage as a fraction of one.
		this.index = percentage.doubleValue() / 100;
		// zeroToOne is set to the same fraction, so both positions agree.
		this.zeroToOne = this.index;
	}
}
