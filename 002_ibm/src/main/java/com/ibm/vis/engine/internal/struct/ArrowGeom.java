/*
 * Holds the placement and size of one arrowhead. The caller sets position and angle,
 * configForStrokeWidth derives size and tip size from the stroke and the arrow type, and getLength
 * combines them; ArrowType.createArrowShape reads these values.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n"
				+ "\r\n"
				+ "Licensed Materials - Property of IBM\r\n"
				+ "\r\n"
				+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
				+ "\r\n"
				+ "(C) Copyright IBM Corp. 2011,2014\r\n"
				+ "\r\n"
				+ "US Government Users Restricted Rights - Use, duplication or\r\n"
				+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
				+ "\r\n")
public class ArrowGeom {

	private double size = 0d;

	private double tipSize = 0d;

	private double x = 0d;

	private double y = 0d;

	private double angle = 0d;

	private ArrowType type;

	public ArrowGeom(ArrowType arrowType) {
		type = arrowType;
	}

	/**
	 * Size is three times the stroke width but at least 8, and the tip is half the width times the
	 * miter factor; a null stroke counts as width 1. For width 4 and the plain arrow (miter 2),
	 * size is 12 and tip size 4.
	 */
	public void configForStrokeWidth(Stroke stroke) {
		double w = stroke == null ? 1 : stroke.getWidth();
		setSize(Math.max(w * 3, 8));
		setTipSize((w / 2) * type.getMiterFactor());
	}

	public double getX() {
		return x;
	}

	public void setX(double d) {
		x = d;
	}

	public void setPos(double d, double e) {
		setX(d);
		setY(e);
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getTipSize() {
		return tipSize;
	}

	private void setTipSize(double tipSize) {
		this.tipSize = tipSize;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getSize() {
		return size;
	}

	private void setSize(double size) {
		this.size = size;
	}

	/**
	 * Continuing that example: 0.90 × 12 + 4 = 14.8.
	 */
	public double getLength() {
		return type.getLength() * size + tipSize;
	}

}
