/*
 * Draws a rectangular world border from WorldBorderStore over the minimap and the full-screen map:
 * it tints everything outside the rectangle with a translucent version of the configured colour
 * and draws the rectangle's edges in the opaque colour. For the minimap, callers push the widget
 * size, clip window and projection into static fields through captureMinimapTransform,
 * captureClipBounds and setMinimapProjection. drawMinimapOverlay then projects the four corners,
 * shades the part of the minimap shape lying outside them and stamps the clipped edges. The full
 * map has three entry points: drawWorldMap, drawWorldMapFallback and onScreenRenderPost, which
 * reads camera fields by reflection. All three share the worldMapDrawnThisFrame flag, so at most
 * one of them draws per frame, and onScreenRenderPost clears the flag for the next frame.
 */
package com.elralio.xaero_border_view.client.map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.elralio.xaero_border_view.Xaero_border_viewMod;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Граница мира (затенение вне границы + линии границы) на миникарте и большой карте Xaero.
 */
public final class WorldBorderOverlay {

    /**
     * Every member is static, so the class has no instances.
     */
    private WorldBorderOverlay() {
    }

    /**
     * The alpha byte is 0x33 (51 of 255, about 20% opacity). It is ORed with the RGB bytes to
     * build the shade colour.
     */
    private static final int SHADE_ALPHA = 0x33 << 24;

    // ======================================================================
    // Миникарта
    // ======================================================================
    private static final int CIRCLE_SEGMENTS = 96;

    /**
     * Freshness gate: the minimap overlay draws only if a capture happened within the last 2000
     * ms. minimapValid is only ever set to true, so after the first capture lastCapture alone
     * decides.
     */
    private static boolean minimapValid;
    private static long lastCapture;

    private static int mmX;
    private static int mmY;
    /**
     * mmW and mmH give the widget size. The edge clip rectangle and the shade shape are centred on
     * 0 with half these extents.
     */
    private static int mmW;
    private static int mmH;

    // Параметры проекции миникарты
    private static double omRenderPosX;
    private static double omRenderPosZ;
    private static double omDimDiv;
    /**
     * omPs and omPc are the coefficients of the 2x2 matrix [ps -pc; pc ps] that worldToMinimap
     * applies before omZoom.
     */
    private static double omPs;
    private static double omPc;
    private static double omZoom;

    // Clip-окно формы миникарты
    private static int clipSpecW;
    private static int clipSpecH;
    /**
     * clipHalfW and clipHalfH are half-extents of the minimap shape around its centre. A zero or
     * negative value disables the minimap overlay.
     */
    private static int clipHalfW;
    private static int clipHalfH;
    private static boolean clipCircle;
    // Фолбэк при сломанном vertex API
    private static boolean vertexPathBroken;

    /**
     * Stores the widget rectangle and stamps the current time; drawMinimapOverlayImpl reads both.
     */
    public static void captureMinimapTransform(int x, int y, int w, int h,
                                               double scale, int size) {
        mmX = x;
        mmY = y;
        mmW = w;
        mmH = h;
        minimapValid = true;
        lastCapture = System.currentTimeMillis();
    }

    /**
     * Stores the shape's clip window and whether it is round. minimapShape and the edge clipping
     * read these values.
     */
    public static void captureClipBounds(int specW, int specH, int halfW,
                                         int halfH, boolean circle) {
        clipSpecW = specW;
        clipSpecH = specH;
        clipHalfW = halfW;
        clipHalfH = halfH;
        clipCircle = circle;
    }

    /** Передаёт параметры проекции миникарты. */
    public static void setMinimapProjection(double rx, double rz, double dimDiv,
                                            double ps, double pc, double zoom) {
        omRenderPosX = rx;
        omRenderPosZ = rz;
        omDimDiv = dimDiv;
        omPs = ps;
        omPc = pc;
        omZoom = zoom;
    }

    /** Проецирует мировую точку в локальные px миникарты (центр 0, с поворотом и зумом). */
    private static boolean worldToMinimap(double x, double z, double[] out) {
        // The world coordinate is divided by the dimension divisor, offset by the render position,
        // then rotated and zoomed. Example: dimDiv 8, x 800, renderPosX 90 gives lx 10; with ps 1,
        // pc 0 and zoom 2, out[0] becomes 20.
        double lx = x / omDimDiv - omRenderPosX;
        double lz = z / omDimDiv - omRenderPosZ;
        out[0] = (omPs * lx - omPc * lz) * omZoom;
        out[1] = (omPc * lx + omPs * lz) * omZoom;
        return true;
    }

    /** Отрисовка границы мира на миникарте; ошибка логируется один раз. */
    public static void drawMinimapOverlay(GuiGraphics g) {
        // Throwable is caught so that a drawing failure never escapes into the caller's render
        // code. minimapErrorLogged limits the warning to the first failure; later failures are
        // dropped silently.
        try {
            drawMinimapOverlayImpl(g);
        } catch (Throwable t) {
            if (!minimapErrorLogged) {
                minimapErrorLogged = true;
                Xaero_border_viewMod.LOGGER.warn("[XaeroBorderView] \u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u0440\u0438\u0441\u043e\u0432\u043a\u0438 \u0433\u0440\u0430\u043d\u0438\u0446\u044b \u043d\u0430 \u043c\u0438\u043d\u0438\u043a\u0430\u0440\u0442\u0435",
                        t);
            }
        }
    }

    private static void drawMinimapOverlayImpl(GuiGraphics g) {
        WorldBorder border = WorldBorderStore.get().getBorder();
        Minecraft mc = Minecraft.getInstance();

        // рисуем только при свежих данных миникарты (не старше 2 с)
        if (!minimapValid || System.currentTimeMillis() - lastCapture > 2000) return;

        // A zero-sized widget or clip window has nothing to draw into, so the method exits before
        // any render state changes.
        if (mmW <= 0 || mmH <= 0) return;
        if (clipHalfW <= 0 || clipHalfH <= 0) return;
        if (mc.level == null) return;
        if (border == null || border.isEmpty()) return;
        // The border is drawn only in the dimension it belongs to.
        if (!border.matchesDimension(mc.level.dimension())) return;

        int[] color = WorldBorderStore.get().getColor();
        // The corners go around the rectangle in order, so each pair (i, i+1 mod 4) is an edge and
        // indices 0 and 2 are opposite corners.
        long[] xs = {border.minX, border.maxX, border.maxX, border.minX};
        long[] zs = {border.minZ, border.minZ, border.maxZ, border.maxZ};
        double[] sx = new double[4];
        double[] sy = new double[4];
        for (int i = 0; i < 4; i++) {
            double[] ms = new double[2];
            if (!worldToMinimap(xs[i], zs[i], ms)) {
                return;
            }
            sx[i] = ms[0];
            sy[i] = ms[1];
        }

        // The configured thickness is raised to at least 1 and then doubled. Example: thickness 3
        // gives thick 6 and half 3, so drawModelEdge stamps 6-pixel squares.
        double thick = Math.max(1, WorldBorderStore.get().getThickness()) * 2.0;
        double half = Math.max(1.0, thick) / 2.0;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Blending lets the 20% shade tint the map. Depth testing is off so the overlay is not
        // hidden by the map's depth; it is turned back on at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Example: colour {255, 0, 0} gives shade 0x33FF0000.
        int shade = SHADE_ALPHA | (color[0] << 16) | (color[1] << 8) | color[2];
        drawMinimapShade(g, sx, sy, shade);
        // каждое ребро режем по clip-окну формы, затем по прямоугольнику миникарты
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            double[] seg = {sx[i], sy[i], sx[j], sy[j]};
            if (!clipModelEdge(seg, clipHalfW, clipHalfH)) continue;
            // The second clip uses the widget's half-size, so the tighter of the shape window and
            // the widget box decides what survives.
            if (!clipLine(seg, -mmW / 2.0, -mmH / 2.0, mmW / 2.0, mmH / 2.0)) continue;
            drawModelEdge(g, seg[0], seg[1], seg[2], seg[3], half, color);
        }
        RenderSystem.enableDepthTest();
    }

    /** Полигон clip-окна формы миникарты в локальных px (центр 0). */
    private static List<double[]> minimapShape() {
        // The shape is the smaller of the clip window and the widget box. A round shape uses the
        // smaller half-extent as its radius and 96 vertices in order of increasing angle.
        double hw = Math.min(clipHalfW, (double) mmW / 2);
        double hh = Math.min(clipHalfH, (double) mmH / 2);
        List<double[]> poly = new ArrayList<>();
        if (clipCircle) {
            double r = Math.min(hw, hh);
            for (int i = 0; i < CIRCLE_SEGMENTS; i++) {
                double a = 2 * Math.PI * i / CIRCLE_SEGMENTS;
                poly.add(new double[]{Math.cos(a) * r, Math.sin(a) * r});
            }
        } else {
            poly.add(new double[]{-hw, -hh});
            poly.add(new double[]{ hw, -hh});
            poly.add(new double[]{ hw,  hh});
            poly.add(new double[]{-hw,  hh});
        }
        return poly;
    }

    /** Затеняет часть формы миникарты вне четырёхугольника qx/qy: по одному
     *  полигону на каждое ребро (вне ребра i, внутри рёбер до i). */
    private static void drawMinimapShade(GuiGraphics g, double[] qx, double[] qy, int argb) {
        // The projected rectangle is a parallelogram, because worldToMinimap is affine. area2 is
        // twice its signed area (shoelace formula), and its sign gives the winding.
        List<double[]> shape = minimapShape();
        double area2 = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            area2 += qx[i] * qy[j] - qx[j] * qy[i];
        }
        List<List<double[]>> parts = new ArrayList<>();
        // A quad with almost zero area (for example, zoom 0) covers nothing, so the whole shape is
        // shaded.
        if (Math.abs(area2) < 1e-9) {
            parts.add(shape);
        } else {
            double orient = Math.signum(area2);
            // Piece i keeps what lies inside edges 0..i-1 and outside edge i. Because the quad is
            // convex, the pieces do not overlap, and together they cover exactly the shape minus
            // the quad.
            for (int i = 0; i < 4; i++) {
                List<double[]> poly = shape;
                // Clipping stops as soon as the piece drops below 3 vertices, since nothing
                // fillable remains.
                for (int k = 0; k < i && poly.size() >= 3; k++) {
                    poly = clipHalfPlane(poly, qx, qy, k, orient, true);
                }
                if (poly.size() >= 3) {
                    poly = clipHalfPlane(poly, qx, qy, i, orient, false);
                }
                if (poly.size() >= 3) {
                    parts.add(poly);
                }
            }
        }
        if (parts.isEmpty()) {
            return;
        }
        // A LinkageError means the vertex API does not match at runtime. The flag is set
        // permanently, and this frame and all later ones use the slower scanline fill.
        if (!vertexPathBroken) {
            try {
                drawPolygons(g, parts, argb);
                return;
            } catch (LinkageError e) {
                vertexPathBroken = true;
            }
        }
        for (List<double[]> p : parts) {
            scanlineFill(g, p, argb);
        }
    }

    /** Заливает выпуклые полигоны веером треугольников через буфер RenderType.gui();
     *  пустой {@code g.fill} в конце сбрасывает накопленный батч. */
    private static void drawPolygons(GuiGraphics g, List<List<double[]>> parts,
                                      int argb) {
        // Each convex piece is drawn as a triangle fan from vertex 0, giving n-2 triangles.
        // Example: a pentagon gives 3 triangles and 12 vertices.
        PoseStack ps = g.pose();
        Matrix4f m = ps.last().pose();
        VertexConsumer vc =
                g.bufferSource().getBuffer(RenderType.gui());
        for (List<double[]> poly : parts) {
            double a2 = 0;
            int n = poly.size();
            for (int i = 0; i < n; i++) {
                double[] p = poly.get(i);
                double[] q = poly.get((i + 1) % n);
                a2 += p[0] * q[1] - q[0] * p[1];
            }
            // A positive signed area triggers swapping p1 and p2, so every triangle is emitted
            // with the same winding whichever way the clipped polygon runs.
            boolean reverse = a2 > 0;
            double[] p0 = poly.get(0);
            for (int k = 1; k + 1 < n; k++) {
                double[] p1 = poly.get(k);
                double[] p2 = poly.get(k + 1);
                if (reverse) { double[] t = p1; p1 = p2; p2 = t; }
                vc.addVertex(m, (float) p0[0], (float) p0[1], 0).setColor(argb);
                vc.addVertex(m, (float) p1[0], (float) p1[1], 0).setColor(argb);
                vc.addVertex(m, (float) p2[0], (float) p2[1], 0).setColor(argb);
                // p2 is written twice, so each triangle fills a four-vertex primitive that
                // collapses to the triangle.
                vc.addVertex(m, (float) p2[0], (float) p2[1], 0).setColor(argb);
            }
        }
        g.fill(0, 0, 0, 0, 0);
    }

    /** Заливка полигона построчно через {@code g.fill}. */
    private static void scanlineFill(GuiGraphics g, List<double[]> poly,
                                     int argb) {
        // Fills rows round(minY) up to round(maxY), exclusive, and samples each row at its centre
        // y + 0.5.
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (double[] p : poly) {
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        int y0 = (int) Math.round(minY);
        int y1 = (int) Math.round(maxY);
        int n = poly.size();
        for (int y = y0; y < y1; y++) {
            double cy = y + 0.5;
            double lo = Double.MAX_VALUE;
            double hi = -Double.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                double[] p = poly.get(i);
                double[] q = poly.get((i + 1) % n);
                // The half-open test counts a vertex on the scanline for only one of its two edges
                // and never counts horizontal edges. This keeps the division below away from zero.
                if ((p[1] <= cy && q[1] > cy) || (q[1] <= cy && p[1] > cy)) {
                    double x = p[0] + (cy - p[1]) / (q[1] - p[1]) * (q[0] - p[0]);
                    // Taking the minimum and maximum crossing gives the span correctly only
                    // because every piece is convex. Example: triangle (0,0),(10,0),(0,10) at row
                    // 4 crosses at x 5.5 and 0, which gives fill(0, 4, 6, 5).
                    lo = Math.min(lo, x);
                    hi = Math.max(hi, x);
                }
            }
            if (hi > lo) {
                int xl = (int) Math.round(lo);
                int xr = (int) Math.round(hi);
                if (xr > xl) {
                    g.fill(xl, y, xr, y + 1, argb);
                }
            }
        }
    }

    /** Рисует ребро миникарты квадратными пятнами размером {@code 2*half}
     *  вдоль отрезка (не более ~600 шагов). */
    private static void drawModelEdge(GuiGraphics g, double x1, double y1,
                                       double x2, double y2, double half,
                                       int[] color) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len < 1e-6) return;
        int argb = 0xFF000000 | (color[0] << 16) | (color[1] << 8) | color[2];
        final int MAX_SEG = 600;
        // The step is at least half, so neighbouring squares overlap by half their width. Long
        // edges are capped near 600 steps. Example: len 300, half 3 gives step 3 and n 100, so 101
        // squares are stamped at t = 0, 3, ..., 300.
        double step = Math.max(half, len / MAX_SEG);
        int n = (int) Math.ceil(len / step);
        for (int k = 0; k <= n; k++) {
            double t = k * step;
            // The last step may overshoot the segment, so t is clamped to end exactly at the far
            // endpoint.
            if (t > len) t = len;
            double px = x1 + dx * (t / len);
            double py = y1 + dy * (t / len);
            g.fill((int) (px - half), (int) (py - half),
                   (int) (px + half), (int) (py + half), argb);
        }
    }

    /** Отсечение полигона полуплоскостью ребра {@code edge} четырёхугольника qx/qy
     *  (внутренней при keepInside, иначе внешней). */
    private static List<double[]> clipHalfPlane(
            List<double[]> poly, double[] qx, double[] qy,
            int edge, double orient, boolean keepInside) {
        // One Sutherland–Hodgman pass against the line through corners edge and edge+1.
        int j = (edge + 1) % 4;
        double ax = qx[edge], ay = qy[edge];
        double ex = qx[j] - ax, ey = qy[j] - ay;
        double sign = keepInside ? orient : -orient;
        List<double[]> out = new ArrayList<>();
        int n = poly.size();
        for (int i = 0; i < n; i++) {
            double[] p = poly.get(i);
            double[] q = poly.get((i + 1) % n);
            // fp is the cross product of the edge vector with the point's offset from the edge
            // start, multiplied by sign. Its sign tells which side of the edge the point is on.
            // With sign = orient, the quad's interior is non-negative whatever the winding.
            double fp = sign * (ex * (p[1] - ay) - ey * (p[0] - ax));
            double fq = sign * (ex * (q[1] - ay) - ey * (q[0] - ax));
            // Points lying exactly on the line count as kept.
            boolean pin = fp >= 0;
            boolean qin = fq >= 0;
            if (pin) out.add(p);
            if (pin != qin) {
                // Because pin != qin, fp and fq lie on different sides of zero, so fp - fq is
                // never zero. t is the fraction along p→q where the line is crossed.
                double t = fp / (fp - fq);
                out.add(new double[]{p[0] + (q[0] - p[0]) * t,
                                   p[1] + (q[1] - p[1]) * t});
            }
        }
        return out;
    }

    /** Обрезка ребра по прямоугольнику clip-окна с центром 0. */
    private static boolean clipModelEdge(double[] seg, int halfW, int halfH) {
        // Clips seg in place to a box centred on 0. A false result means the edge lies fully
        // outside.
        return clipLine(seg, -halfW, -halfH, halfW, halfH);
    }

    // ======================================================================
    // Большая карта
    // ======================================================================

    private static boolean worldMapDrawnThisFrame;
    // Фолбэк при сломанном fill(RenderType)
    private static boolean overlayRenderTypeBroken;

    public static void drawWorldMap(GuiGraphics g, double camX, double camZ,
                                    double dimDiv) {
        // The flag is set before the try block, so even a failed draw stops both fallbacks for
        // this frame.
        worldMapDrawnThisFrame = true;
        try {
            if (!loggedPrimary) {
                loggedPrimary = true;
                info("\u0431\u043e\u043b\u044c\u0448\u0430\u044f \u043a\u0430\u0440\u0442\u0430: \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u0445\u0443\u043a \u0430\u043a\u0442\u0438\u0432\u0435\u043d (cam="
                        + camX + "," + camZ + " dimDiv=" + dimDiv + ")");
            }
            // Copies the pose matrix so the projection stays fixed to the pose as it was at call
            // time.
            Matrix4f mat = new Matrix4f(g.pose().last().pose());
            drawWorldMapImpl(g, mat, camX, camZ, dimDiv);
        } catch (Throwable t) {
            logWorldMapError(t);
        }
    }

    /**
     * Запасной путь в конце {@code GuiMap.render}: если основной хук в этом кадре
     * не рисовал, матрица считается из параметров камеры, scale и screenScale.
     */
    public static void drawWorldMapFallback(GuiGraphics g, double camX, double camZ,
                                            double dimDiv, double scale,
                                            double screenScale) {
        // Nothing is drawn if the primary hook already ran this frame. Otherwise the flag is
        // claimed here, and the info message is logged once.
        if (worldMapDrawnThisFrame) return;
        worldMapDrawnThisFrame = true;
        if (!loggedReturn) {
            loggedReturn = true;
            info("\u0431\u043e\u043b\u044c\u0448\u0430\u044f \u043a\u0430\u0440\u0442\u0430: \u043e\u0441\u043d\u043e\u0432\u043d\u043e\u0439 \u0445\u0443\u043a \u043d\u0435 \u0441\u0440\u0430\u0431\u043e\u0442\u0430\u043b, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f \u0437\u0430\u043f\u0430\u0441\u043d\u043e\u0439 (\u043a\u043e\u043d\u0435\u0446 GuiMap.render)");
        }
        drawWithComputedMatrix(g, camX, camZ, dimDiv, scale, screenScale);
    }

    private static boolean worldMapErrorLogged;

    private static boolean minimapErrorLogged;

    /**
     * One-shot flags that limit each info or warning message to its first occurrence.
     */
    private static boolean loggedPrimary;
    private static boolean loggedReturn;
    private static boolean loggedEvent;
    private static boolean loggedEventFail;
    /**
     * Reflective handles for the camera fields, cached together with the class they were resolved
     * on.
     */
    private static Field fCamX;
    private static Field fCamZ;
    private static Field fScale;
    private static Field fScreenScale;
    private static Field fDimDiv;
    private static Class<?> guiMapClass;

    private static void info(String msg) {
        Xaero_border_viewMod.LOGGER.info("[XaeroBorderView] " + msg);
    }

    /** Ищет поле по имени в классе и его предках и делает его доступным. */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Walks up the superclass chain, so a field declared in a parent of the screen class is
        // also found.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Строит матрицу scale(1/screenScale) → translate(winW/2, winH/2) → scale(scale),
     * где winW/winH — размер физического окна, и рисует границу.
     */
    private static void drawWithComputedMatrix(GuiGraphics g, double camX, double camZ,
                                               double dimDiv, double scale,
                                               double screenScale) {
        try {
            // The negated comparisons also reject NaN, as well as zero and negative values.
            // Infinite values are rejected explicitly.
            if (!(scale > 0) || !(screenScale > 0)
                    || Double.isInfinite(scale) || Double.isInfinite(screenScale)) return;
            Minecraft mc = Minecraft.getInstance();
            int winW = mc.getWindow().getWidth();
            int winH = mc.getWindow().getHeight();
            Matrix4f m = new Matrix4f();
            // JOML post-multiplies, so a point is first scaled by scale, then moved to the window
            // centre, then divided by screenScale. Example: lx 10, scale 2, window width 1920,
            // screenScale 2 gives 10·2 + 960 = 980, and 980 / 2 = 490.
            m.scale((float) (1.0 / screenScale), (float) (1.0 / screenScale), 1.0f);
            m.translate(winW / 2, winH / 2, 0.0f);
            m.scale((float) scale, (float) scale, 1.0f);
            drawWorldMapImpl(g, m, camX, camZ, dimDiv);
        } catch (Throwable t) {
            logWorldMapError(t);
        }
    }

    /**
     * Событийный фолбэк для большой карты: если в этом кадре граница не была нарисована,
     * читает параметры камеры из полей экрана GuiMap через reflection.
     */
    public static void onScreenRenderPost(GuiGraphics g, Object screen) {
        if (screen == null) return;
        // The screen is matched by class name, so this code has no compile-time link to the map
        // classes.
        if (!"xaero.map.gui.GuiMap".equals(screen.getClass().getName())) return;
        // If a hook already drew this frame, the flag is only cleared here, ready for the next
        // frame.
        if (worldMapDrawnThisFrame) { worldMapDrawnThisFrame = false; return; }
        try {
            // Fields are looked up again only when the screen class changes. If the lookup throws,
            // guiMapClass keeps its old value and the lookup is retried on the next frame.
            if (guiMapClass != screen.getClass()) {
                Class<?> c = screen.getClass();
                fCamX = field(c, "cameraX");
                fCamZ = field(c, "cameraZ");
                fScale = field(c, "scale");
                fScreenScale = field(c, "screenScale");
                fDimDiv = field(c, "prevPlayerDimDiv");
                guiMapClass = c;
            }
            // getDouble throws if a field cannot be read as a double; the catch below handles
            // that.
            double camX = fCamX.getDouble(screen);
            double camZ = fCamZ.getDouble(screen);
            double scale = fScale.getDouble(screen);
            double screenScale = fScreenScale.getDouble(screen);
            double dimDiv = fDimDiv.getDouble(screen);
            if (!loggedEvent) {
                loggedEvent = true;
                info("\u0431\u043e\u043b\u044c\u0448\u0430\u044f \u043a\u0430\u0440\u0442\u0430: \u043c\u0438\u043a\u0441\u0438\u043d\u044b \u043d\u0435 \u0441\u0440\u0430\u0431\u043e\u0442\u0430\u043b\u0438, \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0441\u044f ScreenEvent (cam="
                        + camX + "," + camZ + " scale=" + scale + " screenScale=" + screenScale + " dimDiv="
                        + dimDiv + ")");
            }
            drawWithComputedMatrix(g, camX, camZ, dimDiv, scale, screenScale);
        } catch (Throwable t) {
            if (!loggedEventFail) {
                loggedEventFail = true;
                Xaero_border_viewMod.LOGGER.warn("[XaeroBorderView] \u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u0440\u043e\u0447\u0438\u0442\u0430\u0442\u044c \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b GuiMap",
                        t);
            }
        }
    }

    /**
     * Fills through RenderType.guiOverlay when that call links. Otherwise it falls back to the
     * plain fill, and the flag keeps every later call on the fallback.
     */
    private static void fillTop(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        if (!overlayRenderTypeBroken) {
            try {
                g.fill(RenderType.guiOverlay(), x1, y1, x2, y2, color);
                return;
            } catch (LinkageError e) {
                overlayRenderTypeBroken = true;
            }
        }
        g.fill(x1, y1, x2, y2, color);
    }

    /**
     * Shared by the primary and computed-matrix paths, so only one world-map warning is ever
     * logged.
     */
    private static void logWorldMapError(Throwable t) {
        if (!worldMapErrorLogged) {
            worldMapErrorLogged = true;
            Xaero_border_viewMod.LOGGER.warn("[XaeroBorderView] \u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u0440\u0438\u0441\u043e\u0432\u043a\u0438 \u0433\u0440\u0430\u043d\u0438\u0446\u044b \u043d\u0430 \u0431\u043e\u043b\u044c\u0448\u043e\u0439 \u043a\u0430\u0440\u0442\u0435",
                    t);
        }
    }

    private static void drawWorldMapImpl(GuiGraphics g, Matrix4f m,
                                         double camX, double camZ, double dimDiv) {
        WorldBorder border = WorldBorderStore.get().getBorder();
        if (border == null || border.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // If there is no level, the dimension check is skipped and the border is still drawn.
        if (mc.level != null && !border.matchesDimension(mc.level.dimension())) {
            return;
        }

        // A divisor that is zero, negative, NaN or infinite is replaced by 1, so corners are not
        // divided by it.
        if (!(dimDiv > 0) || Double.isInfinite(dimDiv)) dimDiv = 1;

        if (Double.isNaN(camX) || Double.isNaN(camZ)) {
            return;
        }

        int w = g.guiWidth();
        int h = g.guiHeight();
        int[] color = WorldBorderStore.get().getColor();
        int lineColor = 0xFF000000 | (color[0] << 16) | (color[1] << 8) | color[2];
        int shade = SHADE_ALPHA | (color[0] << 16) | (color[1] << 8) | color[2];

        long[] xs = new long[]{border.minX, border.maxX, border.maxX, border.minX};
        long[] zs = new long[]{border.minZ, border.minZ, border.maxZ, border.maxZ};
        double[] sx = new double[4];
        double[] sy = new double[4];
        float minSX = Float.MAX_VALUE, maxSX = -Float.MAX_VALUE;
        float minSY = Float.MAX_VALUE, maxSY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            // World Z maps to the matrix's y axis. Corners are taken relative to the camera in map
            // units, then transformed to screen coordinates.
            float lx = (float) ((xs[i] / dimDiv) - camX);
            float lz = (float) ((zs[i] / dimDiv) - camZ);
            Vector4f v = m.transform(new Vector4f(lx, lz, 0, 1));
            sx[i] = v.x();
            sy[i] = v.y();
            minSX = Math.min(minSX, (float) sx[i]);
            maxSX = Math.max(maxSX, (float) sx[i]);
            minSY = Math.min(minSY, (float) sy[i]);
            maxSY = Math.max(maxSY, (float) sy[i]);
        }
        for (int i = 0; i < 4; i++) {
            if (!Double.isFinite(sx[i]) || !Double.isFinite(sy[i])) {
                return;
            }
        }

        PoseStack pose = g.pose();
        pose.pushPose();
        // The corners are already in screen space, so the pose is reset to identity for the fills
        // and restored in the finally block.
        pose.setIdentity();
        // Visibility is tested on the bounding box of the transformed corners against the GUI
        // area.
        boolean visible = maxSX >= 0 && minSX <= w && maxSY >= 0 && minSY <= h;
        try {
            if (!visible) {
                // When no part of the border is on screen, the whole screen counts as outside and
                // is shaded, and a marker points toward the border.
                fillTop(g, 0, 0, w, h, shade);
                drawOffscreenMarker(g, sx, sy, w, h, lineColor);
            } else {

                // затенение экрана вне прямоугольника границы
                int left = (int) Math.max(0, Math.min(minSX, maxSX));
                // The four bands never overlap: top and bottom span the full width, and left and
                // right lie between them. The shade follows the corners' bounding box, which
                // matches the border exactly when m has no rotation. Example: w 400, h 300, box x
                // 100..250 and y -50..200 gives no top band, a bottom band at y 200..300, left
                // 0..100 and right 250..400.
                int right = (int) Math.min(w, Math.max(minSX, maxSX));
                int top = (int) Math.max(0, Math.min(minSY, maxSY));
                int bottom = (int) Math.min(h, Math.max(minSY, maxSY));
                if (top > 0) fillTop(g, 0, 0, w, top, shade);
                if (bottom < h) fillTop(g, 0, bottom, w, h, shade);
                if (left > 0) fillTop(g, 0, top, left, bottom, shade);
                if (right < w) fillTop(g, right, top, w, bottom, shade);

                // Lines on the full map are at least 2 pixels thick.
                int thick = Math.max(2, WorldBorderStore.get().getThickness());
                for (int i = 0; i < 4; i++) {
                    int j = (i + 1) % 4;
                    drawClippedLine(g, sx[i], sy[i], sx[j], sy[j], thick, lineColor,
                            0, 0, w, h);
                }
            }
        } finally {
            pose.popPose();
        }
    }

    // ======================================================================
    // Общие хелперы: экранный клиппинг, толстые линии, маркер
    // ======================================================================

    /** Граница целиком вне экрана — маркер у края экрана в сторону центра границы
     *  и короткая линия от него к центру экрана. */
    private static void drawOffscreenMarker(GuiGraphics g, double[] xs, double[] ys,
                                            int w, int h, int color) {
        double cx = w / 2.0;
        double cy = h / 2.0;
        // The border's centre is the midpoint of opposite corners 0 and 2.
        double mx = (xs[0] + xs[2]) / 2.0;
        double my = (ys[0] + ys[2]) / 2.0;
        double dx = mx - cx;
        double dy = my - cy;
        if (dx == 0 && dy == 0) return;

        // t is the smallest factor that carries the centre to the screen edge along (dx, dy); the
        // edge is w-1 or h-1 on the positive side and 0 on the negative side; an axis with no
        // movement sets no limit.
        double tx = dx > 0 ? (w - 1 - cx) / dx : dx < 0 ? (0 - cx) / dx : Double.MAX_VALUE;
        double ty = dy > 0 ? (h - 1 - cy) / dy : dy < 0 ? (0 - cy) / dy : Double.MAX_VALUE;
        // Example: screen 400x300 with the border centre at (1200, 150) gives dx 1000 and dy 0.
        // Then tx is 0.199 and ty is MAX, so the marker sits at (399, 150).
        double t = Math.max(0, Math.min(tx, ty));
        double px = cx + dx * t;
        double py = cy + dy * t;

        // The marker is a 12x12 square centred on the edge point.
        int s = 6;
        fillTop(g, (int) (px - s), (int) (py - s), (int) (px + s), (int) (py + s), color);

        int len = 22;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // The 22-pixel tail runs from the edge point back toward the screen centre along the unit
        // direction.
        if (dist > 0.5) {
            double ux = dx / dist;
            double uy = dy / dist;
            drawClippedLine(g, px, py, px - ux * len, py - uy * len, 3, color,
                    0, 0, w, h);
        }
    }

    /**
     * Обрезает сегмент {@code (x1,y1)-(x2,y2)} по прямоугольнику и рисует его толстой линией.
     * Возвращает {@code false}, если сегмент целиком вне прямоугольника.
     */
    private static boolean drawClippedLine(GuiGraphics g, double x1, double y1,
                                           double x2, double y2, int thick, int color,
                                           double minX, double minY, double maxX, double maxY) {
        double[] seg = new double[]{x1, y1, x2, y2};
        if (!clipLine(seg, minX, minY, maxX, maxY)) return false;
        // seg now holds the endpoints clipped by clipLine.
        drawThickLine(g, seg[0], seg[1], seg[2], seg[3], thick, color);
        return true;
    }

    /** Прямоугольник {@code len x thick}, повёрнутый вдоль отрезка и центрированный по толщине. */
    private static void drawThickLine(GuiGraphics g, double x1, double y1,
                                      double x2, double y2, int thick, int color) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len = Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than half a pixel draw nothing.
        if (len < 0.5) return;

        float angle = (float) Math.atan2(dy, dx);
        PoseStack ps = g.pose();
        ps.pushPose();
        // Identity is set before the translate and rotate, so x1 and y1 are absolute GUI
        // coordinates that ignore any outer pose.
        ps.setIdentity();
        ps.translate(x1, y1, 0.0);
        ps.mulPose(Axis.ZP.rotation(angle));
        int t = Math.max(1, thick);
        int a = -(t / 2);
        // The band covers rows a up to b, exactly t pixels across the line. Example: t = 3 gives
        // -1..2, and t = 2 gives -1..1.
        int b = (t / 2) + (t % 2);
        fillTop(g, 0, a, (int) Math.round(len), b, color);
        ps.popPose();
    }

    /** Обрезка сегмента {@code [x1,y1,x2,y2]} по прямоугольнику со сторонами по осям (Лян — Барски). */
    private static boolean clipLine(double[] seg, double minX, double minY,
                                    double maxX, double maxY) {
        double x1 = seg[0];
        double y1 = seg[1];
        double x2 = seg[2];
        double y2 = seg[3];
        double dx = x2 - x1;
        double dy = y2 - y1;
        double t0 = 0.0;
        double t1 = 1.0;
        // p and q describe the left, right, top and bottom boundaries. A p of 0 means the segment
        // is parallel to that boundary, and it is rejected only if it starts outside.
        double[] p = new double[]{-dx, dx, -dy, dy};
        double[] q = new double[]{x1 - minX, maxX - x1, y1 - minY, maxY - y1};
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) return false;
            } else {
                double r = q[i] / p[i];
                // A negative p marks an entering boundary, which can raise t0. A positive p marks
                // a leaving one, which can lower t1. The segment is rejected once t0 would pass
                // t1.
                if (p[i] < 0) {
                    if (r > t1) return false;
                    if (r > t0) t0 = r;
                } else {
                    if (r < t0) return false;
                    if (r < t1) t1 = r;
                }
            }
        }
        // The clipped endpoints are written back into seg. Example: (-10,5)-(10,5) in box 0..20 ×
        // 0..10 gives t0 0.5 and t1 1, so the result is (0,5)-(10,5).
        seg[0] = x1 + t0 * dx;
        seg[1] = y1 + t0 * dy;
        seg[2] = x1 + t1 * dx;
        seg[3] = y1 + t1 * dy;
        return true;
    }
}
