// Stand-in for the other mods a player may install: which are present (ModList) and the parts of them this mod's code reaches.
package standin;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yanny.ali.api.ICommonRegistry;
import com.yanny.ali.api.IPlugin;
import com.yanny.ali.compatibility.common.EntityLootType;
import com.yanny.ali.jei.compatibility.jei.JeiEntityLoot;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import vazkii.patchouli.client.book.BookContentsBuilder;
import vazkii.patchouli.common.book.Book;
import vazkii.patchouli.common.book.BookRegistry;

public final class HostMods {
    /** The Lost Cities dimension, added when Lost Cities is present. */
    public static final ResourceKey<Level> LOST_CITY = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("lostcities", "lostcity"));
    /** Advanced Loot Info's entity variants, as the @AliEntrypoint plugins registered them. */
    public static final Map<EntityType<?>, Function<Level, List<Entity>>> ALI_VARIANTS = new LinkedHashMap<>();
    private static boolean serverStarted;

    private HostMods() {}

    /** Before the mods are constructed: the mods named by -Dstandin.mods=a,b are present, as if in the mods folder. */
    static void init() {
        NeoForge.EVENT_BUS.addListener(HostMods::onLoggingIn);
        NeoForge.EVENT_BUS.addListener(HostMods::onLoggingOut);
        NeoForge.EVENT_BUS.addListener(HostMods::onPlayerTick);
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) -> HostGameTests.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(HostMods::onServerStarted);
        for (String id : System.getProperty("standin.mods", "").split(",")) {
            if (!id.isBlank()) ModList.get().add(new ModContainer(id.strip(), "1.0.0"));
        }
    }

    /** Makes the other mods present from now on (ModList reports them) and sets up their parts. */
    public static void load(String... modIds) {
        Host.boot();
        for (String id : modIds) {
            if (ModList.get().isLoaded(id)) continue;
            ModList.get().add(new ModContainer(id, "1.0.0"));
            setUp(id);
        }
    }

    /** Takes the mods away again (ModList no longer reports them; JEI's runtime stops, Patchouli's books go). */
    public static void unload(String... modIds) {
        for (String id : modIds) {
            if (!ModList.get().isLoaded(id)) continue;
            ModList.get().remove(id);
            switch (id) {
                case "jei" -> HostJei.stop();
                case "patchouli" -> BookRegistry.INSTANCE.books.clear();
                case "ali" -> ALI_VARIANTS.clear();
                default -> { }
            }
        }
    }

    /**
     * Runs the start (the Launcher) in a new JVM with these other mods present from the beginning, as a fresh game with them
     * in the mods folder (mods the mod looks for while it is constructed need this); returns what it printed.
     */
    public static String runStart(String... modIds) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) if (arg.startsWith("-javaagent:")) command.add(arg);
        command.add("-Dstandin.mods=" + String.join(",", modIds));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Launcher.class.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    private static void setUp(String id) {
        if (!serverStarted) return;
        switch (id) {
            case "jei" -> { if (Minecraft.getInstance().player != null) HostJei.start(); }
            case "patchouli" -> loadBooks();
            case "ali" -> startAli();
            case "iceandfire" -> {
                for (String dragon : List.of("fire_dragon", "ice_dragon", "lightning_dragon")) {
                    registerMob("iceandfire", dragon, EntityType.Builder.<EntityDragonBase>of(EntityDragonBase::new, MobCategory.CREATURE).sized(4.0F, 3.0F), 100.0);
                }
            }
            case "block_factorys_bosses" -> {
                for (String boss : List.of("infernal_dragon", "yeti", "sandworm", "underworld_knight", "kraken")) {
                    EntityType.Builder<? extends Mob> builder = switch (boss) {
                        case "yeti" -> EntityType.Builder.<Yeti>of(Yeti::new, MobCategory.MONSTER);
                        case "underworld_knight" -> EntityType.Builder.<UnderworldKnight>of(UnderworldKnight::new, MobCategory.MONSTER);
                        default -> EntityType.Builder.<Boss>of(Boss::new, MobCategory.MONSTER);
                    };
                    registerMob("block_factorys_bosses", boss, builder, 300.0);
                }
            }
            case "lostcities" -> {
                // Vanilla MinecraftServer creates its levels only while the world loads and has no
                // call that adds one later; here the Lost Cities dimension joins a server that is
                // already running, the null check keeping a repeated setUp from adding it twice.
                if (Host.server().getLevel(LOST_CITY) == null) Host.server().addLevel(new ServerLevel(Host.server(), LOST_CITY, 0L));
            }
            default -> { }
        }
    }

    private static void onServerStarted(ServerStartedEvent event) {
        serverStarted = true;
        for (var container : ModList.get().getSortedMods()) setUp(container.getModId());
    }

    private static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        if (ModList.get().isLoaded("jei")) HostJei.start();
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        HostJei.stop();
    }

    /** Vampirism's own player tick. */
    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (ModList.get().isLoaded("vampirism")) VampirePlayer.get(event.getEntity()).onUpdate();
    }

    /**
     * Patchouli reads every data/<ns>/patchouli_books/<book>/book.json; the book's client contents are loaded with it: its
     * en_us/entries/<path>.json files, entry ids <ns>:<path>.
     */
    private static void loadBooks() {
        for (Map.Entry<String, JsonElement> file : Host.data.files.entrySet()) {
            String[] parts = file.getKey().split("/");
            if (parts.length != 4 || !parts[1].equals("patchouli_books") || !parts[3].equals("book.json")) continue;
            Book book = new Book(ResourceLocation.fromNamespaceAndPath(parts[0], parts[2]));
            if (file.getValue() instanceof JsonObject json && json.has("name")) book.name = json.get("name").getAsString();
            String entries = parts[0] + "/patchouli_books/" + parts[2] + "/en_us/entries/";
            boolean resourcePack = file.getValue() instanceof JsonObject json && json.has("use_resource_pack") && json.get("use_resource_pack").getAsBoolean();
            Map<ResourceLocation, JsonObject> entryFiles = new LinkedHashMap<>();
            (resourcePack ? Host.assets : Host.data).files.forEach((path, json) -> {
                if (path.startsWith(entries)) entryFiles.put(ResourceLocation.fromNamespaceAndPath(parts[0],
                        path.substring(entries.length(), path.length() - ".json".length())), json.getAsJsonObject());
            });
            book.setContents(new BookContentsBuilder().build(Host.server().overworld(), book, entryFiles));
            BookRegistry.INSTANCE.books.put(book.id, book);
        }
    }

    /** Advanced Loot Info finds the @AliEntrypoint plugins and lets each register its entity variants. */
    private static void startAli() {
        ICommonRegistry registry = new ICommonRegistry() {
            @Override
            public <T extends Entity> void registerEntityVariants(EntityType<T> type, Function<Level, List<Entity>> factory) {
                ALI_VARIANTS.put(type, factory);
            }
        };
        for (String name : Loader.scan.aliEntrypoints) {
            Host.guard("ALI plugin " + name, () -> {
                try {
                    ((IPlugin) Class.forName(name).getDeclaredConstructor().newInstance()).registerCommon(registry);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** The titles of ALI's JEI entity loot pages: one per registered variant, keyed by its loot table. */
    public static List<String> aliLootTitles(Level level) {
        List<String> titles = new ArrayList<>();
        ALI_VARIANTS.forEach((type, factory) -> {
            for (Entity entity : factory.apply(level)) {
                ResourceLocation table = entity instanceof LivingEntity living ? living.getLootTable().location() : type.getDefaultLootTable().location();
                Component title = new JeiEntityLoot(type).getWidgets((drawable, x, y) -> {}, new EntityLootType(table)).getA().getFirst();
                titles.add(title.getString());
            }
        });
        return titles;
    }

    /** A Block Factory's Bosses boss other than the Yeti and the Underworld Knight: a plain pathfinding mob. */
    public static final class Boss extends PathfinderMob {
        public Boss(EntityType<? extends Boss> type, Level level) {
            super(type, level);
        }
    }

    private static <T extends Mob> void registerMob(String namespace, String path, EntityType.Builder<T> builder, double health) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) return;
        EntityType<T> type = builder.build(id.toString());
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type);
        DefaultAttributes.put(type, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).build());
    }
}
