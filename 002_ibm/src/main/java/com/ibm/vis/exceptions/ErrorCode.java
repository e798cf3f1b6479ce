package com.ibm.vis.exceptions;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Examplesoft\r\n" + "\r\n" + "Examplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n" + "(C) Copyright Examplesoft Inc. 2012, 2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\r\n" + "\r\n")
public enum ErrorCode {

    /**
     * The DATA_ codes are general data failures, separate from the DATA_PROVIDER_ codes further
     * down.
     */
    DATA_OVERFLOW,
    DATA_CONVERSION,
    DATA_INVALID,
    ERROR_UNKNOWN,

    ENGINE_LAYOUT_DOES_NOT_FIT,
    ENGINE_SCALE_TOO_SMALL,
    ENGINE_UNMATCHED_KEY_IN_GEO_AUGMENT,
    ENGINE_UNMATCHED_PROPERTY_IN_GEO_AUGMENT,
    ENGINE_EMPTY_GEO_JSON,
    ENGINE_MIRRORING_UNSUPPORTED_FOR_GEO_JSON,
    ENGINE_TRANSITION_UNSUPPORTED_TARGET,
    ENGINE_TRANSITION_UNSUPPORTED_SIMULTANEOUS_EFFECT,
    ENGINE_COMPOSITE_EFFECT_NO_CHILD,
    ENGINE_FACET_TOO_MANY_FIELDS,
    ENGINE_FACET_NO_FIELDS,
    ENGINE_FACET_INVALID_DATA_SOURCE,
    ENGINE_FACET_INVALID_DATA,
    ENGINE_ROWS_CREATE_CONFLICTING_LABEL,
    ENGINE_LEGENDS_ERROR,
    ENGINE_LOCALIZATION_ERROR,
    ENGINE_ILLEGAL_ARGUMENT,
    ENGINE_UNSUPPORTED_OPERATION,

    ENGINE_LOG_INVALID_DATA,
    ENGINE_ELEMENT_COMPONENTS_INVALID,
    ENGINE_CATEGORICAL_INDEX_NOT_FOUND,
    ENGINE_FORMATTING_ERROR,
    ENGINE_ILLEGAL_TRANSFORM,
    ENGINE_BAD_GEOM,
    ENGINE_UPDATE_DATA_REQUIRES_PRIOR_SPECIFICATION,

    /**
     * SPEC_ codes cover problems found in the specification itself, such as parse failures, bad
     * values, empty or null input and duplicate ids.
     */
    SPEC_PARSE_FAIL,
    SPEC_INVALID_VALUE,
    SPEC_INVALID_DATA_FIELD_REFERENCE,
    SPEC_BAD_GUIDE_ELEMENT,
    SPEC_UNABLE_TO_LOCATE_DATA,
    SPEC_INVALID_PARAMETERS,
    SPEC_INVALID_LENGTH,
    SPEC_IS_EMPTY,
    SPEC_IS_NULL,
    SPEC_DUPLICATE_ID,
    SPEC_INVALID_VERSION,
    SPEC_INVALID_LEGENDS,
    SPEC_INVALID_NUMBER_OF_VALUES_IN_ROW,
    SPEC_INVALID_VALUE_FOR_CATEGORICAL_FIELD,
    SPEC_INVALID_DECIMAL_VALUE_FOR_CATEGORICAL_FIELD,

    /**
     * These reference codes have no English description, so messages built from them show the
     * constant name.
     */
    SPEC_INVALID_RESOURCE_URI,
    SPEC_UNDEFINED_REFERENCE,
    SPEC_INVALID_REFERENCE_TYPE,
    SPEC_MISSING_PARAMETER,
    SPEC_MISMATCHED_FIELD_REFERENCE,

    /**
     * Renderer codes: the selected renderer is either not supported at all or not available at the
     * moment.
     */
    RENDERER_UNSUPPORTED,
    RENDERER_UNAVAILABLE,

    MIGRATION_INVALID_PATH_EXPRESSION,
    MIGRATION_COULD_NOT_BE_DONE,

    // JSON Parsing
    JSONPATH_INVALID_PATH,
    JSONPATH_UNSUPPORTED_FEATURE,
    JSONPATH_BAD_ARRAY_INDEX,
    JSONPATH_OBJECT_DOES_NOT_EXIST,

    // Template
    TEMPLATE_INVALID_JSON,
    TEMPLATE_CANNOT_BE_RESOLVED,
    TEMPLATE_INVALID_ARGUMENT,

    // Parameter
    PARAMETER_NOT_FOUND, // The parameters JSON does not contain the specified parameter ID
    PARAMETER_VALUE_TYPE_MISMATCH, // The type of the value does not match the type specified in the parameters JSON
    PARAMETER_ID_INVALID_TYPE, // The ID of a parameter is defined with an invalid/missing type
    /**
     * This code and the case-matching codes below have no description entry, so they fall back to
     * their names.
     */
    PARAMETER_INVALID_VALUE,
    PARAMETER_VALUE_IS_EMPTY, // In case the provided value for a param is empty
    PARAMETER_DEFAULT_VALUE_TYPE_MISMATCH, // In case the value provided for a default param is not of the same type as specified in the params
    PARAMETER_RESOLUTION_CASE_MISMATCH, // In case there are cases that doesn't have the same parameter substitutions
    PARAMETER_INVALID_RESOLUTION_CASE, // In case a case of possible values that is provided can't be matched to a case

    SWIM_LANE_ELEMENT_ORDER, // swim lanes has to be preceded by graph
    SWIM_LANE_DATA, // swim lane data does not match the dimensions of the graph

    // Data Provider
    DATA_PROVIDER_FAILED, // client signalled an error in the data provider
    DATA_PROVIDER_NOT_FOUND, // specified data provider could not be found
    DATA_PROVIDER_NOT_READY,
    /**
     * The comment here wraps onto the next line; both lines describe this one constant.
     */
    DATA_PROVIDER_CONVERSION, // client's data provider provided data which could not
    // be converted

    // Extension
    EXTENSION_POINT_EXCEPTION,
    EXTENSION_NOT_SUPPORTED,
    EXTENSION_ALREADY_REGISTERED,
    EXTENSION_NOT_FOUND,
    /**
     * This code and the next have no description entry and are reported by name.
     */
    ENGINE_RES_FMT_HANDLER_NOT_SET,
    ENGINE_RES_NATIVERES_NOT_SET,
    ENGINE_SIZE_TOO_LARGE_FOR_IPHONE, // We detected a request to make an image of a size too large for the iPhone to render.
    SERIALIZE_ERROR, // General error when serializing / de-serializing an object
    SCENE_TREE_FAIL, // 'failed to make the scene tree'
    SET_SPEC_FAIL, // 'failure in calls to set the spec'
    INTERACTIVITY_FAIL, // 'an engine interactivity request failed'
    RENDER_FAIL, // 'failure to create image'
    EFFECTS_FAIL, // 'error processing effects change'
    /**
     * The semicolon ends the constant list; constants added after it would not compile as
     * constants, so add them before it.
     */
    ASYNCH_ACTION_FAIL; // 'error returned from asynch action'

}
