package xaero.common.minimap.write;

import xaero.common.minimap.highlight.DimensionHighlightHandler;
import xaero.common.minimap.highlight.HighlighterRegistry;

/** Stand-in for Xaero's minimap writer: it owns the chunk highlight handler and its registry. */
public class MinimapWriter {
    private final DimensionHighlightHandler dimensionHighlightHandler =
            new DimensionHighlightHandler(new HighlighterRegistry());

    public DimensionHighlightHandler getDimensionHighlightHandler() {
        return dimensionHighlightHandler;
    }
}
