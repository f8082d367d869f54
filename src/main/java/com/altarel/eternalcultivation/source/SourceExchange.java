/*
 * Sells a fixed list of item offers for Source Stones held in the server-wide ledger. It works
 * only while standalone progression is enabled. `open` either shows a notice or opens a
 * `SourceExchangeMenu` at the block position, and that menu's buttons call `purchase` with an
 * offer index. `purchase` runs its refusals in order: eligibility and index, the player's realm,
 * then whether the item resolves and fits the inventory. Only after all of these does it debit the
 * ledger and add the item, so a refused purchase never spends stones.
 */
package com.altarel.eternalcultivation.source;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.progression.StandaloneProgression;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

/** Standalone item shop priced in pooled Source Stones. Only active while standalone progression is enabled. */
public final class SourceExchange {
    /**
     * The compact constructor requires count 1..64, cost 1..`SourceLedger.LIMIT` and realm 0..10,
     * and throws with the item id otherwise. A bad entry in `OFFERS` therefore fails as soon as
     * the class initializes.
     */
    public record Offer(String item, int count, int cost, int realm) {
        public Offer {
            if (count < 1 || count > 64 || cost < 1 || cost > SourceLedger.LIMIT || realm < 0 || realm > 10) {
                throw new IllegalArgumentException(item);
            }
        }

        /**
         * Resolves the id in the item registry on every call. An unknown id gives
         * `ItemStack.EMPTY`, which `purchase` refuses before any debit.
         */
        public ItemStack stack() {
            return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(item))
                    .map(i -> new ItemStack(i, count)).orElse(ItemStack.EMPTY);
        }
    }

    /**
     * Adds the mod namespace, so entries in `OFFERS` give only the path.
     */
    private static Offer offer(String id, int count, int cost, int realm) {
        return new Offer("eternal_cultivation:" + id, count, cost, realm);
    }

    /**
     * List order is part of the menu protocol, because button action n buys index n-1; reordering
     * changes what each button buys. Realm is the minimum realm index needed, and cost is per
     * purchase of count items. For example, `jadeleaf_herb` gives 2 items for 1 stone at realm 0.
     */
    public static final List<Offer> OFFERS = List.of(
            offer("source_casket_verdant_disciple", 1, 36, 1),
            offer("source_casket_azure_adept", 1, 324, 3),
            offer("source_casket_violet_master", 1, 1_458, 5),
            offer("source_casket_golden_sovereign", 1, 5_832, 7),
            offer("source_casket_crimson_immortal", 1, 23_328, 9),
            offer("jadeleaf_herb", 2, 1, 0),
            offer("spirit_ginseng_root", 2, 2, 0),
            offer("ironbone_root", 2, 3, 0),
            offer("frost_lotus_petal", 2, 9, 1),
            offer("crimson_yang_ginseng", 2, 9, 1),
            offer("cloudstep_reed", 2, 18, 2),
            offer("stone_marrow_root", 2, 18, 2),
            offer("moondew_flower", 2, 27, 2),
            offer("jade_dew_elixir", 1, 36, 2),
            offer("emberfruit", 2, 54, 3),
            offer("spiritcap_mushroom", 2, 54, 3),
            offer("meridian_tempering_elixir", 1, 81, 3),
            offer("thunderheart_ginseng", 1, 162, 4),
            offer("black_tortoise_root", 1, 162, 4),
            offer("phoenixvine_bloom", 1, 243, 5),
            offer("void_orchid", 1, 243, 5),
            offer("astral_circulation_elixir", 1, 324, 5),
            offer("astral_plum", 1, 486, 6),
            offer("dragonblood_fungus", 1, 486, 6),
            offer("soul_harmonizing_elixir", 1, 729, 6),
            offer("scarlet_meridian_elixir", 1, 1_458, 7),
            offer("thousand_year_spirit_root", 1, 1_458, 8),
            offer("heavenly_meridian_lotus", 1, 2_187, 8),
            offer("sea_of_qi_elixir", 1, 2_916, 9),
            offer("nine_suns_ginseng_king", 1, 5_832, 10),
            offer("quiet_brook_breathing_manual", 1, 81, 0),
            offer("wandering_lantern_meditation_manual", 1, 81, 0),
            offer("cloudstep_primer_manual", 1, 162, 1),
            offer("mountain_root_body_manual", 1, 162, 1),
            offer("firefly_fist_manual", 1, 81, 0),
            offer("reedwind_palm_manual", 1, 162, 1));

    public static boolean enabled() { return StandaloneProgression.enabled(); }

    public static void open(ServerPlayer p, BlockPos pos) {
        if (!enabled()) {
            SourceEconomy.notice(p, "Use your modpack's Source Exchange shop.");
            return;
        }
        // The menu gets the block position so its `stillValid` can keep checking the block the
        // player opened it from.
        p.openMenu(new SimpleMenuProvider((id, inv, who) -> new SourceExchangeMenu(id, inv, pos),
                Component.literal("Source Exchange")), pos);
    }

    public static boolean purchase(ServerPlayer p, int index) {
        // Also refuses when `SourceEconomy.player` rejects the player, and for an index outside
        // `OFFERS`. None of these cases sends a notice.
        if (!enabled() || !SourceEconomy.player(p) || index < 0 || index >= OFFERS.size()) return false;
        Offer offer = OFFERS.get(index);
        // A player whose realm index is below the offer's realm is refused, and the notice names
        // the required realm.
        if (p.getData(ModAttachments.CULTIVATION).realmIndex() < offer.realm) {
            SourceEconomy.notice(p, "This offer requires " + CultivationRealm.byIndex(offer.realm).displayName() + ".");
            return false;
        }
        ItemStack gift = offer.stack();
        // The space check happens before the debit. A count above the item's max stack size is
        // refused too, for example 2 of an unstackable item.
        if (gift.isEmpty() || gift.getCount() > gift.getMaxStackSize() || !SourceEconomy.fits(p, gift)) {
            SourceEconomy.notice(p, "Make inventory space first. No stones were spent.");
            return false;
        }
        SourceLedger ledger = SourceLedger.get(p.server);
        SourceLedger.Account account = SourceEconomy.account(p);
        // `debit` fails without changing the balance when the cost exceeds it.
        if (!ledger.debit(account, offer.cost)) {
            SourceEconomy.notice(p, "Not enough Source Stones. Deposit inventory stones first.");
            return false;
        }
        // `fits` was checked above, so the stones are taken only for an item the inventory can
        // take.
        p.getInventory().add(gift);
        p.getInventory().setChanged();
        p.containerMenu.broadcastChanges();
        // The name comes from a fresh `offer.stack()`, because `Inventory.add` can shrink `gift`
        // to zero while storing it.
        SourceEconomy.notice(p, "Purchased " + offer.count + " × " + offer.stack().getHoverName().getString() + ".");
        return true;
    }

    private SourceExchange() {}
}
