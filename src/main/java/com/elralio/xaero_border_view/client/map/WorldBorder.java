package com.elralio.xaero_border_view.client.map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Axis-aligned border in world blocks (minX/minZ inclusive, maxX/maxZ exclusive).
 */
public final class WorldBorder {
    public final long minX;
    public final long minZ;
    public final long maxX;
    public final long maxZ;
    public final String dimension;

    /**
     * Corners may come in either order; each axis is swapped into min/max, so (10, 0, -5, 0)
     * stores minX -5 and maxX 10.
     */
    public WorldBorder(long minX, long minZ, long maxX, long maxZ, String dimension) {
        this.minX = Math.min(minX, maxX);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxZ = Math.max(minZ, maxZ);
        this.dimension = dimension;
    }

    public boolean isEmpty() {
        // Because of the exclusive max, equal bounds on one axis mean zero width and an empty
        // border.
        return minX >= maxX || minZ >= maxZ;
    }

    public boolean matchesDimension(ResourceKey<Level> dim) {
        // A null dimension on either side matches everything.
        if (dimension == null || dim == null) return true;
        return dimension.equals(dim.location().toString());
    }

    /** Leftmost chunk column that intersects the world block range {@code [minX, maxX)}. */
    public int minChunkX() {
        // Floor division keeps negative blocks right: block -1 gives chunk -1, while plain integer
        // division would give 0.
        return (int) Math.floor(minX / 16.0);
    }

    public int minChunkZ() {
        return (int) Math.floor(minZ / 16.0);
    }

    /** Rightmost chunk column that intersects {@code [minX, maxX)} (inclusive block index {@code maxX-1}). */
    public int maxChunkX() {
        // With maxX 32 the last block is 31, so the chunk is 1, not 2.
        return (int) Math.floor((maxX - 1) / 16.0);
    }

    public int maxChunkZ() {
        return (int) Math.floor((maxZ - 1) / 16.0);
    }

    public boolean chunkIntersects(int cx, int cz) {
        if (isEmpty()) return false;
        return cx >= minChunkX() && cx <= maxChunkX() && cz >= minChunkZ() && cz <= maxChunkZ();
    }

    /**
     * Chunk column near the border: axis rank to the nearest edge (0 = leftmost … maxR = rightmost,
     * same for Z) is less than {@code thickness}.
     */
    public boolean isBorderChunk(int cx, int cz, int thickness) {
        if (!chunkIntersects(cx, cz)) return false;
        int minCX = minChunkX();
        int maxCX = maxChunkX();
        int minCZ = minChunkZ();
        int maxCZ = maxChunkZ();
        // With thickness 1 only the outermost chunk ring counts; if the area is narrower than
        // twice the thickness, every chunk is a border chunk.
        boolean nearLeft = (cx - minCX) < thickness;
        boolean nearRight = (maxCX - cx) < thickness;
        boolean nearTop = (cz - minCZ) < thickness;
        boolean nearBottom = (maxCZ - cz) < thickness;
        return nearLeft || nearRight || nearTop || nearBottom;
    }

    /**
     * Hash over all bounds and the dimension, so a change of any of them gives a new value.
     */
    public int hash() {
        int h = 17;
        h = 31 * h + Long.hashCode(minX);
        h = 31 * h + Long.hashCode(minZ);
        h = 31 * h + Long.hashCode(maxX);
        h = 31 * h + Long.hashCode(maxZ);
        h = 31 * h + (dimension == null ? 0 : dimension.hashCode());
        return h;
    }
}
