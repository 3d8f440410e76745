package xaero.common.minimap.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.highlight.DimensionHighlightHandler;
import xaero.hud.minimap.element.render.MinimapElementRenderInfo;
import xaero.hud.minimap.element.render.over.MinimapElementOverMapRendererHandler;

/**
 * Stand-in for Xaero's Minimap renderer (not its renderer): one frame of a minimap centred on the
 * player and turned so that the player looks up. It draws a plain ground, the chunks that the
 * registered highlighters mark, then the over-map elements' pass, all inside the square or round shape.
 */
public class MinimapRenderer {
    private static final int GROUND = 0xFF6E7F5A;
    /** Pixels per block. */
    private static final double ZOOM = 1.0;

    private final MinimapElementOverMapRendererHandler overMapRendererHandler = new MinimapElementOverMapRendererHandler();
    private final boolean circle;

    public MinimapRenderer(boolean circle) {
        this.circle = circle;
    }

    /**
     * Draws the minimap into the rectangle x, y, width, height (GUI units); size is the side of the
     * square view it fills, scale the minimap's own scale.
     */
    public void renderMinimap(GuiGraphics guiGraphics, int x, int y, int width, int height, double scale, int size) {
        Minecraft mc = Minecraft.getInstance();
        Vec3 pos = mc.player.position();
        double angle = Math.toRadians(mc.player.getYRot() - 90);
        double ps = Math.sin(angle);
        double pc = Math.cos(angle);
        guiGraphics.stencil(circle ? new Ellipse2D.Double(x, y, width, height) : new Rectangle(x, y, width, height));
        PoseStack pose = guiGraphics.pose();
        pose.pushPose();
        pose.translate(x + width / 2.0, y + height / 2.0, 0);
        guiGraphics.fill(-width, -height, width, height, GROUND);

        XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
        if (session != null) {
            DimensionHighlightHandler highlights =
                    session.getMinimapProcessor().getMinimapWriter().getDimensionHighlightHandler();
            pose.pushPose();
            // World offsets turn as (ps*dx - pc*dz, pc*dx + ps*dz), the rotation whose cosine is ps.
            pose.mulPose(Axis.ZP.rotation((float) Math.atan2(pc, ps)));
            pose.scale((float) ZOOM, (float) ZOOM, 1);
            pose.translate(-pos.x, -pos.z, 0);
            int reach = (int) Math.ceil(size / ZOOM * 0.75 / 16) + 1;
            int playerChunkX = (int) Math.floor(pos.x / 16);
            int playerChunkZ = (int) Math.floor(pos.z / 16);
            for (int cx = playerChunkX - reach; cx <= playerChunkX + reach; cx++) {
                for (int cz = playerChunkZ - reach; cz <= playerChunkZ + reach; cz++) {
                    int[] colors = highlights.getChunkHighlightColors(mc.level.dimension(), cx, cz);
                    if (colors != null) {
                        guiGraphics.fill(cx * 16, cz * 16, cx * 16 + 16, cz * 16 + 16, halfOpacity(colors[0]));
                    }
                }
            }
            pose.popPose();
        }

        overMapRendererHandler.prepareRender(ps, pc, ZOOM, width, height, width / 2, height / 2, circle, (float) scale);
        MultiBufferSource.BufferSource bufferSource = guiGraphics.bufferSource();
        MinimapElementRenderInfo renderInfo = new MinimapElementRenderInfo(pos);
        overMapRendererHandler.beforeRender(guiGraphics, renderInfo, bufferSource);
        overMapRendererHandler.afterRender(guiGraphics, renderInfo, bufferSource);
        pose.popPose();
        guiGraphics.stencil(null);
    }

    /** Highlights are laid over the ground at half their own opacity. */
    static int halfOpacity(int argb) {
        return ((argb >>> 25) << 24) | (argb & 0xFFFFFF);
    }
}
