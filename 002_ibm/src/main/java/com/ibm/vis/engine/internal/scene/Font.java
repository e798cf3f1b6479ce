package com.ibm.vis.engine.internal.scene;

import com.ibm.vis.engine.internal.grammar.label.FontMetric;
import com.ibm.vis.engine.internal.grammar.label.NativeFontMetric;
import com.ibm.vis.engine.internal.grammar.label.PrecomputedFontMetric;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.scenetree.provisional.FontInfo;

public class Font implements FontInfo
{
    private String family;
    private boolean bold;
    private String style;

    /**
     * The size of this.
     */
    private double size;

    /**
     * The size we work at when computing metrics
     * 
     * This is an integer size unless fractional metrics are used
     */
    private double metricsSize;

    /**
     * Whether or not this particular Font has been modified since it was loaded.
     */
    private final boolean modified;

    /**
     * The metric calculator
     */
    private FontMetric metrics;

    public static final String PIXEL_UNIT_IDENTIFIER = "px";

    public static final String ELLIPSIS = "\u2026"; // 0x2026
    public static final String HASH = "#";

    public static final String BOLD = "bold";
    public static final String NORMAL = "normal";
    public static final String REGULAR = "regular";
    public static final String ITALIC = "italic";

    private boolean _usesFractionalMetrics;

    private FontMetricType fontMetricType;
    
    private Double minimumSize = 0d;

    protected Font(String fontFamily, double fontSize, boolean fontBold, String style, boolean modified, boolean fractional,
            FontMetricType type)
    {
        this.family = fontFamily;
        this._usesFractionalMetrics = fractional;
        // Negative sizes are clamped to 0 after rounding by MathUtil.r3.
        this.setSize(Math.max(0d, MathUtil.r3(fontSize).doubleValue()));
        this.bold = fontBold;
        this.modified = modified;
        this.style = style; // ie., italic
        this.fontMetricType = type;
    }

    private void setSize(double fontSize)
    {
        this.size = fontSize;
        if (this.usesFractionalMetrics())
        {
            this.metricsSize = this.size;
        }
        else
        {
            // Without fractional metrics the metric size is rounded half up; 11.5 gives 12 and
            // 11.4 gives 11.
            this.metricsSize = (int) Math.floor(this.size + 0.5);
        }
    }

    @Override
    public final double getSize()
    {
        return this.size;
    }

    @Override
    public final String getFamily()
    {
        return this.family;
    }

    public final boolean getBold()
    {
        return this.bold;
    }

    @Override
    public final String getStyle()
    {
        return this.style;
    }

    public final int getAmountThatFits(String s, double maxWidth)
    {
        return this.getMetric().getAmountThatFits(s, this.metricsSize, this.bold, maxWidth);
    }

    @Override
    public double getAscent()
    {
        return this.getMetric().getAscent(this.metricsSize);
    }
    
    public final double getDescent()
    {
        // The descent is derived from the height minus the ascent, both at the metric size.
        return this.getHeight()-this.getAscent();
    }
    
    public final double getHeight()
    {
        return this.getMetric().getHeight(this.metricsSize);
    }

    public final double getWidth(Text label)
    {
        return this.getWidthFromString(label.getText());
    }

    public final double getWidthFromTextContent(TextContent content)
    {
        return this.getWidthFromString(content.getText());
    }

    /**
     * Gets width from a String 
     * 
     * @param text
     *            The string to measure
     * @return The width of the desired string.
     */
    public final double getWidthFromString(String text)
    {
        return this.getMetric().getWidth(text, this.metricsSize, this.bold);
    }

    /**
     * Measure the number of logical pixels that this String would occupy if
     * rendered in this font
     * 
     * @param s
     *            string to be measured
     * 
     * @return The logical width of the string, when rendered in
     *         this font
     */
    public final double measureString(String s)
    {
        return this.getMetric().getWidth(s, this.metricsSize, this.bold);
    }

    /**
     * @category Getter
     */
    public final String getMetricsId()
    {
        // Built from the metric size, so fonts that round to the same size share an id; for
        // example "Arial/12.0/b".
        return this.family + "/" + this.metricsSize + "/" + (this.bold ? "b" : "n");
    }

    /**
     * Get the usesFractionalMetrics value.
     * 
     * @return Returns the usesFractionalMetrics.
     */
    public final boolean usesFractionalMetrics()
    {
        return this._usesFractionalMetrics;
    }

    /**
     * Retrieve the width of the ellipsis for the plain text font.
     */
    public final double getEllipsisSize()
    {
        return this.getMetric().getWidth(ELLIPSIS, this.metricsSize, this.bold);
    }

    /**
     * Retrieve the width of the hash for the plain text font.
     */
    public final double getHashSize()
    {
        return this.getMetric().getWidth(HASH, this.metricsSize, this.bold);
    }

    public final FontMetric getMetric()
    {
        // Resolved lazily on first use and then kept for the life of this font.
        if (this.metrics == null)
        {
            if (this.fontMetricType == FontMetricType.PRECOMPUTED)
            {
                // The family is treated as a comma-separated list; the first name with precomputed
                // metrics wins, and if none has them the call throws.
                for (String fontFamily : this.family.toLowerCase().split(","))
                {
                    this.metrics = PrecomputedFontMetric.get(fontFamily.trim());
                    if (this.metrics != null) break;
                }
                if (this.metrics == null) throw new IllegalArgumentException("requested font " + this.family
                        + " not supported by PRECOMPUTED metrics.");
            }
            else if (this.fontMetricType == FontMetricType.NATIVE)
            {
                this.metrics = NativeFontMetric.get(this);
            }
        }

        return this.metrics;
    }

    public final Font modifySize(double size) {
        // The new size is never below the minimum; the minimum is carried over and the copy is
        // flagged as modified.
        size = Math.max(size, minimumSize);
        final Font fontWithScaleApplied = new Font(this.getFamily(), size,
                    this.getBold(), this.getStyle(), true, this.usesFractionalMetrics(), this.getMetricType());
        
        fontWithScaleApplied.setMinimumSize(this.getMinimumSize());
        return fontWithScaleApplied;
    }

    @Override
    public final String getWeight()
    {
        return this.bold ? "bold" : null;
    }

	public final FontMetricType getMetricType() {
		return fontMetricType;
	}

	public final Double getMinimumSize() {
		return minimumSize;
	}

	public final void setMinimumSize(Double minimumSize) {
		//ignore bad values
		if (minimumSize == null)
			return;
		
		this.minimumSize = minimumSize;
	}
}
