/*
 * Holds only a dimension key and a world border.
 */
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.border.WorldBorder;

/** Stand-in for Minecraft's (client) level: its dimension and its world border. */
public class Level {
    private final ResourceKey<Level> dimension;
    private final WorldBorder worldBorder;

    public Level(ResourceKey<Level> dimension, WorldBorder worldBorder) {
        this.dimension = dimension;
        this.worldBorder = worldBorder;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }
}
