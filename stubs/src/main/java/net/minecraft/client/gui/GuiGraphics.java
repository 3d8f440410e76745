/*
 * Paints GUI fills onto an ARGB image: fill sends four pose-transformed corners through the buffer
 * source, whose painter fills the polygon on a canvas scaled by guiScale and clipped by stencil.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Stand-in for Minecraft's GuiGraphics (not its renderer): fills and quads go through the current
 * pose matrix into a java.awt image, blended by their alpha. One GUI unit is {@code guiScale} pixels.
 */
public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(this::paint);

    public GuiGraphics(int guiWidth, int guiHeight, double guiScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        image = new BufferedImage((int) Math.round(guiWidth * guiScale), (int) Math.round(guiHeight * guiScale),
                BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.scale(guiScale, guiScale);
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        fill(RenderType.gui(), x1, y1, x2, y2, argb);
    }

    public void fill(RenderType type, int x1, int y1, int x2, int y2, int argb) {
        VertexConsumer quad = bufferSource.getBuffer(type);
        int[] corners = {x1, y1, x2, y1, x2, y2, x1, y2};
        for (int i = 0; i < 8; i += 2) {
            quad.addVertex(pose.last().pose(), corners[i], corners[i + 1], 0).setColor(argb);
        }
    }

    /** The stand-in's stencil: what is painted next stays inside this shape (GUI units); null lifts it. */
    public void stencil(Shape shape) {
        canvas.setClip(shape);
    }

    public BufferedImage image() {
        return image;
    }

    private void paint(float[] xy, int argb) {
        Path2D.Float path = new Path2D.Float();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.closePath();
        canvas.setColor(new Color(argb, true));
        canvas.fill(path);
    }
}
