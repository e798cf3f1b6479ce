/*
 * Splits an affine into translation, one rotation angle and two axis scales so the parts can be
 * blended separately, and records whether that split exists. Null and identity affines share one
 * identity instance. Affines with a zero column or with shear are marked not decomposable and
 * carry NaN for angle and scales, so callers must check isDecomposable before reading them.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright
  ("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TransformInterpolatorData {

	private final Affine affine;
	private final boolean decomposable;
	private final double tx;
	private final double ty;
	private final double theta;
	private final double sx;
	private final double sy;
	
	private TransformInterpolatorData (Affine a, boolean d, double tx, double ty, double theta, double sx, double sy) {
		this.affine = a;
		this.decomposable = d;
		this.tx = tx;
		this.ty = ty;
		this.theta = theta;
		this.sx = sx;
		this.sy = sy;
	}
	
	private static final TransformInterpolatorData identityData = 
		makeTransformInterpolatorDataFromTranslate (0, 0);
	
	public static TransformInterpolatorData makeTransformInterpolatorDataFromTranslate (
		double tx, double ty) {
		return new TransformInterpolatorData(
			new Affine(1,0,tx,
					   0,1,ty),
			true, tx, ty, 0.0, 1, 1
		);
	}
	
	public static TransformInterpolatorData makeTransformInterpolatorDataFromAffine(Affine a) {
		if (a == null || a.isIdentity ()) {
			return identityData;
		}
		double sx;
		double sy;
		double theta;

		double m00 = a.m00;
		double m01 = a.m01;
		double m02 = a.m02;
		double m10 = a.m10;
		double m11 = a.m11;
		double m12 = a.m12;
		double tx = m02;
		double ty = m12;		

		if (( m10 == 0 && m00 == 0) ||
			(m01 == 0 && m11 == 0)  ) {
			//a column of the rotation/scale part is zero, so it cannot be decomposed.
			 return new TransformInterpolatorData(a, false, tx, ty, Double.NaN, Double.NaN, Double.NaN);
		}

		// Column lengths give the scale magnitudes; theta0 is the angle of the first column and
		// theta1 the angle implied by the second, since (-m01, m11) equals (sin, cos) for a pure
		// rotation.
		double r0 = Math.sqrt(m00*m00 + m10*m10);
		double r1 = Math.sqrt(m01*m01 + m11*m11);
		double theta0 = Math.atan2(m10,m00);

		//NOTE: avoid -0, for which atan2 with a negative x gives -PI instead of PI.
		double theta1 = Math.atan2(m01 == 0 ? 0 :-m01,m11);
		// Equal angles mean a rotation with positive scales; angles PI apart mean the x axis is
		// mirrored, shown by a negative sx. diag(-2, 3) gives theta0 = PI and theta1 = 0, so sx =
		// -2 and sy = 3.
		if (Math.abs(theta0 - theta1) < 0.001) {
			sx = r0;
			sy = r1;
		}else if (Math.abs(Math.abs(theta0-theta1) - Math.PI) < 0.001) {
			sx = -r0;
			sy = r1;
		}else{
			//a case that won't work, as it contains shearing.
			return new TransformInterpolatorData(a, false, tx, ty, Double.NaN, Double.NaN, Double.NaN);
		}
		
		// Picks theta so that rotating by theta with the signed sx reproduces the first column. A
		// 90 degree rotation (m10 = 1) gives theta0 = PI/2 and a positive m10*sx*theta0, so theta
		// stays PI/2; for diag(-2, 3), m10 is 0 and m00*sx = 4 gives theta 0.
		if (m10 != 0) {
			if (m10*sx*theta0 > 0) {
				theta = theta0;
			}else{
				//add 180 deg
				theta = theta0 + Math.PI;
				if (theta > Math.PI)
					theta -= 2*Math.PI;
			}
		}else{
			//A rotation of 0 is easiest calculated as m00*sx > 0
			//And otherwise this corresponds to rotation around PI.
			theta = (m00*sx > 0) ? 0 : Math.PI;
		}
		

		return new TransformInterpolatorData(a, true, tx, ty, theta, sx, sy);
	}

	
	public final Affine getAffine() {
		return this.affine;
	}

	public final boolean isDecomposable() {
		return this.decomposable;
	}
	
	public final double getTx () {
		return this.tx;
	}
	
	public final double getTy () {
		return this.ty;
	}
	
	public final double getTheta () {
		return this.theta;
	}
	
	public final double getSx () {
		return this.sx;
	}
	
	public final double getSy () {
		return this.sy;
	}

}
