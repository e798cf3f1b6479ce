/*
 * Fill description with a type preset to linear, an angle, a focus point, color offsets, and a
 * global flag preset to false. GridBandSpec lists it as a fill type.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class FillSpec extends MappedJSONObject {

	static
	{
		MappedJSONObject.register("FillSpec", FillSpec.class);
	}

	public String getClassName() {
		return "FillSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public String type = "linear";
	public Number angle;
	public FocusSpec focus;
	public ColorOffsetSpec[] colors;
	public Boolean global = false;
}
