/*
 * Builds vanilla player damage sources and rewraps each in this subclass so technique damage can
 * be recognised later by isTechnique.
 */
package com.altarel.eternalcultivation.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/**
 * Damage source that marks damage dealt by a player's cultivation techniques.
 */
public final class CultivationDamage extends DamageSource {
    private CultivationDamage(DamageSource source) {
        // Copying the type, both entities and the position keeps the vanilla damage behaviour, so
        // only the class differs from the wrapped source.
        super(source.typeHolder(), source.getDirectEntity(), source.getEntity(), source.getSourcePosition());
    }

    public static DamageSource strike(ServerPlayer player) {
        return new CultivationDamage(player.damageSources().playerAttack(player));
    }

    public static DamageSource impact(ServerPlayer player) {
        // The player is passed as both direct and causing entity, so the explosion is credited to
        // them.
        return new CultivationDamage(player.damageSources().explosion(player, player));
    }

    public static DamageSource reflection(ServerPlayer player) {
        return new CultivationDamage(player.damageSources().thorns(player));
    }

    public static boolean isTechnique(DamageSource source) {
        // Both checks must hold, so a plain vanilla source from the same player is not counted.
        return source instanceof CultivationDamage && source.getEntity() instanceof ServerPlayer;
    }
}
