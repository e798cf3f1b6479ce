package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.Text;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ShapeLabelLinesHolder {
	/** The {@link Shape} which this label holds */
	private Shape elementShape;

	/** The shape's {@link Text} */
	private Text shapeLabel;

	/** The line connecting the label */
	private ShapePoly labelLine;

	/**
	 * @return the shape
	 */
	public Shape getElementShape() {
		return elementShape;
	}

	/**
	 * @param shape
	 *            the shape to set
	 */
	public void setElementShape(Shape shape) {
		this.elementShape = shape;
	}

	/**
	 * Constructor
	 * 
	 * @param shape
	 *            The shape to associate with this label
	 * @param text
	 *            The label to associate with this shape
	 * @param lineShapePoly
	 *            The line polygon associated with the label
	 */
	public ShapeLabelLinesHolder(Shape shape, Text text, ShapePoly lineShapePoly) {
		// Checked only when assertions are enabled; the setter below accepts null without a check.
		assert(shape != null);
		// The Shape element must be non-null so there is always a way to
		// identify the shape
		this.elementShape = shape;
		// The label and its connecting line may be null.
		this.shapeLabel = text;
		this.labelLine = lineShapePoly;
	}

	/**
	 * @return the shapeLabel
	 */
	public Text getShapeLabel() {
		return shapeLabel;
	}

	/**
	 * @param shapeLabel
	 *            the shapeLabel to set
	 */
	public void setShapeLabel(Text shapeLabel) {
		this.shapeLabel = shapeLabel;
	}

	/**
	 * @return the labelLine
	 */
	public ShapePoly getLabelLine() {
		return labelLine;
	}

	/**
	 * @param labelLine
	 *            the labelLine to set
	 */
	public void setLabelLine(ShapePoly labelLine) {
		this.labelLine = labelLine;
	}
}
