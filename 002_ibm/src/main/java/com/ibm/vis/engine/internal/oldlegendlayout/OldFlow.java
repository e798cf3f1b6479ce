package com.ibm.vis.engine.internal.oldlegendlayout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"Licensed Materials - Property of IBM\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"(C) Copyright IBM Corp. 2012,2013\r\n" + //$NON-NLS-1$
		"\r\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //$NON-NLS-1$
		"\r\n") //$NON-NLS-1$
public final class OldFlow {
	/** Used to indicate vertical flow of content */
	public static OldFlow vertical = new OldFlow("vertical"); //$NON-NLS-1$
	/** Used to indicate horizontal flow of content */
	public static OldFlow horizontal = new OldFlow("horizontal"); //$NON-NLS-1$

	private String name;

	private OldFlow(String name) {
		this.name = name;
	}

	/**
	 * Returns the OldFlow with the given name
	 * 
	 * @param name
	 *            'vertical' or 'horizontal'
	 * @return instance of OldFlow
	 */
	public static OldFlow valueOf(String name) {
		// Null name throws NullPointerException; callers check for null first.
		if (name.equals("vertical")) //$NON-NLS-1$
			return vertical;
		if (name.equals("horizontal")) //$NON-NLS-1$
			return horizontal;

		throw new IllegalArgumentException();
	}

	/**
	 * @return name of flow
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * @return identity equality
	 */
	@Override
	public boolean equals(Object object) {
		// Only the two shared instances exist, so identity equality suffices.
		return this == object;
	}

	/**
	 * @return first character of name
	 */
	@Override
	public int hashCode() {
		// Hash of the first letter, 'v' or 'h', which differ for the two instances.
		return name.charAt(0);
	}
}
