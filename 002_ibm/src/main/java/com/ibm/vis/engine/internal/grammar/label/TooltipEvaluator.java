/*
 * Resolves the tooltip for a rendered shape in one of two ways. It returns a value already stored
 * on the shape, or it parses grammar and element indexes out of the shape's ID and asks that
 * grammar element for the shape's tooltip. Both public methods store the result on the shape with
 * setTooltip, so later calls for which hasTooltip is true return getDisplayTooltip without a
 * lookup. getBidiTooltip also wraps the text in Unicode embedding marks, or passes it to
 * BidiProcess, according to the localization base text direction.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.BidiProcess;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.internal.LocalizationSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
public class TooltipEvaluator {

	// Tooltip of the element the shape id refers to, else null.
	private static String getTooltipFromShapeOrGrammar(Vis vis, Shape shape) {
		String tooltip = null;
		String id = shape.getID();
		if (id == null) {
			return tooltip;
		}
		Integer grammarIndexValue = grammarIndex(id);
		Integer elementIndexValue = elementIndex(id);
		if (grammarIndexValue == null || elementIndexValue == null) {
			// Invalid id - assume null
		} else {
			int grammarIndex = grammarIndexValue.intValue();
			int elementIndex = elementIndexValue.intValue();
			// Indexes are used only when they fall within the grammar and element arrays;
			// otherwise the result stays null.
			if (vis.getGrammar() != null && grammarIndex < vis.getGrammar().length) {
				Grammar grammar = vis.getGrammar()[grammarIndex];
				if (grammar.elements != null && elementIndex < grammar.elements.length) {
					tooltip = grammar.elements[elementIndex].getShapeTooltip(shape);
				}
			}
		}
		return tooltip;
	}
	
	public static String getBidiTooltip(Vis vis, Shape shape) {
		String bidiTooltip = null;
		// A stored tooltip is returned as it is, without adding direction marks.
		if (shape.hasTooltip()) {
			return shape.getDisplayTooltip();
		}		
		String tooltip = getTooltipFromShapeOrGrammar(vis, shape);
		if (tooltip != null) {
			String baseDirection = null;
			LocalizationSpec localizationSpec = vis.getVisContext().getLocalizationSpec();
			if (localizationSpec != null) {
				baseDirection = localizationSpec.baseTextDirection;
			}	
			// "ltr" and "rtl" wrap the text between an embedding mark and PDF. Any other value, or
			// having no localization spec, lets BidiProcess decide from the text itself.
			if (baseDirection != null) {
				if (baseDirection.equals("ltr")) { /* LRE/PDF */
					bidiTooltip = "\u202a" + tooltip + "\u202c";
				} else if (baseDirection.equals("rtl")) { /* RLE/PDF */ 
					bidiTooltip = "\u202b" + tooltip + "\u202c";
				} else {
					/* Get the base direction from the shape of the tooltip*/
					bidiTooltip = BidiProcess.bidiProcess(tooltip, 0);
				}
			} else {
				/* Get the base direction from the shape of the tooltip*/
				bidiTooltip = BidiProcess.bidiProcess(tooltip, 0);
			}
			// Only a non-null result is stored here, whereas getTooltip stores whatever the lookup
			// returns.
			shape.setTooltip(bidiTooltip);
		}
		return bidiTooltip;
	}


	public static String getTooltip(Vis vis, Shape shape) {
		if (shape.hasTooltip()) {
			return shape.getDisplayTooltip();
		}		
		String tooltip = getTooltipFromShapeOrGrammar(vis, shape);
		// Stores the lookup result even when it is null.
		shape.setTooltip(tooltip);
		return tooltip;
	}

	private static Integer elementIndex(String id) {
		return getIndexFromID(id, 'E');
	}

	private static Integer grammarIndex(String id) {
		return getIndexFromID(id, 'G');
	}

	/**
	 * Reads digits after the first occurrence of separator, trying one, then two, then three
	 * characters. It returns the longest prefix that parses before a NaN, so an index is at most
	 * three characters long. For example, if 12 follows the separator and then a character that
	 * does not parse, the result is 12. It returns null when the separator is absent or the first
	 * character after it does not parse.
	 */
	private static Integer getIndexFromID(String id, char separator) {
		if (id != null) {
			int indexOfChar = id.indexOf(separator);
			// indexOf gives -1 when the separator is absent, so this branch runs only when it is
			// found.
			if (indexOfChar+1 > 0) {
				int start = indexOfChar+1;
				// single digit number
				double number = BasicFactory.parseDouble(id.substring(start, start+1));
				if (Double.isNaN(number)) {
					return null;
				}
				// the end is clamped to the id length, so an id ending "E3" reads just the one digit.
				double twoDigitNumber = BasicFactory.parseDouble(id.substring(start, Math.min(start+2, id.length())));
				if (Double.isNaN(twoDigitNumber)) {
					return (int)Math.round(number);
				}
				double threeDigitNumber = BasicFactory.parseDouble(id.substring(start, Math.min(start+3, id.length())));
				if (Double.isNaN(threeDigitNumber)) {
					// two digits wins
					return (int)Math.round(twoDigitNumber);
				}
				// three digits is greatest ...
				return (int)Math.round(threeDigitNumber);
			} else {
				return null;
			}
		}
		return null;
	}

	
}
