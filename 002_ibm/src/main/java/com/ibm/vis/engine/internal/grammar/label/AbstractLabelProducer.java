/*
 * Builds the label or tooltip text for a shape from the data row the shape was drawn from.
 * makeContentFor filters by element part and builds the text from the first row. When the shape
 * demands it, makeContentFor also checks that every other row produces the same text.
 * makeTextContent also records whether any content seen was non-categorical.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class AbstractLabelProducer {
	protected final Data data;
	protected final Vis vis;
	public final String part;
	/**
	 * Starts true and is only ever cleared, once any content built by makeTextContent is not
	 * categorical.
	 */
	public boolean isCategorical;

	protected AbstractLabelProducer(Data data, Vis vis, String part) {
		this.data = data;
		this.vis = vis;
		this.part = part;
		this.isCategorical = true;
	}
	
	public TextContent makeContentFor(Object[] structures, Shape shape) {
		// A part mismatch yields no label; if either part is null the shape is labelled.
		if (this.part != null && shape.getElementPart() != null && !this.part.equals(shape.getElementPart())) {			
			return null;
		}
		if(shape.getRows() != null && shape.getRows().length > 0) {
			TextContent content = makeTextContent(structures, shape.getRows()[0]);
			checkLabelConsistency(structures, shape, content);
			return content;
		}
		else
			return makeTextContent(structures, -1);
	}
	
	private void checkLabelConsistency(Object[] structures, Shape shape, TextContent firstContent) {
		if(!shape.getNeedsConsistentLabels())
			return;
		
		// Starts at 1 because row 0 already produced firstContent; any differing text throws.
		for(int i = 1; i < shape.getRows().length; i ++) {
			TextContent content = makeTextContent(structures, shape.getRows()[i]);
			if(!firstContent.getText().equals(content.getText())) {
				throw new EngineException("Label consistency error - a label or tooltip cannot be created for this element and data (see \"Label\" in the VizJSON Reference Guide)", 
						ErrorCode.ENGINE_ROWS_CREATE_CONFLICTING_LABEL, null);
			}
		}
	}
	
	public TextContent makeTextContent(Object[] structures, int row) {
		if(!TextProducer.isContentCategorical(this.vis, structures))
			this.isCategorical = false;
		return TextProducer.makeTextContent(this.vis, this.data, structures, row);
	}
}
