package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the concept of a shape which is represented by a polygon.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class PolyShape extends Shape {
	

	/**
	 * The polygon's x vertices.
	 */
	protected double x[];

	/**
	 * The polygon's y vertices.
	 */
	protected double y[];
	
	private boolean filled;
	
	/**Construct a polygon. */	
	public PolyShape(double[] x, double[] y, boolean filled) {
		shapeType = ShapeType.poly;
		this.x = x;
		this.y = y;
		this.filled = filled;
	}

	/**
	 Allow PolyShapes to draw their own arrowheads.
	 */
	@Override
	public SceneNodeImpl createSceneNode() 
	{
		boolean arrows = (getStartArrow() != null) || (getEndArrow() != null);
		boolean isLine = (getSymbol() == null) || ("line".equals(getSymbol()));
		if (!arrows && isLine)
			return SceneNodeFactory.createShapeNode(this);
		
		PolyShape ps = makeMainPath();
		if (!arrows) 
		{
			// The symbol is cleared because makeMainPath has already built the curve or elbow;
			// leaving it set would apply it a second time.
			ps.setSymbol(null); // We are forcing a line.
			ps.setStartArrow(null);
			ps.setEndArrow(null);
			ps.setID(getID());
			return SceneNodeFactory.createShapeNode(ps);
		}
		
		// Arrows are required: combine the main path and the arrowheads into a schema,
		// which takes over this shape's id and key.
		
		String id = getID();
		String key = getKey();
		
		// One slot for the main path plus one per arrowhead; the bounds are copied before being
		// extended so the main path's own bounds are left as they were.
		Shape shapes[] = new Shape[1 + (getStartArrow() != null ? 1 : 0) + (getEndArrow() != null ? 1 : 0)];
		int sIdx = 0;
		Rect bounds = ps.getBounds();
		shapes[sIdx++] = ps;
				
		if (getStartArrow() != null) 
		{
			Path p = getStartArrow().createArrowShape(getStartArrowGeom(), ps);
			shapes[sIdx++] = p;
			bounds = bounds.copy();
			bounds.extendToRect(p.getBounds());
		}
		
		if (getEndArrow() != null) 
		{
			Path p = getEndArrow().createArrowShape(getEndArrowGeom(), ps);
			shapes[sIdx++] = p;
			bounds = bounds.copy();
			bounds.extendToRect(p.getBounds());
		}
		
		Schema schema = new Schema(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(),
					null, false);
		schema.copyInfoFrom(this);
					
		schema.setParts(shapes);
		schema.setID(id);
		schema.setKey(key);
		return schema.createSceneNode();
	}
	
	/**
	 * Return a path built from the current vertices, symbol and arrowheads.
	 * @return PolyShape
	 */
	private PolyShape makeMainPath()
	{
		boolean arrows = (getStartArrow() != null) || (getEndArrow() != null);
		if (arrows) {
			if (getStartArrow() != null) {
				setStartArrowGeom(new ArrowGeom(getStartArrow()));
				getStartArrowGeom().configForStrokeWidth(getStroke());
			}
			if (getEndArrow() != null) {
				setEndArrowGeom(new ArrowGeom(getEndArrow()));
				getEndArrowGeom().configForStrokeWidth(getStroke());
			}
		} else {
			setStartArrowGeom(null);
			setEndArrowGeom(null);			
		}
		// Work on copies so the original vertices are not modified.
		int sz = x.length;
		double[] altX = new double[sz];
		double[] altY = new double[sz];
		for (int i = 0; i < x.length; i++) {
			altX[i] = x[i];
			altY[i] = y[i];
		}
		char[] types = new char[sz];
		// Without explicit types, the path is one move followed by lines; an empty vertex array
		// fails on types[0].
		if (getTypes() == null) {
			types[0] = 'M';
			for (int i = 1; i < sz; i++)
				types[i] = 'L';
		} else {
			char[] mytypes = getTypes();
			for (int j = 0; j < sz; j++)
				types[j] = mytypes[j];
		}
		
		boolean curved = (getSymbol() != null) && (getSymbol().indexOf("urved") >= 0);
		boolean elbow = (getSymbol() != null) && (getSymbol().indexOf("lbow") >= 0);
		if (curved || elbow)
		{
			ArrayList<Point> newPts = new ArrayList<Point>();   // There will be XY pairs... and later,
			ArrayList<Character> newCmds = new ArrayList<Character>();   // there will be commands for them.
			makeCurvedElbowSections(altX, altY, types, curved, elbow, newPts, newCmds, getPreferHorizontal(), getStartArrowGeom(), getEndArrowGeom());
			sz = newPts.size();
			altX = new double[sz];
			altY = new double[sz];
			types = new char[sz];
			for (int i = 0; i < sz; i++)
			{
				Point pt = newPts.get(i);
				altX[i] = pt.getX();
				altY[i] = pt.getY();
				types[i] = newCmds.get(i);
			}
		}
		
		// The start arrow takes its angle from vertices 0 and 1, the end arrow from the last two.
		// Both must run after any curve or elbow rewrite, so they see the final points.
		setupArrowLocation(getStartArrowGeom(), altX, altY, 0, 1);
		setupArrowLocation(getEndArrowGeom(), altX, altY, sz-1, -1);
		
		PolyShape ps = new Path(altX, altY, isFilled(), types);
		ps.copyInfoFrom(this);
		ps.setKey(getKey());
		// The main path takes this shape's info but not its edge properties.
		ps.setEdgeProperties(null, null, null, null);
		return ps;
	}

	/**
	 * Make curves or elbows if appropriate, and manage stunts needed for arrows' position and angle
	 * @param xs - x values, possibly adjusted here
	 * @param ys - y values, possible adjusted here
	 * @param types - path types ('M', 'C', 'Q', 'Z', 'L')
	 * @param curved - true if symbol contains the text "urved"
	 * @param elbow - true if symbol contains the text "lbow"
	 * @param newPts - build up a list of points (if needed) to be used in place of xs,ys
	 * @param newCmds - build up a list of commands (if needed) to be used with newPts
	 * @param preferH - info to indicate that lines are oriented horizontally in general, or null
	 * @param l1 - info about first arrowhead for fussing with the angle of the line, or null if none
	 * @param l2 - info about second arrowhead for fussing with the angle of the line, or null if none
	 */
	private static void makeCurvedElbowSections(double[] xs, double[] ys, char[] types, boolean curved, boolean elbow, List<Point> newPts, List<Character> newCmds, Boolean preferH, ArrowGeom l1, ArrowGeom l2)
	{
		int sz = xs.length;
		
		// Managing arrowheads
		if ((l1 != null) && (preferH != null))
		{
			newPts.add(new Point(xs[0], ys[0]));
			newCmds.add('M');
			types[0] = 'L';
			if (preferH) {
				// Clamping to the gap between the first two vertices keeps the shifted point from
				// passing vertex 1.
				double d = Math.min(l1.getLength(), Math.abs(xs[1] - xs[0]));
				xs[0] += (xs[1] > xs[0]) ? d : -d;
			} else {
				double d = Math.min(l1.getLength(), Math.abs(ys[1] - ys[0]));
				ys[0] += (ys[1] > ys[0]) ? d : -d;
			}
		}
		Point lastPoint = null;
		if ((l2 != null) && (preferH != null))
		{
			// The original last point is saved and appended after the loop as a final 'L' segment,
			// so the path still ends at the arrow location.
			lastPoint = new Point(xs[sz-1], ys[sz-1]);
			double dx = Math.min(l2.getLength(), Math.abs(xs[sz-1] - xs[sz-2]));
			double dy = Math.min(l2.getLength(), Math.abs(ys[sz-1] - ys[sz-2]));
			// With vertical preference, the end is shifted in y unless the last segment has no y
			// extent; otherwise it is shifted in x.
			if ((!preferH.booleanValue()) && (dy != 0))
				ys[sz-1] -= (ys[sz-1] > ys[sz-2]) ? dy : -dy;
			else
				xs[sz-1] -= (xs[sz-1] > xs[sz-2]) ? dx : -dx;
		}
		
		for (int i = 0; i < sz; i++)
		{
			char command = types[i];
			double dx = (i == 0) ? 0 : Math.abs(xs[i] - xs[i-1]);
			double dy = (i == 0) ? 0 : Math.abs(ys[i] - ys[i-1]);
			// Segments shorter than 1 on either axis stay straight, since a curve there would have
			// almost no bend.
			boolean near = (dx < 1) || (dy < 1);
			boolean local = (preferH == null) ? (dx > dy) : (preferH.booleanValue());
			// Each qualifying 'L' becomes a cubic: 'C' for the first control point and ',' for the
			// second and for the endpoint. The three new points stay lined up with the three new
			// commands.
			if (curved && !elbow && (command != 'M') && (command != 'Z') && (command == 'L') && !near)
			{
				newCmds.add('C');
				newCmds.add(',');
				command = ',';
				if (local)
				{
					// The control points sit a third and two thirds of the way along the chosen
					// axis, each level with its nearer endpoint, which bends the curve into an S
					// shape. Example: from (0,0) to (3,6) with horizontal preference gives (2,0)
					// and (1,6).
					newPts.add(new Point((xs[i-1]+2*xs[i])/3,ys[i-1]));
					newPts.add(new Point((2*xs[i-1]+xs[i])/3,ys[i]));
				}
				else
				{
					newPts.add(new Point(xs[i-1],(ys[i-1]+2*ys[i])/3));
					newPts.add(new Point(xs[i],(2*ys[i-1]+ys[i])/3));
				}
			}
			newPts.add(new Point(xs[i],ys[i]));
			newCmds.add(command);
		}
		if (lastPoint != null)
		{
			newCmds.add('L');
			newPts.add(lastPoint);
		}
	}
	
	
	/**
	 * The polygon is filled.
	 * @return true if polygon is filled.
	 */
	@Override
	public boolean isFilled() {
		return this.filled;
	}

	/**
	 * Returns a copy of the polygon, with vertices transformed.
	 * @param xform transform to apply.
	 * @return transformed polygon.
	 */
	@Override
	public Geom applyPointTransform(PointTransform xform) {
		// Vertices are transformed in place, and null is returned, when the transform keeps lines
		// straight or every segment is short enough (at most 25 on each axis) that bending is
		// negligible. Otherwise a new flattened Poly is transformed and returned, and this shape
		// is left unchanged.
		if (xform.preservesLines() || this.allDistancesSmall()) {
			doInPlaceTransform(xform);
			return null;
		}
		
		return
			(getTypes() == null ? new Poly(x, y, filled) : new Curve(x, y, convertTypesToBoolean(getTypes()), filled).asBasic().asPoly())
			.applyPointTransform(xform);
	}
	
	private boolean[] convertTypesToBoolean(char [] types) {
		boolean[] b = new boolean[types.length];
		
		for (int i = 0; i < types.length; i++) {
			if (types[i] == 'Q') 
				b[i++] = true;
			else if (types[i] == 'C') {
				b[i++] = true;
				b[i++] = true;
			}
		}
		return b;
	}
	
	boolean allDistancesSmall() {
		char[] types = getTypes();
		for (int i = 1; i < x.length; i++) // Compare each vertex with its predecessor.
			if ((types == null) || ((types[i] != 'Z') && (types[i] != 'M'))) // In case of multiple rings.
				if ((Math.abs(x[i] - x[i - 1]) > 25.0) || (Math
						.abs(y[i] - y[i - 1]) > 25.0))
					return false;
		return true;
	}

	protected void doInPlaceTransform(PointTransform xform) {
		for (int i = 0; i < x.length; i++)
		{
			Point p = xform.transform(x[i], y[i]);
			x[i] = p.getX();
			y[i] = p.getY();
		}
	}
	
	/**
	 * Returns polygon's bounding rectangle.
	 * @return bounding rectangle.
	 */
	@Override
	protected Rect calculateBounds() {
		double x1, x2, y1, y2;
		char[] types = getTypes();

		x1 = x2 = 0.0;
		if (x.length > 0) {
			x1 = x2 = x[0];
			for (int i = 1; i < x.length; i++)
				if (((types == null) || (types[i] != 'Z')) && (x[i] == x[i])) { // Second clause is to catch NaNs.
					x1 = Math.min(x1, x[i]);
					x2 = Math.max(x2, x[i]);
				}
		}
		y1 = y2 = 0.0;
		if (y.length > 0) {
			y1 = y2 = y[0];
			for (int i = 1; i < y.length; i++)
				if (((types == null) || (types[i] != 'Z')) && (y[i] == y[i])) { // Second clause is to catch
																// NaNs.
					y1 = Math.min(y1, y[i]);
					y2 = Math.max(y2, y[i]);
				}
		}
		return new Rect(x1, y1, x2 - x1, y2 - y1);
		
	}

	/**
	 * Performs an affine transformation of polygon according to the scale parameters
	 * passed in.
	 * 
	 * @param sx x scale
	 * @param tx x translation
	 * @param sy y scale
	 * @param ty y translation
	 * @param fixedPt if false, axes that cannot scale are left unscaled
	 */
	@Override
	public void affine(double sx, double tx, double sy, double ty,
			boolean fixedPt) {
		double ox=0.0; double oy=0.0;
		
		// Inside a container, the scale and translation passed in are replaced by ones that map
		// the current bounds onto the bounds the container requires. Zero-width or zero-height
		// bounds make the division infinite or NaN.
		if (getContainingShape()!= null && isRelativeToParent() && getType() != ShapeType.line) {
			//			 We are being created inside some container.
			Rect neededBounds = getContainingShape().
							getEnclosedShapeBounds(getBoundsSpec());
			Rect currentBounds = getBounds();
			
			sx = neededBounds.getWidth()/currentBounds.getWidth();
			sy = neededBounds.getHeight()/currentBounds.getHeight();
			tx = neededBounds.getX() - currentBounds.getX();
			ty = neededBounds.getY() - currentBounds.getY();
			
			
			ox = currentBounds.getX();   //Origin of the current shape.
			oy = currentBounds.getY();
		}

		double usex = sx;
		double usey = sy;
		if (!fixedPt) {
			if (!canScaleX()) 
				usex = 1.0;                                       		
			
			if (!canScaleY())
				usey = 1.0;
		}
		
		// Scaling about the origin (ox, oy) instead of zero: x*s + tx + ox*(1-s) equals ox +
		// (x-ox)*s + tx. Example: ox=10, s=2, x=15 gives 20+tx.
		double x0 = ox*(1 - usex);
		double y0 = oy*(1 - usey);

		for (int i = 0; i < x.length; i++) {
			x[i] = x[i]*usex + tx + x0;
			y[i] = y[i]*usey + ty + y0;
		}
		
		invalidate();
	}
	
	/**
	 * Method getCenter.
	 * @return Point
	 */
	@Override
	public Point getCenter() {
		return getBounds().getCenter();
	}
	

	@Override
	public void reflect(Dim reflectDim, boolean aboutX)
	{
		for (int i = 0; i < x.length; i++)
		{
			if (aboutX)
				y[i]=reflectDim.getHeight() - y[i];
			else
				x[i]= reflectDim.getWidth() - x[i];
		}
		
		invalidate();
	}
	
	/**
	 * Transposes path points by flipping x and y coordinates, where the x axis is relative to
	 * the height and y axis is relative to the width.
	 * 
	 * @param containerDim dimensions of container.
	 */
	@Override
	public void transpose(Dim containerDim) {
		for(int i = 0; i < x.length; i++)
		{
			// xx is computed from y before y is overwritten, because the new y reads the old x.
			// Both axes are swapped and mirrored, each scaled to the other dimension.
			double xx = containerDim.getWidth() - containerDim.getWidth()*y[i]/containerDim.getHeight();
			y[i] = containerDim.getHeight()*(1 - x[i]/containerDim.getWidth()); 
			x[i] = xx;
		}
		invalidate();
		
		if ("semiCircle".equals(this.getSymbol()))
		{
			Rect bounds = getBounds();
			// A semicircle is squeezed horizontally to height/(2*width) of its width about the
			// left edge, to keep its proportions after the axes swap.
			if (bounds.area() > 0) // We don't want to divide by zero if the shape is flat (width or height is zero)
				for (int i = 0; i < x.length; i++)
					x[i] = bounds.getX() + ((x[i] - bounds.getX()) * bounds.getHeight()) / bounds.getWidth() / 2;
			invalidate();
		}
		
	}

	/**
	 * Returns glyph to use for label.
	 * @param loc location: start, center, end.
	 * @param angle anchor angle: bear, object, nesw
	 * @param relation label relationship: overlap, outside.
	 * @return glyph.
	 */
	@Override
	public Shape getLabelShape(String loc, String angle, String relation) {
		if (isUseBoundsForLabel())
			return Shape.toShapeRect(getBounds());
		if (isGlyphLike())
			return this;
		if (!isFilled()) // polyshapes that are not filled get special treatment
			return getLabelShapeForPath(loc, relation);
		else {
			if ("outside".equals(relation))
				return ShapeNearShape.makeShapeOutsidePoly(this,
						loc, angle);
			else
				// overlap relation
				return ShapeNearShape.makeShapeInsidePoly(this,
						true);
		}
	}
	
	Shape getLabelShapeForPath(String loc, String relation) {				
		double cx = 0; double cy=0; double width = 0; double height = 0;
		int npts = x.length;
		// An open path needs at least two vertices for "start", "end" and the tangent angle, since
		// index 1 or npts-2 is read.
		if (x.length==1) {  // Single point.
			cx = x[0];
			cy = y[0];
			width=1;
			height=1;
		} else if (x[0]==x[npts-1] && y[0]==y[npts-1]){
			// This is a shape that has duplicated endpoints.
			// It is either a polygon or a path with the endpoints duplicated.
			// For start and end use the leftmost or rightmost vertex; for center,
			// the segment nearest the horizontal middle.
			double minX = x[0];
			double maxX = x[0];
			int indexOfMinX = 0;
			int indexOfMaxX = 0;
			// The last vertex is skipped because it duplicates the first.
			for (int i = 1; i < npts - 1; i++) {
				if (x[i] < minX) {
					minX = x[i];
					indexOfMinX = i;
				}
				if (x[i] > maxX) {
					maxX = x[i];
					indexOfMaxX = i;
				}
			}
			if ("start".equals(loc)) {
				int ourIndex = indexOfMinX;
				cx = x[ourIndex];
				cy = y[ourIndex];
				// The index stays below npts-1 here, so the next vertex is always used.
				if (ourIndex == npts - 1) {
					width = Math.abs(x[ourIndex] - x[ourIndex - 1]);
					height = Math.abs(y[ourIndex] - y[ourIndex - 1]);
				} else {
					width = Math.abs(x[ourIndex] - x[ourIndex + 1]);
					height = Math.abs(y[ourIndex] - y[ourIndex + 1]);
				}
			} else if ("end".equals(loc)) {
				int ourIndex = indexOfMaxX;
				cx = x[ourIndex];
				cy = y[ourIndex];
				if (ourIndex == npts - 1) {
					width = Math.abs(x[ourIndex] - x[ourIndex - 1]);
					height = Math.abs(y[ourIndex] - y[ourIndex - 1]);
				} else {
					width = Math.abs(x[ourIndex] - x[ourIndex + 1]);
					height = Math.abs(y[ourIndex] - y[ourIndex + 1]);
				}
			} else {
				double middle = (minX + maxX) / 2;
				int ourIndex = 0;
				for (int i = 1; i < npts - 1; i++) {
					if (Math.abs(x[i] - middle) < Math.abs(x[ourIndex] - middle)) // Find the point nearest that middle
						ourIndex = i;
				}

				// Pair it with whichever neighbour is nearer the middle.
				int relIndex = (ourIndex+(npts-1)+1) % (npts-1);
				int relIndex2 = (ourIndex+(npts-1)-1) % (npts-1);
				if (!(Math.abs(x[relIndex] - middle) < Math.abs(x[relIndex2] - middle)))
					relIndex = relIndex2;
				cx = (x[ourIndex]+x[relIndex]) / 2;
				cy = (y[ourIndex]+y[relIndex]) / 2;
				width = Math.abs(x[ourIndex] - x[relIndex]);
				height = Math.abs(y[ourIndex] - y[relIndex]);
			}
		} else { // This is a regular path.
			// Use an existing vertex if loc is "start" or "end".
			// We use the vertex adjacent there to make a bounding box
			// That way the middle pixels of the font will show the line,
			// But the endpoints will be readable.
			if ("start".equals(loc)) {
				cx = x[0];
				cy = y[0];
				width = Math.abs(x[0] - x[1]);
				height = Math.abs(y[0] - y[1]);				
			} else if ("end".equals(loc)) {
				cx = x[npts-1];
				cy = y[npts-1];
				width = Math.abs(x[npts-1] - x[npts-2]);
				height = Math.abs(y[npts-1] - y[npts-2]);
			} else {
				// For loc=center, choose the segment in the middle of the list of vertices.
				// This may result in a rectangle that lies entirely
				// outside the actual shape.
				int segLeft = (int) Math.floor((npts - 1) / 2D);
				int segRight = (int) Math.ceil(npts / 2D);
				cx = (x[segLeft] + x[segRight]) / 2;
				cy = (y[segLeft] + y[segRight]) / 2;
				width = Math.abs(x[segRight] -x[segLeft]);
				height = Math.abs(y[segRight] - y[segLeft]);			
			}		
		}
		
		Shape glyph;
		if ("inside".equals(relation)) {
			
			double arrowLength = 0.0;
			if (getStartArrow() != null) {
				ArrowGeom startArrowGeom = new ArrowGeom(getStartArrow());
				startArrowGeom.configForStrokeWidth(getStroke());
				arrowLength = Math.max(arrowLength, startArrowGeom.getLength());
			}
			if (getEndArrow() != null) {
				ArrowGeom endArrowGeom = new ArrowGeom(getEndArrow());
				endArrowGeom.configForStrokeWidth(getStroke());
				arrowLength = Math.max(arrowLength, endArrowGeom.getLength());
			}
			// Doubling lets the arrowhead take up roughly the room the label takes at the other
			// end.
			arrowLength *= 2; // Fudge: allow arrow to take up ROUGHLY as much space as will the label at other end.
			// For a nearly horizontal segment, height is taken from width so the label box is not
			// flat; for a nearly vertical one, width becomes twice the height.
			if (height < 2){
				height=width;
				if (arrowLength < width)
					width -= arrowLength;
			} else if (width < 2){
				width = height*2;
				if (arrowLength < height)
					height -= arrowLength;
			} else {
				if (arrowLength < width)
					width -= arrowLength;
				if (arrowLength < height)
					height -= arrowLength;
			}
			glyph = ShapeFactory2.CreateRect(cx-width/2, cy-height/2,width, height);				
		} else {
			glyph = ShapeFactory2.CreateCircle(cx, cy, 1);                                             
		}
		
		glyph.setSnap(getSnap());
		glyph.setGlyphLike();
		return glyph;
	}
	
	/**
	 * Retrieves length of polygon vertex arrays.
	 * 
	 * @return length of path vertex arrays.
	 */
	public final int length() {
		return x.length;
	}

	@Override
	public double getTangentAngle(String loc, String anchorAngle)
	{
		int myLen = x.length - 1;
		if ("start".equals(loc))
			return Math.atan2(y[1] - y[0], x[1] - x[0]);
		else if ("end".equals(loc))
			return Math.atan2(y[myLen] - y[myLen-1],
					(x[myLen]- x[myLen-1]));
		else {
			int segLeft =  (int) Math.floor(myLen / 2);
			return Math.atan2(y[segLeft+1] - y[segLeft],
					(x[segLeft+1]- x[segLeft]));
		}
	}

	@Override
	public boolean contains(double xx, double yy) {
		if (!filled)
			return false;
		if (!getBounds().containsPt(xx,yy))
			return false;
		return testContains(x,y,xx,yy);
	}
	
	/**
	 * Tests whether a point lies inside a polygon by counting the edges crossed
	 * by a horizontal ray running to the left of the point.
	 * @param xs x vertices
	 * @param ys y vertices
	 * @param px x of the point
	 * @param py y of the point
	 * @return true if the point is inside.
	 */
	public static boolean testContains(double[] xs, double[] ys, double px, double py)
	{
		int crossings = 0;
		int prev = xs.length - 1;
		for (int cur = 0; cur < xs.length; cur++)
		{
			// Equal consecutive vertices give 0/0 = NaN; a vertical edge gives an infinite slope
			// and a horizontal edge gives zero, each handled in its own branch below.
			double slope = (ys[prev] - ys[cur]) / (xs[prev] - xs[cur]);
			if (Double.isNaN(slope))
			{
				// Repeated vertex.
				prev = cur;
			}
			else
			{
				if (slope != 0.0 && !Double.isInfinite(Math.abs(slope)))
				{
					// Solves the edge's line equation y = slope*x + b for the x where it meets the
					// horizontal line y = py.
					double crossX = (py - (ys[cur] - slope * xs[cur])) / slope;
					if ((crossX >= xs[cur] && crossX <= xs[prev] || crossX >= xs[prev] && crossX <= xs[cur]) && crossX < px)
					{
						// A vertex on the ray counts only once.
						if (py == ys[cur]) {
							if (ys[prev] > py)
								crossings++;
						} else if (py == ys[prev]) {
							if (ys[cur] > py)
								crossings++;
						} else {
							crossings++;
						}
					}
				}
				else
				{
					// Horizontal edges never cross the ray.
					if (slope == 0.0) {
						prev = cur;
						continue;
					}
					// Vertical edge.
					double crossX = xs[cur];
					double crossY = py;
					if ((crossY >= ys[cur] && crossY <= ys[prev] || crossY >= ys[prev] && crossY <= ys[cur]) && crossX < px)
					{
						if (crossY == ys[cur]) {
							if (ys[prev] > py)
								crossings++;
						} else if (crossY == ys[prev]) {
							if (ys[cur] > py)
								crossings++;
						} else {
							crossings++;
						}
					}
				}
				prev = cur;
			}
		}
		// An odd number of crossings to the left of the point means it is inside.
		return crossings % 2 > 0;
	}
	
	/**
	 * Null means plain 'M' then 'L' commands; subclasses that have types override this.
	 */
	public char[] getTypes() {
		return null;
	}
	
	@Deprecated
	static String makeModifiedPath(double xs[], double ys[], char types[], boolean curved, boolean elbow, Boolean preferH, ArrowGeom l1, ArrowGeom l2)
	{
		int sz = xs.length;
		
		ArrayList<Point> newPts = new ArrayList<Point>();   // There will be XY pairs... and later,
		ArrayList<Character> newCmds = new ArrayList<Character>();   // there will be commands for them.
		if (types == null)
		{
			types = new char[sz];
			types[0] = 'M';
			for (int i = 1; i < sz; i++)
				types[i] = 'L';
		}

		if ((l1 != null) && (preferH != null))
		{
			newPts.add(new Point(xs[0], ys[0]));
			newCmds.add('M');
			types[0] = 'L';
			if (preferH) {
				double d = Math.min(l1.getLength(), Math.abs(xs[1] - xs[0]));
				xs[0] += (xs[1] > xs[0]) ? d : -d;
			} else {
				double d = Math.min(l1.getLength(), Math.abs(ys[1] - ys[0]));
				ys[0] += (ys[1] > ys[0]) ? d : -d;
			}
		}
		Point lastPoint = null;
		if ((l2 != null) && (preferH != null))
		{
			lastPoint = new Point(xs[sz-1], ys[sz-1]);
			double dx = Math.min(l2.getLength(), Math.abs(xs[sz-1] - xs[sz-2]));
			double dy = Math.min(l2.getLength(), Math.abs(ys[sz-1] - ys[sz-2]));
			if ((!preferH.booleanValue()) && (dy != 0))
				ys[sz-1] -= (ys[sz-1] > ys[sz-2]) ? dy : -dy;
			else
				xs[sz-1] -= (xs[sz-1] > xs[sz-2]) ? dx : -dx;
		}
		
		for (int i = 0; i < sz; i++)
		{
			// types was filled in above whenever it was null, so this fallback never applies.
			char command = (types == null) ? ((newCmds.size() == 0) ? 'M' : 'L'): types[i];
			double dx = (i == 0) ? 0 : Math.abs(xs[i] - xs[i-1]);
			double dy = (i == 0) ? 0 : Math.abs(ys[i] - ys[i-1]);
			boolean near = (dx < 1) || (dy < 1);
			boolean local = (preferH == null) ? (dx > dy) : (preferH.booleanValue());
			if (curved && !elbow && (command != 'M') && (command != 'Z') && (command == 'L') && !near)
			{
				newCmds.add('C');
				newCmds.add(',');
				command = ',';
				if (local)
				{
					newPts.add(new Point((xs[i-1]+2*xs[i])/3,ys[i-1]));
					newPts.add(new Point((2*xs[i-1]+xs[i])/3,ys[i]));
				}
				else
				{
					newPts.add(new Point(xs[i-1],(ys[i-1]+2*ys[i])/3));
					newPts.add(new Point(xs[i],(2*ys[i-1]+ys[i])/3));
				}
			}
			newPts.add(new Point(xs[i],ys[i]));
			newCmds.add(command);
		}
		if (lastPoint != null)
		{
			newCmds.add('L');
			newPts.add(lastPoint);
		}
		
		sz = newPts.size();
		double nx[] = new double[sz];
		double ny[] = new double[sz];
		char nt[] = new char[sz];
		for (int i = 0; i < sz; i++)
		{
			nt[i] = newCmds.get(i);
			Point pt = newPts.get(i);
			nx[i] = pt.getX();
			ny[i] = pt.getY();
		}
		return makeGeneralPath(nx, ny, nt, l1, l2);
	}
	
	/**
	 * Clean up an arrowhead (if present) to make sure it is at the right location.
	 * @param l - ArrowGeom for the arrowhead
	 * @param xs -array
	 * @param ys - array
	 * @param startPt - index of the first point that will contribute to the angle at arrowhead
	 * @param delta - +/- 1 for finding the index of the second point if there is an arrowhead
	 */
	public static void setupArrowLocation(ArrowGeom l, double[] xs, double[] ys, int startPt, int delta)
	{
		// Displace the starting point so that the arrowhead will appear behind it 
		if (l != null)
		{
			double ang=getAngleAtLocation(xs, ys, startPt, delta);
			l.setAngle(ang);
			double cosa = Math.cos(ang);
			double sina = Math.sin(ang);
			double tp = l.getTipSize();
			// Moves the endpoint by the tip size along the segment and records that as the arrow
			// position, then moves it the rest of the arrow length. The drawn line then stops at
			// the arrow's base, not at its tip.
			xs[startPt] += tp * cosa;
			ys[startPt] += tp * sina;
			l.setPos(xs[startPt],ys[startPt]);
			double ll = l.getLength() - tp;
			xs[startPt] += ll * cosa;
			ys[startPt] += ll * sina;
		}			
	}
	
	/**
	 * get the angle of the line from a specific point to the next, as series of x and y
	 * @param xs
	 * @param ys
	 * @param thisPt - index of first point to be considered
	 * @param delta - +/- 1 for finding the index of the second point
	 * @return result
	 */
	private static double getAngleAtLocation(double[] xs, double[] ys, int thisPt, int delta)
	{
		return Math.atan2(ys[thisPt+delta]-ys[thisPt], xs[thisPt+delta]-xs[thisPt]);
	}
	
	/**
	 * Generate a general path from the x,y values passed in.
	 * 
	 * @param xs x values
	 * @param ys y values
	 * @param cmds drawing commands to use for generation.  If null, use 'M' and 'L'
	 * @param l1 first arrowhead (or null if none)
	 * @param l2 last arrowhead (or null if none)
	 * @return general path
	 */
	@Deprecated
	static String makeGeneralPath(double xs[], double ys[], char cmds[], ArrowGeom l1, ArrowGeom l2)
	{
		int npts = xs.length;
		StringBuilder stringBuilder = new StringBuilder();
		setupArrowLocation(l1, xs, ys, 0, 1);
		setupArrowLocation(l2, xs, ys, npts-1, -1);
		for (int i = 0; i < npts; i++)
		{
			if (cmds == null)
				stringBuilder.append((i == 0) ? "M" : "L");
			else
				stringBuilder.append(cmds[i]);
			if ((cmds == null) || (cmds[i] != 'Z'))
				stringBuilder.append(MathUtil.r3(xs[i]) + "," + MathUtil.r3(ys[i]));
		}
		return stringBuilder.toString();
	}
	
	/**
	 * Determine area inside the polygon.
	 * @return area that the polygon encloses.
	 */
	@Override
	public double area() {
		return PolyGeom.area(x, y);
	}
	
	/**
	 * Determine the rough center point of polygon.
	 */
	public Point centroid() {
		return PolyGeom.centroid(x, y);
	}	
	
	/**
	 * Retrieves x vertices of the polygon as an array.
	 * 
	 * @return x vertices of polygon.
	 */
	@Override
	final public double[] getXArray() {
		return x;
	}

	/**
	 * Retrieves y vertices of the polygon as an array.
	 * 
	 * @return y vertices of polygon.
	 */
	@Override
	final public double[] getYArray() {
		return y;
	}
}
