package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Bounds;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.geom.GeomInternalUtilities;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.RoundedRect;
import com.ibm.vis.internal.accessibility.AccessibleInfo;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.ElementInfo;
import com.ibm.vis.scenetree.provisional.FieldInfo;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.scenetree.provisional.StyleInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Charting Suite\r\n\r\n(C) Copyright Example Corp. 2011,2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Shape implements ShapeInfo
{
    public static final String WIDTH = "width"; //$NON-NLS-1$
    public static final String HEIGHT = "height"; //$NON-NLS-1$
    public static final String SHAPE = "shape"; //$NON-NLS-1$
    public static final String STROKE = "stroke"; //$NON-NLS-1$
    public static final String TYPE = "type"; //$NON-NLS-1$
    
    Geom geom; 
    int shapeType = -1;
    
    private ShapeStyle styleInfo;
    private ShapeElementInfo elementInfo;
    private FieldInfo fieldInfo;
    protected ShapeBoundsInfo boundsInfo;

    private AccessibleInfo a11y;
    protected TransformInfoImpl transform;
    private ShapeEdgeInfo edgeInfo;

    private String id;
    protected boolean tooltipSet;
    private String tooltip;
    private String formattedTooltip;
    private boolean useBoundsForLabel;

    private Geom globalGradientGeometry; 	// this gradient geom is specified using global (x,y)
    private Dim actualDim;

    protected Rect cachedBounds = null;

    private String reversed = null;
    private Rect nodeBounds;
    
    /**
     * @return the type of the render geometry, or -1 if there is none
     */
    @Override
    public int type()
	{
        // The type is read from the render geometry at scale 0. It can differ from the raw
        // geometry type.
        final Geom renderExpressions = getRenderGeom(0);
		return renderExpressions == null ? -1 : renderExpressions.type();
	}

	public final void setColorAestheticOnlyChangesOutline(final boolean b) { ensureElement().colorAestheticOnlyChangesOutline = b; }
	public final boolean getColorAestheticOnlyChangesOutline() { return (elementInfo == null) ? false : elementInfo.colorAestheticOnlyChangesOutline; }
    
    protected Shape()
    {
    	transform = new TransformInfoImpl();
    	// TBD: not sure when/why we would be making a shape that's not
    	// a group body.
        setAestheticGroup(0);
        tooltipSet = false;
        shapeType = 0;
    }
    
    private boolean _isElement = false;
    
	/**
	 * 
	 * @return The scene tree node associated with this Shape.
	 */
    
	public SceneNodeImpl createSceneNode()
    {
    	return SceneNodeFactory.createShapeNode(this);
    }
	
	/**
	 * Compute the generalized geometric expression for rendering this shape.
	 * 
	 * @param scale is not used in computing the expression and is simply returned in the expression
	 * but is passed here for convenience.
	 * @return a null can be returned from this function if the shapes geom is null
	 * "null" does not have a SVG impl so the caller is prepared to handle this
	 */
    public Geom getRenderGeom(double scale)
    {
    	// The scale is only carried into the expression. Null geometry gives null, which callers
    	// must handle.
    	return (geom == null) ? null : GeomInternalUtilities.getRendererGeom(getGeom(), scale, getSnap());
    }
 
    
    /**
     * @return the shape type code
     */
    public int getType() { return shapeType; }
    /**
     * Shape types text and multitext are treated as primary text.
     */
    public final boolean isPrimaryTextType() { return  getType() == ShapeType.text || getType() == ShapeType.multitext; }

    /** Does this shape scale in X or Y or both?
     * Scale dimensions are a bit mask: 1 for X, 2 for Y.
     */
    public boolean isGlyphLike() { return (getScaleDimensions() == 0); }
    public void setGlyphLike()   { setScaleDimensions(0);}
    public boolean canScaleBoth()  { return (getScaleDimensions() == 3); }
    public boolean canScaleX() { return (getScaleDimensions() & 1) > 0; }
    public boolean canScaleY() { return (getScaleDimensions() & 2) > 0; }
    
    /**
     * With no bounds info the shape scales in both X and Y (mask 3).
     */
    public final int getScaleDimensions() { return (boundsInfo == null) ? 3 : boundsInfo.scaleDimensions; }
    public final void setScaleDimensions(int dims)
    {
    	ensureBoundsInfo().scaleDimensions = dims;
    	invalidate();
    }

	public final Position getPosition() { return elementInfo == null ? null : elementInfo.getPosition(); }
	public final Position[] getPositions() { return elementInfo == null ? null : elementInfo.getPositions(); }
	
	public final void setPosition(Position pos) { ensureElement().setPosition(pos); }
	public final void setPositions(Position[] pos) { ensureElement().setPositions(pos); }
	
	public final void setRow(int row)
	{
		setRows(new int[] {row});
	}
	
	public void setRows(int[] rows)
	{
		ensureElement().rows = rows;
	}
	
	public void setStructuralRows(int[] rows)
	{
		ensureElement().setStructuralRows(rows);
	}
	
	public int[] getStructuralRows()
	{
		// Reading structural rows allocates element info if it is absent.
		return ensureElement().getStructuralRows();
	}
	
	public final void setOriginalRows(int[] rows) { ensureElement().setOriginalRows(rows); } 
	public final int[] getOriginalRows() { return ensureElement().getOriginalRows(); } 
	
	public TransformInfoImpl getTransformInfo()
	{
		return this.transform;
	}
	
	public Affine getTransform()
	{
		return this.transform.getAffine();
	}
    
    public void setTransform(Affine transform)
    {
    	this.transform.setAffine(transform);
    }
        
    public final String getMeta(String key)
    {
    	// Null is returned both when no meta map exists and when the key is absent.
    	return ( elementInfo != null && elementInfo.meta != null ) ? elementInfo.meta.get(key) : null;
    }

    public final Map<String, String> getMetaMap()
    {
    	return (elementInfo == null) ? null : elementInfo.meta; 
    }
    
    private Map<String, String> getAllMeta()
    {
    	return ( elementInfo != null && elementInfo.meta != null && elementInfo.meta.size() != 0 ) ? elementInfo.meta : null;
    }
	
    public final void setMeta(String key, Object container)
    {
    	ensureElement().setMeta(key, container);
    }
    
    public String getElementPart()
    {
    	return getMeta("part");
    }
    
    /** Adds meta fields from a shape */
    public final void addMeta(Shape shape)
    {
    	// Ignore same shape as adding itself
    	if ( this != shape )
    	{
	    	// The source's meta is applied only when it holds at least one entry.
	    	if (shape.getAllMeta() != null)
	    		ensureElement().setAllMeta(shape.getAllMeta());
    	}
    }
    
	public AccessibleInfo getA11yInfo()
	{
		if ( a11y == null )
			a11y = new AccessibleInfo();
		return a11y;
	}
	
	public void reflect(Dim dim, boolean flip)
    {
    	geom.reflect(dim, flip);
    }

	public void transpose(Dim dim)
	{
		ensureBoundsInfo();
		// transpose returns the updated scale mask, since swapping axes also swaps the X and Y
		// bits.
		boundsInfo.scaleDimensions = geom.transpose(dim, boundsInfo.scaleDimensions);
	    invalidate();
	}
	
    public boolean isFilled()
    {
    	return geom.filled();
    }
    

    /**
     * Scales the shape about its scaling anchor.
     * 
     * @param sx
     * @param sy
     */
	public final void scale(double sx, double sy) {
		// use anchor point
		Point anchor = getScalingAnchor();
		// The offsets keep the scaling anchor fixed, because x' = sx*x + ax*(1 - sx) maps ax to
		// itself. For example, with anchor x 10 and sx 2, x' = 2x - 10, so 10 stays at 10 and 15
		// moves to 20.
		affine(sx, anchor.getX() * (1 - sx), sy, anchor.getY() * (1 - sy), true);
		// actualDim is scaled by the same factors so a non-geometric size stays consistent with
		// the geometry.
		modifyActualDim(sx, sy);
		invalidate();
	}

	protected Point getScalingAnchor() {
		return getCenter();
	}
	
	public Point getCenter()
	{
	    return geom.getCenter();
	}
	
	
	
	private void modifyActualDim(double sx, double sy) {
		// scale actualDim as well
		if (actualDim != null) {
			actualDim.setWidth(actualDim.getWidth() *  sx);
			actualDim.setHeight(actualDim.getHeight() * sy);
		}
	}

	/**
	 * Applies an affine scale and offset to the geometry.
	 * 
	 * @param asx
	 * @param bsx
	 * @param asy
	 * @param bsy
	 * @param forceBothDimScaling
	 */
	public void affine(double asx, double bsx, double asy, double bsy, boolean forceBothDimScaling)
	{
		// scale in our complete scaling direction
		int scaleDimensions = (getScaleDimensions());

		Rect cAware = null;

		String geoMetaType = null;
		// Forcing both dimensions overrides the shape's own scale mask, so even a glyph-like shape
		// (mask 0) is resized.
		if (forceBothDimScaling)
			scaleDimensions = 3;

		if (getContainingShape() != null && isRelativeToParent())
		{
			// the strings are too coarse, they prevent lines that are actually rects and
			// smaller rects from being absolutely positioned like polys...
			if (geom.type() == GeomType.rect)
				geoMetaType = getMeta("type");
			// Container-aware bounds are skipped in two cases: geometry type poly on a shape of
			// type line, and geometry type rect with no "type" meta. In both cases the geometry is
			// scaled with a null container rect. Otherwise it is placed within the container's
			// bounds, as resolved by this shape's bounds spec.
			if (! (geom.type() == GeomType.poly && ShapeType.line == getType() ||
					geom.type() == GeomType.rect && geoMetaType == null) )
				cAware = getContainingShape().getEnclosedShapeBounds( getBoundsSpec() );
		}

		geom.affine(asx, bsx, asy, bsy, cAware, scaleDimensions);
		invalidate();
	}

    public Shape makeGeometryClone()
    {
    	Shape retShape = new Shape();
    	retShape.shapeType = this.shapeType;
    	// Only the type, a copy of the geometry and the snap flag are cloned. Use copyInfoFrom for
    	// the other information.
    	retShape.geom = this.geom.copy();
    	retShape.setSnap( this.getSnap() );
    	
    	return retShape;
    }

    protected boolean hasRenderStroke()
    {
    	Stroke myStroke = getStroke();

    	// A zero-width stroke counts as no stroke at all. It also suppresses the outline and fill
    	// fallbacks below, so a zero width always yields false.
    	boolean zeroLineWidth = (myStroke != null && myStroke.getWidth() == 0);
    	if (zeroLineWidth) myStroke = null;

    	if (myStroke != null)
			return true;
    	else
    	{
    		Fill myFill = this.getFill();
    		// Filled geometry needs an outline colour to draw an edge. Unfilled geometry draws its
    		// edge with the fill.
    		if ( isFilled() )
    		{
    			if ( this.getOutline() != null && !zeroLineWidth)
    				return true;
    		}
    		else if (myFill != null && !zeroLineWidth)
    		{
    			return true;
    		}

    	}
    	
    	return false;
    }
    
	/**
	 * Takes all "information" data from a specified shape. This data includes:
	 * <li>Style (stroke, fill, effect, image, outline, hidden, snap)</li>
	 * <li>Transform</li>
	 * <li>Accessibility info</li>
	 * <li>Shape rows</li>
	 * <li>Tooltips</li>
	 * <li>Arrows</li>
	 * <li>Global gradient geometry</li>
	 * <li>Meta</li>
	 * <li>Key</li>
	 * 
	 * This method is particularly useful when cloning a Shape. For example, if we're cloning a Rect, we can have the new
	 * Rect take all the "information" properties of a Shape. Then simply clone the geometry of the Shape itself.
	 * 
	 * This method does NOT take geometry.
	 * 
	 * @param sD the shape to copy from
	 */
	public void copyInfoFrom(Shape sD)
	{
		// We're the same
		if (this == sD) return;
		
		// Style is replaced wholesale with a copy of the source's style.
		this.styleInfo = ShapeStyle.makeCopy(sD.styleInfo);
    	this.transform.setAffine(sD.transform.getAffine());
		this.a11y = AccessibleInfo.makeCopy(sD.a11y);
		// setRows allocates element info on this shape even when the source's rows are null.
		this.setRows(sD.getRows()); 
		this.tooltip = sD.tooltip;
		this.formattedTooltip = sD.formattedTooltip;
		this.tooltipSet = sD.tooltipSet;
		
		this.setStartArrowByName(sD.getStartArrowName());
		this.setEndArrowByName(sD.getEndArrowName());
		
		if (sD.globalGradientGeometry != null)
		{
			// The gradient geometry is shared by reference. A null source leaves this shape's
			// gradient in place.
			this.globalGradientGeometry = sD.globalGradientGeometry; // shared, not copied
		}

		// Meta
		addMeta(sD);

		// Other, whatever was missed...
		this.setKey(sD.getKey());
		this.setNeedsConsistentLabels(sD.getNeedsConsistentLabels());
		this.setTemporaryTreeMapNodeInfo(sD.getTemporaryTreeMapNodeInfo());
	}
	

	public void setGlobalGradient(Geom gradientGeometry)
	{
		this.globalGradientGeometry = gradientGeometry;
	}
	
	/**
	 * Convenience method that wraps setGlobalGradient().
	 */
	public void setGlobalGradientFromRect(double x, double y, double width, double height)
	{
		this.globalGradientGeometry = new Rect(x, y, width, height);
	}

	/**
	 * Convenience method that wraps setGlobalGradient().
	 */
	public void setGlobalGradientFromCircle(double x, double y, double r)
	{
		this.globalGradientGeometry = new Circle(x, y, r);
	}
	
	public Geom getGlobalGradientGeometry()
	{
		return this.globalGradientGeometry;
	}
	
	/**
	 * The gradient geometry changes when shapes have "relative to parent" stuff on.
	 * If the shape has a containing shape and its bounds are at most 1x1, the bounds are resolved
	 * within the containing shape's bounds using the bounds spec.
	 * @return the local gradient geometry
	 */
	public Geom getLocalGradientGeometry()
	{
		// A circle shape uses a copy of its own geometry.
		if (this.shapeType == ShapeType.circle)
			return this.geom.copy();

		Shape parentShape = getContainingShape();
		Rect bounds = getBounds();
		// A shape no larger than 1x1 inside a container is treated as holding relative bounds,
		// which are resolved against the parent's bounds through the bounds spec.
		if (parentShape != null && bounds.getWidth() <= 1 && bounds.getHeight() <= 1)
		{
			BoundsSpec boundsSpec = getBoundsSpec();
			Bounds b = new Bounds(boundsSpec, null);
			bounds = b.getRectWithinParent(parentShape.getBounds());
		}
		// A fresh Rect is returned, so callers never share the cached bounds object.
		return new Rect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	@Override
	public final String getID() { return id; }
	public void setID(String ID) { this.id = ID; }
	
	public double getStrokeWidth()
	{
		// With no stroke, an outline colour counts as a 1-unit edge.
		if (this.getStroke() == null)
			return this.getOutline() != null ? 1 : 0;
		
		double rwidth = this.getStroke().getWidth();
		if (rwidth == 0)
		{
			return 0;
		}
		else if (isInsideStroke())
		{
			// compute another result which is clipped so width will not bleed beyond edge of shape
			Rect b = this.getBounds();
			double min = Math.min(b.getWidth(), b.getHeight());
			double half = min / 2;
			// An inside stroke is clamped to half the smaller side so it cannot bleed past the
			// edge. Widths above 1 keep one extra unit. For example, with bounds 10x4 the half is
			// 2, so a width of 3 becomes 3 and a width of 5 becomes 3. With bounds 1x1 the half is
			// 0.5, so a width of 0.8 becomes 0.5.
			if (rwidth >= half)
			{
				if (rwidth > 1)
					rwidth = half + 1;
				else
					rwidth = half;
			}
		}
		return rwidth;
	}
	
    /**
     * @deprecated
     */
	@Deprecated
	public static Shape toShapeRect(Object x)
	{
		final Rect r = toRect(x);
		if (r != null)
		{
			final Shape retShape = new Shape();
			retShape.shapeType = ShapeType.rect;
			retShape.setGeom(r, ShapeType.rect);
			return retShape;
		}
		else
			return null;
	}
	
    /**
     * @deprecated
     */
	@Deprecated
	public static Rect toRect(Object f)
	{
		if (f == null) return null;
		if (f instanceof Rect) return (Rect)f;
		Number nx,ny,nw,nh;
		nx = (Number)BasicFactory.getItem(f, X);
		ny = (Number)BasicFactory.getItem(f, Y);
		nw = (Number)BasicFactory.getItem(f, WIDTH);
		nh = (Number)BasicFactory.getItem(f, HEIGHT);
		// All four numeric entries are required. If any one is missing the result is null.
		if (nx == null || ny == null || nw == null || nh == null) return null;
		return new Rect( nx.doubleValue(), ny.doubleValue(), nw.doubleValue(), nh.doubleValue() );		
	}

	public Shape getLabelShape(String attr, String part, String facet)
	{
		return this;
	}

	/** Some shapes have knowledge about their own rotation.
	 */
	public double getTangentAngle(String part, String align)
	{
		// "start" points up (-pi/2) and "end" points down (pi/2). Any other part has zero
		// rotation.
		if ("start".equals(part)) return -Math.PI/2;
		if ("end".equals(part)) return Math.PI/2;
		return 0;
	}

	public int[] getRows() { return elementInfo == null ? null : elementInfo.rows; }
	
    public Geom applyPointTransform(PointTransform pointTransform)
	{
		if (this.geom != null)
		{
			Geom newGeom = this.geom.applyPointTransform(pointTransform);
			// Null means the transform left the geometry unchanged. Only a new geometry is
			// returned.
			if (newGeom != this.geom)
				return newGeom;
		}
		return null;
	}

    public Shape getPart(int i)
    {
    	Shape[] parts = this.getParts();
    	if (parts == null || i<0 || i>=parts.length)
    		return null;
    	else
    		return parts[i];
    }

	public Shape getPartByName(String label)
    {
		// A null label matches this shape. Otherwise the search goes depth first through the parts
		// and returns the first match.
		if (label == null || label.equals(getElementPart()))
			return this;
    	Shape[] parts = this.getParts();
    	if (parts != null)
    	{
    		for (Shape s : parts)
    		{
    			Shape candidate = s.getPartByName(label);
    			if (candidate != null)
    				return candidate;
    		}
    	}
		return null;
    }

    public final Shape getContainingShape() { return (boundsInfo == null) ? null : boundsInfo.containingShape; }
    public Shape[] getParts() {return null;}
    
    public Point getOuterPoint()
    {
    	Point myCenter = this.getCenter(); 
    	
    	if (getContainingShape() == null)
    		return myCenter;
    	
    	Point c = getContainingShape().getCenter();
    	// The centre is reflected outward from the container's centre at twice the distance. For
    	// example, a container centre of (0,0) and an own centre of (3,4) give (6,8).
    	double outerX = c.getX() + 2*(myCenter.getX() - c.getX());
    	double outerY = c.getY() + 2*(myCenter.getY() - c.getY());
    	
    	return new Point(outerX, outerY);
    }
    
    
    
	/**
	 * Builds a "|"-separated key from the position's entries after the second and its facet entries.
	 * @return the facet key, empty if there is none
	 */
	public String getFacetKey()
	{
		final String facetPrefix = "";
		String retX = facetPrefix;
		// The first two position entries are skipped. For example, entries a,b,c,d with facet f
		// give "c|d|f". With no position the result is the empty prefix.
		if ( getPosition() != null && getPosition().base != null && getPosition().length() > 2 )
		{
			retX += getPosition().get(2);
			for ( int i=3; i<getPosition().length(); i++ )
				retX += ( "|" + getPosition().get(i) );
		}
		if ( getPosition() != null && getPosition().facet != null )
		{
			for ( int i=0; i<getPosition().facet.length; i++ )
				retX += ( "|" + getPosition().facet[i] );
		}
		return retX;
	}
    
    
    
    
    public String getStartArrowName()
    {
    	if (getStartArrow() == null) return null;
    	return getStartArrow().getName();
    }

    public String getEndArrowName()
    {
    	if (getEndArrow() == null) return null;
    	return getEndArrow().getName();
    }

    public void setStartArrowByName(String name)
    {
    	setStartArrow(ArrowType.byName(name));
    }
    public void setEndArrowByName(String name)
    {
    	setEndArrow(ArrowType.byName(name));
    }

    public boolean contains(double x, double y)
    {
    	return geom.containsPt(x, y);
    }    

    public final Rect getBounds()
    {
    	// Bounds are computed lazily and reused until invalidate() or setGeom() clears them.
    	if (cachedBounds == null)
    		cachedBounds = calculateBounds();
    	return cachedBounds;
    }
    
    protected Rect calculateBounds()
    {
    	// The bounds are copied so the cache does not alias the geometry's own rect.
    	return geom.getBounds().copy();
    }

    /**
	 * @return Actual dimension of this shape. Can be null if this shape
	 * 	remains geometric.
	 */
	public Dim getActualDim()
    {
    	return this.actualDim;
    }
	
	/**
	 * @param actualDim -- actual dimension of this shape.
	 */
	public void setActualDim(Dim actualDim)
	{
		this.actualDim = actualDim;
	    invalidate();
	}
	
	public Geom asBasic()
	{
		return geom.asBasic();
	}

	public final boolean isElement() {	return _isElement; }
	public final void setIsElement(boolean b) {	_isElement = b; }
    
	public final boolean getSnap() { return (styleInfo == null) ? false : styleInfo.snap; }
	public final void setSnap(boolean b)
	{
		// Setting false on a shape with no style allocates nothing, since false is already the
		// default.
		if ( styleInfo != null || b )
			ensureStyle().snap = b;
	}
	
	public final Stroke getStroke() { return (styleInfo == null) ? null : styleInfo.stroke; }
    
	public double getOutsideStrokeWidth()
    {
    	double lw = getStrokeWidth();
    	
    	// An inside stroke adds nothing outside the geometry. Otherwise half the stroke width lies
    	// outside the edge.
    	if (isInsideStroke())
    		lw = 0;
    	
		return (lw / 2);
    }

    public final void setStroke(Stroke s) { ensureStyle().setStroke(s); invalidate(); }

    public final boolean isInsideStroke() { return (styleInfo == null) ? false : styleInfo.insideStroke; }
    public final void setInsideStroke(final boolean b) { ensureStyle().insideStroke = b; invalidate(); }

	public final boolean isVisible() { return (styleInfo == null) ? true : !(styleInfo.hidden); }
	public final void setVisible(final boolean b) { ensureStyle().hidden = !b; }
	
	public final boolean isRelativeToParent() { return (boundsInfo == null) ? false : boundsInfo.scaleRelativeToParent; }
	public void setRelativeToParent(final boolean b)
    { 
		ensureBoundsInfo().scaleRelativeToParent = b;
		invalidate(); 
	}
        
    protected Rect getEnclosedShapeBounds( BoundsSpec aBoundsSpec )
	{
    	Rect rectB = this.getBounds();
    	Bounds area = new Bounds(aBoundsSpec, null);
    	Rect boundingRect = area.getRectWithinParent( rectB );
    	
		return boundingRect;
	}
    
    public void setDefaultStyle(StyleSpec styleSpec)
    {
    	setSnap(StyleBuilder.getSnap(styleSpec));
    	if (shapeType == ShapeType.rect && !StyleBuilder.isThresholdStyleSpec(styleSpec))
    	{
    		if (styleSpec == null)
    		{
				StyleBuilder.setDefaultFillStyle(this);
    		}
    		else
    		{
				StyleBuilder.setFilled(this, styleSpec);
    		}
    	}
    }
    
    public void setNeedsConsistentLabels(boolean needsConsistentLabels)
    {
    	ensureElement().needsConsistentLabels = needsConsistentLabels;
    }
    
    public boolean getNeedsConsistentLabels()
    {
    	// Getters that go through ensureElement allocate element info as a side effect.
    	return ensureElement().needsConsistentLabels;
    }
    
    
    public void setTemporaryTreeMapNodeInfo(Object treemapnode){ 
    	ensureElement().temporaryTreeMapNodeInfo = treemapnode;
    }
    
    public Object getTemporaryTreeMapNodeInfo(){
    	return ensureElement().temporaryTreeMapNodeInfo;
    }
    
    /** If tooltip has been set as a String. 
     * Currently we allow tooltips to be unset by setting tooltip null.
     * 
     * @return if tooltip has been set 
     */
    public boolean hasTooltip() { return tooltipSet; }
    
    /** Returns formatted or unformatted tooltip in that order of preference. 
     * Tooltip has been set as a String by setTooltip() or setFormattedTooltip().
     * Currently we allow tooltips to be unset by setting tooltip null. 
     * @return formattedTooltip or unformattedTooltip
     */
    public String getDisplayTooltip()
    {
    	// The formatted tooltip wins whenever it is non-null.
    	return formattedTooltip != null ? formattedTooltip : tooltip;
    }
    
    @Override
    public String getTooltip() { return tooltip; }
    public String getFormattedTooltip() { return formattedTooltip; }
    public void setTooltip(final String toolTip) 
    {
    	// A null value still marks the tooltip as set, which is how a tooltip is deliberately
    	// unset.
    	tooltipSet = true;
    	this.tooltip = toolTip; 
    }
    public void setFormattedTooltip(final String formattedToolTip)
    { 
    	tooltipSet = true;
    	this.formattedTooltip = formattedToolTip; 
    }
    
    public double area() { return geom.area(); }
    

    
	public final Rect getSpanClipBounds() { return (elementInfo == null) ? null : elementInfo.spanClipBounds; }
	public final void setSpanClipBounds(Rect r) { ensureElement().spanClipBounds = r; invalidate(); }
	
    public Fill getFill() { return (styleInfo == null) ? null : styleInfo.fill; }
    public void setFill(Fill f) { ensureStyle().fill = f; }

    public ImageStyle getImage() { return (styleInfo == null) ? null : styleInfo.image; }
    public void setImage(ImageStyle i) { ensureStyle().image = i; }

    public ColorNew getOutline() { return (styleInfo == null) ? null : styleInfo.outline; }
	public void setOutline(ColorNew outlineColor) { ensureStyle().outline = outlineColor; }
    
	public RenderEffects getEffect() { return (styleInfo == null) ? null : styleInfo.effect; }
	public void setEffect(RenderEffects e) { ensureStyle().setEffect(e); }
    
	private final ShapeStyle ensureStyle()
	{
		if (styleInfo == null)
			styleInfo = new ShapeStyle();
		return styleInfo;
	}
	
	private final ShapeElementInfo ensureElement()
	{
		if ( elementInfo == null )
			elementInfo = new ShapeElementInfo();
		return elementInfo;
	}
	
	private final ShapeBoundsInfo ensureBoundsInfo()
	{
		// Bounds info captures the X and Y arrays when it is first created. In this class both
		// arrays are null.
		if ( boundsInfo == null )
			boundsInfo = new ShapeBoundsInfo(getXArray(), getYArray());
		return boundsInfo;
	}
	
	public int getIndex() { return (elementInfo == null) ? 0 : elementInfo.index; }
	public void setIndex(int idx) { ensureElement().index = idx; }
	
	public double getRowValue() { 
		return elementInfo.getValue(); 
	}
	public void setRowValue(double value) { 
		ensureElement().setValue(value); 
	}

	public int getAestheticGroup() { return (elementInfo == null) ? 0 : elementInfo.aestheticGroup; }
	public void setAestheticGroup(int i) { ensureElement().aestheticGroup = i; }

	/** Returns a simple key that can be used to identify a shape fairly uniquely.
	 * If the shape has rows, this key can be used to identify a shape.  Some
	 * shapes (like glyphs) it would never make sense to use the key.
	 * 
	 * This key will be unique given an aesthetic grammar group and facet group
	 * (coordinate group) and row.
	 */
	@Override
    public String getKey() { return (elementInfo == null) ? null : elementInfo.key; }
	@Override
	public void setKey(String key) { ensureElement().key = key; }
	
	public final BoundsSpec getBoundsSpec() { return (boundsInfo == null) ? null : boundsInfo.boundsSpec; }
	public final void setBoundsSpec(BoundsSpec b)
	{
		// A null spec on a shape without bounds info is ignored, so no bounds info is allocated
		// just to hold null.
		if ( boundsInfo != null || b != null )
		{
			ensureBoundsInfo().boundsSpec = b;
			invalidate();
		}
	}
	
	public final Insets getInsets() { return (boundsInfo == null) ? null : boundsInfo.insets; }
	public final void setInsets(Insets insets)
	{
		// Insets.NONE and null are treated as the default and are not stored unless bounds info
		// already exists.
		if ( boundsInfo != null || (insets != null && insets != Insets.NONE) )
		{
			ensureBoundsInfo().insets = insets;
			invalidate();
		}
	}
	
	public final void setContainingShape(Shape container)
	{
		// A null container is ignored, so an existing containing shape cannot be cleared through
		// this method.
		if ( container != null )
		{
			ensureBoundsInfo().containingShape = container;
			invalidate();
		}
	}

	public double[] getXArray() { return null; }
	public double[] getYArray() { return null; }
	
	/**
	 * Clearing the cache walks up the containing-shape chain, because a container's bounds may
	 * depend on this shape's bounds.
	 */
	protected void invalidate()
	{
		cachedBounds = null;
		
		if ( boundsInfo != null && boundsInfo.containingShape != null )
			boundsInfo.containingShape.invalidate();
	}
	
	protected final Rect getCachedBounds() { return cachedBounds; }
	protected final void setCachedBounds(Rect r) { cachedBounds = r; }
	
	public void setReversed(String s) { reversed = s; }
	public String getReversed() { return reversed; }
	
    @Override
    public Geom getGeom() { return geom; } 
    @Override
    public void setGeom(Geom geom, Integer type)
    {
    	// only sets the shape type when one is given
    	this.geom = geom;
    	if (type != null)
    		this.shapeType = type;
    	// This clears only this shape's cache, without calling invalidate(), so containing shapes
    	// are not notified.
    	cachedBounds = null;
    }

	//----------------------
	// Read-only access to the "Scene Info" objects.
	
	@Override
	public final StyleInfo getStyleInfo() { return styleInfo; }
	@Override
	public final ElementInfo getElementInfo() { return this.elementInfo; }
	@Override
	public TextInfo getTextInfo() {return null; }

	@Override
	public final FieldInfo getFieldInfo() { return fieldInfo; }
	public final String getField() { return (fieldInfo == null) ? null : fieldInfo.getId(); }
	public final Object getValue() { return (fieldInfo == null) ? null : fieldInfo.getValue(); }

	private FieldInfo ensureFieldInfo()
	{
		if ( fieldInfo == null )
			fieldInfo = new FieldInfo();
		return fieldInfo;
	}
	
	public void setField(String field) { ensureFieldInfo().setId(field); }
	public void setValue(Object value) { ensureFieldInfo().setValue(value); }

	@Override
    public Rect getNodeBounds(){
    	// Explicit node bounds take precedence over the computed geometry bounds.
    	if(this.nodeBounds != null)
    		return this.nodeBounds;
    	else
    		return this.getBounds();
    }
    
    public void setNodeBounds(Rect bounds){
    	this.nodeBounds = bounds;
    }
    
    
    /** 
     * Generate a new bounding box which contains the rectangle transformed by the affine.
     * @param rect the rectangle
     * @param affine the transform
     * @return the bounding box, or rect itself if rect or affine is null
     */
    public static Rect transformBounds( Rect rect, Affine affine )
    {
        // Null input is returned unchanged rather than raising an error.
        if ((rect == null) || (affine == null)) return rect;
        
        Point p0 = affine.transform(rect.getX(), rect.getY());
        Point p1 = affine.transform(rect.getX() + rect.getWidth(), rect.getY());
        Point p2 = affine.transform(rect.getX(), rect.getY() + rect.getHeight());
        Point p3 = affine.transform(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());

        double minx = Math.min( Math.min(p0.getX(), p1.getX()), Math.min(p2.getX(), p3.getX()) );
        double miny = Math.min( Math.min(p0.getY(), p1.getY()), Math.min(p2.getY(), p3.getY()) );
        double maxx = Math.max( Math.max(p0.getX(), p1.getX()), Math.max(p2.getX(), p3.getX()) );
        double maxy = Math.max( Math.max(p0.getY(), p1.getY()), Math.max(p2.getY(), p3.getY()) );

        // The four transformed corners are enclosed in an axis-aligned box. For example, a 90
        // degree rotation of (0,0,2,1) gives corners spanning x -1..0 and y 0..2, so the result is
        // (-1,0,1,2).
        return new Rect(minx, miny, maxx - minx, maxy - miny);
    }
    
    public double getX()
    {
    	if (geom.type() == GeomType.rect)
    		return ((Rect)geom).getX();
    	else if (geom.type() == GeomType.circle)
    		return ((Circle)geom).getX();
    	else if (geom.type() == GeomType.roundedRect)
    		return ((RoundedRect)geom).getX();
    	
    	// Unsupported geometry types return 0 when assertions are disabled.
    	assert false;
    	return 0;
    }

    public double getY()
    {
    	if (geom.type() == GeomType.rect)
    		return ((Rect)geom).getY();
    	else if (geom.type() == GeomType.circle)
    		return ((Circle)geom).getY();
    	else if (geom.type() == GeomType.roundedRect)
    		return ((RoundedRect)geom).getY();
    	
    	assert false;
    	return 0;
    }
    
    public double getR()
    {
    	if (geom.type() == GeomType.circle)
    		return ((Circle)geom).getR();
    	else if (geom.type() == GeomType.roundedRect)
    		return ((RoundedRect)geom).getCornerRadius();
    	
    	assert false;
    	return 0;
    }

    public double getWidth()
    {
    	if (geom.type() == GeomType.rect)
    		return ((Rect)geom).getWidth();
    	else if (geom.type() == GeomType.roundedRect)
    		return ((RoundedRect)geom).getWidth();
    	
    	assert false;
    	return 0;
    }
    
    public double getHeight()
    {
    	if (geom.type() == GeomType.rect)
    		return ((Rect)geom).getHeight();
    	else if (geom.type() == GeomType.roundedRect)
    		return ((RoundedRect)geom).getHeight();

    	assert false;
    	return 0;
    }

    public void setX(double x)
    {
    	// Other geometry types are left unchanged, but the bounds are still invalidated.
    	if (geom.type() == GeomType.rect)
    		((Rect)geom).setX(x);
    	if (geom.type() == GeomType.roundedRect)
    		((RoundedRect)geom).setX(x);
    	if (geom.type() == GeomType.circle)
    		((Circle)geom).setX(x);
    	
    	invalidate();
    }

    public void setY(double y)
    {
    	if (geom.type() == GeomType.rect)
    		((Rect)geom).setY(y);
    	if (geom.type() == GeomType.roundedRect)
    		((RoundedRect)geom).setY(y);
    	if (geom.type() == GeomType.circle)
    		((Circle)geom).setY(y);
    	
    	invalidate();
    }

    public void setWidth(double width)
    {
    	// Circles have no width here, so only Rect and RoundedRect are resized.
    	if (geom.type() == GeomType.rect)
    		((Rect)geom).setWidth(width);
    	if (geom.type() == GeomType.roundedRect)
    		((RoundedRect)geom).setWidth(width);
    	
    	invalidate();
    }

    public void setHeight(double height)
    {
    	if (geom.type() == GeomType.rect)
    		((Rect)geom).setHeight(height);
    	if (geom.type() == GeomType.roundedRect)
    		((RoundedRect)geom).setHeight(height);
    	
    	invalidate();
    }
    //------------------------
    // These aren't in the description of a Shape but are description of an edge arrow, glyph?
    
    public final String getSymbol() { return (edgeInfo == null) ? null : edgeInfo.symbol; }
	public Boolean getPreferHorizontal() { return (edgeInfo == null) ? null : edgeInfo.preferHorizontal; }
	
	/**
	 * invalidate() runs even when nothing was stored, that is, when the symbol is null and no edge
	 * info exists.
	 */
	public final void setSymbol(String s) { if ( lazyCreateEdgeInfo(s) ) edgeInfo.symbol = s; invalidate(); }
	
	private boolean lazyCreateEdgeInfo(Object main)
	{
		// Edge info is created only for a non-null value. Null values are still stored once edge
		// info exists, which clears the field.
		if ( edgeInfo == null && main != null )
			edgeInfo = new ShapeEdgeInfo();
		return (edgeInfo != null);
	}
	
	public ArrowType getStartArrow() { return (edgeInfo == null) ? null : edgeInfo.startArrow; }
	public void setStartArrow(ArrowType at) { if ( lazyCreateEdgeInfo(at) ) edgeInfo.startArrow = at; }

	protected ArrowGeom getStartArrowGeom() { return (edgeInfo == null) ? null : edgeInfo.startArrowGeom; }
	protected void setStartArrowGeom(ArrowGeom ag) { if ( lazyCreateEdgeInfo(ag) ) edgeInfo.startArrowGeom = ag; }
	
	public ArrowType getEndArrow() { return (edgeInfo == null) ? null : edgeInfo.endArrow; }
	public void setEndArrow(ArrowType at) { if ( lazyCreateEdgeInfo(at) ) edgeInfo.endArrow = at; }
	
	protected ArrowGeom getEndArrowGeom() { return (edgeInfo == null) ? null : edgeInfo.endArrowGeom; }
	protected void setEndArrowGeom(ArrowGeom ag) { if ( lazyCreateEdgeInfo(ag) ) edgeInfo.endArrowGeom = ag; }
	
	protected void setPreferHorizontal(Boolean b) { if ( lazyCreateEdgeInfo(b) ) edgeInfo.preferHorizontal = b; }
	
	public void setEdgeProperties(Boolean preferH, String symbol, String startArrow, String endArrow)
	{
		setPreferHorizontal(preferH);
		setSymbol(symbol);
		setStartArrowByName(startArrow);
		setEndArrowByName(endArrow);
	}
	
	//------------------------
	
	public final double[] getOriginalX() { return (boundsInfo == null) ? null : boundsInfo.originalX; }
	public final double[] getOriginalY() { return (boundsInfo == null) ? null : boundsInfo.originalY; }
	
	public boolean isUseBoundsForLabel(){
		return useBoundsForLabel;
	}
	public void setUseBoundsForLabel(boolean useBoundsForLabel){
		this.useBoundsForLabel = useBoundsForLabel;
	}
	
	public static final String BOTH = "both";
	public static final String Y = "y";
	public static final String X = "x";
	
}
