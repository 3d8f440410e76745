package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's client (not the game): the one instance, its window, and the level and
 * player that joining a world sets.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Window window = new Window(854, 480, 2);
    public LocalPlayer player;
    public Level level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }
}
