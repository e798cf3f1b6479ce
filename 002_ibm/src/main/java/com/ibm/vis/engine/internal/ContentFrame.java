package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.layout.ContentLayout;
import com.ibm.vis.engine.internal.layout.NoLayout;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Length;
import com.ibm.vis.engine.internal.layout.length.Lengths;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for objects holding content.
 * This accepts any layout as defined by ContentLayout, as well as explicitly setting the bounds.
 * So positioning can be adjusted by changing which layout method is used.
 */
@Copyright("\r\n\r\n(C) Copyright Example Corp.\r\n\r\n")
public class ContentFrame {
	private static final String STROKE_ID_SUFFIX = "Stroke";
	private static final String OUTLINE_ID_SUFFIX = "Outline";
	private String id = ""; //$NON-NLS-1$
	private StyleSpec style = null;
	private Bounds specifiedBounds;
	/** child ContentFrame's organized into a group. */
	private final ArrayList<ContentFrame> contents = new ArrayList<ContentFrame>();
	/** how to layout the data */
	private ContentLayout layoutMethod = NoLayout.INSTANCE;
	/** the actual bounds after layout */ 
	private Rect bounds;

	private String strokeIDSuffix = STROKE_ID_SUFFIX;
	private String fillIDSuffix = OUTLINE_ID_SUFFIX;
	
	private boolean requiresBackgroundShape = false;

	private Dim overallBounds;

	/**
	 * Cached sizes are keyed only by the available width and height. Call this after anything that
	 * changes the content size, such as the style, layout or children, or stale sizes are
	 * returned.
	 */
	public void clearCachedSizes() {
		known.clear();
	}

	public final void setStyle(final StyleSpec style) {
		this.style = style;
	}
	
	public final void setLayout(final ContentLayout layoutMethod) {
		this.layoutMethod = layoutMethod;
	}

	public void setId(final String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}

	public final void setSpecifiedBounds(final Bounds bounds) {
		this.specifiedBounds = bounds;
	}
	
	public final Bounds getSpecifiedBounds() {
		return this.specifiedBounds;
	}

	public void add(final ContentFrame child) {
		assert (child != null);
		contents.add(child);
	}
	
	private final Map<List<Double>,SizeInfo> known = new HashMap<List<Double>,SizeInfo>();
	
	/**
	 * Get the size we would want to occupy, if it is available, but includes specified bounds. Size includes any padding. 
	 * @param width the available width
	 * @param height the available height
	 * @return the size information
	 */
	public final SizeInfo getSizeInfo(final Double width, final Double height) {
		
		// When both width and height are specified, they fix the preferred, minimum and maximum
		// size alike. Padding, content and snapping are then ignored.
		if ((specifiedBounds != null)
				&& (specifiedBounds.getValue("width") != null)  //$NON-NLS-1$
				&& (specifiedBounds.getValue("height") != null)) { //$NON-NLS-1$
			final Object w = specifiedBounds.getValue("width"); //$NON-NLS-1$
			final Object h = specifiedBounds.getValue("height"); //$NON-NLS-1$
			if((w != null) && (h != null)) {
				final Size fixedSize = new Size(Lengths.fromSpec(w), Lengths.fromSpec(h));
				return new SizeInfo(fixedSize,fixedSize,fixedSize);
			}
		}
		// Content is measured inside the padding, and padding is added back to the preferred and
		// maximum sizes but not to the minimum.
		final SizeInfo sizeInfo = getContentSizeInfo(getPaddedWidth(width), getPaddedHeight(height));
		final Size preferred = adjustSize(sizeInfo.getPreferred(),true);
		final Size minimum = adjustSize(sizeInfo.getMinimum(),false);
		final Size maximum = adjustSize(sizeInfo.getMaximum(),true);
		return new SizeInfo(preferred, minimum, maximum);
	}
	
	/**
	 * Get's the height of the content area of this frame, if we
	 * have padding on the style.
	 * @param height the outer height available to this frame
	 * @return the inner height after subtracting padding
	 */
	private Double getPaddedHeight(final Double height) {
		Double retval = height;
		if ((height != null) && this.style != null) {
			// Percentage padding resolves against the available height in both directions here.
			// The 100 used for the unused width only fills the rectangle and does not affect the
			// result.
			Dim d = new Dim(height,height);
			final Insets insets = Insets.makeForStylePadding(style.padding, d, d);
			Rect r = insets.insetRect(new Rect(0, 0, 100, height));
			retval = r.getHeight();
		}
		return retval;
	}
	
	/**
	 * Get's the width of the content area of this frame, if we
	 * have padding on the style.
	 * @param width the outer width available to this frame
	 * @return the inner width after subtracting padding
	 */
	private Double getPaddedWidth(final Double width) {
		Double retval = width;
		if ((width != null) && this.style != null) {
			// Percentage padding resolves against the available width in both directions here. The
			// 100 used for the unused height does not affect the result.
			Dim d = new Dim(width,width);
			final Insets insets = Insets.makeForStylePadding(style.padding, d, d);
			Rect r = insets.insetRect(new Rect(0, 0, width, 100));
			retval = r.getWidth();
		}
		return retval;
	}
	
	private Size adjustSize(Size size, boolean includePadding) {
		if (includePadding) {
			size = expandDim(size);
		}
		size = modifyWithBoundsSize(size);
		// Snapping rounds the size up, so a snapped frame is never smaller than its measured
		// content.
		if ((this.style != null) && (this.style.snap != null) && this.style.snap.booleanValue()) {
			size = Size.ceil(size);
		}
		return size;
	}

	/**
	 * get the size info for the content contained in this frame
	 * @param width the width this frame has available
	 * @param height the height this frame has available
	 * @return the SizeInfo for the stuff underneath this frame
	 */
	public SizeInfo getContentSizeInfo(final Double width, final Double height) {
		final double w = (width == null) ? (-1) : width.doubleValue();
		final double h = (height == null) ? (-1) : height.doubleValue();
		// Cache key holds both sizes as a pair, with null mapped to -1, so each width and height
		// pair has its own entry.
		final List<Double> d = Arrays.asList(w, h);
		SizeInfo si = known.get(d);
		if (si == null) {
			si = layoutMethod.getSizeInfo(this, width, height);
			// Only sizes with positive preferred width and height are cached, so a zero or
			// negative result is recomputed on the next call instead of being reused.
			if ((si.getPreferred().getHeight().resolve(100, 100) > 0)
					&& (si.getPreferred().getWidth().resolve(100, 100) > 0)) {
				known.put(d,si);
			}
		}
		return si;
	}
	
	/**
	 * Expand the size adding any padding
	 * @param size the size to expand
	 * @return null if size was null, otherwise a new size representing the old size plus padding
	 */
	private Size expandDim(Size size) {
		if ((size == null) || (style == null) || (style.padding == null)) {
			return size;
		}
		return (size.pad(style.padding));
	}
	
	/**
	 * Use the bounds from specifiedBounds instead of the actual size if they exist.
	 * Also, either or both dimensions may be non-finite
	 */
	protected Size modifyWithBoundsSize(
			final Size size
	) {
		Size retval = size;
		if (specifiedBounds != null) {
			Length w = size.getWidth();
			Length h = size.getHeight();
			final Object left = specifiedBounds.getValue("left");  //$NON-NLS-1$
			final Object right = specifiedBounds.getValue("right");  //$NON-NLS-1$
			final Object sp = specifiedBounds.getValue("width");  //$NON-NLS-1$
			final Object top = specifiedBounds.getValue("top");  //$NON-NLS-1$
			final Object bottom = specifiedBounds.getValue("bottom");  //$NON-NLS-1$
			final Object sp2 = specifiedBounds.getValue("height");  //$NON-NLS-1$
			// A left/right or top/bottom pair overrides width or height. If either value of a pair
			// is negative, the measured size is kept for that axis. useValues is reset for each
			// axis before it is read again.
			boolean useValues = true;
			if ((left != null) && (right != null)) {
				final Length r = Lengths.fromSpec(right);
				final Length l = Lengths.fromSpec(left);
				useValues = !(l.isNegative() || r.isNegative());
				if (useValues) {
					// Width is right minus left. For example, left 10 and right 110 give 100.
					w = Lengths.subtract(r, l);
				}
			} else if (sp != null) {
				w = Lengths.fromSpec(sp);
			}
			if ((top != null) && (bottom != null)) {
				final Length b = Lengths.fromSpec(bottom);
				final Length t = Lengths.fromSpec(top);
				useValues = !(b.isNegative() || t.isNegative());
				if (useValues) {
					h = Lengths.subtract(b, t);
				}
			} else if (sp2 != null) {
				h = Lengths.fromSpec(sp2);
			}
			retval = new Size(w,h);
		}
		return retval;
	}
	
	/**
	 * get the rendered extent of this frame, even when the specified bounds are non-finite.
	 * this is the size of this frame not the size of it's contents
	 * @return the extent of the content bounds, or null if the frame has not been laid out
	 */
	public final Dim getExtent() {
		// Before the first layout there are no bounds, so this returns null rather than calling
		// getContentBounds, which would fail on a null bounds.
		if (bounds == null) {
			return null;
		}
		final Rect contentBounds = this.getContentBounds();
		if (contentBounds == null) {
			return null;
		}
		return contentBounds.getExtent();
	}
	
	/**
	 * Layout according to the method that is set.
	 * @param itemBounds the bounds of this frame
	 * @param contentBounds the size passed on to the layout method
	 * @param overallbnds If this is part of a group or part of a scene, this is the bounds for the overall view window for the scene
	 */
	public void layoutWithBounds(final Rect itemBounds, final Dim contentBounds, final Dim overallbnds) {
		// The overall bounds and this frame's bounds are stored before the layout method runs, so
		// the layout can read them through this frame.
		this.overallBounds = overallbnds;
		this.bounds = itemBounds;
		layoutMethod.layout(this, contentBounds, overallbnds);
	}

	public final ArrayList<ContentFrame> getChildren() {
		return contents;
	}

	public final StyleSpec getStyle() {
		return style;
	}
	
	/**
	 * Get this frame's bounds.
	 * @return the bounds set by the last layout, or null if not laid out
	 */
	public Rect getBounds() {
		return this.bounds;
	}
	
	public Rect getContentBounds() {
		// The result is in the frame's local coordinates with the origin at 0,0. It requires
		// bounds to be set, so call it only after layoutWithBounds.
		Rect retval = new Rect(0, 0, bounds.getWidth(), bounds.getHeight());
		if (style != null) {
			final Dim d = bounds.getExtent();
			final Insets insets = Insets.makeForStylePadding(style.padding, d, d);
			retval = insets.insetRect(retval);
		}
		return retval;
	}
	
	public final void createShapesInScene(final List<SceneNode> scene) {
		final List<SceneNode> groups = createContent();
		final Rect p = this.getContentBounds();
		final Point pp = p.getTopLeft();
		final Rect frameBounds = getBounds();
		assert (frameBounds != null);
		final Point q = frameBounds.getTopLeft();
		// Children are built in local content coordinates. They are shifted first by the padding
		// offset and then by the frame position. Background shapes get only the frame position
		// because they cover the full bounds.
		for (SceneNode group : groups) {
			group.translate(pp.getX(), pp.getY());
			group.translate(q.getX(), q.getY());
		}
		final boolean isEmpty = groups.size() == 0;
		// Background and outline shapes are added only when there is at least one child shape.
		// They go into the scene before the children so the children are drawn on top of them.
		if (!isEmpty) {
			if (this.style != null) {
				
				final SceneNode backgroundShape = ItemBuilder.createFillShape(bounds, style, id+fillIDSuffix);
				backgroundShape.translate(q.getX(), q.getY());
				scene.add(backgroundShape);
				if (hasOutlineStroke()) {
					StyleSpec sp = this.style;
					// The outline carries no shadow unless the fill is transparent
					if ((this.style.effect != null) && (this.style.effect.shadow != null) && !StyleBuilder.hasTransparentFill(this.style)) {
						// The style is copied so that removing the shadow does not change this
						// frame's own style. If neither shadow nor glow remains, the effect is
						// dropped entirely.
						sp = (StyleSpec) this.style.copy();
						sp.effect.shadow = null;
						if (sp.effect.glow == null) {
							sp.effect = null;
						}
					}
					final SceneNode strokeShape = ItemBuilder.createOutlineShape(bounds, sp, id+strokeIDSuffix);
					strokeShape.translate(q.getX(), q.getY());
					scene.add(strokeShape);
				}
			} else if (requiresBackgroundShape) {
				final SceneNode backgroundShape = ItemBuilder.createBackgroundShape(bounds, style, id+fillIDSuffix);
				backgroundShape.translate(q.getX(), q.getY());
				scene.add(backgroundShape);
			}
		}

		scene.addAll(groups);			
	}

	/**
	 * A stroke width takes priority over the outline setting. A width that resolves to zero, a
	 * negative value or null means no outline, even if an outline is set.
	 */
	private boolean hasOutlineStroke() {
		boolean result = false;
		if (style!=null) {
			if (style.stroke != null && style.stroke.width != null) {
				Double width = UnitConverter.convertLength(style.stroke.width, null, null);
				return width != null && width > 0;
			} else if (style.outline != null) {
				result = true;
			}
		}
		return result;
	}

	protected List<SceneNode> createContent() {
		final ArrayList<SceneNode> retval = new ArrayList<SceneNode>();
		for (final ContentFrame child : contents) {
			final Rect bnds = child.getBounds();
			// Children that were never laid out, or that have no extent, produce no shapes.
			if ((bnds != null) && bnds.hasExtent()) {
				child.createShapesInScene(retval);
			}
		}
		return retval;
	}

	public void setBackgroundIdSuffixes(String strokeSuffix, String fillSuffix) {
		this.strokeIDSuffix = strokeSuffix;
		this.fillIDSuffix = fillSuffix;
	}

	public void setRequiresBackgroundShape(boolean usesUnsetStyle) {
		this.requiresBackgroundShape = usesUnsetStyle;
	}

	/** returns the bounds relative to this frame's local origin */
	public Rect getClipBounds() {
		// X and Y from content bounds, width and height from this.bounds
		final Rect contentBounds = this.getContentBounds();
		// The origin is moved back by the padding offset, so the clip covers the whole frame when
		// measured from the content origin.
		return new Rect(-contentBounds.getX(), -contentBounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	public Dim getOverallBounds() {
		return this.overallBounds;
	}

}
