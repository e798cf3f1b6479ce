/*
 * Implements pan and zoom by editing the affine transform on the root of the current scene tree,
 * which it fetches from the shared interactivity object on each call. Each public operation
 * returns quietly when there is no scene. Otherwise it combines the private scale, translate,
 * center and reset helpers and then asks the renderer to redraw. Scaling multiplies every affine
 * entry, including the translation, so zoom happens about the canvas origin. A running scale
 * factor is kept beside the transform so that absolute scale requests can be turned into relative
 * ones.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.PanZoom;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

/**
 * 
 * Implementation of the PanZoom interface.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
public class PanZoomImpl 
    implements PanZoom, InteractivityMethod
{
    /**
     * Canvas size used to find the canvas center; setCanvasSize replaces it.
     */
    private Dim canvasDim; 
    private final InteractivityImpl interactivity;
    /**
     * Product of all scale factors applied since the last reset, starting at 1.0; it is not read
     * back from the affine.
     */
    private double scaleValue;

    public PanZoomImpl(Dim canvasDim, InteractivityImpl iresults) 
    {
        this.interactivity = iresults;
        this.canvasDim = canvasDim;
        scaleValue = 1.0;
    }

    /**
     * On a refresh with a scene present, only the stored factor returns to 1.0; the root affine
     * itself is left as it is.
     */
    @Override
    public void sceneChanged(boolean refresh) {
        if(refresh == true) {
            SceneTree scene = getCurrentScene();
            if(scene != null) {
                scaleValue = 1.0;
            }
        }
    }
    
    // ========= PanZoom interface methods ===========

    @Override
    public final double getScaleValue() {
        return scaleValue;
    }

    /**
     * Returns where the root transform sends the origin, or (0,0) when there is no scene or no
     * affine.
     */
    @Override
    public final Point getPanValue() {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return new Point(0, 0);
        }
        Affine a = scene.getRoot().getTransform().getAffine();
        if(a == null) {
            return new Point(0, 0);
        }
        return a.transform(0,0);
    }
    
    /**
     * Position comes from the affine's translation entries and size from the scene's scaled size;
     * null means there is no scene.
     */
    @Override
    public Rect getCurrentBounds(){
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return null;
        } 
        Dim dim = scene.getScaledSize();
        Affine a = scene.getRoot().getTransform().getAffine();
        if(a == null) {
          a = Affine.identity();
        }
        return new Rect(a.m02, a.m12, dim.getWidth(), dim.getHeight());
    }

    @Override
    public void scaleBy(double value) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        scaleInternal(scene, value, false);
        updateScene();
    }
    
    /**
     * Turns the absolute target into a relative factor, e.g. stored 2.0 and target 3.0 give 1.5,
     * which leaves the stored factor at 3.0.
     */
    @Override
    public void setScale(double value) {
    	SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        scaleInternal(scene, value/scaleValue, false);
        updateScene();
    }

    /**
     * Moves the given point to the canvas center first, then zooms about that center, so the point
     * ends up centered.
     */
    @Override
    public void scaleAroundAPoint(double amt, double x, double y) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        centerAroundPointInternal(scene, x, y);
        scaleAroundCenter(amt);
    }
    
    @Override
    public void scaleAroundCenter(double amt) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        double pointX = canvasDim.getWidth() / 2;
        double pointY = canvasDim.getHeight() / 2;
        scaleInternal(scene, amt, false);
        // Because scaling also multiplied the translation, content that was at the canvas center
        // (400,300) on an 800x600 canvas with amt 2 now sits at (800,600); centering on that point
        // pans it back by (-400,-300).
        centerAroundPointInternal(scene, pointX*amt, pointY*amt);
        updateScene();
    }

    @Override
    public void centerAroundPoint(double x, double y) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        centerAroundPointInternal(scene, x, y);
        updateScene();
    }
    
    /**
     * Moves the bounds origin to the canvas origin, then picks the largest factor that fits both
     * sides.
     */
    @Override
    public void fitToCanvas(){
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
    	Rect bound = getCurrentBounds();
		panInternal(scene, -bound.getX(), -bound.getY());
		double longSide = 0;
		if(bound.getHeight() < bound.getWidth()){
			longSide = bound.getWidth();
		}else{
			longSide = bound.getHeight();
		}
		double fitDimension = 0;
		if(bound.getHeight() < bound.getWidth()){
			fitDimension = canvasDim.getWidth();
		}else{
			fitDimension = canvasDim.getHeight();
		}
		double ratio = fitDimension / longSide;
		double shortSide = 0;
		if(bound.getHeight() > bound.getWidth()){
			shortSide = bound.getWidth();
		}else{
			shortSide = bound.getHeight();
		}
		double fitDimensionShort = 0;
		if(bound.getHeight() > bound.getWidth()){
			fitDimensionShort = canvasDim.getWidth();
		}else{
			fitDimensionShort = canvasDim.getHeight();
		}
		// Example: bounds 400x200 on an 800x300 canvas give ratio 800/400 = 2, but 200*2 = 400
		// exceeds 300, so the ratio drops to 300/200 = 1.5.
		if(shortSide * ratio > fitDimensionShort){
			ratio = fitDimensionShort / shortSide;
		}
		scaleInternal(scene, ratio, false);
		updateScene();
    }

    @Override
    public void panBy(double x, double y) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        panInternal(scene, x, y);
        updateScene();
    }
    
    /**
     * The arguments are fractions of the current bounds, e.g. x = 0.1 with a width of 500 pans by
     * 50.
     */
    @Override
    public void panByProportion(double x, double y) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        Rect bound = getCurrentBounds();
        panInternal(scene, x*bound.getWidth(), y*bound.getHeight());
        updateScene();
    }
    
    /**
     * Scales before panning, so the pan amounts are applied as given and are not multiplied by the
     * scale.
     */
    @Override
    public void panAndScaleBy(double x, double y, double scaleValue) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        scaleInternal(scene, scaleValue, false);
        panInternal(scene, x, y);
        updateScene();
    }
    
    /**
     * Resets to identity first, so the results are absolute values rather than changes to the
     * current view.
     */
    public void setPanAndScale(double x, double y, double scaleValue) {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        resetInternal(scene);
        scaleInternal(scene, scaleValue, false);
        panInternal(scene, x, y);
        updateScene();
    }
    
    @Override
    public void reset() {
        SceneTree scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        resetInternal(scene);
        updateScene();
    }

    // ======== Private methods =============
    
    private SceneTree getCurrentScene() {
        return interactivity.getSceneState().getSceneTree();
    }
    
    /**
     * Every public change ends here so the renderer shows the new transform.
     */
    private void updateScene() {
        interactivity.rendererRedrawSceneTree();
    }
    
    /**
     * Assumes the root transform is a TransformInfoImpl; any other type makes the cast throw.
     */
    private void resetInternal(SceneTree scene) {
        TransformInfoImpl trans = (TransformInfoImpl)scene.getRoot().getTransform();
        trans.setAffine(Affine.identity());
        scaleValue = 1.0;
    }
    
    private void scaleInternal(SceneTree scene, double amt, boolean canRotate) {
        TransformInfoImpl trans = (TransformInfoImpl)scene.getRoot().getTransform();
        Affine aff = trans.getAffine();
        if(aff == null) {
          aff = Affine.identity();
        }
        else {
        	// Every call in this class passes false, so this branch is not taken here.
        	if(canRotate){
        		aff = new Affine(1.0, aff.m01, aff.m02,
					 aff.m10, 1.0, aff.m12);
        	}
        }
        // Multiplying the translation entries as well scales about the canvas origin rather than
        // about the content.
        trans.setAffine(new Affine(aff.m00 * amt,aff.m01 * amt,aff.m02 * amt,
                                   aff.m10 * amt,aff.m11 * amt,aff.m12 * amt));
        scaleValue *= amt;
    }

    private void panInternal(SceneTree scene, double x, double y) {
        scene.getRoot().translate(x, y);
    }

    /**
     * Pans by (center - point), e.g. on an 800x600 canvas the point (500,200) gives a pan of
     * (-100,+100).
     */
    private void centerAroundPointInternal(SceneTree scene, double x, double y)
    {
        double w = canvasDim.getWidth(); 
        double h = canvasDim.getHeight();
        double centerX = w/2;
        double centerY = h/2;
        panInternal(scene, -(x - centerX),-(y - centerY));
    }

    /**
     * Later centering and fitting use the new size; the current transform is not changed.
     */
    public void setCanvasSize(double w, double h)
    {
        canvasDim = new Dim(w, h);
    }
    
    // ========== interactivityMethod methods ==============
    
    @Override
    public int getType() {
        return InteractivityType.PANZOOM;
    }
    
}
