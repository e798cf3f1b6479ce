/*
 * Builds migration strategies from JSON entries, each pairing a target version with a list of
 * mappings, and applies one strategy to a JSON tree by running its mappings. parse reads each
 * entry's targetVersion string and mapping array, then sorts the list with
 * MigrationStrategyComparator. migrate wraps the tree in a root EvaluationContext, stores the
 * target version as a property and runs the mappings in list order, reporting whether any of them
 * changed the tree.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public final class DeclarativeMigrationStrategy implements MigrationStrategy
{
	private final Version version;
	private final List<Mapping> mappings;

	DeclarativeMigrationStrategy(Version version, List<Mapping> mappings)
	{
		this.version = version;
		this.mappings = mappings;

	}

	public final Version getTargetVersion()
	{
		return version;
	}

	public boolean migrate(JSONArtifact jsonArtifact)
	{
		boolean migrated = false;
		EvaluationContext context = new EvaluationContext(jsonArtifact, null);
		// Guards create child contexts, and getProperty falls back to parents, so nested
		// evaluations under this root can read the version stored under this key.
		context.getProperties().put("StrategyReference.version", getTargetVersion());
		for (final Mapping mapping : mappings)
		{
			// make sure that all mappings are executed even if migrated becomes "true" already;
			if(mapping.execute(context))
				migrated = true;
		}
		return migrated;
	}

	/**
	 * Entries are sorted after parsing, so callers get the strategies in comparator order rather
	 * than in the order of the JSON array.
	 */
	public static List<DeclarativeMigrationStrategy> parse(JSONArray strategies)
	{
		int size = BasicFactory.size(strategies);
		final List<DeclarativeMigrationStrategy> strategyList = new ArrayList<DeclarativeMigrationStrategy>(size);
		for (int i = 0; i < size; i++)
		{
			JSONObject strategy = (JSONObject)BasicFactory.getArrayItem(strategies, i);
			strategyList.add(new DeclarativeMigrationStrategy(Version.parseVersion((String)BasicFactory.getItem(strategy, "targetVersion")),
					Mapping.parse((JSONArray)BasicFactory.getItem(strategy, "mapping"))));
		}
		BasicFactory.sortList(strategyList, new MigrationStrategyComparator());
		return strategyList;
	}
}
