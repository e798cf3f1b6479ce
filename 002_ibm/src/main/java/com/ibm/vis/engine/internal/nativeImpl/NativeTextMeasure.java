package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.vis.engine.internal.grammar.label.NativeFontMetric;
import com.ibm.vis.engine.internal.scene.FontHeightMetrics;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.Map;

/**
 * Provides text measurement services for the Native target
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Labs 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\r\n\r\n")
public class NativeTextMeasure {

	/** The spare frc. */
	private static FontRenderContext frc = null;

	/**
	 * A sample used to measure the baseline and height of a label
	 */
	private static String sample = "Âj";

	/**
	 * @param fractionalMetrics
	 *            defines the fractional metrics
	 * @return spare render context
	 */
	private static FontRenderContext getFRC(final boolean fractionalMetrics)
	{
		// A single static context is shared and rebuilt only when the fractional-metrics setting
		// changes; this is not synchronized.
		if (frc == null || frc.usesFractionalMetrics() != fractionalMetrics)
		{
			frc = new FontRenderContext(null, false, fractionalMetrics);
		}
		return frc;
	}

	/**
	 * Create java.awt.Font and AttributedString and replace fonts if necessary.
	 * 
	 * @param font
	 *            defines the awt font
	 * @param text
	 *            defines the text
	 * @return the awt font
	 */
	@SuppressWarnings("unchecked")
	private static Font getAWTFont(final com.ibm.vis.engine.internal.scene.Font font,
			final String text)
	{
		final Map map = FontUtil.populateFontAttributes(font.getFamily(), font.getSize(),
				font.getBold(), font.getStyle());
		Font awt = new Font(map);
		final AttributedString astr = new AttributedString(text);
		final boolean replaced = FontUtil.replaceLimitedFonts(astr, text, awt);
		if (replaced)
		{
			// if theres limitedfont, set default font to dialog and redo it
			map.put(TextAttribute.FAMILY, "Dialog");
			awt = new Font(map);
		}
		return awt;
	}

	/**
	 * @param font
	 *            defines the font
	 * @param text
	 *            defines the text
	 * @return text layout
	 */
	public static TextLayout getTextLayout(final com.ibm.vis.engine.internal.scene.Font font,
			final String text)
	{
		final java.awt.Font awt = getAWTFont(font, text);
		final FontRenderContext frc = getFRC(font.usesFractionalMetrics());
		return new java.awt.font.TextLayout(text, awt, frc);
	}

	/**
	 * Returns the width of the given text when drawn in the given font.
	 * 
	 * @param font
	 *            The font to use for the measurement. Must not be null.
	 * @param text
	 *            The text to measure. If this is <code>null</code>, 0 is
	 *            returned.
	 * 
	 * @return The width of the text in platform coordinates.
	 */
	public static double getWidth(final com.ibm.vis.engine.internal.scene.Font font,
			final String text)
	{
		if (text == null || text.length() == 0)
		{
			return 0.0;
		}

		// record the average character width in the font stats
		final double w = getTextLayout(font, text).getAdvance();
		((NativeFontMetric) font.getMetric()).getFontStats().updAvg(w / text.length());

		return w;
	}

	/**
	 * Returns the ascent of the sample text when drawn in the given font.
	 * 
	 * @param font
	 *            The font to use for the measurement. Must not be null.
	 * @return The ascent of the sample text.
	 */
	public static double getAscent(final com.ibm.vis.engine.internal.scene.Font font)
	{
		// Layout bounds are relative to the baseline with y pointing down, so the negated top
		// gives the ascent above the baseline.
		return -getTextLayout(font, sample).getBounds().getY();
	}

	/**
	 * Returns the height of the sample text when drawn in the given font.
	 * 
	 * @param font
	 *            defines the font
	 * @return text height
	 */
	public static double getHeight(final com.ibm.vis.engine.internal.scene.Font font)
	{
		return getTextLayout(font, sample).getBounds().getHeight();
	}

	/**
	 * Returns the ascent and descent of the sample text when drawn in the font the given text is
	 * drawn in (a replacement font if the text needs one).
	 * 
	 * @param font
	 *            defines the font
	 * @param text
	 *            the text to be drawn; null or empty measures in the font itself
	 * @return the height metrics
	 */
	public static FontHeightMetrics getFontHeightMetrics(final com.ibm.vis.engine.internal.scene.Font font,
			final String text)
	{
		final Font awt = getAWTFont(font, (text == null || text.length() == 0) ? sample : text);
		final java.awt.geom.Rectangle2D bounds = new TextLayout(sample, awt, getFRC(font.usesFractionalMetrics()))
				.getBounds();
		return new FontHeightMetrics(-bounds.getY(), bounds.getMaxY());
	}
}
