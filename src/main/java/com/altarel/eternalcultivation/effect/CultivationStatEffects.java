/*
 * Applies cultivation stats to server players through event handlers. Every 20 ticks, applyNow
 * refreshes transient attribute modifiers from the player's CultivationData and brings current
 * health into line with the new maximum. onFinalDamage scales damage up by the attacking player's
 * bonuses and down by the defending player's reductions. onEffectAdded shortens harmful timed
 * effects by mind resistance. Cloudstep status, which needs CLOUDSTEP_PRIMER known at its required
 * realm, drives both a speed modifier and a cut to fall damage.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.CultivationDamage;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.mixin.MobEffectDurationAccessor;
import com.altarel.eternalcultivation.progression.SectCombatStyles;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class CultivationStatEffects {
    /**
     * Fixed ids let updateModifier replace or remove the same modifier on each refresh instead of
     * stacking new ones.
     */
    private static final ResourceLocation MAX_HEALTH_MODIFIER = id("max_health_bonus");
    private static final ResourceLocation KNOCKBACK_MODIFIER = id("knockback_resistance_bonus");
    private static final ResourceLocation ENTITY_REACH_MODIFIER = id("entity_reach_bonus");
    private static final ResourceLocation BLOCK_REACH_MODIFIER = id("block_reach_bonus");
    private static final ResourceLocation ENTITY_REACH_FLAT_MODIFIER = id("entity_reach_flat_bonus");
    private static final ResourceLocation BLOCK_REACH_FLAT_MODIFIER = id("block_reach_flat_bonus");
    private static final ResourceLocation CLOUDSTEP_SPEED_MODIFIER = id("cloudstep_primer_speed");

    private CultivationStatEffects() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // At the standard 20 ticks per second this refreshes stats once per second.
        if (event.getEntity() instanceof ServerPlayer player && player.tickCount % 20 == 0) {
            applyNow(player);
        }
    }

    @SubscribeEvent
    public static void onFinalDamage(LivingDamageEvent.Pre event) {
        float damage = event.getNewDamage();
        Entity target = event.getEntity();
        Entity attackerEntity = resolveDamageAttacker(event.getSource());
        // Self-inflicted damage gets no attack bonus; the defender reductions below still apply.
        if (attackerEntity instanceof ServerPlayer attacker && attackerEntity != target) {
            CultivationData data = attacker.getData(ModAttachments.CULTIVATION);
            // An attackBonusPercent of 20 multiplies damage by 1.2.
            damage *= 1.0F + data.attackBonusPercent() / 100.0F;
            // Technique damage, except thorns, is further scaled by the sect style and the inner world bonus.
            if (CultivationDamage.isTechnique(event.getSource()) && !event.getSource().is(DamageTypes.THORNS)) {
                damage *= SectCombatStyles.outgoing(attacker) * (1.0F + InnerWorldService.techniqueBonus(attacker));
            }
        }
        // Reductions multiply, so 10 damage with 20% reduction and 10% formation protection
        // becomes 10 * 0.8 * 0.9 = 7.2 before the sect style factor.
        if (target instanceof ServerPlayer defender) {
            CultivationData data = defender.getData(ModAttachments.CULTIVATION);
            // Cloudstep reduces fall damage by 15%.
            if (cloudstep(data) && event.getSource().is(DamageTypeTags.IS_FALL)) {
                damage *= 0.85F;
            }
            damage *= 1.0F - data.damageReductionPercent() / 100.0F;
            damage *= 1.0F - FormationFields.protection(defender) / 100.0F;
            damage *= SectCombatStyles.incoming(defender);
            // Soul resistance applies only to damage types in the WITCH_RESISTANT_TO tag.
            if (event.getSource().is(DamageTypeTags.WITCH_RESISTANT_TO)) damage *= 1.0F - data.soulResistancePercent() / 100.0F;
        }
        // A reduction over 100% would give a negative factor, so the result is floored at zero.
        event.setNewDamage(Math.max(0.0F, damage));
    }

    /**
     * Prefers the source's causing entity, then the direct entity; a projectile resolves to its
     * owner, which can be null.
     */
    public static Entity resolveDamageAttacker(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker != null) return attacker;
        Entity directEntity = source.getDirectEntity();
        return directEntity instanceof Projectile projectile ? projectile.getOwner() : directEntity;
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        int resistancePercent = data.mindResistancePercent();
        // Zero or negative mind resistance leaves every effect untouched.
        if (resistancePercent <= 0) return;
        MobEffectInstance effect = event.getEffectInstance();
        // Skips effects that are the same instance as the old one, beneficial, infinite, or at
        // most one tick long.
        if (effect == event.getOldEffectInstance() || effect.getEffect().value().isBeneficial()
                || effect.isInfiniteDuration() || effect.getDuration() <= 1) return;
        // With 30% resistance, 200 ticks become round(200 * 0.7) = 140. The floor of 1 means even
        // 100% resistance leaves a one-tick effect.
        double resisted = 1.0 - resistancePercent / 100.0;
        ((MobEffectDurationAccessor) effect).eternalCultivation$setDuration(Math.max(1, (int) Math.round(effect.getDuration() * resisted)));
    }

    /**
     * Example: if max health rises from 20 to 24 at 18 health, health becomes 22; if it falls to
     * 16, health is cut to 16.
     */
    public static void applyNow(ServerPlayer player) {
        float oldMax = player.getMaxHealth();
        applyAttributes(player);
        float newMax = player.getMaxHealth();
        if (newMax > oldMax) player.setHealth(Math.min(newMax, player.getHealth() + newMax - oldMax));
        else if (player.getHealth() > newMax) player.setHealth(newMax);
    }

    public static void applyAttributes(ServerPlayer player) {
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        // Cloudstep adds 6% of base movement speed.
        updateModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), CLOUDSTEP_SPEED_MODIFIER,
                cloudstep(data) ? 0.06 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        updateModifier(player.getAttribute(Attributes.MAX_HEALTH), MAX_HEALTH_MODIFIER,
                data.healthBonusPercent() / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        updateModifier(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), KNOCKBACK_MODIFIER,
                data.knockbackResistancePercent() / 100.0, AttributeModifier.Operation.ADD_VALUE);
        // The percentage reach modifiers scale base range, and the flat ones below add to it;
        // separate ids let both sit on the same attribute.
        updateModifier(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), ENTITY_REACH_MODIFIER,
                data.perceptionBonusPercent() / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        updateModifier(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), BLOCK_REACH_MODIFIER,
                data.perceptionBonusPercent() / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        updateModifier(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), ENTITY_REACH_FLAT_MODIFIER,
                data.entityInteractionRangeBonus(), AttributeModifier.Operation.ADD_VALUE);
        updateModifier(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), BLOCK_REACH_FLAT_MODIFIER,
                data.blockInteractionRangeBonus(), AttributeModifier.Operation.ADD_VALUE);
    }

    private static void updateModifier(AttributeInstance attribute, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        if (attribute == null) return;
        // A null attribute is skipped, and an amount within 1.0E-6 of zero removes the modifier
        // rather than leaving a zero-valued one.
        if (Math.abs(amount) < 1.0E-6) attribute.removeModifier(id);
        else attribute.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("eternal_cultivation", path);
    }

    private static boolean cloudstep(CultivationData data) {
        TechniqueDefinition technique = TechniqueDefinition.CLOUDSTEP_PRIMER;
        return data.hasTechnique(technique) && data.realmIndex() >= technique.requiredRealm().index();
    }
}
