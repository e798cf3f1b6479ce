/*
 * Chains migration strategies to bring a versioned JSON tree up to the target version of the last
 * strategy after sorting. doMigrate sorts the strategies, reads the tree's version entry and
 * applies, in order, each strategy whose target lies above that version and not above the overall
 * target. It works on the tree itself or on a deep clone made once before the first applicable
 * strategy. The version entry is rewritten to the target of the strategy that last reported a
 * change. Trees without a version entry are left alone, and so is everything when there are no
 * strategies.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONArtifact;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class JSONMigration implements MigrationStrategy
{
	protected static final String VERSION = "version";

	private final List<MigrationStrategy> strategies = new ArrayList<MigrationStrategy>();

	/**
	 * This method migrates the given json tree in place by applying all necessary strategies retrieved from this
	 * migration instance.
	 */
	public boolean migrate(JSONArtifact jsonArtifact)
	{
		boolean migrated = false;
		if (doMigrate(jsonArtifact, false) != null)
		{
			migrated = true;
		}
		return migrated;
	}

	/**
	 * This method returns a migrated copy of the given json tree which will not be modified, or null if nothing was
	 * migrated.
	 */
	public JSONArtifact getMigrated(JSONArtifact jsonArtifact)
	{
		return doMigrate(jsonArtifact, true);
	}

	private JSONArtifact doMigrate(JSONArtifact jsonArtifact, boolean copy)
	{
		// Sorting on every call keeps the loop in comparator order even when addStrategy appended
		// strategies out of order.
		sortStrategies();
		Version currentVersion;
		final Version migrationVersion = getTargetVersion();
		boolean migrated = false;
		JSONArtifact migratedArtifact = null;
		if (!strategies.isEmpty() && BasicFactory.containsKey(jsonArtifact, VERSION))
		{
			currentVersion = Version.parseVersion((String)BasicFactory.getItem(jsonArtifact, VERSION));
			Version lastSuccessfulMigration = null;
			for (int i = 0; i < strategies.size(); i++)
			{
				final MigrationStrategy strategy = strategies.get(i);
				// Example: a tree at version 1.2 skips strategies that target 1.1 and 1.2, because
				// its version must be strictly below a strategy's target for that strategy to run.
				if (strategy.getTargetVersion().compareTo(migrationVersion) <= 0
						&& currentVersion.compareTo(strategy.getTargetVersion()) < 0)
				{
					if (migratedArtifact == null)
					{
						if (copy)
						{
							migratedArtifact = (JSONArtifact)BasicFactory.deepClone(jsonArtifact);
						}
						else
						{
							migratedArtifact = jsonArtifact;
						}
					}
					// Before a later strategy with a higher target runs, the version entry is set
					// to the last changed target, so that strategy sees the version its
					// predecessors produced. Clearing the variable stops the same value from being
					// written again.
					if (lastSuccessfulMigration != null && lastSuccessfulMigration.compareTo(strategy.getTargetVersion()) < 0)
					{
						BasicFactory.put(migratedArtifact, VERSION, lastSuccessfulMigration.toString());
						lastSuccessfulMigration = null;
					}
					if (strategy.migrate(migratedArtifact))
					{
						lastSuccessfulMigration = strategy.getTargetVersion();
						migrated = true;
					}
				}
			}
			// A strategy that changes nothing leaves the version entry as it was.
			if (lastSuccessfulMigration != null)
			{
				BasicFactory.put(migratedArtifact, VERSION, lastSuccessfulMigration.toString());
			}
		}
		// Null means no strategy changed anything. In place mode, the input may still have been
		// passed to strategies that made no change.
		return migrated ? migratedArtifact : null;
	}

	/**
	 * Returns the live list, so changes made through it affect later migrations.
	 */
	public List<MigrationStrategy> getStrategies()
	{
		return strategies;
	}

	public void addStrategy(MigrationStrategy strategy)
	{
		this.strategies.add(strategy);
	}

	/**
	 * Gives null when there are no strategies. doMigrate checks isEmpty before it compares against
	 * this value.
	 */
	public Version getTargetVersion()
	{
		if (strategies.isEmpty())
		{
			return null;
		}
		sortStrategies();
		return strategies.get(strategies.size() - 1).getTargetVersion();
	}

	private void sortStrategies()
	{
		BasicFactory.sortList(strategies, new MigrationStrategyComparator());
	}
}
