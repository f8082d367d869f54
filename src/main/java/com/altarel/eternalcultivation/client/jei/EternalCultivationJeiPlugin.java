/*
 * Registers this mod's JEI content and connects the in-game offering lookup to JEI's recipe
 * screen. JEI calls getPluginUid for identification, then registerCategories,
 * registerRecipeCatalysts and registerRecipes, and the runtime hooks run once the recipe screen
 * exists or goes away. registerRecipes fills the categories registered here with offers, Worldseed
 * tiers and guardian hunts, and attaches text info pages to many items. Several pages depend on
 * SourceExchange.enabled() or StandaloneProgression.enabled(), so one item can get different or
 * extra pages depending on configuration. manualInfo builds the page set for each technique
 * manual.
 */
package com.altarel.eternalcultivation.client.jei;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.client.innerworld.OfferingRecipeLookup;
import com.altarel.eternalcultivation.immortal.ImmortalContent;
import com.altarel.eternalcultivation.innerworld.InnerWorldContent;
import com.altarel.eternalcultivation.item.AlchemyIngredientDefinition;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.progression.AscensionContent;
import com.altarel.eternalcultivation.sect.SectService;
import com.altarel.eternalcultivation.source.SourceCaskets;
import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.source.SourceExchange;
import com.altarel.eternalcultivation.source.SourceStoneText;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class EternalCultivationJeiPlugin implements IModPlugin {
    /**
     * Identifier that getPluginUid returns to JEI; it must not match any other plugin's uid.
     */
    private static final net.minecraft.resources.ResourceLocation ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "eternal_cultivation", "shattered_meridian_ore_info");

    @Override
    public net.minecraft.resources.ResourceLocation getPluginUid() {
        return ID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // The lambda captures this runtime, so every later lookup call opens JEI's recipe screen
        // with the stack as an OUTPUT focus, which lists the recipes that produce that stack.
        OfferingRecipeLookup.register(stack -> runtime.getRecipesGui().show(
                runtime.getJeiHelpers().getFocusFactory().createFocus(
                        RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack)));
    }

    @Override
    public void onRuntimeUnavailable() {
        // Replaces the callback registered above with null when JEI's runtime goes away, so the
        // lookup no longer holds the old runtime.
        OfferingRecipeLookup.register(null);
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Each category builds its drawables from JEI's GuiHelper, which is only available through
        // this registration.
        registration.addRecipeCategories(new SourceExchangeJeiCategory(
                registration.getJeiHelpers().getGuiHelper()));
        registration.addRecipeCategories(new WorldseedJeiCategory(
                registration.getJeiHelpers().getGuiHelper()));
        // Two hunt categories that differ only in the boolean flag; registerRecipes gives
        // GuardianHuntJeiCategory.DROPS and REWARDS the same hunt list.
        registration.addRecipeCategories(
                new GuardianHuntJeiCategory(registration.getJeiHelpers().getGuiHelper(), false),
                new GuardianHuntJeiCategory(registration.getJeiHelpers().getGuiHelper(), true));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The Source Exchange category is registered whatever the setting, but it only gets a
        // catalyst here and recipes below when the exchange is enabled.
        if (SourceExchange.enabled()) {
            registration.addRecipeCatalyst(new ItemStack(SourceContent.EXCHANGE_ITEM.get()),
                    SourceExchangeJeiCategory.TYPE);
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (SourceExchange.enabled()) {
            // Each entry in SourceExchange.OFFERS becomes one recipe page, drawn by
            // SourceExchangeJeiCategory.
            registration.addRecipes(SourceExchangeJeiCategory.TYPE, SourceExchange.OFFERS);
            registration.addIngredientInfo(SourceContent.EXCHANGE_ITEM.get(),
                    Component.literal("Craft this block, place it outside the Inner World and right-click to browse its offers. Deposit Source Stones here or in your treasury. Purchases use your own personal balance and require the displayed cultivation realm. Shop items are optional conveniences; all Worldheart requirements have non-shop acquisition routes."));
            // This Worldheart text is only added when the exchange is enabled; the other variant
            // below is added when it is disabled. The specialization page further down is added in
            // both cases, so the item always has at least two info pages.
            registration.addIngredientInfo(InnerWorldContent.HEART_ITEM.get(),
                    Component.literal("Standalone Worldheart: open Cultivation > Inner World. Your personal heart and blue 7 x 7 platform are created automatically, not crafted. Choose Body, Spirit and Insight in any order. All three pillars need one attuned Worldseed each. Start with 8 Copper Ingots for Body, 6 Jadeleaf Herbs for Spirit, and 4 Copper Ingots + 2 Jadeleaf Herbs + 2 Amethyst Shards for Insight. The heart shows later costs. Craft vessels in a normal crafting table, then meditate with one in your offhand in the dimension shown by JEI. Complete all three pillars before your next realm's breakthrough. The sanctuary is protected; up to five owned Source Lotuses may be placed and retrieved. Craft a Source Treasury outside to collect their stones. No quest or other mod is required."));
        }
        // Indexes SourceCaskets.ITEMS with the same tier index as TIERS, so the two lists have to
        // stay in the same order and ITEMS must be at least as long as TIERS.
        for (int tier = 0; tier < SourceCaskets.TIERS.size(); tier++) {
            var tierDefinition = SourceCaskets.TIERS.get(tier);
            // information() gives the casket's own pages. effective() gives the tier whose
            // rewards, chapter and cost are used for the reverse pages on the reward items.
            var casketInfo = SourceCaskets.information(tierDefinition);
            registration.addIngredientInfo(SourceCaskets.ITEMS.get(tier).get(),
                    casketInfo.toArray(Component[]::new));
            var effectiveTier = SourceCaskets.effective(tierDefinition);
            for (var reward : effectiveTier.rewards()) {
                // Only rewards whose item id is in this mod's namespace get a page pointing back
                // to the casket. Vanilla or other items in a bundle are skipped.
                if (reward.item().startsWith("eternal_cultivation:")) {
                    // First line names the reward bundle. Second line names the casket and the
                    // realm of its chapter, then the price. Chapter is 1-based and byIndex is
                    // 0-based, so chapter 3 maps to byIndex(2).
                    registration.addIngredientInfo(reward.stack().getItem(),
                            Component.literal("Source Exchange loot: ").append(reward.description()),
                            Component.literal("From ").append(SourceCaskets.ITEMS.get(tier).get()
                                    .getName(new ItemStack(SourceCaskets.ITEMS.get(tier).get()))).append(" ("
                                    + com.altarel.eternalcultivation.realm.CultivationRealm
                                    .byIndex(effectiveTier.chapter() - 1).displayName() + "). One random reward bundle per opening. Buy with ")
                                    .append(SourceStoneText.format(effectiveTier.cost(), false)));
                }
            }
        }
        // Worldseed recipes are just the integers 0 to 10, one per tier; WorldseedJeiCategory
        // turns each index into its vessel and seed.
        registration.addRecipes(WorldseedJeiCategory.TYPE, java.util.stream.IntStream.range(0, 11).boxed().toList());
        // Uses the same fixed count of 11 as the recipe list above, so VESSELS and SEEDS must each
        // hold at least 11 entries or get() throws.
        for (int tier = 0; tier < 11; tier++) {
            registration.addIngredientInfo(InnerWorldContent.VESSELS.get(tier).get(),
                    Component.literal("Craft the Worldseed Vessel first. Put it in your offhand and meditate in the dimension shown on the Worldseed Attunement tab. You must have reached its listed realm and have enough Ki. It turns into an attuned Worldseed when the timer finishes."));
            registration.addIngredientInfo(InnerWorldContent.SEEDS.get(tier).get(),
                    Component.literal("This is an attuned Worldseed, not a crafting-table output. Use the Worldseed Attunement tab to find its vessel and meditation requirements. The vessel has the crafting recipe. Each Worldheart pillar consumes one attuned seed."));
        }
        registration.addIngredientInfo(ImmortalContent.SEAL.get(),
                net.minecraft.network.chat.Component.literal("Craft an Immortal Ascension Seal, then use it at Martial God to enter the Immortal Realm. It is reusable. Use it again to return. The crafting recipe does not bypass the realm requirement."));
        // Fallback Worldheart text for when the exchange is disabled; it is the counterpart to the
        // exchange-enabled page added near the top.
        if (!com.altarel.eternalcultivation.source.SourceExchange.enabled()) {
            registration.addIngredientInfo(InnerWorldContent.HEART_ITEM.get(),
                    Component.literal("Open Cultivation > Inner World to reach your blue 7 x 7 platform and centered Worldheart. Choose Body, Spirit and Insight in ANY order. The first completed pillar supports stages 2-4, the second supports 5-7; ALL THREE are required for 8-9 and the next realm Foundation. EVERY pillar needs exactly ONE attuned Worldseed. The first Body offering is 8 Arcane Gold and one Earthroot Worldseed. Full cultivation bars, breakthrough pills and trials still apply. Each pillar saves its own deposits, so you can switch freely without losing items. Craft Worldseed Vessels and attune them through offhand meditation; JEI shows where and how. This is a protected sanctuary: blocks cannot be placed or broken, even in Creative. BOTH paths gain a waterfall and lake from Worldheart level 5 when clear: mossy blue Orthodox banks or dark crimson Demonic banks. Learning the Creative Cultivation Book makes the inner region Orthodox and outer ring Demonic. Flying Ki increases with progress; Minimal particles disables the extra trails. Modified blocks are preserved. Return using the same menu. See the dedicated Worldheart and Your Inner World quest page."));
        }
        // Added unconditionally, so it appears alongside whichever Worldheart page was chosen
        // above.
        registration.addIngredientInfo(InnerWorldContent.HEART_ITEM.get(),
                Component.literal("Worldheart specializations: finish all three first-foundation pillars, then use Focus & World near your heart. Choose ONE active focus. Each complete foundation gives Body +2 armor/+1 toughness, Spirit +250 maximum Ki/+10 Ki per second, or Insight -3% martial-technique Ki cost (maximum 33%). At level 33 Spirit focus alone gives +110 Ki/sec, in addition to general Worldheart regeneration. All pillars also grant passive bonuses that strengthen as your Worldheart matures. Cultivation menu totals include your Worldheart bonuses. Free focus changes require 10 seconds out of combat and have a 60-second cooldown. All three sacrifices remain required. Scenery unfolds at Worldheart levels 3, 9, 15, 21 and 27, changing with your sect without overwriting modified builds. Final transformation requires Worldheart level 33, Martial God Stage 9 and your personal Immortal Realm reward: absorb the Orthodox Immortal Elixir for Heaven Within, or master the Demonic Creative Cultivation Book after defeating both sect leaders for Sovereign of the Abyss. This adds a celestial crown, sky seal and six satellite islands, not another stacking combat bonus."));

        // The two sovereign trophies, the elixir and the book below reference each other; keep
        // their texts consistent when changing requirements.
        registration.addIngredientInfo(ImmortalContent.CELESTIAL_SIGIL.get(),
                net.minecraft.network.chat.Component.literal("Guaranteed trophy from personally defeating a Celestial Lotus Immortal Sect Leader. Leaders live in the audience halls of the three divine sect compounds in the Immortal Realm. Orthodox players cannot harm them. Killed residents do not respawn."));
        registration.addIngredientInfo(ImmortalContent.ECLIPSE_HEART.get(),
                net.minecraft.network.chat.Component.literal("Guaranteed trophy from personally defeating a Crimson Eclipse Immortal Sect Leader. Leaders live in the audience halls of the three demonic sect compounds in the Immortal Realm. Used for the Immortal Elixir or Creative Cultivation Book. Killed residents do not respawn."));
        registration.addIngredientInfo(ImmortalContent.ELIXIR.get(),
                net.minecraft.network.chat.Component.literal("Orthodox Immortal Realm reward. Personally reach Martial God, defeat 12 demonic immortals, and meditate for a total of 5 minutes in the Immortal Realm. Craft using four Legendary Sea of Qi Elixirs, four Immortal Jade and an Eclipse Sovereign Heart. Hold use for 1.6 seconds to drink: finishing consumes one elixir and returns an empty glass bottle. Cancelling early grants nothing. Permanent Immortal Body bonuses appear in the cultivation menu. A friend's progress does not unlock your reward."));
        // Sea of Qi Elixir alchemy page only when standalone progression is off.
        if (!com.altarel.eternalcultivation.progression.StandaloneProgression.enabled()) {
            registration.addIngredientInfo(
                    ModItems.ALCHEMY_INGREDIENTS.get(AlchemyIngredientDefinition.SEA_OF_QI_ELIXIR).get(),
                    net.minecraft.network.chat.Component.literal("Immortal Realm alchemy. Craft one Sea of Qi Elixir from one Immortal Jade, one Immortal Meridian Bone, one Heart of the Sea, one Dragon Breath and one Glass Bottle. Shapeless crafting table recipe; not a chest-only drop. Refine four Immortal Jade using four Heavenforged Law Alloy Ingots, two Immortal Meridian Bones, two Tenfold Law Fragments and one Primordial Godspark; see the shaped recipe in JEI. These ingredients come from Chapter 10 production. Save four elixirs for the Orthodox Immortal Elixir, or two for the Demonic Creative Cultivation Book. No lower-tier elixir is required."));
        }
        registration.addIngredientInfo(ModItems.CREATIVE_CULTIVATION_BOOK.get(),
                net.minecraft.network.chat.Component.literal("Demonic Immortal Realm reward. Craft with the two sovereign trophies and the other ingredients shown in JEI. To use it in survival you must personally reach Martial God, pledge Demonic allegiance and defeat both a Celestial Lotus and a Crimson Eclipse Immortal Sect Leader in the Immortal Realm. Learns every cultivation method and martial art, unlocking both paths; it does NOT enable creative game mode. Existing realm, Ki and cooldown requirements remain."));
        // Every technique except memory-inheritance ones gets a manual info page from manualInfo.
        // TECHNIQUE_MANUALS needs an entry for each of these techniques.
        for (var technique : com.altarel.eternalcultivation.technique.TechniqueDefinition.values()) {
            if (!technique.isMemoryInheritance()) {
                registration.addIngredientInfo(ModItems.TECHNIQUE_MANUALS.get(technique).get(), manualInfo(technique));
            }
        }
        // Built once and shared by both hunt categories, so the drops and rewards tabs list the
        // same hunts in the same order.
        List<GuardianHuntJeiRecipe> hunts = GuardianHuntJeiRecipe.all();
        registration.addRecipes(GuardianHuntJeiCategory.DROPS, hunts);
        registration.addRecipes(GuardianHuntJeiCategory.REWARDS, hunts);
        // From here on the texts are translation keys resolved from the language files, unlike the
        // literal English strings above.
        registration.addIngredientInfo(AscensionContent.ASCENSION_DAIS.get(),
                Component.translatable("jei.eternal_cultivation.ascension_dais"));
        registration.addIngredientInfo(AscensionContent.ASCENDANT_INSIGNIA.get(),
                Component.translatable("jei.eternal_cultivation.ascendant_insignia"));
        // Keys memory_0 to memory_3 follow the lantern's list index, so MEMORY_LANTERNS needs at
        // least four entries and each needs its own language entry.
        for (int i = 0; i < 4; i++) {
            registration.addIngredientInfo(AscensionContent.MEMORY_LANTERNS.get(i).get(),
                    Component.translatable("jei.eternal_cultivation.memory_" + i));
        }
        registration.addIngredientInfo(ModItems.DRAGON_CAPTURE_VESSEL.get(),
                Component.translatable("jei.eternal_cultivation.dragon_vessel"));
        // Each of the three blocks gets the shared ore_dimension page followed by its own page.
        registration.addIngredientInfo(ModBlocks.ANCESTRAL_REMAINS_ORE.get(),
                Component.translatable("jei.eternal_cultivation.ore_dimension"),
                Component.translatable("jei.eternal_cultivation.ancestral_remains_ore"));
        registration.addIngredientInfo(ModBlocks.PETRIFIED_LIVING_BLOOD.get(),
                Component.translatable("jei.eternal_cultivation.ore_dimension"),
                Component.translatable("jei.eternal_cultivation.petrified_living_blood"));
        registration.addIngredientInfo(ModBlocks.DRAGON_VEIN_STONE.get(),
                Component.translatable("jei.eternal_cultivation.ore_dimension"),
                Component.translatable("jei.eternal_cultivation.dragon_vein_stone"));
    }

    /**
     * Picks one page set per technique by checking, in order, wandering attack, wandering art and
     * sect-independent, then treating the rest as sect manuals. The first match wins, so a
     * technique flagged as more than one only gets the earlier branch. Package-private so other
     * classes in this package can reuse it.
     */
    static Component[] manualInfo(
            com.altarel.eternalcultivation.technique.TechniqueDefinition technique) {
        if (technique.isWanderingAttack()) {
            // Price depends only on the required realm: realm index 0 costs 1 Blue Source Stone
            // and any higher index costs 2.
            return new Component[] {
                    Component.literal("Buy this book in the Source Exchange. No sect or merit required."),
                    Component.literal("Price: " + (technique.requiredRealm().index() == 0
                            ? "1 Blue Source Stone" : "2 Blue Source Stones") + "."),
                    Component.literal("Requires " + technique.requiredRealm().displayName()
                            + ". Right-click to learn, then select it in Cultivation Menu > Techniques."),
                    Component.literal(technique.effectSummary()),
                    Component.literal("Use your bound " + technique.category().displayName()
                            + " key. The fireflies and leaves are visual effects, not extra damage hits. Usable with either path.")
            };
        }
        if (technique.isWanderingArt()) {
            // The chapter shown is the realm index plus one, so a realm index of 2 reads as
            // Chapter 3.
            return new Component[] {
                    Component.literal("Buy this book in the Source Exchange. No sect or merit required."),
                    Component.literal("Price: " + (technique.requiredRealm().index() == 0
                            ? "1 Blue Source Stone" : "2 Blue Source Stones") + "."),
                    Component.literal("Available in Chapter " + (technique.requiredRealm().index() + 1)
                            + " / " + technique.requiredRealm().displayName() + "."),
                    Component.literal("Right-click once to learn it. Its bonuses are passive; no equipped slot is needed."),
                    Component.literal("The animated manifestation appears only while cultivating. Its bonuses remain usable after joining either sect."),
                    Component.literal(technique
                            != com.altarel.eternalcultivation.technique.TechniqueDefinition.QUIET_BROOK_BREATHING
                            && technique
                            != com.altarel.eternalcultivation.technique.TechniqueDefinition.WANDERING_LANTERN_MEDITATION
                            ? "Your learned passive bonus does not need an equipped slot."
                            : "Learning a usable Orthodox or Demonic art replaces this beginner visual. Its passive bonus is unchanged.")
            };
        }
        // Sect-independent manuals point players to recipes or the exchange, not to a sect price
        // or missions.
        if (technique.isSectIndependent()) {
            return new Component[] {
                    Component.literal(
                            "No sect pledge required. Usable before choosing a path and with either path."),
                    Component.literal("Requires " + technique.requiredRealm().displayName()
                            + ". Right-click the manual to learn it."),
                    Component.literal(technique.effectSummary()),
                    Component.literal(
                            "Check the active recipes or Source Exchange for this manual. Its Orthodox sect catalogue offer remains available to eligible members.")
            };
        }
        // Any path other than ORTHODOX, including null, gives "demonic", which selects the key
        // manual.sect_orthodox or manual.sect_demonic.
        String sect = technique.path()
                == com.altarel.eternalcultivation.sect.CultivationPath.ORTHODOX
                ? "orthodox" : "demonic";
        // A count of 0 selects the no_missions key. Any other count is passed as the argument of
        // the missions key, so 3 fills the key's placeholder with 3.
        int missions = SectService.requiredMissions(technique);
        return new Component[] {
                Component.translatable("jei.eternal_cultivation.manual.purchase"),
                Component.translatable("jei.eternal_cultivation.manual.sect_" + sect),
                Component.translatable("jei.eternal_cultivation.manual.cost",
                        SectService.manualCost(technique)),
                missions == 0
                        ? Component.translatable("jei.eternal_cultivation.manual.no_missions")
                        : Component.translatable("jei.eternal_cultivation.manual.missions",
                                missions),
                Component.translatable("jei.eternal_cultivation.manual.realm",
                        technique.requiredRealm().displayName()),
                Component.translatable("jei.eternal_cultivation.manual.instructions")
        };
    }
}
