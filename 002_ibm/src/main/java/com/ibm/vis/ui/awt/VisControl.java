/*
 * Hosts a visualization inside a Swing layered pane: it wraps a Vis engine, either created here
 * and owned or supplied by a subclass, forwards most configuration getters and setters to it, and
 * drives the path from specification to drawn scene. Setting a specification queues two
 * asynchronous actions in order: the first applies the spec and fires a spec-change event, and the
 * second builds the scene tree, fires the ready events and applies the scene. Applying a scene
 * carries selection highlights into the new scene, resets interactivity, picks a change effect,
 * hands the scene to the foreground panel's rendering and repaints. Events go through an event
 * dispatcher keyed by group-name strings, and deprecated listener types are wrapped in adapters
 * kept in a map so they can be removed later. A spec containing a scroll-unit element is split so
 * that unit can drive a second control set up with buildDefenderController.
 */
package com.ibm.vis.ui.awt;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.DateFormatter;
import com.ibm.vis.engine.LocalizationSettings;
import com.ibm.vis.engine.LocalizedDateFormatter;
import com.ibm.vis.engine.LocalizedNumberFormatter;
import com.ibm.vis.engine.NumberFormatter;
import com.ibm.vis.engine.StringFormatter;
import com.ibm.vis.engine.configuration.ContrastParameters;
import com.ibm.vis.engine.configuration.HighContrastState;
import com.ibm.vis.engine.configuration.IVisConfiguration;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.asynchronous.AsynchAction;
import com.ibm.vis.engine.internal.asynchronous.AsynchronousService;
import com.ibm.vis.engine.internal.globalization.LocalizationUtil;
import com.ibm.vis.engine.internal.interaction.effect.Effect;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.nativeImpl.ThreadHelper;
import com.ibm.vis.engine.internal.nativeImpl.ThreadLauncher;
import com.ibm.vis.engine.internal.nativeImpl.VisCommandExecutor;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.interaction.Interactivity;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.events.RaveEvent;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.interaction.events.SceneTreeReadyEvent;
import com.ibm.vis.interaction.events.SpecChangeEvent;
import com.ibm.vis.interaction.events.VisControlBeingDestroyedEvent;
import com.ibm.vis.interaction.events.VisControlDestroyEvent;
import com.ibm.vis.interaction.events.VisControlStartupEvent;
import com.ibm.vis.interaction.events.VisualizationReadyEvent;
import com.ibm.vis.interaction.events.VisualizationRenderEvent;
import com.ibm.vis.interaction.internal.SelectionTransition;
import com.ibm.vis.interaction.internal.ViewportZoomImpl;
import com.ibm.vis.interaction.internal.events.EventDispatcher;
import com.ibm.vis.interaction.internal.events.EventDispatcherImpl;
import com.ibm.vis.internal.AbstractMappedJSONObject;
import com.ibm.vis.internal.accessibility.description.SimpleChartDescriber;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogEntry;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.monitor.LogListener;
import com.ibm.vis.monitor.Logger;
import com.ibm.vis.scenetree.internal.SceneNodeJSONSerializer;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.LocalizationSpec;
import com.ibm.vis.ui.VisController;
import com.ibm.vis.ui.awt.internal.SceneRendering;
import com.ibm.vis.ui.awt.internal.VisControlInteractivity;
import com.ibm.vis.ui.awt.internal.VisPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Ltd. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n\r\n")
public class VisControl extends JLayeredPane implements VisController
{
  private static final long serialVersionUID = 8907778855126631333L;

  /**
   * Passes a null engine so the control creates and owns its own Vis; javaVersionLevel becomes the
   * component name and the prefix of the foreground panel's name.
   */
  public VisControl(RaveListener listener, String javaVersionLevel)
  {
    this(null, listener, javaVersionLevel);
  }

  /**
   * The order of steps matters: interactivity needs the panel's rendering and the dispatcher, and
   * the startup listener is registered before fireVisControlStartupEvent runs, so it receives that
   * event.
   */
  protected VisControl(Vis vis, RaveListener listener, String javaVersionLevel)
  {
    super();
    // allocatedVis records ownership, and dispose only disposes an engine this control created.
    if (vis == null)
    {
      this.vis = new Vis(null);
      allocatedVis = true;
    }
    else
    {
      this.vis = vis;
      allocatedVis = false;
    }
    if (this.vis != null && this.vis.getLogger() != null)
    {
      // Turns every Error-level log entry into a non-modal error dialog through onError; isTracing
      // returns false.
      this.vis.getLogger().addListener(new LogListener()
      {
        public boolean isTracing()
        {
          return false;
        }

        public void accept(LogEntry entry)
        {
          if(entry.getLevel() == LogLevel.Error)
            onError(new Exception(entry.getMessage()));
        }
      });
    }
    executorService = VisCommandExecutor.newInstance();
    final ThreadHelper threadHelper;
    // An owned engine gets a new thread helper bound to this control's executor, while a supplied
    // engine keeps its existing helper, which interactivity then shares.
    if (allocatedVis)
    {
      threadHelper = new ThreadHelper(executorService, this.vis.getLogger());
      this.vis.setThreadHelper(threadHelper);
    }
    else
    {
      threadHelper = this.vis.getThreadHelper();
    }
    setName(javaVersionLevel);
    
    // The foreground panel sits at layer 2 of the layered pane, and its rendering is what
    // getRendering returns everywhere in this class.
    foregroundPanel = new VisPanel(this, javaVersionLevel + "-Fore");
    add(foregroundPanel, foregroundPanelLayer);
    
    localizationSettings = new LocalizationSettings();
    eventDispatcher = new EventDispatcherImpl(this);
    backwardCompatibleListenersMap = new HashMap<Object, RaveListener>();
    interactivity = new VisControlInteractivity(this, getRendering(), eventDispatcher, threadHelper);
    if (listener != null) addListener("VisControlStartupEvent", listener);
    final VisControlInteractivity controlInteractivity = interactivity;
    // On each resize the new width and height go to interactivity before the repaint, and that
    // repaint also fires a render event.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        Dimension componentSize = getSize();
        controlInteractivity.visControlSizeChanged(componentSize.width, componentSize.height);
        repaint(); // repaint when size of VisComponent is changed
      } }
    );
    fireVisControlStartupEvent();
    // These fields are assigned after the startup event has fired, so a startup listener still
    // sees a null highContrastState; getHighContrast reports null as SYSTEM_DEFAULT.
    highContrastState = HighContrastState.SYSTEM_DEFAULT;
    currentScene = null;
  }

  public void copyConfigurationFrom(IVisConfiguration configuration)
  {
    // A null configuration leaves every setting unchanged. The rest go through this control's own
    // setters, so their side effects run too, such as the legend refresh in
    // setTooltipsForTruncatedText and the resource path in setBaseURI.
    if (configuration == null) return;
    setBaseURI(configuration.getBaseURI());
    setDateFormatter(configuration.getDateFormatter());
    setDefaultLocalization(configuration.getDefaultLocalization());
    setGenerateAccessibility(configuration.getGenerateAccessibility());
    setHighContrast(configuration.getHighContrast());
    setLocalizedDateFormatter(configuration.getLocalizedDateFormatter());
    setLocalizedNumberFormatter(configuration.getLocalizedNumberFormatter());
    setNumberFormatter(configuration.getNumberFormatter());
    setSpecificationDefaultVersion(configuration.getSpecificationDefaultVersion());
    setSpecificationValidation(configuration.getSpecificationValidation());
    setStringFormatter(configuration.getStringFormatter());
    setTooltipsForTruncatedText(configuration.getTooltipsForTruncatedText());
  }
  /**
   * Reads the Windows desktop property for high contrast on every call; when the property is
   * absent, as on other platforms, the result is false. The toolkit is stored in a field each
   * time.
   */
  private boolean highContrastFromSystem() {
    toolkit = Toolkit.getDefaultToolkit();
    Object obj = toolkit.getDesktopProperty("win.highContrast.on");
    if (obj != null)
      return (Boolean)obj;
    else
      return false;
  }

  /*Inherited*/
  public void setLogger(Logger logger)
  {
    vis.setLogger(logger);
  }
  
  /*Inherited*/
  public Logger getLogger()
  {
    return vis.getLogger();
  }

  /**
   * Add a global RaveListener to this VisControl.
   * @param listener - The global RaveListener to add
   */
  public void addGlobalListener(RaveListener listener) {
    // A global listener is added without a group key, unlike addListener, which files the listener
    // under a key such as "SpecChangeEvent".
    getEventDispatcher().addListener( listener );
  }

  /*Inherited*/
  public void addListener(Object key, RaveListener listener)
  {
    getEventDispatcher().addListenerToGroup(key, listener);
  }

  /**
   * Remove a global RaveListener to this VisControl.
   * @param listener - The global RaveListener to remove
   */
  public void removeGlobalListener(RaveListener listener) {
    getEventDispatcher().removeListener( listener );
  }

  /*Inherited*/
  public void removeListener(Object key, RaveListener listener)
  {
    getEventDispatcher().removeListenerFromGroup(key, listener);
  }

  /**
   * Add a global listener to the visualization.
   * This extension of the RaveListener interface allows you to attach listener
   * to only fire on a few Visualization specific events
   * @param listener The RaveListener to add
   */
  public void addVisualizationListener(RaveListener listener) {
    // The same listener is filed under four group keys, so removeVisualizationListener must be
    // used to take it off all four.
    getEventDispatcher().addListenerToGroup( "SpecChangeEvent", listener );
    getEventDispatcher().addListenerToGroup( "VisualizationReadyEvent", listener );
    getEventDispatcher().addListenerToGroup( "SceneTreeReadyEvent", listener );
    getEventDispatcher().addListenerToGroup( "VisualizationRenderEvent", listener );
  }

  /**
   * Removes a global listener to the visualization.
   * This extension of the RaveListener interface allows you to remove a listener
   * to only fire on a few Visualization specific events
   * @param listener The RaveListener to remove
   */
  public void removeVisualizationListener(RaveListener listener) {
    getEventDispatcher().removeListenerFromGroup( "SpecChangeEvent", listener );
    getEventDispatcher().removeListenerFromGroup( "VisualizationReadyEvent", listener );
    getEventDispatcher().removeListenerFromGroup( "SceneTreeReadyEvent", listener );
    getEventDispatcher().removeListenerFromGroup( "VisualizationRenderEvent", listener );
  }

  /**
   * Adds a global listener to the VisControl lifecycle.
   * This extension of the RaveListener interface allows you to attach listener
   * to only fire on a few VisControl specific events
   * @param listener The RaveListener to add
   */
  public void addVisControlListener(RaveListener listener )
  {
    // Files the listener under the three lifecycle group keys; removeVisControlListener removes it
    // from the same three.
    getEventDispatcher().addListenerToGroup( "VisControlStartupEvent", listener );
    getEventDispatcher().addListenerToGroup( "VisControlBeingDestroyedEvent", listener );
    getEventDispatcher().addListenerToGroup( "VisControlDestroyEvent", listener );
  }

  /**
   * Removes a global listener to the VisControl lifecycle.
   * This extension of the RaveListener interface allows you to remove a listener
   * to only fire on a few VisControl specific events
   * @param listener The RaveListener to remove
   */
  public void removeVisControlListener(RaveListener listener )
  {
    getEventDispatcher().removeListenerFromGroup( "VisControlStartupEvent", listener );
    getEventDispatcher().removeListenerFromGroup( "VisControlBeingDestroyedEvent", listener );
    getEventDispatcher().removeListenerFromGroup( "VisControlDestroyEvent", listener );
  }

  /**
   * Adds a global VisualizationEventListener to this VisControl.
   * The listener is only notified on a few Visualization specific events
   * @param listener The VisualizationEventListener to add
   */
  @Deprecated
  public void addVisualizationEventListener(final VisualizationEventListener listener) {
    // The adapter maps group names to callbacks; SceneTreeReadyEvent is also delivered to it
    // through addVisualizationListener but matches no branch. The controller argument is ignored
    // and this control is passed instead.
    RaveListener adapter = new RaveListener() {
      public void update(RaveEvent raveEvent, VisController visController) {
        if( "SpecChangeEvent".equals(raveEvent.getEventGroup())) {
          listener.onSpecChange(VisControl.this);
        } else if( "VisualizationReadyEvent".equals(raveEvent.getEventGroup())) {
          listener.onReady(VisControl.this);
        } else if( "VisualizationRenderEvent".equals(raveEvent.getEventGroup())) {
          listener.onRender(VisControl.this);
        }
      }
    };
    // Keyed by the caller's listener so the remove method can find the adapter; registering the
    // same listener twice replaces the stored adapter, and only that later adapter can then be
    // removed.
    backwardCompatibleListenersMap.put(listener, adapter);
    addVisualizationListener(adapter);
  }

  /**
   * Removes a global VisualizationEventListener from this VisControl.
   * @param listener The VisualizationEventListener to remove
   */
  @Deprecated
  public void removeVisualizationEventListener(VisualizationEventListener listener)
  {
    // Looks up the adapter and drops the map entry before unregistering it from the four
    // visualization groups.
    RaveListener rl = backwardCompatibleListenersMap.get(listener);
    backwardCompatibleListenersMap.remove(listener);
    removeVisualizationListener(rl);
  }

  /**
   * Adds a global listener to the VisControl lifecycle.
   * The listener is only notified on a few VisControl specific events
   * @param listener The VisControlLifecycleListener to add
   */
  @Deprecated
  public void addVisControlLifecycleListener(final VisControlLifecycleListener listener)
  {
    // Same adapter pattern as for visualization listeners, translating the three lifecycle group
    // names into onStartup, onBeingDestroyed and onDestroy.
    RaveListener adapter = new RaveListener() {
      public void update(RaveEvent raveEvent, VisController visController) {
        if( "VisControlStartupEvent".equals(raveEvent.getEventGroup())) {
          listener.onStartup(VisControl.this);
        } else if( "VisControlBeingDestroyedEvent".equals(raveEvent.getEventGroup())) {
          listener.onBeingDestroyed(VisControl.this);
        } else if( "VisControlDestroyEvent".equals(raveEvent.getEventGroup())) {
          listener.onDestroy(VisControl.this);
        }
      }
    };
    backwardCompatibleListenersMap.put(listener, adapter);
    addVisControlListener(adapter);
  }

  @Deprecated
  public void removeVisControlLifecycleListener(VisControlLifecycleListener listener)
  {
    RaveListener rl = backwardCompatibleListenersMap.get(listener);
    backwardCompatibleListenersMap.remove(listener);
    removeVisControlListener(rl);
  }
  
  /*Inherited*/
  public void setNumberFormatter(NumberFormatter newFormatter) {
    // The formatter accessors hold no state here: everything lives in the engine, so a shared
    // engine sees the same formatters as this control.
    vis.setNumberFormatter(newFormatter);
  }

  /*Inherited*/
  public NumberFormatter getNumberFormatter() {
    return vis.getNumberFormatter();
  }

  /*Inherited*/
  public void setLocalizedNumberFormatter(LocalizedNumberFormatter newLocalizedFormatter) {
    vis.setLocalizedNumberFormatter(newLocalizedFormatter);
  }

  /*Inherited*/
  public LocalizedNumberFormatter getLocalizedNumberFormatter() {
    return vis.getLocalizedNumberFormatter();
  }

  /*Inherited*/
  public void setDateFormatter(DateFormatter formatter) {
    vis.setDateFormatter(formatter);
  }

  /*Inherited*/
  public DateFormatter getDateFormatter() {
    return vis.getDateFormatter();
  }

  /*Inherited*/
  public void setLocalizedDateFormatter(LocalizedDateFormatter formatter) {
    vis.setLocalizedDateFormatter(formatter);
  }

  /*Inherited*/
  public LocalizedDateFormatter getLocalizedDateFormatter() {
    return vis.getLocalizedDateFormatter();
  }

  /*Inherited*/
  public void setStringFormatter(StringFormatter stringformatter) {
    vis.setStringFormatter(stringformatter);
  }

  /*Inherited*/
  public StringFormatter getStringFormatter() {
    return vis.getStringFormatter();
  }

  /*Inherited*/
  public final Interactivity getInteractivity()
  {
    return interactivity;
  }

  /**
   * Private - Do Not Use
   */
  @Deprecated
  public void setScene(JSONArray nodeArray)
  {
    // unused
  }
  /**
   * Sets the current scene (position of all data points etc.).  This method should only be used when showing a different scene on the same specification
   * @param newScene The new scene
   */
  public void setSceneTree(final SceneTree newScene){
      // Applies the scene right away with change effect index 0 and does not rebuild anything from
      // the specification.
      applySceneWithTransition(newScene, 0);
  }
  
  /**
   * Gets the latest JSONArray for the current scene.
   * @return The current scene for the specification
   * @deprecated Use getSceneTree()
   */
  @Deprecated
  public JSONArray getScene()
  {
    // Serializes the current scene tree again on each call; returns null until a scene has been
    // applied.
    JSONArray scene = null;
    if(currentScene == null){
        return scene;
    }
    scene = SceneNodeJSONSerializer.serialize(currentScene);
    return scene;
  }

  /**
   * Gets the latest SceneTree
   * @return The current scene for the specification
   */
  public SceneTree getSceneTree(){
      return currentScene;
  }

  
  /*Inherited*/
  public final void setSpecification(JSONObject spec)
  {
      // Uses change effect index 0 for the resulting scene.
      setSpecificationWithTransition(spec, 0);
  }

  /**
   * Set the contrast parameters for displaying the visualization.
   */
  public void setContrast(final ContrastParameters contrast) {
	  
	// The spec is rebuilt only when setContrast returns true, and only from the original
	// specification; if no spec has been set, nothing is redrawn.
	if (vis.setContrast(contrast)) {
	  // recreate the visualization with the new contrast
      JSONObject spec = vis.getOrigSpecification();
      if (spec != null)
    	setSpecification(spec);
	}
  }

  private boolean isHighContrastModeActive(){
	    // SYSTEM_DEFAULT asks the desktop on every call, ALWAYS gives true, and any other value,
	    // null included, gives false.
	    if (highContrastState == HighContrastState.SYSTEM_DEFAULT) {
	      return highContrastFromSystem();
	    } else if (highContrastState == HighContrastState.ALWAYS) {
	      return true;
	    } else {
	      return false;
	    }
	  }

/*Inherited*/
  public final JSONObject getSpecification()
  {
    return this.vis.getSpecification();
  }

  /**
   * Clears any earlier defender spec and, unless this control is itself a defender, splits off a
   * scroll unit. The split removes that unit from the caller's spec object in place. The spec and
   * transition index are stored for the two actions, and a new service runs the set-spec action
   * before the complete-scene action, because the second one needs the visState produced by the
   * first.
   */
  public void setSpecificationWithTransition(final JSONObject spec, final int changeEffectIndex) {
    if (vis.getLogger() != null)
      vis.getLogger().detail(LogComponent.AppVisBoard, "VisControl: Setting Spec");
    defenderControllerSpec = null;
    if (!defenderController)
    {
      this._splitDefenderSpec(spec);
    }
    this.setSpec = spec;
    currentTransitionIndex = changeEffectIndex;
    AsynchronousService asynchService;
    asynchService = new AsynchronousService();
    AsynchSetSpecAction asynchAction;
    asynchService.clear();
    asynchAction = new AsynchSetSpecAction(this);
    // The set-spec action is also handed to the engine through setSpecAction before the service
    // runs.
    vis.setSpecAction(asynchAction);
    asynchService.addAction(asynchAction);
    asynchService.addAction(new AsynchCompleteSceneAction(this));
    asynchService.run();
  }

  /**
   * Run by AsynchSetSpecAction. The returned VisState is kept in a field for completeScene, and
   * isSpecSet is called only to force the state to be computed. Every path that completes returns
   * true.
   */
  boolean setVisSpecification()  {
	this.visState = vis.setSpecification(setSpec);
    fireSpecChangeEvent();
    this.visState.isSpecSet();  // force state computation
    return true;
  }
    
  /**
   * Run by AsynchCompleteSceneAction after setVisSpecification. Events fire in this order:
   * VisualizationReadyEvent, then SceneTreeReadyEvent, then the scene is applied with the stored
   * transition index. Only after that is a starting viewport, if one was set, applied to the new
   * scene tree.
   */
  boolean completeScene()  {
    if (vis.getLogger() != null)
      vis.getLogger().detail(LogComponent.AppVisBoard, "VisControl: Updating Scene");
    visState = vis.makeSceneTree(null, visState);
    fireVisualizationReadyEvent();
    SceneTree newScene = visState.getSceneTree();
    fireSceneTreeReadyEvent();
    interactivity.notifySceneChanged(true);
    applySceneWithTransition(newScene, currentTransitionIndex);
    if (vis.getStartingViewport() != null)
      ((ViewportZoomImpl) interactivity.getViewportZoom()).initializeWithViewport(vis.getStartingViewport(), vis.getPanFlag(), visState.getSceneTree());
    return true;
  }

  /**
   * Unlike setSpecificationWithTransition, this runs on the caller's thread with no asynchronous
   * service. The new state stays local, so the visState field is not updated and
   * notifySceneChanged is not called.
   */
  public void updateSpecificationData(final JSONArray specdata, final int changeEffectIndex) {
    if (vis.getLogger() != null)
      vis.getLogger().detail(LogComponent.AppVisBoard, "VisControl: Updating Spec Data");
    VisState newVisState = vis.updateSpecificationData(specdata);
    fireSpecChangeEvent();
    if (vis.getLogger() != null)
      vis.getLogger().detail(LogComponent.AppVisBoard, "VisControl: Updating Scene");
    newVisState = vis.recreateSceneTree(null, newVisState, 1);
    fireVisualizationReadyEvent();
    SceneTree newScene = newVisState.getSceneTree();
    fireSceneTreeReadyEvent();
    applySceneWithTransition(newScene, changeEffectIndex);
  }

  public void setSceneWithTransition(final SceneTree newScene, final int changeEffectIndex) {
      applySceneWithTransition(newScene, changeEffectIndex);
  }
    
  /**
   * Synchronized together with setScene, so scene swaps happen one at a time. The accessibility
   * description is refreshed first. Selection carry-over is skipped while the engine's context
   * reports it is handling the scene tree.
   */
  private synchronized void applySceneWithTransition(final SceneTree newScene, final int changeEffectIndex) {
    if (vis.getLogger() != null)
      vis.getLogger().detail(LogComponent.AppVisBoard, "VisControl: Setting Scene");
    getAccessibleContext().setVisDescription(vis.getDescription());

    // carry the current selection highlighting over to the new scene
    if(!vis.getVisContext().isHandlingSceneTree()) {
      // For each selection key, the selected items' nodes are matched by id against the new scene,
      // and the highlight is applied there before the scene is installed.
      for(Integer selectionName : interactivity.getSceneState().getSelectionKeys()) {
        SceneItem[] selectedItems = interactivity.getSelected(selectionName);
        SceneNode nodes[] = new SceneNode[selectedItems.length];
        for(int i = 0; i < selectedItems.length; i++) {
          nodes[i] = selectedItems[i].getSceneNode();
        }
        String[] nodeIds = SelectionTransition.getMatchingNodeIds(nodes, newScene);
        interactivity.applySelectionHighlightOnScene(newScene, nodeIds, selectionName);
      }
    }
    interactivity.reset();
    // The effect is picked by index from interactivity's change effects and cast to Effect to
    // serve as the start animation, so it must be an Effect.
    ChangeEffect effect = interactivity.getChangeEffects().getChangeEffect(changeEffectIndex);
    interactivity.setStartAnimation((Effect) effect);

    // Stores the scene, updates interactivity state, then hands the scene to the renderer.
    // Preferred size is recomputed only on the event dispatch thread because it changes Swing
    // layout; off that thread, only the repaint is requested.
    setScene(newScene);
    interactivity.updateStateWithSceneTree(newScene);
    foregroundPanel.getRendering().setScene(newScene);
    if (SwingUtilities.isEventDispatchThread())
      setComponentPreferredSize();
    repaint();
  }
  
    /**
     * Reentrant from applySceneWithTransition, which already holds this lock.
     */
    public synchronized void setScene(SceneTree newScene) {
        this.currentScene = newScene;
    }
  
  void onError(Throwable e)
  {
    // A non-modal dialog keeps the error from blocking the caller, and the stack trace is also
    // printed.
    JOptionPane errorWindow = new JOptionPane("Exception Thrown in VisControl: " + e, JOptionPane.ERROR_MESSAGE);
    JDialog errorDialog = errorWindow.createDialog(this, "Error");
    errorDialog.setModal(false);
    errorDialog.setVisible(true);
    e.printStackTrace();
  }

  public void repaint()
  {
    // Each repaint request fires a render event, including those from resizing and from scene
    // application.
    super.repaint();
    fireVisualizationRenderEvent();
  }

  public void waitForAnimationCompletion()
  {
    // Blocks until the rendering's start animation has finished.
    getRendering().waitForStartAnimationCompletion();
  }


  private void setComponentPreferredSize()
  {
    // If the rendering has no size yet, nothing changes. Otherwise the size is truncated to ints,
    // for example 300.7 by 200.2 becomes 300 by 200.
    Dim visSize = getRendering().getSize();
    if (visSize == null) return;
    Dimension prefSize = new Dimension((int) visSize.getWidth(), (int) visSize.getHeight());
    if (prefSize != getPreferredSize())
    {
      invalidate();
      setPreferredSize(prefSize);
      foregroundPanel.setSize(prefSize);
      // Walks up the parents to the nearest JScrollPane, or to the topmost JComponent ancestor,
      // and revalidates there so the enclosing layout takes the new size.
      JComponent revalidateComponent = this;
      while (!(revalidateComponent instanceof JScrollPane) && revalidateComponent.getParent() instanceof JComponent)
        revalidateComponent = (JComponent) revalidateComponent.getParent();
      revalidateComponent.revalidate();
    }
  }

  public final EventDispatcher getEventDispatcher() {
    return eventDispatcher;
  }
  
  /**
   * Each fire method builds a fresh event and hands it to the dispatcher, which routes it by the
   * event's group.
   */
  protected void fireSpecChangeEvent()
  {
    SpecChangeEvent evt = new SpecChangeEvent();
    getEventDispatcher().notify(evt);
  }

  protected void fireVisualizationReadyEvent()
  {
    VisualizationReadyEvent evt = new VisualizationReadyEvent();
    getEventDispatcher().notify(evt);
  }

  protected void fireSceneTreeReadyEvent()
  {
    SceneTreeReadyEvent evt = new SceneTreeReadyEvent();
    getEventDispatcher().notify(evt);
  }
  
  protected void fireVisualizationRenderEvent()
  {
    VisualizationRenderEvent evt = new VisualizationRenderEvent();
    getEventDispatcher().notify(evt);
  }

  protected void fireVisControlStartupEvent() {
    VisControlStartupEvent evt = new VisControlStartupEvent();
    getEventDispatcher().notify(evt);
  }

  protected void fireVisControlBeingDestroyedEvent() {
    VisControlBeingDestroyedEvent evt = new VisControlBeingDestroyedEvent();
    getEventDispatcher().notify(evt);
  }
  
  protected void fireVisControlDestroyEvent() {
    VisControlDestroyEvent evt = new VisControlDestroyEvent();
    getEventDispatcher().notify(evt);
  }
  
  public Image makeImage() {
    return foregroundPanel.makeImage();
  }

  public Image makeImageWithoutAlpha() {
    // Assumes makeImage returns a BufferedImage. Drawing it into a TYPE_3BYTE_BGR image drops
    // alpha, and transparent areas blend onto the new image's initial black pixels.
    BufferedImage image = (BufferedImage)foregroundPanel.makeImage();
    BufferedImage newBufferedImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
    Graphics g = newBufferedImage.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return newBufferedImage;
  }

  public void dispose()
  {
    // The being-destroyed event fires before anything is torn down, so listeners can still use the
    // control. Next the rendering, interactivity, the panel, the engine (only if this control
    // created it) and the executor are disposed, then the destroy event fires, and last
    // ThreadLauncher.disposeAll is called.
    fireVisControlBeingDestroyedEvent();
    getRendering().dispose();
    interactivity.dispose();
    foregroundPanel.dispose();
    if(allocatedVis) vis.dispose();
    executorService.dispose();
    fireVisControlDestroyEvent();
    ThreadLauncher.disposeAll();
  }
  
  /**
   * Sets the Effect that will be used for initial start up animation.
   * @param effect Effect to use for the animation
   */
  @Deprecated
  public void setStartAnimation(Effect effect) {
    interactivity.setStartAnimation(effect);
  }
  
  @Deprecated
  public boolean usesFractionalMetrics() {
      return vis.getVisContext().usesFractionalMetrics();
  }

  @Deprecated
  public void setDefaultLocalizationSpec(JSONObject spec) {
    // Builds a LocalizationSpec from raw JSON through the type-name factory. The
    // localizationSettings field is not updated, so getDefaultLocalization does not reflect this
    // call.
    LocalizationSpec ls = (LocalizationSpec) AbstractMappedJSONObject.createSpecObjectFromType(spec, "LocalizationSpec");
    vis.setDefaultLocalization(ls);
  }
  
  @Override
  public void setDefaultLocalization(LocalizationSettings settings) {
    // Null is ignored. The stored value is the result of settings.copy(), and the getter returns
    // another copy, so callers do not hold the stored object.
    if(settings != null) {
      this.localizationSettings = settings.copy();
      LocalizationSpec ls = LocalizationUtil.createLocationSpec(localizationSettings);
      vis.setDefaultLocalization(ls);
    }
  }

  @Override
  public LocalizationSettings getDefaultLocalization() {
    return (localizationSettings.copy());
  }

  @Override
  public void setTooltipsForTruncatedText(boolean flag) {
    // The legend is refreshed after the flag changes so the new tooltip behavior applies to it.
    vis.getVisContext().setTooltipsForTruncatedText(flag);
    vis.updateLegendVis();
  }

  @Override
  public boolean getTooltipsForTruncatedText()
  {
    return vis.getVisContext().getTooltipsForTruncatedText();
  }

  @Override
  public AccessibleVisControl getAccessibleContext()
  {
    // Created on the first request into the inherited JComponent field; the cast relies on that
    // field holding an AccessibleVisControl.
    if (accessibleContext == null)
    {
      accessibleContext = new AccessibleVisControl();
    }
    return (AccessibleVisControl)accessibleContext;
  }
  
  @Override
  public void setSpecificationValidation(boolean validation)
  {
    vis.setSpecificationValidation(validation);
  }
  @Override
  public boolean getSpecificationValidation()
  {
    return vis.getSpecificationValidation();
  }
  @Override
  public void setSpecificationDefaultVersion(String version)
  {
    // A null or empty version clears the engine's default; anything else is parsed with
    // Version.parseVersion.
    if(version == null || version.isEmpty())
      vis.setSpecificationDefaultVersion(null);
    else
      vis.setSpecificationDefaultVersion(Version.parseVersion(version));
  }
  @Override
  public String getSpecificationDefaultVersion()
  {
    // Returns null when no default version is set, otherwise the parsed version's string form.
    Version specificationDefaultVersion = vis.getSpecificationDefaultVersion();
    return specificationDefaultVersion == null ? null : specificationDefaultVersion.toString();
  }
  
  @Deprecated
  public final Vis getVis()
  {
    return vis;
  }

  @Deprecated
  public final SceneRendering getRendering()
  {
    return foregroundPanel.getRendering();
  }

  @Override
  public void setBaseURI(String baseURI)
  {
    // A null URI is ignored and the previous value kept; a non-null one is stored and passed to
    // SpecUtil.setResourcePath.
    if(baseURI != null) {
      this.baseURI = baseURI;
      if(this.baseURI != null) {
        SpecUtil.setResourcePath(this.baseURI);
      }
    }
  }

  // Inherited.
  @Override
  public String getBaseURI()
  {
    return baseURI;
  }
  
  @Override
  public void setGenerateAccessibility(boolean generate)
  {
    vis.getVisContext().setGenerateAccessibility(generate);
  }
  @Override
  public boolean getGenerateAccessibility()
  {
    return vis.getVisContext().getGenerateAccessibility();
  }
  
  @Override
  @Deprecated
  public void setHighContrast(HighContrastState highContrast)
  {
    // Stores the requested state, then gives the engine the resulting on/off value; the current
    // spec is not rebuilt.
    highContrastState = highContrast;
    vis.setHighContrast(isHighContrastModeActive());
  }

  @Override
  @Deprecated
  public HighContrastState getHighContrast()
  {
    // A null state is reported as SYSTEM_DEFAULT.
    return (highContrastState != null) ? highContrastState : HighContrastState.SYSTEM_DEFAULT;
  }
  
  public final VisCommandExecutor getExecutorService()
  {
    return executorService;
  }
  /**
   * Called on the control that will act as defender, with the main control as argument. The flag
   * must be set before setSpecification so this control does not split its own spec. The main
   * control's interactivity is linked to this one, and the spec split off from the main control's
   * last specification is applied; it is null if that spec had no scroll unit.
   */
  public void buildDefenderController(VisControl visControl)
  {
    defenderController = true;
    visControl.getInteractivity().linkDefenderInteractivity(getInteractivity());
    setSpecification(visControl.defenderControllerSpec);
    getInteractivity().initializeDefenderPosition();
  }
  /**
   * Returns whether a split happened; the only caller ignores the result.
   */
  private boolean _splitDefenderSpec(JSONObject spec)
  {
	  /* Finds the scroll unit in the grammar, removes it from the given spec and keeps it alone in the defender spec. */
    int defenderIndex = 0;
	// -1 means no unit was found. When several units hold a scroll element, the last one wins: for
	// grammar [A, B(scrollUnit), C], scrollIndex ends as 1.
	int scrollIndex = -1;
	JSONArray grammar = (JSONArray)spec.get("grammar");
	if (grammar != null) {
	  int glen = grammar.size();
	  for (int i = 0; i < glen; i++)
	  {
	    JSONObject grmrUnit = (JSONObject)grammar.get(i);
	    JSONArray elements = (JSONArray)grmrUnit.get("elements");
		if (elements != null) {
          int elen = elements.size();
		  for (int j = 0; j < elen; j++) {
		    Object val = ((JSONObject)elements.get(j)).get("interactionType");
		    if (val != null && val instanceof String && "scrollUnit".equals((String)val))
		      scrollIndex = i;
		  }
        }  
	  }
	}
	if (scrollIndex > -1)
	{
	  double height = 0;
	  double scroll = 0;
	  // The deep clone is taken before the unit is removed from the caller's spec, so the clone
	  // still holds the unit at scrollIndex.
	  defenderControllerSpec = (JSONObject)BasicFactory.deepClone(spec);
	  JSONArray grmr = (JSONArray)spec.get("grammar");
	  grmr.remove(scrollIndex);

      JSONObject defenderSize = (JSONObject)defenderControllerSpec.get("size");
      JSONArray defender = (JSONArray)defenderControllerSpec.get("grammar");
      JSONObject defenderObj = (JSONObject)defender.get(scrollIndex);
      JSONObject defenderBounds = (JSONObject)defenderObj.get("bounds");
      // The height is recomputed only when a size exists, its height is positive and the unit has
      // bounds. Example: height 400, top "75%", bottom "100%" gives top 300 and bottom 400, so the
      // defender height becomes 100 and the bounds are removed. Otherwise the clone keeps its
      // bounds and height.
      if (defenderSize != null)
      {
        height = ((Number)defenderSize.get("height")).doubleValue();
        if (defenderBounds != null && height > 0)
        {
          double top = _getBoundsValue(defenderBounds, "top", height);
          double bottom = _getBoundsValue(defenderBounds, "bottom", height);
          BasicFactory.remove(defenderObj, "bounds");
          defenderSize.put("height", bottom - top);
        }
      }  
      // The defender's grammar is replaced by a one-element array holding only the scroll unit.
      JSONArray singleGrmrUnit = new JSONArray();
      singleGrmrUnit.add(defenderObj);
      defenderControllerSpec.put("grammar", singleGrmrUnit);
      int targetIndex = 0;

      return true;
    }
    return false;
  }

  /**
   * Strings ending in "%" are scaled by height, so "25%" with height 400 gives 100. Other strings
   * are parsed as plain numbers, and Numbers are used as they are. A missing or null key, or any
   * other type, gives 0, and an unparseable string throws NumberFormatException.
   */
  private static double _getBoundsValue(JSONObject bounds, String name, double height)
  {
    double result = 0;
    Object defenderBoundsHeight = null;
    Object defenderBoundsScroll = null;
    if (bounds.containsKey(name))
    {
      Object val = bounds.get(name);
      if (val != null)
      {
        if (val instanceof String)
        {
          String valStr = (String)val;
          if (valStr.endsWith("%"))
            result = Double.parseDouble(valStr.substring(0, valStr.length()-1))/100 * height;
          else
        	result = Double.parseDouble(valStr);
        }
        else if (val instanceof Number)
        {
          result = ((Number)val).doubleValue();
        }
      }
    }
    return result;
  }

  public boolean isDefenderChart()
  {
    // True only when the last specification set on this control had a scroll unit split off; a
    // defender control never splits, so it reports false.
    if (defenderControllerSpec != null) return true;
    return false;
  }

  public ContrastParameters getContrast() {
	  return vis.getContrast();
  }

  @Override
  public void setStartingViewport(double[][] viewport, boolean panZoom) {
    // A null viewport resets the starting viewport. Otherwise it is stored in the engine, and
    // completeScene applies it after the next scene is installed.
    if (viewport == null)
      vis.resetStartingViewport();
    else
      vis.setStartingViewport(viewport, panZoom);
  }
  
  /**
   * Description priority is an explicitly set accessibleDescription, then the visualization
   * description, then the superclass description.
   */
  public class AccessibleVisControl extends AccessibleJLayeredPane
  {
    private static final long serialVersionUID = 4591490668599730769L;
    private String visDescription;
    
    public AccessibleVisControl()
    {
      super();
    }
  
    public AccessibleRole getAccessibleRole()
    {
      return VisAccessibleRole.VIS;
    }
    
    protected void setVisDescription(String newVisDescription) {
      String newDescription = newVisDescription;
      // When the engine gives no description and accessibility generation is on, one is generated
      // by SimpleChartDescriber from the engine's current spec.
      if(newDescription == null && VisControl.this.getGenerateAccessibility()) {
        newDescription = new SimpleChartDescriber(VisControl.this.vis.getCurrentSpec()).getDescription();
      }
      String oldDescription = visDescription;
      visDescription = newDescription;
      
      firePropertyChange(ACCESSIBLE_DESCRIPTION_PROPERTY, oldDescription, visDescription);
      
      if(visDescription != null && !visDescription.equals(oldDescription)) {
        firePropertyChange(ACCESSIBLE_DESCRIPTION_PROPERTY, oldDescription, visDescription);
      }
    }
    
    @Override
    public String getAccessibleDescription() {
      String description = accessibleDescription;
      if(description == null) {
        description = visDescription;
      }
      if(description == null) {
       description = super.getAccessibleDescription();
      }
      return description;
    }
  }
  
  /**
   * A custom accessible role whose display string is looked up by key in the named resource
   * bundle; a missing bundle or key makes ResourceBundle throw MissingResourceException.
   */
  public static class VisAccessibleRole extends AccessibleRole
  {
    private static final String visRoleDisplayStringKey = "visRoleDisplayString";
    private static final String VIS_CONTROL_RESOURCES = "com.ibm.vis.ui.awt.VisComponentResources";
    
    private VisAccessibleRole(String key)
    {
      super(key);
    }
    
    protected String toDisplayString(String resourceBundleName, Locale locale) {
      ResourceBundle resourceBundle = ResourceBundle.getBundle(resourceBundleName, locale);
      return resourceBundle.getString(key);
    }
    
    public String toDisplayString(Locale locale) {
      return toDisplayString(VIS_CONTROL_RESOURCES, locale);
    }
    
    /**
     * One shared role instance, returned by getAccessibleRole of every control.
     */
    public static AccessibleRole VIS = new VisAccessibleRole(visRoleDisplayStringKey);    
  }

  /**
   * Adapts completeScene to the AsynchAction protocol: a true result reports done, and false
   * reports failed with a message.
   */
  class AsynchCompleteSceneAction extends AsynchAction {

    VisControl visControl;

    public AsynchCompleteSceneAction(VisControl visControl) {
      this.visControl = visControl;
    }

    public void run() {
      if (visControl.completeScene())
        done();
      else
        failed("The attempt to complete the scene failed");
    }
  }

  /**
   * Adapts setVisSpecification in the same way, and is queued before the complete-scene action.
   */
  class AsynchSetSpecAction extends AsynchAction {

    VisControl visControl;

    public AsynchSetSpecAction(VisControl visControl) {
      this.visControl = visControl;
    }

    public void run() {
      if (visControl.setVisSpecification())
        done();
      else
        failed("The attempt to set the specification failed");
    }
  }
  
  private final Vis vis;
  private final boolean allocatedVis;

  private final VisControlInteractivity interactivity;
  private LocalizationSettings localizationSettings; // default localization settings
  /**
   * visState and setSpec are package-visible; setSpec is written by
   * setSpecificationWithTransition, and visState is written by setVisSpecification and read by
   * completeScene.
   */
  VisState visState;
  JSONObject setSpec;
  private SceneTree currentScene;
  /**
   * Holds the split-off scroll-unit spec from the last specification; another control reads it in
   * buildDefenderController.
   */
  private JSONObject defenderControllerSpec;  //used to hold the defender spec until the visController is built
  private boolean defenderController = false; //a normal visController (false) or defender Controller (true)

  
  private final EventDispatcher eventDispatcher;
  /**
   * Maps each deprecated listener to its RaveListener adapter so the matching remove method can
   * unregister it.
   */
  private final Map<Object, RaveListener> backwardCompatibleListenersMap;
  
  private String baseURI = null;
  
  private final VisPanel foregroundPanel;
 
  private static final Integer foregroundPanelLayer = new Integer(2);
  
  private Toolkit toolkit = null;
  
  private HighContrastState highContrastState;
  /**
   * Carries the change effect index from setSpecificationWithTransition to completeScene across
   * the asynchronous steps.
   */
  private int currentTransitionIndex;
  private final VisCommandExecutor executorService;
}
