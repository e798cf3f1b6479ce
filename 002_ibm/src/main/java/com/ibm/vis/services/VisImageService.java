package com.ibm.vis.services;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.configuration.IVisConfiguration;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.HitDetection;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionFilter;
import com.ibm.vis.internal.renderer.Renderer;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import com.ibm.vis.services.internal.VisImageServicePDFUtils;
import com.ibm.vis.ui.awt.VisControl;
import com.ibm.vis.ui.awt.internal.render.AWTGraphicsRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Utility class that can be used to produce images on the server (without having to
 * create your own instance of {@link VisControl}).
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class VisImageService {
	/**
	 * Predefined set of supported image formats: "bmp", "gif", "jpeg", "jpg" and "png".
	 * <p>
	 * Supported image formats are case-insensitive.  However, when using an image format
	 * for compatibility with HTML requests (such as the Accept Header) only the lower-case
	 * format strings should be used.
	 * </p>
	 */
	private static final String[] SUPPORTED_FORMATS = { "bmp", "gif", "jpeg", "jpg", "png" };
	
	/**
	 * Returns the set of supported image formats.  Note that the set of supported image
	 * formats does not depend on the JRE or system settings on the computer where VIS is running.
	 * @return a copy of the array of supported image formats; the format
	 * strings are lower-case ("bmp", "gif", "jpeg", "jpg" and "png")
	 */
	public static String[] getSupportedImageFormats() {
		// A copy is returned, so callers cannot change the list used by isImageFormatSupported.
		return Arrays.copyOf(SUPPORTED_FORMATS, SUPPORTED_FORMATS.length );
	}
	
	/**
	 * Returns true if the given image format is generally supported, false otherwise.  This
	 * is a convenience method that can be used to quickly check every image format to be
	 * generated in the same request using consistent support criteria.
	 * @param imageFormat the image  format to be checked (handled in a case-insensitive way)
	 * @return true if the given image format is generally supported, false otherwise
	 */
	public static boolean isImageFormatSupported( String imageFormat ) {
		// imageFormat could be null:
		if( imageFormat == null ) return false;
		
		// Matching is case-insensitive: "PNG" is lowered to "png" before it is compared with the
		// lower-case list.
		String imageFormatLowerCase = imageFormat.toLowerCase();
		for( String value : SUPPORTED_FORMATS ) {
			if( value.equals( imageFormatLowerCase ) ) return true;
		}
		return false;
	}

	/**
	 * Returns a copy of the given image drawn onto an image without an alpha channel.
	 * 
	 * @param image The given image.
	 * @return a new BufferedImage of type TYPE_3BYTE_BGR.
	 */
	public static Image makeImageWithoutAlpha(Image image) {
		// Width and height are read with a null observer, so the image must already be fully
		// loaded, as a BufferedImage is; any alpha is dropped when drawing onto the opaque target.
		BufferedImage rgbImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
		Graphics graph = rgbImage.createGraphics();
		graph.drawImage(image, 0 , 0, null);
		graph.dispose();
		return rgbImage;
	}
	
	/**
	 * Generates the image.
	 * <p>
	 * <b>Notes</b>:
	 * <ul>
	 *    <li>For maximum cross-platform compatibility the image format string should be lower-cased.</li>
	 *    <li>A default size is used if the specification does not have a 'size' member;
	 *        {@link #getImage(JSONObject, String, Color, Dim, double, IVisConfiguration)}
	 *        can be used to provide a size.</li>
	 * </ul>
	 * </p>
	 * @param specification the user's specification
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image getImage( final JSONObject specification, final String imageFormat, final Color backgroundColor, final IVisConfiguration configuration ) throws IOException, VisException {
		return getImage(specification, imageFormat, backgroundColor, null,  1.0, configuration);
	}
	
	/**
	 * Generates the image.
	 * @param specification the user's specification
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image getImage( final JSONObject specification, final String imageFormat,
                                  final Color backgroundColor, final Dim size,
                                  final IVisConfiguration configuration )
                                   throws IOException, VisException {
		return getImage(specification, imageFormat, backgroundColor, size, 1.0, configuration);
	}
	
	/**
	 * Generates the image.
	 * @param specification the user's specification
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image getImage( final JSONObject specification, final String imageFormat,
			                      final Color backgroundColor, final double zoom,
			                      final IVisConfiguration configuration )
			                       throws IOException, VisException {
		return getImage(specification, imageFormat, backgroundColor, null, zoom, configuration);
	}
	

	/**
	 * Generates the image.
	 * @param specification the user's specification
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image getImage( final JSONObject specification, final String imageFormat,
			                      final Color backgroundColor, final Dim size,
			                      final double zoom, final IVisConfiguration configuration )
			                       throws IOException, VisException {
		checkArguments( specification, imageFormat, size, zoom );
		
		boolean bControlCreated = false;
		
		VisControl control;
		// A VisControl passed as configuration renders directly and keeps the new scene
		// afterwards; only a control created here is disposed.
		if ( configuration instanceof VisControl) control = (VisControl)configuration;
		else {
			// The temporary control takes its settings from the given configuration before
			// rendering.
			control = new VisControl(null,null);
			control.copyConfigurationFrom(configuration);
			bControlCreated = true;
		}
		
		BufferedImage image = null;
		try {
			image = makeImage( control, specification, imageFormat, backgroundColor, size, zoom );	
		}
		finally{
			// dispose the VisControl if it was created for this operation
			if (bControlCreated){
				// Disposal runs even when makeImage throws, so a control created here never
				// outlives the call.
				control.dispose();
			}
		}
		
		return image;
	}
	
	/**
	 * Generates the image.
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the image
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image generateImage( final JSONObject specification, final OutputStream outStream, final String imageFormat, final Color backgroundColor, final IVisConfiguration configuration ) throws IOException, VisException {
		return generateImage(specification, outStream, imageFormat, backgroundColor, null, 1.0, configuration);
	}
		
	/**
	 * Generates the image.
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the image
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image generateImage( final JSONObject specification, final OutputStream outStream,
			                             final String imageFormat, final Color backgroundColor,
			                             final Dim size, final IVisConfiguration configuration )
			                              throws IOException, VisException {
		return generateImage(specification, outStream, imageFormat, backgroundColor, size, 1.0, configuration);
	}
	
	/**
	 * Generates the image.
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the image
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image generateImage( final JSONObject specification, final OutputStream outStream,
			                             final String imageFormat, final Color backgroundColor, 
			                             final double zoom, final IVisConfiguration configuration )
			                              throws IOException, VisException {
		return generateImage(specification, outStream, imageFormat, backgroundColor, null, zoom, configuration);
	}
	
	/**
	 * Generates the image.
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the image
	 * @param imageFormat the format of the output image (must be a member
	 * of {@link #getSupportedImageFormats()})
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image generateImage( final JSONObject specification, final OutputStream outStream,
									   final String imageFormat, final Color backgroundColor, 
			                           final Dim size, final double zoom, final IVisConfiguration configuration )
	                                    throws IOException, VisException {
		// The cast holds because getImage always returns the BufferedImage made by makeImage.
		BufferedImage image = (BufferedImage) getImage( specification, imageFormat, backgroundColor, size, zoom, configuration );
		writeImage( image, imageFormat, outStream );
		return image;
	}

	/**
	 * Generates a PDF file contents for the graphic. If
	 * the state of the graphic changes as a result of this call, it is the
	 * responsibility of the caller to restore the graphic state, if necessary.
	 *
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the PDF (nothing is written if null)
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the image that was generated.
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image createPDF(final JSONObject specification, final OutputStream outStream, final Color backgroundColor, final IVisConfiguration configuration)
            throws IOException, VisException {
		return createPDF(specification, outStream, backgroundColor, null, 1.0, configuration);
	}

	/**
	 * Generates a PDF file contents for the graphic. If
	 * the state of the graphic changes as a result of this call, it is the
	 * responsibility of the caller to restore the graphic state, if necessary.
	 *
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the PDF (nothing is written if null)
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the image that was generated.
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image createPDF(final JSONObject specification, final OutputStream outStream, final Color backgroundColor, final Dim size, final IVisConfiguration configuration)
            throws IOException, VisException {
		return createPDF(specification, outStream, backgroundColor, size, 1.0, configuration);
	}

	/**
	 * Generates a PDF file contents for the graphic. If
	 * the state of the graphic changes as a result of this call, it is the
	 * responsibility of the caller to restore the graphic state, if necessary.
	 *
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the PDF (nothing is written if null)
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the image that was generated.
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image createPDF(final JSONObject specification, final OutputStream outStream, final Color backgroundColor, final double zoom, final IVisConfiguration configuration)
            throws IOException, VisException {
		return createPDF(specification, outStream, backgroundColor, null, zoom, configuration);
	}

	/**
	 * Generates a PDF file contents for the graphic. If
	 * the state of the graphic changes as a result of this call, it is the
	 * responsibility of the caller to restore the graphic state, if necessary.
	 *
	 * @param specification the user's specification
	 * @param outStream an output stream that receives the PDF (nothing is written if null)
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the image that was generated.
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image
	 */
	public static Image createPDF(final JSONObject specification, final OutputStream outStream, final Color backgroundColor, final Dim size, final double zoom, final IVisConfiguration configuration)
            throws IOException, VisException {
		// The PDF is always built from a png-format image, so a null background stays transparent
		// instead of being filled white.
		BufferedImage image = (BufferedImage) getImage(specification, "png", backgroundColor, size, zoom, configuration);

		// With a null stream the image is still rendered and returned, but no PDF is written.
		if (outStream != null) {
			VisImageServicePDFUtils.writePDFImage(outStream, image);

		}
		return image;
	}

	/**
	 * Returns the scene items of the control's scene tree that pass the image map
	 * filter, together with their hit children.
	 * @param visControl the control holding the rendered scene tree
	 * @param filterTypes the types of items to be included (null or empty means all)
	 * @param filterSubTypes the sub types of items to be included (null or empty means all)
	 * @return the resulting scene items
	 */
	private static SceneItem[] getSceneItemsForImageMap( VisControl visControl, String[] filterTypes, String[] filterSubTypes ) {
		Vis vis = visControl.getVis();
		// The filter drops nodes with no id, internal-use ids and types or sub types that are not
		// requested, before any decorating is done.
		SceneItem[] sceneItemArray = new HitDetection( vis, visControl.getSceneTree() ).getFilteredItems( new ImageMapFilter( filterTypes, filterSubTypes ) );
		
		// decorate the filtered items
		for ( SceneItem sceneItem : sceneItemArray ) {
			SceneItemImpl sceneItemImpl = (SceneItemImpl)sceneItem;
			// Each filtered item is decorated with the Vis and zero offsets before it is sorted
			// into groups.
			sceneItemImpl.decorateItem( vis, 0, 0 );
		}
		
		// The result array will be ordered as follows:
		//    1. facets
		//    2. axes
		//    3. others

		ArrayList<SceneItem> facetsList = new ArrayList<SceneItem>();
		ArrayList<SceneItem> axesList = new ArrayList<SceneItem>();
		ArrayList<SceneItem> otherList = new ArrayList<SceneItem>();
		for ( SceneItem curItem : sceneItemArray ) {
			SceneItemImpl curItemImpl = (SceneItemImpl)curItem;
			addSceneItemToLists( (SceneItemImpl)curItem, facetsList, axesList, otherList );

			// if the scene item has it's own hit children, then add them too
			SceneItem[] curItemHitChildren = curItemImpl.getHitChildren();
			if ( curItemHitChildren != null ) {
				// Hit children go into the same three groups as their parent, so a child can land
				// in a different group than its parent.
				for ( SceneItem curChildItem : curItem.getHitChildren() ) {
					addSceneItemToLists( (SceneItemImpl)curChildItem, facetsList, axesList, otherList );
				}
			}
		}

		// The groups are joined in order facets, axes, others; inside each group the hit-detection
		// order is kept.
		ArrayList<SceneItem> resultList = new ArrayList<SceneItem>();
		resultList.addAll( facetsList );
		resultList.addAll( axesList );
		resultList.addAll( otherList );
		return resultList.toArray( new SceneItem[resultList.size()] );
	}

	/**
	 * Items are dropped, not grouped, when they have no id, no shape, or a Schema shape. Facet is
	 * checked before axis, so an id that is both goes into the facet list.
	 */
	private static void addSceneItemToLists( SceneItemImpl sceneItem, ArrayList<SceneItem> facetsList, ArrayList<SceneItem> axesList, ArrayList<SceneItem> otherList ) {
		String curItemID = sceneItem.getID();
		if ( curItemID == null ) return;

		Shape shape = (Shape)sceneItem.getSceneNode().getShape();
		if ( shape != null && !( shape instanceof Schema ) ) {
			if ( SceneIdUtil.isFaceted( curItemID ) ) {
				facetsList.add( sceneItem );
			}
			else if ( SceneIdUtil.isAxisID( curItemID ) ) {
				axesList.add( sceneItem );
			}
			else {
				otherList.add( sceneItem );
			}
		}
	}

	/**
	 * Generates an image, writes it to the given output stream and returns the scene
	 * items that can be used to build an HTML image map for it.  The items are ordered
	 * with facets first, then axes, then all other items.
	 * @param specification the specification
	 * @param outStream the output stream to which the image is written to (nothing is written if null)
	 * @param imageFormat the image format to be used
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param filterTypes the types of items to be included in the image map (null or empty means all types)
	 * @param filterSubTypes the sub types of items to be included in the image map (null or empty means
	 * all sub types; only checked when filter types are given)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the scene items contained in the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image or the image map
	 */
	public static SceneItem[] generateImageWithImageMap( final JSONObject specification, final OutputStream outStream, final String imageFormat, final Color backgroundColor, final String[] filterTypes, final String[] filterSubTypes, final IVisConfiguration configuration ) throws IOException, VisException {
		return generateImageWithImageMap( specification,  outStream,  imageFormat,  backgroundColor, null, 1.0, filterTypes,  filterSubTypes,  configuration );
	}

	/**
	 * Generates an image, writes it to the given output stream and returns the scene
	 * items that can be used to build an HTML image map for it.  The items are ordered
	 * with facets first, then axes, then all other items.
	 * @param specification the specification
	 * @param outStream the output stream to which the image is written to (nothing is written if null)
	 * @param imageFormat the image format to be used
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param filterTypes the types of items to be included in the image map (null or empty means all types)
	 * @param filterSubTypes the sub types of items to be included in the image map (null or empty means
	 * all sub types; only checked when filter types are given)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the scene items contained in the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image or the image map
	 */
	public static SceneItem[] generateImageWithImageMap( final JSONObject specification, final OutputStream outStream, final String imageFormat, final Color backgroundColor, final Dim size, final String[] filterTypes, final String[] filterSubTypes, final IVisConfiguration configuration ) throws IOException, VisException {
		return generateImageWithImageMap( specification,  outStream,  imageFormat,  backgroundColor, size, 1.0, filterTypes,  filterSubTypes,  configuration );
	}
	
	/**
	 * Generates an image, writes it to the given output stream and returns the scene
	 * items that can be used to build an HTML image map for it.  The items are ordered
	 * with facets first, then axes, then all other items.
	 * @param specification the specification
	 * @param outStream the output stream to which the image is written to (nothing is written if null)
	 * @param imageFormat the image format to be used
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param filterTypes the types of items to be included in the image map (null or empty means all types)
	 * @param filterSubTypes the sub types of items to be included in the image map (null or empty means
	 * all sub types; only checked when filter types are given)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the scene items contained in the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image or the image map
	 */
	public static SceneItem[] generateImageWithImageMap( final JSONObject specification, final OutputStream outStream, final String imageFormat, final Color backgroundColor, final double zoom, final String[] filterTypes, final String[] filterSubTypes, final IVisConfiguration configuration ) throws IOException, VisException {
		return generateImageWithImageMap( specification,  outStream,  imageFormat,  backgroundColor, null, zoom, filterTypes,  filterSubTypes,  configuration );
	}
	
	/**
	 * Generates an image, writes it to the given output stream and returns the scene
	 * items that can be used to build an HTML image map for it.  The items are ordered
	 * with facets first, then axes, then all other items.
	 * @param specification the specification
	 * @param outStream the output stream to which the image is written to (nothing is written if null)
	 * @param imageFormat the image format to be used
	 * @param backgroundColor the background color of the image (if set to null the image will be transparent if the image format supports transparency)
	 * @param size the size of the image (if set to null a default size will be used)
	 * @param zoom the zoom factor to apply (must be a positive number)
	 * @param filterTypes the types of items to be included in the image map (null or empty means all types)
	 * @param filterSubTypes the sub types of items to be included in the image map (null or empty means
	 * all sub types; only checked when filter types are given)
	 * @param configuration either a regular configuration object or a VisControl object (a VisControl passed here is used for rendering)
	 * @return the scene items contained in the generated image
	 * @throws IOException if an I/O exception occured
	 * @throws VisException if the service failed to generate the image or the image map
	 */
	public static SceneItem[] generateImageWithImageMap( final JSONObject specification, final OutputStream outStream, final String imageFormat, final Color backgroundColor, final Dim size, final double zoom, final String[] filterTypes, final String[] filterSubTypes, final IVisConfiguration configuration ) throws IOException, VisException {
		checkArguments( specification, imageFormat, size, zoom );
		
		boolean bControlCreated = false;
		VisControl control;
		// A VisControl passed as configuration is used directly and is not disposed here, so its
		// scene is left replaced by this specification's scene. Any other configuration is copied
		// into a temporary control that is always disposed.
		if ( configuration instanceof VisControl) control = (VisControl)configuration;
		else {
			control = new VisControl(null,null);
			control.copyConfigurationFrom(configuration);
			bControlCreated = true;
		}

		try {
			BufferedImage image = makeImage( control, specification, imageFormat, backgroundColor, size, zoom );
			// The image is written before the scene items are collected, so if writing fails no
			// items are returned. The control is still disposed in the finally block.
			writeImage( image, imageFormat.toLowerCase(), outStream );
			
			// The items are read from the control's scene tree while the control is still alive,
			// before a control created here is disposed.
			return getSceneItemsForImageMap( control, filterTypes, filterSubTypes );
		}
		finally {
			// dispose the VisControl if it was created for this operation
			if (bControlCreated){
				control.dispose();
			}
		}
	}
	
	/**
	 * Every public path that renders runs this check first, so a null specification or format, an
	 * unsupported format, a non-positive width or height, or a non-positive zoom fails before any
	 * control is created.
	 */
	private static void checkArguments( final JSONObject specification, final String imageFormat, final Dim size, final double zoom ) throws VisException {
		if ( specification == null ) {
			throw new EngineException( "The specification passed to VisImageService was null", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null );
		}
		if ( imageFormat == null ) {
			throw new EngineException( "The image format passed to VisImageService was null", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null );
		}
		else if ( !isImageFormatSupported( imageFormat ) ) {
			throw new EngineException( "The image format '" + imageFormat + "' is not supported by VisImageService", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null );
		}
		// A null size is allowed and means the specification's own or a default size is used.
		if ( ( size != null ) && ( ( size.getWidth() <= 0 ) || ( size.getHeight() <= 0 ) ) ) {
			throw new EngineException( "The size passed to VisImageService was illegal (both width and height must be positive)", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null );
		}
		// A zoom of 0 or less is rejected; NaN passes this test because every comparison with NaN
		// is false.
		if ( zoom <= 0 ) {
			throw new EngineException( "The zoom passed to VisImageService was illegal (must be positive)", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null );
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static BufferedImage makeImage( final VisControl visControl, JSONObject specification, final String imageFormat, final Color backgroundColor, final Dim size, final double zoom ) throws IOException, VisException {
		final Vis vis = visControl.getVis();
		// The caller's specification is never changed; a shallow copy gets the "size" member, so
		// nested objects are still shared with the original. Any "size" already present is
		// replaced.
		if ( size != null ) {
			// create a new JSON object and copy the specification's
			// attributes
			JSONObject updatedSpecification = new JSONObject();
			for ( Object key : specification.keySet() ) {
				updatedSpecification.put( key, specification.get( key ) );
			}

			// replace or add the specification's size attribute
			JSONObject sizeJson = new JSONObject();
			sizeJson.put( "width", new Double( size.getWidth() ) );
			sizeJson.put( "height", new Double( size.getHeight() ) );
			updatedSpecification.put( "size", sizeJson );

			// replace the original specification with an updated copy
			specification = updatedSpecification;
		}
		
		// The specification must be set on the Vis before the scene tree is made, because
		// makeSceneTree takes the state that this call returns.
		VisState visState = vis.setSpecification( specification );

		final SceneTree sceneTree = vis.makeSceneTree( size, visState ).getSceneTree();
		
		visControl.setScene( sceneTree );
		
		// The zoom is applied to the root transform after setScene and before getScaledSize, so
		// the image size read below already includes the zoom. A zoom of exactly 1.0 leaves the
		// transform untouched.
		if( zoom != 1.0 ) {
			SceneNode sceneRoot = sceneTree.getRoot();
			TransformInfoImpl transformInfo = (TransformInfoImpl)sceneRoot.getTransform();
			Affine currentAffine = transformInfo.getAffine();
			// With no existing affine, the root gets a pure scale matrix with zoom on both
			// diagonal terms and no translation; otherwise the existing transform is scaled, so
			// earlier translation or scaling is kept. Example: zoom 2.0 with no affine gives (2,
			// 0, 0, 0, 2, 0).
			Affine affine = ( currentAffine == null ) ? new Affine( zoom, 0.0, 0.0, 0.0, zoom, 0.0 ) : currentAffine.scale( zoom );
			transformInfo.setAffine( affine );
		}
		
		// Create a BufferedImage using the image size of the scene.
		final Dim sceneSize = sceneTree.getScaledSize();  // The size of the scene.
		int imageWidth = (int) sceneSize.getWidth();
		// Truncating casts can yield 0 for a scene narrower or shorter than one pixel, and
		// BufferedImage rejects non-positive sizes, so each dimension is clamped to at least 1.
		// Example: a scaled width of 0.6 gives (int) 0, which becomes 1.
		if ( imageWidth <= 0 ) imageWidth = 1;
		int imageHeight = (int) sceneSize.getHeight();
		if ( imageHeight <= 0 ) imageHeight = 1;

		// The image is always created with an alpha channel, whatever the requested format;
		// writeImage strips alpha later for bmp, jpeg and jpg.
		BufferedImage image = new BufferedImage( imageWidth, imageHeight, BufferedImage.TYPE_4BYTE_ABGR );
		Graphics2D g2d = image.createGraphics();
		if ( backgroundColor != null ) {
			g2d.setColor( backgroundColor );
			g2d.fillRect( 0, 0, imageWidth, imageHeight );
		}
		else if( !formatSupportsTransparency( imageFormat ) ) {
			g2d.setColor( Color.WHITE );
			g2d.fillRect( 0, 0, imageWidth, imageHeight );
		}

		// Create the renderer
		AWTGraphicsRenderer renderer = new AWTGraphicsRenderer( g2d, imageWidth, imageHeight, false );

		// Render the scene; non-VIS failures are printed and the image is returned as drawn so far
		try {
			// A VisException is rethrown unchanged, but any other exception is only printed, so
			// the caller still gets an image that may be partly drawn.
			Renderer.render( renderer, sceneTree, null );
		}
		catch (VisException ve ) {
			throw ve;
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
		finally {
			// The renderer is disposed before the Graphics2D it was built on, and both run even
			// when rendering throws.
			renderer.dispose();
			g2d.dispose();
		}
		
		return image;
	}
	
	private static boolean formatSupportsTransparency( final String imageFormat ) {
		// Only png counts as keeping transparency; the comparison ignores case.
		return "png".equals( imageFormat.toLowerCase() );
	}

	private static void writeImage( final BufferedImage image, final String imageFormat, final OutputStream outStream ) throws IOException {
		// A null stream means nothing is written; the image is still built by the caller.
		if ( outStream != null ) {
			BufferedImage writableImage = image;
			final String imageFormatInLowerCase = imageFormat.toLowerCase();
			// These three formats are written from a copy without alpha, drawn onto a
			// TYPE_3BYTE_BGR image, because the image built by makeImage always has an alpha
			// channel.
			if ( imageFormatInLowerCase.equals( "bmp" ) || imageFormatInLowerCase.equals( "jpeg" ) || imageFormatInLowerCase.equals( "jpg" ) ) {
				writableImage = (BufferedImage)VisImageService.makeImageWithoutAlpha( image );
			}
			// ImageIO.write returns false without throwing when it finds no writer for the format;
			// that result is not checked here.
			ImageIO.write( writableImage, imageFormatInLowerCase, outStream );
		}	
	}
	
	/**
	 * A null or empty types array matches every type, and sub types are only checked when types
	 * are given, so sub types alone filter nothing.
	 */
	private static class ImageMapFilter implements HitDetectionFilter {
		private final String[] types;
		private final String[] subtypes;

		ImageMapFilter( String[] types, String[] subtypes ) {
			this.types = types;
			this.subtypes = subtypes;
		}
		
		/**
		 * Implements the filter for creating the image map.
		 * <p>
		 * The filter checks the scene node meets these requirements:
		 * <ul>
		 * <li>scene node has an id</li>
		 * <li>scene node type is in set of filter types</li>
		 * <li>scene node subtype is in set of filter subtypes</li>
		 * <li>scene node has not an internal usage id</li>
		 * </ul>
		 * </p>
		 * @param sceneNode to be checked
		 * @return true if the scene node matches the filter criteria
		 */
		@Override
		public boolean matches( SceneNode sceneNode ) {
			SceneNodeImpl sceneNodeImpl = (SceneNodeImpl)sceneNode;
			String id = sceneNodeImpl.getId();
			if ( id == null ) return false;
			
			// reject items with internal usage IDs
			if ( SceneIdUtil.isBackId( id ) || SceneIdUtil.isCoordsId( id ) || SceneIdUtil.isOutId( id ) || SceneIdUtil.isStrokeId( id ) ) {
				return false;
			}
			
			if ( this.types != null && this.types.length != 0 ) {
				String type = SceneItemImpl.getSceneType( id );
				boolean filtered = true;
				for ( int i = 0; filtered && i < this.types.length; ++i ) {
					// Type and sub type matching is exact and case-sensitive, unlike image format
					// matching.
					if ( type.equals( this.types[i] ) ) {
						filtered = false;
					}
				}
				if ( filtered ) {
					return false;
				}

				if ( this.subtypes != null && this.subtypes.length != 0 ) {
					String subtype = SceneItemImpl.getSceneSubType( id, sceneNodeImpl );
					filtered = true;
					for ( int i = 0; filtered && i < this.subtypes.length; ++i ) {
						if ( subtype.equals( this.subtypes[i] ) ) {
							filtered = false;
						}
					}
					if ( filtered ) {
						return false;
					}
				}
			}
			return true;
		}
	}
}
