/*
 * Turns each ErrorCode into a fixed upper-case English text for VisException's message and
 * description getters. A static block fills one shared map when the class is initialized, and
 * getDescription only reads from it afterwards. Codes without an entry fall back to their enum
 * constant name, and a null code yields a fixed placeholder, so a lookup never returns null. The
 * localized variant ignores its locale and returns the same English text.
 */
package com.ibm.vis.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-private with only static members, so only classes in this package, such as VisException,
 * can call these lookups.
 */
class ErrorCodeDescriptions {

    /**
     * Map of non-localized error descriptions (i.e., english) by error code
     */
    private static Map<ErrorCode, String> nonLocalizedErrorDescriptionMap = null;
    static {
        // Entries are added only here; nothing in this class writes to the map later, so every
        // lookup sees the same set of texts.
        nonLocalizedErrorDescriptionMap = new HashMap<ErrorCode, String>();

        // Not every constant gets an entry: DATA_INVALID, ENGINE_SCALE_TOO_SMALL and
        // ENGINE_BAD_GEOM, among others, have none and reach callers as their constant names.
        nonLocalizedErrorDescriptionMap.put(ErrorCode.DATA_PROVIDER_NOT_READY, "DATA PROVIDER NOT READY");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.DATA_PROVIDER_FAILED, "DATA PROVIDER SIGNALLED FAILURE");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.DATA_PROVIDER_NOT_FOUND, "DATA PROVIDER NOT FOUND");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.DATA_PROVIDER_CONVERSION, "DATA PROVIDER DATA CONVERSION ERROR");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.EXTENSION_POINT_EXCEPTION, "EXTENSION POINT EXCEPTION");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.EXTENSION_NOT_FOUND, "EXTENSION NOT FOUND");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SWIM_LANE_DATA, "SWIM LANE DATA DOES NOT MATCH GRAPH LAYOUT");

        // These strings are returned as they are, so editing one changes the message text of every
        // exception that carries this code.
        nonLocalizedErrorDescriptionMap.put(ErrorCode.SWIM_LANE_ELEMENT_ORDER, "SWIM LANE WITHOUT PRECEEDING GRAPH");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.DATA_OVERFLOW, "DATA OVERFLOW");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.DATA_CONVERSION, "DATA CONVERSION ERROR");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ERROR_UNKNOWN, "UNKNOWN ERROR");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, "LAYOUT DOES NOT FIT");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_UNMATCHED_KEY_IN_GEO_AUGMENT, "KEY UNMATCHED IN GEO AUGMENT SPECIFICATION");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_UNMATCHED_PROPERTY_IN_GEO_AUGMENT, "GEO AUGMENT PROPERTY NOT FOUND");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_EMPTY_GEO_JSON, "EMPTY GEOJSON FILE");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_TRANSITION_UNSUPPORTED_TARGET, "UNSUPPORTED TARGET FOR EFFECTS");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_TRANSITION_UNSUPPORTED_SIMULTANEOUS_EFFECT, "UNSUPPORTED SIMULTANEOUS EFFECTS");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_COMPOSITE_EFFECT_NO_CHILD, "COMPOSITE EFFECT WITHOUT CHILD");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_FACET_TOO_MANY_FIELDS, "TOO MANY FACET FIELDS");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_FACET_NO_FIELDS, "FACET WITHOUT FIELDS");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_FACET_INVALID_DATA_SOURCE, "FACET INVALID DATA SOURCE");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_FACET_INVALID_DATA, "FACET INVALID DATA");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_ROWS_CREATE_CONFLICTING_LABEL, "ROWS CREATE CONFLICTING LABEL");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_LEGENDS_ERROR, "LEGENDS PROCESSING ERROR");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_LOCALIZATION_ERROR, "LOCALIZATION PROCESSING ERROR");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_ILLEGAL_ARGUMENT, "ILLEGAL ARGUMENT PASSED");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_UNSUPPORTED_OPERATION, "OPERATION UNSUPPORTED");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_LOG_INVALID_DATA, "LOG INVALID DATA");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.ENGINE_FORMATTING_ERROR, "FORMATTING ERROR");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SPEC_PARSE_FAIL, "SPECIFICATION PARSING FAILED");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SPEC_INVALID_VALUE, "INVALID VALUE IN SPECIFICATION");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SPEC_INVALID_LENGTH, "INVALID LENGTH IN SPECIFICATION");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SPEC_IS_EMPTY, "SPECIFICATION IS EMPTY");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SPEC_IS_NULL, "SPECIFICATION IS NULL");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SPEC_DUPLICATE_ID, "DUPLICATE ID IN SPECIFICATION");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SPEC_INVALID_VERSION, "INVALID VERSION OF SPECIFICATION");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.RENDERER_UNSUPPORTED, "SELECTED RENDERER UNSUPPORTED");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.RENDERER_UNAVAILABLE, "SELECTED RENDERER UNAVAILABLE");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.MIGRATION_INVALID_PATH_EXPRESSION, "MIGRATION PATH IS INVALID");

        // JSON Parsing
        nonLocalizedErrorDescriptionMap.put(ErrorCode.JSONPATH_INVALID_PATH, "INVALID JSON PATH");
        // Texts in this group carry no JSON prefix, so "UNSUPPORTED FEATURE" here reads apart from
        // ENGINE_UNSUPPORTED_OPERATION's "OPERATION UNSUPPORTED" only by wording.
        nonLocalizedErrorDescriptionMap.put(ErrorCode.JSONPATH_UNSUPPORTED_FEATURE, "UNSUPPORTED FEATURE");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.JSONPATH_BAD_ARRAY_INDEX, "BAD ARRAY INDEX");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.JSONPATH_OBJECT_DOES_NOT_EXIST, "OBJECT DOES NOT EXIST");

        // Template
        nonLocalizedErrorDescriptionMap.put(ErrorCode.TEMPLATE_INVALID_JSON, "TEMPLATE JSON INVALID");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.TEMPLATE_CANNOT_BE_RESOLVED, "TEMPLATE CANNOT BE RESOLVED");

        // Parameter
        nonLocalizedErrorDescriptionMap.put(ErrorCode.PARAMETER_NOT_FOUND, "PARAMETER NOT FOUND");
        // Only four of the eight parameter codes are listed; PARAMETER_INVALID_VALUE,
        // PARAMETER_VALUE_IS_EMPTY and the two resolution-case codes fall back to their names.
        nonLocalizedErrorDescriptionMap.put(ErrorCode.PARAMETER_DEFAULT_VALUE_TYPE_MISMATCH, "PARAMETER TYPE DEFAULT VALUE TYPE MISMATCH");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.PARAMETER_VALUE_TYPE_MISMATCH, "PARAMETER VALUE TYPE MISMATCH");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.PARAMETER_ID_INVALID_TYPE, "PARAMETER ID INVALID");

        nonLocalizedErrorDescriptionMap.put(ErrorCode.SERIALIZE_ERROR, "ERROR IN SERIALIZE");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.SCENE_TREE_FAIL, "FAILED TO MAKE THE SCENE TREE");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.SET_SPEC_FAIL, "FAILED TO SET THE SPEC");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.INTERACTIVITY_FAIL, "INTERACTIVITY REQUEST FAILED");
        nonLocalizedErrorDescriptionMap.put(ErrorCode.RENDER_FAIL, "ERROR MAKING IMAGE");
        // ASYNCH_ACTION_FAIL, the last constant of the enum, has no entry after this one and is
        // described by its name.
        nonLocalizedErrorDescriptionMap.put(ErrorCode.EFFECTS_FAIL, "ERROR PROCESSING EFFECTS CHANGE");

    }

    /**
     * VisException.getErrorDescription calls this, and so does getMessage when the exception was
     * built without a message, so the result can become the exception's whole text.
     */
    static String getDescription(ErrorCode code) {
        // A VisException may hold a null code, and this guard returns a fixed text before the map
        // lookup and name() are reached with null.
        if (code == null) {
            return "NULL ERROR CODE";
        }
        String description = nonLocalizedErrorDescriptionMap.get(code);
        // Example: ENGINE_LAYOUT_DOES_NOT_FIT maps to "LAYOUT DOES NOT FIT", while ENGINE_BAD_GEOM
        // has no entry, so get returns null and the result is "ENGINE_BAD_GEOM", with underscores
        // kept.
        return description != null ? description : code.name();
    }

    /**
     * The locale is never read. VisException passes null from getLocalizedErrorDescription and the
     * caller's string from getLocalizedErrorDescriptionForLocale, and both calls get the same
     * English text from getDescription.
     */
    static String getLocalizedDescription(ErrorCode code, String locale) {
        return getDescription(code);
    }

}
