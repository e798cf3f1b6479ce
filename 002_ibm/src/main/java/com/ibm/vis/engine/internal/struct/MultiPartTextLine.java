package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.label.TextContentPart;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SchemaSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines multiple text parts (Text) or multiple shapes (all other types) into flexible text.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class MultiPartTextLine extends Text {
	
	protected ArrayList<Shape> parts = new ArrayList<Shape>();
	
	/**
	 * The wasResized argument is not passed on; the superclass always receives false.
	 */
	protected MultiPartTextLine(TextContent content, double px, double py, String align, String valign, Font font, StyleSpec style, StyleSpec defaultStyle, String tickLabelOrientation, Dim size, boolean wasResized) {
		super(content, px, py, align ,valign, font, style, defaultStyle, tickLabelOrientation, size, false);
	}

	@Override
	public int getType() {
		// multi-part text type
		return ShapeType.textline;
	}
	
	@Override
	public SceneNodeImpl createSceneNode() {
		// Parts become children of this node, so their scene nodes carry the line's field and
		// value rather than their own.
		SchemaSceneNode node = (SchemaSceneNode) SceneNodeFactory.createShapeNode(this);
		Shape[] parts = this.getParts();
		for (Shape part : parts) {
			// Text parts build their own node; every other shape is expanded by ImageStyle into
			// one or more nodes.
			if (part.getType() == ShapeType.text) {
				SceneNodeImpl sceneNode = part.createSceneNode();
				node.addChild(sceneNode);
			} else {
				List<SceneNode> sceneNodes = new ArrayList<SceneNode>();
				ImageStyle.addImageShape(part, sceneNodes);
				String id = part.getID();
				for (int i = 0; i < sceneNodes.size(); i++) {
					SceneNodeImpl sceneNode = (SceneNodeImpl) sceneNodes.get(i);
					// Sub-IDs are the part ID plus the node index, e.g. "p_0", "p_1", so each
					// generated node stays unique.
					sceneNode.setId(id + "_" + i);
					sceneNode.setField(node.getField());
					sceneNode.setValue(node.getValue());
					// The second node produced for a non-text part is marked as the image
					// highlight.
					if (i == 1) {
						sceneNode.setType(SceneNodeType.IMAGE_HIGHLIGHT);
					}
					node.addChild(sceneNode);
				}
			}
		}

		return node;
	}
	
	/**
	 * Override so that other parts also get the same tooltip text.
	 * @see com.ibm.vis.engine.internal.struct.Text#setTruncatedTooltipText(java.lang.String)
	 */
	@Override
	void setTruncatedTooltipText(String label) {
		// The line itself never shows a truncated tooltip; only its text parts carry it, and only
		// while tooltips are enabled.
		truncatedTooltipText = null;
		if (!tooltipDisabled) {
			for (Shape part : parts) {
				if (part instanceof Text) {
					((Text) part).setTruncatedTooltipText(label);
				}
			}
		}
	}
	
	@Override
	public void disableTooltip() {
		super.disableTooltip();
		for (Shape part : parts) {
			if (part instanceof Text) {
				((Text) part).disableTooltip(); 
			}
		}
	}


	/**
	 * Add a new part. Supports Text (regular text) for formatted text and other shapes for mixed rendering.
	 * 
	 * @param text
	 */
	public void addPart(Shape text) {
		parts.add(text);
	}
	
	/**
	 * Replace the part at the given index; an index out of range is ignored.
	 * 
	 * @param index position of the part to replace
	 * @param text
	 */
	public void setPart(int index, Shape text) {
		if (parts != null && index >= 0 && index < parts.size()) {
			parts.set(index, text);
		}
	}

	/**
	 * Get all parts defining the line.
	 * @return Array of text items composing the line
	 */
	@Override
	public Shape[] getParts() {
    	// Returns a new array, so callers cannot add or remove parts through it.
    	return parts.toArray(new Shape[parts.size()]);
	}
	
	/**
	 * get number of parts
	 * @return number of parts
	 */
	public int getNumParts() {
		if (parts != null) {
			return parts.size();
		}
		return 0;
	}
	
	@Override
	public TextContent getContent() {
		return this.content;
	}
	
	/**
	 * get offset point; the top left offset of the bounding box
	 * @return
	 */
	public Point getP() {
		return this.p;
	}
	
	/**
	 * get the string buffer of all parts.  Note: style of individual parts can not be obtained from this.
	 * @return complete string
	 */
	@Override
	public String getText() {
		return this.text;
	}
	
	@Override
	public Font getFont() {
		return this.font;
	}
	
	public boolean isWasClipped() {
		return wasClipped;
	}

	@Override
	public String getAlign() {
		return align;
	}
	public String getValign() {
		return valign;
	}

	public StyleSpec getStyle() {
		return this.style;
	}
	public String getTickLabelOrientation() {
		return tickLabelOrientation;
	}
	

	@Override 
	public void copyInfoFrom(Shape other) {
		for (Shape text : parts) {
			if (isTextType(text)) {
				// The part's own fill is saved and restored so copying info from another shape
				// does not overwrite per-part colouring.
				Fill curFill = Fill.makeCopy(text.getFill());
				text.copyInfoFrom(other);
				text.setFill(curFill);
			}
		}
	}
	
	@Override
	public void modifyFontSize(double range) {
		this.font = this.font.modifySize(range);
		
		for (Shape text : parts) {
			if (isTextType(text)) {
				((Text)text).modifyFontSize(range);
			}
		}
	}
	
	@Override
	public double getWidth() {
		double w = 0.0;
		for (Shape text : parts) {
			if (isTextType(text)) {
				w = w + ((Text)text).getWidth();
			} else {
				w = w + text.getWidth();
			}
		}
		return w;
	}

	@Override
	public double getHeight() {
		// Starts from the line's own font height, so an empty line or one with only small parts
		// still has that height.
		double h = this.font.getHeight();
		for (Shape text : parts) {
			if (isTextType(text)) {
				h = Math.max(h, ((Text)text).getHeight());
			} else {
				// Non-text parts are measured by their bounds height, not getHeight.
				h = Math.max(h, text.getBounds().getHeight());
			}
		}
		return h;
	}

	/**
	 * Note: this affects font size. Only text parts are transformed.
	 */
	@Override
	public void affine(double dx, double dy, double xscale, double yscale, boolean newPoints) {
		// The line font is resized only when new points are requested and x is scaled; y scaling
		// alone leaves the font unchanged.
		if (newPoints && (xscale != 1.0) ) {
			this.font = this.font.modifySize(this.font.getSize()*xscale);
		}
		
		for (Shape text : parts) {
			if (isTextType(text)) {
				text.affine(dx, dy, xscale, yscale, newPoints);
			}
		}
	}

	@Override
	public void setTransform(Affine affine) {
		for (Shape text : parts) {
			if (isTextType(text)) {
				((Text)text).setTransform(affine);
			} else {
				text.setTransform(affine);
			}
		}
	}

	@Override
	public void updateTransform(Affine affine) {
		for (Shape text : parts) {
			if (isTextType(text)) {
				((Text)text).updateTransform(affine);
			} else {
				// Non-text parts get the new transform premultiplied onto their existing one
				// rather than replaced.
				text.transform.preMultiply(affine);
			}
		}
	}

	protected void updateTransformTextParts(Affine affine) {
		for (Shape text : parts) {
			if (isTextType(text)) {
				((Text)text).updateTransform(affine);
			}
		}
	}

	/* 
	 * Apply rows and key to all parts.
	 */
	public void setRows(int[] rows, String key) {
		for (Shape part : parts) {
			part.setRows(rows);
			part.setKey(key);
		}
	}

	/**
	 * Need to define our own as we have to sub-ID.
	 */
	public void setID(String id, int partNumber) {
		// The line takes ID "id_partNumber" and its parts take "id_partNumber_i", e.g. "a_2_0",
		// "a_2_1".
		super.setID(id + "_" + partNumber);
		for (int i = 0; i < parts.size(); i++) {
			Shape child =  parts.get(i);
			child.setID(this.getID() + "_" + i);
		}
	}
	
	@Override
	public void setField(String field) {
		super.setField(field);
		for (Shape part : parts) {
			part.setField(field);
		}
	}
	
	@Override
	public void transpose(Dim transposeDim) {
		for (Shape part : parts) {
			part.transpose(transposeDim);
		}
	}

	/**
	 * Fit each part inside the given size and mark the line as clipped if any part does not fit.
	 * 
	 * @param size size we need to fit the text into.
	 * @return this line
	 */
	@Override
	public Text fitInside(Dim size) {
		double availWidth = size.getWidth();
		for (Shape text : parts) {
			// A null part counts as clipped; the loop continues so later parts are still fitted.
			if (text == null) {
				wasClipped = true;
			} else if (isTextType(text)) {
				Text textClip = ((Text)text).fitInside(size); 
				if ( (textClip == null) || textClip.wasClipped ) {
					wasClipped = true;
				}
				if (textClip != null) {
					// Width left over after earlier parts is tracked for non-text parts only; text
					// parts are always fitted against the full size.
					availWidth = availWidth - textClip.getWidth();
				}
			} else {
				if ((text.getWidth() > availWidth) || (text.getHeight() > size.getHeight())) {
					// Clearing the loop variable only marks the part as clipped; it stays in the
					// list.
					text = null;
					wasClipped = true;
				}
				if (text != null) {
					availWidth = availWidth - text.getWidth();
				}
			}
		}
		
		// Rebuilds text and content so they reflect the clipped parts.
		updateContent();
		return this;
	}

	/**
	 * Clip off last overhanging part. 
	 * 
	 * Partial: only dives in to clip off last text item. 
	 * @param clipWidth desired main dimension (width) for clipping fit.
	 */
	@Override
	public void clipToFit(double clipWidth) {
		double availWidth = clipWidth;
		int firstClipped = -1;
		double clipDiff = 0;
		boolean deleteClipped = false;
		// find the first part that does not fit
		for (int i = 0; i < getNumParts(); i++) {
			Shape text = parts.get(i);
			if (isTextType(text)) {
				double orig = ((Text)text).getWidth();
				((Text) text).clipToFit(availWidth); 
				if (((Text) text).wasClipped) {
					wasClipped = true;
					firstClipped = i;
					// clipDiff is the width removed from the clipped part, used below to shift
					// end-aligned parts right.
					clipDiff = orig - ((Text) text).getWidth();
					break;
				}
				availWidth = availWidth - ((Text) text).getWidth();
			} else {
				Shape clip = text;
				if ((clip.getWidth() > availWidth)) {
					clip = null;
					firstClipped = i;
					clipDiff = text.getWidth();
					deleteClipped = true;
					break;
				}
				if (clip != null) {
					availWidth = availWidth - clip.getWidth();
				}
			}
		}
		
		// Parts after the first clipped one are removed; a clipped text part stays in truncated
		// form, while a non-text shape that no longer fits is removed as well.
		if (firstClipped > 0) {
			// Delete all clipped parts starting from end.
			// Remove from end to avoid decrementing positions leading to removing unintended parts.
			for (int i = getNumParts()-1; i >= (deleteClipped ? firstClipped : firstClipped + 1); i--) {
				parts.remove(i);
			}
			if ("end".equals(align)) {
				// need to move back all others if align end
				for (int i = 0; i < firstClipped; i++) {
					Shape text = parts.get(i);
					if (isTextType(text)) {
						double xx = ((Text)text).p.getX();
						((Text)text).p.setX(xx + clipDiff);
					} else {
						text.setX(text.getX() + clipDiff);
					}
				}
			}
		} else if (firstClipped == 0) {
			// Clipping of first part --- we have to delete everything as part type changes that size of individual text 
			// items is no longer valid. This will be corrected when called next time with larger width.
			// However, this is rare as it requires that we have less width than the first part takes.
			if (deleteClipped) {
				// Only a non-fitting shape in first place clears the line; a clipped first text
				// part is kept in its truncated form.
				parts.clear();
			} else {
				for (int i = getNumParts()-1; i > 0; i--) {
					parts.remove(i);
				}
			}
		}

		updateContent();
	}
	
	/**
	 * Rebuilds the plain text and TextContent from the current parts; with no parts the text
	 * becomes empty and content is left unchanged.
	 */
	protected void updateContent() {
		StringBuffer buf = new StringBuffer();
		if (parts.size() > 0) {
			content = new TextContent(font.getMinimumSize());

			// Combine parts into text and TextContent parts to clip again if needed.
			for (int i = 0; i < parts.size(); i++) {
				Shape text = parts.get(i);
				if (isTextType(text)) {
					Text t = (Text) text;
					// A single empty text part becomes a space so the line keeps a non-empty text.
					if ((i == 0) && (parts.size() == 1) && "".equals(t.text)) {
						t.text = " ";
					}
					TextContentPart part = new TextContentPart(t.text, t.style, font.getMinimumSize());
					part.setFont(t.font);
					content.addPart(part);
					buf.append(t.text);
				} else {
					content.addShape(text);
				}
			}
		}
		text = buf.toString();
	}

	/**
	 * Reposition parts
	 * 
	 * @param yPosition NOTE: Does not support alignment other than top
	 */
	protected void rePositionParts(double yPosition) {
		for (Shape text : parts) {
			// Text and rect parts are moved; parts of other types keep their position.
			if (ShapeType.text == text.getType()) {
				((Text)text).p.setX(this.p.getX());
				((Text)text).p.setY(yPosition); // currently we do not support valign in multi-part text
			} else if (ShapeType.rect == text.getType()) {
				text.setX(this.p.getX());
				text.setY(yPosition);
			}
		}
		// All parts are first placed at the same x, and offsetX then spreads them out by width.
		offsetX();		
	}
	
	/**
	 * Compute X offset based on text alignment.
	 */
	public void offsetX() {
		double xOffset = 0;
		if (parts == null) {
			return;
		}
		if ("end".equals(align)) {
			// End alignment walks backwards: a text part moves by the width of the parts after it,
			// and a shape also by its own width.
			for (int i = parts.size() -1; i >= 0; i--) {
				Shape text = parts.get(i);
				if (isTextType(text)) {
					double xx = ((Text)text).p.getX();
					((Text)text).p.setX(xx - xOffset);
					xOffset += getPartWidth(text);
				} else {
					xOffset += getPartWidth(text);
					text.setX(text.getX() - xOffset);
				}
			}
		} else if ("start".equals(align)) {
			for (int i = 0; i < parts.size(); i++) {
				Shape text = parts.get(i);
				if (isTextType(text)) {
					double xx = ((Text)text).p.getX();
					((Text)text).p.setX(xx + xOffset);
				} else {
					text.setX(text.getX() + xOffset);
				}
				xOffset += getPartWidth(text);
			}
		} else if ("middle".equals(align)) {
			// Middle alignment starts half the total width left of each part's x; text parts are
			// also moved by half their own width.
			double startX = 0 - getWidth() / 2;
			xOffset = startX;
			for (int i = 0; i < parts.size(); i++) {
				Shape text = parts.get(i);
				if (isTextType(text)) {
					double xx = ((Text)text).p.getX();
					((Text)text).p.setX(xx + xOffset + getPartWidth(text) / 2);
				} else {
					text.setX(text.getX() + xOffset);
				}
				xOffset += getPartWidth(text);
			}
		}

	}

	/**
	 * move the text down by a certain amount -- required when using rotation, as rotate needs placement at top-left.
	 * 
	 * @param yOffset how much to move down.
	 */
	public void offsetY(double yOffset) {
		p.setY(p.getY() + yOffset);
		if (parts == null) {
			return;
		}

		// Measured before moving; non-text parts shorter than this are centred vertically in the
		// line.
		double height = getHeight();
		double heightBaseLine = getBaselineForHeighestTextPart();
		for (Shape text : parts) {
			if (isTextType(text)) {
				double yy = ((Text)text).p.getY();
				((Text)text).p.setY(yy + yOffset + (heightBaseLine - ((Text) text).getBaseLine()));
			} else {
				text.setY(text.getY() + yOffset);
				// force center
				if (text.getHeight() < height) {
					text.setY(text.getY() + (height - text.getHeight()) / 2);
				}				
			}
		}
	}

	private double getBaselineForHeighestTextPart() {
		// Starts at 0, so a line without text parts returns baseline 0.
		double max = 0;
		for (Shape text : parts) {
			if (isTextType(text)) {
				max = Math.max(((Text)text).getBaseLine(), max);
			}
		}
		return max;
	}
	
	/**
	 * does the line consist of exactly one part?
	 * 
	 * @return simple
	 */
	@Override
	public boolean hasSinglePart() {
		if (parts != null && parts.size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * get the size of a text for positioning it (for align and for end-of-chart positioning).
	 * 
	 * @param part text to measure
	 * @return size of text
	 */
	private static double getPartWidth(Shape part) {
		// A null part has width 0.
		double len = 0.0;
		if (part != null) {
			if (isTextType(part)) {
				len = len + ((Text)part).getWidth();
			} else {
				len = len + part.getWidth();
			}
		}
		return len;
	}

	/**
	 * Is given text a simple Text type? (as opposed to Shape)
	 * 
	 * @param text Shape
	 * @return true if a Text
	 */
	protected static boolean isTextType(Shape text) {
		// A null part throws here.
		return (ShapeType.text == text.getType());
	}
    
}
