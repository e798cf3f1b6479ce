/*
 * Runs a Vis engine, made with a null argument, on the bar.json test resource after plain text
 * replacements. One test expects an unknown member to raise a warning and to be dropped from the
 * spec that migrateAndValidateSpec returns. The other expects a SpecException with a given
 * ErrorCode for each bad edit.
 */
package com.ibm.vis.internal.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Validation as the engine runs it before it draws a spec. */
class SpecValidatorTest {

	/**
	 * The replacements below match exact text in this resource, such as "type": "interval" and {
	 * "$ref": "revenue" }. If that spacing differs, a replacement changes nothing.
	 */
	private static String bar() throws Exception {
		try (InputStream in = SpecValidatorTest.class.getResourceAsStream("/specs/bar.json")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Casts without checks: a spec lacking grammar or elements fails here with an exception, not
	 * an assertion.
	 */
	private static JSONObject firstElement(JSONObject spec) {
		JSONObject grammar = (JSONObject) ((JSONArray) spec.get("grammar")).get(0);
		return (JSONObject) ((JSONArray) grammar.get("elements")).get(0);
	}

	@Test
	void theEngineAcceptsASpecAndDropsWhatTheSchemaDoesNotKnow() throws Exception {
		Vis vis = new Vis(null);
		JSONObject spec = BasicFactory.parse(bar().replace("\"type\": \"interval\"", "\"type\": \"interval\", \"colour\": \"red\""));
		assertEquals(Diagnostic.WARNING, vis.validateSpecification(spec).getSeverity());
		// The returned spec lacks colour while the parsed input still has it, so the call leaves
		// its argument unchanged. The result then validates with no diagnostics.
		JSONObject checked = vis.migrateAndValidateSpec(spec);
		assertFalse(firstElement(checked).containsKey("colour"));
		assertTrue(firstElement(spec).containsKey("colour"));
		assertTrue(vis.validateSpecification(checked).isOK());
	}

	@Test
	void theEngineRejectsAWrongTypeAndBadReferences() throws Exception {
		Vis vis = new Vis(null);
		// Turns rows into the string "none" and moves the old rows array to an extra member x,
		// which must give SPEC_INVALID_VALUE.
		assertCode(ErrorCode.SPEC_INVALID_VALUE, vis, bar().replace("\"rows\"", "\"rows\": \"none\", \"x\""));
		// profit names nothing in the spec, while bars is expected to name something other than a
		// field, hence the two different codes.
		assertCode(ErrorCode.SPEC_UNDEFINED_REFERENCE, vis, bar().replace("{ \"$ref\": \"revenue\" }", "{ \"$ref\": \"profit\" }"));
		assertCode(ErrorCode.SPEC_INVALID_REFERENCE_TYPE, vis, bar().replace("{ \"$ref\": \"revenue\" }", "{ \"$ref\": \"bars\" }"));
	}

	private static void assertCode(ErrorCode code, Vis vis, String spec) throws Exception {
		JSONObject json = BasicFactory.parse(spec);
		assertEquals(code, assertThrows(SpecException.class, () -> vis.migrateAndValidateSpec(json)).getErrorCode());
	}
}
