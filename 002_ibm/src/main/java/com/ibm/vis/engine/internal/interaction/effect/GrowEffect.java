/*
 * Builds grow-in animations for chart elements, registered with the EffectBuilder when install
 * runs. install gathers element nodes from the scene tree, merges ones whose ids share a prefix,
 * and keeps only those with a targeted descendant. Each kept element's baseline picks the
 * strategy: grow away from a horizontal or vertical baseline, collapse onto a point baseline, or,
 * with no baseline, grow each part from its own center. Every strategy records morphs, text tweens
 * or fade keyframes that run from a collapsed geometry back to the current one. Helpers share
 * nothing but their arguments.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.interaction.interpolation.InterpolatorFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.struct.MultiPartText;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.BasicGeom;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.geom.RoundedRect;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.scenetree.internal.ElementGroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.ShapeInfo;
import com.ibm.vis.scenetree.provisional.TextInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares no instance fields, so all per-element state lives in locals and in the lists and maps
 * passed between the install helpers.
 */
@Copyright("\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "Licensed Materials - Property of Example Corp\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "Example Analytics: Rapidly Adaptive Visualization Engine\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "(C) Copyright Example Corp. 2011,2014\r\n" //$NON-NLS-1$
		+ "\r\n" //$NON-NLS-1$
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" //$NON-NLS-1$
		+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n"
		+ //$NON-NLS-1$
		"\r\n")
public class GrowEffect extends Effect {
    /**
     * Passed unchanged as the second argument of makeFadingKeyFrames for every late fade-in, for
     * text and non-text shapes alike.
     */
    public static final double GROW_FINISHED = 0.95;
    
    /**
     * The duration goes straight to Effect; the target is fixed to ELEMENT so that the inherited
     * isTarget checks are made against element ids.
     */
    public GrowEffect(int duration) {
        super(duration);
        // This effect animates toward target ELEMENT.
        setTarget(ChangeEffect.ELEMENT);
    }
    
    @Override
    public void install(EffectBuilder builder) {
        // Runs before the null check, so the base install happens even when the builder has no
        // scene tree and this method then records nothing.
        super.install(builder);
        
        if (builder.getSceneTree() == null)
            return;
        
        // Recursively collect all the SceneNodes in the tree that are marked as ELEMENTs
        List<SceneNodeImpl> list = new ArrayList<SceneNodeImpl>();
        // Walks the whole tree depth-first from the root, so nested elements are gathered in
        // pre-order.
        collectElements(list, builder.getSceneTree().getRoot());
        
        // Deal with some edge cases -- there are some nested elements, variation on grouping, which may cause issues
        List<SceneNodeImpl> elements = manageElements(list);
        
        // process the elements...
        for (int i = 0; i < elements.size(); i++) {
            SceneNodeImpl element = elements.get(i);
            // Elements with no target at any depth below them get no animation and keep their
            // current look.
            if (containsTarget(element.getChildren()))
                installElementGrow(element, builder);
        }
    }

    /**
     * With zero or one element the list is returned unchanged. Otherwise an element whose id
     * contains "V" is grouped by the id text before the first "V". For example, "bar3V1" and
     * "bar3V2" both map to "bar3", and their children are pooled under one new element group node.
     * Every such element must be an ElementGroupSceneNode, or the casts fail.
     */
    private List<SceneNodeImpl> manageElements(List<SceneNodeImpl> elements) {
        if(elements.size() < 2)
            return elements;
        
        // if they follow the standard naming convention they will be inside of an ELEMENT_GROUP heirarchy..
        HashMap<String, SceneNodeImpl> empty = new HashMap<String, SceneNodeImpl>();
        // Ids without "V", including a null id, are kept under their own id. A later element with
        // the same id replaces the earlier one.
        for(SceneNodeImpl element : elements) {
            if(element.getId() != null && element.getId().indexOf("V") > -1) {
                String tag = element.getId().substring(0, element.getId().indexOf("V"));
                if (empty.get(tag) == null) {
                    // The new group takes its element type and baseline from the first element
                    // seen for the tag. Later elements with that tag only add their children.
                    SceneNodeImpl node = SceneNodeFactory.createElementGroupNode(((ElementGroupSceneNode)element).getElementType(), 
                                                                                 ((ElementGroupSceneNode)element).getBaseline());
                    node.getChildren().addAll(element.getChildren());
                    empty.put(tag, node);
                } else
                    empty.get(tag).getChildren().addAll(element.getChildren());
            } else
                empty.put(element.getId(), element);
        }
        // Order follows HashMap iteration, not tree order, so the elements are processed in no
        // fixed sequence.
        ArrayList<SceneNodeImpl> nodes = new ArrayList<SceneNodeImpl>();
        for(SceneNodeImpl n : empty.values())
            nodes.add(n);
        return nodes;
    }

    /**
     * Does the list contain a target node.
     */
    private boolean containsTarget(List<SceneNode> nodes) {
        // Searches depth-first and returns at the first node whose id is a target, at any depth.
        for (SceneNode n : nodes)
            if (isTarget(n.getId()) || containsTarget(n.getChildren()))
                return true;
        return false;
    }
    
    /**
     * True only for an ELEMENT_GROUP whose children are all ELEMENT_GROUPs. A group with no
     * children also passes, because the loop never runs and yes stays true.
     */
    private static boolean isTopLevelElementGoup(SceneNodeImpl elm) {
        boolean yes = false;
        if(elm.getClassId() == SceneNodeClassId.ELEMENT_GROUP) {
            yes = true;
            for(int i = 0; i < elm.getChildren().size(); i++) {
                if(elm.getChildren().get(i).getClassId() != SceneNodeClassId.ELEMENT_GROUP) {
                    return false;
                }
            }
        }
        return yes;
    }

    /**
     * Collect all the SceneNodes in the tree that are ELEMENTs. 
     */
    private void collectElements(List<SceneNodeImpl> elements, SceneNodeImpl n) {
        // Excluded top-level groups are not added, but the walk still descends into them, so the
        // elements they hold are collected.
        if (SceneNodeType.ELEMENT == n.getType() && !isTopLevelElementGoup(n))
            elements.add(n);
        
        for (SceneNode f : n.getChildren())
            collectElements(elements, (SceneNodeImpl)f); 
    }

    /**
     * Determine the orientation and position of the element.
     */
    private void installElementGrow(SceneNodeImpl element, EffectBuilder builder) {
        // Get the axis of the element. If it spans from one point to a perpendicular point it is a bar -- otherwise it is xy.
        Line line = null;
        // Only element group nodes carry a baseline. Its first render geometry must be a Line, or
        // the cast fails.
        if(element instanceof ElementGroupSceneNode)
            line = ((ElementGroupSceneNode)element).getBaseline() == null ? null : (Line)((ElementGroupSceneNode)element).getBaseline().getRenderGeom(0);
            
        if(line == null) {
            installLocalXYGrow(element, builder);
            return;
        }
        
        double x0 = line.getX1();
        double y0 = line.getY1();
        double x1 = line.getX2();
        double y1 = line.getY2();
        // Tolerance is 0.001. barH means the baseline is vertical (equal x), so growth runs along
        // x. For example, a baseline from (10,0) to (10,200) gives barH and pos 10. A baseline
        // from (0,50) to (300,50) gives barV and pos 50.
        boolean barH = Math.abs(x0 - x1) <= 0.001;
        boolean barV = Math.abs(y0 - y1) <= 0.001;
        
        // A baseline collapsed to a single point grows from its center; a baseline that is neither
        // horizontal nor vertical is a degenerate case and is skipped
        if(barH && barV)
            installCenterPointGrow(element, line.getCenter(), builder);
        else if(barH || barV) {
            // The baseline's fixed coordinate becomes the position that shapes collapse onto.
            installBottomUpGrow(element, barH, barH ? x0 : y0, builder);
        } 
    }

    /**
     * A local XY grow will determine the largest item's dimensions, find all of elements in this group.
     */
    private void installLocalXYGrow(SceneNodeImpl element, EffectBuilder builder) {
        // Can list a node together with its shaped descendants, and returns SCHEMA children
        // without descending into them.
        List<SceneNodeImpl> items = getBasicShapesOfElement(element);
        
        // Starts at 1 rather than 0, so the ratio below never divides by zero and tiny shapes are
        // measured against at least one unit.
        double max = 1;
        Map<String, Rect> bounds = new HashMap<String, Rect>();
        for (SceneNodeImpl item : items) {
            Shape shape = (Shape)item.getShape();
            if (shape == null) continue;
            
            // Items are keyed by id. Two items sharing an id share one bounds entry, and the later
            // item's bounds win.
            Rect b = shape.getBounds();
            if (b == null) continue;
            
            max = Math.max(max, Math.max(b.getWidth(), b.getHeight()));
            bounds.put(item.getId(), b);
        }
        for (SceneNodeImpl n : items) {
            // A missing entry means no shape or no bounds, so the item only fades in late instead
            // of growing.
            Rect b = bounds.get(n.getId());
            if (b == null) {
                // handle basic shapes without bounds, such as res text
                installLateFadeIn(n, builder);
                continue;
            }
            
            // The item's largest side relative to the element's largest side. With sides 40 and
            // 10, the big item gets 1.0 and the small one 0.25. This is passed as the end of the
            // interpolation range.
            double s = Math.max(b.getWidth(), b.getHeight()) / max;
            Geom renderGeom = n.getRenderInfo().getRenderGeom();
            if(renderGeom != null) {
                BasicGeom g = renderGeom.asBasic();
                
                // Morphs from the geometry collapsed onto its own center back to the full
                // geometry.
                builder.addAnimatedMorph(n, InterpolatorFactory.getGeomInterpolator(
                        GrowEffect.this, 0.0, s, projectToLocalCenter(g), g, false));
            } else {
                // No render geometry: the node is either text, a boxplot group or a parent of
                // shaped leaves.
                TextInfo ti = n.getShape().getTextInfo();
                Font f = null;
                if(ti != null) {
                    f = (Font)ti.getFont();
                    // The minimum size is cleared first, so that modifySize can produce a truly
                    // zero-size font for the starting text.
                    f.setMinimumSize(0.0);
                    f = f.modifySize(0.0);
                    
                    Rect rect = n.getPhysicalBounds();
                    // Lays out the same string at zero size, centered in the node's physical
                    // bounds. Its render text becomes the tween's starting point.
                    Text tempText = Text.createTextWithShapedValue(ti.getText(), rect.getCenterX(), rect.getCenterY(), ti.getTextAlign(), ti.getTextVAlign(), f, null, null, "\u2026", rect.getExtent(), false);
                    // An identity transform means the starting render info carries no extra
                    // transform of its own. The node's own transform is passed separately as the
                    // end.
                    tempText.setTransform(Affine.identity());
                    
                    SceneNodeRenderInfo renderInfo = tempText.createSceneNode().getRenderInfo();
                    
                    builder.addAnimatedText(n, InterpolatorFactory.getTextInterpolator(
                            GrowEffect.this, 0.0, s, renderInfo.getRenderText(), ti, renderInfo.getTransform(), n.getTransform()));
                } else if(!installBoxplotGrow(n, builder, s)) {
                    // Fallback for a shapeless parent: every id-bearing leaf collapses onto the
                    // center of this node's bounds. Those bounds are known to be non-null here,
                    // because the earlier check returned for missing bounds.
                    List<SceneNodeImpl> sub = getItemsOfNode(n);
                    Rect r = bounds.get(n.getId());
                    Point center = r.getCenter();
                    for(SceneNodeImpl node : sub) {
                        renderGeom = node.getRenderInfo().getRenderGeom();
                        if (renderGeom != null) {
                        
                            Geom p = projectToPoint(renderGeom, center);
                            
                            builder.addAnimatedMorph(node, InterpolatorFactory.getGeomInterpolator(
                                    GrowEffect.this, 0.0, s, p, renderGeom, false));
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only to a node with exactly three children, in the order whiskers, box, median, each
     * recognised by its "part" meta value. The whiskers and box collapse onto the median's
     * position along the value axis; the median itself is left unanimated. Returns false without
     * recording anything if any part fails its check.
     */
    private boolean installBoxplotGrow(SceneNodeImpl n, EffectBuilder builder, double s) {
        if(n.getChildren().size() != 3)
            return false;
        
        SceneNodeImpl w = (SceneNodeImpl)n.getChildren().get(0);
        
        CompositeGeom whiskers = getBoxplotWhiskers(w);
        if(whiskers == null)
            return false;
        
        // A flat second whisker part (height about 0) means the plot runs horizontally, so values
        // lie along x.
        boolean isH = Math.abs(whiskers.getParts()[1].getBounds().getHeight()) <= 0.001;
        
        SceneNodeImpl b = (SceneNodeImpl)n.getChildren().get(1);
        Rect bb = getBoxplotBox(b);
        if(bb == null)
            return false;
        
        SceneNodeImpl m = (SceneNodeImpl)n.getChildren().get(2);
        Line md = getBoxplotMedian(m, isH);
        if(md == null)
            return false;
        
        CompositeGeom whiskerTarget;
        Rect boxTarget;
        
        // Horizontal plots collapse onto the median's x, giving a zero-width box. Vertical plots
        // collapse onto its y, giving a zero-height box.
        if(isH) {
            double x = md.getX1();
            whiskerTarget = projectCompositeOfPaths(whiskers, x, true);
            boxTarget = new Rect(x, bb.getY(), 0, bb.getHeight());
        } else {
            double y = md.getY1();
            whiskerTarget = projectCompositeOfPaths(whiskers, y, false);
            boxTarget = new Rect(bb.getX(), y, bb.getWidth(), 0);
        }
        
        builder.addAnimatedMorph(w,
                InterpolatorFactory.getGeomInterpolator(
                        GrowEffect.this, 0.0, s, whiskerTarget, whiskers, false));
        
        builder.addAnimatedMorph(b,
                InterpolatorFactory.getGeomInterpolator(
                        GrowEffect.this, 0.0, s, boxTarget, bb, false));
        
        return true;
    }

    /**
     * Returns a new composite whose paths each have every point's chosen coordinate replaced by
     * value. Each part must convert to a Poly.
     */
    private static CompositeGeom projectCompositeOfPaths(CompositeGeom whiskers, double value, boolean x) {
        Geom[] list = new Geom[whiskers.getParts().length];
        for(int i = 0; i < list.length; i++) 
            list[i] = projectPath(whiskers.getParts()[i].asBasic().asPoly(), value, x);
        
        return new CompositeGeom(list, whiskers.getOddEven(), null);
    }

    /**
     * For example, a path with x values {2,5,9} and value 4 gets x values {4,4,4} and keeps its y
     * values. The closed flag carries over.
     */
    private static Poly projectPath(Poly basic, double value, boolean x) {
        double[] values = new double[basic.getPointCount()];
        for(int i = 0; i < values.length; i++) {
            values[i] = value;
        }
        
        return x ? new Poly(values, basic.getY(), basic.isClosed())
                : new Poly(basic.getX(), values, basic.isClosed());
    }

    /**
     * Requires the "whiskers" part tag and a composite render geometry with exactly four parts.
     * The second part must be flat in one direction only. If it is a point, or flat in neither
     * direction, the result is null.
     */
    static CompositeGeom getBoxplotWhiskers(SceneNodeImpl n) {
        if(!"whiskers".equals(n.getMeta("part")))
            return null;
        
        CompositeGeom whiskers = (CompositeGeom)n.getRenderInfo().getRenderGeom();
        Geom[] parts = whiskers.getParts();
        if(parts.length != 4)
            return null;
        
        boolean isV = Math.abs(parts[1].getBounds().getHeight()) <= 0.001;
        boolean isH = Math.abs(parts[1].getBounds().getWidth()) <= 0.001;
        
        if((isV&&isH) || (!isV&&!isH))
            return null;
        
        return whiskers;
    }

    /**
     * The shape must be a rect tagged "box". The render bounds, not the shape, are returned as the
     * box.
     */
    static Rect getBoxplotBox(SceneNodeImpl n) {
        if(n.getShape() == null || (n.getShape() != null && n.getShape().type() != GeomType.rect))
            return null;
        
        if(!"box".equals(n.getMeta("part")))
            return null;
        
        Rect box = n.getRenderInfo().getRenderBounds();
        
        return box;
    }

    /**
     * The shape must be a line tagged "median", and it must run across the value axis. A
     * horizontal plot needs a vertical median (x1 within 0.001 of x2); a vertical plot needs a
     * horizontal one.
     */
    static Line getBoxplotMedian(SceneNodeImpl n, boolean isH) {
        if(n.getShape() == null || (n.getShape() != null && n.getShape().type() != GeomType.line))
            return null;
        
        if(!"median".equals(n.getMeta("part")))
            return null;
        
        Line md = (Line)n.getRenderInfo().getRenderGeom();
        if((isH && Math.abs(md.getX1() - md.getX2()) > .001) || (!isH && Math.abs(md.getY1() - md.getY2()) > .001))
            return null;
        
        return md;
    }
    
    /**
     * SCHEMA children are returned whole and not searched. Any other child is added when it has a
     * shape, and its descendants are searched as well, so a shaped parent and its shaped children
     * can both appear.
     */
    static List<SceneNodeImpl> getBasicShapesOfElement(SceneNodeImpl n) {
        List<SceneNodeImpl> items = new ArrayList<SceneNodeImpl>();
        
        List<SceneNode> subnodes = n.getChildren();
        for (SceneNode subnode : subnodes) {
            // "collapse" non-measure children into this item
            if (SceneNodeType.SCHEMA == subnode.getType())
                items.add((SceneNodeImpl)subnode);
            else {
                if (subnode.getShape() != null)
                    items.add((SceneNodeImpl)subnode);
                
                if (subnode.getChildren().size() > 0)
                    items.addAll(getBasicShapesOfElement((SceneNodeImpl)subnode));
            }
        }
        
        return items;
    }

    /**
     * A point baseline uses the same collapse as a global XY grow, aimed at the baseline's center.
     */
    private void installCenterPointGrow(SceneNodeImpl n, Point point, EffectBuilder builder) {
        installGlobalXYGrow(n, point, builder);
    }

    /**
     * Every id-bearing leaf with a shape and render geometry collapses onto the one given point.
     * All use the full 0 to 1 range, whatever their size.
     */
    private void installGlobalXYGrow(SceneNodeImpl n, Point point, EffectBuilder builder) {
        List<SceneNodeImpl> items = getItemsOfNode(n);
        
        for (SceneNodeImpl item : items) {
            ShapeInfo shape = item.getShape();
            if (shape == null)
                continue;
            
            Geom renderGeom = item.getRenderInfo().getRenderGeom();
            if (renderGeom == null)
                continue;
            Geom p = projectToPoint(renderGeom, point);
            
            builder.addAnimatedMorph(item, InterpolatorFactory.getGeomInterpolator(
                GrowEffect.this, 0.0, 1.0, p, renderGeom, false));
        }
    }
    
    /**
     * Sorts leaves into separate buckets first, because bars, paths, lines and points each need a
     * shared maximum before any one of them can be scaled.
     */
    private void installBottomUpGrow(SceneNodeImpl n, boolean isH, double pos, EffectBuilder builder) {
        List<SceneNodeImpl> lateFades = new ArrayList<SceneNodeImpl>();
        Map<Integer, List<SceneNodeImpl>> rects = new HashMap<Integer, List<SceneNodeImpl>>();
        List<SceneNodeImpl> paths = new ArrayList<SceneNodeImpl>();
        List<SceneNodeImpl> line = new ArrayList<SceneNodeImpl>();
        List<SceneNodeImpl> points = new ArrayList<SceneNodeImpl>();
        
        // An element with no children records nothing.
        if(n.getChildren().size() == 0)
            return;
        
        processBottomUpGrowItems(n.getChildren(), isH, lateFades, rects, paths, line, points);
        
        // Fades are recorded first, then bars, paths, lines and points. Each group is independent
        // of the others.
        for (SceneNodeImpl item : lateFades)
            installLateFadeIn(item, builder);
        
        installBarBottomUpGrow(isH, pos, builder, rects);
        installPathBottomUpGrow(isH, pos, builder, paths);
        installLineBottomUpGrow(isH, pos, builder, line);
        installPointBottomUpGrow(isH, pos, builder, points);
    }

    /**
     * Recurses through the node list, filling the buckets passed in. Parents are never animated
     * themselves: multi-part text sends all its id-bearing leaves to the late fades, and any other
     * parent is searched further.
     */
    private void processBottomUpGrowItems(List<SceneNode> n, 
                                          boolean isH,
                                          List<SceneNodeImpl> lateFades, Map<Integer, List<SceneNodeImpl>> rects, 
                                          List<SceneNodeImpl> paths, List<SceneNodeImpl> line, 
                                          List<SceneNodeImpl> points) {
        for(SceneNode node : n) {
            SceneNodeImpl item = (SceneNodeImpl)node;
            
            ShapeInfo shape = item.getShape();
            List<SceneNode> sub = item.getChildren();
            
            if(sub.size() > 0) {
                if(shape instanceof MultiPartText)
                    getItemsOfList(lateFades, sub);
                else
                    processBottomUpGrowItems(sub, isH, lateFades, rects, paths, line, points);
            
            } else if(shape != null) {
                // Geometry types match those built in projectToPoint. Leaves of any other type
                // that are not Text get no animation.
                if(shape.type() == GeomType.rect) {
                    // Rects need a render geometry here, since its center sets their group key.
                    Point center = item.getRenderInfo().getRenderGeom().getCenter();
                    
                    // group rects by their center across the growth direction
                    int key = (int)Math.round(1000.0 * (isH ? center.getY() : center.getX()));
                    // For example, a horizontal grow with a center y of 12.3456 gives key 12346.
                    // Rects stacked in the same bar therefore share one list, while bars at
                    // different cross positions get separate lists.
                    List<SceneNodeImpl> rs = rects.get(key);
                    if(rs == null) {
                        rs = new ArrayList<SceneNodeImpl>();
                        rects.put(key, rs);
                    }
                    
                    rs.add(item);
                    
                } else if(shape.type() == GeomType.poly || shape.type() == GeomType.curve) {
                    paths.add(item);
                    
                } else if(shape.type() == GeomType.line) {
                    line.add(item);
                    
                } else if(shape.type() == GeomType.circle) {
                    points.add(item);
                    
                } else if(shape instanceof Text) {
                    lateFades.add(item);
                }
            }
        }
    }

    /**
     * Each path is flattened onto pos along the growth axis, keeping its cross-axis coordinates.
     * The range end is a distance from pos divided by the largest finite distance of any path
     * point.
     */
    private void installPathBottomUpGrow(boolean isH, double pos, EffectBuilder builder, List<SceneNodeImpl> nodes) {
        // NaN and infinite coordinates are ignored here and in the loops below, so gaps in a path
        // do not stretch the scale.
        double max = getPathMaxDistance(isH, pos, nodes);
        double mv = 0;
        for(SceneNodeImpl item : nodes) {
            Poly g = item.getRenderInfo().getRenderGeom().asBasic().asPoly();
            
            double[] xvalues;
            double[] yvalues;
            if(isH) {
            	yvalues = g.getY();
            	xvalues = new double[g.getY().length];
                for(int i = 0; i < xvalues.length; i++) {
                    xvalues[i] = pos;
                    double v = g.getX()[i];
                    if(Double.isNaN(v) || Double.isInfinite(v))
                        continue;
                    mv = Math.max(mv, Math.abs(v - pos));
                }
            } else {
            	xvalues = g.getX();
            	yvalues = new double[g.getX().length];
                for(int i = 0; i < yvalues.length; i++) {
                	yvalues[i] = pos;
                    double v = g.getY()[i];
                    if(Double.isNaN(v) || Double.isInfinite(v))
                        continue;
                    mv = Math.max(mv, Math.abs(v - pos));
                }
            }
            // Same point count and closed flag as the source, so the interpolator can pair points
            // one to one.
            Poly morph = new Poly(xvalues, yvalues , g.isClosed());
            
            builder.addAnimatedMorph(item, InterpolatorFactory.getGeomInterpolator(
                    GrowEffect.this, 0.0, mv / max, morph, g, false));
        }
    }
    
    /**
     * For example, with pos 0 and path x values {10, NaN, -40, 25}, a horizontal grow gives 40.
     */
    private static double getPathMaxDistance(boolean isH, double pos, List<SceneNodeImpl> nodes) {
        double d = 0;
        for(SceneNodeImpl item : nodes) {
            Poly g = item.getRenderInfo().getRenderGeom().asBasic().asPoly();
            for(double v : (isH ? g.getX() : g.getY())) {
                if(Double.isNaN(v) || Double.isInfinite(v))
                    continue;
                
                d = Math.max(d, Math.abs(v - pos));
            }
        }
        
        return d;
    }
    
    /**
     * Each line is moved onto pos along the growth axis, keeping its cross-axis ends. Its range
     * end is the distance of its farther endpoint from pos, divided by the largest such distance
     * over all lines. With distances 50 and 100 the ends are 0.5 and 1.0.
     */
    private void installLineBottomUpGrow(boolean isH, double pos, EffectBuilder builder, List<SceneNodeImpl> nodes) {
        double d = 0.01; // so draw instead of disappear
        for(SceneNodeImpl item : nodes) {
            Line geom = (Line)item.getRenderInfo().getRenderGeom();
            d = Math.max(d, (isH 
                     ? Math.max(Math.abs(geom.getX1() - pos), Math.abs(geom.getX2() - pos))
                     : Math.max(Math.abs(geom.getY1() - pos), Math.abs(geom.getY2() - pos))));
        }
        
        // The second pass runs only after d is known for the whole list, so every ratio is at most
        // 1.
        for(SceneNodeImpl item : nodes) {
            Line geom = (Line)item.getRenderInfo().getRenderGeom();
            
            Line l;
            double numPos;
            if (isH) {
                l = new Line(pos, geom.getY1(), pos, geom.getY2());
                numPos = Math.max(Math.abs(geom.getX1() - pos), Math.abs(geom.getX2() - pos));
            } else {
                l = new Line(geom.getX1(), pos, geom.getX2(), pos);
                numPos = Math.max(Math.abs(geom.getY1() - pos), Math.abs(geom.getY2() - pos));
            }
            
            builder.addAnimatedMorph(item, InterpolatorFactory.getGeomInterpolator(
                    GrowEffect.this, 0.0, numPos / d, l, geom, false));
        }
    }

    /**
     * As with lines, but each circle's center is moved onto pos with its radius unchanged. Its
     * range end is the center's distance divided by the largest center distance, and d is never
     * below 0.01.
     */
    private void installPointBottomUpGrow(boolean isH, double pos, EffectBuilder builder, List<SceneNodeImpl> nodes) {
        double d = 0.01; // so draw instead of disappear
        for(SceneNodeImpl item : nodes) {
            Circle geom = (Circle)item.getRenderInfo().getRenderGeom();
            d = Math.max(d, (isH ? Math.abs(geom.getX() - pos) : Math.abs(geom.getY() - pos)));
        }
        
        for(SceneNodeImpl item : nodes) {
            Circle geom = (Circle)item.getRenderInfo().getRenderGeom();
            
            Circle c;
            double numPos;
            if (isH) {
                c = new Circle(pos, geom.getY(), geom.getR());
                numPos = Math.abs(geom.getX() - pos);
            } else {
                c = new Circle(geom.getX(), pos, geom.getR());
                numPos = Math.abs(geom.getY() - pos);
            }
            
            builder.addAnimatedMorph(item, InterpolatorFactory.getGeomInterpolator(
                    GrowEffect.this, 0.0, numPos / d, c, geom, false));
        }
    }

    /**
     * Each group of rects (one bar) spans p0 to p1 along the growth axis. The range end is the
     * group's span divided by the largest span. For example, spans 80 and 100 give 0.8 and 1.0.
     */
    private void installBarBottomUpGrow(boolean isH, double pos, EffectBuilder builder,
                                            Map<Integer, List<SceneNodeImpl>> rects) {
        double d = Double.NEGATIVE_INFINITY;
        
        Map<Integer, Double> rs = new HashMap<Integer, Double>();
        Map<Integer, Double> p0m = new HashMap<Integer, Double>();
        Map<Integer, Double> p1m = new HashMap<Integer, Double>();
        
        // stays 1 only if every group has a rect touching the baseline
        int nearPos = 1;
        
        Set<Integer> keys = rects.keySet();
        for (Integer key : keys) {
            List<SceneNodeImpl> items = rects.get(key);
            // Starting at plus and minus infinity lets the first rect set both ends of the span.
            double p0 = Double.POSITIVE_INFINITY;
            double p1 = Double.NEGATIVE_INFINITY;
            int x = 0;
            for (SceneNodeImpl item : items) {
                Rect r = (Rect)item.getRenderInfo().getRenderGeom();
                
                if(isH) {
                    // An edge within 0.5 of pos counts as touching the baseline.
                    if(Math.abs(r.getX() - pos) <= 0.5 || Math.abs(r.getX2() - pos) <= 0.5)
                        x = 1;
                    
                    p0 = Math.min(p0, r.getX());
                    p1 = Math.max(p1, r.getX2());
                    
                } else {
                    if(Math.abs(r.getY() - pos) <= 0.5 || Math.abs(r.getY2() - pos) <= 0.5)
                        x = 1;
                    
                    p0 = Math.min(p0, r.getY());
                    p1 = Math.max(p1, r.getY2());
                }
            }
            
            p0m.put(key, p0);
            p1m.put(key, p1);
            
            // An empty map skips both loops, so d staying at negative infinity is never used.
            double r = p1 - p0;
            d = Math.max(d, r);
            rs.put(key, r);
            
            if(x == 0)
                nearPos = 0;
        }
        
        for (Integer key : keys) {
            List<SceneNodeImpl> items = rects.get(key);
            
            double s = rs.get(key) / d;
            
            // If every bar touches the baseline, all bars grow out of pos. Otherwise each bar
            // grows from the middle of its own span, as for floating range bars. For example, a
            // span of 20 to 60 grows from 40.
            double auto = nearPos == 1.0 ? pos : (p0m.get(key) + p1m.get(key)) / 2.0; 
                    
            for (SceneNodeImpl item : items) {
                Rect r = (Rect)item.getRenderInfo().getRenderGeom();
                
                double x = r.getX();
                double y = r.getY();
                double w = r.getWidth();
                double h = r.getHeight();
                
                if(isH) {
                    x = auto;
                    w = 0;
                } else { 
                    y = auto;
                    h = 0;
                }
                
                // Keeps the cross-axis position and size, and collapses the growth-axis size to
                // zero at the chosen start.
                Rect m = new Rect(x, y, w, h);
                
                builder.addAnimatedMorph(item, InterpolatorFactory.getGeomInterpolator(
                        GrowEffect.this, 0.0, s, m, r, false));
            }
        }
    }

    /**
     * Children get their fades before the parent, and shapeless nodes only pass the call down.
     * Text and other shapes differ only in the third keyframe argument: 0.0 for text and 0.001 for
     * the rest.
     */
    private void installLateFadeIn(SceneNodeImpl item, EffectBuilder builder) {
        if (item == null)
            return;
        
        for (SceneNode child : item.getChildren())
            installLateFadeIn((SceneNodeImpl)child, builder);
        
        if (item.getShape() == null)
            return;
        
        if (item.getShape() instanceof Text) {
            builder.addAnimatedStyle(item, InterpolatorFactory.getStyleInterpolator(this, 0.0, 1.0, 
                    makeFadingKeyFrames(item, GROW_FINISHED, 0.0, 1.0, 1.0)));
            
        } else {
            builder.addAnimatedStyle(item, InterpolatorFactory.getStyleInterpolator(this, 0.0, 1.0, 
                    makeFadingKeyFrames(item, GROW_FINISHED, 0.001, 1.0, 1.0)));
        }
    }
    
    /**
     * Returns only id-bearing leaves below n; n itself and any parent node are never included.
     */
    private List<SceneNodeImpl> getItemsOfNode(SceneNodeImpl n) {
        List<SceneNodeImpl> nodes = new ArrayList<SceneNodeImpl>();
        getItemsOfList(nodes, n.getChildren());
        return nodes;
    }
    
    private void getItemsOfList(List<SceneNodeImpl> nodes, List<SceneNode> sub) {
        for (SceneNode s : sub) {
            if (s.getChildren().size() > 0) {
                getItemsOfList(nodes, s.getChildren());
                continue;
            }
            
            // Leaves with a null id are skipped, so they get no animation from any caller.
            if (s.getId() != null)
                nodes.add((SceneNodeImpl)s);
        }
    }

    /**
     * Utility that creates a projected version of a Geom reduced to its' collapsed value center.
     * 
     * @param g
     */
    static Geom projectToLocalCenter(Geom g) {
        // Uses the geometry's own center, so each part shrinks in place.
        return projectToPoint(g, g.getCenter());
    }
    
    /**
     * Utility that creates a projected version of a Geom collapsed onto the given point.
     * 
     * @param geom
     * @param center
     */
    private static Geom projectToPoint(Geom geom, Point center) {
        // Every point-like result is built at the given center with zero size. Line, rect, rounded
        // rect and circle become single points there.
        int type = geom.type();
        double x = center.getX();
        double y = center.getY();
        if(type == GeomType.line)
            return new Line(x, y, x, y);
        
        if(type == GeomType.rect)
            return new Rect(x, y, 0, 0);
        
        if(type == GeomType.roundedRect)
            return new RoundedRect(x, y, 0, 0, 0);

        if(type == GeomType.circle)
            return new Circle(x, y, 0);
        
        // Keeps the point count and closed flag, so the morph can pair points one to one.
        if(type == GeomType.poly) {
            Poly g = (Poly)geom;
            double[] xvalues = new double[g.getPointCount()];
            double[] yvalues = new double[g.getPointCount()];
            for(int i = 0; i < xvalues.length; i++) {
            	xvalues[i] = x;
                yvalues[i] = y;
            }
            return new Poly(xvalues, yvalues, g.isClosed());
        }
        // Control data is reused unchanged, and only the point coordinates move to the center.
        if(type == GeomType.curve) {
            Curve g = (Curve)geom;
            double[] xvalues = new double[g.getX().length];
            double[] yvalues = new double[g.getX().length];
            for(int i = 0; i < xvalues.length; i++) {
                xvalues[i] = x;
                yvalues[i] = y;
            }
            return new Curve(xvalues, yvalues, g.getControls(), g.isClosed());
        }
        
        // Any type not handled above is taken to be a composite, so a different kind fails the
        // cast. Parts are collapsed onto the same center, recursively, and the odd-even flag is
        // kept.
        CompositeGeom g = (CompositeGeom)geom;
        Geom[] parts = new Geom[g.getParts().length];
        for(int i = 0; i < parts.length; i++) {
            parts[i] = projectToPoint(g.getParts()[i], center);
        }
        
        return new CompositeGeom(parts, g.getOddEven(), null);
    }
}
