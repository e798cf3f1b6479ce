/*
 * Animates an affine between two transforms by decomposing each end once into translation,
 * rotation and scale, then rebuilding an affine for each progress value d. A null transform, or
 * one whose affine is null, is treated as the identity. Every call writes into the same
 * TransformInfoImpl and returns it, so a caller holding an earlier result sees it change on the
 * next call. setInterpolationMode chooses which parts blend and may be called between calls.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

@Copyright
  ("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TransformInterpolator extends Interpolator {

	private final TransformInterpolatorData start_data;
	private final TransformInterpolatorData end_data;
	private int interpolationMode;
	// Reused across calls rather than allocated per frame.
	private TransformInfoImpl result;

	//Interpolation modes:
	// - TRANSLATE_ONLY: only the translation is interpolated.
	// - TRANSLATE_ROTATE: translation and rotation are interpolated, the scale switches halfway.
	// - ALL: translation, rotation and scale are interpolated.
	public static final int TRANSLATE_ONLY = 1;
	// Modes are compared by equality: any value other than TRANSLATE_ONLY and ALL behaves as
	// TRANSLATE_ROTATE.
	public static final int TRANSLATE_ROTATE = 3;
	public static final int ALL = 7;

	public TransformInterpolator(
				InterpolatorTime time,
				double interpolatorStartTime,
				double interpolatorStopTime,
				TransformInfo start,
				TransformInfo end) {
		super(time, interpolatorStartTime, interpolatorStopTime);
		Affine start_A = start == null ? null : start.getAffine();
		Affine end_A = end == null ? null : end.getAffine();
		this.start_data = TransformInterpolatorData.makeTransformInterpolatorDataFromAffine(start_A);
		this.end_data = TransformInterpolatorData.makeTransformInterpolatorDataFromAffine(end_A);
		this.interpolationMode = TransformInterpolator.ALL; //by default
		this.result = new TransformInfoImpl();
	}
	
	/**
	 * The default is ALL, which will scale, rotate and translate.
	 */
	public void setInterpolationMode(int mode) {
		this.interpolationMode = mode;
	}

	@Override
	protected Object doInterpolate(double d) {
		Affine start = start_data.getAffine();
		Affine end = end_data.getAffine();
		// The nearer end by progress, used where a part is not blended.
		Affine noInterpolatedA = d < 0.5 ? start : end;
		
		//interpolate translate in all cases
		double tx = interpolateDouble(start_data.getTx(), end_data.getTx(), d);
		double ty = interpolateDouble(start_data.getTy(), end_data.getTy(), d);

		// If either end has shear or a zero column, there is no rotation or scale to blend, so
		// only the translation moves.
		if (this.interpolationMode == TRANSLATE_ONLY ||
			false == start_data.isDecomposable () || false ==  end_data.isDecomposable()) {

			//keep the rotation/scale part of the nearer affine,
			//with the interpolated translation.
			Affine translated = new Affine (
				noInterpolatedA.m00, noInterpolatedA.m01, tx,
				noInterpolatedA.m10, noInterpolatedA.m11, ty				
			);
			result.setAffine (translated);
		}else{			
			double theta;
			{//interpolate theta in this branch
				double delta_theta = end_data.getTheta() - start_data.getTheta(); 
				// Takes the shorter way round: from 170 to -170 degrees the raw delta of -340
				// becomes +20, so the rotation passes through 180 rather than 0.
				if (delta_theta > Math.PI)
					delta_theta = delta_theta - 2*Math.PI;
				else if (delta_theta < -Math.PI)
					delta_theta = delta_theta + 2*Math.PI;
				theta = start_data.getTheta() + delta_theta * d;
			}
			double cos_theta = Math.cos(theta);
			double sin_theta = Math.sin(theta);
			
			double sx;
			double sy;
			if (this.interpolationMode == ALL) {
				//interpolate scale in this branch
				sx = interpolateDouble(start_data.getSx(), end_data.getSx(), d);
				sy = interpolateDouble(start_data.getSy(), end_data.getSy(), d);
				
			}else{ 
				sx = d < 0.5 ? start_data.getSx() : end_data.getSx();
				sy = d < 0.5 ? start_data.getSy() : end_data.getSy();
			}
			 
			//normalize a weird sign to 0.
			double neg_sin_theta;
			// Keeps m01 from becoming -0.0 when sin is exactly 0.
			if (sin_theta == 0) {
				neg_sin_theta = 0;
			}else{
				neg_sin_theta = -sin_theta;
			}
			// Builds rotation times diag(sx, sy), the same form TransformInterpolatorData
			// decomposes, with the blended translation in the last column.
			Affine r = new Affine(
				sx*cos_theta,  sy*neg_sin_theta,  tx,
				sx*sin_theta,  sy*cos_theta,  ty
			);
			result.setAffine(r);
		}
		
		return result;
	}
}
