package xaero.map.world;

import xaero.map.highlight.HighlighterRegistry;

/** Stand-in for Xaero's World Map world: the stand-in keeps one dimension, the current one. */
public class MapWorld {
    private final MapDimension currentDimension;

    public MapWorld(HighlighterRegistry registry) {
        currentDimension = new MapDimension(registry);
    }

    public MapDimension getCurrentDimension() {
        return currentDimension;
    }
}
