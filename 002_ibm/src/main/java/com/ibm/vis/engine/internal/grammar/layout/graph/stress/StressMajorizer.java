/*
 * Lays out graph nodes by stress majorization. The constructor copies node coordinates into
 * per-axis arrays. run builds a weighted Laplacian from the target distances, then each iteration
 * builds a right-hand side from the current positions and passes each axis to a conjugate gradient
 * solver. The loop stops after the given count, or earlier once stress settles. Coordinates are
 * then centered on their mean and written back to the nodes.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress;

import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.ConjugateGradient;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.FullMatrix;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.Matrix;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.SparseMatrix;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/*
 * Positions nodes by stress majorization, solving each dimension with a
 * conjugate gradient solver.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Charting Suite\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class StressMajorizer {
	/**
	 * Threshold on the change in stress between iterations; written as a float literal, so the
	 * value is the float nearest 0.1 widened to double.
	 */
	private final static double EPSILON = 0.1f;
	/**
	 * Row 0 holds x and row 1 holds y, indexed like the nodes array.
	 */
	private final double[][] pos;
	private final FullMatrix dist;
	private final int iterations;
	private final double edgelength;

	private Node[] nodes;

	private final ConjugateGradient solver;

	public StressMajorizer(Node[] nodes, Matrix distances, int iterations,
			double edgeLength) {
		// Distances must be a FullMatrix, because its raw row-major data is read directly later.
		this.dist = (FullMatrix) distances;
		this.nodes = nodes;
		pos = new double[2][];
		pos[0] = new double[nodes.length];
		pos[1] = new double[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			pos[0][i] = nodes[i].getX();
			pos[1][i] = nodes[i].getY();
		}

		this.solver = new ConjugateGradient();
		this.iterations = iterations;
		this.edgelength = edgeLength;
	}

	public void run() {
		Matrix weights = getLaplacian();
		Object l = null;

		majorize(weights);

		for (int i = 0; i < nodes.length; i++)
			nodes[i].moveTo(pos[0][i], pos[1][i]);
	}

	private Matrix getLaplacian() {
		int n = dist.getSize();
		double[] diag = new double[n];
		for (int i = 0; i < diag.length; i++)
			diag[i] = 0;

		Matrix m = new SparseMatrix(n);
		int count = 0;
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j < n; j++) {
				double dis = dist.get(i, j);

				// Caps very large target distances so that their weights stay finite.
				if (dis > 1e7)
					dis = 1e7;
				if (dis == 0)
					continue;

				// Example: edgelength 2 and distance 3 give -1/18 off the diagonal and add 1/18 to
				// both diagonal entries.
				double o = -1 / (edgelength * dis * dis);
				m.set(i, j, o);
				m.set(j, i, o);
				diag[i] -= o;
				diag[j] -= o;
				count += 2;
			}
			// diag[i] is complete here: pairs with j < i added to it in earlier rows, and the
			// inner loop just added pairs with j > i.
			m.set(i, i, diag[i]);
			count++;
		}
		return m;
	}

	protected void majorize(Matrix laplacian) {
		double[] z = new double[laplacian.getSize()];
		double last = Double.MAX_VALUE;
		for (int i = 0; i < iterations; i++) {
			double now = last;
			optimizeOneDimension(laplacian, z, pos[0]);
			now = optimizeOneDimension(laplacian, z, pos[1]);
			// Only the stress from the y pass is compared with the previous iteration.
			if (Math.abs(last - now) < EPSILON)
				break;
			last = now;
		}

		normalize(pos[0]);
		normalize(pos[1]);
	}

	private double optimizeOneDimension(Matrix laplacian, double[] z, double[] x) {
		double stress = 0.0;
		int m = laplacian.getSize();
		double[] xs = pos[0];
		double[] ys = pos[1];

		for (int i = 0; i < z.length; i++)
			z[i] = 0;

		double[] mat = dist.getRawData();

		for (int i = 0; i < m; i++) {
			double w_ii = 0.0;
			double x_i = xs[i];
			double y_i = ys[i];

			int offset = i * m;
			for (int j = 0; j < m; j++) {
				if (i == j)
					continue;
				double l_ij = mat[offset + j];
				// Also skips NaN entries, since NaN is not greater than zero.
				if (!(l_ij > 0))
					continue;

				double x_j = xs[j];
				double y_j = ys[j];

				double euDistance = Math.sqrt((x_i - x_j) * (x_i - x_j)
						+ (y_i - y_j) * (y_i - y_j));
				// Coincident nodes give zero distance and an undefined weight, so the pair is skipped.
				if (euDistance == 0)
					continue;
				// Example: current distance 2 and target 1 give a weight of -0.5.
				double weight = -1 / (euDistance * l_ij);
				w_ii -= weight;

				z[i] += weight * x[j];

				stress += (euDistance - l_ij) * (euDistance - l_ij) * weight;
			}

			// This leaves z[i] equal to the sum of (x[i] - x[j]) / (current distance * target)
			// over the counted pairs.
			z[i] += w_ii * x[i];
		}

		stress /= m;

		solver.solve(laplacian, x, z);

		return stress;
	}

	protected void normalize(double[] x) {
		double m = 0;
		for (int i = 0; i < x.length; i++)
			m += x[i];
		// Example: [1, 3] has mean 2 and becomes [-1, 1].
		m /= x.length;
		for (int i = 0; i < x.length; i++)
			x[i] -= m;
	}
}
