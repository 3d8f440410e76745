/*
 * Attaches one shared border highlighter to each of the two Xaero map mods by walking their
 * session objects through reflection. It keeps the maps' caches in step with the border store.
 * tryRegister is meant to be called repeatedly: each call re-resolves the session chain and
 * registers only into registry objects it has not seen before. Once either map is registered, it
 * compares the store version with the last one seen to decide on a refresh. Failures along the
 * chain are logged with per-key throttling and retried on the next call. All state is static and
 * shared by these methods.
 */
package com.elralio.xaero_border_view.client.map;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.slf4j.Logger;

import xaero.common.minimap.highlight.AbstractHighlighter;
import xaero.common.minimap.highlight.HighlighterRegistry;

/**
 * Registers our world-border highlighters into the Xaero Minimap and World Map highlighter registries,
 * retrying until the Xaero sessions are ready.
 */
public final class WorldBorderHighlighterRegistrar {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Created on the first tryRegister and reused for every later registry, so each registration
     * hands Xaero the same instance reading the live store.
     */
    private static MinimapWorldBorderHighlighter minimapHighlighter;
    private static WorldMapWorldBorderHighlighter worldMapHighlighter;

    /**
     * Identity of the registry last registered into. A different object from Xaero means it was
     * rebuilt and needs the highlighter again.
     */
    private static Object lastMinimapRegistry;
    private static Object lastWorldMapRegistry;
    /**
     * Cached from the latest successful walk so triggerRefresh can reach the maps without
     * resolving the sessions again.
     */
    private static Object minimapHandler;
    private static Object worldMapProcessor;
    /**
     * Once set, these flags stay true in this class; they gate the store-version check in
     * tryRegister.
     */
    private static boolean minimapRegistered;
    private static boolean worldMapRegistered;
    /** Bumped when our highlighter is (re)registered or the world map is refreshed. */
    private static volatile long worldMapEpoch;
    /**
     * Starts at Long.MIN_VALUE, so the first check after a registration triggers one refresh
     * unless the store itself reports that value.
     */
    private static long lastStoreVersion = Long.MIN_VALUE;
    /** Time of the last warning logged under each key. */
    private static final Map<String, Long> lastLogTimes = new ConcurrentHashMap<>();

    private WorldBorderHighlighterRegistrar() {}

    /**
     * A volatile read; comparing it with an earlier value tells a caller whether the world map was
     * re-registered or refreshed since then.
     */
    public static long worldMapEpoch() {
        return worldMapEpoch;
    }

    public static void tryRegister() {
        WorldBorderStore store = WorldBorderStore.get();
        if (minimapHighlighter == null) {
            minimapHighlighter = new MinimapWorldBorderHighlighter(store);
        }
        if (worldMapHighlighter == null) {
            worldMapHighlighter = new WorldMapWorldBorderHighlighter(store);
        }

        registerMinimap();
        registerWorldMap();

        // Example: the store moves from version 4 to 5 while the world map is registered. The next
        // tick sees 5 != 4, records 5 and refreshes once. Later ticks do nothing until the version
        // changes again.
        if (minimapRegistered || worldMapRegistered) {
            long version = store.getVersion();
            if (version != lastStoreVersion) {
                lastStoreVersion = version;
                triggerRefresh();
            }
        }
    }

    /**
     * Each map is refreshed only if an earlier attempt captured its handler or processor. The
     * minimap gets requestRefresh; the world map gets an epoch bump plus a cache clear.
     */
    private static void triggerRefresh() {
        if (minimapHandler != null) {
            XaeroReflectionUtil.invoke(minimapHandler,
                    XaeroReflectionUtil.findMethod(minimapHandler.getClass(), "requestRefresh"));
        }
        if (worldMapProcessor != null) {
            worldMapEpoch++;
            clearWorldMapHighlightCaches(worldMapProcessor);
        }
    }

    /**
     * Tries the static getCurrentSession first, then the static getForPlayer with the local
     * player. Returns null when both give nothing or no player exists yet.
     */
    private static Object getSession(Class<?> sessionClass) {
        Method getCurrent = XaeroReflectionUtil.findMethod(sessionClass, "getCurrentSession");
        Object session = XaeroReflectionUtil.invoke(null, getCurrent);
        if (session != null) return session;

        Method getForPlayer = XaeroReflectionUtil.findMethod(sessionClass, "getForPlayer", LocalPlayer.class);
        if (getForPlayer != null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.player != null) {
                return XaeroReflectionUtil.invoke(null, getForPlayer, mc.player);
            }
        }
        return null;
    }

    private static boolean registerMinimap() {
        try {
            Class<?> sessionClass = XaeroReflectionUtil.findClass("xaero.common.XaeroMinimapSession");
            // When the minimap class is not found, the minimap is treated as absent: true is
            // returned, but nothing is registered or flagged.
            if (sessionClass == null) return true;

            Object session = getSession(sessionClass);
            if (session == null) {
                logThrottled("minimap.session", "Xaero Minimap сессия ещё не готова");
                return false;
            }
            Object processor = XaeroReflectionUtil.invoke(session,
                    XaeroReflectionUtil.findMethod(sessionClass, "getMinimapProcessor"));
            if (processor == null) {
                logThrottled("minimap.processor", "Xaero Minimap processor недоступен");
                return false;
            }
            Object writer = XaeroReflectionUtil.invoke(processor,
                    XaeroReflectionUtil.findMethod(processor.getClass(), "getMinimapWriter"));
            if (writer == null) {
                logThrottled("minimap.writer", "Xaero Minimap writer недоступен");
                return false;
            }

            Object handler = XaeroReflectionUtil.invoke(writer,
                    XaeroReflectionUtil.findMethod(writer.getClass(), "getDimensionHighlightHandler"));
            if (handler == null) {
                logThrottled("minimap.handler", "Xaero Minimap DimensionHighlightHandler ещё не создан");
                return false;
            }
            // Stored before the registry check, so refreshes can reach the handler even while its
            // registry is not ready.
            minimapHandler = handler;

            Object registry = XaeroReflectionUtil.getField(handler,
                    XaeroReflectionUtil.findField(handler.getClass(), "registry"));
            if (!(registry instanceof HighlighterRegistry)) {
                logThrottled("minimap.registry", "Поле registry в DimensionHighlightHandler не готово");
                return false;
            }

            // Identity comparison: repeated ticks against the same registry skip this block. Only
            // a new registry object triggers register plus an immediate refresh request.
            if (registry != lastMinimapRegistry) {
                Method register = XaeroReflectionUtil.findMethod(HighlighterRegistry.class, "register",
                        AbstractHighlighter.class);
                XaeroReflectionUtil.invoke(registry, register, minimapHighlighter);
                lastMinimapRegistry = registry;
                LOGGER.info("Подсветка границы мира зарегистрирована в Xaero Minimap");
                XaeroReflectionUtil.invoke(handler,
                        XaeroReflectionUtil.findMethod(handler.getClass(), "requestRefresh"));
            }
            minimapRegistered = true;
            // A success clears this map's throttle keys, so its next failure is logged at once.
            lastLogTimes.keySet().removeIf(k -> k.startsWith("minimap."));
            return true;
        } catch (Throwable t) {
            logThrottled("minimap.error", "Ошибка регистрации подсветки в Xaero Minimap", t);
            return false;
        }
    }

    private static boolean registerWorldMap() {
        try {
            Class<?> sessionClass = XaeroReflectionUtil.findClass("xaero.map.WorldMapSession");
            if (sessionClass == null) return true;

            Object session = getSession(sessionClass);
            if (session == null) {
                logThrottled("worldmap.session", "Xaero World Map сессия ещё не готова");
                return false;
            }
            Object processor = XaeroReflectionUtil.invoke(session,
                    XaeroReflectionUtil.findMethod(sessionClass, "getMapProcessor"));
            if (processor == null) {
                logThrottled("worldmap.processor", "Xaero World Map processor недоступен");
                return false;
            }

            Object registry = XaeroReflectionUtil.invoke(processor,
                    XaeroReflectionUtil.findMethod(processor.getClass(), "getHighlighterRegistry"));
            if (!(registry instanceof xaero.map.highlight.HighlighterRegistry)) {
                logThrottled("worldmap.registry", "HighlighterRegistry в World Map недоступен");
                return false;
            }

            // Unlike the minimap handler, the processor is kept only once its registry is
            // confirmed.
            worldMapProcessor = processor;

            if (registry != lastWorldMapRegistry) {
                Method register = XaeroReflectionUtil.findMethod(xaero.map.highlight.HighlighterRegistry.class,
                        "register", xaero.map.highlight.AbstractHighlighter.class);
                XaeroReflectionUtil.invoke(registry, register, worldMapHighlighter);
                lastWorldMapRegistry = registry;
                // A new registration bumps the epoch and clears the current dimension's cached
                // highlight hashes, the same steps triggerRefresh takes.
                worldMapEpoch++;
                clearWorldMapHighlightCaches(processor);
                LOGGER.info("Подсветка границы мира зарегистрирована в Xaero World Map");
            }
            worldMapRegistered = true;
            lastLogTimes.keySet().removeIf(k -> k.startsWith("worldmap."));
            return true;
        } catch (Throwable t) {
            logThrottled("worldmap.error", "Ошибка регистрации подсветки в Xaero World Map", t);
            return false;
        }
    }

    /**
     * Walks the processor field mapWorld, then getCurrentDimension, then
     * onClearCachedHighlightHashes. A null at any step or any reflective failure ends it quietly.
     */
    private static void clearWorldMapHighlightCaches(Object processor) {
        try {
            Object mapWorld = XaeroReflectionUtil.getField(processor,
                    XaeroReflectionUtil.findField(processor.getClass(), "mapWorld"));
            if (mapWorld == null) return;
            Object dim = XaeroReflectionUtil.invoke(mapWorld,
                    XaeroReflectionUtil.findMethod(mapWorld.getClass(), "getCurrentDimension"));
            if (dim == null) return;
            XaeroReflectionUtil.invoke(dim,
                    XaeroReflectionUtil.findMethod(dim.getClass(), "onClearCachedHighlightHashes"));
        } catch (Throwable ignored) {
            // reflective failures are ignored
        }
    }

    /**
     * Refreshes unconditionally, ignoring the store version; the refresh command calls this.
     */
    public static void refreshWorldMap() {
        triggerRefresh();
        LOGGER.info("Подсветка границы перерисована на картах Xaero");
    }

    private static void logThrottled(String key, String message) {
        logThrottled(key, message, null);
    }

    /**
     * Only the throwable's message is logged, not its stack trace.
     */
    private static void logThrottled(String key, String message, Throwable t) {
        long now = System.currentTimeMillis();
        // Repeats of the same key are dropped for 10 seconds; each key keeps its own timer.
        Long last = lastLogTimes.get(key);
        // Example: a key logged at 0 ms is dropped at 9,999 ms and logged again at 10,000 ms.
        if (last != null && now - last < 10_000L) return;
        lastLogTimes.put(key, now);
        if (t != null) {
            LOGGER.warn(message + ": {}", t.getMessage());
        } else {
            LOGGER.warn(message);
        }
    }
}
