package com.ibm.vis.services;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.migration.spec.SpecMigration;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.exceptions.internal.SchemaValidationException;
import com.ibm.vis.internal.json.Diagnostic;
import com.ibm.vis.internal.json.SchemaValidator;
import com.ibm.vis.internal.json.SpecValidator;

import java.io.IOException;

/**
 * {@code MigrationService} migrates an input specification to the current specification version, optionally
 * validating it.
 */
@OnDemandLoad(value = "com/ibm/vis/layers/migrationLayer")
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public final class MigrationService {

    /**
     * Migrate a copy of the specification.
     * 
     * @param spec - the specification as a JSON object to be migrated
     * @param revalidate - if true the specification is validated and, if changed, revalidated
     * @return the specification migrated to the current spec version
     */
    public static JSONObject getMigratedSpecification(final JSONObject spec, final boolean revalidate) throws IOException, VisException {
        // Work on a deep clone so the caller's spec is never altered by warning fixes or
        // migration.
        JSONObject workingSpec = (JSONObject) BasicFactory.deepClone(spec);
        boolean isMigrated = false;

        if (revalidate) {
            isMigrated = MigrationService.validateSpecification(workingSpec);
        }

        final SpecMigration migration = SpecMigration.getInstance();
        boolean isRevalidationRequired = migration.migrate(workingSpec);
        isRevalidationRequired =  isRevalidationRequired || isMigrated;
        // Revalidate after migration, or when the first validation fixed warnings, so the returned
        // spec is checked in its final form.
        if (revalidate && isRevalidationRequired) {
            MigrationService.validateSpecification(workingSpec);
        }

        return workingSpec;
    }

    /**
     * Parse and migrate the specification.
     * 
     * @param spec - the specification as a JSON string to be migrated
     * @param revalidate - if true the specification is validated and, if changed, revalidated
     * @return the specification migrated to the current spec version
     * @throws IOException if the specification can't be parsed
     */
    public static JSONObject getMigratedSpecificationFromString(final String spec, final boolean revalidate) throws IOException, VisException {
        return MigrationService.getMigratedSpecification(BasicFactory.parse(spec), revalidate);
    }

    // Returns true if the specification was too old to validate (SpecValidator.TOO_OLD_CODE).
    private static boolean validateSpecification(final JSONObject json) throws VisException {
        boolean isMigrated = false;
        final Diagnostic diag = SpecValidator.validate(json);
        // Warnings are fixed in place; an error throws; any other severity leaves the spec as is.
        if (diag.getSeverity() == Diagnostic.WARNING) {
            SchemaValidator.fixWarnings(diag);
            // Only a too-old specification counts as a change, and it forces a second validation
            // after migration.
            isMigrated = (diag.getCode() == SpecValidator.TOO_OLD_CODE);
        }
        else if (diag.getSeverity() == Diagnostic.ERROR) {
            throw new SchemaValidationException(
                    diag.toString(),
                    ErrorCode.SPEC_INVALID_VALUE,
                    null,
                    diag);
        }
        return isMigrated;
    }
}
