package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

/** Stand-in for Xaero's minimap processor: it owns the writer. */
public class MinimapProcessor {
    private final MinimapWriter minimapWriter = new MinimapWriter();

    public MinimapWriter getMinimapWriter() {
        return minimapWriter;
    }
}
