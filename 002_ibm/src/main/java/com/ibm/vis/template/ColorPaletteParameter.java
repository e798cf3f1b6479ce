/*
 * Palette parameter whose items are RaveColor objects held in raveColorList. addColor and
 * setValueUsingJSONArray write that list directly, while insertColor, setColorPalette and
 * getColorAtIndex delegate to PaletteParameter helpers; getPaletteList exposes the same list to
 * the base class.
 */
package com.ibm.vis.template;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.TemplateUtils;
import com.ibm.vis.template.ravetype.RaveColor;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ParameterType#COLOR_PALETTE
 */
public class ColorPaletteParameter extends PaletteParameter {

    /**
     * Replaced by a new list in setValueUsingJSONArray, so a list returned earlier by
     * getColorPalette no longer reflects later changes.
     */
    private List<RaveColor> raveColorList = new ArrayList<RaveColor>();

    public ColorPaletteParameter(String id, String label, String description, boolean isRequired,
                    List<ResolutionItem> resolutionItems, List<ResolutionCase> resolutionCases, Integer resolveOrder) {
        super(id, label, description, isRequired, resolutionItems, resolutionCases, resolveOrder);
    }

    /**
     * @see com.ibm.vis.template.PaletteParameter#getType()
     */
    @Override
    public ParameterType getType() {
        return ParameterType.COLOR_PALETTE;
    }

    public List<RaveColor> getColorPalette() {
        return this.raveColorList;
    }

    public void addColor(RaveColor value) {
    	// A null color is rejected through validateForNotNullValue with PARAMETER_INVALID_VALUE
    	// before the list is touched.
    	TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE,
				"Null color value in Color Palette is not supported.");
        this.raveColorList.add(value);
    }

    public void insertColor(RaveColor value, int index) {
        insertPaletteItem(value, index);
    }

    public void setColorPalette(List<RaveColor> value) {
        setPalette(value);
    }

    public RaveColor getColorAtIndex(int index) {
        return (RaveColor) getItemAtIndex(index);
    }

	@Override
	protected void setValueUsingJSONArray(JSONArray values) {

		int arraySize = BasicFactory.getJSONArraySize(values);
		// Starts from an empty list, so the array replaces the palette rather than appending to
		// it; each element becomes a RaveColor via setValue and then passes through addColor.
		this.raveColorList = new ArrayList<RaveColor>();		
        for (int i = 0; i < arraySize; i++) {
            Object value = BasicFactory.getArrayItem(values, i);
            RaveColor newColor = new RaveColor();
            newColor.setValue(value);
            addColor(newColor);
        }			
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List getPaletteList() {
		return this.getColorPalette();
	}
}
