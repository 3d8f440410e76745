/*
 * Unit checks of WorldBorder's chunk arithmetic: how block bounds become chunk bounds, and which
 * chunks count as border chunks for a given thickness.
 */
package com.elralio.xaero_border_view.client.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorldBorderTest {

    @Test
    void chunkRangeFloorsNegativeBlocksAndLeavesOutTheMaxBlock() {
        // The asserts fit minimum blocks -1 and -17 and maximums 32 and 16. -17 floors to chunk -2
        // where truncation would give -1, and because the maximum block is left out, 32 gives
        // chunk 1 and 16 gives chunk 0.
        WorldBorder border = new WorldBorder(32, -17, -1, 16, null);

        assertEquals(-1, border.minChunkX());
        assertEquals(1, border.maxChunkX());
        assertEquals(-2, border.minChunkZ());
        assertEquals(0, border.maxChunkZ());
    }

    @Test
    void borderChunksAreTheChunksWithinThicknessOfAnEdge() {
        WorldBorder border = new WorldBorder(0, 0, 160, 160, "minecraft:overworld");

        // Blocks 0..160 span chunks 0..9. With thickness 2, chunk 1 is within two of the low edge
        // and chunk 2 is not; z 8 is within two of chunk 9.
        assertTrue(border.isBorderChunk(1, 5, 2));
        assertFalse(border.isBorderChunk(2, 5, 2));
        assertTrue(border.isBorderChunk(5, 8, 2));
        assertFalse(border.isBorderChunk(10, 5, 2));
        // With 0 instead of 160 as the third argument, chunk 0 no longer counts as a border chunk.
        assertFalse(new WorldBorder(0, 0, 0, 160, null).isBorderChunk(0, 5, 2));
    }
}
