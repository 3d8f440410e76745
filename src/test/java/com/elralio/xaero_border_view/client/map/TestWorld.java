/*
 * Helpers for tests that join an overworld on the client singleton. join sets Minecraft's level
 * and player and installs fresh minimap and World Map sessions. The other helpers then reach into
 * the current sessions for each map's highlight handler, the number of highlighters in each
 * registry, and the per-chunk colours both maps report.
 */
package com.elralio.xaero_border_view.client.map;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.highlight.DimensionHighlightHandler;
import xaero.common.minimap.highlight.HighlighterRegistry;
import xaero.map.WorldMapSession;
import xaero.map.world.MapDimension;

/** Joins a world on the stand-in client as the example does, and reads what both maps hold. */
final class TestWorld {
    static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.parse("minecraft:overworld"));
    static final ResourceKey<Level> NETHER = ResourceKey.create(ResourceLocation.parse("minecraft:the_nether"));

    /**
     * One shape for both maps' getChunkHighlightColors, so maps() can hand a test both in one
     * list.
     */
    interface Highlights {
        int[] colors(ResourceKey<Level> dimension, int chunkX, int chunkZ);
    }

    private TestWorld() {
    }

    /** An overworld level whose square border has this centre and size, the player at 0, 0, new Xaero sessions. */
    static net.minecraft.world.level.border.WorldBorder join(double centerX, double centerZ, double size) {
        // A new border for each join, so the centre and size from an earlier test never carry
        // over.
        net.minecraft.world.level.border.WorldBorder border = new net.minecraft.world.level.border.WorldBorder();
        border.setCenter(centerX, centerZ);
        border.setSize(size);
        Minecraft mc = Minecraft.getInstance();
        // The level carries the border that the highlighter and overlays read; the player at 0, 0
        // is the map centre the pixel tests rely on.
        mc.level = new Level(OVERWORLD, border);
        mc.player = new LocalPlayer(new Vec3(0, 64, 0), 180);
        // New sessions bring new, empty highlighter registries; the registrar test relies on this
        // to see registration happen again.
        XaeroMinimapSession.setCurrentSession(new XaeroMinimapSession());
        WorldMapSession.setCurrentSession(new WorldMapSession());
        return border;
    }

    static DimensionHighlightHandler minimap() {
        return XaeroMinimapSession.getCurrentSession().getMinimapProcessor().getMinimapWriter()
                .getDimensionHighlightHandler();
    }

    static MapDimension worldMap() {
        return WorldMapSession.getCurrentSession().getMapProcessor().getMapWorld().getCurrentDimension();
    }

    static List<Highlights> maps() {
        // The method references are bound to the sessions current at this call, so call maps()
        // again after any later join.
        return List.of(minimap()::getChunkHighlightColors, worldMap()::getChunkHighlightColors);
    }

    static int minimapHighlighters() throws ReflectiveOperationException {
        // The handler keeps its registry in a private field named registry, read by reflection; if
        // the field is renamed this throws NoSuchFieldException.
        Field registry = DimensionHighlightHandler.class.getDeclaredField("registry");
        registry.setAccessible(true);
        return ((HighlighterRegistry) registry.get(minimap())).getHighlighters().size();
    }

    static int worldMapHighlighters() {
        return WorldMapSession.getCurrentSession().getMapProcessor().getHighlighterRegistry().getHighlighters().size();
    }

    /** Whether a pixel is tinted by a blue shade: the stand-ins' grounds are greener than blue. */
    static boolean shaded(int argb) {
        // Compares the blue byte with the green byte and ignores red. For example, 0xFF3050A0 has
        // blue 0xA0 above green 0x50, so it counts as shaded.
        return (argb & 0xFF) > ((argb >> 8) & 0xFF);
    }
}
