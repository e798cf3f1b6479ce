/*
 * Chooses and caches the schema for a spec's version, then runs a fresh SchemaValidator with it.
 * validate requires the spec's own 'version', and validateWith allows a fallback. Both end in
 * validateAs, which returns a warning without validating for versions older than 1.2.0. Schemas
 * are loaded at most once per version under a class-level lock and then reused.
 */
package com.ibm.vis.internal.json;

import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.ResourceUtil;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/migrationLayer")
public final class SpecValidator
{
    /**
     * Code of the warning returned instead of validating when the version is below FIRST.
     */
    public static final int    TOO_OLD_CODE = 1001;

    private static final Version FIRST = new Version(1, 2, 0);
    private static final String VERSION = "version";

    /**
     * Written only under the lock, and concurrent, so reads outside the lock are safe; the recheck
     * below avoids loading a schema twice.
     */
    private static Map<Version,RaveSchema> raveSchemas = new ConcurrentHashMap<Version,RaveSchema>(6);

    public static Diagnostic validate(JSONObject spec)
    {
        return validateWith(spec, null);
    }

    /**
     * The version string is parsed only when present. With no 'version' and no defaultVersion, the
     * call throws SpecException instead of validating.
     */
    public static Diagnostic validateWith(JSONObject spec, Version defaultVersion)
    {
        // defaultVersion is used when the spec does not specify a 'version'
        Version version = BasicFactory.containsKey(spec, VERSION)
            ? Version.parseVersion((String) BasicFactory.getItem(spec, VERSION))
            : defaultVersion;

        if (!BasicFactory.containsKey(spec, VERSION) && defaultVersion == null)
            throw new SpecException("A 'version' is required.", ErrorCode.SPEC_INVALID_VALUE, null);

        return validateAs(spec, version);
    }


    public static Diagnostic validateAs(JSONArtifact spec, Version version)
    {
        // Nothing is checked for such specs; a version that compares below 1.2.0 gets only this
        // warning.
        if (version.compareTo(FIRST) < 0)
            return new Diagnostic(Diagnostic.WARNING, TOO_OLD_CODE, null, "The specification could not be validated because its version is less than " + FIRST.toString());

        RaveSchema schema = raveSchemas.get(version);
        if (schema == null)
        {
            // The lock makes lookup, load and put a single step on a miss, while cache hits skip
            // it entirely.
            synchronized (SpecValidator.class)
            {
                // try again with synchronization to prevent a schema from being loaded twice
                schema = raveSchemas.get(version);
                if (schema == null)
                {
                    try
                    {
                        JSONObject schemaValue = ResourceUtil.getRaveSchema(version);
                        // A missing schema gives a SpecException and nothing is cached, so a later
                        // call tries to load it again.
                        if (schemaValue == null)
                        {
                            throw new SpecException("Could not find a valid schema to validate specification 'version': " + version + ". The schema is invalid or empty. Consider disabling validation.", ErrorCode.SPEC_INVALID_VALUE, null);
                        }

                        schema = new RaveSchema(schemaValue);
                        raveSchemas.put(version, schema);
                    }
                    catch (IOException e)
                    {
                        throw new SpecException("Could not find a schema to validate specification 'version': " + version + ". The schema failed to load. Consider disabling validation.", ErrorCode.SPEC_INVALID_VALUE, null);
                    }
                }
            }
        }

        // Each call gets a new SchemaValidator, so its per-run id and reference maps are never
        // shared between validations, while the cached RaveSchema is reused.
        return new SchemaValidator(schema).validate(spec);
    }
}
