package xaero.hud.minimap.element.render;

import net.minecraft.world.phys.Vec3;

/** Stand-in for Xaero's Minimap element render info: the world position the minimap is centred on. */
public class MinimapElementRenderInfo {
    public final Vec3 renderPos;

    public MinimapElementRenderInfo(Vec3 renderPos) {
        this.renderPos = renderPos;
    }
}
