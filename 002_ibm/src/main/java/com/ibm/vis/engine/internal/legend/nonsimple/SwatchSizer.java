package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.element.Builder;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.element.PointBuilder;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.ScaleSpan;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FontSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.ModifiesSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * SwatchSizer is in charge of three things
 * 1. compute the maximum size of symbols in the legend swatch
 * 2. create a change modifiers structure that allows us to bound the symbol sizes
 * 3. communicate the maximum size for each dimension for minLegendItemW
 * 
 */

@Copyright("xxxsfdjdfjdfdsjfkdf")
class SwatchSizer {
	static final double SYMBOL_LENGTH = 50; // standard swatch width is 50

	static final double DEFAULT_SYMBOL_WIDTH = 20; // default Symbol Size

	static final double DEFAULT_EXTENT = 400; // Various shapes depends on box
// size.

	private double extent = DEFAULT_EXTENT; // Control shape of non-rectangular
											// types (pie, donut, etc)

	private Dim symbolSize = new Dim(DEFAULT_SYMBOL_WIDTH, DEFAULT_SYMBOL_WIDTH); // Individual bar/pie/? aesthetic size

	private final List<Aesthetic> aesthetics;

	private final VisContext visContext;

	private final boolean isStrokeChanging;

	private final boolean isSizeChanging;

	private final ScaleSpec legendScale;

	private Dim maxSymbolSwatch;

	private Dim maxStrokeSwatch;

	private double widthLimit = Double.POSITIVE_INFINITY;

	private double heightLimit = Double.POSITIVE_INFINITY;

	private HashMap<Aesthetic, MappingSpec[][]> mappingsMap;

	private final List<Aesthetic> sizeTypeAesthetics;

	private final StyleSpec itemStyle;

	SwatchSizer(List<Aesthetic> aesthetics, VisContext visContext, LegendSpec legendSpec) {
		this.aesthetics = aesthetics;

		this.visContext = visContext;

		this.legendScale = legendSpec == null ? null : legendSpec.scale;

		this.itemStyle = legendSpec == null ? null : legendSpec.itemStyle;

		// the stroke check feeds the size check, which gates the symbol size setup
		this.isStrokeChanging = setStrokeChanging();

		// Any stroke-changing aesthetic is also size changing, so the size check is skipped when a
		// stroke change is found.
		this.isSizeChanging = isStrokeChanging || calculateSizeChanging();

		this.mappingsMap = new HashMap<>();

		// This must run after isSizeChanging is set, since it returns early when nothing changes
		// size; the first aesthetic is assumed to exist.
		setSymbolSizeAndExtent(aesthetics.get(0).element);

		sizeTypeAesthetics = selectSizeTypeAesthetics();

		// Mappings are stored while the max sizes are computed, so the size aesthetic list and an
		// empty map must be ready first.
		calculateMaxSwatchSizes();
	}

	// select the aesthetics of type size; their mappings are stored in the
	// mappings map while the max swatch sizes are computed
	private List<Aesthetic> selectSizeTypeAesthetics() {
		List<Aesthetic> result = new ArrayList<>();

		if (aesthetics != null) {
			for (Aesthetic aesthetic : aesthetics) {
				if ("size".equals(aesthetic.type)) {
					result.add(aesthetic);
				}
			}
		}
		return result;
	}

	final boolean isStrokeChanging() {
		return isStrokeChanging;
	}

	final boolean isSizeChanging() {
		return isSizeChanging;
	}

	Dim getSwatchSize(Dim defaultSize) {
		return isSizeChanging ? symbolSize : defaultSize;
	}

	void recalculateSizes() {
		if (!isSizeChanging) {
			return;
		}

		Element element = aesthetics.get(0).element;
		// Mappings are rebuilt from scratch, and the max swatches are cleared so the union starts
		// again instead of growing from old values.
		mappingsMap = new HashMap<>();
		setSymbolSizeAndExtent(element);

		maxStrokeSwatch = null;
		maxSymbolSwatch = null;

		calculateMaxSwatchSizes();
	}

	/**
	 * get the default symbol Size, and extent if the element has an aesthetic that changes the size.
	 * @param element
	 *            the element whose legend symbol size and extent are used.
	 */
	private void setSymbolSizeAndExtent(Element element) {
		if (!isSizeChanging) {
			return;
		}

		// if there is a swatch size on the legend spec, use it in the symbol
		// size
		if (itemStyle != null && itemStyle.size != null) {
			// The legend item style size sets a square symbol; if it cannot be converted the
			// previous symbol size is kept.
			Double lsize = UnitConverter.convertLength(itemStyle.size, null, null); // for now, no text so pass null

			if (lsize != null) {
				symbolSize = new Dim(lsize, lsize);
			}
		} else {
			symbolSize = element.getLegendSymbolSize();
		}

		if (element.extent != null) {
			// The smaller side of the element extent is used to resolve relative lengths.
			extent = Math.min(element.extent.getWidth(), element.extent.getHeight());

		}
	}

	void modifyStyleSize(StyleSpec style, LabelProducer labelProducer) {
		if (!isSizeChanging || style == null) {
			return;
		}

		if (labelProducer == null) {
			// set size info from the element style
			setSizeInfo(style, aesthetics.get(0).element.spec.style);
		} else {

			setSizeInfo(style, labelProducer.style);

			// make sure the text has a font size
			if (style.font == null) {
				// element had no font style, the use default.
				style.font = new FontSpec();
				style.font.size = FontHelper.getDefaultFontSize(visContext.getMinimumFontSize());
			} else {
				if (style.font.size == null) {
					style.font.size = FontHelper.getDefaultFontSize(visContext.getMinimumFontSize());
					// The cached font object is cleared so the new size is picked up.
					style.font.setCachedObject(null);
				}
			}
		}
	}

	void modifySizeAesthetics(AestheticSpec[] aesthetics) {
		// Part mappings are only replaced when a size aesthetic was recorded.
		if (!isSizeChanging || aesthetics == null || sizeTypeAesthetics.size() < 1) {
			return;
		}

		// map size type aesthetics onto the most recent mappings from origin element to legend element
		int ii = 0;
		for (int aesIdx = 0; aesIdx < aesthetics.length; aesIdx++) {
			if (aesthetics[aesIdx].scale != null) {
				// Legend mappings are computed in ascending order, so a reversed scale would flip
				// them.
				aesthetics[aesIdx].scale.reverse = false;
			}

			if (aesthetics[aesIdx].modifies != null && aesthetics[aesIdx].modifies instanceof ModifiesSpec) {
				ModifiesSpec modifies = (ModifiesSpec) aesthetics[aesIdx].modifies;

				// only the legend entry symbol and line parts get the computed mappings
				if ("legendentry_symbol9238749274".equals(modifies.part)) {
					ii = modifyAestheticSpec(aesthetics[aesIdx], ii, true);
				} else if ("legendentry_line9238749274".equals(modifies.part)) {
					ii = modifyAestheticSpec(aesthetics[aesIdx], ii, false);
				}
			}
		}
	}

	/**
	 * ii walks through the size aesthetics in order; a line part reuses the current aesthetic's
	 * second mapping and does not advance, while a symbol part takes the first and moves on.
	 */
	private int modifyAestheticSpec(AestheticSpec aesthetic, int ii, boolean isSymbol) {
		// if there are no size aesthetics left, nothing to do
		if (sizeTypeAesthetics.size() <= ii) {
			return ii;
		}

		Aesthetic modAesthetic = sizeTypeAesthetics.get(ii);
		MappingSpec[][] mappings = mappingsMap.get(modAesthetic);

		if (mappings != null) {
			aesthetic.palette = null;
			// A line part with only one stored mapping falls back to that mapping and advances
			// like a symbol.
			if (!isSymbol && mappings.length >= 2) {
				aesthetic.mapping = mappings[1];
			} else {
				aesthetic.mapping = mappings[0];
				ii++;
			}
		}
		return ii;
	}

	/**
	 * @param toChange
	 *            the style spec that is the output of this method
	 * @param fromHere
	 *            the style spec that provides the info to compute toChange
	 */
	protected void setSizeInfo(StyleSpec toChange, StyleSpec fromHere) {
		if (fromHere != null) {
			if (fromHere.size != null) {
				// Size sets all three fields first so a specific width or height below can
				// override it.
				toChange.size = fromHere.size;
				toChange.height = fromHere.size;
				toChange.width = fromHere.size;
			}
			if (fromHere.width != null) {
				toChange.width = fromHere.width;
			}
			if (fromHere.height != null) {
				toChange.height = fromHere.height;
			}

			if (fromHere.font != null) {
				toChange.font = (FontSpec) fromHere.font.copy();
			}
		}
	}

	private boolean setStrokeChanging() {
		for (Aesthetic aesthetic : aesthetics) {
			if (changesStroke(aesthetic)) {
				return true;
			}
		}
		return false;
	}

	private boolean calculateSizeChanging() {
		for (Aesthetic aesthetic : aesthetics) {
			if (isSizeChangingAesthetic(aesthetic, visContext)) {
				return true;
			}
		}

		return false;
	}

	final Dim getMaxSymbolSwatch() {
		return maxSymbolSwatch;
	}

	final Dim getMaxStrokeSwatch() {

		return maxStrokeSwatch;
	}

	private void calculateMaxSwatchSizes() {
		// 1 handle size and font

		for (Aesthetic aesthetic : aesthetics) {
			// if a size or font aesthetic, then change the min size, otherwise
			// no
			if (isSizeChangingAesthetic(aesthetic, visContext)) {
				updateMaxSize(aesthetic);
			}
		}

		// Max swatches are clipped to any limit already set; both start unlimited.
		if (maxSymbolSwatch != null) {
			maxSymbolSwatch.setWidth(Math.min(maxSymbolSwatch.getWidth(), widthLimit));
			maxSymbolSwatch.setHeight(Math.min(maxSymbolSwatch.getHeight(), heightLimit));
		}

		if (maxStrokeSwatch != null) {
			maxStrokeSwatch.setWidth(Math.min(maxStrokeSwatch.getWidth(), widthLimit));
			maxStrokeSwatch.setHeight(Math.min(maxStrokeSwatch.getHeight(), heightLimit));
		}
	}

	/**
	 * Determine whether a size or font aesthetic may change a min size, e.g. legend swatch.
	 * 
	 * @param aesthetic
	 *            the aesthetic to test.
	 * @param visContext
	 *            visual context
	 * @return true if value may change a legend symbol's size.
	 */

	static boolean isSizeChangingAesthetic(Aesthetic aesthetic, VisContext visContext) {
		Field baseField = aesthetic.valueProvider.getBaseField();
		// Aesthetics with no base field are never size changing.
		if (baseField == null)
			return false;

		if ("size".equals(aesthetic.type)) {
			// Size on area and polygon elements does not change the legend swatch.
			return !aesthetic.element.type.equals("area") && !aesthetic.element.type.equals("polygon");

		} else if ("font".equals(aesthetic.type)) {
			Object[] affectLegend = null;
			// Categorical font scales read sizes from the palette; otherwise the fonts in the
			// mapping entries act as the palette.
			if (aesthetic.scale.isCategorical() && aesthetic.spec.palette != null) {
				affectLegend = aesthetic.spec.palette;
			} else {
				affectLegend = extractFontPaletteFromMapping(aesthetic.spec.mapping);
			}
			return changesFontSize(affectLegend, visContext);

		} else if ("styleBy".equals(aesthetic.type)) {
			return sizeChangesInStyle(aesthetic.spec.palette, visContext, aesthetic.element.spec.style);
		}
		return false;
	}

	/**
	 * Update max symbol values to include the sizes produced by the aesthetic, and store the
	 * mappings of size aesthetics.
	 * 
	 * @param aesthetic
	 *            the aesthetic being measured.
	 */

	private void updateMaxSize(Aesthetic aesthetic) {
		if ("size".equals(aesthetic.type)) {
			if (isAestheticOnLineAndPoints(aesthetic)) {
				applyAestheticToLineAndPointSwatches(aesthetic);
				return;
			}

			Shape swatch = getSwatchShape(aesthetic);
			MappingSpec[] mappingLine = updateMaxSizeFromSizingAesthetic(aesthetic, swatch, changesStroke(aesthetic));
			// size on bar, not a line
			MappingSpec[][] mappings = new MappingSpec[][] { mappingLine, };
			mappingsMap.put(aesthetic, mappings);
		} else if ("font".equals(aesthetic.type)) {
			Shape shape = getLetterA(aesthetic.element.spec.style, visContext, aesthetic.element.getMaxShapeSize());
			updateMaxSizeFromSizingAesthetic(aesthetic, shape, false);
		} else if ("styleBy".equals(aesthetic.type)) {
			Shape swatch = getSwatchShape(aesthetic);
			updateMaxSizeFromSizingAesthetic(aesthetic, swatch, changesStroke(aesthetic));
		}
	}

	/*
	 * This only applies to lines with points, it handles each part separately:
	 * 1. create the line swatch shape and compute its maximum stroke size and
	 * mappings 2. create a shape that is a legend point symbol, using the
	 * symbol style 3. compute the maximum size of that symbol and its mappings
	 * 4. store the symbol mappings first and the line mappings second
	 */
	private void applyAestheticToLineAndPointSwatches(Aesthetic aesthetic) {
		Shape lineSwatchShape = getSwatchShape(aesthetic);
		// The line swatch is measured as a stroke, so its max goes into the stroke swatch.
		MappingSpec[] mappingLine = updateMaxSizeFromSizingAesthetic(aesthetic, lineSwatchShape, true);

		Dim symSize = getSymbolSize(aesthetic.element.spec.symbolStyle, this.symbolSize.getWidth(), this.symbolSize.getHeight(), extent);

		Dim size = new Dim(extent, extent);

		Shape pointSwatchShape = getSwatchFromBuilder(new PointBuilder(visContext, null, size, symSize, aesthetic.element.spec.symbolStyle));

		MappingSpec[] mappingSymbol = updateMaxSizeFromSizingAesthetic(aesthetic, pointSwatchShape, false);

		// Symbol mappings go first and line mappings second, matching how modifyAestheticSpec
		// reads them.
		MappingSpec[][] mappings = new MappingSpec[][] { mappingSymbol, mappingLine };
		mappingsMap.put(aesthetic, mappings);
		return;
	}

	static Dim unionDim(Dim d1, Dim d2) {
		if (d1 == null) {
			return d2;
		}
		if (d2 == null) {
			return d1;
		}
		double w = Math.max(d1.getWidth(), d2.getWidth());
		double h = Math.max(d1.getHeight(), d2.getHeight());
		return new Dim(w, h);
	}

	private static boolean isAestheticOnLineAndPoints(Aesthetic aesthetic) {
		return aesthetic.element.isLineWithPoints && aesthetic.spec.modifies == null;
	}

	private static Shape getSwatchFromBuilder(Builder builder) {
		// -1 means no parent; metadata is not added.
		return builder.make(Position.NO_COORDS, -1/* no parent */, false /* don't add metadata */);
	}

	/**
	 * Retrieve a simple text symbol, using element style. Needed to measure text size.
	 * 
	 * @param style
	 *            style spec with font info.
	 * @param visContext
	 *            visual context.
	 * @param maxShapeSize
	 *            font size to use when positive.
	 * @return text shape.
	 */
	static Shape getLetterA(StyleSpec style, VisContext visContext, double maxShapeSize) {
		double size = DEFAULT_SYMBOL_WIDTH;
		if (maxShapeSize > 0) {
			size = maxShapeSize;
			if (style != null && style.font != null) {
				// This writes the size into the caller's font spec and clears its cache.
				style.font.size = size;
				style.font.setCachedObject(null);
			}

		}

		Dim symbolSize = getSymbolSize(style, size, size, DEFAULT_EXTENT);
		return SymbolBuilder.makeSymbol("letter-A", 0, 0, symbolSize.getWidth(), symbolSize.getHeight(), style, visContext);
	}

	private static Dim getSymbolSize(StyleSpec style, double defaultWidth, double defaultHeight, double extent) {
		if (style == null) {
			return new Dim(defaultWidth, defaultHeight);
		}

		double width = defaultWidth;
		if (style.width != null) {
			width = UnitConverter.convertLength(style.width, defaultWidth, extent);
		} else if (style.size != null) {
			width = UnitConverter.convertLength(style.size, defaultWidth, extent);
		}

		double height = defaultHeight;
		if (style.height != null) {
			height = UnitConverter.convertLength(style.height, defaultHeight, extent);
		} else if (style.size != null) {
			height = UnitConverter.convertLength(style.size, defaultHeight, extent);
		}
		return new Dim(width, height);
	}

	// 1. if the aesthetic is a label producer's aesthetic, use the
	// labelProducer's style for a text shape, else
	// 2. if the element is a point, use a point shape
	// 3. if the element is an interval, use a rectangle
	// 4. otherwise use a line, text, point or rectangle shape depending on
	// the element

	private Shape getSwatchShape(Aesthetic aesthetic) {
		Shape ret = null;
		if (aesthetic.labelProducer != null) {
			Aesthetic[] labelAesthetics = aesthetic.labelProducer.getAesthetics();
			if (labelAesthetics != null) {
				boolean isLabelAesthetic = false;
				// Identity comparison: only this exact aesthetic object counts as a label
				// aesthetic.
				for (Aesthetic labelAesthetic : labelAesthetics) {
					if (labelAesthetic == aesthetic) {
						isLabelAesthetic = true;
						break;
					}
				}

				if (isLabelAesthetic) {
					ret = getLetterA(aesthetic.labelProducer.style, visContext, aesthetic.element.getMaxShapeSize());
					return ret;
				}
			}
		}

		Element element = aesthetic.element;
		StyleSpec pointStyle = element.spec.style;

		if (element.spec.type.equals("point")) {
			ret = getPointShape(pointStyle);
		} else if (element.spec.type.equals("interval")) {
			Dim symSize = getSymbolSize(pointStyle, this.symbolSize.getWidth(), this.symbolSize.getHeight(), extent);

			ret = ShapeFactory2.CreateRect(0, 0, symSize.getWidth(), symSize.getHeight());
		} else if (changesStroke(aesthetic)) {
			// Line swatch is horizontal with the standard swatch length.
			ShapeLine lineSwatch = ShapeLine.make(0, 10, SYMBOL_LENGTH, 10);
			StyleBuilder.scaleStrokeSize(lineSwatch, getStrokeWidthForLine(pointStyle));
			ret = lineSwatch;

		} else if (element.type.equals("text")) {
			ret = getLetterA(pointStyle, visContext, element.getMaxShapeSize());
		} else if (element.isLineWithPoints) {
			ret = getPointShape(element.spec.symbolStyle);
			// Marked as the symbol part of a line with points.
			ret.setMeta("part", "symbol");

		} else {
			Dim symSize = getSymbolSize(pointStyle, this.symbolSize.getWidth(), this.symbolSize.getHeight(), extent);

			ret = ShapeFactory2.CreateRect(0, 0, symSize.getWidth(), symSize.getHeight());
		}

		return ret;
	}

	private Shape getPointShape(StyleSpec pointStyle) {
		Dim size = new Dim(extent, extent);
		return getSwatchFromBuilder(new PointBuilder(visContext, null, size, symbolSize, pointStyle));
	}

	// heigth and width cannot be set up for a stroke
	private double getStrokeWidthForLine(StyleSpec style) {

		if (style == null)
			return 1.0;

		if (style.stroke != null && style.stroke.width != null) {
			return UnitConverter.convertLength(style.stroke.width, 1.0, extent);
		} else if (style.size != null) {
			return UnitConverter.convertLength(style.size, 1.0, extent);
		}
		return 1.0;
	}

	private boolean changesStroke(Aesthetic aesthetic) {
		Element element = aesthetic.element;

		if (element.type.equals("edge") || element.type.equals("path")) {
			return isSizeChangingAesthetic(aesthetic, visContext);

		} else if (element.type.equals("line")) {
			// Lines with a symbol style only change the stroke when the aesthetic targets no
			// specific part.
			return (element.spec.symbolStyle == null || aesthetic.spec.modifies == null) && isSizeChangingAesthetic(aesthetic, visContext);
		} else {
			return false;
		}
	}

	/**
	 * Sample swatch size at the ends of the input range and at the user mapping values.
	 * 
	 * @param aesthetic
	 *            the aesthetic being measured.
	 * @param index
	 *            index of the base field in the data row.
	 * @param swatch
	 *            reference shape of element.
	 * @param strokeChanges
	 *            true if the element stroke changes size with the aesthetic.
	 * @return the mappings for the legend.
	 */

	private MappingSpec[] updateMaxSizeNonCategoricalScale(Aesthetic aesthetic, int index, Shape swatch, boolean strokeChanges) {
		double localMaxWidth = 0;
		double localMaxHeight = 0;
		// text size is not a bound, but a font size, and we need to store it in
		// the mappings
		boolean isCachedText = ShapeType.text == swatch.getType();
		double[] fontSize = new double[1];

		ArrayList<MappingSpec> mspecs = new ArrayList<>();
		ScaleSpan span = aesthetic.scale.getSpans().get(0);

		// the adjusted input range already holds the min and max
		Range range = span.getAdjustedInputRange();
		double min = 0;
		if (range != null) {
			min = range.getMin();
		}

		Dim minSize = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, min, swatch) : getPostAestheticBounds(aesthetic, index, min, swatch,
				fontSize, isCachedText);
		double minWidth = minSize.getWidth();
		double minHeight = minSize.getHeight();

		MappingSpec minSpec = makeMappingSpec(strokeChanges, minSize, "0%", isCachedText, fontSize[0]);

		double max = 0;
		if (range != null) {
			max = range.getMax();
		}
		Dim maxSize = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, max, swatch) : getPostAestheticBounds(aesthetic, index, max, swatch,
				fontSize, isCachedText);
		double maxFontSize = fontSize[0];

		localMaxWidth = Math.max(minWidth, maxSize.getWidth());
		localMaxHeight = Math.max(minHeight, maxSize.getHeight());

		boolean addMin = true;
		boolean addMax = true;

		MappingSpec[] mappings = aesthetic.spec.mapping;

		if (mappings != null) {
			// check for at values if the range values match, do not put the
			// generated extreme values in this user mapping
			for (int ii = 0; ii < mappings.length; ii++) {
				// apply the size to the aesthetic's mapping
				Object atRaw = mappings[ii].at;

				Double zeroOne = null;
				if (BasicFactory.isString(atRaw)) {
					zeroOne = UnitConverter.convertLength(atRaw, 1d, 1d);

					// String "at" values are relative positions; only those converting to 0..1 are
					// used, and others are skipped.
					if (zeroOne != null && 0 <= zeroOne && zeroOne <= 1) {
						// The generated 0% entry goes in front of the first user mapping unless
						// that mapping is itself at 0.
						if (addMin && zeroOne > 0) {
							mspecs.add(minSpec);
						}
						if (zeroOne == 1) {
							// A user mapping at 100% already covers the top end, so the generated
							// 100% entry is dropped.
							addMax = false;
						}
						addMin = false;

						Double dataValue = span.zeroOneToDataValue(zeroOne);

						if (dataValue != null) {
							Dim size = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, dataValue, swatch) : getPostAestheticBounds(aesthetic, index,
									dataValue, swatch, fontSize, isCachedText);
							localMaxWidth = Math.max(localMaxWidth, size.getWidth());
							localMaxHeight = Math.max(localMaxHeight, size.getHeight());

							mspecs.add(makeMappingSpec(strokeChanges, size, mappings[ii].at, isCachedText, fontSize[0]));
						}
					}
				} else if (BasicFactory.isNumber(atRaw)) {
					double dataValue = ((Number) atRaw).doubleValue();

					// Numeric "at" values are data values, compared directly with the range ends.
					if (addMin && dataValue > min) {
						mspecs.add(minSpec);
					}
					if (dataValue >= max) {
						addMax = false;
					}
					addMin = false;

					Dim size = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, dataValue, swatch) : getPostAestheticBounds(aesthetic, index,
							dataValue, swatch, fontSize, isCachedText);
					localMaxWidth = Math.max(localMaxWidth, size.getWidth());
					localMaxHeight = Math.max(localMaxHeight, size.getHeight());

					mspecs.add(makeMappingSpec(strokeChanges, size, mappings[ii].at, isCachedText, fontSize[0]));
				}
			}
			// The generated max is only added after all user mappings, keeping the entries in
			// ascending order.
			if (addMax)
				// put the max in the mapping unless a user mapping already covers it
				mspecs.add(makeMappingSpec(strokeChanges, maxSize, "100%", isCachedText, maxFontSize));
		} else {
			mspecs.add(minSpec);
			mspecs.add(makeMappingSpec(strokeChanges, maxSize, "100%", isCachedText, maxFontSize));
		}

		updateMaxDim(strokeChanges, localMaxWidth, localMaxHeight);
		return mspecs.toArray(new MappingSpec[mspecs.size()]);
	}

	private MappingSpec makeMappingSpec(boolean strokeChanges, Dim size, Object at, boolean isCachedText, double fonstSpecSize) {
		MappingSpec spec = new MappingSpec();
		spec.at = at;
		if (isCachedText) {
			spec.size = fonstSpecSize;
		} else if (strokeChanges) {
			// Sizes are rounded with MathUtil.r3 before going into the mapping.
			spec.size = MathUtil.r3(size.getHeight());
		} else {

			// should be able to look at into coordinate transforms, for now, if
			// transpose exsits
			if (aesthetics.get(0).element.grammar.coordinates.containsTranspose()) {
				spec.size = MathUtil.r3(size.getHeight());
			} else {
				spec.size = MathUtil.r3(size.getWidth());
			}
		}

		return spec;
	}

	private static Number[] getCategoriesFromScaleSpec(ScaleSpec scaleSpec) {
		if (scaleSpec == null || scaleSpec.spans == null || scaleSpec.spans.length < 1 || scaleSpec.spans[0].categories == null) {
			return null;
		} else {
			return scaleSpec.spans[0].categories;
		}
	}

	/**
	 * Fill in maximum dimension and mapping for a size type aesthetic that uses a categorical scale.
	 * 
	 * @param aesthetic
	 *            the aesthetic being measured.
	 * @param localScale
	 *            true if the scale is local.
	 * @param baseField
	 *            the base field that the aesthetic is defined on.
	 * @param index
	 *            index of the base field in the data row.
	 * @param swatch
	 *            reference shape of element.
	 * @param strokeChanges
	 *            true if the element stroke changes size with the aesthetic.
	 * @return the mappings for the legend.
	 */

	private MappingSpec[] updateMaxSizeForCategoricalScale(Aesthetic aesthetic, boolean localScale, Field baseField, int index, Shape swatch,
			boolean strokeChanges) {
		double localMaxWidth = 0;
		double localMaxHeight = 0;
		boolean isCachedText = ShapeType.text == swatch.getType();
		double[] fontSize = new double[1]; // 0 if not a text measure, size for
		// text

		// 1. if the legend scale has catergories use them
		Number[] legendScaleCategories = getCategoriesFromScaleSpec(legendScale);
		MappingSpec[] specs = null;
		if (legendScaleCategories != null) {
			specs = new MappingSpec[legendScaleCategories.length];
			for (int ii = 0; ii < legendScaleCategories.length; ii++) {
				double index1 = legendScaleCategories[ii].doubleValue();
				// apply the size to the aesthetic's mapping
				Dim size = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, index1, swatch) : getPostAestheticBounds(aesthetic, index, index1,
						swatch, fontSize, isCachedText);

				localMaxWidth = Math.max(localMaxWidth, size.getWidth());
				localMaxHeight = Math.max(localMaxHeight, size.getHeight());
				specs[ii] = makeMappingSpec(strokeChanges, size, legendScaleCategories[ii], isCachedText, fontSize[0]);
			}
			updateMaxDim(strokeChanges, localMaxWidth, localMaxHeight);
			return specs;
		}

		// 2. The scale is local, then iterate through the unique values
		if (localScale) {
			int[] uniqueValues = baseField.getUsedCategories();

			specs = new MappingSpec[uniqueValues.length];
			for (int ii = 0; ii < uniqueValues.length; ii++) {
				// apply the size to the aesthetic's mapping
				Dim size = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, uniqueValues[ii], swatch) : getPostAestheticBounds(aesthetic, index,
						uniqueValues[ii], swatch, fontSize, isCachedText);

				localMaxWidth = Math.max(localMaxWidth, size.getWidth());
				localMaxHeight = Math.max(localMaxHeight, size.getHeight());
				specs[ii] = makeMappingSpec(strokeChanges, size, uniqueValues[ii], isCachedText, fontSize[0]);
			}
		} else {
			// 3. otherwise step through the input range one unit at a time
			Range range = aesthetic.scale.getSpans().get(0).getInputRange();
			double min = range.getMin();
			double max = range.getMax();

			// One mapping per unit step; the array length comes from floor(max) rather than max -
			// min, so the loop below assumes the range starts at 0 or 1.
			int rangeCount = (int) Math.floor(max);
			specs = new MappingSpec[rangeCount];

			Dim size = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, min, swatch) : getPostAestheticBounds(aesthetic, index, min, swatch,
					fontSize, isCachedText);
			localMaxWidth = size.getWidth();
			localMaxHeight = size.getHeight();
			specs[0] = makeMappingSpec(strokeChanges, size, min, isCachedText, fontSize[0]);

			// first value already handled
			double ii = min + 1;
			int jj = 1;
			while (ii < max) {
				size = strokeChanges ? getPostAestheticStokeWidth(aesthetic, index, ii, swatch) : getPostAestheticBounds(aesthetic, index, ii, swatch,
						fontSize, isCachedText);
				localMaxWidth = Math.max(localMaxWidth, size.getWidth());
				localMaxHeight = Math.max(localMaxHeight, size.getHeight());

				specs[jj] = makeMappingSpec(strokeChanges, size, ii, isCachedText, fontSize[0]);

				ii++;
				jj++;
			}
		}

		updateMaxDim(strokeChanges, localMaxWidth, localMaxHeight);

		return specs;
	}

	protected void updateMaxDim(boolean isStrokeChanging, double localMaxWidth, double localMaxHeight) {
		Dim result = new Dim(localMaxWidth, localMaxHeight);
		if (isStrokeChanging) {
			maxStrokeSwatch = unionDim(maxStrokeSwatch, result);
		} else {
			maxSymbolSwatch = unionDim(maxSymbolSwatch, result);
		}
	}

	// measure the shape after applying the aesthetic for the value; for cached
	// text, also report the resulting font size
	static Dim getPostAestheticBounds(Aesthetic aesthetic, int index, double value, Shape parent, double[] fontSize, boolean isCachedText) {
		Shape result = applyAesthetic(aesthetic, index, value, parent);
		if (isCachedText && fontSize != null) {
			fontSize[0] = ((Text) result).getFont().getSize();
		}
		// Schema shapes report their own width and height instead of their bounds.
		if (ShapeType.schema == result.getType()) {
			double w = result.getWidth();
			double h = result.getHeight();
			return new Dim(w, h);
		}

		Rect bounds = result.getBounds();
		return new Dim(bounds.getWidth(), bounds.getHeight());
	}

	private static Shape applyAesthetic(Aesthetic aesthetic, int index, double value, Shape parent) {
		// The aesthetic is applied to a copy so the reference swatch stays unchanged between
		// samples.
		Shape test = parent.makeGeometryClone();
		test.copyInfoFrom(parent);

		Row row = makeRow(index, value);
		return aesthetic.apply(test, row);
	}

	static Row makeRow(int index, double value) {
		// A row wide enough to hold the base field column, with only that column set, so the
		// aesthetic sees just the sampled value.
		Row row = Row.createEmptyRow(index + 1, 0);
		row.data[index] = value;
		return row;
	}

	// swatch length and stroke width after applying the aesthetic
	static Dim getPostAestheticStokeWidth(Aesthetic aesthetic, int index, double value, Shape parent) {
		Shape result = applyAesthetic(aesthetic, index, value, parent);
		Stroke stroke = result.getStroke();
		if (stroke == null) {
			// Without a stroke the width counts as 1; the length is always the fixed swatch
			// length.
			return new Dim(SYMBOL_LENGTH, 1);
		}
		return new Dim(SYMBOL_LENGTH, stroke.getWidth());
	}

	static boolean changesFontSize(Object[] palette, VisContext visContext) {

		if (palette == null || palette.length < 2) {
			return false;
		}

		double defaultSize = FontHelper.getDefaultFontSize(visContext.getMinimumFontSize());
		double prevValue = getFontSizeFromPaletteItem(palette[0], defaultSize);

		for (int ii = 1; ii < palette.length; ii++) {
			double newValue = getFontSizeFromPaletteItem(palette[ii], defaultSize);

			// Each entry is compared with the first entry only, since prevValue is never updated.
			double difference = prevValue - newValue;

			// differences of half a unit or less are ignored
			if (difference < -.5 || difference > .5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extract a font size from font palette entry.
	 * 
	 * @param item
	 *            palette entry, probably a FontSpec
	 * @param defaultSize
	 *            fallback font size.
	 * @return font size.
	 */
	private static double getFontSizeFromPaletteItem(Object item, double defaultSize) {
		double ret = Double.NaN;
		// Null entries take the default font size; anything other than a FontSpec is cast to
		// StyleSpec.
		if (item == null || item instanceof FontSpec) {
			ret = getFontSize((FontSpec) item, defaultSize);
		} else {
			Object paletteSize = ((StyleSpec) item).size;
			ret = UnitConverter.convertLength(paletteSize, defaultSize, defaultSize);
		}

		return ret;

	}

	/**
	 * Extract a font size from a font spec.
	 * 
	 * @param font
	 *            font spec, can be null.
	 * @param defaultSize
	 *            the default size of the font.
	 * @return default if none value.
	 */
	private static double getFontSize(FontSpec font, double defaultSize) {
		if (font == null || font.size == null) {
			return defaultSize;
		}

		return UnitConverter.convertLength(font.size, defaultSize, DEFAULT_EXTENT);
	}

	/**
	 * Retrieve the font aesthetic palette using the mapping entries
	 * 
	 * @param mapping
	 *            mapping entries, can be null.
	 * @return the fonts of the mapping entries, or null if there are none.
	 */
	static Object[] extractFontPaletteFromMapping(MappingSpec[] mapping) {

		if (mapping == null || mapping.length < 1) {
			return null;
		} else {
			Object[] result = new Object[mapping.length];
			for (int ii = 0; ii < mapping.length; ii++) {
				result[ii] = mapping[ii].font;
			}
			return result;
		}
	}

	/**
	 * Determine whether a styling palette changes the size or the font size.
	 * 
	 * @param palette
	 *            styling palette.
	 * @param visContext
	 *            visual context.
	 * @param defaultStyle
	 *            the element style providing the default size.
	 * @return true if the palette entries differ in size or font size.
	 */
	static boolean sizeChangesInStyle(Object[] palette, VisContext visContext, StyleSpec defaultStyle) {
		// The negative default cannot equal any real size, so a palette mixing unset entries with
		// a size of 20 still counts as changing.
		double DEFAULT_STYLE_SIZE = -1 * DEFAULT_SYMBOL_WIDTH; // negative to get around double no match in compare

		if (palette == null || palette.length < 2) {
			return false;
		}

		double defaultSize = DEFAULT_STYLE_SIZE;
		if (defaultStyle != null) {
			if (defaultStyle.width != null) {
				defaultSize = UnitConverter.convertLength(defaultStyle.width, DEFAULT_SYMBOL_WIDTH, DEFAULT_EXTENT);
			} else if (defaultStyle.height != null) {
				defaultSize = UnitConverter.convertLength(defaultStyle.height, DEFAULT_SYMBOL_WIDTH, DEFAULT_EXTENT);
			} else if (defaultStyle.size != null) {
				defaultSize = UnitConverter.convertLength(defaultStyle.size, DEFAULT_SYMBOL_WIDTH, DEFAULT_EXTENT);
			}
		}

		Object[] fontPalette = new Object[palette.length];

		double prevValue = getSize((StyleSpec) palette[0], defaultSize, DEFAULT_EXTENT);
		fontPalette[0] = (palette[0] == null) ? null : ((StyleSpec) palette[0]).font;

		for (int ii = 1; ii < palette.length; ii++) {
			double newValue = getSize((StyleSpec) palette[ii], defaultSize, DEFAULT_EXTENT);

			double difference = prevValue - newValue;

			// only care about differences in size
			if (difference < -.5 || difference > .5) {
				return true;
			}

			// Font entries are only gathered while sizes match; any size difference returns early
			// before the font check.
			fontPalette[ii] = (palette[ii] == null) ? null : ((StyleSpec) palette[ii]).font;
		}

		// check the font
		return changesFontSize(fontPalette, visContext);

	}

	/**
	 * Extract a size from a style spec. Width takes precedence over height, and height over size.
	 * 
	 * @param style
	 *            style spec, can be null.
	 * @param defaultSize
	 *            the size used when none is set.
	 * @param extent
	 *            extent used to convert relative lengths.
	 * @return the size.
	 */
	static double getSize(StyleSpec style, double defaultSize, double extent) {

		Object value = null;

		// Width wins over height, and height over size; with none set the default is returned
		// unconverted.
		if (style != null && (style.size != null || style.width != null || style.height != null)) {
			if (style.width != null) {
				value = style.width;
			} else if (style.height != null) {
				value = style.height;
			} else {
				// value must be style.size
				value = style.size;
			}

			return UnitConverter.convertLength(value, defaultSize, extent);

		} else {
			return defaultSize;
		}
	}

	/**
	 * Fill in maximum dimension and mappings for a size changing aesthetic.
	 * 
	 * @param aesthetic
	 *            the aesthetic being measured.
	 * @param swatch
	 *            reference shape of element.
	 * @param strokeChanges
	 *            true if the element stroke changes size with the aesthetic.
	 * @return the mappings for the legend.
	 */
	private MappingSpec[] updateMaxSizeFromSizingAesthetic(Aesthetic aesthetic, Shape swatch, boolean strokeChanges) {

		Field baseField = aesthetic.valueProvider.getBaseField();

		int baseFieldIndex = baseField.getIndex();

		// The scale is local only when explicitly set so.
		boolean localScale = (!aesthetic.scale.isLocalUndefined()) && aesthetic.scale.localScale;
		if (aesthetic.scale.isCategorical()) {
			return updateMaxSizeForCategoricalScale(aesthetic, localScale, baseField, baseFieldIndex, swatch, strokeChanges);
		} else {
			return updateMaxSizeNonCategoricalScale(aesthetic, baseFieldIndex, swatch, strokeChanges);
		}
	}

	/**
	 * Maximum height for the swatch. the layout will handle setting the widths
	 * @param height of the legend area
	 */
	void setMaxHeight(double height) {
		this.heightLimit = height;
		if (maxSymbolSwatch != null)
			maxSymbolSwatch.setHeight(Math.min(maxSymbolSwatch.getHeight(), this.heightLimit));
		if (maxStrokeSwatch != null)
			maxStrokeSwatch.setHeight(Math.min(maxStrokeSwatch.getHeight(), this.heightLimit));
	}

	void setMaxWidth(double p_widthLimit) {

		this.widthLimit = p_widthLimit;
		if (maxSymbolSwatch != null)
			maxSymbolSwatch.setWidth(Math.min(maxSymbolSwatch.getWidth(), this.widthLimit));
		if (maxStrokeSwatch != null)
			maxStrokeSwatch.setWidth(Math.min(maxStrokeSwatch.getWidth(), this.widthLimit));
	}

	/**
	 * return the data column adjusted for the size limits, and a column indicating which values are visible
	 * 
	 * @param stack
	 *            data values.
	 * @param elementsSpec
	 *            the elements spec whose size or font aesthetic is adjusted.
	 * @return the adjusted values and the visibility column, or null if there is nothing to adjust.
	 */
	protected Double[][] getDataColumns(double[] stack, ElementsSpec elementsSpec) {
		if (stack == null) {
			return null;
		}

		// nothing to do when no size limit is set
		if (heightLimit == Double.POSITIVE_INFINITY && widthLimit == Double.POSITIVE_INFINITY) {
			return null;
		}

		Dim[] swatchSizes = getSwatchSizes(stack);
		Double[] visible = new Double[stack.length];

		// indices could be different
		double maxHeight = -1;
		double maxWidth = -1;
		int indexOfLargest = -1;

		for (int ii = 0; ii < stack.length; ii++) {
			// A value is hidden when its swatch exceeds either limit; the max width and height are
			// only taken over visible swatches.
			if (swatchSizes[ii].getHeight() > heightLimit || swatchSizes[ii].getWidth() > widthLimit) {
				visible[ii] = 0d;
			} else {
				visible[ii] = 1d;
				if (maxWidth < swatchSizes[ii].getWidth()) {
					maxWidth = swatchSizes[ii].getWidth();
					indexOfLargest = ii;
				}
				if (maxHeight < swatchSizes[ii].getHeight()) {
					// indexOfLargest follows whichever dimension grew last, so with mixed shapes
					// it may not point at the widest swatch.
					indexOfLargest = ii;
					maxHeight = swatchSizes[ii].getHeight();
				}
			}
		}

		// add a value that is bigger than the largest visible swatch
		Double[] modifiedValues = new Double[stack.length];

		// When no visible swatch reaches 80% of a set limit, an extra large size is injected so
		// hidden values still get a distinct, near-limit symbol; otherwise hidden values reuse the
		// largest visible value.
		if (!maxSizeIsClose(maxHeight, maxWidth)) {
			if (hasPalette(elementsSpec)) {
				int extremeSizeValueIndex = addLargeSizeToAesethticWithPalette(stack, elementsSpec, indexOfLargest);

				for (int ii = 0; ii < stack.length; ii++) {
					// Hidden values point at the appended palette entry; visible values take their
					// row position modulo that index, so every visible index stays below the
					// appended entry.
					if (elementsSpec.size == null && elementsSpec.font == null) {
						modifiedValues[ii] = (visible[ii] < 1d && indexOfLargest >= 0) ? stack[indexOfLargest] : stack[ii];
					} else {
						modifiedValues[ii] = (double) ((visible[ii] < 1d) ? (extremeSizeValueIndex) : (ii % extremeSizeValueIndex));
					}
				}
			} else {
				// must be a mapping
				addLargeSizeToAesethticWithMapping(elementsSpec);
				for (int ii = 0; ii < stack.length; ii++) {
					modifiedValues[ii] = (visible[ii] < 1d) ? null : Double.valueOf(stack[ii]);
				}
			}
		} else {
			for (int ii = 0; ii < stack.length; ii++) {
				// If every value is hidden, indexOfLargest stays -1 and this lookup fails, so
				// callers need at least one visible swatch here.
				modifiedValues[ii] = (visible[ii] < 1d) ? (stack[indexOfLargest]) : (stack[ii]);
			}
		}

		Double[][] vis = { modifiedValues, visible };

		return vis;
	}

	/**
	 * Does the aesthetic have a palette. Aesthetic is either size or font.
	 * 
	 * @param elementsSpec
	 *            aesthetic element.
	 * @return true if the size or font aesthetic has a palette array.
	 */
	private boolean hasPalette(ElementsSpec elementsSpec) {
		AestheticSpec entry = null;
		if (elementsSpec.size != null) {
			// Only the last size or font aesthetic spec is checked and later modified.
			entry = elementsSpec.size[elementsSpec.size.length - 1];
		} else if (elementsSpec.font != null) {
			entry = elementsSpec.font[elementsSpec.font.length - 1];
		} else {
			// With neither a size nor a font aesthetic, this counts as having a palette, so the
			// palette branch runs and falls back to indexOfLargest.
			return true;
		}
		return entry.palette != null;
	}

	/**
	 * Adds a size bigger than the biggest visible swatch to the size or font aesthetic palette.
	 * 
	 * @param stack
	 *            data values.
	 * @param elementsSpec
	 *            the elements spec whose aesthetic is adjusted.
	 * @param indexOfLargest
	 *            index of the largest visible value.
	 * @return the palette index of the added size.
	 */
	protected int addLargeSizeToAesethticWithPalette(double[] stack, ElementsSpec elementsSpec, int indexOfLargest) {
		int datalength = stack.length;
		double minLimit = Math.min(heightLimit, widthLimit);
		// The injected size is 85% of the tighter limit, e.g. limits 40 by 60 give 34, which stays
		// above the 80% closeness threshold yet inside the limit.
		double largeSize = minLimit * .85;

		int result = 0;
		if (elementsSpec.size != null) {
			result = updateAestheticWithLargeSymbolSizePalette(elementsSpec.size[elementsSpec.size.length - 1], largeSize);
		} else if (elementsSpec.font != null) {
			AestheticSpec size = elementsSpec.font[elementsSpec.font.length - 1];
			FontSpec largeValue = new FontSpec();
			// Font sizes are floored to whole units, e.g. a limit of 33.7 gives 33.
			largeValue.size = (int) Math.floor(minLimit);

			result = updateAestheticWithLargeSymbolSizePalette(size, largeValue);
		} else {
			result = (indexOfLargest < 0) ? 0 : indexOfLargest;
		}

		return result;

	}

	/**
	 * Set a large size as the null value of the size or font aesthetic.
	 * 
	 * @param elementSpec
	 *            the elements spec whose aesthetic is adjusted.
	 */
	protected void addLargeSizeToAesethticWithMapping(ElementsSpec elementSpec) {
		double minLimit = Math.min(heightLimit, widthLimit);
		double largeSize = minLimit * .85;

		if (elementSpec.size != null) {
			elementSpec.size[elementSpec.size.length - 1].nullValue = largeSize;

		} else if (elementSpec.font != null) {
			AestheticSpec size = elementSpec.font[elementSpec.font.length - 1];
			FontSpec largeValue = new FontSpec();
			largeValue.size = (int) Math.floor(minLimit);

			size.nullValue = largeValue;

		}
	}

	/**
	 * Append a large value to the palette of the aesthetic.
	 * 
	 * @param symbolEntry
	 *            the aesthetic spec to extend.
	 * @param largeValue
	 *            the value to append.
	 * @return the index of the appended value, or 0 if there is no palette.
	 */
	protected int updateAestheticWithLargeSymbolSizePalette(AestheticSpec symbolEntry, Object largeValue) {
		int result = 0;
		// extend the palette by one entry
		if (symbolEntry.palette != null) {
			// The new entry goes at the old palette length, so that length is also its index;
			// without a palette nothing is appended and 0 is returned.
			result = symbolEntry.palette.length;

			Object[] symbolPalette = new Object[result + 1];
			for (int ii = 0; ii < result; ii++) {
				symbolPalette[ii] = symbolEntry.palette[ii];
			}
			symbolPalette[result] = largeValue;
			symbolEntry.palette = symbolPalette;
		}
		return result;
	}

	private boolean maxSizeIsClose(double maxHeight, double maxWidth) {
		// if the max height or width is already near the limit, no need for an
		// added value
		return (Double.POSITIVE_INFINITY != heightLimit && maxHeight > heightLimit * .80 || (Double.POSITIVE_INFINITY != widthLimit && maxWidth > widthLimit * .80));
	}

	private Dim[] getSwatchSizes(double[] datax) {
		Dim[] result = new Dim[datax.length];

		for (Aesthetic aesthetic : aesthetics) {
			if (isSizeChangingAesthetic(aesthetic, visContext)) {

				Dim[] resultPerAesthetic = getSwatchSizesForAesthetic(aesthetic, datax);

				for (int ii = 0; ii < datax.length; ii++) {
					updateSizes(result, ii, resultPerAesthetic[ii]);
				}
			}
		}
		return result;
	}

	private void updateSizes(Dim[] result, int ii, Dim resultPerAesthetic) {

		if (result[ii] == null) {
			result[ii] = resultPerAesthetic;
		} else if (result[ii].getHeight() < resultPerAesthetic.getHeight()) {
			// Swatches are compared by height only; a wider but shorter swatch does not replace
			// the stored one.
			result[ii] = resultPerAesthetic;
		}
	}

	private Dim[] getSwatchSizesForAesthetic(Aesthetic aesthetic, double[] datax) {
		// if the aesthetic is applied to a line with points, I need a size for both
		if (isAestheticOnLineAndPoints(aesthetic)) {
			return getSwatchSizeForLineWithPoints(aesthetic, datax);
		}

		Dim[] result = new Dim[datax.length];
		Shape swatch = getSwatchShape(aesthetic);
		int index = aesthetic.valueProvider.getBaseField().getIndex();
		boolean strokeChanges = changesStroke(aesthetic);
		boolean isCachedText = ShapeType.text == swatch.getType();
		double[] fontSize = new double[1]; // 0 if not a text measure, size for

		// text

		for (int ii = 0; ii < datax.length; ii++) {
			result[ii] = (strokeChanges) ? getPostAestheticStokeWidth(aesthetic, index, datax[ii], swatch) : getPostAestheticBounds(aesthetic, index,
					datax[ii], swatch, fontSize, isCachedText);
		}

		return result;
	}

	private Dim[] getSwatchSizeForLineWithPoints(Aesthetic aesthetic, double[] datax) {
		Dim symSize = getSymbolSize(aesthetic.element.spec.symbolStyle, this.symbolSize.getWidth(), this.symbolSize.getHeight(), extent);

		Dim size = new Dim(extent, extent);

		Shape swatch = getSwatchFromBuilder(new PointBuilder(visContext, null, size, symSize, aesthetic.element.spec.symbolStyle));

		Shape lineSwatch = getSwatchShape(aesthetic);

		Dim[] result = new Dim[datax.length];
		int index = aesthetic.valueProvider.getBaseField().getIndex();

		double[] fontSize = new double[1]; // 0 if not a text measure, size for

		// text

		for (int ii = 0; ii < datax.length; ii++) {

			Dim lineAesthetic = getPostAestheticStokeWidth(aesthetic, index, datax[ii], lineSwatch);
			// A line with points is sized by the larger of its stroke swatch and its point symbol.
			Dim result1 = getPostAestheticBounds(aesthetic, index, datax[ii], swatch, fontSize, false);

			updateSizes(result, ii, lineAesthetic);

			updateSizes(result, ii, result1);

		}

		return result;

	}

	void reset() {
		// Clears the limits but leaves already clipped max swatches unchanged.
		widthLimit = Double.POSITIVE_INFINITY;
		heightLimit = Double.POSITIVE_INFINITY;
	}

	boolean isOrientationSpecialCase() {
		for (Aesthetic aesthetic : aesthetics) {
			String type = aesthetic.element.type;
			// Box plots and intervals with size changing aesthetics need orientation-specific
			// layout.
			if (("schema:boxplot".equals(type) || "interval".equals(type)) && isSizeChangingAesthetic(aesthetic, visContext)) {
				return true;
			}
		}
		return false;
	}

	boolean isSpecialCaseHorizontal() {
		return aesthetics.get(0).element.grammar.coordinates.containsTranspose();
	}
}
