/*
 * Defines the fixed sect commissions, six for each path, each with display text, a realm number, a
 * target, a reward and a kind. What the target counts depends on the kind: items handed over for
 * DELIVERY, kills for HUNT, and, as the descriptions state, seconds for MEDITATION. matches
 * decides which kills count toward a HUNT entry.
 */
package com.altarel.eternalcultivation.sect;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** Fixed sect commissions. */
public enum SectMission {
    O_PROVISIONS(CultivationPath.ORTHODOX, "Provision the Disciples", "Deliver 32 bread. The bread is consumed.", 0, 32, 8, Kind.DELIVERY, Items.BREAD),
    O_PATROL(CultivationPath.ORTHODOX, "Purge the Restless", "Personally defeat 16 zombies or skeletons.", 0, 16, 12, Kind.HUNT, null),
    O_MEDITATE(CultivationPath.ORTHODOX, "Stillness of the Jade Heart", "Meditate for 180 seconds after accepting.", 1, 180, 12, Kind.MEDITATION, null),
    O_AMETHYST(CultivationPath.ORTHODOX, "Rebuild the Spirit Array", "Deliver 32 amethyst shards. The shards are consumed.", 2, 32, 16, Kind.DELIVERY, Items.AMETHYST_SHARD),
    O_VIGIL(CultivationPath.ORTHODOX, "Guardian's Long Vigil", "Personally defeat 48 hostile monsters.", 3, 48, 30, Kind.HUNT, null),
    O_NETHER(CultivationPath.ORTHODOX, "Seal the Nether Breach", "Personally defeat 24 blazes or wither skeletons.", 5, 24, 42, Kind.HUNT, null),
    D_OFFERING(CultivationPath.DEMONIC, "Fuel the Crimson Braziers", "Deliver 32 rotten flesh. The flesh is consumed.", 0, 32, 8, Kind.DELIVERY, Items.ROTTEN_FLESH),
    D_HUNT(CultivationPath.DEMONIC, "Trial of the Blood Moon", "Personally defeat 16 hostile monsters.", 0, 16, 12, Kind.HUNT, null),
    D_MEDITATE(CultivationPath.DEMONIC, "Listen to the Abyss", "Meditate for 180 seconds after accepting.", 1, 180, 12, Kind.MEDITATION, null),
    D_OBSIDIAN(CultivationPath.DEMONIC, "Reinforce the Eclipse Altar", "Deliver 16 obsidian. The obsidian is consumed.", 2, 16, 16, Kind.DELIVERY, Items.OBSIDIAN),
    D_ENDER(CultivationPath.DEMONIC, "Reap the Void Echoes", "Personally defeat 24 endermen.", 3, 24, 30, Kind.HUNT, null),
    D_NETHER(CultivationPath.DEMONIC, "Crimson Ascendancy", "Personally defeat 24 blazes or wither skeletons.", 5, 24, 42, Kind.HUNT, null);

    public enum Kind { DELIVERY, HUNT, MEDITATION }
    public final CultivationPath path;
    public final String title, description;
    /**
     * realm ranges over 0 to 5 here, and reward never falls as realm rises, going from 8 to 42.
     */
    public final int realm, target, reward;
    public final Kind kind;
    /**
     * Set for every DELIVERY entry and null for every HUNT and MEDITATION entry.
     */
    public final Item delivery;

    SectMission(CultivationPath path, String title, String description, int realm, int target, int reward, Kind kind, Item delivery) {
        this.path = path; this.title = title; this.description = description; this.realm = realm;
        this.target = target; this.reward = reward; this.kind = kind; this.delivery = delivery;
    }

    /**
     * Types are compared exactly, so O_PATROL counts only zombies and skeletons, not related types
     * such as husks or strays.
     */
    public boolean matches(LivingEntity entity) {
        if (kind != Kind.HUNT || !(entity instanceof Monster monster)) return false;
        return switch (this) {
            case O_PATROL -> monster.getType() == EntityType.ZOMBIE || monster.getType() == EntityType.SKELETON;
            case O_NETHER, D_NETHER -> monster.getType() == EntityType.BLAZE || monster.getType() == EntityType.WITHER_SKELETON;
            case D_ENDER -> monster.getType() == EntityType.ENDERMAN;
            // O_VIGIL and D_HUNT accept any Monster; the non-HUNT constants also reach here but
            // have already returned false.
            default -> true;
        };
    }
}
