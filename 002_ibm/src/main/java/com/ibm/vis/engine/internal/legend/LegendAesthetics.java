/*
 * Decides which aesthetics go into simple legends. For default legends, it filters the aesthetics
 * of every element of every grammar and groups them per element with LegendAestheticGroup. It then
 * merges those groups across elements in a first-fit pass and returns each group's aesthetic list.
 * For a legend that names aesthetics, it resolves the IDs through the Vis and validates each one.
 * All named aesthetics must fit into a single group, or a SpecException is thrown. Aesthetics
 * named by any legend spec are kept out of default legends.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.AestheticReferenceSpec;
import com.ibm.vis.spec.internal.LegendSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class LegendAesthetics {

	/**
	 * If no aesthetics are specified in the legend, return all the aesthetics
	 * that can be displayed in a simple legend but with the following exceptions:
	 * <ul>
	 * <li>Aesthetics whose scales have localScale=true in a chart with one or more facets will be excluded</li>
	 * <li>Aesthetics referenced by a legend spec will be excluded</li>
	 * </ul>
	 */
	protected static List<List<Aesthetic>> getDefaultSimpleLegendAesthetics(Grammar[] grammars, final LegendSpec[] specs) {
		// Aesthetics whose IDs appear in these references are skipped by the default grouping.
		final Set<String> legendedAesthetics = getReferencedAestheticIDs(specs);
		final boolean hasFacet = isFacetChart(grammars);

		// get the list of default legend aesthetics that are display-able
		final List<LegendAestheticGroup> aestheticGroups = new ArrayList<LegendAestheticGroup>();

		for (Grammar grammar : grammars) {
			for (Element element : grammar.elements) {
				// Grouping is done per element first, so aesthetics from different elements meet
				// only in the merge below.
				aestheticGroups.addAll(makeDefaultSimpleAestheticGroups(element.aesthetics, legendedAesthetics, hasFacet));
			}
		}

		// merge the groups of aesthetics
		final List<LegendAestheticGroup> mergedAestheticGroups = new ArrayList<LegendAestheticGroup>();
		// First-fit merge, in encounter order: each group joins the earliest merged group that
		// accepts it, or else starts a new one. For example, if G2 does not fit G1, then G3 is
		// tried against G1 first and then against G2, so the result depends on grammar and element
		// order.
		for (LegendAestheticGroup group1 : aestheticGroups) {
			boolean merged = false;
			for (LegendAestheticGroup group2 : mergedAestheticGroups) {
				// The earlier merged group absorbs group1. Because of this, group1's own flags
				// also affect whether it can join.
				if (group2.mergeGroups(group1)) {
					merged = true;
					break;
				}
			}
			if (!merged)
				mergedAestheticGroups.add(group1);
		}

		// return the list of list of aesthetics
		final List<List<Aesthetic>> retVal = new ArrayList<List<Aesthetic>>();
		for (LegendAestheticGroup group : mergedAestheticGroups) {
			// These are the groups' own lists, not copies.
			retVal.add(group.getAesthetics());
		}

		return retVal;
	}

	/**
	 * Group the aesthetics such that each group may be displayed as a single
	 * simple legend
	 */
	private static List<LegendAestheticGroup> makeDefaultSimpleAestheticGroups(Aesthetic[] aesthetics, Set<String> referencedAestheticIDs, boolean hasFacet) {
		final List<LegendAestheticGroup> retVal = new ArrayList<LegendAestheticGroup>();

		// Null or empty input yields an empty list.
		if (aesthetics == null || aesthetics.length == 0)
			return retVal;

		for (Aesthetic aesthetic : aesthetics) {
			// does this aesthetic need a default legend?
			if (!isDefaultSimpleLegendable(aesthetic, hasFacet, referencedAestheticIDs))
				continue;

			boolean added = false;
			for (LegendAestheticGroup group : retVal) {
				// Within one element, each aesthetic also joins the first group that accepts it.
				if (group.addAesthetic(aesthetic)) {
					added = true;
					break;
				}
			}
			if (!added)
				retVal.add(new LegendAestheticGroup(aesthetic));
		}

		return retVal;
	}

	private static boolean isDefaultSimpleLegendable(final Aesthetic aesthetic, final boolean hasFacet, final Set<String> referencedAestheticIDs) {
		// A null localScale counts as false.
		final boolean usesLocalScale = (aesthetic.scale.localScale != null && aesthetic.scale.localScale.booleanValue() == true);
		// All four conditions must hold. The aesthetic needs a base field, must not use a local
		// scale in a faceted chart, must have a null or unreferenced ID, and must pass the
		// default-legend check.
		return (aesthetic.valueProvider.getBaseField() != null && !(usesLocalScale && hasFacet) && (aesthetic.id == null || !referencedAestheticIDs.contains(aesthetic.id)) && isSimpleLegendable(aesthetic, true));
	}

	/**
	 * Return the list of list of aesthetics specified by the specs.
	 * Allow multiple aesthetics per legend if compatible
	 */
	protected static List<List<Aesthetic>> getSimpleAestheticsByReferences(AestheticReferenceSpec[] aestheticRefs, Vis vis) {
		List<Aesthetic> aestheticList = getAestheticsByReferences(aestheticRefs, vis);
		final int num = aestheticList.size();
		// The call above throws for an empty reference array, so there is at least one entry here.
		Aesthetic aesthetic0 = aestheticList.get(0);
		validateSimpleLegendAesthetic(aesthetic0);
		// The group is used only to test compatibility. The returned inner list is aestheticList
		// in reference order.
		LegendAestheticGroup group = new LegendAestheticGroup(aesthetic0);
		for (int i = 1; i < num; ++i) {
			validateSimpleLegendAesthetic(aestheticList.get(i));
			// A single incompatible aesthetic rejects the whole legend, and the message lists
			// every referenced ID.
			if (!group.addAesthetic(aestheticList.get(i))) {
				throw new SpecException("The aesthetics " + getIDsAsString(aestheticRefs) + " cannot be displayed together in a simple or swatch legend", ErrorCode.SPEC_INVALID_LEGENDS, null);
			}
		}

		List<List<Aesthetic>> retVal = new ArrayList<List<Aesthetic>>();
		// A legend that names its aesthetics always yields exactly one inner list.
		retVal.add(aestheticList);

		return retVal;
	}

	private static void validateSimpleLegendAesthetic(Aesthetic aesthetic) {
		if (!isSimpleLegendable(aesthetic, false)) {
			throw new SpecException("Aesthetic '" + aesthetic.id + "' of type " + aesthetic.type + " cannot be displayed by a simple or swatch legend", ErrorCode.SPEC_INVALID_LEGENDS, null);
		}
	}

	private static boolean isSimpleLegendable(final Aesthetic aesthetic, final boolean onlyForDefaultLegend) {
		// Default legends use isDefaultLegendAesthetic, while explicitly referenced aesthetics use
		// isApplicableToLegend.
		if (onlyForDefaultLegend)
			return aesthetic.isDefaultLegendAesthetic();
		return aesthetic.isApplicableToLegend();
	}

	protected static Set<String> getReferencedAestheticIDs(final LegendSpec[] specs) {
		final Set<String> aestheticIDs = new HashSet<String>();

		// Null specs give an empty set, so nothing is excluded from default legends.
		if (specs == null)
			return aestheticIDs;

		for (LegendSpec spec : specs) {
			if (spec.aesthetics != null) {
				for (AestheticReferenceSpec aesSpec : spec.aesthetics) {
					// Each listed reference is expected to have a non-null aesthetic here, since
					// this method does not check for nulls.
					aestheticIDs.add(aesSpec.aesthetic.$ref);
				}
			}
		}

		return aestheticIDs;
	}

	////////////////////
	// helpers
	////////////////////

	protected static List<Aesthetic> getAestheticsByReferences(AestheticReferenceSpec[] ars, Vis vis) {
		// The array itself must be non-null, and an empty array is rejected.
		if (ars.length == 0)
			throw new SpecException("Legends with 'aesthetics' must list at least one aesthetic", ErrorCode.SPEC_INVALID_LEGENDS, null);

		List<Aesthetic> aestheticList = new ArrayList<Aesthetic>();

		for (AestheticReferenceSpec ar : ars) {
			if (ar == null || ar.aesthetic == null || ar.aesthetic.$ref == null) {
				throw new SpecException("Legend 'aesthetics' must be non-null, and each must have a non-null 'aesthetic' with non-null '$ref' to an aesthetic", ErrorCode.SPEC_INVALID_LEGENDS, null);
			}
			final IdentifiableItem itemRefd = vis.getByID(ar.aesthetic.$ref);
			// An unknown ID also lands here, because instanceof is false for null.
			if (!(itemRefd instanceof Aesthetic)) {
				throw new SpecException("Legend 'aesthetics' reference '" + ar.aesthetic.$ref + "' which is not an aesthetic", ErrorCode.SPEC_INVALID_LEGENDS, null);
			}
			aestheticList.add((Aesthetic) itemRefd);
		}

		return aestheticList;
	}

	protected static boolean isFacetChart(Grammar[] grammars) {
		for (Grammar grammar : grammars) {
			if (grammar.isFacetChart())
				return true;
		}
		return false;
	}

	protected static String getIDsAsString(AestheticReferenceSpec[] ars) {
		String retVal = "";
		for (int i = 0; i < ars.length; ++i) {
			// For example, references a and b give 'a','b', and an empty array gives an empty
			// string.
			retVal += "'" + ars[i].aesthetic.$ref + "'";
			if (i < ars.length - 1)
				retVal += ",";
		}
		return retVal;
	}
}
