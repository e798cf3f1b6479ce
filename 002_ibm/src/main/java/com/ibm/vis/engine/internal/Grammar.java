/*
 * Builds the scene for one chart cell from a grammar specification. The constructor turns the spec
 * into coordinates, elements and a faceting object. createContent then lays out the axes and inner
 * cell, draws the coordinate background, groups each element's shapes and adds axis shapes in a
 * fixed back-to-front order. Layout results (inner cell, graph translation and size, coordinate
 * shape) are kept in fields, so layoutAxesAndInnerCell must run before element items are built and
 * before data-only or viewport updates. Child grammars added with addFacetedGrammar are laid out
 * and drawn after this one.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.facet.Faceting;
import com.ibm.vis.engine.internal.facet.FacetingFactory;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.CollisionHandler;
import com.ibm.vis.engine.internal.grammar.layout.SharedLayoutInfo;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.grammar.scale.ScaleGeometry;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeStyle;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.util.Branch;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.engine.internal.util.SceneTreeUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.accessibility.AccessibilityValidation;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FacetSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("Copyright Example Corp.")
public class Grammar extends ContentFrame {
	public final Coordinates coordinates;
	public final Element[] elements;
	public Faceting faceting;
	public final Vis vis;
	/**
	 * Top-left of the inner cell inside the content area. It is set while shapes are created and
	 * used to move the outer clip bounds into cell-local coordinates.
	 */
	public Point graphTranslate;
	/**
	 * Extent of the inner cell from the last scene build. While it is null, getDataValuesFor
	 * returns the screen point unchanged.
	 */
	public Dim graphSize;
	public final GrammarSpec gSpec;
	/**
	 * Child grammars drawn after this one in createContent. The list is created lazily by
	 * getFacetedGrammars.
	 */
	private List<Grammar> facetedGrammars;
	private final DataSpec[] dataSpec;
	private SharedLayoutInfo sharedLayoutInfo;
	/**
	 * Padding taken out of this grammar's style when a facet is specified, so that it goes to the
	 * faceting object and not to this frame.
	 */
	private Object facetPadding;
	private final CollisionHandler collisionHandler;
	/**
	 * Clip bounds captured during shape creation. Once set, getInnerCellBounds subtracts its
	 * origin.
	 */
	private Rect outerGraphBounds;
	/**
	 * Per-scale geometries built by setScaleViewport when there are no axes. Viewport relayout
	 * reads them instead of axis geometry.
	 */
	private ScaleGeometry[] geometry;
	/**
	 * Shape last built by makeDrawnBounds. Its bounds feed label collision and projection
	 * clipping, so it must exist before createElementItems runs.
	 */
	protected Shape coordShape;

	/**
	 * Height reserved for an axis title whose style gives no font.
	 */
	private static final double AXIS_DEFAULT_TITLE_SIZE = 12;
	/**
	 * Relative height change above which horizontal axes are laid out again. For example, an
	 * estimate of 300 against a result of 240 differs by 60/240 = 0.25, which exceeds 0.2.
	 */
	private static final double AXIS_LAYOUT_ESTIMATE_TOLERANCE = 0.2;

	/**
	 * Inner cell from the last full layout, in content-local coordinates. Data-only and viewport
	 * updates return it unchanged.
	 */
	private Rect innerCellArea;

	public Rect getInnerCellBounds() {
		// Works on a copy, so the stored inner cell is not moved by the translations below.
		Rect inner = innerCellArea.copy();
		Rect contentBounds = getBounds();
		// Moves the cell by the content origin. For example, a cell at (10,5) with content at
		// (100,50) becomes (110,55); with outer bounds at (100,40) it ends at (10,15).
		inner.translate(contentBounds.getX(), contentBounds.getY());
		if (null != outerGraphBounds) {
			inner.translate(-outerGraphBounds.getX(), -outerGraphBounds
					.getY());
		}
		return inner;
	}

	public Grammar(BoundsSpec bounds, StyleSpec aStyle, Vis vis, GrammarSpec gSpec, int sid) {
		// Scene ids of this grammar and its children are built from this "G" prefix and the
		// caller's sequence number.
		setId("G"+sid);
		collisionHandler = new CollisionHandler(gSpec.labelCollisionMethod);
		setStyle(aStyle);
		setBackgroundIdSuffixes("Outline", "Out");
		setRequiresBackgroundShape(true);
		setSpecifiedBounds(new Bounds(bounds, vis.getVisContext().getLogger()));

		this.vis = vis;

		// Stays null when the vis has no current spec; the faceted path then receives null data.
		dataSpec = vis.getCurrentSpec() == null ? null : vis.getCurrentSpec().data;
		this.gSpec = gSpec;
		this.coordinates = Coordinates.createCoordinates(vis, this.gSpec.coordinates);
		ElementsSpec[] elementSpecs = this.gSpec.elements;
		// A spec without elements gives an empty array, so the loops below simply do nothing.
		if (elementSpecs == null) {
			this.elements = new Element[0];
		} else {
			this.elements = new Element[elementSpecs.length];
			for (int i = 0; i < elements.length; i++) {
				// Each element gets its position in the array, which other code uses as its index.
				elements[i] = new Element(elementSpecs[i].id, this.vis, this, elementSpecs[i], i);
			}
		}
		// The padding is cleared on a copy rather than on the style object itself, and the copy
		// replaces the frame style.
		if (gSpec.facet != null) {
			StyleSpec pStyle = getStyle();
			if (pStyle != null) {
				StyleSpec mStyle = (StyleSpec) pStyle.copy();
				facetPadding = mStyle.padding;
				mStyle.padding = null;
				setStyle(mStyle);
			}
		}
		// facetPadding is still null here when there is no facet or no style.
		faceting = FacetingFactory.getFacetingInstance(this.gSpec.facet, facetPadding, this.vis, elements);
		// Densities are rescaled before prepareForElements, so the coordinates see the adjusted
		// data.
		modifyDataWithAreaUnderCurve();

		coordinates.prepareForElements(elements, faceting);
	}

	/**
	 * Averages the areas of elements that report one and skips NaN. For example, areas 2.0, NaN
	 * and 4.0 give 3.0. It returns NaN when no element reports an area.
	 */
	private double getAreaUnderCurve() {
		double areas = 0;
		int count = 0;
		for (Element element : elements) {
			double area = element.getAreaUnderCurve();
			if (!Double.isNaN(area)) {
				areas += area;
				count++;
			}
		}
		double avgArea = (0 != count) ? areas / count : Double.NaN;
		return avgArea;
	}

	/**
	 * Rescales each probability-density data set once, even when several elements share its id.
	 * The average area is computed only when the first such data set is met; -1 marks "not yet
	 * computed".
	 */
	public void modifyDataWithAreaUnderCurve() {
		double areaUnderCurve = -1.;
		List<String> ids = null;
		for (Element element : elements) {
			if (element.data != null && element.data.isPdf()) {
				if (ids == null || !ids.contains(element.data.id)) {
					if (ids == null) {
						ids = new ArrayList<String>();
					}
					if (areaUnderCurve == -1.) {
						areaUnderCurve = getAreaUnderCurve();
					}
					element.data.matchDensityWithAreaUnderCurve(areaUnderCurve);
					ids.add(element.data.id);
				}
			}
		}
	}

	/**
	 * Takes every non-local scale from the master grammar at the same index, in the coordinates
	 * and in each element's aesthetics. It therefore requires this grammar and the master to have
	 * matching scale, element and aesthetic arrays.
	 */
	public void replaceSharedScales(Grammar gMaster) {
		for (int i = 0; i < coordinates.scales.length; i++) {
			if (!coordinates.scales[i].localScale) {
				coordinates.scales[i] = gMaster.coordinates.scales[i];
			}
		}
		for (int i = 0; i < elements.length; i++) {
			Aesthetic[] a = elements[i].getAesthetics();
			for (int j = 0; j < a.length; j++) {
				if (!a[j].scale.localScale) {
					a[j].scale = gMaster.elements[i].getAesthetics()[j].scale;
				}
			}
		}
	}

	/**
	 * Before any layout has set graphSize, the screen point is returned as is.
	 */
	public double[] getDataValuesFor(double aX, double aY) {
		if (graphSize == null) {
			return new double[] { aX, aY };
		} else {
			return coordinates.getDataValuesFor(aX, aY, graphSize);
		}
	}

	public Rect layoutAxesAndInnerCell(Rect layoutArea) {
		// Data-only updates reuse the previous layout. They throw if no full layout has ever
		// stored an inner cell.
		if (vis.getVisContext().isUpdateDataOnly()) {
			if (innerCellArea == null) {
				throw new EngineException("Update specification data requires a prior specification set.",
						ErrorCode.ENGINE_UPDATE_DATA_REQUIRES_PRIOR_SPECIFICATION, null);
			}
			return innerCellArea;
		} else if (vis.getVisContext().isUpdateViewport()) {
			coordinates.relayoutForNewAxisOutRange();
			if (coordinates.axes.length < 1) {
				coordinates.relayoutForNewScaleOutRange(geometry);
			}
			return innerCellArea;
		}

		// Snaps the area inward to whole pixels. For example, x 10.3 with width 100 becomes x 11,
		// right edge 110, width 99.
		layoutArea = makeIntegerRect(layoutArea);

		// makeIntegerRect always returns a new Rect, so later changes to result leave layoutArea
		// untouched.
		Rect result = makeIntegerRect(layoutArea);

		if (result.getHeight() < 0) {
			throw new EngineException("Grammar layout error--area is too small for the shapes within it",
					ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);
		}

		if (result.getWidth() < 0) {
			throw new EngineException("Grammar layout error--area is too narrow for the shapes within it",
					ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);
		}

		Rect layoutBounds = new Rect(result.getX(), result.getY(), result.getWidth(), result
				.getHeight());
		// The first pass lays out position-0 axes on an area already reduced by the estimated room
		// for position-1 axes.
		Rect copyArea = estimateAvailableAreaForVerticalAxis(coordinates, result);
		boolean isNonPolar = !coordinates.containsPolar();

		result = coordinates.layoutAxes(this, copyArea, layoutBounds, 0, gSpec.axesOverflow);
		// Restores the full vertical extent, so only the horizontal outcome of the first pass
		// carries into the position-1 pass.
		result.setY(layoutBounds.getY());
		result.setHeight(layoutBounds.getHeight());
		result = coordinates.layoutAxes(this, result, layoutBounds, 1, gSpec.axesOverflow);
		// When the position-1 pass lands far from the estimate, the horizontal span is reset and
		// position-0 axes are laid out again on the new height.
		if (Math.abs(result.getHeight() - copyArea.getHeight())/result.getHeight() > AXIS_LAYOUT_ESTIMATE_TOLERANCE) {
			result.setX(layoutBounds.getX());
			result.setWidth(layoutBounds.getWidth());
			result = coordinates.layoutAxes(this, result, layoutBounds, 0, gSpec.axesOverflow);
		}
		// If the cell collapsed, non-polar charts with elements retry on the full bounds and then
		// give the collapsed side a strip of 45% of the area.
		if (result.getHeight() <= 0 || result.getWidth() <= 0) {
			boolean hasElement = elements.length > 0;
			double areaPercentage = 0.45;
			if (isNonPolar && hasElement) {
				Rect retry = coordinates.layoutAxes(this, layoutBounds, layoutBounds, 0, gSpec.axesOverflow);
				retry = coordinates.layoutAxes(this, retry, layoutBounds, 1, gSpec.axesOverflow);
				if (result.getHeight() <= 0) {
					Rect copyRect = retry.copy();
					// With a height of 500, the strip is 225 high and starts at y 275. The
					// position-1 pass runs on it, and the retry keeps 500 minus the strip's
					// resulting height.
					copyRect.setHeight(layoutBounds.getHeight() * areaPercentage);
					copyRect.setY(layoutBounds.getHeight() - copyRect.getHeight());
					copyRect = coordinates.layoutAxes(this, copyRect, layoutBounds, 1, gSpec.axesOverflow);
					retry.setHeight(layoutBounds.getHeight() - copyRect.getHeight());
				}
				// The width strip is anchored at the right and bottom of the bounds, and the retry
				// takes the strip's laid-out x and width.
				if (result.getWidth() <= 0) {
					Rect copyRect = retry.copy();
					copyRect.setWidth(layoutBounds.getWidth() * areaPercentage);
					copyRect.setY(layoutBounds.getHeight() - copyRect.getHeight());
					copyRect.setX(layoutBounds.getWidth() - copyRect.getWidth());
					copyRect = coordinates.layoutAxes(this, copyRect, layoutBounds, 0, gSpec.axesOverflow);
					retry.setWidth(copyRect.getWidth());
					retry.setX(copyRect.getX());
				}
				result = retry;
				// Even the fallback left no room, so layout fails with the same error code as the
				// size checks above.
				if (result.getHeight() <= 0 || result.getWidth() <= 0) {
					throw new EngineException("Grammar layout error--area is too small for the shapes within it",
							ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);
				}
			} else {
				// Polar charts and charts without elements accept a collapsed cell by clamping it
				// to zero instead of failing.
				if (result.getWidth() < 0) {
					result.setWidth(0);
				}
				if (result.getHeight() < 0) {
					result.setHeight(0);
				}
			}
		}

		if (gSpec.axisPadding) {
			result = addAxesAutoPadding(result, coordinates, layoutArea);
		}

		Scale[] scales = coordinates.scales;
		// Scales without ticks get a geometry sized to the cell: height for drawn position 0,
		// width otherwise.
		for (int i = 0; i < scales.length; i++) {
			Scale scale = scales[i];
			if (scale.getTicks() == null) {
				double valueRange = coordinates.getDrawnPosition(i) == 0 ? result
						.getHeight() : result.getWidth();
				ScaleGeometry scaleGeometry = ScaleGeometry.makeSized(valueRange,
						false);
				scale.initializeForDisplayableExtent(scaleGeometry);
			}
		}
		// Stored for later data-only and viewport updates and for getInnerCellBounds.
		innerCellArea = result;
		return result;

	}

	/**
	 * Reduces the available area by the estimated tick, mark and title space
	 * of the visible vertical axes.
	 */
	private Rect estimateAvailableAreaForVerticalAxis(Coordinates coordinates, Rect availableArea) {
		Rect rCopy = availableArea.copy();
		for (int i = 0; i < coordinates.axes.length; i++) {
			Axis nextAxis = coordinates.axes[i];
			// Only visible axes drawn at position 1 reserve room here.
			if (nextAxis.getDrawPosition() == 1 && nextAxis.isVisible()) {
				double titleHeight = 0;
				AxisSpec axisSpec = nextAxis.getAxisSpec();
				boolean hasTicks = nextAxis.isDrawTicks();
				if (hasTicks) {
					double fontHeight = nextAxis.getTickLabeler().font.getHeight();
					double tickMark = nextAxis.estimateTickSize(coordinates.containsTranspose());
					// For example, font height 12 and tick size 5 give 5 + 2, plus 4 for the
					// default mark. With a default title of 12 the total is 23.
					titleHeight += tickMark + fontHeight / 6;
					if (axisSpec.markStyle == null || axisSpec.markStyle.size == null) {
						titleHeight += fontHeight / 3;
					} else {
						// A mark size in the style is converted with a third of the font height as
						// default and the area height as reference.
						double markSize = UnitConverter.convertLength(axisSpec.markStyle.size, fontHeight / 3,
								availableArea.getHeight());
						titleHeight += markSize;
					}
				}
				if (axisSpec.title != null) {
					if (axisSpec.titleStyle == null || axisSpec.titleStyle.font == null) {
						titleHeight += AXIS_DEFAULT_TITLE_SIZE;
					} else {
						titleHeight += FontHelper.makeFromSpec(axisSpec.titleStyle.font, AXIS_DEFAULT_TITLE_SIZE,
								vis.getVisContext().usesFractionalMetrics()).getHeight();
					}
				}
				// Space is reserved only if it fits; otherwise the area stays unreduced for that
				// axis.
				if (titleHeight < rCopy.getHeight()) {
					// Axes on the opposite side take their room from the top, so the area's top
					// edge moves down.
					if (nextAxis.isDrawOppositeSide()) {
						rCopy.setY(rCopy.getY() + titleHeight);
					}
					rCopy.setHeight(rCopy.getHeight() - titleHeight);
				}
			}
		}
		return rCopy;
	}


	/**
	 * Rounds the left and top edges up and the right and bottom edges down. If that leaves no
	 * positive area (x 10.6 with width 0.3 gives 11 and 10), an unrounded copy is returned.
	 */
	static private Rect makeIntegerRect(Rect result) {
		double newX = Math.ceil(result.getX());
		double newY = Math.ceil(result.getY());
		double newMaxX = Math.floor(result.getMaxX());
		double newMaxY = Math.floor(result.getMaxY());
		if (newX < newMaxX && newY < newMaxY) {
			return new Rect(newX, newY, newMaxX - newX, newMaxY - newY);
		}
		return result.copy();

	}

	private Rect addAxesAutoPadding(Rect navResult, Coordinates coordinates, Rect gaArea) {
		double top=0,left=0,bottom=0,right=0;
		// Adds one pixel of padding on each edge where the layout area meets the vis edge or the
		// cell top. Exact double equality decides this, and the left pad starts at zero.
		if(gaArea.getX()+gaArea.getWidth() ==  vis.getSize().getWidth()){
			right = 1;
		}
		if(gaArea.getY()+gaArea.getHeight() == vis.getSize().getHeight()){
			bottom = 1;
		}
		if(gaArea.getY() == navResult.getY()){
			top = 1;
		}
		Insets in = new Insets(top, left,bottom, right);
		// In non-polar coordinates, each side takes the largest extra spacing any axis asks for.
		if(!this.coordinates.containsPolar()){
			Axis[] axes = coordinates.axes;
			for (Axis nextAxis : axes) {
				Insets even = nextAxis.computeExtraSpacingNeededForBounds(navResult);
				in = new Insets(
						Math.max(in.top, even.top), Math.max(in.left, even.left),
						Math.max(in.bottom, even.bottom), Math.max(in.right, even.right));
			}
		}
		return in.insetRectBy(navResult);
	}

	private void createShapesInSceneInternal(List<SceneNode> scene, Rect bounds) {
		final String id = getId();
		// Layout runs first; graphTranslate and graphSize must be set before element shapes are
		// made.
		Rect laAxes = layoutAxesAndInnerCell(bounds);
		Point pos = laAxes.getTopLeft();
		Dim size = laAxes.getExtent();
		SceneParts sceneParts = new SceneParts(scene);
		graphTranslate = pos;
		graphSize = size;

		// This call also sets coordShape, which label collision in createElementItems reads.
		SceneNodeImpl gridBounds = makeDrawnBounds(size, coordinates.spec.style, pos, id
				+ "Coords", coordinates, true);
		Rect rBounds = SceneTreeUtil.getBounds(gridBounds);
		sceneParts.beforeAxis.add(gridBounds);

		Axis[] theAxes = coordinates.axes;
		outerGraphBounds = getClipBounds();
		// Moves the outer clip into cell-local coordinates. For example, outer bounds
		// (0,0,600,400) with the cell at (50,20) become (-50,-20,600,400).
		sceneParts.outerClipBounds = new Rect(outerGraphBounds.getX()
				- graphTranslate.getX(), outerGraphBounds.getY() - graphTranslate.getY(),
				outerGraphBounds.getWidth(), outerGraphBounds.getHeight());
		createElementItems(laAxes, id, sceneParts, rBounds);

		// Background shapes are added in reverse axis order, so the first axis's background ends
		// up drawn after the others.
		for (int ix = theAxes.length - 1; ix >= 0; ix--) {
			Axis nextAxis = theAxes[ix];
			CompositeSceneNode backgroundShape = nextAxis.getBackgroundShapes(size, id);
			if (backgroundShape.getChildrenCount() > 0) {
				nextAxis.defineLocationVisTransform(backgroundShape, pos, size);
				if (vis.getVisContext().getGenerateAccessibility()) {
					AxisSpec axisSpec = nextAxis.getAxisSpec();
					String bandId = SceneIdUtil.getBaseIdForSceneNode(backgroundShape);
					// Grid band nodes get no accessibility info; other background nodes take the
					// axis grid style's.
					AccessibilityValidation.addAccessibility(backgroundShape,
							SceneIdUtil.isGridBandId(bandId) ? null : axisSpec.gridStyle.accessibility, true);
				}
				sceneParts.beforeAxis.add(backgroundShape);
			}
		}
		// A stroke wider than 1 becomes a separate outline node. The grid background's outline is
		// made transparent so the stroke is not drawn twice.
		if (hasStroke(coordinates.spec.style)) {
			// Building this node replaces coordShape, after element items have already used it.
			SceneNodeImpl stroke = makeDrawnBounds(size, coordinates.spec.style, pos, id
					+ "InStroke", coordinates, false);
			((ShapeStyle) gridBounds.getShape().getStyleInfo()).setOutline(
					ColorUtil.TRANSPARENT);
			ShapeStyle ss = (ShapeStyle) stroke.getShape().getStyleInfo();
			if (ss != null) {
				// The outline node keeps no fill. When the fill is not transparent, its shadow is
				// dropped and any glow is kept.
				ss.setFill(null);
				if (!StyleBuilder.hasTransparentFill(coordinates.spec.style)) {
					RenderEffects re = (RenderEffects) ss.getEffectProperty();
					if (re != null && re.getShadow() != null) {
						if (re.getGlow() != null) {
							ss.setEffect(new RenderEffects(re.getGlow(),null));
						} else {
							ss.setEffect(null);
						}
					}
				}
			}
			sceneParts.beforeAxis.add(stroke);
		}
		for (Axis nextAxis : theAxes) {
			if (nextAxis.isVisible()) {
				CompositeSceneNode axisShape = nextAxis.getForegroundShapes(size, id);
				if (axisShape.getChildrenCount() > 0) {
					nextAxis.defineLocationVisTransform(axisShape, pos, size);
					sceneParts.axis.add(axisShape);
				}
			}
		}
		// Final drawing order: background, elements before axes, axes, elements after axes, then
		// the remaining items.
		sceneParts.addBeforeAxesItems();
		sceneParts.addItems(sceneParts.elementsBeforeAxis);
		sceneParts.addAxesItems();
		sceneParts.addItems(sceneParts.elementsAfterAxis);
		sceneParts.addAfterAxesItems();
	}

	private static boolean hasStroke(StyleSpec s) {
		if (s == null || s.stroke == null || s.stroke.width == null) {
			return false;
		}
		// Widths are compared after conversion and must be strictly above one, so a width of
		// exactly 1 draws no extra stroke.
		return UnitConverter.convertLength(s.stroke.width, null, null) > 1.0;
	}

	private void prepareForNewRows() {
		// The next getSharedLayoutInfo call then creates fresh shared info for the new rows.
		sharedLayoutInfo = null;

	}

	/**
	 * Makes shapes for every element, moves labels across all elements together, then builds scene
	 * groups in ascending z-order.
	 */
	public void createElementItems(Rect rGraphArea, String id, SceneParts parts, Rect gridBounds) {
		Coordinates coords = coordinates;
		Point pos = rGraphArea.getTopLeft();
		Dim resultSize = rGraphArea.getExtent();
		ShapeList[] shapeLists = new ShapeList[elements.length];
		double[] depths = new double[elements.length];
		// Data-only updates start from fresh shared layout info.
		if (vis.getVisContext().isUpdateDataOnly()) {
			prepareForNewRows();
		}

		for (int i = 0; i < elements.length; i++) {

			Element element = elements[i];
			ShapeList shapeList;
			shapeList = element.makeShapes(id, coords, resultSize, i,
						parts.outerClipBounds, gridBounds);
			shapeLists[i] = shapeList;
			depths[i] = element.getZOrder();
		}
		vis.getLogger().logStartTime(LogComponent.CommonGrammar, "Label Collision");
		// Labels of all elements are resolved against each other within the bounds of the
		// coordinate shape, so coordShape must already be set.
		collisionHandler.moveLabels(shapeLists, coordShape.getBounds(), null, vis
				.getVisContext());
		vis.getLogger().logEndTime(LogComponent.CommonGrammar, "Label Collision");
		for (ShapeList shapeList : shapeLists) {
			// Label lines are added after collision moves, so they connect to the final label
			// positions.
			shapeList.addLabelLines();
		}

		// sortOrd holds element indices ordered by their z-order values.
		int[] sortOrd = BasicFactory.makeSortOrder(depths);
		for (int i = 0; i < sortOrd.length; i++) {
			ShapeList s = shapeLists[sortOrd[i]];
			Element element = elements[sortOrd[i]];
			// faceted elements do not use the axes for clipping
			boolean usesAxesForClip = !faceting.isFacetedElement(element);

			int clipMethod = element.getClip();
			boolean hasLabels = element.labelProducers.size() > 0;

			List<Shape> elShapes = s.getAllShapes();
			// A line with points and clip method 1 puts its line parts in one group with clip
			// method 2. The point parts are split by whether they cross the inner cell.
			if (element.isLineWithPoints && clipMethod == 1) {
				// The first list holds the line parts and the second holds everything else.
				List<Shape>[] splitShapes = splitShapes(elShapes);
				// line parts and point parts are grouped separately
				SceneNode pointsNode = makeShapeGroup(splitShapes[0], pos, resultSize,
						2, usesAxesForClip, parts.outerClipBounds,
						element.spec, element, hasLabels, s);
				parts.elementsBeforeAxis.add(pointsNode);

				// The inner cell in cell-local coordinates, used to decide which point parts
				// overlap it.
				Rect clipRect = new Rect(0.0, 0.0, resultSize.getWidth(), resultSize
						.getHeight());

				defineElementShapes(parts, pos, resultSize, usesAxesForClip,
						clipMethod, splitShapes[1], clipRect, hasLabels, element, s);
			} else {
				SceneNode shapeGroup = makeShapeGroup(elShapes, pos, resultSize,
						clipMethod, usesAxesForClip, parts.outerClipBounds,
						element.spec, element, hasLabels, s);
				parts.elementsBeforeAxis.add(shapeGroup);
			}

		}
	}

	/**
	 * Only a part named exactly "line" goes to the first list; every other part, including a null
	 * part, goes to the second.
	 */
	List<Shape>[] splitShapes(List<Shape> shapes) {
		List<Shape> ln = new ArrayList<Shape>();
		List<Shape> pt = new ArrayList<Shape>();
		for (Shape s : shapes) {
			if ("line".equals(s.getElementPart())) {
				ln.add(s);
			} else {
				pt.add(s);
			}
		}
		return new List[] { ln, pt };
	}

	/**
	 * Shapes clear of clipRect become a group before the axes, clipped to clipRect. Overlapping
	 * shapes become a group after the axes with the outer clip. An empty list yields no group.
	 */
	private void defineElementShapes(SceneParts parts, Point pos, Dim resultSize,
			boolean usesAxesForClip, int clipMethod, List<Shape> shapes, Rect clipRect,
			boolean hasLabels, Element element, ShapeList s) {

		List<Shape> beforeClip = new ArrayList<Shape>();
		List<Shape> afterClip = new ArrayList<Shape>();

		if (hasLabels) {
			splitShapesWithLabelsClipOverlap(shapes, clipRect, beforeClip, afterClip);
		} else {
			splitShapesClipOverlap(shapes, clipRect, beforeClip, afterClip);
		}

		if (beforeClip.size() > 0) {
			SceneNode shapeGroup = makeShapeGroup(beforeClip, pos, resultSize, clipMethod,
					usesAxesForClip, clipRect, element.spec, element, hasLabels, s);
			parts.elementsBeforeAxis.add(shapeGroup);
		}
		if (afterClip.size() > 0) {
			SceneNode shapeGroup = makeShapeGroup(afterClip, pos, resultSize, clipMethod,
					usesAxesForClip, parts.outerClipBounds, element.spec, element,
					hasLabels, s);
			parts.elementsAfterAxis.add(shapeGroup);
		}
	}

	/**
	 * Walks nested element groups depth-first. Each group child gets the running index before it
	 * is incremented, so with start index 0 and two group children, the children use 0 and 1 and
	 * the node's own id uses 2.
	 */
	private void cleanupElementGroupNodes(SceneNode groupNode, int idx, boolean useCluster) {
		// Any node that is not an element group ends the walk.
		if (groupNode.getClassId() != SceneNodeClassId.ELEMENT_GROUP) {
			return;
		}
		boolean mixedChildren = false;
		for (SceneNode sn : groupNode.getChildren()) {
			if (sn.getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
				cleanupElementGroupNodes(sn, idx, useCluster);
				idx++;
			} else {
				mixedChildren = true;
			}
		}
		// a group holding only group children drops its baseline
		if(!mixedChildren){
			((ElementGroupSceneNode) groupNode).removeBaseline();
		}
		// The top-level group has no parent and gets no group id. Without clustering the id passed
		// is null.
		if (((ElementGroupSceneNode) groupNode).getParent() != null) {
			String id = useCluster ? Integer.toString(idx) : null;
			SceneIdUtil.addGroupId(((ElementGroupSceneNode) groupNode), id);
		}
	}

	private static void splitShapesClipOverlap(List<Shape> shapes, Rect dataBounds,
			List<Shape> beforeClip, List<Shape> afterClip) {
		for (Shape s : shapes) {
			Rect elementBounds = s.getBounds();

			// Shapes touching the bounds go to afterClip; the rest go to beforeClip.
			if (dataBounds.intersectsRect(elementBounds)) {
				afterClip.add(s);
			} else {
				beforeClip.add(s);
			}
		}

	}

	/**
	 * Non-label shapes are split by overlap with clipRect, and each remembers its chosen list
	 * under its rows key. A shape whose id contains "L" after its first character joins the list
	 * of the shape with the same rows key. If none has been seen yet, it is placed in neither
	 * list.
	 */
	private void splitShapesWithLabelsClipOverlap(List<Shape> shapes,
			Rect clipRect, List<Shape> beforeClip, List<Shape> afterClip) {
		HashMap<String, List<Shape>> colMap = new HashMap<String, List<Shape>>();

		for (Shape s : shapes) {

			String idStr = s.getID();
			Rect elementBounds = s.getBounds();
			if (idStr.indexOf("L") > 0) {
				List<Shape> shapeList = colMap.get(getKeyForRows(s));
				if (shapeList != null) {
					shapeList.add(s);
				}
			} else {
				if (clipRect.intersectsRect(elementBounds)) {
					afterClip.add(s);
					colMap.put(getKeyForRows(s), afterClip);
				} else {
					beforeClip.add(s);
					colMap.put(getKeyForRows(s), beforeClip);
				}

			}

		}

	}

	/**
	 * Builds one element group node from the shapes, clips each shape and the group, and moves the
	 * group to the cell position.
	 */
	private SceneNode makeShapeGroup(List<Shape> elShapes, Point pos, Dim resultSize,
			int clipMethod, boolean usesAxesForClip, Rect axesClipBounds,
			ElementsSpec spec, Element element, boolean hasLabels, ShapeList shapeList) {
		String funcType = element.isLineWithPoints ? "lineWithPoints" : element.type;
		ElementGroupSceneNode r = (ElementGroupSceneNode) SceneNodeFactory
				.createElementGroupNode(funcType, element.baseline);
		r
				.setHasLabels((element.labelProducers != null)
						&& !element.labelProducers.isEmpty());
		List<SceneNode> l = r.getChildren();
		Rect innerClip = new Rect(0, 0, resultSize.getWidth(), resultSize.getHeight());
		HashMap<String, ElementGroupSceneNode> groupMap = null;
		String clusterStrat = null;

		boolean squarify = false;
		// The cluster strategy comes from the "layout" item of the layout parameters, or from the
		// layout spec when there are no parameters.
		if (element.layout != null) {
			JSONObject parameters = (JSONObject) element.layout.getAdapter().getSpec()
					.parameters;
			if (parameters != null) {
				clusterStrat = (String) BasicFactory.getItem(parameters, "layout");
			} else {
				clusterStrat = element.layout.getAdapter().getSpec().layout;
			}
		}
		if (clusterStrat != null) {
			squarify = clusterStrat.equals("squarify");
		}
		// Cluster coordinates, non-polar stacking or squarify layout nest shapes in sub-groups
		// built from the shape list's cluster and stack tree.
		if (coordinates.containsCluster()
				|| (coordinates.containsStacking() && !coordinates.containsPolar())
				|| squarify) {
			groupMap = new HashMap<String, ElementGroupSceneNode>();
			populateGroupNodeMap(groupMap, shapeList.createClusterAndStackGroups(),
					funcType, element.baseline, r);
		}
		for (Shape s : elShapes) {
			// Shapes handled as images are added to the group's children directly and skip the
			// clipping and grouping steps below.
			if (!ImageStyle.addImageShape(s, l)) {
				SceneNodeImpl stub = s.createSceneNode();

				if (vis.getVisContext().getGenerateAccessibility()) {
					// Text shapes take accessibility from the first label style, element shapes
					// from the element style.
					if(s.getType() == ShapeType.text && spec.label != null && spec.label[0].style!=null){
						AccessibilityValidation.addAccessibility(stub, spec.label[0].style.accessibility, false);
					}
					if(s.isElement() && spec.style !=null){
						AccessibilityValidation.addAccessibility(stub, spec.style.accessibility, false);
					}
				}
				// Shapes not listed in the group tree fall back to the top group.
				ElementGroupSceneNode target = groupMap == null ? r : findParent(r, groupMap, stub);
				target.addChild(stub);
				Rect clipBounds = s.getSpanClipBounds();
				// Clip method 4 sets no per-shape clip. Method 1 widens a shape's span clip to the
				// axes clip when the two overlap.
				if (clipBounds != null && clipMethod != 4) {

					Rect elBounds = s.getBounds();
					if (clipMethod == 1 && clipBounds.intersectsRect(elBounds)) {
						clipBounds.extendToRect(axesClipBounds.getBounds());
					}
					stub.setClipBounds(clipBounds);
				}
				// Marks shapes that do not touch the axes clip bounds.
				boolean outOfBounds = !shapeIsWithinSceneBounds(s, axesClipBounds);
				if (outOfBounds) {
					stub.setOutOfBounds(true);
				}
			}
		}
		Rect clipBounds = null;
		// projections clip to the bounds of the coordinate shape
		if (coordinates.containsProjection()) {
			// Clip method 2 clips to the inner cell; other methods clip to the axes bounds.
			clipBounds = (clipMethod == 2) ? coordShape.getBounds()
					: axesClipBounds.getBounds();
		} else {
			clipBounds = (clipMethod == 2) ? innerClip : axesClipBounds
					.getBounds();
		}
		r.setClipBounds(clipBounds);

		// Shapes are made in cell-local coordinates, so the whole group is shifted to the cell
		// position.
		r.translate(pos.getX(), pos.getY());
		// The group carries the element's accessibility only when there are no labels.
		if (vis.getVisContext().getGenerateAccessibility() && element.spec.style != null && !hasLabels) {
			AccessibilityValidation.addAccessibility(r, element.spec.style.accessibility, true);
		}
		if (coordinates.containsCluster()
				|| (coordinates.containsStacking() && !coordinates.containsPolar())
				|| squarify) 
		{
			// Clustered ids are assigned only for the squarify layout.
			cleanupElementGroupNodes(r, 0, squarify);
		}

		r.setLink(element.getLinkTarget());

		return r;
	}

	private boolean shapeIsWithinSceneBounds(Shape s, Rect bounds) {
		// Counts a shape as inside when it merely intersects the bounds, so partly visible shapes
		// are not flagged.
		if (bounds.intersectsRect(s.getBounds())) {
			return true;
		}
		return false;
	}

	private ElementGroupSceneNode findParent(ElementGroupSceneNode fDef,
			Map<String, ElementGroupSceneNode> groupMap, SceneNode fEl) {
		// Looks up by scene node id, which must match the shape id used when the map was filled.
		ElementGroupSceneNode parent = groupMap.get(fEl.getId());
		return (parent == null) ? fDef : parent;
	}

	/**
	 * Each key of a branch map becomes a nested child group, and each listed shape id maps to the
	 * group of its branch. A repeated id keeps the group set last.
	 */
	private void populateGroupNodeMap(Map<String, ElementGroupSceneNode> groupMap,
			Branch b, String funcType, Shape baseline, ElementGroupSceneNode parent) {
		if (b == null) {
			return;
		}

		if (b.map != null) {
			for (String next : b.map.keySet()) {
				Branch branch = b.map.get(next);
				ElementGroupSceneNode dest = (ElementGroupSceneNode) SceneNodeFactory
						.createElementGroupNode(funcType, baseline);
				dest.setHasLabels(parent.hasLabels());
				parent.addChild(dest);
				populateGroupNodeMap(groupMap, branch, funcType, baseline, dest);
			}
		}
		if (b.list != null) {
			for (Shape sh : b.list) {
				groupMap.put(sh.getID(), parent);
			}
		}
	}

	private void
			processFacetedGrammar(List<SceneNode> scene, Rect fBounds, DataSpec[] data,
					VisContext context, Dim availableSize, Dim setSize) {
		// Lays out this grammar's own cell before the faceting object builds the cells.
		Rect actual = layoutAxesAndInnerCell(fBounds);
		graphTranslate = actual.getTopLeft();
		graphSize = actual.getExtent();
		for (Element el : elements) {
			// Elements without an extent take the available size, and their default shape size is
			// computed from their style.
			if (el.extent == null) {
				el.extent = availableSize;
				el.size = el.calculateDefaultShapeSize(el.spec.style);
			}
		}
		// The faceting object receives the scene and its result is appended to it.
		scene.addAll(faceting.makeUnsharedCellsScene(this, setSize,

		scene, data, context));

	}

	/**
	 * Builds a lookup key from the shape's rows. For example, rows {3,7} give "||3|7", an empty
	 * array gives "|" and null gives "ref".
	 */
	private static String getKeyForRows(Shape s) {
		int[] idx = s.getRows();
		if (idx == null) {
			return "ref";
		}
		String ret = "|";
		for (int i : idx) {
			ret = ret + "|" + i;
		}
		return ret;
	}

	public boolean isFacetChart() {
		// Compares against the shared "no faceting" instance by identity.
		return faceting != FacetingFactory.FACETING_NONE;
	}

	private void
			createSceneShapes(List<SceneNode> scene, DataSpec[] data, VisContext context) {
		// Faceted charts size a panel and pass it as both available and set size; other charts
		// draw straight into the full extent.
		if (faceting != FacetingFactory.FACETING_NONE) {
			faceting.initializeFaceting(getId(), scene, getExtent());
			Dim setSize = faceting.getPanelSize(scene, getExtent());
			processFacetedGrammar(scene, Rect.makeRectFromDim(getExtent()), data, context,
					setSize, setSize);

		} else {
			createShapesInSceneInternal(scene, Rect.makeRectFromDim(getExtent()));

		}

	}

	private SceneNodeImpl makeDrawnBounds(Dim size, StyleSpec styleSpec, Point pos,
			String backgroundLabel, Coordinates coordinates, boolean addCoordinatesSpec) {
		Shape result = null;
		// Polygonal coordinates trace the tick locations of the second axis with every y at 0. A
		// single tick gives a zero-size rectangle.
		if (coordinates != null && coordinates.isPolygonal(backgroundLabel)) {
			double[] xPoints = Tick.getTicksLocation(coordinates.axes[1]
					.getTicks(), size, false);
			double[] yPoints = new double[xPoints.length];
			for (int i = 0; i < yPoints.length; i++) {
				yPoints[i] = 0;
			}
			if (xPoints.length == 1) {
				result = ItemBuilder.makeRectangle(xPoints[0], yPoints[0], 0, 0,
						styleSpec);
			} else {
				result = ItemBuilder.makePoly(xPoints, yPoints, styleSpec);
			}
		} else {
			result = ItemBuilder.makeRectangle(0, 0, size.getWidth(), size
					.getHeight(), styleSpec);
		}
		if (null != coordinates) {
			// The coordinates then reshape the outline for their own transform.
			result = coordinates.modifyShape(result, size);
		}
		// Set before returning, so later clipping and label collision use this shape.
		coordShape = result;
		result.setID(backgroundLabel);
		ImageStyle.addIconToBackground(result);

		// Without a style, the background draws neither fill nor outline.
		if (styleSpec == null) {
			result.setFill(null);
			result.setOutline(null);
		}

		SceneNodeImpl convertShape;
		if (addCoordinatesSpec) {
			convertShape = SceneNodeFactory.createCoordinatesNode(result,
					coordinates.spec);
		} else {
			convertShape = result.createSceneNode();
		}
		convertShape.translate(pos.getX(), pos.getY());
		return convertShape;

	}

	@Override
	protected List<SceneNode> createContent() {
		// The frame's own content comes first, and the grammar scene is appended to it.
		List<SceneNode> scene = super.createContent();
		VisContext vCtx = vis.getVisContext();

		// The coordinate transforms need the vis size before any shape is built.
		coordinates.setVisSizeForTransform(vis.getSize());
		this.createSceneShapes(scene, dataSpec, vCtx);

		if (facetedGrammars != null) {
			for (Grammar g : facetedGrammars) {
				// Each child sets up its own faceting against this grammar's scene and size, is
				// laid out in its panel size, then adds its cells to the same scene.
				g.faceting.initializeFaceting(getId(), scene, getExtent());
				Dim facetSize = g.faceting.getPanelSize(scene, getExtent());
				Dim currentSize = getExtent();
				g.layoutWithBounds(Rect.makeRectFromDim(facetSize), currentSize,
						getOverallBounds());
				Dim gSize = g.getExtent();

				g.processFacetedGrammar(scene, Rect.makeRectFromDim(gSize), dataSpec,
						vCtx, gSize, facetSize);
			}
		}

		// Cached element shapes and coordinate transforms are released only after this grammar and
		// its children are drawn.
		for (Element e : elements) {
			e.cachedShapes = null;
		}
		coordinates.cleanupTransforms();

		return scene;
	}
	
	@Override
	public SizeInfo getContentSizeInfo(Double parentWidth, Double parentHeight) {
		// One-dimensional coordinates use their own estimate; others use element preferred sizes.
		int dimCount = coordinates.spec.dimensions == null ? 0 : coordinates.spec.dimensions.length;
		if (dimCount == 1) {
			return getContentSizeInfoForOneDChart();
		} else {
			double maxElementWidth = 0;
			double maxElementHeight = 0;
			for (Element element : elements) {
				Dim preferredSize = element.getPreferredSize();
				double elementPrefWidth = preferredSize.getWidth();
				double elementPrefHeight = preferredSize.getHeight();
				// Takes the largest preferred size, e.g. widths 120 and 300 give 300.
				maxElementWidth = Math.max(maxElementWidth, elementPrefWidth);
				maxElementHeight = Math.max(maxElementHeight, elementPrefHeight);
			}
			
			// A dimension no element prefers defaults to 400.
			if (maxElementWidth == 0) {
				maxElementWidth = 400;
			}
			if (maxElementHeight == 0) {
				maxElementHeight = 400;
			}
			// Charts without axes get two extra pixels per dimension.
			if(coordinates.axes == null || coordinates.axes.length == 0){
				maxElementWidth += 2;
				maxElementHeight += 2;
			}
			Size preferredSize = Size.makeFixed(maxElementWidth, maxElementHeight);
			SizeInfo info = new SizeInfo(preferredSize, Size.ZERO, Size.UNLIMITED);
			return info;
		}
	}

	private SizeInfo getContentSizeInfoForOneDChart() {
		double prefWidth = 0;
		double prefHeight = 0;

		Dim grammarSize = getBaseGrammarSize();
		Axis[] visibleAxes = coordinates.axes == null || coordinates.axes.length == 0 ? null
				: coordinates.axes;
		Dim prefAxisDim = new Dim(0, 0);
		Dim prefDimAxisSum = new Dim(0, 0);
		if (visibleAxes != null) {

			Rect size = new Rect(0, 0, grammarSize.getWidth(), grammarSize.getHeight());
			for (int i = 0; i < visibleAxes.length; i++) {
				// Each axis is sized against the base grammar size to read its preferred size,
				// then reset so that the real layout starts clean.
				visibleAxes[i].initializeForBounds(size);
				visibleAxes[i].adjustLayout(size, size);
				Dim tempDim = visibleAxes[i].getPreferredSize();
				prefAxisDim.setHeight(Math.max(prefAxisDim.getHeight(), tempDim
						.getHeight()));
				prefAxisDim.setWidth(Math
						.max(prefAxisDim.getWidth(), tempDim.getWidth()));
				prefDimAxisSum.setHeight(prefDimAxisSum.getHeight() + tempDim.getHeight());
				prefDimAxisSum.setWidth(prefDimAxisSum.getWidth() + tempDim.getWidth());
				visibleAxes[i].reset();
			}
		}

		boolean isCategory = coordinates.scales[0].isCategorical();
		boolean isTransposed = coordinates.transposesAxes();
		Dim elementSizes = getElementSize(grammarSize);

		boolean hasPointElement = elements.length > 0
									&& elements[0].type.equals("point");
		// Transposed charts grow across by category count, e.g. 5 categories of 20-pixel points
		// give at least 100. Continuous scales give 400.
		if (isTransposed) {
			double defaultWidth = 0;
			if(isCategory){
				int catCount = coordinates.scales[0].getCategoryCount();
				defaultWidth = Math.max(10, elementSizes.getWidth() * catCount); // at least 10 pixels
			} else {//if continuous make it large
				defaultWidth = 400;
			}
			prefWidth = Math.max(prefAxisDim.getWidth(), defaultWidth);
			// Height is the element height, doubled when the first element is a point, plus the
			// summed axis heights.
			double defaultHeight = hasPointElement ? elementSizes.getHeight() * 2 + prefDimAxisSum.getHeight() : elementSizes.getHeight() + prefDimAxisSum.getHeight();
			prefHeight = defaultHeight;
		} else {
			double defaultHeight = 0;
			if (isCategory) {
				int catCount = coordinates.scales[0].getCategoryCount();
				defaultHeight = Math.max(10, elementSizes.getHeight() * catCount); // at least 10 pixels
			} else {
				defaultHeight = 400;
			}
			// The untransposed case mirrors this, with categories stacking vertically and axis
			// widths summed.
			prefHeight = Math.max(defaultHeight, prefAxisDim.getHeight());
			double defaultWidth = hasPointElement ? elementSizes.getWidth() * 2 + prefDimAxisSum.getWidth() : elementSizes.getWidth() + prefDimAxisSum.getWidth();
			prefWidth = defaultWidth;

		}
		Size minSize = Size.makeFixed(prefWidth, prefHeight);

		SizeInfo result = new SizeInfo(minSize, Size.ZERO, Size.UNLIMITED);
		return result;
	}
	
	private Dim getBaseGrammarSize(){
		
		// Starts from 400 by 400, adjusted by the bounds spec.
		Size grammarSize = Size.makeFixed(400, 400);
		grammarSize = modifyWithBoundsSize(grammarSize);
		Dim innerGmrSize = grammarSize.toDim(Vis.DEFAULT_SIZE, Vis.DEFAULT_SIZE);
		double grammarWidth = innerGmrSize.getWidth();
		double grammarHeight = innerGmrSize.getHeight();
		boolean isCategory = coordinates.scales[0].isCategorical();
		int categoryCount = isCategory ? coordinates.scales[0].getCategoryCount() : 0;
		boolean isTransposed = coordinates.transposesAxes();
		Dim elementSizes = getElementSize(new Dim(0, 0));
		// With categories, element size times count replaces the base along one side. For example,
		// 8 untransposed intervals of 50 give a height of 400.
		if(isCategory){
			if(isTransposed){
				grammarWidth = Math.max(10, elementSizes.getWidth()*categoryCount);
			} else {
				grammarHeight = Math.max(10, elementSizes.getHeight()*categoryCount);
			}
		}
		Axis[] visibleAxes = coordinates.axes == null || coordinates.axes.length == 0 ? null : coordinates.axes;
		if(visibleAxes != null){
			for(Axis axis: visibleAxes){
				// Tick size estimates times category count can only enlarge that side.
				double axisSize = axis.estimateTickSize(isTransposed);
				if(isCategory){
					if(isTransposed){
						grammarWidth = Math.max(grammarWidth, Math.max(10, axisSize*categoryCount));
					} else {
						grammarHeight = Math.max(grammarHeight, Math.max(10, axisSize*categoryCount));
					}
				}
			}
		}
		return new Dim(grammarWidth, grammarHeight);
		
		
	}
	
	/**
	 * Returns the largest width and height over all elements, or 0 by 0 when there are none.
	 */
	private Dim getElementSize(Dim grammarSize){
		Dim result = new Dim(0, 0);
		for (Element element : elements) {
			StyleSpec styleSpec = element.spec.style;
			double defaultWH = 0;
			// Defaults are 20 for points, 50 for non-polar intervals and 400 otherwise.
			if(element.type.equals("point")){
				defaultWH = 20;
			} else if (element.type.equals("interval") && !coordinates.containsPolar()){
				defaultWH = 50;
			} else {
				defaultWH = 400;
			}
			
			Double width = 0d, height = 0d;
			if(styleSpec != null ){
				width = UnitConverter.convertLength(styleSpec.width, grammarSize.getWidth(), grammarSize.getWidth());
				height = UnitConverter.convertLength(styleSpec.height, grammarSize.getHeight(), grammarSize.getHeight());
				// A missing width or height falls back to the style size, then to the default.
				if(width == null){
					width = styleSpec.size == null ? defaultWH: UnitConverter.convertLength(styleSpec.size, grammarSize.getWidth(),grammarSize.getWidth());
				}
				if(height == null){
					height = styleSpec.size == null ? defaultWH: UnitConverter.convertLength(styleSpec.size, grammarSize.getHeight(), grammarSize.getHeight());
				}
			} else {
				width = height = defaultWH;
			}
			
			result.setWidth(Math.max(result.getWidth(),  width));
			result.setHeight(Math.max(result.getHeight(), height));
		} 
		return result;
	}

	public void addFacetedGrammar(Grammar gChild) {
		getFacetedGrammars().add(gChild);

	}

	public Grammar getFacetTarget() {
		Grammar result = null;
		// Returns the grammar of the element named as facet target, or null when the facet spec or
		// its target is absent.
		FacetSpec facetSpec = faceting.getFacetSpec();
		if (facetSpec != null) {
			if (facetSpec.targetElement != null) {
				Element target = (Element) vis.getByID(facetSpec.targetElement.$ref);
				result = target.grammar;
			}
		}
		return result;

	}

	public SharedLayoutInfo getSharedLayoutInfo() {
		// Created on first use and cleared by prepareForNewRows.
		if (sharedLayoutInfo == null) {
			sharedLayoutInfo = new SharedLayoutInfo();
		}
		return sharedLayoutInfo;
	}

	public boolean isLabelCollisionMethodNone() {
		return collisionHandler.isNone();
	}

	public List<Grammar> getFacetedGrammars() {
		if (facetedGrammars == null) {
			facetedGrammars = new ArrayList<Grammar>();
		}
		return facetedGrammars;
	}

	/**
	 * Each row of viewportRanges holds the two ends of one scale's range and is indexed by scale
	 * index. Categorical scales on transposed coordinates use the transposed inverse range.
	 */
	public void setScaleViewport(double [][] viewportRanges) {
		if(coordinates.axes.length>0){
			for(int i=0;i<coordinates.axes.length;i++){
				int i2 = coordinates.axes[i].getScaleIndex();
				boolean isCategory = false;
				if(i2>=0 && i2 < coordinates.scales.length){
					isCategory = coordinates.scales[i2].isCategorical();
				}
				boolean isTransposed = coordinates.transposesAxes();
				if(isCategory && isTransposed ){
					coordinates.axes[i].getGeometry().setOutRange(Range.makeTransposeInverse(viewportRanges[i2][0], viewportRanges[i2][1]));
				} else {
					coordinates.axes[i].getGeometry().setOutRange(Range.makeInverse(viewportRanges[i2][0], viewportRanges[i2][1]));
				}
			}
		} else {
			// Without axes, the ranges go into per-scale geometries kept in geometry for
			// relayoutForNewScaleOutRange.
			geometry = new ScaleGeometry[coordinates.scales.length];
			for(int i=0;i<coordinates.scales.length;i++){
				geometry[i] = ScaleGeometry.makeUnsized(false);
				boolean isCategory = false;
				if(i>=0 && i < coordinates.scales.length){
					isCategory = coordinates.scales[i].isCategorical();
				}
				boolean isTransposed = coordinates.transposesAxes();
				if(isCategory && isTransposed ){
					geometry[i].setOutRange(Range.makeTransposeInverse(viewportRanges[i][0], viewportRanges[i][1]));
				} else {
					geometry[i].setOutRange(Range.makeInverse(viewportRanges[i][0], viewportRanges[i][1]));
				}

			}
		}

	}

	public void resetScaleOutRanges() {
		// Only axis geometries are reset; the per-scale geometries are left as they are.
		for(int i=0;i<coordinates.axes.length;i++){
			coordinates.axes[i].getGeometry().resetOutRange();
		}
		
	}

	public int getChartCount() {
		return 1;
	}

	public double[] screenToCoordinates(int chartIndex, int x, int y) {
		// Only chart index 0 exists; a positive index returns null.
		if (chartIndex > 0)
			return null;
		// Screen points are mapped against the inner cell bounds, so a full layout must have run
		// first.
		return coordinates.screenToCoordinates(x, y, getInnerCellBounds());
	}

	public boolean pointInChart(int chartIndex, int x, int y) {
		if (chartIndex > 0)
			return false;
		// Positive chart indices are never inside; otherwise the viewport test uses the inner cell
		// bounds.
		return coordinates.isInViewport(x, y, getInnerCellBounds());
	}

	public String getCollisionHandlerMethod() {
		return collisionHandler.getMethod();
	}

}
