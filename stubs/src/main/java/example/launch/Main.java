package example.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * The example's start, playing the loader's part (not NeoForge): it finds the mod by its
 * META-INF/neoforge.mods.toml, applies the mixin config that the descriptor names with the real Mixin,
 * and hands over to {@code example.ExampleClient}, loaded through the transforming class loader.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // The event bus logs through log4j-api; its own simple logger stands in for log4j-core.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        URL descriptor = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (descriptor == null) {
            throw new IllegalStateException("No mod on the class path (META-INF/neoforge.mods.toml)");
        }
        String mixinConfig = find(read(descriptor), "(?s)\\[\\[mixins]].*?config\\s*=\\s*\"([^\"]+)\"");
        String mixinPackage = find(read(Main.class.getClassLoader().getResource(mixinConfig)),
                "\"package\"\\s*:\\s*\"([^\"]+)\"");

        MixinBootstrap.init();
        Mixins.addConfiguration(mixinConfig);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Class<?> client = Class.forName("example.ExampleClient", true, ExampleMixinService.LOADER);
        client.getMethod("run", String[].class, Path.class, String.class)
                .invoke(null, args, modRoot(descriptor), mixinPackage);
    }

    /** The folder or jar that holds the descriptor. */
    private static Path modRoot(URL descriptor) throws Exception {
        if ("jar".equals(descriptor.getProtocol())) {
            return FileSystems.newFileSystem(descriptor.toURI(), Map.of()).getPath("/");
        }
        return Path.of(descriptor.toURI()).getParent().getParent();
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            throw new IllegalStateException("Not found: " + regex);
        }
        return m.group(1);
    }
}
