package com.mojang.blaze3d.systems;

/**
 * Stand-in for Minecraft's RenderSystem. There is no GPU state here: the stand-in GuiGraphics always
 * blends by alpha and has no depth test, so these calls do nothing.
 */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
