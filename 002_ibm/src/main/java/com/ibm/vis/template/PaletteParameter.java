/*
 * Base class for palette parameters whose items are AbstractDataType objects kept in a list that
 * each subclass owns and returns through getPaletteList. getValue builds a new JSONArray from each
 * item's getValue, or returns null when the list is null or empty. A JSON array given to setValue
 * is checked here and then handed to the subclass's setValueUsingJSONArray for conversion. The
 * add, insert, replace and lookup helpers run their TemplateUtils checks before they read or
 * change the list.
 */
package com.ibm.vis.template;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.template.internal.ResolutionCase;
import com.ibm.vis.template.internal.ResolutionItem;
import com.ibm.vis.template.internal.TemplateUtils;
import com.ibm.vis.template.ravetype.AbstractDataType;

import java.util.List;

public abstract class PaletteParameter extends Parameter {

	public PaletteParameter(String id, String label, String description, boolean required, List<ResolutionItem> resolution, List<ResolutionCase> resolutionCaseList, Integer resolveOrder) {
		super(id, label, description, required, resolution, resolutionCaseList, resolveOrder);
	}

	@Override
	public boolean hasValue() {
		// A null list and an empty list both count as having no value.
		return getPaletteList() != null && getPaletteList().size() > 0;
	}

	@Override
	public Object getValue() {
		return getUpdatedValue();
	}

	/**
	 * Builds a fresh array on every call, so edits to the returned array do not change the palette
	 * list.
	 */
	private JSONArray getUpdatedValue() {

		JSONArray updatedValues = null;

		if (hasValue()) {
			updatedValues = BasicFactory.createJSONArray();
			// Unchecked cast: the list is assumed to hold AbstractDataType items.
			for (AbstractDataType value : (List<AbstractDataType>)getPaletteList()) {
				BasicFactory.add(updatedValues, value.getValue());
			}
		}
		return updatedValues;
	}

	@Override
	public void setValue(Object value){
		
		// item in the palette should not be null
		 TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, "Null item in Palette is not supported.");
	    
		if (BasicFactory.isArray(value)) {
			JSONArray arrayValue = (JSONArray) value;
			
			TemplateUtils.validate(BasicFactory.getJSONArraySize(arrayValue)  >= 0, ErrorCode.PARAMETER_INVALID_VALUE, "Empty palette list cannot be added.");	
			
			setValueUsingJSONArray(arrayValue);
		  

		}
		else {
			// Any non-array input ends here, and reportTypeMismatch throws EngineException.
			reportTypeMismatch(value);
		}
	}

	// for JSONArray input, it might be empty, or containing several types of data. so it has to be implemented in subclass.
	protected abstract void setValueUsingJSONArray(JSONArray value);

	/**
	 * Appends at the end. Only the item itself is checked here, whereas insertPaletteItem also
	 * checks the item's inner value.
	 */
	public void addPaletteItem(AbstractDataType value) {
		// item should not be null
		TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, "Insertion of null value is not supported in palette.");
		getPaletteList().add(value);
	}

	/**
	 * Valid indexes run from 0 to the list size inclusive; with 3 items, index 3 appends and index
	 * 4 is rejected.
	 */
	protected void insertPaletteItem(AbstractDataType value, int itemIndex) {
		 TemplateUtils.validateForNotNullValue(value, ErrorCode.PARAMETER_INVALID_VALUE, "Insertion of null value is not supported in palette.");
		 
		 TemplateUtils.validateForNotNullValue(value.getValue(), ErrorCode.PARAMETER_INVALID_VALUE, "Insertion of empty object is not supported in palette");
		 
		 //Index should not be negative
		 TemplateUtils.validate(itemIndex >= 0, ErrorCode.TEMPLATE_INVALID_ARGUMENT, "Insertion at negative index values is not supported." );
		 
		 // index should less or equal to size;
		 TemplateUtils.validate(getPaletteList().size() >= itemIndex, ErrorCode.TEMPLATE_INVALID_ARGUMENT, "Index for insertion is greater then size for the palette array." );
		
		 getPaletteList().add(itemIndex, value);
	}
	
	/**
	 * Every helper here reads and changes the palette through this method, so it has to return the
	 * same live list on each call for those changes to persist.
	 */
	protected abstract List getPaletteList();
	
	/**
	 * The list must be non-null and non-empty, and every item's value must be non-null.
	 */
	protected void setPalette(List paletteList) {
		// palette list should not be null
		TemplateUtils.validateForNotNullValue(paletteList, ErrorCode.PARAMETER_INVALID_VALUE, "Null Palette list is not supported." );
		
		// palette list should contains at least one item
		TemplateUtils.validate(paletteList.size() > 0 , ErrorCode.PARAMETER_INVALID_VALUE, "Empty palette cannot be added." );
		
		// The items in palette list should not be null 
		for (AbstractDataType value: (List<AbstractDataType>)paletteList) {
			TemplateUtils.validateForNotNullValue(value.getValue(), ErrorCode.PARAMETER_INVALID_VALUE, "Null item in Palette is not supported.");
		}
		
		// Runs only after the checks above. The items are copied into the existing list, so later
		// changes to the argument do not reach the palette.
		getPaletteList().clear();
		getPaletteList().addAll(paletteList);
	}

	/**
	 * Valid indexes run from 0 to size minus 1. Returns the raw list element, not its value.
	 */
	protected Object getItemAtIndex(int index){
		// index should not be negative 
		TemplateUtils.validate(index >= 0, ErrorCode.TEMPLATE_INVALID_ARGUMENT, "Negative index values are not supported." );
		TemplateUtils.validate(getPaletteList().size() > index, ErrorCode.TEMPLATE_INVALID_ARGUMENT, "Index for insertion is greater then size for the palette array." );
		
		return getPaletteList().get(index);
	}

}
