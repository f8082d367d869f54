/*
 * Runs the server side of sect altars: pledging a cultivation path, taking, completing and
 * cancelling missions, and buying technique manuals with sect merit. Requests from the altar
 * screen come through act. It checks that the player is next to an altar, reads the cultivation
 * and sect attachments, applies one action and usually ends by calling open, which sends a fresh
 * SectPayload. Event handlers advance the active mission on kills and, every 20 ticks, while
 * meditating. They also reconcile oath unlocks at login and register a help command with an
 * operator reset.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SectService {
    private SectService() {}

    /**
     * Normalizes saved progress against the current catalog and writes it back only when
     * normalization changed it. The normalized copy is returned either way, so callers always work
     * on catalog-consistent data.
     */
    private static SectProgress state(ServerPlayer player, SectMissions.Catalog catalog) {
        SectProgress saved = player.getData(ModAttachments.SECT);
        var normalized = saved.normalize(catalog);
        if (!saved.equals(normalized)) player.setData(ModAttachments.SECT, normalized);
        return normalized;
    }

    /**
     * Gate for every altar request. It returns the altar only when the player is alive, not
     * spectating, the chunk is loaded and the squared distance to the block centre is at most 36,
     * which is 6 blocks. For example, standing 5 blocks away gives 25 and passes, while 7 blocks
     * gives 49 and returns null.
     */
    public static SectAltarBlock nearbyAltar(ServerPlayer player, BlockPos pos) {
        if (!player.isAlive() || player.isSpectator() || !player.serverLevel().hasChunkAt(pos)) return null;
        Vec3 target = Vec3.atCenterOf(pos);
        return player.distanceToSqr(target.x, target.y, target.z) > 36.0
                ? null : player.level().getBlockState(pos).getBlock() instanceof SectAltarBlock altar ? altar : null;
    }

    public static void open(ServerPlayer player, BlockPos pos) {
        SectAltarBlock altar = nearbyAltar(player, pos);
        if (altar == null) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        var catalog = SectMissions.catalog();
        SectProgress state = state(player, catalog);
        int progress = state.progress();
        SectContract active = catalog.find(state.activeId());
        // Delivery progress is not stored; it is recounted from the inventory each time the screen
        // opens, so the shown count follows items picked up or dropped.
        if (active != null && active.kind() == SectMission.Kind.DELIVERY) progress = countDelivery(player, active);
        // The remaining cooldown is readyAt minus the overworld time, clamped to 0..72000 ticks.
        // Claimed ids are filtered to those the catalog still knows.
        PacketDistributor.sendToPlayer(player, new SectPayload(pos, altar.path().ordinal(), data.pathId(), state.merit(),
                catalog.unlockCount(state), state.mission(), progress,
                Math.clamp(state.readyAt() - player.server.overworld().getGameTime(), 0, 72_000), data.realmIndex(),
                data.learnedTechniques(), catalog.missions(), state.claimed().stream().filter(id -> catalog.find(id) != null).toList()));
    }

    /**
     * The cost grows with the square of the required realm index: realm 0 costs 16, realm 2 costs
     * 16 + 24 = 40 and realm 3 costs 70.
     */
    public static int manualCost(TechniqueDefinition technique) {
        int r = technique.requiredRealm().index();
        return 16 + r * r * 6;
    }

    /**
     * Two completed-mission unlocks per realm index, so realm 3 needs 6. The max keeps a negative
     * index from producing a negative requirement.
     */
    public static int requiredMissions(TechniqueDefinition technique) {
        return Math.max(0, technique.requiredRealm().index() * 2);
    }

    // Resolves the contract id from the action: accepting picks a standalone mission, completing uses the active one.
    public static void act(ServerPlayer player, BlockPos pos, int action, int value) {
        // Any other action, or a mission index outside the enum, passes an empty id.
        act(player, pos, action, value, switch (action) {
            case 2 -> value >= 0 && value < SectMission.values().length
                    ? SectContract.standalone(SectMission.values()[value]).id() : "";
            case 3 -> player.getData(ModAttachments.SECT).activeId();
            default -> "";
        });
    }

    /**
     * Action codes are 0 reopen, 1 pledge, 2 accept, 3 complete, 4 cancel and 5 buy manual. A
     * failed check in the switch only breaks, so the screen is still refreshed at the end. An
     * unknown action returns without sending anything.
     */
    public static void act(ServerPlayer player, BlockPos pos, int action, int value, String contractId) {
        SectAltarBlock altar = nearbyAltar(player, pos);
        if (altar == null) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        var catalog = SectMissions.catalog();
        SectProgress state = state(player, catalog);
        // Times come from the overworld clock, the same one open uses for the cooldown, whatever
        // dimension the player is in.
        long now = player.server.overworld().getGameTime();

        if (action == 0) { open(player, pos); return; }
        if (action == 1) {
            // A pledge is allowed only while unpledged (pathId 0) and only for this altar's own
            // path. Otherwise the client's cultivation data and screen are resynced so a stale
            // view is corrected.
            if (data.pathId() != 0 || value != altar.path().ordinal()) { CultivationActionPayload.sync(player, data); open(player, pos); return; }
            var pledged = data.withPath(altar.path());
            player.setData(ModAttachments.CULTIVATION, pledged);
            // Runs after the pledged data has been stored.
            SectOathUnlocks.reconcile(player);
            // The starter manual depends on the path: orthodox altars give basic qi circulation,
            // all others give ember breathing.
            give(player, new ItemStack(ModItems.TECHNIQUE_MANUALS.get(altar.path() == CultivationPath.ORTHODOX
                    ? TechniqueDefinition.BASIC_QI_CIRCULATION : TechniqueDefinition.EMBER_BREATHING_METHOD).get()));
            CultivationStatEffects.applyNow(player);
            CultivationActionPayload.sync(player, player.getData(ModAttachments.CULTIVATION));
            player.sendSystemMessage(Component.literal("You pledged the " + altar.path().displayName
                    + (pledged.dualPathAccess()
                    ? " Path. Your creative book keeps both paths' arts available."
                    : " Path. Opposing arts are sealed, not erased.")).withStyle(altar.path().color));
            open(player, pos);
            return;
        }
        // Every later action needs a pledge to this altar's path. On a mismatch it returns without
        // reopening the screen.
        if (data.pathId() == 0 || data.path() != altar.path()) return;
        switch (action) {
            case 2 -> {
                // Accepting needs no active mission (a negative index) and an expired cooldown.
                // The contract must match the player's path and realm, and a non-repeatable
                // contract must not already be claimed.
                if (state.mission() < 0 && now >= state.readyAt()) {
                    SectContract mission = catalog.find(contractId);
                    if (mission == null || mission.path() != data.path() || data.realmIndex() < mission.realm()) break;
                    if (!mission.repeatable() && state.claimed().contains(mission.id())) break;
                    player.setData(ModAttachments.SECT, state.accept(catalog, mission));
                }
            }
            case 3 -> {
                if (state.mission() < 0) break;
                SectContract mission = catalog.find(state.activeId());
                // The requested id must equal the active contract, so a screen showing an older
                // contract cannot complete a different one. Path, realm and claim checks are
                // repeated because they may have changed since accepting.
                if (mission == null || !mission.id().equals(contractId) || mission.path() != data.path() || data.realmIndex() < mission.realm()) break;
                if (!mission.repeatable() && state.claimed().contains(mission.id())) break;
                // Delivery missions check and remove items from the inventory; every other kind
                // relies on the stored progress counter.
                if (mission.kind() == SectMission.Kind.DELIVERY) {
                    if (countDelivery(player, mission) < mission.target()) break;
                    consumeDelivery(player, mission);
                } else if (state.progress() < mission.target()) break;
                player.setData(ModAttachments.SECT, state.finish(mission, now));
                // Experience is three times the merit reward, so a 10-merit mission gives 30
                // points.
                player.giveExperiencePoints(mission.reward() * 3);
                player.sendSystemMessage(Component.literal("Mission complete: +" + mission.reward() + " sect merit."));
            }
            // The current time is handed to cancel; nothing happens when no mission is active.
            case 4 -> { if (state.mission() >= 0) player.setData(ModAttachments.SECT, state.cancel(now)); }
            case 5 -> {
                // The value is a technique index and must be in range. Memory-inheritance
                // techniques are never sold.
                if (value < 0 || value >= TechniqueDefinition.values().length) break;
                var technique = TechniqueDefinition.values()[value];
                if (technique.isMemoryInheritance()) break;
                int cost = manualCost(technique);
                // The manual must match the player's path and realm, enough missions must be
                // unlocked, merit must cover the cost, and the technique must not already be
                // known.
                if (technique.path() != data.path() || data.realmIndex() < technique.requiredRealm().index()
                    || catalog.unlockCount(state) < requiredMissions(technique)
                    || state.merit() < cost || data.knowsTechnique(technique)) break;
                ItemStack book = new ItemStack(ModItems.TECHNIQUE_MANUALS.get(technique).get());
                // A matching manual already in the inventory blocks buying a second copy.
                if (player.getInventory().contains(book)) break;
                // Merit is deducted before the book is handed over.
                player.setData(ModAttachments.SECT, state.spend(cost));
                give(player, book);
            }
            // Unknown actions skip the final refresh.
            default -> { return; }
        }
        open(player, pos);
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // When the inventory cannot take the stack, it is dropped at the player instead of being
        // lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    private static int countDelivery(ServerPlayer player, SectContract mission) {
        // Only the main inventory list is counted. A missing or air delivery item counts as zero.
        if (mission.delivery() == null || mission.delivery() == Items.AIR) return 0;
        return player.getInventory().items.stream().filter(stack -> stack.is(mission.delivery()))
                .mapToInt(ItemStack::getCount).sum();
    }

    private static void consumeDelivery(ServerPlayer player, SectContract mission) {
        // Removes exactly target items across matching stacks in inventory order. For example,
        // with a target of 20 and stacks of 16 and 8, it takes 16 and then 4, leaving 4. Callers
        // first confirm the count reaches the target.
        int remaining = mission.target();
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(mission.delivery())) continue;
            int taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            remaining -= taken;
            if (remaining == 0) break;
        }
        // Marks the inventory changed and broadcasts the menu so the client sees the removed items
        // at once.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Credit goes to the resolved attacker, so kills by indirect damage can count, but only
        // when that attacker is a server player.
        if (!(CultivationStatEffects.resolveDamageAttacker(event.getSource()) instanceof ServerPlayer player)) return;
        var catalog = SectMissions.catalog();
        SectProgress state = state(player, catalog);
        SectContract mission = catalog.find(state.activeId());
        if (mission == null) return;
        var data = player.getData(ModAttachments.CULTIVATION);
        // Kill progress stops at the target, and only kills matching the contract and made under
        // the contract's path count.
        if (mission.path() == data.path() && state.progress() < mission.target() && mission.matches(event.getEntity())) {
            player.setData(ModAttachments.SECT, state.advance());
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Runs once every 20 player ticks, so meditation progress rises by at most one per second.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;
        var catalog = SectMissions.catalog();
        SectProgress state = state(player, catalog);
        SectContract mission = catalog.find(state.activeId());
        if (mission == null) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Meditation missions advance only while the player is alive, meditating and still on the
        // contract's path.
        if (mission.kind() == SectMission.Kind.MEDITATION && mission.path() == data.path()
                && state.progress() < mission.target() && data.meditating() && player.isAlive()) {
            player.setData(ModAttachments.SECT, state.advance());
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Oath unlocks are reconciled on every login, before the one-time guide check.
        SectOathUnlocks.reconcile(player);
        // The flag is set before the message, so the guide appears once per player.
        if (player.getData(ModAttachments.SECT_GUIDE_SHOWN)) return;
        player.setData(ModAttachments.SECT_GUIDE_SHOWN, true);
        player.sendSystemMessage(Component.literal("Two paths await: Orthodox and Demonic. Find a sect hall in "
                + SectWorldgen.dimensionName() + ". Right-click its altar to choose your path. You can then craft your own matching sect altar at a crafting table. Use /cultivationsect for help. Existing learned arts remain usable until you pledge; new manuals require a matching oath."));
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // The help text is open to everyone; the reset subcommand needs permission level 2.
        event.getDispatcher().register(Commands.literal("cultivationsect").executes(ctx -> {
            ctx.getSource().sendSuccess(() -> Component.literal("Find an Azure Cloud Hall or Crimson Eclipse Hall in new "
                    + SectWorldgen.dimensionName() + " chunks. Right-click its altar to pledge, take missions and buy manuals. After pledging, craft your matching altar at a crafting table (see JEI) for an outpost. Your oath seals the opposing path permanently. Old unpledged characters keep existing arts until they choose."), false);
            return 1;
        }).then(Commands.literal("reset").requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                    // Resets the path to unpledged and sect progress to its initial value while
                    // keeping realm and learned techniques. It then reconciles unlocks, reapplies
                    // stats and syncs the client.
                    var reset = player.getData(ModAttachments.CULTIVATION).withPath(CultivationPath.UNPLEDGED);
                    player.setData(ModAttachments.CULTIVATION, reset);
                    player.setData(ModAttachments.SECT, SectProgress.initial());
                    SectOathUnlocks.reconcile(player);
                    CultivationStatEffects.applyNow(player);
                    CultivationActionPayload.sync(player, reset);
                    ctx.getSource().sendSuccess(() -> Component.literal("Oath and sect merit reset; learned arts and realm preserved."), true);
                    return 1;
                }))));
    }
}
