package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

/**
 * Describes the area of the scene tree that needs a visual update:
 * none, a given rectangle, or all of it.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DirtyArea {

	/** There are no visual updates to perform. */
	public static final int NONE = 0;
	/** Updates to perform are local to a given rectangle. */
	public static final int SOME = 1;
	/** Updates to perform are on the entire scene tree. */
	public static final int ALL = 2;

	private final Rect dirtyRectangle;
	private final int type;
	
	/**
	 * For NONE and ALL the rectangle is always null; only SOME carries one.
	 */
	private DirtyArea(int type, Rect dirtyRectangle) {
		this.type = type;
		this.dirtyRectangle = dirtyRectangle;
	}
	
	public final int getType() {
		return this.type;
	}

	public final Rect getDirtyRectangle() {
		return this.dirtyRectangle;
	}
	
	/**
	 * Shared immutable instances, so NONE and ALL can be compared by reference and allocate
	 * nothing.
	 */
	private static final DirtyArea DIRTYAREA_NONE = new DirtyArea(NONE, null);
	private static final DirtyArea DIRTYAREA_ALL = new DirtyArea(ALL, null);
	
	public final static DirtyArea makeNone() {
		return DIRTYAREA_NONE;
	}
	/**
	 * A new instance per call. The rectangle is stored as given, not copied, and is not checked
	 * for null.
	 */
	public final static DirtyArea makeSome(Rect rectangle_) {
		return new DirtyArea(SOME, rectangle_);
	}
	public final static DirtyArea makeAll() {
		return DIRTYAREA_ALL;
	}
}
