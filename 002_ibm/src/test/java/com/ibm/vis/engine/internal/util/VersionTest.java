/*
 * Parses dotted version strings into Version objects. It checks that missing parts count as zero
 * for equality, hashing and ordering, and that toString drops a zero third part. It also checks
 * that a word, or a string of four parts, throws a NumberFormatException.
 */
package com.ibm.vis.engine.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void missingPartsCountAsZero() {
        assertEquals(new Version(7, 2, 0), Version.parseVersion("7.2"));
        assertEquals(Version.parseVersion("7.2.0").hashCode(), Version.parseVersion("7.2").hashCode());
        assertEquals(new Version(5, 0, 0), Version.parseVersion("5"));
        // The zero third part is left out of the text, while the next line keeps a nonzero one.
        assertEquals("7.2", new Version(7, 2, 0).toString());
        assertEquals("1.2.3", Version.parseVersion("1.2.3").toString());
    }

    @Test
    void comparesPartByPartAsNumbers() {
        assertTrue(Version.parseVersion("1.3").compareTo(Version.parseVersion("3.0")) < 0);
        // The second parts, 1 and 0, decide the order, so the third part is never reached.
        assertTrue(Version.parseVersion("5.1").compareTo(Version.parseVersion("5.0.9")) > 0);
        // Parts compare as numbers, so 10 > 9, even though "1.10" sorts before "1.9" as text.
        assertTrue(Version.parseVersion("1.10").compareTo(Version.parseVersion("1.9")) > 0);
        assertEquals(0, Version.parseVersion("7.2").compareTo(new Version(7, 2, 0)));
    }

    @Test
    void rejectsWhatIsNoVersion() {
        assertThrows(NumberFormatException.class, () -> Version.parseVersion("seven"));
        assertThrows(NumberFormatException.class, () -> Version.parseVersion("1.2.3.4"));
    }
}
