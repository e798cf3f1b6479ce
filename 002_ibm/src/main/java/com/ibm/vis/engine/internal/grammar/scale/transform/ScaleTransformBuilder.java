package com.ibm.vis.engine.internal.grammar.scale.transform;

import com.ibm.vis.engine.internal.extension.ExtensionFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;

/**
 * Makes the transform named by a span's method ("linear" or "log"); other names are looked up
 * among the registered extensions, and anything unknown is linear.
 */
public class ScaleTransformBuilder implements ExtensionFactory {

	public static final String LINEAR = "linear";

	public static final String LOG = "log";

	private static boolean initialized;

	/**
	 * Registers the default factory once; synchronized so that two threads can't both register it.
	 */
	public synchronized static void registerExtensions() {
		if (!initialized) {
			initialized = true;
			RAVEExtensionManager.INSTANCE.registerDefaultFactory(new ScaleTransformBuilder());
		}
	}

	public static ScaleTransform create(String method) {
		// A null method gives linear without asking the manager, and so does any result that isn't
		// a ScaleTransform.
		Object transform = (method == null) ? null : RAVEExtensionManager.INSTANCE.newInstance(method, null);
		return (transform instanceof ScaleTransform) ? (ScaleTransform) transform : new ScaleTransform();
	}

	@Override
	public Object newInstance(String extensionID, Object object) {
		if (LINEAR.equals(extensionID)) {
			return new ScaleTransform();
		} else if (LOG.equals(extensionID)) {
			return new LogTransform();
		}
		// Unknown names give null, which create turns into a linear transform.
		return null;
	}

	/**
	 * Base 10 logarithm; a major tick interval of one decade is divided at 2, 3, ... 9.
	 */
	static class LogTransform extends ScaleTransform {

		@Override
		public double transform(double value) {
			// Zero gives -Infinity and negatives give NaN.
			return Math.log10(value);
		}

		@Override
		public double inverse(double transformed) {
			return Math.pow(10, transformed);
		}

		@Override
		public boolean allowsZero() {
			return false;
		}

		@Override
		public double getMinorTickDivisions(int unitMinorDivisions) {
			// Always 9, whatever unitMinorDivisions is.
			return 9;
		}
	}
}
