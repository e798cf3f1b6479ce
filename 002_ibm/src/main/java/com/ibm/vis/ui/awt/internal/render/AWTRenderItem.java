/*
 * Turns one JSON scene item into a Java2D shape with a fill, an outline stroke and optional shadow
 * and glow effects, and paints it on an AWT renderer. The private constructor does all parsing
 * once (shape, fill, outline, effect parameters), and draw then uses those fields in a fixed
 * order: shadow image, glow image, fill, then outline. Shadows and glows are made by drawing the
 * shape into an offscreen ARGB image with a margin, recolouring its pixels and Gaussian-blurring
 * it. During one draw call the item's effectStyle overrides fill, stroke and outline through
 * setFill and setStroke, and it is cleared again when draw finishes.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Point;
import com.ibm.vis.engine.internal.struct.Poly;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics: Sample Rendering Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AWTRenderItem extends RenderItem {
	/**
	 * Null when the item has no "shape" object; draw, intersects and getShapeCenter all test for
	 * this before touching it.
	 */
	public final Shape shape;
	private final Paint fill;
	private final Color outlineColor;
	private final BasicStroke stroke;

	/**
	 * Kept as the raw JSON so draw can tell whether a shadow was requested; the three ints below
	 * hold its parsed values.
	 */
	private final JSONObject shadow;
	private int shadowDx, shadowDy, shadowRadius;

	/**
	 * glowShape is built on first use in blur and then cached, because it needs a renderer, which
	 * the constructor does not have.
	 */
	private final JSONObject glow;
	private Color glowColor;
	private int glowRadius;
	private Shape glowShape;

	private final String baseTextDirection;

	private static AWTColorUtil awtColorUtil = AWTColorUtil.INSTANCE;

	/**
	 * The root has only "children" and a null base text direction, so it gets no shape, fill,
	 * stroke or effects of its own.
	 */
	public static AWTRenderItem makeRoot(JSONArray children) {
		JSONObject root = new JSONObject();
		root.put("children", children);
		return new AWTRenderItem(root, null);
	}

	/**
	 * Reads "fill", then "stroke", which may be absent, a colour string or an object with colour,
	 * width, style, cap and join; then reads "effect" for shadow and glow.
	 */
	@SuppressWarnings({ "rawtypes" })
	private AWTRenderItem(JSONObject item, String baseTextDirection) {
		super(item);

		this.baseTextDirection = baseTextDirection;

		shape = makeShape(item);
		fill = makeFill(item.get("fill"));

		// A plain colour string gives an outline colour but no stroke, so needsStroke stays false
		// unless an effect style adds a stroke.
		Object outlineItem = item.get("stroke");
		if (outlineItem == null) {
			outlineColor = null;
			stroke = null;
		} else if (outlineItem instanceof String) {
			outlineColor = (Color) awtColorUtil.fromJSON(outlineItem);
			stroke = null;
		} else {
			JSONObject outline = (JSONObject) outlineItem;
			Color outlineColorTemp;
			outlineColorTemp = (Color) awtColorUtil.fromJSON(outline.get("color"));
			if (outlineColorTemp == null) {
				// If the color of the outline is not specified, default it to
				// black.
				outlineColorTemp = Color.black;
			}
			outlineColor = outlineColorTemp;
			// A missing width is passed on as null, and makeStroke turns null into a width of 1.
			Number width = UnitConverter.convertLength(BasicFactory.getItem(outline, "width"), null, null);
			String lineType = (String) outline.get("style");
			String cap = (String) outline.get("cap");
			stroke = makeStroke(width, lineType, cap, outline.get("join"));
		}
		JSONObject effects = (JSONObject) item.get("effect");

		// The dx and dy offsets are truncated by intValue, while stdDev is rounded, so a stdDev of
		// 2.6 gives a blur radius of 3.
		shadow = effects == null ? null : (JSONObject) effects.get("shadow");
		if (shadow != null) {
			shadowDx = getNumber(shadow, "dx").intValue();
			shadowDy = getNumber(shadow, "dy").intValue();
			shadowRadius = (int) Math.round(getNumber(shadow, "stdDev").doubleValue());

		}

		glow = effects == null ? null : (JSONObject) effects.get("glow");
		if (glow != null) {
			// Unlike the shadow, a glow may omit stdDev.
			Number stdDev = getNumber(glow, "stdDev"); 
			if(stdDev != null){
				glowRadius = (int) Math.round(stdDev.doubleValue());
			} else {
				// Default glow radius when no stdDev is given
				glowRadius = 2;
			}
			// When no glow colour is given, glowColor stays null and blur builds a black alpha
			// mask, as it does for a shadow.
			if (glow.get("color") != null)
				glowColor = (Color)awtColorUtil.fromJSON(glow.get("color"));
		}
	}

	/** Use the text effect item if there is one, carrying over the item's effectStyle.
	 */
	private JSONObject processTextEffect(JSONObject item) {
		// If there is no "effectText", the item is used unchanged; otherwise the effect text
		// replaces it and keeps the main item's effectStyle.
		JSONObject effectText = (JSONObject)BasicFactory.getItem(item, "effectText");
		if (effectText == null) return item;
		
		// Take the effectStyle property of the main item, if available, and attach it to the effectText item.
		JSONObject effectStyle = (JSONObject)BasicFactory.getItem(item, "effectStyle");
		if (effectStyle != null) {
			// override any existing effectStyle property of effectText with the one of the main item.
			BasicFactory.put(effectText, "effectStyle", effectStyle);
		}
		return effectText;
	}
	
	/**
	 * Returns the outline the glow is blurred from; a radius of zero or less just reuses the
	 * item's own shape.
	 */
	private Shape makeGlowShape(AWTGraphicsRenderer gr, JSONObject item) {
		JSONObject shape = ((JSONObject) item.get("shape"));

		if (shape == null)
			return null;

		if (glowRadius <= 0)
			return this.shape;

		Object type = shape.get("type");
		// A circle glow is a disc of radius glowRadius / 2 centred on the circle's centre and does
		// not depend on the circle's own r; with glowRadius 6 it spans cx-3 to cx+3.
		if ("circle".equals(type)) {
			double cx = getNumber(shape, "cx").doubleValue();
			double cy = getNumber(shape, "cy").doubleValue();
			double r = (double) glowRadius / 2;
			return new Ellipse2D.Double(cx - r, cy - r, 2.0 * r, 2.0 * r);
		}

		if ("text".equals(type)) {
			// Above 3, a text glow is the text's bounding box grown by glowRadius: x moves left by
			// it, and width and height each grow by it. Bounds (10, 20, 50, 12) with radius 4 give
			// (6, 20, 54, 16).
			if(glowRadius > 3){
				Rectangle2D bounds = this.shape.getBounds2D();
				return new Rectangle((int) bounds.getX()-glowRadius, (int)bounds.getY(), (int)bounds.getWidth()+glowRadius, (int)bounds.getHeight()+glowRadius);
			} else 
				return TextShape.makeGlowShape(shape, gr, (TextShape)this.shape, glowRadius, baseTextDirection);
		}

		return this.shape;

	}

	/**
	 * The presence of a fill tells the hit test whether the interior counts or only the stroked
	 * outline.
	 */
	@Override
	public boolean intersects(Poly poly) {
		boolean fill = this.fill != null;
		return shape != null && ShapeIntersection.intersects(shape, poly, fill, stroke);
	}

	/**
	 * blur translates the shape so its bounds corner lands at (radius*3, radius*3) in the image,
	 * so subtracting that margin puts the image back over the shape. Bounds x 10, dx 4 and radius
	 * 2 give 10 + 4 - 6 = 8.
	 */
	private int getBlurX(int dx, int radius, boolean isGlow) {
		Shape s = shape;
		if(isGlow){
			// glowShape is only set once blur has run with isGlow true, so this must be called
			// after blur.
			s = glowShape;
		}		
		return (s.getBounds().x + dx) - (radius * 3);
	}

	private int getBlurY(int dy, int radius, boolean isGlow) {
		Shape s = shape;
		if(isGlow){
			s = glowShape;
		}
		return (s.getBounds().y + dy) - (radius * 3);
	}

	/**
	 * Only meaningful inside draw: it is read by needsStroke, setFill and setStroke, and cleared
	 * at the end of draw.
	 */
	private JSONObject effectStyle;
	@Override
	public void draw(GraphicsRenderer gr) {
		if (shape == null)
			return;
		// get the effect style 
		effectStyle = (JSONObject)BasicFactory.getItem(item, "effectStyle");
		AWTGraphicsRenderer r = (AWTGraphicsRenderer) gr;
		// The shadow image is blurred first and drawn before the shape so the shape paints over
		// it; shadows pass no colour and so come out black.
		if (shadow != null) {
			BufferedImage blurredImg = blur(r, shadowRadius, null, false);
			r.drawImage(blurredImg, getBlurX(shadowDx, shadowRadius, false), getBlurY(shadowDy, shadowRadius, false));
		}

		// blurredImg is computed before getBlurX and getBlurY run, which is what makes glowShape
		// available to them.
		if (glow != null) {
			BufferedImage blurredImg = blur(r, glowRadius, glowColor, true);
			r.drawImage(blurredImg, getBlurX(0, glowRadius,true), getBlurY(0, glowRadius, true));
		}

		// Besides setting the stroke, this sets the paint to the outline colour; setFill below
		// then replaces the paint for the fill pass.
		setStroke(r);
		if (needsFill()) {
			if (shape instanceof TextShape) {
				setFill(r);
				((TextShape) shape).draw(r);
			} else {
				setFill(r);
				r.fill(shape);
			}
		}

		// Called again because setFill changed the paint, and the outline must be drawn in the
		// outline colour.
		if (needsStroke()) {
			setStroke(r);
			r.outline(shape);
		}
		// reset the effect style.
		effectStyle = null;
	}
	
	/**
	 * Draws the shape (or glow shape) into a new ARGB image through the renderer, turns its alpha
	 * into a coloured or black mask, blurs it and returns it; draw places it with getBlurX and
	 * getBlurY.
	 */
	private BufferedImage blur(AWTGraphicsRenderer r, int radius, Color col, boolean isGlow) {
		Shape s = isGlow ? this.shape : shape;
		if (isGlow) {
			// Built lazily and cached, since makeGlowShape needs the renderer; a text glow colour
			// may also be made more transparent here.
			if(glowShape == null) glowShape =  makeGlowShape(r, item);
			col = adjustGlowColorForText(item, col);
			s = glowShape;
		}
		
		BufferedImage bi = null;
		Rectangle boundsOfShape = s.getBounds();
		int shapeHeight = boundsOfShape.height;
		int shapeWidth = boundsOfShape.width; 

		// Text shapes use their font height instead of the bounds height.
		if(s instanceof TextShape){ //Override shapeHeight with more accurate metric for text shapes
			shapeHeight = ((TextShape)s).getFontHeight();
		}

		//Allocate a buffered image big enough to hold shape plus margins big enough to avoid clipping of the blur
		int height = shapeHeight+(radius*6);
		// A margin of radius*3 on each side gives the blur room to spread; a 20 x 10 shape with
		// radius 2 gets a 32 x 22 image.
		int width = shapeWidth+(radius*6);
		
		// Width and height must both be positive here, or BufferedImage throws.
		bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D biG2D = bi.createGraphics();
		biG2D.setRenderingHints(r.getGraphics().getRenderingHints());
		// Redirects the renderer's fill, outline and text drawing into the offscreen image until
		// stopOverrideGraphics is called below.
		r.overrideGraphics(biG2D);
		// Moves the shape's bounds corner to (radius*3, radius*3), the same offset getBlurX and
		// getBlurY take away again.
		biG2D.translate(-boundsOfShape.x+radius*3, -boundsOfShape.y+radius*3);

		if (needsFill()) {
			setFill(r);
			if (s instanceof TextShape) {
				((TextShape)s).draw(r);
			} else {
				r.fill(s);
			}
		}
		if (needsStroke()) {
			setStroke(r);
			r.outline(s);
		}

		int lenX = 0;
		int lenY = 0;
		int rgb = 0;
		// Only the drawn pixels' alpha is kept, so the fill and stroke colours are lost and every
		// pixel takes the glow colour.
		if (col != null) {
			// If a color is specified manipulate the alpha channel and use it as
			// a color mask
			rgb = col.getRGB();
			int alpha = GraphicsUtil.getAlpha(rgb);
			double alphaMask = (double) alpha / 255;

			// Each pixel's alpha is scaled by the glow colour's alpha: a colour alpha of 128 gives
			// a mask of about 0.502, so a fully opaque pixel becomes alpha 128.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int origPixel = bi.getRGB(x, y);
					int newAlpha = (int) Math.round(GraphicsUtil.getAlpha(origPixel) * alphaMask);
					int newPixel = GraphicsUtil.updateAlpha(newAlpha, rgb);
					bi.setRGB(x, y, newPixel);
				}
			}
		} else {
			// If no color specified build a greyscale alpha mask to produce a
			// shadow

			for (int y = 0; y < height; y++) {
				// Keeps each pixel's alpha on black RGB, so the blurred image is a black shadow as
				// opaque as the drawn shape.
				for (int x = 0; x < width; x++) {
					int origPixel = bi.getRGB(x, y);
					int newAlpha = GraphicsUtil.getAlpha(origPixel);
					int newPixel = GraphicsUtil.rgb(newAlpha, 0, 0, 0);
					bi.setRGB(x, y, newPixel);
				}
			}
		}
		// perform the blur of the buffered image
		GraphicsUtil.gaussianBlurBufferedImage(bi,radius);

		// reset the graphics to the one originally it was.
		r.stopOverrideGraphics();
		// The renderer has already been switched back, so later drawing goes to the real target
		// again.
		return bi;

	}

	/** Make more transparent for text glows
	 */
	private Color adjustGlowColorForText(JSONObject item, Color col) {
		JSONObject shape = ((JSONObject) item.get("shape"));
		// Applies only to text glows with radius above 3, the same case in which makeGlowShape
		// uses a bounding box; alpha is then fixed at 60 whatever the given colour had.
		if (col != null && shape.get("type").equals("text") && glowRadius > 3) {
			return awtColorUtil.createColor(col.getRed(), col.getGreen(), col.getBlue(), 60);
		}
		return col;
	}


	
	/**
	 * Acts as the factory for child items; a text effect item, if present, is swapped in before
	 * parsing.
	 */
	@Override
	public RenderItem fromJSON(JSONObject item, String baseTextDirection) {
		return new AWTRenderItem(processTextEffect(item), baseTextDirection);
	}

	@Override
	protected Point getShapeCenter() {
		if (shape == null)
			return null;
		// The centre of the bounding box, not of the geometry itself, so for paths and text it can
		// differ from the visual centre.
		Rectangle2D bnds = shape.getBounds2D();
		return new Point(bnds.getCenterX(), bnds.getCenterY());
	}
	
	@SuppressWarnings("rawtypes")
	private int choose(Object value, int oldValue) {
		// Returns the old channel when the update omits it; otherwise the JSON number is truncated
		// to an int.
		return value == null ? oldValue : ((Number) value).intValue();
	}

	@SuppressWarnings("rawtypes")
	private Color[] getColors(JSONArray colors) {
		// One colour per gradient stop; a stop whose colour cannot be read becomes opaque white.
		Color[] ans = new Color[BasicFactory.size(colors)];
		for (int i = 0; i < ans.length; i++) {
			Object stop = BasicFactory.getArrayItem(colors, i);
			Object colorString = BasicFactory.getItem(stop, "color");
			Color color = (Color)awtColorUtil.fromJSON(colorString);
			if (color != null)
				ans[i] = (Color) color;
			else
				ans[i] = (Color)awtColorUtil.createColor(255, 255, 255, 255);
		}
		return ans;
	}

	@SuppressWarnings("rawtypes")
	private float[] getFractions(JSONArray colors) {
		float[] ans = new float[BasicFactory.size(colors)];
		for (int i = 0; i < ans.length; i++) {
			Object stop = BasicFactory.getArrayItem(colors, i);
			// Each stop must have a numeric "offset", as the fractions array lines up index by
			// index with getColors.
			ans[i] = ((Number)BasicFactory.getItem(stop, "offset")).floatValue();
		}
		return ans;
	}

	private Number getNumber(JSONObject item, String key) {
		return (Number) BasicFactory.getItem(item, key);
	}

	@SuppressWarnings({ "rawtypes" })
	private Shape makeShape(JSONObject item) {
		JSONObject shape = ((JSONObject) item.get("shape"));

		if (shape == null)
			return null;

		// Text is handled before effectMorph is checked, so a morph never replaces a text shape.
		Object type = shape.get("type");

		if ("text".equals(type)) {
			return TextShape.make(shape, (JSONObject) item.get("font"), baseTextDirection);
		}
		
		// An effectMorph object fully replaces the shape description, including its type.
		JSONObject effectMorph = (JSONObject)BasicFactory.getItem(item, "effectMorph");
		if (effectMorph != null)  {
			shape = effectMorph;
			type = shape.get("type");
		}

		if ("rect".equals(type)) {
			double x = getNumber(shape, "x").doubleValue();
			double y = getNumber(shape, "y").doubleValue();
			double width = getNumber(shape, "width").doubleValue();
			double height = getNumber(shape, "height").doubleValue();
			return new Rectangle2D.Double(x, y, width, height);
		}

		if ("line".equals(type)) {
			double x1 = getNumber(shape, "x1").doubleValue();
			double y1 = getNumber(shape, "y1").doubleValue();
			double x2 = getNumber(shape, "x2").doubleValue();
			double y2 = getNumber(shape, "y2").doubleValue();
			return new Line2D.Double(x1, y1, x2, y2);
		}

		if ("circle".equals(type)) {
			double cx = getNumber(shape, "cx").doubleValue();
			double cy = getNumber(shape, "cy").doubleValue();
			double r = getNumber(shape, "r").doubleValue();
			return new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r);
		}

		// Any type other than text, rect, line or circle is read as a path string, using the
		// even-odd rule for filling.
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		String tmp = (String) BasicFactory.getItem(shape, "path");
		float x = Float.NaN;
		float y = Float.NaN;
		// Delimiters are returned as tokens, so after each command letter the next token is a
		// number and a single separator token is skipped between coordinates; "M10,20L30,20"
		// yields moveTo(10, 20) then lineTo(30, 20).
		StringTokenizer tokens = new StringTokenizer(tmp, "MLQCZ, ", true);
		while (tokens.hasMoreTokens()) {
			tmp = tokens.nextToken();
			// The current point is tracked only so that L can skip zero-length segments.
			if (tmp.equals("M")) {
				x = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				y = Double.valueOf(tokens.nextToken()).floatValue();
				path.moveTo(x, y);
			} else if (tmp.equals("L")) {
				float x1 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float y1 = Double.valueOf(tokens.nextToken()).floatValue();
				// A line to the current point is dropped; before the first M the point is NaN,
				// which never compares equal, so that first L is always added.
				if (x1 != x || y1 != y) {
					x = x1;
					y = y1;
					path.lineTo(x, y);
				}
			} else if (tmp.equals("Q")) {
				float x1 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float y1 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float x2 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float y2 = Double.valueOf(tokens.nextToken()).floatValue();
				path.quadTo(x1, y1, x2, y2);
				x = x2;
				y = y2;
			} else if (tmp.equals("C")) {
				float x1 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float y1 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float x2 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float y2 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float x3 = Double.valueOf(tokens.nextToken()).floatValue();
				tokens.nextToken();
				float y3 = Double.valueOf(tokens.nextToken()).floatValue();
				path.curveTo(x1, y1, x2, y2, x3, y3);
				x = x3;
				y = y3;
			} else if (tmp.equals("Z")) {
				path.closePath();
			}
		}
		return path;
	}

	/**
	 * A string is a colour; an object is a linear or radial gradient by "type", otherwise its
	 * "color" entry, and failing that the object itself read as a colour.
	 */
	@SuppressWarnings("rawtypes")
	private Paint makeFill(Object value) {
		if (value == null)
			return null;
		if (value instanceof String)
			return (Color) awtColorUtil.fromJSON(value);
		JSONObject fill = (JSONObject) value;
		String t = (String) BasicFactory.getItem(fill, "type");
		if ("linear".equals(t))
			return makeLinearFill(fill);
		if ("radial".equals(t))
			return makeRadialFill(fill);

		// A null colour here falls through to reading the whole object as a colour.
		Color c = (Color) awtColorUtil.fromJSON(BasicFactory.getItem(fill, "color"));
		if (c != null)
			return c;

		c = (Color) awtColorUtil.fromJSON(fill);
		return c;
	}

	@SuppressWarnings("rawtypes")
	private Paint makeLinearFill(JSONObject fill) {
		// The endpoints must all be present, as they are unboxed without a null check.
		Number x1 = (Number) BasicFactory.getItem(fill, "x1");
		Number x2 = (Number) BasicFactory.getItem(fill, "x2");
		Number y1 = (Number) BasicFactory.getItem(fill, "y1");
		Number y2 = (Number) BasicFactory.getItem(fill, "y2");

		JSONArray colors = (JSONArray) BasicFactory.getItem(fill, "colors");
		float[] fractions = getFractions(colors);
		Color[] col = getColors(colors);

		return LinearGradient.createLinearGradient(x1.floatValue(), y1.floatValue(), x2.floatValue(), y2.floatValue(), fractions, col);
	}

	@SuppressWarnings("rawtypes")
	private Paint makeRadialFill(JSONObject fill) {
		// The centre, radius and stops must all be present, as they are unboxed without a null
		// check.
		Number cx = (Number) BasicFactory.getItem(fill, "cx");
		Number cy = (Number) BasicFactory.getItem(fill, "cy");
		Number r = (Number) BasicFactory.getItem(fill, "r");

		JSONArray colors = (JSONArray) BasicFactory.getItem(fill, "colors");
		float[] fractions = getFractions(colors);
		Color[] col = getColors(colors);

		return new RadialGradient(cx.floatValue(), cy.floatValue(), r.floatValue(), fractions, col);
	}

	private BasicStroke makeStroke(Number lineSize, String lineType, String cap, Object join) {
		// Defaults are width 1, butt caps, miter joins with limit 4, and dash phase 0.
		float size = lineSize == null ? 1 : lineSize.floatValue();
		float[] dash = getDashing(lineType, size);
		int lineCap = BasicStroke.CAP_BUTT;
		int lineJoin = BasicStroke.JOIN_MITER;
		float miterLimit = 4.0f;

		if ("round".equals(cap))
			lineCap = BasicStroke.CAP_ROUND;
		else if ("square".equals(cap))
			lineCap = BasicStroke.CAP_SQUARE;
		
		// A string join picks the join style; any other join value must be a number, which keeps
		// miter joins and sets the miter limit.
		if(join != null){
			if(BasicFactory.isString(join)){
				if("round".equals(join.toString()))
					lineJoin = BasicStroke.JOIN_ROUND;
				else if("bevel".equals(join.toString()))
					lineJoin = BasicStroke.JOIN_BEVEL;
				else if("mitter".equals(join.toString()))
					lineJoin = BasicStroke.JOIN_MITER;
			}
			else{
				// a numeric join gives the miter limit
				lineJoin = BasicStroke.JOIN_MITER;
				// Numbers parsed from JSON arrive here as Long or Double.
				if(join instanceof Long){
					miterLimit = ((Long)join).floatValue();
				}else{
					miterLimit = ((Double)join).floatValue();
				}
			}
		}
		BasicStroke bstroke =  new BasicStroke(size, lineCap, lineJoin, miterLimit, dash, 0);// create the BasicStroke.
		return bstroke;
	}

	private float[] getDashing(String lineType, float lineSize) {
		float[] dash = null;
		// Dash lengths scale with the rounded line width, never below 1. Width 2.4 gives scale 2,
		// so "Dash" becomes {8, 6}; width 0.3 rounds to 0 and uses scale 1.
		float scale = Math.max(1, Math.round(lineSize));
		if ("Dot".equalsIgnoreCase(lineType)) {
			float dl = 1 * scale;
			float gl = 3 * scale;
			dash = new float[] { dl, gl };
		} else if ("ShortDash".equalsIgnoreCase(lineType)) {
			float dl = 4 * scale;
			float gl = 2 * scale;
			dash = new float[] { dl, gl };
		} else if ("Dash".equalsIgnoreCase(lineType)) {
			float dl = 4 * scale;
			float gl = 3 * scale;
			dash = new float[] { dl, gl };
		} else if ("LongDash".equalsIgnoreCase(lineType)) {
			float dl = 8 * scale;
			float gl = 3 * scale;
			dash = new float[] { dl, gl };
		} else if ("ShortDot".equalsIgnoreCase(lineType)) {
			float dl = 1 * scale;
			float gl = 2 * scale;
			dash = new float[] { dl, gl };
		} else if ("ShortDashDot".equalsIgnoreCase(lineType)) {
			float dl1 = 4 * scale, gl1 = 2 * scale, dl2 = 1 * scale, gl2 = 2 * scale;
			dash = new float[] { dl1, gl1, dl2, gl2 };
		} else if ("ShortDashDotDot".equalsIgnoreCase(lineType)) {
			float dl1 = 4 * scale, gl1 = 2 * scale, dl2 = 1 * scale, gl2 = 2 * scale;
			dash = new float[] { dl1, gl1, dl2, gl2, dl2, gl2 };
		} else if ("DashDot".equalsIgnoreCase(lineType)) {
			float dl1 = 4 * scale, gl1 = 3 * scale, dl2 = 1 * scale, gl2 = 3 * scale;
			dash = new float[] { dl1, gl1, dl2, gl2 };
		} else if ("LongDashDot".equalsIgnoreCase(lineType)) {
			float dl1 = 8 * scale, gl1 = 3 * scale, dl2 = 1 * scale, gl2 = 3 * scale;
			dash = new float[] { dl1, gl1, dl2, gl2 };
		} else if ("LongDashDotDot".equalsIgnoreCase(lineType)) {
			float dl1 = 8 * scale, gl1 = 3 * scale, dl2 = 1 * scale, gl2 = 3 * scale;
			dash = new float[] { dl1, gl1, dl2, gl2, dl2, gl2 };
		}
		return dash;
	}

	@SuppressWarnings("rawtypes")
	private BasicStroke modify(BasicStroke orig, JSONObject stroke) {
		// Returns the original stroke unchanged unless the effect gives a width or a style.
		Number width = UnitConverter.convertLength(BasicFactory.getItem(stroke, "width"), null, null);
		String lineType = (String) stroke.get("style");
		if (width == null && lineType == null)
			return orig;

		float dashWidth = (width == null) ? orig.getLineWidth() : width.floatValue();
		// A new style is re-dashed at the effective width; without one, the old dash array is kept
		// without rescaling it to a changed width.
		float[] dash = (lineType == null) ? orig.getDashArray() : getDashing(lineType, dashWidth);
		BasicStroke bstroke = new BasicStroke(dashWidth, orig.getEndCap(), orig.getLineJoin(), orig.getMiterLimit(), dash, orig.getDashPhase());
		return bstroke;
	}

	@SuppressWarnings("unchecked")
	private Paint modifyForEffect(Paint orig, JSONObject updates) {
		if (updates == null)
			return orig;

		// With no outline colour, the effect is applied to black.
		if (orig == null)
			return modifyColorForEffect(updates, Color.black);

		if (orig instanceof Color) {
			return modifyColorForEffect(updates, (Color) orig);
		} else if (orig instanceof LinearGradientPaint) {
			LinearGradientPaint grad = (LinearGradientPaint) orig;
			Color[] ans = grad.getColors();
			for (int i = 0; i < ans.length; i++)
				ans[i] = modifyColorForEffect(updates, ans[i]);
			return new LinearGradientPaint(grad.getStartPoint(), grad.getEndPoint(), grad.getFractions(), ans);
		} else if (orig instanceof LinearGradient) {
			// If the update carries its own stops, the gradient is rebuilt from the update alone
			// instead of recolouring the old stops.
			if (BasicFactory.getItem(updates, "colors") != null)
				return makeLinearFill(updates);
			LinearGradient grad = (LinearGradient) orig;
			Color[] ans = grad.getColors();
			for (int i = 0; i < ans.length; i++)
				ans[i] = modifyColorForEffect(updates, ans[i]);
			return LinearGradient.createLinearGradient(grad.getStartPoint(), grad.getEndPoint(), grad.getFractions(), ans);
		}

		else if (orig instanceof RadialGradient) {
			RadialGradient grad = (RadialGradient) orig;

			// As for linear gradients, update stops replace the gradient; otherwise each existing
			// stop is recoloured in place.
			if (BasicFactory.getItem(updates, "colors") != null)
				return makeRadialFill(updates);

			Color[] ans = grad.colors;
			for (int i = 0; i < ans.length; i++)
				ans[i] = modifyColorForEffect(updates, ans[i]);
			return new RadialGradient(grad.cx, grad.cy, grad.radius, grad.fractions, ans);
		}

		// Any other paint type yields null.
		return null;
	}

	@SuppressWarnings({ "rawtypes" })
	private Color modifyColorForEffect(JSONObject updates, Color color) {
		Object rp = updates.get("r");
		Object gp = updates.get("g");
		Object bp = updates.get("b");
		Object ap = updates.get("a");
		// With only "a", alpha is scaled relative to the current alpha: alpha 200 and a 0.5 give
		// 100.
		if (rp == null && gp == null && bp == null) {
			if (ap == null)
				return color;
			return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) Math.round(color.getAlpha() * ((Number) ap).doubleValue()));
		}

		// Given channels replace the old ones as whole numbers; missing channels and the alpha are
		// kept.
		if (ap == null) {
			return new Color(choose(rp, color.getRed()), choose(gp, color.getGreen()), choose(bp, color.getBlue()), color.getAlpha());
		}

		// With a colour channel present, "a" is absolute: a 0.5 gives alpha round(127.5) = 128
		// whatever the old alpha was.
		return new Color(choose(rp, color.getRed()), choose(gp, color.getGreen()), choose(bp, color.getBlue()), (int) Math.round(255 * ((Number) ap).doubleValue()));
	}
	
	private boolean needsFill(){
		return fill != null;
	}
	
	private boolean needsStroke(){
		// Text shapes are never outlined; an effect style can add an outline to other shapes even
		// without a stroke of their own.
		if (shape instanceof TextShape) return false;
		return stroke != null || BasicFactory.getItem(effectStyle, "stroke") != null;
	}
	
	// set the fill on the renderer.
	private void setFill(AWTGraphicsRenderer r) {
		// An effect fill is parsed fresh with makeFill on every call and takes the place of the
		// item's own fill.
		JSONObject effectFill = (JSONObject)BasicFactory.getItem(effectStyle, "fill");
		if (effectFill != null) {
			r.setPaint(makeFill(effectFill));
		} else 
			r.setPaint(fill);
	}

	// set the stroke on the renderer.
	private BasicStroke setStroke(AWTGraphicsRenderer r) {
		Object effectStroke = BasicFactory.getItem(effectStyle, "stroke");
		BasicStroke bstroke = stroke;
		// An effect stroke modifies the item's stroke, or a default one-unit stroke when the item
		// has none; with neither, the renderer's stroke is left as it was.
		if(stroke!=null){
			if (effectStroke != null) {
				bstroke = modify(stroke, (JSONObject)effectStroke);
				r.setStroke(bstroke);
			}else
				r.setStroke(stroke);
		}else{
			if(effectStroke != null){ //no existing stroke but the effect style is specifying one.
				bstroke = new BasicStroke();
				bstroke = modify(bstroke, (JSONObject)effectStroke);
				r.setStroke(bstroke);
			}
		}
		
		// update the outline as well.
		Object effectOutline = BasicFactory.getItem(effectStyle, "outline");
		// The paint is always set here as well, so callers that fill afterwards must call setFill
		// after this.
		if (effectOutline == null) {
			r.setPaint(outlineColor);
		} else {
			r.setPaint(modifyForEffect(outlineColor, (JSONObject)effectOutline));
		}
		return bstroke;
	}
}
