// Stand-in for NeoForge's mod loader: finds the mod by its mods.toml, builds it with a mod bus and subscribes its handlers.
package net.neoforged.fml;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static IEventBus modBus;

    /** Loads the mod once per JVM and returns its mod bus. */
    public static synchronized IEventBus load() throws Exception {
        if (modBus != null) return modBus;
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!modId.find()) throw new IllegalStateException("No modId in " + toml);
        String id = modId.group(1);

        URI uri = toml.toURI();
        Path root = ("jar".equals(uri.getScheme()) ? FileSystems.newFileSystem(uri, Map.of()).getPath("/META-INF") : Path.of(uri).getParent()).getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (name.endsWith(".class") && !name.endsWith("module-info.class")) {
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                }
            }
        }
        Class<?> modClass = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(id))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for mod id " + id + " in " + root));

        IEventBus bus = BusBuilder.builder().build();
        // Only a constructor that takes just the mod bus is used, while NeoForge also accepts @Mod
        // constructors that take the mod container or the dist.
        modClass.getConstructor(IEventBus.class).newInstance(bus);
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            // Every subscriber with this mod id joins the game bus, while NeoForge can limit a
            // subscriber to the client or server side.
            if (subscriber != null && subscriber.modid().equals(id)) NeoForge.EVENT_BUS.register(c);
        }
        LOGGER.info("Loaded mod {}; registers joined: {}", id, bus.post(new DeferredRegister.RegisterEvent()).registered);
        var lang = loader.getResourceAsStream("assets/" + id + "/lang/en_us.json");
        if (lang != null) Component.loadLanguage(lang);
        modBus = bus;
        return bus;
    }
}
