/*
 * Pairs a base style with an overriding style as one hashable key. Two keys are equal only when
 * both parts are equal, and a null part matches only null.
 */
package com.ibm.vis.internal;

import com.ibm.vis.spec.internal.StyleSpec;

public class MergeStyleKey {

	private StyleSpec base;
	private StyleSpec overriden;

	public MergeStyleKey(StyleSpec base, StyleSpec overriden) {
		this.base = base;
		this.overriden = overriden;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With both fields null the hash is 31*(31*1+0)+0 = 961; equal keys always get equal
		// hashes because each part uses its own hashCode.
		result = prime * result + ((base == null) ? 0 : base.hashCode());
		result = prime * result + ((overriden == null) ? 0 : overriden.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MergeStyleKey)) {
			return false;
		}
		MergeStyleKey other = (MergeStyleKey) obj;
		if (base == null) {
			if (other.base != null) {
				return false;
			}
		} else if (!base.equals(other.base)) {
			return false;
		}
		if (overriden == null) {
			if (other.overriden != null) {
				return false;
			}
		} else if (!overriden.equals(other.overriden)) {
			return false;
		}
		return true;
	}

}
