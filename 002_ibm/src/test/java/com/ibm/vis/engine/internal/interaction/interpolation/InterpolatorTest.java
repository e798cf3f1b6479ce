/*
 * Drives interpolators from a timer whose time the test sets by hand. It covers a geometry
 * interpolator between two rectangles over the time range 2 to 4, one with no start rectangle, and
 * a transform interpolator between two translations. Each test sets the time first and then reads
 * interpolate().
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import org.junit.jupiter.api.Test;

/** Interpolation between two values, as a transition's timer drives it. */
class InterpolatorTest {

	/**
	 * The timer only holds the time the test sets; the interpolators read it through time().
	 */
	private static class Timer implements InterpolatorTime {
		double time;

		public double time() {
			return time;
		}

		public void setTime(double newTime) {
			time = newTime;
		}
	}

	@Test
	void rectangleMovesLinearlyBetweenItsEndsAndStaysClampedOutsideTheTimeRange() {
		Timer timer = new Timer();
		Rect from = new Rect(0, 0, 10, 10);
		Rect to = new Rect(10, 20, 30, 40);
		Interpolator interpolator = InterpolatorFactory.getGeomInterpolator(timer, 2, 4, from, to, false);

		// Time 3 is halfway between 2 and 4. So x goes 0 to 10 and gives 5, y goes 0 to 20 and
		// gives 10, width goes 10 to 30 and gives 20, and height goes 10 to 40 and gives 25.
		timer.setTime(3);
		Rect middle = (Rect) interpolator.interpolate();
		assertEquals(5, middle.getX(), 1e-9);
		assertEquals(10, middle.getY(), 1e-9);
		assertEquals(20, middle.getWidth(), 1e-9);
		assertEquals(25, middle.getHeight(), 1e-9);

		timer.setTime(1);
		// Before the range the start object itself is returned; assertSame checks identity, not
		// equal values.
		assertSame(from, interpolator.interpolate());
		timer.setTime(9);
		assertSame(to, interpolator.interpolate());
	}

	@Test
	void missingStartGrowsFromTheCentreOfTheEnd() {
		Timer timer = new Timer();
		Interpolator interpolator = InterpolatorFactory.getGeomInterpolator(timer, 0, 1, null, new Rect(10, 20, 30, 40), false);

		// The timer is still at 0, the start of the range. With no start rectangle, the shape
		// begins with zero width at the centre of the end rectangle: x = 10 + 30/2 = 25 and y = 20
		// + 40/2 = 40.
		Rect start = (Rect) interpolator.interpolate();
		assertEquals(25, start.getX(), 1e-9);
		assertEquals(40, start.getY(), 1e-9);
		assertEquals(0, start.getWidth(), 1e-9);
	}

	@Test
	void translationIsInterpolatedBetweenTwoTransforms() {
		Timer timer = new Timer();
		TransformInfoImpl from = new TransformInfoImpl();
		from.translate(10, 0);
		TransformInfoImpl to = new TransformInfoImpl();
		to.translate(30, 40);
		Interpolator interpolator = InterpolatorFactory.getTransformInterpolator(timer, 0, 1, from, to);

		// At a quarter of the way, the x translation is 10 + 0.25 * 20 = 15 and the y translation
		// is 0 + 0.25 * 40 = 10.
		timer.setTime(0.25);
		Affine affine = ((TransformInfoImpl) interpolator.interpolate()).getAffine();
		assertEquals(15, affine.m02, 1e-9);
		assertEquals(10, affine.m12, 1e-9);
	}
}
