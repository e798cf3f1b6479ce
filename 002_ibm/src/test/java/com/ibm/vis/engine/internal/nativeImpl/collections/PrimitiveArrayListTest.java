/*
 * Checks that an int list made with capacity 2 grows as five values are added, that add(index,
 * value) shifts later values right, and that reading past the end throws an EngineException.
 */
package com.ibm.vis.engine.internal.nativeImpl.collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.vis.exceptions.EngineException;

import org.junit.jupiter.api.Test;

class PrimitiveArrayListTest {

    @Test
    void growsPastItsCapacityAndInsertsAtAnIndex() {
        IntPrimitiveArrayList list = new IntPrimitiveArrayList(2);
        for (int i = 0; i < 5; i++) {
            list.add(i * 10);
        }
        // Inserting 5 at index 1 moves 10, 20, 30 and 40 one place right, making six values.
        list.add(1, 5);
        assertArrayEquals(new int[] { 0, 5, 10, 20, 30, 40 }, list.toArray());
        assertEquals(6, list.size());
        // Index 6 equals the size, one past the last value.
        assertThrows(EngineException.class, () -> list.get(6));
    }
}
