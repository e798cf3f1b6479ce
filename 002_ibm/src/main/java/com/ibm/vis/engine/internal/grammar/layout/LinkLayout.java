/*
 * Builds the link shapes of a node-link graph from data rows that name a from node and a to node
 * by key, placing them against node shapes and routing data from the shared layout info.
 * makeElementShapes first looks up the node shapes by id value and then runs populateNodeMap,
 * which resolves each row's arrow heads and, row by row, picks the side of each end node a link
 * attaches to while counting attachments per side in connectionCountMap. Paths are drawn only
 * after every row has been counted, so each link's slot along a side reflects all links sharing
 * that side. When layer ranges exist, links whose ends sit on the same layer are deferred and
 * drawn last as in-layer links; the rest become routed, straight or self-loop paths, and elbow
 * symbols are rebuilt into cornered paths. Swapped axes and a reflected y axis are handled
 * throughout.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.layout.graph.LinkGroup;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.ArrowGeom;
import com.ibm.vis.engine.internal.struct.ArrowType;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.AttachmentPointsSpec;
import com.ibm.vis.spec.internal.ConnectionPointSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supports links 
 * 
 *
 */
@OnDemandLoad("com/ibm/vis/layers/graphLayoutsLayer")
public class LinkLayout extends Layout {
	/**
	 * Column references taken from the spec's id, from and to $ref entries; each is null when that
	 * entry is absent. Key values read through fromField and toField are looked up against the id
	 * values held in nodeShapes.
	 */
	private final String idField;
	private final String fromField;
	private final String toField;
	
	/**
	 * Layout area from the latest makeElementShapes call; string stroke widths, layer band
	 * positions and attach extents are scaled by it, so it is set before populateNodeMap runs.
	 */
	private Dim extent;
	/**
	 * Number of link rows in the current pass; it sizes linkDetails and linkArrowHeadStylePerRow.
	 */
	private int rowCount;
	/**
	 * Node shapes keyed by the numeric value of the id field; makeElementShapes rebinds it to the
	 * adapter's map on each call.
	 */
	private Map<Double, Shape> nodeShapes;
	/**
	 * Node adjacency recorded in both directions by populateNodeMap; a pair joined by several rows
	 * is listed once per row.
	 */
	private Map<Shape, List<Shape>> nodeMap;
	/**
	 * Per node shape, how many links attach through each ConnectionPoint; it grows row by row in
	 * populateNodeMap and is read back when points are placed on a side.
	 */
	private final Map<Shape, Map<ConnectionPoint, Integer>> connectionCountMap;
	/**
	 * For each from node, the to nodes it reaches on its own layer with no routing points; such
	 * pairs are attached on facing sides instead of both on one side.
	 */
	private final Map<Shape, List<Shape>> inLayerDirectLinks;
	/*
	 * Holds additional link information for access during the link shape creation.
	 * First dimension of the array is corresponding to the link data row no.
	 */
	private LinkConnectionPoint[] linkDetails;
	/*
	 * Holds arrow type attached to link head for each link per row.
	 * First dimension of the array is corresponding to the link data row no.
	 */
	private ArrowType[][] linkArrowHeadStylePerRow;
	/**
	 * True when the style defaults or any row's styled shape carries an arrow; while false,
	 * arrowHeadSize returns 0 and no room is reserved for arrow heads.
	 */
	private boolean needArrowHeadOffset;
	private final Shape dummyPathToBeStyled; // used as a dummy to calculate offset created by the arrow head.
	/**
	 * The spec string when attachmentPoint is a string, ATTACH_CLOSEST when it is absent, and null
	 * when it is a structured AttachmentPointsSpec, which useCenterPointForConnection then reads
	 * directly.
	 */
	private final String attachPointOnNodes;
	/**
	 * Kept so the structured attachmentPoint can be read per row when named connection points are
	 * resolved.
	 */
	private final LayoutSpec layoutSpec;
	//The following two are used to specify attachment of links to nodes.
	protected static final String ATTACH_CENTER = "center";
	protected static final String ATTACH_CLOSEST = "closestPoint";
	
	/** 
	 * @param adapter
	 */
	public LinkLayout(LayoutAdapter adapter) {
		super(adapter);
		layoutSpec = adapter.getSpec();
		idField = layoutSpec.id == null ? null : layoutSpec.id.$ref;
		fromField = layoutSpec.from == null ? null : layoutSpec.from.$ref;
		toField = layoutSpec.to == null ? null : layoutSpec.to.$ref;
		// A string value is stored as given even when it is neither center nor closestPoint; such
		// a value makes isAttachmentPointAtNodeCenter false, so it behaves like closest point.
		if (layoutSpec.attachmentPoint != null){
			if (BasicFactory.isString(layoutSpec.attachmentPoint)){
					attachPointOnNodes = (String)layoutSpec.attachmentPoint;
			} else {
				attachPointOnNodes = null;
			}
		} else {
			//Default value of attachment point = closest point to the linked element
			attachPointOnNodes = ATTACH_CLOSEST;
		}
		nodeShapes = new HashMap<Double, Shape>();
		nodeMap = new HashMap<Shape, List<Shape>>();
		inLayerDirectLinks = new HashMap<Shape, List<Shape>>();
		connectionCountMap = new HashMap<Shape, Map<ConnectionPoint, Integer>>();
		// Blank path reused by populateNodeMap; it is restyled per row only to learn which arrow
		// names the row style assigns.
		dummyPathToBeStyled = new Path(null, null, false, null);
		needArrowHeadOffset = false;
	}
	
	@Override
	public boolean respectsTransforms() {
		return false;
	}

	/**
	 * connectionCountMap and inLayerDirectLinks are only ever added to by populateNodeMap, so this
	 * clearing keeps counts and in-layer pairs from a previous pass out of the next side
	 * selection.
	 */
	@Override
	public void prepareForNewRows(int startRow) {
		connectionCountMap.clear();
		nodeMap.clear();
		nodeShapes.clear();
		inLayerDirectLinks.clear();
	}

	/**
	 * Returns one shape per drawable link row; the order of steps is required: extent and
	 * nodeShapes first, then populateNodeMap, then path building, because every path reads
	 * linkDetails and the final per-side counts.
	 */
	@Override
	public List<Shape> makeElementShapes(int rowCount, Dim extent) {
		this.extent = extent;
		List<Shape> links = new ArrayList<Shape>();
		
		nodeShapes = adapter.getElementItems(idField);
		this.rowCount = rowCount;
		
		// Fills linkDetails and the complete per-side counts; connectionPoint reads them, so no
		// path may be built before this.
		populateNodeMap();
		// Layer ranges are only present for layered graph layouts, and only then are same-layer
		// links deferred to makeHorizontalLinkPath.
		boolean linksWithoutPosition = (adapter.getSharedLayoutInfo().getGraphLayerRanges() != null);
		List<LinkLength> linksForLaterProcessing = new ArrayList<LinkLength>();

		for (int row = 0; row < rowCount; row++) {
			double fromValue = adapter.getFieldNumericValue(fromField, row);
			double toValue = adapter.getFieldNumericValue(toField, row);
			// Rows with a NaN key or a link pruned by the adapter give no shape. A key missing
			// from nodeShapes yields null; itemsOnSameLayer then returns false and makeLinkItem
			// returns null, so such rows are dropped as well.
			if (!Double.isNaN(fromValue) && !Double.isNaN(toValue) && !adapter.isLinkPruned(fromValue, toValue) ) {
				Shape fromShape = this.nodeShapes.get(fromValue);
				Shape toShape = this.nodeShapes.get(toValue);

				// Same-layer links only record the row and center-to-center distance here; their
				// shapes are built after every other link.
				if (linksWithoutPosition && this.itemsOnSameLayer(fromShape, toShape)) {
					//compute distance between points, save for later processing
					final double distance = fromShape.getCenter().distance(toShape.getCenter());
					LinkLength link = new LinkLength(row, distance);
					linksForLaterProcessing.add(link);
				}
				else {
					Shape link = makeLinkItem(fromShape, toShape, row);
					if (link != null) {
						// Any symbol containing "lbow", such as elbow or curvedElbow, is rebuilt
						// into a cornered path, with the routing group type of the two nodes'
						// first rows steering where corners go.
						if (link.getSymbol() != null && link.getSymbol().indexOf("lbow")>=0){
							Number linkRoutingType = adapter.getSharedLayoutInfo().getRoutingGroupType(fromShape.getRows()[0], toShape.getRows()[0]);
							Shape edgeWithElbow = makeElbowLink(link, fromValue, toValue, linkRoutingType);
							links.add(edgeWithElbow);
						}
						else {
							links.add(link);
						}
					}
				}
			}
		}
		// Orders the deferred links with LinkLengthComparator over the distances recorded above;
		// the sorted order is the order in which their shapes are appended.
		BasicFactory.sortList(linksForLaterProcessing, new LinkLengthComparator());
		if (linksWithoutPosition && !linksForLaterProcessing.isEmpty()) {
			for (LinkLength link : linksForLaterProcessing) {
				// getValue returns the row index stored in LinkLength, so the end keys are re-read
				// for that row.
				Number fromValue = adapter.getFieldNumericValue(fromField, link.getValue());
				Number toValue = adapter.getFieldNumericValue(toField, link.getValue());
				// Both shapes resolved when this row was deferred, so populateNodeMap has already
				// set linkDetails for it, which makeHorizontalLinkPath needs.
				Shape linkShape = makeHorizontalLinkPath(this.nodeShapes.get(fromValue.doubleValue()), this.nodeShapes.get(toValue.doubleValue()), link.getValue());
				if (linkShape != null)
					links.add(linkShape);
			}
		}
		
		return links;
	}	

	/**
	 * Create elbow link items from the given geometrical path [link]. 
	 * 
	 * @param link -- Geometrical path including all necessary corner info.
	 * @param fromValue -- 'from' key value of the first link.
	 * @param toValue -- 'to' key value of the last link.
	 * @param linkRoutingType -- Routing type of links and its value for Stack layout.
	 * @return - Another elbow link including all necessary corner info in one Path.
	 *           Its data format is like "L,L,L,L..."
	 */
	private Shape makeElbowLink(Shape link, Number fromValue, Number toValue, Number linkRoutingType) {
		// only path shapes are converted
		if (link.getType() != ShapeType.path)
			return link;
		
		// The source path's coordinate arrays are edited in place below to make room for arrows;
		// the rebuilt link is a separate item.
		Path linkPath = (Path)link;
		int length = linkPath.getXArray().length;
		// "urved" matches curvedElbow and selects quadratic corners instead of square ones.
		boolean curvedElbow = (link.getSymbol().indexOf("urved") >= 0);
		List<Point> pointList = new ArrayList<Point>();
		List<Character> shapeTypeList = new ArrayList<Character>();
		int i;
		double x, y;
		
		// Handle the first point
		pointList.add(new Point(linkPath.getXArray()[0], linkPath.getYArray()[0]));
		shapeTypeList.add(linkPath.getTypes()[0]);
		
		// If the first segment has an arrow, re-compute the first point to accomodate the required arrow length
		if (linkPath.getStartArrowName() != null && linkPath.getPreferHorizontal() != null) {
			ArrowGeom arrowInfo = this.getArrowGeom(linkPath.getStartArrow());
			if (linkPath.getPreferHorizontal()) {
				// Moves the start toward the second point by the arrow length, capped at the
				// segment span so it never passes that point. Example: arrow length 8, x0 = 0, x1
				// = 5 gives correction 5, so x0 becomes 5.
				double correction = Math.min(arrowInfo.getLength(), Math.abs(linkPath.getXArray()[1] - linkPath.getXArray()[0]));
				linkPath.getXArray()[0] += linkPath.getXArray()[1] > linkPath.getXArray()[0] ? correction : -correction;
			}	
			else {
				double correction = Math.min(arrowInfo.getLength(), Math.abs(linkPath.getYArray()[1] - linkPath.getYArray()[0]));
				linkPath.getYArray()[0] += linkPath.getYArray()[1] > linkPath.getYArray()[0] ? correction : -correction;
			}
		}
		
		// Handle the last point I short the last segment if an arrow is required in the case of offset tree.
		Point lastPoint = new Point(linkPath.getXArray()[length-1], linkPath.getYArray()[length-1]);
		// lastPoint keeps the untrimmed end; the trimmed value only feeds the last segment's
		// corner. A last segment with no vertical extent makes correctionY 0, so it is trimmed
		// along x even when vertical is preferred.
		if (linkPath.getEndArrowName() != null && linkPath.getPreferHorizontal() != null) {
			ArrowGeom arrowInfo = this.getArrowGeom(linkPath.getEndArrow());
			double correctionX = Math.min(arrowInfo.getLength(), Math.abs(linkPath.getXArray()[length-1] - linkPath.getXArray()[length-2]));
			double correctionY = Math.min(arrowInfo.getLength(), Math.abs(linkPath.getYArray()[length-1] - linkPath.getYArray()[length-2]));
			if (linkPath.getPreferHorizontal() || correctionY == 0) {
				linkPath.getXArray()[length-1] -= linkPath.getXArray()[length-1] > linkPath.getXArray()[length-2] ? correctionX : -correctionX;
			}
			else {
				linkPath.getYArray()[length-1] -= linkPath.getYArray()[length-1] > linkPath.getYArray()[length-2] ? correctionY : -correctionY;
			}
		}
		
		// Traverse the points
		for (i = 1; i < length; i++) {
			boolean makeCurvedCorner = false;
			double segmentWidth = Math.abs(linkPath.getXArray()[i] - linkPath.getXArray()[i-1]);
			double segmentHeight = Math.abs(linkPath.getYArray()[i] - linkPath.getYArray()[i-1]);
			// A segment under one unit wide or high already runs nearly along one axis, so no
			// corner is inserted for it.
			boolean tooShort = (segmentWidth < 1 || segmentHeight < 1);
			// Without a path preference the longer axis wins; a segment 30 wide and 10 high counts
			// as horizontal.
			boolean preferHorizontal = linkPath.getPreferHorizontal() == null ? segmentWidth > segmentHeight 
				: linkPath.getPreferHorizontal().booleanValue();
			// Corner position: the segment midpoint, adjusted by getCenterPoint for the routing
			// type and layer bands.
			final Point linkCentre = getCenterPoint(linkPath, i, fromValue, toValue, linkRoutingType);
			double linkRoutingVal = Double.NaN;
			if(linkRoutingType!=null) {
				linkRoutingVal = linkRoutingType.doubleValue();
			}
			x = linkCentre.getX();
			y = linkCentre.getY();
			
			if (curvedElbow && !tooShort) {
				// Simply encode two overlapping links, one is from previous point to corner point, 
				// and the other is from corner point to the next point
				if (preferHorizontal) {
					// The cross run is no longer than the main run, so a single arc suffices: the
					// previous height at the corner column, the corner itself, then the next
					// height, typed Q , Q.
					if (segmentHeight <= segmentWidth) {
						pointList.add(new Point(x, linkPath.getYArray()[i-1]));
						pointList.add(new Point(x, y));
						pointList.add(new Point(x, linkPath.getYArray()[i]));
						shapeTypeList.add(Character.valueOf('Q'));
						shapeTypeList.add(Character.valueOf(','));
						shapeTypeList.add(Character.valueOf('Q'));
					}
					else {
						// Encode four points into three segments to make the arc long enough
						double correction = (linkPath.getYArray()[i] > linkPath.getYArray()[i-1]) ? segmentWidth/2 : -segmentWidth/2;
						pointList.add(new Point(x, linkPath.getYArray()[i-1]));
						pointList.add(new Point(x, linkPath.getYArray()[i-1] + correction));
						pointList.add(new Point(x, linkPath.getYArray()[i] - correction));
						pointList.add(new Point(x, linkPath.getYArray()[i]));
						shapeTypeList.add(Character.valueOf('Q'));
						shapeTypeList.add(Character.valueOf(','));
						shapeTypeList.add(Character.valueOf('L'));
						shapeTypeList.add(Character.valueOf('Q'));
					}
				}
				else {
					// Mirror of the horizontal case: the corner row y carries the run, with the
					// previous and next x at either end.
					if (segmentWidth <= segmentHeight) {
						pointList.add(new Point(linkPath.getXArray()[i-1], y));
						pointList.add(new Point(x, y));
						pointList.add(new Point(linkPath.getXArray()[i], y));
						shapeTypeList.add(Character.valueOf('Q'));
						shapeTypeList.add(Character.valueOf(','));
						shapeTypeList.add(Character.valueOf('Q'));
					}
					else {
						// Encode four points into three segments to make the arc long enough
						double correction = (linkPath.getXArray()[i] > linkPath.getXArray()[i-1]) ? segmentHeight/2 : -segmentHeight/2;
						pointList.add(new Point(linkPath.getXArray()[i-1], y));
						pointList.add(new Point(linkPath.getXArray()[i-1] + correction, y));
						pointList.add(new Point(linkPath.getXArray()[i] - correction, y));
						pointList.add(new Point(linkPath.getXArray()[i], y));
						shapeTypeList.add(Character.valueOf('Q'));
						shapeTypeList.add(Character.valueOf(','));
						shapeTypeList.add(Character.valueOf('L'));
						shapeTypeList.add(Character.valueOf('Q'));
					}
				}
				// The segment's end point then gets a ',' type instead of 'L'.
				makeCurvedCorner = true;
			}
			else {
				// Keep the original straight elbow type
				// Make a extra corner point which is as high as the joint point, that will make the 
				// extra node/arc-arc joint for fast extracting control points later
				if (!tooShort) {
					shapeTypeList.add(Character.valueOf('L'));
					shapeTypeList.add(Character.valueOf('L'));
					if (preferHorizontal) {
						if (LinkGroup.OFFSET_LAYOUT==linkRoutingVal && i==1){
							pointList.add(new Point(linkPath.getXArray()[i-1], linkPath.getYArray()[i]));
						}
						else{
							pointList.add(new Point(x, linkPath.getYArray()[i-1]));
							pointList.add(new Point(x, linkPath.getYArray()[i]));	
						}
					}
					else {
						if (LinkGroup.OFFSET_LAYOUT==linkRoutingVal && i==1){
							pointList.add(new Point(linkPath.getXArray()[i], linkPath.getYArray()[i-1]));
						}
						else{
							pointList.add(new Point(linkPath.getXArray()[i-1], y));
							pointList.add(new Point(linkPath.getXArray()[i], y));
						}
					}
				}
			}
			
			// Handle the last point
			if (i == length - 1)		// the last corner
				pointList.add(lastPoint);
			else
				pointList.add(new Point(linkPath.getXArray()[i], linkPath.getYArray()[i]));

			shapeTypeList.add(Character.valueOf(makeCurvedCorner ? ',' : 'L'));
		}
		
		// Fill the converted points and segment types to make the new path
		int newlength = pointList.size();
		double[] pathXArr = new double[newlength], pathYArr = new double[newlength];
		char[] pathTypeArr = new char[newlength]; 
		for (i = 0; i < newlength; i++) {
			pathTypeArr[i] = shapeTypeList.get(i).charValue(); 
			Point pt = pointList.get(i);
			pathXArr[i] = pt.getX();
			pathYArr[i] = pt.getY();
		}
		
		// The new item keeps the source path's fill flag and first row and is given the edge style
		// again.
		final Shape newLink = adapter.makeItemFromPath(pathXArr, pathYArr, pathTypeArr, linkPath.isFilled(), linkPath.getRows()[0]);
		setEdgeProperties(newLink, linkPath.getRows()[0]);
		return newLink;
	}
	
	/**
	 * Arrow geometry is configured with a null stroke width, so the length used to trim elbow ends
	 * comes from the default stroke and not from the style.
	 */
	private ArrowGeom getArrowGeom(ArrowType arrowType) {
		// Calc arrow length and width based on a default strokeWidth parameter as 1, if need be, we can add strokeWidth as a new input parameter
		ArrowGeom arrowInfo = new ArrowGeom(arrowType);
		arrowInfo.configForStrokeWidth(null);
		return arrowInfo;
	}
	
	/**
	 * Returns the corner position for segment segmentIndex, starting from the midpoint of its two
	 * ends. Under NORMAL_LAYOUT the middle segment of a 3- or 4-point path takes its cross
	 * coordinate from the points on either side: ys 0, 40, 100 for segment 1 give y = (0 + 100) /
	 * 2 = 50 instead of 20. For 2-point paths between automatically positioned nodes the
	 * coordinate moves onto the from node's layer band.
	 */
	private Point getCenterPoint(Path shape, int segmentIndex, final Number fromValue, final Number toValue, final Number linkRoutingType) {
		double x = (shape.getXArray()[segmentIndex] + shape.getXArray()[segmentIndex-1]) / 2;
		double y = (shape.getYArray()[segmentIndex] + shape.getYArray()[segmentIndex-1]) / 2;
		final double linkRoutingVal;
		if(linkRoutingType!=null) {
			linkRoutingVal = linkRoutingType.doubleValue();
		}
		else {
			linkRoutingVal = Double.NaN;
		}
		if (LinkGroup.NORMAL_LAYOUT==linkRoutingVal){
			/*
			 * reverse the x or y value
			 * linkPath.getXArray()[2] is where is the child node position inside a layer
			 */
			if(segmentIndex == 1 && shape.getXArray().length == 3) {
				//reverse the y value
				if(this.adapter.isSwapXY()) {
					//swap XY 
					x = (shape.getXArray()[2] + shape.getXArray()[0])/2;
				}
				else {
					y = (shape.getYArray()[2] + shape.getYArray()[0])/2;
				}
			} 
			else if (segmentIndex == 2 && shape.getXArray().length == 4){
				if(this.adapter.isSwapXY()) {
					//reverse x value
					x = (shape.getXArray()[3] + shape.getXArray()[1])/2;
				}
				else {
					y = (shape.getYArray()[3] + shape.getYArray()[1])/2;
				}
				
			}			
		}
		
		// If fromLayer = toLayer, shift to an optimized pos to avoid link to be displayed over the end point node 
		// Otherwise, shift to center of two layers
		if (shape.getXArray().length == 2) {
			SharedLayoutInfo sharedLayoutInfo = adapter.getSharedLayoutInfo();
			if (!sharedLayoutInfo.isManuallyPositioned(fromValue.intValue())
				&& !sharedLayoutInfo.isManuallyPositioned(toValue.intValue())) {
				// Layer ranges are fractions of the extent and the from key picks the band. With
				// centered placement the band's lower edge is used, otherwise a point 20% into the
				// band. Example: band [0.4, 0.6], height 500, not reflected, link going down:
				// rangemin 0.44 and y = 0.56 * 500 = 280 plus the layout start y; going up gives
				// 0.4 * 500 = 200.
				Range[] graphLayerRanges = sharedLayoutInfo.getGraphLayerRanges();
				if (graphLayerRanges != null) {
					Range range = graphLayerRanges[sharedLayoutInfo.getLayerIndexMap().get(fromValue).intValue()];
					double rangemin = range.getMin();
					if (!adapter.isCenteredLayerPlacement()) {
						//shift to an optimized pos to avoid link to be displayed over the end point node 
						rangemin += 0.2*range.getRange();
					}
					// Band fractions are flipped with 1 - fraction for swapped reflected x and for
					// unreflected y, the same flip calculateOffset applies to its start
					// coordinate.
					if (this.adapter.isSwapXY()) {
						if (this.adapter.isReflectY()) {
							x = (shape.getXArray()[segmentIndex-1] < shape.getXArray()[segmentIndex] 
								? (1-rangemin)*this.extent.getWidth() : (1-range.getMax())*this.extent.getWidth()) 
								+ adapter.getLayoutBoundsStartPoint().getX();
						}
						else {
							x = (shape.getXArray()[segmentIndex-1] < shape.getXArray()[segmentIndex] 
								? range.getMax()*this.extent.getWidth() : rangemin*this.extent.getWidth()) 
								+ adapter.getLayoutBoundsStartPoint().getX();
						}
					}
					else {
						if (this.adapter.isReflectY()) {
							y = (shape.getYArray()[segmentIndex-1] < shape.getYArray()[segmentIndex] 
								? range.getMax()*this.extent.getHeight() : rangemin*this.extent.getHeight()) 
								+ adapter.getLayoutBoundsStartPoint().getY();
						}
						else {
							y = (shape.getYArray()[segmentIndex-1] < shape.getYArray()[segmentIndex] 
								? (1-rangemin)*this.extent.getHeight() : (1-range.getMax())*this.extent.getHeight()) 
								+ adapter.getLayoutBoundsStartPoint().getY();
						}
					}
				}
			}
		}

		return new Point(x, y);			
	}
	
	/**
	 * @param fromShape
	 * @param toShape
	 * @param row
	 * @return Shape 
	 */
	private Shape makeLinkItem(Shape fromShape, Shape toShape, int row) {
		// Returns null when either end is not a known node; otherwise a self-loop, an oriented
		// path through the routing points, or a simple path. Edge properties are applied to the
		// two path cases here; the self-loop is returned as its builder made it.
		if( fromShape == null || toShape == null ) {
			return null;
		}
		Shape link;
		
		if (fromShape == toShape) {
			link = makeSelfLink(fromShape, row);
		}
		else {
			if( adapter.isOriented()) {
				link = this.makeVerticalLinkPath(fromShape, toShape, row);
			} else {
				link = this.makeSimplePath(fromShape, toShape, row);
			}
			this.setEdgeProperties(link, row);
		}
		return link;
	}
	
	/**
	 * The cast requires a PolyShape. The swap flag is passed only for oriented layouts and is null
	 * otherwise, a non-string symbol is passed as null, and the link row is stamped on the shape.
	 */
	public void setEdgeProperties(Shape shape, int row){
		PolyShape link = (PolyShape) shape;
		Boolean isSwapXY = adapter.isOriented() ? Boolean.valueOf(adapter.isSwapXY()):null;
		StyleSpec stylespec = adapter.getStyle();
		Object symbol = stylespec==null?null:stylespec.symbol;
		link.setEdgeProperties(isSwapXY, 
			BasicFactory.isString(symbol)? (String)symbol: null, 
			stylespec==null?null:stylespec.startArrow, 
			stylespec==null?null:stylespec.endArrow);
		link.setRow(row);
	}
	
	/**
	 * @param fromShape
	 * @param toShape
	 * @param row
	 * @return Shape 
	 */
	private Shape makeHorizontalLinkPath(Shape fromShape, Shape toShape, int row) {
		//Get routing info
		SharedLayoutInfo sharedLayoutInfo = adapter.getSharedLayoutInfo();
		// Builds a same-layer link: a straight 2-point line when the layout gives no routing
		// points, otherwise a 3-point path whose midpoint sits offset beyond the from node's near
		// or far edge. Manual positioning of either end is passed on to the edge builder.
		boolean linkWithManuallyPositionedElement = 
			sharedLayoutInfo.isManuallyPositioned(fromShape.getRows()[0]) || 
			sharedLayoutInfo.isManuallyPositioned(toShape.getRows()[0]);
		Point[] routingInfo = sharedLayoutInfo.getRoutingInfo(fromShape.getRows()[0], toShape.getRows()[0]);
		boolean inLayerStraightLink = (routingInfo.length == 0);
		int numPoints = inLayerStraightLink ? 2 : 3;
		
		double[] linkX = new double[numPoints];
		double[] linkY = new double[numPoints];
		char[] typeArr = new char[numPoints];
		
		// linkDetails[row] and the per-side counts come from populateNodeMap, so this relies on
		// makeElementShapes having run it first.
		LinkConnectionPoint linkConPoint = this.linkDetails[row];
		Point c1 = connectionPointFrom(linkConPoint, this.connectionCountMap);
		Point c2 = connectionPointTo(linkConPoint, this.connectionCountMap);
		
		typeArr[0] = 'M';
		linkX[0] = c1.getX();
		linkY[0] = c1.getY();
		
		typeArr[numPoints - 1] = 'L';
		linkX[numPoints - 1] = c2.getX();
		linkY[numPoints - 1] = c2.getY();
		
		if (!inLayerStraightLink) {	
			//Now we are dealing with routed links with midpoint		
			double offset = calculateOffset(routingInfo, linkConPoint);
			
			Point midPoint;
			// The from side decides whether the midpoint lies beyond the node's far edge (X2 or Y2
			// plus offset) or before its near edge (X or Y minus offset); the other coordinate is
			// halfway between the two centers.
			boolean isFarSide = LinkConnectionPoint.isFarSide(linkConPoint.getFromSide().side);
			if (this.adapter.isSwapXY()) {
				if (isFarSide) {
					midPoint = new Point(fromShape.getBounds().getX2()+offset, (fromShape.getCenter().getY() + toShape.getCenter().getY()) / 2);
				}
				else{
					midPoint = new Point(fromShape.getBounds().getX()-offset, (fromShape.getCenter().getY() + toShape.getCenter().getY()) / 2);
				}
			}
			else {
				if (isFarSide) {
					midPoint = new Point((fromShape.getCenter().getX() + toShape.getCenter().getX()) / 2, fromShape.getBounds().getY2() + offset);
				}
				else {
					midPoint = new Point((fromShape.getCenter().getX() + toShape.getCenter().getX()) / 2, fromShape.getBounds().getY()-offset);
				}		
			}
			
			linkX[1] = midPoint.getX();
			linkY[1] = midPoint.getY();	
			typeArr[1] = 'L';			
		}			
		
		LinkLayoutEdgeBuilder edgeBuilder = new LinkLayoutEdgeBuilder(this.adapter);		
		return edgeBuilder.makeInLayerLink(linkX, linkY, typeArr, row, linkWithManuallyPositionedElement);
		
	}
	
	/**
	 * Calculate some meaningful offset value (to be added to y2 or y) to routing point
	 * @param routingInfo Routing points, should be inLayerRoutingPoints
	 * @param linkConPoint
	 * @return final result of offset
	 */
	private double  calculateOffset(Point[] routingInfo, LinkConnectionPoint linkConPoint){			
		// Distance from the from node's edge to a routed in-layer link's midpoint. The first
		// routing point has NaN x and a y used as this link's level; the free room in the layer is
		// split so level k of nLinks lands at arrowhead + (room - arrowhead) * k / nLinks.
		assert Double.isNaN(routingInfo[0].getX());
		final Shape fromShape = linkConPoint.getFrom();
		SharedLayoutInfo sharedLayoutInfo = this.adapter.getSharedLayoutInfo();
		Rect paddedLayoutBounds = sharedLayoutInfo.getPaddedBounds();			
		final double y_distance = routingInfo[0].getY();
		double startCoord;
		if (adapter.isSwapXY()) {
			// Normalises the from center into the padded bounds along the layer axis and flips it
			// to match the bottom-up layer ranges before looking up its layer.
			startCoord = ((linkConPoint.getFrom().getCenter().getX() - paddedLayoutBounds.getX()) / paddedLayoutBounds.getWidth());
			if (this.adapter.isReflectY()) {
				startCoord = 1 - startCoord;
			}
		}
		else {
			startCoord = ((linkConPoint.getFrom().getCenter().getY() - paddedLayoutBounds.getY()) / paddedLayoutBounds.getHeight());
			if (!this.adapter.isReflectY()) {
				startCoord = 1 - startCoord; 
			}
		}		
		Range[] ranges = sharedLayoutInfo.getGraphLayerRanges();
		
		int idx = findLayerIndexForPosition(ranges, startCoord);
		Range r = ranges[idx];
		double nLinks = sharedLayoutInfo.getIntraLayerLinkLevelCount(idx);
		
		double correction;
		if (adapter.isSwapXY()) {
			// Room in the layer: band fraction times padded size, minus the from node's own
			// thickness.
			correction = r.getRange() * paddedLayoutBounds.getWidth();
		}
		else {
			correction = r.getRange() * paddedLayoutBounds.getHeight();
		}
		if (adapter.isSwapXY()) {
			correction = correction - fromShape.getBounds().getWidth(); 
		}
		else {
			correction = correction - fromShape.getBounds().getHeight();
		}
		// An outermost layer (min 0 or max 1) also gets the margin between the padded bounds and
		// the extent on that side.
		if(r.getMin() == 0){
			if (adapter.isSwapXY()) {
				correction = correction + paddedLayoutBounds.getX(); 
			}
			else {
				correction = correction + paddedLayoutBounds.getY();
			}
		}				
		else if(r.getMax() == 1){
			if (adapter.isSwapXY()) {
				correction = correction + (extent.getWidth()-(paddedLayoutBounds.getX()+paddedLayoutBounds.getWidth()));
			}
			else {
				correction = correction + (extent.getHeight()-(paddedLayoutBounds.getY()+paddedLayoutBounds.getHeight()));
			}
		}
		// Example: padded height 400, band size 0.25 gives 100; minus node height 40 gives 60;
		// stroke 2 removes 3 to 57, halved to 28.5. Arrow size max(8, 8.4) = 8.4 gives
		// arrowheadlength 12.6, and level 1 of 2 gives 12.6 + (28.5 - 12.6) * 1 / 2 = 20.55.
		final double arrowheadlength = 1.5*this.arrowHeadSize();
		correction = correction - (1.5*getStrokeWidthFromStyle());
		//1.5 is hardcoded strokewidth factor 
		correction /= 2;
		//height_new = height_old + distanceBetweenLinks*nLinks = height_old + goodSpaceBetweenLinks*strokeWidth*nLinks 
		//=> goodSpaceBetweenLinks*strokeWidth*nLinks = heightCorrection <=> goodSpaceBetweenLinks = heightCorrection/(strokeWidth*nLinks)
		double result = arrowheadlength + ((correction-arrowheadlength)*y_distance)/nLinks;		
		
		return result;			
	}
	
	
	
	/**
	 * @param nLinks
	 * @param height
	 * @param strokeWidth
	 * @return the good space between the links calculated by a given thumb rule
	 */
	public static double getGoodSpaceToFit(int nLinks, double height, double strokeWidth){
		// Ratio of the space links need to the given height. Example: 3 links, stroke 1, height
		// 100: arrow size max(8, 4.2) = 8, so (2 * 3 * 1 + 8) / 100 = 0.14.
		final double arrowHeighSize = getArrowHeadSize(strokeWidth);
		return (2*nLinks*strokeWidth + arrowHeighSize)/height;
	}
	
	/**
	 * Returns index of layer that contains the given position 
	 */
	private int findLayerIndexForPosition(Range[] ranges, double position) {
		// Scans in array order and returns the first range containing the position, so a position
		// on a shared boundary goes to the lower index; -1 when no range contains it.
		int n = ranges.length;
		for (int idx = 0; idx < n; idx++) {
			Range r = ranges[idx];
			if (r.contains(position))
				return idx;
		}
		return -1;
	}
	
	/**
	 * @return StrokeWidth from the Style
	 */
	private double getStrokeWidthFromStyle(){
		// Defaults to 1 with no style or no stroke width; numbers are used as is and strings are
		// converted with UnitConverter against the extent height, so extent must already be set.
		double strokeWidth = 1;
		
		StyleSpec style = adapter.getStyle() != null ? adapter.getStyle() : new StyleSpec();				
		if (style.stroke != null){
			if (BasicFactory.isNumber(style.stroke.width)){
				strokeWidth = ((Number) style.stroke.width).doubleValue();
			}
			else if (BasicFactory.isString(style.stroke.width)){
				strokeWidth = UnitConverter.convertLength(style.stroke.width, 1, this.extent.getHeight());
			}
		}
		return strokeWidth;
	}
	
	/**
	 * 0 while needArrowHeadOffset is false; otherwise the arrow size for the styled stroke width.
	 */
	private double arrowHeadSize(){
		if(this.needArrowHeadOffset) {
			return getArrowHeadSize(getStrokeWidthFromStyle());
		}
		return 0;
	}
	
	/**
	 * @param strokeWidth
	 * @return the arrow head size for the given stroke width
	 */
	private static double getArrowHeadSize(double strokeWidth) {
		// At least 8, otherwise 4.2 times the stroke: stroke 1 gives 8, stroke 3 gives 12.6; the
		// two meet near stroke 1.9.
		final double minimumArrowHeadSize = 8;
		final double arrowheadWeightingFactor = 4.2;	
		double arrowheadOffset = Math.max(minimumArrowHeadSize, strokeWidth*arrowheadWeightingFactor);
		return arrowheadOffset;
	}
	
	/**
	 * @param fromShape
	 * @param toShape
	 * @param row
	 * @return Shape 
	 */
	private Shape makeVerticalLinkPath(Shape fromShape, Shape toShape, int row) {
		// Oriented link: the start and end attach points with every routing point in between, so
		// the path has 2 plus the routing count points.
		Point[] routingInfo = adapter.getSharedLayoutInfo().getRoutingInfo(fromShape.getRows()[0], toShape.getRows()[0]);	
		Number linkroutingType = adapter.getSharedLayoutInfo().getRoutingGroupType(fromShape.getRows()[0], toShape.getRows()[0]);
		int numPoints = 2 + routingInfo.length;
		
		double[] linkX = new double[numPoints];
		double[] linkY = new double[numPoints];
		char[] typeArr = new char[numPoints];
		
		LinkConnectionPoint linkConPoint = this.linkDetails[row];
		Point c1 = connectionPointFrom(linkConPoint, this.connectionCountMap);
		Point c2 = connectionPointTo(linkConPoint, this.connectionCountMap);
		
		linkX[0] = c1.getX();
		linkY[0] = c1.getY();
		typeArr[0] = 'M';
		
		linkX[numPoints - 1] = c2.getX();
		linkY[numPoints - 1] = c2.getY();
		typeArr[numPoints - 1] = 'L';
		
		Rect bounds = getPaddedBounds(this.extent);
		Point midPoint;
				
		for (int iRoutingPt = 0; iRoutingPt < routingInfo.length; iRoutingPt++) {
			
			// With a routing group type on swapped axes, the routing point's x and y are exchanged
			// before conversion and the result is mirrored within the padded width and height.
			if(linkroutingType != null && this.adapter.isSwapXY()){
				midPoint = new Point(DimUtil.fromBoundedXCoord(routingInfo[iRoutingPt].getY(), bounds), DimUtil.fromBoundedYCoord(routingInfo[iRoutingPt].getX(), bounds));
				linkX[iRoutingPt + 1] = bounds.getWidth() - midPoint.getX();
				linkY[iRoutingPt + 1] = bounds.getHeight() - midPoint.getY();
			} else {	
				midPoint = new Point(DimUtil.fromBoundedXCoord(routingInfo[iRoutingPt].getX(), bounds), DimUtil.fromBoundedYCoord(routingInfo[iRoutingPt].getY(), bounds));
				linkX[iRoutingPt + 1] = midPoint.getX();
				linkY[iRoutingPt + 1] = midPoint.getY();
			}
			// Routing points are relative to the layout bounds, so the layout start point is added
			// to each one.
			linkX[iRoutingPt + 1] += this.adapter.getLayoutBoundsStartPoint().getX();
			linkY[iRoutingPt + 1] += this.adapter.getLayoutBoundsStartPoint().getY();
			typeArr[iRoutingPt + 1] = 'L';
		}        
		
		return adapter.makeItemFromPath(linkX, linkY, typeArr, false, row);
		
	}
	/**
	 * Span of an attach extent along the side it lies on: y values when axes are swapped, x values
	 * otherwise; only the first two points are read.
	 */
	private static Range computeRange(Point[] extent, boolean isSwap){
		Range r = null;
		if (isSwap){
			r = new Range(extent[0].getY(), extent[1].getY());
			return r;
		}
		r = new Range(extent[0].getX(), extent[1].getX());	
		return r;
	}

	/**
	 * attachExtent holds the two ends of a side, the lower coordinate first. In center mode the
	 * side midpoint is returned; otherwise the target coordinate is clamped onto the side.
	 * Example, swapped: side y 10..50, target y 70 gives attachExtent[1]; target y 30 gives (x of
	 * the side, 30).
	 */
	protected Point getClosestPointOnAttachExtent(Point[] attachExtent, Point toCenter){		
		if(adapter.isSwapXY()){
			//if swap is true, we can read x1 on [0], otherwise x1 on [1] 
			if (isAttachmentPointAtNodeCenter()){
				return new Point(attachExtent[0].getX(), (attachExtent[0].getY() + attachExtent[1].getY())/2);
			}					
			if (attachExtent[1].getY() < toCenter.getY()){
				return attachExtent[1];
			}
			else if (attachExtent[0].getY() > toCenter.getY()){
				return attachExtent[0];
			}
			return new Point(attachExtent[0].getX(), toCenter.getY());									
		}
		else {
			if (isAttachmentPointAtNodeCenter()){
				return new Point((attachExtent[0].getX() + attachExtent[1].getX())/2, attachExtent[0].getY());
			}
			if (attachExtent[1].getX() < toCenter.getX()){
				return attachExtent[1];
			}
			else if (attachExtent[0].getX() > toCenter.getX()){
				return attachExtent[0];
			}
			return new Point(toCenter.getX(), attachExtent[0].getY());
		}

	}
	
	/**
	 * Only the exact string center selects center attachment; null and any other string do not.
	 */
	private boolean isAttachmentPointAtNodeCenter() {
		return ATTACH_CENTER.equals(this.attachPointOnNodes);
	}

	protected final boolean isCurvedSymbol(){
		final StyleSpec spec = adapter.getStyle();
		// Exact matches only: curved or curvedElbow; any other symbol, or a non-string one, gives
		// false.
		return spec != null && spec.symbol != null ? ("curved".equals(spec.symbol) || "curvedElbow".equals(spec.symbol)) : false;
	}
	
	/**
	 * Are both items on same layer
	 * 
	 * @param fromShape shape at the start of link
	 * @param toShape shape at the end of link
	 */
	
	private boolean itemsOnSameLayer(Shape fromShape, Shape toShape) {
		// Same layer means the centers differ along the layer axis (y, or x when swapped) by less
		// than a fraction of the two nodes' summed sizes plus an allowance. Null ends, self links
		// and non-oriented layouts never count. Manual positioning of either end widens the test
		// for straight links and, when arrows exist, for curved ones.
		if (fromShape == null || toShape == null || fromShape == toShape || !this.adapter.isOriented()) {
			return false;
		}
		boolean isManuallyPositioned = false;
		SharedLayoutInfo sharedLayoutInfo = this.adapter.getSharedLayoutInfo();
		if (sharedLayoutInfo != null) {
			int[] rows = fromShape.getRows();
			if (rows != null && rows.length > 0)
				isManuallyPositioned = sharedLayoutInfo.isManuallyPositioned(rows[0]);
			if (!isManuallyPositioned) {
				rows = toShape.getRows();
				if (rows != null && rows.length > 0) {
					isManuallyPositioned = sharedLayoutInfo.isManuallyPositioned(rows[0]);
				}
			}
		}
		// Example: two nodes 40 high, not manually placed: threshold 0.25 * 80 = 20, so centers 15
		// apart are on the same layer. Manually placed with a straight symbol, arrow 8 and stroke
		// 1: 0.5 * 80 + 2.1 * 8 + 1 = 57.8.
		final double RelaxFactor;
		final double arrowheadOffset;
		if(isManuallyPositioned){
			if(this.isCurvedSymbol()){
				RelaxFactor = 0.25f;
				arrowheadOffset = this.needArrowHeadOffset ? 2.1*this.arrowHeadSize() + this.getStrokeWidthFromStyle() : 0f;
			}
			else{
				RelaxFactor = 0.5f;
				arrowheadOffset = 2.1*this.arrowHeadSize() + this.getStrokeWidthFromStyle();
			}
		}
		else{
			RelaxFactor = 0.25f;
			arrowheadOffset = 0;
		}
		if (adapter.isSwapXY()) {			
			return Math.abs(fromShape.getCenter().getX() - toShape.getCenter().getX()) < 
				RelaxFactor * (fromShape.getBounds().getWidth() + toShape.getBounds().getWidth()) + arrowheadOffset;
		}
		return Math.abs(fromShape.getCenter().getY() - toShape.getCenter().getY()) < 
			RelaxFactor * (fromShape.getBounds().getHeight() + toShape.getBounds().getHeight()) + arrowheadOffset;	
	}
	
	
	
	
	/**
	 * Builds a path from the start point through the routing points to the end point.
	 * Always returns at least two points in the line.
	 * @param fromShape
	 * @param toShape
	 * @param row
	 * @return the shape
	 */
	private Shape makeSimplePath(Shape fromShape, Shape toShape, int row)
	{
		// Used for non-oriented layouts. Routing points are fractions of the padded bounds
		// converted with DimUtil; unlike makeVerticalLinkPath, no layout start offset is added to
		// them.
		Point c1 = connectionPointFrom(this.linkDetails[row], this.connectionCountMap);
		Point c2 = connectionPointTo(this.linkDetails[row], this.connectionCountMap);
		//Get routing info
		Point[] routingInfo = adapter.getSharedLayoutInfo().getRoutingInfo(fromShape.getRows()[0], toShape.getRows()[0]);		
		int numPoints = 2 + routingInfo.length;
		double[] linkX = new double[numPoints];
		double[] linkY = new double[numPoints];
		char[] typeArr = new char[numPoints];
		
		linkX[0] = c1.getX();
		linkY[0] = c1.getY();
		typeArr[0] = 'M';
		
		Rect bounds = getPaddedBounds(this.extent); 
		
		for (int iRoutingPt = 0; iRoutingPt < routingInfo.length; iRoutingPt++) {
			linkX[iRoutingPt + 1] = DimUtil.fromBoundedXCoord(routingInfo[iRoutingPt].getX(), bounds);
			linkY[iRoutingPt + 1] = DimUtil.fromBoundedYCoord(routingInfo[iRoutingPt].getY(), bounds);				
			typeArr[iRoutingPt + 1] = 'L';
		}
		
		linkX[numPoints - 1] = c2.getX();
		linkY[numPoints - 1] = c2.getY();
		typeArr[numPoints - 1] = 'L';

		return adapter.makeItemFromPath(linkX, linkY, typeArr, false, row);
	}


	/**
	 * @param shape
	 * @param row
	 * @return the shape
	 */
	private Shape makeSelfLink(Shape shape, int row) {
		// The loop radius is half the node's smaller dimension but at least 10, then capped by the
		// layout's self-link radius. Example: bounds 30 x 16 gives 8, raised to 10; a layout
		// radius of 6 then brings it to 6.
		final Rect bounds = shape.getBounds();		
		final double arrowheadOffset = this.arrowHeadSize();

		double radius = (Math.min(bounds.getWidth(), bounds.getHeight())) / 2;      
		if (radius < 10) {
			radius = 10;		
		}

		final Number selfLinkRadius = adapter.getSharedLayoutInfo().getSelfLinkRadius();
		/*
		 * Bound any radius by the result from the layout
		 */
		if (selfLinkRadius != null){
			radius = Math.min(radius, selfLinkRadius.doubleValue());
		}
		
		LinkConnectionPoint linkConPoint = this.linkDetails[row];
		Point c1 = connectionPointFrom(linkConPoint, this.connectionCountMap);
		Point c2 = connectionPointTo(linkConPoint, this.connectionCountMap);
				
		return new LinkLayoutEdgeBuilder(adapter).makeSelfLink(c1, c2, radius, arrowheadOffset, row);
	}
	 
	
	/**
	 * Two passes over all rows. The first resolves each row's arrow pair, records adjacency and
	 * collects direct same-layer pairs; the second chooses connection sides. The second pass needs
	 * the complete inLayerDirectLinks map from the first, and its per-row count updates make side
	 * choices depend on row order.
	 */
	private void populateNodeMap() {
		nodeMap = new HashMap<Shape,List<Shape>>();
		linkDetails = new LinkConnectionPoint[rowCount];		
		/*
		 * Find arrow type for each link row at first
		 */	
		linkArrowHeadStylePerRow = new ArrowType[rowCount][];
		// Style-level defaults are fed into the dummy path for every row; per-row styling may
		// replace them.
		ArrowType endStyle = defaultArrowHeadStyle(false);
		ArrowType startStyle = defaultArrowHeadStyle(true);
		
		this.needArrowHeadOffset = endStyle != null || startStyle != null;
		ArrowType[] arrowTypePair;
		
		for (int row = 0; row < rowCount; row++) {
			double from = adapter.getFieldNumericValue(this.fromField, row);
			// Rows with a NaN key are skipped before any arrow pair is created, so their entry in
			// linkArrowHeadStylePerRow stays null.
			if (Double.isNaN(from)) continue;
			Shape fromShape = this.nodeShapes.get(from);
			double to = adapter.getFieldNumericValue(this.toField, row);
			if (Double.isNaN(to)) continue;
			Shape toShape = this.nodeShapes.get(to);
			
			// Arrow names are reset on the shared dummy before every row, so each styling call
			// starts from the style defaults.
			dummyPathToBeStyled.setEndArrowByName(endStyle == null? ArrowType.NONE:endStyle.getName());
			dummyPathToBeStyled.setStartArrowByName(startStyle == null? ArrowType.NONE:startStyle.getName());
			Shape styledShape = adapter.getStyledShape(this.fromField, dummyPathToBeStyled, row);
			arrowTypePair = linkArrowHeadStylePerRow[row] = new ArrowType[2];
			arrowTypePair[0] = ArrowType.byName(styledShape.getStartArrowName());
			arrowTypePair[1] = ArrowType.byName(styledShape.getEndArrowName());
			
			// Any arrow on any row switches arrow spacing on for the whole pass.
			if (arrowTypePair[0] != null || arrowTypePair[1] != null){
				this.needArrowHeadOffset = true;
			}
			
			// Arrow pairs are kept for rows whose nodes are missing, but adjacency and in-layer
			// pairs are recorded only when both nodes exist.
			if (fromShape == null || toShape == null) continue;

			List<Shape> links = new ArrayList<Shape>();
			if (nodeMap.containsKey(fromShape)) {
				links = nodeMap.get(fromShape);
			}
			links.add(toShape);
			nodeMap.put(fromShape, links);	

			links = new ArrayList<Shape>();
			if (nodeMap.containsKey(toShape))
				links = nodeMap.get(toShape);
			links.add(fromShape);
			nodeMap.put(toShape, links);			
			// Only same-layer pairs the layout routes without points are recorded as direct
			// in-layer links, keyed by the from node.
			if (this.itemsOnSameLayer(fromShape, toShape)){			
				final Point[] straightRoutingInfo = this.adapter.getSharedLayoutInfo().getRoutingInfo(fromShape.getRows()[0], toShape.getRows()[0]);
				//link, is there a direct line-link!
				if (straightRoutingInfo.length == 0){
					List<Shape> inlayer = this.inLayerDirectLinks.get(fromShape);
					if (inlayer == null){
						inlayer = new ArrayList<Shape>();
					}
					inlayer.add(toShape);					
					this.inLayerDirectLinks.put(fromShape, inlayer);		
				}
					

			}
		}
		
		for (int row = 0; row < rowCount; row++) {
			// Ends resolve to named connection-point parts when the spec defines them, otherwise
			// to the node shapes.
			Shape fromShape = getConnectionPointOnNode(adapter.getFieldNumericValue(this.fromField, row), row, true);
			Shape toShape = getConnectionPointOnNode(adapter.getFieldNumericValue(this.toField, row), row, false);	
			if (fromShape == null || toShape == null){
				this.linkDetails[row] = null;
			} else {
				final ArrowType startStyle1 = this.linkArrowHeadStylePerRow[row][0];
				final ArrowType endStyle1 = this.linkArrowHeadStylePerRow[row][1]; 
				linkDetails[row] = populateLinkSideMap(fromShape, toShape, startStyle1, endStyle1, this.connectionCountMap, this.inLayerDirectLinks);
			}
		}
	}
	
	/**
	 * @param fromStart
	 * @return
	 */
	private ArrowType defaultArrowHeadStyle(boolean fromStart) {
		// Null when there is no style or the named arrow is unknown to ArrowType.byName.
		ArrowType defaultStyle = null;
		StyleSpec style = adapter.getStyle();	
		if (style != null) {
			defaultStyle = ArrowType.byName(fromStart ? style.startArrow : style.endArrow);
		}
		return defaultStyle;
	}

	/**
	 * Creates the LinkSideMap for the given link globally being used
	 * @param fromShape  -- 
	 * @param toShape
	 * @param startStyle
	 * @param endStyle
	 * @param connectionCountMap
	 * @param inLayerDirectLinks
	 * @return
	 */
	protected LinkConnectionPoint populateLinkSideMap(final Shape fromShape, final Shape toShape, final ArrowType startStyle, final ArrowType endStyle,
		final Map<Shape, Map<ConnectionPoint, Integer>> connectionCountMap, final Map<Shape, List<Shape>> inLayerDirectLinks) {
		// Counts are updated right after the sides are chosen, so the next row's choice already
		// sees this link on those sides.
		assert fromShape != null;
		assert toShape != null;
		final LinkConnectionPoint linkConPoint = determineConnectionPointLocation(fromShape, toShape, startStyle, endStyle, connectionCountMap, inLayerDirectLinks);
		linkConPoint.updateCounts(connectionCountMap);
		return linkConPoint;
	}

	/**
	 * @param fromShape
	 * @param toShape
	 * @param startStyle
	 * @param endStyle
	 * @param connectionCountMap
	 * @param inLayerDirectLinks
	 * @return
	 */
	private LinkConnectionPoint determineConnectionPointLocation(final Shape fromShape, final Shape toShape, final ArrowType startStyle, final ArrowType endStyle,
		final Map<Shape, Map<ConnectionPoint, Integer>> connectionCountMap, final Map<Shape, List<Shape>> inLayerDirectLinks) {		
		
		// Chooses the sides of both nodes for one link, in priority order: self-loop, direct
		// in-layer pair, routed same-layer pair, then cross-layer. Each of the four branches below
		// covers one combination of swapped axes and reflected y.
		List<Shape> linkFrom = inLayerDirectLinks.get(fromShape);
		
		// Side counts of the from node so far; they decide which side routed same-layer links use.
		Map<ConnectionPoint, Integer> fromSideMap = LinkConnectionPoint.initCountMap(connectionCountMap, fromShape);
		
		boolean offsetTreeLayout = this.isOffsetTreeLayout(fromShape, toShape);		
		ConnectionSide connectFromPoint = ConnectionSide.BOTTOM;
		ConnectionSide connectToPoint = ConnectionSide.TOP;	
		
		Number linkRoutingType = adapter.getSharedLayoutInfo().getRoutingGroupType(fromShape.getRows()[0], toShape.getRows()[0]);
		double linkRoutingVal = Double.NaN;
		if(linkRoutingType!=null) {
			linkRoutingVal = linkRoutingType.doubleValue();
		}
		
		// With swapped axes layers run along x, so direct in-layer pairs connect vertically and
		// cross-layer links connect horizontally.
		if (this.adapter.isSwapXY()){
			if (!this.adapter.isReflectY()){
				if (fromShape == toShape) {
					//self link -> go from right to top
					connectFromPoint = ConnectionSide.RIGHT;
					connectToPoint = ConnectionSide.TOP;						
				}
				else if (linkFrom != null && linkFrom.contains(toShape)) {
					if (fromShape.getCenter().getY() > toShape.getCenter().getY()) {
						connectFromPoint = ConnectionSide.TOP;
						connectToPoint = ConnectionSide.BOTTOM;
					}
					else {
						connectFromPoint = ConnectionSide.BOTTOM;
						connectToPoint = ConnectionSide.TOP;
					}
				}
				else if (this.itemsOnSameLayer(fromShape, toShape)){
					//attach both ends to the right if the left side already has more links, otherwise to the left:
					// \->--/->--
					if(LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.LEFT) > LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.RIGHT)){
						connectFromPoint = ConnectionSide.RIGHT;
						connectToPoint = ConnectionSide.RIGHT;
					}
					else{
						connectFromPoint = ConnectionSide.LEFT;
						connectToPoint = ConnectionSide.LEFT;
					}
				}
				else {
					// Cross-layer: the target's side faces the source. An offset tree leaves the
					// source from BOTTOM when it has the smaller y and TOP otherwise, instead of
					// the facing side.
					Point fcp = fromShape.getCenter();
					Point tcp = toShape.getCenter();
					if (fcp.getX() < tcp.getX()) {
						connectToPoint = ConnectionSide.LEFT;
						if (offsetTreeLayout) {	
							if (fcp.getY() < tcp.getY()){
								connectFromPoint = ConnectionSide.BOTTOM;
							}
							else{
								connectFromPoint = ConnectionSide.TOP;
							}
						}
						else {
							connectFromPoint = ConnectionSide.RIGHT;
						}
					}
					else {
						connectToPoint = ConnectionSide.RIGHT;
						if (offsetTreeLayout) {
							if (fcp.getY() < tcp.getY()){
								connectFromPoint = ConnectionSide.BOTTOM;
							}
							else{
								connectFromPoint = ConnectionSide.TOP;
							}
						}						
						else {
							connectFromPoint = ConnectionSide.LEFT;
						}
					}
					// Stack layouts always enter the target from TOP, overriding the choice above.
					if(LinkGroup.STACK_LAYOUT==linkRoutingVal){
						connectToPoint = ConnectionSide.TOP;
					}
				}				
			}
			else {
				//reflected
				if (fromShape == toShape) {
					//self link -> go from left to top
					connectFromPoint = ConnectionSide.LEFT;
					connectToPoint = ConnectionSide.TOP;						
				}
				else if (linkFrom != null && linkFrom.contains(toShape)) {
					if (fromShape.getCenter().getY() > toShape.getCenter().getY()){
						connectFromPoint = ConnectionSide.TOP;
						connectToPoint = ConnectionSide.BOTTOM;
					}
					else{
						connectFromPoint = ConnectionSide.BOTTOM;
						connectToPoint = ConnectionSide.TOP;
					}
				}
				else if (this.itemsOnSameLayer(fromShape, toShape)) { 
					if(LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.LEFT)>=LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.RIGHT)) {
						//\->--/->--
						connectFromPoint = ConnectionSide.RIGHT;
						connectToPoint = ConnectionSide.RIGHT;
					}
					else {
						connectFromPoint = ConnectionSide.LEFT;
						connectToPoint = ConnectionSide.LEFT;
					}
				} else {
					Point fcp = fromShape.getCenter();
					Point tcp = toShape.getCenter();
					if (fcp.getX() < tcp.getX()) { 
						connectToPoint = ConnectionSide.LEFT;
						if (offsetTreeLayout) {	
							if (fcp.getY() < tcp.getY()){
								connectFromPoint = ConnectionSide.BOTTOM;
							}
							else{
								connectFromPoint = ConnectionSide.TOP;
							}
						}
						else {
							connectFromPoint = ConnectionSide.RIGHT;
						}
					}
					else {
						connectToPoint = ConnectionSide.RIGHT;
						if (offsetTreeLayout) {
							if (fcp.getY() < tcp.getY()){
								connectFromPoint = ConnectionSide.BOTTOM;
							}
							else{
								connectFromPoint = ConnectionSide.TOP;
							}
						}
						else {
							connectFromPoint = ConnectionSide.LEFT;
						}
					}
					if(LinkGroup.STACK_LAYOUT==linkRoutingVal){
						connectToPoint = ConnectionSide.TOP;
					}
				}				
			}
		}
		else if (this.adapter.isReflectY()){
			if (fromShape == toShape) {
				//self link -> go from top to right
				connectFromPoint = ConnectionSide.TOP;			//from1
				connectToPoint = ConnectionSide.RIGHT;			//to1			
			}
			else if (linkFrom != null && linkFrom.contains(toShape)) {
				//from > to => fromhorizontal			
				if (fromShape.getCenter().getX() < toShape.getCenter().getX()){
					connectFromPoint = ConnectionSide.RIGHT;
					connectToPoint = ConnectionSide.LEFT;
				}
				else {
					connectFromPoint = ConnectionSide.LEFT;
					connectToPoint = ConnectionSide.RIGHT;
				}
			}
			else if (this.itemsOnSameLayer(fromShape, toShape)) { 
				//y goes from bottom to top, connect links both to bottom or top
				if(LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.TOP)>=LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.BOTTOM)){
					connectFromPoint = ConnectionSide.BOTTOM;
					connectToPoint = ConnectionSide.BOTTOM;
				}
				else{
					connectFromPoint = ConnectionSide.TOP;
					connectToPoint = ConnectionSide.TOP;
				}
			} else {
				Point fcp = fromShape.getCenter();
				Point tcp = toShape.getCenter();
				// Cross-layer: a target at larger y is entered at TOP, otherwise at BOTTOM. An
				// offset tree leaves the source from LEFT when the target is to its left and RIGHT
				// otherwise.
				if (fcp.getY() < tcp.getY()) { 
					//goes down
					connectToPoint = ConnectionSide.TOP;
					if (offsetTreeLayout) {	
						if (fcp.getX() > tcp.getX()){
							connectFromPoint = ConnectionSide.LEFT;
						}
						else {
							connectFromPoint = ConnectionSide.RIGHT;
						}
					}
					else {
						connectFromPoint = ConnectionSide.BOTTOM;
					}
				}
				else {
					//goes up
					connectToPoint = ConnectionSide.BOTTOM;			
					if (offsetTreeLayout) {
						if (fcp.getX() > tcp.getX()){
							connectFromPoint = ConnectionSide.LEFT;
						}
						else {
							connectFromPoint = ConnectionSide.RIGHT;
						}
					}						
					else {
						connectFromPoint = ConnectionSide.TOP;
					}
				}
				// Stack layouts always enter the target from LEFT in the unswapped branches.
				if(LinkGroup.STACK_LAYOUT==linkRoutingVal){
					connectToPoint = ConnectionSide.LEFT;
				}
			}
		}
		else {
			if (fromShape == toShape) {
				//self link -> go from bottom to right
				connectFromPoint = ConnectionSide.BOTTOM;			//from1
				connectToPoint = ConnectionSide.RIGHT;			//to1			
			}
			else if (linkFrom != null && linkFrom.contains(toShape)) {
				//from > to => fromhorizontal			
				if (fromShape.getCenter().getX() < toShape.getCenter().getX()) {
					connectFromPoint = ConnectionSide.RIGHT;
					connectToPoint = ConnectionSide.LEFT; 
				}
				else {
					connectFromPoint = ConnectionSide.LEFT;
					connectToPoint = ConnectionSide.RIGHT;
				}
			} 
			else if (this.itemsOnSameLayer(fromShape, toShape)) { 
				//y goes from top to bottom, connect links both to bottom or top
				if(LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.TOP)>LinkConnectionPoint.countTotalLinksOnSide(fromSideMap, ConnectionSide.BOTTOM)) {
					connectFromPoint = ConnectionSide.BOTTOM;
					connectToPoint = ConnectionSide.BOTTOM;
				}
				else{
					connectFromPoint = ConnectionSide.TOP;
					connectToPoint = ConnectionSide.TOP;
				}
			} else {
				Point fcp = fromShape.getCenter();
				Point tcp = toShape.getCenter();
				if (fcp.getY() < tcp.getY()) { 
					//goes down
					connectToPoint = ConnectionSide.TOP;
					if (offsetTreeLayout) {	
						if (fcp.getX() > tcp.getX()){
							connectFromPoint = ConnectionSide.LEFT;
						}
						else {
							connectFromPoint = ConnectionSide.RIGHT;
						}
					}
					else {
						connectFromPoint = ConnectionSide.BOTTOM;
					}
				}
				else {
					//goes up
					connectToPoint = ConnectionSide.BOTTOM;			
					if (offsetTreeLayout) {
						if (fcp.getX() > tcp.getX()){
							connectFromPoint = ConnectionSide.LEFT;
						}
						else {
							connectFromPoint = ConnectionSide.RIGHT;
						}
					}						
					else {
						connectFromPoint = ConnectionSide.TOP;
					}
				}
				if(LinkGroup.STACK_LAYOUT==linkRoutingVal){
					connectToPoint = ConnectionSide.LEFT;
				}
			}
		}
		
		// The arrow type is part of each ConnectionPoint, so links on one side with different
		// arrows are counted as different link types.
		ConnectionPoint from = new ConnectionPoint(connectFromPoint, startStyle);
		ConnectionPoint to = new ConnectionPoint(connectToPoint, endStyle);
		
		return new LinkConnectionPoint(fromShape, toShape, from, to);
	}



	/**
	 * @param fromShape
	 * @param toShape
	 */
	boolean isOffsetTreeLayout(final Shape fromShape, final Shape toShape) {
		// True only when the layout reports a routing group type equal to OFFSET_LAYOUT for the
		// two nodes' first rows.
		Number linkRoutingType = adapter.getSharedLayoutInfo().getRoutingGroupType(fromShape.getRows()[0], toShape.getRows()[0]);
		final boolean offsetTreeLayout;
		if(linkRoutingType != null){
			offsetTreeLayout = (LinkGroup.OFFSET_LAYOUT==linkRoutingType.doubleValue());			
		}
		else{
			offsetTreeLayout = false;
		}
		return offsetTreeLayout;
	}
	
	
	
	/**
	 * @param from
	 * @return Returns whether to use the center couple point or not
	 */
	protected boolean useCenterPointForConnection(boolean from){
		// In structured mode, true when the spec gives a point for this end (outPoint for from,
		// inPoint for to); in string mode, true only for center.
		if (this.attachPointOnNodes == null){
			if (layoutSpec.attachmentPoint != null && !BasicFactory.isString(layoutSpec.attachmentPoint)){
				AttachmentPointsSpec attachSpec = (AttachmentPointsSpec)layoutSpec.attachmentPoint;
				return ((from? attachSpec.outPoint: attachSpec.inPoint) != null);
			}
			return false;
		}
		return isAttachmentPointAtNodeCenter();
	}
	/**
	 * @param from
	 * @param linkDetails
	 * @param connectionCountMap
	 * @return Point where to attach the link
	 */
	protected Point connectionPoint(boolean from, LinkConnectionPoint linkDetails, Map<Shape, Map<ConnectionPoint, Integer>> connectionCountMap) {	
		// Returns the pixel point where one end of a link attaches. Oriented layouts start from
		// the slot determinePoint gives for this link's type among the types on that side, then,
		// in closest-point mode with one type on the side and nodes on different layers, move it
		// toward the other node or routing. Non-oriented layouts ask the adapter for an attach
		// point facing the other node.
		Shape fromShape = linkDetails.getFrom();
		Shape toShape = linkDetails.getTo();
		Shape connectNode = from ? linkDetails.getFrom() : linkDetails.getTo();	
		Shape otherNode = !from ? linkDetails.getFrom() : linkDetails.getTo();	
		ConnectionPoint point = from ?
			linkDetails.getFromSide() :
			linkDetails.getToSide();
			
		Point coord;
		if (adapter.isOriented()) {		
			Map<ConnectionPoint, Integer> connectionMap = connectionCountMap.get(connectNode);		
			// useCenterPoint is true when the helper returns false, meaning closest-point mode;
			// only then is the slot refined below.
			final boolean useCenterPoint = !this.useCenterPointForConnection(from);
			final int nLinkTypeOnThisSide = LinkConnectionPoint.countDifferentLinkTypesAt(connectionMap, point.side);		
			final int idx = LinkConnectionPoint.determineIndexOfUsedType(connectionMap, point);
			Number linkRoutingType = adapter.getSharedLayoutInfo().getRoutingGroupType(fromShape.getRows()[0], toShape.getRows()[0]);
			double linkRoutingVal = Double.NaN;
			if(linkRoutingType!=null) {
				linkRoutingVal = linkRoutingType.doubleValue();
			}
			double offset = 0f;
			// In special stack groups the from end is pulled to 10 units from the side's start, as
			// a fraction of the node's width (height when swapped). Example: width 50 gives 0.2,
			// or 0.8 when reflected.
			if(from && LinkGroup.STACK_LAYOUT==linkRoutingVal && this.adapter.getSharedLayoutInfo().getSpecialStackGroupInfo(fromShape.getRows()[0], toShape.getRows()[0])) {
				final Double leftOffset = 10d;
				final double shiftedLeftY;
				if(this.adapter.isSwapXY()) {
					shiftedLeftY = leftOffset / fromShape.getBounds().getHeight();
				}
				else {
					shiftedLeftY = leftOffset / fromShape.getBounds().getWidth();
				}
				if(this.adapter.isReflectY()) { 
					offset = 1 - shiftedLeftY;
				}
				else {
					offset = shiftedLeftY;
				}
			}
			coord = point.determinePoint(connectNode.getBounds(), nLinkTypeOnThisSide, idx, offset);
			if (useCenterPoint && nLinkTypeOnThisSide == 1 && !(this.itemsOnSameLayer(fromShape, toShape))){
				final SharedLayoutInfo sharedLayoutInfo = this.adapter.getSharedLayoutInfo();
				final Point[] routingPoints = sharedLayoutInfo.getRoutingInfo(fromShape.getRows()[0], toShape.getRows()[0]);
				
				final ConnectionPoint thisSide = point;
				final ConnectionPoint otherSide = from ? linkDetails.getToSide() : linkDetails.getFromSide();

				final Point[] extentPoints = this.adapter.getAttachExtent(connectNode, LinkConnectionPoint.isFarSide(thisSide.side), this.extent);
				
				// Self-loop: the from end moves to the point of its side closest to a corner
				// picked by the other end's side; the to end keeps its slot.
				if(fromShape == toShape){					
					if (from){
						//self link -> do not form a circle but come from the right and go to top
						final Rect bounds = fromShape.getBounds();
						Point otherPointOnBounds = bounds.getCenter();
						switch (otherSide.side){
							case RIGHT:
								otherPointOnBounds = new Point(bounds.getX2(), bounds.getY());
								break;
							case LEFT:
								otherPointOnBounds = new Point(bounds.getX(), bounds.getY2());
								break;
							case TOP:
								otherPointOnBounds = new Point(bounds.getX2(), bounds.getY());
								break;
							case BOTTOM:
								otherPointOnBounds = new Point(bounds.getX(), bounds.getY2());					
								break;
							default:
								break;
						}	
						//reposition the final coordinate 
						coord = this.getClosestPointOnAttachExtent(extentPoints, otherPointOnBounds);						
					}
					else{
						//otherwise it is fine when a link goes two times from left or right								
					}
				}
				else{
					final Point[] otherPoints = this.adapter.getAttachExtent(otherNode, LinkConnectionPoint.isFarSide(otherSide.side), this.extent);
					final int nLinksOther = LinkConnectionPoint.countTotalLinksOnSide(connectionMap, point.side);
					// Counts every link on this side of this node; with exactly one link the slot
					// is kept when the extents do not overlap, otherwise it snaps toward the other
					// node's center.
					boolean mayChangeSide = (nLinksOther==1);
					if (routingPoints.length == 0){
						//no routing info, this is an in-layer link with shifted target point but with less overlap
						final Range range1 = computeRange(extentPoints, this.adapter.isSwapXY());
						final Range range2 = computeRange(otherPoints, this.adapter.isSwapXY());					
						if (this.adapter.isSwapXY()){
							if (range1.containsRange(range2)){
								//decide only one point on the line for from and to, we take the compromise between both 
								coord = new Point(extentPoints[0].getX(), (range2.getMin()  + range2.getMax())/2);
							}
							else if (range2.containsRange(range1)){
								coord = new Point(extentPoints[0].getX(), (range1.getMin() + range1.getMax())/2);
							}
							else{
								if (extentPoints[1].getY()<=otherPoints[0].getY()){
									if (extentPoints[0].getY()>=otherPoints[0].getY() &&
										extentPoints[0].getY()<=otherPoints[1].getY()){
										coord = new Point(extentPoints[0].getX(), (otherPoints[0].getY()+extentPoints[0].getY())/2);
									} else if (!mayChangeSide) {
										//point as close to the other node as possible
										coord = this.getClosestPointOnAttachExtent(extentPoints, otherNode.getCenter());																				
									}
								}								
								else if(extentPoints[1].getY()>=otherPoints[0].getY()) {
									if (extentPoints[1].getY() > otherPoints[0].getY() &&
										extentPoints[1].getY() < otherPoints[1].getY()){
										coord = new Point(extentPoints[0].getX(), (otherPoints[0].getY() + extentPoints[1].getY())/2);
									}
									else if (otherPoints[1].getY() > extentPoints[0].getY() && otherPoints[1].getY() < extentPoints[1].getY()) {
										coord = new Point(extentPoints[0].getX(), (otherPoints[0].getY() + extentPoints[1].getY())/2);
									} else if (!mayChangeSide){
										coord = this.getClosestPointOnAttachExtent(extentPoints, otherNode.getCenter());									
									}
								}								
							}
						}
						else{
							if (range1.containsRange(range2)){
								//decide only one point on the line for from and to, we take the compromise between both 
								coord = new Point((range2.getMin() + range2.getMax())/2, extentPoints[0].getY());

							}
							else if (range2.containsRange(range1)){
								coord = new Point((range1.getMin() + range1.getMax())/2, extentPoints[0].getY());
							}					
							else{
								if (extentPoints[0].getX()>otherPoints[0].getX()){
									if (extentPoints[0].getX()>=otherPoints[0].getX() &&
										extentPoints[0].getX()<=otherPoints[1].getX()){
										coord = new Point((extentPoints[0].getX()+otherPoints[1].getX())/2, extentPoints[0].getY());
									} else if (!mayChangeSide){
										//point as close to the other node as possible
										coord = this.getClosestPointOnAttachExtent(extentPoints, otherNode.getCenter());											
									}
								}
								else if(extentPoints[0].getX()<otherPoints[0].getX()){
									// Example, unswapped: this side spans x 10..50 and the other
									// 30..80, so x = (50 + 30) / 2 = 40.
									if (extentPoints[1].getX()>=otherPoints[0].getX() &&
										extentPoints[1].getX()<=otherPoints[1].getX()){
										coord = new Point((extentPoints[1].getX() + otherPoints[0].getX())/2, extentPoints[1].getY());
									} else if(!mayChangeSide) {
										coord = this.getClosestPointOnAttachExtent(extentPoints, otherNode.getCenter());											
									}
								}
							}							
						} 
					}
					else{
						//we have a routing info, just take the closest point to this
						//get the last point
						final Rect bounds_auto_scaled = getPaddedBounds(this.extent);
						// The from end aims at the first routing point and the to end at the last,
						// converted from padded-bounds fractions to pixels.
						final int pointIndex = from ? 0 : routingPoints.length - 1;
						final Point routingPoint = new Point(
							DimUtil.fromBoundedXCoord(routingPoints[pointIndex].getX(), bounds_auto_scaled),
							DimUtil.fromBoundedYCoord(routingPoints[pointIndex].getY(), bounds_auto_scaled));
						coord = this.getClosestPointOnAttachExtent(extentPoints, routingPoint);
					}
				}	
			}
		} else {
			// Non-oriented self-loop: leaves from near the bottom center and returns near the
			// right middle of the node.
			if (toShape == fromShape ) {
				final Rect nodeBounds = fromShape.getBounds();
				if (from){
					coord = adapter.getAttachPoint(fromShape, 
											  new Point(nodeBounds.getCenter().getX(), nodeBounds.getY2()), 
											  this.extent);
				}
				else {
					coord = adapter.getAttachPoint(fromShape,
											  new Point(nodeBounds.getX2(), nodeBounds.getCenter().getY()),
											  this.extent);
				}
									              
			}
			else {
				coord = adapter.getAttachPoint(connectNode, otherNode.getCenter(), this.extent);
			}
		}
	
		return coord;
	}


	
	
	
	/**
	 * Reports no preferred size of its own.
	 */
	@Override
	public Dim getPreferredSize(int containerExtent) {
		return new Dim(0, 0);
	}

	/**
	 * Leaves the link shapes where makeElementShapes placed them; their coordinates come from the
	 * positioned node shapes.
	 */
	@Override
	protected void translateShapes(ShapeList shapes, Rect to) {
	}


	
	private Point connectionPointFrom(LinkConnectionPoint linkDetails, Map<Shape, Map<ConnectionPoint, Integer>> connectionCountMap) {
		return connectionPoint(true, linkDetails, connectionCountMap);
	}
	
	private Point connectionPointTo(LinkConnectionPoint linkDetails, Map<Shape, Map<ConnectionPoint, Integer>> connectionCountMap) {
		return connectionPoint(false, linkDetails, connectionCountMap);
	}
	

	
	/**
	 * Only a structured attachmentPoint yields a name: outPoint for the from end, inPoint for the
	 * to end. Exactly one of field and value must be set, and a field with no value on this row is
	 * an error; every such case throws a SpecException.
	 */
	protected String getConnectionPointName(boolean fromPoint, int row) {
		if (layoutSpec.attachmentPoint != null && layoutSpec.attachmentPoint instanceof AttachmentPointsSpec){
			final AttachmentPointsSpec pointSpec = (AttachmentPointsSpec)layoutSpec.attachmentPoint;
			String connectionPointName = null;
			final ConnectionPointSpec connectionPointSpec = fromPoint ? pointSpec.outPoint : pointSpec.inPoint;
			if (connectionPointSpec != null){
				if (connectionPointSpec.field == null && connectionPointSpec.value == null){						
					throw new SpecException("A link attachmentPoint has to be specified either as a field or as a value.", ErrorCode.SPEC_INVALID_VALUE, null);
				}
				if (connectionPointSpec.field != null && connectionPointSpec.value != null){						
					throw new SpecException("A link attachmentPoint can specified either as a field or as a value, never as both ", ErrorCode.SPEC_INVALID_VALUE, null);
				}
				if (connectionPointSpec.field != null){
					connectionPointName = adapter.getFieldStringValue(connectionPointSpec.field.$ref, row);
					if (connectionPointName == null){
						throw new SpecException("Cannot find the link attachmentPoint refered by field '" + connectionPointSpec.field.$ref +"'", ErrorCode.SPEC_INVALID_VALUE, null);						
					}
				}
				else {
					connectionPointName = connectionPointSpec.value;
				}
				
			}	
					
			return connectionPointName;
		}
		return null;
	}

	/**
	 * Only Schema nodes have named parts; any other node, or a missing part, throws a
	 * SpecException.
	 */
	protected static Shape fetchConnectionPointFromNodeShape(Shape nodeShape, String connectionPoint) {
		assert connectionPoint != null;
		if (nodeShape instanceof Schema){
			final Shape connectionPointShape = ((Schema)nodeShape).fetchPartByName(connectionPoint);
			if (connectionPointShape != null){
				return connectionPointShape;
			}
		}
		throw new SpecException("Cannot find a connection point shape with the part name = '" + connectionPoint + "'", ErrorCode.SPEC_INVALID_VALUE, null);
	}

	/**
	 * Null key gives null. A named connection point replaces the node with that part; otherwise
	 * the node itself is returned, which is null when the key is unknown.
	 */
	protected Shape getConnectionPointOnNode(final Number nodeKey, final int linkRow, final boolean fromPoint) {
		if (nodeKey == null){
			return null;
		}
		final Shape nodeShape = this.nodeShapes.get(nodeKey.doubleValue());
		final String connectionPointName = this.getConnectionPointName(fromPoint, linkRow);
		if (nodeShape != null && connectionPointName != null){
			return fetchConnectionPointFromNodeShape(nodeShape, connectionPointName);
		}
		return nodeShape;		
	}
	

}
