/*
 * Animates each target node's transform from a shifted position back to its own transform. For
 * each node it takes the angle from the centre of a reference rectangle to the node's centre. It
 * then moves the node's affine 0.6 times the larger scene dimension along that angle. The
 * reference rectangle is the whole scene, or the inner bounds of an element's id prefix. Highlight
 * ids are first reduced by fromHighlightID.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.interaction.interpolation.InterpolatorFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2011,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class FlyInEffect extends Effect {

    public FlyInEffect(int duration, int target) {
        super(duration);
        setTarget(target);
    }

    @Override
    public void install(EffectBuilder buildResult) {
        super.install(buildResult);
        double dis = Math.max(sceneSize.getWidth(), sceneSize.getHeight());
        // Example: a 1000 by 600 scene gives an offset of 600.
        dis = dis * .6;
        Rect outerRect = new Rect(0, 0, sceneSize.getWidth(), sceneSize.getHeight());
        Rect innerRect;
        for (String id : targetIDs) {
            innerRect = null;
            String uid = fromHighlightID(id);
            if (uid != null) {
                int index = -1;
                // Only ids that identify an element use the prefix before the first "E" for
                // getInnerBounds; any other id uses the whole scene.
                if (SceneIdUtil.identifiesElement(uid)) {
                    index = uid.indexOf("E");
                }
                if (index < 0) {
                    innerRect = outerRect;
                } else {
                    innerRect = getInnerBounds(uid.substring(0, index));
                }

            }
            SceneNodeImpl p = (SceneNodeImpl) buildResult.sceneTree.findNode(id);
            // Nodes with neither render geometry nor text info are skipped below, after the angle
            // has been computed.
            double angle = calculateAngle(p, innerRect);
            if (p.getRenderInfo().getRenderGeom() == null && p.getShape().getTextInfo() == null)
                continue;
            TransformInfo info = p.getTransform();
            Affine af = info.getAffine();
            Affine af1;
            // Without an affine the offset alone becomes the transform; otherwise it is added to
            // the existing one. Angle 0 with an offset of 600 moves the node 600 units along x.
            if (af == null)
                af1 = Affine.makeTransform(dis * Math.cos(angle), dis * Math.sin(angle));
            else
                af1 = af.translate(dis * Math.cos(angle), dis * Math.sin(angle));
            TransformInfoImpl info1 = new TransformInfoImpl();
            info1.setAffine(af1);
            // Interpolates from the shifted transform info1 at 0.0 back to the node's original
            // info at 1.0.
            buildResult.addAnimatedTransform(p, InterpolatorFactory.getTransformInterpolator(this, 0.0, 1.0, info1, info));
        }
    }

    /**
     * Ids that are not highlight ids come back unchanged. Highlight ids return the text from the
     * first character code 0x47 up to STYLE_EXT, or null when either is absent.
     */
    private static String fromHighlightID(String uid) {
        if (!EffectBuilder.isHighlightID(uid))
            return uid;
        int index = uid.indexOf(0x47);
        int index1 = uid.indexOf(EffectBuilder.STYLE_EXT);
        if (index != -1 && index1 != -1)
            return uid.substring(index, index1);
        return null;
    }

    /**
     * Nodes without geometry or text get -π/2. Otherwise the centre comes from the geometry, or
     * from the physical bounds for text. The angle is measured from half the rectangle's width and
     * height, ignoring its x and y. Example: a 1000 by 600 rectangle and centre (800, 300) give
     * atan2(0, 300) = 0.
     */
    private static double calculateAngle(SceneNodeImpl p, Rect innerRect) {
        double angle;
        Point pt = null;
        Geom g = p.getRenderInfo().getRenderGeom();
        if (g == null && p.getShape().getTextInfo() == null)
            angle = -Math.PI * 0.5;
        else {
            if (g == null) {
                pt = p.getPhysicalBounds().getCenter();
            } else {
                pt = g.getCenter();
            }
            angle = Math.atan2(pt.getY() - innerRect.getHeight() / 2, pt.getX() - innerRect.getWidth() / 2);
        }
        return angle;
    }
}
