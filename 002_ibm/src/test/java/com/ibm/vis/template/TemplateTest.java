/*
 * Loads template.json from the test resources and checks how Template resolves parameter values
 * into a spec. Defaults land at their JSON paths and the parameters member is gone. Setting values
 * changes the fill, a field label and the axis, and a wrong value type or a bad target path each
 * raise their own exception.
 */
package com.ibm.vis.template;

import static com.ibm.vis.services.SpecFiles.at;
import static com.ibm.vis.services.SpecFiles.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SchemaValidationException;

import org.junit.jupiter.api.Test;

class TemplateTest {

	@Test
	void resolvesParameterValuesIntoTheSpecByJsonPath() throws Exception {
		Template template = Template.createTemplateFromString(read("template.json"));
		JSONObject spec = template.resolveToJSON();
		assertEquals("#336699", at(spec, "grammar", 0, "elements", 0, "style", "fill"));
		assertEquals("Revenue by region", at(spec, "titles", 0, "content", 0));
		assertFalse(spec.containsKey("parameters"));

		template.setParameterValue("barColor", "red");
		template.setParameterValue("valueLabel", "Revenue (k$)");
		// hideValueAxis takes a Boolean. Set to TRUE, it leaves dimension 1 of the coordinates
		// without an axis member.
		template.setParameterValue("hideValueAxis", Boolean.TRUE);
		spec = template.resolveToJSON();
		assertEquals("red", at(spec, "grammar", 0, "elements", 0, "style", "fill"));
		assertEquals("Revenue (k$)", at(spec, "data", 0, "fields", 1, "label"));
		assertFalse(((JSONObject) at(spec, "grammar", 0, "coordinates", "dimensions", 1)).containsKey("axis"));
	}

	@Test
	void rejectsAValueOfTheWrongTypeAndAResultTheSchemaRejects() throws Exception {
		Template template = Template.createTemplateFromString(read("template.json"));
		// The wrong type is caught when the value is set, before any resolution, with
		// PARAMETER_VALUE_TYPE_MISMATCH.
		EngineException e = assertThrows(EngineException.class, () -> template.setParameterValue("hideValueAxis", "yes"));
		assertEquals(ErrorCode.PARAMETER_VALUE_TYPE_MISMATCH, e.getErrorCode());

		// the title would become a string where the schema wants an array of titles
		Template bad = Template.createTemplateFromString(read("template.json").replace("/titles[0]/content[0]", "/titles"));
		// Creating the template from the edited text succeeds; the schema error only comes when it
		// is resolved.
		assertThrows(SchemaValidationException.class, bad::resolveToJSON);
	}
}
