/*
 * Holds an image fill and a placement method built from an ImageSpec, and positions the fill on a
 * shape. setImagePosition does the work: when the image resource is loaded it resizes the fill to
 * the image's natural size and adapts it to the shape. When the resource is not loaded, it
 * registers for a load callback. repositionImage later re-runs that step on the stored shape and
 * invalidates its scene node. createFill returns the fill only once it is renderable, and the
 * static helpers apply positioning to shapes and their schema parts.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.image.FillMethod;
import com.ibm.vis.engine.internal.image.FitMethod;
import com.ibm.vis.engine.internal.image.IconMethod;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.image.ImageLoadState;
import com.ibm.vis.engine.internal.image.ImageMethod;
import com.ibm.vis.engine.internal.image.ImageResource;
import com.ibm.vis.engine.internal.image.StretchMethod;
import com.ibm.vis.engine.internal.image.TextureMethod;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.ShapeProperty;
import com.ibm.vis.spec.internal.ImageSpec;
import com.ibm.vis.spec.internal.ResourceSpec;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public final class ImageStyle implements ShapeProperty {

	private ImageFill imageFill;
	private ImageMethod method;
	/**
	 * True only after a positioning or createFill pass found the resource loaded. It gates
	 * createFill.
	 */
	private boolean isRenderableImage = false;
	/**
	 * The last non-null shape passed to setImagePosition. repositionImage relies on it.
	 */
	private Shape imageShape = null;
	
	/**
	 * With a null spec, imageFill and method stay null, so the instance methods that use them need
	 * a non-null spec. The starting bounds are the resource's own size at the origin.
	 */
	public ImageStyle (ImageSpec imageSpec) {
		if (imageSpec != null) {
			ImageResource imageResource = ImageResource.create((ResourceSpec) imageSpec.source);
			Rect bounds =  new Rect(0,0, imageResource.getWidth(), imageResource.getHeight());
			String hJustify = "middle";
			if (imageSpec.align != null)
				hJustify = imageSpec.align;
			String vJustify = "middle";
			if (imageSpec.valign != null)
				vJustify = imageSpec.valign;
			double alpha = 1.0;
			// Alpha is capped at 1 but has no lower bound. A value of 0 or less makes
			// setImagePosition skip rendering and createFill return null.
			if (imageSpec.alpha != null) {
				alpha = imageSpec.alpha.doubleValue();
				if (alpha > 1)
					alpha = 1;
			}
			if ("texture".equals(imageSpec.method)) {
				method = new TextureMethod (hJustify, vJustify);
				imageFill = ImageFill.createTexture(imageResource, bounds, alpha, true, 1, 1);
			} else if ("fill".equals(imageSpec.method)) {
				method = new FillMethod(hJustify, vJustify);
				imageFill = ImageFill.createFill(imageResource, bounds, alpha, true);
			} else if ("fit".equals(imageSpec.method)) {
				method = new FitMethod (hJustify, vJustify);
				imageFill = ImageFill.createFit(imageResource,  bounds, alpha, true) ;
			} else if ("stretch".equals(imageSpec.method)) {
				method = new StretchMethod (hJustify, vJustify);
				imageFill = ImageFill.createStretch(imageResource, bounds, alpha, true);
			} else { // default, "icon"
				method = new IconMethod(hJustify, vJustify);
				imageFill = ImageFill.createIcon(imageResource, bounds, alpha, true, null);
			}
		}
	}
	
	public double getWidth() {
		return imageFill.getWidth();
	}
	
	public double getHeight() {
		return imageFill.getHeight();
	}
	
	/**
	 * Returns false when the shape has no image. Otherwise it returns whether positioning produced
	 * a renderable fill.
	 */
	public static boolean addIconToBackground(Shape iconShape) {
		if (iconShape.getImage() != null)
			return iconShape.getImage().setImagePosition(iconShape);
		return false;
	}
	
	/**
	 * Schema parts are positioned first, then the shape's own image. The scene node is added
	 * whenever the shape has an image, even if the image is not yet loaded.
	 */
	public static boolean addImageShape(Shape imageShape, List<SceneNode> topLevel) {
		setSchemaImages(imageShape);
		if (imageShape.getImage() != null) {
			imageShape.getImage().setImagePosition(imageShape);
			topLevel.add(imageShape.createSceneNode());
			return true;
		}
		return false;
	}
	
	public void setImageInText() {
		imageFill.getImageResource().getNativeResource().setImageInText();
	}
	
	private static void setSchemaImages(Shape schema) {
		// A schema shape's parts may hold their own images; recursion covers nested schemas.
		if (ShapeType.schema == schema.getType())  {
			Schema schemaShape = (Schema)schema;
			if (schemaShape.getParts() != null)  {
				for (Shape part: schemaShape.getParts()) {
					if (part.getImage() != null)  {
						part.getImage().setImagePosition(part);
					}
					setSchemaImages(part);
				} 
			}
		}
	}

	/**
	 * Passing null keeps the previously stored shape. The flag is reset first, so the method
	 * returns false when alpha is 0 or less and when the resource is still loading.
	 */
	public boolean setImagePosition(Shape shape) {
		if (shape != null)
			imageShape = shape;
		isRenderableImage = false;

		if (imageFill.getAlpha() > 0) { // else don't render
			ImageResource imageResource = imageFill.getImageResource();
			if (imageResource.isLoaded()) { // else callback
				imageFill = imageFill.createResizedFill(imageResource.getWidth(), imageResource.getHeight());
				setPositionByShape(imageShape);
				isRenderableImage = true;
			} else {			
				// Only a native resource that handles callbacks gets this style registered. The
				// load failure is recorded in either case.
				if (imageResource.getNativeResource().handlesCallback())
					imageResource.getNativeResource().addImageStyle(this);
				ImageLoadState.fail();
				isRenderableImage = false;
			}
		}
		return isRenderableImage;
	}
	
	/**
	 * Needs an earlier setImagePosition call with a non-null shape, because the node is looked up
	 * by that shape's id.
	 */
	SceneNodeImpl repositionImage(SceneTree tree) {
		setImagePosition(null);
		SceneNodeImpl node = (SceneNodeImpl)tree.findNode(imageShape.getID());
		node.invalidateRenderInfo();
		return node;
	}

	/**
	 * For a schema, each direct part positions its own image, and this style's fill is left
	 * unchanged. Any other shape has the fill adapted by the placement method chosen in the
	 * constructor.
	 */
	private void setPositionByShape(Shape shape) {
		if (ShapeType.schema == shape.getType())  {
			Schema schemaShape = (Schema)shape;
			Shape[] parts = schemaShape.getParts();
			if (parts != null)  {
				int size = parts.length;
				for (int i = 0; i < size; i++) {
					if (parts[i].getImage() != null)  {
						parts[i].getImage().setImagePosition(parts[i]);
					}
				}
			}
		} else {
			imageFill = method.modifyFillForShape(imageFill, shape);
		}
	}
	

	// getter; uses lazy creation
	public ImageFill createFill() {
		// Re-checks loading and resizes to the resource size. Unlike setImagePosition, this path
		// does not adapt the fill to a shape.
		if (!isRenderableImage) {
			ImageResource imageResource = imageFill.getImageResource();
			isRenderableImage = imageResource.isLoaded();
			imageFill = imageFill.createResizedFill(imageResource.getWidth(), imageResource.getHeight());
		}		
		if (isRenderableImage && imageFill != null && imageFill.getAlpha() > 0)
			return imageFill;
		else
			return null;
	}

	public ImageFill getImageFill() {
		return imageFill;
	}
	
}
