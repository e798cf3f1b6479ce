/*
 * Creates the layout object named by a layout spec's method. makeLayout first builds a
 * RAVELayoutAdapter, which borrows orientation from an earlier element's layout when the spec sets
 * none. It then registers the built-in layout extensions and diagram factories. Next it picks a
 * DiagramLayout when the spec has data and the diagram service supports the method, and otherwise
 * asks the extension manager for an instance. A missing layout is logged and thrown as an
 * IllegalStateException; a layout whose adapter is still unoriented gets its own default
 * orientation.
 */
package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.diagramService.internal.DiagramServiceDelegate;
import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.diagram.DefaultDiagramFactory;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.layout.graph.DefaultGraphLayouts;
import com.ibm.vis.engine.internal.grammar.layout.spiral.SpiralDiagramFactory;
import com.ibm.vis.engine.internal.grammar.layout.treemap.DefaultTreeMapLayouts;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.TargetedStyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
public class LayoutFactory
{
	/**
	 * Synchronized on the class, so the registration and lookup steps of concurrent calls do not
	 * interleave. Returns null only for a null spec; every other failure to produce a layout
	 * throws.
	 */
	public synchronized static Layout makeLayout(final LayoutSpec layoutSpec,
			final Data data, final Grammar grammar, final Vis v,
			final StyleSpec styleSpec,
			final TargetedStyleSpec[] targetedStyleSpecs)
	{
		if (layoutSpec == null)
			return null;
		
		LayoutAdapter a = makeAdapter(layoutSpec, data, grammar, v, styleSpec, targetedStyleSpecs);
				
		String method = layoutSpec.method;
		if (v.getVisContext().getLogger().hasListeners())
			v.getVisContext().getLogger().log(LogLevel.Info, LogComponent.CommonGrammar, "Creating layout", "method", method);
		Layout layout = null;		
				
		DefaultLinkLayouts.registerExtensions();
		DefaultGraphLayouts.registerExtensions();		
		DefaultTreeMapLayouts.registerExtensions();		
		DefaultDiagramLayouts.registerExtensions();
		
		// check to see if it's a diagram
		DiagramServiceDelegate diagramDel = DiagramServiceDelegate.getInstance();
		DefaultDiagramFactory defDiagramFactory = new DefaultDiagramFactory();
		diagramDel.register(defDiagramFactory);
		SpiralDiagramFactory spiralFactory = new SpiralDiagramFactory();
		diagramDel.register(spiralFactory);
		// The data check comes first, so a spec without data never becomes a DiagramLayout even
		// when the method names a supported diagram.
		if (a.getSpec().data != null && diagramDel.supports(method)){
			layout = new DiagramLayout(a, method);
		}else{

			layout = (Layout) RAVEExtensionManager.INSTANCE.newInstance(
					method, a);
		}
		if (layout == null)
		{
			if (v.getVisContext().getLogger().hasListeners())
				v.getVisContext().getLogger().log(LogLevel.GrammarError, LogComponent.CommonGrammar, "Could not locate, access or construct layout", "method", method);

			throw new IllegalStateException("Could not locate, access or construct layout " + method);
		}

		// Some layouts are not oriented by the spec. Set to default, if appropriate.
		if (!a.isOriented())
			a.setOrientation(layout.getDefaultOrientation());
		
		return layout;
	}	
	

	
	private static LayoutAdapter makeAdapter(LayoutSpec spec, Data data, Grammar grammar, Vis vis, StyleSpec styleSpecs, TargetedStyleSpec[] targetedStyles)
	{
		LayoutAdapter lAdapt = new RAVELayoutAdapter(spec, data, grammar, vis, styleSpecs, targetedStyles);
		
		// Carry over orientation from other element's layouts via this adapter. 
		if (!lAdapt.isOriented())
		{
			// Skips null elements and elements without a layout, and stops at the first adapter
			// that hands over orientation, so earlier elements win.
			for(Element e: grammar.elements)
				if (e != null && e.layout != null)
					if (lAdapt.copyOrientationFrom(e.layout.getAdapter()))
						break;			
		}	
		
		return lAdapt;
	}
}
