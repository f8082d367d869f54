/*
 * Packs a player's cultivation state into five ints for sharing nearby. from() scans every
 * technique the player has learned and qualifies for, then ORs a category marker and an element
 * marker into traits. It puts state booleans into flags and clamps realm, stage and path to the
 * ranges valid() checks. The query methods read bits, derive a 0–1 attainment and choose between
 * constants based on path and DUAL.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

/** Small, bit-packed aura state shared with nearby players. */
public record KiAuraProfile(int realm, int stage, int path, int traits, int flags) {
    /**
     * Trait bits run from 0 to 14, so every trait fits within the 0x7fff mask that valid()
     * enforces.
     */
    public static final int SWORD = 1 << 0, SABER = 1 << 1, SPEAR = 1 << 2, WATER = 1 << 3;
    public static final int GOLD = 1 << 4, SOUL = 1 << 5, FLAME = 1 << 6, VOID = 1 << 7;
    public static final int VITALITY = 1 << 8, FORMATION = 1 << 9, STARS = 1 << 10;
    public static final int BROOK = 1 << 11, LANTERN = 1 << 12, FEATHER = 1 << 13, ROOT = 1 << 14;
    /**
     * Flag bits reuse the low bit values of traits, e.g. DUAL equals SWORD, so flags must be read
     * with flag() and traits with has().
     */
    public static final int DUAL = 1 << 0, MEDITATING = 1 << 1, ASCENDED = 1 << 2, HIDDEN = 1 << 3;
    public static final int BEGINNER_MEDITATION = BROOK | LANTERN;
    /**
     * values() is cached once rather than copied on every call.
     */
    private static final TechniqueDefinition[] ARTS = TechniqueDefinition.values();

    public static KiAuraProfile from(CultivationData data, boolean ascended, boolean hidden) {
        int markers = 0;
        boolean pathArt = false;
        for (TechniqueDefinition art : ARTS) {
            // An art counts only if it is learned and the player's realm has reached the art's
            // required realm.
            if (data.hasTechnique(art) && data.realmIndex() >= art.requiredRealm().index()) {
                // Any qualifying art that is neither a wandering art nor a memory inheritance
                // marks a path art.
                if (!art.isWanderingArt() && !art.isMemoryInheritance()) pathArt = true;
                // Category markers come only from non-wandering arts; other categories add
                // nothing.
                if (!art.isWanderingArt()) markers |= switch (art.category()) {
                    case SWORD -> SWORD;
                    case SABER -> SABER;
                    case SPEAR -> SPEAR;
                    case SOUL -> SOUL;
                    case FORMATION -> FORMATION;
                    default -> 0;
                };
                // Element markers apply to every qualifying art, wandering arts included.
                markers |= switch (art) {
                    case FLOWING_WATER_PALM, TIDAL_LUNG_BREATHING_ART, AZURE_DRAGON_SPEAR_ART, JADE_HEART_CIRCULATION -> WATER;
                    case INDESTRUCTIBLE_GOLDEN_BODY, CELESTIAL_OATH_SCRIPTURE -> GOLD;
                    case EMBER_BREATHING_METHOD, CRIMSON_FLAME_QUENCHING_BODY -> FLAME;
                    case VOID_STEPS, SHADOW_STEPS, GREAT_VOID_PALM, ECLIPSE_WALKING_SCRIPTURE -> VOID;
                    case EVERGREEN_BLOOD_RENEWAL -> VITALITY;
                    case SEVEN_STARS_SWORD_CANON, STELLAR_VOID_BREATHING_SCRIPTURE -> STARS;
                    case QUIET_BROOK_BREATHING -> BROOK;
                    case WANDERING_LANTERN_MEDITATION -> LANTERN;
                    case CLOUDSTEP_PRIMER -> FEATHER;
                    case MOUNTAIN_ROOT_BODY -> ROOT;
                    default -> 0;
                };
            }
        }
        // Beginner meditation markers are dropped once a path art is learned.
        if (pathArt) markers &= ~BEGINNER_MEDITATION;
        // These clamps and the fixed bit constants mean from() always produces a profile that
        // passes valid().
        return new KiAuraProfile(Math.clamp(data.realmIndex(), 0, 10), Math.clamp(data.stage(), 1, 9),
                Math.clamp(data.pathId(), 0, 2), markers,
                (data.dualPathAccess() ? DUAL : 0) | (data.meditating() ? MEDITATING : 0)
                        | (ascended ? ASCENDED : 0) | (hidden ? HIDDEN : 0));
    }
    public boolean valid() {
        return realm >= 0 && realm <= 10 && stage >= 1 && stage <= 9 && path >= 0 && path <= 2
                && (traits & ~0x7fff) == 0 && (flags & ~0x0f) == 0;
    }
    public boolean has(int trait) { return (traits & trait) != 0; }
    public boolean flag(int flag) { return (flags & flag) != 0; }
    /**
     * Example: realm 3, stage 5 gives (3 + 4/9) / 11 ≈ 0.313, and realm 10, stage 9 gives 1.0.
     */
    public double attainment() { return (realm + (stage - 1) / 9.0) / 11.0; }
    public int primary() {
        // Path 2 without DUAL picks the first constant, path 1 or DUAL the second, anything else
        // the third.
        return path == 2 && !flag(DUAL) ? 0xBC526C : path == 1 || flag(DUAL) ? 0x78C9BE : 0x8DBBCF;
    }
    public int secondary() {
        // Path 2 or DUAL selects the first constant; otherwise the second.
        return path == 2 || flag(DUAL) ? 0x9B73BC : 0xD5BD82;
    }
}
