/*
 * Stores script-supplied overrides for technique combat numbers, realm requirements, cultivation
 * speed, per-technique passive stats, core stat growth curves and two armor enchantment bonuses.
 * Each kind sits in its own concurrent map keyed by a normalized id. Setters clamp their inputs
 * and drop calls whose id normalizes to empty, so stored values are never negative and no empty
 * key is stored. Each getter takes the caller's built-in value as a fallback and returns it
 * whenever no override is stored, so game code can call them every time. resetAll empties every
 * map at once.
 */
package com.altarel.eternalcultivation.integration.kubejs;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KubeJsCultivationApi {
    /**
     * Keyed by technique id with any namespace prefix removed. One record holds all five combat
     * numbers, so setting combat stats replaces them together rather than field by field.
     */
    private static final Map<String, CombatOverride> COMBAT = new ConcurrentHashMap<>();
    private static final Map<String, Double> CULTIVATION_MULTIPLIERS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> REQUIRED_REALMS = new ConcurrentHashMap<>();
    /**
     * The outer key is the normalized technique id and the inner key is the stat id normalized by
     * normalizeStat. Inner maps are created on first write.
     */
    private static final Map<String, Map<String, Double>> PASSIVE_STATS = new ConcurrentHashMap<>();
    private static final Map<String, GrowthOverride> CORE_STAT_GROWTH = new ConcurrentHashMap<>();
    private static final Map<String, Integer> ARMOR_ENCHANTMENT_BONUSES = new ConcurrentHashMap<>();

    private KubeJsCultivationApi() {
    }

    /**
     * Negative inputs are raised to zero. baseDamage is narrowed to float before clamping because
     * the record stores it as a float.
     */
    public static void setCombatStats(String techniqueId, double baseDamage, int kiCost, int cooldownTicks, double range, double areaRadius) {
        String id = normalize(techniqueId);
        if (id.isEmpty()) {
            return;
        }
        COMBAT.put(
                id,
                new CombatOverride(
                        Math.max(0.0F, (float) baseDamage),
                        Math.max(0, kiCost),
                        Math.max(0, cooldownTicks),
                        Math.max(0.0D, range),
                        Math.max(0.0D, areaRadius)
                )
        );
    }

    public static void setRequiredRealm(String techniqueId, int realmIndex) {
        String id = normalize(techniqueId);
        if (!id.isEmpty()) {
            // Realm indices are held to 0 through 10, so a script value of 15 is stored as 10 and
            // -2 as 0.
            REQUIRED_REALMS.put(id, Math.clamp(realmIndex, 0, 10));
        }
    }

    public static void setCultivationMultiplier(String techniqueId, double multiplier) {
        String id = normalize(techniqueId);
        if (!id.isEmpty()) {
            // The floor of 0.01 means a zero or negative multiplier is stored as 0.01 rather than
            // as itself.
            CULTIVATION_MULTIPLIERS.put(id, Math.max(0.01D, multiplier));
        }
    }

    public static void setTechniqueStat(String techniqueId, String statId, double value) {
        String id = normalize(techniqueId);
        String stat = normalizeStat(statId);
        if (id.isEmpty() || stat.isEmpty()) {
            return;
        }
        // computeIfAbsent creates the inner map atomically, so concurrent writes for a new
        // technique share one map. Writing the same stat twice keeps the last value.
        PASSIVE_STATS.computeIfAbsent(id, ignored -> new ConcurrentHashMap<>()).put(stat, Math.max(0.0D, value));
    }

    public static void setCoreStatGrowth(String statId, double base, double perRealm, double perStage) {
        String stat = normalizeStat(statId);
        if (stat.isEmpty()) {
            return;
        }
        CORE_STAT_GROWTH.put(stat, new GrowthOverride(
                Math.max(0.0D, base),
                Math.max(0.0D, perRealm),
                Math.max(0.0D, perStage)
        ));
    }

    public static void setArmorEnchantmentBonus(String enchantmentId, int amountPerLevel) {
        String id = normalize(enchantmentId);
        // Only these two ids are accepted after normalization, so "eternal_cultivation:max_ki" and
        // " MAX_KI " both count, and any other id is silently ignored. Amounts are clamped to 0
        // through 10,000.
        if (id.equals("max_ki") || id.equals("ki_regeneration")) {
            ARMOR_ENCHANTMENT_BONUSES.put(id, Math.clamp(amountPerLevel, 0, 10_000));
        }
    }

    public static void clearTechniqueStats(String techniqueId) {
        String id = normalize(techniqueId);
        if (!id.isEmpty()) {
            // Removes every passive stat of the technique at once, after which passiveStat returns
            // its fallback for all of them.
            PASSIVE_STATS.remove(id);
        }
    }

    public static void resetAll() {
        COMBAT.clear();
        CULTIVATION_MULTIPLIERS.clear();
        REQUIRED_REALMS.clear();
        PASSIVE_STATS.clear();
        CORE_STAT_GROWTH.clear();
        ARMOR_ENCHANTMENT_BONUSES.clear();
    }

    public static float baseDamage(String id, float fallback) {
        // A null or blank id normalizes to the empty string, which no setter stores, so the
        // fallback comes back.
        CombatOverride override = COMBAT.get(normalize(id));
        return override == null ? fallback : override.baseDamage();
    }

    public static int kiCost(String id, int fallback) {
        CombatOverride override = COMBAT.get(normalize(id));
        return override == null ? fallback : override.kiCost();
    }

    public static int cooldownTicks(String id, int fallback) {
        CombatOverride override = COMBAT.get(normalize(id));
        return override == null ? fallback : override.cooldownTicks();
    }

    public static double range(String id, double fallback) {
        CombatOverride override = COMBAT.get(normalize(id));
        return override == null ? fallback : override.range();
    }

    public static double areaRadius(String id, double fallback) {
        CombatOverride override = COMBAT.get(normalize(id));
        return override == null ? fallback : override.areaRadius();
    }

    public static int requiredRealm(String id, int fallback) {
        return REQUIRED_REALMS.getOrDefault(normalize(id), fallback);
    }

    public static double cultivationMultiplier(String id, double fallback) {
        return CULTIVATION_MULTIPLIERS.getOrDefault(normalize(id), fallback);
    }

    public static double coreStatValue(
            String statId,
            int realmIndex,
            int stage,
            double fallbackBase,
            double fallbackPerRealm,
            double fallbackPerStage
    ) {
        // The override replaces all three growth terms or none of them, so a script cannot
        // override only perRealm.
        GrowthOverride override = CORE_STAT_GROWTH.get(normalizeStat(statId));
        double base = override == null ? fallbackBase : override.base();
        double perRealm = override == null ? fallbackPerRealm : override.perRealm();
        double perStage = override == null ? fallbackPerStage : override.perStage();
        // Realm counts from 0 and stage from 1, so stage 1 adds no stage bonus. With base 10,
        // perRealm 5 and perStage 2 at realm 3, stage 4, the result is 10 + 3*5 + 3*2 = 31. The
        // outer max keeps negative fallbacks from giving a negative result.
        return Math.max(0.0D, base + Math.max(0, realmIndex) * perRealm + Math.max(0, stage - 1) * perStage);
    }

    public static double passiveStat(String id, String statId, double fallback) {
        // Technique ids go through normalize, which strips the namespace, while stat ids go
        // through normalizeStat, which keeps it. Lookups therefore match the way setTechniqueStat
        // stored them.
        Map<String, Double> stats = PASSIVE_STATS.get(normalize(id));
        if (stats == null) {
            return fallback;
        }
        return stats.getOrDefault(normalizeStat(statId), fallback);
    }

    public static int armorEnchantmentBonusPerLevel(String enchantmentId, int fallback) {
        // A negative fallback is returned as zero, matching the clamp applied on write.
        return ARMOR_ENCHANTMENT_BONUSES.getOrDefault(normalize(enchantmentId), Math.max(0, fallback));
    }

    // Lower-cases the id and drops any namespace prefix before the first colon.
    private static String normalize(String value) {
        if (value == null) {
            return "";
        }
        String id = value.trim().toLowerCase(Locale.ROOT);
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /**
     * Unlike normalize, this keeps any colon and turns spaces and hyphens into underscores, so
     * "Max Ki" and "max-ki" both become "max_ki".
     */
    private static String normalizeStat(String value) {
        if (value == null) {
            return "";
        }
        return value.trim()
                .toLowerCase(Locale.ROOT)
                .replace(' ', '_')
                .replace('-', '_');
    }

    private record CombatOverride(
            float baseDamage,
            int kiCost,
            int cooldownTicks,
            double range,
            double areaRadius
    ) {
    }

    private record GrowthOverride(double base, double perRealm, double perStage) {
    }
}
