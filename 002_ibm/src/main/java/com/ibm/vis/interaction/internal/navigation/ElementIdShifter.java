/*
 * Converts element ids between naming schemes. Each shifter holds a base, a one-letter prefix and
 * an optional suffix, and can be chained to a next shifter. getNextId strips this shifter's base,
 * prefix and suffix from an id and rebuilds the id with the next shifter's parts. The class also
 * orders shifters as a Comparator, and makeKey derives the lookup keys used for them.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.IntegerUtil;

import java.util.Comparator;

@Copyright
class ElementIdShifter implements Comparator {

	private static final String S = "S";

	private static final String P = "P";

	private static final String LEADER_LINE = "LN";

	private static final String LABEL_BACK = "LB";

	 /**
	  * Returns null for ids that contain "LN" or "LB" after position 0, or that have both "P" and
	  * "_" after the offset. Otherwise it builds the key from the character at the offset plus the
	  * tail that starts at "P" or "_". For example, "abcSxP2" with offset 3 gives "S" + "P2" =
	  * "SP2".
	  */
	 static String makeKey(int offset, String id) {
		if (id.indexOf(LEADER_LINE) > 0 || id.indexOf(LABEL_BACK) > 0)
			return null;
		String key = id.substring(offset, offset + 1);
		int p = id.indexOf(P, offset + 1);
		int u = id.indexOf("_", offset + 1);
		if (u > 0 && p > 0)
			return null;
		if (p > 0) {
			key += id.substring(p);
		} else if (u > 0) {
			key += id.substring(u);
		}
		return key;
	}

	private String base;
	private String prefix;
	private String suffix;
	private ElementIdShifter next;

	/**
	 * A one-character token gives a shifter with no suffix, while "SP1" gives prefix "S" and
	 * suffix "P1"; getKey joins them back.
	 */
	static ElementIdShifter create(String base, String token) {
		if (token.length() == 1)
			return new ElementIdShifter(base, token, null);
		String prefix = token.substring(0, 1);
		String suffix = token.substring(1);
		return new ElementIdShifter(base, prefix, suffix);
	}

	private ElementIdShifter(String base, String prefix, String suffix) {
		super();
		this.base = base;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	void setNext(ElementIdShifter next) {
		this.next = next;
	}

	String getNextId(String eid) {
		if (this.next == null)
			return eid;
		// Skips the base and one prefix character, then cuts at the suffix. For example, with base
		// "e", prefix "S" and suffix "P1", the id "eS12P1" yields "12". A next shifter with base
		// "e", prefix "P" and no suffix then makes "eP12". If the suffix is not found, substring
		// throws.
		String mid = eid.substring(this.base.length()+1);
		if (suffix != null)
			mid = mid.substring(0, mid.indexOf(suffix));
		return next.makeId(mid);
	}

	private String makeId(String mid) {
		String eid = this.base + this.prefix + mid;
		if (suffix != null)
			eid += suffix;
		return eid;
	}

	@Override
	public int compare(Object o1, Object o2) {
		ElementIdShifter me = (ElementIdShifter) o1;
		ElementIdShifter other = (ElementIdShifter) o2;
		boolean isUnderscore1 = me.suffix == null ? false : me.suffix.indexOf("_") == 0 ? true : false;
		boolean isUnderscore2 = other.suffix == null ? false : other.suffix.indexOf("_") == 0 ? true : false;
		if (isUnderscore1 != isUnderscore2)
			return isUnderscore1 ? 1 : -1;
		if (isUnderscore1) {
			return IntegerUtil.parseInt(me.suffix.substring(1), 10).intValue() - IntegerUtil.parseInt(other.suffix.substring(1), 10).intValue();
		}
		boolean s1 = S.equals(me.prefix);
		boolean s2 = S.equals(other.prefix);
		if (s1 != s2)
			return s1 ? -1 : 1;
		return IntegerUtil.parseInt(me.suffix.substring(1), 10).intValue() -IntegerUtil.parseInt(other.suffix.substring(1), 10).intValue();
	}

	String getKey() {
		return this.suffix == null ? this.prefix : this.prefix + this.suffix;
	}

}
