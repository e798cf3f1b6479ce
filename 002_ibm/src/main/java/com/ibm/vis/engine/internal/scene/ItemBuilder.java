package com.ibm.vis.engine.internal.scene;

import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.globalization.NumericShapingInfo;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.MultiPartText;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.PolyShape;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("<copyright notice>")
public class ItemBuilder {
	
	private static final String FILL_TRANSPARENT = "transparent";
	
	//
	// Lines
	//
	
	public static ShapeLine makeLine(double x1, double y1, double x2, double y2, StyleSpec styleSpec) {
		// The constructor takes all x values then all y values, not point pairs.
		ShapeLine line = new ShapeLine(new double[] { x1, x2 }, new double[] { y1, y2 }, false);
		if (styleSpec == null) 
			StyleBuilder.setDefaultStrokeStyle(line);
		else {
			StyleBuilder.setUnfilled(line, styleSpec, null);
		}
		
		line.setSnap(StyleBuilder.getSnap(styleSpec));
		return line;
	}

	public static PolyShape makeLineForPoints(double[] x, double[] y, StyleSpec styleSpec) {
		PolyShape shape;
		// Two points become a plain line; any other count, including zero or one, becomes a path
		// of one move followed by line segments.
		if (x.length == 2 && y.length == 2) {
			shape = new ShapeLine(x, y, false);
		} else {
			char[] cmds = new char[x.length];
			if (cmds.length > 0) {
				cmds[0] = 'M';
				for (int i = 1; i < cmds.length; i++) {
					cmds[i] = 'L';
				}
			}
			shape = new Path(x, y, false, cmds);
		}
		if (styleSpec == null) 
			StyleBuilder.setDefaultStrokeStyle(shape);
		else {
			StyleBuilder.setUnfilled(shape, styleSpec, null);
		}
		
		shape.setSnap(StyleBuilder.getSnap(styleSpec));
		return shape;
	}

	
	//
	// Shapes
	//
	
	public static Shape makePoly(double[] x, double[] y, StyleSpec styleSpec) {
		Shape shape = new ShapePoly(x, y, true, null);
		// Without a style spec the polygon keeps its constructor defaults and no snap is set.
		if (styleSpec != null) {
			StyleBuilder.setFilled(shape, styleSpec);
			shape.setSnap(StyleBuilder.getSnap(styleSpec));
		}
		return shape;
	}
		
	public static Shape makeRectangle(double left, double top, double width, double height, StyleSpec styleSpec) {
		boolean cornerRadiusFixed = StyleBuilder.isCornerRadiusFixed(styleSpec);
		double radius = StyleBuilder.getRectangleCornerRadius(styleSpec, width, height, cornerRadiusFixed);
		
		Shape shape = null;
		// A zero or negative radius from the style gives a plain rectangle.
		if (radius > 0) {
			shape = ShapeFactory2.CreateRoundedRect(left, top, width, height, radius, cornerRadiusFixed);
		}
		else
			shape = ShapeFactory2.CreateRect(left, top, width, height);
		if (styleSpec != null) {
			shape.setDefaultStyle(styleSpec);	
		}
		return shape;
	}
	
    //
    // Text Types
    //
    
    /**
     * Returns a multi-part text for content with images, part styles or multiple lines, otherwise a single-part text.
     * Returns null if the content is null or the resulting text has no lines.
     */
    public static Text makeText(
            TextContent textContent, 
            double x, double y, 
            String alignX,
            String alignY, 
            Font font, 
            StyleSpec textStyleSpec, 
            StyleSpec s, 
            Dim dim, 
            boolean maybeMultiLine,
            String language,
            NumericShapingInfo numericShapingInfo,
            boolean ignoreOverflow) {
    	if (textContent == null)
    		return null;
        //
        // Check if single-part or multi-part text should be used
        boolean useMultiPart = textContent.hasImages() || textContent.hasPartStyles();
        // Images and part styles force the multi-part form; only otherwise is the line layout
        // checked.
        if (!useMultiPart)
        	useMultiPart = isMultiLineTextContent(font, textContent, dim);
        Text ret = null;
        if (useMultiPart) {
        	ret = MultiPartText.createMultiPartTextWithShapedValue(textContent, x, y, alignX, alignY, font, textStyleSpec, s, language, 
        				dim, maybeMultiLine, ignoreOverflow);
        }
        else {
        	ret = Text.createTextWithUnshapedValue(textContent.getText(), x, y, alignX, alignY, font, textStyleSpec, s, language, 
        		numericShapingInfo, dim, ignoreOverflow);
        }
        
    	// A text with zero lines is treated like null content so nothing is drawn.
    	if (ret != null && ret.getNumLines() == 0) {
    		// no lines - no drawing!
    		return null;
    	}
    	if (ret != null) {
    		// preserve snapping from style
    		ret.setSnap(StyleBuilder.getSnap(textStyleSpec));
    	}
    	return ret;
    }
    
	/**
	 * Returns whether the given parameters would result in multi-line text.
	 */
	public static boolean isMultiLineTextContent(Font font, TextContent textContent, Dim dim) {
		// A non-positive width or height forbids wrapping, so such a dimension never yields
		// multi-line text.
		if (dim != null && (dim.getWidth() <= 0 || dim.getHeight() <= 0)) {
			return false;
		}
		if (textContent == null || textContent.isEmptyString()) {
			return false;
		}

		final boolean isMultiLine;
		if (textContent.isMultiLine()) {
			isMultiLine = true;
		} else if (dim != null
				&& font.getWidthFromTextContent(textContent) > dim.getWidth() && 2 * font.getHeight() <= dim.getHeight()) {
			isMultiLine = true;
		} else {
			isMultiLine = false;
		}

		return isMultiLine;
	}
	
	/**
	 * Returns whether the given parameters would result in multi-line text, i.e. the text contains a '\n'
	 * or is too wide for the given dimension which has room for at least two lines.
	 */
	public static boolean isMultiLineText(Font font, Text text, Dim dim) {
		if (dim != null && (dim.getWidth() <= 0 || dim.getHeight() <= 0)) {
			return false;
		}
		if (text == null) {
			return false;
		}
		
		final boolean isMultiLine;
		if (text.getText().indexOf("\n") >= 0) {
			isMultiLine = true;
		} else if (dim != null
				&& font.getWidth(text) > dim.getWidth() && 2 * font.getHeight() <= dim.getHeight()) {
			isMultiLine = true;
		} else {
			isMultiLine = false;		
		}
		
		return isMultiLine;

	
	}

    /**
     * Creates an outline shape with the size of the given rectangle and a transparent fill.
     */
	public static SceneNode createOutlineShape(Rect rect, StyleSpec styleSpec, String id) {
		assert styleSpec != null;
		// The spec is modified in place and restored afterwards, so it must not be shared with
		// concurrent callers; an exception in between leaves the fill transparent.
		Object oldFill = styleSpec.fill;
		styleSpec.fill = FILL_TRANSPARENT;
		
		// The shape is built at the origin and the node is later moved to the rectangle's top-left
		// corner.
		Rect r = new Rect(0, 0, rect.getWidth(), rect.getHeight());
		SceneNode shape = createBackgroundShape(r, styleSpec, id);
		
		styleSpec.fill = oldFill;
		return shape;
	}
	
	/**
	 * Creates a fill shape with the size of the given rectangle and without stroke and outline.
	 */
	public static SceneNode createFillShape(Rect rect, StyleSpec styleSpec, String id) {
		assert styleSpec != null;
		StrokeSpec stroke = styleSpec.stroke;
		Object outline = styleSpec.outline;
	
		Rect r = new Rect(0, 0, rect.getWidth(), rect.getHeight());
		// Stroke and outline are cleared only for building this shape and put back afterwards; an
		// exception in between leaves them cleared.
		styleSpec.stroke = null;
		styleSpec.outline = null;
		SceneNode node = createBackgroundShape(r, styleSpec, id);
			
		styleSpec.stroke = stroke;
		styleSpec.outline = outline;
		return node;
	}

    /**
     * Creates a rectangle shape with the size of the given rectangle, translated by its top-left coordinate.
     */
	public static SceneNode createBackgroundShape(Rect rect, StyleSpec styleSpec, String id) {
		// The ID is set before the scene node is created so the node is built from the identified
		// shape.
		Shape shape = makeRectangle(0, 0, rect.getWidth(), rect.getHeight(), styleSpec);
		shape.setID(id);
		ImageStyle.addIconToBackground(shape);
		SceneNodeImpl shapeNode = shape.createSceneNode();
		Point topLeft = rect.getTopLeft();
		// Moves the node rather than the shape so the shape geometry stays relative to the origin.
		shapeNode.translate(topLeft.getX(), topLeft.getY());
		return shapeNode;
	}
}
