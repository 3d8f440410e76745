package net.minecraft.world.level.border;

/** Stand-in for Minecraft's world border: a square of the given size around its centre. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getMinX() {
        return centerX - size / 2;
    }

    public double getMinZ() {
        return centerZ - size / 2;
    }

    public double getMaxX() {
        return centerX + size / 2;
    }

    public double getMaxZ() {
        return centerZ + size / 2;
    }
}
