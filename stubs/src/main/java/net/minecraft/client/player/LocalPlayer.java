package net.minecraft.client.player;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's local player: where it stands and where it looks (yaw in degrees, 0 = south). */
public class LocalPlayer {
    private final Vec3 position;
    private final float yRot;

    public LocalPlayer(Vec3 position, float yRot) {
        this.position = position;
        this.yRot = yRot;
    }

    public Vec3 position() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }
}
