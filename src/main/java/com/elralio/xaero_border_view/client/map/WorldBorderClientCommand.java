/*
 * Registers the client-side /xborder command tree with three branches: color r g b, thickness n
 * and refresh. Color and thickness write straight into the shared border store and echo the new
 * value in chat. Refresh asks the registrar to refresh the Xaero maps. Brigadier checks the
 * argument ranges before a handler runs, so handlers never see out-of-range numbers.
 */
package com.elralio.xaero_border_view.client.map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Client-side commands for the overlay settings. */
public final class WorldBorderClientCommand {
    private WorldBorderClientCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each channel is bounded to 0..255, and the command runs only when all three are given;
        // for example, /xborder color 255 0 0 sets red.
        LiteralArgumentBuilder<CommandSourceStack> color = Commands.literal("color")
                .then(Commands.argument("r", IntegerArgumentType.integer(0, 255))
                        .then(Commands.argument("g", IntegerArgumentType.integer(0, 255))
                                .then(Commands.argument("b", IntegerArgumentType.integer(0, 255))
                                        .executes(WorldBorderClientCommand::color))));

        // Thickness counts chunk columns inward from each edge and is limited to 1..16. With 1,
        // only the outermost ring of chunks is lit.
        LiteralArgumentBuilder<CommandSourceStack> thickness = Commands.literal("thickness")
                .then(Commands.argument("n", IntegerArgumentType.integer(1, 16))
                        .executes(WorldBorderClientCommand::thickness));

        LiteralArgumentBuilder<CommandSourceStack> refresh = Commands.literal("refresh")
                .executes(WorldBorderClientCommand::refresh);

        dispatcher.register(Commands.literal("xborder")
                .then(color)
                .then(thickness)
                .then(refresh));
    }

    private static int color(CommandContext<CommandSourceStack> ctx) {
        int r = IntegerArgumentType.getInteger(ctx, "r");
        int g = IntegerArgumentType.getInteger(ctx, "g");
        int b = IntegerArgumentType.getInteger(ctx, "b");
        WorldBorderStore.get().setColor(r, g, b);
        // Passing false keeps the feedback out of the admin broadcast, so it only shows to the
        // local player.
        ctx.getSource().sendSuccess(() -> Component.literal("Цвет границы: " + r + "," + g + "," + b), false);
        // Returning 1 reports a single success to Brigadier.
        return 1;
    }

    private static int thickness(CommandContext<CommandSourceStack> ctx) {
        int n = IntegerArgumentType.getInteger(ctx, "n");
        WorldBorderStore.get().setThickness(n);
        ctx.getSource().sendSuccess(() -> Component.literal("Толщина линии: " + n + " чанк(ов)"), false);
        return 1;
    }

    private static int refresh(CommandContext<CommandSourceStack> ctx) {
        WorldBorderHighlighterRegistrar.refreshWorldMap();
        ctx.getSource().sendSuccess(() -> Component.literal("Подсветка границы перерисована на картах Xaero"), false);
        return 1;
    }
}
