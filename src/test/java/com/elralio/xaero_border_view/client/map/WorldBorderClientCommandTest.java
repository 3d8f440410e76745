/*
 * Runs the xborder command tree in-process through a dispatcher and a source that records
 * feedback. color and thickness must update WorldBorderStore, write worldborder.properties in
 * FMLPaths' config folder and answer once. Out-of-range values must be refused while parsing, with
 * store, file and feedback unchanged. refresh must make the minimap recompute its highlights and
 * advance the World Map epoch by one.
 */
package com.elralio.xaero_border_view.client.map;

import static com.elralio.xaero_border_view.client.map.TestWorld.OVERWORLD;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldBorderClientCommandTest {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<String> feedback = new ArrayList<>();
    /**
     * Every message sent to this source is kept as plain text for exact comparison.
     */
    private final CommandSourceStack source = new CommandSourceStack(message -> feedback.add(message.getString()));
    /**
     * The file the command saves to; saved() loads it back as properties.
     */
    private final Path file = FMLPaths.CONFIGDIR.get().resolve("xaero_border_view/worldborder.properties");

    @BeforeEach
    void register() {
        WorldBorderClientCommand.register(dispatcher);
    }

    private Properties saved() throws Exception {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file)) {
            p.load(in);
        }
        return p;
    }

    @Test
    void colorIsSetSavedAndAnswered() throws Exception {
        dispatcher.execute("xborder color 10 20 30", source);

        assertArrayEquals(new int[] {10, 20, 30}, WorldBorderStore.get().getColor());
        Properties p = saved();
        assertEquals(List.of("10", "20", "30"), List.of(p.getProperty("colorR"), p.getProperty("colorG"), p.getProperty("colorB")));
        // Exactly one answer is expected, so a duplicate message would fail this.
        assertEquals(List.of("Цвет границы: 10,20,30"), feedback);
    }

    @Test
    void thicknessIsSetSavedAndAnswered() throws Exception {
        dispatcher.execute("xborder thickness 4", source);

        assertEquals(4, WorldBorderStore.get().getThickness());
        assertEquals("4", saved().getProperty("thickness"));
        assertEquals(List.of("Толщина линии: 4 чанк(ов)"), feedback);
    }

    @Test
    void valuesOutOfRangeAreRefusedWithNothingChanged() throws Exception {
        // Known values come first so the refused commands have something to leave untouched; the
        // file's bytes are taken after these saves.
        dispatcher.execute("xborder color 1 2 3", source);
        dispatcher.execute("xborder thickness 2", source);
        byte[] before = Files.readAllBytes(file);
        // The setup's own answers are cleared, so the final check sees only what the refused
        // commands said.
        feedback.clear();

        // 256 is above the colour bound and 0 below the thickness bound, so the parser throws
        // before any command body runs.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("xborder color 256 0 0", source));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("xborder thickness 0", source));

        assertArrayEquals(new int[] {1, 2, 3}, WorldBorderStore.get().getColor());
        assertEquals(2, WorldBorderStore.get().getThickness());
        assertArrayEquals(before, Files.readAllBytes(file));
        assertEquals(List.of(), feedback);
    }

    @Test
    void refreshRedrawsBothMapsAtOnce() throws Exception {
        // A border of 100 around 0, 0 spans x -50..50, so chunk -4 (blocks -64..-49) holds the
        // west edge.
        net.minecraft.world.level.border.WorldBorder border = TestWorld.join(0, 0, 100);
        WorldBorderHighlighterRegistrar.tryRegister();
        // This read makes the minimap hold colours for chunk -4, 0 before the border moves.
        assertNotNull(TestWorld.minimap().getChunkHighlightColors(OVERWORLD, -4, 0));
        long epoch = WorldBorderHighlighterRegistrar.worldMapEpoch();
        // Centre 320 puts the border at x 270..370, so chunk -4 should lose its highlight once
        // refreshed.
        border.setCenter(320, 0);

        dispatcher.execute("xborder refresh", source);

        // Null shows that the minimap dropped the colours it held and recomputed them from the
        // moved border.
        assertNull(TestWorld.minimap().getChunkHighlightColors(OVERWORLD, -4, 0));
        // The epoch must rise by exactly one.
        assertEquals(epoch + 1, WorldBorderHighlighterRegistrar.worldMapEpoch());
        assertEquals(List.of("Подсветка границы перерисована на картах Xaero"), feedback);
    }
}
