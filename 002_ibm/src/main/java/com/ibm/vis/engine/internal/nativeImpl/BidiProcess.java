/*
 * Wraps a string in Unicode embedding marks chosen from the direction of its first strongly
 * directional character. Each character is classified with Character.getDirectionality and checked
 * against a fixed set of strong classes. The first match picks left-to-right or right-to-left
 * embedding, and either one is closed with a pop mark.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Bi-directional text support.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public class BidiProcess {
	/**
	 * Directionality classes treated as strong.
	 */
	static private Set<Byte> strongDirectionalities = new HashSet<Byte>();
	static {
		strongDirectionalities.add(Character.DIRECTIONALITY_LEFT_TO_RIGHT);
		strongDirectionalities.add(Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING);
		strongDirectionalities.add(Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE);
		strongDirectionalities.add(Character.DIRECTIONALITY_RIGHT_TO_LEFT);
		strongDirectionalities.add(Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
		strongDirectionalities.add(Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING);
		strongDirectionalities.add(Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE);

		strongDirectionalities.add((byte) 0);
		strongDirectionalities.add((byte) 0);
		strongDirectionalities.add((byte) 0);
	}

	public static String bidiProcess(String s, int style) {
		String result = s;

		String rawString = s;
		Byte rawDirectionality = null;
		// An empty string, or one with only weak or neutral characters such as "123", finds no
		// match and comes back unchanged. A null string throws NullPointerException.
		for (int i = 0; i < rawString.length(); i++) {

			byte b = Character.getDirectionality(rawString.charAt(i));
			if (strongDirectionalities.contains(b)) {
				rawDirectionality = b;
				break;
			}
		}

		if (rawDirectionality == null) {
			return result;
		}

		if (rawDirectionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT
				|| rawDirectionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING
				|| rawDirectionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE) {

			result = '\u202a' + s + '\u202c'; // leading LRE, trailing PDF
		} else if (rawDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
				|| rawDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
				|| rawDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
				|| rawDirectionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {

			// A Hebrew or Arabic first letter lands here, and the text is wrapped in RLE and PDF.
			result = '\u202b' + s + '\u202c'; // leading RLE, trailing PDF
		}

		return result;
	}

}
