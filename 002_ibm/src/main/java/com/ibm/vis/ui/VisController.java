package com.ibm.vis.ui;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.configuration.IVisConfiguration;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.Interactivity;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.monitor.Logger;

/**
 * This interface contains operations to configure Rave visualizations.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public interface VisController extends IVisConfiguration
{
    /**
     * Returns the current specification
     * @return the current specification
     */
    public JSONObject getSpecification();
    
    /**
     * Set the desired default viewport coordinates of the Rave visualization.
     * @param linearWorldViewport array of [[xmin, xmax], [ymin, ymax]] representing actual view, or 
     *                            null to set no viewport coordinates and use defaults. The min coordinates
     *                            represent the point-of-view if moving toward positive infinity
     * @param immediateRender True to trigger an immediate render request in synch with this method call,
     *                        or false to schedule a render as soon as the engine spins up
     */
    public void setStartingViewport(double[][] linearWorldViewport, boolean immediateRender);
    
    /**
     * Sets the visualization specification.
     * @param spec the visualization specification
     */
    public void setSpecification(JSONObject spec);
    
    /**
     * Applies the visualization specification with a transition effect.
     * @param spec the visualization specification
     * @param duration duration of the transition effect in milliseconds
     */
    public void setSpecificationWithTransition(JSONObject spec, int duration);
    
    /**
     * Updates the data of the visualization.
     * @param data data elements the data elements to update
     * @param indexFrom the start index of data update
     */
    public void updateSpecificationData(JSONArray data, int indexFrom);
    
    /**
     * Returns the visualization interactive utility class that exposes API for user interactivity
     * @return visualization interactive utility
     */
    public Interactivity getInteractivity();
    
    /**
     * Listeners can be added to the Vis Control to know when some chart items
     *  are being pressed, moved or released. Listeners will receive events (see 
     *  RaveEvent) only when: colgroup events are activated (see 
     *  {@link com.ibm.vis.interaction.Interactivity Interactivity}.activateColgroupEvents(), 
     *  default state is activated), element events are activated (see 
     *  {@link com.ibm.vis.interaction.Interactivity Interactivity}.activateElementEvents(), 
     *  default state is activated) an item is pressed on a column of the active 
     *  colgroup, or they're added to a specific chart object or the chart itself
     *  with {@link #addListener(Object, RaveListener) addListener()}.  
     * This method will add this listener to the listeners of the visualization. It will
     * receive all events of all visualization objects.
     * @param listener a listener that will receive events from all visualization objects
     */
    public void addGlobalListener(RaveListener listener);
    
    /**
     * Removes a visualization listener that was previously added with {@link #addGlobalListener(RaveListener)}
     * @param listener the listener to remove
     */
    public void removeGlobalListener(RaveListener listener);
    
    /**
     * This method will add this listener to the listeners of the specified visualization object's element. 
     * It will receive notifications for events on the specified object only. 
     * @param object an object of the visualization, or null for all objects
     * @param listener a listener that will receive events
     */
    public void addListener(Object object, RaveListener listener);
    
    /**
     * Removes a visualization listener that was previously added with {@link #addListener(Object, RaveListener)}
     * @param object an object of the visualization, or null for all objects
     * @param listener the listener to remove
     */
    public void removeListener(Object object, RaveListener listener);
    
    /**
     * Add a listener that will be notified when the visualization has changed.
     * The source object of the event is the Visualization and the notification
     * is triggered when the visualization has completed rendering.
     * @param listener a listener that will be called when the visualization has changed.
     */
    public void addVisualizationListener(RaveListener listener);
    
    /**
     * Remove a listener that was added using {@link #addVisualizationListener(RaveListener)}
     * @param listener a listener that will no longer be called when the visualization has changed.
     */
    public void removeVisualizationListener(RaveListener listener);
    
    /**
     * Add a listener that will be notified when the VisController is about
     *  to be activated and deactivated. If the target/index is -1, 
     *  the handler will receive the specification as part of the notification.
     * @param listener a listener that will be called when the controller has changed.
     */
    public void addVisControlListener(RaveListener listener);
    
    /**
     * Remove a listener that was added using {@link #addVisControlListener(RaveListener)}
     * @param listener a listener that will no longer be called when the VisController will activate/deactivate.
     */
    public void removeVisControlListener(RaveListener listener);
    
    /**
     * Returns the {@link com.ibm.vis.monitor.Logger} object
     * @return the {@link com.ibm.vis.monitor.Logger} object
     */
    public Logger getLogger();
    
    /**
     * Sets the {@link com.ibm.vis.monitor.Logger} object
     * @param logger the {@link com.ibm.vis.monitor.Logger} object to set
     */
    public void setLogger(Logger logger);
    
    /**
     * To adopt a defender chart hierarchical interactivity model true must be returned from here,
     * so as to be able to listen to sub events of all elements on a column.
     * Defender charts are charts to have the following properties:
     * One colgroup and one element group.
     * Items in an element can interacted with
     * Elements can not be expanded.
     * Items on a column move at the same time. 
     * @return whether or not we're in a defender chart
     */
    @Deprecated
    public boolean isDefenderChart();


}
