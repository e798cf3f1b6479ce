package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.Version;

/**
 * Reference to a migration strategy given by its identifier and the strategy parameters
 * specified by the application.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class StrategyReference {

    /** key to use to access the version property within the evaluation context. */
    public static final String VERSION_PROPERTY = "StrategyReference.version";

    /** strategy identifier */
    private final String id;

    /** Strategy specific parameters */
    private final Object parameters;

    /**
     * Creates a new strategy reference.
     * 
     * @param id
     *            Strategy identifier.
     * @param parameters
     *            Strategy parameters.
     */
    public StrategyReference(String id, Object parameters) {
        this.id = id;
        this.parameters = parameters;
    }

    /**
     * Returns the migration strategy implementing the strategy identifier of this reference.
     * 
     * @param context
     *            Defines the application specification version.
     * @return the migration strategy.
     */
    public MigrationStrategy get(EvaluationContext context) {
    	// The version must be put into the context under VERSION_PROPERTY before a strategy is
    	// looked up.
    	Version version = (Version)context.getProperty(VERSION_PROPERTY);
		if (version == null){
			throw new IllegalArgumentException("No 'version' property found in the evaluation context.");
		}
		// A new strategy instance is created on every call, passing the version together with the
		// parameters from the reference.
		return (MigrationStrategy) RAVEExtensionManager.INSTANCE.newInstance(id, new ExtensionParameter(version, parameters));
    }

    /**
     * Parse a strategy reference object.
     * 
     * @param json
     *            metadata of the strategy reference.
     * @return a strategy reference object.
     */
    static StrategyReference parse(JSONObject json) {
    	StrategyReference ref = null;
    	// A missing reference object yields null instead of a reference with null id.
    	if (json != null) {
    		ref = new StrategyReference((String)BasicFactory.getItem(json, "id"), BasicFactory.getItem(json, "parameters"));
    	}
        return ref;
    }
}
