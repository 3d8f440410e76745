package xaero.map;

import xaero.map.highlight.HighlighterRegistry;
import xaero.map.world.MapWorld;

/** Stand-in for Xaero's World Map processor: it owns the highlighter registry and the map's world. */
public class MapProcessor {
    private final HighlighterRegistry highlighterRegistry = new HighlighterRegistry();
    private final MapWorld mapWorld = new MapWorld(highlighterRegistry);

    public HighlighterRegistry getHighlighterRegistry() {
        return highlighterRegistry;
    }

    public MapWorld getMapWorld() {
        return mapWorld;
    }
}
