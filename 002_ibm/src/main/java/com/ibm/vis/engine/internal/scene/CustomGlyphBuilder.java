package com.ibm.vis.engine.internal.scene;

import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.interaction.defender.ScrollUnitControllerAction;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.PolyGeom;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.MergeStyleKey;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolShapeSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomGlyphBuilder {
	
	private static final String NONE = "none";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String BOTH = "both";
	
	
	private static final String PART = "part";
	private static final String TYPE = "type";

	/**
	 * SymbolBuilder.makeSymbol will pre-affine these shapes.
	 */
	private static final String BUILDER = "builder";
	private static final String SYMBOL_BUILDER = "SymbolBuilder";

	private final VisContext visContext;
	private final ScrollUnitControllerAction defenderHack = new ScrollUnitControllerAction();
	public final SymbolSpec spec;

	private final Dim extent;
	private final Bounds bounds;
	final int scaleDimensions;
	private final Map<MergeStyleKey, StyleSpec> cachedStyles = new HashMap<MergeStyleKey, StyleSpec>();

	public CustomGlyphBuilder(SymbolSpec spec, Dim extent, VisContext visContext) {
		this.visContext = visContext;
		this.spec = spec;
		this.extent = extent;
		this.bounds = new Bounds(this.spec.bounds, null);
		// An unrecognised or missing scaleDimensions falls back to 0, the same as "none".
		this.scaleDimensions = getScaleDimensionsValueFor(this.spec.scaleDimensions, 0);
	}

	/**
	 * Maps "none", "x", "y" and "both" to 0, 1, 2 and 3; 3 means both axes, which is also the
	 * default used for parts.
	 */
	private static int getScaleDimensionsValueFor(String value, int defaultValue) {
		if (CustomGlyphBuilder.NONE.equals(value)) {
			return 0;
		} else if (CustomGlyphBuilder.X.equals(value)) {
			return 1;
		} else if (CustomGlyphBuilder.Y.equals(value)) {
			return 2;
		} else if (CustomGlyphBuilder.BOTH.equals(value)) {
			return 3;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Builds the shape for this symbol.
	 * 
	 * @param x
	 *            - centered x.
	 * @param y
	 *            - centered y.
	 * @param w
	 * @param h
	 * @param spec
	 * @return
	 */
	public Shape makeCustomShape(double x, double y, double w, double h, StyleSpec spec) {

		/*
		 * Get the bounds within our parent's bounds
		 */
		final Rect rectWithinParent = this.bounds.getRectWithinParent(new Rect(x - w / 2, y - h / 2, w, h));
		// createGlyphs returns null when the spec has no shapes, which is treated as no parts
		// below.
		final Shape[] shapes = createGlyphs(Shape.toRect(rectWithinParent), this.spec.shape, spec);
		Schema result = new Schema(rectWithinParent.getX(), rectWithinParent.getY(), rectWithinParent.getWidth(), rectWithinParent
		        .getHeight(), shapes, true);
		result.setBoundsSpec(this.spec.bounds);
		// The Schema is built before this check, but with no parts nothing is returned.
		if (shapes == null || shapes.length == 0)
			return null;
		setGlyphSizes(result);
		// A single part stays wrapped in the Schema, which callers unwrap, so the scale setting
		// goes on that part.
		if (shapes.length == 1) {
			Shape singleResult = shapes[0];
			singleResult.setScaleDimensions(this.scaleDimensions);
		} else {
			result.setScaleDimensions(this.scaleDimensions);
		}
		return result;

	}

	/**
	 * Places each part into the parent rect, recursing into nested Schemas; the part's own scale
	 * setting is restored afterwards.
	 */
	private void setGlyphSizes(Schema parts) {

		Shape[] current = parts.getParts();

		if (current == null)
			return;

		Rect parentRect = (Rect) parts.getGeom().copy();
		Rect partRect;
		for (Shape glyph : current) {
			partRect = Shape.toRect(glyph.getBounds());
			Insets insets = glyph.getInsets();
			if (insets != null) {
				partRect = insets.insetRect(partRect);
			}
			double newWidth = 1;
			double newHeight = 1;
			int oldScale = glyph.getScaleDimensions();
			// Scaling is forced to both axes for the affine steps, then the saved value is put
			// back.
			glyph.setScaleDimensions(3);

			final String builderName = glyph.getMeta(CustomGlyphBuilder.BUILDER);
			if ((glyph.getType() == ShapeType.path) && !CustomGlyphBuilder.SYMBOL_BUILDER.equals(builderName)) {
				Rect boundsRect = partRect;
				// A part no bigger than 1x1 is treated as unit-sized and is stretched to the
				// bounds of its container.
				if (partRect.getWidth() <= 1 && partRect.getHeight() <= 1) {
					boundsRect = getPolyShapeBounds(parentRect, glyph);
					newWidth = boundsRect.getWidth();
					newHeight = boundsRect.getHeight();
				}
				glyph.affine(newWidth, boundsRect.getTopLeft().getX(), newHeight, boundsRect.getTopLeft().getY(), false);
			} else if ((glyph.getType() == ShapeType.path) && !CustomGlyphBuilder.SYMBOL_BUILDER.equals(builderName)) {
				Rect bounds2 = getPolyShapeBounds(parentRect, glyph);
				newWidth = bounds2.getWidth();
				newHeight = bounds2.getHeight();
				glyph.affine(newWidth, bounds2.getCenterX() - bounds2.getWidth() / 2, newHeight, bounds2.getCenterY() - bounds2.getHeight()
				        / 2, false);
			}
			// Every part is offset by the parent's top-left corner, whichever branch ran above.
			defenderHack.affine(glyph, newWidth, parentRect.getX(), newHeight, parentRect.getY(), this.extent);
			glyph.setScaleDimensions(oldScale);

			// The builder marker is cleared once the part is placed, so a later pass does not
			// treat it as pre-affined.
			glyph.setMeta(CustomGlyphBuilder.BUILDER, null);
			if (glyph instanceof Schema) {
				setGlyphSizes((Schema) glyph);
			}
		}
	}

	private static Rect getPolyShapeBounds(Rect parentRect, Shape glyph) {
		Rect boundsRect;
		// A part nested inside a non-Schema shape is placed by its own bounds spec within that
		// shape; otherwise the parent rect is used.
		if ((glyph.getContainingShape() != null) && !(glyph.getContainingShape() instanceof Schema)) {
			Bounds bounds2 = new Bounds(glyph.getBoundsSpec(), null);
			boundsRect = bounds2.getRectWithinParent(glyph.getContainingShape().getBounds());
		} else {
			// parent is the schema
			boundsRect = parentRect;
		}
		return boundsRect;
	}

	/**
	 * CustomGlyphBuilder.makeSingleGlyphShape
	 * <p/>
	 * Builds a single glyph shape from its spec.
	 * 
	 * @param shapeSpec
	 * @param r
	 * @param kids
	 * @param defaultScale
	 * @param symbolStyleSpec
	 * @return
	 */
	private Shape makeSingleGlyphShape(SymbolShapeSpec shapeSpec, Rect r, Shape[] kids, int defaultScale, StyleSpec symbolStyleSpec) {

		/*
		 * Merge the symbol style with the shape's own style.
		 */
		final StyleSpec style = getMergedStyle(symbolStyleSpec, shapeSpec.style);

		final Shape shape;
		final String polygon = shapeSpec.path;
		final String type = shapeSpec.type;
		if ("group".equals(type)) {
			// Grouping shape - ignore this "part" if it has no children
			if (kids == null)
				return null;
			shape = new Schema(r.getX(), r.getY(), r.getWidth(), r.getHeight(), kids, true);
		} else if ("path".equals(type)) {
			if (polygon == null)
				throw new SpecException("A shape of type path must have a 'path' parameter", ErrorCode.SPEC_INVALID_PARAMETERS, null);
			shape = makeGlyphPath(polygon, style);
		} else {
			// Path or poly shapes from SymbolBuilder are marked so setGlyphSizes skips the
			// path rescale for them.
			shape = SymbolBuilder.makeSymbol(type, r.getCenterX(), r.getCenterY(), r.getWidth(), r.getHeight(), style, this.visContext);
			if (isPreAffinedShape(shape.getType())) {
				shape.setMeta(CustomGlyphBuilder.BUILDER, CustomGlyphBuilder.SYMBOL_BUILDER);
			}
			shape.setActualDim(null);
		}

		shape.setBoundsSpec(shapeSpec.bounds);
		// set the scale dimension
		shape.setScaleDimensions(getScaleDimensionsValueFor(shapeSpec.scaleDimensions, defaultScale));

		shape.setMeta(CustomGlyphBuilder.PART, shapeSpec.part);
		shape.setMeta(CustomGlyphBuilder.TYPE, type);

		/*
		 * style the shape
		 * 
		 * At this point we need to know if the shape can be filled or not and apply the style to
		 * it based on that.
		 * 
		 */
		if (style != null) {
			// Filled and unfilled shapes are styled differently, so this check needs the final
			// shape.
			if (shape.isFilled()) {
				StyleBuilder.setFilled(shape, style);
			} else {
				StyleBuilder.setUnfilled(shape, style, null);
			}
		}
		return shape;
	}

	protected static boolean isPreAffinedShape(int type) {
		return (ShapeType.path == type) || (ShapeType.poly == type);
	}

	/**
	 * CustomGlyphBuilder.getMergedStyle
	 * 
	 * Look up the desired style combination in the cache. If it has not been used in
	 * the past, build it now.
	 * 
	 * @param firstStyle
	 * @param secondStyle
	 * @return
	 */
	private StyleSpec getMergedStyle(StyleSpec firstStyle, StyleSpec secondStyle) {
		// Cached per builder by the pair of styles, so repeated parts reuse one merged StyleSpec.
		final MergeStyleKey mergeStyleKey = new MergeStyleKey(firstStyle, secondStyle);
		StyleSpec result = this.cachedStyles.get(mergeStyleKey);
		if (result == null) {
			result = StyleBuilder.mergeStylesForSymbols(firstStyle,secondStyle);
			this.cachedStyles.put(mergeStyleKey, result);
		}
		return result;
	}

	/**
	 * CustomGlyphBuilder.makeSingleGlyphShapeBounds
	 * <p/>
	 * Computes the bounds of a glyph from its bounds spec, or else from the size,
	 * width and height of its style.
	 */
	static Rect makeSingleGlyphShapeBounds(Rect r, StyleSpec shapeStyle, BoundsSpec bounds, Dim extent) {
		Rect result = r;

		// A bounds spec takes precedence; style size, width and height only apply when it is
		// absent.
		if (bounds != null) {
			final Bounds resolvedBounds = new Bounds(bounds, null);
			result = resolvedBounds.getRectWithinParent(r.getBounds());
			assert result != null;
		} else if (shapeStyle != null) {
			// respect any defined size
			double x = result.getX();
			double y = result.getY();
			double width = result.getWidth();
			double height = result.getHeight();

			if (shapeStyle.size != null) {
				// Size is relative to the larger side; for a 20x10 parent, a size of 50% resolves
				// against 20, giving 10.
				double parentDim = Math.max(r.getWidth(), r.getHeight());
				double parentExtent = Math.max(extent.getWidth(), extent.getHeight());
				Double size = UnitConverter.convertLength(shapeStyle.size, parentDim, parentExtent);
				if (size == null) {
					throw new SpecException("size could not be parsed.", ErrorCode.SPEC_INVALID_LENGTH, shapeStyle.size.toString());
				}
				height = width = size;
			}
			// Width and height are applied after size, so they override it on their own axis.
			if (shapeStyle.width != null) {
				Double dimension = UnitConverter.convertLength(shapeStyle.width, r.getWidth(), extent.getWidth());
				if (dimension == null) {
					throw new SpecException("width could not be parsed.", ErrorCode.SPEC_INVALID_LENGTH, shapeStyle.width.toString());
				}
				width = dimension;
			}
			if (shapeStyle.height != null) {
				Double dimension = UnitConverter.convertLength(shapeStyle.height, r.getHeight(), extent.getHeight());
				if (dimension == null) {
					throw new SpecException("height could not be parsed.", ErrorCode.SPEC_INVALID_LENGTH, shapeStyle.height.toString());
				}
				height = dimension;
			}
			result = new Rect(x, y, width, height);
		}
		return result;
	}

	private static Shape makeGlyphPath(String polygon, StyleSpec style) {
		PolyGeom geom = PolyGeom.makePolyGeom(polygon);
		Shape result = new Path(geom.getX(), geom.getY(), geom.isClosed(), geom.getTypes());
		result.setSnap(StyleBuilder.getSnap(style));
		return result;
	}

	/**
	 * CustomGlyphBuilder.createGlyphs
	 * <p/>
	 * Builds the glyphs for the given shape specs, followed by their children.
	 * <p/>
	 * 
	 * @return
	 */

	protected final Shape[] createGlyphs(Rect rootRect, SymbolShapeSpec[] shapeSpecs, StyleSpec symbolStyleSpec) {
		
		if (shapeSpecs == null) return null;
		
		List<Shape> def = new ArrayList<Shape>();

		// Output is flat in order: each part, then its children, unless the part is a Schema that
		// already holds them.
		for (SymbolShapeSpec shapeSpec : shapeSpecs) {
			// set the bounds for the main glyph shape
			Rect shapeRect = CustomGlyphBuilder.makeSingleGlyphShapeBounds(rootRect, shapeSpec.style, shapeSpec.bounds, extent);

			// set the padding for the shape
			Insets p = null;
			if (shapeSpec.style != null) {
				// Padding is taken off the rect before children are built, so children lie inside
				// the padded area.
				p = Insets.makeForStylePadding(shapeSpec.style.padding, shapeRect.getExtent(), extent);
				shapeRect = p.insetRect(shapeRect);
			}

			// get the children glyphs for this shape
			Shape[] kids = createGlyphs(shapeRect, shapeSpec.shape, symbolStyleSpec);

			// get the new glyph
			Shape shapeResult = makeSingleGlyphShape(shapeSpec, shapeRect, kids, 3,symbolStyleSpec);
			// A null result from makeSingleGlyphShape is a group without children, which is skipped.
			if (shapeResult == null)
				continue;
			shapeResult.setInsets(p);

			def.add(shapeResult);
			// Add the kids
			if (shapeSpec.shape != null) {
				// The Schema built for a group already contains its children.
				if (shapeResult.getType() == ShapeType.schema) {
					// ok this was a schema - nothing more to do
				} else {
					for (Shape kid : kids) {
						kid.setContainingShape(shapeResult);
						def.add(kid);
					}
				}
			}

		}

		Shape[] shapeArray = new Shape[def.size()];
		return def.toArray(shapeArray);
	}

}
