// Stand-in for Forge's mod loading (see README): finds the mods on the classpath and loads them as Forge does.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Scans the class folders on the classpath (the game's and Forge's own packages left out), builds each {@code @Mod}
 * class with its mod bus, registers the {@code @Mod.EventBusSubscriber} classes of that mod id for this side, then posts
 * RegisterEvent for each registry, the setup events, the client's model and entity renderer registration and
 * RegisterKeyMappingsEvent on every mod bus. Iron's stand-in is loaded first, as the mod the others depend on. It
 * loads once per JVM.
 */
public class ModLoader {
    private static final List<String> GAME_PACKAGES = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/");
    private static final String MOD_ANNOTATION = "net/minecraftforge/fml/common/Mod";
    private static ModLoader loaded;

    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final Map<String, List<String>> subscribers = new LinkedHashMap<>();
    private final Map<String, List<KeyMapping>> modKeyMappings = new LinkedHashMap<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final Set<ResourceLocation> additionalModels = new LinkedHashSet<>();

    public static synchronized ModLoader load() {
        if (loaded == null) {
            loaded = new ModLoader();
            loaded.loadMods();
        }
        return loaded;
    }

    /** The key mappings the mods registered. */
    public List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }

    /** The models the mods asked to have baked besides the vanilla ones. */
    public Set<ResourceLocation> additionalModels() {
        return Collections.unmodifiableSet(additionalModels);
    }

    private void loadMods() {
        List<Class<?>> classes = scan();
        List<Class<?>> mods = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class))
                .sorted(Comparator.comparing((Class<?> c) -> !c.getName().startsWith("io.redspace.")).thenComparing(Class::getName))
                .toList();
        for (Class<?> modClass : mods) {
            String modId = modClass.getAnnotation(Mod.class).value();
            IEventBus modBus = BusBuilder.builder().build();
            modBuses.put(modId, modBus);
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            try {
                modClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("mod " + modId + " failed to construct", e);
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && sub.modid().equals(modId) && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                    subscribers.computeIfAbsent(modId, k -> new ArrayList<>()).add(c.getSimpleName() + " (" + sub.bus() + ")");
                }
            }
        }
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            postAll(new RegisterEvent(registry.getRegistryKey(), registry));
        }
        // Setup events reach each bus in turn on this thread, while Forge dispatches them to mods
        // in parallel.
        postAll(new FMLCommonSetupEvent());
        postAll(new FMLClientSetupEvent());
        postAll(new ModelEvent.RegisterAdditional(additionalModels));
        postAll(new EntityRenderersEvent.RegisterRenderers());
        modBuses.forEach((modId, bus) -> {
            List<KeyMapping> registered = new ArrayList<>();
            bus.post(new RegisterKeyMappingsEvent(registered));
            modKeyMappings.put(modId, registered);
            keyMappings.addAll(registered);
        });
    }

    private void postAll(Event event) {
        modBuses.values().forEach(bus -> bus.post(event));
    }

    /** What each mod registered: its ids per registry (counted, the first few named), its key mappings and subscribers. */
    public String summary() {
        StringBuilder b = new StringBuilder("loaded mods: " + String.join(", ", modBuses.keySet()));
        for (String modId : modBuses.keySet()) {
            for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
                List<String> ids = registry.getKeys().stream().filter(id -> id.m_135827_().equals(modId))
                        .map(ResourceLocation::toString).sorted().toList();
                if (!ids.isEmpty()) {
                    b.append("\n").append(modId).append(" registered ").append(ids.size()).append(" in ")
                            .append(registry.getRegistryKey().m_135782_()).append(": ").append(brief(ids));
                }
            }
            List<String> names = modKeyMappings.get(modId).stream().map(KeyMapping::m_90860_).toList();
            if (!names.isEmpty()) {
                b.append("\n").append(modId).append(" key mappings: ").append(brief(names));
            }
            if (subscribers.containsKey(modId)) {
                b.append("\n").append(modId).append(" event subscribers: ").append(brief(subscribers.get(modId)));
            }
        }
        return b.toString();
    }

    private static String brief(List<String> items) {
        return items.size() <= 4 ? String.join(", ", items)
                : String.join(", ", items.subList(0, 3)) + ", ... " + items.get(items.size() - 1);
    }

    private static List<Class<?>> scan() {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL root : Collections.list(loader.getResources(""))) {
                // Only class folders are read and jars are skipped, unlike Forge, which loads mods
                // from jars.
                if (!root.getProtocol().equals("file")) {
                    continue;
                }
                Path dir = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        String name = dir.relativize(file).toString().replace('\\', '/');
                        // Forge finds mods through their metadata; here a class is kept when its
                        // bytes hold the annotation's internal name, which the name of
                        // Mod$EventBusSubscriber also contains, so subscriber classes are kept
                        // along with mod classes.
                        if (GAME_PACKAGES.stream().noneMatch(name::startsWith)
                                && new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_ANNOTATION)) {
                            classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }
}
