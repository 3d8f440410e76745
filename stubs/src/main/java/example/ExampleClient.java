/*
 * Drives one headless client session: it builds the mod and registers its client subscribers, sets
 * a level, player and Xaero sessions from the key=value arguments, runs each stdin line through
 * the dispatcher between two tick events, then renders the minimap and the World Map into PNGs
 * under frames/.
 */
package example;

import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.render.MinimapRenderer;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

/**
 * The example's client, playing the host's part (not NeoForge or Minecraft): it builds the mod and
 * registers its client subscribers, joins a world, runs each typed line as a client command, ticks,
 * and renders one minimap frame and one World Map frame into frames/.
 * Arguments, each optional: dimension=ID border=CENTER_X,CENTER_Z,SIZE player=X,Z yaw=DEGREES round=true
 */
public final class ExampleClient {
    private ExampleClient() {
    }

    public static void run(String[] args, Path modRoot, String mixinPackage) throws Exception {
        Map<String, String> options = new HashMap<>(Map.of("dimension", "minecraft:overworld", "border", "0,0,100",
                "player", "0,0", "yaw", "180", "round", "false"));
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            // An argument without '=' counts as true, so a bare round works like round=true.
            options.put(pair[0], pair.length > 1 ? pair[1] : "true");
        }
        IEventBus gameBus = BusBuilder.builder().build();
        loadMod(modRoot, mixinPackage, BusBuilder.builder().build(), gameBus);

        double[] border = numbers(options.get("border"));
        double[] player = numbers(options.get("player"));
        WorldBorder worldBorder = new WorldBorder();
        worldBorder.setCenter(border[0], border[1]);
        worldBorder.setSize(border[2]);
        Minecraft mc = Minecraft.getInstance();
        mc.level = new Level(ResourceKey.create(ResourceLocation.parse(options.get("dimension"))), worldBorder);
        mc.player = new LocalPlayer(new Vec3(player[0], 64, player[1]), Float.parseFloat(options.get("yaw")));
        XaeroMinimapSession.setCurrentSession(new XaeroMinimapSession());
        WorldMapSession.setCurrentSession(new WorldMapSession());

        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        gameBus.post(new RegisterClientCommandsEvent(dispatcher));
        gameBus.post(new ClientTickEvent.Post());
        CommandSourceStack source = new CommandSourceStack(message -> System.out.println(message.getString()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String command = line.strip().replaceFirst("^/", "");
            if (!command.isEmpty()) {
                try {
                    dispatcher.execute(command, source);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        gameBus.post(new ClientTickEvent.Post());

        Files.createDirectories(Path.of("frames"));
        Window window = mc.getWindow();
        GuiGraphics hud = new GuiGraphics(128, 128, window.getGuiScale());
        new MinimapRenderer(Boolean.parseBoolean(options.get("round"))).renderMinimap(hud, 0, 0, 128, 128, 1.0, 128);
        save(hud, "frames/minimap.png");

        GuiGraphics screen = new GuiGraphics((int) (window.getWidth() / window.getGuiScale()),
                (int) (window.getHeight() / window.getGuiScale()), window.getGuiScale());
        GuiMap map = new GuiMap(player[0], player[1], 2.0);
        map.render(screen, 0, 0, 0);
        gameBus.post(new ScreenEvent.Render.Post(map, screen));
        save(screen, "frames/worldmap.png");
    }

    /** Builds the @Mod classes, then registers the client @EventBusSubscriber classes on the game bus. */
    private static void loadMod(Path root, String mixinPackage, IEventBus modBus, IEventBus gameBus) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                // Mixin classes are applied to their targets and never loaded as such.
                if (!name.startsWith(mixinPackage + ".")) {
                    classes.add(Class.forName(name, false, ExampleClient.class.getClassLoader()));
                }
            }
        }
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                // The first public constructor is used; each parameter gets the mod bus, a new
                // ModContainer, or Dist.CLIENT for any other type.
                Constructor<?> constructor = c.getConstructors()[0];
                Object[] params = Arrays.stream(constructor.getParameterTypes())
                        .map(t -> t == IEventBus.class ? modBus : t == ModContainer.class ? new ModContainer() : Dist.CLIENT)
                        .toArray();
                constructor.newInstance(params);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            // The annotation's default lists both sides, so subscribers that name no side are
            // registered too.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                gameBus.register(c);
            }
        }
    }

    private static double[] numbers(String text) {
        return Arrays.stream(text.split(",")).mapToDouble(Double::parseDouble).toArray();
    }

    private static void save(GuiGraphics graphics, String file) throws Exception {
        ImageIO.write(graphics.image(), "png", Path.of(file).toFile());
        System.out.println(file);
    }
}
