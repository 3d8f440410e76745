package xaero.map.world;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.HighlighterRegistry;

/**
 * Stand-in for Xaero's World Map dimension: each region keeps its chunks' highlight colours under the
 * hash the highlighters gave, and asks again when that hash changes or the cached hashes are cleared.
 */
public class MapDimension {
    private final HighlighterRegistry registry;
    private final Map<List<Object>, Region> regions = new HashMap<>();

    public MapDimension(HighlighterRegistry registry) {
        this.registry = registry;
    }

    public void onClearCachedHighlightHashes() {
        regions.clear();
    }

    public int[] getChunkHighlightColors(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        int regionX = chunkX >> 5;
        int regionZ = chunkZ >> 5;
        List<Object> key = List.of(dimension, regionX, regionZ);
        int hash = registry.getRegionHash(dimension, regionX, regionZ);
        Region region = regions.get(key);
        if (region == null || region.hash() != hash) {
            region = new Region(hash, registry.getRegionColors(dimension, regionX, regionZ));
            regions.put(key, region);
        }
        return region.colors()[((chunkZ & 31) << 5) | (chunkX & 31)];
    }

    private record Region(int hash, int[][] colors) {
    }
}
