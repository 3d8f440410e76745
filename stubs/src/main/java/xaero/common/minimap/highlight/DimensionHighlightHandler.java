package xaero.common.minimap.highlight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Xaero's Minimap highlight handler: a chunk keeps the colours that the registered
 * highlighters gave it until {@link #requestRefresh()}.
 */
public class DimensionHighlightHandler {
    private final HighlighterRegistry registry;
    private final Map<List<Object>, int[]> chunkColors = new HashMap<>();

    public DimensionHighlightHandler(HighlighterRegistry registry) {
        this.registry = registry;
    }

    public void requestRefresh() {
        chunkColors.clear();
    }

    /** The colours of the first highlighter that marks the chunk, or null. */
    public int[] getChunkHighlightColors(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        List<Object> key = List.of(dimension, chunkX, chunkZ);
        if (!chunkColors.containsKey(key)) {
            int[] colors = null;
            for (AbstractHighlighter highlighter : registry.getHighlighters()) {
                if (highlighter.regionHasHighlights(dimension, chunkX >> 5, chunkZ >> 5)
                        && highlighter.chunkIsHighlit(dimension, chunkX, chunkZ)) {
                    colors = highlighter.getColors(dimension, chunkX, chunkZ);
                    if (colors != null) {
                        break;
                    }
                }
            }
            chunkColors.put(key, colors);
        }
        return chunkColors.get(key);
    }
}
