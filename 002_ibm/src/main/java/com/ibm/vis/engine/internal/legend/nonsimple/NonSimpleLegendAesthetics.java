package com.ibm.vis.engine.internal.legend.nonsimple;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.legend.LegendAesthetics;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.AestheticReferenceSpec;
import com.ibm.vis.spec.internal.LegendSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Class that determines which aesthetics to render for non-simple legends. */
class NonSimpleLegendAesthetics extends LegendAesthetics {
	private static final int STAGGER = 0;
	private static final int CONTINUOUS = 1;
	private static final int AXIS = 2;
	/**
	 * Indexed by the kind constants above, so the order has to stay STAGGER, CONTINUOUS, AXIS.
	 */
	private static final String[] LEGEND_NAMES = { "stagger", "continuous", "axis" };

	// Swatch is same as simple

	static List<List<Aesthetic>> getDefaultSwatchLegendAesthetics(Grammar[] grammars, LegendSpec[] legendSpecs) {
		return LegendAesthetics.getDefaultSimpleLegendAesthetics(grammars, legendSpecs);
	}

	static List<List<Aesthetic>> getSwatchAestheticsByReferences(AestheticReferenceSpec[] refs, Vis vis) {
		return LegendAesthetics.getSimpleAestheticsByReferences(refs, vis);
	}

	// For stagger legends

	static List<List<Aesthetic>> getDefaultStaggerLegendAesthetics(Grammar[] grammars, LegendSpec[] legendSpecs) {
		return makeDefaultNonSwatchAesthetics(grammars, legendSpecs, STAGGER);
	}

	static List<List<Aesthetic>> getStaggerAestheticsByReferences(AestheticReferenceSpec[] refs, Vis vis) {
		return makeNonSwatchAestheticsByReferences(refs, vis, STAGGER);
	}

	// For gradient legends

	static List<List<Aesthetic>> getDefaultContinuousLegendAesthetics(Grammar[] grammars, LegendSpec[] legendSpecs) {
		return makeDefaultNonSwatchAesthetics(grammars, legendSpecs, CONTINUOUS);
	}

	static List<List<Aesthetic>> getContinuousAestheticsByReferences(AestheticReferenceSpec[] refs, Vis vis) {
		return makeNonSwatchAestheticsByReferences(refs, vis, CONTINUOUS);
	}

	// For size-axis legends

	static List<List<Aesthetic>> getDefaultAxisLegendAesthetics(Grammar[] grammars, LegendSpec[] legendSpecs) {
		return makeDefaultNonSwatchAesthetics(grammars, legendSpecs, AXIS);
	}

	static List<List<Aesthetic>> getAxisAestheticsByReferences(AestheticReferenceSpec[] refs, Vis vis) {
		return makeNonSwatchAestheticsByReferences(refs, vis, AXIS);
	}

	// private methods

	private static List<List<Aesthetic>> makeDefaultNonSwatchAesthetics(final Grammar[] grammars, LegendSpec[] legendSpecs, int kind) {
		// Get aesthetic IDs that are referenced by other legends
		final Set<String> referencedAestheticIDs = getReferencedAestheticIDs(legendSpecs);

		// Make list containing a list of aesthetics for each default legend
		final List<List<Aesthetic>> returnLegendsAesthetics = new ArrayList<List<Aesthetic>>();
		final boolean isFacetChart = isFacetChart(grammars);

		// Iterate over grammars
		for (final Grammar grammar : grammars) {
			final Element[] elements = grammar.elements;

			// Iterate over elements
			for (final Element element : elements) {
				if (element.aesthetics == null) {
					continue;
				} else if (element.aesthetics.length == 0) {
					continue;
				}
				final Aesthetic[] aesthetics = element.aesthetics;

				// Iterate over aesthetics
				for (final Aesthetic a : aesthetics) {
					// Each legendable aesthetic gets a legend of its own; non-swatch defaults
					// never group several aesthetics.
					if (isDefaultNonSwatchLegendable(a, kind, isFacetChart, referencedAestheticIDs)) {
						// Add default legend for aesthetic
						final List<Aesthetic> aestheticsOnLegend = new ArrayList<Aesthetic>();
						aestheticsOnLegend.add(a);
						returnLegendsAesthetics.add(aestheticsOnLegend);
					}
				}
			}
		}

		return returnLegendsAesthetics;
	}

	// Helper function to determine if an aesthetic should be put on a default legend
	private static boolean isDefaultNonSwatchLegendable(Aesthetic a, int kind, boolean isFacetChart, Set<String> referencedAestheticIDs) {
		// A null localScale counts as a global scale.
		final boolean isLocal = (a.scale.localScale != null && a.scale.localScale) ? true : false;
		// Aesthetics with no base field, such as counts, get no default legend.
		if (a.valueProvider.getBaseField() != null) {
			// Local scales get no default legend on facet charts
			if (!isLocal || !isFacetChart) {
				// Skip aesthetics referenced by other legends
				if (a.id == null || !referencedAestheticIDs.contains(a.id)) {
					return isNonSwatchLegendable(a, kind);
				}
			}
		}
		return false;
	}

	private static List<List<Aesthetic>> makeNonSwatchAestheticsByReferences(AestheticReferenceSpec[] refs, Vis vis, int kind) {
		// Non-swatch legends take exactly one reference; zero references also reach this error.
		if (refs.length != 1) { // more refs than is allowed
			throw new SpecException("The aesthetics " + getIDsAsString(refs) + " cannot be displayed together in a " + LEGEND_NAMES[kind] + " legend, "
					+ "only one aesthetic is supported", ErrorCode.SPEC_INVALID_LEGENDS, null);
		}
		final List<Aesthetic> aesthetics = getAestheticsByReferences(refs, vis);
		for (final Aesthetic a : aesthetics) {
			// An explicit reference that cannot be shown raises a spec error, while default
			// selection just skips such aesthetics.
			if (!isNonSwatchLegendable(a, kind)) {
				throw new SpecException("The aesthetic '" + a.id + "' cannot be displayed by a " + LEGEND_NAMES[kind] + " legend", ErrorCode.SPEC_INVALID_LEGENDS, null);
			}
		}

		// Make list, put list of aesthetics in
		final List<List<Aesthetic>> legendsAesthetics = new ArrayList<List<Aesthetic>>();
		legendsAesthetics.add(aesthetics);
		return legendsAesthetics;
	}

	// Helper function to determine if an aesthetic should be put on a non-simple legend
	private static boolean isNonSwatchLegendable(Aesthetic a, int kind) {
		if (kind == STAGGER) {
			// Stagger and continuous kinds accept the same aesthetics here; the maker then applies
			// the stricter checks below.
			return "color".equals(a.type) && !a.scale.isCategorical();
		}
		if (kind == CONTINUOUS) {
			return "color".equals(a.type) && !a.scale.isCategorical();
		}
		if (kind == AXIS) {
			if (!"size".equals(a.type)) {
				return false;
			}

			// If there is a base field, get the field type
			final Field field = a.valueProvider.getBaseField();
			if (field != null) {
				// Field must not be categorical and the mapping must be absent, empty or have two entries
				return !field.isCategorical() &&
						(a.spec.mapping == null || a.spec.mapping.length == 0 || a.spec.mapping.length == 2);
			}

			// A size aesthetic with no base field is accepted for an axis legend.
			return true;
		}
		return false;
	}

	// Helper function to check for validity of the aesthetic for the stagger legend
	static boolean isStaggerLegendable(Aesthetic a){
		// At least two ticks are needed, and a base field is also needed, unlike the continuous
		// check.
		return "color".equals(a.type) && !a.scale.isCategorical() && a.valueProvider.getBaseField() != null && a.scale.getAllTicks().size() >= 2;
	}

	// Helper function to check for validity of the aesthetic for the continuous legend
	static boolean isContinuousLegendable(Aesthetic a) {
		return "color".equals(a.type) && !a.scale.isCategorical() && a.scale.getAllTicks().size() >= 2;
	}

}
