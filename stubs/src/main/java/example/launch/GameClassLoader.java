package example.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.spongepowered.asm.mixin.MixinEnvironment;

/**
 * The example's class loader for the game's and the mod's classes (the loader's part): it defines them
 * itself, child-first, after passing their bytes through the Mixin transformer. The JDK, Mixin, ASM,
 * the event bus, JOML, the loggers and this launcher come from the parent.
 */
final class GameClassLoader extends ClassLoader {
    private static final List<String> SHARED = List.of("java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
            "org.objectweb.asm.", "net.neoforged.bus.", "net.jodah.", "org.joml.", "org.slf4j.", "org.apache.logging.",
            "example.launch.");

    GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (SHARED.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            byte[] bytes = ExampleMixinService.transformer()
                    .transformClass(MixinEnvironment.getCurrentEnvironment(), name, in.readAllBytes());
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
