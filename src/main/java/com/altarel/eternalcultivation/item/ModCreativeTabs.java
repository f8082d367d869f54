/*
 * Registers one creative tab in the eternal_cultivation namespace through a deferred register and
 * fills it from the mod's other content collections. The display lambda runs when the tab's
 * contents are built, not at class load, so each supplier .get() inside it resolves an object that
 * registration has already created. Entries appear in exactly the order they reach output.accept,
 * starting with the codex and the special book and ending with technique manuals. The tab title
 * comes from a translation key and a breakthrough pill is the icon. Like any DeferredRegister,
 * CREATIVE_MODE_TABS only takes effect once registered on the mod event bus.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.immortal.ImmortalContent;
import com.altarel.eternalcultivation.innerworld.InnerWorldContent;
import com.altarel.eternalcultivation.progression.AscensionContent;
import com.altarel.eternalcultivation.progression.GuardianDiscoveries;
import com.altarel.eternalcultivation.progression.SectActivities;
import com.altarel.eternalcultivation.source.SourceCaskets;
import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers a dedicated creative tab for the mod's content.
 */
public final class ModCreativeTabs {
    /* Deferred register for custom creative tabs. */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "eternal_cultivation");

    /* Creative-mode mod tab. */
    public static final Supplier<CreativeModeTab> ETERNAL_CULTIVATION_TAB =
            CREATIVE_MODE_TABS.register("eternal_cultivation", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.eternal_cultivation"))
                    .icon(() -> new ItemStack(ModItems.MARTIAL_GOD_BREAKTHROUGH_PILL.get()))
                    .displayItems((parameters, output) -> {
                        // Reordering these calls reorders the tab; the two books lead it.
                        output.accept(ModItems.CULTIVATORS_CODEX.get());
                        output.accept(ModItems.CREATIVE_CULTIVATION_BOOK.get());
                        // Each collection is walked in its own iteration order, which fixes the
                        // order of entries within that group.
                        SourceContent.STONES.forEach(item -> output.accept(item.get()));
                        SourceContent.PLANT_ITEMS.forEach(item -> output.accept(item.get()));
                        SourceCaskets.ITEMS.forEach(item -> output.accept(item.get()));
                        output.accept(SourceContent.TREASURY_ITEM.get());
                        output.accept(SourceContent.EXCHANGE_ITEM.get());
                        ImmortalContent.ITEMS.forEach(item -> output.accept(item.get()));
                        output.accept(InnerWorldContent.HEART_ITEM.get());
                        InnerWorldContent.VESSELS.forEach(item -> output.accept(item.get()));
                        InnerWorldContent.SEEDS.forEach(item -> output.accept(item.get()));
                        // Each object may be accepted only once per tab, because the vanilla
                        // display builder throws on a duplicate stack, so anything listed in two
                        // of these collections would break building the tab.
                        ImmortalContent.BLOCKS.forEach(item -> output.accept(item.get()));
                        output.accept(AscensionContent.ASCENDANT_INSIGNIA.get());
                        output.accept(AscensionContent.ASCENSION_DAIS.get());
                        output.accept(AscensionContent.ASCENDANT_MONUMENT.get());
                        AscensionContent.MEMORY_LANTERNS.forEach(block -> output.accept(block.get()));
                        AscensionContent.MEMORY_STELES.forEach(block -> output.accept(block.get()));
                        SectActivities.DESKS.forEach(block -> output.accept(block.get()));
                        SectActivities.COURTS.forEach(block -> output.accept(block.get()));
                        GuardianDiscoveries.CORES.forEach(block -> output.accept(block.get()));
                        GuardianDiscoveries.NODES.forEach(block -> output.accept(block.get()));
                        GuardianDiscoveries.DECOR.forEach(block -> output.accept(block.get()));
                        // The single qilin spawn egg sits just before the guardian items and their
                        // eggs.
                        output.accept(ModItems.JADEFLAME_QILIN_SPAWN_EGG.get());
                        GuardianItems.ITEMS.forEach(item -> output.accept(item.get()));
                        GuardianItems.EGGS.forEach(item -> output.accept(item.get()));
                        ModItems.BREAKTHROUGH_PILLS.forEach(item -> output.accept(item.get()));
                        ModItems.CULTIVATION_CURIOS.forEach(item -> output.accept(item.get()));
                        ModItems.SHATTERED_MERIDIAN_ITEMS.forEach(item -> output.accept(item.get()));
                        ModBlocks.CREATIVE_BLOCKS.forEach(block -> output.accept(block.get()));
                        // Ingredients follow enum declaration order and are each looked up in
                        // ALCHEMY_INGREDIENTS by constant, so every constant needs an entry in
                        // that map for the tab to build.
                        for (AlchemyIngredientDefinition ingredient : AlchemyIngredientDefinition.values()) {
                            output.accept(ModItems.ALCHEMY_INGREDIENTS.get(ingredient).get());
                        }
                        /* Memory-inheritance techniques have no manual in the tab. */
                        for (TechniqueDefinition technique : TechniqueDefinition.values()) {
                            // Manuals likewise follow TechniqueDefinition order and come from
                            // TECHNIQUE_MANUALS keyed by constant, so each non-memory technique
                            // needs a registered manual.
                            if (!technique.isMemoryInheritance()) output.accept(ModItems.TECHNIQUE_MANUALS.get(technique).get());
                        }
                    })
                    .build());

    /**
     * Holds only static registry fields, so it is never instantiated.
     */
    private ModCreativeTabs() {
    }
}
