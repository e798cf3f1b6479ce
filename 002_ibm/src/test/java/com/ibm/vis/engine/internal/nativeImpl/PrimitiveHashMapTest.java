/*
 * Exercises the package's int-keyed and double-keyed hash maps. The int map sees puts, gets, an
 * overwrite and removals across a thousand keys, down to empty again. The double map is then
 * iterated to check that every key comes back.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PrimitiveHashMapTest {

    @Test
    void intMapKeepsEveryEntryThroughRehashAndRemoval() {
        IntHashMap<String> map = new IntHashMap<String>();
        assertTrue(map.isEmpty());
        // far more entries than the initial table holds, negative keys included
        for (int k = -500; k < 500; k++) {
            // put returns null for a new key, and the previous value when the key already exists,
            // as the next line shows.
            assertNull(map.put(k, "v" + k));
        }
        assertEquals("v-500", map.put(-500, "again"));
        // The check starts at -499 because key -500 now holds "again".
        for (int k = -499; k < 500; k++) {
            assertEquals("v" + k, map.get(k));
        }
        assertEquals("again", map.remove(-500));
        assertFalse(map.containsKey(-500));
        // Removing a key that is no longer present returns null.
        assertNull(map.remove(-500));
        for (int k = -499; k < 500; k++) {
            map.remove(k);
        }
        assertTrue(map.isEmpty());
    }

    @Test
    void doubleMapIteratesOverEveryKey() {
        DoubleHashMap<Integer> map = new DoubleHashMap<Integer>();
        Set<Double> keys = new HashSet<Double>();
        for (int i = 0; i < 300; i++) {
            double key = i * 0.1 - 7;
            map.put(key, Integer.valueOf(i));
            keys.add(key);
        }
        assertEquals(Integer.valueOf(70), map.get(70 * 0.1 - 7));
        Set<Double> seen = new HashSet<Double>();
        // Iteration is reset with initIterator, then keys are drawn while iteratorHasNext holds.
        // The set of keys seen must equal the set put in.
        map.initIterator();
        while (map.iteratorHasNext()) {
            seen.add(map.getNextKey());
        }
        assertEquals(keys, seen);
    }
}
