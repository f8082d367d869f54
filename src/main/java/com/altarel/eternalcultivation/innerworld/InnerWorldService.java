/*
 * Runs each player's Inner World: a per-player pocket area in one shared dimension, grown and
 * guarded by offerings made at a Worldheart block. Progress lives in a CompoundTag attachment that
 * journal() creates and migrates. Callers mutate a copy of that tag and store it back through
 * save(). Entry is a two-step handshake: requestEntry() queues a pending entry, and the per-player
 * tick teleports the player once they have stood still for 60 ticks. The tick also keeps players
 * inside their cell, refunds old deposits, grows terrain and refreshes bonuses. Event handlers
 * cancel breaking, buckets, explosions, pistons and most block use in the dimension, and they
 * reset the in-memory session maps on logout, respawn, dimension change and server stop.
 */
package com.altarel.eternalcultivation.innerworld;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.network.MeditationAnimationPayload;
import com.altarel.eternalcultivation.progression.CultivationTrials;
import com.altarel.eternalcultivation.progression.StandaloneProgression;
import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.source.SourceEconomy;
import com.altarel.eternalcultivation.world.SurfaceArrival;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static-only holder; the private constructor blocks instances, and all mutable state sits in the
 * static maps below plus the per-player attachment.
 */
public final class InnerWorldService {
    public static final ResourceKey<Level> DIMENSION = ResourceKey
            .create(Registries.DIMENSION, ResourceLocation.parse("eternal_cultivation:inner_world"));
    private static final ResourceLocation HEALTH =
            ResourceLocation.parse("eternal_cultivation:worldheart_health");
    /**
     * Pending entries by player UUID, added by requestEntry and consumed or cancelled by tick.
     * They are in memory only, so a restart or logout drops them.
     */
    private static final Map<UUID, Entry> ENTERING = new HashMap<>();
    /**
     * Overworld game time of each player's last accepted action packet, used by action() to ignore
     * packets less than 10 ticks apart.
     */
    private static final Map<UUID, Long> RECENT_ACTION = new HashMap<>();
    /**
     * Rotating start index for fastGrowth, so the 2 ms budget does not always favour the first
     * player in the list; it is never reset except on server stop.
     */
    private static int fastGrowthStart;
    /**
     * Snapshot taken at requestEntry: the position and dimension the player must stay at, and the
     * tickCount at which entry fires.
     */
    private record Entry(Vec3 pos, ResourceKey<Level> dimension, int until) {}

    private InnerWorldService() {}

    /**
     * The Inner World is active with standalone progression or when two specific named mods are
     * both loaded; most public methods return early or fall back to neutral values when this is
     * false.
     */
    public static boolean enabled() {
        return StandaloneProgression.enabled()
                || ModList.get().isLoaded("kubejs") && ModList.get().isLoaded("ki_cultivation_machinery");
    }

    /**
     * Flattens realm and stage into one 0-based growth rank at 9 stages per realm, e.g. realm 1
     * stage 3 gives 1*9+3-1 = 11.
     */
    public static int rank(CultivationData data) {
        return data.realmIndex() * 9 + data.stage() - 1;
    }

    /**
     * Returns the player's journal, running one-time initialisation and format migrations first.
     * Each migration works on a copy and writes it back, so the tag returned after a migration is
     * the stored one.
     */
    public static CompoundTag journal(ServerPlayer p) {
        CompoundTag tag = p.getData(ModAttachments.INNER_WORLD);
        // New journals start with growth equal to the current cultivation rank, capped at the last
        // offering. They are stamped version 3 so only the version 4 migration below still runs.
        if (!tag.getBoolean("Initialized")) {
            tag = tag.copy();
            tag.putBoolean("Initialized", true);
            tag.putInt("Paid", Math.min(WorldheartOfferings.LAST,
                    rank(p.getData(ModAttachments.CULTIVATION))));
            tag.putInt("OfferingVersion", 3);
            p.setData(ModAttachments.INNER_WORLD, tag);
        }
        // Version 3 migration: per-slot deposits "Offer0".."Offer3" from the old cost tables are
        // moved into LegacyRefund by item id, to be handed back by refundLegacy.
        if (tag.getInt("OfferingVersion") < 3) {
            tag = tag.copy();
            int previous = Math.clamp(
                    tag.getInt("Paid"), 0, WorldheartOfferings.LAST);
            // Journals below version 2 used the legacy cost list for rank previous+1; version 2
            // used the earlier pillar list for the next milestone.
            List<WorldheartOfferings.Cost> old = tag.getInt("OfferingVersion") < 2
                    ? WorldheartOfferings.legacyCosts(previous + 1)
                    : WorldheartOfferings.previousPillarCosts(
                            WorldheartOfferings.next(previous));
            CompoundTag refund = tag.getCompound("LegacyRefund").copy();
            for (int i = 0; i < old.size(); i++) {
                WorldheartOfferings.Cost cost = old.get(i);
                // Each stored deposit is clamped to what that slot could have held, so corrupt or
                // negative values neither refund too much nor subtract.
                int amount = Math.clamp(tag.getInt("Offer" + i), 0, cost.count());
                if (amount > 0) {
                    refund.putInt(cost.item(), refund.getInt(cost.item()) + amount);
                }
            }
            // All four slots are cleared even if the old list had fewer entries.
            for (int i = 0; i < 4; i++) {
                tag.remove("Offer" + i);
            }
            tag.put("LegacyRefund", refund);
            tag.putInt("OfferingVersion", 3);
            save(p, tag);
        }
        // Version 4 migration: the pillar mask is rebuilt from growth, and any remaining "Offer"
        // slots become per-focus deposit keys for the next milestone.
        if (tag.getInt("OfferingVersion") < 4) {
            tag = tag.copy();
            int previous = Math.clamp(
                    tag.getInt("Paid"), 0, WorldheartOfferings.LAST);
            // One bit per completed pillar within the current group of three, derived from growth
            // mod 9. Example: previous 15 gives (15%9)/3 = 2, so (1<<2)-1 = 3 (pillars 0 and 1
            // done); at the last offering all three bits are set.
            tag.putInt("PillarMask", previous == WorldheartOfferings.LAST ? 7 : ((1 << ((previous % 9) / 3)) - 1));
            int focus = WorldheartOfferings.focus(WorldheartOfferings.next(previous));
            List<WorldheartOfferings.Cost> costs =
                    WorldheartOfferings.costs(WorldheartOfferings.next(previous));
            for (int i = 0; i < 4; i++) {
                if (i < costs.size()) {
                    tag.putInt(WorldheartOfferings.depositKey(focus, i), Math.clamp(
                            tag.getInt("Offer" + i), 0, costs.get(i).count()));
                }
                tag.remove("Offer" + i);
            }
            tag.putInt("OfferingVersion", 4);
            save(p, tag);
        }
        return tag;
    }

    /**
     * Returns at most one stack's worth of each pending LegacyRefund item per call. Called every
     * second from tick, so large refunds trickle back over several seconds as inventory space
     * allows.
     */
    private static void refundLegacy(ServerPlayer p) {
        CompoundTag j = journal(p).copy();
        CompoundTag refund = j.getCompound("LegacyRefund").copy();
        boolean changed = false;
        // Iterates over a copy of the key set because entries are removed or rewritten inside the
        // loop.
        for (String id : new HashSet<>(refund.getAllKeys())) {
            int count = refund.getInt(id);
            // Zero or negative counts are dropped; ids that fail to parse or resolve to an empty
            // stack are kept untouched.
            if (count <= 0) {
                refund.remove(id);
                changed = true;
                continue;
            }
            ResourceLocation key = ResourceLocation.tryParse(id);
            if (key == null) {
                continue;
            }
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(key));
            if (stack.isEmpty()) {
                continue;
            }
            // Caps this pass at one max-size stack, e.g. 100 owed of a 64-stack item gives a batch
            // of 64 now and 36 on a later pass.
            int batch = Math.min(count, stack.getMaxStackSize());
            int remaining = batch;
            // First tops up existing matching stacks in the main inventory, then fills empty
            // slots; armour and offhand slots are not touched.
            for (ItemStack slot : p.getInventory().items) {
                if (remaining > 0 && ItemStack.isSameItemSameComponents(slot, stack)) {
                    int take = Math.min(remaining, Math.max(0, slot.getMaxStackSize() - slot.getCount()));
                    slot.grow(take);
                    remaining -= take;
                }
            }
            // Because the batch never exceeds one max stack, this loop fills at most one empty
            // slot.
            for (int slot = 0; slot < p.getInventory().items.size() && remaining > 0; slot++) {
                if (p.getInventory().items.get(slot).isEmpty()) {
                    int take = Math.min(remaining, stack.getMaxStackSize());
                    p.getInventory().items.set(slot, stack.copyWithCount(take));
                    remaining -= take;
                }
            }
            int returned = batch - remaining;
            if (returned > 0) {
                changed = true;
                // A fully returned id is removed; a partial return stores only what is still owed.
                if (returned == count) {
                    refund.remove(id);
                } else {
                    refund.putInt(id, count - returned);
                }
            }
        }
        // The journal is saved and the inventory resynced only if something changed, so the
        // message is not repeated every second while the inventory is full.
        if (changed) {
            j.put("LegacyRefund", refund);
            save(p, j);
            p.getInventory().setChanged();
            p.containerMenu.broadcastChanges();
            tell(p, "Old unfinished Worldheart deposits returned to your inventory. "
                    + "Any remainder waits safely for space.");
        }
    }

    private static void save(ServerPlayer p, CompoundTag tag) {
        p.setData(ModAttachments.INNER_WORLD, tag);
    }

    /**
     * Current growth, clamped to 0..LAST; always 0 while the feature is disabled.
     */
    public static int paid(ServerPlayer p) {
        return enabled() ? Math.clamp(journal(p).getInt("Paid"), 0, WorldheartOfferings.LAST) : 0;
    }

    /**
     * Highest stage allowed in the player's current realm. Example: growth 12 in realm 1 gives
     * 12-9+1 = 4. It is clamped to 1..9 and stays 9 when disabled.
     */
    public static int maxStage(ServerPlayer p, CultivationData d) {
        return enabled() ? Math.clamp(paid(p) - d.realmIndex() * 9 + 1, 1, 9) : 9;
    }

    /**
     * Breaking through to realm `target` needs growth of at least target*9; the check is skipped
     * when disabled.
     */
    public static boolean foundationReady(ServerPlayer p, int target) {
        return !enabled() || paid(p) >= target * 9;
    }

    /**
     * The bonus getters combine growth with the per-pillar totals ("Spirit", "Body", "Insight"),
     * and some add the specialization choice.
     */
    public static int maxKiBonus(ServerPlayer p) {
        return WorldheartBonuses.maxKi(paid(p), journal(p).getInt("Spirit"),
                WorldheartSpecialization.choice(p));
    }

    public static int regenBonus(ServerPlayer p) {
        return WorldheartBonuses.regen(paid(p), journal(p).getInt("Spirit"),
                WorldheartSpecialization.choice(p));
    }

    public static int healthBonus(ServerPlayer p) {
        return WorldheartBonuses.health(paid(p), journal(p).getInt("Body"));
    }

    public static int growthBonus(ServerPlayer p) {
        return WorldheartBonuses.growth(paid(p), journal(p).getInt("Insight"));
    }

    public static float techniqueBonus(ServerPlayer p) {
        // The percent from WorldheartBonuses is converted to a fraction, e.g. 15 becomes 0.15f.
        return (float) (WorldheartBonuses.techniquePercent(paid(p), journal(p).getInt("Insight")) / 100.0);
    }

    /**
     * Each player owns a ledger cell laid out 1000 per row with 512-block spacing at y 128.
     * Example: cell 1234 gives x 234*512 = 119808, z 1*512 = 512.
     */
    public static BlockPos center(ServerPlayer p) {
        int cell = InnerWorldLedger.get(p.server).cell(p.getUUID());
        return new BlockPos((cell % 1000) * 512, 128, (cell / 1000) * 512);
    }

    public static boolean inside(ServerPlayer p) {
        return p.level().dimension().equals(DIMENSION);
    }

    /**
     * Registers "/worldheart set <level> [player]" for permission level 2. Without a player
     * argument it targets the command source.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("worldheart")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 33))
                                .executes(c -> setLevel(c.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(c, "level")))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> {
                                            ServerPlayer player = EntityArgument.getPlayer(c, "player");
                                            int level = IntegerArgumentType.getInteger(c, "level");
                                            int result = setLevel(player, level);
                                            c.getSource().sendSuccess(() -> Component.literal(
                                                    "Worldheart of " + player.getGameProfile().getName()
                                                            + " set to level " + level + " / 33."), true);
                                            return result;
                                        })))));
    }

    /**
     * Admin override of Worldheart level 0..33, where each level is 3 growth capped at the last
     * offering. Partial deposits are refunded, pillar totals are rebuilt from scratch, and terrain
     * is queued to catch up; existing blocks are not removed.
     */
    public static int setLevel(ServerPlayer p, int level) {
        if (level < 0 || level > 33) {
            throw new IllegalArgumentException("Worldheart level must be 0..33");
        }
        if (!enabled()) {
            return 0;
        }
        CompoundTag j = journal(p).copy();
        CompoundTag refund = j.getCompound("LegacyRefund").copy();
        // Deposits for all three foci at the current milestone are moved into LegacyRefund before
        // growth changes, because the deposit keys only make sense against that milestone's costs.
        for (int focus = 0; focus < 3; focus++) {
            List<WorldheartOfferings.Cost> costs =
                    WorldheartOfferings.costs(WorldheartOfferings.milestone(paid(p), focus));
            for (int i = 0; i < costs.size(); i++) {
                WorldheartOfferings.Cost cost = costs.get(i);
                int count = Math.clamp(j.getInt(
                        WorldheartOfferings.depositKey(focus, i)), 0, cost.count());
                if (count > 0) {
                    refund.putInt(cost.item(), refund.getInt(cost.item()) + count);
                }
            }
            for (int i = 0; i < 4; i++) {
                j.remove(WorldheartOfferings.depositKey(focus, i));
            }
        }
        j.put("LegacyRefund", refund);
        // Example: level 5 gives growth 15, unless the last offering is lower.
        int growth = Math.min(WorldheartOfferings.LAST, level * 3);
        j.putInt("Paid", growth);
        j.putInt("Body", 0);
        j.putInt("Spirit", 0);
        j.putInt("Insight", 0);
        // Same mask formula as the version 4 migration, so the mask matches the new growth.
        j.putInt("PillarMask", growth == WorldheartOfferings.LAST
                ? 7 : ((1 << ((growth % 9) / 3)) - 1));
        int previous = 0;
        // Re-credits every milestone up to growth to its pillar by the growth step it covers (n -
        // previous), starting at milestone 3.
        for (int n = 3; n <= growth; n = WorldheartOfferings.next(n)) {
            String focus = WorldheartOfferings.pillar(n);
            j.putInt(focus, j.getInt(focus) + n - previous);
            previous = n;
        }
        // Fast growth is only flagged if built terrain is smaller than the new radius. The target
        // and cursor are reset so the next scan restarts at the new size.
        j.putBoolean("FastTerrainGrowth", growth > 0 && j.getInt("TerrainRadius") < radius(growth));
        j.putInt("TerrainTarget", radius(growth));
        j.putInt("TerrainCursor", 0);
        save(p, j);
        // Runs after save so the refund sees the journal that was just written.
        refundLegacy(p);
        refreshHealth(p);
        WorldheartSpecialization.apply(p);
        // Max health may have dropped with the lower bonus, so current health is clamped down to
        // it.
        if (p.getHealth() > p.getMaxHealth()) {
            p.setHealth(p.getMaxHealth());
        }
        CultivationActionPayload.refreshArmorAndSync(p);
        sync(p, false);
        tell(p, "Worldheart set to level " + level + " / 33 (" + growth + " growth). "
                + "Terrain catches up quickly while you are inside; cultivation "
                + "and existing blocks are preserved.");
        return 1;
    }

    /**
     * The heart block sits two above the cell centre; the player must be in the dimension and
     * within 10 blocks (distance squared under 100) of that block.
     */
    public static boolean atHeart(ServerPlayer p, BlockPos pos) {
        return inside(p) && pos.equals(center(p).above(2)) && p.distanceToSqr(Vec3.atCenterOf(pos)) < 100.0;
    }

    /**
     * Terrain radius grows by one block per 3 growth from a base of 4, e.g. growth 12 gives 8.
     */
    public static int radius(int paid) {
        return 4 + paid / 3;
    }

    /**
     * Sends the whole Inner World state to the client; `open` tells the client whether to show the
     * Worldheart screen.
     */
    public static void sync(ServerPlayer p, boolean open) {
        CompoundTag j = journal(p);
        int[] amounts = new int[12];
        // Twelve "PillarOffer" counters are read by index; missing keys read as 0.
        for (int i = 0; i < 12; i++) {
            amounts[i] = j.getInt("PillarOffer" + i);
        }
        int cell = InnerWorldLedger.get(p.server).cell(p.getUUID());
        List<String> elixirs = p.getData(ModAttachments.CONSUMED_ELIXIRS);
        int colors = 0;
        // Folds consumed elixir ids into a 4-bit colour mask by substring. Checks run in order, so
        // an id containing both "qi" and "sun" sets only bit 1; an id matching nothing sets 8.
        for (String id : elixirs) {
            colors |= id.contains("qi") || id.contains("lotus") ? 1
                    : id.contains("scarlet") || id.contains("blood")
                    || id.contains("phoenix") || id.contains("sun") ? 2
                    : id.contains("void") || id.contains("astral") ? 4 : 8;
        }
        PacketDistributor.sendToPlayer(p, new InnerWorldSnapshot(open, paid(p),
                cell, amounts, j.getInt("Body"),
                j.getInt("Spirit"), j.getInt("Insight"), inside(p), j.getInt("AttuneTier"),
                j.getInt("AttuneSeconds"), elixirs.size(), colors, j.getInt("PillarMask"),
                WorldheartSpecialization.choice(p), WorldheartSpecialization.cooldown(p),
                WorldheartEvolution.finalForm(p)));
    }

    /**
     * Entry point for client action packets. Codes: 0 open screen, 1 request entry, 2 donate, 3
     * leave if inside, 4 choose specialization; unknown codes still use up the rate-limit slot.
     */
    public static void action(ServerPlayer p, int action, int expected, int focus) {
        if (!enabled() || !p.isAlive() || p.isSpectator()) {
            return;
        }
        long now = p.server.overworld().getGameTime();
        Long recent = RECENT_ACTION.get(p.getUUID());
        // Ignores a packet within 10 ticks of the last accepted one. A stored time ahead of now
        // (recent > now) does not block, so a changed game time cannot lock the player out.
        if (recent != null && recent <= now && now - recent < 10) {
            return;
        }
        RECENT_ACTION.put(p.getUUID(), now);
        switch (action) {
            case 0 -> sync(p, true);
            case 1 -> requestEntry(p);
            case 2 -> {
                donate(p, expected, focus);
                sync(p, true);
            }
            case 3 -> {
                if (inside(p)) {
                    leave(p);
                }
            }
            case 4 -> {
                WorldheartSpecialization.choose(p, expected, focus);
                sync(p, true);
            }
            default -> {
            }
        }
    }

    /**
     * Moves offering items from the main inventory into the chosen pillar's deposit and completes
     * the pillar when every cost is met. Returns true only on completion.
     */
    public static boolean donate(ServerPlayer p, int expected, int focus) {
        // The player must be in the dimension within 10 blocks of the cell centre, and focus must
        // be 0..2.
        if (!enabled() || !inside(p) || p.distanceToSqr(Vec3.atCenterOf(center(p))) > 100.0
                || focus < 0 || focus > 2) {
            return false;
        }
        CompoundTag j = journal(p).copy();
        int previous = paid(p);
        int n = WorldheartOfferings.milestone(previous, focus);
        CultivationData data = p.getData(ModAttachments.CULTIVATION);
        int mask = j.getInt("PillarMask") & 7;
        // Rejects a stale client view (expected not equal to the current milestone), a pillar
        // already done in this group, and milestones beyond the current realm's cap of
        // (realm+1)*9.
        if (n != expected || n > WorldheartOfferings.LAST || (mask & (1 << focus)) != 0
                || n > Math.min(WorldheartOfferings.LAST, (data.realmIndex() + 1) * 9)) {
            return false;
        }
        List<WorldheartOfferings.Cost> costs = WorldheartOfferings.costs(n);
        boolean complete = true;
        boolean changed = false;
        for (int i = 0; i < costs.size(); i++) {
            WorldheartOfferings.Cost cost = costs.get(i);
            // The stored amount is clamped to the slot's cost before topping up, so excess from an
            // old format is never counted.
            int have = Math.clamp(j.getInt(
                    WorldheartOfferings.depositKey(focus, i)), 0, cost.count());
            for (ItemStack stack : p.getInventory().items) {
                if (have == cost.count()) {
                    break;
                }
                // Matching is by item only, not components, and items are taken across as many
                // stacks as needed until the slot is full.
                if (!stack.isEmpty() && stack.is(cost.stack().getItem())) {
                    int take = Math.min(stack.getCount(), cost.count() - have);
                    stack.shrink(take);
                    have += take;
                    changed = true;
                }
            }
            j.putInt(WorldheartOfferings.depositKey(focus, i), have);
            complete &= have == cost.count();
        }
        if (complete) {
            int growth = WorldheartOfferings.next(previous);
            mask |= 1 << focus;
            j.putInt("Paid", growth);
            for (int i = 0; i < 4; i++) {
                j.remove(WorldheartOfferings.depositKey(focus, i));
            }
            // Once all three pillars of a group are done the mask resets to 0 so the next group
            // starts empty. At the last offering it stays 7.
            j.putInt("PillarMask", mask == 7 && growth < WorldheartOfferings.LAST ? 0 : mask);
            String branch = WorldheartOfferings.pillar(n);
            // Credits the pillar with the growth gained by this completion, which is
            // next(previous) - previous.
            j.putInt(branch, j.getInt(branch) + growth - previous);
            tell(p, branch + " pillar complete. " + (mask == 7
                    ? "All three pillars complete: fill Stage 9 and use your breakthrough pill."
                    : "Choose either remaining pillar. Your next group of stages is now supported."));
        } else if (changed) {
            tell(p, "Offering deposited safely. Remaining requirements are shown at the Worldheart.");
        } else {
            tell(p, "No matching offering items in your main inventory.");
        }
        // Saved in all cases, since partial deposits already removed items from the inventory.
        save(p, j);
        p.getInventory().setChanged();
        p.containerMenu.broadcastChanges();
        if (complete) {
            refreshHealth(p);
            WorldheartSpecialization.apply(p);
            CultivationActionPayload.refreshArmorAndSync(p);
        }
        return complete;
    }

    /**
     * Starts a pending entry instead of teleporting at once. tick() completes it after 60 ticks (3
     * seconds) if the player has not moved, changed dimension or entered combat.
     */
    public static void requestEntry(ServerPlayer p) {
        if (!enabled()) {
            return;
        }
        if (inside(p)) {
            sync(p, true);
            return;
        }
        String blocked = entryBlockReason(p);
        if (!blocked.isEmpty()) {
            tell(p, blocked);
            return;
        }
        // A missing dimension is checked before queueing so the player gets a clear message
        // instead of a silent no-op in enter().
        if (p.server.getLevel(DIMENSION) == null) {
            tell(p, "Inner World dimension is unavailable. Restart after installing its datapack.");
            return;
        }
        ENTERING.put(p.getUUID(), new Entry(p.position(), p.level().dimension(), p.tickCount + 60));
        tell(p, "Close your eyes... remain still and unharmed for 3 seconds.");
    }

    /**
     * Ticks left on the combat timer, based on overworld game time. A stored end more than 200
     * ticks ahead (for example after game time moved back) is cut down to 200 and saved, so the
     * wait never exceeds 10 seconds.
     */
    public static int combatTicksRemaining(ServerPlayer p) {
        long now = p.server.overworld().getGameTime();
        long until = journal(p).getLong("CombatUntil");
        if (until <= now) return 0;
        if (until > now + 200) {
            CompoundTag j = journal(p).copy(); j.putLong("CombatUntil", now + 200); save(p, j); return 200;
        }
        return (int)(until - now);
    }

    /**
     * Returns a message for the first reason entry is blocked, or an empty string when entry is
     * allowed; tick() re-checks this every tick while an entry is pending.
     */
    public static String entryBlockReason(ServerPlayer p) {
        if (CultivationTrials.active(p)) return "Finish your active cultivation trial before entering the Inner World.";
        if (GuardianArena.locked(p)) return "Your guardian encounter is still active. Inner World entry is locked.";
        if (p.isPassenger()) return "Dismount before entering the Inner World.";
        if (p.isFallFlying()) return "Stop gliding and land before entering the Inner World.";
        if (!p.onGround()) return "You are not grounded. Land and stop hovering before entering the Inner World.";
        int remaining = combatTicksRemaining(p);
        if (remaining > 0) {
            // Rounds ticks up to whole seconds, e.g. 21 ticks gives (21+19)/20 = 2 s.
            return "Combat cooldown: " + ((remaining + 19) / 20)
                    + "s remaining. Dealing or receiving damage restarts the 10-second timer.";
        }
        return "";
    }

    /**
     * Records the exact return point in the journal, prepares the platform and heart, stops
     * meditation, then moves the player to three blocks south of the cell centre facing yaw 180.
     */
    private static void enter(ServerPlayer p) {
        ServerLevel level = p.server.getLevel(DIMENSION);
        if (level == null) {
            return;
        }
        CompoundTag j = journal(p).copy();
        j.putString("ReturnDimension", p.level().dimension().location().toString());
        j.putDouble("ReturnX", p.getX());
        j.putDouble("ReturnY", p.getY());
        j.putDouble("ReturnZ", p.getZ());
        j.putFloat("ReturnYaw", p.getYRot());
        j.putFloat("ReturnPitch", p.getXRot());
        // The return point is saved before the dimension change, so leave() can use it even if
        // setup fails later.
        save(p, j);
        BlockPos c = center(p);
        ensurePlatform(p);
        anchor(level, c);
        p.setData(ModAttachments.CULTIVATION,
                p.getData(ModAttachments.CULTIVATION).stopMeditating());
        MeditationAnimationPayload.broadcast(p, false);
        p.changeDimension(new DimensionTransition(level,
                Vec3.atBottomCenterOf(c.offset(0, 0, 3)), Vec3.ZERO, 180, 0, false,
                DimensionTransition.DO_NOTHING));
        p.resetFallDistance();
        CultivationActionPayload.refreshArmorAndSync(p);
        sync(p, true);
    }

    /**
     * Returns the player to the saved dimension and position, falling back first to a nearby
     * surface point, then to the overworld spawn. It aborts with a message if nothing is found.
     */
    public static void leave(ServerPlayer p) {
        CompoundTag j = journal(p).copy();
        ResourceLocation id = ResourceLocation.tryParse(j.getString("ReturnDimension"));
        ServerLevel target = id == null
                ? null
                : p.server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // Unknown or missing dimensions, and the Inner World itself, fall back to the overworld so
        // leaving can never loop back inside.
        if (target == null || target.dimension().equals(DIMENSION)) {
            target = p.server.overworld();
        }
        BlockPos desired = j.contains("ReturnX")
                ? BlockPos.containing(j.getDouble("ReturnX"), j.getDouble("ReturnY"),
                        j.getDouble("ReturnZ"))
                : target.getSharedSpawnPos();
        // Loads the chunk first so the block checks in safeReturn see real blocks.
        target.getChunkAt(desired);
        Optional<BlockPos> landing = safeReturn(target, p, desired)
                ? Optional.of(desired)
                : SurfaceArrival.find(target, p, desired);
        if (landing.isEmpty()) {
            tell(p, "Your return point is obstructed. Trying the Overworld spawn.");
            target = p.server.overworld();
            landing = SurfaceArrival.find(target, p, target.getSharedSpawnPos());
        }
        if (landing.isEmpty()) {
            tell(p, "No safe return point found. Clear your original arrival point "
                    + "or ask an administrator; you remain safe here.");
            return;
        }
        p.setData(ModAttachments.CULTIVATION,
                p.getData(ModAttachments.CULTIVATION).stopMeditating());
        MeditationAnimationPayload.broadcast(p, false);
        p.changeDimension(new DimensionTransition(target,
                Vec3.atBottomCenterOf(landing.get()), Vec3.ZERO,
                j.getFloat("ReturnYaw"), j.getFloat("ReturnPitch"), false,
                DimensionTransition.DO_NOTHING));
        p.resetFallDistance();
        CultivationActionPayload.refreshArmorAndSync(p);
    }

    /**
     * A landing is accepted if it is inside the world border with vertical room, stands on a
     * sturdy top face, has no fluid or listed harmful blocks from the block below the feet to two
     * blocks above, and the player's hitbox fits there.
     */
    private static boolean safeReturn(ServerLevel level, ServerPlayer p, BlockPos feet) {
        if (!level.getWorldBorder().isWithinBounds(feet)
                || feet.getY() < level.getMinBuildHeight() + 1
                || feet.getY() > level.getMaxBuildHeight() - 3) {
            return false;
        }
        if (!level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
            return false;
        }
        for (int i = -1; i < 3; i++) {
            BlockPos pos = feet.above(i);
            BlockState state = level.getBlockState(pos);
            if (!level.getFluidState(pos).isEmpty() || state.is(BlockTags.FIRE)
                    || state.is(Blocks.MAGMA_BLOCK) || state.is(Blocks.CACTUS)
                    || state.is(Blocks.CAMPFIRE) || state.is(Blocks.SOUL_CAMPFIRE)
                    || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.WITHER_ROSE)
                    || state.is(Blocks.SWEET_BERRY_BUSH)) {
                return false;
            }
        }
        return level.noCollision(p, p.getBoundingBox().move(
                Vec3.atBottomCenterOf(feet).subtract(p.position())));
    }

    /**
     * Wraps generation in InnerWorldProtection.generate so the block writes run in its generation
     * context.
     */
    private static void anchor(ServerLevel level, BlockPos c) {
        InnerWorldProtection.generate(() -> anchorGenerated(level, c));
    }

    /**
     * Fills only empty spots in a 7x7 glass floor one below centre and places the heart two above
     * centre, so player-changed blocks are kept.
     */
    private static void anchorGenerated(ServerLevel level, BlockPos c) {
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (level.isEmptyBlock(c.offset(x, -1, z))) {
                    level.setBlock(c.offset(x, -1, z), Blocks.BLUE_STAINED_GLASS.defaultBlockState(),
                            2);
                }
            }
        }
        if (level.isEmptyBlock(c.above(2))) {
            level.setBlock(c.above(2), InnerWorldContent.HEART.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private static void ensurePlatform(ServerPlayer p) {
        InnerWorldProtection.generate(() -> repairPlatform(p));
    }

    /**
     * One-time platform repair, gated by PlatformVersion 3. It turns the old glass row at z+4 into
     * grass over dirt and stone, but only for cells that already had a platform or growth.
     */
    private static void repairPlatform(ServerPlayer p) {
        CompoundTag j = journal(p).copy();
        if (j.getInt("PlatformVersion") >= 3) {
            return;
        }
        ServerLevel level = p.server.getLevel(DIMENSION);
        if (level == null) return;
        BlockPos c = center(p);
        for (int x = -2; x <= 2 && (j.getInt("PlatformVersion") > 0 || paid(p) > 0); x++) {
            BlockPos old = c.offset(x, -1, 4);
            if (level.isEmptyBlock(old) || level.getBlockState(old).is(Blocks.BLUE_STAINED_GLASS)) {
                level.setBlock(old, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                if (level.isEmptyBlock(old.below())) level.setBlock(old.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                if (level.isEmptyBlock(old.below(2))) level.setBlock(old.below(2), Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos pos = c.offset(x, -1, z);
                BlockState state = level.getBlockState(pos);
                // Terrain blocks under the 7x7 spawn pad that have two air blocks above are turned
                // back to glass, restoring the pad where grown terrain covered it.
                if ((state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.STONE)
                        || state.is(Blocks.CRIMSON_NYLIUM) || state.is(Blocks.BLACKSTONE))
                        && level.isEmptyBlock(pos.above()) && level.isEmptyBlock(pos.above(2))) {
                    level.setBlock(pos, Blocks.BLUE_STAINED_GLASS.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
        anchor(level, c);
        j.putInt("PlatformVersion", 3);
        save(p, j);
    }

    private static void sanctuary(ServerPlayer p) {
        InnerWorldSanctuary.ensure(p);
    }

    /**
     * Normal growth places up to 16 columns per call with no time limit; growFast places up to 64
     * within the shared tick deadline.
     */
    private static void grow(ServerPlayer p) {
        InnerWorldProtection.generate(() -> growGenerated(p, 16, Long.MAX_VALUE));
    }

    private static void growFast(ServerPlayer p, long deadline) {
        InnerWorldProtection.generate(() -> growGenerated(p, 64, deadline));
    }

    /**
     * Builds terrain one column at a time across calls. A cursor walks the square of side
     * 2*target+1 row by row, and the ring between the finished radius and the target radius is
     * filled.
     */
    private static void growGenerated(ServerPlayer p, int budget, long deadline) {
        CompoundTag j = journal(p).copy();
        int wanted = radius(paid(p));
        int completed = j.getInt("TerrainRadius");
        if (paid(p) == 0 || completed >= wanted) {
            if (j.getBoolean("FastTerrainGrowth")) {
                j.remove("FastTerrainGrowth");
                save(p, j);
            }
            return;
        }
        int target = j.getInt("TerrainTarget");
        // A target at or below the finished radius means the last ring is done, so a new ring is
        // started at the current wanted radius.
        if (target <= completed) {
            target = wanted;
            j.putInt("TerrainTarget", target);
            j.putInt("TerrainCursor", 0);
        }
        BlockPos c = center(p);
        ServerLevel level = p.serverLevel();
        int cursor = j.getInt("TerrainCursor");
        int side = target * 2 + 1;
        int columns = 0;
        // Deadline-bound calls scan at most 512 cells per call, which limits time spent on skipped
        // cells.
        int scanEnd = deadline == Long.MAX_VALUE ? side * side
                : Math.min(side * side, cursor + 512);
        for (; cursor < scanEnd && columns < budget && System.nanoTime() < deadline; cursor++) {
            // Cursor to offset, e.g. target 8 gives side 17, and cursor 18 gives x = 1-8 = -7, z =
            // 1-8 = -7.
            int x = cursor % side - target;
            int z = cursor / side - target;
            double r = Math.sqrt(x * x + z * z);
            // A sine wobble between -1.2 and 0 roughens both the inner and outer ring edges, so
            // the island rim is not a perfect circle.
            double edge = -0.6 + 0.6 * Math.sin(x * 0.8 + z * 0.65);
            if (completed > 0 && r <= completed + edge) {
                continue;
            }
            if (r > target + edge) {
                continue;
            }
            if (InnerWorldSanctuary.protectsColumn(j, x, z)
                    || WorldheartEvolution.protectsColumn(j, x, z)) {
                continue;
            }
            columns++;
            boolean demon = InnerWorldPalette.demonic(InnerWorldPalette.signature(
                    p.getData(ModAttachments.CULTIVATION), paid(p)), x, z);
            // The island is thicker near the centre, e.g. target 8 at r 0 gives depth 2 + 8*0.25 =
            // 4 layers below the surface.
            int depth = 2 + (int)(Math.sqrt(Math.max(0, target * target - r * r)) * 0.25);
            // From growth 27, columns outside radius 6 get a surface offset of -1, 0 or 1.
            int top = paid(p) >= 27 && r > 6
                    ? (int)Math.round(Math.sin(x * 0.3) * Math.cos(z * 0.27))
                    : 0;
            // Only air is filled, so existing blocks stay; the top filled layer is grass, or
            // crimson nylium where the palette marks the column demonic.
            for (int y = -depth; y < top; y++) {
                BlockPos pos = c.offset(x, y, z);
                if (level.isEmptyBlock(pos)) {
                    Block b = y == top - 1
                            ? demon
                                    ? Blocks.CRIMSON_NYLIUM
                                    : Blocks.GRASS_BLOCK
                            : demon ? Blocks.BLACKSTONE : Blocks.STONE;
                    level.setBlock(pos, b.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
            // From growth 18 a sparse hash pattern (about one column in 43) places a flower on top
            // if the spot is empty.
            if (paid(p) >= 18 && Math.floorMod(x * 31 + z * 17, 43) == 0
                    && level.isEmptyBlock(c.offset(x, top, z))) {
                level.setBlock(c.offset(x, top, z),
                        (demon ? Blocks.CRIMSON_ROOTS : Blocks.AZURE_BLUET).defaultBlockState(), 2);
            }
        }
        // A finished scan records the ring as built; otherwise the cursor is kept so the next call
        // resumes there.
        if (cursor >= side * side) {
            j.putInt("TerrainRadius", target);
            j.putInt("TerrainCursor", 0);
        } else {
            j.putInt("TerrainCursor", cursor);
        }
        if (j.getInt("TerrainRadius") >= wanted) {
            j.remove("FastTerrainGrowth");
        }
        save(p, j);
    }

    /**
     * Spends up to 2 ms per server tick on fast terrain growth for players inside with the fast
     * flag set. The start rotates each tick so every player gets a turn.
     */
    @SubscribeEvent
    public static void fastGrowth(ServerTickEvent.Post event) {
        if (!enabled()) return;
        List<ServerPlayer> players = event.getServer().getPlayerList().getPlayers();
        int count = players.size();
        if (count == 0) return;
        long deadline = System.nanoTime() + 2_000_000L;
        int start = Math.floorMod(fastGrowthStart++, count);
        for (int i = 0; i < count && System.nanoTime() < deadline; i++) {
            ServerPlayer p = players.get((start + i) % count);
            if (p.isAlive() && inside(p) && journal(p).getBoolean("FastTerrainGrowth")) {
                growFast(p, deadline);
            }
        }
    }

    /**
     * Advances a worldseed held alone in the offhand by one second per call while meditating in
     * the tier's required dimension. Each second costs 1+tier ki; once the tier's seconds are
     * reached the seed becomes the attuned item.
     */
    private static void attune(ServerPlayer p) {
        CultivationData data = p.getData(ModAttachments.CULTIVATION);
        ItemStack s = p.getOffhandItem();
        if (!(s.getItem() instanceof InnerWorldContent.SeedItem item) || item.attuned
                || s.getCount() != 1) {
            return;
        }
        CompoundTag j = journal(p).copy();
        // One-time move of progress from the journal onto the item, so progress travels with the
        // stack; it only applies when the journal's tier matches this seed.
        if (!j.getBoolean("WorldseedItemProgressV1") && j.getInt("AttuneTier") == item.tier) {
            if (!WorldseedAttunement.hasProgress(s)) {
                WorldseedAttunement.setSeconds(s, j.getInt("AttuneSeconds"));
            }
            j.putBoolean("WorldseedItemProgressV1", true); save(p, j);
            p.getInventory().setChanged(); p.containerMenu.broadcastChanges();
        }
        // Without enough ki, or outside meditation or the required dimension, progress pauses
        // without being lost.
        if (!data.meditating() || data.realmIndex() < item.tier
                || !p.level().dimension().location().toString()
                        .equals(WorldheartOfferings.tierData(item.tier).dimension())
                || data.ki() < 1 + item.tier) {
            return;
        }
        int seconds = Math.min(WorldheartOfferings.seconds(item.tier),
                WorldseedAttunement.seconds(s) + 1);
        j.putBoolean("WorldseedItemProgressV1", true);
        j.putInt("AttuneTier", item.tier);
        j.putInt("AttuneSeconds", seconds);
        p.setData(ModAttachments.CULTIVATION, data.withKi(data.ki() - 1 - item.tier));
        if (seconds >= WorldheartOfferings.seconds(item.tier)) {
            ItemStack result = new ItemStack(InnerWorldContent.SEEDS.get(item.tier).get());
            p.setItemInHand(InteractionHand.OFF_HAND, result);
            j.putInt("AttuneSeconds", 0);
        } else {
            WorldseedAttunement.setSeconds(s, seconds);
        }
        p.getInventory().setChanged();
        p.containerMenu.broadcastChanges();
        save(p, j);
    }

    /**
     * Applies the health bonus as a transient modifier keyed by HEALTH, so repeated calls update
     * the same modifier instead of stacking.
     */
    public static void refreshHealth(ServerPlayer p) {
        AttributeInstance a = p.getAttribute(Attributes.MAX_HEALTH);
        if (a != null) {
            a.addOrUpdateTransientModifier(new AttributeModifier(HEALTH, healthBonus(p),
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Per-tick driver. Every tick it handles pending entries and keeps the player in bounds; once
     * per 20 ticks it runs refunds, bonuses, attunement, platform and terrain upkeep; every 100
     * ticks it syncs.
     */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!enabled() || !(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        Entry entry = ENTERING.get(p.getUUID());
        if (entry != null) {
            String blocked = entryBlockReason(p);
            // Any movement beyond 0.1 blocks (distance squared over 0.01) cancels the pending
            // entry, as does death, spectator mode, a dimension change or any entry block reason.
            if (!p.isAlive() || !p.level().dimension().equals(entry.dimension)
                    || p.position().distanceToSqr(entry.pos) > 0.01
                    || p.isSpectator() || !blocked.isEmpty()) {
                ENTERING.remove(p.getUUID());
                tell(p, blocked.isEmpty()
                        ? "Inner World entry interrupted: you moved, changed dimension, died or entered spectator mode. Try again while still and out of combat."
                        : "Inner World entry interrupted. " + blocked);
            } else if (p.tickCount >= entry.until) {
                ENTERING.remove(p.getUUID());
                enter(p);
            }
        }
        if (inside(p) && p.isAlive()) {
            BlockPos c = center(p);
            // Allowed roaming radius grows with growth, e.g. growth 20 gives 16 + 13 = 29 blocks.
            // Falling below y 120 or leaving it (unless near the technique pavilion) returns the
            // player to the spawn spot.
            double limit = 16.0 + paid(p) * 0.65;
            if (p.getY() < 120.0 || !TechniquePavilion.near(p)
                    && p.distanceToSqr(Vec3.atCenterOf(c)) > limit * limit) {
                anchor(p.serverLevel(), c);
                // Same spot enter() uses: the bottom centre of the centre block moved three blocks
                // south.
                p.teleportTo(c.getX() + 0.5, 128.0, c.getZ() + 3.5);
                p.resetFallDistance();
            }
        }
        if (p.tickCount % 20 != 0) {
            return;
        }
        refundLegacy(p);
        refreshHealth(p); WorldheartSpecialization.apply(p);
        WorldheartEvolution.awaken(p);
        attune(p);
        if (inside(p)) {
            ensurePlatform(p);
            // Normal growth is skipped while fast growth is pending, so the two do not advance the
            // same cursor in the same tick.
            if (!journal(p).getBoolean("FastTerrainGrowth")) {
                grow(p);
            }
            sanctuary(p);
            InnerWorldSanctuary.refreshGrass(p);
            WorldheartEvolution.tick(p);
        }
        InnerWorldMilestones.tick(p);
        if (p.tickCount % 100 == 0) {
            sync(p, false);
        }
    }

    /**
     * Damage dealt or taken by a server player restarts that player's 10-second entry cooldown.
     */
    @SubscribeEvent
    public static void damage(LivingDamageEvent.Pre event) {
        if (!enabled()) return;
        if (event.getEntity() instanceof ServerPlayer p) combat(p);
        if (event.getSource().getEntity() instanceof ServerPlayer p) combat(p);
    }

    private static void combat(ServerPlayer p) {
        CompoundTag j = journal(p).copy();
        // Stored as overworld game time + 200 ticks, the same clock combatTicksRemaining reads.
        j.putLong("CombatUntil", p.server.overworld().getGameTime() + 200);
        save(p, j);
    }

    /**
     * Drops the pending entry and action timestamp, so a respawn, relog or dimension change cannot
     * complete an old entry.
     */
    private static void clearSession(UUID player) {
        ENTERING.remove(player);
        RECENT_ACTION.remove(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        clearSession(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void cloned(PlayerEvent.Clone event) {
        clearSession(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        clearSession(event.getEntity().getUUID());
    }

    /**
     * Also initialises and migrates the journal at login and pushes state to the client without
     * opening the screen.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            clearSession(p.getUUID());
            journal(p);
            sync(p, false);
        }
    }

    /**
     * Block breaking is always cancelled in the dimension; the break is handed to
     * SourceEconomy.retrieve instead.
     */
    @SubscribeEvent
    public static void protect(BlockEvent.BreakEvent event) {
        if (event.getPlayer().level().dimension().equals(DIMENSION)) {
            event.setCanceled(true);
            if (event.getPlayer() instanceof ServerPlayer p) SourceEconomy.retrieve(p, event.getPos());
        }
    }

    /**
     * Outside the Inner World everything counts as owned; inside, a block is owned if it is within
     * the same roaming radius tick() enforces.
     */
    public static boolean owns(ServerPlayer p, BlockPos pos) {
        return !inside(p) || pos.distSqr(center(p))
                < Math.pow(16.0 + paid(p) * 0.65, 2);
    }

    /**
     * Cancels all block use in the dimension except a main-hand item with a specific registry id
     * used on a lotus block, which is allowed on the client and on the server if SourceEconomy
     * permits. Cancelled clicks are routed to SourceEconomy, and a main-hand click on the heart
     * opens the screen.
     */
    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getLevel().dimension().equals(DIMENSION)) {
            return;
        }
        if (event.getHand() == InteractionHand.MAIN_HAND
                && BuiltInRegistries.ITEM
                        .getKey(event.getItemStack().getItem()).toString()
                        .equals("tiab:time_in_a_bottle")
                && event.getLevel().getBlockState(event.getPos()).getBlock()
                        instanceof SourceContent.LotusBlock
                && (event.getLevel().isClientSide || event.getEntity() instanceof ServerPlayer p
                        && SourceEconomy.canAccelerate(p, event.getPos()))) return;
        event.setCanceled(true);
        SourceEconomy.interact(event);
        if (event.getHand() == InteractionHand.MAIN_HAND
                && event.getEntity() instanceof ServerPlayer p && atHeart(p, event.getPos())) {
            sync(p, true);
        }
    }

    @SubscribeEvent
    public static void place(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level && InnerWorldProtection.locked(level)) event.setCanceled(true);
    }

    /**
     * Any bucket use in the dimension is cancelled, so fluids cannot be placed or picked up.
     */
    @SubscribeEvent
    public static void bucket(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().dimension().equals(DIMENSION)
                && event.getItemStack().getItem() instanceof BucketItem) event.setCanceled(true);
    }

    /**
     * Explosions still run, but their block list is emptied so no blocks are destroyed.
     */
    @SubscribeEvent
    public static void explode(ExplosionEvent.Detonate event) {
        if (event.getLevel().dimension().equals(DIMENSION)) event.getAffectedBlocks().clear();
    }

    @SubscribeEvent
    public static void piston(PistonEvent.Pre event) {
        if (event.getLevel() instanceof Level level && InnerWorldProtection.locked(level)) event.setCanceled(true);
    }

    /**
     * Resets in-memory state so nothing carries over to the next server start in the same JVM.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        ENTERING.clear();
        RECENT_ACTION.clear();
        fastGrowthStart = 0;
    }

    private static void tell(ServerPlayer p, String text) {
        p.sendSystemMessage(Component.literal(text));
    }
}
