/*
 * Gives the layout code access to the engine's grammar, data and visualization objects: it builds
 * shapes for data rows through a ShapeMaker, reads field values and ranges by id, works out where
 * links attach to node shapes, produces labels, and logs. connect must run before any method that
 * uses rows or the builder, since those are only set there. Orientation flags are read from the
 * spec in the constructor and may later be copied from a parent adapter, and they steer the
 * attach-point and extent calculations. Pruned node ids and edges from the spec are normalized
 * once into sets for fast lookup.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.spec.internal.ElementLabelSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TargetedStyleSpec;
import com.ibm.vis.spec.internal.TransformSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An adapter hooking layout grammar into the main grammar, through RAVE APIs.
 */
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of Example Corp\r\n" + 
"\r\n" + 
"Example Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
"\r\n" + 
"(C) Copyright Example Corp. 2011, 2014\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
"\r\n")
public class RAVELayoutAdapter implements LayoutAdapter {
	
	private final LayoutSpec spec;
	private final StyleSpec style;
	private final TargetedStyleSpec[] styles;
	private final Data data;
	private final Grammar grammar;
	private final Vis vis;
	/**
	 * Both rows and builder stay null until connect is called.
	 */
	private Row[] rows;
	private ShapeMaker builder;
	/**
	 * Taken from the style's padding; null when there is no style, in which case getPadding
	 * returns no insets.
	 */
	private final Object pad;
	/**
	 * Computed lazily by getElementSize; the first result is kept for the adapter's lifetime.
	 */
	private Dim elementSize;
	private Point layoutStartPoint;
	private int elementIndex;
	/**
	 * One producer for each distinct label style object, reused across calls by getLabelProducer.
	 */
	private final ArrayList<LabelProducer> labelProducers;
	
	// oriented means there is an orientation in place
	private boolean oriented;
	// if oriented, swapXY means the primary direction is in the X (not Y) direction
	private boolean swapXY;
	// if oriented, reflectY means the primary direction is reversed
	private boolean reflectY;
	
	// whether layers are placed centered
	private boolean centeredLayerPlacement;
	
	/**
	 * Null when the spec lists no pruned nodes; ids are stored as doubles so an Integer 3 and a
	 * Double 3.0 match.
	 */
	private Set<Double> prunedNodesSet;
	/**
	 * Keys have the form "from;to" built by makeEdge from floored ids; null when the spec lists no
	 * pruned edges.
	 */
	private Set<String> prunedEdgesSet;
	
	public RAVELayoutAdapter(LayoutSpec spec, Data data, Grammar grammar, Vis vis, StyleSpec style, TargetedStyleSpec[] styles) {
		this.spec = spec;
		this.data = data;
		this.grammar = grammar;
		this.vis = vis;
		this.style = style;
		this.styles = styles;
		layoutStartPoint = new Point(0,0);
		pad = (style == null ? null : style.padding);
		labelProducers = new ArrayList<LabelProducer>();
		setOrientation(spec.orientation);
		setPrunedNodesAndEdges();
	}
	
	@Override
	public SharedLayoutInfo getSharedLayoutInfo()
	{
		return grammar.getSharedLayoutInfo();
	}
	
	/**
	 * Null node ids and null edge pairs are skipped, and an edge whose key is null is also left
	 * out. For example, the pair {2.7, 5} is stored as "2;5".
	 */
	private void setPrunedNodesAndEdges() {
		Number[] prunedNodes = spec.prunedNodes;
		Number[][] prunedEdges = spec.prunedEdges;
		if (prunedNodes != null && prunedNodes.length > 0) {
			prunedNodesSet = new HashSet<Double>();
			for (Number nodeId : prunedNodes) {
				if (nodeId != null)
					prunedNodesSet.add(nodeId.doubleValue());
			}
		}
		if (prunedEdges != null && prunedEdges.length > 0) {
			prunedEdgesSet = new HashSet<String>();
			for (int i=0; i<prunedEdges.length; i++) {
				if (prunedEdges[i] != null) {
					String edgeStr = makeEdge(prunedEdges[i][0], prunedEdges[i][1]);
					if (edgeStr != null)
						prunedEdgesSet.add(edgeStr);
				}
			}
		}
	}

	/**
	 * Any non-null string sets oriented, even one not matched below; such a string, e.g.
	 * "top-to-bottom", leaves both flags false. right-to-left sets swapXY only, bottom-to-top sets
	 * reflectY only, and left-to-right sets both.
	 */
	@Override
	public void setOrientation(String orientation) {
		if (orientation == null) {
			this.oriented = false;
			this.swapXY = reflectY = false;
			return;
		}
		this.oriented = true;
		swapXY = reflectY = false;
		if ("right-to-left".equals(orientation)) {
			swapXY = true;
			reflectY = false;
		} else if ("bottom-to-top".equals(orientation)) {
			reflectY = true;
			swapXY = false;
		} else if ("left-to-right".equals(orientation)) {
			reflectY = true;
			swapXY = true;
		}
	}

	@Override
	public Shape makeItemInRect(Rect rect, int row) {
		// The row index selects from the rows given to connect; a null shape is returned without a
		// key.
		Shape shape = builder.makeInside(rect, row, true);
		if (shape != null) {
			shape.setKey(data.getKey(rows[row]));
		}
		return shape;
	}
	
	@Override
	public Shape makeDummyItemInRect(Rect rect) {
		// Row -1 and false build a shape that is tied to no data row, so no key is set.
		return builder.makeInside(rect, -1, false);
	}

	@Override
	public Shape makeItemAtSimpleCoordinates(double[] coords, int row, boolean applyStyle) {
		// The element at elementIndex styles the shape, and applyAesthetic's result replaces it.
		Shape shape = makeItemAtPosition(Position.makeSimple(coords), row);
		if (applyStyle) {
			Element element = grammar.elements[elementIndex];
			element.styleShape(shape);
			shape = element.applyAesthetic(shape);
		}
		return shape;
	}

	private Shape makeItemAtPosition(Position position, int row) {
		Shape shape = builder.make(position, row, true);
		if (shape != null) {
			// Each part gets the same key as the whole shape, so any part maps back to the row.
			if (shape.getParts() != null) {
				Shape[] parts = shape.getParts();
				for (Shape part : parts) {
					part.setKey(data.getKey(rows[row]));
				}
			}
			shape.setKey(data.getKey(rows[row]));
		}
		return shape;		
	}
	
	@Override
	public Shape makeItemFromPath(double[] xx, double[] yy, char[] commands, boolean closed, int row) {
		Path path = new Path(xx, yy, closed, commands);
		// PartialRoute.asShape passes its routed points and M, L, Q commands here. Arrows come
		// from the style only when one exists, and a negative row leaves the path with no key or
		// row.
		path.setSnap(StyleBuilder.getSnap(style));
		if (style != null) {
			path.setStartArrowByName(style.startArrow);
			path.setEndArrowByName(style.endArrow);
		}
		if (row >= 0) {
			path.setKey(data.getKey(rows[row]));
			path.setRow(row);
		}
		return path;
	}

	@Override
	public void connect(Row[] rows, ShapeMaker builder, int elementIndex) {
		this.rows = rows;
		this.builder = builder;
		this.elementIndex = elementIndex;
	}
	
	@Override
	public boolean isField(String id) {
		return (vis.getByID(id) instanceof Field);
	}

	@Override
	public double getFieldNumericValue(String id, int index) {
		Field field = (Field) vis.getByID(id);
		// The row is read from the field's own data, not from the rows given to connect.
		Row row = field.data.rows[index];
		return row.data[field.getIndex()];
	}

	@Override
	public String getFieldStringValue(String id, int index) {
		assert isField(id);
		Field field = (Field) vis.getByID(id);
		Row[] rows = field.data.rows;
		assert 0 <= index && index < rows.length;
		return field.getUnformattedStringValue(rows[index], true);
	}

	@Override
	public double[] getAllFieldValuesAsNumeric(String id) {
		// Returns one value for each row of the field's data, in row order; a null id gives null.
		if (id == null) return null;
		assert isField(id);
		Field field = (Field) vis.getByID(id);
		Row[] rows = field.data.rows;
		double[] values = new double[rows.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = rows[i].data[field.getIndex()];
		}
		return values;
	}
	
	@Override
	public Shape getStyledShape(String id, Shape base, int row) {
		Field field = (Field) vis.getByID(id);
		Element element = getElementForData(field.data);
		Shape styledShape = base;
		// Every styleBy aesthetic of the element that owns the field's data is applied in order,
		// each one taking the previous result.
		for (Aesthetic a : element.aesthetics) {
			if ("styleBy".equals(a.type)) {
				styledShape = a.apply(styledShape, field.data.rows[row]);
			}
		}
		return styledShape;
	}
	
	@Override
	public HashMap<Double, Shape> getElementItems(String id) {
		Field field = (Field) vis.getByID(id);
		Data data = field.data;
		List<Shape> shapes = getElementForData(data).cachedShapes;
		HashMap<Double, Shape> map = new HashMap<Double, Shape>();
		Row[] rows = data.rows;
		// Each cached shape is keyed by the field value of its first row; shapes with no rows are
		// skipped, and a later shape with the same value replaces the earlier one.
		for (Shape shape : shapes) {
			if (shape.getRows() == null) {
				continue;
			}
			Number value = rows[shape.getRows()[0]].data[field.getIndex()];
			if (value != null) {
				map.put(value.doubleValue(), shape);
			}
		}
		return map;
	}

	@Override
	public StyleSpec getLinkStyle() {
		Element element = findLinkElement();
		return element == null ? null : element.spec.style;
	}
	
	/**
	 * Returns the first edge element that has a layout, or null if none does.
	 */
	private Element findLinkElement() {
		for (Element element : grammar.elements) {
			if (element.type.equals("edge")&&element.layout!=null) {
				return element;
			}
		}
		return null;
	}
	
	private Element getElementForData(Data data) {
		Element element = null;
		for (Element e : grammar.elements) {
			// Elements are matched by identity with the data object; if none matches, an
			// EngineException is thrown.
			if (e != null && e.data == data) {
				element = e;
				break;
			}
		}
		if (element == null) {
			throw new EngineException("No built element matches this data", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
		}
		return element;
	}

	/**
	 * Returns a segment along one side of the padded bounds, inset by 10% of that side at each
	 * end. Unswapped, with rect (0,0,100,40): x is 10; toward gives (10,40)-(90,40), the bottom
	 * edge, and otherwise (10,0)-(90,0), the top edge. Swapped, y is 4 and toward gives
	 * (100,4)-(100,36), the right edge.
	 */
	@Override
	public Point[] getAttachExtent(Shape shape, boolean toward, Dim ref) {
		double x = 0;
		double y = 0;
		getPadding(shape, ref);
		Rect rect = getPaddedBounds(shape).getBounds();
		if (rect == null) {
			return null;
		}
		if (!swapXY) {
			x = 0.1 * rect.getWidth();
		} else {
			y = 0.1 * rect.getHeight();
		}
		if (toward) {
			if (!swapXY) {
				y = rect.getHeight();
			} else {
				x = rect.getWidth();
			}
		}
		Point origin = new Point(rect.getX() + x, rect.getY() + y);
		Point corner = null;
		if (!swapXY) {
			corner = new Point(rect.getX() + (rect.getWidth() - x), rect.getY() + y);
		} else {
			corner = new Point(rect.getX() + x, rect.getY() + (rect.getHeight() - y));
		}
		return new Point[] { origin, corner };
	}

	@Override
	public Point getAttachPoint(Shape item, Point toward, Dim ref) {
		getPadding(item, ref);
		Shape actualItem = item;
		// A shape that is one of several parts of a containing shape attaches at its outer point
		// instead.
		if (actualItem.getContainingShape() != null && actualItem.getContainingShape().getParts().length > 1) {
			return actualItem.getOuterPoint();
		}
		Rect rect = getPaddedBounds(actualItem);
		Point center = actualItem.getCenter();
		// without bounds there is no width/height to use, so return the center point
		if (rect == null) {
			return center;
		}
		// Unoriented, the point lies on the ellipse fitted to the padded bounds, in the direction
		// of toward. For example, with center (50,50), width 20 and toward (100,50), the angle is
		// 0 and the result is (60,50).
		if (!oriented) {
			double angle = Math.atan2(toward.getY() - center.getY(), toward.getX() - center.getX());
			return new Point(
					center.getX() + Math.cos(angle) * rect.getWidth() / 2,
					center.getY() + Math.sin(angle) * rect.getHeight() / 2);
		} else {
			// Oriented, the point is on the left or right edge (swapped) or the top or bottom
			// edge, at the center's other coordinate; when the coordinates are equal, the left or
			// top edge is used.
			if (swapXY) {
				return new Point(
						(center.getX() < toward.getX() ? rect.getX() + rect.getWidth() : rect.getX()),
						center.getY());
			} else {
				return new Point(
						center.getX(),
						(center.getY() < toward.getY() ? rect.getY() + rect.getHeight() : rect.getY()));
			}
		}
	}

	@Override
	public Insets getPadding(Shape shape, Dim ref) {
		if (pad == null) {
			return Insets.NONE;
		}
		// Padding is resolved against the shape's own extent and the reference dimension.
		return Insets.makeForStylePadding(pad, shape.getBounds().getExtent(), ref);
	}
	
	@Override
	public boolean hasListeners() {
		// Returns false when there is no vis, so every log method below does nothing.
		return vis != null && vis.getVisContext().getLogger().hasListeners();
	}
	
	@Override
	public void logInfo(String msg, String more, Object payload) {
		if (hasListeners()) {
			vis.getVisContext().getLogger().log(LogLevel.Info, LogComponent.CommonGrammar, msg, more, payload);			
		}
	}

	@Override
	public void logDetail(String msg, String more, Object payload) {
		if (hasListeners()) {
			vis.getVisContext().getLogger().log(LogLevel.Detail, LogComponent.CommonGrammar, msg, more, payload);			
		}
	}

	@Override
	public void logWarn(String msg, String more, Object payload) {
		if (hasListeners()) {
			vis.getVisContext().getLogger().log(LogLevel.Warning, LogComponent.CommonGrammar, msg, more, payload);			
		}
	}

	@Override
	public Rect getPaddedBounds(Shape shape) {
		// The shape's own extent serves as the reference size for the padding.
		return getPadding(shape, shape.getBounds().getExtent()).expandRectBy(shape.getBounds());
	}

	@Override
	public Dim getElementSize() {
		if (elementSize == null) {
			if (builder != null) {
				// size of an item built without coordinates
				Position position = Position.NO_COORDS;
				// Builds a throwaway shape for row 0 with no coordinates; if that yields null, or
				// there is no builder, the size falls back to 10 by 10.
				Shape shape = builder.make(position, 0, true);
				if (shape == null) {
					elementSize = new Dim(10,10);
				} else {
					elementSize = shape.getBounds().getExtent();
				}
			} else {
				// default size when there is no builder
				elementSize = new Dim(10,10);
			}
		}
		return elementSize;
	}

	@Override
	public boolean copyOrientationFrom(LayoutAdapter parentAdapter) {
		// Copies only the flags the parent has set and returns true if anything was copied;
		// otherwise this adapter's own flags stay as they are.
		if (parentAdapter != null && (parentAdapter.isOriented() || parentAdapter.isCenteredLayerPlacement())) {
			if (parentAdapter.isOriented()) {
				this.oriented = true;
				this.swapXY = parentAdapter.isSwapXY();
				this.reflectY = parentAdapter.isReflectY();
			}
			if (parentAdapter.isCenteredLayerPlacement()) {
				this.centeredLayerPlacement = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Make a label shape for the given shape.
	 */
	@Override
	public Shape makeLabelShape(ElementLabelSpec spec, Shape shape) {
		LabelProducer producer = getLabelProducer(spec);
		// Returns null instead of a label when the producer's font size is zero or less.
		if (producer.font.getSize() <= 0) { // no usable font size
			return null;
		}
		return producer.makeLabel(spec.content, shape);
	}

	@Override
	public Shape makeLabelBackgroundShape(ElementLabelSpec spec, Shape shape, Shape labelShape) {
		return getLabelProducer(spec).makeLabelBackground(shape, labelShape);
	}
	
	private LabelProducer getLabelProducer(ElementLabelSpec labelSpec) {
		for (LabelProducer producer : labelProducers) {
			// Producers are matched by style object identity; a new one is created and cached on
			// the first miss, with collision handling enabled unless the grammar's method is none.
			if (labelSpec.style == producer.style) return producer; 
		}
		LabelProducer producer = LabelProducer.makeForData(data, vis, true, labelSpec, null, !grammar.isLabelCollisionMethodNone());
		labelProducers.add(producer);
		return producer;
	}

	@Override
	public LayoutSpec getSpec() {
		return spec;
	}

	@Override
	public boolean isOriented() {
		return oriented;
	}

	@Override
	public boolean isSwapXY() {
		return swapXY;
	}

	@Override
	public boolean isReflectY() {
		return reflectY;
	}

	@Override
	public boolean isCenteredLayerPlacement() {
		return centeredLayerPlacement;
	}
	
	@Override
	public void setCenteredLayerPlacement(boolean value) {
		centeredLayerPlacement = value;
	}

	@Override
	public StyleSpec getStyle() {
		return style;
	}
	
	@Override
	public StyleSpec getTargetedStyle(String target) {
		if (styles != null) {
			// Returns the style of the first entry whose target equals the given one, or null.
			for (TargetedStyleSpec targetedStyle : styles) {
				if (targetedStyle.target != null && targetedStyle.target.equals(target)) {
					return targetedStyle.style;
				}
			}
		}
		return null;
	}

	@Override
	public Range getFieldRange(String id) {
		Field field = (Field) vis.getByID(id);
		if (field.isCategorical()) {
			// Categorical fields give an index range; for example, 4 categories give 0 to 3.
			return new Range(0, field.categories.length - 1);
		} else {
			return field.range;
		}
	}

	@Override
	public Unit getFieldUnit(String id) {
		Field field = (Field) vis.getByID(id);
		// An unknown id gives null and no exception, because the cast of null succeeds.
		if (field == null) {
			return null;
		} else {
			return field.unit;
		}		
	}

	@Override
	public String getFieldTimeZone(String id) {
		Field field = (Field) vis.getByID(id);
		return field.timeZone;
	}

	@Override
	public boolean isNodePruned(Number nodeId) {
		// The node id is converted to a double to match the Double elements, so any Number type
		// can match.
		boolean isPrunedNode = (prunedNodesSet != null) && nodeId != null && prunedNodesSet.contains(nodeId.doubleValue());
		return isPrunedNode;
	}

	@Override
	public boolean isLinkPruned(Number fromId, Number toId) {
		if (prunedEdgesSet != null) {
			// Uses the same floored key as the constructor, so ids 3.9 and 4.2 match the pruned
			// pair (3,4); a null id makes a null key, which the set does not contain.
			String edgeStr = makeEdge(fromId, toId);
			return prunedEdgesSet.contains(edgeStr);
		} else {
			return false;
		}
	}
	
	private String makeEdge(Number fromId, Number toId) {
		String edgeStr = null;
		if (fromId != null && toId != null) {
			// Math.floor rounds toward negative infinity before the cast, so -0.5 becomes -1, not
			// 0.
			edgeStr = (int)Math.floor(fromId.doubleValue()) + ";" + (int)Math.floor(toId.doubleValue()); // key from the floored ids
		}
		return edgeStr;
	}
	
	@Override
	public VisContext getVisContext() {
		return vis.getVisContext();
	}

	@Override
	public Point getLayoutBoundsStartPoint() {
		return layoutStartPoint;
	}

	@Override
	public void setLayoutBoundsStartPoint(Point startPoint) {
		layoutStartPoint = startPoint;
	}

	@Override
	public String getLabelCollisionHandling() {
		String labelCollisonHandlingMethod = "none";	
		// Falls back to "none" when there is no grammar or its collision method is none.
		if (grammar != null && !grammar.isLabelCollisionMethodNone()) {
			labelCollisonHandlingMethod = grammar.getCollisionHandlerMethod();
		}
		return labelCollisonHandlingMethod;
	}

	@Override
	public TransformSpec[] getTransform() {
		return grammar.coordinates.spec.transforms;
	}

	@Override
	public Point getLocation(double[] complexPosition, Dim ref) {
		// The two coordinates go through dimensions 0 and 1 separately; null is returned if either
		// yields null.
		Double x = grammar.coordinates.getCoordinatePositions(complexPosition[0], 0);
		Double y = grammar.coordinates.getCoordinatePositions(complexPosition[1], 1);
		if (y != null && x != null) {
    		// Position in entire 2D space; Y axis starts from the bottom
        	x = (1.0 - x) * ref.getHeight();
        	y = y * ref.getWidth();
        	return new Point(y, x);			
		}
		return null;
	}
}
