/*
 * Lays out and draws one visualization title inside a content frame. The constructor substitutes
 * empty StyleSpec objects for missing text and background styles and builds a label producer
 * centred in both directions. getContentSizeInfo measures the text, adds default padding and
 * rotation, and stores the unpadded rotated size in the size field. createContent clips the label
 * to the frame bounds, shifts it with offsetRotatedTitle when alignment is not middle, assigns
 * scene-node ids built from the frame id and appends the title node. offsetRotatedTitle reads
 * size, which only getContentSizeInfo sets, so sizing must run before content creation for a title
 * aligned start or end.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.accessibility.AccessibilityValidation;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TitleSpec;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp\r\n\r\n")
class VisTitleFrame extends ContentFrame {

    /**
     * Used here only to check whether accessibility output is wanted.
     */
    private final VisContext context;
    private final StyleSpec textStyle;
    private final StyleSpec backgroundStyle;
    private final LabelProducer textProducer;
    /**
     * Prefix for title scene-node ids; with frame id 2 the root id is D2.
     */
    private final String TITLE_ID = "D";
    /**
     * Raw title content from the spec; null means no text, and both createContent and
     * getContentSizeInfo then skip all text work.
     */
    private final Object[] textArray;
    /**
     * Unpadded, rotated text size from the last getContentSizeInfo call that had text.
     */
    private Dim size;

    VisTitleFrame(Vis vis, TitleSpec title, int tIndex) {
        this.context = vis.getVisContext();
        // The frame id is the title index as a string, e.g. 0 for the first title.
        this.setId(tIndex + "");
        this.textArray = title.content;
        if (title.style != null) {
            this.textStyle = title.style;
        } else {
            this.textStyle = new StyleSpec();
        }
        if (title.backgroundStyle != null) {
            this.backgroundStyle = title.backgroundStyle;
        } else {
            this.backgroundStyle = new StyleSpec();
        }
        textProducer = LabelProducer.makeSimpleInside(vis, textStyle,
                "middle", "middle",
                backgroundStyle);
    }

    @Override
    public List<SceneNode> createContent() {
        // Starts from the base frame's nodes, so the title node is appended after them.
        List<SceneNode> resultList = super.createContent();

        if (!hasText())
            return resultList;

        // Clip rectangle in frame-local coordinates: origin 0,0 with the frame's width and height.
        Shape textClip = ShapeFactory2.CreateRect(0, 0, getBounds().getWidth(), getBounds().getHeight());

        Text text = textProducer.makeLabel(textArray, textClip);

        if (text != null) {
            // Move the origin to the underlying affine transformation so that the rotations works as expected
            if (!textProducer.align.equals("middle"))
            {
                offsetRotatedTitle(text, getAngle(textProducer.angle), textProducer.align, size);
            }

            text.setUsesBackgroundPlaque(true);
            // E.g. frame 1 gives root D1, text D1T1 and background D1T1LB0.
            String textFrameID = TITLE_ID + this.getId();
            text.setID(textFrameID);
            SceneNodeImpl rootNode = text.createSceneNode();
            rootNode.setType(SceneNodeType.TITLE);

            List<?> firstLevelChildren = rootNode.getChildren();
            // Ids follow the child count: two children are taken as background then text, one as
            // text only, other counts keep their ids; the root id is set only when children exist.
            if (firstLevelChildren.size() > 0) {
                rootNode.setId(textFrameID);
                if (firstLevelChildren.size() == 2) { //frame background and text
                    ((SceneNodeImpl) firstLevelChildren.get(0)).setId(textFrameID + "T" + this.getId() + "LB0");
                    ((SceneNodeImpl) firstLevelChildren.get(1)).setId(textFrameID + "T" + this.getId());
                } else if (firstLevelChildren.size() == 1) { //only text there
                    ((SceneNodeImpl) firstLevelChildren.get(0)).setId(textFrameID + "T" + this.getId());
                }
            }
            // textStyle is never null here, since the constructor substitutes an empty StyleSpec.
            if (context.getGenerateAccessibility() && textStyle != null) {
                AccessibilityValidation.addAccessibility(rootNode, textStyle.accessibility, false);
            }
            resultList.add(rootNode);
        }
        return resultList;
    }

    @Override
    public SizeInfo getContentSizeInfo(Double width, Double height) {
        SizeInfo info = super.getContentSizeInfo(width, height);

        // Font height is the unit for default padding: a font 16 high gives 4 on each side.
        double defaultCellSize = textProducer.font.getHeight();

        Size minimum = info.getMinimum();
        Size preferred = null;
        if (hasText()) {
            // Padding is filled in only when absent and is stored on the producer, so it persists
            // for later calls.
            if (textProducer.getPadding() == null) {
                textProducer.setPadding(new Insets(defaultCellSize / 4, defaultCellSize / 4,
                        defaultCellSize / 4, defaultCellSize / 4));//give default padding if it is null
            }
            // For the title and the labels only a text size product is calculated.
            TextContent textContent = textProducer.makeTextContent(textArray, -1);

            Dim dim;
            // Without a width the label is measured unconstrained; otherwise it is fitted into the
            // given width and height minus padding.
            if (width == null) {
                dim = textProducer.calculateLabelSize(textContent);
            } else {
                // A null height becomes Double.MAX_VALUE, so only the width constrains the size.
                double optionsHeight = (height != null) ? height : Double.MAX_VALUE;
                Rect ref = new Rect(0, 0, width, optionsHeight);
                Rect text = textProducer.getPadding().insetRect(ref);
                dim = textProducer.calculateConstrainedLabelSize(textContent, text.getExtent());
            }
            Affine rotation = getRotation();
            // A rotation replaces the size with the bounds of the rotated rectangle, e.g. at 90
            // degrees a 100 by 20 label becomes 20 by 100.
            if (rotation != null) {
                Rect itemExtent = Shape.transformBounds(Rect.makeRectFromDim(dim), rotation);
                dim = new Dim(itemExtent.getWidth(), itemExtent.getHeight());
            }

            size = dim;

            Dim paddedSize = expandByPadding(dim);

            // Padded size plus one each way, e.g. 100 by 20 text with padding 4 gives 109 by 29.
            minimum = Size.makeFixed(paddedSize.getWidth() + 1.0,
                                     paddedSize.getHeight() + 1.0);

        }
        // Without text the base minimum is kept; preferred is always Size.ZERO and maximum
        // Size.UNLIMITED, so only the minimum reflects the text.
        return new SizeInfo(minimum, Size.ZERO, Size.UNLIMITED);
    }

    private Dim expandByPadding(Dim dim) {
        // Needs padding already set, which getContentSizeInfo does before calling this.
        Rect itemExtent = Rect.makeRectFromDim(dim);
        return textProducer.getPadding().expandRect(itemExtent).getExtent();
    }

    private Affine getRotation() {
        double angle = getAngle(textProducer.angle);
        // Null for a zero angle lets callers skip the transform; the rotation is about the origin.
        if (angle == 0)
            return null;
        return Affine.makeRotation(angle, 0, 0);
    }

    /**
     * Returns the angle in radians
     */
    protected double getAngle(Object angle) {
        if (angle == null) {
            return 0;
        } else {
            // Numeric angles are degrees turned into radians, e.g. 90 gives PI/2; any other
            // non-null value falls back to an angle from the alignment.
            if (BasicFactory.isNumber(angle)) {
                return ((Number) angle).doubleValue() * Math.PI / 180;
            } else {
                return getTangentAngle(textProducer.align, textProducer.valign);
            }
        }
    }

    public double getTangentAngle(String align, String valign) {
        // Only align decides: start gives -PI/2, end PI/2, anything else 0; valign is not read.
        if ("start".equals(align)) {
            return -Math.PI / 2;
        } else if ("end".equals(align)) {
            return Math.PI / 2;
        } else {
            return 0;
        }
    }

    private boolean hasText() {
        return this.textArray != null;
    }

    /** Adjust the rotation difference relative to the anchor position
     *
     * @param text
     * @param angle
     * @param position
     * @param size
     */
    protected void offsetRotatedTitle(Text text, double angle, String position, Dim size) {
        double dx = 0;
        double dy = 0;

        // Both values pass through MathUtil.r before the range tests and the exact comparisons
        // with 1 and -1 below.
        double cos = MathUtil.r(Math.cos(angle));
        double sin = MathUtil.r(Math.sin(angle));

        double titleHeight = text.getHeight();
        double titleWidth = text.calculateTextWidth();

        // The quadrant picks the shift; with box height H 100, text height h 20 and 45 degrees
        // (cos about 0.707), dy = -(50 - 7.07) = -42.93 and dx = 7.07. Angles whose sin or cos is
        // exactly 0, 1 or -1 match no branch here.
        if (position.equals("start")) {
            if (sin > 0 && sin < 1) {
                if (cos > 0 && cos < 1) {
                    dy -= (size.getHeight() / 2 - cos * titleHeight / 2);
                    dx += sin * titleHeight / 2;
                }
                if (cos > -1 && cos < 0) {
                    dy -= (size.getHeight() / 2 - MathUtil.r(Math.sin(angle - Math.PI / 2)) * (titleHeight) / 2);
                    dx += (size.getWidth() - MathUtil.r(Math.cos(angle - Math.PI / 2)) * titleHeight / 2);
                }
            }
            if (sin > -1 && sin < 0) {
                if (cos > 0 && cos < 1) {
                    dy += (size.getHeight() / 2 - MathUtil.r(Math.sin(angle - 3 * Math.PI / 2)) * titleHeight / 2);
                    dx += MathUtil.r(Math.cos(angle - 3 * Math.PI / 2)) * titleHeight / 2;
                }
                if (cos > -1 && cos < 0) {
                    dy += (size.getHeight() / 2 - MathUtil.r(Math.sin(3 * Math.PI / 2 - angle)) * titleHeight / 2);
                    dx += (size.getWidth() - MathUtil.r(Math.cos(3 * Math.PI / 2 - angle)) * titleHeight / 2);
                }
            }
        }
        // Mirrors the start case with every sign flipped, so the same angle shifts the text the
        // other way.
        if (position.equals("end")) {
            if (sin > 0 && sin < 1) {
                if (cos > 0 && cos < 1) {
                    dy += (size.getHeight() / 2 - cos * titleHeight / 2);
                    dx -= sin * titleHeight / 2;
                }
                if (cos > -1 && cos < 0) {
                    dy += (size.getHeight() / 2 - MathUtil.r(Math.sin(angle - Math.PI / 2)) * titleHeight / 2);
                    dx -= (size.getWidth() - MathUtil.r(Math.cos(angle - Math.PI / 2)) * titleHeight / 2);
                }
            }
            if (sin > -1 && sin < 0) {
                if (cos > 0 && cos < 1) {
                    dy -= (size.getHeight() / 2 - MathUtil.r(Math.sin(angle - 3 * Math.PI / 2)) * titleHeight / 2);
                    dx -= MathUtil.r(Math.cos(angle - 3 * Math.PI / 2)) * titleHeight / 2;
                }
                if (cos > -1 && cos < 0) {
                    dy -= (size.getHeight() / 2 - MathUtil.r(Math.sin(3 * Math.PI / 2 - angle)) * titleHeight / 2);
                    dx -= (size.getWidth() - MathUtil.r(Math.cos(3 * Math.PI / 2 - angle)) * titleHeight / 2);
                }
            }
        }

        // Manage some edge cases
        if (sin == 1)
        {
            // At 90 degrees (sin 1) any alignment shifts left by half the text height.
            dx -= titleHeight / 2;
        }
        else if (cos == -1)
        {
            if (position.equals("end"))
            {
                // At 180 degrees (cos -1) the shift is the full text width, left for end and right
                // otherwise.
                dx -= titleWidth;
            }
            else
            {
                dx += titleWidth;
            }
        }
        else if (sin == -1)
        {
            if (position.equals("end"))
            {
                // At 270 degrees (sin -1) both half the height and half the width apply, negative
                // for end and positive otherwise.
                dx -= titleHeight / 2;
                dy -= titleWidth / 2;
            }
            else
            {
                dx += titleHeight / 2;
                dy += titleWidth / 2;
            }
        }

        // The transform changes only for a nonzero shift; at 0 degrees (cos 1, sin 0) no branch
        // applies and the text stays put.
        if (dx != 0 || dy != 0) {
            Affine translator = Affine.makeTransform(dx, dy);
            text.updateTransform(translator);
        }

    }
}
