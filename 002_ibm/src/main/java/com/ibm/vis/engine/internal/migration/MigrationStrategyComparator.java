/*
 * Orders strategies by ascending target version, with the declarative-kind check deciding only
 * ties; it casts both arguments to MigrationStrategy.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.Comparator;

/**
 * This <code>Comparator</code> compares two {@link MigrationStrategy
 * MigrationStrategies} by their target version; on equal versions a
 * {@link DeclarativeMigrationStrategy} sorts after other strategies.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
class MigrationStrategyComparator implements Comparator {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(final Object migrationStrategyA, final Object migrationStrategyB) {		
		// Any argument that is not a MigrationStrategy raises a ClassCastException here.
		int comparison = ((MigrationStrategy)migrationStrategyA).getTargetVersion().compareTo(((MigrationStrategy)migrationStrategyB).getTargetVersion());
		if (comparison == 0) {
			if ((migrationStrategyA instanceof DeclarativeMigrationStrategy) && !(migrationStrategyB instanceof DeclarativeMigrationStrategy)) {
				// A positive result puts A after B: a declarative A and a non-declarative B with
				// the same target version yield 1, so B sorts first.
				comparison = 1;
			} else if (!(migrationStrategyA instanceof DeclarativeMigrationStrategy) && (migrationStrategyB instanceof DeclarativeMigrationStrategy)) {
				comparison = -1;
			}
		}
		// When both strategies are declarative, or neither is, an equal version still returns 0.
		return comparison;
	}
	
}
