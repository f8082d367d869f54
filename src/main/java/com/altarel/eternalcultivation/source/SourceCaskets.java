/*
 * Defines source caskets, consumable items that each pay out exactly one weighted bundle. Each
 * Tier holds rewards whose weights sum to 10,000 tickets, and a random ticket picks one bundle by
 * cumulative subtraction. init registers one CasketItem per tier. When standalone progression is
 * enabled, effective swaps each tier for its same-id standalone variant, both for tooltips and at
 * opening. use works on the server only: it checks the player's chapter, the cooldown, a free
 * main-inventory slot and that every reward resolves before it consumes the casket and places the
 * rolled bundle.
 */
package com.altarel.eternalcultivation.source;

import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.progression.StandaloneProgression;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class SourceCaskets {
    /**
     * Size of the ticket space: weights are hundredths of a percent, so a weight of 250 is 2.5%.
     */
    public static final int TOTAL_WEIGHT = 10_000;

    /** One complete bundle: the weight in hundredths of a percent is its opening probability. */
    public record Reward(String item, int count, int weight) {
        /**
         * Looks the id up in the item registry; an id parsed but not registered yields
         * ItemStack.EMPTY instead of failing.
         */
        public ItemStack stack() {
            Optional<Item> found = BuiltInRegistries.ITEM.getOptional(
                    ResourceLocation.parse(item));
            return found.isEmpty() ? ItemStack.EMPTY : new ItemStack(found.get(), count);
        }

        public Component description() {
            // Turns the weight into a percent string: 250 gives "2.5", while 5000 gives "50.0" and
            // the replace trims it to "50".
            String chance = String.format(Locale.ROOT, "%.1f", weight / 100.0)
                    .replace(".0", "");
            return Component.literal(chance + "%: " + count + " × ")
                    .append(stack().getHoverName());
        }
    }

    /** One cumulative ticket roll; no pity, bonus, rerolling or conversion. */
    public record Tier(String id, int chapter, int cost, List<Reward> rewards) {
        /**
         * Copies the list immutably and rejects the tier, with its id as the message, unless the
         * weights sum to exactly TOTAL_WEIGHT, every weight is positive and every count is 1 to
         * 64.
         */
        public Tier {
            rewards = List.copyOf(rewards);
            if (rewards.stream().mapToInt(Reward::weight).sum() != TOTAL_WEIGHT
                    || rewards.stream().anyMatch(r -> r.weight <= 0
                    || r.count < 1 || r.count > 64)) {
                throw new IllegalArgumentException(id);
            }
        }

        /**
         * Walks the rewards subtracting weights until the ticket goes negative. For example,
         * ticket 7600 becomes 2600, then 100, then -1400 at the third reward. Ticket 9999 reaches
         * -1 only at the last reward.
         */
        public Reward at(int ticket) {
            if (ticket < 0 || ticket >= TOTAL_WEIGHT) {
                throw new IllegalArgumentException("Invalid casket ticket");
            }

            for (Reward reward : rewards) {
                ticket -= reward.weight;
                if (ticket < 0) {
                    return reward;
                }
            }

            // Not reachable for an in-range ticket, because the constructor guarantees the weights
            // cover all 10,000 tickets.
            throw new IllegalStateException(id);
        }
    }

    /**
     * Short helper that keeps the reward tables compact.
     */
    private static Reward r(String id, int count, int weight) {
        return new Reward(id, count, weight);
    }

    // Bundle odds per tier: 50/25/15/5/2.5/1.5/1 percent.

    public static final List<Tier> TIERS = List.of(
            new Tier("verdant_disciple", 2, 324, List.of(
                    r("forbidden_arcanus:arcane_crystal", 16, 5_000),
                    r("eidolon_repraised:arcane_gold_ingot", 8, 2_500),
                    r("kubejs:meridian_binding_resin", 4, 1_500),
                    r("kubejs:venom_charged_spirit_jade", 2, 500),
                    r("eternal_cultivation:jadeleaf_herb", 4, 250),
                    r("eternal_cultivation:spirit_ginseng_root", 4, 150),
                    r("eternal_cultivation:jade_dew_elixir", 1, 100))),
            new Tier("azure_adept", 4, 1_458, List.of(
                    r("kubejs:tempered_spirit_steel_plate", 8, 5_000),
                    r("kubejs:charged_end_steel_ingot", 8, 2_500),
                    r("kubejs:eternal_ember", 4, 1_500),
                    r("kubejs:forgeheart_core", 2, 500),
                    r("eternal_cultivation:frost_lotus_petal", 6, 250),
                    r("eternal_cultivation:crimson_yang_ginseng", 6, 150),
                    r("eternal_cultivation:meridian_tempering_elixir", 1, 100))),
            new Tier("violet_master", 6, 5_832, List.of(
                    r("kubejs:astral_meridian_ingot", 16, 5_000),
                    r("kubejs:balanced_yin_yang_essence", 4, 2_500),
                    r("kubejs:charged_end_steel_ingot", 32, 1_500),
                    r("kubejs:aging_catalyst_purple", 1, 500),
                    r("eternal_cultivation:phoenixvine_bloom", 2, 250),
                    r("eternal_cultivation:thunderheart_ginseng", 2, 150),
                    r("eternal_cultivation:astral_circulation_elixir", 1, 100))),
            new Tier("golden_sovereign", 8, 18_225, List.of(
                    r("data_energistics:data_crystal", 32, 5_000),
                    r("data_energistics:data_processor", 16, 2_500),
                    r("kubejs:balanced_yin_yang_essence", 16, 1_500),
                    r("kubejs:aging_catalyst_red", 1, 500),
                    r("eternal_cultivation:void_orchid", 3, 250),
                    r("eternal_cultivation:thousand_year_spirit_root", 2, 150),
                    r("eternal_cultivation:soul_harmonizing_elixir", 1, 100))),
            new Tier("crimson_immortal", 10, 72_900, List.of(
                    r("draconicevolution:awakened_draconium_ingot", 32, 5_000),
                    r("kubejs:chaos_meridian_alloy_ingot", 16, 2_500),
                    r("kubejs:heavenforged_law_alloy_ingot", 8, 1_500),
                    r("kubejs:heavenforged_law_alloy_ingot", 32, 500),
                    r("eternal_cultivation:heavenly_meridian_lotus", 4, 250),
                    r("eternal_cultivation:nine_suns_ginseng_king", 3, 150),
                    r("eternal_cultivation:sea_of_qi_elixir", 2, 100))));

    /**
     * Filled by init in TIERS order. use reads it to put every casket on the same cooldown, so
     * init must run before any casket is opened.
     */
    public static final List<Supplier<Item>> ITEMS = new ArrayList<>();

    // Standalone tiers swap the first four bundles for native items and use their own prices.
    private static Tier nativeTier(int index, String aotId, String haId, String rpId, String stoneId) {
        // Builds the standalone version of TIERS[index] by keeping its last three bundles (weights
        // 250, 150 and 100) and putting four new ones in front. Weights
        // 5000+2500+1500+500+250+150+100 still total 10,000, so the Tier check passes. The price
        // comes from the inline array, so index 2 costs 1458; index must be 0 to 4.
        Tier old = TIERS.get(index);
        ArrayList<Reward> rewards = new ArrayList<>();
        String[] ids = {aotId, haId, rpId, stoneId};
        int[] counts = {8, 4, 2, 1};
        int[] weights = {5_000, 2_500, 1_500, 500};
        for (int i = 0; i < 4; i++) {
            rewards.add(r(ids[i], counts[i], weights[i]));
        }
        rewards.addAll(old.rewards.subList(4, 7));
        return new Tier(old.id, old.chapter, new int[]{36, 324, 1458, 5832, 23328}[index], rewards);
    }

    /**
     * Each entry keeps the id of the matching TIERS entry, which is the key effective uses to find
     * it.
     */
    public static final List<Tier> STANDALONE_TIERS = List.of(
            nativeTier(0, "minecraft:amethyst_shard", "minecraft:lapis_lazuli",
                    "eternal_cultivation:ironbone_root", "eternal_cultivation:frost_lotus_petal"),
            nativeTier(1, "minecraft:quartz", "minecraft:blaze_powder",
                    "eternal_cultivation:stone_marrow_root", "eternal_cultivation:meridian_tempering_elixir"),
            nativeTier(2, "minecraft:prismarine_crystals", "minecraft:ender_pearl",
                    "eternal_cultivation:black_tortoise_root", "eternal_cultivation:astral_circulation_elixir"),
            nativeTier(3, "minecraft:chorus_fruit", "minecraft:ghast_tear",
                    "eternal_cultivation:dragonblood_fungus", "eternal_cultivation:scarlet_meridian_elixir"),
            nativeTier(4, "minecraft:diamond", "minecraft:netherite_scrap",
                    "eternal_cultivation:thousand_year_spirit_root", "eternal_cultivation:sea_of_qi_elixir"));

    /**
     * Matches by id and falls back to the given tier when no standalone entry has that id.
     */
    public static Tier effective(Tier tier) {
        return !StandaloneProgression.enabled() ? tier
                : STANDALONE_TIERS.stream()
                .filter(t -> t.id.equals(tier.id)).findFirst().orElse(tier);
    }

    /**
     * Registers items named source_casket_<id>. The supplier captures the base tier, and effective
     * is applied later, at use or tooltip time.
     */
    public static void init() {
        for (Tier tier : TIERS) {
            ITEMS.add(ModItems.ITEMS.register("source_casket_" + tier.id,
                    () -> new CasketItem(tier)));
        }
    }

    /**
     * Builds the tooltip from the effective tier, so the price and odds shown match what opening
     * will roll. The chapter is 1-based, so chapter 4 maps to realm index 3.
     */
    public static List<Component> information(Tier tier) {
        tier = effective(tier);
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.literal(CultivationRealm.byIndex(tier.chapter - 1)
                .displayName() + " • Source Exchange: ")
                .append(SourceStoneText.format(tier.cost, false)));
        lines.add(Component.literal("Right-click: consume one casket for ONE random bundle."));
        lines.add(Component.literal("Requires this cultivation realm and one empty inventory slot."));
        lines.add(Component.literal("Each opening is independent; no guaranteed rare after repeated rolls."));
        for (Reward reward : tier.rewards) {
            lines.add(reward.description());
        }
        lines.add(Component.literal("Cultivation ingredients can be saved for future alchemy."));
        lines.add(Component.literal("No Source Stones, exclusive seeds/bees or breakthrough pills in the pool."));
        return lines;
    }

    public static final class CasketItem extends Item {
        public final Tier tier;

        public CasketItem(Tier tier) {
            // Caskets stack to 16. Chapters 8 and 10 are EPIC rarity, and the lower chapters are
            // RARE.
            super(new Properties().stacksTo(16)
                    .rarity(tier.chapter >= 8 ? Rarity.EPIC : Rarity.RARE));
            this.tier = tier;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context,
                                    List<Component> lines, TooltipFlag flag) {
            // Copies each line before styling it gray, so the components returned by information
            // stay unstyled.
            for (Component line : information(tier)) {
                lines.add(line.copy().withStyle(ChatFormatting.GRAY));
            }
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player,
                                                      InteractionHand hand) {
            // Resolved on every use, so changing the standalone setting affects caskets players
            // already hold.
            Tier tier = effective(this.tier);
            ItemStack held = player.getItemInHand(hand);
            // The client only reports success; all inventory changes happen on the server.
            if (level.isClientSide) {
                return InteractionResultHolder.success(held);
            }
            // Fails without side effects unless the player is a server player, the economy accepts
            // them and the hand really holds this casket.
            if (!(player instanceof ServerPlayer server)
                    || !SourceEconomy.player(server) || !held.is(this) || held.isEmpty()) {
                return InteractionResultHolder.fail(held);
            }
            // The cooldown is set on every casket type at once, so opening any casket blocks all
            // of them for 20 ticks.
            if (server.getCooldowns().isOnCooldown(this)) {
                return InteractionResultHolder.fail(held);
            }
            // The player's chapter must reach the tier's chapter; otherwise they get a notice
            // naming the required realm.
            if (SourceEconomy.chapter(server) < tier.chapter) {
                SourceEconomy.notice(server, "Reach "
                        + CultivationRealm.byIndex(tier.chapter - 1).displayName()
                        + " before opening this casket.");
                return InteractionResultHolder.fail(held);
            }

            // Searches only indices 0 to 35, the hotbar and main grid, for the first empty slot.
            // Armor and offhand slots never receive the reward.
            int empty = -1;
            for (int i = 0; i < 36; i++) {
                if (server.getInventory().getItem(i).isEmpty()) {
                    empty = i;
                    break;
                }
            }
            if (empty < 0) {
                SourceEconomy.notice(server, "Free one inventory slot before opening a casket.");
                return InteractionResultHolder.fail(held);
            }

            // Validate the full finite pool before consuming this one ticket.
            for (Reward reward : tier.rewards) {
                // Checks every possible bundle, not just the one about to be rolled, so a missing
                // or over-stacked reward refuses the opening and keeps the casket.
                ItemStack stack = reward.stack();
                if (stack.isEmpty() || stack.getCount() > stack.getMaxStackSize()) {
                    SourceEconomy.notice(server, "This casket's reward data is unavailable. Your casket was not consumed.");
                    return InteractionResultHolder.fail(held);
                }
            }

            // nextInt(10000) yields 0 to 9999, which is exactly the range at accepts.
            ItemStack gift = tier.at(server.getRandom().nextInt(TOTAL_WEIGHT)).stack();
            // The casket is taken only after all checks pass. The reward goes into a slot that was
            // empty, so it never merges with or replaces another stack.
            held.shrink(1);
            server.getInventory().setItem(empty, gift);
            // ITEMS holds suppliers, so item.get() resolves each registered casket at this point.
            for (Supplier<Item> item : ITEMS) {
                server.getCooldowns().addCooldown(item.get(), 20);
            }
            // Marks the inventory changed and pushes the open menu's changes to the client so the
            // new stack shows up right away.
            server.getInventory().setChanged();
            server.containerMenu.broadcastChanges();
            level.playSound(null, server.blockPosition(), SoundEvents.CHEST_OPEN,
                    SoundSource.PLAYERS, 0.5F, 1.2F);
            SourceEconomy.notice(server, "Casket: " + gift.getCount() + " × "
                    + gift.getHoverName().getString());
            // consume reports the action as done on the server without playing the client swing
            // again.
            return InteractionResultHolder.consume(held);
        }
    }

    /**
     * Holds only static data and helpers, so it is never instantiated.
     */
    private SourceCaskets() {}
}
