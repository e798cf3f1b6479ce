/*
 * Flips a scene left to right across a set width, then turns text and images back so they still
 * read normally. modifyScene visits each child of the root. applyTopLevelMirrorTransform rewrites
 * that node's affine, and unMirrorItems walks its subtree, reversing multi-line text nodes, text
 * shapes and image fills. The width from setWidth is the only state; it starts at 0.0 and should
 * be set before modifyScene.
 */
package com.ibm.vis.engine.internal.scenemodifier;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Alignment;
import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Point;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

import java.util.List;

/**
 * Traverse the top level nodes and applies the no-flip transforms
 *  
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class MirrorSceneModifier extends SceneModifier {
    
   /**
    * The width the scene is mirrored across: a point at x lands at width minus x.
    */
   private double width = 0.0;
    
   public MirrorSceneModifier() {

    }

    public void setWidth(double width) {
        this.width = width;
        return;
    }

    /**
     * Mirrors each top level node horizontally and un-mirrors its text and images so they are not drawn reversed.
     */
    @Override
    public void modifyScene(SceneTree scenetree) {
        if (scenetree == null)
            return;

        List<SceneNode> nodes = scenetree.getRoot().getChildren();
        for (SceneNode sceneNode : nodes) {
            applyTopLevelMirrorTransform(sceneNode);
            unMirrorItems(sceneNode);
        }      
        return;
    }
    
    private void applyTopLevelMirrorTransform(SceneNode sceneNode) {
        TransformInfoImpl transform = (TransformInfoImpl) sceneNode.getTransform();
        Affine aff = transform.getAffine();
        // With no affine yet, the node gets the plain mirror x' = width - x. For example, width
        // 500 sends x 0 to 500 and x 500 to 0.
        if (aff == null) { 
            double tx = width;
            tx = MathUtil.r3(tx).doubleValue();
            transform.setAffine(new Affine(-1.0, 0.0, tx, 0.0, 1.0, 0.0));
        } else {
          // An existing affine keeps its other terms, while m00 is negated and the x offset
          // becomes width minus the old offset. With width 500, m00 1 and m02 100, a local x of 10
          // went to 110 and now goes to -10 + 400 = 390, which is 500 - 110.
          double tx = width - aff.m02;
          tx = MathUtil.r3(tx).doubleValue();
          double m00 = -1.0 * aff.m00;

          // Flip the incoming affine matrix with a horizontal mirror matrix
          transform.setAffine(new Affine(m00, aff.m01, tx, aff.m10, aff.m11, aff.m12));
        }
        
    }

    private void unMirrorItems(SceneNode sceneNode) {
        SceneNodeType type = sceneNode.getType();
        Shape shape = (Shape) sceneNode.getShape();
        // A multi-line text node is handled as one block, so its children are not visited; every
        // other node passes the call on to each of its children.
        if (SceneNodeType.MULTI_TEXT_LINE != type) {
            List<SceneNode> children = sceneNode.getChildren();
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    unMirrorItems(((CompositeSceneNode)sceneNode).getChild(i));
                }
            }
        } else {
            TransformInfoImpl transform = (TransformInfoImpl) sceneNode.getTransform();
            // mirror the multi line
            transform.mirror();
            // translate the multi line
            double tx = 2 * (shape == null ? 0.0 : shape.getBounds().getX()) + (shape == null ? 0.0 : shape.getBounds().getWidth());
            tx = MathUtil.r3(tx).doubleValue();
            transform.translate(tx, 0);
        }

        if (shape != null) {
            // Text has its alignment reversed, its node transform mirrored again and its anchor
            // point's x negated.
            if (ShapeType.text == shape.getType()) {
                String aligment = shape.getTextInfo().getTextAlign();
                if (aligment != null) {
                    ((Text)shape.getTextInfo()).setAlign(Alignment.getReverseAlignment(aligment));
                }
                ((TransformInfoImpl)sceneNode.getTransform()).mirror();
                Text feature = (Text) shape;
                Point point = feature.getPoint();
                point.setX(-point.getX());
                feature.setPoint(point);
            } else if (shape.getImage() != null) {
                unmirrorImage(shape);
            }
        }
    }

    /**
     * Image fills get the same flip as multi-line text, using the fill's x and the image width.
     * For example, x 20 and width 60 give an offset of 100.
     */
    private void unmirrorImage(Shape shape) {
        ImageStyle style = shape.getImage();
        ImageFill fill = style.getImageFill();

        TransformInfoImpl transform = fill.getTransformInfo();
        transform.mirror();
        double tx = 2 * fill.getX() + style.getWidth();
        tx = MathUtil.r3(tx).doubleValue();
        transform.translate(tx, 0);
    }

}
