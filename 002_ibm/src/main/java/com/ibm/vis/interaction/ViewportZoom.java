package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * <h2>
 * Overview
 * </h2> The implementing class allows to control the visual ranges (ViewPorts)
 * of a chart.
 * 
 * <p>
 * <h2>
 * Considerations
 * </h2>
 * It should be noted that ViewPorts work on a per Grammar Chart basis.
 *                  
 */
@Copyright
public interface ViewportZoom
{
    /**
     * Returns the Grammar count.
     * 
     * @return grammar count
     */
    public int getGrammarCount();

    /**
     * Returns the Grammar dimension.
     * 
     * @param grammarIndex
     *            the grammar index
     * 
     * @return the grammar dimension
     */
    public int getGrammarDimension(int grammarIndex);
    
    /**
     * Returns all scales (variables) <b>main</b> ViewPort min and max value for first Grammar ("zero" index).
     * 
     * @deprecated Use {@link #getViewport()}
     * 
     * @return first Grammar's ViewPort scales in form of [dimension][min,max]. 
     */
    @Deprecated
    public double[][] getViewPort();
    
    /**
     * Returns all scales (variables) <b>main</b> ViewPort min and max value for first Grammar ("zero" index).
     * 
     * @return first Grammar's ViewPort scales in form of [dimension][min,max] or {@code null} if first Grammar has no Unit.
     */
    public double[][] getViewport();


    /**
     * Sets all scales (variables) <b>main</b> ViewPort min and max value for first Grammar ("zero" index).
     * 
     * <h3>Considerations</h3>
     * It should be noted that a concrete ViewPort may have limits that can't be
     * exceeded. In such case, the final ViewPort will be clamped.
     * <br>
     * <b>ATTENTION:</b> A malformed input ViewPort will result in unexpected behavior.
     * 
     * @param minMaxArray
     *            an array containing min and max where min<=max in each dimension.
     */
    public void setViewport(double[][] minMaxArray);
    

    
    /**
     * Sets all scales (variables) <b>main</b> ViewPort min and max value for first Grammar ("zero" index).
     * 
     * <h3>Warning</h3> 
     * This is meant for Pan/Drag operations. The minMaxArray is still conditioned by the zoom limits.
     * 
     * {@link #setViewport(double[][])} should be called on exit.
     * 
     * @param minMaxArray
     *            a 2-dimensional array containing min and max where min<=max in each dimension.
     */
    public void setPanViewport(double[][] minMaxArray);
    
    
    /**
     * {@link #setViewport(double[][])} equivalent of a relocated viewport by delta.
     * 
     * @param delta
     *            the delta for which the viewport should be relocated.
     */
    public void panBy(double[] delta);
    
    /**
     * {@link #setViewport(double[][])} equivalent of a relocated viewport by delta.
     * 
     * @param ratios
     *            the delta for
     *            which the viewport should be relocated.
     */
    public void panByProportion(double[] ratios);

    /**
     * Returns the ViewPort of a Grammar specified by the {@code grammarIndex}.
     * 
     * @deprecated Use {@link #getGrammarViewport(int)}
     * 
     * @param grammarIndex
     *            index of {@link ChartImage} Grammar
     * 
     * @return concrete ViewPort for given Grammar or null if there is no Unit associated.
     */
    @Deprecated
    public double[][] getGrammarViewPort(int grammarIndex);

    /**
     * Returns the ViewPort of a Grammar specified by the {@code grammarIndex}.
     * 
     * @param grammarIndex
     *            index of {@link ChartImage} Grammar
     * 
     * @return concrete ViewPort for given Grammar or null if there is no Unit associated.
     */
    public double[][] getGrammarViewport(int grammarIndex);

    /**
     * Sets new ViewPort on a Grammar specified by the {@code grammarIndex}.
     * 
     * <h3>Considerations</h3>
     * The final ViewPort may differ from the one provided as input, because limits are imposed.
     * 
     * @param minMaxArray the desired ViewPort in the form of [dimension](min,max).
     * @param grammarIndex
     *            index of {@link ChartImage} Grammar       
     */
    public void setGrammarViewport(double[][] minMaxArray, int grammarIndex);
    
    /**
     * {@link #setGrammarViewport(double[][], int)} equivalent of a relocated
     * viewport by delta.
     * 
     * @param delta
     *            the delta for which the viewport should be relocated.
     * @param grammarIndex
     *            index of {@link ChartImage} Grammar
     */
    public void panGrammarBy(double[] delta, int grammarIndex);
    
    /**
     * {@link #panGrammarBy(double[], int)} in viewport space.
     * 
     * @param ratios
     *            the delta for
     *            which the viewport should be relocated.
     * @param grammarIndex
     *            index of {@link ChartImage} Grammar
     */
    public void panGrammarByProportion(double[] ratios, int grammarIndex);

    /**
     * Converts screen space coordinates to viewport space coordinates.
     * 
     * <h3>Considerations</h3>
     * The ViewPort may or may not have sense for a particular Grammar. For instance, for a Grammar without Unit - this method will return null.
     *  
     * @param x
     *            the x
     * @param y
     *            the y
     * 
     * @return viewport coordinates
     */
    public double[] screenToViewport(int x, int y, int width, int height);
    
    /**
     * Detect if the point defined by the {@code x} and {@code y} coordinates lies within the bounds of the rendered {@link ChartImage}.
     * 
     * <h3>Considerations</h3>
     * The ViewPort check may or may not have sense for a particular Grammar. For instance, for a Grammar without Unit - this method will return {@code true}.
     * 
     * @param x coordinate
     * @param y coordinate           
     * 
     * @return {@code true} if the arguments are within the bounds of the image, and {@code false} otherwise.
     */
    public boolean pointInChart(int x, int y, int width, int height);
    
    /**
     * Returns the grammar chart count.
     *
     * @param grammarIndex the grammar index
     * @return the grammar chart count
     */
    public int getGrammarChartCount(int grammarIndex);
}
