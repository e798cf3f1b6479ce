/*
 * Asks the shared ResourceService for a resource whose type string has no handlers, and expects
 * the call to end in a SpecException.
 */
package com.ibm.vis.engine.internal.resource;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.ResourceSpec;

import org.junit.jupiter.api.Test;

class ResourceServiceTest {

    /**
     * Builds a resource spec with the given id and type and a single URI.
     */
    private static ResourceSpec resource(String id, String type, String uri) {
        ResourceSpec spec = new ResourceSpec();
        spec.id = id;
        spec.type = type;
        spec.URIs = new String[] { uri };
        return spec;
    }

    @Test
    void refusesATypeItHasNoHandlersFor() {
        // The null second argument is passed as is; the test checks only that the call throws
        // SpecException.
        assertThrows(SpecException.class, () -> ResourceService.getInstance()
                .getResource(resource("picture", "image/png/binary", "file:/tmp/x.png"), null));
    }
}
