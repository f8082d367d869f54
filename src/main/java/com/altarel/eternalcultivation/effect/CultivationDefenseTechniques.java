/*
 * Intercepts damage to server players before it applies and lets one learned, off-cooldown shield
 * technique cancel it. The two reflection shields are tried first, in array order; if none is
 * usable, the hexagonal bulwark may absorb the hit instead. A triggered shield starts its
 * cooldown, runs the sect shield counter, broadcasts a shield visual, and plays a sound with an
 * action-bar message. Reflection shields then deal the blocked amount back to a living attacker. A
 * thread-local flag keeps the damage event raised by that reflected hit from triggering shields
 * again.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.network.CultivationVisualPayload;
import com.altarel.eternalcultivation.progression.SectCombatStyles;
import com.altarel.eternalcultivation.technique.TechniqueCooldowns;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class CultivationDefenseTechniques {
    /**
     * Array order is priority: when both shields are learned and ready, MIRROR_REBOUND_AEGIS is
     * used.
     */
    private static final TechniqueDefinition[] REFLECTION_SHIELDS = {
            TechniqueDefinition.MIRROR_REBOUND_AEGIS,
            TechniqueDefinition.PRISMATIC_REVERSAL_WARD
    };
    private static final int VISUAL_DURATION_TICKS = 12;
    /**
     * Set only while triggerShield deals reflected damage. Damage events raised during that call
     * see it and skip all shield handling.
     */
    private static final ThreadLocal<Boolean> REFLECTING_DAMAGE =
            ThreadLocal.withInitial(() -> false);

    private CultivationDefenseTechniques() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingDamageEvent.Pre event) {
        // Damage that is zero or less after earlier changes is left alone, so no cooldown is spent
        // on it.
        if (REFLECTING_DAMAGE.get()
                || !(event.getEntity() instanceof ServerPlayer player)
                || event.getNewDamage() <= 0.0F) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        for (TechniqueDefinition technique : REFLECTION_SHIELDS) {
            if (data.hasTechnique(technique) && TechniqueCooldowns.isReady(player, technique)) {
                triggerShield(player, event, technique, true);
                // Returning here means one hit triggers at most one shield, and the bulwark is
                // never used alongside a reflection shield.
                return;
            }
        }
        TechniqueDefinition technique = TechniqueDefinition.HEXAGONAL_QI_BULWARK;
        if (data.hasTechnique(technique) && TechniqueCooldowns.isReady(player, technique)) {
            triggerShield(player, event, technique, false);
        }
    }

    private static void triggerShield(ServerPlayer player,
            LivingDamageEvent.Pre event, TechniqueDefinition technique,
            boolean reflect) {
        // The amount is read before the event is zeroed, because it is what a reflection sends
        // back.
        float blockedDamage = event.getNewDamage();
        event.setNewDamage(0.0F);
        TechniqueCooldowns.start(player, technique);
        SectCombatStyles.shieldCounter(player);
        Vec3 direction = incomingDirection(player, event);
        // The visual starts at 52% of the player's height and points one block toward the damage
        // source.
        Vec3 origin = player.position().add(0.0D, player.getBbHeight() * 0.52D, 0.0D);
        new CultivationVisualPayload(CultivationVisualPayload.SHIELD, technique.ordinal(),
                player.getId(), origin, origin.add(direction),
                VISUAL_DURATION_TICKS, 1.15F).broadcast(player.serverLevel());
        player.serverLevel().playSound(null, player.blockPosition(),
                reflect ? SoundEvents.SHIELD_BLOCK : SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1F, reflect ? 1.35F : 0.85F);
        player.displayClientMessage(Component.literal(reflect
                ? technique.displayName() + " reflected the attack!"
                : technique.displayName() + " absorbed the attack!")
                .withStyle(reflect ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.AQUA), true);
        if (!reflect) return;

        Entity attacker = CultivationStatEffects.resolveDamageAttacker(event.getSource());
        // Reflection is skipped for non-living attackers, dead ones, and the player hitting
        // themselves, but the damage stays blocked.
        if (!(attacker instanceof LivingEntity living) || living == player || !living.isAlive()) return;

        // Guards against reflecting damage back and forth between two shielded players.
        REFLECTING_DAMAGE.set(true);
        try {
            living.hurt(CultivationDamage.reflection(player), blockedDamage);
        } finally {
            // remove() in finally clears the flag even when hurt throws, so later damage on this
            // thread is not ignored.
            REFLECTING_DAMAGE.remove();
        }
    }

    private static Vec3 incomingDirection(ServerPlayer player,
            LivingDamageEvent.Pre event) {
        Vec3 source = event.getSource().getSourcePosition();
        Vec3 direction = source == null
                ? player.getLookAngle()
                : source.subtract(player.getEyePosition());
        // A source at or almost at eye position gives a vector too short to normalize into a
        // useful direction, so the look angle is used instead.
        if (direction.lengthSqr() < 1.0E-4D) direction = player.getLookAngle();
        return direction.normalize();
    }
}
