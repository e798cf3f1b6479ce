/*
 * Turns pointer positions into scene items and drives highlighting, dragging, zooming and a linked
 * thumbnail ("defender") view over one Vis. Lookups shift event coordinates through the coordinate
 * helper, query hit detection and decorate the returned items with the Vis. Highlight styles live
 * in a map of StyleEffects keyed by effect id, all sharing one scene state. Pan/zoom and viewport
 * zoom are created on first request and kept in a registry, so resizes and scene changes reach
 * them. A thumbnail instance linked to a target turns its scroll-unit position into data
 * endpoints, builds a zoom spec for the target and makes the target rebuild its scene.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.data.DataDescriptor;
import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.DataDescriptorImpl;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.interaction.defender.DefenderFocus;
import com.ibm.vis.engine.internal.interaction.defender.ScrollUnitRenderer;
import com.ibm.vis.engine.internal.interaction.effect.ChangeEffectsImpl;
import com.ibm.vis.engine.internal.interaction.effect.DirtyNodeManager;
import com.ibm.vis.engine.internal.interaction.effect.Effect;
import com.ibm.vis.engine.internal.interaction.effect.StyleEffect;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.EventCoordinateHelper;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.VisException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.interaction.ChangeEffects;
import com.ibm.vis.interaction.GraphInteractivity;
import com.ibm.vis.interaction.HighlightRepresentation;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.Interactivity;
import com.ibm.vis.interaction.MapPanZoomInteractivity;
import com.ibm.vis.interaction.PanZoom;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.ViewportZoom;
import com.ibm.vis.interaction.ZOrder;
import com.ibm.vis.interaction.events.DefenderViewPortEvent;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.interaction.internal.dragging.AbstractDragging;
import com.ibm.vis.interaction.internal.dragging.DataPointElementDragging;
import com.ibm.vis.interaction.internal.dragging.LabelElementDragging;
import com.ibm.vis.interaction.internal.dragging.NodeDragging;
import com.ibm.vis.interaction.internal.events.EventDispatcher;
import com.ibm.vis.interaction.internal.navigation.NavigationImpl;
import com.ibm.vis.interaction.navigation.Navigation;
import com.ibm.vis.scenetree.internal.SceneNodeJSONSerializer;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.MappingSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract super class for interactivity.
 *
 * This class holds the Vis instance and the scene state, and delegates finding
 * scene items to HitDetection. Coordinates passed in are shifted to scene
 * coordinates before lookup.
 */
@OnDemandLoad("com/ibm/vis/layers/interactionLayer")
public abstract class InteractivityImpl extends Interactivity {
	/**
	 * Default highlight style for the effect the constructor registers under id 0.
	 */
	private static final String DEFAULT_HIGHLIGHT_FILL = "rgba(240,166,48,0.4)"; //$NON-NLS-1$ 
	private static final String DEFAULT_HIGHLIGHT_OUTLINE = "rgba(0,255,0,1.0)";
	/**
	 * Together with COORDS_ID this builds the scene node id looked up by setTranslateInfo; grammar
	 * index 2 gives "G2Coords".
	 */
	private static final String GRAMMER_ID_PREFIX = "G";
	private static final String COORDS_ID = "Coords";
	protected final Vis vis;
	/**
	 * Keyed by effect id; id 0 is present after construction. A null representation removes an
	 * entry, and dispose drops the whole map.
	 */
	protected HashMap<Integer, StyleEffect> highlightEffect;
	protected ScrollUnitRenderer scrollUnitRenderer;
	protected DefenderFocus defenderObj;
	/**
	 * Offset of the scroll unit's coordinate node, subtracted from or added back to scroll-unit
	 * positions. It is null until setTranslateInfo first finds that node with an affine transform.
	 */
	protected Point translate;
	/**
	 * -1 means no grammar holds a scroll-unit element. setTranslateInfo rescans the grammars on
	 * every call, so a value written by linkDefenderInteractivity lasts only until the next
	 * rescan.
	 */
	private int defenderGrammarIndex = -1;
	/**
	 * Minimum extent allowed for zooming. It stays null until setZoomLimit or canZoomOnDefender
	 * sets it, so getZoomLimit, which unboxes it, needs one of those to run first.
	 */
	private Double defenderZoomRange;
	/**
	 * Spec read by buildDefenderScene. The linked thumbnail sets it on this target before asking
	 * for the rebuild.
	 */
	private VisJSONSpec updatedDefenderSpec;
	/**
	 * Pending event from createDefenderViewPortEvent. fireDefenderViewPortEvent clears it after
	 * dispatching, so each event is sent at most once.
	 */
	private DefenderViewPortEvent defenderViewPortEvent;
	/** only valid on corresponding thumbnail interactivity */
  	protected InteractivityImpl defenderTargetInteractivity;
	/**
	 * converts event coordinates into scene coordinates
	 */
	protected EventCoordinateHelper coordHelper;
	
	/** 
	 * dispatches interactivity events to the registered listeners
	 */
	private EventDispatcher eventDispatcher;

	private ChangeEffects changeEffects;

	/**
	 * Shared with every StyleEffect this class creates, so highlights act on the same scene tree
	 * as hit detection.
	 */
	private final SceneState sceneState;
	/**
	 * Created without a tree; it gets one through updateStateWithSceneTree.
	 */
	private final HitDetection hitDetection;
	private final ZOrder zOrder;
	private NavigationImpl navigation;
	private final DirtyNodeManager dirtyNodeManager;
	/**
	 * Holds the pan/zoom and viewport-zoom methods, created lazily and looked up by
	 * InteractivityType.
	 */
	private InteractivityRegistry interactivityRegistry = new InteractivityRegistry();
	
 	/**
 	 * startDrag tries these in insertion order. The three added by the constructor are always
 	 * asked before any provider added later.
 	 */
 	private final List<AbstractDragging> dragProviders = new ArrayList<AbstractDragging>();
	/**
	 * Static, so the counter is shared by all instances. offsetSlices bumps it on every call and
	 * uses it to make each new offset field id distinct.
	 */
	private static int endDigit;
	private GraphInteractivity graphInteractivity;
	/**
	 * Provider chosen by startDrag for the current drag; stopDrag sets it back to null.
	 */
	private AbstractDragging sceneItemDragging;
	private ArrayList<SceneItem> newItemList;
	
	/**
	 * Constructs Interactivity object, installs the default highlight effect
	 * and the drag providers.
	 */
	protected InteractivityImpl(final Vis vis, final EventCoordinateHelper coordHelper, final EventDispatcher eventDispatcher, final Object target, DirtyNodeManager dirtyNodeManager) {
		super();
		this.vis = vis;
		this.dirtyNodeManager = dirtyNodeManager;
		this.sceneState = new SceneState();
		highlightEffect = new HashMap<Integer, StyleEffect>();
        HighlightRepresentation hlr = createHighlightRepresentation();
        // The default effect goes in under id 0 with the dispatcher passed in here.
        // setHighlightRepresentation therefore finds id 0 already present and only swaps its
        // representation.
        StyleEffect hlEffect = new StyleEffect(0, hlr, 0, sceneState);
        hlEffect.setEventDispatcher(eventDispatcher);
        highlightEffect.put(0, hlEffect);
        this.coordHelper = coordHelper;
		this.zOrder = new ZOrderImpl(this);
		// Until a scene tree arrives, hit detection has none to search.
		this.hitDetection = new HitDetection(vis, null);
		this.eventDispatcher = eventDispatcher;
		// Registration order sets drag priority: node dragging, then label dragging, then
		// data-point dragging.
		addDragProvider(new NodeDragging(this));
		addDragProvider(new LabelElementDragging(this));
		addDragProvider(new DataPointElementDragging(this));
		this.scrollUnitRenderer=new ScrollUnitRenderer();
		assert eventDispatcher != null;
	}

	public final DirtyNodeManager getDirtyNodeManager() {
		return dirtyNodeManager;
	}

	public final SceneState getSceneState() {
		return sceneState;
	}

	@Override
	public final Navigation getNavigation() {
		// Created on first request. Until then updateStateWithSceneTree has no navigation to
		// notify.
		if (navigation == null) {
			navigation = new NavigationImpl(this);
		}
		return navigation;
	}

	public final Vis getVisInstance() {
		return vis;
	}

	public final EventCoordinateHelper getCoordHelper() {
		return coordHelper;
	}

	/**
	 * Replaces the event dispatcher.
	 * 
	 * @param dispatcher
	 */
	public void setEventDispatcher(EventDispatcher dispatcher) {
		// Only the field changes. Effects and change effects that were already created keep the
		// dispatcher they were given.
		eventDispatcher = dispatcher;
	}

	/**
	 * Passes the new control size to the registered pan/zoom, if any.
	 * 
	 * @param width
	 * @param height
	 */
	public void visControlSizeChanged(int width, int height) {
		// Uses the same pan/zoom registry slot as getPanZoom and hasPanZoom; resizing never
		// creates one.
		InteractivityMethod panZoomMethod = interactivityRegistry.get(InteractivityType.PANZOOM);
		// Only getPanZoom registers the PANZOOM slot in this class, and it always stores a
		// PanZoomImpl, so the cast holds.
		if(panZoomMethod != null) {
			((PanZoomImpl)panZoomMethod).setCanvasSize(width, height);
		}
	}

	/**
	 * Builds the default style: fill, outline and a nested stroke object whose width is 2.0.
	 */
	private static HighlightRepresentation createHighlightRepresentation() {
		JSONObject hlRep = BasicFactory.createJSONObject();
        BasicFactory.put(hlRep,"fill", DEFAULT_HIGHLIGHT_FILL); 
        BasicFactory.put(hlRep, "outline", DEFAULT_HIGHLIGHT_OUTLINE);
        JSONObject stkeFatten = BasicFactory.createJSONObject();
        BasicFactory.put(hlRep, "stroke", stkeFatten);
        BasicFactory.put(stkeFatten, "width", 2.0);//go thicker - for attention
        return new HighlightRepresentation(hlRep);
	}
	
	/**
	 * Registers the highlight representations used by link interactions.
	 */
	public void addLinkHighlights(){
		// Registers five representations under fixed effect ids. On the first call each id is new,
		// so each call creates a StyleEffect and runs installMoreEffects. Later calls only replace
		// the representations.
		JSONObject selectedHLR = BasicFactory.createJSONObject();
		BasicFactory.put(selectedHLR, "fill", "rgba(100,255,100,0.8)");
		BasicFactory.put(selectedHLR,  "outline", "rgba(100,255,100,1.0)");
        JSONObject stkeFatten = BasicFactory.createJSONObject();
        BasicFactory.put(selectedHLR, "stroke", stkeFatten);
        BasicFactory.put(stkeFatten, "width", 2.0);//go thicker - for attention
		setHighlightRepresentation(87005, new HighlightRepresentation(selectedHLR));
		
		JSONObject leftLinkHLR = BasicFactory.createJSONObject();
		BasicFactory.put(leftLinkHLR, "outline", "rgba(0, 102, 0 ,1.0)");
		BasicFactory.put(leftLinkHLR, "fill", "rgba(100,255,100,0.6)");
        JSONObject stroke2 = BasicFactory.createJSONObject();
        BasicFactory.put(leftLinkHLR, "stroke", stroke2);
        BasicFactory.put(stroke2, "width", 3.0);//go thicker - for attention
		setHighlightRepresentation(87006, new HighlightRepresentation(leftLinkHLR));
		
		JSONObject rightLinkHLR = BasicFactory.createJSONObject();
		BasicFactory.put(rightLinkHLR, "outline", "rgba(255, 51, 0,1.0)");
		BasicFactory.put(rightLinkHLR, "fill", "rgba(188,50,188,0.6)");
        JSONObject stroke3 = BasicFactory.createJSONObject();
        BasicFactory.put(rightLinkHLR, "stroke", stroke3);
        BasicFactory.put(stroke3, "width", 3.0);//go thicker - for attention
		setHighlightRepresentation(87007, new HighlightRepresentation(rightLinkHLR));
		
		JSONObject allLinksOfNode = BasicFactory.createJSONObject();
		BasicFactory.put(allLinksOfNode, "fill", "rgba(255, 153, 0, 0.6)");
		BasicFactory.put(allLinksOfNode, "outline", "rgba(255, 153, 0, 1.0)");
        JSONObject stroke6 = BasicFactory.createJSONObject();
        BasicFactory.put(allLinksOfNode, "stroke", stroke6);
        BasicFactory.put(stroke6, "width", 6.0);//go thicker - for attention
		setHighlightRepresentation(87009, new HighlightRepresentation(allLinksOfNode));

		JSONObject mouseOverLink = BasicFactory.createJSONObject();
		BasicFactory.put(mouseOverLink, "fill", "rgba(50,255,150,0.8)");
		BasicFactory.put(mouseOverLink, "outline", "black");
        JSONObject stroke5 = BasicFactory.createJSONObject();
        BasicFactory.put(mouseOverLink, "stroke", stroke5);
        BasicFactory.put(stroke5, "width", 5.0);//go thicker - for attention
		setHighlightRepresentation(87008, new HighlightRepresentation(mouseOverLink));
		
	}
	
	/**
	 * called by scene update.
	 * passes the new scene tree to the scene state and hit detection.
	 */
	public void updateStateWithSceneTree(SceneTree sceneTree) {
		// Both holders get the new tree before navigation is told, so navigation is notified last.
		sceneState.setSceneTree(sceneTree);
		hitDetection.setSceneTree(sceneTree);
		if(navigation != null) {
			navigation.sceneChanged();
		}
	}

	@Override
	public SceneItem getTooltipItem(final double x, final double y) {
		// Shifts into scene coordinates before the lookup. The hit only gets the Vis attached and
		// is not decorated, unlike getItemsAtPoint.
		double fixedX = coordHelper.shiftX(x);
		double fixedY = coordHelper.shiftY(y);
		SceneItem result = hitDetection.getTooltipItem(fixedX, fixedY);
		if(result != null) {
			((SceneItemImpl)result).setVis(vis);
		}
		return result;
	}

	@Override
	public SceneItem getMetaItem(final double x, final double y) {
		double fixedX = coordHelper.shiftX(x); 
		double fixedY = coordHelper.shiftY(y);
		SceneItem result = hitDetection.getMetaItem(fixedX, fixedY);
		if(result != null) {
			((SceneItemImpl)result).setVis(vis);
		}
		return result;
	}
	
	@Override
	public SceneItem[] getAllItems(final boolean decorated) {
		// The decorated path decorates at point (0,0). The plain path only attaches the Vis and
		// tolerates a null array.
		final SceneItem[] items = hitDetection.getAllItems();
		if(decorated) {
			return decorate(items, 0, 0);
		}
		return setVis(items);
	}
	
	/**
	 * @deprecated do not use this
	 */
	@Override
	@Deprecated
	public SceneItem[] createItemsForSceneTree(final SceneTree node, final boolean decorated) {
		if (node == null) {
			return null;
		}
		// Uses a separate hit detection over the given tree, so this instance's own tree and hit
		// detection are left untouched.
		SceneItem[] items = (new HitDetection(vis,node)).getAllItems();
		if(decorated) {
			return decorate(items, 0, 0);
		}
		return setVis(items);
	}

	@Override
	public SceneItem[] getItems() {
		return getAllItems(true);
	}

	@Override
	public SceneItem[] getItemsExcluding(SceneItem[] fullExclusions) {
		return decorate(hitDetection.getItemsExcluding(fullExclusions),0,0);
	}
	
	@Override
	public SceneItem[] getItemsAtPoint(final double x, final double y) {
		double fixedX = coordHelper.shiftX(x); 
		double fixedY = coordHelper.shiftY(y);
		SceneItem[] items = hitDetection.getItemsAtPoint(fixedX, fixedY);
		// Items are decorated with the shifted point, so their decoration uses scene coordinates.
		return decorate(items, fixedX, fixedY);
	}
	
	@Override
	public SceneItem[] getItemsAtPointForType(final double x, final double y, final String type) {
		double fixedX = coordHelper.shiftX(x); 
		double fixedY = coordHelper.shiftY(y);
		SceneItem[] items = hitDetection.getItemsAtPointForType(fixedX, fixedY, type);
		return decorate(items, fixedX, fixedY);
	}
	@Override
	public SceneItem[] getItemsInPolygon(final double[] x, final double[] y) {
		double[] fixedX = coordHelper.shiftXarray(x); 
		double[] fixedY = coordHelper.shiftYarray(y);
		SceneItem[] items = hitDetection.getItemsInPolygon(fixedX, fixedY);
		// Decoration uses the first vertex, so both arrays need at least one point.
		return decorate(items, fixedX[0], fixedY[0]);
	}
	
	@Override
	public SceneItem[] getItemsInPolygonForType(final double[] x, final double[] y, final String type) {
		double[] fixedX = coordHelper.shiftXarray(x); 
		double[] fixedY = coordHelper.shiftYarray(y);
		SceneItem[] items = hitDetection.getItemsInPolygonForType(fixedX, fixedY, type);
		return decorate(items, fixedX[0], fixedY[0]);
	} 
	
	@Override
	public SceneItem[] getItemsForRows(int[] rows) {
		return decorate(hitDetection.getItemsForRows(rows),0,0);
	}

	@Override
	public SceneItem[] getItemsMatchingAnyRows(int[] rowNo) {
		return decorate(hitDetection.getItemsMatchingAnyRows(rowNo), 0 ,0);
	}
	
	@Override
	public DataDescriptor[] getDataDescriptors() {
		// One descriptor per data set, in the order vis.getData() returns them.
		Data[] datas = vis.getData();
		DataDescriptor[] result = new DataDescriptor[datas.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new DataDescriptorImpl(datas[i]);
		}
		return result;
	}
	
	@Override
	public int getDataIndex(String id) {
		// An id naming a data set gives its index, an id naming a field gives the index of the
		// field's data set, and anything else or nothing gives -1.
		IdentifiableItem datumOrField = vis.getByID(id);
		if (datumOrField == null) return -1;
		if (datumOrField instanceof Data) {
			Data data = (Data)datumOrField;
			return data.getIndex();
		} else if (datumOrField instanceof Field) {
			Field field = (Field)datumOrField;
			return field.data.getIndex();
		} else {
			return -1;
		}
	}

	@Override
	public int[] getFieldIndex(String id) {
		IdentifiableItem datumOrField = vis.getByID(id);
		if(datumOrField != null && datumOrField instanceof Field) {
			Field field = (Field)datumOrField;
			// Returns {data set index, field index}, or {-1, -1} when the id is not a field.
			int[] ids = { field.getDataIndex(), field.getIndex() };
			return ids;
		} else {
			int[] array = { -1, -1 };
			return array;
		}
	}
	
	@Override
	public String getCategory(String id, double value) {
		// The cast expects the id to name a field; an item of another type throws
		// ClassCastException.
		Field field = (Field)vis.getByID(id);
		if (field == null) return null;
		// The value is rounded to the nearest category index. 1.6 becomes 2 and -0.4 becomes 0;
		// indices outside the category array, or a field without categories, give null.
		int c = (int)Math.round(value);
		if (field.categories != null && c >= 0 && c < field.categories.length)
			return field.categories[c];
		else return null;
	}
	
	@Override
	public String getFormattedLabel(String id, double value) {
		Field field = (Field)vis.getByID(id);
		return (field == null) ? null : field.getFormattedStringValue(value, -1, null);
	}
	
	@Override
	public int[] getMatchingRows(String[] fieldIDs, double[] values) {
		return vis.getMatchingRows(fieldIDs, values, true);
	}

	@Override
	public HighlightState makeHighlightState() {
		// Each call returns a new state over the live effect map, so states created earlier see
		// effects added later.
		return new HighlightStateImpl(highlightEffect, this);
	}

	@Override
	public ZOrder getZOrder() {
		return zOrder;
	}
	
	@Override
	public GraphInteractivity getGraphInteractivity() {
		// Created on first request and cached.
		if(graphInteractivity ==null){
			graphInteractivity= new GraphInteractivityImpl(this, vis);
		}
		return graphInteractivity;
	}

	@Override
	public MapPanZoomInteractivity getMapPanZoomInteractivity() {
		// No map pan/zoom is offered here.
		return null;
	}
	
	@Override
	public final ViewportZoom getViewportZoom() {
		// The viewport zoom method is created and registered on first request.
		InteractivityMethod viewportZoomMethod = interactivityRegistry.get(InteractivityType.VIEWPORTZOOM);
		if(viewportZoomMethod == null) {
			viewportZoomMethod = new ViewportZoomImpl(this);
			interactivityRegistry.register(viewportZoomMethod);
		}
		return (ViewportZoom)viewportZoomMethod;
	}

	@Override
	public ChangeEffects getChangeEffects() {
		if (changeEffects == null) {
			// Created on first request with the dispatcher current at that moment.
			changeEffects = new ChangeEffectsImpl(eventDispatcher);
		}
		return changeEffects;
	}
	
	public abstract void installMoreEffects();

	public abstract void installHighlightEffect(int id);

	public abstract void installHighlightEffectOnScene(SceneTree currentScene,
			int id);

	public abstract void rendererShowHighlights(SceneItem[] highlights);
	
	@Override
	public void setHighlightRepresentation(int id, HighlightRepresentation rep) {
		// A null representation removes the effect for that id, the default id 0 included.
		if(rep == null) {
			highlightEffect.remove(id);
			return;
		}
		Effect selectionEffect =  highlightEffect.get(id);
		// A new id gets its own StyleEffect bound to the shared scene state and current
		// dispatcher, and installMoreEffects runs so the renderer can pick it up. An existing id
		// only has its representation replaced and is not installed again.
		if(selectionEffect == null) {
			selectionEffect = new StyleEffect(0, rep, id, sceneState);
			((StyleEffect)selectionEffect).setEventDispatcher(eventDispatcher);
			highlightEffect.put(id, (StyleEffect)selectionEffect);
			installMoreEffects();

		} else {
			((StyleEffect)selectionEffect).setRepresentation(rep);
		}
	}

	public void dispose() {
		// After this the effect map is gone, so no highlight method may run on this instance.
		highlightEffect = null;
	}

	/**
	 * Every item must be a SceneItemImpl. If decorating any item throws VisException, the whole
	 * result becomes an empty array, including items already decorated.
	 */
	public SceneItem[] decorate(SceneItem[] items, double x, double y) {
		try {
			for (SceneItem item : items) {
				((SceneItemImpl) item).decorateItem(vis, x, y);
			}
		} catch (VisException e) {
			
			items = new SceneItem[0];
		}
		return items;
	}
	
	private SceneItem[] setVis(SceneItem[] items) {
		if (items != null) {
			for (SceneItem item : items) {
				((SceneItemImpl)item).setVis(vis);
			}
		}
		return items;
	}

	@Override
	public SceneItem getMainHoverItem(SceneItem[] items) {
		// Returns null for an empty array.
		if (items.length < 1) {
			return null;
		}
		ArrayList<SceneItem> interestingItems = new ArrayList<SceneItem>();
		for (int i = 0; i < items.length; i++) {
			String id = ((SceneItemImpl) items[i]).id;
			// The id must pass isInteresting and contain "S" or "I" after its first character.
			// "xS" qualifies, but "S" alone does not, because indexOf returns 0.
			if (isInteresting(id) && (id.indexOf("S") > 0 || id.indexOf("I") > 0)) {
				interestingItems.add(items[i]);
			}
		}
		return clipImageHighlight(interestingItems);
	}

	public static boolean isInteresting(String id) {
		// Excludes null ids, ids starting with "_", and back, out, stroke and coordinate ids as
		// SceneIdUtil classifies them.
		return id != null && !id.startsWith("_") && !SceneIdUtil.isBackId(id) && !SceneIdUtil.isOutId(id) && !SceneIdUtil.isStrokeId(id) && !SceneIdUtil.isCoordsId(id);
	}

	// Returns the first item that is not an image highlight, or the first image highlight whose stroke id follows it in the list; null otherwise
	static SceneItem clipImageHighlight(ArrayList<SceneItem> itemList) {
		int listSize = itemList.size();
		for (int i = 0; i < listSize; i++) {
			SceneItemImpl item = (SceneItemImpl) itemList.get(i);
			if (SceneNodeType.IMAGE_HIGHLIGHT != item.getSceneNode().getType()) {
				return item;
			}
			// The partner id comes from BasicFactory.replace of "I" by "S". Only a partner later
			// in the list counts, so an image highlight whose stroke comes earlier is skipped.
			String strokeId = BasicFactory.replace(item.getID(), "I", "S"); 
			
			for (int j = i + 1; j < listSize; j++) {
				if (strokeId.equals(((SceneItemImpl) itemList.get(j)).getID())) {
					return item;
				}
			}
		}
		return null;
	}
	
	public void setScrollUnitStartPoint(double x, double y) {
		// Refreshes the grammar index and translate offset first. The start point is the
		// scene-shifted event point minus that offset: a shifted x of 150 with a translate x of 40
		// gives 110.
		this.setTranslateInfo();
		if (defenderGrammarIndex != -1) {
			scrollUnitRenderer.setStartPoint(coordHelper.shiftX(x)
			- translate.getX(), coordHelper.shiftY(y) - translate.getY());
		}

	}
	

	public double[] updateScrollUnit(final double x, final Shape up1, final Shape down1, final Shape from1, final Shape to1, final boolean ischange ) {
		// Returns null when no scroll-unit grammar exists.
		double[] position = null;
		setTranslateInfo();
		if (defenderGrammarIndex != -1) {
			position = scrollUnitRenderer.updateScrollUnit(coordHelper.shiftX(x)
					- translate.getX(), up1, down1, from1, to1, ischange);
			// The renderer's result holds two y values and then two x values. Each is shifted back
			// into event coordinates along its own axis.
			position[0] = coordHelper.reverseShiftY(position[0]);
			position[1] = coordHelper.reverseShiftY(position[1]);
			position[2] = coordHelper.reverseShiftX(position[2]);
			position[3] = coordHelper.reverseShiftX(position[3]);
			// On a committed change the grabbers are reset, and the slider ends are converted to
			// data values and written into the renderer's spec for the Vis.
			if (ischange == true) {
				scrollUnitRenderer.resetGrabbers(up1, down1, from1, to1);

				double[] endpoints=	getXCordinatesForSliderEndPoints(position);
				scrollUnitRenderer.updateSpec(endpoints, vis);
			}
		}
		return position;
	}
	
	public double[] getScrollUnitPosition() {
		// Same layout and conversion as updateScrollUnit. It does not refresh the grammar index or
		// translate, so it uses whatever the last setTranslateInfo or link call left.
		double[] position = null;
		if (defenderGrammarIndex != -1) {
			position = scrollUnitRenderer.getScrollUnitPosition();
			position[0] = coordHelper.reverseShiftY(position[0]);
			position[1] = coordHelper.reverseShiftY(position[1]);
			position[2] = coordHelper.reverseShiftX(position[2]);
			position[3] = coordHelper.reverseShiftX(position[3]);
		}
		return position;
	}
	/**
	 * Return default zoom window .
	 */
	@Override
	public SceneTree buildDefenderScene() {
		// Interactive scaling is switched on only while the updated spec is applied, then switched
		// off before the scene tree is built.
		vis.setScaleInteractively(true);
		VisState visState = vis.setTypedSpecification(getUpdatedDefenderSpec());
		vis.setScaleInteractively(false);
		return vis.makeSceneTree(null, visState).getSceneTree();
		
	}

		/**
	 * Return zoom window in response to thumbnail interactions.
	 */
	public VisJSONSpec getZoomChartSpec(double[] position) {
		// The focus object is created lazily when a target is linked. Without a target or an
		// existing focus this method cannot produce a spec.
		if(defenderObj == null && defenderTargetInteractivity != null) {
			defenderObj = new DefenderFocus(defenderTargetInteractivity.vis, vis);
		}
		// Converts the slider's pixel ends into two data values, which the focus object turns into
		// the zoomed spec.
		double[] position1=getXCordinatesForSliderEndPoints(position);
			if (position1.length == 2) {
				return defenderObj.updateSpec(position1);
			}
			return null;	
	}
	
	@Override
	public void initializeDefenderPosition() {
		// Reads the position before anything is rebuilt. A new focus object replaces any cached
		// one.
		double[] endPoints = getScrollUnitPosition();
		defenderObj = new DefenderFocus(defenderTargetInteractivity.vis, vis);
		setTranslateInfo();
		// Clears the target's zoom data before the new spec is built.
		defenderTargetInteractivity.vis.clearZoomData();
		VisJSONSpec zoomspec =getZoomChartSpec(endPoints);
		// The spec must be stored on the target first, because buildDefenderScene reads it back
		// through getUpdatedDefenderSpec.
		getDefenderTargetInteractivity().setUpdatedDefenderSpec(zoomspec);
		getDefenderTargetInteractivity().setSceneTree(getDefenderTargetInteractivity().buildDefenderScene());
	}
	
	public ScrollUnitRenderer getScrollUnitRenderer(){
		return scrollUnitRenderer;
	}

	@Override
	public boolean isClickInScroll(){
		// Returns false when there is no renderer.
		if(scrollUnitRenderer!=null){
			return scrollUnitRenderer.isBlnScroll();
		}
		return false;
	}

	public synchronized double[] getXCordinatesForSliderEndPoints(double[] up1) {
		double[] up = new double[2];
		// The input holds [y0, y1, xStart, xEnd]. Both ends are probed at the vertical middle, so
		// y values 10 and 30 give 20.
		double ymiddle = (up1[0] + up1[1]) * 0.5;
		// To retain orientation and position when user transform the layout
		SceneItem[] coords = getItemsAtPointForType(up1[2] + translate.getX(),ymiddle + translate.getY(), "coordinates");
		if (coords.length != 0) {
			if (coords[0].coordinates() != null) {
				// An end takes element 1 of the first coordinates item hit. An end with no hit, or
				// no coordinates, stays 0.0.
				up[0] = coords[0].coordinates()[1];
			}
		}
		SceneItem[] coords1 = getItemsAtPointForType(up1[3] + translate.getX(), ymiddle + translate.getY(),"coordinates");
		if (coords1.length != 0) {
			if (coords1[0].coordinates() != null) {
				up[1] = coords1[0].coordinates()[1];
			}
		}

		return up;
	}
	
	private static double[] getTransform(SceneNode item) {
		// Returns null when the node or its affine is missing.
		if (item == null) {
			return null;
		}
		TransformInfo transform = item.getTransform();
		if (transform != null && transform.getAffine() != null) {
			double[] result = new double[2];
			Affine affine = transform.getAffine();
			// Takes the affine's m02 and m12 entries through MathUtil.r3; setTranslateInfo stores
			// them as the translate offset.
			result[0] = MathUtil.r3(affine.m02).doubleValue();
			result[1] = MathUtil.r3(affine.m12).doubleValue();
			return result;
		}
		return null;

	}
	private void setTranslateInfo() {
		setThumbnailGrammar();
		// With index -1 the lookup id is "G-1Coords". Either way translate is replaced only when
		// the index is valid and the node has an affine; otherwise the old value stays.
		String defenderIndex=GRAMMER_ID_PREFIX+defenderGrammarIndex+COORDS_ID;
		double[] result = getTransform(sceneState.getSceneNodeById(defenderIndex));
		if (defenderGrammarIndex != -1&& result != null) {
			translate = new Point(result[0], result[1] );
		}

	}
	/**
	 * To identify whether current scene is a thumbnail or a overview one
	 */
	private void setThumbnailGrammar() {
		// Reset before the scan so a grammar set that lost its scroll unit reports -1.
		defenderGrammarIndex = -1;
		for (int i = 0; i < vis.getGrammar().length; i++) {
			final Element[] elements = vis.getGrammar()[i].elements;
			for (final Element element : elements) {
				// this name should come externally
				if ("scrollUnit".equals(element.interactionType)) {
					// The break only leaves the inner loop, so the last matching grammar wins: if
					// grammars 0 and 2 both match, the index is 2.
					defenderGrammarIndex = i;
					break;
				}
			}
		}
	}
	
	/**
	 * Offsets the given slices.
	 * 1) If no offset field exists yet, create a new field in the dataset that assigns 0 to all rows
	 * 2) If no palette is present, add a mapping of 0 -> 0 and 1 -> delta, otherwise set the palette to {0, delta}
	 * 3) Set the offset field to 1 for the rows of the given slices
	 * 4) Rebuild the scene tree from the updated spec
	 */
	@Override
	public void offsetSlices(SceneItem[] items, int delta) {
		// Every item is taken to share the first item's data set, grammar and element, and an
		// empty array fails at items[0]. The spec is changed in place.
		GrammarSpec[] grammarSpecs = vis.getCurrentSpec().grammar;
		DataSpec [] data = vis.getCurrentSpec().data; 
		int dataIndex = items[0].getDataIndex();
		int[] arr = null;
		int counter = 0;
		int x = 0;
		int y = items[0].elementIndex();
		int z = items[0].grammarIndex();

		AestheticSpec[] agg = grammarSpecs[z].elements[y].offset;
		
		//first we need an array of ints of all the rows for all the slices
		for (int i = 0; i < items.length; i++) {
			arr  = items[i].getRows();
			if (arr != null)
				x += arr.length;
		}
		int [] offsetArray = new int [x];
		for (int i = 0; i < items.length; i++) {
			arr = items[i].getRows();
			if (arr != null) {
				for (int j = 0; j < arr.length; j++) {
					offsetArray[counter] = arr[j];
					counter++;
				}
			}
		}
		//check and see if the slices are already offset, if so what is the palette function
		FieldValueRefSpec primaryField = null;
		boolean createField = false;
		int paletteIndex;
		// Without an offset aesthetic, one is created, stored in the element spec and given a new
		// field. Otherwise the last aesthetic is used, and it needs a field only if it has none.
		if (agg == null) {
			agg = new AestheticSpec[1];
			grammarSpecs[z].elements[y].offset = agg;
			agg[0] = new AestheticSpec();
			paletteIndex = 0;
			createField = true;
		}
		else {
			paletteIndex = agg.length-1;
			if (agg[paletteIndex].field == null) {
				//we need to create a field
				createField = true;
			}
		}
		MappingSpec paletteMapping1, paletteMapping2;
		Object[] palette;
		// With no palette, a mapping sends field value 0 to size 0 and value 1 to size delta, so
		// for delta 10 the marked rows get size 10. An existing palette is replaced by {0, delta}.
		if (agg[paletteIndex].palette == null) {
			paletteMapping1 = new MappingSpec();
			paletteMapping1.at = 1;
			paletteMapping1.size = delta;
			paletteMapping2 = new MappingSpec();
			paletteMapping2.at = 0;
			paletteMapping2.size = 0;
			MappingSpec[] m = {paletteMapping2, paletteMapping1}; 
			agg[paletteIndex].mapping = m;
		}
		else {
			palette = new Object[] {0, delta};
			agg[paletteIndex].palette = palette;
		}
		
		// Bumped on every call, even when no field is created.
		endDigit++;
		
		if (createField) {
			primaryField = new FieldValueRefSpec();
			primaryField.$ref = "_o_f_f_s_e_t_" + endDigit;
			agg[paletteIndex].field = primaryField;
		}
		
		int dataFieldIndex = 0;
		if (createField) {
			FieldSpec f = new FieldSpec();
			String [] s = new String[] {"unexploded", "explode_level_1"};
			f.categories = s;
			f.id = "_o_f_f_s_e_t_"+endDigit;
			f.label = "offset";
			f.key = false;
			// The new field goes at the end. A data set with 3 fields gets the offset at index 3;
			// rows are widened to 4 columns, copied, zeroed in the new column, and then the given
			// rows are set to 1.
			dataFieldIndex = data[dataIndex].fields.length;
			int ydim = data[dataIndex].rows.length;
			
			FieldSpec [] newFields = new FieldSpec[dataFieldIndex + 1];
			for (int i = 0; i < dataFieldIndex; i++) {
				newFields[i] = data[dataIndex].fields[i];
			}
			
			newFields[dataFieldIndex] = f;
			data[dataIndex].fields = newFields;
			double[][] newRows  = new double[ydim][dataFieldIndex+1];
			
			for (int i = 0; i < ydim; i++) {
				for (int a = 0; a < dataFieldIndex; a++) {
					newRows[i][a] = data[dataIndex].rows[i][a];
				}
				newRows[i][dataFieldIndex] = 0;
			}
			for (int b = 0; b < offsetArray.length; b++) {
				//set these to 1
				newRows[offsetArray[b]][dataFieldIndex] = 1;
			}
			data[dataIndex].rows = newRows;
		}
		else {
			//we don't need to create a field, instead we need to fetch the existing field
			int fieldIndex = 0;
			// Finds the existing offset field by matching field ids against the aesthetic's
			// reference. The referenced field must be in this data set.
			while (fieldIndex < data[dataIndex].fields.length && !data[dataIndex].fields[fieldIndex].id.equals(agg[paletteIndex].field.$ref))
				fieldIndex++;
			
			//we have the index of the existing field
			//now we need to loop through all the values and set the fieldIndex'd value to 0
			for (int i = 0; i < data[dataIndex].rows.length; i++) {
				data[dataIndex].rows[i][fieldIndex] = 0;
			}
			//now loop through and set the offset rows to 1
			for (int b = 0; b < offsetArray.length; b++) {
				data[dataIndex].rows[offsetArray[b]][fieldIndex] = 1;
			}
		}
		
		// The current spec was changed in place, so reapplying it and rebuilding the tree makes
		// the new offsets appear.
		VisState visState = vis.setTypedSpecification(vis.getCurrentSpec());
		this.setSceneTree(vis.recreateSceneTree(null, visState, 0).getSceneTree());
	}
	
	@Override
	public double[] createDefenderViewPortEvent(double xMin,double ymin,String eventType) {
		// Keeps the event until fireDefenderViewPortEvent sends it, and returns its endpoints to
		// the caller right away.
		defenderViewPortEvent = new DefenderViewPortEvent(eventType,xMin,ymin,this);
		return defenderViewPortEvent.getDefenderViewPortEndPoints();
	}

	@Override
	public void fireDefenderViewPortEvent() {
		if (defenderViewPortEvent != null) {
			eventDispatcher.notify(defenderViewPortEvent);
			defenderViewPortEvent=null;
		}
	}
	
	public final VisJSONSpec getUpdatedDefenderSpec() {
		return updatedDefenderSpec;
	}

	public final void setUpdatedDefenderSpec(final VisJSONSpec updatedDefenderSpec) {
		this.updatedDefenderSpec = updatedDefenderSpec;
	}
	
	@Override
	public void addInteractivityListener(RaveListener listener) {
		// Listeners join the "InteractivityEvent" group of the dispatcher current at the time of
		// the call.
		eventDispatcher.addListenerToGroup("InteractivityEvent", listener);
	}
	
	@Override
	public final PanZoom getPanZoom() {
		InteractivityMethod panZoomMethod = interactivityRegistry.get(InteractivityType.PANZOOM);
		if(panZoomMethod == null) {
			// Sized with the canvas dimensions at creation; later sizes arrive through
			// visControlSizeChanged.
			panZoomMethod = new PanZoomImpl(getCanvasDimensions(), this);
			interactivityRegistry.register(panZoomMethod);
		}
		return (PanZoom)panZoomMethod;
	}

	public final boolean hasRegisteredType(int type) {
		// True when any method is registered under the given type id.
		return (interactivityRegistry.get(type) != null) ? true : false;
	}
	
	public final boolean hasPanZoom() {
		return hasRegisteredType(InteractivityType.PANZOOM);
	}

	/**
	 * Supplies the size used when getPanZoom first creates the pan/zoom.
	 */
	public abstract Dim getCanvasDimensions();

	@Deprecated public abstract JSONArray getScene();
	public abstract void setScene(JSONArray scene);
	/**
	 * offsetSlices, updateScene and the thumbnail link install rebuilt trees through this.
	 */
	public abstract void setSceneTree(SceneTree d);
	public abstract void executeInteractivity(InteractivityWrapper wrapper);

	/** @deprecated use rebuildSceneTree instead */
	@Deprecated public JSONArray recreateSceneTree() {
		// Like rebuildSceneTree, but the tree is serialized to JSON. Neither method installs the
		// tree; the caller must do so.
		VisState visState = vis.setTypedSpecification(vis.getCurrentSpec());
		return SceneNodeJSONSerializer.serialize(vis.recreateSceneTree(null, visState, 0).getSceneTree());
	}

	/** 
	 * Replacement of recreateSceneTree
	 */
	public SceneTree rebuildSceneTree() {
		VisState visState = vis.setTypedSpecification(vis.getCurrentSpec());
		return vis.recreateSceneTree(null, visState, 0).getSceneTree();
	}

	public SceneItem[] getSelected(int selectionType) {
		// Interactive api methods are thin wrappers. Data fetching logic is here in sceneState.
		return decorate(sceneState.getSelected(selectionType), 0, 0);
	}
	
	@Override
	public void startDrag(SceneItem[] selectedItems, final double x, final double y) {
		// Items are tried in order, and for each item the providers in priority order. The first
		// supported pair starts the drag and is kept as the active provider.
		boolean found = false;
		Grammar[] grammars = vis.getGrammar();
		for (SceneItem sceneItem : selectedItems) {
			for (AbstractDragging dragging : dragProviders) {
				if (dragging.isSupported(sceneItem, grammars)) {
					dragging.startDrag(vis, sceneItem, selectedItems, x, y);
					found = true;
					sceneItemDragging = dragging;
					break;
				}
			}
			if (found) {
				break;
			}
		}
	}

	@Override
	public void dragTo(final double x, final double y, final HighlightState refState) {
		// Does nothing without an active drag.
		if (sceneItemDragging != null) {
			final int NEW_PARENT_STYLE_ID = 87001;
			// The parent highlight uses the effect under this id only if one is registered;
			// otherwise it falls back to id 0.
			int parentHighlightID = highlightEffect.get(NEW_PARENT_STYLE_ID) == null ? 0 : NEW_PARENT_STYLE_ID;
			sceneItemDragging.dragTo(x, y, refState, parentHighlightID);
			SceneItem[] items = sceneItemDragging.getHighlightedItems();
			// We call interactivity method internally. We can optimize if needed.
			rendererShowHighlights(items);
		}
	}

	@Override
	public void stopDrag() {
		if (sceneItemDragging != null) {
			sceneItemDragging.stopDrag();
		}
		// Cleared even if no drag was active, so a later dragTo does nothing until startDrag
		// succeeds.
		sceneItemDragging = null;
	}

	public void addDragProvider(AbstractDragging provider) {
		dragProviders.add(provider);
	}

	@Override
	public void setZoomLimit(double zoomLimit) {
		// NaN is ignored and the previous limit stays.
		if (!Double.isNaN(zoomLimit)) {
			this.defenderZoomRange = zoomLimit;
		}
	}
	
	@Override
	public void setZoomUnit(String zoomUnit) {
		vis.getVisContext().setZoomUnit(Unit.get(zoomUnit, Unit.RATIO));
	}
	
	public double getZoomLimit() {
		return defenderZoomRange;
	}
	
	public Unit getZoomUnit() {
		return vis.getVisContext().getZoomUnit();
	}
	
	@Override
	public boolean canZoomOnDefender(double[] extent, String unit) {  
		// A zoom unit stored in the Vis context overrides the unit derived from the argument for
		// the limit.
		Unit zoomUnit = Unit.get(unit, Unit.RATIO);
		
		if (vis.getVisContext().getZoomUnit() != null) {
			zoomUnit = vis.getVisContext().getZoomUnit();
		}
		
		// The default limit of 1 is stored, so it also becomes what getZoomLimit later returns.
		if (defenderZoomRange == null) {
			defenderZoomRange = 1.;
		}
		// Compares the extent's width with the limit converted into the requested unit. For extent
		// [2, 5] and a limit of 1 in the same unit, 3 >= 1 gives true.
		boolean canZoom = (extent[1] - extent[0]) >= 
			UnitConverter.convert(defenderZoomRange, zoomUnit, Unit.get(unit, Unit.RATIO)) ;
		
		return canZoom;
	}
	
	@Override
	public void linkDefenderInteractivity(Interactivity inter) {
		// The argument becomes the thumbnail and this instance its target. Both share the
		// thumbnail's renderer, and the thumbnail's index is set to 0 so its scroll methods work
		// before any rescan.
		InteractivityImpl interactivityImpl = (InteractivityImpl)inter;
		interactivityImpl.defenderTargetInteractivity = this;
		this.scrollUnitRenderer = interactivityImpl.getScrollUnitRenderer(); 
		interactivityImpl.defenderGrammarIndex = 0;
	}

	public InteractivityImpl getDefenderTargetInteractivity() {
		return this.defenderTargetInteractivity;
	}
	
	public void updateScene() {
		// hasPanZoom is checked so that a rebuild never creates a pan/zoom.
		PanZoom pz = (hasPanZoom() ? getPanZoom() : null);
		double scale = 1.0;
		Point pan = new Point(0, 0);
		// Pan and scale are captured before the rebuild and set again afterwards, so the view
		// keeps its position and zoom.
		if(pz != null) {
			scale = pz.getScaleValue();
			pan = pz.getPanValue();
		}
		
		VisState visState = vis.setTypedSpecification(vis.getCurrentSpec());
		setSceneTree(vis.recreateSceneTree(vis.getSize(), visState, 0).getSceneTree());
		if(pz != null) {
			((PanZoomImpl)pz).setPanAndScale(pan.getX(), pan.getY(), scale);
		}
	}
	
	/**
	 * People would do this after updating scene tree with updateScene().
	 * @param sceneTree
	 * @param markerids
	 * @param effectID
	 */
	public void applySelectionHighlightOnScene(SceneTree sceneTree, String[] markerids, Integer effectID){
		// An empty id array does nothing. Otherwise effectID must be registered, since its effect
		// is fetched and applied.
		if(markerids.length>0){
			// The effect is installed on the given scene first, then a new highlight state marks
			// the ids, and finally the effect is applied.
			installHighlightEffectOnScene(sceneTree, effectID);						
			makeHighlightState().setMultipleByID(markerids, effectID);
			highlightEffect.get(effectID).apply();
		}	

	}

	public void notifySceneChanged(boolean d3Sel) {
		// Every registered method gets the notice, with the flag passed through unchanged.
		for(InteractivityMethod method : interactivityRegistry.getAll()) {
			method.sceneChanged(d3Sel);
		}
	}
}
