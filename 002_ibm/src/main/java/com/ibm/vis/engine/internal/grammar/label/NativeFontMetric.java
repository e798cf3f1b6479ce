package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.NativeTextMeasure;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.util.MathUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A font metrics object for information about a certain font. Delegates to
 * native text measurement for on-demand font size measurement.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class NativeFontMetric
    extends FontMetric {
	
	/**
	 * Hashtable to hold the cached values for computed from Label widths. (One
	 * hashtable per FontMetric, therefore per font) This is the primary cache
	 * from which width values are first looked up
	 */
	private Map<String, Number> widthCache = null;

	/**
	 * Per string: A Map keyed by width
	 * Per width: Cached number of chars that will fit
	 */
	private Map<String, HashMap<Double, Integer>> amountThatFitsCache = null;

	/**
	 * If true use two level caching (by string, then by width)
	 */
	private final boolean cacheEnabled;
	
	/**
	 * The font all measurements in this instance use; the fontSize and bold arguments of the
	 * overridden methods are not applied to it.
	 */
	private final Font font;
	
	/**
	 * NaN marks "not yet measured"; the first getAscent call fills it from native measurement and
	 * later calls reuse it.
	 */
	private double ascent = Double.NaN;

	private double height = Double.NaN;
	
	/**
	 * Shared by every instance, so the statistics map it fills is built once per class load.
	 */
	private static NativeFontStatistics fontStatistics = new NativeFontStatistics();

	private FontStats fontStats;
	
	/**
	 * Keyed by the font's metrics id, so fonts that share an id share one instance and its caches.
	 */
	private static Map<String, NativeFontMetric> metrics = new ConcurrentHashMap<String, NativeFontMetric>();
	
	private static boolean useMetricsCache = true;
	
    /** Use factory method for FontMetrics.
     @param font The font that is to be metriced
     */
    public static NativeFontMetric get( Font font )
    {
    	Object metric = null;

    	// Locate tentative metrics for the font
    	if( useMetricsCache )
    	{
    		// The check-then-put below is not atomic; two threads may each build a metric for the
    		// same id and the last put wins.
    		String metricsId = font.getMetricsId();
    		metric = metrics.get( metricsId );
    		if( metric == null )
    		{
    			metric = new NativeFontMetric( font );
    			metrics.put( metricsId,(NativeFontMetric)metric );
    		}
    	}
    	else
    		metric = new NativeFontMetric( font );
    	
    	return (NativeFontMetric) metric;
    }
    
    /**
	 * Sets the fontstatistics used to compute the initial width for strings
	 * containing the font specified in this font metric.
	 * 
	 * @see NativeFontStatistics
	 * @param s
	 *            Font statistics to use for initial computation of label width
	 */
	public void setFontStats(FontStats s) {
		fontStats = s;
	}
	
	/**
	 * Receives the font statistics used to compute initial widths
	 * 
	 * @return Font statistics used in computation
	 */
	public FontStats getFontStats() {
		return fontStats;
	}	
	
	/**
	 * Construct a new FontMetrics object for the given font.
	 */
	public NativeFontMetric( Font font )
	{
		cacheEnabled = true;
		
		this.font = font;

		setFontStats( fontStatistics.resolveFontStats(font) );

		if( cacheEnabled )
		{
			widthCache = new ConcurrentHashMap<String, Number>( 16, 0.75f, 1 );
			amountThatFitsCache = new ConcurrentHashMap<String, HashMap<Double, Integer>>( 16, 0.75f, 1 );
		}
	}
	
	// Helper method for getAmountThatFitsBin
	int internalGetAmountThatFitsBin( Font font, String s, double width, int maxLength,
			int stratLength )
	{
		// Average char width at this size drives the step size of each jump, so the search takes
		// big steps when far from the target width.
		double avg = fontStats.getAvg(font.getSize());
		// stratLength is the candidate prefix length; it stays between 1 and maxLength, so
		// substring and charAt below stay in range.
		double currentWidth = getWidth( s.substring( 0, stratLength ), font.getSize(), font.getBold() );
		int diff = maxLength - stratLength;

		// If we fit, and the next additional char will not, then break
		if( (width >= currentWidth) && ((diff == 0) || (width - currentWidth) < getWidth( "" + s.charAt( stratLength ),font.getSize(), font.getBold() )) )
			return stratLength;
		
		// If we don't fit anymore
		if( diff == 0 && (currentWidth < width || currentWidth - width < getWidth( "" + s.charAt( stratLength - 1 ), font.getSize(), font.getBold() )) )
			// Stick with the previous length, because it fits better
			return currentWidth <= width ? stratLength : stratLength - 1;
		
		// Availability of space
		if( currentWidth < width )
		{
			// Upwards
			// Use avg size to guess.
			// Caution: Use max to get at least 1. Otherwise, limit before min to what is there
			int guess = Math.min( Math.max( (int) ((width - currentWidth) / avg), 1 ), maxLength - stratLength );
			// guess is at least 1 and at most the remaining room, so each upward step makes
			// progress without passing maxLength.
			return internalGetAmountThatFitsBin(font, s, width, maxLength, stratLength + guess );
		}
		else if( currentWidth > width )
		{
			// If we are at 1, we are already at the lower limit
			if( stratLength == 1 )
				return 0;
			
			// Downwards
			int guess = Math.max( (int) ((currentWidth - width) / avg), 1 );
			// maxLength drops to stratLength - 1 because this length is known to be too wide,
			// which bounds the recursion downwards.
			return internalGetAmountThatFitsBin(font, s, width, stratLength - 1, Math.max( 1, stratLength - guess ) );
		}
		else if( currentWidth == width )
			return stratLength;
		else
			return 0;
	}
	
	/**
	 * Stateless Binary search
	 * 
	 @param s Input string
	 @param font Font
	 @param width Limit
	 @return Index of maximum character that fits in amount
	 */
	public int getAmountThatFitsBin( Font font, String s, double width )
	{
		if( s == null || s.length() == 0 )
			return 0;
		
		// Example: width 50 with an average of 8 starts at 6 chars; width 3 still starts at 1 and
		// a 4-char string caps the start at 4.
		double avg = getFontStats().getAvg( font.getSize() ); 
		// Make sure to have at least 1 char, but no more than maximum
		int startLength = (int) Math.min( s.length(), Math.max( width / avg, 1 ) );
		return internalGetAmountThatFitsBin(font, s, width, s.length(), startLength );
	}
	
	public int getAmountThatFitsGuessLin( Font font, String s, double width )
	{
		if( s == null || s.length() == 0 )
			return 0;
		
		// Start guess from the average char width, at least 1 and at most the string length
		int length = (int) Math.floor( Math.min( Math.max( width / getFontStats().getAvg(font.getSize()), 1 ), s.length() ) );
		double newWidth = getWidth( s.substring( 0, length ), font.getSize(), font.getBold() ); 
		
		// Very rare ;-)
		if( newWidth == width )
			return length;

		// Go upwards
		if( newWidth < width )
		{
			// Starts at the guess that already fits and returns the last length before the first
			// prefix that is too wide.
			for( int i = length; i <= s.length(); i++ )
				if( getWidth( s.substring( 0, i ), font.getSize(), font.getBold() ) > width )
					return Math.max( i - 1, 0 );
			return s.length();
		}
		
		// Else, go downwards
		for( int i = length; i > 0; i-- )
			if( getWidth( s.substring( 0, i ), font.getSize(), font.getBold() ) <= width )
				return i;
					
		// Not found
		return 0;
	}
	
	/**
	 * Returns the amount of chars (from the left) of the label which fit into
	 * the given width
	 * 
	 @param s The string of which to know the width for the length width
	 @param fontSize Unused
	 @param bold        Unused
	 @param width          Width into which the string has to fit
	 */
	@Override
	public int getAmountThatFits( String s, double fontSize,
			boolean bold, double width )
	{
		// Null or empty strings, a missing font and non-positive widths all give 0 without
		// measuring.
		if( s == null || font == null || width <= 0 || s.length() == 0 )
			return 0;
		
		Integer length;
		/**
		 * Get the amount that fits into this width
		 */
		boolean shouldCache;

 		if(cacheEnabled) {
			// The width is rounded with r3 before it is used as a key, so widths that round to the
			// same value share a cache entry and are measured at that rounded width.
			width = MathUtil.r3( width ).doubleValue();

			shouldCache = true;
			HashMap<Double, Integer> lengthsWidthCache = amountThatFitsCache.get( s );
			if( lengthsWidthCache != null )
				length = lengthsWidthCache.get(width );
			else // Create new subcache for this element first
			{
				lengthsWidthCache = new HashMap<Double, Integer>();
				// The inner map is a plain HashMap; concurrent callers on the same string write
				// into it without locking.
				amountThatFitsCache.put( s, lengthsWidthCache );
				length = null;
			}
		}
 		else {
 			shouldCache = false;
 			length = null;
 		}
		
		if( length == null )
		{
			length = _getAmountThatFits(font,s,width);
			if( shouldCache )
			{
				HashMap<Double, Integer> lengthsWidthCache = amountThatFitsCache.get(s);
				lengthsWidthCache.put(width,length);
			}
		}
		return length;
	}
	
	private Integer _getAmountThatFits( Font font,String s, double width)
	{
		int l;
		// Short strings are searched linearly, longer ones with binary search
		int guessLimit = 16;
		// Strings under 16 chars use the linear search, longer ones the stepping search.
		if( s.length() < guessLimit )
			l = getAmountThatFitsGuessLin( font, s, width );
		else
			l = getAmountThatFitsBin( font, s, width );
		
		return Integer.valueOf(l);
	}
	
	@Override
	public double getAscent( double fontSize )
	{
		if( Double.isNaN( ascent ) )
			ascent = NativeTextMeasure.getAscent(font);
		return ascent;
	}
	
	@Override
	public double getHeight( double fontSize )
	{
		if( Double.isNaN( height ) )
			height = NativeTextMeasure.getHeight(font);
		return height;
	}
	
	/**
	 * Gets the width of the given string, cached per string.
	 * 
	 @param s The string which to get the width for.
	 @return The width of the string
	 */
	@Override
	public double getWidth( String s, double fontSize, boolean bold )
	{
	    // The key is the string alone; font size and bold are not part of it, so one instance must
	    // only ever measure its own font.
	    Number width = cacheEnabled ? widthCache.get( s ) : null;
		if( width == null )
		{
            // Widths are rounded with r3 before caching, so cached and fresh values are identical.
            width = MathUtil.r3( NativeTextMeasure.getWidth(font, s) );
            if( cacheEnabled )
                widthCache.put( s, width );
		}

		return width.doubleValue();
	}
	
	@Override
	public String getActualFamily() {
      return font.getFamily();
	}
}
