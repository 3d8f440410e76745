package xaero.map.highlight;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for Xaero's World Map highlighter registry; it also asks the highlighters for a region. */
public class HighlighterRegistry {
    private final List<AbstractHighlighter> highlighters = new ArrayList<>();

    public void register(AbstractHighlighter highlighter) {
        highlighters.add(highlighter);
    }

    public List<AbstractHighlighter> getHighlighters() {
        return highlighters;
    }

    public int getRegionHash(ResourceKey<Level> dimension, int regionX, int regionZ) {
        int hash = highlighters.size();
        for (AbstractHighlighter highlighter : highlighters) {
            hash = 31 * hash + highlighter.calculateRegionHash(dimension, regionX, regionZ);
        }
        return hash;
    }

    /** The colours of the region's 32 x 32 chunks, row by row; null where no highlighter marks one. */
    public int[][] getRegionColors(ResourceKey<Level> dimension, int regionX, int regionZ) {
        int[][] colors = new int[32 * 32][];
        for (AbstractHighlighter highlighter : highlighters) {
            if (!highlighter.regionHasHighlights(dimension, regionX, regionZ)) {
                continue;
            }
            for (int i = 0; i < colors.length; i++) {
                int chunkX = (regionX << 5) | (i & 31);
                int chunkZ = (regionZ << 5) | (i >> 5);
                if (colors[i] == null && highlighter.chunkIsHighlit(dimension, chunkX, chunkZ)) {
                    colors[i] = highlighter.getColors(dimension, chunkX, chunkZ);
                }
            }
        }
        return colors;
    }
}
