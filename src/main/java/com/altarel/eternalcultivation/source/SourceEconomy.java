/*
 * Applies the server-side rules of the Source economy on top of SourceLedger's per-player
 * accounts. Accounts are settled to the current overworld game time before use, so lotus output is
 * counted before balances are read. deposit and withdraw convert stones to and from a
 * green-equivalent balance. interact plants or inspects lotuses, retrieve removes them, and
 * accelerate adds extra production time. tick settles every account once a minute and drops ledger
 * entries whose lotus block has vanished from a loaded chunk. Block changes made here run inside
 * write(), so writing() can tell them apart from other changes.
 */
package com.altarel.eternalcultivation.source;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class SourceEconomy {
    // Set while this class itself places or removes lotus blocks.
    private static final ThreadLocal<Boolean> WRITING = ThreadLocal.withInitial(() -> false);

    /**
     * Returns true only while a write() call is running on the same thread.
     */
    public static boolean writing() {
        return WRITING.get();
    }

    /**
     * Restores the previous flag, so nested calls stay marked until the outermost one finishes. On
     * the outermost call, remove() falls back to the initial false value.
     */
    private static void write(Runnable action) {
        boolean old = WRITING.get();
        WRITING.set(true);
        try {
            action.run();
        } finally {
            if (old) WRITING.set(true);
            else WRITING.remove();
        }
    }

    /**
     * Realm index plus one, clamped to 1 to 10. For example, index 0 gives chapter 1, which allows
     * only tier 1 lotuses, and index 15 still gives 10.
     */
    public static int chapter(ServerPlayer p) {
        return Math.clamp(p.getData(ModAttachments.CULTIVATION).realmIndex() + 1, 1, 10);
    }

    /**
     * Excludes fake players, dead players and spectators from every economy action.
     */
    public static boolean player(ServerPlayer p) {
        return !(p instanceof FakePlayer) && p.isAlive() && !p.isSpectator();
    }

    /**
     * Settles the account before returning, so the balance includes lotus production up to the
     * current overworld tick.
     */
    public static SourceLedger.Account account(ServerPlayer p) {
        SourceLedger ledger = SourceLedger.get(p.server);
        SourceLedger.Account a = ledger.account(p.getUUID(), p.server.overworld().getGameTime());
        ledger.settle(a, p.server.overworld().getGameTime());
        return a;
    }

    public static int balance(ServerPlayer p) {
        return account(p).balance;
    }

    /**
     * Adds up room across the main inventory. Each empty slot counts as a full stack of wanted,
     * and each matching stack counts its remaining space. It stops as soon as the room covers the
     * count; for example, 64 stones fit into one empty slot.
     */
    public static boolean fits(ServerPlayer p, ItemStack wanted) {
        int room = 0;
        for (ItemStack s : p.getInventory().items) {
            if (s.isEmpty()) room += wanted.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(s, wanted)) room += Math.max(0, Math.min(s.getMaxStackSize(), wanted.getMaxStackSize()) - s.getCount());
            if (room >= wanted.getCount()) return true;
        }
        return false;
    }

    public static void notice(ServerPlayer p, String s) {
        p.displayClientMessage(Component.literal(s), true);
    }

    /**
     * Requires a real player inside the Inner World, a lotus block at pos, and a ledger entry for
     * pos owned by this player. retrieve uses it as its ownership check.
     */
    public static boolean canAccelerate(ServerPlayer p, BlockPos pos) {
        return player(p) && InnerWorldService.inside(p)
                && p.serverLevel().getBlockState(pos).getBlock() instanceof SourceContent.LotusBlock
                && SourceLedger.get(p.server).ownerAt(pos).filter(p.getUUID()::equals).isPresent();
    }

    /**
     * Does no owner check. It needs the Inner World level, a loaded chunk and a lotus block, and
     * it passes the tier so the ledger can credit the extra ticks.
     */
    public static boolean accelerate(ServerLevel level, BlockPos pos, int extraTicks) {
        if (!level.dimension().equals(InnerWorldService.DIMENSION) || !level.hasChunkAt(pos)
                || !(level.getBlockState(pos).getBlock() instanceof SourceContent.LotusBlock lotus)) return false;
        return SourceLedger.get(level.getServer()).accelerate(pos, lotus.tier, extraTicks, level.getServer().overworld().getGameTime());
    }

    public static boolean retrieve(ServerPlayer p, BlockPos pos) {
        if (!canAccelerate(p, pos)) return false;
        ServerLevel level = p.serverLevel();
        SourceContent.LotusBlock lotus = (SourceContent.LotusBlock) level.getBlockState(pos).getBlock();
        ItemStack item = new ItemStack(SourceContent.PLANT_ITEMS.get(lotus.tier - 1).get());
        // Inventory room is checked before the block is removed.
        if (!fits(p, item)) {
            notice(p, "Free an inventory slot before retrieving the lotus.");
            return false;
        }
        SourceLedger ledger = SourceLedger.get(p.server);
        long now = p.server.overworld().getGameTime();
        // Removal runs under write() so listeners can see this is not an ordinary break. The item
        // is given only if the block really became air and the ledger removed the plant.
        write(() -> level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL));
        if (level.getBlockState(pos).isAir() && ledger.removePlant(p.getUUID(), pos, now)) {
            p.getInventory().add(item);
            p.getInventory().setChanged();
            p.containerMenu.broadcastChanges();
            notice(p, "Source Lotus retrieved. Stored stones and partial-day progress are safe.");
            return true;
        }
        return false;
    }

    public static int deposit(ServerPlayer p, int slot) {
        // Only main-inventory slots 0 to 35 are accepted.
        if (!player(p) || slot < 0 || slot >= 36) return 0;
        ItemStack stack = p.getInventory().getItem(slot);
        int color = SourceContent.stone(stack);
        if (color < 0) return 0;
        SourceLedger.Account a = account(p);
        // Keeps the balance at or below LIMIT, which also keeps count * value within int
        // range. With 500 room left, even one red (729) does not fit, so nothing is deposited.
        int count = Math.min(stack.getCount(), (SourceLedger.LIMIT - a.balance) / SourceContent.VALUES[color]);
        // The ledger may still refuse the credit. The stack shrinks only after a successful
        // credit, so a refused credit consumes nothing.
        if (count <= 0 || !SourceLedger.get(p.server).credit(a, count * SourceContent.VALUES[color])) return 0;
        stack.shrink(count);
        p.getInventory().setChanged();
        return count;
    }

    public static boolean withdraw(ServerPlayer p, int color, int count) {
        // Only colours 0 to 3 and counts of 1 or 64 are allowed.
        if (!player(p) || color < 0 || color > 3 || (count != 1 && count != 64)) return false;
        SourceLedger.Account a = account(p);
        // Caps the count at what the balance buys. For example, a balance of 100 and a request for
        // 64 blue (9 each) yields 11 stones costing 99, leaving 1.
        int affordable = Math.min(count, a.balance / SourceContent.VALUES[color]);
        if (affordable == 0) return false;
        ItemStack stack = new ItemStack(SourceContent.STONES.get(color).get(), affordable);
        if (!fits(p, stack)) return false;
        // Room is checked before the debit, and stones are added only after the debit succeeds.
        if (!SourceLedger.get(p.server).debit(a, affordable * SourceContent.VALUES[color])) return false;
        p.getInventory().add(stack);
        p.getInventory().setChanged();
        return true;
    }

    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        // Runs only for real server players and only for the main hand, so each click is handled
        // once.
        if (!(event.getEntity() instanceof ServerPlayer p) || !player(p) || event.getHand() != InteractionHand.MAIN_HAND) return;
        ServerLevel level = p.serverLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        SourceLedger ledger = SourceLedger.get(p.server);
        long now = p.server.overworld().getGameTime();
        if (state.getBlock() instanceof SourceContent.LotusBlock lotus) {
            // Clicks on a lotus are handled first. Non-owners get a refusal; the owner either
            // retrieves with sneak and an empty hand, or sees the rate and balance.
            if (ledger.ownerAt(pos).filter(p.getUUID()::equals).isEmpty()) {
                notice(p, "This Source Lotus belongs to another cultivator.");
                return;
            }
            if (p.isShiftKeyDown() && p.getMainHandItem().isEmpty()) retrieve(p, pos);
            else notice(p, "Source Lotus: " + SourceLedger.RATES[lotus.tier - 1] + " green / day. Your treasury: " + balance(p) + " green-equivalent.");
            return;
        }
        int tier = SourceContent.plant(p.getMainHandItem());
        if (tier == 0) return;
        // A lotus tier above the player's chapter is refused. For example, chapter 3 can plant
        // tiers 1 to 3.
        if (tier > chapter(p)) {
            notice(p, "Reach " + CultivationRealm.byIndex(tier - 1).displayName() + " before using this Source Lotus.");
            return;
        }
        // The lotus goes into the block beside the clicked face. That block must be owned and lie
        // within radius plus 2 of the island centre, compared as squared distances; radius 10
        // allows up to 12 blocks.
        BlockPos target = pos.relative(event.getFace());
        BlockPos center = InnerWorldService.center(p);
        if (!InnerWorldService.inside(p) || !InnerWorldService.owns(p, target)
                || target.distSqr(center) > Math.pow(InnerWorldService.radius(InnerWorldService.paid(p)) + 2, 2)) {
            notice(p, "Source Lotuses can only be planted on your own Inner World island.");
            return;
        }
        // The target must be empty, stand on a sturdy upward face, and hold no entity other than
        // the player.
        if (!level.isEmptyBlock(target) || !level.getBlockState(target.below()).isFaceSturdy(level, target.below(), Direction.UP)
                || !level.getEntities(p, new AABB(target)).isEmpty()) {
            notice(p, "Choose empty space above solid ground, away from the Worldheart.");
            return;
        }
        // The cap counts all of the player's lotuses across every tier.
        if (account(p).plants.size() >= 5) {
            notice(p, "Maximum five Source Lotuses total. Retrieve one before adding another.");
            return;
        }
        write(() -> level.setBlock(target, SourceContent.PLANTS.get(tier - 1).get().defaultBlockState(), Block.UPDATE_ALL));
        // Stops if the block did not appear. If the ledger rejects the plant, the block is removed
        // again. The item is consumed only once both succeed, and creative players keep it.
        if (level.getBlockState(target).getBlock() != SourceContent.PLANTS.get(tier - 1).get()) return;
        if (!ledger.addPlant(p.getUUID(), target, tier, now)) {
            write(() -> level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL));
            return;
        }
        if (!p.isCreative()) p.getMainHandItem().shrink(1);
        notice(p, "Source Lotus linked: " + account(p).plants.size() + " / 5"
                + ". Collect at your Source Treasury outside the Inner World.");
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        long now = event.getServer().overworld().getGameTime();
        // Runs when overworld time is a multiple of 1200 ticks, which is once a minute at 20 ticks
        // per second.
        if (now % 1200 != 0) return;
        SourceLedger ledger = SourceLedger.get(event.getServer());
        ServerLevel level = event.getServer().getLevel(InnerWorldService.DIMENSION);
        for (SourceLedger.Account a : ledger.accounts()) {
            ledger.settle(a, now);
            // Plants in unloaded chunks are kept. In a loaded chunk, a plant is dropped when its
            // block is no longer its tier's lotus, and setDirty marks the ledger to be saved.
            if (level != null && a.plants.removeIf(plant -> level.hasChunkAt(plant.pos())
                    && level.getBlockState(plant.pos()).getBlock() != SourceContent.PLANTS.get(plant.tier() - 1).get())) ledger.setDirty();
        }
    }
}
