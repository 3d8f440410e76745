/*
 * Checks WorldBorderHighlighterRegistrar against both Xaero maps. tryRegister must add exactly one
 * highlighter per registry however often it runs, and register again when new sessions bring new
 * registries. It must return quietly while sessions are missing and retry them later, with its
 * not-ready warning throttled. The highlighter must mark the chunks within thickness of an edge in
 * the store's colour, and follow colour changes and border moves.
 */
package com.elralio.xaero_border_view.client.map;

import static com.elralio.xaero_border_view.client.map.TestWorld.NETHER;
import static com.elralio.xaero_border_view.client.map.TestWorld.OVERWORLD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xaero.common.XaeroMinimapSession;
import xaero.map.WorldMapSession;

/** A border of 100 blocks around 0, 0 spans blocks -50..50, chunks -4..3 on each axis. */
class WorldBorderHighlighterRegistrarTest {
    /**
     * Tests change the store's colour and thickness, so defaults resets them before each test to
     * keep one test's values from reaching the next.
     */
    private final WorldBorderStore store = WorldBorderStore.get();

    @BeforeEach
    void defaults() {
        // 150, 0, 110 packs to 0xFF96006E, the value asserted in
        // aNewColourOrAMovedBorderReachesBothMaps.
        store.setColor(150, 0, 110);
        store.setThickness(1);
    }

    @Test
    void registersOncePerRegistryAndAgainWhenANewSessionBringsANewOne() throws Exception {
        TestWorld.join(0, 0, 100);
        WorldBorderHighlighterRegistrar.tryRegister();
        // A second call in the same session must not add a duplicate highlighter.
        WorldBorderHighlighterRegistrar.tryRegister();
        assertEquals(1, TestWorld.minimapHighlighters());
        assertEquals(1, TestWorld.worldMapHighlighters());

        // The second join installs new sessions with empty registries, so a count of 1 again shows
        // that the registrar saw the new registries.
        TestWorld.join(0, 0, 100);
        WorldBorderHighlighterRegistrar.tryRegister();
        assertEquals(1, TestWorld.minimapHighlighters());
        assertEquals(1, TestWorld.worldMapHighlighters());
    }

    @Test
    void aSessionNotReadyYetIsRetriedOnTheNextTick() throws Exception {
        TestWorld.join(0, 0, 100);
        XaeroMinimapSession minimapSession = XaeroMinimapSession.getCurrentSession();
        WorldMapSession worldMapSession = WorldMapSession.getCurrentSession();
        // With both sessions null, tryRegister has nothing to register into and must return
        // without throwing.
        XaeroMinimapSession.setCurrentSession(null);
        WorldMapSession.setCurrentSession(null);
        assertDoesNotThrow(WorldBorderHighlighterRegistrar::tryRegister);

        XaeroMinimapSession.setCurrentSession(minimapSession);
        WorldMapSession.setCurrentSession(worldMapSession);
        // Restoring the sessions alone registers nothing; it takes the next tryRegister, as on the
        // next tick.
        assertEquals(0, TestWorld.minimapHighlighters());
        WorldBorderHighlighterRegistrar.tryRegister();
        assertEquals(1, TestWorld.minimapHighlighters());
        assertEquals(1, TestWorld.worldMapHighlighters());
    }

    @Test
    void theNotReadyWarningIsThrottledPerKeyAcrossTicks() {
        TestWorld.join(0, 0, 100);
        XaeroMinimapSession minimapSession = XaeroMinimapSession.getCurrentSession();
        XaeroMinimapSession.setCurrentSession(null);
        WorldMapSession.setCurrentSession(null);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Warnings are captured from System.err, which is restored in finally even if a call
        // throws.
        System.setErr(new PrintStream(log, true));
        try {
            for (int tick = 0; tick < 6; tick++) {
                // From tick 3 the minimap session is back while the World Map session stays null.
                if (tick == 3) XaeroMinimapSession.setCurrentSession(minimapSession);
                WorldBorderHighlighterRegistrar.tryRegister();
            }
        } finally {
            System.setErr(err);
        }
        // At most one warning per map: neither the other map's key nor the minimap's success resets it.
        assertTrue(log.toString().split("WARN", -1).length - 1 <= 2, log.toString());
    }

    @Test
    void aMethodLookupIsCachedAcrossCalls() {
        // The two lookups must return the very same Method object, not merely an equal one.
        assertSame(XaeroReflectionUtil.findMethod(XaeroMinimapSession.class, "getCurrentSession"),
                XaeroReflectionUtil.findMethod(XaeroMinimapSession.class, "getCurrentSession"));
    }

    @Test
    void bothMapsHighlightTheChunksWithinThicknessOfTheEdgeInTheBorderDimension() {
        TestWorld.join(0, 0, 100);
        // With thickness 2 and chunks -4..3, the edge chunks are -4, -3, 2 and 3 on each axis, so
        // -2 is too far in and 4 lies outside.
        store.setThickness(2);
        WorldBorderHighlighterRegistrar.tryRegister();
        int c = store.getPackedColor();

        for (TestWorld.Highlights map : TestWorld.maps()) {
            // Both maps must report the same colours for the west edge chunk.
            assertArrayEquals(new int[] {c, c, c, c, c}, map.colors(OVERWORLD, -4, 0));
            assertNotNull(map.colors(OVERWORLD, 0, 2));
            assertNull(map.colors(OVERWORLD, -2, 0));
            assertNull(map.colors(OVERWORLD, 4, 0));
            // The Nether gets nothing, because the border belongs to the overworld level that was
            // joined.
            assertNull(map.colors(NETHER, -4, 0));
        }
    }

    @Test
    void aNewColourOrAMovedBorderReachesBothMaps() {
        net.minecraft.world.level.border.WorldBorder border = TestWorld.join(0, 0, 100);
        WorldBorderHighlighterRegistrar.tryRegister();
        // Reading chunk -4 first gives both maps colours to hold before the colour changes.
        TestWorld.maps().forEach(map -> map.colors(OVERWORLD, -4, 0));

        store.setColor(1, 2, 3);
        // The world map's region hash follows the setting; the minimap keeps its colours until refreshed.
        assertEquals(0xFF010203, TestWorld.worldMap().getChunkHighlightColors(OVERWORLD, -4, 0)[0]);
        // The minimap still shows the default 150, 0, 110 it held before the change.
        assertEquals(0xFF96006E, TestWorld.minimap().getChunkHighlightColors(OVERWORLD, -4, 0)[0]);
        // Another tryRegister brings the minimap's held colours up to date.
        WorldBorderHighlighterRegistrar.tryRegister();
        assertEquals(0xFF010203, TestWorld.minimap().getChunkHighlightColors(OVERWORLD, -4, 0)[0]);

        // Centre 320 and size 100 give blocks 270..370, chunks 16..23, so chunk 16 holds the west
        // edge and chunk -4 is far outside.
        border.setCenter(320, 0);
        WorldBorderHighlighterRegistrar.tryRegister();
        for (TestWorld.Highlights map : TestWorld.maps()) {
            assertNull(map.colors(OVERWORLD, -4, 0));
            assertNotNull(map.colors(OVERWORLD, 16, 0));
        }
    }
}
