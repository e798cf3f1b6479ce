/*
 * Animates a wedge by blending its origin, radii, middle angle and angular spread. Each result is
 * written into one wedge copied from start at construction and returned on every call, so callers
 * get the same instance each time; start must be non-null.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Wedge;

@Copyright
  ("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class WedgeInterpolator extends Interpolator {

	private final Wedge start, end;
	private Wedge mid;
	
	public WedgeInterpolator(InterpolatorTime time,
			double at1_orStartTime, double at0_orStopTime, 
			Wedge start, Wedge end) {		
		super(time, at1_orStartTime, at0_orStopTime);
		this.start = start;
		this.end = end;
		//initiate the result as the start copy.
		this.mid = start.copy();
	}

	@Override
	protected Object doInterpolate(double d) {
		mid.setOriginX(interpolateDouble(start.getOrigin().getX(), end.getOrigin().getX(), d));
		mid.setOriginY(interpolateDouble(start.getOrigin().getY(), end.getOrigin().getY(), d));
	
		mid.setR1(interpolateDouble(start.getR1(), end.getR1(), d));
		mid.setR2(interpolateDouble(start.getR2(), end.getR2(), d));
		
		double end_a_mid = (end.getA1()+end.getA2())/2;
		double start_a_mid = (start.getA1()+start.getA2())/2;
		
		//interpolate across -pi/pi where applicable:
		double delta_a_mid = end_a_mid-start_a_mid;
		// The two tests differ so that a difference of exactly PI or -PI both end up turning in
		// the positive direction.
		if (delta_a_mid > Math.PI)
			delta_a_mid = delta_a_mid - 2*Math.PI;
		if (delta_a_mid <= -Math.PI)
			delta_a_mid = delta_a_mid + 2*Math.PI;
		double a_mid = start_a_mid + d * delta_a_mid;
		
		// The full spread is blended linearly and placed evenly about a_mid; a spread of 1.0 at
		// start and 0.5 at end gives 0.75 at d = 0.5.
		double a_half_spread = Math.abs(end.getA2()-end.getA1())*d + Math.abs(start.getA2()-start.getA1())*(1-d);
		mid.setA1(a_mid - a_half_spread/2);
		mid.setA2(a_mid + a_half_spread/2);
		
		return mid;
	}
}
