package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.LocalizedDateFormatter;
import com.ibm.vis.engine.LocalizedNumberFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;
import com.ibm.vis.engine.configuration.ContrastParameters;
import com.ibm.vis.engine.dataProviderService.internal.DataProviderListenerImpl;
import com.ibm.vis.engine.internal.asynchronous.AsynchAction;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.extension.ExtensionManager;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.coordinate.CoordinateTransform;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.legend.LegendMaker;
import com.ibm.vis.engine.internal.migration.spec.SpecMigration;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.nativeImpl.ThreadHelper;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.scenemodifier.LocalizationSceneModifier;
import com.ibm.vis.engine.internal.scenemodifier.MirrorSceneModifier;
import com.ibm.vis.engine.internal.scenemodifier.VisibilitySceneModifier;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.engine.internal.util.VisJSONUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.internal.Viewport;
import com.ibm.vis.internal.accessibility.AccessibilitySceneModifier;
import com.ibm.vis.internal.accessibility.ContrastConverter;
import com.ibm.vis.internal.json.Diagnostic;
import com.ibm.vis.internal.json.SchemaValidator;
import com.ibm.vis.internal.json.SpecValidator;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.Logger;
import com.ibm.vis.monitor.internal.LoggerImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.CustomOptionsSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.LocalizationSpec;
import com.ibm.vis.spec.internal.ResourceSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TitleSpec;
import com.ibm.vis.spec.internal.TransformSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime Vis object containing the compiled grammar pipeline and context required to create SceneTrees.
 */
public class Vis implements VisInterface {
  private static final String VERSION = "version";

  /**
   * Current Vis spec version. For migration tasks.
   */
  public static final Version CURRENT_VERSION = Version.parseVersion("7.2");

  public static final Dim DEFAULT_SIZE = new Dim(500d, 400d);

  /**
   * Map of all items which are identifiable within the Grammar
   */
  private final HashMap<String, IdentifiableItem> items = new HashMap<String, IdentifiableItem>();

  /**
   * VisContext of this Vis
   */
  private final VisContext visContext;

  /**
   * The default localization spec
   */
  private LocalizationSpec defaultLocalizationSpec;

  /**
   * Modifier for converting coordinates to account for localization
   */
  private final LocalizationSceneModifier localizationModifier;

  /**
   * Modifier for addressing visibility of shapes in the scene
   */
  private final VisibilitySceneModifier visibilityModifier;

  /**
   * Modifier for mirroring the chart
   */
  private final MirrorSceneModifier mirrorModifier;

  /**
   * Array of grammars specified in the spec
   */
  private Grammar[] grammar;
  
  /**
   * Starting viewport for each grammar
   */
  private double[][] startingViewport;
  
  /**
   * Pan flag for viewport
   */
  private boolean initializePanFlag;

  /**
   * Array of data sets specified in the spec
   */
  private Data[] data;

  /**
   * The size of the Vis that is either specified in the spec or calculated during the makeSceneTree step.
   */
  private Dim size;

  /**
   * Tracks the most recently applied spec
   */
  private VisJSONSpec currentSpec;

  /**
   * The original JSONObject spec used to create this vis. Will be the source from which migration
   * and validation is applied to the current spec.
   */
  private JSONObject origSpec;

  /**
   * Boolean indicating whether specification validation and fixWarnings are enabled
   */
  private boolean specValidationEnabled = true;

  /**
   * Default specification version to use when specification does not specify one.
   */
  private Version specDefaultVersion = null;

  /**
   * The root ContentsFrame for this Vis
   */
  private DefaultVisContentFrame mainFrame = new DefaultVisContentFrame();
  
  /**
   * The legend Vis, created on demand.
   */
  private Vis legendVis;

  /**
   * ThreadHelper used to interrupt or check if this thread was interrupted.
   */
  private ThreadHelper threadHelper;

  /**
   * The default background style
   */
  private final StyleSpec BACK_STYLE = new StyleSpec();

  /**
   * Optional custom options. Reset to null whenever a new specification is set.
   */
  public CustomOptionsSpec customConfig = null;

  /**
   * Cache for the shape used when determining whether to scroll.
   * Each Vis instance has a single cache.
   */
  private Shape defenderScrollUnit;
  
  /**
   * Cache for data rows for use when computing new data on zoom.
   * Each Vis instance has a single cache.
   */
  private Map<String, Row[]> zoomDataCache;
   
  /**
   * Flag indicating that the interactive zooming is setting the scale
   * When this is true the transition should be disabled
   */
  private boolean settingScaleInteractively = false;

  private Map<String, JSONObject> resourceDefinitions;

  /**
   * Set to true if dataProvider had failed.
   */
  private boolean dataProviderFailed = false;

  /**
   * The dataAction class for interacting with asynchronous requests
   * If null, all data is created synchronously
   */
  AsynchDataAction dataAction = null;
  
  /**
   * The action containing the item for setting the specification
   * If null, all items should be completed without needing it
   */
  AsynchAction specAction = null;

  /**
   * Create a new RAVE Vis with its display name.
   * @param name  the name of the RAVE Vis instance. May be null.
   */
  public Vis(String name) {
    this.visContext = new VisContext(this, name);
    localizationModifier = new LocalizationSceneModifier();
    visibilityModifier = new VisibilitySceneModifier();
    mirrorModifier = new MirrorSceneModifier();
    zoomDataCache = new HashMap<String, Row[]>();
  }

  public void setSpecAction(AsynchAction specAction) {
    this.specAction = specAction;
  }

  /**
   * Create a new unnamed RAVE Vis using the settings of the given context.
   * Used in creating legend vis instances.
   * @param vc The RAVE VisContext with all required information
   */
  public static Vis createVisWithContext(VisContext vc) {
    Vis v = new Vis(null);
    v.copyVisContextSettings(vc);
    return v;
  }

  /**
   * Releases the resources held by this Vis, its thread helper, legend Vis, caches and context.
   */
  public void dispose() {
    // The order of release does not matter. The context is disposed last, and the caches are set
    // to null, so zoom caching after dispose throws.
    if (threadHelper != null) {
      threadHelper.dispose();
    }
    // destroy child legend vis if there's one
    if (legendVis != null) {
      legendVis.dispose();
      legendVis = null;
    }
    if (zoomDataCache != null) {
      zoomDataCache.clear();
      zoomDataCache = null;
    }
    if (resourceDefinitions != null) {
      resourceDefinitions.clear();
      resourceDefinitions = null;
    }
    visContext.dispose();
  }
  
  /**
   * Gets the extension manager which is shared across RAVE Vis instances.
   */
  public static ExtensionManager getGlobalExtensionManager() {
	  return RAVEExtensionManager.INSTANCE;
  }

  /**
   * Update the internal VisContext settings with the provided VisContext settings.
   * @param vc The RAVE VisContext with settings to be copied.
   */
  @Override
  public void copyVisContextSettings(VisContext vc) {
    visContext.copySettings(vc);
  }

  /**
   * Retrieves an item by ID.
   *
   * @param id the id of the item
   * @return the IdentifiableItem object with the id or null if no such Item exists
   */
  @Override
  public IdentifiableItem getByID(String id){
    return items.get(id);
  }

  /**
   * Return the description that is currently set in the specification. 
   * @return  the description of the specification, or null if no specification is set
   */
  @Override
  public String getDescription(){
    if (getCurrentSpec() == null) return null;
    
    return getCurrentSpec().description;
  }

  /**
   * Recreates the SceneTree with fresh layout within the provided Dim.
   * @param size the size of the resultant SceneTree to update to. If null, attempts to retrieve size from specification.
   * @param state the VisState to update; if null, a new VisState is created
   * @param flags a bit mask used to tell the engine how to handle certain events
   * @return the updated VisState
   */
  @Override
  public VisState recreateSceneTree(Dim size, VisState state, int flags) {
    getVisContext().setConstructionFlags(flags);
    SceneTree sceneTree = makeSceneTreeImpl(size);
    if(state == null) {
      state = new VisState(this);
    }
    state.setSceneTree(sceneTree);

    return state;
  }
  
  /**
   * Creates the SceneTree with fresh layout within the provided Dim.
   * @param size the size of the resultant SceneTree to update to. If null, attempts to retrieve size from specification.
   * @param state the VisState to update; if null, a new VisState is created
   * @return the updated VisState
  */
  @Override
  public VisState makeSceneTree(Dim size, VisState state) {
    // construction flag 4 is passed when the pan flag is set
    return recreateSceneTree(size, state, initializePanFlag ? 4 : 0);
  }
  
  /**
   * Builds the {@link SceneTree} used by {@link Vis#makeSceneTree(Dim, VisState)} and
   * {@link Vis#recreateSceneTree(Dim, VisState, int)}.
   */
  public SceneTree makeSceneTreeImpl(Dim size) {
    if (getLogger().hasListeners()) getLogger().info(LogComponent.CommonGrammar, "Making Scene Tree");
    
    // Size and layout are recomputed only when the context asks for a relayout. Otherwise the last
    // size and layout are reused.
    if (this.visContext.needsRelayout()) {
      this.size = findVisSize(size);
      //If we need to lay out with a different size
      Rect newBounds = new Rect(0, 0, this.size.getWidth(), this.size.getHeight());
      // The frame takes the full Vis area, with the computed size as both of the size arguments.
      mainFrame.layoutWithBounds(newBounds, this.size, this.size);
    }
    
    SceneTree sceneTree = new SceneTree();
    sceneTree.setSize(this.size);

    ThreadHelper threadHelper = getThreadHelper();

    // Each interrupt check skips the remaining steps but still resets the flags and returns a
    // finalized tree. An interrupted build can therefore give a partial tree.
    if(!threadHelper.isInterrupted()) {

      /* Add the background */
      sceneTree.getRoot().getChildren().add(makeBack(this.size));

      if(!threadHelper.isInterrupted()) {
        // Facet indexing restarts at 0 for each scene build.
        getVisContext().setFacetIndex(0);

        if (getLogger().hasListeners()) getLogger().info(LogComponent.CommonGrammar, "Create Shapes in Scene");
        mainFrame.createShapesInScene(sceneTree.getRoot().getChildren());

        if(!threadHelper.isInterrupted()) {
          // The modifiers run in order: localization, visibility, then mirroring. Mirroring uses
          // the final width to flip around.
          localizationModifier.setContext(getVisContext());
          localizationModifier.modifyScene(sceneTree);

          visibilityModifier.modifyScene(sceneTree);
          
          if (getMirror()) {
            // Mirroring a geo map throws instead of producing a flipped map.
            if (isMapChart(currentSpec))
              throw new EngineException(
                  "Mirroring is not supported for geo maps.", ErrorCode.ENGINE_MIRRORING_UNSUPPORTED_FOR_GEO_JSON, null);
            mirrorModifier.setWidth(this.size.getWidth());
            mirrorModifier.modifyScene(sceneTree);
          }

          if(!threadHelper.isInterrupted()) {
            if (getVisContext().getGenerateAccessibility()) {
              AccessibilitySceneModifier accModifier = new AccessibilitySceneModifier(this);
              accModifier.modifyScene(sceneTree);
            }
          }
        }
      }
    } // interrupted

    //Update the relayout flag
    this.visContext.resetConstructionFlags();
    this.visContext.cleanUp();
    return sceneTree.finalizeTree();
  }
  
  /**
   * Return true if the spec is for a Geo Map Chart
   */
  private static boolean isMapChart(VisJSONSpec spec) {
  if (spec != null && spec.grammar != null) {
    for (GrammarSpec grammarSpec : spec.grammar) {
      // Check for geo map automatic transform
      if (grammarSpec.coordinates != null && grammarSpec.coordinates.transforms != null) {
        for (TransformSpec transform : grammarSpec.coordinates.transforms) {
          if ("projection".equals(transform.type))
            return true;
        }
      } // check for geo map individual transform
      if (grammarSpec.elements != null) {
        for (ElementsSpec element : grammarSpec.elements) {
          if ("custom".equals(element.type))
            return true;
        }        
      }
    }
  }
  return false;
}

  /**
   * Replace the scales and axes in grammar[targetIndex] with those from
   * an identical grammar in some other chart.
   * @param sharedGrammar the identical grammar to be reused
   * @param targetIndex index of the grammar in this chart to be replaced
   */
  @Override
  public void replaceSharedScalesInGrammar(Object sharedGrammar, int targetIndex) {
    // Only the scales of the target grammar are replaced. The index must be within the grammar
    // array.
    getGrammar()[targetIndex].replaceSharedScales((Grammar)sharedGrammar);
  }

  /**
   * Return the size for the entire Vis.
   * @return The dimension of the RAVE Vis, guaranteed to be non-null. If no size has been computed yet,
   *         the DEFAULT_SIZE of (500, 400) will be returned.
   *
   * @see Vis#makeSceneTree
   * @see Dim
   * @see Vis#DEFAULT_SIZE
   * @see Vis#setSpecification
   */
  @Override
  public Dim getSize(){
    if (size != null) {
      return size;
    }
    return DEFAULT_SIZE;
  }
  
  /**
   * Puts an item under the provided ID into the collection of IdentifiableItems for this Vis.
   *
   * @param id the ID to put the IdentifiableItem under
   * @param item the IdentifiableItem
   */
  @Override
  public void put(String id, IdentifiableItem item) {
    // Null arguments should never be passed in as a result of coding bugs in the
    // RAVE Core.  But since the engine is exposed to the integrators, we have to
    // assume that the integrator will probably create a field with no id.
    
    if (id == null || item == null) throw new IllegalArgumentException();
    
    // Raise an exception instead of just ignoring the item.  In the case of the
    // duplicate id being in another part of the spec, we don't know what the
    // integrator was really counting on being applied to the first item
    // (or the second, or third, etc).  
    
    if (items.containsKey(id)) {
      // Duplicate IDs are rejected rather than replaced, because it is unclear which item the spec
      // meant.
      String msg = "Duplicate ID " + id + " found. " 
        + " All fields named \"id\" must be unique throughout a single VizJSON Specification"; 
      if (getLogger().hasListeners()) getLogger().grammarError(LogComponent.CommonGrammar, msg);
      throw new IllegalArgumentException(msg);
    }
    
    items.put(id, item);
  }
  
  /**
   * Removes the IdentifiableItem in this Vis from the items HashMap.
   */
  @Override
  public void remove(String id){
    items.remove(id);
  }

  /**
   * Parses a specification from the stream and applies it.
   * @param specStream stream of JSON text
   * @return the new VisState with the updated specification applied
   * @throws IOException exception thrown from the parser if invalid input is received
   * @see Vis#setSpecification(JSONObject)
   */
  @Override
  public VisState read(InputStream specStream) throws IOException {
    JSONObject obj = BasicFactory.parse(specStream);
    return setSpecification(obj);
  }

  /**
   * Extract resource definitions, and use them to expand references.
   * @param jsonSpec input spec to apply a preprocessing step to
   * @return same object as input, but reference expanded if definitions found
   */
  private JSONObject preprocessExpandResourceReferences(JSONObject jsonSpec) {
    Map resources = VisJSONUtil.getResourceDefinitions(jsonSpec);
    // Definitions are stored only when the spec has some. A spec without them keeps the earlier
    // ones.
    if (resources != null && resources.size() > 0) {
      setResourceDefinitions(resources);
      VisJSONUtil.expandReferences(jsonSpec, resources);
    }
    return jsonSpec;
  }

  private VisJSONSpec jsonToSpec(JSONObject jsonSpec) {
    // Resource references are expanded before typing. Contrast conversion then rewrites colors on
    // the typed spec.
    VisJSONSpec spec = SpecUtil.fromJSONObject(preprocessExpandResourceReferences(jsonSpec));
    // Convert colors if in high-contrast mode.
    ContrastConverter convert = visContext.getContrastConverter();
    if (convert != null) convert.convert(spec);
    return spec;
  }
  
  /**
   * Applies newSpec to the Vis and returns the updated VisState.
   * @param newSpec the new specification
   * @return the new VisState with the updated specification applied
   */
  @Override
  public VisState setSpecification(JSONObject newSpec) {
    origSpec = newSpec;
    // Apply migration and validation before converting to VisJSONSpec object
    JSONObject migratedSpec = migrateAndValidateSpec(newSpec);
    return setTypedSpecification(jsonToSpec(migratedSpec));
  }

  /**
   * Return the original (un-migrated) JSONObject spec last passed to setSpecification.
   * Will be the source from which migration and validation is applied to the current spec.
   */
  public JSONObject getOrigSpecification() {
    return origSpec;
  }

  /**
   * Updates just the data sections of the current VisJSONSpec within the Vis and returns the updated VisState.
   * @param newData the new data to change to
   * @return the new VisState with the updated data
   */
  @Override
  public VisState updateSpecificationData(JSONArray newData) {
    updateSpecificationDataInternal(newData);  // throws EngineException
    return new VisState(this);
  }

  /**
   * Returns the JSON form of the VisJSONSpec this engine currently holds.
   *
   * @return the current specification as JSON, or null if none is set
   *
   * @see Vis#getCurrentSpec()
   */
  @Override
  public JSONObject getSpecification() {

    if (currentSpec == null) return null;

    return currentSpec.toJSON();
  }
  
  /**
   * Sets the integrator's number formatter.
   * @param numberFormatter the number formatter to use for the Vis.
   */
  @Override
  public void setNumberFormatter(NumberFormatter numberFormatter){
	getVisContext().formatContext.integratorNumberFormatter = numberFormatter;
  }

  /**
   * Return the integrator's number formatter.
   */
  @Override
  public NumberFormatter getNumberFormatter(){
    return getVisContext().formatContext.integratorNumberFormatter;
  }

  /**
   * Sets the integrator's localized number formatter.
   * @param localizedNumberFormatter the number formatter to use for the Vis.
   */
  @Override
  public void setLocalizedNumberFormatter(LocalizedNumberFormatter localizedNumberFormatter){
    getVisContext().formatContext.integratorLocalizedNumberFormatter = localizedNumberFormatter;
  }

  /**
   * Return the integrator's localized number formatter.
   */
  @Override
  public LocalizedNumberFormatter getLocalizedNumberFormatter(){
    return getVisContext().formatContext.integratorLocalizedNumberFormatter;
  }

  /**
   * Sets the integrator's date formatter.
   * @param dateFormatter the date formatter to use for the Vis.
   */
  @Override
  public void setDateFormatter(DateFormatter dateFormatter){
    getVisContext().formatContext.integratorDateFormatter = dateFormatter;
  }

  /**
   * Return the integrator's date formatter.
   */
  @Override
  public DateFormatter getDateFormatter(){
    return getVisContext().formatContext.integratorDateFormatter;
  }

  /**
   * Sets the integrator's localized date formatter.
   * @param localizedDateFormatter the date formatter to use for the Vis.
   */
  @Override
  public void setLocalizedDateFormatter(LocalizedDateFormatter localizedDateFormatter){
    getVisContext().formatContext.integratorLocalizedDateFormatter = localizedDateFormatter;
  }

  /**
   * Return the integrator's localized date formatter.
   */
  @Override
  public LocalizedDateFormatter getLocalizedDateFormatter(){
    return getVisContext().formatContext.integratorLocalizedDateFormatter;
  }

  /**
   * Sets the integrator's String formatter.
   * @param stringFormatter the String formatter to use for the Vis.
   */
  @Override
  public void setStringFormatter(StringFormatter stringFormatter){
	getVisContext().formatContext.integratorStringFormatter = stringFormatter;
  }

  /**
   * Return the integrator's String formatter.
   */
  @Override
  public StringFormatter getStringFormatter(){
    return getVisContext().formatContext.integratorStringFormatter;
  }
  
  /**
   * Sets a new Logger to receive messages generated by the RAVE Vis instance.
   * @param logger the logger to be added in support of the Vis instance.
   */
  @Override
  public void setLogger(Logger logger){
	  // Only the engine's own logger class is accepted, because the context stores it as
	  // LoggerImpl.
	  if (! (logger instanceof LoggerImpl)) {
	      String msg = "The Logger passed to setLogger is not the RAVE logger implementation (do not implement" +
	      		" the Logger interface)";
	      throw new EngineException(msg, ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
	  }
    visContext.setLogger( (LoggerImpl) logger);
  }

  /**
   * Retrieves the Logger for processing messages from the RAVE Vis instance.
   * @see VisContext#getLogger()
   */
  @Override
  public LoggerImpl getLogger(){
    return getVisContext().getLogger();
  }
  
  /**
   * Retrieves rows whose values include the passed-in values
   * @param fldID String array of all fields ID's
   * @param fldVal double array of values specified by all fields IDs. Order must match the
   *        one in fldID.
   * @param allowMixed if false, return null when more than one field has matching rows.
   *   If true, just return matching rows.
   * @return int[] An array of the indices of all rows that match the passed in values;
   *         Null if the arguments are invalid.
   */
  @Override
  public int[] getMatchingRows(String[] fldID, double[] fldVal, boolean allowMixed){
    // Field IDs and values are paired by position, so the arrays must be the same length. Anything
    // else returns null.
    if (fldVal == null || fldID == null || (fldVal.length != fldID.length)) return null;
    
    // An empty field list matches every row of the first data set. Example: with 3 rows the result
    // is [0, 1, 2]. With no data sets the result is null.
    if (fldID.length == 0) {
      if (data.length == 0) return null;
      int[] result = new int[data[0].rows.length];
      for (int i = 0; i < result.length; i++) {
        result[i] = i;
      }
      return result;
    }

    Field[] fields = new Field[fldID.length];
    for (int j = 0; j < fields.length; j++) {
      Field field = (Field) getByID(fldID[j]);
      if (field == null ) return null;  // field does not exist
      fields[j] = field;
      // fields must be in the same data 
      if (j > 0 && fields[j].data != fields[0].data) return null; 
      
    }

    // Collect, for each field, the indices of rows containing the field's value
    
    IntPrimitiveArrayList matchingRows = new IntPrimitiveArrayList();
    for (int fldIdx = 0; fldIdx < fields.length; fldIdx++){
      Field field = fields[fldIdx];
      IntPrimitiveArrayList rowsFromFld = findRowsFromFieldWithValue(field.data.rows, field.getIndex(), fldVal[fldIdx]);
      // Without allowMixed, the result is null as soon as a second field also has matches. With
      // allowMixed, the indices are appended per field and may repeat.
      if (matchingRows.size() > 0 && rowsFromFld.size() > 0 && !allowMixed) return null;
      for (int j = 0; j < rowsFromFld.size(); j++) matchingRows.add(rowsFromFld.get(j));
    }

    // Convert result from IntPrimitiveArrayList to int[]
    
    int[] result = new int[matchingRows.size()];
    for (int i = 0; i < result.length; i++) result[i] = matchingRows.get(i);
    
    return result;
  }
  
  /**
   * Return the index in the data array of the data set containing the listed fields.
   * @param fldID String array of field ID's.
   * @return the index of the data set of the first field found, or null if no field ID matches
   */
  @Override
  public Integer getMatchingData(String[] fldID){
    if (fldID == null) return null;
    
    for (String id: fldID) {
      Field field = (Field)getByID(id);
      if (field != null) {
        return getDataIndex(field.data.id);
      }
    }
    return null;
  }
  
  /** 
   * return the index of the data set with this id
   * @param dataID  the id of the data set
   * @return  the index or null if the id was not matched
   */
  @Override
  public Integer getDataIndex(String dataID) {
    if (dataID == null) return null;
    
    for (int i = 0; i < data.length ; i++){
      if (dataID.equals(data[i].id)) {
        return i;
      }
    }
    return null;
  }

  /**
   * Retrieve the data set with the specified id
   * @param dataID  the Data set's ID
   * @return the data set or null if the dataID was not matched
   */
  @Override
  public Data getDataByID(String dataID) {
    if (dataID == null) return null;
    
    for (int i = 0; i < data.length ; i++){
      if (dataID.equals(data[i].id)) {
        return data[i];
      }
    }
    return null;
  }

  /**
   * Retrieves the indices of all rows that include the passed-in value for a field index
   * @param data the rows to search
   * @param fieldIndex the field Index specifying the column to find the value in
   * @param searchValue the value to match
   * @return IntPrimitiveArrayList the indices of rows that match the searchValue
   */
  private static IntPrimitiveArrayList findRowsFromFieldWithValue(Row[] data, int fieldIndex, double searchValue) {
    IntPrimitiveArrayList indices = new IntPrimitiveArrayList();

    for (int i = 0; i < data.length; i++) {
      Number num = data[i].data[fieldIndex];
      // Null and NaN cells never match, even when the search value is NaN, because NaN == NaN is
      // false.
      if (num != null && (!Double.isNaN(num.doubleValue())) && num.doubleValue() == searchValue) {
        indices.add(i);
      }
    }
    return indices;
  }

  /**
   * Set the default localization information for the Vis.
   * Values missing (null) in the spec's localization will use the defaults set in this call.
   */
  @Override
  public void setDefaultLocalization(LocalizationSpec info) {
    defaultLocalizationSpec = info;
    getVisContext().setLocalization(getLocalizationSpec());
  }
  
  /**
   * Return the joined information from the set default localization information
   * and from the spec localization information.
   * @return the localization spec.  May be null if no localization is defined anywhere
   */
  LocalizationSpec getLocalizationSpec() {
    // Missing entries in the spec localization are filled from the defaults on the spec object
    // itself. The merge is therefore lasting, and later default changes do not replace values
    // filled this way.
    if (getCurrentSpec() == null || getCurrentSpec().localization == null) return defaultLocalizationSpec;
    
    LocalizationSpec spec = getCurrentSpec().localization;
    if (defaultLocalizationSpec != null) {
      if (spec.baseTextDirection == null) spec.baseTextDirection = defaultLocalizationSpec.baseTextDirection;
      if (spec.nationalShaping == null) spec.nationalShaping = defaultLocalizationSpec.nationalShaping;
      if (spec.contextualShaping == null) spec.contextualShaping = defaultLocalizationSpec.contextualShaping;     
      if (spec.mirror == null) spec.mirror = defaultLocalizationSpec.mirror;
      if (spec.locale == null) spec.locale = defaultLocalizationSpec.locale;
    
    }
    return spec;
  }

  /**
   * Set specification validation on or off
   */
   @Override
  public final void setSpecificationValidation(boolean flag) {
      specValidationEnabled = flag;
    }

  /**
   * Get boolean value indicating whether specification validation/checking is on or off
   *
   * @return flag indicating spec validation
   */
  @Override
  public final boolean getSpecificationValidation() {
    return specValidationEnabled;
  }

  /**
   * Set the specification default version
   */
  @Override
  public final void setSpecificationDefaultVersion(Version version) {
    specDefaultVersion = version;
  }

  /**
   * Get the specification default version
   *
   * @return version The specification default version
   */
  @Override
  public final Version getSpecificationDefaultVersion() {
    return specDefaultVersion;
  }

  @Override
  public final Data[] getData() {
    return data;
  }
  
  @Override
  public final void setData(Data[] d) {
    this.data = d;
  }

  public final Grammar[] getGrammar() {
    return grammar;
  }

  public final void setGrammar(Grammar[] g) {
    grammar = g;
  }

  @Override
  public final VisJSONSpec getCurrentSpec() {
    return currentSpec;
  }

  @Override
  public final void setCurrentSpec(VisJSONSpec spec) {
    this.currentSpec = spec;
  }

  @Override
  public final VisContext getVisContext() {
    return visContext;
  }

  /**
   * Set whether to mirror the entire graphic.
   */
  @Override
  public final void setMirror(boolean mirror) {
    // setMirror replaces the whole default localization with one that holds only the mirror flag.
    // Earlier default direction, shaping and locale are dropped.
    LocalizationSpec spec = new LocalizationSpec();
    spec.mirror = mirror ? Boolean.TRUE : Boolean.FALSE;
    setDefaultLocalization(spec);
  }

  /**
  * Return whether the graphic is mirrored or not.
  */
  @Override
  public final boolean getMirror() {
    LocalizationSpec spec = getLocalizationSpec();
    if (spec == null) return false; 
    Boolean b = spec.mirror;
    // A null mirror flag counts as not mirrored.
    if (b != null && b.booleanValue()) return true;
    return false;
  }
  
  /**
   * Creates a SceneNode representing the background of the Vis.
   */
  private SceneNode makeBack(Dim size) {
    Shape rect = ItemBuilder.makeRectangle(0, 0, size.getWidth(), size.getHeight(), BACK_STYLE);
    // The background has no fill and carries the ID "Back".
    rect.setFill(null);
    rect.setID("Back");
    return rect.createSceneNode();
  }
  
  /**
   * Finds the dimensions of the Vis based on the size spec and the preferred size of the main frame.
   * If the resulting size is different from the previous size, reapply bounds to the transforms.
   *
   * @param size the Dim to default to in the absence of a size spec
   * @return the Dim resulting from the spec size
   */
  private Dim findVisSize(Dim size) {
	  // When the spec has a size, each dimension is resolved in this order: spec value, caller
	  // size, then the frame's preferred size. Height is measured at the width already chosen.
	  Double width = null;
	  Double height = null;
	  if(currentSpec.size != null) {
		  width = UnitConverter.convertLength(currentSpec.size.width, null, null);
		  if(width == null) {
			  if(size != null) {
				  width = size.getWidth();
			  } else {
				  // toDim falls back to DEFAULT_SIZE for unspecified preferred dimensions.
				  Dim auto = mainFrame.getSizeInfo(null, null).getPreferred().toDim(DEFAULT_SIZE, DEFAULT_SIZE);
              width = auto.getWidth();
              if (width == null) {
                // This runs only when the preferred width is null. It goes through UnitConverter
                // using that same null width, and nothing else is given as a default.
                width = UnitConverter.convertLength(null, auto.getWidth(), auto.getWidth());
              }
			  }
		  }
		  height = UnitConverter.convertLength(currentSpec.size.height, null, null);
		  if(height == null) {
			  if(size != null) {
				  height = size.getHeight();
			  } else {
				  Dim auto = mainFrame.getSizeInfo(width, null).getPreferred().toDim(DEFAULT_SIZE, DEFAULT_SIZE);
              height = auto.getHeight();
              if (height == null) {
                height = UnitConverter.convertLength(null, auto.getHeight(), auto.getHeight());
              }
			  }
		  }
	  } else if (size != null) {
		  width = size.getWidth();
		  height = size.getHeight();
	  } else {
		  // With no spec size and no caller size, the preferred width is computed first and then
		  // used to get the preferred height.
		  width = mainFrame.getSizeInfo(null, null).getPreferred().toDim(DEFAULT_SIZE, DEFAULT_SIZE).getWidth();
		  height = mainFrame.getSizeInfo(width, null).getPreferred().toDim(DEFAULT_SIZE, DEFAULT_SIZE).getHeight();
	  }
	  Dim newSize = new Dim(width, height);
	  // Projection bounds are updated only when the size really changes, compared within
	  // MathUtil's delta. getSize gives 500x400 before the first layout.
	  if(!MathUtil.deltaEquals(getSize().getWidth(), width) || !MathUtil.deltaEquals(getSize().getHeight(), height)) {
		  changeTransformBounds(newSize);
	  }
	  return newSize;
  }

  private void changeTransformBounds(Dim newSize) {
    if (grammar != null) {
      for (Grammar g : grammar) {
        CoordinateTransform[] transf = g.coordinates.getTransforms();
        if (transf != null) {
          for (CoordinateTransform trans : transf) {
            // Only projection transforms track the Vis size. Other transforms are left unchanged.
            if (trans.isProjection()) {
              trans.updateBounds(newSize);
            }
          }
        }
      }
    }
  }

  public JSONObject migrateAndValidateSpec(JSONObject jsonSpec) {
    // Work with a copy to avoid changing the caller's object
    JSONObject newSpec = (JSONObject) BasicFactory.deepClone(jsonSpec);
    boolean revalidate = false;
    Version version = ensureSpecVersion(newSpec);
    revalidate = validateSpec(newSpec);
    // Migrate spec if necessary
    if (version != null && !CURRENT_VERSION.equals(version)) {
      if (getLogger().hasListeners()) getLogger().info(LogComponent.CommonGrammar, "Migrating Specification");
      try {
        // Validation runs again if migration changed the spec, or if the first pass asked for it
        // with TOO_OLD_CODE. Because of the first validateSpec call above, an unmigratable spec is
        // still validated once.
        if (SpecMigration.getInstance().migrate(newSpec) || revalidate) {
          validateSpec(newSpec);
        }
      } catch (IOException e) {
        // don't crash. it could still work.
        if (getLogger().hasListeners())
          getLogger().info(
              LogComponent.CommonGrammar,
              "There was a problem migrating the specification: " + e);
      }
    }
    return newSpec;
  }

  private Version ensureSpecVersion(JSONObject specJSON) {
    Version version = parseSpecVersion(specJSON);
    // If no version in spec, set ours
    if (version == null && specDefaultVersion != null) {
      BasicFactory.put(specJSON, VERSION, specDefaultVersion.toString());
      version = specDefaultVersion;
    }
    return version;
  }

  private static Version parseSpecVersion(JSONObject specJSON) {
    Version version = null;
    if (BasicFactory.containsKey(specJSON, VERSION)) {
      version = Version.parseVersion((String) BasicFactory.getItem(specJSON, VERSION));
    }
    return version;
  }

  private boolean validateSpec (JSONObject specJSON) {
    boolean revalidate = false;
    if (specValidationEnabled) {
      // The default version is inserted again here, so this pass, and the one after migration,
      // both validate a spec that carries a version whenever a default exists.
      ensureSpecVersion(specJSON);
      Diagnostic diagnostic = SpecValidator.validate(specJSON);
      if (getLogger().hasListeners()) {
        for (Diagnostic diag : Diagnostic.flatten(diagnostic)) {
          if (diag.getMessage() != null) {
            if (diag.getSeverity() == Diagnostic.WARNING) {
              getLogger().warning(
                  LogComponent.CommonGrammar,
                  diag.getSource() + ": " + diag.getMessage());
            } else if (diag.getSeverity() == Diagnostic.ERROR) {
              getLogger().error(
                  LogComponent.CommonGrammar,
                  diag.getSource() + ": " + diag.getMessage());
            }
          }
        }
      }
      // Only the top-level severity decides the outcome. A warning is fixed in place and the run
      // continues, while an error aborts with a SpecException.
      if (diagnostic.getSeverity() == Diagnostic.WARNING) {
        // Fix some warnings (remove elements with bad data and enum values)
        SchemaValidator.fixWarnings(diagnostic);
        // TOO_OLD_CODE asks for another validation pass
        revalidate = (diagnostic.getCode() == SpecValidator.TOO_OLD_CODE);
      }
      else if (diagnostic.getSeverity() == Diagnostic.ERROR) {
        throw new SpecException(diagnostic.toString(), ErrorCode.SPEC_INVALID_VALUE, diagnostic.getSource());
      }
    }
    return revalidate;
  }
  
  @Override
  public Diagnostic validateSpecification(JSONObject specJSON) {
    // This validation does not change or throw on the given spec, unlike the validation in
    // setSpecification.
    return SpecValidator.validateWith(specJSON, specDefaultVersion);
  }
  
  /**
   * Applies the typed specification and returns the resulting VisState.
   *
   * @param newSpec the VisJSONSpec to apply
   * @return the new VisState with the updated specification applied
   */
  @Override
  public VisState setTypedSpecification(VisJSONSpec newSpec) {
    setTypedSpecificationInternal(newSpec);
    return new VisState(this);
  }

  /**
   * Specify zooming and panning information for the initial state.
   * <p>
   * <b>Zooming:</b>
   * <code>viewport[i][0]</code> and <code>viewport[i][1]</code> are the beginning and ending of the
   * range as if the ranges were a range of 0 on the left to a range of 1 on the right.
   * Entries closer than 0.05 are widened to 0.05.
   * <p>
   * <b>Panning:</b>
   * <code>newInitializePanFlag</code> is returned by getPanFlag and selects the construction flags
   * used by makeSceneTree.
   * @param viewport array of two double values per entry
   * @param newInitializePanFlag the pan flag
   */
  public void setStartingViewport(double[][] viewport, boolean newInitializePanFlag) {

    startingViewport = viewport;
    checkViewportArray ("Vis#setStartingViewport", startingViewport);
    initializePanFlag = newInitializePanFlag;
  }
  
  public static void checkViewportArray (String methodName, double[][] viewport) {

    if (viewport == null) {
      throw new EngineException("Illegal viewport in " + methodName + ": null array",
          ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
    }
    for (int i = 0; i < viewport.length; i++) {
      if (viewport[i] == null)
        throw new EngineException("Illegal viewport in " + methodName + ": null array entry " + i,
            ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
      if (viewport[i].length != 2)
        throw new EngineException("Illegal viewport in " + methodName + ": array entry " + i + " does not have two values",
            ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);

      // Enforce a minimum width of 0.05 between the two viewport values so that
      // scales and axes are not inverted or collapsed.

      if (viewport[i][0] == viewport[i][1])
        throw new EngineException("Illegal viewport argument in " + methodName + ": array entry " + i + " has two equal values", 
            ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
      // Gaps under 0.05 are widened in place, so the caller's array changes. The bound that would
      // pass 1 is the one moved back. Example: [0.98, 0.99] becomes [0.94, 0.99], and [0.2, 0.21]
      // becomes [0.2, 0.25].
      if (Math.abs(viewport[i][1] - viewport[i][0]) < 0.05) {
        if (viewport[i][1] > viewport[i][0]) {
          if (viewport[i][0] + 0.05 > 1)
            viewport[i][0] = viewport[i][1] - 0.05;
          else
            viewport[i][1] = viewport[i][0] + 0.05;
        } else {
          // Reversed entries are widened the same way with the roles swapped. Example: [0.99,
          // 0.98] becomes [0.99, 0.94], and [0.21, 0.2] becomes [0.25, 0.2].
          if (viewport[i][1] + 0.05 > 1)
            viewport[i][1] = viewport[i][0] - 0.05;
          else
            viewport[i][0] = viewport[i][1] + 0.05;
        }
      }
    }
  }

  public void resetStartingViewport () {
    startingViewport = null;
    initializePanFlag = false;
  }

  public double[][] getStartingViewport() { return startingViewport; }

  public boolean getPanFlag() { return initializePanFlag; }

  /**
   * Applies the viewports and recreates the scene tree.
   *
   * @param viewports array of Viewport objects to apply, one for each grammar in order
   * @param keepCurrentScale adds construction flag 4
   * @param newInitializePanFlag adds construction flag 8
   * @return the updated VisState
   */
  public VisState updateViewports (Viewport[] viewports,
      boolean keepCurrentScale,
      boolean newInitializePanFlag) {
    applyViewport (viewports);
    // Flag 2 is always set here. Flags 4 and 8 are added depending on the two booleans.
    int constructionFlags = 2;
    if (keepCurrentScale) constructionFlags |= 4;
    if (newInitializePanFlag) constructionFlags |= 8;
    return recreateSceneTree (null, null, constructionFlags);
  }
  
  /** Set scale viewports according to the values in the viewport array parameter.
   *  If the array is null, the scales' out ranges are reset.
   */
  public void applyViewport (Viewport[] viewports) {
    // Iterate over the grammars and update/reset their scales
    for (int i = 0; i < grammar.length; i++) {
      // A non-null array must have at least as many entries as grammars, because it is indexed by
      // grammar position.
      if (viewports != null)
        grammar[i].setScaleViewport(viewports[i].getViewport());
      else
        grammar[i].resetScaleOutRanges();
    }
  }

  /**
   * Sets the specification within the Vis: sets up frames and size, validates the data rows,
   * and either creates the data and completes the spec, or queues asynchronous actions
   * when data providers are present.
   */
  public void setTypedSpecificationInternal(VisJSONSpec newSpec){
    if (getLogger().hasListeners())
      getLogger().info(LogComponent.CommonGrammar, "Setting Specification");

    // customConfig is reset on every new spec, as its field comment requires.
    customConfig = null;
	  currentSpec = newSpec;
	  // IDs are unique only per spec. Clearing first lets put() take IDs from the new spec without
	  // duplicate errors.
	  items.clear();
	  // Localization is set after currentSpec is assigned, because getLocalizationSpec merges from
	  // the current spec.
	  visContext.setLocalization(getLocalizationSpec());
    // The version is set only on the typed spec. origSpec is not changed.
    if (currentSpec.version == null) {
      // If version was not set, set it to the current version
      currentSpec.version = "7.2";
    }
	  setupFrames();

	  // Interruption checks between steps leave the Vis partly set up. Frames can be new while
	  // data and grammars are still the old ones.
	  if(getThreadHelper().isInterrupted())return;

    // The size is computed only if no earlier layout set it. DEFAULT_SIZE stands in for the caller
    // size when the spec has no size.
    if (this.size == null) { // in case not set on the VisState
      this.size = findVisSize(DEFAULT_SIZE);
    }

    if(getThreadHelper().isInterrupted()) return;

    // Data, the async action and the failure flag are reset before makeData, so one spec's state
    // never carries into the next.
    data = null;
    dataAction = null;
    dataProviderFailed = false;

    DataSpec[] dataSpecs = currentSpec.data;
    // Validate the values in the CategoricalField values
    // This method checks that the field specifies categorical labels and
    // validated that the row data value is within the range of available labels.
    if (getSpecificationValidation())
      validateValuesInRows(dataSpecs);

    // With a provider and a specAction, data creation and spec completion are queued in that
    // order, and this method returns before either runs. Without a specAction, provider data goes
    // through makeData synchronously.
    if (hasAsynchronousData() && specAction != null) {
      dataAction = new AsynchDataAction(this);
      specAction.addAction (dataAction);
      AsynchCompleteSpecAction completeAction = new AsynchCompleteSpecAction(this);
      specAction.addAction(completeAction);
    } else {
      // completeSetSpec runs only when every Data was built. Otherwise the spec stays without
      // grammars or titles.
      if (makeData()) {
        completeSetSpec();
      }
    }
  }
  
  /**
   * Complete the spec after the data has been created.
   * Return true if the spec was completed and initial viewports set.
   * Return false if interrupted, or if a SpecException occurred while asynchronous data is in use
   * (the error is logged).
   */
  boolean completeSetSpec() {
    try {
      makeTitles();
  
      makeGrammars();

      if(getThreadHelper().isInterrupted()) return false;

      // makeLegends
      if (currentSpec.legends != null)
        makeLegends();  
      else if (legendVis != null) {
        // no legend.  Pass an empty spec to legendVis, so it will disappear.
        JSONObject emptySpec = BasicFactory.createJSONObject();
        // Giving the empty spec a version keeps its migration from using the legend Vis default.
        BasicFactory.put(emptySpec, "version", "7.2");
        legendVis.setSpecification(emptySpec);
      }

      //apply viewports
      if ((startingViewport != null) && (currentSpec.grammar.length > 0)) {
        Viewport[] array = new Viewport[currentSpec.grammar.length];
        for (int i = 0; i < currentSpec.grammar.length; i++) {
          array[i] = new Viewport(currentSpec.grammar[i]);
          array[i].setViewport(startingViewport);
        }
        
        applyViewport(array);
      }

      return true;
    } catch (SpecException e) {
      // throw or log exceptions
      if (dataAction == null) {
        throw e;
      }
      else {
        if (getLogger().hasListeners())
          getLogger().error(LogComponent.CommonGrammar, "There was a problem completing the specification: " + e.getMessage());
        return false;
      }
    }     
  }

  private boolean hasAsynchronousData() {
    if (currentSpec.data != null) 
      for (int i = 0; i < currentSpec.data.length; i++) {
        if (currentSpec.data[i].provider != null) 
          return true;
      }
    return false;
  }

  public void updateSpecificationDataInternal(JSONArray newData){
    // Replace the rows data in the DataSpecs
    refreshDataRows(newData);

    // Area-under-curve data and faceting depend on the rows, so they are rebuilt after the refresh
    // and before validation.
    for (Grammar g : grammar) {
      g.modifyDataWithAreaUnderCurve();
      g.faceting.specificationDataUpdated();
    }

    // Revalidate the values in the CategoricalField values
    // This method checks that the field specifies categorical labels and
    // validated that the row data value is within the range of available labels.
    validateValuesInRows (currentSpec.data);
  }
  
  /**
   * Helper method that re-reads the rows data from within the provided JSONArray
   *
   * @param data a JSONArray with one object per data set, each containing a "rows" array
   */
  private void refreshDataRows(JSONArray data) {
    // An update needs data from an earlier spec. Rows are replaced, while the fields and grammars
    // stay.
    if (this.data == null)
      throw new EngineException ("Update specification data requires a prior specification set.", 
          ErrorCode.ENGINE_UPDATE_DATA_REQUIRES_PRIOR_SPECIFICATION, null);
      
    for ( int i = 0; i < this.data.length; i++) {
      // Data sets are matched by position. newData must have an entry for each current data set,
      // each with a "rows" array.
      JSONObject tableData = (JSONObject) BasicFactory.getArrayItem(data, i);
      DataSpec dataSpec = currentSpec.data[i];
      // Read flattened rows data
      dataSpec.rows = MappedJSONObject.toDoubleArray((JSONArray) BasicFactory.getItem(tableData, "rows"));
      // Refreshing rows data in this.data
      this.data[i].refreshRows(dataSpec);
    }
  }

  private void makeTitles() {
    if (currentSpec.titles == null) return;
    
    int titleIndex = 0;
    for (TitleSpec t : currentSpec.titles) {
		VisTitleFrame titleFrame = new VisTitleFrame(this, t, titleIndex++);
		// Titles of type "footnote" go to the footnote area. All other types go to the title area.
		if ("footnote".equals(t.type)) {
			mainFrame.addFootnote(titleFrame);
		}
		else {
			mainFrame.addTitle(titleFrame);
		}
    }
  }
  
  private void setupFrames(){
    //Set up the initial frame structure
	  mainFrame = new DefaultVisContentFrame();
    // The frame is rebuilt for each spec, so titles, grammars and legends from the previous spec
    // are dropped.
    mainFrame.setStyle(currentSpec.style);
  }

  private void makeGrammars() {
	  // A spec without grammars gets an empty array, so later loops over grammar are safe.
	  grammar = new Grammar[currentSpec.grammar != null ? currentSpec.grammar.length : 0];
    for (int g = 0; g < grammar.length; g++) {
	  BoundsSpec b = currentSpec.grammar[g].bounds;
      StyleSpec s = currentSpec.grammar[g].style;
      grammar[g] = new Grammar(b, s, this, currentSpec.grammar[g], g);

      // put this grammar in the right place in the hierarchy
      // based on whether it has a facet target
      Grammar parent = grammar[g].getFacetTarget();
      if (parent != null) {
        parent.addFacetedGrammar(grammar[g]);		  
      } else {
    	  mainFrame.addGrammar(grammar[g]);
      }
    }
    // process data values that depend on context of grammar.
    for (Grammar g : grammar) {
      g.modifyDataWithAreaUnderCurve();
    }
  }
  
  /**
   * Creates the Data array from the current spec, attaching a listener for each data provider.
   * Returns false if the data provider had failed or data creation failed.
   */
  private boolean makeData() {
    if (dataProviderFailed)
      return false;
    // data is reset to null in setTypedSpecificationInternal, so this allocates one slot per
    // DataSpec, and zero when there is none. If makeDataCallback finds data already set, it keeps
    // the existing array.
    if (data == null)
      data = (currentSpec.data == null) ? new Data[0] : new Data[currentSpec.data.length];
    try {
      for (int i = 0; i < data.length; i++) {
        DataProviderListenerImpl listener = null;
        if (currentSpec.data[i].provider != null) {
          listener = new DataProviderListenerImpl(dataAction);
          // The listener is stored on the DataSpec before Data is built. This lets
          // makeDataCallback fetch it back through getCachedObject.
          currentSpec.data[i].setCachedObject(listener);
        }
        data[i] = new Data(currentSpec.data[i].id, this, currentSpec.data[i], i);
        if (listener != null) 
          listener.checkFailure();
      }
      return true;
    } catch (Exception e) {
      // dataProviderFailed makes the error report happen once. It also makes later makeData and
      // makeDataCallback calls return false at once.
      if (! dataProviderFailed) {
        // first time through. make sure we only report it once.
        dataProviderFailed = true;
        if (getLogger().hasListeners())
          getLogger().error(LogComponent.CommonGrammar, "There was a problem creating the data: " + e.getMessage());
        // prevent continued attempts to create or handle the data provider.
        for (int i = 0; i < currentSpec.data.length; i++)
          if (currentSpec.data[i].provider != null) {
            currentSpec.data[i].fields = null;
            currentSpec.data[i].rows = null;
          }
      }
    }
    return false;
  }
  
  /**
   * Get the response from the data provider and complete the data's creation.
   * Do nothing if the dataProvider had failed.
   * Return true when all data sets are complete.
   */
  boolean makeDataCallback() {
    if (dataProviderFailed)
      return false;
    // The callback can run before makeData. dataProviderFailed is checked again after the call
    // because makeData sets it on failure.
    if (data == null) {
      if (! makeData())
        return false;
      if (dataProviderFailed)
        return false;
    }
    try {
      // Set when any data set is still incomplete
      boolean waitingForDataProvider = false; 
      for (int i = 0; i < data.length; i++) {
        if (currentSpec.data[i].provider != null) {
          DataProviderListenerImpl listener = (DataProviderListenerImpl)
              currentSpec.data[i].getCachedObject();
          listener.checkFailure();
          // The second phase of creation runs only once the provider is ready, and only for data
          // sets not yet complete. This keeps repeated callbacks from redoing the work.
          if (listener.isReady() && (! data[i].isComplete())) {
          data[i].continueDataCreation(); // second phase of Data instantiation
          }
        }
        // Data sets without a provider are also checked, so true means that every data set is
        // complete.
        if (! data[i].isComplete()) waitingForDataProvider = true; 
      }
      return ! (waitingForDataProvider);
    } catch (Exception e) {
      if (! dataProviderFailed) {
        // first time through. make sure we only report it once.
        dataProviderFailed = true;
        if (getLogger().hasListeners())
          getLogger().error(LogComponent.CommonGrammar, "There was a problem creating the data: " + e.getMessage());
        // prevent continued attempts to create or handle the data provider.
        for (int i = 0; i < currentSpec.data.length; i++)
          if (currentSpec.data[i].provider != null) {
            currentSpec.data[i].fields = null;
            currentSpec.data[i].rows = null;
          }
      }
    }
    return false;
  }
  
  boolean getDataProviderFailed() {
    return dataProviderFailed;
  }

  /**
   * Calls {@link Vis#validateDataRowsValues(DataSpec)} for each data items
   * @param dataSpecs
   */
  private static void validateValuesInRows(DataSpec[] dataSpecs) {
    if (dataSpecs == null) {
      return;
    }
      
    for (int i = 0; i < dataSpecs.length; i++) {
      DataSpec currentSpec = dataSpecs[i];
      validateDataRowsValues(currentSpec);
    }
  }

  private static void validateDataRowsValues(DataSpec dataSpec) {
    if (dataSpec == null || dataSpec.fields == null || dataSpec.rows == null) {
      return;
    }
    int numFields = dataSpec.fields.length;
    double[][] rows = dataSpec.rows;
    if (rows == null || rows.length <= 0) {
      return;
    }
    
    for (int i = 0; i < rows.length; i++) {
      double[] row = rows[i];
      checkRowLength(numFields, row);
      checkCategoricalValueIsValid (dataSpec, i, row);
    }
  }
  
  /**
   * Throw exception if the row length is invalid
   */
  private static void checkRowLength(int numFields, double[] row) {
    // Each row must hold exactly one value per field. Any other length fails the whole spec.
    if(numFields != row.length) {
      throw new SpecException("Invalid number of values specified in row.", 
          ErrorCode.SPEC_INVALID_NUMBER_OF_VALUES_IN_ROW, null);
    }
  }
  
  // Throw exception if a categorical value is not an integer or not a valid category index
  // Put the row value back into the row
  private static void checkCategoricalValueIsValid(DataSpec dataSpec, int rowIndex, double[] row) {
    for (int fieldIndex =0; fieldIndex<row.length; fieldIndex++) {
      double value = row[fieldIndex];
      String[] labels = dataSpec.fields[fieldIndex].categories;
      // Only fields with category labels are checked. NaN is accepted as a missing categorical
      // value.
      if(labels != null && !Double.isNaN(value)) {
        // A categorical value must be an integer index into the labels. Example: with 3 labels, 0
        // to 2 pass, while 3 or -1 fail and so does 1.5.
        if(!BasicFactory.isInteger(value)) {
          throw new SpecException("Invalid categorical data value \""+value+ "\" in row "+ 
              (rowIndex+1) + ", field " + (fieldIndex+1) +" .", 
              ErrorCode.SPEC_INVALID_DECIMAL_VALUE_FOR_CATEGORICAL_FIELD, null);
        } else if (BasicFactory.isNumber(value) && !isValidValue(value, labels)) {
          throw new SpecException("Invalid categorical data value \""+value+ "\" in row "+ 
              (rowIndex+1) + ", field " + (fieldIndex+1) +" .", 
              ErrorCode.SPEC_INVALID_VALUE_FOR_CATEGORICAL_FIELD, null);
        }
        // Put value back in the row array
        row[fieldIndex] = value;
      }
    }
  }
  
  private static boolean isValidValue(double value, String[] labels) {
    // The value is known to be an integer, so rounding only turns it into an int index.
    int index = (int)Math.round(value);
    return (index >=0 && index <labels.length);
  }
  
  @Override
  public Dim getExtent(){
    return mainFrame.getExtent();
  }

  private void makeLegends() {
    if (currentSpec.legends == null) return;

    // For a zero-length legends array a default LegendSpec is built here, but it is not used below.
    if (currentSpec.legends.length == 0) {
      // For a zero-length array this default spec is never used. The loop below then makes no
      // legends.
      LegendSpec[] legends = { new LegendSpec() };
    }

    LegendMaker legendMaker = new LegendMaker();

    for (LegendSpec specLegend : currentSpec.legends) {
      // Each spec legend is passed along with the full legends array, so the maker can look at all
      // legends together.
      for (ContentFrame legendFrame : legendMaker.makeLegendFrames (this, currentSpec.legends, specLegend)) {
        // If the location is positional bounds, add as a floating legend.
        // Else add at the legend position.
        Object loc = specLegend.location;
        Bounds specifiedBounds = null;
        if ((loc != null) && (loc instanceof BoundsSpec))
          specifiedBounds = new Bounds((BoundsSpec) loc, getLogger());
        // Only positional bounds make a floating legend. Other bounds, or none, fall back to a
        // docked position.
        if ((specifiedBounds != null) && specifiedBounds.isDefinedPositionalBounds()) {
          legendFrame.setSpecifiedBounds(specifiedBounds);
          mainFrame.addFloatingLegend(legendFrame);
        } else
          mainFrame.addLegend(legendFrame, getLegendPosition(specLegend));
      }
    }
  }

  // Read the legend location specified and convert to enum
  public LegendPosition getLegendPosition(LegendSpec specLegend) {
    // A string location is taken as a LegendPosition constant name. valueOf throws on an unknown
    // name.
    if (BasicFactory.isString(specLegend.location))
      return LegendPosition.valueOf((String) specLegend.location);
    // Fall back to the spec's legend position.
    return LegendPosition.valueOf(currentSpec.legendPosition);
  }
  
  public final Vis getLegendVis() {
    // The legend Vis is created once with this context. Its formatters are wrapped so that they
    // follow this Vis's context.
    if (legendVis == null)   legendVis = Vis.createVisWithContext(visContext);
    NumberFormatter fmt = legendVis.getVisContext().formatContext.integratorNumberFormatter;
    // An existing wrapper is only refreshed from the context, so an integrator's formatter change
    // here reaches the legend.
    if (fmt instanceof FormatWrapper)
      ((FormatWrapper) fmt).setFromContext(visContext);
    else {
      FormatWrapper wrapper = new FormatWrapper(visContext);
      legendVis.setNumberFormatter(wrapper);
      legendVis.setLocalizedNumberFormatter(wrapper);
      legendVis.setDateFormatter(wrapper);
      legendVis.setLocalizedDateFormatter(wrapper);
      legendVis.setStringFormatter(wrapper);
    }
    return legendVis;
  }
  
  /**
   * Retrieve or create a ThreadHelper used to interrupt the current worker thread
   * or check if the current thread was canceled.
   * @return ThreadHelper
   */
  public final ThreadHelper getThreadHelper() {
    // A lazily made helper has no thread and uses the current logger. A later setLogger does not
    // reach it.
    if (threadHelper == null) {
      threadHelper = new ThreadHelper(null, getLogger());
    }
    return threadHelper;
  }

  /**
   * Assigns a custom ThreadHelper implementation used to supply a custom worker thread
   * or implement cancel instructions.
   * @param threadHelper
   */
  public final void setThreadHelper(ThreadHelper threadHelper) {
    this.threadHelper = threadHelper;
  }

  /**
   * Deprecated.
   * Sets or removes standard high-contrast settings.
   * @param newState  if true, requests the standard
   *   high-contrast settings.  If false, requests no high-contrast settings.
   * @deprecated Use {@link #setContrast(ContrastParameters)}
   *   to request contrast mode.
   *   setHighContrast(true) is now the equivalent to 
   *   <code>
   *     ContrastParameters params = new ContrastParameters()<br>
   *     params.setFontMagnification(1.2);<br>
   *     <br>
   *     vis.setContrast(params);  // Request high-contrast<br>
   *   </code>
   *   setHighContrast(false) is now the equivalent to 
   *   <code>
   *     vis.setContrast(null);  // Request no high-contrast<br>
   *   </code>
   */
  @Deprecated
  public void setHighContrast(boolean newState) {
    if (newState) {
      ContrastParameters params = new ContrastParameters();
      // The deprecated true setting maps to contrast with a font magnification of 1.2.
      params.setFontMagnification(1.2);
      setContrast(params);
    }
    else setContrast (null);
  }

  /**
   * Deprecated.
   * @deprecated use getSpecification()
   */
  @Deprecated
  public JSONObject getCurrentJSON() { return getSpecification(); }

  // Called when context settings change, so legend can also be updated
  public void updateLegendVis() {
    if (legendVis != null) {
      legendVis.copyVisContextSettings(visContext);
    }
  }

  /**
   * Cache the data for use in creating a zoomScroll interaction
   * Cached data is indexed by the shape id
   */
  public final void cacheZoomData(String shapeID, Row[] data) {
    zoomDataCache.put(shapeID, data);
  }
  
  /**
   * Clear all cached data for creating a zoomScroll interaction
   */
  public final void clearZoomData() {
    zoomDataCache.clear();
  }
  
  /**
   * Retrieve the cached data for use in creating a zoomScroll interaction
   */
  public final Row[] retrieveZoomData(String shapeID) {
    return zoomDataCache.get(shapeID);
  }

  /**
   * Cache the computed defender shape for deciding whether to scroll to continue the zoom
   */
  public final void cacheDefenderScrollUnit(Shape defenderScrollUnit) {
    this.defenderScrollUnit = defenderScrollUnit;
  }
  
  /**
   * Retrieve the cached shape for use in creating a zoomScroll interaction
   */
  public final Shape retrieveDefenderScrollUnit() {
    return defenderScrollUnit;
  }

  /**
   * Set flag that a zoom is setting the Scale
   */
  public void setScaleInteractively (boolean inFlag) {
    settingScaleInteractively = inFlag;
  }
  
  /**
   * Read the flag set during setting the Scale interactively through a Zoom Interaction
   * When this is true the transition should be disabled while setting values
   */
  public boolean getSettingScaleInteractively() {
    return settingScaleInteractively;
  }

  public void setResourceDefinitions(Map<String, JSONObject> def) {
    this.resourceDefinitions = def;
  }

  @Override
  public ResourceSpec getResourceDefinition(String resourceRef) {
    // An unknown reference throws instead of returning null. A new ResourceSpec is built on each
    // call.
    if (resourceDefinitions != null && resourceDefinitions.containsKey(resourceRef)) {
      return (ResourceSpec) SpecUtil.createSpecObject(resourceDefinitions.get(resourceRef), "ResourceSpec");
    }
    throw new EngineException("Resource reference '" + resourceRef + "' is undefined",
        ErrorCode.DATA_INVALID, null);
  }

  @Override
  public boolean setContrast(ContrastParameters parameters) {
    return visContext.setContrast(parameters);
  }

  @Override
  public ContrastParameters getContrast() {
    ContrastConverter converter = visContext.getContrastConverter();
    return converter == null ? null : converter.getContrastParameters();
  }
  
}
