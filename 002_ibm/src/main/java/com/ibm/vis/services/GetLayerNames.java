package com.ibm.vis.services;

import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.services.internal.GetLayerNamesGeneratedImpl;
import com.ibm.vis.services.internal.GetLayerNamesUtilities;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * {@code GetLayerNames} is a service that returns the layers required for a specification. The options flags
 * select which optional functionality the returned layers have to support.
 */
@OnDemandLoad(value = "com/ibm/vis/layers/utilities")
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GetLayerNames {

    /** Include the Sample Data Providers */
    public static final int OPTIONS_INCLUDE_SAMPLE_DATA_PROVIDERS = 0x01;

    /** Support specification version migration and return layers required for spec version migration */
    public static final int OPTIONS_SUPPORT_SPEC_MIGRATION = 0x02;

    /** Support specification validation and return layers required for specification validation */
    public static final int OPTIONS_SUPPORT_SPEC_VALIDATION = 0x04;

    /** Support templates and return layers required for templates */
    public static final int OPTIONS_SUPPORT_TEMPLATES = 0x08;

    /** Support high contrast mode and return layers required for it */
    public static final int OPTIONS_SUPPORT_HIGH_CONTRAST = 0x10;
    
    /** Support interactivity and return layers required for it */
    public static final int OPTIONS_SUPPORT_INTERACTIVITY = 0x20;
    
    private final GetLayerNamesUtilities helper = new GetLayerNamesUtilities();
    /**
     * The generated implementation shares this helper, so both are released by dispose.
     */
    private final GetLayerNamesGeneratedImpl impl = new GetLayerNamesGeneratedImpl(this.helper);

    /**
     * One shared empty array; a zero-length array cannot be changed, so sharing it between callers
     * is harmless.
     */
    private static final String[] NO_LAYERS = new String[0];

    /** Disposes the helper */
    public void dispose() {
        // Frees the helper, which impl also uses; this instance should not be used after this
        // call.
        this.helper.dispose();
    }

    public void setSpecificationDefaultVersion(final String version) {
        this.impl.setSpecificationDefaultVersion(version);
    }

    /**
     * Return a list of the layers names required for a specification.
     * 
     * @param spec the JSON object representing the specification.
     * @param layerFlags the flags for the layers.
     * @return if {@code spec} is {@code null} or no layers are required then an empty array is returned, otherwise
     *         a string array of the required layers names.
     */
    public String[] getRequiredLayers(final JSONObject spec, final int layerFlags) throws VisException {
        // No processing if no specification.
        if (spec == null) {
            return NO_LAYERS;
        }
        // The flags are bit masks from the OPTIONS_ constants and may be ORed together, e.g. 0x01
        // | 0x04 = 0x05 for sample data plus validation.
        final Set<String> set = this.impl.getRequiredLayers(spec, layerFlags);
        if (set.size() == 0) {
            return NO_LAYERS;
        }
        // Convert the set to an array.
        return this.helper.toArray(set);
    }

    public String[] getRequiredLayersFromArray(final JSONObject[] specs, final int layerFlags) throws VisException {
        // No processing if no specifications.
        if (specs == null || specs.length == 0) {
            return NO_LAYERS;
        }
        // A set merges duplicate layer names across specs, so each name appears once.
        final HashSet<String> set = new HashSet<String>();
        for (int i = 0; i < specs.length; i++) {
            // A null element is passed through to the generated implementation unchecked.
            final Set<String> specSet = this.impl.getRequiredLayers(specs[i], layerFlags);
            set.addAll(specSet);
        }

        // Do not return null if nothing found.
        if (set.size() == 0) {
            return NO_LAYERS;
        }
        // Convert the set to an array.
        return this.helper.toArray(set);
    }

    /**
     * Return a list of the layers names required for a specification.
     * 
     * @param spec the specification.
     * @param flags the flags for the layers.
     * @return if {@code spec} is {@code null} or no layers are required then an empty array is returned, otherwise
     *         a string array of the required layers names.
     */
    public String[] getRequiredLayersForSpec(final String spec, final int flags) throws VisException {
        // No processing if no specification.
        if (spec == null) {
            return NO_LAYERS;
        }

        // Parse/analyze VizJSON
        Set<String> set = null;
        try {
            final JSONObject json = BasicFactory.parse(spec);
            set = this.impl.getRequiredLayers(json, flags);
        }
        catch (final IOException e) {
            // Only IOException from parsing is wrapped; the unparsed spec text is attached to the
            // exception.
            throw new SpecException(
                    "Error parsing/analyzing VizJSON",
                    ErrorCode.SPEC_PARSE_FAIL,
                    spec);
        }

        // Do not return null if nothing found.
        if (set.size() == 0) {
            return NO_LAYERS;
        }
        // Convert the set to an array.
        return this.helper.toArray(set);
    }

    /**
     * Return a list of the layers names required for specifications.
     * 
     * @param specs A String array of specifications.
     * @param layerFlags the flags for the layers.
     * @return if {@code specs} is {@code null} or empty then an empty array is returned, otherwise the array
     *         converted from the set of layers names required by the specifications.
     */
    public String[] getRequiredLayersFromSpecArray(final String[] specs, final int layerFlags) throws VisException {
        // No processing if no specifications.
        if (specs == null || specs.length == 0) {
            return NO_LAYERS;
        }

        // Parse/analyze VizJSON for each spec
        final HashSet<String> set = new HashSet<String>();
        // A null element is not skipped here; it is passed to the parser as is.
        for (final String spec : specs) {
            try {
                final JSONObject json = BasicFactory.parse(spec);
                final Set<String> specSet = this.impl.getRequiredLayers(json, layerFlags);
                set.addAll(specSet);
            }
            catch (final IOException e) {
                // A parse failure in any one spec aborts the whole call; layers from earlier specs
                // are dropped.
                throw new SpecException(
                        "Error parsing/analyzing VizJSON",
                        ErrorCode.SPEC_PARSE_FAIL,
                        spec);
            }
        }

        // Convert the set to an array.
        return this.helper.toArray(set);
    }
}
