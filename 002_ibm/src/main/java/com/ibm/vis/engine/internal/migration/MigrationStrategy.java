package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONArtifact;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.exceptions.internal.EngineException;

/**
 * This interface defines the public API of migration strategies.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
public interface MigrationStrategy {

	/**
	 * Returns the <code>Version</code> to which this migration strategy
	 * migrates.
	 * 
	 * @return The target <code>Version</code>.
	 */
	Version getTargetVersion();

	/**
	 * Migrates the given <code>JSONArtifact</code> to the version this
	 * migration strategy targets for.
	 * 
	 * @param jsonArtifact
	 *            The <code>JSONArtifact</code> to be migrated.
	 * 
	 * @return If the migration led to changes in the structure of the
	 *         <code>JSONArtifact</code> <code>true</code> needs to returned,
	 *         else <code>false</code>.
	 * 
	 * @throws EngineException
	 *             If the migration failed for some reason.
	 */
	boolean migrate(JSONArtifact jsonArtifact) throws EngineException;
}
