/*
 * Turns parsed JSON into spec objects through SpecUtil.createSpecObject, given a type name. It
 * checks nested fields, string arrays, numeric rows, lookup by id, writing a spec back to JSON,
 * and the error raised for a value of the wrong kind.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.ColorSpec;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import org.junit.jupiter.api.Test;

class SpecUtilTest {

    @Test
    void readsNestedSpecsArraysAndRows() throws Exception {
        // The type is named here as "DataSpec" alone, while the second test gives a full class
        // name.
        DataSpec data = (DataSpec) SpecUtil.createSpecObject(JSONObject.parse(
                "{\"id\":\"d\",\"fields\":[{\"id\":\"x\",\"categories\":[\"a\",\"b\"]},{\"id\":\"y\",\"min\":0}],"
                        + "\"rows\":[[0,1.5],[1,null]]}"), "DataSpec");
        assertEquals(2, data.fields.length);
        assertArrayEquals(new String[] { "a", "b" }, data.fields[0].categories);
        assertEquals(1.5, data.rows[0][1]);
        // A null cell in a row is read as NaN.
        assertTrue(Double.isNaN(data.rows[1][1]));
        // findByID reaches the nested field with id "y" and returns that same object; an unknown
        // id gives null.
        assertSame(data.fields[1], SpecUtil.findByID(data, "y"));
        assertNull(SpecUtil.findByID(data, "z"));
    }

    @Test
    void typesLooseFieldsByTheirDynamicTypesAndWritesThemBack() throws Exception {
        JSONObject json = JSONObject.parse("{\"fill\":{\"r\":255,\"g\":0,\"b\":0},\"outline\":\"blue\",\"align\":\"start\"}");
        // The fill, given as an r, g, b object, is typed as a ColorSpec. toJSON must then give
        // back JSON equal to the input, so outline and align must survive the round trip too.
        StyleSpec style = (StyleSpec) SpecUtil.createSpecObject(json, "com.ibm.vis.spec.StyleSpec");
        assertTrue(style.fill instanceof ColorSpec);
        assertEquals(json, style.toJSON());
    }

    @Test
    void aValueOfTheWrongKindIsASpecError() throws Exception {
        // "min" is given as a string where a number is read, which ends in a SpecException.
        assertThrows(SpecException.class, () -> SpecUtil.createSpecObject(
                JSONObject.parse("{\"fields\":[{\"id\":\"x\",\"min\":\"low\"}]}"), "DataSpec"));
    }
}
