/*
 * Lays out a legend as a grid of entries, each a swatch shape beside a text label, inside a fixed
 * bounding rect. Callers add entries one at a time through addEntry. It accepts an entry only if a
 * grid sized from the largest swatch and label seen so far, plus style padding, still has room for
 * one more. build then turns the accepted swatches and labels into scene nodes, optionally adding
 * an ellipsis marker. Entries fill column by column: index i goes to row i % nRows and column i /
 * nRows. The swatch and label lists and the running maximum sizes are shared state that clear
 * resets.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Tick;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeFactory2;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.spec.internal.LegendSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

class SimpleLegendBuilder 
{	
	/**
	 * Shared by every builder as the default entry style and as the style of each label rect; it
	 * is assigned, not copied, so nothing here may write to it.
	 */
	private static final StyleSpec TRANSPARENT_STYLE = new StyleSpec();	
	static {		
    	TRANSPARENT_STYLE.fill = "transparent";
    	TRANSPARENT_STYLE.outline = "transparent";		
	}
	
	private final LegendSpec legendSpec;
	private final int legendIndex;
	private final Rect bounds;
	private final String fieldName;
	
	private final LabelProducer labeler;	
	/**
	 * Never null after construction: either the shared transparent style or a private copy whose
	 * null fill and outline are set to transparent.
	 */
	private final StyleSpec legendEntryStyle;
	
	private static final double DEFAULT_LEGEND_ENTRY_PADDING = 2.5;
    /**
     * Horizontal padding of one entry beyond the swatch and label widths; addEntry uses it to
     * decide how many columns fit.
     */
    private final double totalPaddingWidth;
    private final double totalPaddingSwatchHeight;
    private final double totalPaddingLabelHeight;
    
	private List<Shape> swatches; 
	/**
	 * Grows only inside addEntry, and only after an entry is known to fit, so a refused entry
	 * leaves it unchanged.
	 */
	private Dim maxSwatchSize;
	
	private List<Tick> labels;
	/**
	 * Floor for label size, measured from an ellipsis label; maxLabelSize starts from it on every
	 * clear.
	 */
	private Dim minLabelSize;
	private Dim maxLabelSize;
	

	SimpleLegendBuilder(Vis vis, LegendSpec legendSpec, int legendIndex, Rect bounds, String fieldName)
	{
		this.legendSpec = legendSpec;
		this.legendIndex = legendIndex;
		this.bounds = bounds;
		this.fieldName = fieldName;		
		
		// set up labeller		
    	String vAlign = "middle";
    	String hAlign = "start";    	
    	// NOTE: set to use inside labeler, because we configure the label ourselves
    	//       (it wont have hAlign, vAlign which would conflict with our config)
    	labeler = LabelProducer.makeSimpleInside(vis, legendSpec.labelStyle, hAlign, vAlign, null);    	
		
		// default the legend entry style
		if (legendSpec.legendEntryStyle == null) {
			legendEntryStyle = TRANSPARENT_STYLE;
		} else {
			// Copied so that filling in transparent defaults below does not change the caller's
			// LegendSpec.
			legendEntryStyle = (StyleSpec)legendSpec.legendEntryStyle.copy();
			if (legendEntryStyle.fill == null)
		    	legendEntryStyle.fill = "transparent";
			if (legendEntryStyle.outline == null)
		    	legendEntryStyle.outline = "transparent";
		}
		    	
		Dim parentExtent = bounds.getExtent();    	
    	Insets legendEntryPadding = makePaddingForStyle(legendSpec.legendEntryStyle, 
				parentExtent, DEFAULT_LEGEND_ENTRY_PADDING);
    	Insets swatchPadding = makePaddingForStyle(legendSpec.itemStyle, parentExtent, 0);
    	Insets swatchBoxPadding = makePaddingForStyle(legendSpec.itemBoxStyle, parentExtent, 0);
    	Insets labelPadding = makePaddingForStyle(legendSpec.labelStyle, parentExtent, 0);
    	// With only the default entry padding (2.5 on every side) and no other padding, this is 5
    	// + 0 + 0 + max(3, 0) + 0 = 8; the max keeps a gap of at least 3 between swatch box and
    	// label.
    	totalPaddingWidth = 
    		+ legendEntryPadding.getHorizontal()
    		+ swatchPadding.getHorizontal()
    		+ swatchBoxPadding.left
    		+ Math.max(3, swatchBoxPadding.right + labelPadding.right)
    		+ labelPadding.right;    	
    	// The swatch and label columns are padded separately, and the taller of the two sets the
    	// entry height.
    	totalPaddingSwatchHeight =
    		legendEntryPadding.getVertical()
    		+ swatchPadding.getVertical()
    		+ swatchBoxPadding.getVertical();
    	totalPaddingLabelHeight = 
    		+ legendEntryPadding.getVertical()
    		+ labelPadding.getVertical();    	
    	
    	// An ellipsis label measured in the full bounds sets the minimum label size: a 6 by 12
    	// label gives 12 by 14. If the labeler returns null, 14 by 14 is used instead.
    	Text labelText = labeler.makeLabel(new Object[] { "…" }, 
    			ShapeFactory2.CreateRect(0, 0, bounds.getWidth(), bounds.getHeight()));    	
    	if (labelText != null) {
    		Rect labelBounds = labelText.getBounds();    		
    		minLabelSize = new Dim(2 * labelBounds.getWidth(), labelBounds.getHeight() + 2);
    	} else {
    		minLabelSize = new Dim(14, 14);
    	}
    	
		// Must run after minLabelSize is set, because clear copies it into maxLabelSize.
		clear();
	}


	void clear() {
		swatches = new ArrayList();		
		labels = new ArrayList();
		maxSwatchSize = new Dim(0, 0);
		// A fresh Dim is needed because addEntry mutates maxLabelSize in place; sharing the object
		// would also grow minLabelSize.
		maxLabelSize = new Dim(minLabelSize.getWidth(), minLabelSize.getHeight());
	}
	
	/**
	 * Tests whether one more entry fits using the maxima that would result from adding it. Returns
	 * false with all state untouched on overflow, otherwise records swatch and label and returns
	 * true.
	 */
	boolean addEntry(Shape swatch, Tick label) 
	{
		int nEntries = swatches.size();
		
		Rect swatchBounds = swatch.getBounds();		
		double swatchMaxWidth = Math.max(swatchBounds.getWidth(), maxSwatchSize.getWidth());
		double swatchMaxHeight = Math.max(swatchBounds.getHeight(), maxSwatchSize.getHeight());
		
		// The label is measured in the width left after padding and the widest swatch, at the
		// minimum label height.
		Shape maxLabelRect = ShapeFactory2.CreateRect(0, 0, 
				bounds.getWidth() - totalPaddingWidth - swatchMaxWidth, minLabelSize.getHeight());
		
		double labelMaxWidth = maxLabelSize.getWidth();
		double labelMaxHeight = maxLabelSize.getHeight();		
		Text labelText = labeler.makeLabelForContent(label.content, maxLabelRect);
		if (labelText != null) {			
			Rect labelBounds = labelText.getBounds();    		  		
			labelMaxWidth = Math.max(labelBounds.getWidth(), labelMaxWidth);
			labelMaxHeight = Math.max(labelBounds.getHeight(), labelMaxHeight);
		}
		
		// Column width counts the minimum label width, not the measured label width, so only
		// swatch width and padding change how many columns fit.
		double maxEntryWidth = swatchMaxWidth + minLabelSize.getWidth() + totalPaddingWidth;
		double maxEntryHeight = 
			Math.max(
			   	swatchMaxHeight + totalPaddingSwatchHeight,
			   	labelMaxHeight + totalPaddingLabelHeight
			);		
   	
		// For bounds 200 by 100 with entries 50 wide and 20 high: 4 columns by 5 rows, so a 21st
		// entry is refused. If an entry is wider or taller than the bounds, the product is 0 and
		// nothing is accepted.
		int nCols = (int)Math.floor(bounds.getWidth()/maxEntryWidth);
		int nRows = (int)Math.floor(bounds.getHeight()/maxEntryHeight);		
					
		// check for overflow.		
		if (nCols * nRows < nEntries + 1) {			
			return false;
		}
		
		// ok, we can fit: update state.
		maxSwatchSize.setWidth(swatchMaxWidth);
		maxSwatchSize.setHeight(swatchMaxHeight);
		
		maxLabelSize.setWidth(labelMaxWidth);		
		maxLabelSize.setHeight(labelMaxHeight);
					
		swatches.add(swatch);
		labels.add(label);
		
		return true;
	}

    /**
     * Adds one LEGEND_ENTRY group node per accepted entry to sceneNode, using the cell geometry
     * from makeLayoutInfo, plus an optional ellipsis entry.
     */
    void build(GroupSceneNode sceneNode, boolean drawEllipsisEntry)
    {
    	// -- compute size of cells
    	
    	Rect[] legendEntryRects = makeLayoutInfo();
		double entryWidth  = legendEntryRects[0].getWidth();
		double entryHeight = legendEntryRects[0].getHeight();
		    	
    	int nRows = (int)Math.floor(bounds.getHeight()/entryHeight);
		// Clamped to at least one row and column so the modulo and division below never divide by
		// zero.
		if (nRows == 0) nRows = 1;
		
		int nCols = (int)Math.floor(bounds.getWidth()/entryWidth);		
		if (nCols == 0) nCols = 1;
		
		double startX = bounds.getX();		
		double startY = bounds.getY();
		    	
    	int nEntries = swatches.size();    	
    	int legendEntryCount = 0;
    	
    	if (drawEllipsisEntry) 
    	{
    		// When the grid is full the ellipsis takes the last slot and the last swatch is
    		// dropped. For 3 rows by 2 columns holding 6 entries, 5 are drawn and the ellipsis
    		// sits at row 2, column 1.
    		if ( nEntries == nRows * nCols ) {
    			nEntries--;
    		}
    		
			int row = nEntries % nRows;
			int col = (int) Math.floor(nEntries / nRows);				
    		
			double x = startX + col * entryWidth;
    		double y = startY + row * entryHeight;						    		
    		// Drawn first, the ellipsis takes entry number 0, so regular entries are then numbered
    		// from 1 in their ids.
    		GroupSceneNode entry = makeEllipsisEntry(legendEntryCount++, x, y, legendEntryRects);    		    		
    		if (entry != null) {
    			sceneNode.addChild(entry);
    		}
    	}
    	
    	for (int i=0; i<nEntries; i++) 
    	{
			int row = i % nRows;
			int col = (int) Math.floor(i / nRows);	
			
    		double x = startX + col * entryWidth;
    		double y = startY + row * entryHeight;    		
    		GroupSceneNode entry = makeLegendEntry(i, legendEntryCount++, x, y, legendEntryRects);
    		sceneNode.addChild(entry);    		
    	}    	
    }    
	
	/**
	 * Returns cell, entry, swatch box, swatch and label rects for one entry, all relative to an
	 * origin of (0, 0); callers add each entry's position.
	 */
	private Rect[] makeLayoutInfo()
	{
        // compute the width of each filled rect and height of groups,
    	double maxEntrySwatchHeight = maxSwatchSize.getHeight() + totalPaddingSwatchHeight;    	
    	double maxEntryCellHeight = Math.max(maxEntrySwatchHeight,
        		maxLabelSize.getHeight() + totalPaddingLabelHeight);
				    	    	
    	int nRows = (int)Math.floor(bounds.getHeight()/maxEntryCellHeight);
		if (nRows == 0) nRows = 1;
		
		// Columns are as many as the entries need, not as many as fit, so cells widen to share the
		// full bounds width: 7 entries in 3 rows give 3 columns.
		int nCols = (int)Math.ceil((double)swatches.size()/(double)nRows);		
		if (nCols == 0) nCols = 1;
							
		double cellWidth = this.bounds.getWidth()/nCols;		
    	Rect cell = new Rect(0, 0, cellWidth, maxEntryCellHeight);
    	    	
    	// entry
    	Dim parentExtent = bounds.getExtent();
    	Insets legendEntryPadding = makePaddingForStyle(
    			legendSpec.legendEntryStyle, parentExtent, DEFAULT_LEGEND_ENTRY_PADDING);
    	Rect entry = legendEntryPadding.insetRect(cell);
    	
    	// swatch
    	double filledWidth = maxSwatchSize.getWidth();    	
    	double filledHeight = maxSwatchSize.getHeight();    	    	    	
    	Insets swatchPadding = makePaddingForStyle(legendSpec.itemStyle, parentExtent, 0);
    	double swatchWidth = filledWidth + swatchPadding.getHorizontal();
    	double swatchHeight = filledHeight + swatchPadding.getVertical();

    	// center swatch vertically
    	Insets swatchBoxPadding = makePaddingForStyle(legendSpec.itemBoxStyle, parentExtent, 0);
    	// Half the spare vertical space above the swatch box centers it in the entry; the label is
    	// centered the same way below.
    	double swatchBoxMarginY = 
    		(entry.getHeight() - swatchHeight - swatchBoxPadding.getVertical()) / 2.0;
    	    	
    	Rect swatchBoxRect = new Rect(
    			entry.getX() + swatchBoxPadding.left,    			
    			entry.getY() + swatchBoxPadding.top + swatchBoxMarginY,    		
    			swatchWidth,
    			swatchHeight);
    	
    	Rect swatchRect = new Rect(
    			swatchBoxRect.getX() + swatchPadding.left,
    			swatchBoxRect.getY() + swatchPadding.top,
    			filledWidth, 
    			filledHeight);
    	
    	// label
    	Insets labelPadding = makePaddingForStyle(legendSpec.labelStyle, parentExtent, 0);
    	// Must match the gap counted in totalPaddingWidth, or addEntry's fit test and the drawn
    	// layout disagree.
    	double labelGap = Math.max(3, swatchBoxPadding.right + labelPadding.left);
    	double x2 = swatchBoxRect.getX2() + labelGap;
    	
    	// The label gets whatever entry width is left after the swatch box, its left padding, the
    	// gap and the label's right padding.
    	double labelWidth = entry.getWidth() - 
    		 (swatchWidth+swatchBoxPadding.left+labelGap+labelPadding.right);    	
    	double labelHeight =  minLabelSize.getHeight();    	
    	double labelMarginY = 
    		(entry.getHeight() - labelHeight - labelPadding.getVertical()) / 2.0;
    	
    	Rect labelRect = new Rect(x2, entry.getY() + labelMarginY,    			
    			labelWidth + labelPadding.left + labelPadding.right ,
    			labelHeight + labelPadding.top + labelPadding.bottom);					    	
	
    	// Callers index this array by position: 0 cell, 1 entry, 2 swatch box, 3 swatch, 4 label.
    	return new Rect[] { cell, entry, swatchBoxRect, swatchRect, labelRect };
	}

	private GroupSceneNode makeLegendEntry(int i, int legendEntryCount, double startX, double startY, 
							Rect[] legendEntryRects)
	{	        
		// Ids take the form L, legend index, LE, entry number: legend 1, entry 3 gives L1LE3, with
		// SW0 and T suffixes on its schema and label.
		String id = "L"+legendIndex+"LE"+legendEntryCount;    
	
		double value = labels.get(i).value;
								
		// create the group node first
		GroupSceneNode sceneNode = SceneNodeFactory.createGroupNode(SceneNodeType.LEGEND_ENTRY);
		sceneNode.setId(id);		
				
		// create shapes		
		int nShapes = legendSpec.itemBoxStyle != null ? 4 : 3;		
		Shape[] shapes = new Shape[nShapes];
		int nShape = 0;
		// Records, per shape index, whether its id later gets a Y suffix; only the item box is
		// left without it.
		ArrayList transparent = new ArrayList();

		shapes[nShape] = makeRect(legendEntryRects[1], startX, startY, legendEntryStyle);		
		transparent.add(nShape++, true);
		
		if (legendSpec.itemBoxStyle != null) {
			shapes[nShape] = makeRect(legendEntryRects[2], startX, startY, legendSpec.itemBoxStyle);
			transparent.add(nShape++, false);
		}

		// first, we center the swatch in the rect.
		Shape swatch = swatches.get(i);		
		Point swatchCenter = legendEntryRects[3].getCenter();		
		// The swatch is moved by the entry origin plus the center of the swatch rect.
		swatch.affine(1, startX + swatchCenter.getX(), 1, startY + swatchCenter.getY(), true);		
		shapes[nShape] = swatch;
		transparent.add(nShape++, true);
		
		Shape labelRect = makeRect(legendEntryRects[4], startX, startY, TRANSPARENT_STYLE);								
		shapes[nShape] = labelRect;
		transparent.add(nShape++, true);
		
		// Every shape carries the entry's field and tick value so the whole entry maps to that
		// data value.
		for (int j=0; j<nShapes; j++) {
			shapes[j].setField(fieldName);
			shapes[j].setValue(value);			
		}		
		
		Schema itemSchema = new Schema(startX, startY, 
				legendEntryRects[0].getWidth(), legendEntryRects[0].getY(), shapes, true);
		itemSchema.setID(id+"SW0");
		itemSchema.setField(fieldName);
		itemSchema.setValue(value);
		
		// transfer image props from shapes to the "shapeish" object, so image style 
		// is applied as appropriate.		
		ImageStyle.addImageShape(itemSchema, sceneNode.getChildren());
		
		// add to scene
		sceneNode.addChild(itemSchema.createSceneNode());

		// add ids to children. We need to do this in two stages, because this might
		// alter the depth ordering of the scene tree, which is needed in the step above.
		for (int j=0; j<transparent.size(); j++) {
			// Runs only after the schema's scene node exists, matching the two-stage order the
			// existing note requires.
			if ((Boolean)transparent.get(j)) {
				shapes[j].setID(shapes[j].getID()+"Y");
			}
		}
		
		// label		
		Tick label = labels.get(i);				
		// The label is laid out inside the transparent label rect created above, so it lands at
		// the computed label position.
		Text labelText = labeler.makeLabelForContent(label.content, labelRect);		
		if (labelText != null) {
			labelText.setID(id+"T");
			labelText.setField(fieldName);
			labelText.setValue(value);
			sceneNode.addChild(labelText.createSceneNode());
		}
		return sceneNode;
	}
	
	/**
	 * Offsets a layout rect by the entry position and applies the style's fill and outline.
	 */
	private static Shape makeRect(Rect rect, double margX, double margY, StyleSpec style) {
		Shape shape = ShapeFactory2.CreateRect(margX + rect.getX(), margY + rect.getY(), 
				rect.getWidth(), rect.getHeight());
		StyleBuilder.setFilled(shape, style);
		return shape;
	}
		
	/**
	 * Builds a LEGEND_ENTRY holding only an ellipsis label; returns null when the labeler yields
	 * no label, and build then skips it.
	 */
	private GroupSceneNode makeEllipsisEntry(int legendEntryCount, double x, double y,
			Rect[] legendEntryRects) 
	{
		Text label = labeler.makeLabel(new Object[] { "…" }, 
    			ShapeFactory2.CreateRect(0, 0, bounds.getWidth(), bounds.getHeight()));    	
		if (label == null) {
			return null;
		}
		// place this at the top.
		Rect labelRect = label.getBounds();		
		// Centers the label horizontally in the cell and puts its top 2 units below the slot's top
		// edge.
		label.affine(1, x + legendEntryRects[0].getCenter().getX() 
				            - labelRect.getCenter().getX(),
					 1, y + 2 - labelRect.getY(), true);
		
		GroupSceneNode sceneNode = SceneNodeFactory.createGroupNode(SceneNodeType.LEGEND_ENTRY);
		
		String id = "L"+legendIndex+"LE"+legendEntryCount;
		sceneNode.setId(id);
						
		label.setID(id+"SW"+0);			
		sceneNode.addChild(label.createSceneNode());										
					
		return sceneNode;		
	}
		
	/**
	 * Turns a style's padding into insets against the parent extent, raising negative sides to 0.
	 * Without a style or padding, all four sides get defaultOffset, itself floored at 0, so 2.5
	 * gives 5 horizontally and 5 vertically.
	 */
	static Insets makePaddingForStyle(StyleSpec style, Dim parentExtent, double defaultOffset) {
		if (style != null && style.padding != null) {
			Insets padding = Insets.makeForStylePadding(style.padding, parentExtent, parentExtent);
			// guarantee we don't end up with negative padding.
			return new Insets(Math.max(0, padding.top),
					  		  Math.max(0, padding.left),
					  		  Math.max(0, padding.bottom),
					  		  Math.max(0, padding.right));
		} else {
			defaultOffset = Math.max(0, defaultOffset);
			return new Insets(defaultOffset, defaultOffset, defaultOffset, defaultOffset);		
		}
	}
		

}
