// Stand-in for FML's mod loading: constructs the mods found by ModScan and fires NeoForge's loading and registration events in order.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    /** Registries filled first, in this order (fluid types before fluids, blocks before items...); the rest follow in root order. */
    private static final List<String> REGISTRY_ORDER = List.of("minecraft:data_component_type", "minecraft:sound_event",
            "minecraft:attribute", "minecraft:mob_effect", "neoforge:fluid_type", "minecraft:fluid", "minecraft:block",
            "minecraft:entity_type", "minecraft:item");

    /** The game's bootstrap: the classes whose constants register the vanilla entries. */
    private static final List<String> VANILLA = List.of("net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.Items",
            "net.minecraft.core.particles.ParticleTypes");

    public static ModScan scan;
    public static IEventBus modBus;
    /** NeoForge's own mod bus, then the mods' bus: mod-bus events go to each. */
    public static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    public static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    public static final Map<String, Object> MOD_INSTANCES = new LinkedHashMap<>();
    /** Entries each registry got from the RegisterEvent (registry id -> count), for the start report. */
    public static final Map<String, Integer> REGISTERED = new LinkedHashMap<>();
    // What the client registration events collected (other parts of the host read these).
    public static final Map<Object, Object> ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<Object, Object> LAYER_DEFINITIONS = new LinkedHashMap<>();
    public static final Map<Object, Object> TOOLTIP_FACTORIES = new LinkedHashMap<>();
    public static final Map<Object, Object> DIMENSION_EFFECTS = new LinkedHashMap<>();
    public static final Map<Object, Object> ITEM_COLORS = new IdentityHashMap<>();
    public static final Map<Object, Object> SPAWN_PLACEMENTS = new LinkedHashMap<>();
    public static RegisterClientExtensionsEvent clientExtensions;

    private Loader() {}

    /** Finds and constructs the mods, then fires the common and client loading stages. */
    static void load() throws Exception {
        // The dist is fixed to CLIENT here, whereas FML takes it from how the game was launched,
        // so subscribers whose dists lack CLIENT are never registered.
        FMLEnvironment.dist = Dist.CLIENT;
        scan = ModScan.scan();
        // A fresh game folder's config/ directory, so configs are written where a screen or command saves them.
        if (ModContainer.configDir == null) ModContainer.configDir = java.nio.file.Files.createTempDirectory("standin-config");
        loadMods();
        fireRegistration();
        fireClientRegistration();
    }

    private static void loadMods() throws ReflectiveOperationException {
        // One bus is shared by every mod, unlike FML, which gives each mod container its own, so a
        // listener a mod adds here also receives events meant for the other mods.
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModList.get().add(new ModContainer("minecraft", "1.21.1"));
        ModContainer neoforge = new ModContainer("neoforge", "21.1.0", BusBuilder.builder().markerType(IModBusEvent.class).build());
        ModList.get().add(neoforge);
        NeoForgeMod.register(neoforge.getEventBus());
        MOD_BUSES.add(neoforge.getEventBus());
        MOD_BUSES.add(modBus);
        HostMods.init();
        for (Map<String, String> info : scan.mods) {
            ModContainer container = new ModContainer(info.get("modId"), info.getOrDefault("version", "1.0.0"), modBus);
            CONTAINERS.put(container.getModId(), container);
            ModList.get().add(container);
        }
        for (ModScan.Subscriber s : scan.subscribers) {
            if (!s.dists().contains(FMLEnvironment.dist.name())) continue;
            if (!s.modid().isEmpty() && !CONTAINERS.containsKey(s.modid())) continue;
            Class<?> type = Class.forName(s.className());
            (s.bus().equals("MOD") ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        for (Map.Entry<String, String> mod : scan.modClasses.entrySet()) {
            ModContainer container = CONTAINERS.get(mod.getValue());
            Class<?> type = Class.forName(mod.getKey());
            // Only a public constructor taking (IEventBus, ModContainer) is looked up, and
            // getConstructor throws for any other; NeoForge also accepts other parameter lists,
            // such as none or ones that include Dist.
            MOD_INSTANCES.put(mod.getValue(), type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container));
        }
    }

    /** The common loading stages, in the game's order. */
    private static void fireRegistration() {
        BuiltInRegistries.bootStrap();
        for (String vanilla : VANILLA) {
            try {
                Class.forName(vanilla, true, Loader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // not in the stand-in: nothing to register
            }
        }
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        for (Registry<?> registry : registryOrder()) {
            int before = registry.size();
            postMod(new RegisterEvent(registry.key(), registry));
            if (registry.size() > before) REGISTERED.put(registry.key().location().toString(), registry.size() - before);
        }
        Map<EntityType<? extends LivingEntity>, net.minecraft.world.entity.ai.attributes.AttributeSupplier> attributes = new LinkedHashMap<>();
        postMod(new EntityAttributeCreationEvent(attributes));
        DefaultAttributes.putAll(attributes);
        Map<EntityType<?>, RegisterSpawnPlacementsEvent.Entry<?>> placements = new LinkedHashMap<>();
        postMod(new RegisterSpawnPlacementsEvent(placements));
        placements.values().forEach(Loader::registerPlacement);
        SPAWN_PLACEMENTS.putAll(placements);
        postMod(new RegisterCapabilitiesEvent());
        postMod(new RegisterPayloadHandlersEvent());
        for (ModContainer container : CONTAINERS.values()) setup(new FMLCommonSetupEvent(container));
    }

    private static void fireClientRegistration() {
        for (ModContainer container : CONTAINERS.values()) setup(new FMLClientSetupEvent(container));
        List<KeyMapping> keys = new ArrayList<>();
        postMod(new RegisterKeyMappingsEvent(keys));
        Minecraft mc = Minecraft.getInstance();
        List<KeyMapping> all = new ArrayList<>(Arrays.asList(mc.options.keyMappings));
        all.addAll(keys);
        mc.options.keyMappings = all.toArray(KeyMapping[]::new);
        Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();
        postMod(new RegisterMenuScreensEvent(screens));
        screens.forEach(Loader::registerScreen);
        postMod(new EntityRenderersEvent.RegisterLayerDefinitions(cast(LAYER_DEFINITIONS)));
        postMod(new EntityRenderersEvent.RegisterRenderers(cast(ENTITY_RENDERERS)));
        clientExtensions = postMod(new RegisterClientExtensionsEvent());
        postMod(new RegisterClientTooltipComponentFactoriesEvent(cast(TOOLTIP_FACTORIES)));
        postMod(new RegisterDimensionSpecialEffectsEvent(cast(DIMENSION_EFFECTS)));
        postMod(new RegisterColorHandlersEvent.Item(cast(ITEM_COLORS)));
        for (ModContainer container : CONTAINERS.values()) setup(new FMLLoadCompleteEvent(container));
    }

    private static void setup(ParallelDispatchEvent event) {
        // FML hands these events to mods concurrently, whereas here each is posted on the calling
        // thread and its enqueued work runs at once. Every mod container's bus is the shared
        // modBus, so with three mods each setup listener runs three times, once per container.
        event.getContainer().getEventBus().post(event);
        event.runEnqueuedWork();
    }

    /** Posts a mod-bus event to NeoForge's bus and the mods' bus, as FML dispatches to every mod. */
    public static <E extends Event> E postMod(E event) {
        for (IEventBus bus : MOD_BUSES) bus.post(event);
        return event;
    }

    private static List<Registry<?>> registryOrder() {
        List<Registry<?>> ordered = new ArrayList<>();
        for (String id : REGISTRY_ORDER) {
            for (Registry<?> r : BuiltInRegistries.REGISTRY) if (r.key().location().toString().equals(id)) ordered.add(r);
        }
        for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!ordered.contains(r)) ordered.add(r);
        return ordered;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerPlacement(RegisterSpawnPlacementsEvent.Entry<?> e) {
        SpawnPlacements.register((EntityType) e.type(), e.placementType(), e.heightmap(), (SpawnPlacements.SpawnPredicate) e.predicate());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerScreen(MenuType<?> type, MenuScreens.ScreenConstructor<?, ?> constructor) {
        MenuScreens.register((MenuType) type, (MenuScreens.ScreenConstructor) constructor);
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> cast(Map<Object, Object> map) {
        return (Map<K, V>) (Map<?, ?>) map;
    }
}
