/*
 * Per-visualization settings and state that scene construction reads: the logger, format context,
 * locale and numeric shaping, accessibility and contrast options, zoom unit, facet index and a bit
 * set of construction flags. setLocalization derives the locale string from the spec, rejects
 * invalid ones and refreshes the shaping info. The two stored-item maps form a keep-if-touched
 * cache: putStoredItem and getStoredItem mark entries during a construction pass, and cleanUp then
 * drops every entry not marked since the previous cleanUp. The font metric type is not held per
 * instance but read and written on the static PlatformDefaults field, so every context sees the
 * same value.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.configuration.ContrastParameters;
import com.ibm.vis.engine.internal.globalization.NumericShapingInfo;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.LocaleUtil;
import com.ibm.vis.engine.internal.nativeImpl.PlatformDefaults;
import com.ibm.vis.engine.internal.scene.FontMetricType;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.internal.accessibility.ContrastConverter;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.spec.internal.LocalizationSpec;

import java.util.HashMap;
import java.util.Map;

/** Holds information required for the bundle. */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp\r\n\r\n")
public class VisContext {
	/** Identifier of the visualization */
	public final String visId;

	/** Holds the parent Vis */
	private VisInterface parentVis;

	/** Manages the warnings & errors */
	private LoggerImpl logContext;

	/** Used for string formatting */
	public final FormatContext formatContext;

    /**
     * Locale string derived from localizationSpec by setLocalization; null when the spec yields
     * none.
     */
    private String locale;

    private LocalizationSpec localizationSpec;

    /**
     * Recomputed on each effective setLocalization call, and built lazily by getNumericShapingInfo
     * while still null.
     */
    private NumericShapingInfo shapingInfo;

    /** The minimum font size */
    private double minimumFontSize = -1; // negative means not set.

    /** Whether or not tooltips should be shown on truncated text */
    private boolean tooltipsForTruncatedText;

    /** Whether accessibility information should be generated */
    private boolean generateAccessibility;

    /** Used to convert text to the current contrast settings */
    private ContrastConverter contrastConverter;

    /**
     * Whether fractional (double) metrics should be used. If not set, ints will be used.
     */
    private boolean usesFractionalMetrics = PlatformDefaults.usesFractionalMetrics;

    private Unit zoomUnit;

	/** Index of the facet currently being created */
	private int facetIndex;

    /** Stored items, kept across constructions while they are still requested */
    private Map<String, Object> existing = new HashMap<String,Object>();
    /**
     * Entries stored or fetched during the current pass; cleanUp promotes this map to existing, so
     * entries not touched in the pass are dropped.
     */
    private Map<String, Object> keepForNextTime = new HashMap<String,Object>();

    /**
     * Each flag is a single bit combined into constructionFlags, e.g. CF_UPDATE_DATA |
     * CF_VIEWPORT_PAN is 1 | 8 = 9; CF_NONE clears them all.
     */
    public static final int CF_NONE = 0;
    public static final int CF_UPDATE_DATA = 1 << 0;
    public static final int CF_UPDATE_VIEWPORT = 1 << 1;
    public static final int CF_GENERATE_ALL_TICKS = 1 << 2;
    public static final int CF_VIEWPORT_PAN = 1 << 3;

    /**
     * Public, but also reachable through isHandlingSceneTree and setHandlingSceneTree.
     */
    public boolean handlingSceneTree = false;

	private int constructionFlags = CF_NONE;


	/** Constructor */
    public VisContext(VisInterface parentVis, String visID) {
		this.parentVis = parentVis;
		this.visId = visID;
		this.logContext = new LoggerImpl();
		this.formatContext = new FormatContext(this);
		this.generateAccessibility = false; // by default
	    // Replaces the -1 field initializer with the shared accessibility default; a non-positive
	    // default still reads back as null from getMinimumFontSize.
	    minimumFontSize = AccessibilityOptions.getInstance().getMinimumFontSize();
	    tooltipsForTruncatedText = true;
	}

    /**
     * Only the parent reference is released; logger, format context and stored items stay in
     * place.
     */
    public void dispose() {
        parentVis = null;
    }

    public VisInterface getParentVis() {
    	return parentVis;
    }

	final public LoggerImpl getLogger() {
		return logContext;
	}

	/**
	 * A null argument is ignored and the current logger is kept.
	 */
	final public void setLogger(LoggerImpl logger) {
		if (logger != null)
			this.logContext = logger;
	}

	public void setLocalization(LocalizationSpec localizationSpec) {
        // Identity check: passing the same spec object again skips the locale lookup and the
        // shaping refresh.
        if (this.localizationSpec == localizationSpec)
            return;

		this.localizationSpec = localizationSpec;
		this.locale = LocaleUtil.getLocaleStringFromSpec(localizationSpec);
        // A null locale string is accepted without validation; on an invalid string the spec and
        // locale fields already hold the new values when SpecException is thrown, and shaping info
        // keeps its previous value.
        if (locale != null) {
            if (!LocaleUtil.isValid(locale)) {
		throw new SpecException("Invalid Locale String.", ErrorCode.SPEC_INVALID_PARAMETERS, null);
            }
        }
        updateNumericalShapingInfo();
	}

	public final LocalizationSpec getLocalizationSpec() {
		return this.localizationSpec;
	}

	public final String getLocale() {
		return locale;
	}

    public final void setGenerateAccessibility(boolean genAcc) {
    	generateAccessibility = genAcc;
    }

    public final boolean getGenerateAccessibility() {
    	return generateAccessibility;
    }

    /**
     * Assume this is called every time the locale changes
     */
    private void updateNumericalShapingInfo() {
        shapingInfo = NumericShapingInfo.getShapingInfo(this.localizationSpec);
    }

    public NumericShapingInfo getNumericShapingInfo() {
        // Covers contexts where setLocalization never ran; with a null spec, null is passed to
        // getShapingInfo.
        if (shapingInfo == null) {
            shapingInfo = NumericShapingInfo.getShapingInfo(this.localizationSpec);
        }
        return shapingInfo;
    }

    @Deprecated
    public void setNativeStringMeasuring(String string) {
    	// Compares against the enum constants' toString values exactly; any other string leaves
    	// the metric type unchanged, and a null string throws NullPointerException.
    	if (string.equals(FontMetricType.NATIVE.toString())) {
    		this.setFontMetricType(FontMetricType.NATIVE);
    	} else if (string.equals(FontMetricType.PRECOMPUTED.toString())) {
    		this.setFontMetricType(FontMetricType.PRECOMPUTED);
    	}
    }

    public Double getMinimumFontSize() {
        // Internally -1 means unset; any value of zero or below is reported as null, so setting 0
        // reads back as null.
        return minimumFontSize > 0 ? minimumFontSize : null;
    }

    public void setMinimumFontSize(Double minimumFontSize) {
        // Null maps back to the -1 sentinel.
        this.minimumFontSize = minimumFontSize == null ? -1 : minimumFontSize;
    }

	public void setFacetIndex(int curIdx) {
		this.facetIndex = curIdx;
	}

	public int getFacetIndex() {
		return facetIndex;
	}

    public final boolean getTooltipsForTruncatedText() {
        return tooltipsForTruncatedText;
    }

    public final void setTooltipsForTruncatedText(boolean value) {
        this.tooltipsForTruncatedText = value;
    }

    public final Unit getZoomUnit() {
        return zoomUnit;
    }

    public final void setZoomUnit(Unit zoomUnit) {
        this.zoomUnit = zoomUnit;
    }

    public final FontMetricType getFontMetricType() {
        // Reads the static PlatformDefaults value, not per-context state.
        return PlatformDefaults.fontMetricType;
    }

    public final void setFontMetricType(FontMetricType type) {
        // Writes the static field, so the new type is seen by every VisContext.
        PlatformDefaults.fontMetricType = type;
    }

    public final boolean usesFractionalMetrics() {
        return usesFractionalMetrics;
    }

    /**
     * Set whether or not fractional (double) metrics should be used. If not
     * set, ints will be used.
     */
    public final void setUsesFractionalMetrics(boolean value) {
        this.usesFractionalMetrics = value;
    }

    public final ContrastConverter getContrastConverter() {
        return contrastConverter;
    }

    public final boolean setContrast(ContrastParameters params) {
        // Returns false only when params is null and no converter exists. Non-null params always
        // build a new converter and report a change, even if the settings match.
        boolean changed = false;

        if (params == null) {
            if (contrastConverter == null) {
                return changed;
            }

            contrastConverter = null;
            changed = true;
        } else {
            // The converter receives the current minimumFontSize value (-1 when unset); later
            // setMinimumFontSize calls do not reach a converter already built.
            contrastConverter = new ContrastConverter(params, minimumFontSize);
            changed = true;
        }

        return changed;
    }

    public void copySettings(VisContext copy) {
        // Copies from the argument into this context. The logger and contrast converter end up
        // shared by reference, and locale, accessibility, flags and stored items are not copied.
        formatContext.copySettingsFrom(copy.formatContext);
        logContext = copy.logContext;
        tooltipsForTruncatedText = copy.tooltipsForTruncatedText;
        contrastConverter = copy.contrastConverter;
        // Going through getMinimumFontSize turns any non-positive source value into -1 here.
        setMinimumFontSize(copy.getMinimumFontSize());
    }

	public boolean needsRelayout() {
		// Relayout is needed unless the pass is a viewport update or a data-only update: flags 0
		// give true, CF_UPDATE_DATA (1) gives false.
		return !(isUpdateViewport() || isUpdateDataOnly());
	}

	public final void setConstructionFlag(int flag, boolean value) {
		if (value) {
			// Sets or clears only the bits in flag, e.g. flags 3 cleared of CF_UPDATE_VIEWPORT
			// becomes 3 & ~2 = 1.
			constructionFlags |= flag;
		} else {
			constructionFlags &= ~flag;
		}
	}

	public void setConstructionFlags(int flags) {
	    // Replaces every bit at once, unlike setConstructionFlag.
	    this.constructionFlags = flags;
	}

	public boolean isUpdateViewport() {
	    return (constructionFlags & CF_UPDATE_VIEWPORT) != 0;
	}

	public boolean isViewportPan() {
	    return (constructionFlags & CF_VIEWPORT_PAN) != 0;
	}

	public boolean isGenerateAllTicks() {
	    return (constructionFlags & CF_GENERATE_ALL_TICKS) != 0;
	}

	public boolean isUpdateDataOnly() {
	    return (constructionFlags & CF_UPDATE_DATA) != 0;
	}

	public void resetConstructionFlags() {
	    constructionFlags = CF_NONE;
	}

	public boolean isHandlingSceneTree() {
	    return handlingSceneTree;
	}

    public void setHandlingSceneTree(boolean handlingSceneTree) {
        this.handlingSceneTree = handlingSceneTree;
    }

	/**
     * Here we store any other objects we need to track, like facet scene nodes,
     * or context if a facetWrap/tab group is removed from the  visualization
     *
     * @param id
     * @param kept
     */
	public void putStoredItem(String id, Object kept) {
		// Makes the item readable at once and also marks it to survive the next cleanUp.
		existing.put(id, kept);
		keepForNextTime.put(id, kept);
	}

	public Object getStoredItem(String id) {
		// A hit re-marks the entry for the next pass; a miss, or a stored null, returns null and
		// marks nothing.
		Object exist = existing.get(id);
		if (exist != null) {
			keepForNextTime.put(id, exist);
		}
		return exist;
	}

	public void cleanUp() {
		// Call once per construction pass after all lookups, e.g. with A and B stored, a pass that
		// fetches only A leaves only A after cleanUp.
		existing = keepForNextTime;
		keepForNextTime = new HashMap<String,Object>();
	}
}
