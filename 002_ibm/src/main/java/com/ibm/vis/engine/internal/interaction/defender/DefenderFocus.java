/*
 * Zooms a visualization from a thumbnail's selection. A grammar counts as a thumbnail when any of
 * its elements has interaction type "scrollUnit". At construction, the unit name of the first base
 * field on the second position of a thumbnail grammar's elements is read from the controller
 * visualization. `updateSpec` then zooms every non-thumbnail grammar to a coordinate range,
 * filtered by that unit, and returns the resulting spec.
 */
package com.ibm.vis.engine.internal.interaction.defender;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.VisJSONSpec;

@Copyright( "\r\n\r\n" +
		"Licensed Materials - Property of IBM\r\n\r\n" + 
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" +
		"(C) Copyright IBM Corp. 2012,2014\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class DefenderFocus {

	protected Vis vis;
	protected Vis controllerVis;
	/**
	 * May be null when no thumbnail grammar has an element with a base field on its second
	 * position.
	 */
	String thumbnailDataUnit;

	public DefenderFocus(Vis vis, Vis controllerVis) {
		this.vis = vis;
		this.controllerVis = controllerVis;
		this.thumbnailDataUnit = getThumbnailDataUnit(vis.getGrammar());
	}
	

	/**
	 * Only a two-value array triggers zooming, read as the range start and end; any other length
	 * just returns the current spec unchanged. Each slot array leaves its first entry null and
	 * carries the coordinate in its second.
	 */
	public VisJSONSpec updateSpec(double[] coords) {
		if (coords.length == 2) {
			Grammar[] grammar = vis.getGrammar();

			for (int i = 0; i < grammar.length; i++) {
				if (!isThumbnail(grammar[i])) {
					new ZoomAction(grammar[i]).zoomToCoordinatesWithDataFilter(new Double[] { null, coords[0] },
							new Double[] { null, coords[1] }, true,
							this.thumbnailDataUnit);
				}
			}
		}

		return vis.getCurrentSpec();
	}
	
    /**
     * Grammar index i in `vis` is used to index the controller's grammars, so both arrays must
     * line up and the controller needs at least as many grammars. The break only leaves the inner
     * loop, but the null check keeps the first unit found.
     */
    private String getThumbnailDataUnit(Grammar[] grammars) {
        String thumbDataUnit = null;
        for (int i = 0; i < grammars.length; i++) {
            Grammar g = grammars[i];
            if (isThumbnail(g)) {
                Element[] eArray = this.controllerVis.getGrammar()[i].elements;
                for (int j = 0; j < eArray.length; j++) {
                    Field f = eArray[j].positions[1].getBaseField();
                    if (f != null && thumbDataUnit == null) {
                        thumbDataUnit = f.unit.name;
                        break;
                    }
                }
            }
        }
        return thumbDataUnit;
    }
    
    /**
     * Returns true as soon as one element has interaction type "scrollUnit"; a grammar with no
     * elements returns false.
     */
    public static boolean isThumbnail (Grammar grammar) {
        boolean blnThumbnail = false;
        String INTERACTION_SCROLL_UNIT = "scrollUnit";
        Element elements[] = grammar.elements;
        for (Element element : elements) {
            if (INTERACTION_SCROLL_UNIT.equals (element.interactionType)) {
                blnThumbnail = true;
                break;
            }
        }
        return blnThumbnail;
    }

}
