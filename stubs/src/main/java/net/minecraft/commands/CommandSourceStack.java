package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's command source: feedback goes to whoever the host hands in (the chat). */
public class CommandSourceStack {
    private final Consumer<Component> feedback;

    public CommandSourceStack(Consumer<Component> feedback) {
        this.feedback = feedback;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        feedback.accept(message.get());
    }
}
