/*
 * Wraps a category-structure spec and turns its gap and width entries into cluster size helpers.
 * Each getter normalizes the raw value through createPreferredSpec, and nest and align are read
 * straight from the spec.
 */
package com.ibm.vis.engine.internal.spechelper;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.CategoryStructureSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;

@Copyright("\r\n"
				+ "\r\n"
				+ "Licensed Materials - Property of IBM\r\n"
				+ "\r\n"
				+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
				+ "\r\n"
				+ "(C) Copyright IBM Corp. 2012\r\n"
				+ "\r\n"
				+ "US Government Users Restricted Rights - Use, duplication or\r\n"
				+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
				+ "\r\n")
public class CategoryStructureSpecHelper extends SpecHelper {

	public final CategoryStructureSpec spec;

	/**
	 * super receives the original argument, possibly null; only after that is null replaced by an
	 * empty spec, so the getters never dereference null.
	 */
	public CategoryStructureSpecHelper(CategoryStructureSpec spec) {
		super(spec);
		if (spec == null)
			spec = new CategoryStructureSpec();
		this.spec = spec;
	}

	private final boolean hasGap() {
		return spec.gap != null;
	}

	public ClusterGapSizeSpecHelper getGap() {
		PreferredSizeSpec pspec = createPreferredSpec(spec.gap);
		return new ClusterGapSizeSpecHelper(pspec);
	}

	public ClusterWidthSizeSpecHelper getWidth() {
		PreferredSizeSpec pspec = createPreferredSpec(spec.width);
		return new ClusterWidthSizeSpecHelper(pspec);
	}

	/**
	 * A bare string or number such as 20 becomes a new PreferredSizeSpec holding it as preferred;
	 * any other non-null value must already be a PreferredSizeSpec or the cast throws. Null passes
	 * through, and the helper constructor then substitutes an empty spec.
	 */
	private PreferredSizeSpec createPreferredSpec(Object o) {
		PreferredSizeSpec pspec = null;
		if (BasicFactory.isString(o) || BasicFactory.isNumber(o)) {
			pspec = new PreferredSizeSpec();
			pspec.preferred = o;
		} else {
			pspec = (PreferredSizeSpec) o;
		}
		return pspec;
	}


	public final boolean getNest() {
		return spec.nest;
	}

	/**
	 * A missing nest value counts as not nested.
	 */
	public final boolean isNested() {
		return spec.nest != null ? spec.nest : false;
	}

	public final String getAlign() {
		return spec.align;
	}

	public final CategoryStructureSpec getSpec() {
		return spec;
	}

	@Override
	public final boolean isSpecDefined() {
		return specDefined;
	}

}
