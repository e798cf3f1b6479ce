package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.layout.SizeInfo;
import com.ibm.vis.engine.internal.layout.length.Size;
import com.ibm.vis.engine.internal.nativeImpl.VisState;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.AxisSpec;
import com.ibm.vis.spec.internal.BoundsSpec;
import com.ibm.vis.spec.internal.CoordinatesSpec;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.GrammarSpec;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TransformSpec;
import com.ibm.vis.spec.internal.VisJSONSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Axis legend for a size aesthetic; lays out a small legend vis whose single axis length equals
 * the largest element size, so ticks sit where element sizes fall.
 */
class SizeAxisLegend extends AbstractAxisLegend
{
    private static final double PAD = 5;

    protected final SizeAxisScaleMaker maker;
    public static final String METHOD = "axis";
    
	private final double calculatedAxisWidth;

	private SizeInfo cachedSizeInfo;

	private final Field field;
	
	/**
	 * True if this axis (or one it modifies) controls width
	 */
	private final boolean modifiesWidth;

	/**
	 * True if this axis (or one it modifies) controls height
	 */
	private final boolean modifiesHeight;
	
    
    SizeAxisLegend(Vis parent, LegendSpec legendSpec, int legendIndex, List<Aesthetic> aesthetics)
    {
    	super(parent, legendSpec, legendIndex, aesthetics);  
    	
        this.field = firstAesthetic.valueProvider.getBaseField();
        
    	// No modifies type, or any value other than "width" or "height", means the aesthetic
    	// scales both dimensions.
    	String modifiesType = firstAesthetic.getModifiesType();
    	if (modifiesType == null)
    	{
    		modifiesWidth = true;
    		modifiesHeight = true;
    	} 
    	else if ("width".equals(modifiesType))
    	{
    		modifiesWidth = true;
    		modifiesHeight = false;
    	} 
    	else if ("height".equals(modifiesType))
    	{
    		modifiesWidth = false;
    		modifiesHeight = true;  
    	}
    	else 
    	{
    		modifiesWidth = true;
    		modifiesHeight = true;
    	}
    	
    	// Orientation is guessed only when exactly one dimension is modified: a height-only
    	// aesthetic gives a vertical legend, a width-only one a horizontal legend.
    	if (legendSpec.orientation == null && modifiesWidth != modifiesHeight)
    	{
    		//only guess about the orientation if it is not specified 
    		verticalLegend = modifiesHeight;
    	} 
    	
        double labelFontSize = getLabelFont().getSize();
        // The maker must exist before the axis width is computed, because the label widths depend
        // on the scale it builds.
        maker = new SizeAxisScaleMaker(firstAesthetic, labelFontSize, modifiesWidth, modifiesHeight);
        maker.makeScaleSpecForNumerical();
        
        double pad = 1;
        // Five is treated as the largest mark size, so the axis line width is an upper bound.
        int markSize = 5;  // unknown value, use maximum
        double axisLineWidth = getEffectiveMarkSize(markSize);
        
        // need to add in the width/height of the tick marks if they are styled
        double tickPad = 0;
        StyleSpec tickStyle = getTickStyle();
        if (tickStyle != null)
        {
        	// Insets are taken against a 100 by 100 box; only the side facing the labels counts,
        	// horizontal for a vertical legend and vertical otherwise.
        	final double size = 100.0;
			Insets insets = Insets.makeForStyle(tickStyle, new Dim(size, size));
        	tickPad = verticalLegend ? insets.getHorizontal() : insets.getVertical();
        }
        calculatedAxisWidth = axisLineWidth + pad + getMaxAxisLabelWidth() + tickPad;
        cachedSizeInfo = null;
    }
    
    @Override
	public SizeInfo getContentSizeInfo(Double availableWidth, Double availableHeight)
    { 
    	// The size is computed once and then reused even if the available width or height changes
    	// later.
    	if (cachedSizeInfo != null)
    	{
    		return cachedSizeInfo;
    	} 
		try
		{
			// This replaces the shared legend vis specification, so every call here or in
			// makeScene overwrites whatever spec was set before.
			VisState visState = setLegendVisSpec(); //add sizeAes to the vis to layout ticks & labels
			Vis legendVis = parentVis.getLegendVis();

			SceneTree sceneTree = legendVis.makeSceneTree(null, visState).getSceneTree();

			Dim size = sceneTree.getSize();
			Size sizeSize = Size.makeFixed(size.getWidth(), size.getHeight());
			cachedSizeInfo = new SizeInfo(sizeSize, Size.ZERO, sizeSize);
		} 
		catch (Exception e)
		{
			//suppress exception from computing size
			cachedSizeInfo = new SizeInfo(Size.ZERO, Size.ZERO, Size.ZERO);
		}
		return cachedSizeInfo;
    }
    
    @Override
	protected List<SceneNode> makeScene()
	{
		Vis legendVis = this.parentVis.getLegendVis();
		VisState visState = setLegendVisSpec(); //add sizeAes to the vis to layout ticks & labels 
		List<SceneNode> legends = new ArrayList<SceneNode>();
		// Any failure yields an empty list, so no legend is drawn and callers must allow for that.
		try
		{
			SceneTree sceneTree = legendVis.makeSceneTree(null, visState).getSceneTree();
			String fieldKey = this.field != null ? this.field.id : null;
			SceneToLegendConverter sceneToLegendConverter = new SceneToLegendConverter((GroupSceneNode)sceneTree.getRoot(),this.legendIndex, fieldKey, METHOD);
			sceneToLegendConverter.setEllipsisValues(getBounds(), getLabelFont());
			legends.add(sceneToLegendConverter.getLegend());
		} 
		catch (Exception e)
		{
			//don't propagate the exceptions due to is too small/text could not be squeezed into the available space etc..
		}
		return legends;
	}

    @Override
	protected double getPad()
	{
		return PAD;
	}
	
    @Override
	protected double getAxisWidth()
	{
		return this.calculatedAxisWidth;
	}

    /**
     * Used by the methods <code>getContentSizeInfo()</code> and <code>makeScene()</code> to construct 
     * the vis specification needed to draw the legend.
     * 
     * @return the <code>VisState</code> instance that was created in the process of setting the legend 
     * vis specification.
     */
    private VisState setLegendVisSpec()
    {
        VisJSONSpec legendVisSpec = makeVisSpec();
        
        return this.parentVis.getLegendVis().setTypedSpecification(legendVisSpec);
    }
    
    private VisJSONSpec makeVisSpec()
    {
    	VisJSONSpec visSpec = new VisJSONSpec();
        visSpec.grammar = new GrammarSpec[1];
        visSpec.grammar[0] = new GrammarSpec();
        visSpec.grammar[0].coordinates = makeCoordSpecForSizeAxis();
        visSpec.grammar[0].bounds = makeGrammarBounds();
        visSpec.grammar[0].axisPadding = false;
        visSpec.grammar[0].style = new StyleSpec();
                
        visSpec.titles = makeTitles();
        // Padding is dropped only when a title array is given and empty; a null title still gets
        // padding.
        boolean needsPadding = !(this.legendSpec.title != null && this.legendSpec.title.length <= 0);
        visSpec.style = makeVisStyle(true, (int) PAD, !needsPadding, PAD, !needsPadding, true);
        addVersion(visSpec);
        return visSpec;
    }
    
    private BoundsSpec makeGrammarBounds()
    {
    	BoundsSpec boundsSpec = new BoundsSpec();
    	// maker also computes the axis length
    	if (this.verticalLegend)
    	{
    		// Rounded up so the bounds are never shorter than the largest element, e.g. 23.2
    		// becomes 24.
    		boundsSpec.height = Math.ceil(this.maker.getAxisLength());
    	} 
    	else
    	{
    		boundsSpec.width = Math.ceil(this.maker.getAxisLength());
    	}
    	return boundsSpec;
    }
 
    /**
     * <code>makeCoordinateSpecForSizeLegend()</code> assumes that a complete <code>AxisSpec</code> was created 
     * by the method <code>makeAxisSpecForSizeLegend()</code>.  
     * @return <code>CoordinateSpec</code> for the specification passed to the legend Vis
     */
    private CoordinatesSpec makeCoordSpecForSizeAxis()
    {
        CoordinatesSpec coordSpec = new CoordinatesSpec();
        DimensionSpec dimSpec = new DimensionSpec();
        coordSpec.dimensions = new DimensionSpec[] { dimSpec };
        dimSpec.axis = new AxisSpec[] { makeAxisSpecForSizeLegend() };
        // The axis is always built horizontal, and a transpose is added below for horizontal
        // legends, so the coordinate sense is the opposite of what the method name says.
        dimSpec.axis[0].method = "horizontal";
        // This call resets and recomputes the maker's axis length and range, so it must run before
        // makeGrammarBounds reads getAxisLength.
        dimSpec.scale = maker.makeScaleSpecForNumerical();
        if (isScaleReverse() && dimSpec.scale != null)
        {
        	dimSpec.scale.reverse = true;
        }
        
        // if we aren't drawing the axis horizontally, tell Vis to transpose it
        if (!this.verticalLegend)
        {
        	coordSpec.transforms = new TransformSpec[]
        	{
        			new TransformSpec()
        	};
        	coordSpec.transforms[0].type = "transpose";
        }        
        return coordSpec;
    }
    

    /**
     * Tick styling is taken from a copy of the label style; an absent or empty style gives null,
     * and no tick padding is added.
     */
    private StyleSpec getTickStyle()
	{
		StyleSpec labelStyle = getLabelStyle();
		if (labelStyle == null || Axis.isEmpty(labelStyle)) 
		{
			return null;
		}
		return (StyleSpec) labelStyle.copy();
	}

    private AxisSpec makeAxisSpecForSizeLegend()
    {
        AxisSpec axisSpec = new AxisSpec();
        axisSpec.opposite = isAxisOpposite();
        axisSpec.tickStyle = getTickStyle();
        
        if (this.legendSpec.markStyle != null)
        {
            axisSpec.markStyle = (StyleSpec) this.legendSpec.markStyle.copy();
        }
        if (this.legendSpec.lineStyle != null)
        {
            axisSpec.lineStyle = (StyleSpec) this.legendSpec.lineStyle.copy();
        }
        axisSpec.preferredSize = new PreferredSizeSpec();
        // The axis fills the whole legend grammar bounds.
        axisSpec.preferredSize.preferred = "100%"; //We want to specify 100% to our PreferredSize
        axisSpec.outsideTickLabels = true;
        
        return axisSpec;
    }

    @Override
    public String getFieldKey()
    {
    	// Every size axis legend reports the same fixed key, whatever its field.
    	return "nullField";
    }

    final boolean getModifiesWidth()
	{
		return modifiesWidth;
	}
    
    final boolean getModifiesHeight()
	{
		return modifiesHeight;
	}
}
