/*
 * Keeps server-side formation fields, at most one per owner, each a short vertical cylinder
 * anchored where the owner stood, with its kind, dimension, expiry tick and the owner's entity id.
 * toggle deploys or dismisses a field, charging Ki and starting a per-owner cooldown. The server
 * tick handler drops fields whose owner is gone, dead, too far away or out of time, re-sends
 * client visuals every 40 ticks, slows enemies inside snares and once a second gives each player
 * the strongest support field covering them. Both static maps are shared by every method, are
 * queried through protection, supports, anchoredAt and cultivationGain, and are cleared when the
 * server stops.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.progression.SectCombatStyles;
import com.altarel.eternalcultivation.technique.FormationKind;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class FormationFields {
    /**
     * Keyed by owner UUID; toggle calls remove before storing, so a new field replaces the owner's
     * previous one.
     */
    private static final Map<UUID, Field> ACTIVE = new HashMap<>();
    /**
     * Game tick from which each owner may deploy again; tick prunes entries once that tick has
     * passed.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    public record Field(FormationKind kind, ResourceKey<Level> dimension, Vec3 center,
                        long expires, int entityId) {
        /**
         * Inside means within 2.5 blocks vertically and within kind.radius horizontally, compared
         * squared to avoid a root: with radius 5, a point 3 east and 4 south gives 9 + 16 = 25,
         * which is inside.
         */
        public boolean contains(Vec3 point) {
            double dx = point.x - center.x;
            double dz = point.z - center.z;
            return Math.abs(point.y - center.y) <= 2.5D && dx * dx + dz * dz <= kind.radius * kind.radius;
        }
    }

    private FormationFields() {}

    /**
     * Only checks that Ki covers the cost; toggle is what deducts it.
     */
    public static boolean canDeploy(CultivationData data, FormationKind kind) {
        return data.hasTechnique(kind.technique)
                && data.realmIndex() >= kind.technique.requiredRealm().index()
                && data.ki() >= kind.cost;
    }

    public static void toggle(ServerPlayer player, FormationKind kind) {
        if (!player.isAlive() || player.isSpectator()) return;
        Field existing = ACTIVE.get(player.getUUID());
        // Casting the same kind again dismisses it; a different kind falls through and, if every
        // check passes, replaces the old field.
        if (existing != null && existing.kind == kind) {
            remove(player);
            message(player, "Formation dismissed.");
            return;
        }
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        if (!canDeploy(data, kind)) {
            message(player, "Learn this path's manual, reach its realm, and have "
                    + kind.cost + " Ki to deploy it.");
            return;
        }
        long now = player.serverLevel().getGameTime();
        // A missing entry counts as tick 0, so a first deployment is never on cooldown.
        long remaining = COOLDOWNS.getOrDefault(player.getUUID(), 0L) - now;
        if (remaining > 0L) {
            // Ticks are rounded up to seconds: 21 ticks left shows 2s, 20 shows 1s.
            message(player, "Formation deployment ready in " + ((remaining + 19L) / 20L) + "s.");
            return;
        }
        // A passenger counts as anchored even when off the ground; water and elytra flight always
        // block deployment.
        if ((!player.onGround() && !player.isPassenger()) || player.isInWaterOrBubble()
                || player.isFallFlying()) {
            message(player, "Stand on solid ground to anchor a formation.");
            return;
        }
        // Clears any previous field and tells clients to stop drawing it before the new one is
        // stored.
        remove(player);
        Field field = new Field(kind, player.level().dimension(), player.position(),
                now + FormationKind.DURATION,
                player.getId());
        ACTIVE.put(player.getUUID(), field);
        COOLDOWNS.put(player.getUUID(), now + FormationKind.COOLDOWN);
        // canDeploy already ensured Ki is at least the cost, so this cannot go negative.
        CultivationData updated = data.withKi(data.ki() - kind.cost);
        player.setData(ModAttachments.CULTIVATION, updated);
        CultivationActionPayload.sync(player, updated);
        // Sends the full duration; tick refreshes the remaining time every 40 ticks.
        visual(field, FormationKind.DURATION).broadcast(player.serverLevel());
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.5F, 1.5F);
        message(player, "Formation anchored for 60s. " + kind.benefit
                + ". Stay within 48 blocks; use Cast Formation again to dismiss this field.");
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // An explicit iterator lets entries be removed while looping without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Field>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Field> entry = iterator.next();
            Field field = entry.getValue();
            ServerLevel level = server.getLevel(field.dimension);
            ServerPlayer owner = server.getPlayerList().getPlayer(entry.getKey());
            // With no level for the dimension there is nowhere to send a removal visual, so the
            // entry is just dropped.
            if (level == null) {
                iterator.remove();
                continue;
            }
            long now = level.getGameTime();
            // The 48-block limit is compared squared (2304) against the owner's distance from the
            // center; losing the technique also ends the field.
            if (owner == null || !owner.isAlive() || owner.isSpectator()
                    || owner.level() != level || field.expires <= now
                    || owner.position().distanceToSqr(field.center) > 48D * 48D
                    || !owner.getData(ModAttachments.CULTIVATION).hasTechnique(field.kind.technique)) {
                // A remaining time of 0 is what every removal path sends to clients.
                visual(field, 0).broadcast(level);
                iterator.remove();
                continue;
            }
            if (now % 40L == 0L)
                visual(field, (int) (field.expires - now)).broadcast(level);
            // Snares pulse once a second with 30-tick slowness, so the effect overlaps the next
            // pulse and stays unbroken.
            if (now % 20L == 0L && field.kind == FormationKind.SNARE) applySnare(level, owner, field);
        }
        // Support is chosen per player rather than per field, so overlapping fields never stack.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.serverLevel().getGameTime() % 20L == 0L && player.isAlive()
                    && !player.isSpectator()) {
                FormationKind kind = strongestSupport(player);
                if (kind != null) applySupport(player, kind);
            }
        }
        // Expired cooldowns are pruned against the overworld's game time.
        long now = server.overworld().getGameTime();
        COOLDOWNS.values().removeIf(end -> end <= now);
    }

    public static void applySupport(ServerPlayer player, FormationKind kind) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Only meditating players benefit, and a kind with no Ki regeneration grants no healing
        // either.
        if (!data.meditating() || kind.kiPerSecond <= 0) return;
        // Summed as a long so it cannot overflow, then capped at maxKi: Ki 95 with max 100 and +10
        // per second gives 100.
        CultivationData updated = data.withKi((int) Math.min(data.maxKi(),
                (long) data.ki() + kind.kiPerSecond));
        // Syncs only on change, so a meditator already at full Ki sends no packet each second.
        if (!updated.equals(data)) {
            player.setData(ModAttachments.CULTIVATION, updated);
            CultivationActionPayload.sync(player, updated);
        }
        if (kind.healthPerSecond > 0F) player.heal(kind.healthPerSecond);
    }

    static void applySnare(ServerLevel level, ServerPlayer owner, Field field) {
        // A zero-size box at the center inflated to the field's extent; the predicate then trims
        // it to the cylinder through contains.
        AABB bounds = new AABB(field.center, field.center)
                .inflate(field.kind.radius, 2.5D, field.kind.radius);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, bounds,
                candidate -> candidate instanceof Enemy && candidate.isAlive()
                        && !candidate.isAlliedTo(owner) && field.contains(candidate.position()))) {
            // Amplifier 0 slowness for 30 ticks, not ambient, without particles, with its icon
            // shown.
            mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0, false, false, true));
        }
    }

    public static FormationKind strongestSupport(ServerPlayer player) {
        FormationKind strongest = null;
        for (Map.Entry<UUID, Field> entry : ACTIVE.entrySet()) {
            Field field = entry.getValue();
            if (!eligible(player, entry.getKey(), field)) continue;
            // Strict comparison, so on a tie the field met first in HashMap iteration order wins.
            if (strongest == null || field.kind.kiPerSecond > strongest.kiPerSecond)
                strongest = field.kind;
        }
        return strongest;
    }

    /**
     * The player must stand inside an unexpired field in its own dimension, and the owner must be
     * online, alive, in the same level and either the player itself or allied with it.
     */
    private static boolean eligible(ServerPlayer player, UUID ownerId, Field field) {
        if (!field.dimension.equals(player.level().dimension())
                || field.expires <= player.serverLevel().getGameTime()
                || !field.contains(player.position())) return false;
        ServerPlayer owner = player.getServer().getPlayerList().getPlayer(ownerId);
        return owner != null && owner.isAlive() && owner.level() == player.level()
                && (owner == player || player.isAlliedTo(owner));
    }

    public static int protection(ServerPlayer player) {
        int best = 0;
        for (Map.Entry<UUID, Field> entry : ACTIVE.entrySet()) {
            Field field = entry.getValue();
            if (eligible(player, entry.getKey(), field) && field.kind.protectionPercent > 0) {
                ServerPlayer owner = player.getServer().getPlayerList().getPlayer(entry.getKey());
                // The owner's sect bonus adds to the kind's base, and the best total is capped at
                // 30: a base of 20 plus a bonus of 15 returns 30.
                best = Math.max(best, field.kind.protectionPercent + SectCombatStyles.formationBonus(owner));
            }
        }
        return Math.min(30, best);
    }

    /**
     * Looks only at the owner's own field.
     */
    public static boolean anchoredAt(ServerPlayer owner, Vec3 center) {
        Field field = ACTIVE.get(owner.getUUID());
        return field != null && field.dimension.equals(owner.level().dimension())
                && field.expires > owner.serverLevel().getGameTime()
                && field.contains(center);
    }

    public static boolean supports(ServerPlayer owner, ServerPlayer ally, Mob enemy) {
        Field field = ACTIVE.get(owner.getUUID());
        if (field == null) return false;
        // For protective kinds the enemy is ignored. For snares the enemy must be inside the
        // field, while the ally's own position is not checked.
        if (field.kind.protectionPercent > 0) return eligible(ally, owner.getUUID(), field);
        return field.kind == FormationKind.SNARE
                && field.dimension.equals(owner.level().dimension())
                && field.expires > owner.serverLevel().getGameTime()
                && field.contains(enemy.position())
                && owner.isAlive() && owner.level() == ally.level() && ally.isAlliedTo(owner);
    }

    public static int cultivationGain(ServerPlayer player, int base) {
        FormationKind support = strongestSupport(player);
        if (support == null) return base;
        // Widened to long so base × percent cannot overflow before dividing.
        long scaled = (long) base * support.cultivationPercent;
        // Base 7 at 15% gives scaled 105, so bonus is 1 with 5 left over, granted on 5 of every
        // 100 seconds.
        long bonus = scaled / 100L;
        // The fractional percent is granted on a share of seconds proportional to its size.
        if ((player.tickCount / 20) % 100 < scaled % 100L) bonus++;
        return (int) Math.min(Integer.MAX_VALUE, base + bonus);
    }

    /**
     * Does nothing when the player has no field, and leaves the cooldown running, so dismissing
     * never shortens it.
     */
    public static void remove(ServerPlayer player) {
        Field field = ACTIVE.remove(player.getUUID());
        if (field == null) return;
        ServerLevel level = player.getServer().getLevel(field.dimension);
        if (level != null) visual(field, 0).broadcast(level);
    }

    /**
     * Ends the field at once; tick would otherwise catch an offline owner only on its next pass.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) remove(player);
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) remove(player);
    }
    @SubscribeEvent public static void died(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) remove(player);
    }
    /**
     * Static maps would otherwise carry fields and cooldowns into a later server in the same JVM.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); COOLDOWNS.clear(); }

    private static CultivationVisualPayload visual(Field field, int remaining) {
        // The center is passed as both positions.
        return new CultivationVisualPayload(CultivationVisualPayload.FIELD, field.kind.technique.ordinal(), field.entityId,
                field.center, field.center, remaining, (float) field.kind.radius);
    }

    private static void message(ServerPlayer player, String text) {
        // true shows the text in the action bar rather than in chat.
        player.displayClientMessage(Component.literal(text), true);
    }
}
