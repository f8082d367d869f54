/*
 * Checks each optional-mod integration by loading that mod through HostMods and playing it out in
 * game. The mods covered are Patchouli, Vampirism, KubeJS, Curios, Mekanism, ALI with Explorer's
 * Compass, Lost Cities with bosses, and Ice and Fire. Before each test the player logs in and the
 * cultivation data is saved. After each test the listed mods are unloaded, the player returns to
 * the overworld spawn, and the saved data and full health are restored, so every test starts from
 * the same player.
 */
package com.altarel.eternalcultivation.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.client.CultivationMenu;
import com.altarel.eternalcultivation.client.guide.CodexGuide;
import com.altarel.eternalcultivation.client.guide.CodexScreen;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.event.LostCitiesGuardianData;
import com.altarel.eternalcultivation.integration.kubejs.KubeJsCultivationApi;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;
import com.altarel.eternalcultivation.world.ModDimensions;
import com.chaosthedude.explorerscompass.util.StructureUtils;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;
import mcjty.lostcities.LostCities;
import mcjty.lostcities.worldgen.lost.CitySphere;
import mekanism.api.MekanismAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostMods;
import standin.HostMoves;
import standin.HostTooltips;
import standin.Yeti;
import top.theillusivec4.curios.api.CuriosApi;
import vazkii.patchouli.client.book.gui.GuiBook;

/** The other mods' integrations, each seen with the other mod present (HostMods.load) and, where it matters, without it. */
class IntegrationsTest {
    private ServerPlayer player;
    private CultivationData saved;

    @BeforeEach
    void start() {
        Host.login();
        Host.closeScreen();
        player = Host.serverPlayer();
        // The snapshot restored in restore; tests overwrite this attachment freely.
        saved = player.getData(ModAttachments.CULTIVATION);
    }

    @AfterEach
    void restore() {
        Host.closeScreen();
        // Unloading a mod that a test never loaded is part of the routine, so this list covers
        // every mod the tests load through HostMods.load.
        HostMods.unload("patchouli", "vampirism", "lostcities", "block_factorys_bosses", "iceandfire", "ali");
        HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        player.setData(ModAttachments.CULTIVATION, saved);
        player.setHealth(player.getMaxHealth());
        // One tick lets the restored data and position settle before the next test.
        Host.tick(1);
    }

    @Test
    void codexOpensPatchouliBookOnlyWithPatchouli() {
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CULTIVATORS_CODEX.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(CodexScreen.class, Host.screen());
        Host.closeScreen();
        // A modpack: the standalone recipes stay out, and it makes the altar under its own id, found by the page's eternal_output.
        RecipeManager recipes = Host.server().getRecipeManager();
        // The shipped recipes are kept so they can be put back once Patchouli has read the
        // modified set.
        List<RecipeHolder<?>> shipped = List.copyOf(recipes.getRecipes());
        ResourceLocation altar = ResourceLocation.parse("eternal_cultivation:sects/orthodox_sect_altar");
        // Drops every recipe under standalone/ and re-ids the orthodox altar recipe as
        // modpack:altar, so the Sects page can only find it by its output.
        recipes.replaceRecipes(shipped.stream().filter(r -> !r.id().getPath().startsWith("standalone/"))
                .<RecipeHolder<?>>map(r -> r.id().equals(altar) ? new RecipeHolder<>(ResourceLocation.parse("modpack:altar"), r.value()) : r).toList());
        HostMods.load("patchouli");
        recipes.replaceRecipes(shipped);
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(CodexGuide.BOOK, assertInstanceOf(GuiBook.class, Host.screen()).book.id);
        // Long entry titles are cut with an ellipsis in the book's index.
        assertTrue(Host.screenText().contains("Cultivator's Codex\nAlchemy ingredien...\nBreakthrough\n"), Host.screenText());
        CultivationMenu.openStatusPage();
        Host.clickButton("Guide");
        Host.clickButton("Sects");
        assertTrue(Host.screenText().contains("Sects\nTwo paths await:"), Host.screenText());
        // Drawing the altar item on the Sects page shows the recipe was found under the modpack
        // id.
        assertTrue(Minecraft.getInstance().lastFrame().items().stream().anyMatch(drawn -> drawn.stack().is(ModBlocks.ORTHODOX_SECT_ALTAR.get().asItem())));
        Host.closeScreen();
        Host.useItem(InteractionHand.MAIN_HAND);
        Host.clickButton("Source Exchange");
        // The Source Exchange entry has no crafting recipe and says so.
        assertTrue(Host.screenText().contains("Acquisition\nNo crafting recipe\n"), Host.screenText());
    }

    @Test
    void eclipseWalkingKeepsTheSunOffAVampire() {
        HostMods.load("vampirism");
        long time = Host.level().getDayTime();
        Host.level().setDayTime(1000);
        VampirePlayer vampire = VampirePlayer.get(player);
        vampire.setLevel(1);
        Host.tick(100);
        assertTrue(player.getHealth() < player.getMaxHealth(), "burnt without the art");
        vampire.getBloodStats().removeBlood(10, false);
        // The blood level must read 10 after 10 is removed, before the second run.
        assertEquals(10, vampire.getBloodStats().getBloodLevel());
        player.setHealth(player.getMaxHealth());
        player.setData(ModAttachments.CULTIVATION, saved.learnTechnique(TechniqueDefinition.ECLIPSE_WALKING_SCRIPTURE));
        Host.tick(100);
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(0, vampire.getTicksInSun());
        // Resetting the vampire level and the saved time keeps later tests out of vampire state.
        vampire.setLevel(0);
        Host.level().setDayTime(time);
    }

    @Test
    void kubeJsSettersChangeWhatTheModReadsUntilResetAll() {
        TechniqueDefinition art = TechniqueDefinition.STONEBREAKER_FIST;
        ItemStack manual = new ItemStack(ModItems.TECHNIQUE_MANUALS.get(art).get());
        player.setData(ModAttachments.CULTIVATION, CultivationData.initial().withPath(CultivationPath.ORTHODOX));
        Host.hold(InteractionHand.MAIN_HAND, manual.copy());
        Host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(Host.actionBar().startsWith("You must reach the Martial Warrior"), Host.actionBar());
        KubeJsCultivationApi.setCombatStats(art.id(), 999, 5, 20, 4, 0);
        KubeJsCultivationApi.setRequiredRealm(art.id(), 0);
        assertTrue(tooltip().contains("999 base damage"), tooltip());
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("You comprehended Stonebreaker Fist.", Host.chatLines().getLast());
        KubeJsCultivationApi.resetAll();
        Host.hold(InteractionHand.MAIN_HAND, manual.copy());
        assertTrue(tooltip().contains("250 base damage") && tooltip().contains("Requires: Martial Warrior"), tooltip());
    }

    /**
     * Hovers the main-hand stack and flattens its tooltip lines into one string for contains
     * checks.
     */
    private static String tooltip() {
        return HostTooltips.hover(InteractionHand.MAIN_HAND).tooltips().toString();
    }

    @Test
    void curiosRegisteredAndMekanismChemicalOnlyWithMekanism() throws Exception {
        assertTrue(ModItems.CULTIVATION_CURIOS.stream().allMatch(item -> CuriosApi.isCurio(item.get())));
        assertEquals(0, MekanismAPI.CHEMICAL_REGISTRY.size());
        String started = HostMods.runStart("mekanism");
        assertTrue(started.contains("mekanism:chemical: 1"), started);
    }

    @Test
    void aliPagesAndExplorersCompassReadTheModsEntries() {
        HostMods.load("ali");
        assertEquals(List.of("Celestial Lotus Leader", "Crimson Eclipse Leader"), HostMods.aliLootTitles(Host.level()));
        var spring = Host.server().registryAccess().registryOrThrow(Registries.STRUCTURE)
                .get(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "jadeflame_spring"));
        assertEquals(List.of(ModDimensions.SHATTERED_MERIDIAN.location()), StructureUtils.getGeneratingDimensionKeys(Host.level(), spring));
    }

    @Test
    void lostCitiesSphereGetsOneRememberedGuardianAndDragonsWake() throws ReflectiveOperationException {
        HostMods.load("lostcities", "block_factorys_bosses", "iceandfire");
        ServerLevel city = Host.level(HostMods.LOST_CITY);
        BlockPos center = new BlockPos(0, 80, 0);
        // Every x, z of the Lost City dimension maps to one sphere of radius 30 centred at y 80,
        // with stone placed under the centre.
        LostCities.INFO.put(HostMods.LOST_CITY, (x, z) -> new CitySphere(center, 30, true));
        city.setBlockAndUpdate(center.below(), Blocks.STONE.defaultBlockState());
        HostMoves.travel(HostMods.LOST_CITY, 5.5, 81, 5.5);
        Host.tick(20);
        AABB sphere = new AABB(center).inflate(80);
        List<Mob> guardians = city.getEntitiesOfClass(Mob.class, sphere, mob -> mob.getTags().contains("eternal_cultivation_lost_sphere_guardian"));
        // Within 20 ticks exactly one tagged guardian spawns, an infernal dragon. Its sphere
        // centre is stored in LostCitiesGuardianData.
        assertEquals(1, guardians.size());
        assertEquals("block_factorys_bosses:infernal_dragon", BuiltInRegistries.ENTITY_TYPE.getKey(guardians.getFirst().getType()).toString());
        assertTrue(LostCitiesGuardianData.get(city).contains(center));
        guardians.getFirst().discard();
        Host.tick(40);
        // After the guardian is discarded, 40 more ticks spawn none, because the sphere is already
        // remembered.
        assertTrue(city.getEntitiesOfClass(Mob.class, sphere, mob -> mob.getTags().contains("eternal_cultivation_lost_sphere_guardian")).isEmpty());

        // At night time 18000, a sleeping ice dragon in the city wakes within 2 ticks.
        city.setDayTime(18000);
        EntityDragonBase dragon = Host.spawn((net.minecraft.world.entity.EntityType<EntityDragonBase>) BuiltInRegistries.ENTITY_TYPE
                .get(ResourceLocation.fromNamespaceAndPath("iceandfire", "ice_dragon")), 20, 81, 20);
        dragon.setSleeping(true);
        Host.tick(2);
        assertFalse(dragon.isSleeping(), "wild Lost Cities dragons wake at night");
        dragon.discard();

        BlockPos yetiCenter = new BlockPos(100, 80, 1);
        // A second sphere 100 blocks east gets a Yeti as its guardian.
        LostCities.INFO.put(HostMods.LOST_CITY, (x, z) -> new CitySphere(yetiCenter, 30, true));
        HostMoves.travel(HostMods.LOST_CITY, 105.5, 81, 5.5);
        Host.tick(20);
        Yeti yeti = assertInstanceOf(Yeti.class, city.getEntitiesOfClass(Mob.class, new AABB(yetiCenter).inflate(80),
                mob -> mob.getTags().contains("eternal_cultivation_lost_sphere_guardian")).getFirst());
        assertEquals(2, yeti.getEntityData().get(Yeti.DATA_IS_ENRAGED));
        assertEquals(Yeti.State.IDLE, yeti.getState());
        for (String shown : List.of("barVisible", "playingMusic")) {
            // barVisible and playingMusic are private Yeti fields, so reflection reads them.
            var field = Yeti.class.getDeclaredField(shown);
            field.setAccessible(true);
            assertTrue(field.getBoolean(yeti), shown);
        }
        yeti.discard();
        // Clearing the sphere map keeps later tests from seeing these spheres.
        LostCities.INFO.clear();
    }

    @Test
    void iceAndFireDragonsSpawnBoostedInTheShatteredMeridian() {
        HostMods.load("iceandfire");
        ServerLevel meridian = Host.level(ModDimensions.SHATTERED_MERIDIAN);
        BlockPos far = new BlockPos(3000, 60, 3000);
        // A 243 by 243 stone floor at y 60 around x 3000, z 3000 gives dragons room to spawn. Flag
        // 2 sends each change to clients.
        for (int x = -121; x <= 121; x++) for (int z = -121; z <= 121; z++) meridian.setBlock(far.offset(x, 0, z), Blocks.STONE.defaultBlockState(), 2);
        HostMoves.travel(ModDimensions.SHATTERED_MERIDIAN, 3000.5, 61, 3000.5);
        // A fixed seed of 45 keeps the spawn rolls repeatable. The loop waits at most 10 rounds of
        // 100 ticks for a dragon in the 130-block box.
        meridian.random.setSeed(45);
        List<EntityDragonBase> dragons = List.of();
        for (int i = 0; i < 10 && dragons.isEmpty(); i++) {
            Host.tick(100);
            dragons = meridian.getEntitiesOfClass(EntityDragonBase.class, new AABB(far).inflate(130), d -> true);
        }
        EntityDragonBase dragon = dragons.getFirst();
        // A Meridian dragon is boosted to 1000 max health and at least 75 days of age, and carries
        // the dimension's tag.
        assertEquals(1000.0F, dragon.getMaxHealth());
        assertTrue(dragon.getAgeInDays() >= 75 && dragon.getTags().contains("eternal_cultivation_shattered_meridian_dragon"));
        dragons.forEach(Mob::discard);
    }
}
