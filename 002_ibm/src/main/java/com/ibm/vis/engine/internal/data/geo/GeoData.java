package com.ibm.vis.engine.internal.data.geo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;
import com.ibm.vis.engine.internal.resource.ResourceService;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeNearShape;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores GeoJSON features (type, coordinates and properties) per data row and turns them
 * into shapes, points and bounds.
 * <p>
 * Coordinates near the date line are shifted when features are added, unless the
 * transform method is "none".
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GeoData{
	public static final double DEFAULT_THIN = 0.001;

	public static double[] dateLineLeftX = new double[] { -360, -180, -180, -169, -169, -180, -190, -180, -180, -159.65, -159.65, -161.85, -161.85, -155.95, -150.65, -150.65, -156.05, -156.05, -178.05, -172.75, -172.75, -180, -180, -360 };
	public static double[] dateLineSharedY = new double[] { 90, 90, 75, 68, 65, 60, 53, 48, -0.9, -0.9, 2.9, 2.9, 5, 5, -7.8, -10, -10, -7.8, -7.8, 15, -45, -51.182, -90, -90 };
	static {
		// Both polygons share one y array, so the two arrays must have the same length. The assert
		// only runs with assertions enabled.
		assert (dateLineLeftX.length == dateLineSharedY.length);
		int npt = dateLineLeftX.length;
		double[] DateLine0 = new double[npt];
		// The right region is the left one moved by 360. Inner vertices are shifted, so -180
		// becomes 180 and -169 becomes 191. The two end vertices, which are -360 on the left, are
		// pinned to 360, so the region reaches east to x = 360.
		for(int i = 1; i < npt - 1; i++)
			DateLine0[i] = dateLineLeftX[i] + 360;
		DateLine0[0] = 360;
		DateLine0[npt - 1] = 360;
		leftOfDateLine = new Poly(dateLineLeftX, dateLineSharedY, true);
		rightOfDateLine = new Poly(DateLine0, dateLineSharedY, true);
	}
	private final static Poly leftOfDateLine;
	private final static Poly rightOfDateLine;
	
	/**
	 * These three lists run in parallel, one entry per data row. A row without a feature holds
	 * null in all three, so the row index stays the feature index.
	 */
	final ArrayList<String> types;
	final ArrayList<JSONArray> coords;
	final ArrayList<JSONObject> properties;
	/**
	 * Property name maps to category string, which maps to that string's position in the sorted
	 * category list.
	 */
	final Map<String, Map<String, Number>> catPropertyMap;
	/**
	 * This is worked out on first use from globalBounds and never updated, so every feature must
	 * be added before any shape or point is asked for.
	 */
	Double absTol = null;
	private final double thinTolerance;
	private final int transformMethod;
	private static final int TRANSFORMMETHOD_NONE = 0;
	private static final int TRANSFORMMETHOD_DATELINE = 1;
	private final VisContext context;
	/**
	 * Layout is minX, maxX, minY, maxY. The infinite start values let the first coordinate set
	 * each bound. With no features they stay infinite.
	 */
	private final double[] globalBounds;
	private boolean includeInRange;
	
	// factory
	public final static GeoData read(Number tolerance, String transform, Boolean includeInRange, GeoMatcher geoMatcher, VisContext ctx){
		double geoTol =  tolerance.doubleValue();
		GeoData gd = new GeoData(geoTol, transform, includeInRange, ctx);
		int count = 0;
		
		// Rows without a match still get an entry, so the indices match the data rows.
		for(int rIndex = 0; rIndex < geoMatcher.totalRowCount(); rIndex++){
			JSONObject[] features = geoMatcher.getFeatures(rIndex);
			if(features == null || features.length == 0){
				gd.addMissingFeature();
			} else {
				// if several, use first and warn
				if((features.length > 1) && ctx.getLogger().hasListeners()){
					ctx.getLogger().warning(LogComponent.CommonGrammar, "Data row " + rIndex + 
												" with key '"+geoMatcher.getFeatureKey(rIndex) + 
												"' has multiple matches, using the first match to show the data");
				}
				// Counts rows with at least one feature, not the features themselves.
				count++;
				JSONObject feat = features[0];
				
				Object geom = BasicFactory.getItem(feat, "geometry");
				String type = (String)BasicFactory.getItem(geom, "type");
				JSONArray coords = (JSONArray)BasicFactory.getItem(geom, "coordinates");
				JSONObject props = (JSONObject)BasicFactory.getItem(feat, "properties");
				gd.addFeature(type, coords, props);

			}
		}
		if (ctx.getLogger().hasListeners()) {
			ctx.getLogger().info(LogComponent.CommonGrammar, "Found features for " + count + " data rows");				
		}
		return gd;
	}
	
	public static JSONArray readFeatures(Object geoObj, VisContext context, VisJSONSpec spec){
		JSONObject js = null;
		if(BasicFactory.isString(geoObj))
			js = (JSONObject)ResourceService.getInstance().getResourceForAugmentedGeoData((String)geoObj);
		else
			js = (JSONObject)ResourceService.getInstance().getResource((MappedJSONObject)geoObj, spec);
		JSONArray features = (JSONArray)BasicFactory.getItem(js, "features");
		
		if ( features == null ) {
			if(context.getLogger().hasListeners())
				context.getLogger().error(LogComponent.CommonGrammar, "No features in GeoJSON file");
			throw new EngineException("No features found in GeoJSON file.", ErrorCode.ENGINE_EMPTY_GEO_JSON, null);
		}
		
		return features;
	}

	public final int size(){ return types.size(); }
	
	/**
	 * These flags belong to the whole GeoData and last across features. After any geometry is
	 * shifted one way, no later geometry is shifted the other way, so everything shifted lands on
	 * the same side.
	 */
	private boolean shiftedLeft = false;
	private boolean shifedRight = false;
	
	/**
	 * Shifts coordinates lying near the date line by 360 degrees so that geometry crossing it
	 * stays in one piece.
	 * <p>
	 * Once coordinates were shifted one way, no later coordinates are shifted the other way.
	 * 
	 * @param gArray Coordinate array. Can be a single [x, y] point, a list of points, or
	 *        a hierarchy of coordinate arrays.   
	 */
	private void fixDateLine(JSONArray gArray){
		int len = BasicFactory.size(gArray);
		if(len == 0) return;
		Object g0 = BasicFactory.getArrayItem(gArray, 0);
		if(BasicFactory.isNumber(g0)){
			// a single point, should only be of length 2
			if(len != 2) return;
			double x = ((Number)BasicFactory.getArrayItem(gArray, 0)).doubleValue();
			double y = ((Number)BasicFactory.getArrayItem(gArray, 1)).doubleValue();
			double shift = 0;
			if(rightOfDateLine.containsPt(x, y)){
				if (!shiftedLeft){
					shift = -360;
					shifedRight = true;
				}
			} else if (leftOfDateLine.containsPt(x, y) && !shifedRight) {
				shift = 360;
				shiftedLeft = true;
			}
			if(shift != 0)
				BasicFactory.setAt(gArray, x + shift, 0);
			return;
		} else if( BasicFactory.size((JSONArray)g0) == 2 && BasicFactory.isNumber(BasicFactory.getArrayItem((JSONArray)g0, 0))){
			// [ [x1,y1],[x2,y2], ...]
			double x, y, shift;
			int leftCount=0, rightCount=0, otherCount=0;
			
			for(int i = 0; i < len; i++){
				JSONArray pt = (JSONArray)BasicFactory.getArrayItem(gArray, i);
				x = ((Number)BasicFactory.getArrayItem(pt, 0)).doubleValue();
				y = ((Number)BasicFactory.getArrayItem(pt, 1)).doubleValue();
				
				if(rightOfDateLine.containsPt(x, y)){
					rightCount++;
				} else if (leftOfDateLine.containsPt(x, y)) {
					leftCount++;
				} else {
					otherCount++;
				}
				
			}
			
			shift=0;
			// Right needs a strict majority over both other counts. Otherwise left only has to
			// beat "other". So 4 right, 4 left and 2 other shifts by +360, while 5 right, 3 left
			// and 2 other shifts by -360.
			if ((rightCount > leftCount) && (rightCount > otherCount) ) {
				if (!shiftedLeft){
					// most points lie right of the date line: shift the geometry to the left
					shift = -360;
					shifedRight=true;
				}
			} else if ((leftCount > otherCount) && !shifedRight) {
				// most points lie left of the date line: shift the geometry to the right
				shift = 360;
				shiftedLeft=true;
			}

			// The whole run moves together so it stays contiguous. The JSON arrays are changed in
			// place.
			if(shift != 0){
				for(int i = 0; i < len; i++){
					JSONArray pt = (JSONArray)BasicFactory.getArrayItem(gArray, i);
					x = ((Number)BasicFactory.getArrayItem(pt, 0)).doubleValue();
					BasicFactory.setAt(pt, x + shift, 0);
				}
			}
			return;
			
		} else {
			// list of arrays, separately process each one
			for(int i = 0; i < len; i++)
				fixDateLine((JSONArray)BasicFactory.getArrayItem(gArray, i));
			return;
		}
	}

	private void addFeature(String type, JSONArray coord, JSONObject p){
		// The shift comes before the bounds update, so global bounds cover the shifted
		// coordinates.
		if(transformMethod == TRANSFORMMETHOD_DATELINE)
			fixDateLine(coord);
		
		types.add(type);
		coords.add(coord);
		properties.add(p);
		
		increaseBounds(globalBounds, coord);
		
		return;
	}

	private void addMissingFeature(){
		types.add(null);
		coords.add(null);
		properties.add(null);
		return;
	}

	private GeoData(double thin, String transformMethod, Boolean includeInRange, VisContext context){
		this.context = context;
		thinTolerance = thin;
		// Unboxing a null Boolean throws a NullPointerException, so includeInRange must not be
		// null.
		this.includeInRange = includeInRange;
		// Dateline is the default. A null or unrecognised method string also ends up here.
		int method = TRANSFORMMETHOD_DATELINE;
		if(transformMethod != null){
			if(transformMethod.equals("none"))
				method = TRANSFORMMETHOD_NONE;
			else if(transformMethod.equals("dateline"))
				method = TRANSFORMMETHOD_DATELINE;
		}
		this.transformMethod = method;
		globalBounds = new double[]{ Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
		
		coords = new ArrayList<JSONArray>();
		types = new ArrayList<String>();
		properties = new ArrayList<JSONObject>();
		catPropertyMap = new HashMap<String, Map<String, Number>>();
	}

	/**
	 * Returns the center of the feature's interior bounds.
	 * 
	 * @param feature The index of the feature to work with
	 * @return The center of the feature, or null if the feature is missing
	 */
	public Point featureCenter(int feature){
		Rect b = interiorBounds(feature);
		// calculate the center of the bounding box
		return (b==null)?null:b.getCenter();
	}

	/**
	 * @param feature index of the feature
	 * @return Polygons with absolute coordinates x = x_data[i], y = y_data[i] or null if
	 * the feature is missing or has no line or polygon geometry
	 */
	public PolyShape[] featurePolygons(int feature){
		// The tolerance is thinTolerance times the shorter side of the global bounds. For example,
		// 360 by 180 with 0.001 gives 0.18.
		if ( absTol == null )
			absTol = Math.min(globalBounds[1]-globalBounds[0], globalBounds[3]-globalBounds[2]) * thinTolerance;
		
		String type = types.get(feature);
		JSONArray gArray = coords.get(feature);
		if ( gArray != null && context.getLogger().isTracing() && context.getLogger().hasListeners())
			context.getLogger().trace(LogComponent.CommonGrammar, "Feature "+feature+" of type '"+type+"' contains "+BasicFactory.size(gArray)+" parts");
		if ( gArray == null ) {
			return null;
		} else if ( type.equals("LineString") ) {
			PolyShape poly = makeSimplePolyShape(gArray, false);
			return poly == null ? null : new PolyShape[]{poly};
		} else if ( type.equals("MultiLineString") ){
			PolyShape poly = combineMultiplePolysIntoOne(gArray, false);
			return poly == null ? null : new PolyShape[]{poly};
		} else if ( type.equals("Polygon")){
			PolyShape poly  = combineMultiplePolysIntoOne(gArray, true);
			return poly == null ? null : new PolyShape[]{poly};
		} else if ( type.equals("MultiPolygon")){
			int npols = BasicFactory.size(gArray);
			ArrayList<PolyShape> polys = new ArrayList<PolyShape>();
			for(int i = 0; i < npols; i++){
				PolyShape poly = combineMultiplePolysIntoOne((JSONArray)BasicFactory.getArrayItem(gArray, i), true);
				if(poly != null) polys.add(poly);
			}
			if(polys.isEmpty()) return  null;
			
			// Only MultiPolygon parts are merged across the antimeridian.
			antimeridianMerge(polys);
			PolyShape[] pa = new PolyShape[polys.size()];
			for(int i = 0; i < pa.length; i++){
				pa[i] = polys.get(i);
			}
			return pa;
		}
		// Point, MultiPoint and unknown types have no polygons.
		return null;
	}
	
	protected double getAbsoluteTolerance(){
		if (absTol == null)
			absTol = Math.min(globalBounds[1]-globalBounds[0], globalBounds[3]-globalBounds[2]) * thinTolerance;
		return absTol;
	}
	
	/**
	 * @param feature index of the feature
	 * @return ArrayList<Point> with absolute coordinates x = x_data[i], y = y_data[i] or null if
	 * the feature is missing. Features other than MultiPoint give their center only.
	 */
	public ArrayList<Point> featurePoints(int feature){
		JSONArray gArray = coords.get(feature);
		if (gArray==null)
			return null;
		
		String type = types.get(feature);
		
		if ( gArray != null && context.getLogger().isTracing() && context.getLogger().hasListeners())
			context.getLogger().trace(LogComponent.CommonGrammar, "Feature "+feature+" of type '"+type+"' contains "+BasicFactory.size(gArray)+" parts");
		
		if ( type.equals("MultiPoint")){
			return getPoints(gArray, false);
		} else {
			Point centroid = featureCenter(feature);
			ArrayList <Point> pointArray = new ArrayList<Point>();
			
			pointArray.add(centroid);
			return pointArray;
		}
	}
	
	private int count_left = 0;
	private int count_right = 0;
	/**
	 * Scratch state shared by createAntimeridianPolyList and antimeridianMerge. The index arrays
	 * are cleared after a merge, but the counts are kept.
	 */
	private int[] indices_left = null;
	private int[] indices_right = null;
	
	final int getCountLeft() {
		return count_left;
	}
	
	final int getCountRight() {
		return count_right;
	}
	
	final int[] getIndicesLeft() {
		return indices_left;
	}
	
	final int[] getIndicesRight() {
		return indices_right;
	}
	
	/**
	 * Merges the parts of a polygon lying on either side of the antimeridian, so that a polygon
	 * split there is rendered as one unbroken geometry.
	 * @param polys the polygons of one feature; merged parts are replaced and removed in place
	 */
	protected void antimeridianMerge(ArrayList<PolyShape> polys){
		if (!createAntimeridianPolyList(polys))
			return;
		for (int lIndex = 0; lIndex < count_left; lIndex++){
			PolyShape pLeft = polys.get(indices_left[lIndex]);
			Rect bLeft = pLeft.getBounds();
			for (int rIndex = 0; rIndex < count_right; rIndex++){
				PolyShape pRight = polys.get(indices_right[rIndex]);
				// Right parts that were already merged are null here.
				if (pRight == null)
					continue;
				Rect bRight = pRight.getBounds();
				// If the y ranges of the two bounding boxes do not overlap, there is no need 
				// to perform the full antimeridian merge
				if (bLeft.getY() > bRight.getY2() || bLeft.getY2() < bRight.getY())
					continue;
				PolyShape newPoly = mergePolys(pLeft, pRight);
				polys.set(indices_left[lIndex], newPoly);
				polys.set(indices_right[rIndex], null); // Deleted polys will be set to null and will be removed later.
				// Each left part merges with at most one right part.
				break;  // This poly has used up, no reason to keep searching for a new match
			}
		}
		// This will actually delete the elements defined by the indices.
        for (int i=polys.size()-1; i >= 0; i--){
        	if (polys.get(i) == null)
        		polys.remove(i);
        }
		indices_left = null;
		indices_right = null;
	}
	
	/**
	 * This combines the parts of a polygon on either side of the antimeridian into a new PolyShape.
	 * @param pLeft    The portion of the polygon on the west side of the antimeridian
	 * @param pRight   The portion of the polygon on the east side of the antimeridian
	 * @return a new PolyShape with both sides merged, or null if it would have fewer than three points
	 */
	protected PolyShape mergePolys(PolyShape pLeft, PolyShape pRight){
		ArrayList<Point> pArray = new ArrayList<Point>();
		// Find the starting point of the left polygon
		int startLift=0, endLift=0, startRight=0, endRight=0;
		// Skip the leading vertices that lie on x = 180, within 1e-6.
		for (startLift=0; startLift < pLeft.getXArray().length && Math.abs(pLeft.getXArray()[startLift] - 180.0) < 1.0e-6; startLift++)
			;
		// Add the points of the left polygon to the array
		for ( ; startLift < pLeft.getXArray().length && Math.abs(pLeft.getXArray()[startLift] - 180.0) > 1.0e-6; startLift++){
			pArray.add(new Point(pLeft.getXArray()[startLift], pLeft.getYArray()[startLift]));
		}
		endLift = startLift;
		// The first run reached the end of the array, so the left part has only one run off the
		// antimeridian.
		if (startLift == pLeft.getXArray().length){
			// Assume there is no second part to the polygon
			startLift = 0;
			endLift = 0;
		}
		// Get to the starting point of the second part of the left polygon
		for ( ; startLift < pLeft.getXArray().length && Math.abs(pLeft.getXArray()[startLift] - 180.0) < 1.0e-6; startLift++)
			;
		int secondLift = startLift;
		// Find the point of the right polygon on the antimeridian where the left polygon ended
		for (startRight=0; startRight < pRight.getXArray().length && (Math.abs(pRight.getXArray()[startRight] - 180.0) > 1.0e-6 || Math.abs(pRight.getYArray()[startRight] - pLeft.getYArray()[endLift]) > 1.0e-6); startRight++)
			;
		endRight = startRight-1;
		if (startRight == pRight.getXArray().length){
			// Assume there is no second part to the polygon
			startRight = 0;
			endRight = 0;
		}
		// Skip the vertices on the antimeridian from the matching point on
		for ( ; startRight < pRight.getXArray().length && Math.abs(pRight.getXArray()[startRight] - 180.0) < 1.0e-6; startRight++)
			;
		// Add the points of the right polygon to the array
		for ( ; startRight < pRight.getXArray().length && Math.abs(pRight.getXArray()[startRight] - 180.0) > 1.0e-6; startRight++){
			pArray.add(new Point(pRight.getXArray()[startRight], pRight.getYArray()[startRight]));
		}
		// Add the points of the right polygon before the matching point
		for (int i=0; i < endRight && Math.abs(pRight.getXArray()[i] - 180.0) > 1.0e-6; i++){
			pArray.add(new Point(pRight.getXArray()[i], pRight.getYArray()[i]));
		}
		if (endLift != 0){
			// This assumes there is a second part of the left polygon
			for (int i=secondLift; i < pLeft.getXArray().length && Math.abs(pLeft.getXArray()[i] - 180.0) > 1.0e-6; i++){
				pArray.add(new Point(pLeft.getXArray()[i], pLeft.getYArray()[i]));
			}
		}
		int len = pArray.size();
		// A null result means both parts are set to null and then removed by the caller.
		if (len <= 2)
			return null;
		double[] xData = new double[len];
		double[] yData = new double[len];
		for (int i=0; i < xData.length; i++){
			Point p = pArray.get(i);
			xData[i] = p.getX();
			yData[i] = p.getY();
		}
		return new ShapePoly(xData, yData, true, null);
	}
	
	/**
	 * The first pass must identify any polygons that touch the antimeridian.  It records indices for polygons whose
	 * bounds end at x = 180 (left) and whose bounds start at x = 180 (right)
	 * @param polys   The array of polygons from a single GeoJSON object
	 * @return A boolean indicating whether we found any polygons touching the antimeridian
	 */
	protected boolean createAntimeridianPolyList(ArrayList<PolyShape> polys){
		// Sized for the case where every polygon touches the antimeridian
		indices_left = new int [polys.size()];
		indices_right = new int [polys.size()];
		count_left = 0;
		count_right = 0;
		for (int i=0; i < polys.size(); i++){
			Rect bounds = polys.get(i).getBounds();
			// The left test runs first, so a polygon whose bounds both start and end at 180 counts
			// as left.
			if ( Math.abs(bounds.getX2()-180.0) < 1.0e-6){
				indices_left[count_left++] = i;
			}
			else if ( Math.abs(bounds.getX()-180.0) < 1.0e-6){
				indices_right[count_right++] = i;
			}
		}
		if (count_left == 0 && count_right == 0)
			return false;
		return true;
	}

	private PolyShape combineMultiplePolysIntoOne(JSONArray gArray, boolean closedForm){
		ArrayList<PolyShape> arrPolyShapes = new ArrayList<PolyShape>();
		int np = BasicFactory.size(gArray);
		for(int i = 0; i < np; i++){
			PolyShape current = makeSimplePolyShape((JSONArray)BasicFactory.getArrayItem(gArray, i), closedForm);
			// A single ring is returned as it is, even when null.
			if(np == 1)
				return current;
			if(current != null)
				arrPolyShapes.add(current);
		}
		if(arrPolyShapes.isEmpty()) return null;
		int nunpts = 0;
		// Reserve one extra slot per ring for its closing 'Z' point.
		if(closedForm)
			nunpts = arrPolyShapes.size();
		for(PolyShape shape: arrPolyShapes){
			nunpts += shape.length();
		}
		double[] xdata = new double[nunpts]; double[] ydata = new double[nunpts];
		char[] command = new char[nunpts];
		int count = 0;
		for(PolyShape shape: arrPolyShapes){
			int np0 = shape.length();
			int start = count;
			for(int i = 0; i < np0; i++){
				xdata[count] = shape.getXArray()[i];
				ydata[count] = shape.getYArray()[i];
				// Each ring starts with a move command and continues with line commands, so the
				// rings stay separate within one Path.
				command[count] = (i == 0? 'M': 'L');
				count++;
			}
			if(closedForm){
				xdata[count] = xdata[start];
				ydata[count] = ydata[start];
				command[count++] = 'Z';
			}
		}
		return new Path(xdata, ydata, closedForm, command);
	}

	protected ArrayList<Point> getPoints(JSONArray gArray, boolean closeIt){
		int np = BasicFactory.size(gArray);
		// GeoJSON rings repeat their first position at the end, so that position is dropped.
		if(closeIt) np--;
		ArrayList<Point> pointsArray = new ArrayList<Point>();
		// Starting at infinity means the first point is always kept. Each later point is compared
		// with the last kept point, not the previous raw one. With a tolerance of 0.18, x values
		// 0, 0.1 and 0.2 keep only 0 and 0.2.
		Point prevPoint = new Point(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
		for(int i = 0; i < np; i++){
			JSONArray xy = (JSONArray)BasicFactory.getArrayItem(gArray, i);
			Point pt = new Point(((Number)BasicFactory.getArrayItem(xy, 0)).doubleValue(), 
					((Number)BasicFactory.getArrayItem(xy, 1)).doubleValue());
			if(pt.distance(prevPoint) > getAbsoluteTolerance()){
				pointsArray.add(pt);
				prevPoint = pt;
			}
		}
		return pointsArray;
	}
	
	
	private PolyShape makeSimplePolyShape(JSONArray gArray, boolean closeIt){
		ArrayList<Point> pointsArray = getPoints(gArray, closeIt);
		int np = pointsArray.size();
		
		// A line needs at least two points and a closed shape at least three.
		if(np < 2 || (np == 2 && closeIt)) return null;
		double[] xData = new double[np];
		double[] yData = new double[np];
		for(int i = 0; i < np; i++){
			Point pt = pointsArray.get(i);
			xData[i] = pt.getX();
			yData[i] = pt.getY();
		}
		return new ShapePoly(xData, yData, closeIt, null);
	}

	public Rect featureBounds(int f, boolean interior){
		return interior ? interiorBounds(f) : exteriorBounds(f);
	}
	
	/**
	 * Bounds of a shape placed inside the feature's largest polygon. Falls back to the exterior
	 * bounds when the feature has no polygon.
	 * @param f index of the feature
	 * @return the interior bounds, or null if the feature is missing
	 */
	private Rect interiorBounds(int f){
		PolyShape polyMaxArea = null;
		PolyShape[] polys = featurePolygons(f);
		if(polys != null){
			// Starting from 0 means zero-area polygons are never chosen. If every polygon is
			// zero-area, the exterior bounds are used.
			double maxArea = 0;
			for(PolyShape poly : polys){
				double polyArea = poly.area();
				if(polyArea > maxArea){
					maxArea = polyArea;
					polyMaxArea = poly;
				}
			}
		}
		if(polyMaxArea == null){
			Rect bounds = exteriorBounds(f);
			return bounds;
		}
		Shape newPoly = ShapeNearShape.makeShapeInsidePoly(polyMaxArea, false);
		// width and height will be based on the bb
		Rect interiorLoc = newPoly.getBounds();
		if(interiorLoc == null)
			return null;
		return interiorLoc;
	}

	/**
	 * Bounding box of all the coordinates of the feature.
	 * @param f index of the feature
	 * @return the exterior bounds, or null if the feature is missing
	 */
	private Rect exteriorBounds(int f){
		JSONArray gArray = coords.get(f);
		if(gArray == null)
			return null;
		// This local array shadows the field, so the map bounds are not touched.
		double[] globalBounds = new double[]{ Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
		increaseBounds(globalBounds, gArray);
		return new Rect(globalBounds[0], globalBounds[2],
							globalBounds[1] - globalBounds[0],
							globalBounds[3] - globalBounds[2]);
	}
	
	private void increaseBounds(double[] bounds, JSONArray gArray){
		
		if(gArray == null) {
			return;
		}
			
		int np = BasicFactory.size(gArray);
		for(int i = 0; i < np; i++){
			Object obj = BasicFactory.getArrayItem(gArray, i);
			// A number at this level is part of an [x, y] pair. Index 0 widens the x range and any
			// other index widens the y range.
			if(BasicFactory.isNumber(obj)){
				assert np == 2;
				
				double x = ((Number)obj).doubleValue();
				if(i == 0){
					bounds[0] = Math.min(bounds[0], x);
					bounds[1] = Math.max(bounds[1], x);
				} else {
					bounds[2] = Math.min(bounds[2], x);
					bounds[3] = Math.max(bounds[3], x);
				}
			} else
				increaseBounds(bounds, (JSONArray)obj);
		}
	}
	
	/**
	 * Get bounds of map
	 * @return Rect with bounds
	 */
	public Rect getGlobalBounds(){
		// With no features added, this rect is built from the infinite start values.
		return new Rect(globalBounds[0], globalBounds[2],
								globalBounds[1] - globalBounds[0],
								globalBounds[3] - globalBounds[2]);
	}

	public Object getProperty(int f, String propName){
		JSONObject properties = this.properties.get(f);
		if(properties == null) return null;
		return BasicFactory.getItem(properties, propName);
	}

	public String[] propertyCategories(String propName){
		boolean atLeastOneProp = false;
		Map<String, String> catsNames = new HashMap<String, String>();
		// Rows without properties are skipped. Any non-null value counts as found, but only
		// strings become categories, and duplicates collapse into one key.
		for(JSONObject props : properties){
			if(props == null) continue;
			Object prop = BasicFactory.getItem(props, propName);
			if(prop != null){
				atLeastOneProp = true;
				if( BasicFactory.isString(prop))
					catsNames.put((String)prop, (String)prop);
			}
		}
		// Throws when no row has the property at all.
		if(!atLeastOneProp){
			if(context.getLogger().hasListeners()) context.getLogger().log(LogLevel.Error, LogComponent.CommonGrammar, "Could not find property in Geo Data", 
					"property", propName );
			throw new com.ibm.vis.exceptions.internal.EngineException("Geo augment failed to find property for key \"" + propName+ "\".", ErrorCode.ENGINE_UNMATCHED_PROPERTY_IN_GEO_AUGMENT, null);
		}
		// The property exists but holds no string values.
		if (catsNames.size() == 0)
			return null;
		String[] catsArray = new String[catsNames.size()];
		int i = 0;
		for(String cn : catsNames.keySet()) catsArray[i++] = cn;
		// Categories are numbered by their sorted order, so "a", "b" and "c" map to 0, 1 and 2.
		BasicFactory.sortArray(catsArray);
		Map<String, Number> pMap = new HashMap<String, Number>();
		for(i = 0; i < catsArray.length; i++)
			pMap.put(catsArray[i], i);
		catPropertyMap.put(propName, pMap);
		return catsArray;
	}
	
	public Number getPropertyAsNumber(int row, String propName){
		Object rawObj = getProperty(row, propName);
		if(rawObj == null) return null;
		if(BasicFactory.isNumber(rawObj)) return (Number)rawObj;
		Map<String, Number> pMap = catPropertyMap.get(propName);
		// The category map is built lazily on the first non-numeric value. A value missing from
		// the map gives null.
		if(pMap == null){
			propertyCategories(propName);
			pMap = catPropertyMap.get(propName);
		}
		return pMap == null ? null : pMap.get(rawObj);
	}

	public boolean getIncludeInRange() {
		return includeInRange;
	}

}
