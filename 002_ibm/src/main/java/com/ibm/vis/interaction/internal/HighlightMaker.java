package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Path;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.util.SceneTreeUtil;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.HighlightRepresentation;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import com.ibm.vis.spec.internal.StrokeSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class HighlightMaker {

	private final HighlightRepresentation hiRep;
	private final StyleSpec hiStyle;
	private final SceneTree sceneTree;
	private final double expandWidth;

	private static final double BOUNDING_RECT_OPACITY = 0.4d;

	private static final double DEFAULT_STROKE_WIDTH = 2.0d;

	public HighlightMaker(HighlightRepresentation hr, SceneTree sceneTree) {
		hiRep = hr;
		final Object s = SpecUtil.createSpecObject(hiRep.getStyle(), "StyleSpec"); //$NON-NLS-1$
		hiStyle = (StyleSpec) s;
		this.sceneTree = sceneTree;
		final Double w = getStroke(hiStyle);
		// Half of the highlight stroke width plus one, so a box grown by this much on every side
		// keeps the whole stroke outside the original bounds; a width of 3 gives an expansion of
		// 2. With no stroke in the style nothing is expanded.
		this.expandWidth = w != null ? ((w + 1.0d) / 2.0d) : 0.0d;
	}

	/**
	 * Returns the highlight stroke width in units after conversion, with 2 as the default, or null
	 * when the style has no stroke at all.
	 */
	private static final Double getStroke(StyleSpec s) {
		Double w = null;
		if (s.stroke != null) {
			w = UnitConverter.convertLength(s.stroke.width, DEFAULT_STROKE_WIDTH, DEFAULT_STROKE_WIDTH);
		}
		return w;
	}

	/*
	 * Builds the highlight stroke from the node stroke and the highlight style. With bOverrideColor the outline color
	 * replaces the stroke color instead of being combined with it.
	 */
	public static Stroke makeHighlightStroke(Stroke st, StyleSpec hiStyle, boolean bOverrideColor) {
		// With no highlight stroke or outline in the style, the node stroke is returned as it is,
		// which may be null.
		Stroke retval = st;

		if ((hiStyle != null) && (hiStyle.stroke != null || hiStyle.outline != null)) {
			String canonicalStyle = null;
			ColorNew hiColor = null;
			Object shapeJoin = null;
			String shapeCap = null;
			double strokeWidth = DEFAULT_STROKE_WIDTH;;

			if (st != null) {
				strokeWidth = st.getWidth();
				hiColor = st.getColor();
				shapeJoin = st.getJoin();
				shapeCap = st.getCap();
				canonicalStyle = st.getDashing();
			} else {
				// stroke width and drawing color may be retrieved from the highlight node style
				hiColor = ColorUtil.getDefaultStrokeColor();
			}

			// Width, join, cap and dashing from the highlight style override the values of the
			// node stroke, and only where they are set.
			if (hiStyle.stroke != null) {
				StrokeSpec strokeSpec = hiStyle.stroke;
				Double hiWidth = getStroke(hiStyle);
				if (hiWidth != null) {
					strokeWidth = hiWidth;
				}
				// stroke color is determined by the outline color
				if (strokeSpec.join != null) {
					shapeJoin = strokeSpec.join;
				}
				if (strokeSpec.cap != null) {
					shapeCap = strokeSpec.cap;
				}
				if (strokeSpec.style != null) {
					canonicalStyle = strokeSpec.style;
				}
			}

			// Without bOverrideColor the outline color is combined with the node stroke color or
			// the default color; an outline that converts to no color leaves the stroke color
			// unchanged.
			if (hiStyle.outline != null) {
				ColorNew c = ColorUtil.toCanonicalColor(hiStyle.outline);
				if (c != null) {
					// just the outline color in highlights
					if (!bOverrideColor && (hiColor != null)) {
						c = ColorUtil.makeCombinedColor(c, hiColor);
					}
					hiColor = c;
				}
			}

			retval = new Stroke(strokeWidth, canonicalStyle, shapeJoin, shapeCap, hiColor);
		}
		return retval;
	}

	/**
	 * Returns null for a null node. Titles and legend entries are redirected to the node that
	 * actually carries the highlight; text gets a translucent box; other nodes get a styled clone
	 * or a group built from their children.
	 */
	public SceneNode makeHighlight(SceneNode n) {
		SceneNode retval = null;
		if (n != null) {
			final SceneNodeImpl nImpl = (SceneNodeImpl) n;
			SceneNodeType type = getType(nImpl);
			if (type != null) {
				SceneNodeImpl sniClone = nImpl;

				final String nId = nImpl.getId();
				/*
				 * A title counts both as an overall element and as a separate one.
				 */
				final boolean isCascadingTitleElement = SceneNodeType.TITLE == type;
				/*
				 * if it is not a title which is also an overall element or it is an averall element but not a title we
				 * have to determine if this is a "merged overall element" to find the overall element that is open for
				 * interaction
				 */
				if (!(isCascadingTitleElement) && (nId.indexOf("D") == 0)) { //$NON-NLS-1$
					// Only the direct parent is checked; when it is a title, the title's first
					// child takes the place of this node.
					SceneNodeImpl candidate = nImpl;
					SceneNodeType cType = null;

					boolean found = false;
					/*
					 * The parent may be the overall element title. Look for the actual one for this purpose.
					 */
					SceneNode parent = nImpl.getParent();
					if (parent != null) {
						candidate = (SceneNodeImpl) parent;
						cType = getType(candidate);
						found = (SceneNodeType.TITLE == cType);
					}
					if (found) {
						sniClone = (SceneNodeImpl) candidate.getChildren().get(0);
						type = getType(sniClone);
					}
				} // D*

				/*
				 * drill into the title if node is a title which is also an overall element to find the overall element
				 */
				if (isCascadingTitleElement) {
					// A title is never highlighted itself but through its first child, so a title
					// without children fails here.
					sniClone = (SceneNodeImpl) nImpl.getChildren().get(0);
					type = getType(sniClone);
				}

				// Climbs to the enclosing legend entry. If no ancestor is a legend entry, the node
				// itself is used.
				if (nId.indexOf("LE") > -1) { //$NON-NLS-1$
					while (SceneNodeType.LEGEND_ENTRY != type) {
						final SceneNode p = sniClone.getParent();
						if (p != null) {
							sniClone = (SceneNodeImpl) p;
							type = getType(sniClone);
						} else {
							sniClone = nImpl;
							break;
						}
					}
					retval = makeHighlightForLegendEntry(sniClone);
					// Only the node passed in gets transform and clip; a null result from the
					// legend entry path is left alone by the helpers.
					addTransformAndClip(sniClone, (SceneNodeImpl) retval);
				} else if (SceneNodeTypeUtil.isText(type)) {
					retval = makeHighlightForText(sniClone);
					addTransformAndClip(sniClone, (SceneNodeImpl) retval);
				} else {
					retval = makeNonTextHighlight(sniClone);
				}
			} else {
				retval = makeNonTextHighlight(nImpl);
			}
		}
		return retval;
	}

	/**
	 * A leaf with a shape is cloned and restyled; every other node turns into a group of its
	 * children's highlights, which is null when there are no children.
	 */
	private SceneNodeImpl makeNonTextHighlight(SceneNodeImpl nImpl) {
		SceneNodeImpl retval = null;
		if ((nImpl.getShape() != null) && (nImpl.getChildren().size() == 0)) {
			retval = makeHighlightForShape(nImpl);
			addTransformAndClip(nImpl, retval);
		} else {
			retval = makeCompositeHighlight(nImpl);
		}

		return retval;
	}

	/**
	 * add transform and clip of the original node to the highlight
	 */
	private static void addTransformAndClip(SceneNodeImpl origNode, SceneNodeImpl clonedNode) {
		addTransformsToHighlight(clonedNode, origNode);
		addClipToHighlight(clonedNode, origNode);
	}

	/**
	 * copies the transform of the item to the highlight
	 */
	private static void addTransformsToHighlight(SceneNodeImpl createdHighlight, SceneNodeImpl itemNode) {
		if (createdHighlight == null || itemNode == null) {
			return;
		}

		if (itemNode.getTransform() == null) {
			return;
		}

		// Only the affine is copied into a new transform, so the highlight does not share a
		// transform object with the item.
		TransformInfoImpl th = new TransformInfoImpl();
		th.setAffine(itemNode.getTransform().getAffine());
		createdHighlight.setTransform(th);

	}

	/**
	 * copies the clip bounds of the item or one of its ancestors to the highlight
	 */
	private static void addClipToHighlight(SceneNodeImpl createdHighlight, SceneNodeImpl itemNode) {
		if (createdHighlight == null || itemNode == null) {
			return;
		}

		String nodeID = itemNode.getId();
		// Only ids that start with G and contain E go further; every other id keeps the highlight
		// unclipped.
		if ((nodeID.indexOf('E') < 0) || nodeID.indexOf('G') != 0) { // shortcut to filter out non-elements
			return;
		}

		if (nodeID.indexOf("LE") > -1) { //$NON-NLS-1$
			return;
		}

		/*
		 * clip bounds can be at element or the at one of the ancestor levels
		 */
		addClipFromItemOrAncestor(createdHighlight, itemNode, null);

	}

	/**
	 * Walks up to the first ancestor that has clip bounds. Only the transform of the child just
	 * below that ancestor is applied to the clip, and no transforms higher up.
	 */
	private static void addClipFromItemOrAncestor(SceneNodeImpl createdHighlight, SceneNodeImpl itemNode,
			TransformInfo ti) {
		if (itemNode == null) {
			return;
		}

		Rect clipRect = itemNode.getClipBounds();
		if (clipRect == null) {
			// The child's transform is passed on so that a clip found on the parent can be mapped
			// with it.
			addClipFromItemOrAncestor(createdHighlight, itemNode.getParent(), itemNode.getTransform());
		} else {
			if (ti != null && ti.getAffine() != null) {
				clipRect = ti.getAffine().transformBoundingBox(clipRect);
			}
			createdHighlight.setClipBounds(clipRect);
		}
	}

	/**
	 * A node without a type counts as text when its shape is a multitext, textline or text shape;
	 * otherwise the result is null. The node must then have a shape.
	 */
	private static SceneNodeType getType(SceneNode n) {
		final SceneNodeType t = n.getType();
		if (t != null) {
			return t;
		}
		final Shape s = (Shape) n.getShape();

		final int shapeType = s.getType();
		if ((shapeType == ShapeType.text) || (shapeType == ShapeType.multitext) || (shapeType == ShapeType.textline)) {
			return SceneNodeType.TEXT;
		}

		return null;
	}

	private SceneNodeImpl makeHighlightForShape(SceneNodeImpl n) {
		SceneNodeImpl r = null;
		// The dummy shape only gathers the styling; the highlight itself keeps the cloned node's
		// own geometry.
		final Shape s = getDummyShape(n);
		prepareDummyShape(n, s, true);
		r = SceneNodeFactory.cloneNode(n);
		// The clone gets no id and no shape transform, so it does not collide with the original;
		// the node transform is set later by addTransformAndClip.
		r.setId(null);
		((Shape) r.getShape()).setTransform(null);
		applyHighlightToSceneNode(s, r);
		return r;
	}

	private static Shape getDummyShape(SceneNode n) {
		Shape s;
		final Rect bounds = n.getShape().getNodeBounds();
		if (bounds != null && ((Shape) n.getShape()).isFilled()) {
			s = ShapeFactory2.CreateRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		} else {
			// Unfilled shapes or shapes without bounds use a fixed small rectangle only to carry
			// the style, since its geometry is never used.
			s = ShapeFactory2.CreateRect(5, 5, 10, 10);
		}
		return s;
	}

	private static void applyHighlightToSceneNode(Shape dummyShape, SceneNode highlightNode) {
		Geom gg = null;
		if (dummyShape.getType() == ShapeType.path) {
			gg = dummyShape.getGlobalGradientGeometry();
		}
		final Fill fillToUse = dummyShape.getFill();
		final Stroke strokeToUse = dummyShape.getStroke();
		final RenderEffects e = dummyShape.getEffect();
		final ColorNew outlineColorToUse = dummyShape.getOutline();

		final Shape nodeShape = (Shape) highlightNode.getShape();

		// A highlight fill goes onto an unfilled shape only as the outline color, and keeps the
		// gradient of the highlight fill.
		if (fillToUse != null) {
			if (nodeShape.isFilled()) {
				nodeShape.setFill(fillToUse);
			} else if (outlineColorToUse != null) {
				/*
				 * the shape is filled with the outline of the normal shape
				 */
				final Fill f = Fill.createFill(outlineColorToUse, fillToUse.getGradient());
				nodeShape.setFill(f);

			}
		}
		if (gg != null) {
			nodeShape.setGlobalGradient(gg);
		}
		if (strokeToUse != null) {
			nodeShape.setStroke(strokeToUse);
		}
		if (e != null) {
			nodeShape.setEffect(e);
		}
		if (outlineColorToUse != null) {
			nodeShape.setOutline(outlineColorToUse);
		}

	}

	/**
	 * Copies fill, stroke and stroke color of the node into the dummy and then applies the
	 * highlight style on top, so the highlight style wins wherever it sets a value.
	 */
	private void prepareDummyShape(SceneNode n, Shape dummyShape, boolean applyDashStyle) {
		final Shape nodeShape = (Shape) n.getShape();

		ColorNew nodeColor = null;
		Fill nodeFill = null;
		Stroke nodeStroke = null;
		if (nodeShape != null) {
			final SceneNodeType nodeType = getType(n);

			nodeColor = null;
			nodeFill = nodeShape.getFill();
			/*
			 * drop fill for text elements
			 */
			if ((SceneNodeType.TEXT == nodeType) || (SceneNodeType.MULTI_TEXT == nodeType)) {
				nodeFill = null;
			}

			nodeStroke = nodeShape.getStroke();
			nodeColor = nodeStroke == null ? null : nodeStroke.getColor();

			if (nodeFill != null) {
				dummyShape.setFill(nodeFill);
			}
			if (nodeColor != null) {
				dummyShape.setOutline(nodeColor);
			}
			if (nodeStroke != null) {
				dummyShape.setStroke(nodeStroke);
			}
		}

		StyleSpec style = modifyForStrokeDashing(hiStyle, nodeStroke, applyDashStyle);
		StyleBuilder.modifyShapeStyle(dummyShape, style);
	}

	private StyleSpec modifyForStrokeDashing(StyleSpec style, Stroke nodeStroke, boolean applyDashStyle) {
		StyleSpec retval = style;

		// Makes a copy of the style so that the shared hiStyle stays unchanged, and forces the
		// node's dashing and width so that dashed lines keep their pattern.
		if (applyDashStyle && nodeStroke != null && nodeStroke.getDashing() != null) {
			retval = (StyleSpec) style.copy();
			final StrokeSpec ss = new StrokeSpec();
			ss.style = nodeStroke.getDashing();
			ss.width = nodeStroke.getWidth();
			retval.stroke = ss;
		}

		return retval;
	}

	private SceneNodeImpl makeHighlightForLegendEntry(SceneNodeImpl n) {
		SceneNodeImpl retval = null;

		final String id = n.getId();

		/*
		 * the swatch (SW) and the text (T) of a legend entry: fill a rectangle with the union of their bounds
		 */
		final Rect bounds = getBoundsForLegendEntry(n);
		if (bounds == null) {
			return null;
		}

		// Builds the id of the matching part: SW is swapped for T, or the first T for SW, so that
		// the swatch and its label are highlighted as one box.
		int index = id.indexOf("SW");//$NON-NLS-1$
		int index2 = id.indexOf("T");//$NON-NLS-1$
		String id2 = ""; //$NON-NLS-1$
		if (index > -1) {
			String subIdStr = id.substring(index + 2);
			id2 = id.substring(0, index) + "T" + subIdStr; //$NON-NLS-1$
		} else if (index2 > -1) {
			String subIdStr = id.substring(index2 + 1);
			id2 = id.substring(0, index2) + "SW" + subIdStr; //$NON-NLS-1$
		}

		if (id2.length() > 0) {
			final SceneNode sn2 = this.sceneTree.findNode(id2);
			if (sn2 != null) {
				// The partner bounds may be null when that node has no bounds.
				bounds.extendToRect(getBoundsForLegendEntry(sn2));
			}
		}

		final Shape s = ShapeFactory2.CreateRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
		expandBoundsForOutlineStroke(s);
		prepareDummyShape(n, s, false);
		retval = SceneNodeFactory.createShapeNode(s);
		applyHighlightToSceneNode(s, retval);
		final Fill flt = ((Shape) retval.getShape()).getFill();

		if ((flt != null) && (flt.getSolid() != null)) {
			// Keeps the fill color but forces the 0.4 opacity, so the box does not hide the entry.
			// Only a solid fill is changed here.
			final double[] rgba = flt.getSolid().getRGBA();

			((Shape) retval.getShape())
					.setFill(Fill.makeSolid(new ColorNew(rgba[0], rgba[1], rgba[2], BOUNDING_RECT_OPACITY)));
		}

		return retval;
	}

	private SceneNodeImpl makeCompositeHighlight(SceneNode node) {
		SceneNodeImpl retval = null;
		final List<SceneNode> children = node.getChildren();

		if ((null != children) && (0 != children.size())) {
			final CompositeSceneNode cn = SceneNodeFactory.createGroupNode(SceneNodeType.HIGHLIGHT);
			// The index is never incremented, so every child is inserted at position 0, which puts
			// the children in reverse order. A child may give a null highlight.
			int index = 0;
			for (final SceneNode sceneNode : children) {
				cn.addChildAt(index, makeHighlight(sceneNode));
			}
			retval = cn;
		}
		return retval;
	}

	private SceneNodeImpl makeHighlightForText(SceneNode node) {
		SceneNodeImpl retval = null;

		Shape dummyShape = getDummyShape(node);
		if (dummyShape == null) {
			//this should not occur
			return null;
		}
		expandBoundsForOutlineStroke(dummyShape);
		prepareDummyShape(node, dummyShape, false);
		retval = SceneNodeFactory.createShapeNode(dummyShape);
		// Carries over the shape key of the text node so that the box can be matched to the text.
		retval.getShape().setKey(node.getShape().getKey());
		applyHighlightToSceneNode(dummyShape, retval);
		final Fill f = ((Shape) retval.getShape()).getFill();
		if ((f != null) && (f.getSolid() != null)) {
			final double[] rgba = f.getSolid().getRGBA();
			((Shape) retval.getShape())
					.setFill(Fill.makeSolid(new ColorNew(rgba[0], rgba[1], rgba[2], BOUNDING_RECT_OPACITY)));
		}

		return retval;
	}

	/**
	 * Path coordinates are only shifted by the expansion, not grown. Other shapes grow by the
	 * expansion on every side; with a width of 3, a 10-wide box becomes 14 wide.
	 */
	private void expandBoundsForOutlineStroke(Shape dummyShape) {
		if (dummyShape.getType() == ShapeType.path) {
			if (expandWidth > 0.0d) {
				for (int i = 0; i < ((Path) dummyShape).getXArray().length; i++) {
					((Path) dummyShape).getXArray()[i] -= expandWidth;
					((Path) dummyShape).getYArray()[i] -= expandWidth;
				}
			}
		} else {
			if (expandWidth > 0.0d) {
				dummyShape.setX(dummyShape.getX() - expandWidth);
				dummyShape.setWidth(dummyShape.getWidth() + expandWidth * 2);
				dummyShape.setY(dummyShape.getY() - expandWidth);
				dummyShape.setHeight(dummyShape.getHeight() + expandWidth * 2);
			}
		}
	}

	public Rect getBoundsForLegendEntry(SceneNode n) {
		Rect r = null;
		List<SceneNode> children = n.getChildren();

		/*
		 * swatch and text is inside of legend entry
		 */
		if (children == null) {
			r = getBoundsForLegendEntryChild(n);
		} else {
			r = getBoundsForLegendChildren(children, children.size());
		}

		return r;
	}

	/**
	 * Returns union bounds of all legend children
	 */
	private Rect getBoundsForLegendChildren(List<SceneNode> children, int childrenCount) {
		Rect r = null;
		// The first child must have bounds, or the union fails on null; an empty list throws.
		r = getBoundsForLegendEntryChild(children.get(0));

		for (int i = 1; i < childrenCount; i++) {
			SceneNode child = children.get(i);
			final Rect bounds = getBoundsForLegendEntryChild(child);
			if (bounds == null) {
				continue;
			}
			final double minX = Math.min(r.getX(), bounds.getX());
			final double minY = Math.min(r.getY(), bounds.getY());
			final double maxX = Math.max(r.getX() + r.getWidth(), bounds.getX() + bounds.getWidth());
			final double maxY = Math.max(r.getY() + r.getHeight(), bounds.getY() + bounds.getHeight());
			r.setX(minX);
			r.setY(minY);
			r.setWidth(maxX - minX);
			r.setHeight(maxY - minY);
		}
		return r;
	}

	/**
	 * Returns the bounds of a legend entry child transformed by its own transform, or the union bounds of its
	 * children if it has no bounds
	 */
	private Rect getBoundsForLegendEntryChild(SceneNode sn) {
		// A child's own bounds win over those of its children; only a transform on the child
		// itself is applied.
		Rect b = SceneTreeUtil.getBounds(sn);
		if (b != null) {
			TransformInfo ti = sn.getTransform();
			if (ti != null) {
				return Shape.transformBounds(b, ti.getAffine());
			} else {
				return b;
			}
		}
		List<SceneNode> children = sn.getChildren();
		if (children == null) {
			return null;
		}
		return getBoundsForLegendChildren(children, children.size());
	}

}
