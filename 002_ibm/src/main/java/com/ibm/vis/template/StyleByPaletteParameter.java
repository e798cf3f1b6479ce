package com.ibm.vis.template;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.TemplateUtils;
import com.ibm.vis.template.ravetype.RaveStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Template parameter for RAVE style palette.
 * 
 */
public class StyleByPaletteParameter extends PaletteParameter {

	/** RAVE style palette */
	private List<RaveStyle> raveStyleList = new ArrayList<RaveStyle>();

	/**
	 * Constructs a <code>StyleByPaletteParameter</code>
	 * @param id The unique identifier for the instance
	 * @param label The short label of the instance
	 * @param description The description of the instance
	 * @param required true if the parameter is required
	 * @param resolutionItemList list of resolution items to set another
	 *            parameter's value 
	 * @param resolutionCaseList list of resolution case.
	 * @param resolveOrder position to resolve the parameter.
	 */
	public StyleByPaletteParameter(String id, String label,
			String description, boolean required,
			List<ResolutionItem> resolutionItemList,
			List<ResolutionCase> resolutionCaseList, Integer resolveOrder) {
		super(id, label, description, required, resolutionItemList,
				resolutionCaseList, resolveOrder);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.vis.template.Parameter#getType()
	 */
	public ParameterType getType() {
		return ParameterType.STYLEBY_PALETTE;
	}

	public void addStyle(RaveStyle raveStyle) {
		// A null style raises an EngineException with PARAMETER_INVALID_VALUE before anything is
		// added.
		TemplateUtils
				.validateForNotNullValue(
						raveStyle,
						ErrorCode.PARAMETER_INVALID_VALUE,
						"Null style value in StyleBy Palette is not supported."); //$NON-NLS-1$
		raveStyleList.add(raveStyle);
	}

	/**
	 * Delegates to the palette base class, which may hold a different list from raveStyleList.
	 */
	public void insertStyle(RaveStyle style, int index) {
		insertPaletteItem(style, index);
	}

	public RaveStyle getStyleAtIndex(int index) {
		return (RaveStyle) getItemAtIndex(index);
	}

	public void setStylePalette(List<RaveStyle> stylePalette) {
		setPalette(stylePalette);
	}

	/**
	 * Returns the live list, so changes made by the caller affect this parameter.
	 */
	public List<RaveStyle> getStylePalette() {
		return raveStyleList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.vis.template.PaletteParameter#setValueUsingJSONArray(com.ibm
	 * .json.java.JSONArray)
	 */
	@Override
	protected void setValueUsingJSONArray(JSONArray array) {
		int size = BasicFactory.getJSONArraySize(array);
		// A new list replaces the old one, so the array's contents replace the palette rather than
		// extend it.
		raveStyleList = new ArrayList<RaveStyle>();
		for (int i = 0; i < size; i++) {
			Object value = BasicFactory.getArrayItem(array, i);
			RaveStyle raveStyle = new RaveStyle();
			// Each array item is wrapped in a fresh RaveStyle, and addStyle rejects null styles.
			raveStyle.setValue(value);
			addStyle(raveStyle);
		}
	}

	protected List getPaletteList() {
		return getStylePalette();
	}
}
