package xaero.common.minimap.highlight;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

/** Stand-in for Xaero's Minimap highlighter: what the minimap asks of each registered highlighter. */
public abstract class AbstractHighlighter {

    public abstract boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    /** Colours of a chunk (the first fills it), or null for none. */
    protected abstract int[] getColors(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract void addChunkHighlightTooltips(InfoDisplayCompiler infoDisplayCompiler, ResourceKey<Level> dimension,
            int chunkX, int chunkZ, int opacity);
}
