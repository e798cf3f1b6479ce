package com.ibm.vis.services;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneTreeUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.internal.renderer.Renderer;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.SizeSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;
import com.ibm.vis.ui.awt.AreaShape;
import com.ibm.vis.ui.awt.RaveMainType;
import com.ibm.vis.ui.awt.RaveSubType;
import com.ibm.vis.ui.awt.VisControl;
import com.ibm.vis.ui.awt.internal.ImageMap;
import com.ibm.vis.ui.awt.internal.render.AWTGraphicsRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;

/**
 * @deprecated
 * 
 */
@Deprecated
@Copyright(
"\r\n"
+ "\r\n"
+ "Licensed Materials - Property of IBM\r\n"
+ "\r\n"
+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
+ "\r\n"
+ "(C) Copyright IBM Corp. 2013,2014\r\n"
+ "\r\n"
+ "US Government Users Restricted Rights - Use, duplication or\r\n" 
+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
+ "\r\n" )

public class VisService {
        
	/**
	 * Must stay declared above the format constants below. Static initializers run in textual
	 * order, and createImageFormat adds to this list, so moving it lower would leave it null
	 * during those calls.
	 */
	final static private List<String> formats=new ArrayList<String>();
	
	/**
	 * Each call both returns its name and records it in formats. These five lower-case names are
	 * the only candidates getSupportedFormats can ever return.
	 */
	final static private String JPEG = createImageFormat("jpeg");
	final static private String JPG = createImageFormat("jpg");
	final static private String PNG = createImageFormat("png");
	final static private String GIF = createImageFormat("gif");
	final static private String BMP = createImageFormat("bmp");


	/**
	 * Stays null until the first getSupportedFormats call. It is then filled once and shared by
	 * every later caller.
	 */
	static private List<String> supportedFormats = null;
	
	private static Color DEFAULT_BACK_COLOR = Color.WHITE;
		
	/**
	 * Generates an annotated image given a spec an output stream and the size of the image.
	 * 
	 * @param spec the spec for which the image will be generated
	 * @param imageStream an output stream
	 * @param imageFormat a valid image format. See {@link #getSupportedFormats()}}
	 * @param imageSize the size of the image. If null, the default size will be computed for the image.
	 * @param colorBackGround the color background. Can be null
	 *
	 * @throws IOException when writing to the output stream
	 * @throws EngineException when the parameters cannot be validated.
	 * 
	 */
	@Deprecated
	public static void generateImage(VisJSONSpec spec, OutputStream imageStream, String imageFormat, Dim imageSize, Color colorBackGround) throws IOException {
		// Passing a null control makes the callee create its own Vis and dispose it afterwards.
		generateImage(spec, imageStream, imageFormat, imageSize, colorBackGround, null);
	}

	/**
	 * Generates an annotated image given a spec an output stream and the size of the image.
	 * 
	 * @param spec the spec for which the image will be generated
	 * @param imageStream an output stream
	 * @param the imageFormat a valid image format. See {@link #getSupportedFormats()}}
	 * @param imageSize the size of the image. If null, the default size will be computed for the image.
	 * @param colorBackGround the color background. Can be null
	 * @param control the control on which the visualization is to be generated.
	 *
	 * @throws IOException when writing to the output stream
	 * @throws EngineException when the parameters cannot be validated.
	 * 
	 */
	public static void generateImage(VisJSONSpec spec, OutputStream imageStream, String imageFormat, Dim imageSize, Color colorBackGround, VisControl control) throws IOException {
		// Throws EngineException before any Vis is created, so a rejected call allocates nothing.
		validateInputs(spec,imageStream,imageFormat,"Error in VisService.generateImage(VisJSONSpec, OutputStream, ImageFormat, ImageSize, Color, VisControl) api");

		// Records whether this method owns the Vis. Only a Vis created here is disposed; one taken
		// from a control belongs to that control and stays alive.
		boolean newVis = false;
		Vis vis;

		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		// A non-null imageSize is written into spec.size, so the caller's spec keeps that size
		// after this call returns.
		SceneTree sceneTree = createSceneTree(spec,imageSize, vis);
		// The image is sized from the scene tree's scaled size, not from imageSize directly.
		generateImageFromSceneTree(imageStream, imageFormat, colorBackGround, sceneTree);

		if (newVis == true)
			vis.dispose();
	}
	
	/**
	 * Generates an image given a spec an output stream and a size for the image.
	 * The image size is defined by the size spec supplied in the viz summary of the spec.
	 * 
	 * @param spec the spec
	 * @param imageStream an output stream
	 * @param imageFormat a valid image format. See {@link #getSupportedFormats()}}
	 * @param colorBackGround the color background. Can be null
	 * 
	 * @throws IOException when writing to the output stream
	 * @throws EngineException when the parameters cannot be validated.
	 * 
	 */
	@Deprecated
	public static void generateImage(VisJSONSpec spec, OutputStream imageStream, String imageFormat, Color colorBackGround) throws IOException {
		generateImage(spec, imageStream, imageFormat,colorBackGround,null);
	}


	/**
	 * Generates an image given a spec an output stream and a size for the image.
	 * The image size is defined by the size spec supplied in the viz summary of the spec.
	 * 
	 * @param spec the spec
	 * @param imageStream an output stream
	 * @param the imageFormat a valid image format. See {@link #getSupportedFormats()}}
	 * @param colorBackGround the color background. Can be null
	 * @param control the control on which the visualization is to be generated.
	 * 
	 * @throws IOException when writing to the output stream
	 * @throws EngineException when the parameters cannot be validated.
	 * 
	 */
	public static void generateImage(VisJSONSpec spec, OutputStream imageStream, String imageFormat, Color colorBackGround,VisControl control) throws IOException {
		// The callee runs the same checks again, so a bad input fails here with this method's
		// message.
		validateInputs(spec,imageStream,imageFormat,"Error in VisService.generateImage(VisJSONSpec, OutputStream, ImageFormat, Color, VisControl) api");
		// A null size means the spec's own size spec, or the default size, decides the image size.
		generateImage(spec, imageStream, imageFormat, null, colorBackGround,control);
	}

	/**
	 * Generates an image given a spec an output stream and a zoom factor that determines the output size of the image.
	 * In this case the zoom factor is meant to be applied to whatever the size is defined in the spec.
	 * If the size spec is not defined, the zoom applies to the default size.
	 * 
	 * @param spec the spec
	 * @param imageStream an output stream
	 * @param the imageFormat a valid image format. See {@link #getSupportedFormats()}}
	 * @param imageZoom the zoom factor to be applied. It must be greater than 0.
	 * @param colorBackGround the color background. Can be null.
	 * 
	 * @throws IOException when writing to the output stream
	 * @throws EngineException when the parameters cannot be validated.
	 * 
	 */
	@Deprecated
	public static void generateImage(VisJSONSpec spec, OutputStream imageStream, String imageFormat, double imageZoom, Color colorBackGround) throws IOException {
		generateImage(spec, imageStream, imageFormat, imageZoom, colorBackGround,null);
	}
	
	/**
	 * Generates an image given a spec an output stream and a zoom factor that determines the output size of the image.
	 * In this case the zoom factor is meant to be applied to whatever the size is defined in the spec.
	 * If the size spec is not defined, the zoom applies to the default size.
	 * 
	 * @param spec the spec
	 * @param imageStream an output stream
	 * @param the imageFormat a valid image format. See {@link #getSupportedFormats()}}
	 * @param imageZoom the zoom factor to be applied. It must be greater than 0.
	 * @param colorBackGround the color background. Can be null.
	 * @param control the control on which the visualization is to be generated.
	 * 
	 * @throws IOException when writing to the output stream
	 * @throws EngineException when the parameters cannot be validated.
	 * 
	 */
	public static void generateImage(VisJSONSpec spec, OutputStream imageStream, String imageFormat, double imageZoom, Color colorBackGround,VisControl control) throws IOException {
		validateInputs(spec,imageStream,imageFormat,"Error in VisService.generateImage(VisJSONSpec, OutputStream, ImageFormat, zoom, Color, VisControl) api");

		boolean newVis = false;
		Vis vis;

		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		// Built with a null size so the spec is left untouched and the zoom is applied afterwards.
		SceneTree sceneTree = createSceneTree(spec,null, vis);
		// Scaling happens after the tree is built and before the buffer is created, because the
		// buffer takes its dimensions from the scaled size.
		SceneTreeUtil.scaleBy(sceneTree,imageZoom);
		generateImageFromSceneTree(imageStream, imageFormat, colorBackGround, sceneTree);

		if (newVis == true)
			vis.dispose();


	}

	/**
	 * Creates an image 
	 * @param spec the spec.
	 * @param the format of the image. Cannot be null. For possible values see {@link #getSupportedFormats()}}
	 * @param the size of the image. If null, the default size will be computed for the image.
	 * @param imageBackgroundColor the background color transparent pixels are converted to.
	 * 
	 * @return the image
	 * 
	 * @throws EngineException when the spec is null, when the image format is null or unsupported.
	 */
	@Deprecated
	public static RenderedImage getImage(VisJSONSpec spec, String imageFormat, Dim imageSize, Color imageBackgroundColor) {
		return getImage(spec,imageFormat,imageSize,imageBackgroundColor,null);
	}

	/**
	 * Creates an image 
	 * @param spec the spec.
	 * @param the format of the image. Cannot be null. For possible values see {@link #getSupportedFormats()}}
	 * @param the size of the image. If null, the default size will be computed for the image.
	 * @param imageBackgroundColor the background color transparent pixels are converted to.
	 * @param control the control on which the visualization is to be generated.
	 *
	 * @return the image
	 * 
	 * @throws EngineException when the spec is null, when the image format is null or unsupported.
	 */
	public static RenderedImage getImage(VisJSONSpec spec, String imageFormat, Dim imageSize, Color imageBackgroundColor, VisControl control) {
		// Unlike generateImage, there is no stream to check here; only the spec and the format are
		// validated.
		validateInputs(spec,imageFormat,"Error in VisService.getImage(VisJSONSpec, imageFormat, imageSize, Color, VisControl) api");

		boolean newVis = false;
		Vis vis;
		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		SceneTree sceneTree = createSceneTree(spec,imageSize, vis);
		// For an opaque format, or a PNG with a background color, this returns an RGB image rather
		// than the ABGR one first allocated.
		BufferedImage image = createBufferedImage(imageFormat,imageBackgroundColor,sceneTree);
		drawScene(sceneTree, image);

		if (newVis == true) {			
			vis.dispose();
		}
		
		// The returned image remains usable after the Vis is disposed, since it is a plain pixel
		// buffer.
		return image;
	}
	
	/**
	 * Creates an image 
	 * @param spec the spec.
	 * @param the format of the image. Cannot be null. For possible values see {@link #getSupportedFormats()}}
	 * @param imageBackgroundColor the background color transparent pixels are converted to.
	 * 
	 * @return the image
	 * 
	 * @throws EngineException when the spec is null, when the image format is null or unsupported.
	 */
	@Deprecated
	public static RenderedImage getImage(VisJSONSpec spec, String imageFormat, Color imageBackgroundColor) {
		// The cast picks the Dim overload over the double-zoom one, because a bare null would be
		// ambiguous.
		return getImage(spec,imageFormat,(Dim)null,imageBackgroundColor,null);
	}

	/**
	 * Creates an image 
	 * @param spec the spec.
	 * @param the format of the image. Cannot be null. For possible values see {@link #getSupportedFormats()}}
	 * @param imageBackgroundColor the background color transparent pixels are converted to.
	 * @param control the control on which the visualization is to be generated.
	 *
	 * @return the image
	 * 
	 * @throws EngineException when the spec is null, when the image format is null or unsupported.
	 */
	public static RenderedImage getImage(VisJSONSpec spec, String imageFormat, Color imageBackgroundColor, VisControl control) {
		validateInputs(spec,imageFormat,"Error in VisService.getImage(VisJSONSpec, imageFormat, Color, VisControl) api");

		// A null size here selects the Dim overload, because the literal cannot become a double.
		return getImage(spec,imageFormat,null,imageBackgroundColor,control);
	}
	
	/**
	 * Creates an image 
	 * @param spec the spec.
	 * @param the format of the image. Cannot be null. For possible values see {@link #getSupportedFormats()}}
	 * @param the zoom factor to be applied to the size defined in the spec.
	 * @param imageBackgroundColor the background color transparent pixels are converted to.
	 * 
	 * @return the image
	 * 
	 * @throws EngineException when the spec is null, when the image format is null or unsupported.
	 */
	@Deprecated
	public static RenderedImage getImage(VisJSONSpec spec, String imageFormat, double imageZoom, Color imageBackgroundColor) {
		return getImage(spec,imageFormat,imageZoom,imageBackgroundColor,null);
	}

	/**
	 * Creates an image 
	 * @param spec the spec.
	 * @param the format of the image. Cannot be null. For possible values see {@link #getSupportedFormats()}}
	 * @param the zoom factor to be applied to the size defined in the spec.
	 * @param imageBackgroundColor the background color transparent pixels are converted to.
	 * @param control the control on which the visualization is to be generated.
	 * 
	 * @return the image
	 * 
	 * @throws EngineException when the spec is null, when the image format is null or unsupported.
	 */
	public static RenderedImage getImage(VisJSONSpec spec, String imageFormat, double imageZoom, Color imageBackgroundColor, VisControl control) {
		validateInputs(spec,imageFormat,"Error in VisService.getImage(VisJSONSpec, imageFormat, zoom, Color, VisControl) api");

		boolean newVis = false;
		Vis vis;
		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		SceneTree sceneTree = createSceneTree(spec,null, vis);
		// The zoom multiplies whatever size the spec defines, or the default size when it defines
		// none.
		SceneTreeUtil.scaleBy(sceneTree, imageZoom);

		BufferedImage image = createBufferedImage(imageFormat, imageBackgroundColor, sceneTree);
		drawScene(sceneTree, image);


		if (newVis == true) 
			vis.dispose();

		
		return image;
	}
	
	/**
	 * Returns whether an image format is supported
	 * @param imageFormat the image format
	 * @return
	 */
	public static boolean isImageFormatSupported(String imageFormat) {
		// A null format counts as unsupported instead of throwing.
		if (imageFormat == null)
			return false;
		
		// The check ignores case: "PNG" and "png" both match, because the cached list holds only
		// lower-case names.
		return getSupportedFormats().contains(imageFormat.toLowerCase());
	}

	/**
	 * Returns the list of supported image formats.
	 * 
	 * @return a list of formats exposed as strings
	 * 
	 */
	public final static List<String> getSupportedFormats() {
		// Built lazily on first use
		if (supportedFormats == null)
			supportedFormats = buildSupportedFormats();
		
		// The list is shared. Changing it from outside changes what every later call accepts.
		return supportedFormats;
	}

	/**
	 * @deprecated
	 * 
	 * @param gdef
	 * @param stream
	 * @param imageZoom
	 * @param imageBackgroundColor
	 * @throws IOException
	 */
	@Deprecated
	public static void createPDF(VisJSONSpec gdef, ByteArrayOutputStream stream, double imageZoom, Color imageBackgroundColor) throws IOException {
		createPDF(gdef, stream, imageZoom, imageBackgroundColor,null);
	}

	/**
	 * @param spec
	 * @param stream
	 * @param imageZoom
	 * @param imageBackgroundColor
	 * @param control
	 * @throws IOException
	 */
	public static void createPDF(VisJSONSpec spec, ByteArrayOutputStream stream, double imageZoom, Color imageBackgroundColor, VisControl control) throws IOException {
		// "png" is passed only to satisfy the format check; the PDF always embeds a PNG-style
		// image regardless of caller input.
		validateInputs(spec,stream,"png", "Error in VisService.createPDF(VisJSONSpec, OutputStream, zoom, Color, VisControl) api");

		// The cast holds because getImage always returns the BufferedImage it built.
		BufferedImage image = (BufferedImage) getImage(spec,"png",imageZoom,imageBackgroundColor,control);
		internalCreatePDF(image, stream);
	}

	/**
	 * @deprecated
	 * 
	 * @param gdef
	 * @param stream
	 * @param imageSize
	 * @param colorBackGround
	 * @throws IOException
	 */
	@Deprecated
	public static void createPDF(VisJSONSpec gdef, ByteArrayOutputStream stream, Dim imageSize, Color colorBackGround) throws IOException {
		createPDF(gdef, stream, imageSize, colorBackGround,null);
	}

	/**
	 * @param spec
	 * @param stream
	 * @param imageSize
	 * @param colorBackGround
	 * @param control
	 * @throws IOException
	 */
	public static void createPDF(VisJSONSpec spec, ByteArrayOutputStream stream, Dim imageSize, Color colorBackGround, VisControl control) throws IOException {
		// Only the spec and the stream can fail this check, since the format is fixed.
		validateInputs(spec,stream,"png","Error in VisService.createPDF(VisJSONSpec, ByteArrayOutputStream, ImageSize, Color, VisControl) api");

		BufferedImage image = (BufferedImage) getImage(spec,"png",imageSize,colorBackGround,control);
		internalCreatePDF(image, stream);
	}

	/**
	 * @deprecated
	 * 
	 * @param gdef
	 * @param stream
	 * @param colorBackGround
	 * @throws IOException
	 */
	@Deprecated
	public static void createPDF(VisJSONSpec gdef, ByteArrayOutputStream stream, Color colorBackGround) throws IOException {
		createPDF(gdef, stream, colorBackGround,null);
	}

	/**
	 * @param spec
	 * @param stream
	 * @param colorBackGround
	 * @param control
	 * @throws IOException
	 */
	public static void createPDF(VisJSONSpec spec, ByteArrayOutputStream stream, Color colorBackGround, VisControl control) throws IOException{
		validateInputs(spec,stream,"png","Error in VisService.createPDF(VisJSONSpec, ByteArrayOutputStream, Color, VisControl) api");

		// The cast selects the size overload; null means the spec or default size is used.
		BufferedImage image = (BufferedImage) getImage(spec,"png",(Dim)null,colorBackGround,control);
		internalCreatePDF(image, stream);
	}
	
	/**
	 * @deprecated
	 * 
	 * @param spec
	 * @param imageStream
	 * @param imageFormat
	 * @param imageSize
	 * @param imageBackgroundColor
	 * @param mainTypes
	 * @param subTypes
	 * @return
	 * @throws IOException
	 */
	@Deprecated
	public static List<AreaShape> generateImageWithImageMap(VisJSONSpec spec, OutputStream imageStream, String imageFormat, Dim imageSize, Color imageBackgroundColor,
			RaveMainType[] mainTypes, RaveSubType[] subTypes) throws IOException{
		return generateImageWithImageMap(spec, imageStream, imageFormat,imageSize, imageBackgroundColor, mainTypes, subTypes,null);
	}

	/**
	 * @param spec
	 * @param imageStream
	 * @param imageFormat
	 * @param imageSize
	 * @param imageBackgroundColor
	 * @param mainTypes
	 * @param subTypes
	 * @param control
	 * @return
	 * @throws IOException
	 */
	public static List<AreaShape> generateImageWithImageMap(VisJSONSpec spec, OutputStream imageStream, String imageFormat, Dim imageSize, Color imageBackgroundColor,
			RaveMainType[] mainTypes, RaveSubType[] subTypes, VisControl control) throws IOException {
		// Validation happens before a Vis is created, so an invalid call leaves nothing to
		// dispose.
		validateInputs(spec,imageStream,imageFormat, "Error in VisService.generateImageWithImageMap(VisJSONSpec,OutputStream,ImageFormat,ImageSize, backgroundColor, RaveMainType[], RaveSubType[], VisControl) api");

		boolean newVis = false;
		Vis vis;
		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		SceneTree sceneTree = createSceneTree(spec,imageSize, vis);
		// The image is written first, and the image map is then computed from the same scene tree.
		// The areas therefore match the pixels that were written.
		generateImageFromSceneTree(imageStream,imageFormat,imageBackgroundColor,sceneTree);

		// This must run before vis.dispose, because ImageMap takes the Vis.
		List<AreaShape> areas = getImageMapParameters(mainTypes, subTypes, sceneTree, vis);

		if (newVis){
			vis.dispose();
		}

		return areas;
	}
	
	/**
	 * @param spec
	 * @param imageStream
	 * @param imageFormat
	 * @param imageZoom
	 * @param imageBackgroundColor
	 * @param mainTypes
	 * @param subTypes
	 * @return
	 * @throws IOException
	 */
	@Deprecated
	public static List<AreaShape> generateImageWithImageMap(VisJSONSpec spec, OutputStream imageStream, String imageFormat, double imageZoom, Color imageBackgroundColor,
			RaveMainType[] mainTypes,RaveSubType[] subTypes) throws IOException{
		return generateImageWithImageMap(spec,imageStream,imageFormat,imageZoom,imageBackgroundColor,mainTypes,subTypes,null);
	}

	/**
	 * @param spec
	 * @param imageStream
	 * @param imageFormat
	 * @param imageZoom
	 * @param imageBackgroundColor
	 * @param mainTypes
	 * @param subTypes
	 * @param control
	 * @return
	 * @throws IOException
	 */
	public static List<AreaShape> generateImageWithImageMap(VisJSONSpec spec, OutputStream imageStream, String imageFormat, double imageZoom, Color imageBackgroundColor,
			RaveMainType[] mainTypes, RaveSubType[] subTypes, VisControl control) throws IOException{
		validateInputs(spec,imageStream,imageFormat, "Error in VisService.generateImageWithImageMap(VisJSONSpec,OutputStream,ImageFormat,Zoom, backgroundColor, RaveMainType[], RaveSubType[], VisControl) api");

		boolean newVis = false;
		Vis vis;
		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		SceneTree sceneTree = createSceneTree(spec,null, vis);
		// The scaled tree is used for both the image and the areas, so the area coordinates follow
		// the zoom.
		SceneTreeUtil.scaleBy(sceneTree, imageZoom);
		generateImageFromSceneTree(imageStream,imageFormat,imageBackgroundColor,sceneTree);
		List<AreaShape> areas = getImageMapParameters(mainTypes, subTypes, sceneTree, vis);

		if (newVis){
			vis.dispose();
		}

		return areas;
	}


	/**
	 * @deprecated
	 * 
	 * @param spec
	 * @param imageFormat
	 * @param imageSize
	 * @param imageBackgroundColor
	 * @param shapes
	 * @param mainTypes
	 * @param subTypes
	 * @return
	 */
	@Deprecated
	public static RenderedImage getImageWithImageMap(VisJSONSpec spec, String imageFormat, Dim imageSize, Color imageBackgroundColor, List<AreaShape> shapes,
			RaveMainType[] mainTypes, RaveSubType[] subTypes) {
		return getImageWithImageMap(spec, imageFormat, imageSize, imageBackgroundColor, shapes, mainTypes, subTypes,null);
	}

	/**
	 * @param spec
	 * @param imageFormat
	 * @param imageSize
	 * @param imageBackgroundColor
	 * @param shapes
	 * @param mainTypes
	 * @param subTypes
	 * @param control
	 * @return
	 */
	public static RenderedImage getImageWithImageMap(VisJSONSpec spec, String imageFormat, Dim imageSize, Color imageBackgroundColor, List<AreaShape> shapes,
			RaveMainType[] mainTypes, RaveSubType[] subTypes, VisControl control) {
		// The error text names getImage although this is getImageWithImageMap.
		validateInputs(spec,imageFormat, "Error in VisService.getImage(VisJSONSpec, imageFormat, imageSize, Color,List<AreaShape>, RaveMainType[], RaveSubType[], VisControl) api");

		boolean newVis = false;
		Vis vis;

		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		SceneTree sceneTree = createSceneTree(spec,imageSize, vis);

		BufferedImage image = createBufferedImage(imageFormat, imageBackgroundColor,sceneTree);
		drawScene(sceneTree, image);

		// A null list skips image-map creation entirely. Otherwise the shapes are appended, and
		// existing entries in the list are kept.
		if (shapes != null) {
			List<AreaShape> areaShapes = getImageMapParameters(mainTypes, subTypes, sceneTree, vis);
			shapes.addAll(areaShapes);
		}

		if (newVis) 
			vis.dispose();


		return image;
	}
	
	/**
	 * @deprecated
	 * 
	 * @param spec
	 * @param imageFormat
	 * @param imageZoom
	 * @param imageBackgroundColor
	 * @param shapes
	 * @param mainTypes
	 * @param subTypes
	 * @return
	 */
	@Deprecated
	public static RenderedImage getImageWithImageMap(VisJSONSpec spec, String imageFormat, double imageZoom, Color imageBackgroundColor, List<AreaShape> shapes,
			RaveMainType[] mainTypes, RaveSubType[] subTypes) {

		return getImageWithImageMap(spec,imageFormat,imageZoom,imageBackgroundColor,shapes,mainTypes,subTypes,null);

	}

	/**
	 * @param spec
	 * @param imageFormat
	 * @param imageZoom
	 * @param imageBackgroundColor
	 * @param shapes
	 * @param mainTypes
	 * @param subTypes
	 * @param control
	 * @return
	 */
	public static RenderedImage getImageWithImageMap(VisJSONSpec spec, String imageFormat, double imageZoom, Color imageBackgroundColor, List<AreaShape> shapes,
			RaveMainType[] mainTypes, RaveSubType[] subTypes, VisControl control) {
		validateInputs(spec,imageFormat,"Error in VisService.getImageWithImageMap(VisJSONSpec, imageFormat, zoom, Color, List<AreaShape>, RaveMainType[], RaveSubType[], VisControl) api");

		boolean newVis = false;
		Vis vis;
		if (control == null) {
			vis = new Vis("VisService");
			newVis = true;
		} else {
			vis = control.getVis();
		}

		SceneTree sceneTree = createSceneTree(spec,null, vis);
		SceneTreeUtil.scaleBy(sceneTree, imageZoom);
		BufferedImage image = createBufferedImage(imageFormat,imageBackgroundColor,sceneTree);
		drawScene(sceneTree, image);

		// Same rule as the size variant: the shapes are computed only when there is a list to
		// receive them, and they are added rather than replacing its contents.
		if (shapes != null) {
			List<AreaShape> areaShapes = getImageMapParameters(mainTypes, subTypes, sceneTree, vis);
			shapes.addAll(areaShapes);
		}

		if (newVis) 
			vis.dispose();


		return image;

	}
	
	private static void generateImageFromSceneTree(OutputStream imageStream, String imageFormat, Color imageBackgroundColor, SceneTree sceneTree) throws IOException {
		// The background is filled before the scene is drawn, so the color only shows where the
		// scene leaves pixels empty.
		BufferedImage image = createBufferedImage(imageFormat,imageBackgroundColor,sceneTree);
		drawScene(sceneTree, image);
		// The format was already checked against ImageIO's writer names, so a matching writer
		// exists for this lower-cased name.
		ImageIO.write(image, imageFormat.toLowerCase(), imageStream);
	}

	private static void validateInputs(VisJSONSpec spec, OutputStream imageStream,
			String imageFormat, String errorMessage) throws EngineException {
		// The stream is checked before the spec and the format, so a call that has several bad
		// arguments reports the stream first.
		if (imageStream == null) {
			throw new EngineException("Invalid argument : imageStream cannot be null",ErrorCode.ENGINE_ILLEGAL_ARGUMENT,errorMessage);
		}
		
		validateInputs(spec,imageFormat,errorMessage);
	}
	
	private static void validateInputs(VisJSONSpec spec,String imageFormat,String errorMessage) throws EngineException {
		if (spec == null) {
			throw new EngineException("Invalid argument : spec cannot be null",ErrorCode.ENGINE_ILLEGAL_ARGUMENT,errorMessage);
		}
		
		if (imageFormat == null) {
			throw new EngineException("Invalid argument : imageFormat cannot be null",ErrorCode.ENGINE_ILLEGAL_ARGUMENT,errorMessage);
		} else if (!isImageFormatSupported(imageFormat)) {
			// A format can be well formed yet rejected when this JVM's ImageIO has no writer for
			// it.
			throw new EngineException("Invalid argument : imageFormat not supported. It cannot be '"+imageFormat+"'",ErrorCode.ENGINE_ILLEGAL_ARGUMENT,errorMessage);
		}

	}

	/**
	 * Only called from the static field initializers above. The list is filled once, during class
	 * initialization.
	 */
	private static String createImageFormat(String imageFormat) {
		// Assuming we are on static initialization. Not thread safe.
		formats.add(imageFormat);
		return imageFormat;
	}
	
	private static List<String> buildSupportedFormats() {
		List<String> supportedFormats = new ArrayList<String>();
		// Supported formats are the intersection of ImageIO's writer names and the five names
		// above. Upper-case writer names such as "JPG" never match, because formats holds lower
		// case only.
		String[] formats2 = ImageIO.getWriterFormatNames();
		
		for(int i=0;i<formats2.length;i++) {
			// A name this JVM cannot write is dropped, so the result can hold fewer than five
			// entries.
			if (formats.contains(formats2[i]))
				supportedFormats.add(formats2[i]);
		}

		return supportedFormats;
	}

	/**
	 * The renderer is disposed before the Graphics2D it wraps, and the nested finally blocks
	 * release both even when rendering throws.
	 */
	private static void drawScene(SceneTree tree,BufferedImage image) {
		Graphics2D graphics = image.createGraphics();
		AWTGraphicsRenderer render = new AWTGraphicsRenderer(graphics, image.getWidth(), image.getHeight(),false);
		
		try {
			try {
				Renderer.render(render, tree,null);	
			} finally {
				render.dispose();
			}
		} finally {
			graphics.dispose();
		}
	}

	private static BufferedImage createBufferedImage(String imageFormat, Color imageBackgroundColor, SceneTree sceneTree) {
		// The buffer starts as ABGR, so a PNG without a background color keeps transparent pixels.
		Dim size = sceneTree.getScaledSize();
		// The casts drop any fraction: a scaled size of 300.7 by 200.4 gives a 300 by 200 image.
		BufferedImage theImage = new BufferedImage(
				(int)size.getWidth(),(int)size.getHeight(), 
				BufferedImage.TYPE_4BYTE_ABGR);
		
		Color color = null;
		String imageFormat2 = imageFormat.toLowerCase();
		
		// BMP, JPEG and GIF always get an opaque background, white when none is given. A PNG gets
		// one only when the caller supplies it, and any other name gets none.
		if (BMP.equals(imageFormat2) ||
				JPG.equals(imageFormat2) ||
				JPEG.equals(imageFormat2) ||
				GIF.equals(imageFormat2)) {
			// A null caller color falls back to the white default here, so these formats never
			// receive a null fill.
			color = (imageBackgroundColor != null) ? imageBackgroundColor : DEFAULT_BACK_COLOR;
		} else if (PNG.equals(imageFormat2)){
			color = imageBackgroundColor;
		}
		
		return fillTransparentPixels(theImage,color);
	}
	
	private static SceneTree createSceneTree(VisJSONSpec spec, Dim size, Vis vis) {
		// Copies an explicit size into the spec and creates its size spec if it is missing. This
		// changes the caller's object.
		if (size != null) {
			if (spec.size == null) 
				spec.size = new SizeSpec();
			
			spec.size.width = size.getWidth();
			spec.size.height = size.getHeight();
		}
		
		// The size may be null, in which case the Vis works the size out from the spec.
		return vis.makeSceneTree(size, vis.setTypedSpecification(spec)).getSceneTree();
	}
	
	/**
	 * With a null color the ABGR image comes back unchanged. Otherwise it becomes an RGB image of
	 * the same size, filled with the color, with the original drawn on top.
	 */
	private static BufferedImage fillTransparentPixels(BufferedImage theImage,Color color) {
		// support for specifying backgroundcolor
		if (color != null) {
			int w = theImage.getWidth();
			int h = theImage.getHeight();
			BufferedImage theActualBI = 
				new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
			Graphics2D gc = theActualBI.createGraphics();
			try {
				gc.setColor(color);
				gc.fillRect(0,0,w,h);
				// Drawing the source over the fill composites any alpha onto the color, since the
				// RGB target has no alpha channel.
				gc.drawRenderedImage(theImage, null);
			}
			finally {
				gc.dispose();
			}
			
			// The caller gets the new RGB image; the ABGR buffer is no longer used.
			theImage = theActualBI;
		}

		return theImage;
	}
	
	private static void internalCreatePDF(BufferedImage image, ByteArrayOutputStream stream) throws IOException {
		PDPageContentStream contentStream = null;
		PDDocument document = new PDDocument();
		// The page matches the image size, so each pixel maps to one PDF unit. For example, an 800
		// by 600 image gives an 800 by 600 page.
		PDRectangle rectangle = new PDRectangle(image.getWidth(), image.getHeight());
		PDPage page = new PDPage(rectangle);
		document.addPage(page);
		
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		// The image is round-tripped through PNG bytes, and the decoded copy is what gets
		// embedded.
		ImageIO.write(image,"png",baos2);
		byte pngByte[] = baos2.toByteArray(); 
		BufferedImage image2 = ImageIO.read(new ByteArrayInputStream(pngByte));
		PDPixelMap pdImage = new PDPixelMap( document,image2);
		
		contentStream = new PDPageContentStream( document, page );
			
		// At origin 0,0 on a page of the same size, the image exactly covers the page.
		contentStream.drawImage( pdImage, 0, 0);
		// The content stream must be closed before the document is saved.
		contentStream.close();
            
		try {
			document.save(stream);
		} catch (COSVisitorException e) {
			// A save failure of this type is printed and not thrown, so the caller receives no
			// exception and the stream may be incomplete.
			e.printStackTrace();
		}
		document.close();
	}
	
	private static List<AreaShape> getImageMapParameters(RaveMainType[] mainTypes,
			RaveSubType[] subTypes, SceneTree sceneTree , Vis vis ) {
		// The main and sub type arrays are passed straight to ImageMap, which decides which shapes
		// to emit.
		ImageMap imageMap = new ImageMap(vis, mainTypes, subTypes);
		return imageMap.createShapes(sceneTree);
	}
}
