package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for FML's paths: the game's config folder is config/ under the working directory. */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return Path.of(relative).toAbsolutePath();
    }
}
