package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.LegendSpec;

import java.util.ArrayList;
import java.util.List;

/** Non-simple legend entry point. */
@OnDemandLoad("com/ibm/vis/layers/nonsimpleLegendLayer")
public class NonSimpleLegendMaker {
	/**
	 * Makes a list of legends based using all the non-simple features supported by LegendSpec.
	 * 
	 * @param vis                        Main Vis object that hold grammar, specs, and rendering system.
	 * @param legendSpecs                All legend specs.
	 * @param legendSpec                 The legend spec being used.
	 * @param numOfLegendsPreviouslyMade Previously created legends on the vis.
	 * @return The list of legend objects.
	 */
	public static List<ContentFrame> makeLegends(Vis vis, LegendSpec[] legendSpecs, LegendSpec legendSpec, int numOfLegendsPreviouslyMade) {
		// An elements list takes priority over method, and an empty elements array yields no
		// legend.
		if (legendSpec.elements != null) {
			return makeElementLegends(vis, legendSpec, numOfLegendsPreviouslyMade);
		} else if ("swatch".equals(legendSpec.method) || legendSpec.method == null) {
			// Swatch is default
			return makeSwatchLegends(vis, legendSpecs, legendSpec, numOfLegendsPreviouslyMade);
		} else if ("axis".equals(legendSpec.method)) {
			return makeAxisLegends(vis, legendSpecs, legendSpec, numOfLegendsPreviouslyMade);
		} else if ("stagger".equals(legendSpec.method)) {
			return makeStaggerLegends(vis, legendSpecs, legendSpec, numOfLegendsPreviouslyMade);
		} else if ("continuous".equals(legendSpec.method)) {
			return makeContinuousLegends(vis, legendSpecs, legendSpec, numOfLegendsPreviouslyMade);
		}
		// Any method name other than the four known ones is an engine error, since the spec
		// reached this code path.
		throw new EngineException("Bad spec.method '" + legendSpec.method + "' in NonSimpleLegendMaker", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
	}

	// Element legends
	private static List<ContentFrame> makeElementLegends(Vis vis, LegendSpec legendSpec, int numOfLegendsPreviouslyMade) {
		final List<ContentFrame> legends = new ArrayList<ContentFrame>();
		if (legendSpec.elements.length > 0) {
			legends.add(new ElementLegend(vis, legendSpec, numOfLegendsPreviouslyMade));
		}
		return legends;
	}

	// Size-Axis Legend
	private static List<ContentFrame> makeAxisLegends(Vis vis, LegendSpec[] legendSpecs, LegendSpec legendSpec, int numOfLegendsPreviouslyMade) {
		final List<ContentFrame> legends = new ArrayList<ContentFrame>();

		// All legendable aesthetics
		final List<List<Aesthetic>> legendsAesthetics;

		if (legendSpec.aesthetics == null || legendSpec.aesthetics.length <= 0) {
			legendsAesthetics = NonSimpleLegendAesthetics.getDefaultAxisLegendAesthetics(vis.getGrammar(), legendSpecs);
		} else {
			// Get list of aesthetics using references
			legendsAesthetics = NonSimpleLegendAesthetics.getAxisAestheticsByReferences(legendSpec.aesthetics, vis);
		}

		// Each new legend gets the next index after those already made, so indexes stay unique
		// across calls.
		int dim = numOfLegendsPreviouslyMade;
		for (final List<Aesthetic> aesthetics : legendsAesthetics) {
			legends.add(new SizeAxisLegend(vis, legendSpec, dim++, aesthetics));
		}
		return legends;
	}

	// Stagger Legend
	private static List<ContentFrame> makeStaggerLegends(Vis vis, LegendSpec[] legendSpecs, LegendSpec legendSpec, int numOfLegendsPreviouslyMade) {
		final List<ContentFrame> legends = new ArrayList<ContentFrame>();

		// All legendable aesthetics
		final List<List<Aesthetic>> legendsAesthetics;

		if (legendSpec.aesthetics == null || legendSpec.aesthetics.length <= 0) {
			legendsAesthetics = NonSimpleLegendAesthetics.getDefaultStaggerLegendAesthetics(vis.getGrammar(), legendSpecs);
		} else {
			// Get list of aesthetics using references
			legendsAesthetics = NonSimpleLegendAesthetics.getStaggerAestheticsByReferences(legendSpec.aesthetics, vis);
		}

		int dim = numOfLegendsPreviouslyMade;
		for (final List<Aesthetic> aesthetics : legendsAesthetics) {
			boolean legendable = true;
			for (final Aesthetic a : aesthetics) {
				// Any aesthetic that fails the stagger check sends the whole group to the swatch
				// legend.
				if (!NonSimpleLegendAesthetics.isStaggerLegendable(a)) {
					legendable = false;
					break;
				}
			}

			if (legendable) {
				legends.add(new StaggerLegend(vis, legendSpec, dim++, aesthetics));
			} else {
				// If NOT valid, try and make a swatch legend
				legends.add(new SwatchLegend(vis, legendSpec, dim++, aesthetics, true));
			}
		}
		return legends;
	}

	// Gradient Legend
	private static List<ContentFrame> makeContinuousLegends(Vis vis, LegendSpec[] legendSpecs, LegendSpec legendSpec, int numOfLegendsPreviouslyMade) {

		final List<ContentFrame> legends = new ArrayList<ContentFrame>();

		// All legendable aesthetics
		final List<List<Aesthetic>> legendsAesthetics;

		if (legendSpec.aesthetics == null || legendSpec.aesthetics.length <= 0) {
			legendsAesthetics = NonSimpleLegendAesthetics.getDefaultContinuousLegendAesthetics(vis.getGrammar(), legendSpecs);
		} else {
			// Get list of aesthetics using references
			legendsAesthetics = NonSimpleLegendAesthetics.getContinuousAestheticsByReferences(legendSpec.aesthetics, vis);
		}

		int dim = numOfLegendsPreviouslyMade;
		for (final List<Aesthetic> aesthetics : legendsAesthetics) {
			boolean legendable = true;
			for (final Aesthetic a : aesthetics) {
				if (!NonSimpleLegendAesthetics.isContinuousLegendable(a)) {
					legendable = false;
					break;
				}
			}

			// A failed gradient check falls back to a swatch legend in the same way as stagger.
			if (legendable) {
				legends.add(new ColorGradientLegend(vis, legendSpec, dim++, aesthetics));
			} else {
				// If NOT valid, try and make a swatch legend
				legends.add(new SwatchLegend(vis, legendSpec, dim++, aesthetics, true));
			}
		}
		return legends;
	}

	// Swatch Legend
	private static List<ContentFrame> makeSwatchLegends(Vis vis, LegendSpec[] legendSpecs, LegendSpec legendSpec, int numOfLegendsPreviouslyMade) {
		final List<ContentFrame> legends = new ArrayList<ContentFrame>();

		// All legendable aesthetics
		final List<List<Aesthetic>> legendsAesthetics;

		if (legendSpec.aesthetics == null || legendSpec.aesthetics.length <= 0) {
			legendsAesthetics = NonSimpleLegendAesthetics.getDefaultSwatchLegendAesthetics(vis.getGrammar(), legendSpecs);
		} else {
			// Get list of aesthetics using references
			legendsAesthetics = NonSimpleLegendAesthetics.getSwatchAestheticsByReferences(legendSpec.aesthetics, vis);
		}

		int dim = numOfLegendsPreviouslyMade;
		for (final List<Aesthetic> aesthetics : legendsAesthetics) {
			// Plain swatch legends pass false; the stagger and continuous fallbacks pass true.
			legends.add(new SwatchLegend(vis, legendSpec, dim++, aesthetics, false));
		}
		return legends;
	}
}
