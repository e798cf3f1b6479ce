/*
 * Turns a label's content specification into a TextContent for one data row; the specification is
 * an array that mixes literal numbers and strings with field references, argument placeholders,
 * image specs and styled strings. makeTextContentWithContext walks the array in order and hands
 * each field reference to addFieldReference. That method resolves the field through the
 * VisInterface and picks the text by the reference's method. Image content from either path goes
 * through addImage. A row index of -1 means no row: automatic references then show the field
 * label, and methods that need a row add nothing.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.ArgumentSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.ImageSpec;
import com.ibm.vis.spec.internal.ResourceSpec;
import com.ibm.vis.spec.internal.StringValueSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TextProducer {
	/**
	 * These are the values accepted as a field reference's method; a missing method is treated as
	 * auto.
	 */
	public static final String REF_METHOD_AUTO = "auto";
	public static final String REF_METHOD_DATA = "data";
	public static final String REF_METHOD_RAWDATA = "rawdata";
	public static final String REF_METHOD_LABEL = "label";
	public static final String REF_METHOD_ID = "id";
	public static final String REF_METHOD_ROW = "row";
	public static final String REF_METHOD_COUNT = "count";
	public static final String REF_METHOD_COL = "col";
	public static final String REF_METHOD_IMAGE = "image";

	/**
	 * Fills in the label method on references that have none, changing those spec objects in
	 * place, and returns a new array with every element in its original order.
	 */
	public static Object[] updateEmptyFieldMethodToLabel(Object[] contentSpec) {
		List<Object> label = new ArrayList<>();
		outer: for (Object content : contentSpec) {
			if (BasicFactory.isString(content) || BasicFactory.isNumber(content)) {
				label.add(content);
				continue outer;
			}
			if (content instanceof FieldValueRefSpec) {
				FieldValueRefSpec spec = (FieldValueRefSpec) content;
				if (null == spec.method) {
					spec.method = REF_METHOD_LABEL;
				}
				label.add(spec);
			} else {
				label.add(content);
			}
		}
		return label.toArray(new Object[label.size()]);
	}

	/**
	 * @param visInterface
	 * @param data
	 *            Datasource
	 * @param contentSpec
	 *            The content object specification
	 * @param rowIx
	 *            The dataRow being processed that will be used to resolve field
	 *            references
	 */
	public static TextContent makeTextContent(VisInterface visInterface, Data data, Object[] contentSpec, int rowIx) {
		return makeTextContentWithContext(visInterface, data, contentSpec, rowIx, null);
	}

	public static TextContent makeTextContentWithContext(VisInterface visInterface, Data data, Object[] contentSpec, int rowIx,
			HashMap<String, Object> context) {
		if(contentSpec == null || contentSpec.length == 0){
			return null;
		}
		
		TextContent content = new TextContent(visInterface.getVisContext().getMinimumFontSize());
		
		//check each item in the array
		for (Object object : contentSpec) {
			// Numbers and strings are tested before the spec types, and any other object type is
			// ignored.
			if (object == null){
				continue;
			} else if (BasicFactory.isNumber(object)) {
				Number number = (Number)object;
				content.addNumber(number, null);
			} else if (BasicFactory.isString(object)) {
				String str = (String)object;
				content.addString(str, null);
			} else if (object instanceof FieldValueRefSpec) {
				// A reference that cannot be resolved adds nothing and does not stop the loop.
				addFieldReference(visInterface, data, rowIx, (FieldValueRefSpec) object, content);
			} else if(context != null && object instanceof ArgumentSpec){
				ArgumentSpec argSpec = (ArgumentSpec) object;
				String val = (String)context.get(argSpec.args);
				FormatInfo formatInfo = (FormatInfo)context.get("format_info");
				if(val!=null){
					TextContentPart part = new TextContentPart(val, argSpec.style, visInterface.getVisContext().getMinimumFontSize());
					part.setFormatInfo(formatInfo);
					content.addTextContentPart(part);
				}
			} else if (object instanceof ImageSpec) {
				// Only the source is taken over into a fresh ImageSpec.
				ImageSpec imageSpec = new ImageSpec();
				imageSpec.source = ((ImageSpec)object).source;
				if(!addImage(imageSpec, content)){
					return null;
				}
			} else if (object instanceof StringValueSpec) {
				StringValueSpec spec = (StringValueSpec) object;
				if(spec.value == null){
					SpecException ex = new SpecException("Value must be provided when defining string content with style.", 
							ErrorCode.SPEC_INVALID_PARAMETERS, null);
					throw ex;
					
				}
				content.addString(spec.value, spec.style);
			}
		}
		// Callers get null rather than empty content when no part was added.
		return (content.size() > 0) ? content : null;
	}

	
	private static boolean addImage(ImageSpec imageSpec, TextContent content) {
		if(imageSpec != null){
			ImageStyle style = new ImageStyle(imageSpec);
			style.setImageInText();
			// The image becomes a rectangle at the origin, sized by its image style and drawn with
			// no outline.
			Shape image = ItemBuilder.makeRectangle(0.0, 0.0, style.getWidth(), style.getHeight(), null);
			image.setOutline(null);
			image.setImage(style);
			content.addShape(image);
			return true;
		}
		return false;
	}


	private static boolean addFieldReference(VisInterface visInterface, Data data, int rowIx, FieldValueRefSpec spec, TextContent content) {
		String value = null;
		FormatInfo info = null;
		Field field = (Field)visInterface.getByID(spec.$ref);
		if(field == null){
			return false;
		}
		
		// Data passed in is used in place of the field's own data.
		Data ds = (data != null) ? data : field.data;
		
		String method = (spec.method != null) ? spec.method : REF_METHOD_AUTO;
		StyleSpec style = spec.style;
		
		// decide data or label
		if (REF_METHOD_AUTO.equals(method)) {
			// Automatic references show the field label when there is data but no row; otherwise
			// they use the data method, so rowIx 4 reads the cell.
			if(ds!=null && rowIx == -1){
				method = REF_METHOD_LABEL;
			} else {
				method = REF_METHOD_DATA;
			}
		}
		
		if(REF_METHOD_DATA.equals(method)) {
			if(ds==null || ds.rows == null || ds.rows.length == 0 || rowIx == -1){
				return false;
			}
			// Among field references only this method attaches format information, which
			// reduceToFit uses to reformat the text when it shortens it.
			value = field.getFormattedStringValue(ds.rows[rowIx].data[field.getIndex()], 
															ds.rows[rowIx].index, spec.format);
			info = field.getFormatInfo(ds.rows[rowIx].data[field.getIndex()], 
												ds.rows[rowIx].index, spec.format);
		} else if(REF_METHOD_RAWDATA.equals(method)){
			if(ds==null || rowIx == -1){
				return false;
			}
			// The cell is truncated to an int, so 2.7 becomes "2".
			value = String.valueOf((int)ds.rows[rowIx].data[field.getIndex()]);
		} else if(REF_METHOD_LABEL.equals(method)) {
			value = (field.label != null) ? field.label : field.id;
			content.setAlphabetic(true);
		} else if(REF_METHOD_ID.equals(method)) {
			value = field.id;
			content.setAlphabetic(true);
		} else if(REF_METHOD_ROW.equals(method)){
			if(rowIx==-1){
				return false;
			}
			value = (rowIx + 1) + ""; // convert 0-based to 1-based
		} else if(REF_METHOD_COUNT.equals(method)){
			if(ds == null){
				return false;
			}
			value = ds.rows.length + "";
		} else if(REF_METHOD_COL.equals(method)){
			// The field index is written as it is, without the one-based shift that row applies.
			value = field.getIndex() + "";
		} else if(REF_METHOD_IMAGE.equals(method)){
			if(field.categories == null){
				SpecException ex = new SpecException("'method:image' can only be used with categorical fields.",  ErrorCode.SPEC_INVALID_PARAMETERS,null);
				throw ex;
			}
			if(style != null) {
				SpecException ex = new SpecException("Style is not supported when 'method:image' is used in field reference.",  ErrorCode.SPEC_INVALID_PARAMETERS,null);
				throw ex;
			}
			// The cell holds a category index, so 1 picks categories[1], whose name is looked up
			// as a resource; NaN, an index out of range or a null category leaves value null, and
			// the method returns false.
			if(rowIx!=-1 && ds!=null){
				double val = ds.rows[rowIx].data[field.getIndex()];
				if(!Double.isNaN(val) && (int)val >=0 && (int)val < field.categories.length){
					String category = field.categories[(int)val];
					if(category!=null){
						ImageSpec imageSpec = new ImageSpec(); 
						ResourceSpec imgSrc = visInterface.getResourceDefinition(category);
						imageSpec.source = imgSrc;
						return addImage(imageSpec, content);
					}
				}
			}
		}
		
		// Unknown methods and failed lookups leave value null, so nothing is added.
		if(value != null) {
			TextContentPart tcp = new TextContentPart(value, style,visInterface.getVisContext().getMinimumFontSize());
			tcp.setFormatInfo(info);
			content.addTextContentPart(tcp);
		}else {
			return false;
		}
		
		return true;
	}


	/**
	 * Returns true at the first string literal or reference to a categorical field; numbers,
	 * unresolved references and other specs do not count.
	 */
	public static boolean isContentCategorical(VisInterface visInterface, Object[] contentSpec) {
		for (int i = 0; i < contentSpec.length; i++) {
			Object object = contentSpec[i];
			 if (object == null) {
				continue;
			} else if (object instanceof FieldValueRefSpec) { 
				Field field = (Field) visInterface.getByID((((FieldValueRefSpec) object).$ref));
				if (field != null && field.isCategorical()) {
					return true;
				} 
			} else if (BasicFactory.isString(object)) {
				return true;
			}
		}
		return false;
	}
}
