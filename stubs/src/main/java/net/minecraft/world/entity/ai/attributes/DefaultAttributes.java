// Stand-in for Minecraft's DefaultAttributes (net.minecraft.world.entity.ai.attributes): attribute suppliers per entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    /** Filled from EntityAttributeCreationEvent by whoever boots the game. */
    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** Takes every entry collected by an EntityAttributeCreationEvent. */
    public static synchronized void putAll(Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers) {
        SUPPLIERS.putAll(suppliers);
    }

    /**
     * A type with no stored entry gets a supplier guessed from its type or category, which is then
     * cached; for example, an unlisted monster-category type gets the monster defaults. Vanilla's
     * fixed table gives null for an unlisted type.
     */
    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) {
            return supplier;
        }
        if (type == EntityType.ENDER_DRAGON) {
            supplier = net.minecraft.world.entity.boss.enderdragon.EnderDragon.createAttributes().build();
        } else if (type == EntityType.PLAYER) {
            supplier = Player.createAttributes().build();
        } else if (type.getCategory() == net.minecraft.world.entity.MobCategory.MONSTER) {
            supplier = Monster.createMonsterAttributes().build();
        } else if (type == EntityType.ARMOR_STAND) {
            supplier = LivingEntity.createLivingAttributes().build();
        } else {
            supplier = Mob.createMobAttributes().build();
        }
        SUPPLIERS.put(type, supplier);
        return supplier;
    }

    public static synchronized boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type);
    }
}
