package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Transform clip JSON object interpolator between two transform and two clip shape JSON objects.
 * It can interpolate two shapes only, two transforms only, or both.
 * interpolate() returns a JSON wrapper object with transform and clip.
 * The clip is returned as EMPTY if it needs to be "reset" and cleared.
 * 
 * @see TransformInterpolator
 * @see ShapeInterpolator
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Charting Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class TransformClipInterpolator extends Interpolator {

	/** Single empty JSON object instance used as the output clip when no clip is needed */
	static final JSONObject EMPTY = BasicFactory.createJSONObject();

	final double start_time;
	final double end_time;

	final TransformInterpolator transformInterpolator;
	
	final JSONObject startClip;
	final JSONObject endClip;
	final ShapeInterpolator clipInterpolator;

	/** Private constructor used only by the public make method.
	 * @see #makeTransformClipInterpolator 
	 * @param start_time time corresponding to the start clip (not necessarily 0, could be > end_time)
	 * @param startTransformJSON initial transform, could be null if only clips matter
	 * @param startClipJSON initial clip shape, could be null if only transforms matter
	 * @param end_time time corresponding to the end clip (not necessarily 1, could be < start_time)
	 * @param endTransformJSON final transform, could be null if only clips matter
	 * @param endClipJSON final clip shape, null if only transforms are being interpolated
	 */
	private TransformClipInterpolator(double start_time, 
									  JSONObject startTransformJSON,
									  JSONObject startClipJSON,
									  double end_time,
									  JSONObject endTransformJSON,
									  JSONObject endClipJSON) {
		// All three pairs are swapped together so each time stays matched with its own transform
		// and clip.
		if (start_time > end_time) {
			// this swap code makes start always less than end which simplifies the
			// rest of the code
			double tmp = start_time;
			start_time = end_time;
			end_time = tmp;
			JSONObject tmpObject = startTransformJSON;
			startTransformJSON = endTransformJSON;
			endTransformJSON = tmpObject;
			JSONObject tmpClip = startClipJSON;
			startClipJSON = endClipJSON;
			endClipJSON = tmpClip;
		}

		this.start_time = start_time;
		this.end_time = end_time;
		
		// not all users of this class will have a transform to interpolate
		if (startTransformJSON != null || endTransformJSON != null) {
			transformInterpolator = TransformInterpolator.makeTransformInterpolator(
										start_time,
										startTransformJSON == null ? Affine.identity() : Affine.fromJSON(startTransformJSON),
										end_time,
										endTransformJSON == null ? Affine.identity() : Affine.fromJSON(endTransformJSON),
										TransformInterpolator.ALL);
		} else {
			transformInterpolator = null;
		}

		// we always use a clip "rect" so other clips always become a rect
		if (startClipJSON != null) {
			// The clip is cloned before its type is set, so the caller's clip object is never
			// modified.
			startClipJSON = (JSONObject) BasicFactory.clone(startClipJSON);
			BasicFactory.put(startClipJSON, "type", "rect");
		}
	
		if (endClipJSON != null) {
			endClipJSON = (JSONObject) BasicFactory.clone(endClipJSON);
			BasicFactory.put(endClipJSON, "type", "rect");
		}

		// not all users of this class will have a clip to interpolate
		if (startClipJSON != null && endClipJSON != null) {
			clipInterpolator = ShapeInterpolator.makeShapeInterpolator( start_time, startClipJSON,
																		end_time, endClipJSON );
		} else {
			clipInterpolator = null;
		}

		// set the default values where the interpolators don't exist
		this.startClip = startClipJSON != null ? startClipJSON : EMPTY;
		this.endClip = endClipJSON != null ? endClipJSON : EMPTY;
	}

	/** Creates a transform and ClipRect interpolator
	 * @return the newly created interpolator */
	public static TransformClipInterpolator makeTransformClipInterpolator(
			double startTime, JSONObject startTransformObject, JSONObject startClipJSON,
			double endTime, JSONObject endTransformObject, JSONObject endClipJSON) {
		return new TransformClipInterpolator(
				startTime, startTransformObject, startClipJSON,
				endTime, endTransformObject, endClipJSON);
	}
	
	/** Returns a JSON wrapper object with transform and clip (which can be EMPTY
	 * if a clip needs to be "reset").
	 * @param uniqueId a unique id that should also uniquely determine a re-rendered primitive
	 * @param time the time at which to interpolate the object
	 * @return a JSONObject transform/clip JSON wrapper object for one item at one time */
	@Override
	public JSONObject interpolate(String uniqueId, double time) {
		JSONObject wrapper = BasicFactory.createJSONObject();
		
		if (transformInterpolator != null) {
			BasicFactory.put(wrapper, "transform", transformInterpolator.interpolate(uniqueId, time));
		} else {
			BasicFactory.put(wrapper, "transform", EMPTY);
		}

		// getting clip shape changes,
		if (clipInterpolator != null) {
			// both clips exist, interpolate the clip shape
			BasicFactory.put(wrapper, "clip", clipInterpolator.interpolate(uniqueId, time));
		} else if (time >= end_time) {
			BasicFactory.put(wrapper, "clip", endClip);
		} else if (time <= start_time) {
			BasicFactory.put(wrapper, "clip", startClip);
		} else {
			// between the times with no clip to interpolate, clear clip
			BasicFactory.put(wrapper, "clip", EMPTY);
		}
			

		return wrapper;
	}
	
}
