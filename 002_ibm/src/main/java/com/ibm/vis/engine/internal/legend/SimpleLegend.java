/*
 * Builds the scene content for one legend frame: it fixes the legend's size from the spec's bounds
 * or from its position, then draws an optional title and hands one adorned swatch per scale tick
 * to a SimpleLegendBuilder. Categorical scales get their ticks in one pass capped at 50, while
 * numeric scales retry with 11, 7, 3 and then 2 ticks until the entries fit, and build anyway as a
 * last resort. Each swatch is a Schema whose parts are restyled by the legend's aesthetics
 * according to the swatch type, keeping the outer Schema geometry. The size info is computed once
 * in the constructor and reused for every layout request.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.LegendPosition;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Length;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.scene.CustomGlyphBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.ModifiesSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The displayed legend.
 */
class SimpleLegend extends ContentFrame {

	private final Vis parentVis;
	private final LegendSpec legendSpec;
	private final int legendIndex;
	private final List<Aesthetic> aesthetics;
	private final SizeInfo sizeInfo;
	/**
	 * Count of legends sharing one side, held as a double so that 1d / numLegends gives this
	 * legend's fractional share of the parent in makeSizeInfo.
	 */
	private final double numLegends;

	SimpleLegend(Vis parentVis, LegendSpec spec, int index, List<Aesthetic> aesthetics, int numLegends) {
		this.parentVis = parentVis;
		this.legendSpec = spec;
		this.legendIndex = index;
		this.aesthetics = aesthetics;
		this.numLegends = numLegends;
		// makeSizeInfo reads parentVis, legendSpec and numLegends, so it must run after those
		// fields are assigned.
		this.sizeInfo = makeSizeInfo();
		// Index 2 gives "L2", the same prefix used for the legend group node and for the title id
		// "L2T".
		setId("L" + index);

		setBackgroundIdSuffixes("-legendBackgroundStroke", "-legendBackgroundFill");
		setStyle(spec.boundsStyle);
		setRequiresBackgroundShape(false);
	}

	/**
	 * Explicit BoundsSpec lengths win, and any missing dimension is filled from the legend
	 * position. For TOP or BOTTOM the width is a 1/numLegends share of the parent and the height
	 * 20%; otherwise the width is 20% and the height the share. The shared dimension's current
	 * length is fixed at positive infinity, so with 4 legends at the bottom the spec width is 0.25
	 * of the parent while the current width is unbounded. The first two Sizes are the same spec
	 * size.
	 */
	private SizeInfo makeSizeInfo() {
		Length specWidth = null;
		Length specHeight = null;

		Length currentWidth = null;
		Length currentHeight = null;

		// pick up explicit width/height
		if (legendSpec.location instanceof BoundsSpec) {
			BoundsSpec bounds = (BoundsSpec) legendSpec.location;
			if (bounds.width != null) {
				specWidth = Lengths.fromSpec(bounds.width);
				currentWidth = specWidth;
			}
			if (bounds.height != null) {
				specHeight = Lengths.fromSpec(bounds.height);
				currentHeight = specHeight;
			}
		}

		// make sure we have both
		if (specWidth == null || specHeight == null) {
			LegendPosition position = parentVis.getLegendPosition(legendSpec);
			// Any position other than TOP or BOTTOM, including LEFT and RIGHT, takes the else
			// branch, which shares height instead of width.
			if (position == LegendPosition.TOP || position == LegendPosition.BOTTOM) {
				if (specWidth == null) {
					// equal share of the width for each legend
					specWidth = Lengths.makeFractionParent(1d / this.numLegends);
					currentWidth = Lengths.makeFixed(Double.POSITIVE_INFINITY);
				}
				if (specHeight == null) {
					// 20% of height
					specHeight = Lengths.makeFractionParent(0.2);
					currentHeight = specHeight;
				}
			} else {
				if (specWidth == null) {
					// 20% of width
					specWidth = Lengths.makeFractionParent(0.2);
					currentWidth = specWidth;
				}
				if (specHeight == null) {
					// equal share of the height for each legend
					specHeight = Lengths.makeFractionParent(1d / this.numLegends);
					currentHeight = Lengths.makeFixed(Double.POSITIVE_INFINITY);
				}
			}
		}

		return new SizeInfo(new Size(specWidth, specHeight), new Size(specWidth, specHeight), new Size(currentWidth, currentHeight));
	}

	@Override
	public SizeInfo getContentSizeInfo(Double availableWidth, Double availableHeight) {
		return sizeInfo;
	}

	@Override
	protected List<SceneNode> createContent() {

		List<SceneNode> content = new ArrayList<SceneNode>();

		Rect bounds = getBounds();
		if (aesthetics.size() == 0) {
			return content;
		}

		// The first aesthetic supplies the field, the scale span, the reverse flag and the
		// element; the others only restyle the swatches.
		Aesthetic firstAesthetic = aesthetics.get(0);
		Field field = firstAesthetic.valueProvider.getBaseField();

		boolean hasSize = false;
		for (int i = 0, size = aesthetics.size(); i < size; i++) {
			Aesthetic a = aesthetics.get(i);
			// Only the presence of a size aesthetic is checked; the swatch is told whether any
			// aesthetic of that type exists.
			if (a.typeNumber == Aesthetic.SIZE_NUMBER) {
				hasSize = true;
				break;
			}
		}

		SwatchType swatchType = SwatchType.makeForAesthetics(aesthetics, legendSpec);
		SimpleSwatch swatch = new SimpleSwatch(parentVis, swatchType, legendSpec,
				swatchType.hasMixedSources() || firstAesthetic.element == null ? null : firstAesthetic.element.size, hasSize);

		// basic group
		// do have top-level node contain children so that we can use it for shape click events
		GroupSceneNode legendGroup = SceneNodeFactory.createGroupNode(SceneNodeType.LEGEND);
		legendGroup.setId("L" + legendIndex);
		String fieldId = null;
		if (field != null) {
			fieldId = field.id;
			legendGroup.setField(fieldId);
		}
		content.add(legendGroup);

		// insets are based solely on style spec
		StyleSpec style;
		if (legendSpec.boundsStyle != null) {
			style = (StyleSpec) legendSpec.boundsStyle.copy();
		} else {
			// must always set padding - otherwise would get none
			style = new StyleSpec();
			style.padding = 0d;
		}
		// These insets shrink the area given to both the title and the entries.
		Insets insets = Insets.makeForStyle(style, bounds.getExtent());

		// title
		double titleHeight = makeTitle(legendGroup, field, bounds, insets);

		// these are the insets that contain the legend serie
		Rect serieBounds = new Rect(0, titleHeight, bounds.getWidth() - insets.left - insets.right, bounds.getHeight() - titleHeight
				- insets.top - insets.bottom);

		SimpleLegendBuilder builder = new SimpleLegendBuilder(parentVis, legendSpec, legendIndex, serieBounds, fieldId);

		Aesthetic firstSerieAesthetic = firstAesthetic;
		ScaleSpan span = firstSerieAesthetic.scale.spans.get(0);

		// Ticks use the local scale unless the legend spec's scale sets local explicitly.
		boolean localScale = true;
		if (legendSpec.scale != null && legendSpec.scale.local != null) {
			localScale = legendSpec.scale.local;
		}

		List<Tick> ticks = new ArrayList<Tick>();

		// if category, ticks is automatic
		int categoryCount = span.getCategoryCount();
		// A categorical span gets a single pass with at most 50 ticks. allowFewer is false, so the
		// entries are always built, and the build is forced when they do not fit.
		if (categoryCount > 0) {
			// cap the number of category ticks
			span.setupMaxTickCount(50);

			span.addTicks(ticks, localScale);
			buildLegendEntries(legendGroup, ticks, builder, swatch, span, false);
		} else {

			// try decreasing tick counts until the entries fit
			int[] tickChoices = new int[] { 11, 7, 3, 2 };
			boolean done = false;
			for (int i = 0; !done && i < tickChoices.length; i++) {
				ticks.clear();
				span.setupForTickCount(tickChoices[i], tickChoices[i]);
				span.addTicks(ticks, localScale);
				firstSerieAesthetic.scale.initializeForRequiredTickCount(null);
				done = buildLegendEntries(legendGroup, ticks, builder, swatch, span, true);
			}
			// Reached only when even two ticks overflowed; the forced build runs without clearing
			// the builder again.
			if (!done) {
				// must build **something** - we don't have any idea what the scale would like
				builder.build(legendGroup, true);
			}
		}

		return content;
	}

	/**
	 * Clears the builder and adds one entry per tick in display order, stopping at the first entry
	 * addEntry rejects. It returns false without building only when an entry did not fit and
	 * allowFewer is set, so the caller can retry with fewer ticks. Otherwise it builds, forcing
	 * the build when an entry did not fit or there are more than 50 categories, and returns true.
	 */
	private boolean buildLegendEntries(GroupSceneNode legendGroup, List<Tick> ticks, SimpleLegendBuilder builder, SimpleSwatch swatch,
			ScaleSpan span, boolean allowFewer) {

		SwatchType swatchType = swatch.getSwatchType();

		Dim swatchSize = swatch.getSwatchSize();
		CustomGlyphBuilder swatchBuilder = swatch.getSwatchBuilder();

		// with a size aesthetic, swatches use the element's maximum shape size
		double sizeGlyphSize = aesthetics.get(0).element.getMaxShapeSize();
		// A positive maximum shape size combined with a "size" aesthetic turns the swatch into a
		// square of that size, for example 12 gives 12x12. The font size is written into the
		// swatch builder's spec in place, so it persists across later calls that use the same
		// builder.
		if (sizeGlyphSize > 0) {
			for (Aesthetic a : aesthetics) {
				if (a.type.equals("size")) {
					swatchSize = new Dim(sizeGlyphSize, sizeGlyphSize);
					// if a custom symbol is used, we want to use the exact size setting for the legend
					if (swatchBuilder.spec.shape[0].style.font != null) {
						swatchBuilder.spec.shape[0].style.font.size = sizeGlyphSize;
					}
					break;
				}
			}
		}

		Unit unit = span.getInputUnit();

		builder.clear();

		// reverse ticks if appropriate for order (the legend spec can switch this)
		boolean reverseTicks;
		// Numeric spans always reverse so the highest value is listed first. Categorical spans
		// reverse only for LEFT or RIGHT legends whose coordinates stack and are not polar.
		if (span.getCategoryCount() == 0) {
			// reverse numbers so higher is at top
			reverseTicks = true;
		} else {
			LegendPosition position = parentVis.getLegendPosition(legendSpec);
			boolean reverseCategories = (position == LegendPosition.LEFT || position == LegendPosition.RIGHT);
			// if stacking, reverse order is in fact what we want
			if (reverseCategories && aesthetics.get(0).element.grammar.coordinates.containsStacking()
					&& !aesthetics.get(0).element.grammar.coordinates.containsPolar()) {
				reverseTicks = true;
			} else {
				reverseTicks = false;
			}

		}

		// A true reverse flag in the legend's scale spec inverts whichever order was chosen above.
		if (legendSpec.scale != null && legendSpec.scale.reverse != null && legendSpec.scale.reverse) {
			// legend spec says switch
			reverseTicks = !reverseTicks;
		}

		// The scale's own reverse flag mirrors each swatch's mapped fraction and is independent of
		// the tick order.
		boolean reverseSpan = aesthetics.get(0).scale.reverse;

		boolean fit = true;

		for (int i = 0, size = ticks.size(); fit && i < size; i++) {
			// When reversed, the index walks from size - 1 down to 0, so 5 ticks are visited as 4,
			// 3, 2, 1, 0.
			Tick tick = reverseTicks ? ticks.get(size - 1 - i) : ticks.get(i);
			Double tickValue = tick.value;

			// Each tick gets a fresh swatch shape at the origin, sized by swatchSize.
			Shape swatchShape = swatchBuilder.makeCustomShape(0, 0, swatchSize.getWidth(), swatchSize.getHeight(), null);

			// map tick value to range (from 0-1)
			double f = span.toZeroOne(tickValue, unit, true);
			if (reverseSpan) {
				// tick has been mapped into the range (0,1) - flip this
				f = 1 - f;
			}
			Shape adorned = applyAesthetics(swatchShape, swatchType, tickValue, f);
			fit = builder.addEntry(adorned, tick);
		}

		if (!fit && allowFewer) {
			return false;
		}

		// force when the entries did not fit or there are very many categories
		boolean force = !fit || span.getCategoryCount() > 50;
		builder.build(legendGroup, force);

		return true;

	}

	/**
	 * The title text comes from the spec title, else from the field's label, else from the field
	 * id. The method returns 0 when there is no text or no label is produced. Otherwise it adds
	 * the label as a child with id "L<index>T" and returns the label height plus the top and
	 * bottom padding, using 2.5 as the padding fallback.
	 */
	private double makeTitle(GroupSceneNode root, Field field, Rect bounds, Insets insets) {

		Object[] text = null;
		if (legendSpec.title != null) {
			text = legendSpec.title;
		} else if (field != null) {
			text = new Object[] { (field.label != null) ? field.label : field.id };
		}

		if (text == null || text.length == 0) {
			return 0;
		}

		StyleSpec style;
		if (legendSpec.titleStyle != null) {
			// Alignment is cleared on the copy only; the label producer below is given "middle"
			// and "start" explicitly.
			style = (StyleSpec) legendSpec.titleStyle.copy();
			style.align = null;
			style.valign = null;
		} else {
			// Without a title style, the title is bold with padding 2.5.
			style = new StyleSpec();
			style.font = new FontSpec();
			style.font.weight = "bold";
			style.padding = 2.5;
		}

		// take up all the space available
		LabelProducer labelProducer = LabelProducer.makeSimpleInside(parentVis, style, "middle", "start",
				null);
		Text textLabel = labelProducer.makeLabel(text,
				ShapeFactory2.CreateRect(0, 0, bounds.getWidth() - insets.left - insets.right, bounds.getHeight()));
		if (textLabel == null) {
			return 0;
		}

		textLabel.setID("L" + legendIndex + "T");
		if (field != null) {
			textLabel.setField(field.id);
		}
		root.addChild(textLabel.createSceneNode());

		Insets titleInsets = SimpleLegendBuilder.makePaddingForStyle(style, bounds.getExtent(), 2.5);

		return textLabel.getBounds().getHeight() + titleInsets.top + titleInsets.bottom;
	}

	/**
	 * Dispatches on the swatch type. The simple types pass a bit mask of allowed aesthetic type
	 * numbers to applySimpleAesthetics, while line-with-points and area swatches style their two
	 * parts separately. Any other type returns the shape unchanged.
	 */
	private Shape applyAesthetics(Shape shape, SwatchType swatchType, Number value, double valueZeroTo1) {
		// apply attributes specific to type
		Shape retValue = shape;

		// set the aesthetics as appropriate
		switch (swatchType.getType()) {
		case SwatchType.POINT:
		case SwatchType.INTERVAL:
		case SwatchType.FALLBACK:
			retValue = applySimpleAesthetics(retValue, value, valueZeroTo1, 430);
			break;

		case SwatchType.LINE:
		case SwatchType.EDGE:
		case SwatchType.PATH:
			retValue = applySimpleAesthetics(retValue, value, valueZeroTo1, 398);
			break;

		case SwatchType.LINE_WITH_POINTS:
			retValue = applyLineWithPointAesthetics(retValue, value, valueZeroTo1);
			break;

		case SwatchType.AREA_SMOOTHED:
		case SwatchType.AREA_UNSMOOTHED:
			retValue = applyAreaAesthetics(retValue, value, valueZeroTo1);
			break;

		case SwatchType.POLYGON:
			retValue = applySimpleAesthetics(retValue, value, valueZeroTo1, 394);
			break;

		case SwatchType.SCHEMA:
			retValue = applySimpleAesthetics(retValue, value, valueZeroTo1, 398);
			break;

		case SwatchType.TEXT:
			retValue = applySimpleAesthetics(retValue, value, valueZeroTo1, 391);
			break;

		default:
			// no aesthetics
			break;
		}

		return retValue;
	}

	/**
	 * Restyles only part 0 and wraps it in a new Schema with the same position, size and fill
	 * flag. The shape must be a Schema for the cast to succeed, and the result holds just the one
	 * part.
	 */
	private Shape applySimpleAesthetics(Shape shape, Number value, double valueZeroTo1, int allowedTypes) {
		Shape newShape = applyShapeAesthetics(shape.getPart(0), value, valueZeroTo1, allowedTypes);
		// keep outer shape the same
		Schema schema = (Schema) shape;
		Schema retValue = new Schema(schema.getX(), schema.getY(), schema.getWidth(), schema.getHeight(), new Shape[] { newShape },
				schema.isFilled());
		return retValue;
	}

	/**
	 * Part 0 is the fill and part 1 the stroke. Color, style-by and visibility change the stroke
	 * when modifies is "outline" or "both", and change the fill unless it is "outline", so null or
	 * any other value touches only the fill. Dashing always goes to the stroke, and other
	 * aesthetic types are ignored.
	 */
	private Shape applyAreaAesthetics(Shape areaShape, Number value, double valueZeroTo1) {
		Shape fillShape = areaShape.getPart(0);
		Shape strokeShape = areaShape.getPart(1);

		for (Aesthetic a : aesthetics) {
			String part = getModifiesType(a);
			boolean partIsOutline = "outline".equals(part);
			boolean partIsBoth = "both".equals(part);
			switch (a.typeNumber) {
			case Aesthetic.COLOR_NUMBER:
			case Aesthetic.STYLE_BY_NUMBER:
			case Aesthetic.VISIBILITY_NUMBER:
				if (partIsOutline || partIsBoth) {
					strokeShape = a.applyValue(strokeShape, valueZeroTo1, value, false);
				}
				if (!partIsOutline) {
					fillShape = a.applyValue(fillShape, valueZeroTo1, value, false);
				}
				break;

			case Aesthetic.DASHING_NUMBER:
				strokeShape = a.applyValue(strokeShape, valueZeroTo1, value, false);
				break;
			}
		}

		Schema schema = (Schema) areaShape;
		Schema retValue = new Schema(schema.getX(), schema.getY(), schema.getWidth(), schema.getHeight(), new Shape[] { fillShape,
				strokeShape }, schema.isFilled());
		return retValue;
	}

	/**
	 * Part 0 is the line and part 1 the marker, which is made glyph-like before styling. For the
	 * listed types the marker changes unless the part is "line", and the line changes for "line",
	 * "both" or null. So null styles both parts, while any other part string styles only the
	 * marker. Symbol always goes to the marker alone.
	 */
	private Shape applyLineWithPointAesthetics(Shape lineWithPointShape, Number value, double valueZeroTo1) {
		Shape lineShape = lineWithPointShape.getPart(0);
		Shape markerShape = lineWithPointShape.getPart(1);

		markerShape.setGlyphLike();

		for (Aesthetic aesthetic : aesthetics) {
			String part = getModifiesPart(aesthetic);
			boolean partIsLine = "line".equals(part);
			boolean partIsBoth = "both".equals(part);
			switch (aesthetic.typeNumber) {
			case Aesthetic.COLOR_NUMBER:
			case Aesthetic.SIZE_NUMBER:
			case Aesthetic.DASHING_NUMBER:
			case Aesthetic.STYLE_BY_NUMBER:
			case Aesthetic.VISIBILITY_NUMBER:
				if (!partIsLine) {
					markerShape = aesthetic.applyValue(markerShape, valueZeroTo1, value, false);
				}

				if (partIsLine || partIsBoth || part == null) {
					lineShape = aesthetic.applyValue(lineShape, valueZeroTo1, value, false);
				}
				break;

			case Aesthetic.SYMBOL_NUMBER:
				markerShape = aesthetic.applyValue(markerShape, valueZeroTo1, value, false);
				break;
			}
		}

		Schema schema = (Schema) lineWithPointShape;
		Schema retValue = new Schema(schema.getX(), schema.getY(), schema.getWidth(), schema.getHeight(), new Shape[] { lineShape,
				markerShape }, schema.isFilled());
		return retValue;
	}

	private Shape applyShapeAesthetics(Shape shape, Number value, double valueZeroTo1, int allowedTypes) {
		Shape retValue = shape;
		for (Aesthetic a : aesthetics) {
			// An aesthetic applies when its type number shares at least one bit with allowedTypes.
			// Matching aesthetics are applied in list order, each one working on the previous
			// result.
			if ((a.typeNumber & allowedTypes) != 0) {
				retValue = a.applyValue(retValue, valueZeroTo1, value, false);
			}
		}
		return retValue;
	}

	/**
	 * modifies may be a plain string, returned as is, or a ModifiesSpec, whose type is returned;
	 * null means the aesthetic names no target.
	 */
	private static String getModifiesType(Aesthetic a) {
		AestheticSpec spec = a.spec;
		if (spec.modifies == null) {
			return null;

		}

		if (BasicFactory.isString(spec.modifies)) {
			return (String) spec.modifies;
		}

		return ((ModifiesSpec) spec.modifies).type;
	}

	/**
	 * Only a ModifiesSpec carries a part, so a plain-string modifies yields null here, just as an
	 * absent one does.
	 */
	private static String getModifiesPart(Aesthetic a) {
		AestheticSpec spec = a.spec;
		if (spec.modifies instanceof ModifiesSpec) {
			return ((ModifiesSpec) spec.modifies).part;
		} else {
			return null;
		}
	}

}
