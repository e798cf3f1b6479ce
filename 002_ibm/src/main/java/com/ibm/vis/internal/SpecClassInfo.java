/*
 * Builds a lookup table from type names to SpecClass descriptions of nested spec objects, where
 * each entry lists named vars with a declared type name and, for arrays, a dimension. A static
 * initializer fills the one shared instance through populateClassInfo. That method uses the two
 * private static helpers to add vars to a fresh SpecClass for each type, then stores it in the
 * map. Callers reach the table only through getInstance and getSpecClass. Vars point to other
 * types by name string rather than by object, so a caller walks nested structure by passing a
 * var's type back into getSpecClass. Names with no entry, such as String, Number, Boolean, Object
 * and double, end that walk.
 */
package com.ibm.vis.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the type table for the whole process. Nothing outside populateClassInfo writes to
 * specClasses, and no public method adds, removes or replaces entries, so callers see the same
 * contents from the end of class initialization onward.
 */
public class SpecClassInfo {
	/**
	 * Created eagerly while the class is initialized, so getInstance needs no null check or lazy
	 * creation. This field must stay textually above the static block: Java runs static
	 * initializers in source order, and if the block came first, instance would still be null
	 * there and the call would throw, failing class initialization with
	 * ExceptionInInitializerError.
	 */
	private static SpecClassInfo instance = new SpecClassInfo();
	/**
	 * Keyed by exact, case-sensitive type name, for example "SizeSpec". As an instance field
	 * initializer it runs inside the constructor invoked on the line above, so the map already
	 * exists when the static block calls populateClassInfo on that instance.
	 */
	private Map<String, SpecClass> specClasses = new HashMap<String, SpecClass>();

	static {
		// Runs once, during class initialization and after instance has been assigned. The JVM
		// finishes class initialization before any thread can use getInstance, so every caller
		// gets an instance whose map is already fully populated.
		instance.populateClassInfo();
	}

	/**
	 * A plain HashMap lookup. It returns null for any name with no entry: leaf type names such as
	 * "String", "Number", "Boolean", "Object" and "double", a name whose case differs
	 * ("sizeSpec"), and a null argument, because HashMap accepts a null key and none is stored.
	 * Callers following a var's type must treat null as the point where nesting ends.
	 */
	public SpecClass getSpecClass(String name) {
		return specClasses.get(name);
	}
	
	/**
	 * Returns the same object on every call. The object was fully built during class
	 * initialization, so no synchronization or creation happens here.
	 */
	public static SpecClassInfo getInstance () {
		return instance;
	}

	/**
	 * Records a var whose value is an array. Here type is the element type, so the elements of
	 * "legends" resolve with getSpecClass("LegendSpec"). The dimension is passed through
	 * unchanged. In this table it is 1 for plain lists and 2 only for DataSpec rows and LayoutSpec
	 * prunedEdges.
	 */
	private static void addArrayToSpecClass(SpecClass specClass, String name, String type, int dimension) {
		specClass.addVar(SpecVar.createArraySpecVar(name, type, dimension));
	}

	/**
	 * Records a single-valued var. The type string uses the same naming scheme as the map keys, so
	 * an object-valued var can be expanded by looking up its type, and a leaf type yields null
	 * from getSpecClass.
	 */
	private static void addToSpecClass(SpecClass specClass, String name, String type) {
		specClass.addVar(SpecVar.createSpecVar(name, type));
	}

	/**
	 * Each block follows the same three steps: create a SpecClass named className, add its vars,
	 * then put it under that same className, which keeps the map key and the class's own name
	 * equal. The specClass and className locals are reused, so each put must come before the next
	 * reassignment, or that type is silently left out. Vars name their types as strings, so block
	 * order does not matter: VisJSONSpec names "SizeSpec" before SizeSpec is registered. A
	 * repeated className would replace the earlier entry in the HashMap.
	 */
	private void populateClassInfo() {
		SpecClass specClass = null;
		SpecVar var = null; 
		String className = null;

		// No var in this table declares VisJSONSpec as its type, so a walk of nested types can
		// only begin here through a direct lookup of this name. It cannot be reached from another
		// entry.
		className = "VisJSONSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "size", "SizeSpec");
		addArrayToSpecClass(specClass, "legends", "LegendSpec", 1);
		addToSpecClass(specClass, "copyright", "String");
		// Array vars such as grammar, parameters and data carry the element type, so
		// getSpecClass("GrammarSpec") describes each element, not the list.
		addArrayToSpecClass(specClass, "grammar", "GrammarSpec", 1);
		addArrayToSpecClass(specClass, "parameters", "ParameterSpec", 1);
		addArrayToSpecClass(specClass, "data", "DataSpec", 1);
		addArrayToSpecClass(specClass, "parameterValues", "ParameterValueSpec", 1);
		addArrayToSpecClass(specClass, "resource", "ResourceSpec", 1);
		addToSpecClass(specClass, "style", "StyleSpec");
		addArrayToSpecClass(specClass, "augment", "AugmentSpec", 1);
		addToSpecClass(specClass, "legendPosition", "String");
		addToSpecClass(specClass, "version", "String");
		addToSpecClass(specClass, "localization", "LocalizationSpec");
		addArrayToSpecClass(specClass, "titles", "TitleSpec", 1);
		addToSpecClass(specClass, "description", "String");
		specClasses.put(className, specClass);

		// Width and height are declared Object, which has no entry, so getSpecClass returns null
		// for them. Their values are not described further by this table.
		className = "SizeSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "width", "Object");
		addToSpecClass(specClass, "height", "Object");
		specClasses.put(className, specClass);

		// Many vars here name "StyleSpec". They all resolve to the one StyleSpec entry registered
		// further down, so a change to StyleSpec affects every one of them. Title is a
		// one-dimensional array of Object elements, so its items are not described here.
		className = "LegendSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "markStyle", "StyleSpec");
		addToSpecClass(specClass, "stripes", "Number");
		addArrayToSpecClass(specClass, "aesthetics", "AestheticReferenceSpec", 1);
		addToSpecClass(specClass, "scale", "ScaleSpec");
		addToSpecClass(specClass, "maximumSwatches", "Number");
		addToSpecClass(specClass, "legendEntryStyle", "StyleSpec");
		addToSpecClass(specClass, "multiline", "String");
		addToSpecClass(specClass, "orientation", "String");
		addToSpecClass(specClass, "tickStyle", "StyleSpec");
		addToSpecClass(specClass, "location", "Object");
		addArrayToSpecClass(specClass, "elements", "ElementRefSpec", 1);
		addArrayToSpecClass(specClass, "title", "Object", 1);
		addToSpecClass(specClass, "titleStyle", "StyleSpec");
		addToSpecClass(specClass, "itemBoxStyle", "StyleSpec");
		addToSpecClass(specClass, "rows", "Number");
		addToSpecClass(specClass, "boundsStyle", "StyleSpec");
		addToSpecClass(specClass, "minorStyle", "StyleSpec");
		addToSpecClass(specClass, "labelStyle", "StyleSpec");
		addToSpecClass(specClass, "lineStyle", "StyleSpec");
		addToSpecClass(specClass, "mirroredLabels", "Boolean");
		addToSpecClass(specClass, "columns", "Number");
		addToSpecClass(specClass, "itemStyle", "StyleSpec");
		specClasses.put(className, specClass);

		// Two-step nesting, traced: looking up "AestheticReferenceSpec" gives the var aesthetic of
		// type "AestheticRefSpec". Looking that up gives the var "$ref" of type String. A third
		// lookup, of "String", returns null and the walk stops.
		className = "AestheticReferenceSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "aesthetic", "AestheticRefSpec");
		specClasses.put(className, specClass);

		className = "AestheticRefSpec";
		specClass = new SpecClass(className);
		// The var name is the literal string "$ref", dollar sign included. Lookups by var name
		// must match it exactly.
		addToSpecClass(specClass, "$ref", "String");
		specClasses.put(className, specClass);

		// Reached from VisJSONSpec through the grammar array. Its elements var is an array of
		// ElementsSpec, which in turn leads to the aesthetic, layout and label types below.
		className = "GrammarSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "axisPadding", "Boolean");
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "bounds", "BoundsSpec");
		addToSpecClass(specClass, "facet", "FacetSpec");
		addArrayToSpecClass(specClass, "elements", "ElementsSpec", 1);
		addToSpecClass(specClass, "axesOverflow", "Boolean");
		addToSpecClass(specClass, "coordinates", "CoordinatesSpec");
		addToSpecClass(specClass, "labelCollisionMethod", "String");
		specClasses.put(className, specClass);

		// Its edges are declared Object and its center flag Boolean. GrammarSpec, SymbolSpec and
		// SymbolShapeSpec each refer to this one entry through their bounds vars.
		className = "BoundsSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "top", "Object");
		addToSpecClass(specClass, "center", "Boolean");
		addToSpecClass(specClass, "width", "Object");
		addToSpecClass(specClass, "height", "Object");
		addToSpecClass(specClass, "left", "Object");
		addToSpecClass(specClass, "bottom", "Object");
		addToSpecClass(specClass, "right", "Object");
		specClasses.put(className, specClass);

		// sharedAxes is a one-dimensional array whose element type is Number, a leaf. The table
		// describes its arity but gives no element structure.
		className = "FacetSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "targetPart", "String");
		addArrayToSpecClass(specClass, "fields", "FacetFieldSpec", 1);
		addArrayToSpecClass(specClass, "sharedAxes", "Number", 1);
		addToSpecClass(specClass, "targetElement", "ElementRefSpec");
		specClasses.put(className, specClass);

		className = "FacetFieldSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "axis", "AxisSpec");
		addToSpecClass(specClass, "field", "FieldRefSpec");
		specClasses.put(className, specClass);

		// FieldRefSpec, ElementRefSpec, DataRefSpec, AestheticRefSpec and ResourceRefSpec each
		// hold only a "$ref" String. Because they are separate entries, a var's declared type
		// still tells which kind of reference it holds.
		className = "FieldRefSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "$ref", "String");
		specClasses.put(className, specClass);

		className = "ElementRefSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "$ref", "String");
		specClasses.put(className, specClass);

		// Many visual channels here (size, color, font, symbol and others) are arrays of
		// AestheticSpec. Content and description are arrays of Object, so their items end the
		// walk. Positioning is a single LayoutSpec, and data is a single DataRefSpec.
		className = "ElementsSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "size", "AestheticSpec", 1);
		addArrayToSpecClass(specClass, "tooltip", "TooltipSpec", 1);
		addArrayToSpecClass(specClass, "meta", "AestheticSpec", 1);
		addArrayToSpecClass(specClass, "accessibility", "AestheticSpec", 1);
		addArrayToSpecClass(specClass, "font", "AestheticSpec", 1);
		addToSpecClass(specClass, "clip", "String");
		addArrayToSpecClass(specClass, "dashing", "AestheticSpec", 1);
		addArrayToSpecClass(specClass, "visibility", "AestheticSpec", 1);
		addArrayToSpecClass(specClass, "offset", "AestheticSpec", 1);
		addArrayToSpecClass(specClass, "components", "ComponentSpec", 1);
		addArrayToSpecClass(specClass, "symbol", "AestheticSpec", 1);
		addToSpecClass(specClass, "positioning", "LayoutSpec");
		addArrayToSpecClass(specClass, "split", "AestheticSpec", 1);
		addToSpecClass(specClass, "id", "String");
		addToSpecClass(specClass, "positionModifier", "String");
		addArrayToSpecClass(specClass, "styles", "TargetedStyleSpec", 1);
		addArrayToSpecClass(specClass, "color", "AestheticSpec", 1);
		addToSpecClass(specClass, "interpolation", "String");
		addArrayToSpecClass(specClass, "styleBy", "AestheticSpec", 1);
		addArrayToSpecClass(specClass, "position", "PositionSpec", 1);
		addToSpecClass(specClass, "data", "DataRefSpec");
		addToSpecClass(specClass, "interactionType", "String");
		addToSpecClass(specClass, "customOptions", "CustomOptionsSpec");
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "clipBySpan", "Boolean");
		addArrayToSpecClass(specClass, "label", "ElementLabelSpec", 1);
		addToSpecClass(specClass, "zOrder", "Number");
		addToSpecClass(specClass, "textBackgroundStyle", "StyleSpec");
		addToSpecClass(specClass, "symbolStyle", "StyleSpec");
		addArrayToSpecClass(specClass, "content", "Object", 1);
		addToSpecClass(specClass, "type", "String");
		addArrayToSpecClass(specClass, "description", "Object", 1);
		specClasses.put(className, specClass);

		// The var name "modifies" has a different type in different classes: PartSpec here, Object
		// in AestheticSpec and ModifiesSpec in ElementLabelSpec. A var's type must therefore be
		// read from its owning SpecClass, never from its name alone.
		className = "TooltipSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "modifies", "PartSpec");
		addArrayToSpecClass(specClass, "content", "Object", 1);
		specClasses.put(className, specClass);

		className = "PartSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "part", "String");
		specClasses.put(className, specClass);

		// Both this entry and AestheticSpec use FieldValueRefSpec for field, while LayoutDataSpec
		// uses the plainer FieldRefSpec. The two reference types differ in the extra vars
		// FieldValueRefSpec carries.
		className = "ComponentSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "value", "Number");
		addToSpecClass(specClass, "field", "FieldValueRefSpec");
		specClasses.put(className, specClass);

		// The largest layout description. Many of its vars (order, layer, id, parent, from, to and
		// others) are single FieldRefSpec values. Size, padding, parameters and attachmentPoint
		// are declared Object.
		className = "LayoutSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "size", "Object");
		addToSpecClass(specClass, "nodePlacement", "String");
		addToSpecClass(specClass, "spacing", "Number");
		addToSpecClass(specClass, "respectNodeSize", "Boolean");
		addToSpecClass(specClass, "order", "FieldRefSpec");
		addToSpecClass(specClass, "orientation", "String");
		addToSpecClass(specClass, "layer", "FieldRefSpec");
		addToSpecClass(specClass, "padding", "Object");
		addToSpecClass(specClass, "layerPlacement", "String");
		addToSpecClass(specClass, "linkType", "FieldRefSpec");
		addArrayToSpecClass(specClass, "positionOverride", "PositionOverrideSpec", 1);
		addArrayToSpecClass(specClass, "prunedNodes", "Number", 1);
		addToSpecClass(specClass, "id", "FieldRefSpec");
		addToSpecClass(specClass, "swimLanes", "SwimLaneSpec");
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "packParameters", "PackParametersSpec");
		addToSpecClass(specClass, "family", "String");
		addToSpecClass(specClass, "neighbourDetails", "Number");
		addToSpecClass(specClass, "linkGroup", "FieldRefSpec");
		addToSpecClass(specClass, "preserveAspectRatio", "Boolean");
		addToSpecClass(specClass, "parent", "FieldRefSpec");
		addArrayToSpecClass(specClass, "data", "LayoutDataSpec", 1);
		addToSpecClass(specClass, "parameters", "Object");
		addToSpecClass(specClass, "leafOnly", "Boolean");
		addToSpecClass(specClass, "layout", "String");
		addToSpecClass(specClass, "from", "FieldRefSpec");
		addToSpecClass(specClass, "attachmentPoint", "Object");
		addToSpecClass(specClass, "date", "FieldRefSpec");
		addArrayToSpecClass(specClass, "levels", "LevelsSpec", 1);
		addToSpecClass(specClass, "spiralParameters", "SpiralParametersSpec");
		addToSpecClass(specClass, "combineCategories", "Boolean");
		addToSpecClass(specClass, "to", "FieldRefSpec");
		// This and DataSpec rows are the only vars added with dimension 2, while prunedNodes above
		// uses dimension 1. A consumer must read the dimension from the var, not assume every
		// array is flat.
		addArrayToSpecClass(specClass, "prunedEdges", "Number", 2);
		addToSpecClass(specClass, "incrementalNetworkLayout", "Boolean");
		specClasses.put(className, specClass);

		className = "PositionOverrideSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "node", "Number");
		addToSpecClass(specClass, "x", "Number");
		addToSpecClass(specClass, "y", "Number");
		specClasses.put(className, specClass);

		className = "SwimLaneSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "idealNodeCountValue", "FieldRefSpec");
		addToSpecClass(specClass, "maxRowValue", "FieldRefSpec");
		addToSpecClass(specClass, "id", "FieldRefSpec");
		specClasses.put(className, specClass);

		className = "PackParametersSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "rowOrder", "String");
		addToSpecClass(specClass, "columnOrder", "String");
		addToSpecClass(specClass, "includeEllipsis", "Boolean");
		addToSpecClass(specClass, "major", "String");
		addToSpecClass(specClass, "rows", "Number");
		addToSpecClass(specClass, "ellipsisPosition", "Number");
		addToSpecClass(specClass, "columns", "Number");
		specClasses.put(className, specClass);

		className = "LayoutDataSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "value", "Number");
		addToSpecClass(specClass, "field", "FieldRefSpec");
		specClasses.put(className, specClass);

		// No var in this table has AttachmentPointsSpec as its type, and LayoutSpec
		// attachmentPoint is declared Object. So this entry is found only by a direct lookup of
		// its name.
		className = "AttachmentPointsSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "outPoint", "ConnectionPointSpec");
		addToSpecClass(specClass, "inPoint", "ConnectionPointSpec");
		specClasses.put(className, specClass);

		className = "ConnectionPointSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "value", "String");
		addToSpecClass(specClass, "field", "FieldValueRefSpec");
		specClasses.put(className, specClass);

		// Its labelContent is a one-dimensional array of Object, and field is a FieldRefSpec.
		// LevelsSpec is reached through the levels array of LayoutSpec.
		className = "LevelsSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "labelContent", "Object", 1);
		addToSpecClass(specClass, "field", "FieldRefSpec");
		specClasses.put(className, specClass);

		className = "SpiralParametersSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "fitAll", "Boolean");
		addArrayToSpecClass(specClass, "orientations", "Number", 1);
		addToSpecClass(specClass, "orientationScheme", "String");
		addToSpecClass(specClass, "spiralType", "String");
		specClasses.put(className, specClass);

		// Used as the element type of ElementsSpec styles. Each element pairs a String target with
		// a StyleSpec, which resolves to the shared StyleSpec entry.
		className = "TargetedStyleSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "target", "String");
		specClasses.put(className, specClass);

		// Element type of most channel arrays in ElementsSpec, and the single type of several
		// ElementLabelSpec vars. Palette is an array of Object, mapping is an array of
		// MappingSpec, and scale leads to ScaleSpec.
		className = "AestheticSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "value", "Number");
		addToSpecClass(specClass, "modifies", "Object");
		addToSpecClass(specClass, "nullValue", "Object");
		addToSpecClass(specClass, "field", "FieldValueRefSpec");
		addToSpecClass(specClass, "scale", "ScaleSpec");
		addToSpecClass(specClass, "id", "String");
		addArrayToSpecClass(specClass, "palette", "Object", 1);
		addArrayToSpecClass(specClass, "mapping", "MappingSpec", 1);
		addToSpecClass(specClass, "key", "String");
		specClasses.put(className, specClass);

		className = "ModifiesSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "part", "String");
		addToSpecClass(specClass, "descendants", "Boolean");
		addToSpecClass(specClass, "type", "String");
		specClasses.put(className, specClass);

		// Adds method, style and format vars next to "$ref", unlike the single-var reference
		// types. Format leads on to FormatSpec and its nested pattern types.
		className = "FieldValueRefSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "format", "FormatSpec");
		addToSpecClass(specClass, "$ref", "String");
		specClasses.put(className, specClass);

		// Element type of AestheticSpec mapping. Color, symbol, size and at are declared Object
		// and so end a walk, while font resolves to FontSpec and style to StyleSpec.
		className = "MappingSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "pattern", "String");
		addToSpecClass(specClass, "value", "Number");
		addToSpecClass(specClass, "state", "Boolean");
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "size", "Object");
		addToSpecClass(specClass, "atLabel", "String");
		addToSpecClass(specClass, "visible", "Boolean");
		addToSpecClass(specClass, "at", "Object");
		addToSpecClass(specClass, "color", "Object");
		addToSpecClass(specClass, "symbol", "Object");
		addToSpecClass(specClass, "text", "String");
		addToSpecClass(specClass, "font", "FontSpec");
		specClasses.put(className, specClass);

		// Element type of ElementsSpec position. DerivedValueSpec is reachable only through
		// derivedValue here, and its target in turn refers back to elements through
		// ElementRefSpec.
		className = "PositionSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "includeInRange", "Boolean");
		addToSpecClass(specClass, "value", "Object");
		addToSpecClass(specClass, "derivedValue", "DerivedValueSpec");
		addToSpecClass(specClass, "span", "Number");
		addToSpecClass(specClass, "field", "FieldValueRefSpec");
		specClasses.put(className, specClass);

		className = "DerivedValueSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "target", "ElementRefSpec");
		addToSpecClass(specClass, "functionName", "String");
		addToSpecClass(specClass, "variable", "Object");
		specClasses.put(className, specClass);

		className = "DataRefSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "$ref", "String");
		specClasses.put(className, specClass);

		className = "CustomOptionsSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "minZoom", "Number");
		addToSpecClass(specClass, "maxZoom", "Number");
		addToSpecClass(specClass, "uri", "String");
		addToSpecClass(specClass, "tileSize", "Number");
		specClasses.put(className, specClass);

		className = "ElementLabelSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "size", "AestheticSpec");
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "visibility", "AestheticSpec");
		addToSpecClass(specClass, "color", "AestheticSpec");
		addToSpecClass(specClass, "backgroundStyle", "StyleSpec");
		addToSpecClass(specClass, "modifies", "ModifiesSpec");
		addArrayToSpecClass(specClass, "content", "Object", 1);
		addToSpecClass(specClass, "lineStyle", "StyleSpec");
		addToSpecClass(specClass, "lineMinSize", "Object");
		addToSpecClass(specClass, "font", "AestheticSpec");
		specClasses.put(className, specClass);

		className = "ArgumentSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "args", "String");
		specClasses.put(className, specClass);

		className = "StringValueSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "value", "String");
		specClasses.put(className, specClass);

		// Reached from GrammarSpec coordinates. Transforms and dimensions are one-dimensional
		// arrays of TransformSpec and DimensionSpec.
		className = "CoordinatesSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "style", "StyleSpec");
		addArrayToSpecClass(specClass, "transforms", "TransformSpec", 1);
		addArrayToSpecClass(specClass, "dimensions", "DimensionSpec", 1);
		specClasses.put(className, specClass);

		// Each of the three parameter vars names its own entry registered just below. Type is a
		// String, so this table does not tie a transform type to one parameter var.
		className = "TransformSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "insetParameters", "InsetParametersSpec");
		addToSpecClass(specClass, "polarParameters", "PolarParametersSpec");
		addToSpecClass(specClass, "projectionParameters", "ProjectionParametersSpec");
		addToSpecClass(specClass, "type", "String");
		specClasses.put(className, specClass);

		className = "InsetParametersSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "top", "Object");
		addToSpecClass(specClass, "left", "Object");
		addToSpecClass(specClass, "bottom", "Object");
		addToSpecClass(specClass, "right", "Object");
		specClasses.put(className, specClass);

		// The var name "CCW" is upper case. Because names are matched exactly, "ccw" would not
		// correspond to it. Diameter shares PreferredSizeSpec with AxisSpec preferredSize.
		className = "PolarParametersSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "startAngle", "Number");
		addToSpecClass(specClass, "CCW", "Boolean");
		addToSpecClass(specClass, "diameter", "PreferredSizeSpec");
		specClasses.put(className, specClass);

		className = "ProjectionParametersSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "move", "ProjectionMoveSpec", 1);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "standardLatitude", "Number");
		addToSpecClass(specClass, "name", "String");
		specClasses.put(className, specClass);

		className = "ProjectionMoveSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "from", "Number", 1);
		addArrayToSpecClass(specClass, "to", "Number", 1);
		specClasses.put(className, specClass);

		// Axis is an array of AxisSpec here, but a single AxisSpec in FacetFieldSpec. The same
		// type name can appear with different arity, which only the var's array flag and dimension
		// reveal.
		className = "DimensionSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "axis", "AxisSpec", 1);
		addToSpecClass(specClass, "scale", "ScaleSpec");
		specClasses.put(className, specClass);

		// Many of its vars are StyleSpec values. Title is an array of Object, and gridBand leads
		// to GridBandSpec, whose fill is again an array of Object.
		className = "AxisSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "outsideTickLabels", "Boolean");
		addToSpecClass(specClass, "preferredSize", "PreferredSizeSpec");
		addToSpecClass(specClass, "markStyle", "StyleSpec");
		addToSpecClass(specClass, "alignWithOtherAxis", "Boolean");
		addToSpecClass(specClass, "boxStyle", "StyleSpec");
		addToSpecClass(specClass, "opposite", "Boolean");
		addToSpecClass(specClass, "gridStyle", "StyleSpec");
		addToSpecClass(specClass, "tickAs", "String");
		addToSpecClass(specClass, "segmented", "Boolean");
		addToSpecClass(specClass, "visible", "Boolean");
		addToSpecClass(specClass, "tickStyle", "StyleSpec");
		addArrayToSpecClass(specClass, "title", "Object", 1);
		addToSpecClass(specClass, "titleStyle", "StyleSpec");
		addToSpecClass(specClass, "gridBand", "GridBandSpec");
		addToSpecClass(specClass, "minorStyle", "StyleSpec");
		addToSpecClass(specClass, "lineStyle", "StyleSpec");
		specClasses.put(className, specClass);

		className = "PreferredSizeSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "preferred", "Object");
		addToSpecClass(specClass, "min", "Object");
		addToSpecClass(specClass, "max", "Object");
		specClasses.put(className, specClass);

		className = "GridBandSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "fill", "Object", 1);
		specClasses.put(className, specClass);

		// Shared by LegendSpec, AestheticSpec and DimensionSpec through their scale vars. Spans is
		// an array of SpanSpec, and categoryStructure is a single CategoryStructureSpec.
		className = "ScaleSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "padding", "Object");
		addToSpecClass(specClass, "reverse", "Boolean");
		addToSpecClass(specClass, "categoryStructure", "CategoryStructureSpec");
		addArrayToSpecClass(specClass, "spans", "SpanSpec", 1);
		addToSpecClass(specClass, "local", "Boolean");
		specClasses.put(className, specClass);

		className = "CategoryStructureSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "align", "String");
		addToSpecClass(specClass, "gap", "Object");
		addToSpecClass(specClass, "width", "Object");
		addToSpecClass(specClass, "nest", "Boolean");
		specClasses.put(className, specClass);

		// Categories is an array of Number, while FieldSpec categories is an array of String.
		// Matching var names do not imply matching element types across classes.
		className = "SpanSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "minorDivisions", "Number");
		addToSpecClass(specClass, "fit", "String");
		addToSpecClass(specClass, "min", "Number");
		addToSpecClass(specClass, "max", "Number");
		addToSpecClass(specClass, "unit", "String");
		addArrayToSpecClass(specClass, "tickLabel", "Object", 1);
		addToSpecClass(specClass, "ignoreZero", "Boolean");
		addToSpecClass(specClass, "tickDelta", "Number");
		addArrayToSpecClass(specClass, "categories", "Number", 1);
		addToSpecClass(specClass, "categoryWeights", "CategoryWeightsSpec");
		addToSpecClass(specClass, "outRange", "SpanOutRangeSpec");
		specClasses.put(className, specClass);

		className = "CategoryWeightsSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "weights", "FieldValueRefSpec");
		addToSpecClass(specClass, "categories", "FieldValueRefSpec");
		specClasses.put(className, specClass);

		className = "SpanOutRangeSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "min", "Number");
		addToSpecClass(specClass, "max", "Number");
		specClasses.put(className, specClass);

		// Element type of VisJSONSpec parameters. ResolutionSpec is reached both directly through
		// resolution and through each ResolutionCasesSpec element.
		className = "ParameterSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "defaultValue", "Object");
		addToSpecClass(specClass, "resolveOrder", "Number");
		addToSpecClass(specClass, "label", "String");
		addArrayToSpecClass(specClass, "resolutionCases", "ResolutionCasesSpec", 1);
		addToSpecClass(specClass, "type", "String");
		addToSpecClass(specClass, "id", "String");
		addArrayToSpecClass(specClass, "resolution", "ResolutionSpec", 1);
		addToSpecClass(specClass, "description", "String");
		addToSpecClass(specClass, "required", "Boolean");
		specClasses.put(className, specClass);

		className = "ResolutionCasesSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "resolution", "ResolutionSpec", 1);
		addToSpecClass(specClass, "resolutionCase", "Object");
		specClasses.put(className, specClass);

		className = "ResolutionSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "sourcePath", "Object");
		addToSpecClass(specClass, "target", "String");
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "sourceValue", "Object");
		addToSpecClass(specClass, "sourceParameter", "Object");
		specClasses.put(className, specClass);

		// Rows is the only var declared with the lower-case type "double", at dimension 2. Like
		// the other leaf names it has no entry, so getSpecClass("double") returns null.
		className = "DataSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "output", "DerivedOutputFieldSpec", 1);
		addToSpecClass(specClass, "provider", "DataProviderSpec");
		addArrayToSpecClass(specClass, "rows", "double", 2);
		addArrayToSpecClass(specClass, "fields", "FieldSpec", 1);
		addArrayToSpecClass(specClass, "input", "DerivedInputFieldSpec", 1);
		addToSpecClass(specClass, "type", "String");
		addToSpecClass(specClass, "source", "DataRefSpec");
		addToSpecClass(specClass, "id", "String");
		addArrayToSpecClass(specClass, "group", "DerivedGroupSpec", 1);
		specClasses.put(className, specClass);

		className = "DerivedOutputFieldSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "role", "String");
		addToSpecClass(specClass, "field", "FieldSpec");
		addToSpecClass(specClass, "input", "FieldRefSpec");
		addToSpecClass(specClass, "parameters", "DerivedParameterSpec");
		specClasses.put(className, specClass);

		className = "DerivedParameterSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "window", "Object");
		addToSpecClass(specClass, "addTotalCategory", "String");
		addToSpecClass(specClass, "ascending", "Boolean");
		addToSpecClass(specClass, "replicate", "Boolean");
		addToSpecClass(specClass, "sortCategories", "Boolean");
		addToSpecClass(specClass, "binStart", "Number");
		addToSpecClass(specClass, "summaryFunction", "String");
		specClasses.put(className, specClass);

		className = "DataProviderSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "providerId", "String");
		addToSpecClass(specClass, "args", "Object");
		specClasses.put(className, specClass);

		// One definition reused by DataSpec fields, DerivedOutputFieldSpec field, DerivedGroupSpec
		// output and AugmentSpec sourceFields, so editing it changes all four.
		className = "FieldSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "min", "Number");
		addToSpecClass(specClass, "max", "Number");
		addToSpecClass(specClass, "unit", "String");
		addToSpecClass(specClass, "label", "String");
		addToSpecClass(specClass, "format", "FormatSpec");
		addToSpecClass(specClass, "timeZone", "String");
		addToSpecClass(specClass, "id", "String");
		addArrayToSpecClass(specClass, "categories", "String", 1);
		addToSpecClass(specClass, "granularity", "Number");
		addArrayToSpecClass(specClass, "order", "Number", 1);
		addToSpecClass(specClass, "key", "Boolean");
		specClasses.put(className, specClass);

		// Scientific is declared Object, and no var in this table has ScientificSpec as its type.
		// The three nested format types below are reached through noSpaceFormat, negativeFormat
		// and zeroFormat.
		className = "FormatSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "suffix", "String");
		addToSpecClass(specClass, "fitMethod", "String");
		addToSpecClass(specClass, "prefix", "String");
		addToSpecClass(specClass, "datePattern", "String");
		addToSpecClass(specClass, "numericPattern", "String");
		addToSpecClass(specClass, "scientificPattern", "String");
		addToSpecClass(specClass, "scientific", "Object");
		addToSpecClass(specClass, "noSpaceFormat", "NoSpaceFormatSpec");
		addToSpecClass(specClass, "negativeFormat", "NegativeFormatSpec");
		addToSpecClass(specClass, "zeroFormat", "ZeroFormatSpec");
		specClasses.put(className, specClass);

		className = "ScientificSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "lower", "Number");
		addToSpecClass(specClass, "upper", "Number");
		specClasses.put(className, specClass);

		className = "NoSpaceFormatSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "pattern", "String");
		specClasses.put(className, specClass);

		className = "NegativeFormatSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "numericPattern", "String");
		addToSpecClass(specClass, "scientificPattern", "String");
		specClasses.put(className, specClass);

		className = "ZeroFormatSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "numericPattern", "String");
		addToSpecClass(specClass, "scientificPattern", "String");
		specClasses.put(className, specClass);

		className = "DerivedInputFieldSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "role", "String");
		addToSpecClass(specClass, "field", "FieldRefSpec");
		specClasses.put(className, specClass);

		className = "DerivedGroupSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "output", "FieldSpec");
		addToSpecClass(specClass, "input", "FieldRefSpec");
		addToSpecClass(specClass, "granularity", "Number");
		specClasses.put(className, specClass);

		className = "ParameterValueSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "value", "Object");
		addToSpecClass(specClass, "id", "String");
		specClasses.put(className, specClass);

		// URIs is upper case and is a one-dimensional array of String. Element type of VisJSONSpec
		// resource.
		className = "ResourceSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "embeddedData", "String");
		addArrayToSpecClass(specClass, "URIs", "String", 1);
		addToSpecClass(specClass, "type", "String");
		addToSpecClass(specClass, "id", "String");
		specClasses.put(className, specClass);

		// Referenced by many classes through style-like vars. Its fill and symbol vars are
		// declared Object, while accessibility, font, effect, stroke and image each resolve to
		// their own entries registered below.
		className = "StyleSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "size", "Object");
		addToSpecClass(specClass, "outline", "Object");
		addToSpecClass(specClass, "alignEdge", "String");
		addToSpecClass(specClass, "fill", "Object");
		addToSpecClass(specClass, "outlineMethod", "String");
		addToSpecClass(specClass, "align", "String");
		addToSpecClass(specClass, "width", "Object");
		addToSpecClass(specClass, "height", "Object");
		addToSpecClass(specClass, "startArrow", "String");
		addToSpecClass(specClass, "cornerRadius", "Object");
		addToSpecClass(specClass, "snap", "Boolean");
		addToSpecClass(specClass, "accessibility", "AccessibilityStyleSpec");
		addToSpecClass(specClass, "endArrow", "String");
		addToSpecClass(specClass, "font", "FontSpec");
		addToSpecClass(specClass, "valign", "String");
		addToSpecClass(specClass, "padding", "Object");
		addToSpecClass(specClass, "effect", "EffectSpec");
		addToSpecClass(specClass, "angle", "Object");
		addToSpecClass(specClass, "location", "String");
		addToSpecClass(specClass, "symbol", "Object");
		addToSpecClass(specClass, "stroke", "StrokeSpec");
		addToSpecClass(specClass, "image", "ImageSpec");
		specClasses.put(className, specClass);

		// No var in this table has ColorSpec as its type: color-like vars elsewhere are declared
		// Object. So this entry is reached only by looking up its name directly.
		className = "ColorSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "a", "Number");
		addToSpecClass(specClass, "b", "Number");
		addToSpecClass(specClass, "r", "Number");
		addToSpecClass(specClass, "s", "Number");
		addToSpecClass(specClass, "dSaturation", "Number");
		addToSpecClass(specClass, "v", "Number");
		addToSpecClass(specClass, "g", "Number");
		addToSpecClass(specClass, "h", "Number");
		addToSpecClass(specClass, "dLightness", "Number");
		addToSpecClass(specClass, "dAlpha", "Number");
		addToSpecClass(specClass, "l", "Number");
		addToSpecClass(specClass, "dValue", "Number");
		specClasses.put(className, specClass);

		// Like ColorSpec, FillSpec is not the declared type of any var here, since StyleSpec fill
		// is Object. Its colors array and focus var lead to ColorOffsetSpec and FocusSpec.
		className = "FillSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "colors", "ColorOffsetSpec", 1);
		addToSpecClass(specClass, "global", "Boolean");
		addToSpecClass(specClass, "angle", "Number");
		addToSpecClass(specClass, "focus", "FocusSpec");
		addToSpecClass(specClass, "type", "String");
		specClasses.put(className, specClass);

		className = "ColorOffsetSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "offset", "Number");
		addToSpecClass(specClass, "color", "Object");
		specClasses.put(className, specClass);

		className = "FocusSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "x", "Object");
		addToSpecClass(specClass, "y", "Object");
		specClasses.put(className, specClass);

		// Reached through StyleSpec accessibility. State is an array of AccessibilityStateSpec,
		// each pairing a String key with a Boolean value.
		className = "AccessibilityStyleSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "state", "AccessibilityStateSpec", 1);
		addToSpecClass(specClass, "ignore", "Boolean");
		addToSpecClass(specClass, "label", "String");
		addToSpecClass(specClass, "role", "String");
		addToSpecClass(specClass, "hint", "String");
		specClasses.put(className, specClass);

		className = "AccessibilityStateSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "value", "Boolean");
		addToSpecClass(specClass, "key", "String");
		specClasses.put(className, specClass);

		className = "FontSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "style", "String");
		addToSpecClass(specClass, "size", "Object");
		addToSpecClass(specClass, "family", "String");
		addToSpecClass(specClass, "weight", "String");
		specClasses.put(className, specClass);

		className = "PaddingSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "top", "Object");
		addToSpecClass(specClass, "left", "Object");
		addToSpecClass(specClass, "bottom", "Object");
		addToSpecClass(specClass, "right", "Object");
		specClasses.put(className, specClass);

		// Shadow and glow each resolve to their own entries below. Their numeric-looking vars,
		// stdDev, dx and dy, are declared Object, not Number.
		className = "EffectSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "shadow", "ShadowSpec");
		addToSpecClass(specClass, "glow", "GlowSpec");
		specClasses.put(className, specClass);

		className = "ShadowSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "stdDev", "Object");
		addToSpecClass(specClass, "color", "Object");
		addToSpecClass(specClass, "dx", "Object");
		addToSpecClass(specClass, "dy", "Object");
		specClasses.put(className, specClass);

		className = "GlowSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "stdDev", "Object");
		addToSpecClass(specClass, "color", "Object");
		specClasses.put(className, specClass);

		className = "SymbolSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "shape", "SymbolShapeSpec", 1);
		addToSpecClass(specClass, "bounds", "BoundsSpec");
		addToSpecClass(specClass, "scaleDimensions", "String");
		specClasses.put(className, specClass);

		// SymbolShapeSpec lists itself as the element type of its shape array. A routine that
		// expands types by name alone, without being driven by actual data, would recurse forever
		// here unless it tracks the names it has visited.
		className = "SymbolShapeSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "shape", "SymbolShapeSpec", 1);
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "part", "String");
		addToSpecClass(specClass, "bounds", "BoundsSpec");
		addToSpecClass(specClass, "path", "String");
		addToSpecClass(specClass, "scaleDimensions", "String");
		addToSpecClass(specClass, "type", "String");
		specClasses.put(className, specClass);

		className = "StrokeSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "style", "String");
		addToSpecClass(specClass, "cap", "String");
		addToSpecClass(specClass, "width", "Object");
		addToSpecClass(specClass, "join", "Object");
		specClasses.put(className, specClass);

		className = "ImageSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "align", "String");
		addToSpecClass(specClass, "source", "Object");
		addToSpecClass(specClass, "alpha", "Number");
		addToSpecClass(specClass, "valign", "String");
		specClasses.put(className, specClass);

		// Element type of VisJSONSpec augment. Target is a DataRefSpec, dataKeys is an array of
		// FieldRefSpec, and sourceKeys is an array of String.
		className = "AugmentSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "includeInRange", "Boolean");
		addToSpecClass(specClass, "method", "String");
		addToSpecClass(specClass, "target", "DataRefSpec");
		addArrayToSpecClass(specClass, "sourceFields", "FieldSpec", 1);
		addToSpecClass(specClass, "thinningDistanceFraction", "Number");
		addToSpecClass(specClass, "source", "Object");
		addToSpecClass(specClass, "transform", "String");
		addArrayToSpecClass(specClass, "dataKeys", "FieldRefSpec", 1);
		addArrayToSpecClass(specClass, "sourceKeys", "String", 1);
		specClasses.put(className, specClass);

		className = "ResourceRefSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "$ref", "String");
		specClasses.put(className, specClass);

		// Reached through VisJSONSpec localization. The two shaping vars resolve to the entries
		// registered just below.
		className = "LocalizationSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "baseTextDirection", "String");
		addToSpecClass(specClass, "locale", "String");
		addToSpecClass(specClass, "nationalShaping", "NationalShapingSpec");
		addToSpecClass(specClass, "contextualShaping", "ContextualShapingSpec");
		addToSpecClass(specClass, "mirror", "Boolean");
		specClasses.put(className, specClass);

		className = "NationalShapingSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "digits", "String");
		specClasses.put(className, specClass);

		// Digits is an array of String here but a single String in NationalShapingSpec, again
		// showing that arity belongs to the var, not the name.
		className = "ContextualShapingSpec";
		specClass = new SpecClass(className);
		addArrayToSpecClass(specClass, "digits", "String", 1);
		addToSpecClass(specClass, "defaultContext", "String");
		specClasses.put(className, specClass);

		// The last block. Its put is the final statement of populateClassInfo, so the map is
		// complete once the static initializer returns.
		className = "TitleSpec";
		specClass = new SpecClass(className);
		addToSpecClass(specClass, "style", "StyleSpec");
		addToSpecClass(specClass, "backgroundStyle", "StyleSpec");
		addArrayToSpecClass(specClass, "content", "Object", 1);
		addToSpecClass(specClass, "type", "String");
		specClasses.put(className, specClass);

	}

}
