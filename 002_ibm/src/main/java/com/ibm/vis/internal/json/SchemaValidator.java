/*
 * Checks a JSON spec against a RaveSchema by walking the schema and the instance together. Type,
 * enum, array-size, numeric-range, required-value and unknown-property problems are recorded as a
 * tree of Diagnostic entries, so the walk does not stop at the first one. validate resets the
 * per-run state and starts checkProperties at the root; checkProperties resolves $ref, hands type
 * checks to checkType (which tries each alternative of a union and keeps the closest failure) and
 * hands object members to checkObject, which recurses back into checkProperties. While walking,
 * checkObject fills idToTypeMap with declared ids and refToExpectedTypesMap with $ref uses; after
 * the walk, checkReferences compares them and throws SpecException instead of adding diagnostics.
 */
package com.ibm.vis.internal.json;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/migrationLayer")
public final class SchemaValidator
{
    private static final String SPEC = "Spec";
    /**
     * Prefix of a declared type that may stand in for the expected type it ends with when
     * checkIncorrectReferences compares reference types.
     */
    private static final String DERIVED = "Derived";

    /**
     * Marks an undeclared property reported as a WARNING, which fixWarnings can remove; the strict
     * code 100 is the ERROR used when additionalProperties is false, and getLeastSevereDiagnostic
     * counts both when ranking union branches.
     */
    public static final int    UNEXPECTED_OBJECT_CODE = 1;
    public static final int    UNEXPECTED_OBJECT_STRICT_CODE = 100;
    public static final int    REQUIRED_OBJECT_CODE = 101;
    public static final int    REQUIRED_VALUE_CODE = 102;
    public static final int    BAD_TYPE_CODE = 103;
    public static final int    BAD_ENUM_CODE = 104;
    public static final int   MIN_ITEMS_CODE = 105;
    public static final int   MAX_ITEMS_CODE = 106;
    public static final int   MIN_VALUE_CODE = 107;
    public static final int   MAX_VALUE_CODE = 108;

    /**
     * A type of 'any' makes checkSimpleType accept every value, null included.
     */
    private static final String T_ANY               = "any";

    private static final String T_NULL              = "null";
    private static final String T_INTEGER           = "integer";
    private static final String T_NUMBER            = "number";
    private static final String T_BOOLEAN           = "boolean";
    private static final String T_OBJECT            = "object";
    private static final String T_ARRAY             = "array";
    private static final String T_STRING            = "string";

    /**
     * Read both from schema nodes (a pointer that RaveSchema.resolve follows) and from instance
     * objects (the id that a spec object refers to).
     */
    private static final String REF                 = "$ref";
    private static final String ID                  = "id";
    private static final String ITEMS               = "items";
    private static final String PROPERTIES          = "properties";
    private static final String TYPE                = "type";
    private static final String REQUIRED            = "required";
    private static final String MINIMUM             = "minimum";
    private static final String MAXIMUM             = "maximum";
    private static final String MIN_ITEMS           = "minItems";
    private static final String MAX_ITEMS           = "maxItems";
    private static final String ENUM                = "enum";
    private static final String ADDITIONAL_PROPERTIES = "additionalProperties";

    private final RaveSchema schema;
    /**
     * Schema key whose value is recorded as the type of each id declared under that schema level,
     * for comparison in checkIncorrectReferences.
     */
    private static final String CLASS_TYPE          = "classType";
    private static final String PROVIDER            = "provider";
    /**
     * Once any 'provider' property has been seen, references whose expected type contains this
     * text are dropped from the reference checks.
     */
    private static final String FIELD               = "Field";
    /**
     * Expected type that accepts a reference to an id of any declared type.
     */
    private static final String REFERENCE           = "ReferenceSpec";

    // schema key naming the expected type of a reference when no $ref is given
    private static final String REFER_TO = "referTo";
    
    /**
     * Set when any object in the current instance has a 'provider' property; it lets
     * removeExternalFieldReferences drop references that are untyped or of a Field type.
     */
    private boolean     isExternalData = false;
    // map from each referenced Id to a map of the paths where it is
    // referred to and the type expected at each of those paths
    private final  Map<String, Map<String, String>> refToExpectedTypesMap = new HashMap<String, Map<String, String>>();
    /**
     * Maps each declared id string to the classType of the schema level that declared it (null if
     * that level has none); a later duplicate id overwrites the earlier entry.
     */
    private final  Map<String, String> idToTypeMap = new HashMap<String, String>();

    /**
     * The schema is only held here; validation state lives in the maps above and is reset at the
     * start of each validate call.
     */
    public SchemaValidator(RaveSchema raveSchema)
    {
        assert raveSchema != null;
        this.schema = raveSchema;
    }

    /**
     * Returns the diagnostic tree for non-fatal problems, but throws SpecException when a $ref
     * names an undefined id or an id of the wrong type. The resets are needed because the flag and
     * maps persist between calls on one instance. The root is checked with typeOptional true, so a
     * null root fails any declared type other than 'null' or 'any'.
     */
    public Diagnostic validate(JSONArtifact value)
    {
        Diagnostic dg = ok();
        this.isExternalData = false;
        this.refToExpectedTypesMap.clear();
        this.idToTypeMap.clear();
        checkProperties(dg, this.schema.getSchema(), value, null, null, true);
        // Must run after the full walk, because an id can be declared later in the spec than the
        // place that refers to it.
        checkReferences();
        return dg;
    }

    /**
     * Undefined ids are checked first, so an undefined id is reported even if another reference
     * also has the wrong type.
     */
    private void checkReferences() {
        checkInvalidReferences();
        checkIncorrectReferences();
    }

    /**
     * Runs after checkInvalidReferences, so every remaining reference has a declared id. A use is
     * skipped when its expected type is null or ReferenceSpec, or when the declared type is null.
     */
    private void checkIncorrectReferences() {
        for (String ref : this.refToExpectedTypesMap.keySet()) {
            if (this.refToExpectedTypesMap.get(ref).size() == 0) {
                continue;
            }
            Map<String, String> refMap = this.refToExpectedTypesMap.get(ref);
            for (String refKey : refMap.keySet()) {
            String expectedType = refMap.get(refKey);
            if (expectedType == null || expectedType.equals(REFERENCE)) {
                continue;
            }
            String refType = this.idToTypeMap.get(ref);
            if (refType != null) {
                // A derived type counts as its base: a declared 'DerivedFooSpec' satisfies an
                // expected 'FooSpec'.
                if (refType.startsWith(DERIVED) && refType.endsWith(expectedType)) {
                    refType = expectedType;
                }
                if (!refType.equals(expectedType)) {
                    // The first mismatch aborts validation; both type names are printed through
                    // trimClassName.
                    throw new SpecException("The reference to the Id : \"" + ref + "\" at the location "
                            + refKey + " is incorrect. It is a reference of the type : "
                            + trimClassName(refType) + " , while it "
                            + "should be a reference of type : " + trimClassName(expectedType) + ".",
                            ErrorCode.SPEC_INVALID_REFERENCE_TYPE, null);
                }
            }
            }
        }
    }

    /**
     * Removes every occurrence of 'Spec' in the name, not just a suffix.
     */
    private static String trimClassName(String className) {
        return className.replace(SPEC, "");
    }

    /**
     * Externally provided field references are removed first, so their ids need not be declared in
     * the spec. All remaining references without a declared id are collected and reported together
     * in one SpecException.
     */
    private void checkInvalidReferences() {
        this.removeExternalFieldReferences();
        List<String> nonMatchingRefs = new ArrayList<String>();
        for (String ref : this.refToExpectedTypesMap.keySet()) {
            if (!this.idToTypeMap.containsKey(ref)) {
                nonMatchingRefs.add(ref);
            }
        }
        if (!nonMatchingRefs.isEmpty()) {
            String errorSting = constructErrorString(nonMatchingRefs);
            throw new SpecException("The reference is not defined in the spec: " + errorSting, 
                    ErrorCode.SPEC_UNDEFINED_REFERENCE, null);
        }
    }

    /**
     * Joins the references with commas and no spaces, so [a, b] gives 'a,b'. The list must not be
     * empty, because the last item is appended outside the loop.
     */
    private static String constructErrorString(List<String> nonMatchingRefs) {
        StringBuilder sb = new StringBuilder();
        int j = 0;
        for (; j < nonMatchingRefs.size() - 1; j++) {
            sb.append(nonMatchingRefs.get(j));
            sb.append(',');
        }
        sb.append(nonMatchingRefs.get(j));
        return sb.toString();
    }

    /**
     * Removes a reference entirely when isExternalData is set and at least one of its uses expects
     * a type that is null or contains 'Field'; when no 'provider' was seen, nothing is removed.
     * Keys are collected first and then removed through keySet, which edits refToExpectedTypesMap
     * itself without changing it during iteration.
     */
    private void removeExternalFieldReferences() {
        Set<String> keys = this.refToExpectedTypesMap.keySet();
        List<String> externalRefs = new ArrayList<String>();
        for (String key : keys) {
        Map<String, String> refMap = this.refToExpectedTypesMap.get(key);
        for (String refKey : refMap.keySet()) {
            String expectedType = refMap.get(refKey);
            if ((expectedType != null && !expectedType.contains(FIELD)) || !this.isExternalData) {
                continue;
            } else {
                externalRefs.add(key);
            }
        }
        }
        if (externalRefs.size() > 0){
            keys.removeAll(externalRefs);
        }
    }

    /**
     * Builds the location used in messages. The root call with key null gives ''; then key 'data'
     * gives 'data', index 2 gives 'data[2]', and key 'x' gives 'data[2].x'. A null key leaves the
     * parent path unchanged, which is how checkType passes object-typed alternatives without
     * extending the path.
     */
    private static String createDebugPath(String parentPath, Object key)
    {
        String childPath = null;
        if (parentPath == null)
            childPath = key == null ? "" : key.toString();
        else if (BasicFactory.isNumber(key))
            childPath = parentPath + '[' + ((Number) key).intValue() + ']';
        else if (BasicFactory.isString(key))
            childPath = (parentPath.isEmpty() ? parentPath : parentPath + '.') + key.toString();
        else
            childPath = parentPath;
        return childPath;
    }

    /**
     * Validates one instance node against one schema node and recurses into array elements
     * (through items) and object members (through checkObject). typeOptional decides whether a
     * null instance fails a declared type. The constraints below run only on non-null instances,
     * and minimum and maximum apply only to numbers.
     */
    private void checkProperties(
        Diagnostic result,
        Object schema,
        Object instance,
        String parentPath,
        Object key,
        boolean typeOptional
    )
    {
        int numOfItems = 0;
        String path = createDebugPath(parentPath, key);
        // resolve pointers before looking for the type
        schema = BasicFactory.getItem(schema, REF) == null ? schema : this.schema.resolve(BasicFactory.getItem(schema, REF));

        // The type comes from the resolved schema, so a $ref node contributes its target's type;
        // checkType can itself recurse into checkProperties for object-typed alternatives.
        checkType(result, BasicFactory.getItem(schema, TYPE), instance, path, typeOptional);

        if (instance != null)
        {
            if (BasicFactory.isArray(instance))
            {
                Object items = BasicFactory.getItem(schema, ITEMS);
                if (items != null) {
                    numOfItems = BasicFactory.size((JSONArray) instance);
                    // A JSON array of schemas is the tuple form: element i is checked against
                    // schema i with typeOptional true, so a null element fails a declared type. A
                    // single schema applies to every element with typeOptional false, so null
                    // elements pass.
                    if (BasicFactory.isArray(items))
                    {
                        for (int i = 0; i < numOfItems; i++)
                            checkProperties(
                                result,
                                BasicFactory.getArrayItem((JSONArray) items, i),
                                    BasicFactory.getArrayItem((JSONArray) instance, i),
                                path,
                                i,
                                true
                            );
                    }
                    else
                    {
                        for (int i = 0; i < numOfItems; i++)
                            checkProperties(
                                result,
                                items,
                                BasicFactory.getArrayItem((JSONArray) instance, i),
                                path,
                                i,
                                false
                            );
                    }
                }

                // Recounted here because the block above counts only when items is present, while
                // the size limits apply either way.
                numOfItems = BasicFactory.size((JSONArray) instance);

                Object minItems = BasicFactory.getItem(schema, MIN_ITEMS);
                // Bounds are read through their text form, so a bound of 2 parses from '2' and an
                // array of one element gets MIN_ITEMS_CODE.
                if (minItems != null && numOfItems < Integer.parseInt(minItems.toString()))
                {
                    result.add( error(
                        MIN_ITEMS_CODE,
                        path,
                        "'" + numOfItems + "' is less than the minimum array size " + Integer.parseInt(BasicFactory.getItem( schema, MIN_ITEMS ).toString() ) + '.'
                    ) );
                }

                Object maxItems = BasicFactory.getItem(schema, MAX_ITEMS);
                if (maxItems != null && numOfItems> Integer.parseInt(maxItems.toString()))
                {
                    result.add( error(
                        MAX_ITEMS_CODE,
                        path,
                        "'" + numOfItems+ "' is greater than the maximum array size " + Integer.parseInt(maxItems.toString()) + '.'
                    ) );
                }
            }
            else
            {
                // Member checks run only for non-array instances; a schema without properties
                // leaves an object's members unchecked.
                Object properties = BasicFactory.getItem(schema, PROPERTIES);
                if (properties != null)
                    checkObject(result, schema, properties, instance, BasicFactory.getItem(schema, ADDITIONAL_PROPERTIES), path);
            }
     
            // check for minimum value
            Object minimum = BasicFactory.getItem(schema, MINIMUM);
            // Compared as doubles: minimum 0 with instance -1 adds MIN_VALUE_CODE. Non-numeric
            // instances skip both this and the maximum check.
            if(minimum != null && BasicFactory.isNumber(instance) && ((Number)minimum).doubleValue() > ((Number) instance).doubleValue()){       
                result.add( error(
                    MIN_VALUE_CODE,
                    path,
                    "'" + ((Number) instance).doubleValue() + "' is less than the minimum value of " +((Number)minimum).doubleValue() + '.'
                ) );
            }

            //check for maximum value
            Object maximum = BasicFactory.getItem(schema, MAXIMUM);
            if (maximum != null && BasicFactory.isNumber(instance) && ((Number) maximum).doubleValue() < ((Number) instance).doubleValue())
            {    
                result.add( error(
                    MAX_VALUE_CODE,
                    path,
                    "'" + ((Number) instance).doubleValue() + "' is greater than the maximum value of " + ((Number) maximum).doubleValue() + '.'
                ) );
            }

            // Enum membership is checked for every non-null instance, arrays and objects included.
            Object enums = BasicFactory.getItem(schema, ENUM);
            if (enums != null)
                validateEnums(result, instance, path, schema, (JSONArray) enums);
        }
    }

    /**
     * Stops at the first enum item equal to value, either by identity or by a same-kind string,
     * boolean or double comparison, so enum [1, 2] accepts 2.0. Each non-matching item is stored
     * at its own index, and a match clears the array. An error is therefore added only when no
     * item matched, and an empty enum never errors. Null enum items are left out of the message
     * because buildString skips nulls.
     */
    private static void validateEnums(Diagnostic result, Object value, String path, Object schema, JSONArray enums)
    {
        Object[] unmatched = null;
        int numOfItems = BasicFactory.size(enums);
        for (int i = 0; i < numOfItems; i++)
        {
            Object item = BasicFactory.getArrayItem(enums, i);
            if (item != value)
            {
                if (item == null || !(
                    BasicFactory.isString(item) && BasicFactory.isString(value) && ((String) item).equals(value)
                    || BasicFactory.isBoolean(item) && BasicFactory.isBoolean(value)&& ((Boolean) item).booleanValue() == ((Boolean) value).booleanValue()
                    || BasicFactory.isNumber(item) && BasicFactory.isNumber(value) && ((Number) item).doubleValue() == ((Number) value).doubleValue()
                ))
                {
                    if (unmatched == null)
                        unmatched = new Object[numOfItems];
                    unmatched[i] = item;
                    continue;
                }
            }

            unmatched = null;
            break;
        }

        if (unmatched != null)
        {
            String details = buildString(unmatched);
            result.add( error(
                BAD_ENUM_CODE,
                path,
                "Value of '" + value.toString() + "' does not exist in the enumeration " + details + "."
            ) );
        }
    }

    /**
     * Records that reference id key is used at path with expectedValue (possibly null) as its
     * required type. A second use at the same path overwrites the first, while uses at other paths
     * accumulate.
     */
    private void addToMap(String key, String expectedValue, String path) {
        Map<String, String> valueMap = this.refToExpectedTypesMap.get(key);
        if (valueMap == null) {
            Map<String, String> refMap = new HashMap<String, String>();
            refMap.put(path, expectedValue);
            this.refToExpectedTypesMap.put(key, refMap);
        } else {
            valueMap.put(path, expectedValue);
        }
    }
    
    /**
     * Returns true when instance does not satisfy the single type name required. 'null' accepts
     * only null; the other names reject null only when typeOptional is true. 'integer' accepts
     * numbers with no fraction, so 3.0 passes and 3.5 fails. Other names are compared with
     * getType, and 'double' also accepts any number; a name matching none of these always fails a
     * non-null value.
     */
    private static boolean checkSimpleType(Object required, Object instance, boolean typeOptional)
    {
        boolean hasBadType = false;
        if (!T_ANY.equals(required))
        {
            if (T_NULL.equals(required))
                hasBadType = instance != null;
            else if (instance == null)
                hasBadType = typeOptional;
            else if (T_NUMBER.equals(required))
                hasBadType = !BasicFactory.isNumber(instance);
            else if (T_ARRAY.equals(required))
                hasBadType = !BasicFactory.isArray(instance);
            else if (T_INTEGER.equals(required))
                hasBadType = !BasicFactory.isNumber(instance) || ((Number) instance).doubleValue() % 1 != 0;
            else
            {
                String value = getType(instance);
                if (!value.equals(required))
                {
                    if (required.equals("double"))
                    {
                    hasBadType = !getType(instance).equals("number");
                    }
                    else
                    hasBadType = true;
                }
            }
        }

        return hasBadType;
    }

    /**
     * required may be a type name, a union array or a schema object, and a null required skips the
     * check. For a union, alternatives are tried in order until one matches; failing ones are
     * ranked by getLeastSevereDiagnostic and only the best is reported.
     */
    private void checkType(Diagnostic result, Object required, Object value, String path, boolean typeOptional)
    {
        if (required != null)
        {
            Diagnostic childDiag = null;
            if (BasicFactory.isString(required) && checkSimpleType(required, value, typeOptional))
                result.add( error(
                    BAD_TYPE_CODE,
                    path,
                    "Value of type '" + getType(value) + "' found, but '" + required + "' is required."
                ) );

            if (BasicFactory.isArray(required))
            {
                childDiag = null;
                Diagnostic leastSevereChildDiag = null; // this is the closest diagnostic to the specified value's type.
                int numOfItems = BasicFactory.size((JSONArray) required);
                int limit = numOfItems ;
                Object[] requiredTypeArr = null;
                for (int j = 0; j < limit; j++)
                {
                    Object arrayItem = BasicFactory.getArrayItem((JSONArray) required, j);
                    if (BasicFactory.isString(arrayItem))
                    {
                        if (checkSimpleType(arrayItem, value, typeOptional))
                        {
                            childDiag = error(
                                BAD_TYPE_CODE,
                                path,
                                "Value of type '" + getType(value) +"' found, but '" + arrayItem + "' is required."
                            );
                        }
                        else
                        {
                            childDiag = null;
                            leastSevereChildDiag = null;
                        }
                    }
                    else
                    {
                        // A non-string alternative is a schema object or nested union, checked
                        // into a fresh diagnostic so its problems can be ranked instead of going
                        // straight into result.
                        childDiag = ok();
                        checkType(childDiag, arrayItem, value, path, typeOptional);
                    }

                    if (childDiag == null || childDiag.isOK())
                    {
                        // Setting limit to j ends the loop right after the matching alternative,
                        // and clearing childDiag means nothing is reported for this union.
                        limit = j;
                        childDiag = null;
                        leastSevereChildDiag = null;
                        // don't bother with the least severe childDiag when no ERROR occurred
                    }
                    else
                    {
                        if (requiredTypeArr == null)
                             requiredTypeArr = new Object[numOfItems];
                        // Failing alternatives are kept at their own index for the one-of message.
                        requiredTypeArr[j] = arrayItem;
                        // don't break here: all errors should be checked before determining the best fit childDiag
                        leastSevereChildDiag = getLeastSevereDiagnostic(leastSevereChildDiag, childDiag);
                    }
                }

                // childDiag still being set means the last alternative failed and none matched.
                // For ['string','number'] with value true, both fail with bad types; since a
                // bad-type current is always replaced, the 'number' error is the one wrapped under
                // a BAD_TYPE error listing both names.
                if (childDiag != null && !childDiag.isOK() && leastSevereChildDiag != null)
                {
                    if (leastSevereChildDiag.isERROR())
                    {
                        // we failed to match value's type exactly against any of the required types
                        String details = buildString(requiredTypeArr);
                        Diagnostic typeError = error(
                            BAD_TYPE_CODE,
                            path,
                            "Value '" + value + "' of type '" + getType(value) + "' found, but one of " + details + " is required."
                        );
                        typeError.add(leastSevereChildDiag);
                        result.add(typeError);
                    }
                    else
                    {
                        // A best alternative that is not an ERROR, for example one with only
                        // warnings, is added without the wrapping type error.
                        result.add(leastSevereChildDiag);
                    }
                }
            }

            else if (BasicFactory.isObject(required))
                checkProperties(result, required, value, path, null, typeOptional);
        }
    }

    /**
     * Picks the failure closest to a match. A diagnostic with BAD_TYPE_CODE on itself or a direct
     * child loses, and current is tested first, so two such diagnostics give newDiag. After that
     * the winner is the one with fewer unexpected-property children, then the lower getSeverity
     * value, then fewer ERROR children, then fewer children; ties keep current.
     */
    private static Diagnostic getLeastSevereDiagnostic(Diagnostic current, Diagnostic newDiag)
    {
        if (current == null)
            return newDiag;
        else if (newDiag == null)
            return current;
        else if (hasBadType(current))
            return newDiag;
        else if (hasBadType(newDiag))
            return current;

        int currentUnexpectedCount = unexpectedObjectCount(current.getChildren());
        int newUnexpectedCount = unexpectedObjectCount(newDiag.getChildren());
        if (currentUnexpectedCount < newUnexpectedCount)
            return current;
        else if (newUnexpectedCount < currentUnexpectedCount)
            return newDiag;

        if (current.getSeverity() < newDiag.getSeverity())
            return current;
        else if (newDiag.getSeverity() < current.getSeverity())
            return newDiag;

        int currentErrorCount = errorCount(current.getChildren());
        int newErrorCount = errorCount(newDiag.getChildren());
        if (currentErrorCount < newErrorCount)
            return current;
        else if (newErrorCount < currentErrorCount)
            return newDiag;
        else
            return current.getChildren().size() <= newDiag.getChildren().size() ? current : newDiag;
    }

    /**
     * Looks at the diagnostic and its direct children only, not at deeper descendants.
     */
    private static boolean hasBadType(Diagnostic diag)
    {
        if (diag.getCode() == BAD_TYPE_CODE)
            return true;

        List<Diagnostic> children = diag.getChildren();
        if (children != null)
        {
            for (Diagnostic child : children)
            {
                if (child.getCode() == BAD_TYPE_CODE)
                    return true;
            }
        }

        return false;
    }

    private static int errorCount(List<Diagnostic> children)
    {
        int errorCount = 0;
        for (Diagnostic child : children)
        {
            if (child.getSeverity() == Diagnostic.ERROR)
                errorCount++;
        }

        return errorCount;
    }

    /**
     * Counts lenient and strict unexpected-property children alike.
     */
    private static int unexpectedObjectCount(List<Diagnostic> children)
    {
        int unexpectedCount = 0;
        for (Diagnostic child : children)
        {
            if (child.getCode() == UNEXPECTED_OBJECT_CODE || child.getCode() == UNEXPECTED_OBJECT_STRICT_CODE)
                unexpectedCount++;
        }

        return unexpectedCount;
    }

    /**
     * Checks each declared property that the instance has, reports required ones it lacks, then
     * reports instance keys the schema does not declare. It also feeds the reference checks: an
     * 'id' string is mapped to schemaLevel's classType, a '$ref' value is recorded with
     * schemaLevel's $ref (or else its referTo) as the expected type, and a 'provider' key sets
     * isExternalData.
     */
    private void checkObject(
        Diagnostic result,
        Object schemaLevel,
        Object properties,
        Object instance,
        Object additionalProperties,
        String path)
    {
        if (BasicFactory.isObject(properties))
        {
            // The error does not stop the property checks below.
            if (!BasicFactory.isObject(instance))
                result.add(error(REQUIRED_OBJECT_CODE, path, "An object is required."));

            for (String key : BasicFactory.keySet(properties))
            {
                Object prop = BasicFactory.getItem(properties, key);
                // Only a boolean true marks a property required. The flag is also passed on as
                // typeOptional, so a required property set to null fails its type while an
                // optional null passes.
                boolean required = isTrue(prop, REQUIRED);

                if (BasicFactory.containsKey(instance, key))
                {
                    Object value = BasicFactory.getItem(instance, key);
                    // Only string ids are recorded; a non-string 'id' is still type-checked but
                    // plays no part in the reference checks.
                    if (ID.equals(key) && BasicFactory.isString(value))
                    {
                            this.idToTypeMap.put((String) value, (String) BasicFactory.getItem(schemaLevel, CLASS_TYPE));
                    }
                    else if (REF.equals(key))
                    {
                        if (BasicFactory.getItem(schemaLevel, REF) != null)
                        {
                            // The enclosing schema's own $ref value is taken as the type this
                            // reference must point to.
                            this.addToMap((String) value, (String) BasicFactory.getItem(schemaLevel, REF), path);
                        } else {
                            // fall back to the referTo type when the schema has no $ref
                            String referTo = (String) BasicFactory.getItem(schemaLevel, REFER_TO);
                            if (referTo != null)
                            {
                                this.addToMap((String) value,referTo, path);
                            }
                            else
                            {
                                this.addToMap((String) value, null, path);
                            }
                        }
                    }
                    else if (PROVIDER.equals(key))
                    {
                        this.isExternalData = true;
                    }

                    // Recursion also happens for id, $ref and provider keys, so their values are
                    // still type-checked.
                    checkProperties(result, prop, value, path, key, required);
                }
                else if (required)
                {
                    result.add( error(
                        REQUIRED_VALUE_CODE,
                        path,
                        "Missing required value '" + key + "'."
                    ) );
                }
            }
        }

        if (BasicFactory.isObject(instance))
        {
            for (String key : BasicFactory.keySet(instance))
            {
                if (properties != null && !BasicFactory.containsKey(properties, key))
                {
                    // A missing or non-boolean additionalProperties is lenient: the key gets a
                    // WARNING carrying the instance and key, which fixWarnings can remove. Only an
                    // explicit false gives the strict ERROR.
                    if (!BasicFactory.isBoolean(additionalProperties) || ((Boolean)additionalProperties).booleanValue())
                    {
                        result.add(
                            warning(UNEXPECTED_OBJECT_CODE, path, "The property '" + key + "' is not defined in the schema.", (JSONObject) instance, key)
                        );
                    }
                    else
                    {
                        result.add(
                            error(
                                UNEXPECTED_OBJECT_STRICT_CODE,
                                path,
                                "The property " + key + " is not defined in the schema and the schema does not allow additional properties."
                            )
                        );
                    }
                }
            }
        }
    }

    /**
     * Tests run in this order, so each value gets exactly one name. Any other Java type throws
     * IllegalArgumentException, which also escapes through checkSimpleType and the type-error
     * messages.
     */
    private static final String getType(Object value) {
        if (value == null) {
            return T_NULL;
        }
        else if (BasicFactory.isString(value)) {
            return T_STRING;
        }
        else if (BasicFactory.isBoolean(value)) {
            return T_BOOLEAN;
        }
        else if (BasicFactory.isNumber(value)) {
            return T_NUMBER;
        }
        else if (BasicFactory.isArray(value)) {
            return T_ARRAY;
        }
        else if (BasicFactory.isObject(value)) {
            return T_OBJECT;
        }
        else {
            throw new IllegalArgumentException("Unexpected type for value '" + value + "'.");
        }
    }

    /**
     * A string 'true' or a missing key both give false.
     */
    private static final boolean isTrue(Object object,String key) {
        if (BasicFactory.containsKey(object,key)) {
            Object item = BasicFactory.getItem(object, key);
            return BasicFactory.isBoolean(item)
                    ? ((Boolean)item).booleanValue()
                    : false;
        }
        return false;
    }

    /**
     * An OK root with no code; problems are attached to it with add.
     */
    private static final Diagnostic ok() {
        return new Diagnostic(Diagnostic.OK, Diagnostic.NO_CODE, null, null);
    }

    /**
     * Errors never carry data, so fixWarnings leaves them alone.
     */
    private static final Diagnostic error(int code, String path, String message) {
        return createDiagnostic(Diagnostic.ERROR, code, path, message, null, null);
    }

    private static final Diagnostic warning(int code, String path, String message, JSONArtifact data, Object key)
    {
        return createDiagnostic(Diagnostic.WARNING, code, path, message, data, key);
    }

    /**
     * When data is given, the diagnostic carries the pair [data, key], which is exactly what
     * fixWarnings reads to delete the property.
     */
    private static final Diagnostic createDiagnostic(int severity, int code, String path, String message, JSONArtifact data, Object key) {
        Diagnostic result = new Diagnostic(severity, code, path, message);
        if (data != null)
        {
            List<Object> dataList = new ArrayList<Object>(2);
            dataList.add(data);
            dataList.add(key);
            result.setData(dataList);
        }

        return result;
    }

    /**
     * Walks the whole diagnostic tree and deletes each property named by an UNEXPECTED_OBJECT_CODE
     * warning, returning true if any deletion happened. The deletion acts in place on the object
     * that was validated.
     */
    public static final boolean fixWarnings(Diagnostic result)
    {
        boolean fixed = false;

        if (result.getSeverity() == Diagnostic.WARNING && result.getCode() == UNEXPECTED_OBJECT_CODE)
        {
            List<?> dataList = result.getData();
            if (dataList != null && dataList.size() == 2)
            {
                if (BasicFactory.isObject(dataList.get(0)) && BasicFactory.isString(dataList.get(1)))
                {
                    BasicFactory.remove(dataList.get(0),(String)dataList.get(1));
                    fixed = true;
                }
            }
        }

        List<Diagnostic> children = result.getChildren();
        if (children != null)
        {
            // The recursive call comes first in the ||, so every child is still visited after
            // fixed becomes true.
            for (int i = 0; i < children.size(); i++)
                fixed = fixWarnings(children.get(i)) || fixed;
        }

        return fixed;
    }

    /**
     * Skips null slots and quotes the rest, separated by comma and space, so ['a', null, 'b']
     * gives "'a', 'b'".
     */
    private static String buildString(Object[] unmatched)
    {
        StringBuilder details = new StringBuilder();
        for (int i = 0; i < unmatched.length; i++)
        {
            if (unmatched[i] != null)
            {
                if (details.length() > 0)
                    details.append(", ");

                details.append("'");
                details.append(unmatched[i]);
                details.append("'");
            }
        }

        return details.toString();
    }
}
