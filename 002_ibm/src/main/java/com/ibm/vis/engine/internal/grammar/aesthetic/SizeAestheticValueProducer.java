/*
 * Sizes shapes from mapped values, which can be pixel numbers, unit or percent strings, or width
 * and height factor pairs. calculateNumericMapping turns the mapping stops into one of these forms
 * and tracks whether each end is a percentage. When the two ends differ, the absolute end is
 * converted to a percentage of the shape's bounds. modify sends pairs and percent strings to
 * modifyByPercent, which scales relative to the current size, and everything else to
 * modifyByPixels, which scales to an absolute size. Both methods treat filled shapes, bar-like
 * paths and stroked shapes differently.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.MappingSpec;

/**
 * size, provides the special code to interpret size attributes. The value can
 * be a number, a string or a pair of width and height scale values.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Sample Vendor\r\n" + "\r\n" + "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Sample Vendor Ltd. 2011, 2015\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" + "\r\n")
public class SizeAestheticValueProducer extends AestheticValueProducer {
	/**
	 * Numeric defaults run from 20% at the low end of the data to 100% at the high end.
	 */
	private final static double DEFAULT_MIN_INTERPOLATE = 20;
	private final static double DEFAULT_MAX_INTERPOLATE = 100;

	@Override
	public Object getMappingValueSpec(MappingSpec mapping) {
		if (mapping != null && mapping.size == null)
			throw new SpecException("Size aesthetic should use 'size' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
		// A null mapping yields null; a mapping without a size entry is a spec error.
		return mapping == null ? null : mapping.size;
	}

	@Override
	public Object make(Object o) {
		return o;
	}

	@Override
	protected Object calculateNumericMapping(Shape shapeToRender, double zeroToOne, AestheticMapping mapping, int mapIndex, int nextIndex, Object mapStart, Object mapEnd, String field) {
		Object mapStart0 = mapStart;
		boolean startDataPercent = false;
		// The smaller side of the grammar area, or 100 when there is none, is the second reference
		// for converting size strings.
		double grammarSize = getGrammarSize() == null ? 100.0 : Math.min(getGrammarSize().getWidth(), getGrammarSize().getHeight());
		// A null start or a numeric 0 counts as a percentage start, as does a string ending in
		// "%"; other strings and numbers are absolute.
		if (mapStart0 == null) {
			startDataPercent = true;
		} else if (BasicFactory.isString(mapStart0)) {
			startDataPercent = ((String) mapStart0).endsWith("%");
			mapStart0 = UnitConverter.convertLength(mapStart0, 100, grammarSize);
		} else if (BasicFactory.isNumber(mapStart0)) {
			startDataPercent = ((Number) mapStart0).doubleValue() == 0;
		}
		Object result;
		// When both indices are the same stop there is no segment, so the start value is used; a
		// null start becomes zeroToOne × 100, for example 0.4 gives "40.0%".
		if (mapIndex == nextIndex) {
			result = mapStart0; // double or percent

			if (result == null) {
				result = interpolate(null, null, zeroToOne);
			}
			if (startDataPercent) {
				result = result + "%";
			}
		} else {
			Object mapEnd0 = mapEnd;
			boolean endDataPercent = false;
			if (mapEnd0 == null) {
				endDataPercent = true;
			} else if (BasicFactory.isString(mapEnd0)) {
				endDataPercent = ((String) mapEnd0).endsWith("%");
				mapEnd0 = UnitConverter.convertLength(mapEnd0, 100, grammarSize);
			} else if (BasicFactory.isNumber(mapEnd0)) {
				endDataPercent = ((Number) mapEnd0).doubleValue() == 0;
			}
			// Rescales zeroToOne into the segment: stops 0.2 and 0.6 with zeroToOne 0.3 give (0.3
			// − 0.2) / 0.4 = 0.25.
			double fraction = (zeroToOne - mapping.getStop(mapIndex)) / (mapping.getStop(nextIndex) - mapping.getStop(mapIndex));
			// One end is a percentage and the other is absolute, so the absolute end is turned
			// into a percentage of the shape's current bounds before blending.
			if (startDataPercent != endDataPercent) {

				assert shapeToRender != null;
				Rect bounds = shapeToRender.getBounds();
				// Height, or any square shape, uses the bounds height: a start of 50 px on height
				// 200 becomes 25, and blending to 80 at fraction 0.5 gives "52.5%".
				if ("height".equals(field) || bounds.getWidth() == bounds.getHeight()) {
					if (!startDataPercent) {
						mapStart0 = ((Number) mapStart0).doubleValue() / bounds.getHeight() * 100;
					} else {
						mapEnd0 = ((Number) mapEnd0).doubleValue() / bounds.getHeight() * 100;
					}
					result = interpolate(mapStart0, mapEnd0, fraction) + "%";
				} else if ("width".equals(field)) {
					if (!startDataPercent) {
						mapStart0 = ((Number) mapStart0).doubleValue() / bounds.getWidth() * 100;
					} else {
						mapEnd0 = ((Number) mapEnd0).doubleValue() / bounds.getWidth() * 100;
					}
					result = interpolate(mapStart0, mapEnd0, fraction) + "%";
				} else { // need to deal with percent vs absolute
					// For a non-square shape with no field, separate width and height percentages
					// are kept, so the result is a factor pair rather than a string.
					Object mapStart1 = mapStart0;
					Object mapStart2 = mapStart0;
					Object mapEnd1 = mapEnd0;
					Object mapEnd2 = mapEnd0;

					if (!startDataPercent) { // data is absolute, widthpercent and/or height percent
						mapStart1 = ((Number) mapStart0).doubleValue() / bounds.getWidth() * 100;
						mapStart2 = ((Number) mapStart0).doubleValue() / bounds.getHeight() * 100;
					} else {
						mapEnd1 = ((Number) mapEnd0).doubleValue() / bounds.getWidth() * 100;
						mapEnd2 = ((Number) mapEnd0).doubleValue() / bounds.getHeight() * 100;
					}
					// Dividing by 100 turns the blended percentages into scale factors, so 50
					// becomes 0.5.
					double widthValue = ((Number) interpolate(mapStart1, mapEnd1, fraction)).doubleValue() / 100;
					double heightValue = ((Number) interpolate(mapStart2, mapEnd2, fraction)).doubleValue() / 100;
					result = new SizeAestheticScaleValue(widthValue, heightValue);
				}
			} else { // apply interpolation to double or percent.
				// Both ends are of the same kind, so they blend directly, and "%" is appended only
				// when both are percentages.
				result = interpolate(mapStart0, mapEnd0, fraction);
				if (startDataPercent) {
					result = result + "%";
				}
			}
		}
		return result;
	}

	@Override
	public Shape modify(Shape shape, Object value, String field) {

		if (value != null) {
			// Text shapes also keep the raw value; the geometry changes below still run for them.
			if (shape instanceof Text) {
				((Text) shape).setSizeAestheticValue(value);
			}
			if (value instanceof SizeAestheticScaleValue) {
				return modifyByPercent(shape, ((SizeAestheticScaleValue) value).getWidthScale(), ((SizeAestheticScaleValue) value).getHeightScale(), field);
			}

			double v;
			if (BasicFactory.isString(value)) {
				// Strings are converted with 100 as both references; for a percent string, v is
				// then divided by 100 to give a relative factor.
				v = UnitConverter.convertLength(value, 100, 100);
				String valstr = "" + value;
				if (valstr.endsWith("%")) {
					return modifyByPercent(shape, v / 100, v / 100, field);
				}
			} else {
				Number num = (Number) value;
				v = num.doubleValue();
			}

			Dim actual = shape.getActualDim();
			// When the whole size is set (no field) and the shape's row value is NaN, the pixel
			// size is capped at the shape's actual width.
			if (actual != null && field == null) {
				double wv = actual.getWidth();
				if (Double.isNaN(shape.getRowValue()) && (v > wv))
					v = wv;
			}
			return modifyByPixels(shape, v, field);
		}
		return shape;
	}

	/**
	 * wv and hv are factors of the current size; for stroked shapes only hv is used, to scale the
	 * stroke width.
	 */
	private static Shape modifyByPercent(Shape shape, double wv, double hv, String field) {
		if (shape.isFilled()) {
			if ("outline".equals(field)) {
				StyleBuilder.scaleStrokeSize(shape, wv);
			} else {
				if ("height".equals(field)) {
					shape.scale(1, hv);
				} else if ("width".equals(field)) {
					shape.scale(wv, 1);
				} else {
					shape.scale(wv, hv);
				}
			}
		} else if (Path.isBarLike(shape)) {
			// For i-beam and t-beam symbols, a width field scales with a height factor of 1; in
			// every other case both factors go through scaleByDimension.
			if (shape.getSymbol() != null && ("i-beam".equals(shape.getSymbol()) || "t-beam".equals(shape.getSymbol()))) {
				if ("width".equals(field)) {
					scaleByDimension(shape, wv, 1);
				} else {
					scaleByDimension(shape, wv, hv);
				}
			} else {
				scaleByDimension(shape, wv, hv);
			}
		} else {
			// Shapes that are neither filled nor bar-like only have a stroke, so outline and
			// height sizing leave them unchanged.
			if ("outline".equals(field) || "height".equals(field)) {
				return shape;
			}
			StyleBuilder.scaleStrokeSize(shape, hv);
		}
		return shape;
	}

	/**
	 * v is an absolute target size; each scale factor is v over the original extent, so width 40
	 * with v 20 and field "width" scales x by 0.5.
	 */
	public static Shape modifyByPixels(Shape shape, double v, String field) {
		Shape parent = shape.getContainingShape();
		Rect originalBoundsInParent;
		// Inside a schema parent, the original bounds are recomputed from the bounds spec
		// within a copy of the parent geometry.
		if ((parent != null) && (ShapeType.schema == parent.getType())) {
			Bounds b = new Bounds(shape.getBoundsSpec(), null);
			// The parent's rect is copied before it is used as the frame for the bounds spec.
			originalBoundsInParent = b.getRectWithinParent((Rect) parent.getGeom().copy());
		} else {
			originalBoundsInParent = shape.getBounds();
		}

		if (shape.isFilled()) {
			if ("outline".equals(field)) {
				StyleBuilder.setStrokeSize(shape, v);
			} else {
				// Null bounds or non-positive extents leave the shape unscaled, which avoids
				// dividing by zero.
				if (originalBoundsInParent != null) {
					double originalHeight = originalBoundsInParent.getHeight();
					double originalWidth = originalBoundsInParent.getWidth();
					if (originalHeight > 0 && "height".equals(field)) {
						shape.scale(1, v / originalHeight);
					} else if (originalWidth > 0 && "width".equals(field)) {
						shape.scale(v / originalWidth, 1);
					} else if (originalWidth > 0 && originalHeight > 0) {
						shape.scale(v / originalWidth, v / originalHeight);
					}
				}
			}
		} else if (Path.isBarLike(shape)) {
			// Bar-like shapes with missing or degenerate bounds are left as they are.
			if (originalBoundsInParent == null || originalBoundsInParent.getWidth() <= 0 || originalBoundsInParent.getHeight() <= 0) {

			} else {
				shape.scale(v / originalBoundsInParent.getWidth(), v / originalBoundsInParent.getHeight());
			}
		} else {
			if ("outline".equals(field) || "height".equals(field)) {
				return shape;
			}
			StyleBuilder.setStrokeSize(shape, v);
		}
		return shape;
	}

	protected static void scaleByDimension(Shape shape, double v1, double v2) {
		int scaleDimension = shape.getScaleDimensions();
		// A dimension count of 2 scales only y, 1 scales only x, and any other value scales both.
		shape.scale(scaleDimension == 2 ? 1 : v1, scaleDimension == 1 ? 1 : v2);
	}

	@Override
	public Object getAestheticFromPalette(int index, int maxUnique, AestheticPalette palette) {
		return palette.getPaletteItem(index);
	}

	@Override
	public Object getDefaultForNumeric(double zeroToOneForData, Number number) {
		// Example: zeroToOneForData 0.5 gives 20 + 80 × 0.5 = "60.0%".
		return interpolate(DEFAULT_MIN_INTERPOLATE, DEFAULT_MAX_INTERPOLATE, zeroToOneForData) + "%";
	}

	@Override
	protected Object interpolate(Object o1, Object o2, double frac) {
		// A missing start is read as 0 and a missing end as 100, so interpolate(null, null, f)
		// gives f × 100.
		double number1 = o1 == null ? 0 : ((Number) o1).doubleValue();// we know what would be the start and end
																			// value
		double number2 = o2 == null ? 100 : ((Number) o2).doubleValue();
		double result = number1 + ((number2 - number1) * frac);
		return Double.valueOf(result);
	}

	@Override
	public Object getDefaultForCategory(int row, int maxUnique, double p) {
		// Example: p 0.5 gives "50.0%".
		return p * 100 + "%";
	}
}
