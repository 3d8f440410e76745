/*
 * Client-only event subscriber that connects the border display to the game. It registers the
 * xborder commands when client commands are collected. After every client tick it calls the
 * highlighter registrar again.
 */
package com.elralio.xaero_border_view.client;

import com.elralio.xaero_border_view.Xaero_border_viewMod;
import com.elralio.xaero_border_view.client.map.WorldBorderClientCommand;
import com.elralio.xaero_border_view.client.map.WorldBorderHighlighterRegistrar;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = Xaero_border_viewMod.MODID, value = Dist.CLIENT)
public final class WorldBorderClient {

    private static final Logger LOG = LoggerFactory.getLogger("XaeroBorder");

    static {
        LOG.info("Xaero Border View client initialized (Xaero minimap/worldmap overlay active)");
    }

    private WorldBorderClient() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        WorldBorderClientCommand.register(event.getDispatcher());
    }

    /**
     * Retries the Xaero highlighter registration on every client tick.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // This tick also polls the store: tryRegister compares the store version each time and
        // refreshes the Xaero caches when it has changed.
        WorldBorderHighlighterRegistrar.tryRegister();
    }
}
