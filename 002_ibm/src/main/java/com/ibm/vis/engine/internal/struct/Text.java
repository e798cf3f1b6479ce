/*
 * Models a one-line text label as a shape: its text string, font, anchor point, alignment, clip
 * symbol and styles. Bounds are worked out from font measurements around the anchor point, and
 * mutators that move, scale or reshape the label call resetCachedBounds so stale bounds are not
 * reused. The fitting methods (sizeToFit, fitInside, clipToFit, reduceToFit) shrink the font, cut
 * the text or reformat its parts, and set wasClipped when text was cut. createSceneNode then turns
 * that flag into a tooltip carrying originalText, and can wrap the node in a group with a
 * background plaque.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.globalization.NumericShaper;
import com.ibm.vis.engine.internal.globalization.NumericShapingInfo;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.grammar.label.TextContentPart;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.NativeTextMeasure;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHeightMetrics;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.spec.internal.FormatSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that contains: text, font, line, color
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Charting: Sample Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Text extends Shape implements TextInfo {
	/**
	 * Values of style.location that isInside and isCallout match against.
	 */
	private static final String INSIDE = "inside";
	private static final String FIT = "fit";
	private static final String STRETCH = "stretch";
	private static final String CALLOUT = "callout";
	
	/**
	 * Non-numeric style.angle value that calculateRotationAngle maps to a quarter turn.
	 */
	public static final String POLAR = "polar";
	// tolerance factor applied to the estimated text height when checking whether the text fits
	public static final double COORD_ESTIMATE_ADJUSTMENT = 1.15;	
	
	/**
	 * Parts the text is built from; reduceToFit changes their values and then rebuilds text from
	 * them.
	 */
	protected TextContent content;
	/**
	 * Box the label must fit in; isReductionNeeded fits against it, and it is the plot-area size
	 * handed to padding.
	 */
	protected Dim size;
	protected String text;
	/**
	 * Captured in the constructor and shown as the tooltip once the label has been clipped.
	 */
	protected String originalText; // has not been modified by formatter, abbreviator etc.
	/**
	 * When true, a clipped label gets originalText as its generated tooltip.
	 */
	protected boolean createTooltipForTruncated;
	protected String truncatedTooltipText;
	protected boolean tooltipDisabled; // if a user give its own tooltip, truncated should be disabled (since a user set tooltip has priority over a generated one)
	private static final double DEGREE_TO_RADIAN_CONVERSION = Math.PI / 180;
	/**
	 * Quarter turn in radians, used for the polar angle.
	 */
	private static final double POLAR_ANGLE = Math.PI / 2;
	protected Font font;
	private Object sizeAestheticValue;
	private boolean needPreciseHeight = false; 	 //do we need the full precision for the text height
	protected Point p;
	public String align; // start, end, middle
	public String valign; // start, end, middle
	public String clipSymbol;
	public boolean vertical;
	/**
	 * Set by clipToFit and fitInside when text was cut; reduceToFit clears it before each fit
	 * test.
	 */
	public boolean wasClipped;
	public StyleSpec style;
	protected StyleSpec backgroundStyle;
	
	private Rect cachedUnpaddedTextBounds = null; // Cache of untransformed bounds without background plaque
	private Rect cachedUnpaddedTransformedTextBounds = null; // Cache of transformed bounds without background plaque
	private boolean usesBackgroundPlaque = false;

	public String tickLabelOrientation;
	
	/**
	 * Precise ascent, descent and height for the current font and text, filled lazily by
	 * getFontHeightMetrics.
	 */
	private FontHeightMetrics cachedFontHeightMetrics;

    /**
     * Text must be set before originalText is captured, so the tooltip later holds the unclipped
     * content; the font is asserted non-null because bounds and clipping all measure through it.
     */
    protected Text(TextContent content, double x, double y, String align, String valign, Font font, StyleSpec style,
                                                                                StyleSpec backgroundStyle, String clipSymbol, 
                                                                                Dim size, boolean createTooltipForTruncated) {
		super();
    
		this.shapeType = ShapeType.text;
    
		assert font != null;

		setContent(content);
		setText(content.getText());
		this.originalText = this.getText();
		this.createTooltipForTruncated = createTooltipForTruncated;
		this.truncatedTooltipText = null;
		this.align = align;
		this.valign = valign;
		setPoint(new Point(x, y));
		setFont(font);
		this.style = style;
		this.backgroundStyle = backgroundStyle;
		this.clipSymbol = clipSymbol == null ? "\u2026" : clipSymbol; // default to ellipses
		wasClipped = false;
		setSize(size);
		// With no style a default text style is applied; otherwise the given style is used with
		// the shape marked unfilled.
		if (this.style == null) {
			StyleBuilder.setDefaultTextStyle(this);
		} else {
			StyleBuilder.setUnfilled(this, this.style, null);
		}
	}

	/**
	 * @see Shape#getRenderGeom()
	 */
	@Override
	public Geom getRenderGeom(double sceneScale) {
		// No geometry is returned for text.
		return null;
	}
	
	/**
	 * @see Shape#createSceneNode()
	 */
	@Override
	public SceneNodeImpl createSceneNode() {
		// Runs first so a truncated-text tooltip is in place before the node is built from this
		// shape.
		prepareTruncatedTooltipText();
		
		SceneNodeImpl impl = SceneNodeFactory.createShapeNode(this);
		
		impl = createSceneNodeBackgroundPlaque(impl);
		return impl;
	}
	
	/**
	 * 
	 * @param impl the base scene node that does not contain a background plaque.
	 * @return returns a node with the impl provided inside a group with a sibling background plaque if needed; otherwise impl is returned.
	 */
	protected SceneNodeImpl createSceneNodeBackgroundPlaque(SceneNodeImpl impl) {
		// A plaque needs both the flag and a background style; otherwise the plain node is
		// returned unchanged.
		if (getUsesBackgroundPlaque() && getBackgroundStyle() != null) {
			StyleSpec backgroundStyle = getBackgroundStyle();
			// Plaque is sized from the transformed unpadded text bounds plus the background
			// style's padding only.
			Rect bounds = getTextBounds();
			
			// Expand by the background padding and create the background plaque
			Rect paddedBounds = expandByPadding(bounds, backgroundStyle, getSize());
            Shape backgroundPlaque = ItemBuilder.makeRectangle(
                                paddedBounds.getX(),
                                paddedBounds.getY(),
                                paddedBounds.getWidth(),
                                paddedBounds.getHeight(), 
                                backgroundStyle);
            
            // Without a fill in the background style, the plaque gets a transparent solid fill.
            if(backgroundStyle.fill == null){
            	backgroundPlaque.setFill(Fill.makeSolid(ColorUtil.getTransparentColor()));
			}
            
			GroupSceneNode groupNode = SceneNodeFactory.createGroupNode(null);
			groupNode.setType(SceneNodeType.ELEMENT);
			
			// Plaque ID is derived from this shape's ID: "12S3" splits into two pieces and gives
			// "12LB3"; "abc" or "1S2S3" do not split into exactly two, so "LB" is appended, giving
			// "abcLB" or "1S2S3LB".
			String[] ids = getID().split("S");
			if(ids.length == 2){
			    backgroundPlaque.setID(ids[0] + "LB" + ids[1]);
			}else{
			    backgroundPlaque.setID(getID() + "LB");
			}
			
			// Plaque is added before the text node, so it is the group's first child.
			groupNode.addChild(backgroundPlaque.createSceneNode());
			groupNode.addChild(impl);
			
			return groupNode;
		}
		return impl;
	}
	
	public void setUsesBackgroundPlaque(boolean use) {
		this.usesBackgroundPlaque = use;
	}
	
	public boolean getUsesBackgroundPlaque() {
		return usesBackgroundPlaque;
	}
	
	/**
	 * Builds a label from text that needs no numeric shaping; the font's minimum size goes to the
	 * content.
	 */
	public static Text createTextWithShapedValue(String textValue, double x, double y, String align, String valign,
            Font font, StyleSpec style,
            StyleSpec backgroundStyle, String clipSymbol,
            Dim textSize, boolean createTooltipForTruncated){
		
		return new Text(TextContent.makeForString(textValue, font.getMinimumSize()), x, y, align, valign, font,
				style, backgroundStyle, clipSymbol, textSize, createTooltipForTruncated);
	}
	
	/**
	 * Same as createTextWithShapedValue, but digits are first shaped with the given info; null
	 * info leaves the text as is.
	 */
	public static Text createTextWithUnshapedValue(String textValue, double x, double y, String align, String valign,
            Font font, StyleSpec style,
            StyleSpec backgroundStyle, String clipSymbol,
            NumericShapingInfo numericShapingInfo, Dim textSize, boolean createTooltipForTruncated){
		
		TextContent content = TextContent.makeForString(applyNumericalShaping(textValue, numericShapingInfo),
		                                                font.getMinimumSize());
		
		return new Text(content, x, y, align, valign, font,
				style, backgroundStyle, clipSymbol, textSize, createTooltipForTruncated);
	}

	@Override
	public String getDisplayTooltip() {
		// A tooltip set by the user takes priority over the truncation tooltip.
		String tooltip = super.getDisplayTooltip(); // user set
		if( tooltip != null ) {
			return tooltip;
		}
		return getTruncatedTooltipText();
	}
	
	/**
	 * disableTooltip suppresses the generated tooltip even when one was stored.
	 */
	public final String getTruncatedTooltipText() {
		if(tooltipDisabled){
			return null;
		}else{
			return truncatedTooltipText;
		}
	}
	
	public void prepareTruncatedTooltipText() {
		// Only acts when truncation tooltips are enabled and the text was actually clipped.
		if (createTooltipForTruncated && wasClipped) {
            setTruncatedTooltipText(originalText);
		}
	}
	
	/*package*/ void setTruncatedTooltipText(String value) {
		// First value wins; later calls leave an existing tooltip and the tooltipSet flag
		// untouched.
		if (truncatedTooltipText == null) {
			tooltipSet = true;
			truncatedTooltipText = value;
        }
    }

	/**
	 * getType returns the Type of this shape
	 */
	@Override
	public int getType() {
		return ShapeType.text;
	}

	/**
	 * Returns the bounding rectangle of this shape.
	 * 
	 * @return the bounding rectangle of this shape
	 */
	@Override
	public Rect asBasic() {
		return getBounds();
	}
    
	/**
	 * @return the precise ascent if precise height is needed, otherwise null
	 */
	@Override
	public Double requiredPreciseAscent() {
		// Null tells the caller no precise ascent is needed, so the font's approximate metrics
		// apply.
		Double result = null;
		if( this.needPreciseHeight ){
			result = this.getPreciseAscent();
		}
		return result;
	}

    @Override
    public Geom applyPointTransform(PointTransform trans) {
    	// Bounds depend on the point, so caches are cleared before the point is replaced by its
    	// transformed value.
    	resetCachedBounds();
    	setPoint(trans.transform(getPoint().getX(), getPoint().getY()));
    	return null;
    }

    @Override
    public boolean contains(double x, double y) {
        return getBounds().containsPt(x, y);
    }
    
	@Override
	public Shape makeGeometryClone() {
		// Clone is rebuilt from the current (possibly clipped) text with styles left null and no
		// tooltip state copied.
		return new Text(TextContent.makeForString(text, font.getMinimumSize()), getPoint().getX(), getPoint().getY(),
				align, valign, font, null, //when cloning forget about the style as it will be set later
				null, 
				clipSymbol, size, createTooltipForTruncated);
	}

	@Override
	public void affine(double a, double b, double c, double d, boolean bAffineFont) {
		resetCachedBounds();
		// Only a scaling component other than one clears the height metrics; a pure shift through
		// b or d keeps them.
		if (a != 1.0 || c != 1.0) {
			cachedFontHeightMetrics = null;
		}

		getPoint().affine(a, b, c, d);
		// A numeric size aesthetic always sets the font size to that value; otherwise, when
		// allowed, the size is scaled by c, e.g. size 10 with c = 2 becomes 20.
		if(BasicFactory.isNumber(sizeAestheticValue)){
			 setFont(font.modifySize(((Number)sizeAestheticValue).doubleValue()));
		} else if (bAffineFont && c != 1.0) {
		    //modify the font size when allowed
			setFont(font.modifySize(font.getSize() * c));
		}
    }
	/**
	 * @see Shape#setTransform(Affine)
	 */
	@Override
	public void setTransform(Affine affine) {
		resetCachedBounds();
		transform.setAffine(affine);
	}
	/**
	 * @see Shape#updateTransform(Affine)
	 */
	public void updateTransform(Affine affine) {
		resetCachedBounds();
		transform.preMultiply(affine);
	}

	/**
	 * Cuts text so it fits width, adding the clip symbol; text that already fits returns without
	 * setting wasClipped.
	 */
	public void clipToFit(double width) {
		resetCachedBounds();
		int amountCanFit = font.getAmountThatFits(text, width);
		if (amountCanFit >= text.length())
			return;

		wasClipped = true;
		// If even the clip symbol alone is wider than width, the text becomes empty.
		if (width >= getClipSymbolSize()) {
			// With "#" the text becomes "#" when width is under three symbol widths, else "###",
			// never a prefix of the text.
			if (clipSymbol.equals("#")) {
				if (width < 3 * getClipSymbolSize())
					setText(clipSymbol);
				else
					setText(clipSymbol + clipSymbol + clipSymbol);
			}
			else {
				//  "estimate" the right number of letters.
				amountCanFit = font.getAmountThatFits(text, width - getClipSymbolSize());

				//  put back clip symbol.
				setText(text.substring(0, amountCanFit) + clipSymbol); 

				//  continue shortening "estimate" until it "fits".
				int fitted = font.getAmountThatFits(text, width);
				// Drops one more character per pass until the whole string fits or no prefix is
				// left, which can leave just the symbol.
				while (fitted < text.length() && amountCanFit > 0) {
					setText(text.substring(0, --amountCanFit) + clipSymbol);
					fitted = font.getAmountThatFits(text, width);
				}
			}
		}
		else {
			setText("");
		}
	}

	/**
	 * The ellipsis symbol uses the font's ellipsis width; any other symbol is measured with the
	 * hash width.
	 */
	private double getClipSymbolSize() {
		if (clipSymbol.equals("\u2026")) {
			return font.getEllipsisSize();
		}
		else {
			return font.getHashSize();
		}
	}

	/**
	 * @see Shape#calculateBounds()
	 */
	@Override
	protected Rect calculateBounds() {
		return calculatePaddedTextBounds(true);
	}
	
	/**
	 * With a plaque, untransformed bounds are padded by the text style and then by the background
	 * style, and only then rotated, so the rotation covers the padded box; without a plaque the
	 * transformed unpadded bounds are returned as is.
	 */
	private Rect calculatePaddedTextBounds(boolean applyTransform) {		
		Rect bounds = getUnpaddedTextBounds(applyTransform && !usesBackgroundPlaque);
		if (usesBackgroundPlaque) {		
			bounds = expandByPadding(bounds, style, getSize());
			
			// Expand by the background padding
			bounds = expandByPadding(bounds, backgroundStyle, getSize());
			if(applyTransform){
				bounds = transformBoundsForAngledText(bounds);
			}
		}
		
		return bounds;
	}

	public Rect getTextBounds() {
		return getUnpaddedTextBounds(true);
	}

	/**
	 * Keeps separate caches for transformed and untransformed bounds; resetCachedBounds clears
	 * both.
	 */
	private Rect getUnpaddedTextBounds(boolean applyTransform) {
		Rect bounds = null;
		if (applyTransform) {
			if (cachedUnpaddedTransformedTextBounds == null) {
				cachedUnpaddedTransformedTextBounds = transformBoundsForAngledText(calculateUnpaddedTextBounds());
			}
			bounds = cachedUnpaddedTransformedTextBounds;
		} else {
			if (cachedUnpaddedTextBounds == null) {
				cachedUnpaddedTextBounds = calculateUnpaddedTextBounds();
			}
			bounds = cachedUnpaddedTextBounds;
		}

		return bounds;
	}

	/**
	 * Example: point (100, 50), width 40, font height 12, one line, align "end", valign "start"
	 * gives xOffset 40, yOffset 12 and Rect(60, 38, 40, 12).
	 */
	private Rect calculateUnpaddedTextBounds() {
		// Calculate unpadded text bounds based on the text length and alignment
		//
		// When the text is used in a tick label
		// if the text as a multiline the height is the whole height of all the lines
		// else the height is based on the Text Properties
		final double lblHeightProp = font.getHeight() * getNumLines();
		// Height may come from precise metrics when needPreciseHeight is set, whereas offsets
		// below use font height.
		double lblHeight = getHeight();
		final double lblWidth = calculateTextWidth();

		final double xOffset;
		double yOffset;
		
		// Any align other than "start" or "end", including null, is centred horizontally.
		if ("start".equals(this.align)) {
			xOffset = 0;
		} else if ("end".equals(this.align)) {
			xOffset = lblWidth;
		} else { // default case: center
			xOffset = lblWidth / 2;
		}

		// For "end" the rectangle starts at the point's y; any valign other than "end" or "start"
		// is centred, e.g. font height 12 gives yOffset 6.
		if ("end".equals(this.valign)) {
			yOffset = 0; // no offset is needed
		} else if ("start".equals(this.valign)) {
			yOffset = lblHeightProp;
			// For a multitext shape (as used for tick labels) that has content, the larger of the
			// line-count height and the reported height is used, so multiline labels are not cut
			// short.
			if (ShapeType.multitext == this.getType() && this.content != null) {
				yOffset = Math.max(lblHeightProp, lblHeight);
			}
		} else { // default case: center
			yOffset = getNumLines() * font.getHeight() / 2;
			if (ShapeType.multitext == this.getType() && this.content != null) {
				yOffset = Math.max(yOffset, lblHeight / 2);
			}
		}

		return new Rect(getPoint().getX() - xOffset, getPoint().getY() - yOffset, lblWidth, lblHeight);
	}
	
	/**
	 * Only a numeric angle applies the transform; the polar angle value leaves bounds
	 * untransformed here.
	 */
	private Rect transformBoundsForAngledText(Rect bounds) {
		if (style != null && style.angle != null && BasicFactory.isNumber(style.angle)) {
			Affine affine = transform.getAffine();
			bounds = Shape.transformBounds(bounds, affine);
		}
		
		return bounds;
	}

	@Override
	public Rect getNonTransformedBounds() {
		// Same padding as calculateBounds but with no rotation applied.
		return calculatePaddedTextBounds(false);
	}

	@Override
	public double getWidth() {
		// Width is measured by the font for this label's current text.
		return font.getWidth(this);
	}

	public double calculateTextWidth() {
		return getWidth();
	}

	@Override
	public Point getCenter() {
		// Centre is the anchor point, not the centre of the bounds.
		return getPoint();
	}


	@Override
	public boolean isFilled() {
		return true;
	}

	/**
	 * @see Shape#reflect(Dim, boolean)
	 */
	@Override
	public void reflect(Dim space, boolean vertical) {
		// Mirrors the point within space, e.g. height 300 and y 50 gives y 250; bounds caches are
		// cleared first.
		resetCachedBounds();
		if (vertical)
			p.setY(space.getHeight() - p.getY());
		else
			p.setX((space).getWidth() - p.getX());
	}

	/**
	 * One line for plain text; height and vertical offsets multiply by this.
	 */
	public int getNumLines() {
		return 1;
	}

	/**
	 * Example with y 50, font height 12, ascent 9: "start" gives 47, "end" gives 59 (using the
	 * precise ascent when needed), and the centre case gives 50 - 3 + 6 = 53.
	 */
	protected double getBaseLine() {
	    double baseLine = 0;
		if ("start".equals(valign)) {
			baseLine = getPoint().getY() - font.getHeight() + font.getAscent();
		} else if ("end".equals(valign)) {
			if (this.needPreciseHeight) {
				baseLine = getFontHeightMetrics().getAscent() + getPoint().getY();
			} else {
				baseLine = font.getAscent() + getPoint().getY();
			}

		} else {
			baseLine = getPoint().getY() - ((font.getHeight() - font.getAscent())) + getHeight() / 2;
		}

		return baseLine;
	}


	/**
	 * Returns this unchanged when it already fits; otherwise the font is reduced, and the result
	 * may be null.
	 */
	public Text sizeToFit(Dim fit, boolean fillSpaceHorzAndVert) {
		resetCachedBounds();
		// shortcut if computed size is within bound.
		if (fit.getWidth() >= calculateTextWidth() && fit.getHeight() >= getHeight()) {
			return this;
		}
		else {
			return reduceFontToFit(fit, fillSpaceHorzAndVert);
		}
	}

	/**
	 * First guess scales the font by the tighter axis, e.g. size 20, height 30 into 15 and width
	 * 100 into 80 gives min(10, 16) = 10.
	 */
	private Text reduceFontToFit(Dim space, boolean fillSpace) {
		// reset font to necessary amount to fill limiting axis.
		double newFontSize = (Math.min(font.getSize() * space.getHeight() / getHeight(), font.getSize() * space.getWidth() / calculateTextWidth()));
		modifyFontSize(newFontSize);

		// by going by one point we get a font that fits if at all possible
		while ((MathUtil.r(space.getWidth()) < MathUtil.r(calculateTextWidth()) ||
			    MathUtil.r(space.getHeight()) < MathUtil.r(getHeight())) && font.getSize() > font.getMinimumSize()) {
			newFontSize -= 1.;
			modifyFontSize(newFontSize);
		}

		// Returns as soon as the size stayed at or above the minimum, unless fillSpace asks for
		// the fallback.
		if (!(newFontSize < font.getMinimumSize()) && !fillSpace) {
			return this;
		}
		else {
			modifyFontSize(font.getMinimumSize());
			// At the minimum size the text is clipped to the label's size width if its height is
			// within 1% of that height; otherwise null signals that it cannot fit.
			if (getHeight() < 1.01 * size.getHeight()) {
				clipToFit(size.getWidth());
			}
			else {
				return null;
			}
		}
		return this;
	}

	public void modifyFontSize(double newFontSize) {
		resetCachedBounds();
	    setFont(font.modifySize(newFontSize));
	}

	/**
	 * Sets font size 10 and scales to size; e.g. width 50 into 100 gives scaleX 2, and the
	 * translation p.x * (1 - 2) keeps the anchor point fixed.
	 */
	public Text stretchToFit(Dim size) {
		resetCachedBounds();
		setFont(font.modifySize(10));
		double scaleX = size.getWidth() / font.getWidth(this);
		double scaleY = size.getHeight() / font.getHeight();
		transform.setAffine(new Affine(scaleX, 0, p.getX() * (1-scaleX), 0, scaleY, p.getY() * (1-scaleY)));
		return this;
	}

	@Override
	public void transpose(Dim space) {
		resetCachedBounds();
		getPoint().transpose(space);
	}

	/**
	 * Returns null when the font is over 1.15 times the box height, e.g. 12 > 11.5 for a height of
	 * 10, or when no character fits a non-empty text; otherwise it clips to the width as needed.
	 */
	public Text fitInside(Dim size) {
		resetCachedBounds();
		// shortcut if fit is not possible anyway.
		if (font.getHeight() > COORD_ESTIMATE_ADJUSTMENT * size.getHeight()) {
			return null;
		}
		else {

			if (font.getAmountThatFits(text, size.getWidth()) < 1 && text.length() > 0) {
				return null;
			}
			else {
				if (size.getWidth() >= font.getWidth(this)) {
					return this;
				}
				else {
					wasClipped = true;
					clipToFit(size.getWidth());
					return this;
				}
			}
		}
	}

	/**
	 * No-op for single-part text.
	 */
	public void buildParts(Dim space) {
	}

	/**
	 * Precise metrics are measured for the text; otherwise font height is used, times the line
	 * count in both cases.
	 */
	@Override
	public double getHeight() {
		if (this.needPreciseHeight) {
			return this.getFontHeightMetrics().getHeight() * this.getNumLines();
		} else {
			return font.getHeight()*this.getNumLines();
		}
	}

	/**
	 * Always uses font height, ignoring needPreciseHeight.
	 */
	public double getApproximateHeight() {
		return this.font.getHeight() * this.getNumLines();
	}

	@Override
	public void copyInfoFrom( Shape source ){
		super.copyInfoFrom( source );
		// Clip symbol and truncation tooltip are copied only from text or multitext sources.
		if( ShapeType.text == source.getType() || ShapeType.multitext == source.getType() ){
			Text sourceLabel = (Text) source;
			this.clipSymbol = sourceLabel.clipSymbol;
			this.truncatedTooltipText = sourceLabel.truncatedTooltipText;
			resetCachedBounds();
		}
	}
	
	/**
	 * Null shaping info returns the value unchanged.
	 */
	public static String applyNumericalShaping(String value, NumericShapingInfo shapingInformation) {		

		String resultValue;
		if(shapingInformation != null) {
			resultValue = NumericShaper.shape(value, shapingInformation);
		} else {
			resultValue = value;
		}

		return resultValue;
	}
	
	@Override
	public String toString() {
		return text;
	}
	
	/**
	 * Clears the inherited bounds through invalidate as well as both local caches; needed before
	 * any change to point, transform, font size or text that bounds depend on.
	 */
	protected void resetCachedBounds() {
		invalidate();
		cachedUnpaddedTextBounds = null;
		cachedUnpaddedTransformedTextBounds = null;
	}

	/**
	 * Padding is resolved against the box's own size and the plot area size; a null style or
	 * padding returns the same rectangle.
	 */
	public static Rect expandByPadding(Rect bounds, StyleSpec style, Dim plotAreaSizeInPixels) {
		Rect paddedBounds = bounds;
		if (style != null && style.padding != null) {
			Insets paddingInsets = Insets.makeForStylePadding(style.padding, 
																new Dim(bounds.getWidth(), bounds.getHeight()),
																plotAreaSizeInPixels);
			paddedBounds = paddingInsets.expandRect(bounds);			
		}
		return paddedBounds;
	}

	/**
	 * Inside, fit and stretch all count as inside placements.
	 */
	public boolean isInside() {
		return style.location != null &&
		    (style.location.equals(INSIDE) ||
			 style.location.equals(FIT) ||
			 style.location.equals(STRETCH)
			 );
	}

	public boolean isCallout() {
		return style.location != null && style.location.equals(CALLOUT);
	}
	
	/**
	 * Explicit valign wins, then the style's valign, then "middle"; getTextVAlign reads only the
	 * field.
	 */
	public String getVAlign() {
		if (valign != null) {
			return valign;
		} else if (style != null && style.valign != null) {
			return style.valign;
		} else {
			return "middle";
		}
	}

	@Override
	public String getTextVAlign() {
		if (valign == null) {
			return "middle";
		}
		return valign;
	}	
	
	/**
	 * Reads only the style's align, defaulting to "middle", while getTextAlign reads the align
	 * field and defaults to "start".
	 */
	public String getAlign() {
		if (style != null && style.align != null) {
			return style.align;
		} else {
			return "middle";
		}
	}

	@Override
	public String getTextAlign() {
		if (align == null) {
			return "start";
		}
		return align;
	}
	
	public void setAlign(String val) {
	    align = val;
	}
	
	/**
	 * Centred needs a middle horizontal style align and a vertical align of middle or
	 * middleOfFirstLine.
	 */
	public boolean isCentered() {
		String vAlign = getVAlign();
		return "middle".equals(getAlign()) && 
			("middle".equals(vAlign) || "middleOfFirstLine".equals(vAlign));
	}
	
	public final Object getSizeAestheticValue() {
		return this.sizeAestheticValue;
	}

	public void setSizeAestheticValue(final Object newValue) {
		this.sizeAestheticValue = newValue;
	}

	@Override
	public double area() {
		return getBounds().area();
	}
	
	/**
	 * Switches getHeight and the "end" baseline between precise and approximate metrics.
	 */
	public void setNeedsPreciseHeight(boolean newValue) {
		this.needPreciseHeight = newValue;
		invalidate();
	}
	
	public double getPreciseAscent() {
		return getFontHeightMetrics().getAscent();
	}
	
	public double getPreciseDescent() {
		return getFontHeightMetrics().getDescent();
	}
	
	public double getPreciseHeight() {
		return getFontHeightMetrics().getHeight();
	}
	
	private FontHeightMetrics getFontHeightMetrics() {
		if (cachedFontHeightMetrics == null) {
			// The metrics are measured for the current text and font. Changing text or font
			// clears this cache, as does a scaling affine.
			cachedFontHeightMetrics = NativeTextMeasure.getFontHeightMetrics(this.font, this.text);
		}
		return cachedFontHeightMetrics;
	}

	/**
	 * Shortens content in three stages, returning as soon as the text fits size: let each part
	 * reduce itself, then clear values of parts without format info, then apply a format's
	 * no-space pattern.
	 */
	public TextContent reduceToFit( TextContent content, VisContext visContext ) {
		List<TextContentPart> orderForReduction = this.getPartsInOrder(content);
		
		// Try to reduce labels values by calling their formatters (i.e. currency formatters with currency symbols
		// to reduced the overall lenght of content)
		boolean done = false;
		// A part reduces repeatedly until it reports no further reduction or the text fits.
		for (TextContentPart part : orderForReduction) {
			while (!done) {
				this.wasClipped = false;
				if (!part.reduceToFit(visContext)) {
					break;
				}
				done = !isReductionNeeded(content);				
			}

			done = !isReductionNeeded(content);
			if (done) {
				return content;
			}
		}
		
		// Now TextContentParts are processed to empty values (i.e. greyvalue but no formatinfo removed) 
		// but all parts that have a formatinfo, but no greyvalue are preserved
		for (TextContentPart part : orderForReduction) {
			while (!done) {
				this.wasClipped = false;
				if(part.getFormatInfo() == null && part.getValue() != null) {
					part.setValue(null);
				} else {
					break;
				}
				
				done = !isReductionNeeded(content);
			}
			done = !isReductionNeeded(content);
			if (done) {
				return content;
			}
		}		
		
		// Now use NoSpacePattern for each part
		for (final TextContentPart part : orderForReduction) {
			final FormatInfo formatInfo = part.getFormatInfo();
			while (!done) {
				this.wasClipped = false;
				if (formatInfo != null) {
					FormatSpec fs = RAVEFormatter.makeFormatSpecFromRAVEFormatter(formatInfo.getSpecifiedFormatter());
        			if (fs.noSpaceFormat != null && fs.noSpaceFormat.pattern != null) {
        				part.setValue(fs.noSpaceFormat.pattern);
        			} 
        			done = !this.isReductionNeeded(content);
    			} 
				break;
			}
			
			done = !this.isReductionNeeded(content);
			if (done) {
				return content;
			}
		}
						
		return content;
	}
	
	/**
	 * 
	 * @param content
	 * @return list with graph parts in order to be cut off
	 */
	private List<TextContentPart> getPartsInOrder(TextContent content) {
		List<TextContentPart> orderForReduction = new ArrayList<TextContentPart>();
		List<TextContentPart> partNoValueNoFormattingToRemove = new ArrayList<TextContentPart>();
		final List<TextContentPart> parts = content.getContent();
		
		for (int i = parts.size() -1; i >= 0; i--) {
			final TextContentPart part = parts.get(i);
			if (!(part.getValue() instanceof Shape)) {
				if (part.getFormatInfo() != null) {
					orderForReduction.add(part);
				} else {
					partNoValueNoFormattingToRemove.add(part);
				}
			}
		}
		
		orderForReduction.addAll(partNoValueNoFormattingToRemove);

		return orderForReduction;
	}
	
	/**
	 * Has side effects: replaces text with the content's text and may clip it while fitting into
	 * size.
	 */
	public boolean isReductionNeeded( final TextContent content ) {
		this.setText(content.getText());
		this.fitInside(this.size);
	    
		return this.wasClipped;
	}
	
	public Point getPoint() {
		return p;
	}

	public void setPoint(Point p) {
		this.p = p;
		invalidate();
	}
	
	@Override
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
		cachedFontHeightMetrics = null;
		invalidate();
	}
	
	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		cachedFontHeightMetrics = null;
		invalidate();
	}
	
	public TextContent getContent() {
		return this.content;
	}

	public void setContent(TextContent content) {
		this.content = content;
		invalidate();
	}
	
	public Dim getSize() {
		return size;
	}

	protected void setSize(Dim size) {
		this.size = size;
		invalidate();
	}
	
	/**
	 * Rotates about the anchor point; does nothing when there is no style, no angle, or an
	 * unrecognised angle value.
	 */
	public void applyTextAngle() {
		if(style != null && style.angle != null) {
			Number angleNumber = calculateRotationAngle();
			if(angleNumber != null) {
				updateTransform(Affine.makeRotation(angleNumber.doubleValue(), getPoint().getX(), getPoint().getY()));
			}
		}
	}
	
	/**
	 * Degrees become radians, e.g. 90 gives π/2; "polar" also gives π/2; any other value returns
	 * null.
	 */
	private Number calculateRotationAngle() {
		Number result = null;
		Object angleObject = style.angle;
		if(BasicFactory.isNumber(angleObject)) {
			result = ((Number) angleObject).doubleValue() * DEGREE_TO_RADIAN_CONVERSION;
		} else {
			if(angleObject.equals(POLAR)) {
				result = POLAR_ANGLE;
			}
		}
		return result;
	}
	
	public final boolean isCreateTooltipForTruncated() {
		return this.createTooltipForTruncated;
	}

	public final void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

	protected final String getOriginalText() {
		return originalText;
	}

	/**
	 * Treats current text as original and turns off both truncation tracking and the generated
	 * tooltip.
	 */
	public void disableTooltip() {
		this.tooltipDisabled = true;
		this.originalText = this.text;
		this.wasClipped = false;
		this.createTooltipForTruncated = false;
		this.truncatedTooltipText = null;
	}
	
	@Override
	public TextInfo getTextInfo() {
		return this;
	}
	
	public final StyleSpec getBackgroundStyle() {
		return backgroundStyle;
	}

	public final void setBackgroundStyle(StyleSpec backgroundStyle) {
		this.backgroundStyle = backgroundStyle;
	}
	
	public boolean hasSingleLine() {
		return true;
	}
	
	public Text getLine(int i) {
		return this;
	}

	public boolean hasSinglePart() {
		return true;
	}
	
	/**
	 * Anchor is the point's x with the aligned baseline as y, rounded when snapping is on.
	 */
	@Override
	public Point getAnchorPoint() {
		double anchorX = getPoint().getX();
		double anchorY = getBaseLine(); // baseline includes vertical alignment shift
		
		if(getSnap()) {
			anchorX = Math.round(anchorX);
			anchorY = Math.round(anchorY);	
		}
		
		return new Point(anchorX, anchorY);
	}
	
	/**
	 * Uses untransformed, unpadded bounds, so rotation and plaque padding are excluded.
	 */
	@Override
	public Dim getTextSize() {
		Rect textBounds = getUnpaddedTextBounds(false);
		
		double width = textBounds.getWidth();
		double height = textBounds.getHeight();
		if(getSnap()) {
			width = Math.round(width);
			height = Math.round(height);
		}
		
		return new Dim(width, height);		
	}
}
