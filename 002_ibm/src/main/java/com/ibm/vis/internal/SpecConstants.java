/*
 * Holds the string literals that name properties and enumerated values in a visualization
 * specification, so code that reads or writes spec JSON can refer to a key by constant instead of
 * retyping it. Every member is a public static final String set from a literal, which makes each
 * one a compile-time constant that Java copies into any class that uses it; a changed value
 * reaches a caller only after that caller is recompiled. There is no state, method or required
 * call order: members are read statically, and the short group comments record which spec object
 * each key is listed under.
 */
package com.ibm.vis.internal;

// this class contains string constants for spec property names
public class SpecConstants {
    // base spec properties

    public static final String SPEC_VERSION = "7.2";

    /**
     * The value is mixed case. String.equals and JSON key lookups are case-sensitive, so a
     * document must spell this key exactly "visJSON"; "visjson" or "VisJSON" would not match. The
     * later group comments reading visJSON or visJson mark the keys listed for this object.
     */
    public static final String VISJSON = "visJSON";

    /**
     * The size object's own keys, WIDTH and HEIGHT, are declared much further down under a "size"
     * group comment rather than beside this key. Declaration order inside this class means nothing
     * to Java, so the grouping exists only for readers.
     */
    public static final String SIZE = "size";

    /**
     * Plural "legends", which is a separate key from LEGEND ("legend") declared below. The two
     * differ by a single trailing s, so picking the wrong one compiles cleanly and only fails when
     * the key is looked up.
     */
    public static final String LEGENDS = "legends";

    /**
     * A top-level key with no nested keys listed in this class; it sits in the unannotated block
     * of base spec properties that ends with STYLE.
     */
    public static final String COPYRIGHT = "copyright";

    /**
     * The same word appears in later group comments, such as "alignDef,grammar" above START,
     * showing that some value literals are shared between the grammar and other spec objects.
     */
    public static final String GRAMMAR = "grammar";

    /**
     * Plural "parameters", distinct from PARAMETER ("parameter"), which is listed under the
     * scale-parameter groups. In the same way, PARAMETERVALUES below differs from PARAMETERVALUE
     * only by its final s.
     */
    public static final String PARAMETERS = "parameters";

    /**
     * The later group comments marked "data" list DERIVEDVALUE and EMBEDDEDDATA, the two keys that
     * this class records under the data object.
     */
    public static final String DATA = "data";

    /**
     * camelCase "parameterValues"; the singular "parameterValue" is a separate constant listed
     * under derivedValue, so the two are never interchangeable in a lookup.
     */
    public static final String PARAMETERVALUES = "parameterValues";

    /**
     * RESOURCEREF ("resourceRef") is listed under a "resource" group comment near the end of the
     * class; it is a different key that starts with this one's value.
     */
    public static final String RESOURCE = "resource";

    /**
     * Last of the base block. STYLES ("styles"), STYLEBY ("styleBy") and STYLEBYPALETTE
     * ("styleByPalette") are separate keys that start with this value, so a startsWith check on
     * "style" would accept all four.
     */
    public static final String STYLE = "style";

    //visJSON
    public static final String AUGMENT = "augment";

    //style
    public static final String LEGENDPOSITION = "legendPosition";

    /**
     * LEFT, RIGHT, TOP and BOTTOM are lowercase side names that follow LEGENDPOSITION and have no
     * group comment of their own. They are literals to compare a value against, not keys, and
     * CENTER is declared separately further on.
     */
    public static final String LEFT = "left";

    /**
     * Compared with equals, "Right" or "RIGHT" in a document would not match this literal, because
     * Java string comparison is case-sensitive.
     */
    public static final String RIGHT = "right";

    /**
     * Shares its value with no other constant here; the hyphenated direction literals such as
     * "top-to-bottom" further on are distinct strings and do not equal TOP.
     */
    public static final String TOP = "top";

    /**
     * Closes the four side names. Code testing a position against all four with equals falls
     * through when a document holds any other string, such as "center".
     */
    public static final String BOTTOM = "bottom";

    // visJson
    public static final String VERSION = "version";

    // visJson
    public static final String LOCALIZATION = "localization";

    // visJson
    public static final String TITLES = "titles";

    // visJson
    public static final String DESCRIPTION = "description";

    // size
    public static final String WIDTH = "width";

    // size
    public static final String HEIGHT = "height";

    /**
     * Singular "legend", distinct from LEGENDS at the top of the class; the shown code does not
     * tie either key to a particular nesting level.
     */
    public static final String LEGEND = "legend";

    // legendDef
    public static final String METHOD = "method";

    // legendDef
    public static final String SWATCH = "swatch";

    // legendDef
    public static final String STAGGER = "stagger";

    // legendDef
    public static final String AXIS = "axis";

    // legendDef
    public static final String CONTINUOUS = "continuous";

    /**
     * Declared without a group comment between the legendDef keys; "simple" is a lowercase literal
     * like the other method-style values near it.
     */
    public static final String SIMPLE = "simple";

    /**
     * camelCase "markStyle", one of many keys here ending in Style (titleStyle, labelStyle,
     * lineStyle and others); each is its own literal, so no shared suffix constant exists to build
     * them from.
     */
    public static final String MARKSTYLE = "markStyle";

    // style, also used as legend property
    public static final String STRIPES = "stripes";

    // legendDef, also used as labelTextStyle property
    public static final String AESTHETICS = "aesthetics";

    // legendAndAxisBase
    public static final String SCALE = "scale";

    // legendDef
    public static final String MAXIMUMSWATCHES = "maximumSwatches";

    // legendDef
    public static final String LEGENDENTRYSTYLE = "legendEntryStyle";

    /**
     * MULTILINE, NONE, CONSISTENT and ORIENTATION have no group comment and sit between legendDef
     * keys; the comments do not record which object they belong to.
     */
    public static final String MULTILINE = "multiline";

    /**
     * "none" is a plain lowercase literal. Comparing it with equals distinguishes it from an empty
     * string or a missing key, which are different cases for any caller.
     */
    public static final String NONE = "none";

    /**
     * A lowercase single-word literal with no camelCase part; it shares its value with no other
     * constant in this class.
     */
    public static final String CONSISTENT = "consistent";

    /**
     * Singular "orientation"; the plural ORIENTATIONS ("orientations") and ORIENTATIONSCHEME are
     * separate keys listed under scatterPlotNetwork.
     */
    public static final String ORIENTATION = "orientation";

    // legendDef
    public static final String TICKSTYLE = "tickStyle";
    
    //axisDef
    public static final String LOCATION = "location";

    // legend, axis, and style
    public static final String ELEMENTS = "elements";

    // axisDef
    public static final String TITLE = "title";

    // axisDef
    public static final String TITLESTYLE = "titleStyle";

    // elementsDef
    public static final String ITEMBOXSTYLE = "itemBoxStyle";

    // elementsDef
    public static final String ROWS = "rows";

    // style,axisDef
    public static final String BOUNDSSTYLE = "boundsStyle";

    /**
     * No group comment of its own; it follows BOUNDSSTYLE, which is marked "style,axisDef". The
     * nearby $REF holds "$ref", whose leading dollar sign is part of the literal and must appear
     * in a document for a match.
     */
    public static final String MINORSTYLE = "minorStyle";

    // titleDef
    public static final String LABELSTYLE = "labelStyle";

    // elementsDef
    public static final String LINESTYLE = "lineStyle";

    // axisDef, also used as a titleTextStyle property
    public static final String MIRROREDLABELS = "mirroredLabels";

    // elementsDef
    public static final String COLUMNS = "columns";

    // elementsDef
    public static final String ITEMSTYLE = "itemStyle";

    // styleRef
    public static final String AESTHETICREFERENCE = "aestheticReference";

    // aestheticRef
    public static final String AESTHETIC = "aesthetic";

    // aestheticRef
    public static final String AESTHETICREF = "aestheticRef";

    // aestheticRef
    public static final String $REF = "$ref";

    // aestheticDef
    public static final String AXISPADDING = "axisPadding";

    // positionSpec
    public static final String BOUNDS = "bounds";

    // chartChild
    public static final String FACET = "facet";

    /**
     * camelCase "axesOverflow", with the plural "axes" in the value; it is unrelated to AXIS
     * ("axis") as far as string comparison goes.
     */
    public static final String AXESOVERFLOW = "axesOverflow";

    /**
     * Plural "coordinates". Later group comments such as "element, coordinates" and "mark,
     * coordinates, scale" list it as a container shared by several objects.
     */
    public static final String COORDINATES = "coordinates";

    /**
     * The key whose nearby values appear to be LIMITED and FULL, by their position right after it;
     * the shown code does not link them in any other way.
     */
    public static final String LABELCOLLISIONMETHOD = "labelCollisionMethod";

    /**
     * Lowercase "limited", declared with no group comment next to FULL.
     */
    public static final String LIMITED = "limited";

    /**
     * Lowercase "full". It is not a prefix-related variant of any other constant, so equals is the
     * only safe comparison.
     */
    public static final String FULL = "full";

    /**
     * "center" is a distinct string from CENTERED ("centered") and CENTERPARENT ("centerParent")
     * in the customGrammar group, even though all three start with the same letters.
     */
    public static final String CENTER = "center";

    // layout
    public static final String CHARTINCHART = "chartInChart";

    /**
     * Plain "panel"; PANELHORIZONTAL holds "panelHorizontal", which begins with this value, so a
     * startsWith test on PANEL accepts both while equals tells them apart.
     */
    public static final String PANEL = "panel";

    // layout
    public static final String PANELHORIZONTAL = "panelHorizontal";

    // overlayDef
    public static final String TARGETPART = "targetPart";

    // panel
    public static final String FIELDS = "fields";

    // explicitCoordinatesDef
    public static final String SHAREDAXES = "sharedAxes";

    // panel
    public static final String TARGETELEMENT = "targetElement";

    // panel
    public static final String FACETFIELD = "facetField";

    // fieldSpec, fieldRef
    public static final String FIELD = "field";

    // AestheticSpec, sharedAxes
    public static final String FIELDREF = "fieldRef";

    // sharedAxes
    public static final String ELEMENTREF = "elementRef";

    // element, guide, and axis
    public static final String TOOLTIP = "tooltip";

    // chartChild, element, and chart
    public static final String META = "meta";

    // chartChild
    public static final String ACCESSIBILITY = "accessibility";

    // element, axis
    public static final String FONT = "font";

    // element, coordinates
    public static final String CLIP = "clip";

    // element
    public static final String ATBOUNDS = "atBounds";

    // element
    public static final String OVERLAP = "overlap";

    // element
    public static final String DASHING = "dashing";

    // element
    public static final String VISIBILITY = "visibility";

    // element
    public static final String OFFSET = "offset";

    // element
    public static final String COMPONENTS = "components";

    // flowSpec, element
    public static final String SYMBOL = "symbol";

    // element
    public static final String POSITIONING = "positioning";

    // split
    public static final String SPLIT = "split";

    // element
    public static final String ID = "id";

    // element
    public static final String POSITIONMODIFIER = "positionModifier";

    // element
    public static final String DODGE = "dodge";

    // element
    public static final String STACK = "stack";

    // element
    public static final String PILE = "pile";

    // element
    public static final String STYLES = "styles";

    // elementDef
    public static final String COLOR = "color";
    
    // elementDef
    public static final String INTERPOLATION = "interpolation";

    // elementDef
    public static final String SMOOTH = "smooth";
    
    // elementDef
    public static final String STYLEBY = "styleBy";
    
    // elementDef
    public static final String POSITION = "position";

    // element
    public static final String INTERACTIONTYPE = "interactionType";

    /**
     * camelCase "scrollUnit", placed after INTERACTIONTYPE with no comment of its own; it differs
     * from UNIT ("unit") further on.
     */
    public static final String SCROLLUNIT = "scrollUnit";

    // interactionDef
    public static final String CUSTOMOPTIONS = "customOptions";

    // positionModifier
    public static final String CLIPBYSPAN = "clipBySpan";
    
    // label
    public static final String LABEL = "label";
    
    // ElementStyle
    public static final String ZORDER = "zOrder";
    
    // marks
    public static final String TEXTBACKGROUNDSTYLE = "textBackgroundStyle";
    
    // marks
    public static final String SYMBOLSTYLE = "symbolStyle";
    

    // mark
    public static final String CONTENT = "content";

    // mark, guide
    public static final String TYPE = "type";

    /**
     * POINT through TEXT follow TYPE with no group comment of their own; together with the schema
     * entries and CUSTOM after them they form the run of mark-related literals.
     */
    public static final String POINT = "point";

    /**
     * Lowercase "interval"; each of these mark literals is a whole word, so there is no shared
     * prefix to trim before comparing.
     */
    public static final String INTERVAL = "interval";

    /**
     * "path" is distinct from PATTERN ("pattern") and SOURCEPATH ("sourcePath"), which merely
     * contain similar letters.
     */
    public static final String PATH = "path";

    /**
     * "line" is a prefix of LINEAR ("linear"), LINESTYLE ("lineStyle") and LINEMINSIZE
     * ("lineMinSize"), so only an equals check picks out this value alone;
     * "linear".startsWith("line") is true.
     */
    public static final String LINE = "line";

    /**
     * Plain "polygon". The shape literals later, such as POLYGON5 = "polygon-5", start with this
     * value followed by a hyphen and a count.
     */
    public static final String POLYGON = "polygon";

    /**
     * Lowercase "area", with no related variants among the other constants.
     */
    public static final String AREA = "area";

    /**
     * "edge" also appears as a group name in the comment above MOVEITEMS, where it labels a key
     * rather than a value.
     */
    public static final String EDGE = "edge";

    /**
     * Last plain mark literal. The schema entries that follow include the colon in the value:
     * SCHEMAPIE equals SCHEMA + ":pie", and splitting "schema:pie" on ':' yields "schema" and
     * "pie".
     */
    public static final String TEXT = "text";

    // mark, coordinates, scale
    public static final String SCHEMA = "schema";

    // mark
    public static final String SCHEMAPIE = "schema:pie";

    // mark
    public static final String SCHEMAPROFILE = "schema:profile";

    // mark
    public static final String SCHEMASTAR = "schema:star";

    // mark
    public static final String SCHEMABOXPLOT = "schema:boxplot";

    // mark
    public static final String SCHEMAROSE = "schema:rose";

    // mark
    public static final String CUSTOM = "custom";

    // explicitCoordinatesDef, elements
    public static final String MODIFIES = "modifies";

    // explicitCoordinatesDef
    public static final String PART = "part";

    // explicitCoordinatesDef
    public static final String COMPONENT = "component";

    // explicitCoordinates, facet
    public static final String VALUE = "value";

    // facet
    public static final String CLOSESTPOINT = "closestPoint";

    // customGrammar
    public static final String LAYOUT = "layout";

    // customGrammar
    public static final String NODEPLACEMENT = "nodePlacement";

    // customGrammar
    public static final String SYMMETRIC = "symmetric";

    // customGrammar
    public static final String MAXOVERLAP = "maxOverlap";

    // customGrammar
    public static final String CENTERPARENT = "centerParent";

    // customGrammar
    public static final String SPACING = "spacing";

    // customGrammar
    public static final String RESPECTNODESIZE = "respectNodeSize";

    // customGrammar
    public static final String ORDER = "order";

    /**
     * Hyphenated values, unlike the camelCase used by most literals here: the name drops the
     * hyphens, but the value "top-to-bottom" keeps them and must be matched exactly.
     */
    public static final String TOPTOBOTTOM = "top-to-bottom";

    /**
     * "left-to-right" pairs with RIGHTTOLEFT; the two are separate literals and neither is derived
     * from LEFT or RIGHT.
     */
    public static final String LEFTTORIGHT = "left-to-right";

    /**
     * "bottom-to-top" reverses TOPTOBOTTOM. Nothing in this class maps one to the other; a caller
     * needing the reverse must pair them itself.
     */
    public static final String BOTTOMTOTOP = "bottom-to-top";

    /**
     * Completes the four hyphenated direction literals that follow ORDER in the customGrammar
     * group.
     */
    public static final String RIGHTTOLEFT = "right-to-left";

    // customGrammar
    public static final String LAYER = "layer";

    // customGrammar
    public static final String PADDING = "padding";

    // customGrammar
    public static final String LAYERPLACEMENT = "layerPlacement";

    // customGrammar
    public static final String CENTERED = "centered";

    // customGrammar
    public static final String SPREAD = "spread";

    // customGrammar
    public static final String ADAPTIVE = "adaptive";

    // customGrammar
    public static final String LINKTYPE = "linkType";

    // customGrammar
    public static final String POSITIONOVERRIDE = "positionOverride";

    // customGrammar    
    public static final String PRUNEDNODES = "prunedNodes";

    // customGrammar
    public static final String SWIMLANES = "swimLanes";

    // customGrammar
    public static final String PACKPARAMETERS = "packParameters";

    // customGrammar
    public static final String FAMILY = "family";

    // customGrammar
    public static final String NEIGHBOURDETAILS = "neighbourDetails";

    // customGrammar
    public static final String LINKGROUP = "linkGroup";

    // customGrammar
    public static final String PRESERVEASPECTRATIO = "preserveAspectRatio";

    // treeLayoutParamsDef
    public static final String PARENT = "parent";

    // treeLayoutParamsDef
    public static final String LEAFONLY = "leafOnly";

    // custom (LINKS), custom (PRUNEDLINKS)
    public static final String FROM = "from";

    // treeLayoutParamsDef
    public static final String ATTACHMENTPOINT = "attachmentPoint";

    // conditionSpec
    public static final String DATE = "date";

    // treeLayoutParams
    public static final String LEVELS = "levels";

    // treeLayoutParams
    public static final String SPIRALPARAMETERS = "spiralParameters";

    // treeLayoutParams
    public static final String COMBINECATEGORIES = "combineCategories";

    // custom (LINKS), custom (PRUNEDLINKS)
    public static final String TO = "to";

    // custom
    public static final String PRUNEDEDGES = "prunedEdges";

    // custom, swimLaneParams
    public static final String INCREMENTALNETWORKLAYOUT = "incrementalNetworkLayout";

    // custom (CHILDLAYOUTS)
    public static final String NODE = "node";

    // custom
    public static final String X = "x";

    // custom (SWIMLANES)
    public static final String Y = "y";

    // custom (SWIMLANES)
    public static final String SWIMLANE = "swimlane";

    // swimLaneParams
    public static final String IDEALNODECOUNTVALUE = "idealNodeCountValue";

    // swimLaneParams
    public static final String MAXROWVALUE = "maxRowValue";

    // swimLaneParams
    public static final String GRID = "grid";

    // swimLaneParams
    public static final String PACKED = "packed";

    // swimLaneParams
    public static final String ROWORDER = "rowOrder";

    // swimLaneParams
    public static final String COLUMNORDER = "columnOrder";

    // swimLaneParams
    public static final String INCLUDEELLIPSIS = "includeEllipsis";

    // swimLaneParams
    public static final String MAJOR = "major";

    // swimLaneParams
    public static final String ROW = "row";

    // swimLaneParams
    public static final String COLUMN = "column";

    // swimLane
    public static final String ELLIPSISPOSITION = "ellipsisPosition";

    // element
    public static final String LAYOUTDATA = "layoutData";

    // layoutDataRef
    public static final String OUTPOINT = "outPoint";

    // layoutDataRef
    public static final String INPOINT = "inPoint";

    // layoutDataRef
    public static final String CONNECTIONPOINTSPEC = "ConnectionPointSpec";

    // scatterPlotNetwork, label
    public static final String LABELCONTENT = "labelContent";

    // scatterPlotNetwork
    public static final String FITALL = "fitAll";

    // scatterPlotNetwork
    public static final String ORIENTATIONS = "orientations";

    // scatterPlotNetwork
    public static final String ORIENTATIONSCHEME = "orientationScheme";

    // scatterPlotNetwork
    public static final String SEQUENTIAL = "sequential";

    // scatterPlotNetwork
    public static final String ROUNDROBIN = "roundRobin";

    // scatterPlotNetwork
    public static final String SPIRALTYPE = "spiralType";

    // scatterPlotNetwork
    public static final String ROUND = "round";

    // scatterPlotNetwork
    public static final String RECTANGULAR = "rectangular";

    // label
    public static final String TARGET = "target";

    // marks
    public static final String OUTLINE = "outline";

    // marks
    public static final String FILL = "fill";

    // marks
    public static final String BOTH = "both";

    // tickDelta, color,derivedValue, fieldDeclaration
    public static final String NULLVALUE = "nullValue";

    // colorDataDimension
    public static final String PALETTE = "palette";

    // colorDataDimensionPalette
    public static final String MAPPING = "mapping";

    // colorDataDimensionPalette
    public static final String KEY = "key";

    // axes
    public static final String DESCENDANTS = "descendants";

    // reference
    public static final String FIELDVALUEREF = "fieldValueRef";

    // axisSource
    public static final String AUTO = "auto";

    /**
     * The value "rawdata" is all lowercase, unlike the camelCase convention nearby, so "rawData"
     * in a document would not match it.
     */
    public static final String RAWDATA = "rawdata";

    /**
     * "col" is a separate literal from COLUMN ("column") and COLUMNS ("columns"); none is an
     * abbreviation the others resolve to.
     */
    public static final String COL = "col";

    // axisSource
    public static final String COUNT = "count";

    // sharedAxes
    public static final String IMAGE = "image";

    // date
    public static final String FORMAT = "format";

    // keyFieldValuePatternDetail
    public static final String PATTERN = "pattern";

    // state
    public static final String STATE = "state";

    // label
    public static final String ATLABEL = "atLabel";

    /**
     * "visible" differs from VISIBILITY ("visibility") in the element group; each must be compared
     * in its own spelling.
     */
    public static final String VISIBLE = "visible";

    // DiscreteScale
    public static final String AT = "at";

    // stagger
    public static final String INCLUDEINRANGE = "includeInRange";

    // data
    public static final String DERIVEDVALUE = "derivedValue";

    // TickCollectionDef
    public static final String SPAN = "span";

    // derivedValue
    public static final String FUNCTIONNAME = "functionName";

    // derivedValue
    public static final String VARIABLE = "variable";

    // derivedValue, field, fields, rawdata
    public static final String DATAREF = "dataRef";

    // mapResource, background
    public static final String MINZOOM = "minZoom";

    // mapResource, background
    public static final String MAXZOOM = "maxZoom";

    // mapResource
    public static final String URI = "uri";

    // mapResource
    public static final String TILESIZE = "tileSize";

    // chartChild, frame, mapResource
    public static final String ELEMENTLABEL = "elementLabel";

    // mapCoordinates
    public static final String BACKGROUNDSTYLE = "backgroundStyle";

    // diameter
    public static final String LINEMINSIZE = "lineMinSize";

    // interactionDef, derivedValue, custom fields, direction, highlightCondition, mapCoordinates
    public static final String ARGS = "args";

    // buildingBlock
    public static final String TICK = "tick";

    // labelContent, TargetDef
    public static final String STRINGVALUESPEC = "StringValueSpec";

    // custom in coordinates
    public static final String TRANSFORMS = "transforms";

    // transformSpec
    public static final String DIMENSIONS = "dimensions";

    /**
     * Singular "transform", distinct from the plural TRANSFORMS ("transforms") listed for custom
     * coordinates just above.
     */
    public static final String TRANSFORM = "transform";

    // polarTransformParams
    public static final String INSETPARAMETERS = "insetParameters";

    // polarTransformParams
    public static final String POLARPARAMETERS = "polarParameters";

    // projectionTransformParams
    public static final String PROJECTIONPARAMETERS = "projectionParameters";

    // transform
    public static final String POLAR = "polar";

    // transform
    public static final String TRANSPOSE = "transpose";

    // transform
    public static final String CLUSTER = "cluster";

    // transform, chart
    public static final String PROJECTION = "projection";

    // polarParams
    public static final String POLARPARAMETER = "polarParameter";

    // polarParameter
    public static final String STARTANGLE = "startAngle";

    // polarParameter
    public static final String CCW = "CCW";

    // polarTransformParams
    public static final String DIAMETER = "diameter";

    // projectionTransform Params
    public static final String PROJECTIONPARAMETER = "projectionParameter";

    // projectionParameter
    public static final String MOVE = "move";

    // projectionParameter
    public static final String FIT = "fit";

    // projectionParameter, stretch
    public static final String STRETCH = "stretch";

    // projectionTransformParams
    public static final String STANDARDLATITUDE = "standardLatitude";

    // colorDefDimension,tickDef, guide, axisTitle, axis
    public static final String NAME = "name";

    // edge
    public static final String MOVEITEMS = "moveItems";

    // corner
    public static final String DIMENSION = "dimension";

    // /cornerDef
    public static final String HORIZONTAL = "horizontal";

    // /cornerDef
    public static final String VERTICAL = "vertical";

    // /cornerDef
    public static final String BETWEEN = "between";

    // common/axisDef, guide
    public static final String OUTSIDETICKLABELS = "outsideTickLabels";

    // tickDef, axis
    public static final String PREFERREDSIZE = "preferredSize";

    // axisDef
    public static final String ALIGNWITHOTHERAXIS = "alignWithOtherAxis";

    // tickDef, style and guide
    public static final String BOXSTYLE = "boxStyle";

    // corner
    public static final String OPPOSITE = "opposite";

    // axisDef
    public static final String GRIDSTYLE = "gridStyle";
    
    // tickDef
    public static final String TICKAS = "tickAs";

    // axisDef
    public static final String NORMAL = "normal";

    // axisDef
    public static final String PERCENTAGE = "percentage";

    // axisDef
    public static final String SEGMENTED = "segmented";

    // axisDef
    public static final String GRIDBAND = "gridBand";

    // axisDef
    public static final String PREFERRED = "preferred";

    // axisDef
    public static final String MIN = "min";

    // axisDef
    public static final String MAX = "max";

    // axisDef
    public static final String REVERSE = "reverse";

    // scale
    public static final String CATEGORYSTRUCTURE = "categoryStructure";

    // spanTickScale
    public static final String SPANS = "spans";

    //sharedAxes
    public static final String LOCAL = "local";

    // alignDef
    public static final String ALIGN = "align";

    //alignDef,grammar
    public static final String START = "start";

    /**
     * START, MIDDLE and END are listed together under alignDef; MIDDLEOFFIRSTLINE
     * ("middleOfFirstLine") further on begins with this value but is a different literal.
     */
    public static final String MIDDLE = "middle";

    /**
     * "end" is also the start of ENDARROW's value only in reading, not in fact, since ENDARROW
     * holds "endArrow"; "endArrow".startsWith("end") is true, so prefer equals.
     */
    public static final String END = "end";

    // spanTickScale
    public static final String GAP = "gap";

    // spanTickScale
    public static final String NEST = "nest";

    // complexContinuousScale, scale, professionalScale
    public static final String LINEAR = "linear";

    // professionalScale, simpleScale
    public static final String LOG = "log";

    // scale
    public static final String ORDERBYWEIGHT = "orderByWeight";
    
    // tickCollectionDef
    public static final String MINORDIVISIONS = "minorDivisions";

    // dateTimeScale
    public static final String EXACT = "exact";

    // complexContinuousScale, dateTimeScale
    public static final String NICE = "nice";

    /**
     * Follows NICE without a comment of its own and differs from SCROLLUNIT ("scrollUnit").
     */
    public static final String UNIT = "unit";

    // complexContinuousTimeScale
    public static final String TICKLABEL = "tickLabel";

    // scale,background
    public static final String IGNOREZERO = "ignoreZero";

    // tickCollectionDef,stagger
    public static final String TICKDELTA = "tickDelta";

    // discreteScale, nominalScale, ordinalScale
    public static final String CATEGORIES = "categories";

    // discreteScale
    public static final String CATEGORYWEIGHTS = "categoryWeights";

    // nominalScale
    public static final String OUTRANGE = "outRange";

    // weightedNumericScale
    public static final String WEIGHTS = "weights";

    // scaleParametersTypeDef, variable, fieldTransform
    public static final String PARAMETER = "parameter";

    // parameterExpression
    public static final String DEFAULTVALUE = "defaultValue";

    // parameterDepenceny
    public static final String RESOLVEORDER = "resolveOrder";

    // parameterDepenceny
    public static final String RESOLUTIONCASES = "resolutionCases";

    // scaleParameters
    public static final String BOOLEAN = "boolean";

    // scaleParameters, scaleParameterExpressionValuesDef
    public static final String STRING = "string";

    // scaleParameters, scaleParameterExpressionValuesDef
    public static final String INTEGER = "integer";

    // scaleParameters, scaleParameterExpressionValuesDef
    public static final String DOUBLE = "double";

    // scaleParameters, scaleParameterExpressionValuesDef, stylingParameters
    public static final String LENGTH = "length";

    // palette, style
    public static final String COLORPALETTE = "colorPalette";

    // style
    public static final String STYLEBYPALETTE = "styleByPalette";

    // parameterDepenceny
    public static final String RESOLUTION = "resolution";

    // parameterDepenceny
    public static final String REQUIRED = "required";

    // resolutionCase, parameterAdaption
    public static final String RESOLUTIONCASE = "resolutionCase";

    // parameterAdaption
    public static final String SOURCEPATH = "sourcePath";

    // parameterAdaption
    public static final String SET = "set";

    // parameterAdaption
    public static final String REMOVE = "remove";

    // parameterAdaption
    public static final String CREATEORSET = "createOrSet";

    // parameterAdaption
    public static final String SOURCEVALUE = "sourceValue";

    // parameterAdaption
    public static final String SOURCEPARAMETER = "sourceParameter";

    // derivedValue
    public static final String OUTPUT = "output";

    // ajaxProvider
    public static final String PROVIDER = "provider";

    // derivedField
    public static final String INPUT = "input";

    // derivedField
    public static final String SOURCE = "source";

    // derivedField
    public static final String GROUP = "group";

    // derivedField
    public static final String DERIVEDOUTPUTFIELD = "derivedOutputField";

    // derivedField
    public static final String ROLE = "role";

    // derivedValue
    public static final String DERIVEDPARAMETER = "derivedParameter";

    // derivedValue
    public static final String WINDOW = "window";

    // derivedField
    public static final String ADDTOTALCATEGORY = "addTotalCategory";

    // derivedField
    public static final String ASCENDING = "ascending";

    // derivedField
    public static final String REPLICATE = "replicate";

    // derivedField
    public static final String SORTCATEGORIES = "sortCategories";

    // derivedField
    public static final String BINSTART = "binStart";

    // derivedField
    public static final String SUMMARYFUNCTION = "summaryFunction";

    // providerDeclaration
    public static final String PROVIDERDECLARATION = "providerDeclaration";

    // providerDeclaration
    public static final String PROVIDERID = "providerId";

    // providerDeclaration
    public static final String FIELDDECLARATION = "fieldDeclaration";

    // providerDeclaration
    public static final String TIMEZONE = "timeZone";

    // providerDeclaration
    public static final String GRANULARITY = "granularity";

    // providerDeclaration
    public static final String NEVER = "never";

    // providerDeclaration
    public static final String ALWAYS = "always";

    // prefixSuffix,templatePattern, postfix
    public static final String SUFFIX = "suffix";

    // format
    public static final String FITMETHOD = "fitMethod";

    // format
    public static final String REDUCEPRECISION = "reducePrecision";

    // prefixSuffix, templatePattern
    public static final String PREFIX = "prefix";

    // formatPattern
    public static final String DATEPATTERN = "datePattern";

    // formatPattern
    public static final String NUMERICPATTERN = "numericPattern";

    // formatPattern
    public static final String SCIENTIFICPATTERN = "scientificPattern";

    // templatePattern, format
    public static final String SCIENTIFIC = "scientific";

    // format
    public static final String NOSPACEFORMAT = "noSpaceFormat";

    // format
    public static final String NEGATIVEFORMAT = "negativeFormat";

    // format
    public static final String ZEROFORMAT = "zeroFormat";

    // format
    public static final String LOWER = "lower";

    // format
    public static final String UPPER = "upper";

    //NegativeFormatSpec
    public static final String NEGATIVEFORMATSPEC = "NegativeFormatSpec";

    //ZeroFormatSpec
    public static final String ZEROFORMATSPEC = "ZeroFormatSpec";

    // DerivedFieldDef
    public static final String DERIVEDINPUTFIELD = "derivedInputField";

    // DerivedFieldDef
    public static final String DERIVEDGROUP = "derivedGroup";

    // derivedValue
    public static final String PARAMETERVALUE = "parameterValue";

    // data
    public static final String EMBEDDEDDATA = "embeddedData";

    // ajaxProvider
    public static final String URIS = "URIs";

    // shape
    public static final String CIRCLE = "circle";

    /**
     * Shape names are lowercase single words until the numbered families below, which add a hyphen
     * and a count to the value.
     */
    public static final String SQUARE = "square";

    /**
     * "rectangle" differs from RECT ("rect"), which is listed with the beam literals; the two are
     * never equal.
     */
    public static final String RECTANGLE = "rectangle";

    /**
     * Plain lowercase shape literal with no numbered variants.
     */
    public static final String TRIANGLE = "triangle";

    /**
     * "cross" has no numbered variants, unlike POLY, POLYGON and STAR.
     */
    public static final String CROSS = "cross";

    /**
     * Last plain shape before the predefined polygon and star families.
     */
    public static final String PLUS = "plus";

    //predefind shape poly
    public static final String POLY = "poly";

    /**
     * Plain "star"; SCHEMASTAR holds "schema:star" and STAR5 holds "star-5", so all three are
     * distinct when compared.
     */
    public static final String STAR = "star";

    /**
     * Each numbered constant keeps the hyphen in its value: POLYGON3 is "polygon-3". Building
     * "polygon-" + 3 gives the same text, which equals POLYGON3.
     */
    public static final String POLYGON3 = "polygon-3";

    /**
     * "polygon-4"; the "polygon-" family is separate from the "poly-" family below, so "polygon-4"
     * never equals POLY4.
     */
    public static final String POLYGON4 = "polygon-4";

    /**
     * For n = 5, "polygon-" + n yields "polygon-5", equal to this constant.
     */
    public static final String POLYGON5 = "polygon-5";

    public static final String POLYGON6 = "polygon-6";

    public static final String POLYGON7 = "polygon-7";

    public static final String POLYGON8 = "polygon-8";

    public static final String POLYGON9 = "polygon-9";

    /**
     * Two-digit counts have no leading zero: the value is "polygon-10", not "polygon-010".
     */
    public static final String POLYGON10 = "polygon-10";

    public static final String POLYGON11 = "polygon-11";

    public static final String POLYGON12 = "polygon-12";

    /**
     * "polygon-14"; each value names its count in decimal right after the hyphen.
     */
    public static final String POLYGON14 = "polygon-14";

    public static final String POLYGON15 = "polygon-15";

    public static final String POLYGON16 = "polygon-16";

    /**
     * The "poly-" family starts here; POLY3 through POLY16 hold "poly-3" through "poly-16" with
     * every count present, and POLY alone holds "poly".
     */
    public static final String POLY3 = "poly-3";

    public static final String POLY4 = "poly-4";

    public static final String POLY5 = "poly-5";

    public static final String POLY6 = "poly-6";

    public static final String POLY7 = "poly-7";

    public static final String POLY8 = "poly-8";

    public static final String POLY9 = "poly-9";

    /**
     * "poly-10": for n = 10, "poly-" + n gives exactly this value.
     */
    public static final String POLY10 = "poly-10";

    public static final String POLY11 = "poly-11";

    public static final String POLY12 = "poly-12";

    public static final String POLY13 = "poly-13";

    public static final String POLY14 = "poly-14";

    public static final String POLY15 = "poly-15";

    /**
     * "poly-16", the highest count in the poly family.
     */
    public static final String POLY16 = "poly-16";

    /**
     * STAR3 through STAR16 hold "star-3" through "star-16"; for n = 7, "star-" + n yields
     * "star-7", equal to STAR7.
     */
    public static final String STAR3 = "star-3";

    public static final String STAR4 = "star-4";

    public static final String STAR5 = "star-5";

    public static final String STAR6 = "star-6";

    public static final String STAR7 = "star-7";

    public static final String STAR8 = "star-8";

    public static final String STAR9 = "star-9";

    public static final String STAR10 = "star-10";

    public static final String STAR11 = "star-11";

    public static final String STAR12 = "star-12";

    public static final String STAR13 = "star-13";

    public static final String STAR14 = "star-14";

    public static final String STAR15 = "star-15";

    /**
     * "star-16", the highest count in the star family.
     */
    public static final String STAR16 = "star-16";

    // lineSign
    public static final String CURVED = "curved";

    /**
     * Lowercase "elbow". CURVEDELBOW's value "curvedElbow" combines this with CURVED in camelCase,
     * not with a hyphen.
     */
    public static final String ELBOW = "elbow";

    /**
     * camelCase "curvedElbow", with a capital E inside the value; "curvedelbow" would not match.
     */
    public static final String CURVEDELBOW = "curvedElbow";

    /**
     * "semiCircle" has a capital C inside the value, so it is not equal to "semicircle" and
     * differs from CIRCLE ("circle").
     */
    public static final String SEMICIRCLE = "semiCircle";

    /**
     * Lowercase "straight", last of the lineSign literals.
     */
    public static final String STRAIGHT = "straight";

    // lineSign in beamLine for Bracket
    public static final String IBEAM = "i-beam";

    /**
     * "t-beam" keeps its hyphen in the value, like IBEAM's "i-beam", although both names drop it.
     */
    public static final String TBEAM = "t-beam";

    /**
     * "rect" is a separate literal from RECTANGLE ("rectangle") among the shapes.
     */
    public static final String RECT = "rect";

    /**
     * The value "letter-A" has an uppercase letter after the hyphen; "letter-a" would not match.
     */
    public static final String LETTERA = "letter-A";

    /**
     * "letter-B", with the same hyphen and uppercase letter as the other letter literals.
     */
    public static final String LETTERB = "letter-B";

    /**
     * "letter-C", last of the beam literals.
     */
    public static final String LETTERC = "letter-C";

    // lineSign in flow
    public static final String ALIGNEDGE = "alignEdge";

    /**
     * camelCase "outlineMethod"; OUTLINE ("outline") in the marks group is a different literal
     * that starts the same way.
     */
    public static final String OUTLINEMETHOD = "outlineMethod";

    /**
     * Lowercase "outward", listed with the flow lineSign values.
     */
    public static final String OUTWARD = "outward";

    // endsign
    public static final String STARTARROW = "startArrow";

    /**
     * Plain "arrow"; the filled and closed variants below are separate literals, not modifiers
     * added to this one.
     */
    public static final String ARROW = "arrow";

    /**
     * "closedArrow" in camelCase, distinct from FILLEDARROW ("filledArrow").
     */
    public static final String CLOSEDARROW = "closedArrow";

    /**
     * "filledArrow"; each filled variant puts "filled" before a capitalized shape name.
     */
    public static final String FILLEDARROW = "filledArrow";

    /**
     * "filledCircle" differs from CIRCLE ("circle"); no code here derives one from the other.
     */
    public static final String FILLEDCIRCLE = "filledCircle";

    /**
     * "filledSquare", another camelCase filled variant.
     */
    public static final String FILLEDSQUARE = "filledSquare";

    /**
     * Plain "diamond"; FILLEDDIAMOND holds "filledDiamond".
     */
    public static final String DIAMOND = "diamond";

    /**
     * "filledDiamond", the last endsign literal listed.
     */
    public static final String FILLEDDIAMOND = "filledDiamond";

    // tickStrokeLine in rectangularStrokeLines
    public static final String CORNERRADIUS = "cornerRadius";

    // tickStrokeLine
    public static final String SNAP = "snap";

    // pair: startArrow, endArrow
    public static final String ENDARROW = "endArrow";

    // sliderBackground
    public static final String VALIGN = "valign";

    /**
     * Listed with VALIGN under sliderBackground; its value "middleOfFirstLine" starts with
     * MIDDLE's value but is never equal to it.
     */
    public static final String MIDDLEOFFIRSTLINE = "middleOfFirstLine";

    // tooltipBackground, shell
    public static final String EFFECT = "effect";

    // connectedLabel
    public static final String ANGLE = "angle";
    
    // connectedLabel
    public static final String OUTSIDE = "outside";
  
    // fillStyle
    public static final String CALLOUT = "callout";
    
    // fillStyle
    public static final String INSIDE = "inside";
            
    /**
     * Declared without a group comment after INSIDE; "stroke" is a plain lowercase literal.
     */
    public static final String STROKE = "stroke";

    // color components
    public static final String A = "a";

    /**
     * The single-letter constants in this block each hold that letter in lowercase, so B is "b"; a
     * document using "B" would not match.
     */
    public static final String B = "b";

    /**
     * "r", a one-character lowercase literal.
     */
    public static final String R = "r";

    /**
     * "s"; DSATURATION's value "dSaturation" follows it but is a separate camelCase literal.
     */
    public static final String S = "s";

    /**
     * camelCase "dSaturation", with a lowercase d followed by a capital S.
     */
    public static final String DSATURATION = "dSaturation";

    /**
     * "v", a lowercase single character.
     */
    public static final String V = "v";

    /**
     * "g", a lowercase single character.
     */
    public static final String G = "g";

    /**
     * "h", the last single-letter constant in this block; L ("l") is declared separately under
     * sourceValue.
     */
    public static final String H = "h";

    // foldedColor
    public static final String DLIGHTNESS = "dLightness";

    /**
     * "dAlpha", with the same lowercase d and capital letter pattern as DSATURATION and
     * DLIGHTNESS; ALPHA ("alpha") is a different key.
     */
    public static final String DALPHA = "dAlpha";

    // sourceValue
    public static final String L = "l";

    /**
     * "dValue" differs from VALUE ("value"); each must be compared in its own spelling.
     */
    public static final String DVALUE = "dValue";

    // colorGradient
    public static final String COLORS = "colors";

    // colorGradient
    public static final String GLOBAL = "global";

    /**
     * Lowercase "focus", listed after GLOBAL in the colorGradient group.
     */
    public static final String FOCUS = "focus";

    // gradient
    public static final String RADIAL = "radial";

    /**
     * Both this and LINEARBYXDIMENSION begin with LINEAR's value, so
     * "linearByYDimension".startsWith("linear") is true; equals is needed to tell the three apart.
     */
    public static final String LINEARBYYDIMENSION = "linearByYDimension";

    /**
     * "linearByXDimension", differing from the previous constant by a single capital letter.
     */
    public static final String LINEARBYXDIMENSION = "linearByXDimension";

    // colorOffSet
    public static final String COLOROFFSET = "colorOffset";

    // AccessibilityStyle
    public static final String ACCESSIBILITYSTYLE = "accessibilityStyle";

    // AccessibilityStyle,allItemDef
    public static final String IGNORE = "ignore";

    // AccessibilityStyle,allItemDef
    public static final String HINT = "hint";

    // AccessibilityStyle,pairInheritDef
    public static final String ACCESSIBILITYSTATE = "accessibilityState";

    // fontExtendStyle, fontStyle, label in containerElement    
    public static final String ITALIC = "italic";

    // fontExtendStyle, fontStyle, label in containerElement
    public static final String WEIGHT = "weight";
    
    // fontExtendStyle, fontStyle, label in containerElement
    public static final String BOLD = "bold";

    // fillStyle,markStyle
    public static final String SHADOW = "shadow";

    /**
     * Lowercase "glow", listed after SHADOW; the shadow, glow group keys STDDEV, DX and DY follow.
     */
    public static final String GLOW = "glow";

    // shadow, glow
    public static final String STDDEV = "stdDev";

    // shadow, glow
    public static final String DX = "dx";

    /**
     * "dy", a two-character lowercase literal.
     */
    public static final String DY = "dy";

    // shape
    public static final String SHAPE = "shape";

    // shape, mark
    public static final String SYMBOLSHAPE = "symbolShape";

    // scaleDimensions
    public static final String SCALEDIMENSIONS = "scaleDimensions";

    // strokeLineJoin
    public static final String MITER = "miter";

    // strokeLineJoin
    public static final String BEVEL = "bevel";

    // strokeLineCap
    public static final String CAP = "cap";

    // strokeLineCap
    public static final String BUTT = "butt";

    // strokeLineJoin
    public static final String JOIN = "join";

    // fillColor and strokeColor
    public static final String ICON = "icon";

    // fillColor and strokeColor
    public static final String TEXTURE = "texture";

    // gradient
    public static final String ALPHA = "alpha";

    // mapCoordinatesDef
    public static final String INTERSECT = "intersect";

    // highlightInteraction
    public static final String INCLUDEALLSOURCE = "includeAllSource";

    // intervalSelectInteraction
    public static final String SOURCEFIELDS = "sourceFields";

    // line
    public static final String THINNINGDISTANCEFRACTION = "thinningDistanceFraction";

    // interopWithMap
    public static final String DATELINE = "dateline";

    // styleRef    
    public static final String DATAKEYS = "dataKeys";

    // styleRef    
    public static final String SOURCEKEYS = "sourceKeys";

    // resource    
    public static final String RESOURCEREF = "resourceRef";

    /**
     * camelCase "baseTextDirection"; the LTR and RTL literals after it hold "ltr" and "rtl" in
     * lowercase.
     */
    public static final String BASETEXTDIRECTION = "baseTextDirection";

    // textDirection
    public static final String LTR = "ltr";

    // textDirection
    public static final String RTL = "rtl";

    // localization
    public static final String LOCALE = "locale";

    // digitSettings
    public static final String NATIONALSHAPING = "nationalShaping";

    // digitSettings
    public static final String CONTEXTUALSHAPING = "contextualShaping";

    // textDirection
    public static final String MIRROR = "mirror";

    // digitSettings
    public static final String DIGITS = "digits";

    // digitScript
    public static final String ARABIC = "ARABIC";
    
    /**
     * The digit script names are uppercase values, unlike the camelCase literals around them, so
     * "bengali" would not match.
     */
    public static final String BENGALI = "BENGALI";
    
    /**
     * Uppercase "DEVANAGARI".
     */
    public static final String DEVANAGARI = "DEVANAGARI";
    
    /**
     * The value keeps the underscore, "EASTERN_ARABIC", and is distinct from ARABIC ("ARABIC").
     */
    public static final String EASTERN_ARABIC = "EASTERN_ARABIC";
    
    /**
     * Uppercase "ETHIOPIC".
     */
    public static final String ETHIOPIC = "ETHIOPIC";

    /**
     * Uppercase "EUROPEAN".
     */
    public static final String EUROPEAN = "EUROPEAN";
    
    /**
     * Uppercase "GUJARATI".
     */
    public static final String GUJARATI = "GUJARATI";
    
    /**
     * Uppercase "GURMUKHI".
     */
    public static final String GURMUKHI = "GURMUKHI";
    
    /**
     * Uppercase "KANNADA".
     */
    public static final String KANNADA = "KANNADA";
    
    /**
     * Uppercase "KHMER".
     */
    public static final String KHMER = "KHMER";
    
    /**
     * Uppercase "LAO".
     */
    public static final String LAO = "LAO";
    
    /**
     * Uppercase "MALAYALAM".
     */
    public static final String MALAYALAM = "MALAYALAM";
    
    /**
     * Uppercase "MONGOLIAN".
     */
    public static final String MONGOLIAN = "MONGOLIAN";
    
    /**
     * Uppercase "MYANMAR".
     */
    public static final String MYANMAR = "MYANMAR";
    
    /**
     * Uppercase "ORIYA".
     */
    public static final String ORIYA = "ORIYA";
    
    /**
     * Uppercase "TAMIL".
     */
    public static final String TAMIL = "TAMIL";
    
    /**
     * Uppercase "TELUGU".
     */
    public static final String TELUGU = "TELUGU";
    
    /**
     * Uppercase "THAI".
     */
    public static final String THAI = "THAI";

    /**
     * Uppercase "TIBETAN", last of the digit script values.
     */
    public static final String TIBETAN = "TIBETAN";

    // defaultContext
    public static final String DEFAULTCONTEXT = "defaultContext";

    // titleSpec
    public static final String TITLESPEC = "TitleSpec";
    
    //titles
    public static final String SUBTITLE = "subtitle";
    
    /**
     * Listed with SUBTITLE under titles. TITLESPEC above holds "TitleSpec" with a leading capital,
     * like "StringValueSpec" and "ConnectionPointSpec", unlike the lowercase-first keys.
     */
    public static final String FOOTNOTE = "footnote";

}
