/*
 * Holds one piece of label content together with its optional style, a font derived from that
 * style, and format information that links the shown text back to its data value and formatter.
 * reduceToFit shortens the shown value by one step in place and reports whether it changed. Plain
 * text loses characters behind an ellipsis. Numbers lose one mantissa digit in exponential form
 * and are then formatted again. When format information is present, the shortened unformatted text
 * is written back as its data value, so the next call starts from there.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.FormatInfo;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.LocaleUtil;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.FontHelper;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TextContentPart {
		
	private Object value;
	private Font font;
	private final StyleSpec style;
	private FormatInfo formatInfo;
	private Shape sourceShape;
	
	public TextContentPart(Object value, StyleSpec style, Double minimumSize) {
		this.value = value;
		this.style = style;
		// Without a style no font is built, and getFont returns null until setFont is called.
		if (style != null) {
			this.font = FontHelper.makeFromSpecDeprecated(style.font, minimumSize);
		}
	}
	
	/**
	 * The font is rebuilt from the copied style using the current font's minimum size, so a font
	 * given through setFont is not carried over; the source shape is not copied.
	 */
	public TextContentPart clone() {
		TextContentPart clone = new TextContentPart(value, (style==null)?null:(StyleSpec) style.copy(), 
															(font==null)?null:font.getMinimumSize());
		if(formatInfo!=null){
			clone.setFormatInfo(formatInfo.clone());
		}
		return clone;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public StyleSpec getStyle() {
		return style;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}
	
	public final FormatInfo getFormatInfo() {
		return formatInfo;
	}

	public final void setFormatInfo(FormatInfo formatInfo) {
		this.formatInfo = formatInfo;
	}

	public Shape getSourceShape() {
		return sourceShape;
	}

	public void setSourceShape(Shape sourceShape) {
		this.sourceShape = sourceShape;
	}
	
	public boolean reduceToFit(VisContext context) {
		// Time values are never shortened.
		if(formatInfo != null && Unit.isTime(formatInfo.getUnit())){
			return false;
		}
		
		boolean reduce = false;
		if(formatInfo != null && formatInfo.isNumeric() && (context.formatContext.hasCustomNumberFormatter())) {
			reduce = reduceStringToFit((String) value, false, context);
		} else  if (formatInfo != null) {
			// only reduce when no fit method is given or precision reduction is requested
			String fitMethod = formatInfo.getSpecifiedFormatter().getFitMethod();
			if(fitMethod != null && !"reducePrecision".equals(fitMethod))
				return false;
			
			//if we explicitly say to reduce precision or it's a string - then reduce
			Object dataValue = formatInfo.getDataValue();
			if (dataValue instanceof String) {
				if(formatInfo.isNumeric() && !context.formatContext.hasCustomNumberFormatter())
					reduce = reduceExponentialToFit((String) dataValue, false, context);
				else
					reduce = reduceStringToFit((String) dataValue, true, context);
			} else if (formatInfo.isNumeric() || (context.formatContext != null && context.formatContext.hasCustomNumberFormatter())) {
				// A numeric data value is first written in exponential form over the format range;
				// mustBeValid makes even an unshrinkable mantissa count as a change, so this path
				// always reports true.
				String fmtString = context.formatContext.formatToExponential((Number) dataValue, formatInfo.getRange().getMin(),
						formatInfo.getRange().getMax(), formatInfo.getSpecifiedFormatter());
				reduce = reduceExponentialToFit(fmtString, true, context);
			} else {
				reduce = reduceStringToFit((String) value, false, context);
			}
		} else {
			reduce = reduceStringToFit((String) value, false, context);
		}
		
		
		return reduce;
	}
	
	private boolean reduceStringToFit(String orig, boolean format, VisContext context) {
		String orgVal = "";
		// Text that already holds an ellipsis loses one more character before it, so "Categ…"
		// becomes "Cate…"; when two or fewer characters remain before it, nothing changes and
		// false is returned.
		if (orig.contains("\u2026")) {
			String svtStr[] = orig.split("\u2026");
			if (svtStr[0].length() > 2) {
				String tmp = svtStr[0].substring(0, svtStr[0].length() - 1);
				orgVal = tmp + "\u2026";
				if(format) {
					this.value = context.formatContext.formatString(orgVal, formatInfo.getSpecifiedFormatter(), formatInfo.getRowIx(), formatInfo.getId());
					// The unformatted text is stored as the data value, so the next call shortens
					// that text and not the formatted output.
					formatInfo.setDataValue(orgVal);
				} else {
					this.value = orgVal;
				}
			} else {
				return false;
			}
		} else if (orig.length() > 3) {
			// The first shortening drops three characters to make room for the ellipsis, so
			// "Category" becomes "Categ…"; strings of three characters or fewer are left alone.
			String tmp = orig.substring(0, orig.length() - 3);
			orgVal = tmp + "\u2026";
			if(format) {
				this.value = context.formatContext.formatString(orgVal, formatInfo.getSpecifiedFormatter(), formatInfo.getRowIx(), formatInfo.getId());
				formatInfo.setDataValue(orgVal);
			} else {
				this.value = orgVal;
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	protected boolean reduceExponentialToFit(String preFormatted, boolean mustBeValid, VisContext context) {
		//so first strip off exponent, does it have exponent part..
		//assume locale's exponent separator is the separator.
		String expSep = LocaleUtil.getExponentSeparator(context.getLocale());
		String value = getNumberPart(preFormatted, expSep, true);
		String exponent = getNumberPart(preFormatted, expSep, false);

		// Drops the last mantissa character and keeps the exponent; with a separator of E,
		// "1.2345E3" becomes "1.234E3".
		if(canReduce(value)) {
			String val = value.substring(0, value.length()-1);
			String subVal = val + expSep + exponent;
			
			formatInfo.setDataValue(subVal);
			this.value = context.formatContext.formatString(subVal, formatInfo.getSpecifiedFormatter(), formatInfo.getRowIx(), formatInfo.getId());
			return true;
		} else if(mustBeValid) {
			formatInfo.setDataValue(preFormatted);
			this.value = context.formatContext.formatString(preFormatted, formatInfo.getSpecifiedFormatter(), formatInfo.getRowIx(), formatInfo.getId());
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * For the mantissa this returns the text before the separator, or the whole string when there
	 * is no separator; for the exponent it returns the text after the separator, or an empty
	 * string.
	 */
	private static String getNumberPart(String val, String expSep, boolean first) {
		String part = "";
		if(first) {
			part = val;
		}
		int ix = val.indexOf(expSep);
		if(ix >= 0) {
			int expIx = ix;
			if(first) {
				part = val.substring(0, expIx);
			} else {
				part = val.substring(expIx+expSep.length(), val.length());
			}
		}
		return part;
	}
	
	/**
	 * A mantissa needs at least two characters, or three with a leading minus, so "5" and "-5"
	 * cannot shrink while "-50" can.
	 */
	private static boolean canReduce(String value) {
		boolean rval = false;
		if(value.startsWith("-")) {
			if(value.length() > 2)
				rval = true;
		} else if(value.length() > 1) {
			rval = true;
		}
		return rval;
	}	

	public boolean isString() {
		return value instanceof String;
	}

}
