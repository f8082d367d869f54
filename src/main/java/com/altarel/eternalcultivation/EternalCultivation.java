/*
 * Serves as the mod's entry point: NeoForge constructs it with the mod event bus and container,
 * and the constructor wires each content group into the game. Registry holders are attached to the
 * mod bus, and several content classes run init() before their registries are attached. Listeners
 * for spawn placements, entity attributes, network payloads and common setup go on the mod bus,
 * while gameplay handler classes are subscribed to the game-wide NeoForge bus. Common setup then
 * registers the cultivation curio items with Curios on the main thread.
 */
package com.altarel.eternalcultivation;

import com.mojang.logging.LogUtils;
import com.altarel.cultivationlibrary.CultivationLibrary;
import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationDefenseTechniques;
import com.altarel.eternalcultivation.effect.CultivationHudSettings;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.effect.FormationFields;
import com.altarel.eternalcultivation.effect.KiVisualSettings;
import com.altarel.eternalcultivation.effect.SurvivalTechniqueEffects;
import com.altarel.eternalcultivation.effect.TechniqueSounds;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.event.CultivationEvents;
import com.altarel.eternalcultivation.event.LostCitiesSphereGuardians;
import com.altarel.eternalcultivation.event.ShatteredMeridianDragons;
import com.altarel.eternalcultivation.fluid.ModFluids;
import com.altarel.eternalcultivation.immortal.ImmortalContent;
import com.altarel.eternalcultivation.immortal.ImmortalEntity;
import com.altarel.eternalcultivation.immortal.ImmortalIslandPlacement;
import com.altarel.eternalcultivation.immortal.ImmortalIslands;
import com.altarel.eternalcultivation.immortal.ImmortalPaths;
import com.altarel.eternalcultivation.immortal.ImmortalSafety;
import com.altarel.eternalcultivation.immortal.ImmortalStructure;
import com.altarel.eternalcultivation.innerworld.InnerWorldContent;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.integration.mekanism.JadeEssenceChemical;
import com.altarel.eternalcultivation.integration.vampirism.VampirismCultivationCompatibility;
import com.altarel.eternalcultivation.item.DragonCaptureVesselItem;
import com.altarel.eternalcultivation.item.GuardianItems;
import com.altarel.eternalcultivation.item.ModCreativeTabs;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.network.ModNetworking;
import com.altarel.eternalcultivation.progression.AscensionContent;
import com.altarel.eternalcultivation.progression.GuardianDiscoveries;
import com.altarel.eternalcultivation.progression.SectActivities;
import com.altarel.eternalcultivation.progression.StandaloneProgression;
import com.altarel.eternalcultivation.sect.GuardianSanctumBlockEntity;
import com.altarel.eternalcultivation.sect.JadeSpringBlockEntity;
import com.altarel.eternalcultivation.sect.SectAltarRecipe;
import com.altarel.eternalcultivation.sect.SectService;
import com.altarel.eternalcultivation.sect.SectStructures;
import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.source.SourceEconomy;
import com.altarel.eternalcultivation.world.GuardianRealmLandmarks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

@Mod(EternalCultivation.MOD_ID)
public final class EternalCultivation {
    public static final String MOD_ID = "eternal_cultivation";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once during mod construction and only attaches registries and listeners;
     * DeferredRegister contents are created later, when the mod bus fires its register events.
     */
    public EternalCultivation(IEventBus modBus, ModContainer container) {
        CultivationLibrary.register(modBus);
        StandaloneProgression.register(modBus, container);
        KiVisualSettings.register(container);
        CultivationHudSettings.register(container);
        // Guarded by ModList so the Mekanism chemical is registered only when Mekanism is loaded;
        // otherwise JadeEssenceChemical is never touched from here.
        if (ModList.get().isLoaded("mekanism")) JadeEssenceChemical.register(modBus);
        GuardianRealmLandmarks.FEATURES.register(modBus);

        ModFluids.FLUID_TYPES.register(modBus);
        TechniqueSounds.SOUNDS.register(modBus);
        ModFluids.FLUIDS.register(modBus);
        // These init() calls run before SourceContent.ENTITIES, MENUS and the later registries are
        // attached; keep that order if an init call adds entries to one of those registers.
        AscensionContent.init();
        SectActivities.init();
        GuardianDiscoveries.init();
        ImmortalContent.init();
        InnerWorldContent.init();
        SourceContent.init();
        SourceContent.ENTITIES.register(modBus);
        SourceContent.MENUS.register(modBus);
        ImmortalStructure.TYPES.register(modBus);
        ImmortalStructure.PIECES.register(modBus);
        ImmortalIslands.TYPES.register(modBus);
        ImmortalIslandPlacement.TYPES.register(modBus);
        // Spawn placements and entity attributes arrive as mod-bus events, so their handlers are
        // added here rather than on the NeoForge bus.
        modBus.addListener(ImmortalEntity::spawnPlacements);

        ModBlocks.BLOCKS.register(modBus);
        GuardianItems.init();
        GuardianSanctumBlockEntity.TYPES.register(modBus);
        JadeSpringBlockEntity.TYPES.register(modBus);
        ModEntities.TYPES.register(modBus);
        modBus.addListener(ModEntities::attributes);
        ModItems.ITEMS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        SectStructures.TYPES.register(modBus);
        SectStructures.PIECES.register(modBus);
        SectAltarRecipe.SERIALIZERS.register(modBus);
        modBus.addListener(ModNetworking::registerPayloads);
        modBus.addListener(this::commonSetup);

        // Passing a Class registers its static @SubscribeEvent methods on the game event bus,
        // which carries in-game events rather than mod-loading events.
        NeoForge.EVENT_BUS.register(CultivationEvents.class);
        NeoForge.EVENT_BUS.register(InnerWorldService.class);
        NeoForge.EVENT_BUS.register(SourceEconomy.class);
        NeoForge.EVENT_BUS.register(ImmortalSafety.class);
        NeoForge.EVENT_BUS.register(ImmortalPaths.class);
        NeoForge.EVENT_BUS.register(SectService.class);
        NeoForge.EVENT_BUS.register(CultivationStatEffects.class);
        NeoForge.EVENT_BUS.register(CultivationDefenseTechniques.class);
        NeoForge.EVENT_BUS.register(FormationFields.class);
        NeoForge.EVENT_BUS.register(SurvivalTechniqueEffects.class);
        NeoForge.EVENT_BUS.register(ShatteredMeridianDragons.class);
        NeoForge.EVENT_BUS.register(DragonCaptureVesselItem.class);
        NeoForge.EVENT_BUS.register(VampirismCultivationCompatibility.class);
        NeoForge.EVENT_BUS.register(LostCitiesSphereGuardians.class);
        LOGGER.info("Eternal Cultivation initialized");
    }

    /**
     * enqueueWork runs this on the main thread after the parallel setup phase; each entry of
     * CULTIVATION_CURIOS must implement ICurioItem, or the cast throws and setup fails.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> ModItems.CULTIVATION_CURIOS.forEach(item ->
                CuriosApi.registerCurio(item.get(), (ICurioItem) item.get())));
    }
}
