/*
 * Lets callers read, zoom and pan the visible data range (viewport) of each grammar of a
 * visualization. One Viewport is kept per grammar, built from the current spec by sceneChanged.
 * setViewport and setGrammarViewport ignore requests equal to the stored range; otherwise they
 * route a request that keeps every axis extent to doPan and any other to doZoom. Zooming stores
 * the range, has the vis instance rebuild the scene and renders it. Panning rebuilds when the new
 * range leaves [0,1]; otherwise it shifts element and axis nodes of the held scene tree by a
 * proportion of the coordinates node size and recomputes their clip bounds and out-of-bounds
 * flags. allShapesGenerated records whether the held tree can be reused for such in-place pans,
 * and sceneChanged, doZoom and out-of-range pans clear it.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.ViewportZoom;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.ProjectionParametersSpec;
import com.ibm.vis.spec.internal.TransformSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class ViewportZoomImpl implements ViewportZoom, InteractivityMethod {

    /**
     * One entry per grammar of the current spec, at the same index used for getGrammar()[g];
     * length 0 when the spec has no grammars, in which case every index check fails.
     */
    private Viewport[] viewports;

    /**
     * Supplies the vis instance, its context and scene state, and the scene setter used by render.
     */
    private final InteractivityImpl interactivity;

    /**
     * True once the held sceneTree was built by updateSpecificationAndScene(true, true) or
     * declared complete by initializeWithViewport, so doPan may translate nodes instead of
     * regenerating.
     */
    private boolean allShapesGenerated;

    /**
     * Tree returned by the last update; moveNodes looks nodes up in it and render hands it to
     * interactivity. It is null until the first update or initializeWithViewport.
     */
    private SceneTree sceneTree;

    /**
     * viewports is still null here, so sceneChanged(false) builds it from the current spec.
     */
    public ViewportZoomImpl(InteractivityImpl interactivity) {
        this.interactivity = interactivity;
        sceneChanged(false);
    }

    /**
     * Stores the same viewport for every grammar and adopts the given tree. When
     * allShapesGenerated is true, moveNodes runs with zero deltas per grammar: moveElement and
     * moveAxis return early on zero, so only fixNodeAxisClipping runs and reclips the axes for the
     * new range. currentSceneTree must then hold a "G<g>Coords" node for each grammar, because
     * moveNodes reads its bounds.
     */
    public void initializeWithViewport(double[][] viewport, boolean allShapesGenerated, SceneTree currentSceneTree) {
        // Step 1: install the given viewport for every grammar.
        for (int g = 0; g < viewports.length; g++) {
            viewports[g].setViewport(viewport);
        }
        this.allShapesGenerated = allShapesGenerated;
        this.sceneTree = currentSceneTree;
        // Step 2: when all shapes are generated, update the axis clipping of the existing scene
        // without moving it.
        if (allShapesGenerated) {
            for (int g = 0; g < viewports.length; g++) {
                // Transposition decides, per grammar, which axis counts as moving horizontally in
                // the clip fix.
                boolean isTransposed = interactivity.getVisInstance().getGrammar()[g].coordinates.transposesAxes();
                moveNodes(getSceneTreeRoot().getChildren(), 0, 0, isTransposed, g);
            }
        }
    }

    @Override
    public int getType() {
        return InteractivityType.VIEWPORTZOOM;
    }

    @Override
    public void sceneChanged(boolean forceUpdate) {
        // Any scene change means the held tree can no longer be reused for in-place panning.
        allShapesGenerated = false;
        // rebuild the viewports from the current spec when forced or not yet initialized
        if (forceUpdate || viewports == null) {
            VisJSONSpec spec = interactivity.vis.getCurrentSpec();
            // A null grammar array gives zero viewports, so getViewport throws and every grammar
            // index is rejected.
            int gramCount = spec.grammar == null ? 0 : spec.grammar.length;
            viewports = new Viewport[gramCount];
            for (int i = 0; i < gramCount; i++) {
                viewports[i] = new Viewport(spec.grammar[i]);
            }
        }
    }

    @Override
    public int getGrammarCount() {
        return viewports.length;
    }

    @Override
    public int getGrammarDimension(int index) {
        checkGrammarIndex("getGrammarDimension", index);
        return viewports[index].getDimensions();
    }

    @Override
    @Deprecated
    public double[][] getViewPort() {
        return getViewport();
    }

    @Override
    public double[][] getViewport() {
        // Only the first grammar's range is returned; an empty spec raises ENGINE_ILLEGAL_ARGUMENT
        // instead of an index error.
        if (0 == viewports.length) {
            throw new EngineException("No grammars defined in ViewportZoom#getViewPort", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
        return viewports[0].getViewport();
    }

    @Override
    @Deprecated
    public double[][] getGrammarViewPort(int index) {
        return getGrammarViewport(index);
    }

    @Override
    public double[][] getGrammarViewport(int index) {
        checkGrammarIndex("getGrammarViewPort", index);
        return viewports[index].getViewport();
    }

    @Override
    public void setGrammarViewport(double[][] viewport, int index) {
        // Validation runs first, then the call is dropped when the range equals the stored one
        // within MathUtil.deltaEquals tolerance. Example: stored [[0.2,0.4]] and new [[0.3,0.5]]
        // keep width 0.2, so they pan; new [[0.2,0.5]] changes width and zooms.
        checkGrammarIndex("setGrammarViewport", index);
        Vis.checkViewportArray("ViewportZoom#setGrammarViewport", viewport);
        if (!viewportChanged(viewport, index)) {
            return;
        }
        if (isPanning(viewport, index)) {
            doPan(viewport, index);
        } else {
            doZoom(viewport, index);
        }
    }

    /**
     * A null index applies the range to all grammars. Clearing allShapesGenerated makes the next
     * in-range pan rebuild the full layout before translating nodes. The scene is regenerated with
     * both flags false and then rendered.
     */
    private void doZoom(double[][] viewport, Integer index) {

        Vis.checkViewportArray("ViewportZoom#doZoom", viewport);
        allShapesGenerated = false;

        if (index == null) {
            for (int i = 0; i < viewports.length; i++) {
                viewports[i].setViewport(viewport);
            }
        } else {
            viewports[index].setViewport(viewport);
        }
        updateSpecificationAndScene(false, false);

        render();
    }

    @Override
    public void panBy(double[] deltas) {
        // pan with a single deltas array will apply to all grammars
        for (int i = 0; i < viewports.length; i++) {
            double[][] newViewport = viewports[i].getViewport();
            int min = Math.min(newViewport.length, deltas.length);
            for (int j = 0; j < min; j++) {
                newViewport[j][0] += deltas[j];
                newViewport[j][1] += deltas[j];
            }
            doPan(newViewport, i);
        }
    }

    @Override
    public void panGrammarBy(double[] deltas, int index) {
        checkGrammarIndex("panGrammarBy", index);
        // Same shifting as panBy, limited to one validated grammar.
        double[][] newViewport = viewports[index].getViewport();
        int min = Math.min(newViewport.length, deltas.length);
        for (int j = 0; j < min; j++) {
            newViewport[j][0] += deltas[j];
            newViewport[j][1] += deltas[j];
        }
        doPan(newViewport, index);
    }

    // pan by proportion determines the amount of movement as a factor of the current viewport size.
    // for example, -0.5 moves the viewport back by half of its size
    @Override
    public void panByProportion(double[] proportions) {
        // pan with a single proportions array will apply to all grammars
        for (int i = 0; i < viewports.length; i++) {
            // diff is taken before either end moves, so both ends shift by the same amount.
            // Example: [0.2,0.6] with proportion 0.25 gives diff 0.4 and a shift of 0.1, ending at
            // [0.3,0.7].
            double[][] newViewport = viewports[i].getViewport();
            int min = Math.min(newViewport.length, proportions.length);
            for (int j = 0; j < min; j++) {
                double diff = newViewport[j][1] - newViewport[j][0];
                newViewport[j][0] += diff * proportions[j];
                newViewport[j][1] += diff * proportions[j];
            }
            doPan(newViewport, i);
        }
    }

    @Override
    public void panGrammarByProportion(double[] proportions, int index) {
        checkGrammarIndex("panGrammarByProportion", index);
        // Same proportional shift as panByProportion, for one validated grammar only.
        double[][] newViewport = viewports[index].getViewport();
        int min = Math.min(newViewport.length, proportions.length);
        for (int j = 0; j < min; j++) {
            double diff = newViewport[j][1] - newViewport[j][0];
            newViewport[j][0] += diff * proportions[j];
            newViewport[j][1] += diff * proportions[j];
        }
        doPan(newViewport, index);
    }

    /**
     * Passes every grammar's viewport to the vis instance with the two flags unchanged, and
     * replaces the held tree with the one returned. doZoom passes (false, false), an out-of-range
     * pan (false, true) and the first in-range pan (true, true).
     */
    private void updateSpecificationAndScene(boolean sceneUpdate, boolean existingUpdate) {
        this.sceneTree = interactivity.getVisInstance().updateViewports(viewports, sceneUpdate, existingUpdate).getSceneTree();
    }

    private void checkGrammarIndex(String apiCall, int index) {
        // Valid indexes run from 0 to viewports.length - 1.
        if (!(index >= 0 && index < viewports.length)) {
            throw new EngineException("Illegal grammar index in ViewportZoom#" + apiCall + ": " + index + " (specification has " + viewports.length + " grammars)", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
    }

    private void checkIndexes(String apiCall, int grammarIndex, int chartIndex) {
        // The grammar index is checked first, because getGrammarChartCount needs a valid one to
        // count charts.
        checkGrammarIndex(apiCall, grammarIndex);
        int chrtCount = getGrammarChartCount(grammarIndex);
        if (!(chartIndex >= 0 && chartIndex < chrtCount)) {
            throw new EngineException("Illegal chart index in ViewportZoom#" + apiCall + ": " + chartIndex +
                                      " (grammar " + grammarIndex + " has " + chrtCount + " grammars)",
                                      ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
    }

    /**
     * Walks every grammar; grammars that lack a "custom" element, coordinates or transforms are
     * skipped. Only a projection transform whose method is already set has that method replaced.
     */
    private static void updateProjectionMethod(VisJSONSpec spec) {
        // Force the stretch projection method for grammars containing custom elements.
        for (GrammarSpec gs: spec.grammar) {
            if (gs == null || gs.elements == null) {
                continue;
            }
            boolean foundCustom = false;
            for (ElementsSpec es: gs.elements) {
                if (es != null && "custom".equals(es.type)) {
                    foundCustom = true;
                    break;
                }
            }
            if (!foundCustom || gs.coordinates == null || gs.coordinates.transforms == null) {
                continue;
            }
            for (TransformSpec transform : gs.coordinates.transforms) {
                if ("projection".equals(transform.type)) {
                    ProjectionParametersSpec projection = transform.projectionParameters;
                    if (projection.method != null) {
                        projection.method = "stretch";
                    }
                }
            }
        }
    }

    /**
     * Returns false as soon as a compared axis has a different extent (end minus start) within
     * MathUtil.deltaEquals tolerance. A null index checks all grammars. Only axes present in both
     * the new and stored arrays are compared, so with no common axes the result is true.
     */
    private boolean isPanning(double[][] viewport, Integer index) {
        int startGrammarIndex = 0;
        int endGrammarIndex = 0;
        if (index == null) {
            startGrammarIndex = 0;
            endGrammarIndex = viewports.length;
        } else {
            startGrammarIndex = index;
            endGrammarIndex = index + 1;
        }
        for (int g = startGrammarIndex; g < endGrammarIndex; g++) {
            for (int d = 0; d < viewport.length; d++) {
                if (d < viewports[g].getViewport().length) {
                    if (!MathUtil.deltaEquals(viewports[g].getViewport()[d][1] - viewports[g].getViewport()[d][0], viewport[d][1] - viewport[d][0])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same grammar range and axis matching as isPanning, but compares both ends instead of the
     * extent; any axis with a differing end makes the result false.
     */
    private boolean isSameViewport(double[][] newViewport, Integer grammmarToSet) {
        int startGrammarIndex;
        int endGrammarIndex;
        if (grammmarToSet == null) {
            startGrammarIndex = 0;
            endGrammarIndex = viewports.length;
        } else {
            startGrammarIndex = grammmarToSet;
            endGrammarIndex = grammmarToSet + 1;
        }
        for (int g = startGrammarIndex; g < endGrammarIndex; g++) {
            for (int d = 0; d < newViewport.length; d++) {
                if (d < viewports[g].getViewport().length) {
                    if (!MathUtil.deltaEquals(viewports[g].getViewport()[d][0], newViewport[d][0]) ||
                        !MathUtil.deltaEquals(viewports[g].getViewport()[d][1], newViewport[d][1])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean viewportChanged(double[][] viewport, Integer grammmarToSet) {

        // Rejects an invalid array with an exception before any comparison, and so before any
        // state changes.
        Vis.checkViewportArray("ViewportZoom#setViewport", viewport);

        if (isSameViewport(viewport, grammmarToSet)) {
            return false;
        }

        return true;
    }

    @Override
    public void setViewport(double[][] viewport) {

        // Applies to all grammars; an unchanged range is dropped, an equal-extent range pans and
        // any other range zooms.
        if (!viewportChanged(viewport, null)) {
            return;
        }

        // check if we are panning
        if (isPanning(viewport, null)) {
            doPan(viewport, null);
        } else {
            doZoom(viewport, null);
        }
    }

    @Override
    public void setPanViewport(double[][] viewport) {

        // When the extent changes, doZoom first stores the range, regenerates and renders. doPan
        // then sees stored and new ranges equal and computes zero proportions. It therefore either
        // rebuilds again for an out-of-range view or, since doZoom cleared allShapesGenerated,
        // rebuilds with (true, true) and only reclips axes, leaving a full-layout tree ready for
        // later pans.
        if (!viewportChanged(viewport, null)) {
            return;
        }

        // force panning
        if (!isPanning(viewport, null)) {
            doZoom(viewport, null);
        }

        doPan(viewport, null);

    }


    /**
     * Finds each in-range grammar's shift as a fraction of the new extent, then either rebuilds
     * the scene or moves the existing nodes. A null grammarToSet covers all grammars.
     */
    private void doPan(double[][] newViewport, Integer grammarToSet) {

        boolean generateShapes = false;
        int startGrammarIndex = 0;
        int endGrammarIndex = 0;
        if (grammarToSet == null) {
            startGrammarIndex = 0;
            endGrammarIndex = viewports.length;
        } else {
            startGrammarIndex = grammarToSet;
            endGrammarIndex = grammarToSet + 1;
        }

        // compute the offset of the current viewport start relative to the new viewport size for each axis
        double[][] proportions = new double[viewports.length][];
        // Only in-range grammars get a proportions row; the move loop below reads proportions[i]
        // only for those same grammars.
        for (int g = startGrammarIndex; g < endGrammarIndex; g++) {
            double[][] currentViewport = viewports[g].getViewport();
            proportions[g] = new double[currentViewport.length];
            for (int i = 0; i < currentViewport.length; i++) {
                if (newViewport.length > i) {
                    // Example: current [0.2,0.4], new [0.3,0.5] gives (0.2 - 0.3) / 0.2 = -0.5,
                    // which becomes 0.5 on axis 0 after the sign flip below.
                    proportions[g][i] = (currentViewport[i][0] - newViewport[i][0]) / (newViewport[i][1] - newViewport[i][0]);
                    if (i == 0) {
                        // the first axis moves in the opposite direction
                        proportions[g][i] = -proportions[g][i];
                    }
                    // One axis of one in-range grammar outside [0,1] is enough to force
                    // regeneration for every in-range grammar.
                    if (newViewport[i][0] < 0.0 || newViewport[i][1] > 1.0) {
                        generateShapes = true; // we're panning outside of the viewport range, so shapes for the whole layout are required
                    }
                } else {
                    proportions[g][i] = 0; // keep this axis as it is
                }
            }
        }

        if (generateShapes) {
            // The new range is stored before regenerating, so the rebuilt scene shows it directly;
            // allShapesGenerated is cleared, so the next in-range pan rebuilds the full layout
            // again.
            for (int i = startGrammarIndex; i < endGrammarIndex; i++) {
                viewports[i].setViewport(newViewport);
            }

            allShapesGenerated = false;
            updateSpecificationAndScene(false, true);
            render();

        } else {
            // the whole layout is available, so offsets can be applied to the existing scene

            boolean apiViewportUpdate = true;
            // This rebuild uses the stored ranges from before this pan, because setViewport runs
            // later in the loop; the nodes are then shifted by the computed proportions.
            if (!allShapesGenerated) {
                // the scene is regenerated here, so the viewport is not applied to the spec afterwards
                apiViewportUpdate = false;
                allShapesGenerated = true;

                updateSpecificationAndScene(true, true);
            }

            VisContext visContext = interactivity.getVisInstance().getVisContext();
            // Direct node changes below are bracketed by setHandlingSceneTree(true) and the
            // matching false call after the loop.
            visContext.setHandlingSceneTree(true);

            for (int i = 0; i < viewports.length; i++) {
                Coordinates coordSpec = interactivity.getVisInstance().getGrammar()[i].coordinates;
                boolean transpose = coordSpec.transposesAxes();
                // Grammars outside the target get a zero move, which only refreshes their axis
                // clipping.
                if (grammarToSet != null && i != grammarToSet) {
                    boolean withoutUpdatingViewport = interactivity.getVisInstance().getGrammar()[i].coordinates.transposesAxes();
                    moveNodes(getSceneTreeRoot().getChildren(), 0, 0, withoutUpdatingViewport, i);
                } else {
                    viewports[i].setViewport(newViewport);

                    // In each branch the ternary resolves to index 0: a transposed grammar moves
                    // the single axis horizontally, otherwise vertically.
                    if (proportions[i].length == 1) {
                        // only one dimension
                        if (transpose) {
                            double dx = transpose ? proportions[i][0] : proportions[i][1];
                            moveNodes(getSceneTreeRoot().getChildren(), dx, 0, transpose, i);
                        } else {
                            double dy = transpose ? proportions[i][1] : proportions[i][0];
                            moveNodes(getSceneTreeRoot().getChildren(), 0, dy, transpose, i);
                        }
                    } else if (proportions[i].length > 1) {
                        // Not transposed, axis 1 drives the horizontal shift and axis 0 the
                        // vertical; transposed swaps them. Example: proportions [0.5, -0.25]
                        // untransposed give dx -0.25 and dy 0.5.
                        double dx = transpose ? proportions[i][0] : proportions[i][1];
                        double dy = transpose ? proportions[i][1] : proportions[i][0];
                        if (transpose) {
                            // transposed categorical coordinates move the other way vertically
                            if (coordSpec.containsCategorical()) {
                                dy *= -1.0;
                            }
                        }
                        moveNodes(getSceneTreeRoot().getChildren(), dx, dy, transpose, i);
                    }
                }
            }

            visContext.setHandlingSceneTree(false);

            render();
            // apply the updated viewport to the spec only after the scene was rendered
            if (apiViewportUpdate) {
                // Only reached when this call did not regenerate the scene, so the spec receives
                // the range after nodes were moved and rendered.
                interactivity.vis.applyViewport(viewports);
            }
        }
    }

    void render() {
        // Construction flag 2 is set only while the tree is handed to interactivity and cleared
        // right after.
        VisContext visContext = interactivity.getVisInstance().getVisContext();
        visContext.setConstructionFlag(2, true);
        interactivity.setSceneTree(sceneTree);
        visContext.setConstructionFlag(2, false);
    }

    /**
     * Turns proportions into distances using the physical bounds of the grammar's "G<index>Coords"
     * node, which must exist in the held tree. Example: dx 0.5 on a 400-wide node gives 200,
     * negated to -200 when transposed. Axes are moved and reclipped only when no sibling is a
     * facet; facets recurse with the original proportions.
     */
    private void moveNodes(List<SceneNode> children, double dx, double dy, boolean isTransposed, Integer changedGrammarIndex) {
        boolean isFaceted = isFaceted(children);
        double dx2 = 0, dy2 = 0;
        // changedGrammarIndex must be non-null, because toString is called on it directly.
        SceneNode outerCoordinatesNode = sceneTree.findNode("G" + changedGrammarIndex.toString() + "Coords");
        Rect outer = outerCoordinatesNode.getPhysicalBounds();
        dx2 = dx * outer.getWidth();
        dy2 = dy * outer.getHeight();
        if (isTransposed) {
            dx2 *= -1;
            dy2 *= -1;
        }
        for (SceneNode c : children) {
            if (SceneNodeType.ELEMENT.equals(c.getType())) {
                moveElement(c, dx2, dy2, changedGrammarIndex);
            } else if (SceneNodeType.AXIS.equals(c.getType()) || SceneNodeType.AXIS_BACK.equals(c.getType())) {
                if (isFaceted == false) {
                    moveAxis(c, dx2, dy2, isTransposed, changedGrammarIndex);
                    Integer axisIndex = getAxisIndex(c);
                    fixNodeAxisClipping(c, axisIndex, isTransposed, changedGrammarIndex);
                }
            } else if (SceneNodeType.FACET.equals(c.getType())) {
                moveNodes(c.getChildren(), dx, dy, isTransposed, changedGrammarIndex);
            }
        }
    }

    /**
     * Returns the first direct child with the COORDINATES class id, or null when none has it.
     */
    @SuppressWarnings("unused")
    private SceneNode getCoordsNode(List<SceneNode> children) {
        for (SceneNode c : children) {
            if (SceneNodeClassId.COORDINATES.equals(c.getClassId())) {
                return c;
            }
        }
        return null;
    }

    /**
     * The clip rectangle is read from the parent before its children are changed. Each child loses
     * its own clip bounds and is flagged out of bounds when it misses that rectangle. Only visible
     * children are descended into, so hidden subtrees keep their earlier flags.
     */
    private void updateOutOfBounds(SceneNode parent) {
        Rect clip = getNodeClipping(parent);
        for (SceneNode c : parent.getChildren()) {
            Rect bounds = c.getPhysicalBounds();
            if (c.getClipBounds() != null) {
                ((SceneNodeImpl)c).setClipBounds(null);
            }
            if (clip.intersectsRect(bounds)) {
                ((SceneNodeImpl)c).setOutOfBounds(false);
                updateOutOfBounds(c);
            } else {
                // this node is not visible in the current viewport
                ((SceneNodeImpl)c).setOutOfBounds(true);
            }
        }
    }

    private void moveElement(SceneNode n, double dx, double dy, int changedGrammarIndex) {
        // A zero move returns before any clipping work, which initializeWithViewport relies on.
        if (dx == 0.0 && dy == 0.0)
            return;
        int nodeIndex = getNodeGrammar(n);
        if (nodeIndex == changedGrammarIndex) {
            n.translate(dx,  dy);
            // The clip rectangle is offset by the opposite of the move before clipTo, and
            // descendants' flags are then recomputed against the result.
            Rect compute = getNodeClipping(n);
            compute.translate(-dx, -dy);
            n.clipTo(compute);
            updateOutOfBounds(n);
        } else {
            // don't move elements of other grammars
            return;
        }
    }

    /**
     * Uses the grammar index from the node's own id when it yields one, else the first found
     * depth-first among its children; -1 when nothing matches.
     */
    private int getNodeGrammar(SceneNode n) {
        String id = n.getId();
        if (id != null) {
            int gi = getIDGrammar(id);
            if (gi > -1) {
                return gi;
            }
        }
        int gi = -1;
        for (SceneNode c: n.getChildren()) {
            gi = getNodeGrammar(c);
            if (gi > -1)
                return gi;
        }
        return -1;
    }

    private int getIDGrammar(String id) {
        String g = SceneIdUtil.getGraphIndex(id);
        if (g != null) {
            // The first character of the graph index text is dropped and the rest parsed as a
            // double; the cast truncates any fraction.
            double index = BasicFactory.parseDouble(g.substring(1));
            // A value differs from itself only when it is NaN, so unparsable text yields -1.
            if (index == index) {
                return (int)index;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Axis nodes move only along their own direction, chosen by isHorizontalMove; nodes of other
     * grammars and zero moves are left alone.
     */
    private void moveAxis(SceneNode n, double dx, double dy, boolean isTransposed, int changedGrammarIndex) {
        if (dx == 0 && dy == 0)
            return;
        int gi = getNodeGrammar(n);
        if (gi == changedGrammarIndex) {
            Integer axisIndex = getAxisIndex(n);
            boolean move_hzntl = isHorizontalMove(axisIndex, isTransposed);
            if (move_hzntl) {
                n.translate(dx, 0);
                moveAxisTitleBack(n, dx, 0);
            } else {
                n.translate(0, dy);
                moveAxisTitleBack(n, 0, dy);
            }
        } else {
            // don't move axes of other grammars
            return;
        }
    }

    /**
     * Only direct children with a Text shape whose id contains "Title" are moved back, so after
     * the axis translation their net position is unchanged.
     */
    private static void moveAxisTitleBack(SceneNode n, double dx, double dy) {
        for (SceneNode c : n.getChildren()) {
            if (c.getShape() != null) {
                if (c.getShape() instanceof Text && c.getShape().getID() != null && c.getShape().getID().contains("Title"))
                    c.translate(-dx, -dy);
            }
        }
    }

    private SceneNode getSceneTreeRoot() {
        return sceneTree.getRoot();
    }

    // fix the clipping bounds of the children of the specified axis node
    private void fixNodeAxisClipping(SceneNode node, int axisIndex, boolean isTransposed, int changedGrammarIndex) {
        // test the grammar for this node
        int nodeGrammar = getNodeGrammar(node);
        if (nodeGrammar != changedGrammarIndex)
            return;

        // Axis 0 reads viewport row 0; any other axis index reads row 1.
        int coordIndex = (axisIndex == 0) ? 0 : 1;
        double[] viewportArray = viewports[changedGrammarIndex].getViewport()[coordIndex];

        Scale scale = interactivity.getVisInstance().getGrammar()[changedGrammarIndex].coordinates.getAxisForDimension(axisIndex).getScale();
        // The returned tick indexes may lie below 0 or past the last tick; clipToFirstAndLastTicks
        // handles both cases.
        int startTickIndex = scale.getFirstVisibleTick(viewportArray);
        int endTickIndex = scale.getLastVisibleTick(viewportArray);

        // screen bounds of the coordinates node of this grammar
        Rect coordsBounds = getCoordsBounds(changedGrammarIndex);
        // m02 and m12 are the translation terms of the node's affine; the identity fallback makes
        // them zero.
        Affine affine = getNodeAffine(node);

        // fix the clip bounds for the children
        for (SceneNode c : node.getChildren()) {
            SceneNodeClassId classId = c.getClassId();
            // Width and height are raised to at least 1.0 before any further adjustment.
            double offset = 1.0d;
            Rect newClipBounds = getNodeClipping(c).copy();
            newClipBounds.setWidth(Math.max(offset, newClipBounds.getWidth()));
            newClipBounds.setHeight(Math.max(offset, newClipBounds.getHeight()));
            if (SceneNodeClassId.SHAPE.equals(classId) || SceneNodeClassId.SCHEMA_SHAPE.equals(classId)) {
                // clip SHAPE and SCHEMA_SHAPE nodes to the coordinates bounds along the move direction; titles are skipped
                if (c.getShape() != null && c.getShape() instanceof Text && c.getShape().getID() != null && c.getShape().getID().contains("Title"))
                    continue;
                // Along the move direction, shapes are clipped to the coordinates node's span,
                // offset by the axis node's translation; the other direction keeps the node's own
                // clip.
                if (isHorizontalMove(axisIndex, isTransposed))
                {
                    newClipBounds.setX(coordsBounds.getX() - affine.m02);
                    newClipBounds.setWidth(coordsBounds.getWidth());
                }
                else {
                    newClipBounds.setY(coordsBounds.getY() - affine.m12);
                    newClipBounds.setHeight(coordsBounds.getHeight());
                }
                c.clipTo(newClipBounds);
                Rect bounds = c.getPhysicalBounds();
                ((SceneNodeImpl)c).setOutOfBounds(!newClipBounds.intersectsRect(bounds));
            } else if (SceneNodeType.AXIS_MARK.equals(c.getType()) || SceneNodeType.AXIS_LABEL.equals(c.getType())) {
                // maxTickRange is tick count minus one; marks and labels are clipped to the span
                // between the first and last visible tick, and each child is flagged against that
                // clip.
                clipToFirstAndLastTicks(c, axisIndex, isTransposed, scale.getTicks().size() - 1, startTickIndex, endTickIndex, newClipBounds);
                for (SceneNode sn : c.getChildren()) {
                    Rect bounds = sn.getPhysicalBounds();
                    ((SceneNodeImpl)sn).setOutOfBounds(!newClipBounds.intersectsRect(bounds));
                }
            }
        }
    }

    /**
     * Assumes children are one per tick in tick order. Horizontally, the clip runs from the start
     * tick child's left edge to the end tick child's right edge. Example: ticks 0..4 with start 1
     * and end 3 clip from child 1's x to child 3's x2. Indexes past the last tick resolve to 1
     * beyond the last child's right edge; indexes below 0 resolve to 1 before the first child's
     * left edge.
     */
    private void clipToFirstAndLastTicks(SceneNode node, int axisIndex, boolean isTransposed, int maxTickRange, int startTickIndex, int endTickIndex, Rect newClipBounds) {
        List<SceneNode> children = node.getChildren();
        if (isHorizontalMove(axisIndex, isTransposed)) {
            double min;
            if (startTickIndex > maxTickRange) {
                if (maxTickRange < children.size()) {
                    min = children.get(maxTickRange).getPhysicalBounds().getX2() + 1.0d;
                } else {
                    min = children.get(children.size() - 1).getPhysicalBounds().getX2() + 1.0d;
                }
            } else if (startTickIndex < 0) {
                min = children.get(0).getPhysicalBounds().getX() - 1.0d;
            } else if (startTickIndex < children.size()) {
                min = children.get(startTickIndex).getPhysicalBounds().getX();
            } else {
                min = children.get(0).getPhysicalBounds().getX();
            }
            double max;
            if (endTickIndex > maxTickRange) {
                if (maxTickRange < children.size()) {
                    max = children.get(maxTickRange).getPhysicalBounds().getX2() + 1.0d;
                } else {
                    max = children.get(children.size() - 1).getPhysicalBounds().getX2() + 1.0d;
                }
            } else if (endTickIndex < 0) {
                max = children.get(0).getPhysicalBounds().getX() - 1.0d;
            } else if (endTickIndex < children.size()) {
                max = children.get(endTickIndex).getPhysicalBounds().getX2();
            } else {
                max = children.get(children.size() - 1).getPhysicalBounds().getX2();
            }
            newClipBounds.setX(min);
            newClipBounds.setWidth(max - min);
            node.clipTo(newClipBounds);
        } else {
            if (isTransposed) {
                Coordinates coordSpec = interactivity.getVisInstance().getGrammar()[getNodeGrammar(node)].coordinates;
                // with a categorical scale in transposed coordinates the tick range is mirrored
                for (int i = 0; i < coordSpec.axes.length; i++) {
                    // The first categorical scale found mirrors the range once. Example:
                    // maxTickRange 4 with start 1 and end 2 gives diff 1, end 4 - 1 = 3 and start
                    // 3 - 1 = 2.
                    if (i >= 0 && i < coordSpec.scales.length && coordSpec.scales[i].isCategorical()) {
                        int startIndexTmp = startTickIndex;
                        int endIndexTmp = endTickIndex;
                        int diff = endIndexTmp - startIndexTmp;
                        endTickIndex = maxTickRange - startIndexTmp;
                        startTickIndex = endTickIndex - diff;
                        break;
                    }
                }
            }
            double max;
            // Vertically, the start tick sets the upper limit from its Y2 and the end tick sets
            // the lower limit from its Y. Out-of-range indexes fall 1 outside the nearest child,
            // as in the horizontal case.
            if (startTickIndex > maxTickRange) {
                if (maxTickRange < children.size()) {
                    max = children.get(maxTickRange).getPhysicalBounds().getY() - 1.0d;
                } else {
                    max = children.get(children.size() - 1).getPhysicalBounds().getY() - 1.0d;
                }
            } else if (startTickIndex < 0) {
                max = children.get(0).getPhysicalBounds().getY2() + 1.0d;
            } else if (startTickIndex < children.size()) {
                max = children.get(startTickIndex).getPhysicalBounds().getY2();
            } else {
                max = children.get(0).getPhysicalBounds().getY2();
            }
            double min;
            if (endTickIndex > maxTickRange) {
                if (maxTickRange < children.size()) {
                    min = children.get(maxTickRange).getPhysicalBounds().getY() - 1.0d;
                } else {
                    min = children.get(children.size() - 1).getPhysicalBounds().getY() - 1.0d;
                }
            } else if (endTickIndex < 0) {
                min = children.get(0).getPhysicalBounds().getY2() + 1.0d;
            } else if (endTickIndex < children.size()) {
                min = children.get(endTickIndex).getPhysicalBounds().getY();
            } else {
                min = children.get(children.size() - 1).getPhysicalBounds().getY();
            }
            newClipBounds.setY(min);
            newClipBounds.setHeight(max - min);
            node.clipTo(newClipBounds);
        }
    }

    /**
     * Returns the first direct child of AXIS_MARK type, or null.
     */
    private SceneNode getTicksNode(SceneNode node) {
        for (SceneNode c : node.getChildren()) {
            if (SceneNodeType.AXIS_MARK.equals(c.getType())) {
                return c;
            }
        }
        return null;
    }

    private boolean isHorizontalMove(int axisIndex, boolean isTransposed) {
        // Axis indexes above 0 move horizontally unless transposed; axis 0 moves horizontally only
        // when transposed.
        return (axisIndex > 0 && !isTransposed) ||
                (axisIndex == 0 && isTransposed);
    }

    private Rect getNodeClipping(SceneNode n) {
        // fall back to the physical bounds when the node has no clip bounds
        Rect clip = n.getClipBounds();
        if (clip == null) {
            clip = n.getPhysicalBounds();
        }
        return clip;
    }

    private Affine getNodeAffine(SceneNode n) {
        if (n.getTransform() == null || n.getTransform().getAffine() == null) {
            // A missing transform or affine is treated as no translation.
            return Affine.identity();
        }
        return n.getTransform().getAffine();
    }

    public Rect getCoordsBounds(int grammarIndex)
    {
        // Searches the tree in the interactivity scene state rather than the held sceneTree. It
        // returns the first top-level COORDINATES node of the grammar, or null when none matches.
        List<SceneNode> children = interactivity.getSceneState().getSceneTree().getRoot().getChildren();
        for (SceneNode c : children) {
            if (SceneNodeClassId.COORDINATES.equals(c.getClassId())) {
                int nodeGrammar = getNodeGrammar(c);
                if (nodeGrammar == grammarIndex)
                    return c.getPhysicalBounds();
            }
        }
        return null;
    }

    private Integer getAxisIndex(SceneNode n) {
        String id = n.getId();
        if (id != null) {
            // A node with an id returns the id's 'A' index without looking at its children.
            return SceneIdUtil.getIndexFromID(id, 'A');
        }
        // Without an id, the first child result other than -1 is used, searched depth-first.
        for (SceneNode c: n.getChildren()) {
            Integer ai = getAxisIndex(c);
            if (ai != -1)
                return ai;
        }
        return -1;
    }

    private boolean isFaceted(List<SceneNode> children)
    {
        // Only direct children are checked; moveNodes skips axes when one of them is a facet.
        for (SceneNode c : children) {
            if (SceneNodeType.FACET.equals(c.getType())) {
                return true;
            }
        }
        return false;
    }

    private Grammar getGrammar(int grammarIndex) {
        return interactivity.getVisInstance().getGrammar()[grammarIndex];
    }

    @Override
    public double[] screenToViewport(int grammarIndex, int chartIndex, int screenX, int screenY) {
        // Both indexes are validated before delegating, so invalid ones raise
        // ENGINE_ILLEGAL_ARGUMENT rather than reaching the grammar.
        checkIndexes("screenToViewport", grammarIndex, chartIndex);
        return getGrammar(grammarIndex).screenToCoordinates(chartIndex, screenX, screenY);
    }

    @Override
    public boolean pointInChart(int grammarIndex, int chartIndex, final int screenX, final int screenY) {
        checkIndexes("pointInChart", grammarIndex, chartIndex);
        return getGrammar(grammarIndex).pointInChart(chartIndex, screenX, screenY);
    }

    @Override
    public int getGrammarChartCount(int grammarIndex) {
        // Throws for an invalid grammar index; checkIndexes relies on this count to bound chart
        // indexes.
        checkGrammarIndex("getGrammarChartCount", grammarIndex);
        return getGrammar(grammarIndex).getChartCount();
    }
}
