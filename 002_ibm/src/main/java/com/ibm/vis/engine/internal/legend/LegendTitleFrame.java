package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.globalization.NumericShapingInfo;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.engine.internal.struct.MultiLineText;
import com.ibm.vis.engine.internal.struct.Rect;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.spec.FontSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.ReferenceSpec;
import com.ibm.vis.spec.StyleSpec;

/**
 * Provides a Frame for displaying a Legend's title.
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of IBM\r\n" + 
		"\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" + 
		"(C) Copyright IBM Corp. 2011, 2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
		"\r\n")
public class LegendTitleFrame extends ContentFrame {
	private int legendIndex;

	// The LegendSpec for which we're displaying a title.
	private final LegendSpec legendSpec;
	
	final private Vis vis;
	// Computed value to display as the title.
	final private String legendTitleString;

	private final String defaultTitle;

	// Style and font specified for the title.
	private StyleSpec titleStyle;
	final private Font font;
	
	// Max bounds of the title text
	protected final static Dim defaultTitleBounds = new Dim(200.0, 50.0);
	
	/**
	 * Constructs a LegendTitleFrame.
	 * 
	 * @param legendSpec  The spec object describing the legend that we're
	 *                    rendering a title for.
	 * @param vis         Used to resolve ReferenceSpecs within the title.
	 * @param defaultTitle Title used when the legendSpec specifies none.
	 */
	public LegendTitleFrame (LegendSpec legendSpec, Vis vis, String defaultTitle){
		assert (legendSpec != null);
		assert (vis != null);
		this.legendSpec = legendSpec;
		this.vis = vis;
		this.defaultTitle = defaultTitle;
		// Computed once here from the spec and the default title, so later changes to
		// legendSpec.title are not reflected in the displayed text.
		legendTitleString = makeLegendTitleString();
		
		FontSpec titleFontSpec = null;
		if (legendSpec.titleStyle != null) {
			titleStyle = legendSpec.titleStyle;
			titleFontSpec = legendSpec.titleStyle.font;
		} else {
			titleStyle = new StyleSpec();
		}
		// A missing style or a style without a font both end up with a fresh FontSpec whose only
		// setting is bold weight.
		if (titleFontSpec == null) {
			titleFontSpec = new FontSpec();
			titleFontSpec.weight = "bold";
		}
		font = Font.makeFont (titleFontSpec, vis.getVisContext());
	}

	public void setLegendIndex(int legendIndex) {
		this.legendIndex = legendIndex;
	}
	
	protected Font getFont(){
		return font;
	}
	
	private String getLegendTitleID(){
		// With legendIndex 2 this yields "L2LC2T"; the index stays 0 until setLegendIndex is
		// called, so set it before content is created.
		return "L" + legendIndex + "LC" + legendIndex + "T";
	}
	
	@Override
	protected Size getContentPreferredSize () {				
		// Measured at the origin against the fixed 200 by 50 default bounds, so the preferred size
		// is never larger than what fits those bounds.
		Rect textBounds = ItemBuilder.makeText(legendTitleString, 0, 0, 
				"start", "end", font,
				titleStyle, null, defaultTitleBounds, true, null, NumericShapingInfo.getShapingInfo(null)).getBounds();
		
		return Size.makeFixed(textBounds.width, textBounds.height);
	}

	@Override
	protected Size getContentMaximumSize () {
		// no maximum size currently specified for this frame.
		return Size.UNLIMITED;
	}

	@Override
	public void layoutWithBounds (Rect bounds, Dim unitSize, Dim pageSize) {
		super.layoutWithBounds(bounds, unitSize, pageSize);
	}
	
	/**
	 * @see com.ibm.vis.engine.internal.ContentFrame#createContent()
	 */
	@Override
	protected JSONArray createContent() {
		// Gets a single (possibly multi-line) text item for the title
		Text item = makeTextShape();
		
		JSONArray content = BasicFactory.createJSONArray();
		if(item != null) BasicFactory.add(content, item.toJSON());

		return content;
	}

	/**
	 * Creates a single text shape entry for this Legend Title
	 * @return the title text, or null if there is no title to render
	 */
	protected Text makeTextShape() {
		// If title has not been set to render, return empty content.
		if (legendTitleString == null || legendTitleString.length() == 0) {
			return null;
		}

		// Layout must have assigned bounds before this runs; the text is built directly at the
		// frame's top-left corner.
		Rect bounds = getBounds();
		assert (bounds != null);

		// MultiLineText is created when the label is too long
		Text titleText = ItemBuilder.makeText(legendTitleString, bounds.x, bounds.y, "start", "end", font,
				titleStyle, null, new Dim(bounds.width, bounds.height), 
				true, null, NumericShapingInfo.getShapingInfo(null));
		if(titleText == null) {
			return null;
		}
		titleText.setID(getLegendTitleID());
		// Clipping happens before the alignment offsets are computed, so the offsets use the
		// clipped width.
		titleText.clipToFit(bounds.width);
		
		// titleStyle is always set by the constructor, so the "middle" fallback is not reached; a
		// null align or valign inside the style is treated as middle by getTranslation.
		String align = titleStyle != null ? titleStyle.align : "middle";
		String valign = titleStyle != null ? titleStyle.valign : "middle";
		
		// Compute translation of title 
		double dx = getTranslation(bounds.width, titleText.getWidth(), align);
		double dy = getTranslation(bounds.height, titleText.getHeight(), valign);
		
		// Each line of a multi-line title is shifted by the same offset so the lines keep their
		// relative positions.
		if (titleText instanceof MultiLineText) {
			MultiLineText mtl = (MultiLineText) titleText;
			Text[] lines = mtl.getLines();
			for (Text text : lines) {
				text.affine(1, dx, 1, dy, true);	
			}
		} else {
		// Offset title if needed
		titleText.affine(1, dx, 1, dy, true);
		}
		
		return titleText;		
	}	
	
	/**
	 * Computes offset to allow for proper aligning of title text within a 
	 * given bounding box
	 * @return computed offset
	 */
	protected static double getTranslation (double boxLength, double textLength, String align) {
		// Half the free space centres the text; for a 100 wide box and 60 wide text this is 20,
		// "start" gives 0 and "end" gives 40. Text wider than the box always gets 0 whatever the
		// alignment.
		double translation = (boxLength - textLength) / 2;
		if (translation < 0)
			return 0;
		if ("start".equals(align))
			translation = 0;
		else if ("end".equals(align))
			translation *= 2;
		return translation;		
	}

	private String makeLegendTitleString () {
		Object[] titleContent = getTitleContent();
		if (titleContent == null) {
			return null;
		}

		// A title given as an empty array yields an empty string, which makeTextShape treats like
		// no title.
		StringBuilder sb = new StringBuilder(); 
		for (Object titleSpecComponent : titleContent) {
			if (BasicFactory.isString(titleSpecComponent)) {
				sb.append(titleSpecComponent);
			} else if (titleSpecComponent instanceof ReferenceSpec) {
				ReferenceSpec spec = (ReferenceSpec)titleSpecComponent;
				// References that resolve to something other than a Field, or to a Field without a
				// label, add nothing to the title.
				IdentifiableItem item = vis.getByID(spec.$ref);
				if (item instanceof Field) {
					Field f = (Field)item;
					if (f.label != null) {
						sb.append(f.label);
					}
				}
			}
		}
		return sb.toString();
	}

	private Object[] getTitleContent () {
		// An explicit title, even an empty one, wins over the default title.
		if (legendSpec.title != null) {
			// legendSpec.title is a fully-qualified title, & takes precedence 
			// over the default title.
			return legendSpec.title;
		}
		
		// legendSpec does not specify a title, check for a default title.
		if (defaultTitle == null) {
			return null;	// Neither title nor defaultTitle is currently set.
		}
		
		// Construct an array with the default title string as its single elem.
		String[] tmpTitle = new String[1];
		tmpTitle[0] = defaultTitle;
		return tmpTitle;
	}
}
