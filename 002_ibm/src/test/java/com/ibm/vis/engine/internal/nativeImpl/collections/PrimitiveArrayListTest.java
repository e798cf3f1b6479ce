package com.ibm.vis.engine.internal.nativeImpl.collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.vis.exceptions.EngineException;

import org.junit.jupiter.api.Test;

class PrimitiveArrayListTest {

    @Test
    void growsPastItsCapacityAndInsertsAtAnIndex() {
        IntPrimitiveArrayList list = new IntPrimitiveArrayList(2);
        for (int i = 0; i < 5; i++) {
            list.add(i * 10);
        }
        list.add(1, 5);
        assertArrayEquals(new int[] { 0, 5, 10, 20, 30, 40 }, list.toArray());
        assertEquals(6, list.size());
        assertThrows(EngineException.class, () -> list.get(6));
    }

    @Test
    void removesByValueAndShiftsTheRest() {
        IntPrimitiveArrayList list = new IntPrimitiveArrayList();
        for (int v : new int[] { 3, 7, 3, 9, 3 }) {
            list.add(v);
        }
        assertTrue(list.remove(7));
        assertFalse(list.remove(8));
        assertArrayEquals(new int[] { 3, 3, 9, 3 }, list.toArray());

        IntPrimitiveArrayList threes = new IntPrimitiveArrayList();
        threes.add(3);
        assertTrue(list.removeAll(threes));
        assertArrayEquals(new int[] { 9 }, list.toArray());
    }

    @Test
    void doubleListComparesByContent() {
        DoublePrimitiveArrayList a = new DoublePrimitiveArrayList(1);
        DoublePrimitiveArrayList b = new DoublePrimitiveArrayList(8);
        for (double v : new double[] { 0.5, -1.25, 2 }) {
            a.add(v);
            b.add(v);
        }
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(1, a.indexOf(-1.25));
        a.remove(0.5);
        assertFalse(a.equals(b));
        assertEquals(-1.25, a.get(0));
    }
}
