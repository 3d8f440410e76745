/*
 * Minimap chunk highlighter that reads the shared border store on every query, so setting changes
 * show without rebuilding it. Region checks only require a non-empty border for the dimension.
 * Chunk checks then choose between an outline band of store thickness and the whole filled area.
 * Lit chunks take the store's packed color.
 */
package com.elralio.xaero_border_view.client.map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.common.minimap.highlight.ChunkHighlighter;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

public final class MinimapWorldBorderHighlighter extends ChunkHighlighter {

    private final WorldBorderStore store;

    public MinimapWorldBorderHighlighter(WorldBorderStore store) {
        super(true);
        this.store = store;
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ) {
        WorldBorder b = store.getBorder();
        return b != null && !b.isEmpty() && b.matchesDimension(dim);
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        WorldBorder b = store.getBorder();
        if (b == null || b.isEmpty() || !b.matchesDimension(dim)) return false;
        // Example: the border spans chunks 0..9 on both axes and thickness is 2. In border-only
        // mode columns 0, 1, 8 and 9 light up (9-8=1 is below 2), and rows 0, 1, 8 and 9 light up
        // likewise. Chunk 5,5 stays unlit.
        return store.isBorderOnly() ? b.isBorderChunk(chunkX, chunkZ, store.getThickness()) : b.chunkIntersects(chunkX, chunkZ);
    }

    @Override
    protected int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        // Chunks outside the highlight produce null, so no colors are built for them.
        if (!chunkIsHighlit(dim, chunkX, chunkZ)) return null;
        int c = store.getPackedColor();
        return new int[] { c, c, c, c, c };
    }

    @Override
    public void addChunkHighlightTooltips(InfoDisplayCompiler infoDisplayCompiler, ResourceKey<Level> dim, int chunkX,
            int chunkZ, int opacity) {
    }
}
