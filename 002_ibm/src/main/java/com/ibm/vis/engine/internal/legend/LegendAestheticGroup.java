/*
 * Builds up a set of aesthetics that can share one legend, comparing each newcomer against
 * properties captured from the first aesthetic. A candidate aesthetic or group is accepted only if
 * it has the identical base Field object, an equal unit and a compatible scale. It must also share
 * element and label producer with every member so far, or share type, palette, mapping and
 * modifies settings with every member so far. Two flags record whether each of those alternatives
 * still holds. Once a flag is cleared it stays false, so later candidates must satisfy the other
 * alternative.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.grammar.label.LabelProducer;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;
import com.ibm.vis.spec.internal.AestheticSpec;
import com.ibm.vis.spec.internal.ModifiesSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of Aesthetics that can be displayed together in a legend.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class LegendAestheticGroup {

	/**
	 * The first entry is always the constructor's aesthetic. getAesthetics hands out this list
	 * itself, so later additions show through to callers.
	 */
	private final List<Aesthetic> aesthetics = new ArrayList<Aesthetic>();
	/**
	 * True while every member has the same element and label producer, by reference, as the first
	 * aesthetic.
	 */
	private boolean uniformSources;
	private final Element element;
	private final LabelProducer labelProducer;
	private final Field field;
	private final Scale scale;
	/**
	 * True while every member's type, palette, mapping and modifies settings equal the first
	 * aesthetic's.
	 */
	private boolean uniformSecondaryProperties;
	private final String type;
	private final JSONArray paletteSpecAsJSON;
	private final JSONArray mappingSpecAsJSON;
	private final ModifiesSpec modifiesSpec;

	LegendAestheticGroup(Aesthetic aesthetic) {
		aesthetics.add(aesthetic);
		uniformSources = true;
		uniformSecondaryProperties = true;
		element = aesthetic.element;
		labelProducer = aesthetic.labelProducer;
		// A null base field here means addAesthetic and mergeGroups always return false, so the
		// group stays at one aesthetic.
		field = aesthetic.valueProvider.getBaseField();
		scale = aesthetic.scale;
		type = aesthetic.type;
		// Specs are converted once so later comparisons work on JSON form. A null spec array stays
		// null.
		paletteSpecAsJSON = specArrayToJSON(aesthetic.spec.palette);
		mappingSpecAsJSON = specArrayToJSON(aesthetic.spec.mapping);
		modifiesSpec = getModifies(aesthetic.spec);
	}

	final List<Aesthetic> getAesthetics() {
		return aesthetics;
	}

	final boolean hasUniformSources() {
		return uniformSources;
	}

	boolean addAesthetic(Aesthetic aesthetic) {
		if (field == null || aesthetic.valueProvider.getBaseField() == null)
			return false;
		if (!checkPrimaryProperties(aesthetic.valueProvider.getBaseField(), aesthetic.scale))
			return false;
		boolean secondaryPropertiesEqual = checkSecondaryProperties(aesthetic.type, specArrayToJSON(aesthetic.spec.palette), specArrayToJSON(aesthetic.spec.mapping), getModifies(aesthetic.spec));

		// Example: the first aesthetic is a colour on element E, and the candidate is a size on E
		// with the same field and a compatible scale. It joins through the shared source, and
		// because the types differ, uniformSecondaryProperties is cleared. After that, any further
		// candidate must come from E with the same label producer.
		if ((uniformSources && aesthetic.element == element && aesthetic.labelProducer == labelProducer) || (uniformSecondaryProperties && secondaryPropertiesEqual)) {
			aesthetics.add(aesthetic);
			if (aesthetic.element != element || aesthetic.labelProducer != labelProducer)
				uniformSources = false;
			if (!secondaryPropertiesEqual)
				uniformSecondaryProperties = false;
			return true;
		}
		return false;
	}

	boolean mergeGroups(LegendAestheticGroup group2) {
		if (field == null || group2.field == null)
			return false;
		if (!checkPrimaryProperties(group2.field, group2.scale))
			return false;
		boolean secondaryPropertiesEqual = checkSecondaryProperties(group2.type, group2.paletteSpecAsJSON, group2.mappingSpecAsJSON, group2.modifiesSpec);

		// Both groups' flags are required because group2's stored properties stand only for its
		// first member.
		if ((uniformSources && group2.uniformSources && group2.element == element && group2.labelProducer == labelProducer) || (uniformSecondaryProperties && group2.uniformSecondaryProperties && secondaryPropertiesEqual)) {
			// The aesthetics of group2 are appended in order, and group2 itself is left unchanged.
			aesthetics.addAll(group2.aesthetics);
			if (group2.element != element || group2.labelProducer != labelProducer)
				uniformSources = false;
			if (!secondaryPropertiesEqual)
				uniformSecondaryProperties = false;
			return true;
		}
		return false;
	}

	private boolean checkPrimaryProperties(Field otherField, Scale otherScale) {
		// The field must be the very same object, not just an equal one.
		if (otherField != field)
			return false;
		if (!otherField.unit.equals(field.unit))
			return false;
		if (!otherScale.areCompatible(scale))
			return false;
		return true;
	}

	private boolean checkSecondaryProperties(String otherType, JSONArray otherPaletteSpecAsJSON, JSONArray otherMappingSpecAsJSON, ModifiesSpec otherModifiesSpec) {
		// Palette and mapping are compared in JSON form. For modifies, only part and type are
		// compared, and a null counts as equal only to null.
		return type.equals(otherType) && BasicFactory.isEqual(paletteSpecAsJSON, otherPaletteSpecAsJSON) && BasicFactory.isEqual(mappingSpecAsJSON, otherMappingSpecAsJSON) && stringEqualsWithNull(modifiesSpec.part, otherModifiesSpec.part) && stringEqualsWithNull(modifiesSpec.type, otherModifiesSpec.type);
	}

	private static boolean stringEqualsWithNull(String s1, String s2) {
		// For example, (null, null) gives true, while (null, "x") gives false.
		return (s1 == null && s2 == null) || (s1 != null && s2 != null && s1.equals(s2));
	}

	/**
	 * The modifies value may be a ModifiesSpec or a plain string. A string, or null, is wrapped as
	 * the type of a new spec whose part is left unset.
	 */
	private ModifiesSpec getModifies(AestheticSpec spec) {
		if (spec.modifies instanceof ModifiesSpec)
			return (ModifiesSpec) spec.modifies;
		ModifiesSpec mSpec = new ModifiesSpec();
		mSpec.type = (String) spec.modifies;
		return mSpec;
	}

	/**
	 * Converts a spec array to JSON, replacing mapped objects by their JSON form.
	 */
	protected static JSONArray specArrayToJSON(final Object[] array) {
		if (array == null) {
			return null;
		}
		int numItems = array.length;
		JSONArray jsonArray = BasicFactory.createJSONArray();
		for (int i = 0; i < numItems; i++) {
			Object o = array[i];
			// MappedJSONObject entries are replaced by their JSON form. Other entries are stored
			// unchanged at the same index.
			if (o instanceof MappedJSONObject) {
				o = ((MappedJSONObject) o).toJSON();
			}
			BasicFactory.addAt(jsonArray, o, i);
		}

		return jsonArray;
	}
}
