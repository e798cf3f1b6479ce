/*
 * Declares push and pop pairs for clip and transform state, plus methods applying an Affine
 * transform or a Rect clip.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Rect;

@Copyright("")
public interface GraphicsRenderer {

	public void pushClip();

	public void pushTransform();

	public void popClip();

	public void popTransform();

	public void transform(Affine t);

	public void clip(Rect clipRect);

}
