/*
 * Builds box outlines per character from a font descriptor and turns a word into a WordCover
 * scaled to a given width. The constructor takes the text before '|' as the font name and
 * Base64-decodes the rest. The decoded data holds two offsets, then, for each character of
 * CHARACTERS in order, a box count and two packed bytes per box. makeCover lays these boxes out
 * left to right and passes them to WordCover.
 */
package com.ibm.vis.engine.internal.diagram.wordcloud;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordMetricInfo {
	
	public static final String CHARACTERS =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz01234567890,./;:'\"()!@#$%^&*()_-+=|\\[]{}";
	public static final int FONT_SIZE = 16;
	

	public final String fontName;
	/**
	 * Read from the first two decoded bytes as signed values, unlike later bytes, which are masked
	 * with 0xff; makeCover subtracts them, scaled, from x and y.
	 */
	public final int dx;
	public final int dy;

	public final Map<Character, Rect[]> cover;
	private final double pad;
	private final int spaceWidth;
	
	public WordMetricInfo(String fontName, double pad) {
		this.pad  = pad;
		int ix = fontName.indexOf("|");
		this.fontName = fontName.substring(0, ix);
		
		byte [] data = Base64.getDecoder().decode(fontName.substring(ix+1));
		
		this.dx = data[0];
		this.dy = data[1];
		
		cover =  new HashMap<Character, Rect[]>();	
		
		int j = 2;	
		
		for (char c : CHARACTERS.toCharArray()) {
			// Each box byte packs a cell of a 16-wide grid as column + 16 * row, so 35 means
			// column 3, row 2. The second byte supplies Rect's width and height arguments.
			int n = (data[j++] & 0xff);
			Rect [] boxes = new Rect [n];
			for (int i =0 ; i < n; ++i) {
				int x1 = data[j++]&0xff;
				int x2 = data[j++]&0xff;
				boxes[i] = new Rect (x1 % FONT_SIZE, x1 / FONT_SIZE, 
									 x2 % FONT_SIZE, x2 / FONT_SIZE);					
			}				
			cover.put(Character.valueOf(c), boxes);
		}

		// Whitespace advances by the width of 'i'.
		spaceWidth = width(getCharacterCover('i'));
	}

	private Rect [] getCharacterCover(char c) {
		Rect[] v = cover.get(Character.valueOf(c));
		// unknown characters fall back to '-'
		if (v == null) {
			v = cover.get(Character.valueOf('-'));
		}
		return v;
	}
	
	public final WordCover makeCover(String word, double x, double y, double width) {
		if (word == null || word.length() == 0) {
			word = " ";
		}
		/* natural width from table */
		int natural = 0;
			for (char c : word.toCharArray()) {
			// The natural width sums each character's box extent; scale maps it onto the requested
			// width, so natural 40 and width 120 give scale 3.
			natural += BasicFactory.isWhitespace(c) ? spaceWidth : width(getCharacterCover(c));
		}
		assert(natural > 0);
		double scale = width / natural;
		
		// start at left
		double left = x - dx * scale;
		double top = y - dy * scale;
		
		ArrayList<Rect> v = new ArrayList<Rect> ();
		for (char c : word.toCharArray()) {
			if (BasicFactory.isWhitespace(c)) {
				left += spaceWidth * scale;
			} else {			
				Rect [] boxes = getCharacterCover(c);
				double w = width(boxes);
				for (Rect r : boxes) {							
					v.add((Rect) new Rect(r.getX() * scale + left, 
									 r.getY() * scale + top,
									 r.getWidth() * scale, 
									 r.getHeight() * scale).expand(pad));
				}
				left += scale * w;						
			}
		}	
		
		// With no boxes h is 0; otherwise it is the lowest box edge relative to y, which WordCover
		// uses for baseline adjustment.
		double h  = v.size() == 0 ? 0 : (maxY(v) - y);
		
		return new WordCover(word, v, h);
	}
	
	private double maxY(List<Rect> v) {
		double h = 0;
		for (Rect rect : v) {
			h = Math.max(h, rect.getMaxY());
		}
		return h;
	}

	/**
	 * Integer extent from leftmost to rightmost box edge, with coordinates truncated; the ±200
	 * starting values give way to any box inside that range.
	 */
	public int width(Rect[] v) {
		int minx = 200;
		int maxx = -200;		
		for (Rect r : v) {
			minx = Math.min(minx, (int)r.getMinX());
			maxx = Math.max(maxx, (int)r.getMaxX());
		}
		return maxx - minx;
	}

}
