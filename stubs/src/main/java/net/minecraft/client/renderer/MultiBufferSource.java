/*
 * Turns vertex calls into painted quads: each getBuffer gives a fresh collector, which hands its
 * four points and colour to the painter.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.BiConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for Minecraft's buffer source: quads go straight to the painter the GuiGraphics hands in. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final BiConsumer<float[], Integer> painter;

        public BufferSource(BiConsumer<float[], Integer> painter) {
            this.painter = painter;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new Quads();
        }

        /** Collects four transformed vertices; the colour of the fourth paints the quad. */
        private final class Quads implements VertexConsumer {
            private final float[] xy = new float[8];
            private int count;

            @Override
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
                xy[2 * count] = v.x;
                xy[2 * count + 1] = v.y;
                count++;
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                if (count == 4) {
                    painter.accept(xy.clone(), argb);
                    count = 0;
                }
                return this;
            }
        }
    }
}
