package com.ibm.vis.engine.internal;

/**
 * The platform's accessibility options that every new VisContext starts from. The Java platform
 * gives no minimum font size, so none is set (-1).
 */
public final class AccessibilityOptions {

	/**
	 * One shared instance with only a final field, so every caller sees the same value.
	 */
	private static final AccessibilityOptions INSTANCE = new AccessibilityOptions();

	/** Negative means not set, as in VisContext. */
	private final double minimumFontSize = -1;

	private AccessibilityOptions() {
	}

	public static AccessibilityOptions getInstance() {
		return INSTANCE;
	}

	/**
	 * Always -1 here, which means the minimum font size is not set.
	 */
	public double getMinimumFontSize() {
		return minimumFontSize;
	}
}
