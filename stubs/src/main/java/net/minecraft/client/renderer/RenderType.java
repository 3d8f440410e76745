package net.minecraft.client.renderer;

/** Stand-in for Minecraft's render types: the stand-in GuiGraphics paints both the same way. */
public final class RenderType {
    private static final RenderType GUI = new RenderType();
    private static final RenderType GUI_OVERLAY = new RenderType();

    private RenderType() {
    }

    public static RenderType gui() {
        return GUI;
    }

    public static RenderType guiOverlay() {
        return GUI_OVERLAY;
    }
}
