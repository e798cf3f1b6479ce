/*
 * Smooths y against x for each group. setValues gets an index set sorted on x, computes weighted
 * means and centred sums, and hands these and the group rows to the chosen SmoothType. It then
 * writes evenly spaced x positions, predicted y and an r^2 accuracy into consecutive result rows
 * from startResult. The constructor picks regression or kernel smoothing from the transform name
 * and resolves the x and y input columns once.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;

/**
 * Transform that performs smoothing on a pair of x and y inputs. Currently
 * supports linear regression and kernel methods.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class Smooth extends Transform {
	
	private final int xI;
	private final int yI;
	private final SmoothType type;
	
	public Smooth(ArrayList<DerivedField> inputs, ArrayList<DerivedField> outputs, LoggerImpl logger, String name) {
		super(inputs, outputs, logger);
		xI = getInputIndex("x");
		yI = getInputIndex("y");
		// Any other name throws IllegalArgumentException, so type is always set once construction
		// succeeds.
		if ("smooth.regression".equals(name))
			type = new RegressionSmoothType();
		else if ("smooth.kernel".equals(name))
			type = new KernelSmoothType();
		else
			throw new IllegalArgumentException("Unknown smooth: " + name);
	}


	@Override
	protected int getFixedOutputCount() {
		// A categorical x output gets one row per category, taken from the rounded input range
		// (e.g. 4.0 gives 4 rows). Otherwise the type's own count is used.
		int xO = getOutputIndex("x");
		if (xO >= 0) {
			DerivedField d = outputs.get(xO);
			if (Unit.get(d.derivedField.unit, Unit.RATIO).measure.categorical) {
				double n = inputs.get(xI).inputRange.getRange();
				int numPts = (int) Math.round(n);
				return numPts;
			}
		}
		return type.getRowsCreated();
	}


	
	/**
	 * Computes the transformed rows by sorting subset based on x and generating the transformed rows
	 * 
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#setValues(com.ibm.vis.engine.internal.data.Row[],
	 *      com.ibm.vis.engine.internal.data.transform.Group, com.ibm.vis.engine.internal.data.Row[], int, int)
	 */
	@Override
	public void setValues(Row[] table, Group group, Row[] results, int startResult, int startTable) {
		// Whole-table details for the type are set before the group's own moments and data.
		setOverallData(table, type, xI);
		
		// index set will be sorted on x
		int[] indexSet = sortAndRemoveMissing(table, xI, yI, group.getRows(), true);
		
		// compute moments from subset
		double[] mom = calculateMoments1(table, xI, yI, indexSet);
		// A total weight below 1e-12, as for an empty group, leaves nothing to fit, so the result
		// rows are left untouched.
		if (mom[0] < 1.e-12) {
			return; // can't smooth at all
		}
		double[] mom2 = calculateSumSquares(table, xI, yI, indexSet, mom);
		// Equal x values give a zero centred xx sum, which the regression slope would divide by.
		if (mom2[0] < 1.e-12) { 
			// zero x variance
			return;
		}
		
		// get range; the index set is sorted on x
		double startX = table[indexSet[0]].data[xI];
		double endX = table[indexSet[indexSet.length - 1]].data[xI];
		double xStart = startX;
		double xEnd = endX;
				
		type.setGroupMoments(mom[0], mom[1], mom[2], mom2[0], mom2[1], mom2[2]);
		
		type.setGroupData(table, xI, yI, weightIndex, indexSet);
		
		double SSE = calculateSSE(table,xI,yI,indexSet);
		for (DerivedField df : outputs) {
			// Each output writes npoints consecutive rows, so this count must match the rows
			// reserved for the group.
			final int npoints = getFixedOutputCount();
			
			for (int i = 0; i < npoints; i++) {
				// Spacing runs evenly from the first to the last sorted x; e.g. 21 points over [0,
				// 10] step by 0.5.
				double xi = xStart + (xEnd - xStart) * i / (npoints - 1);
				if ("x".equals(df.role)) {
					results[startResult + i].data[df.outputIndex] = xi;
				}
				else if ("y".equals(df.role)) {
					results[startResult + i].data[df.outputIndex] = type.getPrediction(xi);
				}
				else if ("accuracy".equals(df.role)) {
					// r^2
					results[startResult + i].data[df.outputIndex] = 1-(SSE / mom2[2]);
				}
			}
		}
	}

	
	/**
	 * Returns {total weight, weighted x mean, weighted y mean}; e.g. unit weights on (1,2) and
	 * (3,6) give {2, 2, 4}.
	 */
	private double[] calculateMoments1(Row[] table, int xa, int xb, int[] indexSet) {
		double n = 0;
		// sums with weights
		double x = 0;
		double y = 0;
		for (int i1 : indexSet) {
			double w = getWeight(table[i1]);
			n += w;
			
			double v1 = table[i1].data[xa];
			double v2 = table[i1].data[xb];
			x += w * v1;
			y += w * v2;
		}
		double xMean = x/n;
		double yMean = y/n;
		return new double[] {n, xMean, yMean};
	}
	
	/**
	 * Squares the residuals against the type's own prediction, so it runs only after
	 * setGroupMoments and setGroupData; points where the prediction is NaN are left out.
	 */
	private double calculateSSE(Row[] table, int xa, int xb, int[] indexSet) {
		double SSE = 0;
		for (int i1 : indexSet) {
			double w = getWeight(table[i1]);			

			double v1 = table[i1].data[xa];
			double v2 = table[i1].data[xb]; //y
			double yhat = type.getPrediction(v1);
			
			if (!Double.isNaN(yhat)) {
				SSE += w* (yhat - v2) * (yhat - v2);
			}				
		}
		
		
		return SSE;
	}

	/**
	 * Returns the centred sums in the order {xx, xy, yy}, which setGroupMoments receives as sumXX,
	 * sumXY and sumYY.
	 */
	private double[] calculateSumSquares(Row[] table, int xa, int xb, int[] indexSet, double[] mom) {
		// sums with weights
		double sumSquaresDiffTo_a_X = 0;
		double sumSquaresDiffTo_b_X = 0;
		double sumSquaresDiffTo_ab_X = 0;
		
		for (int i1 : indexSet) {
			double w = getWeight(table[i1]);

			double v1 = table[i1].data[xa];
			double v2 = table[i1].data[xb];
			
			sumSquaresDiffTo_a_X += w * (v1-mom[1])*(v1-mom[1]);
			sumSquaresDiffTo_b_X += w * (v2-mom[2])*(v2-mom[2]);
			sumSquaresDiffTo_ab_X += w * (v1-mom[1])*(v2-mom[2]);
		}
		
		return new double[] {sumSquaresDiffTo_a_X, sumSquaresDiffTo_ab_X, sumSquaresDiffTo_b_X};
	}


}
