/*
 * Forwards each post-render screen event's graphics context and screen to the world border
 * overlay.
 */
package com.elralio.xaero_border_view.client;

import com.elralio.xaero_border_view.Xaero_border_viewMod;
import com.elralio.xaero_border_view.client.map.WorldBorderOverlay;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Hands every rendered screen to {@link WorldBorderOverlay} after the screen finishes rendering.
 */
@EventBusSubscriber(modid = Xaero_border_viewMod.MODID, value = Dist.CLIENT)
public final class WorldMapScreenRenderHandler {

    private WorldMapScreenRenderHandler() {
    }

    /**
     * LOWEST priority runs this listener after other listeners of the same post-render event, so
     * whatever the overlay draws lands on top of their output.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        WorldBorderOverlay.onScreenRenderPost(event.getGuiGraphics(), event.getScreen());
    }
}
