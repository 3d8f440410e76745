/*
 * Draws a World Map screen into an in-memory 854 x 480 image, then posts the after-render screen
 * event on a private bus where WorldMapScreenRenderHandler is registered. The pixels must show
 * edge lines and outside shade when the border is in view, full shade plus an edge marker on the
 * side facing a border off screen, and nothing at all over other screens.
 */
package com.elralio.xaero_border_view.client.map;

import static com.elralio.xaero_border_view.client.map.TestWorld.shaded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elralio.xaero_border_view.client.WorldMapScreenRenderHandler;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xaero.map.gui.GuiMap;

/** The 854 x 480 window at GUI scale 2; the map is centred on 0, 0 at 2 pixels a block. */
class WorldMapOverlayTest {
    /**
     * Each test instance gets its own bus, so only the handler registered in setUp receives the
     * posted event.
     */
    private final IEventBus gameBus = BusBuilder.builder().build();

    @BeforeEach
    void setUp() {
        gameBus.register(WorldMapScreenRenderHandler.class);
        WorldBorderStore.get().setColor(0, 0, 255);
        WorldBorderStore.get().setThickness(1);
    }

    private BufferedImage render(Screen screen) {
        // 427 x 240 GUI units at scale 2 make the 854 x 480 pixel image.
        GuiGraphics graphics = new GuiGraphics(427, 240, 2);
        screen.render(graphics, 0, 0, 0);
        // The handler draws on top of what the screen drew, as the Post event fires after the
        // screen has rendered.
        gameBus.post(new ScreenEvent.Render.Post(screen, graphics));
        return graphics.image();
    }

    @Test
    void aBorderInViewGetsTheShadeOutsideAndItsEdgeLines() {
        TestWorld.join(0, 0, 100);
        BufferedImage frame = render(new GuiMap(0, 0, 2));

        // Pixel 427, 240 is block 0, 0 at 2 pixels a block; the west edge x -50 falls 100 pixels
        // left at 327, and the south edge z 50 at pixel 340.
        assertEquals(0xFF0000FF, frame.getRGB(327, 240));
        assertEquals(0xFF0000FF, frame.getRGB(427, 340));
        assertTrue(shaded(frame.getRGB(100, 240)));
        assertFalse(shaded(frame.getRGB(427, 240)));
    }

    @Test
    void aBorderWhollyOffScreenShadesItAndMarksTheEdgeTowardsIt() {
        // Centre 3000 puts the border at x 2950..3050, well east of the view, so the whole screen
        // is outside.
        TestWorld.join(3000, 0, 100);
        BufferedImage frame = render(new GuiMap(0, 0, 2));

        assertTrue(shaded(frame.getRGB(10, 10)));
        assertTrue(shaded(frame.getRGB(427, 240)));
        // The right-most column marks the edge towards the border, while a pixel 40 higher is only
        // shaded.
        assertEquals(0xFF0000FF, frame.getRGB(850, 240));
        assertTrue(shaded(frame.getRGB(850, 200)));
    }

    @Test
    void otherScreensAreLeftAlone() {
        TestWorld.join(0, 0, 100);
        BufferedImage frame = render(new Screen());

        // All pixels still 0 show that neither the screen nor the handler drew anything.
        assertTrue(Arrays.stream(frame.getRGB(0, 0, 854, 480, null, 0, 854)).allMatch(argb -> argb == 0));
    }
}
