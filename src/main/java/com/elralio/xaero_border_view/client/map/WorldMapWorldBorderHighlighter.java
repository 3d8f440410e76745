/*
 * Adapts the store to Xaero's chunk highlighter API. Each query fetches the current border from
 * the store and highlights only chunks in the border's dimension. Depending on the border-only
 * flag, it highlights the outline at the configured thickness or every chunk the border area
 * overlaps. The region hash ties cached map regions to the store version and the registrar's
 * epoch, so they are redrawn when either changes.
 */
package com.elralio.xaero_border_view.client.map;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.ChunkHighlighter;

/**
 * Реализация Xaero-хайлайтера: рисует границу мира на карте мира.
 */
public final class WorldMapWorldBorderHighlighter extends ChunkHighlighter {

    private final WorldBorderStore store;

    public WorldMapWorldBorderHighlighter(WorldBorderStore store) {
        super(true);
        this.store = store;
    }

    @Override
    public int calculateRegionHash(ResourceKey<Level> dimension, int regionX, int regionZ) {
        // Хэш зависит от версии настроек/рамки и эпохи карты.
        long v = store.getVersion() ^ WorldBorderHighlighterRegistrar.worldMapEpoch();
        // Masking keeps the hash non-negative, e.g. a combined value of 0x1_0000_0005 becomes 5.
        // Every region gets the same hash.
        return (int) (v & 0x7FFFFFFFL);
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ) {
        // Грубая проверка без пересечения с регионом; по чанкам проверяет chunkIsHighlit.
        WorldBorder b = store.getBorder();
        // Every region in the matching dimension passes, so which chunks get drawn is decided per
        // chunk.
        return b != null && !b.isEmpty() && b.matchesDimension(dimension);
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        WorldBorder b = store.getBorder();
        if (b == null || b.isEmpty() || !b.matchesDimension(dimension)) return false;
        return store.isBorderOnly()
               ? b.isBorderChunk(chunkX, chunkZ, store.getThickness())
               : b.chunkIntersects(chunkX, chunkZ);
    }

    @Override
    protected int[] getColors(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        // Re-runs the full highlight test so that chunks outside the highlight return null,
        // meaning no colors.
        if (!chunkIsHighlit(dimension, chunkX, chunkZ)) return null;
        int packed = store.getPackedColor();
        // Все элементы одного цвета — однородная заливка чанка.
        return new int[]{packed, packed, packed, packed, packed};
    }

    @Override
    public Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        // No tooltip is shown for border chunks.
        return null;
    }

    @Override
    public Component getChunkHighlightBluntTooltip(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return null;
    }

    @Override
    public void addMinimapBlockHighlightTooltips(List<Component> tooltips, ResourceKey<Level> dimension,
                                                 int chunkX, int chunkZ, int y) {
        // Подсказки для миникарты не добавляются.
    }
}
