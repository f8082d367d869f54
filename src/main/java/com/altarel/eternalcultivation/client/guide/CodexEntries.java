/*
 * Builds the Cultivator's Codex entry list on the client. Hand-written entries are read from a
 * JSON resource, two fixed pavilion and comprehension entries are appended, and further entries
 * are generated from the realm, Worldheart offering, source lotus, alchemy ingredient and
 * technique definitions. The whole list is then validated, and a duplicate id or a link to an
 * unknown id throws IllegalStateException, so create either returns every entry or none. The
 * public helpers stack, name and price turn item ids and green-stone amounts into display text.
 */
package com.altarel.eternalcultivation.client.guide;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.altarel.eternalcultivation.innerworld.WorldheartOfferings;
import com.altarel.eternalcultivation.item.AlchemyIngredientDefinition;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.source.SourceExchange;
import com.altarel.eternalcultivation.source.SourceLedger;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CodexEntries {
        /**
         * searchText lowercases with Locale.ROOT so matching does not depend on the default
         * locale; links are left out, while item ids take part in search; links hold entry ids
         * that create checks against the final list.
         */
        public record Entry(String id, String category, String title, String text, List<String> items, List<String> links) { public String searchText() { return (title + " " + category + " " + text + " " + String.join(" ", items)).toLowerCase(Locale.ROOT); } }
        /**
         * An id that parses but is not registered yields ItemStack.EMPTY, while a malformed id
         * string makes ResourceLocation.parse throw.
         */
        public static ItemStack stack(String id) { return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).map(ItemStack::new).orElse(ItemStack.EMPTY); }
        private static String id(Item item) { return BuiltInRegistries.ITEM.getKey(item).toString(); }
        /**
         * A missing key gives an empty list, while a present key must hold a JSON array of strings
         * or Gson throws, which create rewraps; the result is unmodifiable.
         */
        private static List<String> strings(JsonObject object, String key) { if (!object.has(key)) return List.of(); List<String> out = new ArrayList<>(); object.getAsJsonArray(key).forEach(value -> out.add(value.getAsString())); return List.copyOf(out); }
        public static List<Entry> create() {
                List<Entry> all = new ArrayList<>();
                // Reading goes through the client resource manager, so this needs a running client
                // with resources loaded; a missing file, malformed JSON or an absent id, category
                // or title field all surface as the IllegalStateException below.
                try (var reader = Minecraft.getInstance().getResourceManager().openAsReader(ResourceLocation.parse("eternal_cultivation:guide/en_us.json"))) {
                        for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                                JsonObject object = element.getAsJsonObject();
                                // Paragraphs are joined with blank lines, matching the "\n\n"
                                // separators used in the generated entries.
                                all.add(new Entry(object.get("id").getAsString(), object.get("category").getAsString(), object.get("title").getAsString(),
                                        String.join("\n\n", strings(object, "paragraphs")), strings(object, "items"), strings(object, "links")));
                        }
                } catch (Exception exception) { throw new IllegalStateException("Cannot read Cultivator's Codex", exception); }
                // Links such as "techniques", "breakthrough", "pillars", "trials", "seeds",
                // "lotuses", "treasury", "exchange", "alchemy" and "sects" are not generated
                // anywhere in this method, so the link check at the end only passes if the JSON
                // file supplies those ids.
                all.add(new Entry("pavilion", "Sects and combat", "The practice pavilion", "Open Cultivation > Techniques > Practice & styles. Enter your Inner World, approach your Worldheart, then choose Enter pavilion. The pavilion is a private annex with its own return button; no bridge or building materials are needed.\n\nChoose a learned art, close the screen to aim, then reopen Practice & styles and select Preview. The preview follows your view direction. It costs no Ki, deals no damage, changes no blocks and awards no kills, trial credit or comprehension. The largest area effects are scaled down for the practice space.\n\nUse Return to heart to leave. Combat, trials and guardian locks block pavilion travel. The annex never replaces occupied blocks.", List.of("eternal_cultivation:worldheart"), List.of("techniques", "comprehension")));
                all.add(new Entry("comprehension", "Sects and combat", "Comprehending an art", "Comprehension offers optional sidegrades, not another realm gate. Learn the art and complete the matching Memory Court: Jade for Seven Stars Sword Canon; Cinder for Mountain Cleaving Saber and Heavenly Demon God Saber; Tidal for Azure Dragon Spear Art. Existing court completions count.\n\nPractice & styles lets you choose Original, Focused or Expansive. Focused gives +15% base damage with 30% less hit width and impact radius. Expansive gives 20% less base damage with 30% greater width and radius. Ki cost, cooldown and range stay unchanged.\n\nChange styles out of combat, outside trials/guardian encounters and with that art off cooldown. Repeated practice casts do not unlock anything. Your choices persist through relogging and death.", List.of("eternal_cultivation:cultivators_codex"), List.of("techniques", "pavilion")));
                for (CultivationRealm realm : CultivationRealm.values()) {
                        int i = realm.index();
                        // The text hard-codes "of 10", so it assumes realm indices run up to 10.
                        String text = realm.description() + ".\n\nRealm order: " + i + " of 10 after Martial Apprentice. Each realm has nine stages. Complete Body, Spirit and Insight offerings for this realm to support its stages and next breakthrough.\n\n";
                        List<String> icons = new ArrayList<>(); icons.add("eternal_cultivation:worldseed_vessel_" + i);
                        // Realm 0 gets no pill, and pills are offset by one: entering realm 4 uses
                        // BREAKTHROUGH_PILLS index 3 and describes filling Stage 9 of realm 3.
                        if (i > 0) { icons.add(id(ModItems.BREAKTHROUGH_PILLS.get(i - 1).get())); text += "To ENTER this realm: fill Stage 9 of " + CultivationRealm.byIndex(i - 1).displayName() + ", complete that realm's three Worldheart pillars, then consume the matching breakthrough pill.\n\n"; }
                        // Only indices 4, 7 and 10 describe a trial; every other realm gets the
                        // generic meditation text.
                        text += switch (i) { case 4 -> "This breakthrough begins a lightning trial: survive six marked strikes. Step out of the orange circles."; case 7 -> "This breakthrough begins Meridian Tempering: survive 30 seconds of unavoidable periodic damage. Bring healing, regeneration and golden apples."; case 10 -> "This breakthrough requires defeating three inner demons amid lightning and jumpable shockwaves. Prepare active attacks, health and Ki."; default -> "Meditation and medicine fill cultivation. The Cultivation menu shows your current stage and exact requirements."; };
                        // This check must name the same three indices as the switch above, or the
                        // no-refund note would appear on the wrong realms.
                        if (i == 4 || i == 7 || i == 10) text += " The trial spends a pill when it starts; failure, death, cancellation or logout does not refund it.";
                        all.add(new Entry("realm_" + i, "Realm path", realm.displayName(), text, List.copyOf(icons), List.of("breakthrough", "pillars", "trials")));
                }
                // Tiers run 0 through 10, eleven in all, so STANDALONE_TIERS is read at each of
                // those indices.
                for (int tier = 0; tier < 11; tier++) {
                        var offering = WorldheartOfferings.STANDALONE_TIERS.get(tier);
                        // Costs scale with the tier; for tier 3 that is 4 Ki per second, Body 14
                        // metal, Spirit 12 essence, and Insight 7 metal, 5 essence and 3
                        // foundation items, where tier / 3 is integer division, giving 2 for tiers
                        // 0 to 2 and 5 for tier 10.
                        String text = "Standalone foundation for " + WorldheartOfferings.realmLabel(tier) + ".\n\nAttune one vessel at a time in your OFFHAND while meditating in " + offering.dimension() + ". Requires realm rank " + tier + " or higher, " + WorldheartOfferings.seconds(tier) + " seconds and " + (tier + 1) + " Ki per second. Hover the vessel for saved progress.\n\nEach of the three pillars consumes ONE attuned seed. You need three separately attuned vessels per realm foundation.\n\nBody: " + (8 + tier * 2) + " " + name(offering.metal()) + ".\nSpirit: " + (6 + tier * 2) + " " + name(offering.essence()) + ".\nInsight: " + (4 + tier) + " " + name(offering.metal()) + ", " + (2 + tier) + " " + name(offering.essence()) + ", " + (2 + tier / 3) + " " + name(offering.foundation()) + ".\n\nThese are the standalone costs. In a modpack, follow the live Worldheart screen instead.";
                        // Linking to "realm_" + tier means every tier from 0 to 10 needs a
                        // matching realm entry, or the final link check throws.
                        all.add(new Entry("seed_" + tier, "Worldheart", offering.name() + " foundation", text, List.of("eternal_cultivation:worldseed_vessel_" + tier, "eternal_cultivation:attuned_worldseed_" + tier, offering.metal(), offering.essence(), offering.foundation()), List.of("seeds", "pillars", "realm_" + tier)));
                }
                // Lotus tiers are one-based, so tier 1 reads RATES[0] and requires realm index 0.
                for (int tier = 1; tier <= 10; tier++) {
                        String item = "eternal_cultivation:source_lotus_" + tier;
                        // name(item) resolves the display name through the registry, so an
                        // unregistered lotus id shows the empty stack's name rather than failing.
                        all.add(new Entry("lotus_" + tier, "Source economy", name(item), "Tier " + tier + ". Requires " + CultivationRealm.byIndex(tier - 1).displayName() + ".\n\nProduction: " + SourceLedger.RATES[tier - 1] + " Green Source Stones per 24,000 running server ticks (20 minutes at 20 TPS).\n\nPlace on solid ground on your own Inner World island. Five lotuses TOTAL, not five of each tier. All automatically credit your personal treasury balance.\n\nSneak-right-click with an empty main hand to retrieve your lotus. Free an inventory slot first. Replace lower tiers as you progress.\n\nSleep and /time do not generate extra income. Closing a singleplayer world stops its clock. No cables or chunk loader are needed for registered lotuses.", List.of(item), List.of("lotuses", "treasury", "exchange")));
                }
                for (AlchemyIngredientDefinition herb : AlchemyIngredientDefinition.values()) {
                        String item = "eternal_cultivation:" + herb.id();
                        String text = herb.tierLabel() + ".\n\n" + String.join("\n", herb.summaryLines()) + "\n\nCultivation and current Ki are capped at your current limits. Consuming medicine does not bypass a Worldheart gate or breakthrough pill.\n\n";
                        // Which closing paragraph an herb gets depends only on
                        // grantsPermanentCultivationStats.
                        text += herb.grantsPermanentCultivationStats() ? "Permanent bonuses apply once per player for each item type. Every use still restores the listed Ki and grants cultivation, up to your current limits. Keep some for recipes if you need them." : "This medicine has no permanent stat bonus and can be consumed again for its listed temporary resource gains.";
                        // Only the first exchange offer whose item id equals this herb's id is
                        // used; herbs with no offer get no price paragraph.
                        var offer = SourceExchange.OFFERS.stream().filter(o -> o.item().equals(item)).findFirst();
                        if (offer.isPresent()) { var o = offer.get(); text += "\n\nStandalone Source Exchange: " + o.count() + " for " + price(o.cost()) + ". Unlock: " + CultivationRealm.byIndex(o.realm()).displayName() + ". The Recipes tab shows active crafting alternatives, if any."; }
                        all.add(new Entry(herb.id(), "Herbal compendium", herb.displayName(), text, List.of(item), List.of("alchemy", "exchange")));
                }
                for (TechniqueDefinition technique : TechniqueDefinition.values()) {
                        var supplier = ModItems.TECHNIQUE_MANUALS.get(technique);
                        String text = technique.grade() + " | " + technique.category() + "\n" + technique.requiredRealm().displayName() + " | " + (technique.isSectIndependent() ? "No sect required" : technique.path().displayName) + "\n\n" + technique.description() + "\n\n" + technique.effectSummary();
                        // cooldownTicks is divided by 20.0 to give seconds, so 50 ticks prints as
                        // 2.5.
                        if (technique.isActiveCombatTechnique()) { text += "\n\nBase Ki cost: " + technique.kiCost() + ". Base cooldown: " + (technique.cooldownTicks() / 20.0) + " seconds. Your bonuses may change these. Select the learned art in Techniques, then use its bound combat key."; }
                        // The conditions are tested in order: memory inheritance first, then
                        // wandering art, then sect independence, with the sect-manual text as the
                        // fallback; a wandering art needing realm index 0 costs one Yellow stone
                        // and any other costs two.
                        text += technique.isMemoryInheritance() ? "\n\nThis is a memory inheritance, not a craftable manual. Explore memory content to learn it." : technique.isWanderingArt() ? "\n\nBuy this book in the Source Exchange for " + (technique.requiredRealm().index() == 0 ? "1 Yellow Source Stone" : "2 Yellow Source Stones") + ". No sect is needed. Right-click once to learn it. " + (technique.isActiveCombatTechnique() ? "Select it in Techniques, then use the bound combat key. Each target takes at most one hit; the small spirits and leaves don't multiply the damage. You can keep using it after joining either sect." : "There is no equipped slot. Its bonus stays active after joining either sect. Its animated ornament appears only while cultivating.") : technique.isSectIndependent() ? "\n\nReach the required realm, then right-click the manual to learn it. No sect pledge is needed, and it remains usable with either path. Check the active recipes or Source Exchange for the manual." : "\n\nUse the manual to learn it after meeting its realm and oath requirements. Check the live recipe or your sect altar's manual catalogue. Sect merit and Source Stones are different currencies.";
                        if (technique == TechniqueDefinition.QUIET_BROOK_BREATHING || technique == TechniqueDefinition.WANDERING_LANTERN_MEDITATION) text += "\n\nOnce you learn a usable Orthodox or Demonic art, its path manifestation replaces this beginner visual. The passive bonus stays.";
                        // A technique with no manual supplier gets no item icon.
                        all.add(new Entry("technique_" + technique.id(), "Technique archive", technique.displayName(), text, supplier == null ? List.of() : List.of(id(supplier.get())), List.of("techniques", "sects")));
                }
                // Validation runs only after every entry exists; herb entries use the raw herb id,
                // so a herb id equal to another entry's id throws here.
                Set<String> seen = new HashSet<>();
                for (Entry entry : all) if (!seen.add(entry.id())) throw new IllegalStateException("Duplicate codex entry: " + entry.id());
                // Every link must name an id collected in the pass above; any unknown link aborts
                // the whole build.
                for (Entry entry : all) for (String link : entry.links()) if (!seen.contains(link)) throw new IllegalStateException("Broken codex link: " + link);
                // The returned list is unmodifiable.
                return List.copyOf(all);
        }
        /**
         * This goes through stack, so an unknown id yields the empty stack's hover name.
         */
        public static String name(String id) { return stack(id).getHoverName().getString(); }
        // Splits a green-stone amount into colours, each worth nine of the next lower one.
        public static String price(int greenUnits) {
                // For 100 green units: 100 / 729 is 0, 100 / 81 is 1 with 19 left, 19 / 9 is 2
                // with 1 left, so the result reads "1 Yellow + 2 Blue + 1 Green Source Stones";
                // zero-amount colours are skipped, so an input of 0 adds no colour part at all.
                int[] scale = {729, 81, 9, 1}; String[] color = {"Red", "Yellow", "Blue", "Green"};
                List<String> parts = new ArrayList<>(); for (int i = 0; i < 4; i++) { int amount = greenUnits / scale[i]; greenUnits %= scale[i]; if (amount > 0) parts.add(amount + " " + color[i]); }
                return String.join(" + ", parts) + " Source Stones";
        }
        private CodexEntries() {}
}
