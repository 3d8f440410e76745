/*
 * Runs the example with a border and checks single pixels of the minimap frame it saves. Edge
 * lines must be in the typed colour, and the blue shade must appear only outside the border,
 * including when the border lies wholly off a round minimap.
 */
package com.elralio.xaero_border_view.client.map;

import static com.elralio.xaero_border_view.client.map.TestWorld.shaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The minimap frame is 128 GUI units (256 pixels), 1 block per unit, centred on the player at 0, 0. */
class MinimapOverlayTest {

    @Test
    void aBorderCrossingTheMinimapGetsItsLinesAndTheShadeOnlyOutside(@TempDir Path dir) throws Exception {
        ExampleRun.run(dir, "/xborder color 0 0 255\n", "border=20,0,100");
        BufferedImage frame = ExampleRun.frame(dir, "minimap.png");

        // Centre 20, 0 and size 100 span x -30..70 and z -50..50. From centre pixel 128 at 2
        // pixels a block, x -30 lands on pixel 68 and z 50 on pixel 228.
        assertEquals(0xFF0000FF, frame.getRGB(68, 128));
        assertEquals(0xFF0000FF, frame.getRGB(128, 228));
        // Pixel 20 is x -54, west of the edge and so outside; the centre pixel is the player at 0,
        // 0, inside.
        assertTrue(shaded(frame.getRGB(20, 128)));
        assertFalse(shaded(frame.getRGB(128, 128)));
    }

    @Test
    void aBorderWhollyOutsideLeavesTheRoundMinimapShaded(@TempDir Path dir) throws Exception {
        // Centre 500 with size 100 spans x 450..550, far past the 64 blocks the frame shows each
        // way, so every pixel of the round frame, even pixel 4 near its top rim, is outside.
        ExampleRun.run(dir, "/xborder color 0 0 255\n", "border=500,0,100", "round");
        BufferedImage frame = ExampleRun.frame(dir, "minimap.png");

        assertTrue(shaded(frame.getRGB(128, 128)));
        assertTrue(shaded(frame.getRGB(128, 4)));
    }
}
