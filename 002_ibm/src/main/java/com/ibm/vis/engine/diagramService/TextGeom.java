package com.ibm.vis.engine.diagramService;

import com.ibm.vis.geom.Rect;

/**
 * The box of a text item of a diagram, with its content, its angle in degrees and how much its font
 * has been scaled since it was measured.
 */
public class TextGeom extends Rect {

	private final String text;

	private final double textAngle;

	/**
	 * 1.0 is the scale at which the text was measured.
	 */
	private double fontMagnification = 1.0;

	public TextGeom(double x, double y, double width, double height, String text, double textAngle) {
		super(x, y, width, height);
		this.text = text;
		this.textAngle = textAngle;
	}

	public String getText() {
		return text;
	}

	public double getTextAngle() {
		return textAngle;
	}

	public double getFontMagnification() {
		return fontMagnification;
	}

	@Override
	public TextGeom copy() {
		TextGeom t = new TextGeom(getX(), getY(), getWidth(), getHeight(), text, textAngle);
		// Set after construction because the constructor always starts at 1.0.
		t.fontMagnification = fontMagnification;
		return t;
	}

	/**
	 * Scales the box and the font with it; the font follows the smaller scale so the text stays
	 * inside the box.
	 */
	@Override
	public void transform(double xscale, double xoffset, double yscale, double yoffset) {
		super.transform(xscale, xoffset, yscale, yoffset);
		// Absolute values keep a mirrored scale from turning the font negative. For example,
		// xscale 2 and yscale -0.5 multiply the magnification by 0.5.
		fontMagnification *= Math.min(Math.abs(xscale), Math.abs(yscale));
	}
}
