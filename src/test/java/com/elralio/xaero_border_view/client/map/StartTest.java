package com.elralio.xaero_border_view.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void startBuildsTheModRegistersItsSubscribersAndAppliesItsMixins(@TempDir Path dir) throws Exception {
        String out = ExampleRun.run(dir, "/xborder color 255 0 0\n/xborder color 256 0 0\n", "border=20,0,100");

        assertTrue(out.contains("Xaero Border View loaded"), out);
        // The command subscriber registered the tree; the parser refused the wrong line.
        assertTrue(out.contains("Цвет границы: 255,0,0"), out);
        assertTrue(out.contains("Integer must not be more than 255, found 256"), out);
        // The minimap mixins drew the west edge (x = -30); the screen subscriber drew it on the World Map.
        assertEquals(0xFFFF0000, ExampleRun.frame(dir, "minimap.png").getRGB(68, 128));
        assertEquals(0xFFFF0000, ExampleRun.frame(dir, "worldmap.png").getRGB(367, 240));
    }
}
