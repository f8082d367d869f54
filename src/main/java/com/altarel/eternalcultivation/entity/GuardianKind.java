/*
 * Lists the three guardian kinds, each with an id, display and sanctum names, a realm and its base
 * health, damage, speed and colour. byId indexes the constants in declaration order, and
 * GuardianEncounterRules.deliver maps reward bits 1 to 3 onto them in that order, so reordering
 * the constants changes which trophy a bit means.
 */
package com.altarel.eternalcultivation.entity;

import org.joml.Vector3f;

/** The guardian roster, shared by entity, item and quest systems. */
public enum GuardianKind {
    PHOENIX("cinderwing_phoenix", "Cinderwing Phoenix", "Cinderwing Aerie", 8,
            1400D, 26D, 0.3875D, new Vector3f(1F, 0.4F, 0.08F)),
    DRAGON("tidal_azure_dragon", "Tidal Azure Dragon", "Tidal Dragon Court", 9,
            1800D, 29D, 0.3625D, new Vector3f(0.15F, 0.7F, 1F)),
    XUANWU("blackstone_xuanwu", "Blackstone Xuanwu", "Blackstone Sanctuary", 9,
            2200D, 34D, 0.2750D, new Vector3f(0.2F, 0.85F, 0.5F));

    public final String id;
    public final String name;
    public final String sanctum;
    public final int realm;
    public final double health;
    public final double damage;
    public final double speed;
    /**
     * Kept private because Vector3f is mutable; colour() returns a copy so callers cannot change
     * the shared constant.
     */
    private final Vector3f colour;

    GuardianKind(String id, String name, String sanctum, int realm, double health,
            double damage, double speed, Vector3f colour) {
        this.id = id;
        this.name = name;
        this.sanctum = sanctum;
        this.realm = realm;
        this.health = health;
        this.damage = damage;
        this.speed = speed;
        this.colour = colour;
    }

    public Vector3f colour() { return new Vector3f(colour); }

    public static GuardianKind byId(int id) {
        // Out-of-range ids are clamped rather than rejected: -1 gives PHOENIX and 5 gives XUANWU.
        return values()[Math.clamp(id, 0, values().length - 1)];
    }
}
