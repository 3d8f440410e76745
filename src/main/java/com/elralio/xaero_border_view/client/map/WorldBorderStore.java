/*
 * Holds the single set of highlight settings (RGB color, outline thickness, border-only flag) and
 * reads the live world border from the client level each time it is asked. The settings are loaded
 * from a properties file when the class is initialized. Each setter clamps its input, bumps a
 * change counter and rewrites the file. getVersion combines that counter with the current border's
 * hash, so a poller sees a change when either one moves.
 */
package com.elralio.xaero_border_view.client.map;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Отдаёт текущую границу мира и хранит пользовательские настройки подсветки (цвет, толщина),
 * сохраняя их в файл конфигурации.
 */
public final class WorldBorderStore implements WorldBorderProvider {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Created during class initialization, so the config file is read once, on the first call to
     * get().
     */
    private static final WorldBorderStore INSTANCE = new WorldBorderStore();
    private static final long MAX_SANE_SIZE = 1_000_000_000L;

    public static WorldBorderStore get() {
        return INSTANCE;
    }

    /**
     * Each write replaces the whole array instead of editing it in place, so a reader that copied
     * the reference sees one consistent triple. These defaults remain if no file exists or loading
     * fails.
     */
    private volatile int[] color = {150, 0, 110};
    private volatile int thickness = 1;
    private volatile boolean borderOnly = true;
    private volatile long version = 0L;

    private WorldBorderStore() {
        load();
    }

    /** Установить цвет (0..255 каждая компонента), с автосохранением. */
    public void setColor(int r, int g, int b) {
        // Out-of-range components are pinned, e.g. (300, -5, 40) becomes {255, 0, 40}.
        this.color = new int[]{clamp(r), clamp(g), clamp(b)};
        bump();
        save();
    }

    /** Установить цвет из упакованного 0xRRGGBB. */
    public void setColor(int rgb) {
        // Each component is shifted down and masked to one byte, e.g. 0x12AB34 gives 18, 171, 52;
        // any alpha byte is discarded.
        setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public int[] getColor() {
        return color;
    }

    /** Упакованный 0xAARRGGBB с непрозрачной альфой 0xFF. */
    public int getPackedColor() {
        int[] c = color;
        // With the default {150, 0, 110} this yields 0xFF96006E.
        return 0xFF000000 | (c[0] & 0xFF) << 16 | (c[1] & 0xFF) << 8 | (c[2] & 0xFF);
    }

    /** Толщина контура (не меньше 1), с автосохранением. */
    public void setThickness(int thickness) {
        // Zero or negative values become 1.
        this.thickness = Math.max(1, thickness);
        bump();
        save();
    }

    public int getThickness() {
        return thickness;
    }

    /** Рисовать только контур границы, а не заливку всей области. */
    public boolean isBorderOnly() {
        return borderOnly;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private void bump() {
        version++;
    }

    @Override
    public WorldBorder getBorder() {
        return readVanilla();
    }

    @Override
    public long getVersion() {
        // Учитываем изменения настроек (version) и самой рамки — чтобы подсветка
        // обновлялась при смене границы.
        WorldBorder b = readVanilla();
        // With no border only the settings counter counts; otherwise, e.g., version 2 and border
        // hash h give 62 + h.
        return b == null ? version : (version * 31L + b.hash());
    }

    /** Читаем рамку из клиентского мира. null, если мира нет или рамка вырожденная. */
    private WorldBorder readVanilla() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null) return null;

        net.minecraft.world.level.border.WorldBorder wb = mc.level.getWorldBorder();
        if (wb == null) return null;

        // Min edges are floored and max edges ceiled so the box covers every partial block, e.g.
        // -10.5..10.5 becomes -11..11.
        long minX = (long) Math.floor(wb.getMinX());
        long minZ = (long) Math.floor(wb.getMinZ());
        long maxX = (long) Math.ceil(wb.getMaxX());
        long maxZ = (long) Math.ceil(wb.getMaxZ());
        // After rounding, a zero or negative extent on either axis counts as degenerate.
        if (maxX <= minX || maxZ <= minZ) return null;

        ResourceKey<Level> dim = mc.level.dimension();
        return new WorldBorder(minX, minZ, maxX, maxZ, dim.location().toString());
    }

    // --- Сохранение настроек ---

    private Path file() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("xaero_border_view");
        return dir.resolve("worldborder.properties");
    }

    private void load() {
        Path f = file();
        if (!Files.exists(f)) return;
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(f)) {
            p.load(in);
            // If a value fails to parse, the error is only logged. Color is assigned before
            // thickness is parsed, so a bad thickness still leaves a successfully read color in
            // place.
            this.color = new int[]{
                Integer.parseInt(p.getProperty("colorR", "150")),
                Integer.parseInt(p.getProperty("colorG", "0")),
                Integer.parseInt(p.getProperty("colorB", "110"))
            };
            this.thickness = Integer.parseInt(p.getProperty("thickness", "1"));
        } catch (IOException | NumberFormatException e) {
            LOGGER.warn("Не удалось прочитать worldborder.properties: {}", e.getMessage());
        }
    }

    private void save() {
        Path f = file();
        try {
            // Creates the config subfolder on first save. On an IO failure the in-memory values
            // stay as set and only a warning is logged.
            Files.createDirectories(f.getParent());
            Properties p = new Properties();
            p.setProperty("colorR", String.valueOf(color[0]));
            p.setProperty("colorG", String.valueOf(color[1]));
            p.setProperty("colorB", String.valueOf(color[2]));
            p.setProperty("thickness", String.valueOf(thickness));
            try (OutputStream out = Files.newOutputStream(f)) {
                p.store(out, "Xaero Border View highlight settings");
            }
        } catch (IOException e) {
            LOGGER.warn("Не удалось сохранить worldborder.properties: {}", e.getMessage());
        }
    }
}
