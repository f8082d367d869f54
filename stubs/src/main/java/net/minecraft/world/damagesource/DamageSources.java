// Stand-in for Minecraft's DamageSources (net.minecraft.world.damagesource): factory for the common damage sources.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Message id is the key's path and exhaustion is 0, unlike Minecraft's data-driven types (in_fire
 * has message id inFire and exhaustion 0.1).
 */
public class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> HOLDERS = new HashMap<>();
    /** Tag membership by tag path for the vanilla tags the mod checks; other tags fall back to the holder's bound tags. */
    private static final Map<String, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            "is_fire", Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA),
            "is_fall", Set.of(DamageTypes.FALL),
            "is_drowning", Set.of(DamageTypes.DROWN),
            "is_explosion", Set.of(DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION),
            "is_lightning", Set.of(DamageTypes.LIGHTNING_BOLT),
            "bypasses_invulnerability", Set.of(DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL),
            "witch_resistant_to", Set.of(DamageTypes.MAGIC),
            "is_projectile", Set.of());

    /** One shared holder per damage type key, so holders compare equal. */
    public static synchronized Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return HOLDERS.computeIfAbsent(key, k -> Holder.Reference.createStandAlone(k, new DamageType(k.location().getPath())));
    }

    /**
     * Listed tags hold only these keys, fewer than Minecraft's data tags: is_projectile matches
     * nothing here, unlike Minecraft, where arrows count.
     */
    static boolean inTag(Holder<DamageType> type, TagKey<DamageType> tag) {
        Set<ResourceKey<DamageType>> members = TAGS.get(tag.location().getPath());
        if (members == null) {
            return type.is(tag);
        }
        for (ResourceKey<DamageType> key : members) {
            if (type.is(key)) {
                return true;
            }
        }
        return false;
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        // Picks player_explosion only when the causing entity is a Player; Minecraft picks it
        // whenever both entities are non-null.
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
