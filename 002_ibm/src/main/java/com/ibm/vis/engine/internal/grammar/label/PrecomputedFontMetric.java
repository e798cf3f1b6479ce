/*
 * Supplies label text metrics from a precomputed table instead of native measurement. The first
 * get call has makeMetrics read the font metrics resource into one instance per listed family
 * name; get then picks the first known family from a comma-separated list and expands that font's
 * compressed pages once through initialize. Character widths are stored per Unicode page of 256
 * codes, in hundredths of the font size, and are looked up by getCharWidth and summed by getWidth
 * and getAmountThatFits, which scale by font size and bold factor. Characters a font lacks take
 * their width from the arial metric, or from arial's default width for arial itself.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.ResourceUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

import java.io.IOException;
import java.util.HashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class PrecomputedFontMetric extends FontMetric {

    /**
     * Family name to metric, built by the first get call; arial is kept separately as the source
     * for missing characters.
     */
    private static HashMap<String, PrecomputedFontMetric> metrics;
    private static PrecomputedFontMetric arial;
    /**
     * Default character width as a fraction of the font size; it is not final because
     * setClassWidth can replace it.
     */
    private double width;
    private final double height;
    private final double ascent;
    private final double boldFactor;
    /**
     * One entry per Unicode page (code >> 8): either a single number for the whole page, or an
     * array whose element 0 is the page default and whose element i + 1 belongs to the code at
     * index i. Runs inside the arrays stay compressed until expandRuns runs.
     */
    private final JSONArray pages;
    private final String actualFamily;

    private boolean initialized = false;

    /**
     * Stored widths are offset by WIDTH_ZERO so that 0 and 1 can mark "not available" and "use the
     * default"; a stored 57 means 0.55 of the font size, and a stored 2 means zero width.
     */
    public static final int PAGE_NOT_AVAILABLE = 0;
    
    public static final int PAGE_DEFAULT_WIDTH = 1;
    
    public static final int NOT_AVAILABLE = PAGE_NOT_AVAILABLE;
    
    public static final int DEFAULT_WIDTH = PAGE_DEFAULT_WIDTH;

    public static final int WIDTH_ZERO = 2;

    public static PrecomputedFontMetric get(String family) {
        if (metrics == null) {
            metrics = makeMetrics();
            arial = metrics.get("arial");
        }
        // A null family falls back to serif; the lookup is lower-cased, so only lower-case names
        // in the resource can match.
        String safeFamily;
        if (family == null)
            safeFamily = "serif";
        else
            safeFamily = family.toLowerCase();
        // Modern style family can be list of families
        String[] families = safeFamily.split(",");
        PrecomputedFontMetric metric = null;
        String fam;
        // locate first known family in the list
        for (int i = 0; metric == null && i < families.length; i++) {
            // trim remove white spaces
            // replace ' & " by ""
            fam = families[i].trim().replace("'", "").replace("\"", "");
            // Quotes and surrounding spaces are stripped so a list such as "'Arial', sans-serif"
            // looks up arial first.
            metric = metrics.get(fam);
        }
        // lazily expand the widths only for the fonts used.
        if (metric != null)
            // just in time
            metric.initialize();
        // Null when no family in the list is known.
        return metric;
    }

    // write width for this font
    public void setClassWidth(double newWidth) {
        width = newWidth;
    }

    private void expandRuns(JSONArray pages) {
        for (int i = 0; i < BasicFactory.size(pages); i++) {
            Object page = BasicFactory.getArrayItem(pages, i);
            if (BasicFactory.isArray(page)) {
                JSONArray arPage = (JSONArray) page;
                // Walks backwards and stops before element 0, so the page default is never
                // expanded and insertions after j never shift entries that are still to be
                // visited.
                for (int j = BasicFactory.size(arPage) - 1; j > 0; j--) {
                    Object run = BasicFactory.getArrayItem(arPage, j);
                    if (BasicFactory.isArray(run)) {
                        // A run [n] or [n, w] becomes n + 3 entries of width w, where w defaults
                        // to 1 (use the page default); for example [2, 57] turns into five entries
                        // of 57.
                        int len = (int) ((Number) BasicFactory.getArrayItem((JSONArray) run, 0)).doubleValue() + 3;
                        int width = 1;
                        if (BasicFactory.size((JSONArray) run) == 2)
                            width = (int) ((Number) BasicFactory.getArrayItem((JSONArray) run, 1)).doubleValue();
                        while (len-- > 1)
                            BasicFactory.addAt(arPage, width, j + 1);
                        BasicFactory.setAt(arPage, width, j);
                    } else {
                        // A negative number -k becomes k + 1 zero entries (not available); -3
                        // becomes four zeros. Non-negative numbers are left as they are.
                        int len = (int) ((Number) run).doubleValue();
                        if (len < 0) {
                            // negative value: expand into a run of zero entries
                            while (len++ < 0)
                                BasicFactory.addAt(arPage, 0, j + 1);
                            BasicFactory.setAt(arPage, 0, j);
                        }
                    }
                }
            }
        }
    }

    private static HashMap<String, PrecomputedFontMetric> makeMetrics() {
        HashMap<String, PrecomputedFontMetric> metric = new HashMap<String, PrecomputedFontMetric>();
        JSONArray fontMetric = null;
        try {
            fontMetric = ResourceUtil.getFontMetricsArray();
        } catch (IOException e) {
        }
        // An entry may name several families separated by commas; each name gets its own instance,
        // all sharing the same pages array.
        for (Object font : fontMetric) {
            int width = (int) Math.round(((Number) BasicFactory.getItem(font, "w")).doubleValue());
            int height = (int) Math
                    .round(((Number) BasicFactory.getItem(font, "h")).doubleValue());
            int ascent = (int) Math.round(((Number) BasicFactory.getItem(font, "a")).doubleValue());
            int bold = (int) Math.round(((Number) BasicFactory.getItem(font, "b")).doubleValue());
            JSONArray uniPages = (JSONArray) BasicFactory.getItem(font, "c");
            Object typeFaces = BasicFactory.getItem(font, "n");
            String[] families = ((String) typeFaces).split(",");
            for (String family : families)
                metric.put(family, new PrecomputedFontMetric(width, height, ascent, bold, uniPages,
                        family));
        }
        return metric;
    }

    private PrecomputedFontMetric(int width, int height, int ascent, int bold, JSONArray pages,
            String family) {
        this.pages = pages;
        // Resource values are in hundredths of the font size; w = 55 gives a default width of 0.55
        // per unit of font size.
        this.width = width / 100.0d;
        this.height = height / 100.0d;
        this.ascent = ascent / 100.0d;
        this.boldFactor = bold / 100.0d;
        this.actualFamily = family;
    }

    // Expand runs once, before first use
    private synchronized void initialize() {
        // The flag makes each instance expand its pages at most once, even when get is called
        // repeatedly.
        if (!initialized) {
            expandRuns(pages);
            initialized = true;
        }
    }

    @Override
    public String getActualFamily() {
        return actualFamily;
    };

    /**
     * Returns the number of leading characters of the string that fit into
     * the given width.
     * @param s
     * @param fontSize
     * @param bold
     * @param width
     * @return number of characters that fit
     */
    @Override
    public int getAmountThatFits(String s, double fontSize, boolean bold, double width) {
        // char width already scale by font size, so scale back first if needed
        double scaledWidth = width / fontSize;
        // scale again with bold factor if needed
        if (bold)
            scaledWidth /= boldFactor;
        // Works in units of the font size: the limit is width / fontSize, and further / boldFactor
        // when bold. Characters are added until the sum exceeds the limit. With fontSize 10, width
        // 25 and characters of 0.6, the limit is 2.5, the sum reaches 3.0 at i = 4, and 4 is
        // returned. A sum equal to the limit still fits, and an empty string gives 0.
        double size = 0;
        // verify each char keep track of width
        for (int i = 0; i < s.length(); i++) {
            size += getCharWidth(BasicFactory.charCodeAt(s, i));
            // keep track of the size, and stop earlier on
            if (size > scaledWidth)
                return i;
        }
        return s.length();
    }

    @Override
    public double getAscent(double fontSize) {
        return ascent * fontSize;
    }

    @Override
    public double getHeight(double fontSize) {
        return height * fontSize;
    }

    @Override
    public double getWidth(String s, double fontSize, boolean bold) {
        // Two characters of 0.5 at size 12 give 12, or 12 times boldFactor when bold.
        double size = 0;
        for (int i = 0; i < s.length(); i++)
            size += getCharWidth(BasicFactory.charCodeAt(s, i));
        if (bold)
            return size * boldFactor * fontSize;
        else
            return size * fontSize;
    }

    private double charWidthFallback(int code) {
        // Other fonts borrow arial's width for the code and initialize arial first, because it may
        // not have been requested yet; arial itself ends the chain with its default width.
        if (this != arial) {
            // just in time
            arial.initialize();
            return arial.getCharWidth(code);
        }
        return width;
    }

    /**
     * Page number is the high bits above the low 8 bits; 0x0141 gives page 1.
     */
    private int getUnicodePageFor(int code) {
        return code >> 8;
    }

    /**
     * Index within the page is the low 8 bits; 0x0141 gives index 65.
     */
    private int getUnicodeIndexInPageFor(int code) {
        return code % 256;
    }

    /**
     * Follows the same decoding as getCharWidth and returns false exactly where getCharWidth would
     * fall back.
     */
    public boolean hasCode(int code) {
        int pageNum = getUnicodePageFor(code);
        if (BasicFactory.size(pages) <= pageNum)
            return false;
        Object page = BasicFactory.getArrayItem(pages, pageNum);
        if (!BasicFactory.isArray(page)) {
            int currentPageWidth = (int) ((Number) page).doubleValue();
            if (currentPageWidth == PAGE_NOT_AVAILABLE)
                return false;
            return true;
        } else {
            int index = getUnicodeIndexInPageFor(code);

            JSONArray currentPage = (JSONArray) page;
            int width = 0;
            // Codes past the end of the page array read as 0, which means not available.
            if (index < BasicFactory.size(currentPage) - 1)
                width = (int) ((Number) BasicFactory.getArrayItem(currentPage, index + 1))
                        .doubleValue();

            // A 1 redirects to the page default in element 0; if that is also 1, the character is
            // present with the font default width.
            if (width == PAGE_DEFAULT_WIDTH) {
                width = (int) ((Number) BasicFactory.getArrayItem(currentPage, 0)).doubleValue();
                if (width == DEFAULT_WIDTH)
                    return true;
            }
            if (width == PAGE_NOT_AVAILABLE)
                return false;
            else
                return true;
        }
    }

    protected double getCharWidth(int code) {
        // if we do not support the char, then error
        if (code > 32 && !hasCode(code) && width == 0) {
            String msg = "font " + getActualFamily() + " does not support the char " + code;
            throw new EngineException(msg, ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
        int pageNum = getUnicodePageFor(code);

        if (BasicFactory.size(pages) <= pageNum)
            return charWidthFallback(code);

        Object page = BasicFactory.getArrayItem(pages, pageNum);

        // A plain number stands for every code in the page: 0 falls back, 1 uses the font default,
        // and any other value v gives (v - 2) / 100.
        if (!BasicFactory.isArray(page)) {
            int currentPageWidth = (int) ((Number) page).doubleValue();
            if (currentPageWidth == PAGE_NOT_AVAILABLE)
                return charWidthFallback(code);
            else if (currentPageWidth == PAGE_DEFAULT_WIDTH)
                return width;
            else
                return (currentPageWidth - WIDTH_ZERO) / 100.0d;
        } else {
            int index = getUnicodeIndexInPageFor(code);

            JSONArray currentPage = (JSONArray) page;
            int width = 0;
            if (index < BasicFactory.size(currentPage) - 1)
                width = (int) ((Number) BasicFactory.getArrayItem(currentPage, index + 1))
                        .doubleValue();

            // A per-character 1 takes the page default in element 0, and a 1 there means the font
            // default; any other resulting value is decoded like a plain page number.
            if (width == PAGE_DEFAULT_WIDTH) {
                width = (int) ((Number) BasicFactory.getArrayItem(currentPage, 0)).doubleValue();
                if (width == DEFAULT_WIDTH)
                    return this.width;
            }
            if (width == PAGE_NOT_AVAILABLE)
                return charWidthFallback(code);
            else
                return (width - WIDTH_ZERO) / 100.0d;
        }

    }
}
