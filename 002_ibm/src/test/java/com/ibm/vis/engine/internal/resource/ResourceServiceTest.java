package com.ibm.vis.engine.internal.resource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.ResourceSpec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceServiceTest {

    private static ResourceSpec resource(String id, String type, String uri) {
        ResourceSpec spec = new ResourceSpec();
        spec.id = id;
        spec.type = type;
        spec.URIs = new String[] { uri };
        return spec;
    }

    @Test
    void readsACsvFileIntoRowsOfCells(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("sales.csv");
        Files.write(csv, "region,\"sales, total\"\r\nNorth,\"1,200\"\r\n\"South \"\"A\"\"\",800\n"
                .getBytes(StandardCharsets.UTF_8));
        Object rows = ResourceService.getInstance()
                .getResource(resource("quotedCsv", "data/csv/text", csv.toUri().toString()), null);
        assertArrayEquals(new String[][] { { "region", "sales, total" }, { "North", "1,200" }, { "South \"A\"", "800" } },
                (String[][]) rows);
    }

    @Test
    void refusesATypeItHasNoHandlersFor() {
        assertThrows(SpecException.class, () -> ResourceService.getInstance()
                .getResource(resource("picture", "image/png/binary", "file:/tmp/x.png"), null));
    }
}
