/*
 * Provides the single, lazily built spec migration, which runs the inherited JSON migration and
 * then stamps the spec with the target version. getInstance registers the spec extension factory,
 * fills the migration with declarative strategies read from a resource, and then publishes it.
 * getMigrated and migrate both call the superclass before writing the "version" key.
 */
package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.migration.DeclarativeMigrationStrategy;
import com.ibm.vis.engine.internal.migration.JSONMigration;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.ResourceUtil;
import com.ibm.vis.engine.internal.util.Version;

import java.io.IOException;
import java.util.List;

/**
 * Migration of the specification
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2012,2103\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
@OnDemandLoad(value = "com/ibm/vis/layers/migrationLayer")
public final class SpecMigration extends JSONMigration {
	/**
	 * Volatile so that a thread reading a non-null instance outside the lock also sees the
	 * strategies added before it was published.
	 */
	private static volatile SpecMigration instance = null;

	private static final Version TARGET_VERSION = Version.parseVersion("7.2"); //$NON-NLS-1$

	public static final SpecMigration getInstance() throws IOException {
		if (instance == null) {
			synchronized (SpecMigration.class) {
				if (instance == null) {
					RAVEExtensionManager.INSTANCE.registerDefaultFactory(new SpecMigrationExtensionFactory());
					SpecMigration m = new SpecMigration();
					JSONArray declarativeStrategies = ResourceUtil.getDeclarativeSpecMigrationStrategies();
					if (declarativeStrategies != null) {
						List<DeclarativeMigrationStrategy> strategies = DeclarativeMigrationStrategy
								.parse(declarativeStrategies);
						for (DeclarativeMigrationStrategy dms : strategies) {
							m.addStrategy(dms);
						}
					}

					// Assigned only after every strategy is added, so no caller gets a half-filled
					// migration. If reading or parsing throws, instance stays null and a later
					// call tries again.
					instance = m;
				}
			}
		}
		return instance;
	}

	private SpecMigration() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.vis.engine.internal.migration.JSONMigration#getMigrated(com.ibm.json.java.JSONArtifact)
	 */
	public JSONArtifact getMigrated(JSONArtifact spec) {
		JSONArtifact migratedSpec = super.getMigrated(spec);
		if (migratedSpec != null) {
			// Only a non-null result is stamped. BasicFactory.put casts to JSONObject, so a
			// migrated array would throw ClassCastException.
			BasicFactory.put(migratedSpec, "version", getTargetVersion().toString()); //$NON-NLS-1$
		}
		return migratedSpec;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.vis.engine.internal.migration.JSONMigration#migrate(com.ibm.json.java.JSONArtifact)
	 */
	public boolean migrate(JSONArtifact spec) {
		boolean migrated = super.migrate(spec);
		// Written whether or not any strategy changed the spec, so the returned flag says nothing
		// about the version stamp.
		BasicFactory.put(spec, "version", getTargetVersion().toString()); //$NON-NLS-1$
		return migrated;
	}

	public Version getTargetVersion() {
		return TARGET_VERSION;
	}
}
