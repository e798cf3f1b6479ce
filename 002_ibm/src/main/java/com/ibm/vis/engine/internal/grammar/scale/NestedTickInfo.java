/*
 * Holds one nested tick: a Position built from sizes and index, plus its coordinates, which
 * getCoords returns in a display form.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;

@Copyright("COPYRIGHT_NOTICE_PLACEHOLDER")
public class NestedTickInfo {

	public final Position pos;

	public final double[] coords;

	public NestedTickInfo(double[] coords, double[] sizes, double[] index) {
		pos = Position.makeSimple(sizes);
		pos.index = index;

		this.coords = coords;
	}

	/**
	 * Expects at least one coordinate; one returns MathUtil.s4's value itself, several return a
	 * semicolon-joined string such as "a;b".
	 */
	public Object getCoords() {
		if (coords.length == 1)
			return MathUtil.s4(coords[0]);

		String s = "" + MathUtil.s4(coords[0]);
		for (int i = 1; i < coords.length; i++) {
			s += ";" + MathUtil.s4(coords[i]);
		}

		return s;
	}
}
