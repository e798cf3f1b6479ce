/*
 * Collects the ordered pieces of a label, which are strings, numbers turned into text and image
 * shapes, as TextContentPart objects in a list that is created on the first add. Every add path
 * ends in addPart, which also keeps the multi-line flag up to date. addShape also marks the
 * content as holding images, and that changes how getText reads the parts. The alphabetic flag is
 * only set from outside, and the minimum font size is passed to each part built here so the part
 * can derive its font.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TextContent {
	/**
	 * Stays null until the first part is added, so size, getText, getShapes and the other readers
	 * must treat null as empty.
	 */
	private ArrayList<TextContentPart> content;
	private boolean containsImage = false;
	private boolean alphabetic = false;
	private final Double minimumFontSize;
	/**
	 * Once a string part with a line feed is added this stays true until clearContent; later
	 * single-line parts do not reset it.
	 */
	private boolean bIsMultiLine = false;
	
	public TextContent(Double minimumFontSize) {
		this.minimumFontSize = minimumFontSize;
	}
	
	@Override
	public TextContent clone() {
		// Parts are cloned one by one, but TextContentPart.clone passes its value through
		// unchanged, so shape parts in the copy refer to the same Shape objects as the original.
		TextContent cloned = new TextContent(minimumFontSize);
		
		cloned.bIsMultiLine = bIsMultiLine;
		cloned.alphabetic = alphabetic;
		cloned.containsImage = containsImage;
		if(content != null) {
			cloned.content = new ArrayList<TextContentPart>();
			for(TextContentPart part : content) {
				cloned.content.add(part.clone());
			}
		}
		
		return cloned;
	}
	
	public ArrayList<TextContentPart> getContent() {
		return content;
	}
	
	public String getText() {
		if (content != null) {
			String text = "";
			for (TextContentPart part : content) {
				Object value = part.getValue();
				// With no image flag, every non-null value is taken as a string; once addShape has
				// run, only string values are joined and shapes are skipped.
				if (value != null && (!containsImage || BasicFactory.isString(value))) {
					text += (String) value;
				}			
			}
			return text;
		}
		return null;
	}
	
	public List<Shape> getShapes() {
		List<Shape> shapes;
		
		// Null when nothing was ever added, but an empty list when parts exist and none of them is
		// a shape.
		if (content == null) {
			return null;
		} else {
			shapes = new ArrayList<Shape>();
			for (TextContentPart part : content) {
				Object value = part.getValue();
				if (value instanceof Shape) {
					shapes.add((Shape) value);
				}			
			}
		}
		return shapes;
	}
	
	public void addPart(TextContentPart part) {
		if (content == null) {
			content = new ArrayList<TextContentPart>();
		}
		
		// Only string parts are scanned, and scanning stops once the flag is true; adding "a\nb"
		// sets it, and a later "c" leaves it set.
		if( false == bIsMultiLine && part.isString()) {
			bIsMultiLine = ((String)part.getValue()).indexOf("\n") == -1 ? false : true;
		}
		 
		content.add(part);
	}
	
	public boolean isMultiLine() {
		return bIsMultiLine;
	}
	
	public int size() {
		if (content != null)
			return content.size();
		return 0;
	}
	
	public void addShape(Shape shape) {
		if (content == null) {
			content = new ArrayList<TextContentPart>();
		}
		// This is the only place in the class that sets the image flag; a shape passed in through
		// addPart or addTextContentPart does not set it.
		containsImage = true;
		addPart(new TextContentPart(shape, null, minimumFontSize));
	}
	
	public void addString(String s, StyleSpec style) {
		if (s != null) {
			if (content == null) {
				content = new ArrayList<TextContentPart>();
			}
			addPart(new TextContentPart(s, style, minimumFontSize));
		}
	}
	
	public void addTextContentPart(TextContentPart part) {
		if (part != null) {
			if (content == null) {
				content = new ArrayList<TextContentPart>();
			}
			addPart(part);
		}
	}
	public boolean hasMultipleContentParts() {
		// False if nothing has been added yet, because the list is still null.
		return (content != null && content.size() > 1);
	}	

	public void addNumber(Number num, StyleSpec style) {
		if (num != null) {
			if (content == null) {
				content = new ArrayList<TextContentPart>();
			}
			TextContentPart numberPart = null;
			// Numbers accepted by BasicFactory.isInteger are written through intValue with no
			// fraction; others use the text form of a double, so 2.5 becomes "2.5".
			if (BasicFactory.isInteger(num)) {
				numberPart = new TextContentPart(num.intValue() + "", style, minimumFontSize);
			} else {
				numberPart = new TextContentPart(num.doubleValue() + "", style, minimumFontSize);
			}
			addPart(numberPart);
		}
	}
	
	/**
	 * Clears the transform of each shape part in place; because clones share shapes, this also
	 * changes them in the original or in any clone.
	 */
	public void removeTransform() {
		if (content == null) {
			return;
		}
		for (TextContentPart part : content) {
			Object value = part.getValue();
			if (value instanceof Shape) {
				Shape shape = (Shape) value;
				shape.setTransform(null);
			}
		}
	}
	
	public void clearContent() {
		// The image and alphabetic flags are kept.
		if (content != null) {
			content.clear();
		}
		bIsMultiLine = false;
	}

	public boolean hasImages() {
		return containsImage;
	}

	public boolean hasPartStyles() {
		if (content == null) {
			return false;
		}
		for (TextContentPart part : content) {
			if (part.getStyle() != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null string adds nothing, so the result then has size 0 and a null list.
	 */
	public static TextContent makeForString(String str, Double minimumFontSize) {
		TextContent content = new TextContent(minimumFontSize);
		content.addString(str, null);
		return content;
	}

	/**
	 * True when every part is an empty string, and also when there are no parts or the list was
	 * never created. Any shape makes it false.
	 */
	public boolean isEmptyString() {
		if (content == null) {
			return true;
		}
		for(TextContentPart contentPart:content){
			if(contentPart.getValue()instanceof String){
				if(((String)contentPart.getValue()).length()==0){
					continue;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
		return true;
	}
	
	public boolean isAlphabetic() {
		return alphabetic;
	}

	public void setAlphabetic(boolean alphabetic) {
		this.alphabetic = alphabetic;
	}
}
