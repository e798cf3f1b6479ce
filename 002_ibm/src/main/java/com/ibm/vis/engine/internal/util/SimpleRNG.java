/*
 * Produces a seeded, repeatable stream of floats in roughly 0 to 1. It steps two multiplicative
 * congruential sequences together and combines their states, with the second adding fine detail
 * below the first's resolution.
 */
package com.ibm.vis.engine.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright(value = "\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
		+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright IBM Corp. 2013\r\n"
		+ "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class SimpleRNG {
	/**
	 *  Two modulo sequences: modulus, multiplier, quotient and remainder.
	 */
	final static long[] rng0 = makeRNG(262139L, 506L);
	final static long[] rng1 = makeRNG(262121L, 533L);
	long state0;
	long state1;

	private static long[] makeRNG(long mod, long a) {
		return new long[] { mod, a, mod / a, mod % a };
	}

	/**
	 * The seed is reduced modulo each modulus minus one, and a zero result becomes 1, so seed
	 * 262138 starts state0 at 1.
	 */
	private SimpleRNG(long seed) {
		state0 = seed % (rng0[0] - 1);
		if (state0 == 0) {
			state0 = 1;
		}
		state1 = seed % (rng1[0] - 1);
		if (state1 == 0) {
			state1 = 1;
		}
	}

	/**
	 * Computes a times the state modulo m using Schrage's split of m into the stored quotient and
	 * remainder, adding m when the result is not positive.
	 */
	private static long next(long[] rng, long rngstate) {
		long q = rngstate / rng[2];
		long r = rngstate % rng[2];
		long s = rng[1] * r - rng[3] * q;
		if (s <= 0) {
			s = s + rng[0];
		}
		return s;
	}

	/**
	 * Random float from 0 to 1.
	 * 
	 * @return random floating point value 0 to 1.
	 */
	public float random() {
		state0 = next(rng0, state0);
		state1 = next(rng1, state1);
		return (state0 - 1.0F) / (rng0[0] - 1.0F) + (state1 - 1.0F) / (rng1[0] - 2.0F) / (rng0[0] - 1.0F);
	}

	public static SimpleRNG getSeededRNG(long seed) {
		return new SimpleRNG(seed);
	}

}
