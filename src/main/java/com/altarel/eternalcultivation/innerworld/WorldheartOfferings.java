/*
 * Turns a count of paid offerings into milestones, tiers, pillar focuses and item costs for the
 * Worldheart. Milestones run from 1 to LAST, and each block of nine forms one tier from 0 to 10.
 * Within a block, steps 1–3, 4–6 and 7–9 belong to focus 0, 1 and 2 (Body, Spirit, Insight). costs
 * reads its items through tierData, which switches to STANDALONE_TIERS when standalone progression
 * is on, while previousPillarCosts and legacyCosts always read TIERS.
 */
package com.altarel.eternalcultivation.innerworld;

import com.altarel.eternalcultivation.progression.StandaloneProgression;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class WorldheartOfferings {
    /**
     * Holds registry id strings for the three cost roles (metal, essence, foundation) plus a
     * dimension id; the position in a list is the tier number.
     */
    public record Tier(String name, String metal, String essence, String foundation, String dimension) {}
    /**
     * stack() parses and looks up the id on each call and returns a single item, so the count
     * stays in the Cost and is not applied to the stack.
     */
    public record Cost(String item, int count) { public ItemStack stack() { return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item))); } }

    /**
     * Eleven entries, indexed 0 to 10 to match the range of tier().
     */
    public static final List<Tier> TIERS = List.of(
        new Tier("Earthroot", "eidolon_repraised:arcane_gold_ingot", "ars_nouveau:earth_essence", "powah:crystal_niotic", "minecraft:overworld"),
        new Tier("Frostvein", "divinerpg:realmite_ingot", "divinerpg:rupee_ingot", "kubejs:venom_charged_spirit_jade", "divinerpg:iceika"),
        new Tier("Spatial", "ae2:fluix_crystal", "actuallyadditions:empowered_diamatine_crystal", "kubejs:spatial_dantian_core", "lostcities:lostcity"),
        new Tier("Forgeheart", "kubejs:tempered_spirit_steel_plate", "kubejs:meridian_binding_resin", "kubejs:forgeheart_core", "divinerpg:eden"),
        new Tier("Astral", "kubejs:astral_meridian_ingot", "kubejs:twilight_spirit_ingot", "kubejs:heaven_earth_meridian_seal", "divinerpg:wildwood"),
        new Tier("Balanced", "kubejs:charged_end_steel_ingot", "kubejs:purified_spirit", "kubejs:yin_yang_breakthrough_catalyst", "minecraft:the_end"),
        new Tier("Heavenwoven", "kubejs:skythern_starsteel_ingot", "kubejs:heavenwoven_meridian_thread", "kubejs:ninefold_dantian_frame", "divinerpg:skythern"),
        new Tier("Soulbound", "kubejs:skythern_starsteel_ingot", "kubejs:mortum_soul_filament", "kubejs:awakened_synthetic_dantian_core", "divinerpg:mortum"),
        new Tier("Ancestral", "kubejs:ancestral_memory_imprint", "kubejs:awakened_dragon_marrow", "kubejs:sovereign_blood_sigil", "eternal_cultivation:shattered_meridian"),
        new Tier("Heavenforged", "kubejs:heavenforged_law_alloy_ingot", "kubejs:tenfold_law_fragment", "kubejs:celestial_tribulation_sigil", "minecraft:overworld"),
        new Tier("Immortal", "eternal_cultivation:immortal_jade", "kubejs:immortal_meridian_bone", "kubejs:primordial_godspark", "eternal_cultivation:immortal_lands"));
    /**
     * The final milestone; tier 10 covers only 91 to 98. Once paid reaches it, next and milestone
     * return LAST + 1 (99) to mean nothing remains.
     */
    public static final int LAST = 98;
    public static final List<Tier> STANDALONE_TIERS = List.of(
        new Tier("Earthroot", "minecraft:copper_ingot", "eternal_cultivation:jadeleaf_herb", "minecraft:amethyst_shard", "minecraft:overworld"),
        new Tier("Frostvein", "minecraft:iron_ingot", "eternal_cultivation:frost_lotus_petal", "minecraft:lapis_lazuli", "minecraft:overworld"),
        new Tier("Spatial", "minecraft:gold_ingot", "eternal_cultivation:crimson_yang_ginseng", "eternal_cultivation:jade_dew_elixir", "minecraft:overworld"),
        new Tier("Forgeheart", "minecraft:quartz", "eternal_cultivation:stone_marrow_root", "eternal_cultivation:meridian_tempering_elixir", "minecraft:the_nether"),
        new Tier("Astral", "minecraft:diamond", "eternal_cultivation:moondew_flower", "minecraft:ender_eye", "minecraft:the_nether"),
        new Tier("Balanced", "minecraft:obsidian", "eternal_cultivation:phoenixvine_bloom", "eternal_cultivation:astral_circulation_elixir", "minecraft:the_end"),
        new Tier("Heavenwoven", "minecraft:netherite_scrap", "eternal_cultivation:thunderheart_ginseng", "eternal_cultivation:soul_harmonizing_elixir", "minecraft:the_end"),
        new Tier("Soulbound", "eternal_cultivation:glacial_dragonheart_ingot", "eternal_cultivation:void_orchid", "eternal_cultivation:scarlet_meridian_elixir", "eternal_cultivation:shattered_meridian"),
        new Tier("Ancestral", "eternal_cultivation:immortal_flesh", "eternal_cultivation:thousand_year_spirit_root", "eternal_cultivation:ancestral_dragon_catalyst", "eternal_cultivation:shattered_meridian"),
        new Tier("Heavenforged", "minecraft:netherite_ingot", "eternal_cultivation:heavenly_meridian_lotus", "eternal_cultivation:sea_of_qi_elixir", "eternal_cultivation:shattered_meridian"),
        new Tier("Immortal", "minecraft:nether_star", "eternal_cultivation:nine_suns_ginseng_king", "eternal_cultivation:sea_of_qi_elixir", "minecraft:overworld"));
    /**
     * Indexes 0 to 10 are valid; tier() clamps into that range.
     */
    public static Tier tierData(int tier) { return (StandaloneProgression.enabled() ? STANDALONE_TIERS : TIERS).get(tier); }
    private WorldheartOfferings() {}
    /**
     * For example, seedId(3, true) gives "eternal_cultivation:attuned_worldseed_3".
     */
    public static String seedId(int tier, boolean attuned) { return "eternal_cultivation:" + (attuned ? "attuned_worldseed_" : "worldseed_vessel_") + tier; }
    public static String realmLabel(int tier) { return CultivationRealm.byIndex(tier).displayName(); }
    /**
     * Tier 0 needs 30 seconds and tier 10 needs 180.
     */
    public static int seconds(int tier) { return 30 + tier * 15; }
    /**
     * Milestones 1–9 give 0 and 10–18 give 1, and 98 gives 97 / 9 = 10. Integer division of a
     * negative number truncates toward zero, and the clamp keeps the result within 0..10.
     */
    public static int tier(int milestone) { return Math.min(10, Math.max(0, (milestone - 1) / 9)); }
    /**
     * True for 9, 18 … 90; 98 is not a multiple of nine.
     */
    public static boolean foundation(int milestone) { return milestone > 0 && milestone % 9 == 0; }
    /**
     * Next multiple of three strictly above paid: 0 → 3, 5 → 6, 96 → 98 (capped), 98 → 99.
     */
    public static int next(int paid) { return paid >= LAST ? LAST + 1 : Math.min(LAST, (paid / 3 + 1) * 3); }
    /**
     * paid 97 gives 32, and paid 98 gives 98 / 3 + 1 = 33.
     */
    public static int level(int paid) { return paid >= LAST ? LAST / 3 + 1 : Math.max(0, paid / 3); }
    /**
     * Start of the current nine-block plus 3, 6 or 9 for focus 0, 1 or 2. For example, paid 20
     * with focus 1 gives 18 + 6 = 24, and paid 95 with focus 2 gives 99, which is capped to 98.
     */
    public static int milestone(int paid, int focus) { return paid >= LAST ? LAST + 1 : Math.min(LAST, paid / 9 * 9 + (focus + 1) * 3); }
    /**
     * Each focus takes a block of four numbers, so for rows 0–3 focus 2, row 1 gives
     * "PillarOffer9".
     */
    public static String depositKey(int focus, int row) { return "PillarOffer" + (focus * 4 + row); }
    /**
     * Position within the nine-block: milestone 12 → 0, 15 → 1, 98 → (97 % 9) / 3 = 2.
     */
    public static int focus(int milestone) { return Math.min(2, ((milestone - 1) % 9) / 3); }
    public static String pillar(int milestone) { return List.of("Body", "Spirit", "Insight").get(focus(milestone)); }
    /**
     * Accepts multiples of three from 3 to 96, plus 98 itself, which is not a multiple of three.
     */
    public static boolean valid(int milestone) { return milestone > 0 && milestone <= LAST && (milestone % 3 == 0 || milestone == LAST); }
    /**
     * Milestone 18 is tier 1 and focus 2, so it costs 5 metal, 3 essence, 2 foundation and 1
     * attuned seed; an invalid milestone gives an empty list.
     */
    public static List<Cost> costs(int milestone) {
        if (!valid(milestone)) return List.of();
        int tier = tier(milestone);
        Tier data = tierData(tier);
        return switch (focus(milestone)) {
            case 0 -> List.of(new Cost(data.metal, 8 + tier * 2), new Cost(seedId(tier, true), 1));
            case 1 -> List.of(new Cost(data.essence, 6 + tier * 2), new Cost(seedId(tier, true), 1));
            default -> List.of(new Cost(data.metal, 4 + tier), new Cost(data.essence, 2 + tier), new Cost(data.foundation, 2 + tier / 3), new Cost(seedId(tier, true), 1));
        };
    }

    /**
     * Same three shapes as costs but with larger counts and 2, 3 or 4 attuned seeds. For example,
     * milestone 3 (tier 0, Body) costs 128 metal and 2 seeds.
     */
    public static List<Cost> previousPillarCosts(int milestone) {
        if (!valid(milestone)) return List.of();
        int tier = tier(milestone);
        // Reads TIERS directly, whatever the standalone setting.
        Tier data = TIERS.get(tier);
        return switch (focus(milestone)) {
            case 0 -> List.of(new Cost(data.metal, 128 + tier * 24), new Cost(seedId(tier, true), 2));
            case 1 -> List.of(new Cost(data.essence, 64 + tier * 8), new Cost(seedId(tier, true), 3));
            default -> List.of(new Cost(data.metal, 64 + tier * 16), new Cost(data.essence, 24 + tier * 4),
                new Cost(data.foundation, 2 + tier / 3), new Cost(seedId(tier, true), 4));
        };
    }

    /**
     * Unlike costs, this prices every milestone from 1 to LAST, not only multiples of three.
     */
    public static List<Cost> legacyCosts(int milestone) {
        if (milestone < 1 || milestone > LAST) return List.of();
        int tier = tier(milestone);
        // Step 1–9 within the block; milestone 5 has step 5 and costs 28 metal, 12 essence and 1
        // seed.
        int step = ((milestone - 1) % 9) + 1;
        Tier data = TIERS.get(tier);
        // Ninth milestones take a fixed bundle instead; milestone 9 costs 64 metal, 24 essence, 1
        // foundation and 3 attuned seeds.
        if (foundation(milestone)) return List.of(new Cost(data.metal, 64 + tier * 16), new Cost(data.essence, 24 + tier * 4), new Cost(data.foundation, 1 + tier / 3), new Cost(seedId(tier, true), 3));
        return List.of(new Cost(data.metal, 8 + step * 4 + tier * 2), new Cost(data.essence, 2 + step * 2), new Cost(seedId(tier, true), 1));
    }
}
