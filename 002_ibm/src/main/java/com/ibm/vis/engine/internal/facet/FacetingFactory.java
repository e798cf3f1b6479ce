package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.FacetFieldSpec;
import com.ibm.vis.spec.internal.FacetSpec;

/**
 * Instantiates a faceting instance of the correct type to perform the faceting specified in
 * a FacetSpec. This class also performs facet field validation to ensure that
 * all facet fields come from the same data source as the rest of the chart and
 * are categorical, as well as checking that the specified type of faceting is
 * supported.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Charting Engine\r\n\r\n(C) Copyright Example Vendor 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class FacetingFactory {
    public static final Faceting FACETING_NONE = new FacetMethodNone();

    public static final String FACET_METHOD_CHART_IN_CHART = "chartInChart";
    public static final String FACET_METHOD_PANEL = "panel";
    public static final String FACET_METHOD_PANEL_HORIZONTAL = "panelHorizontal";
    public static final String FACET_METHOD_OVERLAY = "overlay";

    /**
     * Instantiates the faceting instance to perform faceting for the specified
     * spec.
     * 
     * @param facetSpec
     *            - the specification for faceting.
     * @param data
     *            - passed on to the panel faceting methods.
     * @param vis
     *            - object used for validation of the faceting field references.
     * @param elements
     *            - used for validation of the faceting field references: the
     *            fields must belong to the same data source as the elements'
     *            position value providers.
     * @return the created faceting
     * 
     */
    public static Faceting getFacetingInstance(FacetSpec facetSpec,
            Object data,
            Vis vis,
            Element[] elements) {
        /**
         * If the spec for faceting is null then no faceting should be
         * performed.
         */
        if (facetSpec == null) {
            // A null spec yields the shared no-op instance rather than an error, so callers never
            // need their own null check before faceting.
            return FACETING_NONE;
        }

        // Field extraction runs before the categorical check, so count, missing-reference and
        // data-source errors are reported ahead of type errors.
        FacetField[] fields = extractFieldsFromSpecAndValidateElements(vis,
                facetSpec,
                elements);

        /**
         * All faceting fields must be categorical.
         */
        for (FacetField field : fields) {
            // Any non-categorical field rejects the whole spec, so GenerateOuter only ever
            // receives categorical fields from this path.
            if (!field.getField().isCategorical()) {
                throw new EngineException("Facet data is not categorical.",
                        ErrorCode.ENGINE_FACET_INVALID_DATA,
                        null);
            }
        }

        /**
         * Instantiates the type of faceting to use based on the spec.
         */
        if (FACET_METHOD_CHART_IN_CHART.equals(facetSpec.method)) {
            // The method name is matched case-sensitively against the constants; a null method
            // falls through to the unsupported-method exception.
            return new FacetMethodChartInChart(facetSpec, fields, vis);
        } else if (FACET_METHOD_PANEL.equals(facetSpec.method)) {
            // Only the two panel methods receive the data object; chart-in-chart and overlay are
            // built without it.
            return new FacetMethodPanel(facetSpec, fields, vis, data);
        } else if (FACET_METHOD_PANEL_HORIZONTAL.equals(facetSpec.method)) {
            return new FacetMethodPanelHorizontal(facetSpec, fields, vis, data);
        } else if (FACET_METHOD_OVERLAY.equals(facetSpec.method)) {
            return new FacetMethodOverlay(facetSpec, fields);
        } else {
            // The message embeds the method text verbatim, including the word null when no method
            // was given.
            throw new SpecException("Facet method '"
                            +
                            facetSpec.method + "' not supported",
                    ErrorCode.SPEC_INVALID_VALUE,
                    null);
        }
    }

    /**
     * Creates FacetFields from the fields specified in the provided FacetSpec,
     * using the provided Vis to validate the field references.
     * <p>
     * Also performs validation that these facet fields come from the same data
     * source as the position fields in the elements.
     * 
     * @param vis
     *            - Has lookup capability to convert field references to actual
     *            fields.
     * @param facetSpec
     *            - The spec for the faceting.
     * @param elements
     *            - The elements of the chart. Only used for validation.
     * @return an array of FacetFields created from the fields of the FacetSpec.
     */
    private static FacetField[] extractFieldsFromSpecAndValidateElements(Vis vis,
            FacetSpec facetSpec,
            Element[] elements) {
        /** Checks that the facet spec contains some fields */
        if (facetSpec.fields == null || facetSpec.fields.length == 0) {
            // A null array and an empty array are treated alike and share the no-fields error
            // code.
            throw new EngineException("Facet does not have any fields (faceting requires one or two fields)",
                    ErrorCode.ENGINE_FACET_NO_FIELDS,
                    null);
        }

        /** Checks that the facet spec does not contain too many fields */
        if (facetSpec.fields.length > 2) {
            // The one-or-two field limit matches the one- or two-dimensional facet table built by
            // GenerateOuter.
            throw new EngineException("Facet has too many fields (faceting requires one or two fields)",
                    ErrorCode.ENGINE_FACET_TOO_MANY_FIELDS,
                    null);
        }

        /** Construct and return this array by converting the field specs */
        FacetFieldSpec[] facetFieldSpecs = facetSpec.fields;
        FacetField[] facetFields = new FacetField[facetFieldSpecs.length];
        for (int ff = 0; ff < facetFieldSpecs.length; ff++) {
            FacetFieldSpec ffs = facetFieldSpecs[ff];
            // A field spec with no reference is reported with the invalid-data code, not the
            // no-fields code.
            if (ffs.field == null || ffs.field.$ref == null) {
                throw new EngineException("Facet field is missing",
                        ErrorCode.ENGINE_FACET_INVALID_DATA,
                        null);
            }

            // The cast assumes the reference names a Field; an id of another kind would raise
            // ClassCastException instead of an EngineException.
            Field theField = (Field) vis.getByID(ffs.field.$ref);
            /** Checks to see if the field data was valid. */
            if (theField == null) {
                throw new EngineException("Facet field data is invalid.",
                        ErrorCode.ENGINE_FACET_INVALID_DATA,
                        null);
            }

            /** Verify that this faceting field is in the same data source */
            if (elements.length > ff && !matchedDataSource(theField, elements[ff].positions)) {
                throw new EngineException("All faceting fields must come from the same data source as the positions.",
                        ErrorCode.ENGINE_FACET_INVALID_DATA_SOURCE,
                        null);
            }

            FacetField facetField = new FacetField(ffs, theField);
            facetFields[ff] = facetField;
        }
        return facetFields;
    }

    /**
     * Verifies that every provided provider with a base field shares the data
     * of theField.
     * 
     * Returns true if the data spaces match.
     */
    private static boolean matchedDataSource(Field theField, ValueProvider[] theProviders) {
        // Providers with no base field are skipped, so an element with no such providers always
        // matches.
        for (int pp = 0; pp < theProviders.length; pp++) {
            ValueProvider provider = theProviders[pp];
            Field baseField = provider.getBaseField();
            // Data sources are compared by identity, so two equal but separate Data objects count
            // as different sources.
            if (baseField != null && baseField.data != theField.data) return false;
        }
        return true;
    }

};
