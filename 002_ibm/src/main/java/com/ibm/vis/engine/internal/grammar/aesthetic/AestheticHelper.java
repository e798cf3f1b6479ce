/*
 * Collects the aesthetics that can appear in legends from every element of the given grammars,
 * groups them so that each group can feed one legend, and drops groups whose aesthetics are all
 * referenced by the legend specs. getFilteredLegendableAesthetics drives the process: it gathers
 * the referenced ids, calls getLegendableAesthetics, then groupAestheticsByFieldAndElement.
 * getAestheticsByReferences separately resolves reference specs to aesthetics through the Vis id
 * lookup.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.AestheticReferenceSpec;
import com.ibm.vis.spec.LegendSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class AestheticHelper {
	// Groups the given aesthetics by their base field and element. Each group
	// contains the aesthetics which can be displayed in a single legend.
	public static List<List<Aesthetic>> groupAestheticsByFieldAndElement(List<Aesthetic> aesthetics) {
		ArrayList<List<Aesthetic>> list = new ArrayList<List<Aesthetic>>();
		for (Aesthetic aesthetic : aesthetics) {
			addToGroup(list, aesthetic);
		}
		return list;
	}

	/**
	 * Linear search over existing groups, so groups keep first-appearance order. For example,
	 * A(field f, element e), B(g, e), C(f, e) gives [[A, C], [B]].
	 */
	private static void addToGroup(List<List<Aesthetic>> list, Aesthetic aesthetic) {
		for (List<Aesthetic> aesthetics : list) {
			assert (aesthetics.size() > 0);
			// the first aesthetic stands for the whole group
			Aesthetic first = aesthetics.get(0);
			// Both the base field and the element are compared by reference, not equals, so two
			// aesthetics with null base fields on the same element share a group.
			if ( (first.valueProvider.getBaseField() == aesthetic.valueProvider.getBaseField()) && first.element == aesthetic.element) {
				aesthetics.add(aesthetic);
				return;
			}
		}

		ArrayList<Aesthetic> newAesthetics = new ArrayList<Aesthetic>();
		newAesthetics.add(aesthetic);
		list.add(newAesthetics);
	}

	// Takes a list of grammars and returns a list of their legendable aesthetics.
	public static List<Aesthetic> getLegendableAesthetics(Grammar[] grammars) {
		List<Aesthetic> aesthetics = new ArrayList<Aesthetic>();
		boolean isFacetChart = isFacetChart(grammars);

		for (Grammar grammar : grammars) {
			for (Element element : grammar.elements) {
				for (Aesthetic aesthetic : element.getAesthetics()) {
					List<Aesthetic> localAesthetics = new ArrayList<Aesthetic>();
					localAesthetics.add(aesthetic);

					// Local-scale aesthetics are dropped only when at least one grammar is a facet
					// chart.
					if (aesthetic.scale.localScale && isFacetChart) {
						continue;
					}

					/* Add the point on line aesthetic if it uses the same base field */
					String type = aesthetic.type;

					{
						Aesthetic pointOnLineAesthetic = null;
						if (element.pointOnLineAesthetic != null) {
							// Requiring non-null base fields keeps two aesthetics without a field
							// from being paired.
							if (aesthetic.valueProvider.getBaseField() != null && element.pointOnLineAesthetic.valueProvider.getBaseField() != null && 
								aesthetic.valueProvider.getBaseField() == element.pointOnLineAesthetic.valueProvider.getBaseField())
								pointOnLineAesthetic = element.pointOnLineAesthetic;
						}
						// The identity check stops the point-on-line aesthetic from being added a
						// second time when it is the aesthetic being visited.
						if (pointOnLineAesthetic != null && aesthetic != pointOnLineAesthetic) {
							localAesthetics.add(pointOnLineAesthetic);
						}
					}

					// Meta and split aesthetics are excluded together with any point-on-line
					// partner they picked up.
					if (!type.equals(Aesthetic.META_KEYWORD) && !type.equals(Aesthetic.SPLIT_KEYWORD)) {
						aesthetics.addAll(localAesthetics);
					}
				}

				// Label producer aesthetics bypass the local-scale and type filters above and are
				// always added.
				for (LabelProducer producer : element.labelProducers) {
					Aesthetic[] labelAesthetics = producer.getAesthetics();
					if (labelAesthetics == null) {
						continue;
					}

					for (Aesthetic labelAesthetic : labelAesthetics) {
						aesthetics.add(labelAesthetic);
					}
				}
			}
		}
		
		return aesthetics;
	}

	public static List<List<Aesthetic>> getFilteredLegendableAesthetics(Grammar[] grammars, LegendSpec[] legendSpecs) {
		// Holds the aesthetic ids referenced by any legend spec; a null spec array or null
		// aesthetics list adds nothing.
		Set<String> disabledAesthetic = new HashSet<String>();

		if (legendSpecs != null) {
			for (LegendSpec legendSpec : legendSpecs)
			{
				if (legendSpec.aesthetics != null) {
					for (AestheticReferenceSpec aestheticSpec : legendSpec.aesthetics) {
						disabledAesthetic.add(aestheticSpec.aesthetic.$ref);
					}
				}
			}
		}

		List<Aesthetic> aesthetics = getLegendableAesthetics(grammars);
		List<List<Aesthetic>> aestheticsGroupByFields = groupAestheticsByFieldAndElement(aesthetics);
		List<List<Aesthetic>> newAestheticsGroupByFields = new ArrayList<List<Aesthetic>>();

		for (List<Aesthetic> aestheticGroup : aestheticsGroupByFields) {
			boolean prune = true;
			for (Aesthetic aesthetic : aestheticGroup) {
				// keep the group if any of its aesthetics is not referenced
				if (aesthetic.id == null || !disabledAesthetic.contains(aesthetic.id)) {
					prune = false;
					break;
				}
			}

			// A group is dropped only when every member has a non-null id in the set. For example,
			// [A(id "a"), B(id null)] with the set {"a"} is kept because of B.
			if (!prune) {
				newAestheticsGroupByFields.add(aestheticGroup);
			}
		}

		return newAestheticsGroupByFields;
	}

	private static boolean isFacetChart(Grammar[] grammars) {
		for (Grammar grammar : grammars) {
			if (grammar.isFacetChart()) {
				return true;
			}
		}

		return false;
	}

	public static List<Aesthetic> getAestheticsByReferences(AestheticReferenceSpec[] aestheticReferenceSpecs, Vis vis) {
		// A null input gives null, not an empty list, so callers must check for null.
		if (aestheticReferenceSpecs == null) {
			return null;
		}

		List<Aesthetic> aesthetics = new ArrayList<Aesthetic>();

		for (AestheticReferenceSpec aestheticReference : aestheticReferenceSpecs) {
			// Each referenced id is looked up and cast to Aesthetic, so an id that resolves to
			// another type throws ClassCastException.
			aesthetics.add((Aesthetic) vis.getByID(aestheticReference.aesthetic.$ref));
		}

		return aesthetics;
	}
}
