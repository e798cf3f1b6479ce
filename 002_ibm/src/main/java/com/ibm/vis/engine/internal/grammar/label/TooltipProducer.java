/*
 * Turns the content items of a tooltip spec into a Tooltip for a single shape. It uses the
 * inherited makeContentFor together with the inherited data, vis and part fields. makeTooltip
 * always returns a Tooltip object; when no text content can be made, both its regular and
 * formatted strings are null.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.spec.internal.FieldValueRefSpec;
import com.ibm.vis.spec.internal.TooltipSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
public class TooltipProducer extends AbstractLabelProducer {
	
    private final TooltipSpec tooltipSpec;
    
    public TooltipProducer(Data data, Vis vis, String part, TooltipSpec tooltipSpec) {
        super(data, vis, part);
        this.tooltipSpec = tooltipSpec;
    }

    private Object[] getContent() {
        // A null content array and an empty one are both treated as no content.
        if (tooltipSpec.content != null && tooltipSpec.content.length > 0) {
            return tooltipSpec.content;
        }
        return null;
    }
    
    /**
     * Make tooltip for the shape.
     */
    public Tooltip makeTooltip(Shape shape) {
    	TextContent content = makeTooltipTextContent(shape);
        return new Tooltip(content, vis);
    }

	private TextContent makeTooltipTextContent(Shape shape) {
		Object[] content = getContent();
        if (content != null) {
          // A producer bound to a part applies only to shapes with that same element part; a shape
          // with no part is skipped.
          if (part != null && (shape.getElementPart() == null || !part.equals(shape.getElementPart()))) {
        	  return null;
          }
          final Object[] contents = content;
          // A single field value reference on a shape without rows makes the whole tooltip null.
          for (Object item : contents) {
        	  if (item instanceof FieldValueRefSpec) {
        		  // Field value references need the shape's rows
        		  if (shape.getRows() == null) {
        			  return null;
        		  }
        	  }
          }
          return makeContentFor(content, shape);
        }
		return null;
	}

}
