package com.ibm.vis.engine.internal.oldlegends;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.MutableInt;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Builder;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.engine.internal.util.SceneUtil;
import com.ibm.vis.spec.BoundsSpec;
import com.ibm.vis.spec.StyleSpec;

/**
 * Represents an entry for one tick in a stagger legend: a swatch for the segment
 * between this tick and the next one, plus a text label.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class StaggerLegendEntry extends LegendEntry {

	public boolean isEntryHorizontal;
	/**
	 * Creates an entry for a legend for a StaggerSegment.
	 * 
	 * @param boundsSpec	<code>BoundsSpec</code> for this entry
	 * @param itemStyle <code>StyleSpec</code> for this entry
	 * @param vis	the visualization context in which this entry will be used
	 * @param tick0	the tick associated with this entry
	 * @param swatchItemBuilder	the <code>Builder</code> to use for building the swatch
	 * @param swatchItemAesthetics	the aesthetics applied to deviate the swatch from the builder's representative item
	 * @param scale	the <code>LabelProducer</code> for this entry
	 * @param labelBoundsSpec	the <code>StyleSpec</code> for this entry's label 
	 * @param labelItemBuilder	the <code>Builder</code> for this entry's label
	 * @param labelItemStyle	the <code>StyleSpec</code> to apply to this entry's label
	 * @param isXDirection	whether the position scale maps to the plot's x axis; the entry is horizontal if not
	 * @param nextTick the tick associated with the next segment
	 * 
	 */
	public StaggerLegendEntry(BoundsSpec boundsSpec, StyleSpec itemStyle, Vis vis, Tick tick0, Builder swatchItemBuilder, 
			Aesthetic[] swatchItemAesthetics,
			LabelProducer scale, StyleSpec labelBoundsSpec, Builder labelItemBuilder, StyleSpec labelItemStyle,
			boolean isXDirection, Tick nextTick) {
		super(boundsSpec, itemStyle, vis, tick0, swatchItemBuilder, swatchItemAesthetics,
				scale, labelBoundsSpec, labelItemBuilder, labelItemStyle);
		// A null next tick marks the last entry: getShapes then emits only the label, no swatch,
		// and applyAesthetics must not run for it since it reads tick1.value.
		tick1 = nextTick;
		// An x-direction position scale gives a vertical entry with rotated text; any other scale
		// gives a horizontal entry with unrotated text.
		isEntryHorizontal = !isXDirection;
	}

	/**
	 * Compute the offset (relative to full swatch shape) of the label for this entry. 
	 * @param textHeight
	 * @param width
	 */
	protected Dim determineLabelOffset(double textHeight, double width) {
		double ox = 0;
		double oy = 0;
		// Despite its name, this is the swatch's height; the label is placed relative to the far
		// edge of the swatch along the stacking direction.
		double swatchWidth = swatchBounds.height;
		double fontSize = entryTextLabeler.font.getSize();
		if(isEntryHorizontal) {
			ox = fullSwatchBounds.width;
			if ("start".equals(entryTextLabeler.valign)) {
				oy = swatchWidth - textHeight + swatchOffset.height;
			} else if ("end".equals(entryTextLabeler.valign)) {
				// The descent is subtracted only once the text is taller than 1.5 times the font
				// size, roughly when it wraps to more than one line; a single line keeps its
				// baseline at the swatch edge.
				oy = swatchWidth  + swatchOffset.height - (fontSize * 1.5 < textHeight ? entryTextLabeler.font.getDescent() : 0);
			} else if ("middle".equals(entryTextLabeler.valign)) {
				oy = swatchWidth - textHeight/2.0  + swatchOffset.height;
			} else if ("middleOfFirstLine".equals(entryTextLabeler.valign)) { 
				// Centres the first line on the swatch edge: half a font size up, plus half the
				// descent when the label wraps.
				oy = swatchWidth  - fontSize/2.0  + swatchOffset.height - (fontSize * 1.5 < textHeight ? entryTextLabeler.font.getDescent()/2.0 : 0);
			}
		} else {
			oy = fullSwatchBounds.height;
			if ("start".equals(entryTextLabeler.valign)) {
				ox = swatchWidth - textHeight + swatchOffset.width;
			} else if ("end".equals(entryTextLabeler.valign)) {
				ox = swatchWidth + swatchOffset.width - (fontSize * 1.5 < textHeight ? entryTextLabeler.font.getDescent() : 0);
			} else if ("middle".equals(entryTextLabeler.valign)) {
				ox = swatchWidth- textHeight/2.0 + swatchOffset.width;
			} else if ("middleOfFirstLine".equals(entryTextLabeler.valign)) { 
				ox = swatchWidth  - fontSize/2.0 + swatchOffset.width - (fontSize * 1.5 < textHeight ? entryTextLabeler.font.getDescent()/2.0 : 0);
			}
		}
		return new Dim(ox, oy);
	}

	@Override
	public JSONArray getShapes(Dim constraintExtent, String prefix, MutableInt segmentNumberMutable) {
		JSONArray result = BasicFactory.createJSONArray();
		Insets insets = Insets.makeForStylePadding(getStyle().padding, constraintExtent, constraintExtent);
		double constraintExtentWidth = constraintExtent.width;
		double constraintExtentHeight = constraintExtent.height;
		if(alignBounds != null) {
			constraintExtentWidth = Math.min(constraintExtent.width, alignBounds.width);
			constraintExtentHeight = Math.min(constraintExtent.height, alignBounds.height);
		}
		if(isEntryHorizontal) {
			// The label's wrapped height at the width left beside the swatch caps the height, so
			// the text shape is never taller than its own wrapped label.
			constraintExtentHeight = Math.min(constraintExtentHeight, labelHeight(constraintExtentWidth - fullSwatchBounds.width));
		} else {
			// Rotated labels are also capped at the swatch width, so a vertical entry is never
			// wider than its swatch.
			constraintExtentWidth = Math.min(Math.min(constraintExtentWidth, labelHeight(constraintExtentHeight - fullSwatchBounds.height)), fullSwatchBounds.width);
		}
		Dim newExtent = new Dim(constraintExtentWidth, constraintExtentHeight);
		Text entryTextShape = isEntryHorizontal ? makeFirstTextShape(newExtent) : makeRotatedTextShape(newExtent);
		// A missing label counts as zero height, so the offset arithmetic below still works.
		double textHeight = entryTextShape == null ? 0 : entryTextShape.getHeight();

		double ox = 0;
		double oy = 0;
		if(swatchOffset != null) {
			ox += swatchOffset.width;
			oy += swatchOffset.height;
		}
		if(isEntryHorizontal) {
			// The swatch starts at the far edge of the swatch bounds in the stacking direction,
			// matching the label offsets computed in determineLabelOffset.
			oy += swatchBounds.height;
		} else {
			ox += swatchBounds.width;
		}
		int segmentNumber = segmentNumberMutable.value;
		if (tick1 != null) {
			addSwatch(prefix + segmentNumber, result, insets, ox, oy);
			// The counter advances only when a swatch is emitted, and the label shares the
			// swatch's number; ids stay unique across entries only while the same counter is
			// passed through.
			segmentNumberMutable.value++;
		}
		if (entryTextShape != null) {
			// The "T" suffix marks text items; layoutShape and getLegendEntryId search for it, so
			// the prefix must not contain a 'T' itself.
			entryTextShape.setID(prefix + segmentNumber + "T");
			JSONObject entryTextObject = addInfo(entryTextShape.toJSON(), true);
			Dim labelOffset = determineLabelOffset(textHeight, newExtent.width);
			MathUtil.translate(entryTextObject, labelOffset.width, labelOffset.height);
			BasicFactory.add(result, entryTextObject);
		}
		return result;
	}
	
	/**
	 * Draws a label rotated 90 deg. 
	 * @param newExtent
	 * @return
	 */
	private Text makeRotatedTextShape(Dim newExtent) {
		// The layout height leaves out the swatch, so the rotated label only gets the space beside
		// it.
		Shape layoutRect = ItemBuilder.makeRectangle(0, 0, newExtent.width, newExtent.height - fullSwatchBounds.height, getStyle());
		return entryTextLabeler.makeSimpleRotatedLabel(tick.name, (Rect) layoutRect);
	}
	
	/**
	 * @param segmentId
	 * @param swatchOffsetX The x offset of the top-left of the swatch to be drawn
	 * @param swatchOffsetY The y offset of the top-left of the swatch to be drawn
	 */
	private void addSwatch(String segmentId, JSONArray result, Insets insets, double swatchOffsetX, double swatchOffsetY) {
		int i = 0;
		for (Shape shape : swatch) {
			shape = applyAesthetics(shape);
			// The "SW" suffix plus index separates each swatch shape; getLegendEntryId strips it
			// to recover the entry id.
			shape.setID(segmentId + "SW" + i);
			JSONObject shapeObj = addInfo(shape.toJSON(), false);
			MathUtil.translate(shapeObj, insets.left + swatchOffsetX, insets.top + swatchOffsetY);
			BasicFactory.add(result, shapeObj);
			// Composite shapes carry children, and each child gets addInfo too, so every child
			// carries the same legend info as its parent.
			if (BasicFactory.getItem(shapeObj, "children") != null) {  // composites have children
				JSONArray shapeObjChildren = (JSONArray) BasicFactory.getItem(shapeObj, "children");
				int len = BasicFactory.size(shapeObjChildren);
				for (int j = 0; j < len; j++) {
					addInfo((JSONObject) BasicFactory.getArrayItem(shapeObjChildren, j), false);
				}
			}
			i++;
		}
	}

	/**
	 * Compute the amount of space the label shape needs and the amount of space the swatch shape needs.
	 * @param constraintExtent
	 * @return the amount of space this Legend element needs.
	 */
	@Override
	public Dim calculateExtent(Dim constraintExtent) {
		// rebuild the swatch
		buildSwatch();
		// initially, use top and left padding as the offset
		swatchOffset =  new Dim(-padding.left, -padding.top);
		Dim itemExtent;
		
		if(isEntryHorizontal) {
			swatchOffset.width = 0;
			itemExtent = calculateExtentNotRotated(constraintExtent);
			// The entry's height is forced to the swatch height whatever the label measured, so
			// adjacent entries stagger by exactly one swatch.
			itemExtent.height = swatchBounds.height; 
			if ("start".equals(entryTextLabeler.valign)) {
				// Each valign case sets the vertical swatch offset so the label lines up with the
				// boundary between this swatch and the previous one; later matches overwrite
				// earlier ones, but the valign strings are distinct.
				swatchOffset.height = -(swatchBounds.height - labelHeight(itemExtent.width)) + padding.top;
			} 
			if ("end".equals(entryTextLabeler.valign)) {
				swatchOffset.height = -swatchBounds.height + padding.top;
			} 
			if ("middle".equals(entryTextLabeler.valign)) {
				swatchOffset.height =  -labelHeight(itemExtent.width) / 2 + padding.top;
			} 
			if ("middleOfFirstLine".equals(entryTextLabeler.valign)) {
				swatchOffset.height =  -entryTextLabeler.font.getHeight() / 2 + padding.top;
			} 
			
		} else {
			itemExtent = calculateExtentRotatedText(constraintExtent);	
			itemExtent.width = swatchBounds.width;
			swatchOffset.height = 0;
			if ("start".equals(entryTextLabeler.valign)) {
				// The vertical cases use padding.right and the swatch height in place of
				// padding.top, since the rotated label's height runs along x.
				swatchOffset.width = -(swatchBounds.height - labelHeight(itemExtent.width)) + padding.right;
			}
			if ("end".equals(entryTextLabeler.valign)) {
				swatchOffset.width = -swatchBounds.height + padding.right;
			} 
			if ("middle".equals(entryTextLabeler.valign)) {
				swatchOffset.width  =  -labelHeight(itemExtent.width) / 2 + padding.right;
			} 
			if ("middleOfFirstLine".equals(entryTextLabeler.valign)) {
				swatchOffset.width  =  -entryTextLabeler.font.getHeight() / 2 + padding.right;
			} 
		}
		return itemExtent;
	}

	private double labelHeight(double width) {
		Text l = entryTextLabeler.makeLabel(new Object [] { tick.name }, 
				new Rect(0,0, width, swatchBounds.height));
		return l == null ? 0 : l.getHeight();
	}
	
	public Dim calculateExtentNotRotated(Dim constraintExtent) {
		Rect boundsRect_armed = getBoundsRect(constraintExtent);
		if (boundsRect_armed == null) {
			Text swatchTextShape
				= entryTextLabeler.makeLabel( 
						new Object[] {tick.name},
						new Rect(0, 0, constraintExtent.width - fullSwatchBounds.width, constraintExtent.height));
			if (swatchTextShape != null) {
				// The padded text and swatch sizes are clamped to the constraint, so the extent
				// never exceeds what the caller offered.
				double textHeight = swatchTextShape.getHeight() + entryTextLabeler.padding.getVertical();
				double textWidth = swatchTextShape.calculateTextWidth() + entryTextLabeler.padding.getHorizontal();
				textWidth += fullSwatchBounds.width;
				textHeight = Math.max(textHeight, fullSwatchBounds.height);
				boundsRect_armed = new Rect(0, 0, textWidth, textHeight);
				boundsRect_armed.width = Math.min(constraintExtent.width, boundsRect_armed.width);
				boundsRect_armed.height = Math.min(constraintExtent.height, boundsRect_armed.height);
				return boundsRect_armed.getExtent();
			} else {
				// With no label the whole constraint is returned unchanged.
				return constraintExtent;
			}
		} else {
			return boundsRect_armed.getExtent();
		}
	}

	private Dim calculateExtentRotatedText(Dim constraintExtent) {
		Rect boundsRect_armed = getBoundsRect(constraintExtent);
		if (boundsRect_armed == null) {
			Text swatchTextShape
				= entryTextLabeler.makeLabel(
						new Object[] {tick.name}, 
						new Rect(0, 0, constraintExtent.height - fullSwatchBounds.height, constraintExtent.width));
			if (swatchTextShape != null) {
				double rotatedTextHeight = swatchTextShape.getHeight() + entryTextLabeler.padding.getVertical();
				double rotatedTextWidth = swatchTextShape.calculateTextWidth() + entryTextLabeler.padding.getHorizontal();
				// the rotated text's height runs horizontally and its width vertically
				rotatedTextHeight = Math.max(rotatedTextHeight, swatchBounds.width);
				// Rounded up so the swatch and rotated text together never fall short by a
				// fraction of a pixel.
				rotatedTextWidth = Math.ceil(rotatedTextWidth + fullSwatchBounds.height);
				boundsRect_armed = new Rect(0, 0, rotatedTextHeight, rotatedTextWidth);
				boundsRect_armed.width = Math.min(constraintExtent.width, boundsRect_armed.width);
				boundsRect_armed.width = Math.min(boundsRect_armed.width, swatchBounds.width);
				boundsRect_armed.height = Math.min(constraintExtent.height, boundsRect_armed.height);
				return boundsRect_armed.getExtent();
			} else {
				return constraintExtent;
			}
		} else {
			return boundsRect_armed.getExtent();
		}
	}
	
	/**
	 * Applies the aesthetics used to create this swatch item.
	 * @return the aesthetically adjusted shape.  May be the same as the input.
	 */
	protected final Shape applyAesthetics(Shape item) {
		item = modifySwatch(item);
		// Get a value between the two ticks.
		double swatchValue = (tick.value + tick1.value)/2.0;
		for(Aesthetic aesthetic : aesthetics) {
			Double realValue = aesthetic.scale.toZeroOneClamped(swatchValue, null);
			// Values outside the aesthetic's scale, or aesthetics not meant for legends, leave the
			// shape unchanged.
			if (realValue != null && aesthetic.isApplicableToLegend()) {
				item = aesthetic.applyValueByModifiesType(item, realValue, swatchValue, false, "fill");
			}
		}
		item = updateToFitWithinBounds(item);
		return item;
	}

	/**
	 * Adjust the bounds of a rectangle shape to match the swatch bounds
	 * when its height differs from the swatch height.
	 * @param item
	 * @return
	 */
	Shape updateToFitWithinBounds(Shape item) {
		if (item!=null && item.isTypeOf("rect") && swatchBounds!=null) {
			// Only a rectangle whose height differs is reset, and then all four bounds are copied,
			// so aesthetics cannot make a rectangle swatch differ from the swatch bounds.
			if (swatchBounds.height != ((Rect)item).height) {
				((Rect)item).x = swatchBounds.x;
				((Rect)item).y = swatchBounds.y;
				((Rect)item).height = swatchBounds.height;
				((Rect)item).width = swatchBounds.width;
			}
		}
		return item;
	}
	
	@Override
	protected JSONArray layoutShape(Point parentOffset, JSONArray shapes, String groupId, String idString, MutableInt groupNumberMutable) {
		Rect entryBounds = getBounds();
		if (entryBounds!=null) {
			double x_relativeToParent = parentOffset.x + entryBounds.x;	
			double y_relativeToParent = parentOffset.y + entryBounds.y;
			
			// Each returned shape is wrapped in its own group that is translated into the parent's
			// coordinates; the flattened, untranslated list is what gets returned.
			JSONArray flattenedShapes = getShapes(entryBounds.getExtent(), idString, groupNumberMutable);
			int count = BasicFactory.size(flattenedShapes);
			for (int i = 0; i < count; i++) {
				Object resultItem = BasicFactory.getArrayItem(flattenedShapes, i);
				JSONArray children = BasicFactory.createJSONArray();
				BasicFactory.add(children, resultItem);
				JSONObject group = SceneUtil.createGroup(groupId, children);
				String segmentId = (String) BasicFactory.getItem(resultItem, "id");
				// Rotated text carries its rotation transform; it is moved onto the group so the
				// group's later translation is not combined with the rotation on the same node.
				if (!isEntryHorizontal && segmentId.indexOf('T') > 0) {
					// move the transform from the returned text element to the group element
					moveTransformToLegendEntryForVerticalText(resultItem, group);
				}
				// The group takes the entry id with the "T" or "SW" suffix stripped, so a swatch
				// and its label in the same entry end up with matching group ids.
				BasicFactory.put(group, "id", getLegendEntryId(segmentId));
				
				MathUtil.translate(group, x_relativeToParent, y_relativeToParent);
				BasicFactory.add(shapes, group); 
			}
			return flattenedShapes;
		}
		return null;
	}
	
	private static void moveTransformToLegendEntryForVerticalText(Object resultItem, JSONObject child) {
		Object transform = BasicFactory.getItem(resultItem, "transform");
		if (transform != null) {
			BasicFactory.remove(resultItem, "transform");  // remove from text shape 
			BasicFactory.put(child, "transform", transform);  // add to group 
		}
	}
	
	private static String getLegendEntryId(String entityId) {
		int pos = entityId.indexOf('T');
		// The 'T' is checked first and only past position zero; an id with neither suffix is
		// returned as is.
		if (pos > 0) {
			return entityId.substring(0, pos);
		}
		pos = entityId.indexOf("SW");
		if (pos > 0) {
			return entityId.substring(0, pos);
		}
		return entityId;
	}
}
