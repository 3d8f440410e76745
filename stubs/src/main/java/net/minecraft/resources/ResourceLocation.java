package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: an id such as {@code minecraft:overworld}. */
public record ResourceLocation(String namespace, String path) {

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", id)
                : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
