/*
 * Tracks each guardian fight in a static map keyed by the boss UUID, recording how much technique
 * damage and formation support each player gives. Damage events and the boss's own tick both add
 * to a player's contribution and can raise the boss's max health as more players join. qualifies
 * then decides who has earned a reward. reward sets a bit in the player's ASCENSION attachment,
 * and deliver, called at once and again every 20 server ticks, turns each set bit into an item
 * whenever the inventory has room. Map entries are removed when the boss is removed or reset, and
 * the map is cleared when the server stops.
 */
package com.altarel.eternalcultivation.entity;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.FormationFields;
import com.altarel.eternalcultivation.item.GuardianItems;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.sect.GuardianHuntService;
import com.altarel.eternalcultivation.sect.QilinHuntService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Server authority for the guardians' group, loot and reward rules. */
@EventBusSubscriber(modid = "eternal_cultivation")
public final class GuardianEncounterRules {
    /**
     * Fixed modifier id, so each rescale replaces the previous group bonus instead of stacking it,
     * and reset can remove it by id.
     */
    private static final ResourceLocation GROUP_HEALTH =
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "guardian_group_health");
    /**
     * Fights are created lazily on the first counted hit, so a guardian nobody has damaged with a
     * technique has no entry and every lookup below must handle null.
     */
    private static final Map<UUID, Fight> FIGHTS = new HashMap<>();

    private GuardianEncounterRules() {}

    public static boolean guardian(Object entity) {
        return entity instanceof JadeflameQilin
                || entity instanceof CelestialGuardian;
    }

    /** Records technique damage dealt to a guardian by each participating player. */
    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        // Only positive technique damage to a guardian opens or feeds a fight; any other damage
        // source is ignored entirely.
        if (!(event.getEntity() instanceof Mob boss) || !guardian(boss)
                || !CultivationDamage.isTechnique(event.getSource()) || event.getNewDamage() <= 0) return;
        // Creative and spectator players never gain a contribution, so they can neither qualify
        // nor raise the group size.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || player.isCreative() || player.isSpectator()) return;
        // baseHealth is read when the fight is created, before any group modifier exists, because
        // scale only runs once a fight is present.
        Fight fight = FIGHTS.computeIfAbsent(boss.getUUID(), ignored -> new Fight(boss));
        Contribution contribution = fight.members.computeIfAbsent(player.getUUID(), ignored -> new Contribution());
        // Each hit is capped at base health, so one 5000-damage hit on a 1400-health boss credits
        // only 1400.
        contribution.damage += Math.min(event.getNewDamage(), fight.baseHealth);
        // Game time of the last contribution, checked against qualifies' 600-tick window.
        contribution.recent = boss.level().getGameTime();
        // Scaling is skipped on the killing blow, so a boss at zero health is never rescaled.
        if (boss.getHealth() > 0F) scale(fight);
    }

    private static void scale(Fight fight) {
        // A player counts once they have dealt any damage or earned 200 support ticks, which is
        // ten of tick's 20-tick credits.
        int active = (int) fight.members.values().stream()
                .filter(member -> member.damage > 0 || member.supportTicks >= 200)
                .count();
        // Example: 3 active players give multiplier 3 and a modifier of (3-1)*0.45 = 0.9 with
        // ADD_MULTIPLIED_TOTAL, so max health is x1.9; six or more players cap it at x3.25.
        int multiplier = Math.min(6, Math.max(1, active));
        // peak starts at 1 and only rises, so a solo fight never gets a modifier.
        if (multiplier <= fight.peak) return;
        // The health ratio is kept across the change: a 1400-health boss at 50% that reaches 2
        // players has max 2030 and is set to 1015.
        float ratio = fight.boss.getHealth() / fight.boss.getMaxHealth();
        // Keep the bonus once part of the group leaves, so health cannot be reduced by leaving.
        fight.peak = multiplier;
        AttributeInstance health = fight.boss.getAttribute(Attributes.MAX_HEALTH);
        health.addOrUpdateTransientModifier(new AttributeModifier(GROUP_HEALTH,
                (multiplier - 1) * 0.45, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        fight.boss.setHealth(fight.boss.getMaxHealth() * ratio);
    }

    /** Credits formation support to players helping an ally who has damaged the guardian. */
    public static void tick(Mob boss) {
        // Runs once every 20 ticks and only on the server; each run credits 20 support ticks to
        // match that interval.
        if (boss.tickCount % 20 != 0 || !(boss.level() instanceof ServerLevel level)) return;
        Fight fight = FIGHTS.get(boss.getUUID());
        if (fight == null) return;
        for (ServerPlayer support : level.players()) {
            // 1024 is 32 blocks squared; players in arena recovery are skipped.
            if (!support.isAlive() || support.isCreative() || support.isSpectator()
                    || support.distanceToSqr(boss) > 1024D || GuardianArena.recovering(support, boss)) continue;
            // A supporter is credited only when another living player within 32 blocks who has
            // already dealt damage is covered by their formation, so support alone can never start
            // a fight.
            boolean helped = level.players().stream().anyMatch(ally -> ally != support
                    && fight.members.containsKey(ally.getUUID())
                    && fight.members.get(ally.getUUID()).damage > 0
                    && ally.isAlive() && ally.distanceToSqr(boss) < 1024D
                    && FormationFields.supports(support, ally, boss));
            if (helped) {
                Contribution contribution = fight.members.computeIfAbsent(support.getUUID(),
                        ignored -> new Contribution());
                contribution.supportTicks += 20;
                contribution.recent = level.getGameTime();
            }
        }
        // Rescales on every pass, so a supporter who has just reached 200 ticks raises the boss's
        // health even when nobody hits it.
        scale(fight);
    }

    /**
     * Qualifying requires being alive and within 64 blocks in the same level, having contributed
     * within the last 600 ticks, and having dealt at least 1% of base health (14 for a 1400-health
     * boss) or given 200 support ticks.
     */
    public static boolean qualifies(Mob boss, ServerPlayer player) {
        Fight fight = FIGHTS.get(boss.getUUID());
        Contribution member = fight == null ? null : fight.members.get(player.getUUID());
        return member != null && !player.isCreative() && !player.isSpectator() && player.isAlive()
                && player.level() == boss.level() && player.distanceToSqr(boss) <= 64D * 64D
                && boss.level().getGameTime() - member.recent <= 600
                && (member.damage >= fight.baseHealth * 0.01D || member.supportTicks >= 200);
    }

    /** Records one independent trophy/core entitlement without making its drop globally claimed. */
    public static void reward(Mob boss, ServerPlayer player, int bit) {
        CompoundTag tag = player.getData(ModAttachments.ASCENSION).copy();
        // The entitlement is OR-ed in, so rewarding the same bit twice still leaves a single
        // pending item; deliver maps bit 0 to the jadeflame heart and bits 1 to 3 to guardian
        // trophies.
        tag.putInt("GuardianRewards", tag.getInt("GuardianRewards") | (1 << bit));
        player.setData(ModAttachments.ASCENSION, tag);
        Fight fight = FIGHTS.get(boss.getUUID());
        if (fight != null) fight.awards++;
        // Tries to hand over the item straight away; anything that does not fit stays pending for
        // the periodic delivery.
        deliver(player);
    }

    /** Delivers pending rewards where inventory space allows; unclaimed bits persist. */
    public static void deliver(ServerPlayer player) {
        CompoundTag tag = player.getData(ModAttachments.ASCENSION).copy();
        int rewards = tag.getInt("GuardianRewards");
        if (rewards == 0) return;
        // Only bits 0 to 3 are read: bit 3 becomes byId(2), and any higher bits are left
        // untouched.
        for (int bit = 0; bit < 4; bit++) {
            if ((rewards & (1 << bit)) == 0) continue;
            // With no free slot the bit stays set, so the item is retried on the next 20-tick pass
            // instead of being lost.
            if (player.getInventory().getFreeSlot() < 0) continue;
            Item item = bit == 0 ? ModItems.JADEFLAME_HEART.get()
                    : GuardianItems.trophy(GuardianKind.byId(bit - 1));
            player.getInventory().add(new ItemStack(item));
            rewards &= ~(1 << bit);
        }
        // The attachment is written back, and the inventory and open menu are synced, only when at
        // least one item was actually delivered.
        if (rewards != tag.getInt("GuardianRewards")) {
            tag.putInt("GuardianRewards", rewards);
            player.setData(ModAttachments.ASCENSION, tag);
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    /** Replaces the vanilla kill with personal first-kill rewards in guardian domains. */
    @SubscribeEvent
    public static void drops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob boss) || !guardian(boss)) return;
        Fight fight = FIGHTS.get(boss.getUUID());
        if (fight == null || !(boss.level() instanceof ServerLevel level)) return;
        // A boss counts as bound only if it has a spring or sanctum anchor; the cast is sound
        // because guardian() admits only these two classes.
        boolean bound = boss instanceof JadeflameQilin qilin
                ? qilin.springAnchor() != null
                : ((CelestialGuardian) boss).sanctumAnchor() != null;
        // Returns unless the boss is bound and at least one player in the level both qualifies and
        // is at stage 1 of this boss's hunt.
        if (!bound || level.players().stream().noneMatch(player -> qualifies(boss, player)
                && (boss instanceof JadeflameQilin
                ? QilinHuntService.stage(player) == 1
                : GuardianHuntService.stage(player, ((CelestialGuardian) boss).kind()) == 1))) return;
        // Remove the shared trophy drop when a qualifying player is at the first hunt stage.
        Item trophy = boss instanceof JadeflameQilin ? ModItems.JADEFLAME_HEART.get()
                : GuardianItems.trophy(((CelestialGuardian) boss).kind());
        // Removes every stack of the trophy item, not just one.
        event.getDrops().removeIf(drop -> drop.getItem().is(trophy));
    }

    /**
     * Drops the fight record and the group modifier first, so a living boss is then healed to its
     * base max health and its encounter state is reset.
     */
    public static void reset(Mob boss) {
        FIGHTS.remove(boss.getUUID());
        AttributeInstance health = boss.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.removeModifier(GROUP_HEALTH);
        if (boss.isAlive()) {
            boss.setTarget(null);
            boss.getNavigation().stop();
            boss.setHealth(boss.getMaxHealth());
            if (boss instanceof JadeflameQilin qilin) qilin.resetEncounter();
            else if (boss instanceof CelestialGuardian guardian) guardian.resetEncounter();
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Uses overworld game time as the clock, so deliveries and pruning run once every 20 ticks
        // whatever dimension the fights are in.
        if (event.getServer().overworld().getGameTime() % 20L != 0) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            deliver(player);
        }
        // Prunes fights whose boss entity has been removed, which covers killed and unloaded
        // guardians that were never reset.
        FIGHTS.values().removeIf(fight -> fight.boss.isRemoved());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { FIGHTS.clear(); }

    /**
     * Per-player tally: capped technique damage, credited support ticks, and the game time of the
     * last contribution.
     */
    private static final class Contribution {
        double damage;
        int supportTicks;
        long recent;
    }

    private static final class Fight {
        final Mob boss;
        final float baseHealth;
        final Map<UUID, Contribution> members = new HashMap<>();
        /**
         * Highest multiplier applied so far; 1 means no group modifier yet.
         */
        int peak = 1;
        int awards;
        Fight(Mob boss) { this.boss = boss; this.baseHealth = boss.getMaxHealth(); }
    }
}
