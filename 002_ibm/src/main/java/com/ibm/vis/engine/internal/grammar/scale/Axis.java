/*
 * Lays out and draws one chart axis as scene nodes: the axis line, title, major and minor tick
 * marks or span boxes, tick labels, and the grid lines and bands behind the plot. The usual order
 * is: the constructor reads the AxisSpec and fixes label alignment and mark sizes;
 * initializeForBounds sizes the scale geometry and settles an "auto" or "between" x-axis method;
 * adjustLayout builds the tick list and computes tickHeight, the axis thickness across its length;
 * the Coordinates code shrinks the plot with modifyInnerCellSize and
 * computeExtraSpacingNeededForBounds; getBackgroundShapes and getForegroundShapes then draw. For
 * clustered charts an axis is repeated once per combination of its parent axes' ticks, held in
 * parents, axisDrawCount and tickInfo. Several methods read or change the other Axis objects of
 * the same Coordinates, such as their tickHeight, method and offset.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.PolarTransform;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.MultiPartText;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.internal.accessibility.AccessibilityValidation;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * One Axis serves one scale index of a Coordinates. Most drawing methods read ticks and tickInfo,
 * so adjustLayout (or getPreferredSize, which runs it on demand) must come before
 * getForegroundShapes, computeExtraSpacingNeededForBounds or getMaxTickLabelSize.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nSample Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2011, 2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Axis {
	/**
	 * Appended to the axis ID to name the title shape; with id "c", scale 1 and no opposite side
	 * the title ID is "cA1Title".
	 */
	public static final String AXIS_TITLE_SUFFIX = "Title";
	
	/**
	 * Plot extent that must still be free after subtracting tickHeight for tick labels to be kept;
	 * getReservedChartSpace drops it to 0 when the spec gives a preferred or minimum size.
	 */
	private static final double MIN_CHARTSPACE_PERMITTED = 40;
	
	/**
	 * Added to each minimum tick separation handed to the geometry, and taken off the per-tick
	 * width when resolveAutoTickMethod tests whether doubled (staggered) space is enough.
	 */
	private static final double TICK_LABEL_SAFETY_GAP =  0.5;
	
	public static final double TICK_LABEL_TO_MARK_SIZE_RATIO = 3.0;
	/**
	 * Values held in method. For an x axis, "auto" and "between" are replaced in
	 * resolveAutoTickMethod by "horizontal", "stagger" or "vertical", or kept with a -45 degree
	 * label rotation; y axes are forced to "horizontal" in calculateAxisHeight.
	 */
	public static final String TICK_METHOD_VERTICAL = "vertical";
	public static final String TICK_METHOD_HORIZONTAL = "horizontal";
	public static final String TICK_METHOD_STAGGER = "stagger";
	public static final String TICK_METHOD_BETWEEN = "between";
	public static final String TICK_METHOD_AUTO = "auto";

	/**
	 * Values of tickAs; "percentage" makes initializeTicks relabel every tick as a share of the
	 * scale's data maximum.
	 */
	public static final String TICK_AS_NORMAL = "normal";
	public static final String TICK_AS_PERCENTAGE = "percentage";

	/**
	 * Margin added to the title's length in getPreferredSize, only when the title has a non-zero
	 * size along the axis.
	 */
	public static final double AXIS_PREFERRED_SIZE_EXTRA = 2;

	//extra padding added to measured tick label extents
	private static final int TICK_FUDGE_PADDING = 3;
	
	/**
	 * Appended to percentage tick labels and to the width probe string built in
	 * setMinimumTickSeparation.
	 */
	public static final String PERCENTAGE_SYMBOL="%";
	
	/**
	 * Static, so shared by every Axis; reduceBoundsForOverlappingLabels sets it on each call and
	 * isTickLabelHeightReduced reports the outcome of the latest call from any axis.
	 */
	private static boolean tickLabelHeightReduced = false;
	
	/**
	 * used to check if StyleSpec contains only default styleSpec 
	 * and no useful properties.
	 */
	public static boolean isEmpty(final StyleSpec style) {
		// A null style is not "empty" here: callers treat null as "use defaults" and a present
		// style with no property set as "draw nothing", for example tickStyle hiding labels and
		// minorStyle hiding minor marks.
		return style != null
			&& style.align == null
			&& style.font == null
			&& style.fill == null
			&& style.outline == null
			&& style.effect == null
			&& style.image == null
			&& style.location == null
			&& style.stroke == null
			&& style.padding == null
			&& style.valign == null
			&& style.width == null
			&& style.height == null
			&& style.size == null
			&& style.angle == null
			&& style.snap == null;
	}
		
	final private Coordinates coordinates;
	final private VisContext context;
	/**
	 * Index into coordinates.scales; index 0 is never repositioned by modifyShape, and indices
	 * above 1 are the nested levels that get parents.
	 */
	final private int whichScale;
	/**
	 * 0 draws the axis as a y axis (left or right edge), 1 as an x axis (bottom or top), as used
	 * by isYAxis and isXAxis.
	 */
	final private int drawPosition;
	/**
	 * True when markStyle is absent or has some property, or when boxStyle has some property; an
	 * empty markStyle with no boxStyle gives false, which sets the tick mark size to 0.
	 */
	final private boolean areTickMarksDrawn;
	final private AxisSpec axisSpec;
	/**
	 * Starts at markStyle.size or fontHeight/3, is 0 with a box or with no marks, and is
	 * recomputed against the outer extent by adjustTickMarkSize for sizes ending in "%%".
	 */
	private double tickMarkSize;
	private double minorMarkSize;
	/**
	 * Gap between marks and labels: fontHeight/6 (2 for a 12-unit font), or 0 when tickStyle sets
	 * padding explicitly.
	 */
	final private double spacing;
	
	private final LabelProducer tickLabeler;
	private final LabelProducer titleLabeler;
	
	/**
	 * Null until initializeTicks runs; for a cluster of spans it is the concatenation of the
	 * spans' ticks with shared boundary ticks removed.
	 */
	private List<Tick> ticks;
	private List<Tick> minorTicks;
	
	/** indices of ticks where a new span starts without sharing its first tick with the previous span,
	 *  so the labels at these positions may overlap the previous ones */
	private List<Integer> potentialSpanOverlaps;

	/**
	 * Thickness of the axis perpendicular to its length (marks, spacing, labels, padding and
	 * title), rounded up in defineAxisLayout; other axes read it for offsets and inset
	 * calculations.
	 */
	private double tickHeight;
	/**
	 * Current layout method; may be replaced during layout by resolveAutoTickMethod,
	 * calculateAxisHeight and modifyParentAxesMethod, and restored from the spec by reset.
	 */
	private String method;
	private final ScaleGeometry geometry;

	private String tickAlign;
	private String tickVAlign;
	/**
	 * Set only when there are more than two scales: the outer scale indices 1..whichScale-1,
	 * innermost first; for scale 1 it is an empty array, and it stays null for charts with two or
	 * fewer scales.
	 */
	private int[] parents;
	
	/**
	 * Sum of the tickHeights of deeper nested axes on the same side, so each outer level is drawn
	 * beyond the inner ones; 0 for the level nearest the plot.
	 */
	private double offset;
	/**
	 * Number of times the axis is repeated, the product of the parent scales' tick counts; 1 for
	 * an unnested axis.
	 */
	private int axisDrawCount;
	/**
	 * Indexed [drawing][tick]; each entry carries the values and positions of the parent ticks
	 * followed by this axis's tick, used to place and tag marks and labels.
	 */
	private NestedTickInfo[][] tickInfo;
	
	/**
	 * Decided from the spec by setDrawTickLabels and then turned off in defineAxisLayout when
	 * there is too little room.
	 */
	private boolean drawTickLabels;
	private boolean drawOppositeSide = false; 
	private ArrayList<ScaleSpan> spans;

	/**
	 * A 0x0 value means "not measured"; calculateAxisHeight clears it so a later method change is
	 * measured again.
	 */
	private Dim maxTickLabelSizeCache;
	/**
	 * When set, a y axis in a non-cluster chart omits its first label and its last mark, which
	 * would collide with the other axis.
	 */
	private boolean isOverlappingTick;
	private boolean outsideTickLabels = false;

	final private String tickAs;//show ticks as normal values or percentage
	private boolean alignWithOtherAxis = false;
	/**
	 * Label rotation in radians, NaN when the spec gives no angle and no 45 degree rotation has
	 * been chosen.
	 */
	private double tickLabelAngle;
	/**
	 * NaN while the title height is only estimated; makeAxisTitle records the measured height once
	 * it has capped the title.
	 */
	private double titleActualSize;

	/**
	 * Used by makeBox when the box style gives no stroke width and the built rectangle has no
	 * stroke.
	 */
	private static final Stroke DEFAULT_BOX_STROKE = new Stroke(1.5, null, null, null, ColorUtil.getDefaultStrokeColor());
	
	/**
	 * whichScale is the index in the scales that corresponds to this axis,
	 * position is 0 for the y axis, 1 for the x axis
	 * opposite indicates which is opposite. For x axes this means top 
	 */
	public Axis(final int whichScale, final Coordinates coordinates, final AxisSpec axisSpec, 
			    final ArrayList<ScaleSpan> spans, final boolean opposite) {
		// Fields are filled in order because later steps read earlier ones: the label alignments
		// need drawOppositeSide, and the mark sizes need areTickMarksDrawn and the labeler's font.
		this.whichScale = whichScale;
		this.coordinates = coordinates;
		this.context = coordinates.visContext;
		// The Coordinates decide whether this scale is drawn as a y (0) or x (1) axis; it can
		// differ from whichScale when axes are transposed.
		this.drawPosition = coordinates.getDrawnPosition(whichScale);
		this.axisSpec = axisSpec;
		
		offset = 0;
		axisDrawCount = 1;
		// NaN marks "no rotation" and "title size not yet measured"; checks elsewhere use
		// Double.isNaN rather than comparing with 0.
		tickLabelAngle = Double.NaN;
		titleActualSize = Double.NaN;
		
		this.spans = spans;
		this.tickAs = axisSpec.tickAs;
		// A missing Boolean in the spec means false for both flags.
		this.alignWithOtherAxis = axisSpec.alignWithOtherAxis != null ? axisSpec.alignWithOtherAxis.booleanValue() : false;
		this.outsideTickLabels = axisSpec.outsideTickLabels == null ? false : axisSpec.outsideTickLabels.booleanValue();

		this.method = axisSpec.method;
		// Staggered and between layouts rely on straight axis geometry, so they are rejected up
		// front for polar coordinates.
		if (this.coordinates.containsPolar() && (TICK_METHOD_STAGGER.equals(method) || TICK_METHOD_BETWEEN.equals(method))) {
			throw new EngineException("Unsupported axis method for polar transform:" + method, ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null); //$NON-NLS-1$ 
		}
		
		//minor ticks can't be made for the between method
		if (TICK_METHOD_BETWEEN.equals(method) && axisSpec.minorStyle != null) {
			// Minor ticks sit between major tick positions, which the between method does not
			// mark, so the combination is refused.
			throw new SpecException("Minor Ticks are not support with 'between' Axis method.", ErrorCode.SPEC_INVALID_VALUE, null); //$NON-NLS-1$
		}

		// Cluster charts repeat the axis per parent tick, and grid bands are not supported in that
		// mode.
		if (this.coordinates.containsCluster() && this.axisSpec.gridBand != null) {
			throw new SpecException("GridBands are not supported for Cluster charts.", ErrorCode.SPEC_INVALID_VALUE, null); //$NON-NLS-1$
		}
		
		//Skip ticks with zero size
		this.areTickMarksDrawn = isStyleDefined(axisSpec.markStyle, true) || isStyleDefined(axisSpec.boxStyle, false);

		StyleSpec tickInfo= null;
		
		// A missing tickStyle gets a default StyleSpec so labels are drawn with theme defaults; an
		// empty tickStyle leaves tickInfo null, which disables labels and alignment overrides.
		if (axisSpec.tickStyle == null) {
			tickInfo = new StyleSpec();
		} else {
			//If tickStyle is empty, set tickInfo to be null
			//means don't draw tick labels
			if (!isEmpty(axisSpec.tickStyle)) {
				tickInfo = axisSpec.tickStyle;
			} else {
				tickInfo = null;
			}
		}

		// Must run after the spec is known and before drawTickLabels is read for the angle below.
		setDrawTickLabels();

		if (axisSpec.title == null) {
			titleLabeler = null;
		} else {
			if (this.axisSpec.titleStyle != null) {
				// The angle is cleared on the spec object itself, so the title labeler is built
				// without rotation; y-axis titles are rotated later by makeRotatedLabel.
				this.axisSpec.titleStyle.angle = null;
			}
			titleLabeler = LabelProducer.makeSimpleInside(coordinates.vis, this.axisSpec.titleStyle, null, null, null);
		}

		// The spec flag flips the default side instead of replacing it: default opposite true with
		// spec opposite true gives false; default false with spec true gives true.
		if (this.axisSpec.opposite != null) {
			final boolean aOpposite = this.axisSpec.opposite.booleanValue(); 
			this.drawOppositeSide = opposite ? !aOpposite : aOpposite;
		} else {
			this.drawOppositeSide = opposite;
		}
		
		// Only explicit alignments are kept in these fields; defaults go only into the labeler so
		// later code can tell whether the user set them.
		tickAlign = tickInfo==null ? null : tickInfo.align;
		tickVAlign = tickInfo==null ? null : tickInfo.valign;
		
		// Without a box, y-axis labels default to "end" on the left axis and "start" on the right,
		// so the text sits against the axis line; boxes centre labels.
		String tickAlignLabeler = tickAlign;
		if (tickAlignLabeler == null) {
			tickAlignLabeler = "middle"; //$NON-NLS-1$
			if (this.axisSpec.boxStyle == null) {
				if (isYAxis()) {
					tickAlignLabeler = drawOppositeSide ? "start" : "end"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		// The same rule across the axis: bottom x-axis labels default to valign "start" (top edge
		// next to the axis), top x-axis labels to "end".
		String tickVAlignLabeler = tickVAlign;
		if (tickVAlignLabeler == null) {
			tickVAlignLabeler = "middle"; //$NON-NLS-1$
			if (this.axisSpec.boxStyle == null) {
				if (isXAxis()) {
					tickVAlignLabeler = drawOppositeSide ? "end" : "start"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		tickLabeler = LabelProducer.makeSimpleInside(coordinates.vis, tickInfo, tickAlignLabeler, tickVAlignLabeler, null);
		
		if (drawTickLabels) {
			// The angle is read in degrees; % keeps the sign, so 405 becomes 45 and then about
			// 0.785 radians, and -45 becomes about -0.785.
			if (tickInfo != null && BasicFactory.isNumber(tickInfo.angle)) {
				//in radians
				tickLabelAngle = (((Number)tickInfo.angle).doubleValue()) % 360 * Math.PI / 180;
			}
		}
		
		// Font height drives the defaults: with a 12-unit font the major mark is 4, the minor mark
		// 2 and the spacing 2.
		final double fontHeight = tickLabeler.font.getHeight();
		tickMarkSize = getTickMarkSize(this.axisSpec, fontHeight, 0);
		// Must follow the major size, because a major size of 0 switches the minor size to the
		// fontHeight/6 default.
		minorMarkSize = getMinorTickMarkSize(this.axisSpec, fontHeight, tickMarkSize, 0);
		
		//Do not add spacing if padding is explicit
		spacing = tickInfo != null && tickInfo.padding != null ? 0 : fontHeight / 6;
		
		// Geometry starts unsized; initializeForBounds gives it the real extent later.
		this.geometry = ScaleGeometry.makeUnsized(isYAxis());
		tickHeight = 0;
		maxTickLabelSizeCache = new Dim(0,0);
		// Needs coordinates.scales, so it comes last.
		defineParents();
	}
	
	final public ScaleGeometry getGeometry() {
		return geometry;
	}
	final public String getTickAs() {
		return tickAs;
	}
	
	final public boolean isAlignWithOtherAxis() {
		return alignWithOtherAxis;
	}

	final public void setAlignWithOtherAxis(final boolean alignWithOtherAxis) {
		this.alignWithOtherAxis = alignWithOtherAxis;
	}
	
	public final List<Tick> getMinorTicks() {
		return minorTicks;
    }
	
	public void setOutsideTickLabels(final boolean outside) {
		this.outsideTickLabels = outside;
	}
	
	final public double getTickHeight() {
		return tickHeight;
	}
	final public double getSpacing() {
		return spacing;
	}
	final public int getDrawPosition() {
		return drawPosition;
	}
	final public int getAxisDrawCount() {
		return axisDrawCount;
	}
	public final Dim getFirstTickLabelSize() {
		if (ticks == null || ticks.size() == 0) {
			return new Dim(0,0);
		}
		// Measures only the first tick's label, or 0x0 before ticks exist or when there are none.
		return tickLabeler.calculateLabelSize(ticks.get(0).getContentClone());
	}
	public final String getMethod() {
		return method;
	}
	public final void setMethod(final String method) {
		this.method = method;
	}

	//polar only
	final public boolean isRadialYAxis() {
		// A radial y axis exists only in a polar chart with exactly two scales.
		return coordinates.containsPolar() && isYAxis() && coordinates.scales.length == 2;
	}
		
	final public Scale getScale() {
		return coordinates.scales[whichScale];
	}
	final public int getScaleIndex() {
		return whichScale;
	}
	final public boolean isVisible() {
		// A missing visible flag means visible.
		return getAxisSpec().visible == null || getAxisSpec().visible.booleanValue();
	}
	
	public final AxisSpec getAxisSpec(){
		return axisSpec;
	}
	
	final public boolean isDrawTicks() {
		return drawTickLabels;
	}

	final public void setSpans(final ArrayList<ScaleSpan> spans) {
		this.spans = spans;
	}

	final public ArrayList<ScaleSpan> getSpans() {
		return spans;
	}
	
	final public boolean isDrawOppositeSide() {
		return drawOppositeSide;
	}

	final public List<Tick> getTicks() {
		return ticks;
	}
	final public LabelProducer getTickLabeler() {
		return tickLabeler;
	}
	
	/**
	 * True only where rotation is supported and a non-horizontal angle is set; horizontal angles
	 * (0 or a multiple of PI) keep the ordinary x-axis layout.
	 */
	private boolean isRotatedXaxisLabel() {
		boolean result = false;
		if (isRotatedXAxisLabelSupported()) {
			if (!Double.isNaN(tickLabelAngle)) {
				result = !isHorizontalAngle();
			}
		}
		return result;
	}
	private boolean isRotatedXAxisLabelSupported() {
		boolean result = false;
		// Rotation is supported only on the first x scale of a plain chart: no cluster nesting, no
		// transposed axes and no span boxes.
		result = isXAxis() && whichScale == 1 && !coordinates.containsCluster() && !coordinates.transposesAxes() && getAxisSpec().boxStyle == null;
		return result;
	}
	
	private boolean isHorizontalAngle() {
		boolean result = false;
		if (!Double.isNaN(tickLabelAngle)) {
			// Exact comparison, so only angles that come out exactly as multiples of PI count as
			// horizontal.
			result = (Math.abs(tickLabelAngle % Math.PI) == 0);
		}
		return result;
	}
	private boolean isVerticalAngle() {
		boolean result = false;
		if (!Double.isNaN(tickLabelAngle)) {
			// Only exactly plus or minus PI/2 counts as vertical; other steep angles follow the
			// general rotated path.
			result = (Math.abs(tickLabelAngle) == Math.PI/2);
		}
		return result;		
	}
	private boolean isLeftRotation() {
		// Groups angles by the direction the rotated text leans; for example -45 degrees (-0.785)
		// is a left rotation on a bottom axis.
		boolean result = (tickLabelAngle < 0 && tickLabelAngle > -Math.PI/2) ||
				(tickLabelAngle < -Math.PI && tickLabelAngle > -1.5f*Math.PI) ||
				(tickLabelAngle > Math.PI/2 && tickLabelAngle < Math.PI) ||
				(tickLabelAngle > 1.5f*Math.PI && tickLabelAngle < 2*Math.PI);
		// Mirroring to the top side reverses which way the labels lean.
		if (drawOppositeSide) result = !result;
		return result;		
	}
	/**
	 * Re-run in defineAxisLayout so a previous "no room" decision can be overturned when space
	 * grows.
	 */
	private void setDrawTickLabels() {
		if (axisSpec.tickStyle == null) {
			drawTickLabels = true;
		} else {
			//Set drawTickLabels to false if tickStyle is empty
            if (!isEmpty(axisSpec.tickStyle)) {
                StyleSpec tickStyle = axisSpec.tickStyle;
                // A font size converted to zero or less hides the labels even though the style is
                // otherwise present.
                if ((tickStyle.font == null || tickStyle.font.size == null)) {
                    //Deliberate choice to let tick style have default spec
                    //to pick up font size from environment/theme/viewport
                    drawTickLabels = true;
                } else if (UnitConverter.convertLength(tickStyle.font.size, 10, 10) <= 0) {
                    drawTickLabels = false;
                } else {
                    drawTickLabels = true;
                }
            } else {
                drawTickLabels = false;
            }
		}
	}
	
	/**
	 * Static so it can be called before the instance fields are set; len is the extent for
	 * relative sizes, 0 at construction.
	 */
	protected static double getMinorTickMarkSize(final AxisSpec spec, final double fontHeight, final double tickMarkSize, final double len) {
		// A major size of 0 (no marks or a box) would make half of it 0, so a font-based size is
		// used instead.
		if (tickMarkSize == 0) {
			return fontHeight / 6.0; //default based on font height
		}
		// The default minor mark is half the major mark, for example 2 when the major mark is 4.
		return spec.minorStyle != null && spec.minorStyle.size != null
			? UnitConverter.convertLength(spec.minorStyle.size, tickMarkSize / 2, len)
			: tickMarkSize / 2;
	}
	
	/**
	 * Reads areTickMarksDrawn, so the constructor sets that field before calling this.
	 */
	double getTickMarkSize(final AxisSpec spec, final double fontHeight, final double len) {
		// With a box or no marks the labels start directly at the axis line, which also removes
		// the mark length from every layout sum.
		if (!areTickMarksDrawn || spec.boxStyle != null) {
			return 0; //no tick marks, start close to labels
		}
		// Default major length is a third of the font height, e.g. 4 for a 12-unit font.
		return spec.markStyle != null && spec.markStyle.size != null
			? UnitConverter.convertLength(spec.markStyle.size, fontHeight / 3.0, len)
			: fontHeight / 3.0; //default based on font height
	}

	/**
	 * return tick mark size, as originally declared or as a default
	 * in units
	 */
	final public double getInitializedTickMarkSize() {
		return tickMarkSize;
	}
	
	/**
	 * Only nested scales are moved: the shape is placed at its tickInfo position and then mapped
	 * by the Coordinates into the proper cell; the result can be null, which callers treat as "do
	 * not draw".
	 */
	protected Shape modifyShape(final Shape shape, final Dim dim, final int tickIndex, final int drawCountIndex) {
		if (shape == null || whichScale == 0) {
			return shape;
		}
		shape.setPosition(tickInfo[drawCountIndex][tickIndex].pos);
		// The mapped shape is cloned with its info so later ID and value changes do not touch the
		// shape the Coordinates returned.
		return copyShape(coordinates.modifyAxisTickOrLabel(shape, dim, whichScale, ticks.size()));
	}
	
	protected Shape copyShape(final Shape after) {
		if (after == null) {
			return after;
		}
		// Geometry is cloned and the remaining info copied separately, so the result is a full
		// independent copy.
		final Shape result = after.makeGeometryClone();
		result.copyInfoFrom(after);
		return result;
	}
	
	/**
	 * Moves an axis node to its place in the layout; inside-axis drawings already carry their
	 * final coordinates.
	 */
	public void defineLocationVisTransform(final SceneNode node, final Point location, final Dim dim) {
		if (coordinates.insideAxes) {
			node.intTranslate(location.getX(), location.getY());
			return;
		}
		// x-axis shapes are built with the axis line at y=0 and extend downward, so the node is
		// shifted by the plot height to sit under the plot.
		if (isXAxis()) {
			//axis ticks are drawn at 0,0
			//and used to set affine to upper left
			node.intTranslate(location.getX(), location.getY() + dim.getHeight());
		} else {
			node.intTranslate(location.getX(), location.getY());
		}
	}

	/**
	 * Shapes are collected into separate groups (axis line, title, major marks, minor marks,
	 * labels); the mark, minor and label groups are attached only if they end up with children.
	 */
	public CompositeSceneNode getForegroundShapes(final Dim dim, final String id) {

		// Axis IDs follow the pattern id + "A" + scale index + "O" for the opposite side; children
		// add "L", "Title", "M", "N" or "T" and an index suffix.
		final String oppositeLabel = drawOppositeSide ? "O" : "";
		final String ID = id + "A" + whichScale + oppositeLabel;
		
		final GroupSceneNode rootNode = SceneNodeFactory.createGroupNode(SceneNodeType.AXIS);

		// Repeated drawings place neighbouring cells' ticks side by side, so overlap thinning by
		// bounds is applied only when the axis is drawn more than once.
		boolean spanTicksAreValid = axisDrawCount > 1;
		//Marks are built together with the labels in this case, see below
		boolean spanTickLabelsAreValid = spanTicksAreValid && areTickMarksDrawn && drawTickLabels;
		
		// A box replaces ordinary marks; with a box, a label dropped for crowding also drops its
		// box.
		final boolean hasBox = axisSpec.boxStyle != null;
		double radius = 0;
		Point origin = null;

		// A missing lineStyle still draws the line with defaults; only an empty lineStyle
		// suppresses it.
		if (isStyleDefined(axisSpec.lineStyle, true)) {
			// Draw axis line, skipped for offset axes
			if (offset == 0) {
				final Shape line = makeAxisLine(dim);
				// In polar charts the line is a wedge; its outer radius and origin are passed to
				// the label builders to size radial labels.
				if (line.getGeom() instanceof Wedge) {
					final Wedge polar = (Wedge) line.getGeom();
					radius = polar.getR2();
					origin = polar.getOrigin();
				}
				line.setID(ID + "L"); //$NON-NLS-1$
				rootNode.addChild(line.createSceneNode());
			}
		}
		
		if (axisSpec.title != null) {
			// Draw axis title
			final Text text = makeAxisTitle(dim);
			if (text != null) {
				text.setID(ID + AXIS_TITLE_SUFFIX);
				// Accessibility data for the title is attached to the axis group when the context
				// asks for it.
				if(context.getGenerateAccessibility()){
					if(axisSpec.titleStyle != null){
						AccessibilityValidation.addAccessibility(rootNode, axisSpec.titleStyle.accessibility,false);
					}	
				}
				rootNode.addChild(text.createSceneNode());
			}
		}

		GroupSceneNode tickBagShape = null; 
		// When labels are drawn on a repeated axis, marks are built in the label loop instead, so
		// this loop handles the other cases.
		if (areTickMarksDrawn && !spanTickLabelsAreValid) {
			Rect lastMark = null;
			tickBagShape = SceneNodeFactory.createGroupNode(SceneNodeType.AXIS_MARK);
			// Draw axis tick marks
			for (int drawCountIndex = 0; drawCountIndex < axisDrawCount; drawCountIndex++) {
				// Every drawing iterates over the whole tick list; tickInfo supplies the
				// per-drawing position.
				for (int tickIndex = 0; tickIndex < ticks.size(); tickIndex++) {
					Shape mark = makeTickShape(tickIndex, dim, tickMarkSize, drawCountIndex, false);
					mark = modifyShape(mark, dim, tickIndex, drawCountIndex);
					//Skip marks that are too close to the previous one
					if (mark != null && spanTicksAreValid && lastMark != null) {
						Rect mbounds = mark.getBounds();
						if (boundsTooClose(mbounds, lastMark)) {
							mark = null;
						} else {
							lastMark = mbounds;
						}
					} else if (mark != null && spanTicksAreValid && lastMark == null) { //start tracking marks from the first non-null one
						lastMark = mark.getBounds();
						addMarkToGroup(ID, tickBagShape, drawCountIndex, tickIndex, mark);
					}				
					
					addMarkToGroup(ID, tickBagShape, drawCountIndex, tickIndex, mark);
				}
			}
		}

		// An aligned axis takes minor ticks from the spans of the axis it follows.
		final Axis alignAxis = getAxisAlignedTo();
		// Minor marks are drawn when the relevant minorStyle exists and this axis's own minorStyle
		// is not empty.
		final boolean drawAnyMinorTicksWithoutFilters = (alignAxis == null && axisSpec.minorStyle != null && !isEmpty(axisSpec.minorStyle)) || 
				(alignAxis != null && alignAxis.getAxisSpec().minorStyle != null && !isEmpty(axisSpec.minorStyle)); 
		
		GroupSceneNode minorMarkBag = null;
		if (drawAnyMinorTicksWithoutFilters) { 
			minorMarkBag = SceneNodeFactory.createGroupNode(SceneNodeType.AXIS_MINOR);
			
			if (alignAxis != null) {
				// Minor ticks are recomputed on every draw and stored in minorTicks for
				// makeTickShape and getMinorTicks.
				minorTicks = getScale().makeMinorTicksForSpans(alignAxis.getSpans()); 
			} else {
				minorTicks = getScale().makeMinorTicksForSpans(spans);
			}
			
			if (minorTicks != null) {
				//Draw axis minor tick marks
				for (int drawCountIndex = 0; drawCountIndex < axisDrawCount; drawCountIndex++) {
					for (int tickIndex = 0; tickIndex < minorTicks.size(); tickIndex++) {
						final Tick minorTick = minorTicks.get(tickIndex);
						Shape mark = makeTickShape(tickIndex, dim, minorMarkSize, drawCountIndex, true);
						// Minor marks take their nested-cell placement from tickInfo of major tick
						// 0 of the same drawing.
						mark = modifyShape(mark, dim, 0, drawCountIndex);
						if (mark != null) {
							// Suffix is "drawing_tick" on repeated axes, e.g. "2_3", else just the
							// index, giving IDs such as "cA1N2_3".
							final String idSuffix = axisDrawCount > 1 ? drawCountIndex + "_"  + tickIndex : "" + tickIndex;
							mark.setID(ID + "N" + idSuffix); 
							addAxisValue(mark, minorTick.value);
							minorMarkBag.addChild(mark.createSceneNode());
						}
					}
				}
			}
		}
		
		GroupSceneNode tickBag = null;
		// Labels are gathered per drawing into lists indexed like ticks, so later passes can look
		// up a label by tick position.
		if (drawTickLabels) {
			final List<List<Shape>> tickBags = new ArrayList<List<Shape>>(); //each indexed by drawCount 
			// The mark group is recreated here so marks built together with labels land in a fresh
			// group.
			if (spanTickLabelsAreValid) {
				tickBagShape = SceneNodeFactory.createGroupNode(SceneNodeType.AXIS_MARK);
			}
			Rect lastLabel = null;
			Rect lastMark = null;
			for (int drawCountIndex = 0; drawCountIndex < axisDrawCount; drawCountIndex++) {
				final List<Shape> labels = new ArrayList<Shape>();
				tickBags.add(labels);

				for (int tickIndex = 0; tickIndex < ticks.size(); tickIndex++) {

					// For categorical scales each label gets the fraction of the axis between its
					// neighbours; other scales pass 1.
					double percentage = 1;
					if (getScale().isCategorical()) {
						percentage = ticks.get(tickIndex).getAdjacentTickSpace(tickIndex, ticks);
					}
					// radius and origin are only used for inside-axis polar labels.
					Shape label = makeTickLabel(tickIndex, dim, percentage, drawCountIndex, radius, origin);
					// Built here only for repeated axes with labels, so mark and label can be
					// dropped together.
					Shape mark = spanTickLabelsAreValid ? modifyShape(makeTickShape(tickIndex, dim, tickMarkSize, drawCountIndex, false), dim, tickIndex, drawCountIndex) : null;

					// Compared with the last kept label; lastLabel is not updated when a label is
					// dropped.
					if (label != null && spanTicksAreValid && lastLabel != null && boundsTooClose(label.getBounds(), lastLabel)) {
						label = null;
						if (hasBox) {
							mark = null; //labels that are skipped lose their boxes too
						}
					}
					// A kept label gets its ID straight away; value and info are added in the
					// final pass.
					if (label != null) {
						final String idSuffix = axisDrawCount > 1 ? drawCountIndex + "_"  + tickIndex : "" + tickIndex;
						label.setID(ID + "T" + idSuffix);
						if (spanTicksAreValid) {
							lastLabel = label.getBounds(); //don't track nulls
						}
					}
					// Null entries are kept on purpose so each list index still equals the tick
					// index.
					labels.add(label);
					// Ordinary marks are thinned against the last kept mark; boxes are not thinned
					// here because they already follow their labels.
					if (mark != null && !hasBox) {
						if (lastMark == null) {
							lastMark = mark.getBounds();
						} else if (boundsTooClose(mark.getBounds(), lastMark)) {
							mark = null;
						} else {
							lastMark = mark.getBounds();
						}
					}
					if (mark != null) {
						addMarkToGroup(ID, tickBagShape, drawCountIndex, tickIndex, mark);
					}
				}
			}
			
			//remove span labels that are too close to the previous label
			if (potentialSpanOverlaps != null) {
				// Labels at the first tick of a span that did not share a tick with the previous
				// span may collide with the previous span's last label; such a label is dropped
				// when its bounds touch the previous label's bounds.
				for (Integer tickPos : potentialSpanOverlaps) {
					assert ticks.size() > tickPos;
					assert tickPos > 0;
					for (List<Shape> labels: tickBags) {
						// Skips positions outside a drawing's list and index 0, which has no
						// previous label.
						if (tickPos > (labels.size()-1) || tickPos <= 0) continue;
						Shape label = labels.get(tickPos);
						Shape previousLabel = labels.get(tickPos-1);
					    if (label != null && previousLabel != null && boundsTooClose(label.getBounds(), previousLabel.getBounds())) {
					    	labels.set(tickPos, null);
					    }
					}
				}					
			}
			
			// Final pass: only surviving labels get coordinate info, a value and a scene node, in
			// drawing then tick order.
			tickBag = SceneNodeFactory.createGroupNode(SceneNodeType.AXIS_LABEL);
			for (int drawCountIndex = 0; drawCountIndex < axisDrawCount; drawCountIndex++) {
				for (int tickIndex = 0; tickIndex < ticks.size(); tickIndex++) {
					final Shape label = tickBags.get(drawCountIndex).get(tickIndex);
					if (label != null) {
						addInfo(label, tickIndex, drawCountIndex);
						addAxisValue(label, ticks.get(tickIndex).value);
						tickBag.addChild(label.createSceneNode());
					}
				}
			}
			
			// Accessibility data from tickStyle is attached to the label group.
			if(context.getGenerateAccessibility()){
				//add accessibility to axes bag
				if (axisSpec.tickStyle != null) {
					AccessibilityValidation.addAccessibility(tickBag, axisSpec.tickStyle.accessibility,true);					
				}	
			}

			//compensate for radial overlap of the first and last label
			if (axisDrawCount == 1 && coordinates.containsPolar()) {
				final int size = tickBag.getChildrenCount();
				if (size >= 2){
					final Rect bounds0 = tickBag.getChild(0).getShape().getNodeBounds() ;
					final Rect boundsLast = tickBag.getChild(size-1).getShape().getNodeBounds() ;
					if (boundsTooClose(bounds0, boundsLast)) {
						tickBag.removeChildAt(size-1);
					}
				}
			}
		}
		
		// Empty groups are left out of the tree.
		if (tickBagShape != null && tickBagShape.getChildrenCount() > 0) {
			rootNode.addChild(tickBagShape);
		}
		if (minorMarkBag != null && minorMarkBag.getChildrenCount() > 0) {
			rootNode.addChild(minorMarkBag);
		}

		if (tickBag != null && tickBag.getChildrenCount() > 0) {
			rootNode.addChild(tickBag);
		}

		return rootNode;
	}
	
	/**
	 * Null marks are ignored, which lets callers pass marks that were dropped.
	 */
	private void addMarkToGroup(final String id,
			final GroupSceneNode tickBagGroup, int drawCountIndex, int tickIndex,
			Shape mark) {
		if (mark == null) return;
		final String idSuffix = axisDrawCount > 1 ? drawCountIndex +  "_" + tickIndex : "" + tickIndex;
		mark.setID(id + "M" + idSuffix);
		addInfo(mark, tickIndex, drawCountIndex);
		final SceneNode node = mark.createSceneNode();
		tickBagGroup.addChild(node);
	}

	/**
	 * a is widened by 1 on every side and the test counts touching as too close. Example: a at
	 * x=10 width 5 spans 9..16, b at x=16 width 4 spans 16..20; 16 > 16 is false, so the x ranges
	 * meet and the y ranges decide.
	 */
	private boolean boundsTooClose(final Rect a, final Rect b) {
		final double aStartX = a.getX()-1;
		final double aEndX = aStartX + a.getWidth()+2;
		final double bStartX = b.getX();
		final double bEndX = bStartX + b.getWidth();
		// Both axes must overlap (or touch) for the result to be true; separation on either axis
		// is enough to keep both shapes.
		if (!(aStartX > bEndX) && !(bStartX > aEndX)) {
			final double aStartY = a.getY()-1;
			final double aEndY = aStartY + a.getHeight()+2;
			final double bStartY = b.getY();
			final double bEndY = bStartY + b.getHeight();
			if (!(aStartY > bEndY) && !(bStartY > aEndY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When there are faceted drawings, all the combinations of all the tick values
	 * are needed for indexing into the data table and for making keys.
	 * This function makes those combos
	 */
	private void initializeTickInfo() {
		// The draw count is left unchanged during a viewport-only update; otherwise it is the
		// product of the parent tick counts, e.g. parents with 3 and 2 ticks give 6 drawings.
		if (parents != null && !context.isUpdateViewport()) {
			axisDrawCount = 1;
			for (int whichParent : parents) {
				final Scale parent = coordinates.scales[whichParent];
				if (parent != null && parent.getTicks() != null) {
					axisDrawCount *= parent.getTicks().size();
				}
			}
		}
		
		// Runs whether or not the count changed, because ticks may have changed.
		buildTickInfo();
	}

	/**
	 * Build the hierarchical tick information.
	 * This consists of the values and locations of the parent axes' ticks
	 * followed by a single tick of this axis.
	 */
	private void buildTickInfo() {
		// Allocates every drawing row even when only row 0 is filled below.
		tickInfo = new NestedTickInfo[axisDrawCount][];
		
		for (int i = 0; i < axisDrawCount; i++) {
			tickInfo[i] = new NestedTickInfo[ticks.size()];
		}
		
		// Unnested axis: a single row, with position {0, location} and lookup {0, value}, so the
		// layout matches the nested form with no parent entries.
		if (parents == null) {
			for (int i = 0; i < ticks.size(); i++) {
				final Tick aTick = ticks.get(i);
				final double[] tickValue = { aTick.value };
				final double[] tickPos = {0, aTick.location };
				final double[] lookup =  { 0, aTick.value };
				tickInfo[0][i] = new NestedTickInfo(tickValue, tickPos, lookup); 
			}
			return;
		}
		
		// Each drawing index is read as a mixed-radix number with the innermost parent as the
		// lowest digit. With parents [2,1], scale 2 having 2 ticks and scale 1 having 3, drawing 5
		// uses scale-2 tick 5%2=1, then 5/2=2 gives scale-1 tick 2%3=2.
		for (int drawCountIndex = 0; drawCountIndex < axisDrawCount; drawCountIndex++) {						
			for (int tickIndex = 0; tickIndex < ticks.size(); tickIndex++) {
				final double[] tickValue = new double[parents.length + 1];
				final double[] tickPos = new double[parents.length + 2];
				final double[] lookup = new double[parents.length + 2];
				// valueToUse is consumed digit by digit as the loop moves outward through the
				// parents.
				int valueToUse = drawCountIndex;
				for (int i = 0; i < parents.length; i++) {					 
					final Scale parent = coordinates.scales[parents[i]];
					final List<Tick> parentTicks = parent.getTicks();
					if (parentTicks != null && parentTicks.size() > 0) {
						// Parent entries are stored outermost first: the innermost parent goes to
						// the last parent slot, next to this axis's own tick.
						final Tick aTick = parentTicks.get(valueToUse % parentTicks.size());
						tickValue[parents.length - i - 1] = aTick.value;
						tickPos[parents.length - i] = aTick.location;
						lookup[parents.length - i] = aTick.value;
						// Integer division already truncates, so the floor does not change
						// non-negative values.
						valueToUse = (int)Math.floor((valueToUse / parentTicks.size()));
					}
				}
				final Tick tick = ticks.get(tickIndex);
				tickValue[parents.length] = tick.value;
				tickPos[parents.length + 1] = tick.location;
				lookup[parents.length + 1] = tick.value;
				tickInfo[drawCountIndex][tickIndex] = new NestedTickInfo(tickValue, tickPos, lookup);
			}
		}
		
	}

	public void setisOverlappingTick(final boolean bool){
		isOverlappingTick = bool;
	}
	
	/**
	 * Attaches the nested tick coordinates as the shape's value and names the data field it
	 * belongs to, recursing into multi-part text so each part carries the same info.
	 */
	protected void addInfo(final Shape shape, final int tickIndex, final int drawIndex) {
		shape.setValue(tickInfo[drawIndex][tickIndex].getCoords());
		
		//assume only 1 coord field per scale
		String assignedDataField = null;
		// A field ID is taken from the coordinates only when exactly one field is assigned to this
		// scale.
		if (coordinates.coordinateFieldIDs[whichScale] != null && coordinates.coordinateFieldIDs[whichScale].length > 0
				&& coordinates.coordinateFieldIDs[whichScale].length == 1) {
			assignedDataField = coordinates.coordinateFieldIDs[whichScale][0];
		}
		
		// Otherwise the data field of the first span is used, when spans exist and define one.
		if (assignedDataField != null) {
			shape.setField(assignedDataField);
		} else if (spans != null && spans.get(0) != null && spans.get(0).dataField != null) {
			shape.setField(spans.get(0).dataField.id);
		}
		
		// Multi-part labels are split into parts that are separate shapes and need the same info.
		if (shape instanceof MultiPartText) {
			Shape[] parts = ((MultiPartText)shape).getParts();
			for (Shape shape2 : parts) {
				addInfo(shape2, tickIndex, drawIndex);
			}
		}
	}
	
	/**
	 * Minor marks never pass through addInfo, so this is how they receive their tick value; labels
	 * keep the coordinate array addInfo already set, unless that was null.
	 */
	protected void addAxisValue(final Shape shape, final double value) {		
		if (shape.getValue() != null) return; //keep a value that has already been set
		shape.setValue(MathUtil.s4(value));
	}
	
	/**
	 * Grid shapes use the same ID prefix as the foreground, so grid and axis IDs share the axis
	 * part.
	 */
	public CompositeSceneNode getBackgroundShapes(final Dim dim, final String id) {
		final String oppositeLabel = drawOppositeSide ? "O" : "";
		final String ID = id + "A" + whichScale + oppositeLabel;

		GroupSceneNode rootNode = SceneNodeFactory.createGroupNode(SceneNodeType.AXIS_BACK);
		
		// Grid lines and bands are each built only when their style is present; bands go after
		// lines in the group.
		if (axisSpec.gridStyle != null) {
			final GridLineBuilder gridLineBuilder = new GridLineBuilder(coordinates, dim, this);
			gridLineBuilder.makeGridShapes(ID, rootNode);
		}
		
		if (axisSpec.gridBand != null) {
			GridBandBuilder builder = new GridBandBuilder(coordinates, dim, this);
			builder.makeGridShapes(ID, rootNode);
		}
				
		return rootNode;
	}

	/**
	 * Builds a closed polygon at a fixed radius through the given tick values, used for polar
	 * grids drawn with straight segments.
	 */
	protected Shape makeStraightPolarGridLine(final double[] value, final double radius, final Dim dim, final StyleSpec style){
		final List<Point> points = new ArrayList<Point>();
		final PolarTransform polarTransform = coordinates.getPolarTransform();
		double transformRadius[];
		transformRadius = new double[value.length];
		
		//first make the points
		for (int i = 0; i < value.length; i++) {
			transformRadius[i] = radius; 
			points.add(polarTransform.transformPointShape(new Point(value[i], transformRadius[i]), dim));	
		}                        
		// Repeating the first point closes the polygon.
		points.add(polarTransform.transformPointShape(new Point(value[0], transformRadius[0]), dim));

		//convert to array for ItemBuilder
		final double[] x = new double[points.size()];
		final double[] y = new double[points.size()];
		for (int i = 0; i < points.size(); i++) {
			x[i] = points.get(i).getX();
			y[i] = points.get(i).getY();
		}		

		// Points are converted to coordinate arrays because ItemBuilder takes x and y separately.
		return ItemBuilder.makeLineForPoints(x, y, style);
	}

	/**
	 * Shrinks the plot rectangle by tickHeight on this axis's side. Example: r at x=0, width 500,
	 * left y axis with tickHeight 40 becomes x=40, width 460; a right y axis keeps x and only
	 * loses width.
	 */
	public void modifyInnerCellSize(final Rect r, final boolean overlaps) {
		// Inside-axis drawings and overlapping axes take no space from the plot.
		if (coordinates.insideAxes) return;
		if (overlaps) return;
		
		// A left y axis moves the left edge; a top x axis moves the top edge; other sides only
		// lose extent.
		if (isYAxis()) {
			if (!drawOppositeSide) {
				r.setX(r.getX() + tickHeight);
			} 
			r.setWidth(r.getWidth() - tickHeight);
		} else {
			if (drawOppositeSide) {
				r.setY(r.getY() + tickHeight);
			}
			r.setHeight(r.getHeight() - tickHeight);
		}
	}

	/**
	 * Sizes the geometry from the bounds' extent, decides the x-axis method when it is auto or
	 * between, and then lets the scale pick ticks for that geometry.
	 */
	public void initializeForBounds(final Rect bounds) {
		// getBounds().getExtent() keeps only the size, so the bounds' position does not affect
		// tick density.
		this.coordinates.initializeGeometryForBounds(geometry, bounds.getBounds().getExtent()); //strip any offsets for this method 
		// The method must be resolved before giveSizeInfoToScale, because the minimum tick
		// separation depends on it.
		if (isXAxis() && (TICK_METHOD_AUTO.equals(method) || TICK_METHOD_BETWEEN.equals(method))) {
			final Dim boundExtent = bounds.getExtent();
			if (context.isGenerateAllTicks()) {
				// When all ticks are generated only the out-range part of the axis is visible,
				// e.g. width 400 with out-range span 0.5 leaves 200 for the method decision.
				final double widthForAutoScale = boundExtent.getWidth() * this.geometry.getOutRange().getRange();
				boundExtent.setWidth(widthForAutoScale);
			}
			resolveAutoTickMethod(boundExtent);
			giveSizeInfoToScale();
		}
		// Tick generation happens here; recalculateTickSeparation may run it again.
		this.getScale().initializeForDisplayableExtent(geometry);
		recalculateTickSeparation();
	}

	/** Initialize and verify scale and screen space can accommodate a tick*/
	public void adjustLayout(final Rect inner, final Rect outer) {
		// Ticks must exist before the axis thickness can be measured from their labels.
		initializeTicks();
		
		if (isYAxis()) {
			defineAxisLayout(inner, outer.getWidth());
		} else {
			defineAxisLayout(inner, outer.getHeight());
		}
	}

	/**
	 * Horizontal non-categorical x-axis labels need at least their widest label between ticks;
	 * when that is wider than the current minimum the minimum is raised and ticks are regenerated.
	 */
	private void recalculateTickSeparation()
	{
		//adjust the minimal label separation for non-categorical horizontal x axes
		if (!getScale().isCategorical() && isXAxis() && TICK_METHOD_HORIZONTAL.equals(method))
		{
			final Dim sizeWithTicks =  getScale().getTicksBasedMaxSize(tickLabeler.font, getScale().getTicks(), this.context);
			// Raising only, so an already larger separation is kept.
			if (sizeWithTicks.getWidth() > geometry.minimalTickSeparation)
			{
				geometry.minimalTickSeparation = sizeWithTicks.getWidth();
				getScale().initializeForDisplayableExtent(geometry);
			}
		}
	}


	/** checks whether a style is given and has content; defaultValue is used when it is missing */
	private static boolean isStyleDefined(final StyleSpec style, boolean defaultValue) {
		// Missing style yields the caller's default, an empty style yields false, anything else
		// true.
		if (style == null) return defaultValue;
		if (isEmpty(style)) {
			return false;
		}
		return true;
	}
	

	/**
	 * Extra room beyond the plot needed by labels overhanging its ends; only the first and last
	 * ticks can overhang, so only they are measured, and the result is rounded up to whole units.
	 */
	public Insets computeExtraSpacingNeededForBounds(final Rect inner) {
		Insets margin = Insets.NONE;
		if (this.ticks == null) {
			return margin;
		}
		final int last = ticks.size();
		if (last == 0) {
			return margin;
		}
		// Hidden labels need no extra room.
		if (drawTickLabels) {
			margin = computeExtraSpacingNeededForBoundsAtTick(0, margin, inner);
			if (last > 1) {
				margin = computeExtraSpacingNeededForBoundsAtTick(last - 1, margin, inner);
			}
		}
		// Rounded up so fractional overhangs still get a full unit.
		margin = new Insets(Math.ceil(margin.top), Math.ceil(margin.left), Math.ceil(margin.bottom), Math.ceil(margin.right));

		return margin;
	}
	
	/**
	 * margin carries results from an earlier call (the first tick) so the last tick's call only
	 * replaces the side it is about.
	 */
	private Insets computeExtraSpacingNeededForBoundsAtTick(final int index, final Insets margin, final Rect inner) {
		final Tick tick = ticks.get(index);
		//ticks outside the visible range need no extra space
		if (tick.location > 1 || tick.location < 0) return margin;
		
		// Returned unchanged when this tick does not overhang.
		Insets over = margin;
		
		// Fraction of the axis length between this tick and its neighbours, used as the space a
		// label may occupy.
		final double minimalTickSeparation = tick.getAdjacentTickSpace(index, ticks);
		// Index 0 with more than one tick is the start end of the axis; the last tick, or a single
		// tick, counts as the far end.
		final boolean rightSide = index <= 0 && ticks.size() != 1 ? false : true;
		// y axis: the far end is the top, checked against vertical half-label overhang; the start
		// end is the bottom.
		if (isYAxis()) {
			final double innerHeight = inner.getHeight();
			// Distance from the top of the plot to the tick; location 1 gives 0.
			final double vMargin = (1 - tick.location) * innerHeight;
			double thickness = tickLabeler.font.getHeight();
			// Label height is measured with the width left after marks, spacing and title, so
			// wrapped labels count their full height.
			final Dim tickDim = new Dim(tickHeight - tickMarkSize - spacing - getTitleSize(), innerHeight * minimalTickSeparation);
			final Text aText = ItemBuilder.makeText(tick.getContentClone(), 0, 0, tickAlign, tickVAlign, tickLabeler.font, null, null, tickDim, false, null, null, context.getTooltipsForTruncatedText()); 
			if (aText != null) {
				thickness = Math.max(aText.getHeight(), tickLabeler.font.getHeight());
			}
			
			// Top overhang example: innerHeight 300, location 1, label 12 high gives entry -6 and
			// a top inset of 7.
			if (rightSide) {
				final double entry = vMargin - thickness / 2;
				if (entry < 0) {
					over = new Insets(-entry + 1, margin.left, margin.bottom, margin.right);
				}
			} else {
				// Bottom overhang example: location 0 in a 300 plot with a 12-high label projects
				// to 306, so 6 units overhang.
				final double projectionSize = vMargin + thickness / 2;
				double entry = 0;
				if (projectionSize > innerHeight) {
					entry = projectionSize - innerHeight;
				}
				//the x axis already takes some of the space below
				final Axis xAxis = coordinates.getAxisForDimension(1);
				// The x axis below already takes tickHeight of space, so only overhang beyond that
				// is added.
				if (xAxis != null) {
					if (entry > xAxis.tickHeight) {
						entry -= xAxis.tickHeight;
					} else {
						entry = 0;
					}
				}
				over = new Insets(margin.top, margin.left, entry, margin.right);
			}
			
			// Space between the plot's left edge and the label: marks, spacing and title.
			final double extentWithMarks = tickMarkSize + spacing + getTitleSize();
			final Text bound = Text.createTextWithUnshapedValue(tick.getContent() != null && tick.getContent().getText() != null ? tick.getContent().getText() : "", 0, 0, tickLabeler.align, tickLabeler.valign, 
					tickLabeler.font, tickLabeler.style, null, null, tickLabeler.shapingInfo, null, context.getTooltipsForTruncatedText());
			// The label is fitted into the space left of the plot; if the fitted width plus marks,
			// spacing and title still exceeds inner.x, the difference becomes the left inset.
			final Text truncated = bound.fitInside(new Dim(inner.getX() - extentWithMarks, inner.getHeight())); 
			
			if (truncated != null) {
				final double leftEntry = truncated.getWidth() + extentWithMarks - inner.getX();
				if (leftEntry > 0) {
					over = new Insets(margin.top, leftEntry, margin.bottom, margin.right);
				}
			}
		} else {
			// x axis: positions are measured within the width remaining after the insets found so
			// far.
			final double totalWidth = inner.getWidth() - margin.left - margin.right;
			final double center = tick.location * totalWidth;
			final double minimalTickSeparationPixel = minimalTickSeparation * totalWidth;
			String tickAlignrule = tickLabeler.align;
			// around starts as the label's outer edge, assuming it fills half the neighbour space
			// on its outer side.
			double around =  rightSide ?  center + minimalTickSeparationPixel / 2 : center - minimalTickSeparationPixel / 2; 
			// Boxes reach beyond the span by their stroke insets.
			if (axisSpec.boxStyle != null) {
				final StyleSpec style = axisSpec.boxStyle;
				final Insets insets = Insets.makeForStyleStroke(style.stroke, style.outline, inner.getExtent(), inner.getExtent(), null);
				if (rightSide) {
					around = around + insets.right;
				} else {
					around = around - insets.left;
				}
			} else if (!isRotatedXaxisLabel()) {
				//thickness of label - horizontal length if no rotation or vertical if rotation
				double thickness = minimalTickSeparationPixel;
				// Vertical labels are as thick along the axis as their text is high; multi-line
				// text uses its measured height, plus the padding constant.
				if (TICK_METHOD_VERTICAL.equals(method)) {
					final double constraint = tickHeight - tickMarkSize - spacing - getTitleSize()
							-  tickLabeler.getPadding().getHorizontal();
					final Text labelSizeTestResult = tickLabeler.makeSimpleLabel(tick.getContentClone(), ShapeFactory2.CreateRect(0, 0, constraint, minimalTickSeparationPixel));
					if (labelSizeTestResult != null && ItemBuilder.isMultiLineText(tickLabeler.font, labelSizeTestResult, new Dim(constraint, minimalTickSeparationPixel)))
						thickness = labelSizeTestResult.getHeight() + TICK_FUDGE_PADDING;
					else
						thickness = (tickLabeler.font.getHeight() + TICK_FUDGE_PADDING);
					// With vertical text the along-axis placement follows the labeler's valign.
					tickAlignrule = tickLabeler.valign;
				} else  {
					// Staggered labels can use the space of two ticks because neighbours alternate
					// rows.
					if (TICK_METHOD_STAGGER.equals(method)) {
						thickness = minimalTickSeparationPixel * 2;
					}
					// Horizontal padding is included in the label width.
					final double labelSize = tickLabeler.calculateLabelSize(tick.getContent()).getWidth() +  tickLabeler.getPadding().getHorizontal();
					// Example: 100 units available and a 40-unit label gives thickness 43, so a
					// "middle" label overhangs by 21.5 from its centre instead of 50.
					if (labelSize < thickness * 0.75) { //short labels leave some whitespace to align from
						thickness = labelSize + TICK_FUDGE_PADDING;
					}
				}
				// Start or end alignment places the whole thickness on the outer side; "middle"
				// places half.
				around = rightSide ?  center + thickness : center - thickness;	
				if ("middle".equals(tickAlignrule)) {
					around = rightSide ?  center + thickness / 2 : center - thickness / 2;
				}
			} else {
				//rotated text
				final double height = tickLabeler.font.getHeight();
				// Rotated labels: the horizontal footprint is the smaller of what fits in the axis
				// thickness at this slope and the text width projected by the cosine.
				double thickness = minimalTickSeparationPixel;
				final Dim constraint = new Dim(tickHeight - tickMarkSize - spacing - getTitleSize(), totalWidth * minimalTickSeparation);
				final Text labelSizeTestResult = ItemBuilder.makeText(tick.getContentClone(), 0, 0, tickAlign, tickVAlign, 
						tickLabeler.font, null, null, constraint, false, null, null, context.getTooltipsForTruncatedText()); 
				// Absolute sine and cosine make the projections independent of rotation direction.
				final double absCos = Math.abs(MathUtil.r(Math.cos(tickLabelAngle)));
				final double absSin = Math.abs(MathUtil.r(Math.sin(tickLabelAngle)));
				double labelHeight = height;
				if (labelSizeTestResult != null) {
					labelHeight = Math.max(labelSizeTestResult.getHeight(), tickLabeler.font.getHeight());
					// A vertical angle keeps the full neighbour space as thickness, which avoids
					// dividing by a cosine of zero.
					if (!isVerticalAngle()) {
						thickness = Math.min(constraint.getHeight() * absCos / absSin, labelSizeTestResult.calculateTextWidth()
								* absCos );
					}
				}
				// The label's anchor depends on lean direction and alignment; a left-leaning
				// label's text extends toward the start of the axis, a right-leaning one toward
				// the end.
				if (isLeftRotation()) {
					if ("start".equals(tickAlignrule)) {
						around = rightSide ?  totalWidth - minimalTickSeparationPixel : -thickness ;
					} else if ("middle".equals(tickAlignrule)) {
						around = rightSide ?  totalWidth - minimalTickSeparationPixel / 2 : -thickness + minimalTickSeparationPixel / 2;
					} else if ("end".equals(tickAlignrule)) {
						around = rightSide ?  totalWidth : -thickness + minimalTickSeparationPixel;
					}	
				} else {//right rotation					
					// Right rotation mirrors the left case with the text reaching beyond the far
					// end.
					if ("start".equals(tickAlignrule)) {
						around = rightSide ?  thickness - minimalTickSeparationPixel + totalWidth : 0;
					} else if ("middle".equals(tickAlignrule)) {
						around = rightSide ?  thickness - minimalTickSeparationPixel / 2 + totalWidth : minimalTickSeparationPixel / 2;
					} else if ("end".equals(tickAlignrule)) {
						around = rightSide ?  thickness + totalWidth : minimalTickSeparationPixel;
					}	
				}
				//extra label length in rotation
				around = rightSide ? around + labelHeight * absCos : around - labelHeight * absCos;	
				//labels at both ends
				if ((index == 0 && tick.location == 0) || 
						(index == ticks.size() - 1 && tick.location == 1)) {
					// Ticks exactly at 0 or 1 have no neighbour beyond them, so half a neighbour
					// space is added on the outer side.
					around = rightSide ?  around + minimalTickSeparationPixel/ 2 : around - minimalTickSeparationPixel / 2;
				}
			}

			// Right overhang example: totalWidth 500 and around 520 give a right inset of 20.
			if (rightSide && around > totalWidth) {
				over = new Insets(margin.top, margin.left, margin.bottom, around - totalWidth);
			}
			// Reversed, transposed single-axis charts show the first label beyond the bounds; half
			// its size along the axis is compared with the tick location to find the left inset.
			if (rightSide && this.getScale().reverse) {
				//account for labels that display outside the bounds of the chart if scales are reversed
				final CoordinateTransform[] transforms = this.coordinates.getTransforms();
				// Applies only to a transposed chart with one axis drawn as an x axis.
				if (transforms != null && transforms.length > 0 && transforms[0].isTranspose()
						&& coordinates.axes.length == 1 && isXAxis()) {
					final Dim constraint = new Dim(tickHeight - tickMarkSize - spacing - getTitleSize(), totalWidth * minimalTickSeparation);
					final Text text = ItemBuilder.makeText(tick.getContentClone(), 0, 0, tickAlign, tickVAlign, 
							tickLabeler.font, null, null, constraint, false, null, null, context.getTooltipsForTruncatedText());
					double firstLabel = 0;
					if (text != null) {
						if (TICK_METHOD_VERTICAL.equals(method)) {
							firstLabel = text.getBounds().getHeight() / 2;
						} else {
							firstLabel = text.getBounds().getWidth() / 2;							
						}
					}
					// firstLabel is in drawing units while tick.location is a fraction of the
					// axis.
					if (firstLabel > tick.location) {
						over = new Insets(margin.top, firstLabel - tick.location, margin.bottom, margin.right);							
					}
				}
			}
			// Left overhang from the first tick; the y axis on that side already provides its
			// tickHeight.
			if (index == 0 && around < 0) {
				double converted = -around;
				// A parent y axis is looked up only when there are several axes or several grammar
				// elements.
				final int grammarCount = context.getParentVis().getCurrentSpec().grammar.length;
				// Otherwise the whole overhang becomes the left inset.
				Axis parentAxis = (coordinates.axes.length > 1 || grammarCount > 1) ? coordinates.getAxisForDimension(0) : null;
                //capture overlap with the base coordinates axis
				if (parentAxis != null) {
					// Example: 30 units of overhang next to a y axis 20 thick give an inset of 10;
					// with a 40-thick y axis the earlier left inset is kept.
					if (( -around  > parentAxis.tickHeight)) {
						converted = Math.abs((-around  - parentAxis.tickHeight));
					} else {
						converted = margin.left; //no need to move ticks
					}
				}
				over = new Insets(margin.top, converted, margin.bottom, margin.right);
			}				
		}
		return over;
	}

	/**
	 * Builds the axis line in axis-local coordinates, which defineLocationVisTransform later
	 * shifts into place.
	 */
	private Shape makeAxisLine(final Dim dim) {
		// Polar x axes with straight grid lines get a polygon through the y axis's tick angles at
		// radius 0 instead of a straight line.
		boolean circular = coordinates.isStraightPolarGridLine() && isXAxis();
		if (circular) {
			final double transRadius = 0.0;
			return makeStraightPolarGridLine(Tick.getTicksLocation(coordinates.axes[1].getTicks(), dim, false), transRadius, dim,  axisSpec.lineStyle);
		}
		
		Shape base = null;
		// y axis: vertical line at x=0, or at the plot width for the right side.
		if (drawPosition == 0) {
			double x = 0;
			double y = 0;
			double len = dim.getHeight();
			
			if (drawOppositeSide) x = dim.getWidth();
			// With all ticks generated only the out-range part is drawn: height 300 with out-range
			// from 0.2 spanning 0.6 gives y=60 and length 180.
			if (context.isGenerateAllTicks()) {
				len = len * this.geometry.getOutRange().getRange();
				y = dim.getHeight() * this.geometry.getOutRange().getMin();
			}
			
			base = ItemBuilder.makeLine(x, y, x, y + len, axisSpec.lineStyle);
		} else {
			double x = 0;
			double y = 0;
			double len = dim.getWidth();
			
			// x axis: horizontal line at y=0; the top side uses -height because x-axis shapes are
			// later shifted down by the plot height.
			if (drawOppositeSide) y = -dim.getHeight();
			if (context.isGenerateAllTicks()) {
				len = len * this.geometry.getOutRange().getRange();
				x = dim.getWidth() * this.geometry.getOutRange().getMin();
			}
			
			base = ItemBuilder.makeLine(x, y, x + len, y, axisSpec.lineStyle);
		}
		// Inside-axis charts map the line through the coordinates transform.
		if (coordinates.insideAxes) {
			base = coordinates.modifyShape(base, dim);
		}
		return base;
	}

	/**
	 * Make the label for the tick at tickIndex
	 */
	private Shape makeTickLabel(final int tickIndex, final Dim dim, final double minimalTickSeparation, final int drawedCount, final double radius, final Point origin) {
		// Builds one tick label: inside-axis labels follow a separate path, plain y axes are
		// placed here, and all others go to makeTickLabelXAxis.
		final Tick tick = ticks.get(tickIndex);
		final Dim labelSize = tickLabeler.calculateLabelSize(tick.getContent());
		if (!getScale().isCategorical()) {
			tickLabeler.isCategorical = false;
		}

		// Inside-axis labels use the wedge radius and origin passed from getForegroundShapes.
		if (coordinates.insideAxes) {
			return makeTickLabelInsideAxis(dim, radius, origin, tick, labelSize.getHeight());
		}		
		
		// Transposed charts draw y scales along the bottom, so they use the x-axis layout.
		if (isYAxis() && !coordinates.transposesAxes()) {	
			// Dropping the first label leaves the origin corner to the other axis.
			if (isOverlappingTick && !coordinates.containsCluster() && tickIndex == 0) return null;
			final double titleSize = getTitleSize();
			final double availableHeight = tickHeight - titleSize;
			// Distance from the top edge to the tick; with height 300, location 0.25 gives 225.
			final double end = (1 - tick.location) * dim.getHeight();
			double height = minimalTickSeparation * dim.getHeight();
			// Outside labels get at least their own height even if ticks are closer.
			if (outsideTickLabels) height = Math.max(labelSize.getHeight(), minimalTickSeparation * dim.getHeight()); 
			final double[] tickPos = getTickPerpendicularLocation(-tickMarkSize, axisSpec.markStyle, dim);
			// Right-side axes start past the plot width plus the label area, the mark position and
			// spacing.
			final double selectorsOffset = drawOppositeSide ? (dim.getWidth() + availableHeight + tickPos[0] + spacing) : 0;
			double yOffset = height / 2;
			// valign picks which edge of the label box sits on the tick: with height 30 and end
			// 225, "start" gives y=225, default "middle" 210, "end" 195.
			if ("start".equals(tickVAlign)) {
				yOffset = 0;
			} else if ("end".equals(tickVAlign)) {
				yOffset = height;
			}
			// Box starts availableHeight left of the axis and moves out by offset for nested
			// levels.
			final double xPos = -availableHeight + this.offset + selectorsOffset;
			final double yPos = end - yOffset;
			// With start-aligned marks of 4 and spacing 2, tickHeight 60 and no title gives a box
			// from -60 to -6, stopping short of the marks.
			final Shape bg = ShapeFactory2.CreateRect(xPos, yPos, availableHeight + tickPos[1] - spacing, height);
			
			// A null result from the coordinate mapping means this label is not drawn.
			final Shape modify = modifyShape(bg, dim, tickIndex, drawedCount); 
			if (modify == null) return null;
			return tickLabeler.makeSimpleLabel(tick.getContentClone(), modify);
		} else {
			return makeTickLabelXAxis(tickIndex, dim, drawedCount);
		}
	}
	/**
	 * Anchor for inside-axis labels: radial y axes put labels on the ray of the first x tick,
	 * others put them below the mark and spacing by one font height.
	 */
	Point getTickPosition(Dim dim, Tick tick, double fontHeight) {
		Point point = new Point(0,0);
		// With one axis the x axis is axes[0], otherwise axes[1].
		if (isRadialYAxis()) {
			Axis xAxis;
			if (coordinates.axes.length == 1) {
				xAxis = coordinates.axes[0];
			} else {
				xAxis = coordinates.axes[1];
			}
			
			point.setX(xAxis.ticks.get(0).location*dim.getWidth());
			point.setY((1 - tick.location) * dim.getHeight());
		} else {
			// Location is scaled by the width and the y offset is negative, so labels sit above
			// the local origin.
			point.setX(tick.location*dim.getWidth());
			point.setY(-tickMarkSize - spacing - fontHeight);
		}
		return point;
	}
	/**
	 * Builds an x-axis label inside a rectangle below (or above) the marks, handling stagger rows,
	 * outside labels, transposed axes, vertical text and rotation.
	 */
	private Text makeTickLabelXAxis(final int tickIndex, final Dim dim, final int drawedCount) {
		// Along-axis span of the label, the same one used for marks and boxes.
		Range parallelTickSpace = makeParallelSpanForTick(ticks, tickIndex, dim, drawedCount);
		// Mark start and end across the axis for the current alignment and side.
		double[] markPos = getTickPerpendicularLocation(tickMarkSize, axisSpec.markStyle, dim);
		
		//plot ticks top down
		double titleSize = getTitleSize();
		// Half the spacing is taken back from the title size to match the box height in makeBox.
		if (titleSize > 0) titleSize -= spacing / 2;
		// Uses the cached largest label size, so stagger rows all have the same height.
		final Dim labelSize = getMaxTickLabelSize(dim);
		final double height = labelSize.getHeight();
		double okBelow = tickMarkSize + spacing;
		double axisThickness = tickHeight - titleSize;
		double markLineOffset = -markPos[0];
		// For the top side the mark offset is moved past the plot, marks and label area so the
		// rectangle lands above the plot.
		if (drawOppositeSide) {
			markLineOffset = dim.getHeight() + okBelow + axisThickness + 2 * offset - markPos[1];
		}
		// Odd-indexed labels drop to a second row one label-height further out; even-indexed
		// labels lose that height from their row, so the two rows alternate.
		if (TICK_METHOD_STAGGER.equals(method) && !isRotatedXaxisLabel()) {
			if (tickIndex % 2 > 0) {
				okBelow = okBelow + height; //double skip for every 2nd
				if (drawOppositeSide) {
					markLineOffset += height;
				}
			} else{
				axisThickness -= height;	
				if (drawOppositeSide) {
					markLineOffset -= height;
				}
			}
			//shift parallelTickSpace half a tick width depending on the alignment
			final String align = tickLabeler.align;
			if ("start".equals(align)) {
				parallelTickSpace = parallelTickSpace.unionValue(parallelTickSpace.getMax() + parallelTickSpace.getRange());
			} else if ("end".equals(align)) {
				parallelTickSpace = parallelTickSpace.unionValue(parallelTickSpace.getMin() - parallelTickSpace.getRange());
			} else {
				assert("middle".equals(align));
				parallelTickSpace = parallelTickSpace.expand(parallelTickSpace.getRange() / 2);
			}
		}
		// Start of the label box along the axis.
		double modifiedStart = parallelTickSpace.getMin();
		double okBelowDouble = 0f;
		
		double labelTickSpace = 0f;
		
		// Outside labels get the largest of label width, label height and the available thickness,
		// and at least the tick span.
		if (outsideTickLabels) {
			final double rule = Math.max(labelSize.getWidth(), Math.max(labelSize.getHeight(), axisThickness - okBelow));
			okBelowDouble = Math.max(parallelTickSpace.getRange(), rule);
			//adjust the start so the labels are centered on the parallelTickSpace
			modifiedStart += (parallelTickSpace.getRange() - okBelowDouble) / 2;
			labelTickSpace = rule;
		} else {
			// Ordinary labels use exactly the tick span and the thickness below the marks.
			okBelowDouble = parallelTickSpace.getRange();
			labelTickSpace = axisThickness - okBelow;		
		}
		
		final Shape base;
		// Transposed nested x scales are drawn rotated, so their rectangle is built in scaled
		// coordinates.
		if (coordinates.transposesAxes() && whichScale > 0) {
			// Converts lengths across the axis into the rotated frame.
			final double multiplier = dim.getHeight() / dim.getWidth();
			
			// Mark alignment shifts the label box with the mark: "middle" by half a mark length,
			// "end" by a full length.
			final double markHSubOffset = axisSpec.markStyle != null && axisSpec.markStyle.align != null ?
					("middle".equals(axisSpec.markStyle.align)) ? -tickMarkSize / 2 : 
						("end".equals(axisSpec.markStyle.align)) ? -tickMarkSize : 0 : 0;
			// valign shifts the label along the transposed axis by half the span width.
			double labelVOffset = 0;
			if ("start".equals(tickVAlign)) {
				labelVOffset = okBelowDouble / 2;
			} else if ("end".equals(tickVAlign)) {
				labelVOffset = -okBelowDouble / 2;
			}
			
			// Below the plot by the mark, spacing and nesting offset, scaled to the rotated frame.
			final double horizontalLineOffset = dim.getHeight() + (okBelow + this.offset + markHSubOffset) * multiplier;
			// The opposite side is placed at the mirrored distance from the plot height.
			if (drawOppositeSide) {
				final double transposedAndFliped = dim.getHeight() - (dim.getWidth() + axisThickness + this.offset + markHSubOffset) * multiplier;
				base = ShapeFactory2.CreateRect(modifiedStart - labelVOffset, transposedAndFliped, okBelowDouble, labelTickSpace * multiplier);
			} else {
				base = ShapeFactory2.CreateRect(modifiedStart - labelVOffset, horizontalLineOffset, okBelowDouble, labelTickSpace * multiplier);
				
			}
		} else {
			// Example: tickHeight 40, no title, mark 4, spacing 2, start-aligned marks and no
			// offset give a box at y=6 with height 34.
			base = ShapeFactory2.CreateRect(parallelTickSpace.getMin(), okBelow + this.offset - markLineOffset, okBelowDouble, labelTickSpace);	
			
			// For rotated labels the box becomes the bounding box of the rotated field; vertical
			// angles keep the box as it is.
			if (isRotatedXaxisLabel() && !isVerticalAngle()){
				Dim rotatedSize = getRotateLabelExtent(okBelowDouble, labelTickSpace, tickLabelAngle);
				base.setWidth(rotatedSize.getWidth());
				base.setHeight(rotatedSize.getHeight());
			}
		}
		
		final Tick tick = ticks.get(tickIndex);
		
		Text text = null;
		// Vertical text is placed by moving the flipped box to where the coordinates put its
		// centre, keeping its size.
		if (TICK_METHOD_VERTICAL.equals(method) && !isRotatedXaxisLabel()) {
			//flip rect over 0
			base.setY(-base.getY());
			// Null from the coordinate mapping means the label is skipped.
			final Shape modify = modifyTickLabelPosition(tickIndex, dim, drawedCount, base);
			if (modify == null) return null;
			text = tickLabeler.makeSimpleRotatedLabel(tick.getContentClone(), modify);
		} else {		
			// The mapped shape decides only whether the label is drawn.
			final Shape modify = modifyShape(base, dim, tickIndex, drawedCount);
			if (modify == null) return null;
			// The label is built in the unmapped box.
			text = tickLabeler.makeSimpleLabel(tick.getContentClone(), base);
			Rect constraint = (Rect)base.getGeom();
			// Rotated labels are fitted to avoid overlapping neighbours and then moved to their
			// tick.
			if (isRotatedXaxisLabel() && text != null) {
				text = modifyRotatedTickLabel(text, tickIndex, dim, constraint, parallelTickSpace.getRange());
			} 
			// Upside-down labels (angle exactly plus or minus PI) are moved by one text height so
			// the chosen valign edge stays next to the axis.
			if ((tickLabelAngle == Math.PI || tickLabelAngle == -Math.PI) && text != null) {
				double fontHeight = text.getHeight();
				if ("start".equals(tickVAlign)) {
					text.updateTransform(Affine.makeTransform(0, fontHeight));
				} else if ("end".equals(tickVAlign)) {
					text.updateTransform(Affine.makeTransform(0, -fontHeight));					
				}
			}
		}
		
		return text;
	}

	/**
	 * Shrinks a rotated label when its rotated footprint would overlap neighbours, rebuilding it
	 * in the smaller box, then moves it to its tick.
	 */
	private Text modifyRotatedTickLabel(Text text, final int tickIndex, final Dim dim,
			Rect constraint, double parallelSpace) {
		Text tickLabel;
		final Tick tick = ticks.get(tickIndex);
		tickLabel = text;
		// Null means the label already fits and is kept as built.
		Rect tempConstraint = reduceBoundsForOverlappingLabels(tickLabel, constraint, tickLabelAngle, parallelSpace);
		if (tempConstraint != null) {
			TextContent content = tick.getContentClone();
			// The rotation transform is removed so the rebuilt label starts unrotated in the new
			// box.
			content.removeTransform();
			Shape temp = ShapeFactory2.CreateRect(tempConstraint.getX(), tempConstraint.getY(), tempConstraint.getWidth(), tempConstraint.getHeight());
			tickLabel = tickLabeler.makeSimpleLabel(content, temp);
		}
				
		if (tickLabel != null) {
			offsetRotatedTickLabel(tickLabel, tickIndex,  dim, constraint);
		}
		return tickLabel;
	}

	/**
	 * Static and usable without an axis; returns null when the label fits and sets the shared
	 * height-reduced flag either way.
	 */
	static protected Rect reduceBoundsForOverlappingLabels(Text text, Rect constraint, double angle, double parallelSpace) {
		double absSin = Math.abs(MathUtil.r(Math.sin(angle)));
		double absCos = Math.abs(MathUtil.r(Math.cos(angle)));
		double textHeight = text.getHeight();
		double textWidth = text.calculateTextWidth();
		double fontHeight = text.getFont().getHeight();
		Rect temp = null;
		// Shrinking is needed only when the parallel space projected by the sine is below the text
		// height and projected by the cosine is below the text width.
		if (parallelSpace * absSin < textHeight && parallelSpace * absCos < textWidth) {
			temp = new Rect(constraint.getX(), constraint.getY(), textWidth, textHeight);
			double intendedHeight = 0;
			boolean widthShouldTakeCare = false;
			//start by setting the evident shrink
			if (parallelSpace * absSin / textHeight > parallelSpace * absSin / textHeight) {
				temp.setWidth(parallelSpace * absCos * 0.8);
				widthShouldTakeCare = true;
			} else {
				intendedHeight= parallelSpace * absSin * 0.9;
				
				if (!isIntendedHeightTooSmall(intendedHeight, fontHeight)) {
					temp.setHeight(intendedHeight);			
				}
			}
			
			// If the rotated footprint (width times sine plus height times cosine) is taller than
			// the constraint, the side not already shrunk is cut to make it fit.
			if (temp.getWidth() * absSin + temp.getHeight() * absCos > constraint.getHeight()) {
				if (widthShouldTakeCare) {
					intendedHeight = (constraint.getHeight() - temp.getWidth() * absSin) / absCos;
					if (!isIntendedHeightTooSmall(intendedHeight, fontHeight)) {
						temp.setHeight(intendedHeight);			
					}
				} else {
					temp.setWidth((constraint.getHeight() - temp.getHeight() * absCos) / absSin);						
				}					
			}
			
			// Rotating a unit square gives the scale from unrotated to rotated bounds; at 45
			// degrees each side grows to about 1.414, so the box is divided by that.
			Affine rotation = Affine.makeRotation(angle, 0f, 0f);
			Rect transform = Shape.transformBounds(new Rect(0,0,1,1), rotation);
				
			// Heights below one font line are never applied, so the text keeps at least one line.
			intendedHeight = temp.getHeight() / transform.getHeight();
			if (!isIntendedHeightTooSmall(intendedHeight, fontHeight)) {
				temp.setHeight(intendedHeight);
			}
			temp.setWidth(temp.getWidth() / transform.getWidth());
			// Records whether the label ended up shorter than its text.
			tickLabelHeightReduced = temp.getHeight() < textHeight ? true : false;
		} else {
			//reset back to the initial value
			tickLabelHeightReduced = false;
		}
		return temp;
	}

	/**
	 * Translates a rotated label so its anchor (start, middle or end of the text) lands at its
	 * tick below the marks, with extra corrections for multi-line text, the top side, angles past
	 * PI and vertical angles.
	 */
	private void offsetRotatedTickLabel(Text tickLabel, final int tickIndex, Dim dim, Rect constraint) {
		double offsetX = 0, offsetY = 0;
		// Distance from the axis line to the label: mark, spacing and the labeler's top padding.
		final double rotateVOffset = tickMarkSize + spacing + tickLabeler.getPadding().top;
		
		final double cos = MathUtil.r(Math.cos(tickLabelAngle));
		final double sin = MathUtil.r(Math.sin(tickLabelAngle));
		
		final double width = tickLabel.calculateTextWidth();
		final Tick tick = ticks.get(tickIndex);
		// Neighbour distance in drawing units, used to shift start or end anchored labels half a
		// tick sideways.
		final double distanceBetweenRotateLabels = tick.getAdjacentTickSpace(tickIndex, ticks) * dim.getWidth();
		// Positive angles, or negative angles on the top side, lean one way; offsets subtract the
		// label's current point so the result is absolute.
		if ((tickLabelAngle > 0) || (tickLabelAngle < 0 && drawOppositeSide)) {
			if ("start".equals(tickAlign)) {
				offsetY = -tickLabel.getPoint().getY() + rotateVOffset;					
			} else if ("middle".equals(tickAlign)) {
				offsetX = -tickLabel.getPoint().getX() + width * cos / 2 + tick.location * dim.getWidth();					
				offsetY = -tickLabel.getPoint().getY() + width / 2 * sin + rotateVOffset;					
			} else if ("end".equals(tickAlign)) {
				offsetX = -tickLabel.getPoint().getX() + width * cos + tick.location * dim.getWidth() + distanceBetweenRotateLabels / 2;
				offsetY = -tickLabel.getPoint().getY() + width * sin + rotateVOffset;
			}
		} else if (tickLabelAngle < 0 || (tickLabelAngle > 0 && drawOppositeSide)) {
			// Mirror case: the text extends back from the anchor, so width terms have the opposite
			// sign.
			if ("start".equals(tickAlign)) {
				offsetX = -tickLabel.getPoint().getX() - width * cos + tick.location * dim.getWidth() - distanceBetweenRotateLabels / 2;
				offsetY = -tickLabel.getPoint().getY() - width * sin + rotateVOffset;
			} else if ("middle".equals(tickAlign)) {
				offsetX = -tickLabel.getPoint().getX() - width * cos / 2 + tick.location * dim.getWidth();
				offsetY = -tickLabel.getPoint().getY() - width / 2 * sin + rotateVOffset;
			} else if ("end".equals(tickAlign)) {
				offsetX = -tickLabel.getPoint().getX() + tick.location * dim.getWidth() + distanceBetweenRotateLabels / 2;
				offsetY = -tickLabel.getPoint().getY() + rotateVOffset;
			}
		}
		// Multi-line labels get an extra shift so the chosen line stays next to the axis.
		if (tickLabel.getNumLines() > 1) {
			final double[] offset = getOffsetForMultiLIneLabel(tickLabel);
			offsetX += offset[0];
			offsetY += offset[1];
		}
		
		//for secondary x-axis or negative rotation
		if (drawOppositeSide) {
			// Top side: the label moves above the plot by the plot height and twice the
			// mark-to-label distance.
			offsetY -= dim.getHeight() + 2 * rotateVOffset;
			if ((tickLabelAngle > 0 && tickLabelAngle < Math.PI) || 
					(tickLabelAngle < -Math.PI && tickLabelAngle > - 2*Math.PI)) {
				offsetY -= (width * sin);
				offsetX -= (width * cos);
			}
		} else {
			//primary axis
			if (tickLabelAngle > Math.PI && tickLabelAngle < 2 * Math.PI) {
				// Angles between PI and 2PI point the text back over the anchor, so the full text
				// length is taken off.
				offsetY -= (width * sin);
				offsetX -= (width * cos);
			} else if (tickLabelAngle < -Math.PI && tickLabelAngle > -2*Math.PI) {
				offsetY += (width * sin);
				offsetX += (width * cos);						
			}
		}

		// Vertical angles get an extra correction from the labeler for the rotated box size.
		if (isVerticalAngle()) {
			Point offset = tickLabeler.getOffsetForLabelAngle(tickLabel, tickLabelAngle, tickLabeler.getLocation(),
					tickLabeler.align, tickLabeler.valign, getRotatedTickLabelSize(new Dim(constraint.getWidth(),constraint.getHeight())));
			offsetX -= offset.getX();
			offsetY -= offset.getY();		
		}
		
		// No transform is added when no offset is needed.
		if (offsetX != 0 || offsetY != 0) {
			tickLabel.updateTransform(Affine.makeTransform(offsetX, offsetY));
		}
	}

	/**
	 * Assumes a MultiPartText; returns the x and y shift that keeps the first or last line next to
	 * the axis depending on valign and angle quadrant.
	 */
	private double[] getOffsetForMultiLIneLabel(Text tickLabel) {
		MultiPartText multiLineText = (MultiPartText)tickLabel;
		double firstHeight = multiLineText.getLines().get(0).getHeight();
		double lastHeight = multiLineText.getLines().get(multiLineText.getNumLines() - 1).getHeight();
		double offsetX = 0, offsetY = 0;
		double absCos = Math.abs(MathUtil.r(Math.cos(tickLabelAngle)));
		double absSin = Math.abs(MathUtil.r(Math.sin(tickLabelAngle)));
		double height = tickLabel.getHeight();
		double[] offset = new double[2];
		
		// On the top side the roles of start and end are swapped because the axis is mirrored.
		String vertAlign = tickVAlign;
		// The swap applies only to explicit start and end; middle is symmetric.
		if ("end".equals(tickVAlign) && drawOppositeSide) {
			vertAlign = "start";
		} else if ("start".equals(tickVAlign) && drawOppositeSide) {
			vertAlign = "end";
		}
		// "end" shifts by the whole height across the axis and by the lines after the first one
		// along it, in the quadrants where lines stack away from the axis.
		if ("end".equals(vertAlign)) {
			if ((tickLabelAngle < 0 && tickLabelAngle > -Math.PI/2) ||
					(tickLabelAngle > 3*Math.PI/2 && tickLabelAngle < 2*Math.PI)) {
				offsetY += height * absCos;
				offsetX += (height - firstHeight) * absSin;
			} else if ((tickLabelAngle < -3*Math.PI/2 && tickLabelAngle > -2*Math.PI) ||
					(tickLabelAngle > 0 && tickLabelAngle < Math.PI/2)) {
				offsetY += height * absCos;
				offsetX -= (height - firstHeight) * absSin;
			}
		} else if ("middle".equals(vertAlign)) {
			// "middle" moves half as far, using the first line for one lean direction and the last
			// line for the other.
			offsetY += height * absCos / 2;
			if ((tickLabelAngle < 0 && tickLabelAngle > -Math.PI/2) ||
					(tickLabelAngle > 3*Math.PI/2 && tickLabelAngle < 2*Math.PI)) {
				offsetX += (height - firstHeight) * absSin / 2;
			} else if ((tickLabelAngle < -3*Math.PI/2 && tickLabelAngle > -2*Math.PI) ||
					(tickLabelAngle > 0 && tickLabelAngle < Math.PI/2)) {
				offsetX -= (height - firstHeight) * absSin / 2;
			} else if ((tickLabelAngle < -Math.PI && tickLabelAngle > -3*Math.PI/2) ||
					(tickLabelAngle > Math.PI/2 && tickLabelAngle < Math.PI)) {
				offsetX += (height - lastHeight) * absSin / 2;
			} else if ((tickLabelAngle < -Math.PI/2 && tickLabelAngle > -Math.PI) ||
					(tickLabelAngle > Math.PI && tickLabelAngle < 3*Math.PI/2)) {
				offsetX -= (height - lastHeight) * absSin / 2;
			}
		} else if ("start".equals(vertAlign)) {
			// "start" handles the quadrants past PI/2, where the last line is the one next to the
			// axis.
			if ((tickLabelAngle > Math.PI/2 && tickLabelAngle < Math.PI) ||
					(tickLabelAngle < -Math.PI && tickLabelAngle > -3*Math.PI/2)) {
				offsetY += height * absCos;
				offsetX += (height - lastHeight) * absSin;
			} else if ((tickLabelAngle > Math.PI && tickLabelAngle < 3*Math.PI/2) ||
					(tickLabelAngle < -Math.PI/2 && tickLabelAngle > -Math.PI)) {
				offsetY += height * absCos;
				offsetX -= (height - lastHeight) * absSin;
			}
		}

		// The top side negates both shifts, matching the mirrored layout.
		offset[0] = drawOppositeSide ? -offsetX : offsetX;
		offset[1] = drawOppositeSide ? -offsetY : offsetY;
		return offset;
	}

	/**
	 * Moves a label box by the same displacement the coordinate mapping applies to its centre,
	 * keeping size and orientation, which a full mapping of the rectangle would not.
	 */
	private Shape modifyTickLabelPosition(final int tickIndex, final Dim dim, final int drawedCount, final Shape base) {
		
		// The centre is mapped as a zero-size rectangle so only its displacement is learned.
		final Point copy = base.getCenter();
		
		//use this as an offset
		final Shape modifiedBase = modifyShape(ShapeFactory2.CreateRect(copy.getX(), copy.getY(), 0, 0), dim, tickIndex, drawedCount);		
		if (modifiedBase == null) return null;
		
		// Example: a centre at (50,-20) mapped to (250,-20) moves the box 200 along x.
		final double deltaX = modifiedBase.getX() - copy.getX();
		final double deltaY = modifiedBase.getY() - copy.getY();

		base.setX(base.getX() + deltaX);
		base.setY(base.getY() + deltaY);
		
		return base;
	}

	/**
	 * Builds the title in the strip at the outer edge of the axis thickness; y-axis titles are
	 * rotated.
	 */
	private Text makeAxisTitle(final Dim dim) {
		//constrain to the axis size
		double titleSize = getTitleSize();
		// If the title is larger than the room outside marks and spacing, it is clamped to that
		// room and aligned to the outer edge; titleActualSize becomes 0 so the measured height is
		// recorded below.
		if (titleSize > tickHeight - tickMarkSize - spacing) {
			titleLabeler.valign = drawOppositeSide ? "start" : "end";			
			titleSize = tickHeight - tickMarkSize - spacing;
			titleActualSize = 0;
		}
		// Inside-axis charts have no title, though the size cap above still runs.
		if (coordinates.insideAxes) {
			return null;
		}
		if (titleLabeler == null) {
			return null;
		}
		// y title: a strip tickHeight left of the axis plus nesting offset, as tall as the plot;
		// the right side is mirrored past the plot.
		if (isYAxis()) {
			// Right-side titles sit at the far edge: plot width plus twice tickHeight minus the
			// title strip.
			final double xDisplace = drawOppositeSide ? (dim.getWidth() + 2*tickHeight - titleSize): 0;
			final Shape base = ShapeFactory2.CreateRect(-tickHeight - offset + xDisplace, 0, titleSize, dim.getHeight());
			final Text text = titleLabeler.makeRotatedLabel(titleLabeler.makeTextContent(axisSpec.title, -1), base);
			if (text != null && !Double.isNaN(titleActualSize)) {
				titleActualSize = text.getHeight();
			}
			return text;
		} else {
			// x title: a strip at the bottom of the axis thickness, the top side mirrored above
			// the plot.
			final double yDisplace = drawOppositeSide ? (dim.getHeight() + 2*tickHeight - titleSize): 0;
			final Shape base = ShapeFactory2.CreateRect(
					0, tickHeight - titleSize - yDisplace, 
					dim.getWidth(), titleSize + 2 * offset);
			final Text text = titleLabeler.makeLabel(axisSpec.title, base);
			if (text != null && !Double.isNaN(titleActualSize)) {
				titleActualSize = text.getHeight();
			}
			return text;
		}
	}

	/**
   	 * Make whatever tick shape should be drawn: 
   	 * normal tick lines or boxes showing the span
   	 */
	private Shape makeTickShape(final int tickIndex, final Dim dim, final double tickMarkSize, final int drawedCount, boolean isMinor) {
		// Boxes use their own style, so the mark style is passed as null in that case.
		final StyleSpec style = axisSpec.boxStyle != null ? null : isMinor ? axisSpec.minorStyle : axisSpec.markStyle;

		// Minor and major marks share this code; isMinor picks the list the index refers to.
		final List<Tick> ticksList = isMinor ? minorTicks : ticks; 
		
		final Tick tick = ticksList.get(tickIndex);
		
		// Inside-axis marks are wide rectangles of a quarter of the width and twice the
		// mark-plus-font height, mapped by the coordinates.
		if (coordinates.insideAxes) {
			double xBase = tick.location * dim.getWidth();
			double tickThickness = dim.getWidth() / 4;
			double tickHeight = tickMarkSize + tickLabeler.font.getHeight();
			tickHeight = tickHeight * 2;
			Shape line = ItemBuilder.makeRectangle(xBase - tickThickness / 2, -tickHeight, tickThickness, tickHeight, style);
			return coordinates.modifyShape(line, dim);			
		}
		
		
		// Plain y axes draw horizontal marks; transposed y scales fall through to the x-axis code.
		if (isYAxis() && !coordinates.transposesAxes()) {
			// Dropping the last mark goes with dropping the first label for overlapping axes.
			if (this.isOverlappingTick && !coordinates.containsCluster() && tickIndex == ticks.size() -1) return null;
			// A box covers the tick's span across the full axis thickness.
			if (axisSpec.boxStyle != null) {
				final Range row = makeParallelSpanForTick(ticksList, tickIndex, dim, drawedCount);
				return makeBox(row, dim, axisSpec.boxStyle);
			}
			//each drawing of a nested axis gets an equal share of the height
			double distanceStart = dim.getHeight();
			// Example: height 300 repeated 3 times gives 100 per drawing; tick location 0.25 in
			// drawing 1 sits at (1-0.25+1)*100 = 175, while an unnested axis puts it at 225.
			if (parents != null && parents.length != 0) {
				distanceStart = dim.getHeight() / axisDrawCount;
			}
			
			final double end =  (1 - tick.location + drawedCount) * distanceStart;
			// The negative length points the marks left of the axis.
			double[] xy = getTickPerpendicularLocation(-tickMarkSize, style, dim);
			// Right-side marks sit at the plot width.
			final double symmetricDisplace = drawOppositeSide ? dim.getWidth() : 0; //y axis symmetric
			
			return ItemBuilder.makeLine(xy[0] + offset + symmetricDisplace, end, xy[1] + offset + symmetricDisplace, end, style);
		}
		// Mark and box positions along the axis come from the same span used for labels.
		final Range parallelSpanForTick = makeParallelSpanForTick(ticksList, tickIndex, dim, drawedCount);
		if (axisSpec.boxStyle != null) {
			return makeBox(parallelSpanForTick, dim, axisSpec.boxStyle);
		}
		// Marks sit at the centre of the tick's span.
		double xBase = parallelSpanForTick.mid();
		// Between marks separate categories, so they go at span starts and the first tick, whose
		// start would be the axis end, gets none.
		if (TICK_METHOD_BETWEEN.equals(axisSpec.method)) {
			if (tickIndex == 0) return null;
			xBase = parallelSpanForTick.getMin();			
		}

		final double[] xy = getTickPerpendicularLocation(tickMarkSize, style, dim);
		final double symmetricDisplace = isYAxis() ? 0 : offset;
		// Top marks are drawn above the plot by its height and twice the nesting offset.
		final double offsetMark = drawOppositeSide ? dim.getHeight() + 2 * offset : 0;
		return ItemBuilder.makeLine(xBase, xy[0] + symmetricDisplace - offsetMark, xBase, xy[1] + symmetricDisplace - offsetMark, style);
	}


	/**
	 * Box across the axis thickness (tickHeight minus the title strip) over the given span; e.g.
	 * tickHeight 50 with a 14 title and spacing 2 gives a box 37 thick.
	 */
	private Shape makeBox(final Range row, final Dim dim, final StyleSpec style) {
		// Half the spacing is given back to the box so it meets the title strip.
		double c = getTitleSize();
		if (c > 0) {
			c -= spacing / 2;
		}
		// y is the box thickness, not a coordinate.
		final double y = tickHeight - c;
		Shape result = null;
		if (isYAxis() && !coordinates.transposesAxes()) {
			double screenAltX = 0;
			
			// Right-side boxes start past the plot width.
			if (drawOppositeSide) {
				screenAltX = dim.getWidth() +y;
			}
			
			result = ItemBuilder.makeRectangle(-y + screenAltX, row.getMin(), y, row.getRange(), style);
		} else {
			double verticalAltY = 0;
			
			if (drawOppositeSide) {
				verticalAltY = dim.getHeight() + 2 * offset + tickHeight;
			}
			
			// Transposed charts build the box in the rotated frame, scaling thickness by
			// height/width.
			if (coordinates.transposesAxes()) {
				final double multiplier = dim.getHeight() / dim.getWidth();
				
				if (drawOppositeSide) {
					verticalAltY = dim.getWidth() + 2 * offset + tickHeight;
				}
				
				final double height = dim.getHeight() + (offset - verticalAltY) * multiplier;
				result = ItemBuilder.makeRectangle(row.getMin(), height, row.getRange(), y * multiplier, style);			
			} else {
				result = ItemBuilder.makeRectangle(row.getMin(), offset - verticalAltY, row.getRange(), y, style);
			}
		}
		
		// Without an explicit stroke width, a box with no stroke gets the default 1.5 stroke so
		// spans stay visible.
		if (style == null || style.stroke == null || style.stroke.width == null) 
		{
			if (result.getStroke() == null) 
			{
				result.setStroke(DEFAULT_BOX_STROKE);
			}
		}
		return result;
	}

	/**
	 * Returns the span along the axis that the tick at tickIndex occupies
	 */
	protected Range makeParallelSpanForTick(final List<Tick> ticks, final int tickIndex, final Dim dim, int drawedCount) {
		// Span of one tick along the axis, centred on the tick: nested axes use the tick's cell
		// position and divide the width by the outermost parent's tick count.
		double width = dim.getWidth();
		double xBase = 0;
		// tickInfo must already be built, so this needs initializeTicks first.
		if (parents != null && parents.length > 0) {
			xBase = tickInfo[drawedCount][tickIndex].pos.X() * dim.getWidth();
			final List<Tick> ticks2 = coordinates.scales[parents[parents.length - 1]].getTicks();
			if (ticks2 != null) {
				width = dim.getWidth() / ticks2.size();
			}
		} else {
			// Unnested y axes measure along the height unless transposed.
			double axisLen = dim.getWidth();
			if (isYAxis() && !coordinates.transposesAxes()) {
				axisLen = dim.getHeight();
			}

			final Tick tick = ticks.get(tickIndex);
			xBase = tick.location * axisLen;			
			final int size = ticks.size();
			// With a single tick the span keeps the full dim width.
			if (size > 1) {
				//the span is limited by the closer neighbouring tick
				final double leftSpace = tickIndex == 0 ? 1 : Math.abs(tick.location - ticks.get(tickIndex - 1).location);
				// End ticks use 1 for their missing neighbour, so the inner neighbour governs.
				final double rightSpace = tickIndex == size - 1 ? 1 : Math.abs(tick.location - ticks.get(tickIndex + 1).location);
				// Example: locations 0.1, 0.3, 0.6 on a 500 axis; tick 1 has 0.2 and 0.3 to its
				// neighbours, so width is 100 and the span is 100..200.
				width = Math.min(leftSpace, rightSpace) * axisLen;			
			}
		}
		
		// Vertical labels on short axes (geometry.len under 200) get 4 extra units of span.
		if (TICK_METHOD_VERTICAL.equals(method) && geometry.len < 200) {
			width = width + 4;
		}
		return new Range(xBase - width / 2, xBase + width / 2);
	}

	/**
	 * Returns the start and end of a tick mark perpendicular to the axis,
	 * depending on the alignment of the given style
	 */
	private double[] getTickPerpendicularLocation(final double tickHeight, final StyleSpec style, final Dim dim) {
		// Returns {start, end} of a mark across the axis; y axes pass a negative length so marks
		// point left.
		final double[] xy = new double[2];
			
		// Marks default to "start", starting at the axis line and pointing away from the plot.
		String tickAlign = style == null || style.align == null ? "start" : style.align;   //$NON-NLS-1$ 
		
		// With length 4: "start" gives [0,4] at the bottom and [-4,0] on the top side; "middle"
		// gives [-2,2]; "end" gives [-4,0] at the bottom and [0,4] on the top side.
		if ("start".equals(tickAlign)) { //$NON-NLS-1$
			xy[0] += isDrawOppositeSide() ? -tickHeight: 0f;			
			xy[1] += isDrawOppositeSide() ? 0: tickHeight;			
		}
		if ("middle".equals(tickAlign)) {//$NON-NLS-1$
			xy[0] += -tickHeight / 2;
			xy[1] += tickHeight / 2;			
		}
		if ("end".equals(tickAlign)) {//$NON-NLS-1$
			xy[0] +=  isDrawOppositeSide() ? 0 : -tickHeight;
			xy[1] +=  isDrawOppositeSide() ? tickHeight : 0;
		}
		
		// Nested transposed scales rotate the axis, so positions are scaled by height/width and
		// measured from the bottom.
		if (coordinates.transposesAxes() && whichScale > 0) {
			//axis needs to be rotated PI/2
			final double multiplier = dim.getHeight() / dim.getWidth();		
			xy[0] = dim.getHeight() + xy[0] * multiplier;
			xy[1] = dim.getHeight() + xy[1] * multiplier;
		}
		
		return xy;
	}

	/**
	 * Picks the tick list: copied from an aligned axis, merged from spans, or taken from the
	 * scale; then optionally relabels as percentages and rebuilds tickInfo.
	 */
	private void initializeTicks() {
		final Axis axisAlignedTo = getAxisAlignedTo();
		// Aligned axes map the other axis's tick locations onto this scale.
		if (axisAlignedTo != null) {
			final List<Tick> ticksAligned = axisAlignedTo.getTicks();
			this.ticks = getScale().getTicksForTicksLocation(ticksAligned, spans);
		}
		else if (spans != null && spans.size() > 0) {
			// Records span boundaries where labels might collide, consumed by getForegroundShapes.
			potentialSpanOverlaps = new ArrayList<Integer>();
			ticks = new ArrayList<Tick>();
			// One tick list per span, in span order.
			final List<List<Tick>> ticksPerSpan = getScale().getTicksForSpans(spans);
			ticks.addAll(ticksPerSpan.get(0));
			for (int i = 1; i < ticksPerSpan.size(); i++) {
				final List<Tick> currSpanTicks = ticksPerSpan.get(i);
				//drop a tick shared with the previous span, otherwise remember the possible overlap
				if (currSpanTicks.size() > 0 && ticks.size() > 0 && currSpanTicks.get(0).getLocation() == ticks.get(ticks.size() -1).getLocation()) {
					// A span starting exactly where the previous ended shares that tick, so its
					// copy is removed from the span's list. Example: spans with ticks 0, 0.25, 0.5
					// and 0.5, 0.75, 1 merge into five ticks.
					currSpanTicks.remove(0);
				} else {
					// Otherwise the index of the new span's first tick is recorded; a second span
					// starting at 0.55 after three ticks records 3.
					potentialSpanOverlaps.add(ticks.size());
				}
				ticks.addAll(currSpanTicks);
			}
		} else {
			// Without spans no overlap check is needed.
			potentialSpanOverlaps = null;
			ticks = getScale().getTicks();
		}
		
		// Relabelling happens before tickInfo is built; locations and values stay the same.
		if (this.tickAs.equals(TICK_AS_PERCENTAGE)) {
			showTicksAsPercentage();
		}
		// Also recomputes the draw count for nested axes.
		initializeTickInfo();
	}	
	
	/**
	 * Replaces each tick by one labelled with its value as a percentage of the scale's data
	 * maximum (value / max * 100 passed through MathUtil.r3, plus "%"), keeping location, value
	 * and span.
	 */
	private void showTicksAsPercentage() {
		final double dataMaxValue = this.getScale().getDataMaxValue();
		List<Tick> newTicks = new ArrayList<Tick>();
		for (Tick tick : ticks) {
			tick = new Tick(TextContent.makeForString(MathUtil.r3(tick.value / dataMaxValue * 100) + PERCENTAGE_SYMBOL, context.getMinimumFontSize()), tick.location, tick.value, tick.getSpan());
			newTicks.add(tick);
		}
		this.ticks = newTicks;
	}
	
	/**
	 * Order matters: mark size first because it feeds the thickness, then the thickness, then the
	 * decision to keep labels, and for clusters the shrinking and offsets last.
	 */
	private void defineAxisLayout(final Rect inner, final double size) {
		// size is the outer extent across the axis (outer width for y, outer height for x).
		adjustTickMarkSize(size);
		// Measures marks, spacing, labels, padding and title, capped to a share of size.
		tickHeight = calculateAxisHeight(inner, size);
		
		// A missing visible flag counts as visible here, as in isVisible.
		final double reserve = isVisible()?tickMarkSize + spacing + getTitleSize() : 0f;
		
		//check and toggle tick labels
		double chartSpaceLeft = drawPosition == 0 ? inner.getWidth() - tickHeight : inner.getHeight() - tickHeight;
		
		// Outside labels are always kept; others need both the area test and the reserved plot
		// space. Example: inner width 500 and a 60-thick y axis leave 440, which passes the
		// 40-unit reserve.
		boolean canDrawTickLabels = outsideTickLabels
				|| (hasSpaceForTickLabels(inner, size) && chartSpaceLeft >= getReservedChartSpace());		

		// Nested cluster x axes that run out of room first switch parent levels from vertical to
		// horizontal labels and then retest.
		if (getScaleIndex() > 1 && !canDrawTickLabels && isXAxis() && coordinates.containsCluster()) {
			//switch parent axes to horizontal labels to free up space
			modifyParentAxesMethod(inner, size, chartSpaceLeft, whichScale - 1);
			
			//recalculate
			chartSpaceLeft = inner.getHeight() - tickHeight;
			// chartSpaceLeft was recomputed with the new tickHeight.
			canDrawTickLabels = outsideTickLabels
					|| (hasSpaceForTickLabels(inner, size) && chartSpaceLeft >= getReservedChartSpace());
		}

		// Spec decision first, then the space test can only turn labels off.
		setDrawTickLabels();
		// A false result keeps labels off even when the spec allows them.
		drawTickLabels = canDrawTickLabels ? drawTickLabels : false;
		if (!drawTickLabels) {
			//reset size excluding any tick labels measurements
			tickHeight = reserve;
			// The thickness drops to marks, spacing and title, and the plot space is recomputed
			// with it.
			chartSpaceLeft = isYAxis() ? inner.getWidth() - reserve : inner.getHeight() - reserve;
		}
		// Whole units keep later subtraction and offsets on integer positions.
		tickHeight = Math.ceil(tickHeight);
		
		//multi axis
		if (this.coordinates.containsCluster()) {
			// Cluster axes that leave less than a third of size for the plot have their thickness
			// shared out by reduceAxesSize.
			if(chartSpaceLeft < size / 3)
			{
			    reduceAxesSize(inner, size);
			}
			
			// Offset must follow all sizing, since it sums other axes' final tickHeight.
			calculateOffset();
		}
	}
	
	/**
	 * Area test: inner area divided by size stands in for the room available, compared with two
	 * label lines plus vertical padding. Example: inner 400x300, size 500 gives 240; a 12 font
	 * with 4 padding needs 32.
	 */
	private boolean hasSpaceForTickLabels(final Rect inner, double size) {
		boolean has = true;
		if (tickLabeler != null) {
			final double innerArea = inner.getHeight() * inner.getWidth();		
			// size is never 0 in the layout paths shown; a 0 would give an infinite threshold.
			final double tickAreaThreshold = innerArea / size;
				
			// Two rows of labels are required, which matches stagger's worst case.
			final double tickArea = (tickLabeler.font.getHeight() + tickLabeler.getPadding().getVertical()) * 2.0;
			if (tickArea > tickAreaThreshold) {
				has = false;
			}
		}
		return has;
	}
		
	/**
	 * Thickness of the axis. Example y axis: widest label 60 (63 with the padding constant), mark
	 * 4 and spacing 2 give 69, plus horizontal padding and title.
	 */
	private double calculateAxisHeight(final Rect inner, final double size) {
		// The cache is cleared so labels are re-measured under the current method.
		maxTickLabelSizeCache = new Dim(0,0);
		double width = 0;
		double textHeight = 0;		
		final double spacingUsed = tickMarkSize + spacing;
		double border = spacingUsed;
		// Labels are measured unless tickStyle is empty.
		if (isStyleDefined(axisSpec.tickStyle, true)) {
			final Dim labelSize = getMaxTickLabelSize(inner.getExtent());
			width = labelSize.getWidth() + TICK_FUDGE_PADDING;
			textHeight = labelSize.getHeight();
		}
		
		boolean addPaddingToHeight = true;
		// y axes measure width across the axis and always use horizontal labels.
		if (isYAxis()) {
			border = width + spacingUsed;
			// This overwrites any method from the spec for y axes.
			method = TICK_METHOD_HORIZONTAL;
			addPaddingToHeight = false;
		} else if (isXAxis()) {
			// Rotated labels use the height of their rotated bounding box and default both
			// alignments to "middle", writing the chosen values back to the fields.
			if (isRotatedXaxisLabel()) {
				Dim rotatedSize = getRotatedTickLabelSize(new Dim(width, textHeight));
				border = spacingUsed + rotatedSize.getHeight();
				// Setting tickVAlign makes later placement code see the value as explicit.
				tickLabeler.valign = tickVAlign == null ? "middle" : tickVAlign;//$NON-NLS-1$
				//set tickVAlign to user-defined valign if it is not specified
				tickVAlign = tickLabeler.valign;
				tickLabeler.align = tickAlign == null ? "middle" : tickAlign;//$NON-NLS-1$
				tickAlign = tickLabeler.align;
			} else if (TICK_METHOD_VERTICAL.equals(method)) {
				// Vertical text is as thick as the label is wide; text is centred along the axis
				// by default and anchored toward the axis line.
				border = spacingUsed + width;
				tickLabeler.valign = tickAlign == null ? "middle" : tickAlign;//$NON-NLS-1$
				tickLabeler.align = drawOppositeSide ? "start" : "end";//$NON-NLS-1$ //$NON-NLS-2$
				addPaddingToHeight = false;
			} else if (TICK_METHOD_STAGGER.equals(method)) {		
				// Two rows of text for stagger.
				border = spacingUsed + textHeight * 2;
			} else {
				border = spacingUsed + textHeight;
			}
		}
		// Padding across the axis: vertical padding for text lying along the axis, horizontal
		// padding for y axes and vertical text.
		double size2 = addPaddingToHeight ? (border + Math.max(0, tickLabeler.getPadding().getVertical())) :
			(border + Math.max(0, tickLabeler.getPadding().getHorizontal()));
		// Title strip is part of the thickness.
		size2 += getTitleSize();
		//apply preferred size
		final PreferredSizeSpec preferredSize = axisSpec.preferredSize;
		// Any of min, max or preferred makes the spec size win over the caps below.
		boolean isPrefSpecified = (preferredSize != null) && (axisSpec.preferredSize.min != null 
				|| preferredSize.max != null 
				|| preferredSize.preferred != null);
		// The flag tells getPreferredSize whether the labels run along the axis.
		if (isPrefSpecified) {
			size2 = StyleBuilder.getPreferredSize(preferredSize, size2, TICK_METHOD_STAGGER.equals(method) 
					|| TICK_METHOD_HORIZONTAL.equals(method), size);
		} else if (size > 200 && size2 > size / 3) {
			// Large layouts cap the axis at a third: size 600 and a measured 250 give 200.
			size2 = size / 3;
		} else if (isXAxis() && size2 > size / 2) {
			// Small layouts let x axes take up to half.
			size2 = size / 2;
		} else if (isYAxis() && size2 > 2 * size / 3) {
			//restrict this area, with the assumption that there will be an x axis
			size2 = 2 * size / 3;
		}
		// Not yet rounded; defineAxisLayout rounds up.
		return size2;
	}
	
	/**
	 * Only string sizes ending in "%%" depend on size; other sizes were fixed in the constructor.
	 */
	private void adjustTickMarkSize(double size) {
		//recalculate tick mark size if a relative size is set on any style spec for tick marks
		if (axisSpec.markStyle != null 
				&& axisSpec.markStyle.size != null
				&& BasicFactory.isString(axisSpec.markStyle.size) 
				&& ((String)axisSpec.markStyle.size).endsWith("%%")) {//$NON-NLS-1$
			// The major size is recomputed first because the minor default depends on it.
			final double fontHeight = tickLabeler.font.getHeight();
			tickMarkSize = getTickMarkSize(axisSpec, fontHeight, size);	
		}
		// Minor size uses the updated major size.
		if (axisSpec.minorStyle != null
				&& axisSpec.minorStyle.size != null
				&& BasicFactory.isString(axisSpec.minorStyle.size)
				&& ((String)axisSpec.minorStyle.size).endsWith("%%")) {//$NON-NLS-1$
			final double fontHeight = tickLabeler.font.getHeight();
			minorMarkSize = getMinorTickMarkSize(axisSpec, fontHeight, tickMarkSize, size);	
		}
	}
	
	/**
	 * Sums deeper levels on the same side. Example: bottom scales 1, 2, 3 with heights 30 (scale
	 * 2) and 25 (scale 3) give offsets 55, 25 and 0.
	 */
	private void calculateOffset() {
		offset = 0;
		for (Axis aAxis : coordinates.axes) {
			// Axes on the other side of the plot do not push this one.
			if (aAxis.whichScale > whichScale && aAxis.getDrawPosition() == getDrawPosition() && drawOppositeSide == aAxis.drawOppositeSide) {
				offset += aAxis.getTickHeight();
			}
		}
	}
	
	/**
	 * Example: four scales and whichScale 3 give parents [2, 1].
	 */
	private void defineParents() {
		//parents are the scale indices before this one, innermost first
		int count = 0;
		// Two or fewer scales leave parents null, which marks the axis as unnested throughout.
		if (coordinates.scales.length > 2) {
			for (int i = 1; i < coordinates.scales.length; i++) {
				if (i < whichScale) {
					count++;
				}
			}
			
			// Scale 1 gets an empty array here, which buildTickInfo treats as nesting with no
			// parent entries.
			parents = new int[count];
			
			for (int i = 1; i < coordinates.scales.length; i++) {
				if (i < whichScale) {
					// Filled from the end, so the largest index below whichScale comes first.
					parents[--count] = i;
				}	
			}
		}
	}
	
	/**
	 * If there is not enough space, switches vertical parent axes to horizontal tick labels,
	 * one level at a time, and recalculates the axis sizes.
	 */
	private Rect modifyParentAxesMethod(final Rect inner, final double size, final double chartSpaceLeft, final int scaleIndex) {
		// Works one parent level at a time, recursing from whichScale-1 down to scale 1, and stops
		// early once the labels fit.
		if (scaleIndex < 1) return inner;

		// Parents are the axes with a lower scale index on the same side and position.
		final ArrayList<Axis> parents = new ArrayList<Axis>();
		for (Axis parentAxis : coordinates.axes) {
			if (parentAxis.whichScale < this.whichScale && parentAxis.isDrawOppositeSide() == drawOppositeSide) {
					 if (parentAxis.getDrawPosition() == this.getDrawPosition()) {
						parents.add(parentAxis);
					}
			}	
		}
		
		// No parents means nothing to switch.
		if (parents.size() == 0) return inner;
				
		// Stops as soon as labels fit with the current layout.
		if (hasSpaceForTickLabels(inner, size) && chartSpaceLeft >= getReservedChartSpace()) return inner;
		
		// inner is reset to the full size and then shrunk again by each parent's thickness, so the
		// space test uses the new sizes.
		inner.setHeight(size);
		for (Axis parentAxis : parents) {
			// Only the current level is switched; other parents just reserve their thickness.
			if (parentAxis.getScaleIndex() == scaleIndex) {
				final AxisSpec spec = parentAxis.getAxisSpec();
				// A missing method counts as auto.
				final String method2 = spec != null && spec.method != null ? spec.method : TICK_METHOD_AUTO; 
				// Only levels whose method was decided automatically and came out vertical are
				// switched, so an explicit vertical choice is kept.
				if ((TICK_METHOD_AUTO.equals(method2) || TICK_METHOD_BETWEEN.equals(method2)) && TICK_METHOD_VERTICAL.equals(parentAxis.getMethod())) {
					parentAxis.setMethod(TICK_METHOD_HORIZONTAL);
					parentAxis.tickLabeler.align = "middle";
					parentAxis.initializeTicks();
					parentAxis.tickHeight = parentAxis.calculateAxisHeight(inner, size);
					parentAxis.modifyInnerCellSize(inner, false);
				} 
			} else {
				// Other levels keep their method and only take their space from inner.
				parentAxis.modifyInnerCellSize(inner, false);
			}
		}
		
		//calculate for this layer and move onto next layer up
		this.tickHeight = calculateAxisHeight(inner, size);
		// The new plot height minus this axis's recomputed thickness feeds the next level's test.
		return modifyParentAxesMethod(inner, size, inner.getHeight() - this.tickHeight, scaleIndex - 1);
	}
	
	/**
	 * Shares two thirds of size among this axis and its parents on the same position: axes within
	 * an equal share keep their thickness, the others split what is left.
	 */
	private void reduceAxesSize(Rect inner, double size)
	{
        // This axis is first in the list, followed by parents in coordinates.axes order.
        final ArrayList<Axis> parents = new ArrayList<Axis>();
        parents.add(this);
        for (Axis parentAxis : coordinates.axes) 
        {
            if (parentAxis.whichScale < this.whichScale && parentAxis.getDrawPosition() == this.getDrawPosition()) 
            {
                parents.add(parentAxis);
            }
        }
        
        // inner is reset to the full size across the axis and then reduced by each axis except
        // this one.
        if(drawPosition == 0)
        {
            inner.setX(0);
            inner.setWidth(size);
        }
        else
        {
            inner.setHeight(size);
        }
        
        // Budget for all axis thickness together.
        double currentHeight = 2 * size / 3;
        
        // Example: size 300 gives 200; this axis 50 fits 200/3 and leaves 150 for 2; a 120 axis
        // exceeds 75 and is deferred; a 40 axis fits 150/2 and leaves 110; the deferred axis gets
        // floor(110/1) = 110.
        int remaining = parents.size();
        final ArrayList<Axis> recalcParents = new ArrayList<Axis>();
        for(Axis axis : parents)
        {
            // Too thick for an equal share of the remaining budget, so sized in the second pass.
            if(axis.tickHeight > currentHeight / remaining)
            {
                recalcParents.add(axis);
                continue;
            }
            if(axis != this)
            {
                axis.modifyInnerCellSize(inner, false);
            }
            // Kept axes use their own thickness from the budget.
            currentHeight -= axis.tickHeight;
            remaining--;
        }
        
        remaining = recalcParents.size();
        for(Axis axis : recalcParents)
        {
            // Deferred axes share the leftover equally, rounded down.
            axis.tickHeight = Math.floor(currentHeight / remaining);
            if(axis != this)
            {
                axis.modifyInnerCellSize(inner, false);
            }
        }       
	}
	
	/**
	 * returns the cached maximum tick label size, computing it if needed
	 */
	public Dim getMaxTickLabelSize(final Dim dim) {
		// Returns the cached value when it has a size; ticks must already exist.
		if (Scale.hasSize(maxTickLabelSizeCache)) return maxTickLabelSizeCache;
		
		double w = 0;
		double h = 0;
		// Width and height maxima can come from different labels.
		for (int i= 0; i < this.ticks.size(); i++) {
			final Dim aDim = getTickLabelSize(i, dim);
			w = Math.max(w, aDim.getWidth());
			h = Math.max(h, aDim.getHeight());
		}
		
		maxTickLabelSizeCache = new Dim(w, h); 
		return maxTickLabelSizeCache;
	}
	
	/**
	 * Measures one label without limits, except horizontal x-axis labels, which are limited to
	 * their tick span and may wrap.
	 */
	protected Dim getTickLabelSize(final int tickIndex, final Dim dim) {
		final Tick tick = ticks.get(tickIndex);
		final Dim constraint = new Dim(Double.MAX_VALUE, Double.MAX_VALUE);
		// The span is measured with drawing 0, since all drawings share the same widths.
		if (TICK_METHOD_HORIZONTAL.equals(method) && isXAxis()) {
			final Range span = makeParallelSpanForTick(ticks, tickIndex, dim, 0);
			constraint.setWidth(span.getRange());
			return tickLabeler.calculateConstrainedLabelSize(tick.getContentClone(), constraint);
		}
		return tickLabeler.calculateConstrainedLabelSize(tick.getContentClone(), constraint);
	}
	
	/**
	 * Applies the current tick angle and the labeler's padding.
	 */
	protected Dim getRotatedTickLabelSize(final Dim dim) {
		return getRotatedLabelSize(dim, tickLabelAngle, tickLabeler.getPadding());
	}
	
	/**
	 * Bounding box of a padded rectangle after rotation; an 80 by 12 label at 45 degrees with no
	 * padding gives about 65 by 65.
	 */
	private static Dim getRotatedLabelSize(final Dim dim, final double angle, final Insets padding) {
		Affine rotation = Affine.makeRotation(angle, 0f, 0f);
		Rect transform = Shape.transformBounds(new Rect(0, 0, dim.getWidth() + padding.getHorizontal(), 
				dim.getHeight() + padding.getVertical()), rotation);
		return new Dim(transform.getWidth(), transform.getHeight());
	}
	
	/**
	 * Title strip size across the axis: 0 without a title or inside axes, the measured height once
	 * recorded, otherwise an estimate.
	 */
	private double getTitleSize() {
		if (coordinates.insideAxes || this.axisSpec.title == null) {
			return 0;
		}
		// Set only after makeAxisTitle has capped and measured the title.
		if (!Double.isNaN(titleActualSize)) {
			return titleActualSize;
		}
		// Without a font the estimate is just the spacing.
		double size = spacing;
		if (titleLabeler != null && titleLabeler.font != null) {
			final TextContent titleStyledText = titleLabeler.makeTextContent(this.axisSpec.title, -1);
			size = titleLabeler.calculateLabelSize(titleStyledText).getHeight() + titleLabeler.getPadding().bottom + titleLabeler.getPadding().top + spacing;			
		}
		return size;
	}
	
	/**
	 * Tells the geometry the minimum tick separation for the current method from the scale's
	 * widest label.
	 */
	public void giveSizeInfoToScale() {
		final Dim tickLabelSize = getScale().getMaxTickLabelSize(tickLabeler.font);
		setMinimumTickSeparation(tickLabelSize);
	}
	
	/**
	 * Converts a label size into the minimum distance between ticks along the axis, depending on
	 * method and rotation.
	 */
	private void setMinimumTickSeparation(final Dim tickLabelSize) {
		Dim tickLabel = tickLabelSize;
		// Percentage labels are measured with a probe string built from the data maximum instead
		// of the scale's values.
		if (tickAs.equals(TICK_AS_PERCENTAGE)) {
			final Text label = Text.createTextWithUnshapedValue(Math.ceil(getScale().getDataMaxValue()) + ".000" +  PERCENTAGE_SYMBOL, 0, 0, 
					tickLabeler.align, tickLabeler.valign, tickLabeler.font, tickLabeler.style, null, null, tickLabeler.shapingInfo, null, context.getTooltipsForTruncatedText());
			final double maxWidth = tickLabeler.font.getWidth(label);
			tickLabel.setWidth(maxWidth);
		}
		
		// At least one font line high, even for empty labels.
		tickLabel.setHeight(Math.max(tickLabel.getHeight(), tickLabeler.font.getHeight()));
		
		// Half-width for stagger, full width and height with padding for the other cases.
		final double horizontalInfo = (tickLabel.getWidth() + tickLabeler.getPadding().getHorizontal()) / 2;
		final double width2 = tickLabel.getWidth() + tickLabeler.getPadding().getHorizontal();
		final double verticalInfo = tickLabel.getHeight() + tickLabeler.getPadding().getVertical();
		// Rotated labels use the smaller of the padded height and the rotated width; a zero
		// rotated width falls back to the height.
		if (isRotatedXaxisLabel()) {
			double width;
			
			Dim rotatedSize = getRotatedTickLabelSize(tickLabel);
			width = rotatedSize.getWidth();
			if (width == 0) {
				width = verticalInfo;
			} else {
				width = Math.min(verticalInfo, width);
			}
			geometry.ticksNoSmallerThan(width + TICK_LABEL_SAFETY_GAP);
		} else if (TICK_METHOD_VERTICAL.equals(method) ) {
			// Vertical text stacks along the axis by its height.
			geometry.ticksNoSmallerThan(verticalInfo + TICK_LABEL_SAFETY_GAP);
		} else if (TICK_METHOD_STAGGER.equals(method)) {
			// Stagger alternates rows, so half a label width per tick is enough.
			geometry.ticksNoSmallerThan(horizontalInfo + TICK_LABEL_SAFETY_GAP);
		} else if (TICK_METHOD_HORIZONTAL.equals(method) || isHorizontalAngle()){
			// Example: a 60 by 12 label with no padding gives min(12, 60) + 0.5 = 12.5.
			double width = width2;
			
			if (width == 0) {
				width = verticalInfo;
			} else {
				width = Math.min(verticalInfo, width2);
			}
			geometry.ticksNoSmallerThan(width + TICK_LABEL_SAFETY_GAP);
		} else if (geometry.isYAxis) {
			// y axes stack labels by height.
			geometry.ticksNoSmallerThan(verticalInfo + TICK_LABEL_SAFETY_GAP);
		} else {
			// Remaining x-axis cases use the smaller of height and half-width.
			geometry.ticksNoSmallerThan(Math.min(verticalInfo, horizontalInfo) + TICK_LABEL_SAFETY_GAP);
		}			
	}
	
	/** resolve which tick method to use based on amount of horizontal space available */
	private void resolveAutoTickMethod(final Dim dim) {
		// Inside-axis polar charts keep the method as given.
		if (this.coordinates.insideAxes && coordinates.containsPolar()) {
			return;
		}
		// The resolved method is stored in method, and a -45 degree rotation may be stored in
		// tickLabelAngle and the labeler.
		final double totalWidth = dim.getWidth();
		
		final Scale scale = getScale();
		double availableWidth = 0;
		final Axis axisAlignedTo = getAxisAlignedTo();
		
		// Nested levels count all repeated ticks along the axis; level 1 counts its own ticks for
		// the geometry.
		int ticksCount = 0;
		if (this.whichScale > 1) {
			ticksCount = axisAlignedTo != null ? axisAlignedTo.getTickCountForInnerAxis(axisAlignedTo.getScaleIndex()) : getTickCountForInnerAxis(this.whichScale);
		}
		else
		{
		    // An aligned axis uses the tick count of the geometry it follows.
		    ticksCount = axisAlignedTo != null ? scale.computeTickCountForExtent(axisAlignedTo.getGeometry()) : scale.computeTickCountForExtent(geometry);
		}
		// The coordinates may reduce the width per tick count, e.g. for clusters.
		availableWidth = coordinates.getAvailableWidth(totalWidth, ticksCount);
		// Sizes come from the scale's labels before ticks are built on this axis.
		final Dim maxLabelSize = scale.getMaxTickLabelSize(tickLabeler.font);
		final double maxLabelWidth = maxLabelSize.getWidth() + tickLabeler.getPadding().getHorizontal();
		final double maxLabelHeight = maxLabelSize.getHeight() + tickLabeler.getPadding().getVertical();
		//determine layout mode 
		if (ticksCount > 0 && !((availableWidth / ticksCount) >= maxLabelWidth) && !isHorizontalAngle()) {
			// Labels too wide for one tick but fitting two: with 400 for 10 ticks (40 each) and
			// 60-wide labels, (40-0.5)*2 = 79 is enough, so stagger is chosen if there is no box
			// and the height exceeds 100, else vertical.
			if (ticksCount > 2 && ((availableWidth / ticksCount) - TICK_LABEL_SAFETY_GAP) * 2 >= maxLabelWidth){
                // Boxes cannot alternate rows, and short axes lack the height for two rows.
                if(axisSpec.boxStyle == null && dim.getHeight() > 100)
                {
                    method = TICK_METHOD_STAGGER;
                }
                else
                {
                    method = TICK_METHOD_VERTICAL;
                }
			} else if (Double.isNaN(tickLabelAngle) && isRotatedXAxisLabelSupported()) {
				//try rotating the labels by 45 degrees
				double angle = -Math.PI/4;
				// Rotation is tried only when no angle was given and rotation is supported.
				final double absSin = Math.abs(MathUtil.r(Math.sin(angle)));
				final Affine affine = Affine.makeRotation(angle, 0f, 0f);
				final Rect transform = Shape.transformBounds(new Rect(0, 0, maxLabelWidth, maxLabelHeight), affine);				
				// The rotated labels may take half the axis height under 200, else a third, minus
				// marks, spacing and title.
				final double axisHeight = dim.getHeight() < 200 ? dim.getHeight() / 2 : dim.getHeight() / 3;
				final double maxTickHeight = axisHeight - tickMarkSize - spacing - getTitleSize();
				// With zero or one tick all the width is available to it.
				double spacePerTick = 0;
				if (ticksCount > 1) {
				    spacePerTick = availableWidth / ticksCount;
				} else  {
                    spacePerTick = availableWidth;
                }
				// All four must hold: rotated height fits, stacked label heights fit the width,
				// rotated width fits, and the label height fits the per-tick space projected by
				// the sine.
				if (!(transform.getHeight() >= maxTickHeight) && !(ticksCount * maxLabelHeight > availableWidth)
				        && !(transform.getWidth() > availableWidth) && !(maxLabelHeight > spacePerTick * absSin)) {
					// Degrees for the labeler, radians for the field.
					tickLabeler.angle = -45;
					tickLabelAngle = angle;
				} else {
					method = TICK_METHOD_VERTICAL;
				}
			} else {
				// No rotation possible, so text is turned vertical.
				method = TICK_METHOD_VERTICAL;
			}
		} else {
			// Horizontal text fits each tick's share of the width, or a horizontal angle was
			// given.
			this.method = TICK_METHOD_HORIZONTAL;
		}
	}
	
	private int getTickCountForInnerAxis(int scaleIndex) {
		final Scale[] scales = coordinates.scales;
		int totalTicks = 1;
		// Product of the tick counts of scales 1..scaleIndex, each computed with this axis's
		// geometry.
		for (int i = 1; i <= scaleIndex && i < scales.length; i++) {
			Scale aScale = scales[i];
			totalTicks = totalTicks * aScale.computeTickCountForExtent(geometry);
		}
		
		return totalTicks;
	}
	
	/**
	 *  Returns the coordinate field IDs of this axis and its parent axes
	 */
	public String [][] getHierarchicalFieldIDs() {
		// Field ID lists from outermost to this axis's scale.
		final String [][] hierarchicalIDs;
		// Unnested axes return just their own scale's IDs.
		if (this.parents == null) {
			hierarchicalIDs = new String [][] {this.coordinates.coordinateFieldIDs[whichScale]};
		} else {
			hierarchicalIDs = new String [this.parents.length + 1][];
			// Scales 1 through parents.length+1 are the parents and this scale, in that order.
			for (int i = 0; i <= parents.length; i++) {
				hierarchicalIDs[i] = coordinates.coordinateFieldIDs[i + 1];
			}
		}
		return hierarchicalIDs;
	}
	
	/**
	 * The chart space that has to stay free when tick labels are drawn
	 */
	protected double getReservedChartSpace() {		
		// A preferred or minimum size means the user chose the thickness, so no plot space is
		// reserved.
		if (isPreferredOrMinSpecified()) return 0;
		return MIN_CHARTSPACE_PERMITTED;
	}
	
	/**
	 * max alone does not count here, unlike in calculateAxisHeight.
	 */
	private boolean isPreferredOrMinSpecified() {
		final PreferredSizeSpec preferredSize = axisSpec.preferredSize;
		if (preferredSize == null) return false;
		return (preferredSize.min != null
			|| preferredSize.preferred != null);
	}
	
	final public  double getOffset() {
		return offset;
	}
	
	public Axis getAxisAlignedTo() {
		// Aligning needs another axis; only axes that do not align themselves can be followed.
		if (!alignWithOtherAxis || coordinates.axes.length <= 1){
			return null;
		}
		
		// The first matching axis in coordinates.axes order is used.
		for (Axis axis : coordinates.axes){
			if (!axis.isAlignWithOtherAxis() && axis.getScaleIndex() == whichScale){
				return axis;
			}
		}
		return null;
	}
	
	
	/**
	 * Size of the whole axis: thickness across, and the larger of title length (plus the margin)
	 * and geometry length along.
	 */
	public Dim getPreferredSize() {
		double width = 0;
		double height = 0;
		Dim preferredTitleSize = getPreferredTitleSize();
		
		// If layout has not run, it is run against a 1000 by 1000 rectangle so tickHeight and
		// geometry have values; this changes the axis state.
		if (ticks == null) {
			Rect rect = new Rect(0, 0, 1000,1000);
			initializeForBounds(rect);
			adjustLayout(rect, rect);
		}
	
		// y axes add the title's width to the thickness; x axes add its height.
		if (isYAxis()) {
			width = tickHeight + preferredTitleSize.getWidth();
			height = Math.max(preferredTitleSize.getHeight() == 0 ? 0 : (preferredTitleSize.getHeight() + AXIS_PREFERRED_SIZE_EXTRA) , geometry.len);	
		} else {
			width = Math.max(preferredTitleSize.getWidth() == 0 ? 0 : (preferredTitleSize.getWidth() + AXIS_PREFERRED_SIZE_EXTRA) , geometry.len);
			height = tickHeight + preferredTitleSize.getHeight();
		}

		return new Dim(width, height);
	}
	
	/**
	 * Title size in layout orientation; without a labeler or font it is 0 by 0.
	 */
	private Dim getPreferredTitleSize() {
		double width = 0;
		double height = 0;
		
		if (titleLabeler != null && titleLabeler.font != null) {
			final TextContent titleStyledText = titleLabeler.makeTextContent(this.axisSpec.title, -1);
			final Dim labelSize = titleLabeler.calculateLabelSize(titleStyledText);
			double fontHeight = labelSize.getHeight();
			width = labelSize.getWidth();
			// y-axis titles are rotated, so length and thickness swap, and thickness includes
			// padding and spacing.
			if (isYAxis()) {
				//the title is rotated on the y axis
				height = width;
				width = fontHeight + titleLabeler.getPadding().bottom + titleLabeler.getPadding().top + spacing;				
			} else {
				// An angle in the title style gives the rotated bounding box; otherwise height is
				// one line plus padding and spacing.
				if (axisSpec.titleStyle != null && axisSpec.titleStyle.angle != null) {
					Dim rotatedLabelSize = getRotatedLabelSize(labelSize, ((Number)axisSpec.titleStyle.angle).doubleValue(), titleLabeler.getPadding());
					height = rotatedLabelSize.getHeight();
					width = rotatedLabelSize.getWidth();
				} else {
					height = fontHeight + (titleLabeler.getPadding().bottom + titleLabeler.getPadding().top + spacing);					
				}
			}
		}
		return new Dim(width, height);
	}

	
	/**
	 * @param parent whether the size is for parent container
	 * @return tick size for preferred size calculation
	 */
	public double estimateTickSize(boolean parent) {
		// 20 when the spec has no tickStyle.
		double defaultTickSize = 20;
		final AxisSpec spec = getAxisSpec();
		// Otherwise padding plus font size, with a default font size of 12.
		if (spec.tickStyle != null) {
			final StyleSpec tickStyle = spec.tickStyle;
			final Insets padding = Insets.makeForStylePadding(tickStyle.padding, new Dim(0,0), new Dim(0,0));
			// For the parent container horizontal padding is used, otherwise vertical padding.
			if (parent) {
				defaultTickSize = padding.getHorizontal();
				if (tickStyle.font == null || tickStyle.font.size == null) {
					defaultTickSize = defaultTickSize + 12;
				} else {
					defaultTickSize = defaultTickSize + UnitConverter.convertLength(tickStyle.font.size, 12, 12);
				}
			} else {
				defaultTickSize = padding.getVertical();
				if (tickStyle.font == null || tickStyle.font.size == null) {
					defaultTickSize = defaultTickSize + 12;
				} else {
					defaultTickSize = defaultTickSize + UnitConverter.convertLength(tickStyle.font.size, 12, 12);
				}
			}			
		}
		return defaultTickSize;
	}

	public void reset() {
		// Resets label drawing and method from the spec, undoing layout changes; a missing method
		// becomes auto.
		drawTickLabels = axisSpec.tickStyle == null || !isEmpty(axisSpec.tickStyle) ? true : false;
		// Rotation chosen by resolveAutoTickMethod is not reset here.
		method = axisSpec.method == null ? TICK_METHOD_AUTO : axisSpec.method;
	}

	/**
	 * A radial x axis exists only in a polar chart with exactly two scales.
	 */
	public final boolean isRadialXAxis()
	{
		return coordinates.containsPolar() && isXAxis() && coordinates.scales.length == 2;
	}

	/**
	 * Chooses the builder by method; anything other than vertical or horizontal takes the auto
	 * path, and the text is mapped by the coordinates transform.
	 */
	private Shape makeTickLabelInsideAxis(final Dim dim, double radius, Point origin, final Tick tick, double fontHeight) {
		Point loc = getTickPosition(dim, tick, fontHeight);
		Text text = null;
		if (TICK_METHOD_VERTICAL.equals(method)) {
			text = makeTickLabelVerticalInsideAxis(dim, radius, origin, tick, loc);
		} else if (TICK_METHOD_HORIZONTAL.equals(method)) {
			text = makeTickLabelHorizontalInsideAxis(dim, radius, origin, tick, loc);
		} else {//auto
			text = makeTickLabelAutoInsideAxis(dim, origin, tick, loc);			
		}
		if (text == null) {
			return null;
		}
		// Mapping can move the label onto the polar layout.
		return coordinates.modifyShape(text, dim);
	}

	/**
	 * Centred on the tick position, limited to the full drawing area.
	 */
	private Text makeTickLabelAutoInsideAxis(final Dim dim, Point origin, final Tick tick, Point loc) {
		final Dim constraints = new Dim(dim.getWidth(), dim.getHeight());
		Text text = tick.makeText(loc, "middle", "middle", tickLabeler.font, tickLabeler.clipSymbol, tickLabeler.shapingInfo, axisSpec.tickStyle, constraints, true,
				context.getTooltipsForTruncatedText());
		if (text == null) {
			return null;
		}
		text.tickLabelOrientation = "auto";//$NON-NLS-1$
		return text;
	}

	private Text makeTickLabelHorizontalInsideAxis(final Dim dim, double radius, Point origin, final Tick tick, Point loc) {
		final Dim constraints = new Dim(dim.getWidth(), dim.getHeight());
		// Radial labels on a wedge get the arc length per tick as width: radius 100 and 8 ticks
		// give about 78.5.
		if (isRadialXAxis() && origin != null){
			constraints.setWidth(2*Math.PI*radius/ticks.size());
		}
		Text text = tick.makeText(loc, "middle", "middle", tickLabeler.font, tickLabeler.clipSymbol, tickLabeler.shapingInfo, axisSpec.tickStyle, constraints, true, context.getTooltipsForTruncatedText());
		if (text == null) {
			return null;
		}
		text.tickLabelOrientation = "horizontal";//$NON-NLS-1$
		return text;
	}
	
	/**
	 * Vertical labels end at the tick position and are marked vertical for the renderer.
	 */
	private Text makeTickLabelVerticalInsideAxis(final Dim dim, final double radius, final Point origin, final Tick tick, final Point loc) {
		final Dim constraints = new Dim(dim.getWidth(), dim.getHeight());
		if (isRadialXAxis() && origin != null){
			// Width is the smallest gap from the circle to any edge: 400 by 300 with the origin at
			// the centre and radius 100 gives 50, with the arc length as height.
			final double spanSize = 2*Math.PI*radius/ticks.size();
			//limit by the distance from the circle to the edges
			constraints.setWidth(Math.min(Math.min(dim.getWidth() - origin.getX() - radius, origin.getX() - radius),
					Math.min(dim.getHeight() - origin.getY() - radius, origin.getY() - radius)));
			constraints.setHeight(spanSize);
		}
		Text text = tick.makeText(loc, "end", "middle", tickLabeler.font, tickLabeler.clipSymbol, tickLabeler.shapingInfo, axisSpec.tickStyle, constraints, true, context.getTooltipsForTruncatedText());
		if (text == null) {
			return null;
		}
		// Both flags are set so the text is drawn vertical and reports its orientation.
		text.vertical = true;
		text.tickLabelOrientation = "vertical";//$NON-NLS-1$
		return text;
	}

	/**
	 * Repeats the sizing steps for a new out-range: regenerate scale ticks, reset minimum
	 * separation, re-check horizontal spacing, then rebuild ticks and tickInfo.
	 */
	public void relayoutForNewOutRange() {
		// Repeated axes tell the scale it is drawn several times before ticks are regenerated.
		if (this.axisDrawCount > 1) {
			this.getScale().setDrawnMultiple(true);
		}
		this.getScale().initializeForDisplayableExtent(geometry);
		giveSizeInfoToScale();	
		recalculateTickSeparation();
		// Tick info is rebuilt last so it matches the new scale ticks.
		initializeTicks();
		
	}

	
	
	/**
	 * The draw position, not whichScale, decides orientation.
	 */
	public boolean isYAxis() {
		return getDrawPosition() == 0;
	}
	public boolean isXAxis() {
		return getDrawPosition() == 1;
	}
	/**
	 * Bounding box of a field of given length and one text line rotated by angle; ignoring the
	 * MathUtil.r adjustment, 40 by 12 at 45 degrees gives about 36.8 by 36.8.
	 */
	private static Dim getRotateLabelExtent(final double fieldExtent, final double fontHeight, final double angle) {		
		double absSin = Math.abs(MathUtil.r(Math.sin(angle)));
		double absCos = Math.abs(MathUtil.r(Math.cos(angle)));
		// Width and height are the standard projections of a rotated rectangle.
		double width = fontHeight * absSin + fieldExtent * absCos;
		double height = fontHeight * absCos + fieldExtent * absSin;
		
		return new Dim(width, height);
	}

	/**
	 * Reflects the last reduceBoundsForOverlappingLabels call on any axis.
	 */
	public static boolean isTickLabelHeightReduced() {
		return tickLabelHeightReduced;
	}

	/**
	 * Heights under one font line are too small to apply.
	 */
	private static boolean isIntendedHeightTooSmall(double intendedHeight, double fontHeight) {
		return intendedHeight < fontHeight;
	}
}
