package com.mojang.math;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's Axis: rotations about the Z axis. */
@FunctionalInterface
public interface Axis {
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);
}
