/*
 * Declares the mod entry point under its id and logs one line when constructed. The constructor
 * gets the mod event bus and container but registers nothing on either itself.
 */
package com.elralio.xaero_border_view;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(Xaero_border_viewMod.MODID)
public class Xaero_border_viewMod {

    public static final String MODID = "xaero_border_view";

    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public Xaero_border_viewMod(IEventBus modEventBus, ModContainer container) {
        LOGGER.info("Xaero Border View loaded");
        // Client logic: @EventBusSubscriber(modid = MODID, value = Dist.CLIENT) on WorldBorderClient
    }
}
