package com.ibm.vis.scenetree.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.MultiPartText;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.internal.accessibility.AccessibleInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.ScaleSpec;
import com.ibm.vis.spec.internal.SpanSpec;
import com.ibm.vis.spec.internal.TransformSpec;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JSON serializer for the scene tree.
 * 
 * This class transforms scene trees to json arrays.
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class SceneNodeJSONSerializer {

    /**
     * Shared, mutable instance: every filled shape without a render fill gets this same object, so
     * it must never be modified after the static block.
     */
    static final private JSONObject TRANSPARENT_FILL = BasicFactory.createJSONObject();

    static {
        // Only alpha is written, so the client sees a fill of zero opacity rather than no fill;
        // the shape stays filled but invisible.
        BasicFactory.put(TRANSPARENT_FILL, "a", (double) 0);
    }
    
    /* This is used to handle shapes of dimension zero */
    public final static double MIN_DIMENSION = 4.656612875245797e-10;

    /**
     * Serialize a scene tree
     * 
     * @param tree
     *            with SceneNode instances. SceneNodes will be serialized
     *            recursively.
     * @return JSONArray the serialized top level JSONObjects. Returns null if
     *         the tree is null.
     */
    public static JSONArray serialize(final SceneTree tree) {
        if (tree == null) {
            return null;
        }
        // The root node itself is not returned; only its children become the top-level array, so
        // the root's own properties are dropped.
        JSONObject treeAsJSObject = serializeNode(tree.getRoot());
        // Assumes the root serializes with a "children" entry, that is, it is a group, schema or
        // element group node; a shape or coordinates root leaves this null and the add below would
        // have no array to add to.
        JSONArray serializedTree = (JSONArray) BasicFactory.getItem(treeAsJSObject, "children");
        
        // If a text direction is specified, write it here
        if (tree.getLocalization() != null) {
            String baseTextDirection = tree.getLocalization().baseTextDirection;
            if (baseTextDirection != null) {
                // Add the new entry to the json feed
                JSONObject jsonEntry = BasicFactory.createJSONObject();
                BasicFactory.put(jsonEntry, "id", "localization");
                BasicFactory.put(jsonEntry, "baseTextDirection", baseTextDirection);
                // The localization entry is appended after all nodes, so it is always the last
                // element of the returned array.
                BasicFactory.add(serializedTree, jsonEntry);            	
            }
        }
        return serializedTree;
    }

    /**
     * Serialize a SceneNode and its subnodes recursively
     * 
     * @param sceneNode
     *            to serialize
     * @return the associated JSONObject
     */

    public static JSONObject serializeNode(final SceneNode sceneNode) {
        // Dispatch is by class id, not by instanceof; each cast below assumes the id matches the
        // concrete class.
        SceneNodeClassId classId = sceneNode.getClassId();
        /*
         * SHAPE nodes processing
         */
        if (classId == SceneNodeClassId.SHAPE) {
            return serializeShapeNode((SceneNodeImpl) sceneNode);
        } else if (classId == SceneNodeClassId.SCHEMA_SHAPE) {
            return serializeSchemaNode((SchemaSceneNode) sceneNode);
        } else if (classId == SceneNodeClassId.COORDINATES) {
            return serializeCoordinatesNode((CoordinatesSceneNode) sceneNode);
        } else if (classId == SceneNodeClassId.GROUP) {
            return serializeGroupNode((GroupSceneNode) sceneNode);
        } else if (classId == SceneNodeClassId.ELEMENT_GROUP) {
            return serializeElementGroupNode((ElementGroupSceneNode) sceneNode);
        } else {
            // Any class id outside these five is rejected rather than skipped, so one unknown node
            // fails the whole tree.
            throw new EngineException("Illegal SceneNodeType", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
    }

    /*
     * Serialize a shape- no children.
     */
    private static JSONObject serializeShapeNode(SceneNodeImpl shape) {
        JSONObject json = BasicFactory.createJSONObject();
        writeShapeProperties(shape, json);
        writeNodeProperties(shape, json);
        writeElementProperties(shape, json);
        return json;
    }

    /*
     * Serialize a schema shape node
     */
    private static JSONObject serializeSchemaNode(SchemaSceneNode shape) {
        JSONObject json = BasicFactory.createJSONObject();
        SceneNodeType type = shape.getType();
        // A multi-part title is written like a plain shape, with geometry and no children or
        // bounds; every other schema node is written as a container with an x, y, width and
        // height.
        if (shape.getShape() instanceof MultiPartText && SceneNodeType.TITLE == type) {
            writeShapeProperties(shape, json);
            writeNodeProperties(shape, json);
            writeElementProperties(shape, json);
        }
        else {
            writeNodeProperties(shape, json);
            writeElementProperties(shape, json);
            writeChildren(shape, json);
            /*
             * Add the bounds as x, y, width and height
             */
            if (shape.getShape() instanceof Shape) {
                Shape shapeInfo = (Shape) shape.getShape();                
                Rect bBox;
                // When SceneNode has a shape of Text type, the bbox will be transformed by the x-y rotation angles
                // However, in order to calculate a correct alignment, the non-transformed (i.e. axis-aligned) bbox is needed
                if (shapeInfo instanceof Text) {
                	bBox = ((Text)shapeInfo).getNonTransformedBounds();	
                }
                else {
                	bBox = shapeInfo.getBounds();
                }
                
                if (shapeInfo.getSnap()) {
                    // Snapped shapes round each bound to a whole pixel first; for example x 10.6
                    // and width 3.4 become 11 and 3.
                    writeRectToJson(json, Math.round(bBox.getX()), Math.round(bBox.getY()), Math.round(bBox.getWidth()), Math.round(bBox.getHeight()));
                } else {
                    writeRectToJson(json, bBox.getX(), bBox.getY(), bBox.getWidth(), bBox.getHeight());
                }
            } 
     	}
        
        return json;
    }

    /**
     * Coordinates nodes write node properties before shape properties, so a "tooltip" from
     * writeShapeProperties here overwrites the one from writeElementProperties.
     */
    private static JSONObject serializeCoordinatesNode(CoordinatesSceneNode coordinatesNode) {
        JSONObject json = BasicFactory.createJSONObject();
        writeNodeProperties(coordinatesNode, json);
        writeElementProperties(coordinatesNode, json);
        writeShapeProperties(coordinatesNode, json);

        CoordinatesSpec coords = coordinatesNode.getCoordinates();
        if (coords == null) {
            // A missing spec still yields an empty "coordinates" object, so the key is always
            // present for this node class.
            coords = new CoordinatesSpec();
        }
        JSONObject coordinates = BasicFactory.createJSONObject();
        BasicFactory.put(json, "coordinates", coordinates);

        DimensionSpec[] dims = coords.dimensions;
        if (dims != null) {
            JSONArray dimensions = BasicFactory.createJSONArray();
            BasicFactory.put(coordinates, "dimensions", dimensions);
            for (DimensionSpec dim : dims) {
                ScaleSpec scale = dim.scale;
                if (scale == null) {
                    BasicFactory.add(dimensions, "linear");
                } else {
                    SpanSpec[] specs = scale.spans;
                    // Each dimension becomes one string: "linear" when there is no scale or no
                    // spans, the span's method for exactly one span, and "multiple" for two or
                    // more.
                    if (specs == null || specs.length == 0) {
                        BasicFactory.add(dimensions, "linear");
                    } else if (specs.length == 1) {
                        BasicFactory.add(dimensions, specs[0].method);
                    } else {
                        BasicFactory.add(dimensions, "multiple");
                    }
                }
            }
        }

        TransformSpec[] transforms = coords.transforms;
        if (transforms != null) {
            JSONArray xforms = BasicFactory.createJSONArray();
            BasicFactory.put(coordinates, "transforms", xforms);
            for (TransformSpec tspec : transforms) {
                BasicFactory.add(xforms, tspec.type);
            }
        }

        return json;
    }

    /*
     * Serialize a group- has children
     */
    private static JSONObject serializeGroupNode(GroupSceneNode group) {
        JSONObject json = BasicFactory.createJSONObject();
        writeNodeProperties(group, json);
        writeChildren(group, json);
        return json;
    }

    private static JSONObject serializeElementGroupNode(ElementGroupSceneNode elementGroup) {
        JSONObject json = BasicFactory.createJSONObject();
        writeNodeProperties(elementGroup, json);
        writeChildren(elementGroup, json);

        BasicFactory.put(json, "elementType", elementGroup.getElementType());

        // Only the first render geometry of the baseline is used.
        Geom baseline = (elementGroup.getBaseline() == null) ? null : elementGroup.getBaseline().getRenderGeom(0);
        if (baseline != null) {
            JSONObject geom = GeomJSONSerializer.serializeGeom(baseline);
            // The geometry type key is dropped, so the baseline carries its coordinates without a
            // "type".
            BasicFactory.remove(geom, "type");
            BasicFactory.put(json, "baseline", geom);
        }

        return json;
    }

    /*
     * write out any children. It is expected that the calling program has
     * performed a null check before entry here.
     */
    private static void writeChildren(SceneNodeImpl parent, JSONObject json) {
        // The result of getChildren is not checked for null; callers must only pass nodes that
        // always return a list.
        List<SceneNode> childNodes = parent.getChildren();
        JSONArray children = BasicFactory.createSizedJSONArray(childNodes.size());
        for (SceneNode child : childNodes) {
            BasicFactory.add(children, serializeNode(child));
        }
        BasicFactory.put(json, "children", children);
    }

    /*
     * Common processing for parent node types like group and shape.
     */
    private static void writeNodeProperties(SceneNodeImpl node, JSONObject json) {
        SceneNodeType type = node.getType();
        if (type != null) {
            // Image highlight nodes are flagged with "ImageHL" instead of a "type" entry.
            if (SceneNodeType.IMAGE_HIGHLIGHT == type) {
                BasicFactory.put(json, "ImageHL", true);
            } else {
                BasicFactory.put(json, "type", SceneNodeTypeUtil.toString(type));
            }
        }
        String id = node.getId();
        if (id != null) {
            BasicFactory.put(json, "id", id);
        }
        // Visibility is written only when false; a missing key means visible.
        if (!node.isVisible()) {
            BasicFactory.put(json, "visible", false);
        }
        Map<String, String> metaMap = node.getMetaMap();
        if (metaMap != null) {
            if (metaMap.size() != 0) {
                JSONObject metaJ = BasicFactory.createJSONObject();

                for (String metaTag : metaMap.keySet()) {
                    BasicFactory.put(metaJ, metaTag, metaMap.get(metaTag));
                }

                BasicFactory.put(json, "meta", metaJ);
              
            }

        }
        String field = node.getField();
        if (field != null) {
            BasicFactory.put(json, "field", field);
        }
        Object value = node.getValue();
        if (value != null) {
            BasicFactory.put(json, "value", value);
        }
        Rect clip = node.getClipBounds();
        if (clip != null) {
            JSONObject clipJ = BasicFactory.createJSONObject();
            writeRectToJson(clipJ, clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight());
            BasicFactory.put(json, "clip", clipJ);
        }
        // Every node must carry a TransformInfoImpl; another TransformInfo type fails this cast.
        JSONObject transform = CoreJSONSerializer.serializeAffine(((TransformInfoImpl) node.getTransform()).getAffine());
        if (transform != null) {
            BasicFactory.put(json, "transform", transform);
        }

        AccessibleInfo ai = node.getA11y();
        if (ai != null) {
            JSONObject a11y = CoreJSONSerializer.serializeA11y(ai);
            if (a11y != null) {
                BasicFactory.put(json, "accessibility", a11y);                
            }
        }

    }

    /*
     * Write out specific attribute concerning a terminal node. This is a node
     * that can display (point, line etc), as opposed to group parts such as
     * styles and selections.
     */
    private static void writeElementProperties(SceneNodeImpl term, JSONObject json) {
        // Nodes whose shape is not a Shape get no key, rows or tooltip.
        if (!(term.getShape() instanceof Shape)) {
            return;
        }
        Shape shape = (Shape) term.getShape();
        String key = shape.getKey();
        if (key != null) {
            BasicFactory.put(json, "key", key);
        }
        int[] rows = shape.getRows();
        if (rows != null) {
            JSONArray jrows = BasicFactory.createSizedJSONArray(rows.length);
            BasicFactory.put(json, "rows", jrows);
            for (int irow : rows) {
                BasicFactory.add(jrows, irow);
            }

            // Add optional original rows field
            int[] origIndices = shape.getOriginalRows();
            // Original rows are written only alongside "rows" and only when nonempty.
            if (origIndices != null) {
                JSONArray jOrigIndices = BasicFactory.createJSONArray();
                for (int irow : origIndices) {
                    BasicFactory.add(jOrigIndices, irow);
                }
                
                if (BasicFactory.size(jOrigIndices) > 0) {
                    BasicFactory.put(json, "orows", jOrigIndices);    
                }
            }
        }

        String tt = shape.getTooltip();
        if (tt != null) {
            BasicFactory.put(json, "tooltip", tt);
        }
        // If the tooltip is null, there may be truncated tooltip text
        else if (shape instanceof Text) {
        	Text shapeText = (Text)shape;
        	
            // Add the truncated tool tip if there is one (can also be excluded as an option) 
            String ttTrunc = shapeText.getTruncatedTooltipText();
            // Truncated text is used as a fallback tooltip only when no explicit tooltip exists
            // and the shape allows it.
            if (ttTrunc != null && shapeText.isCreateTooltipForTruncated()) {
            	BasicFactory.put(json, "tooltip", ttTrunc);
            }
        }
            
    }

    /*
     * Add geometry, style, highlight, "if needed". If the objects that process
     * these are null, then they are ignored.
     */
    private static void writeShapeProperties(SceneNodeImpl node, JSONObject json) {
        if (!(node.getShape() instanceof Shape)) {
            return;
        }
        Shape shape = (Shape) node.getShape();
        SceneNodeRenderInfo renderInfo = node.getRenderInfo();
        if (renderInfo.getRenderGeom() != null) {
            JSONObject jshape = GeomJSONSerializer.serializeGeom(renderInfo.getRenderGeom());
            if (shape.getReversed() != null) {
                BasicFactory.put(jshape, "reversed", shape.getReversed());
            }
            BasicFactory.put(json, "shape", jshape);
        }
        // Text rendering replaces any "shape" written from the render geometry just above.
        if (renderInfo.getRenderText() != null) {
            TextInfo text = renderInfo.getRenderText();
            BasicFactory.put(json, "shape", TextJSONSerializer.serializeText(text));
            BasicFactory.put(json, "font", TextJSONSerializer.serializeTextFont(text));
            BasicFactory.put(json, "align", text.getTextAlign());
        }
        // Check to see whether text is truncated
        if (shape instanceof Text) {
        	Text shapeText = (Text)shape;
        	
            // Add the truncated tool tip if there is one (can also be excluded as an option) 
            String ttTrunc = shapeText.getTruncatedTooltipText();
            if (ttTrunc != null && shapeText.isCreateTooltipForTruncated()) {
            	BasicFactory.put(json, "tooltip", ttTrunc);
            }
        }
        if (renderInfo.getRenderStroke() != null) {
            BasicFactory.put(json, "stroke", FoundationJSONSerializer.serializeStroke(renderInfo.getRenderStroke()));
        }
        if (renderInfo.getRenderFill() != null) {
            BasicFactory.put(json, "fill", FoundationJSONSerializer.serializePaint(renderInfo.getRenderFill()));
        } else if (shape.isFilled()) {
            BasicFactory.put(json, "fill", TRANSPARENT_FILL);
        }
        if (renderInfo.getRenderEffects() != null) {
            BasicFactory.put(json, "effect", FoundationJSONSerializer.serializeRenderEffects(renderInfo.getRenderEffects()));
        }
        if (renderInfo.getRenderImage() != null) {
            JSONObject image = CoreJSONSerializer.serializeImageFill(renderInfo.getRenderImage());
            if (image != null) {
                BasicFactory.put(json, "image", image);
            }
        }

        // handle rects with an empty dimension
        if (shape.getGeom() instanceof Rect) {
            applyShapeRectHack(shape, json);
        }
        // wedges geoms require that we put the center on the shape when
        // processed.
        else if (shape.getGeom() instanceof Wedge) {
            addShapeWedgeArcCenter(shape.getCenter(), shape.getSnap(), json);
        }
    }

    /*
     * On stroked rect geoms with a height or width of zero: with an inside
     * stroke the stroke is removed; otherwise the empty dimension is set to
     * MIN_DIMENSION.
     */
    private static void applyShapeRectHack(Shape shape, JSONObject json) {
        final Object obj = BasicFactory.getItem(json, "shape");
        if (obj != null) {
            String h;
            String w;

            // String concatenation turns a missing entry into "null", so these values are never
            // null and the null check below always passes; a missing height or width then makes
            // parseDouble throw.
            h = BasicFactory.getItem(obj, "height") + "";
            w = BasicFactory.getItem(obj, "width") + "";

            if (h != null && w != null && shape.getStroke() != null) {
                // With an outside or centered stroke a zero side is widened to MIN_DIMENSION; with
                // an inside stroke a zero-area rect has nothing to stroke, so the stroke is
                // dropped.
                if (!shape.isInsideStroke()) {
                    if (Double.parseDouble(h) == 0) {
                        BasicFactory.put(obj, "height", MIN_DIMENSION);
                    }
                    if (Double.parseDouble(w) == 0) {
                        BasicFactory.put(obj, "width", MIN_DIMENSION);
                    }
                } 
                else if (Double.parseDouble(h) == 0 || Double.parseDouble(w) == 0) {
                    // Happens to be either the width or the height - can get rid of stroke
                    // eg - if width is there, but not height, then it is the left or right side of a rectangle and height is 0
                    BasicFactory.remove(json, "stroke");
                }
            }
        }
    }

    /*
     * Put the center of the wedge on the shape
     */
    private static void addShapeWedgeArcCenter(Point center, boolean snap, JSONObject json) {
        // at this point the default shapes have been set so add the cx, cy
        final Object obj = BasicFactory.getItem(json, "shape");

        double cx = center.getX();
        double cy = center.getY();
        if (snap) {
            cx = Math.round(cx);
            cy = Math.round(cy);
        }

        // Values are passed through MathUtil.r3 after any snap rounding, so snapped centres stay
        // whole numbers.
        BasicFactory.put(obj, "cx", MathUtil.r3(cx));
        BasicFactory.put(obj, "cy", MathUtil.r3(cy));
    }

    private static void writeRectToJson(JSONObject json, double x, double y, double width, double height) {
        BasicFactory.put(json, "x", MathUtil.r3(x));
        BasicFactory.put(json, "y", MathUtil.r3(y));
        BasicFactory.put(json, "width", MathUtil.r3(width));
        BasicFactory.put(json, "height", MathUtil.r3(height));
    }
}
