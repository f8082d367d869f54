/*
 * Holds cultivation state as an immutable record: realm, stage, progress, ki, meditation anchor, a
 * learned-technique bitmask, one equipped technique per combat category, flat ki bonuses, armor
 * bonuses, path and dual-path access. The compact constructor clamps the counters, bonuses and
 * path and repairs equipment slots, so the with-, add- and copy methods just build new instances
 * and rely on it. Derived stats combine core-stat values from KubeJsCultivationApi with sums over
 * the techniques hasTechnique accepts. Changing path or dual access can therefore change stats
 * without touching the learned bits. CODEC persists the state and packs six trailing fields into
 * one integer list.
 */
package com.altarel.eternalcultivation.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.altarel.eternalcultivation.integration.kubejs.KubeJsCultivationApi;
import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueCategory;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * learnedTechniques holds the bit() of each learned TechniqueDefinition. The five equipped fields
 * store TechniqueDefinition ordinals, with -1 meaning an empty slot. pathId stores a
 * CultivationPath ordinal, and allowsTechnique treats 0 as no restriction.
 */
public record CultivationData(
        int realmIndex,
        int stage,
        int cultivation,
        int ki,
        boolean meditating,
        double meditationX,
        double meditationY,
        double meditationZ,
        boolean voidStepsLearned,
        long learnedTechniques,
        int equippedFistOrdinal,
        int equippedPalmOrdinal,
        int equippedSwordOrdinal,
        int equippedSaberOrdinal,
        int equippedSpearOrdinal,
        int bonusMaxKi,
        int bonusKiRegeneration,
        int equippedArmorMaxKi,
        int equippedArmorKiRegeneration,
        int pathId,
        boolean dualPathAccess
) {
    /**
     * Each key is optional with a default, so partial saves decode as realm 0, stage 1, 100 ki and
     * empty slots. The sixteenth entry writes combinedBonuses and is unpacked by position on read.
     * Indices 0 to 4 fill the bonus and armor ki values and pathId, and index 5 equal to 1 enables
     * dual access. The default two-element list therefore decodes with zero armor bonuses, path 0
     * and no dual access.
     */
    public static final Codec<CultivationData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("realm", 0).forGetter(CultivationData::realmIndex),
            Codec.INT.optionalFieldOf("stage", 1).forGetter(CultivationData::stage),
            Codec.INT.optionalFieldOf("cultivation", 0).forGetter(CultivationData::cultivation),
            Codec.INT.optionalFieldOf("ki", 100).forGetter(CultivationData::ki),
            Codec.BOOL.optionalFieldOf("meditating", false).forGetter(CultivationData::meditating),
            Codec.DOUBLE.optionalFieldOf("meditation_x", 0.0D).forGetter(CultivationData::meditationX),
            Codec.DOUBLE.optionalFieldOf("meditation_y", 0.0D).forGetter(CultivationData::meditationY),
            Codec.DOUBLE.optionalFieldOf("meditation_z", 0.0D).forGetter(CultivationData::meditationZ),
            Codec.BOOL.optionalFieldOf("void_steps_learned", false).forGetter(CultivationData::voidStepsLearned),
            Codec.LONG.optionalFieldOf("learned_techniques", 0L).forGetter(CultivationData::learnedTechniques),
            Codec.INT.optionalFieldOf("equipped_fist", -1).forGetter(CultivationData::equippedFistOrdinal),
            Codec.INT.optionalFieldOf("equipped_palm", -1).forGetter(CultivationData::equippedPalmOrdinal),
            Codec.INT.optionalFieldOf("equipped_sword", -1).forGetter(CultivationData::equippedSwordOrdinal),
            Codec.INT.optionalFieldOf("equipped_saber", -1).forGetter(CultivationData::equippedSaberOrdinal),
            Codec.INT.optionalFieldOf("equipped_spear", -1).forGetter(CultivationData::equippedSpearOrdinal),
            Codec.INT.listOf().optionalFieldOf("alchemy_bonuses", List.of(0, 0)).forGetter(CultivationData::combinedBonuses)
    ).apply(instance, (
            realm,
            stage,
            cultivation,
            ki,
            meditating,
            meditationX,
            meditationY,
            meditationZ,
        voidStepsLearned,
        learnedTechniques,
        equippedFist,
        equippedPalm,
        equippedSword,
        equippedSaber,
        equippedSpear,
        alchemyBonuses
    ) -> new CultivationData(
            realm,
            stage,
            cultivation,
            ki,
            meditating,
            meditationX,
            meditationY,
            meditationZ,
            voidStepsLearned,
            learnedTechniques,
            equippedFist,
            equippedPalm,
            equippedSword,
            equippedSaber,
            equippedSpear,
        valueAt(alchemyBonuses, 0),
        valueAt(alchemyBonuses, 1),
            valueAt(alchemyBonuses, 2),
            valueAt(alchemyBonuses, 3),
            valueAt(alchemyBonuses, 4),
        valueAt(alchemyBonuses, 5) == 1
    )));

    /**
     * Leaves dual-path access off; the canonical constructor still normalises pathId.
     */
    public CultivationData(
            int realmIndex,
            int stage,
            int cultivation,
            int ki,
            boolean meditating,
            double meditationX,
            double meditationY,
            double meditationZ,
            boolean voidStepsLearned,
            long learnedTechniques,
            int equippedFistOrdinal,
            int equippedPalmOrdinal,
            int equippedSwordOrdinal,
            int equippedSaberOrdinal,
            int equippedSpearOrdinal,
            int bonusMaxKi,
            int bonusKiRegeneration,
            int equippedArmorMaxKi,
            int equippedArmorKiRegeneration,
            int pathId
    ) {
        this(realmIndex, stage, cultivation, ki, meditating, meditationX, meditationY, meditationZ, voidStepsLearned, learnedTechniques, equippedFistOrdinal, equippedPalmOrdinal, equippedSwordOrdinal, equippedSaberOrdinal, equippedSpearOrdinal, bonusMaxKi, bonusKiRegeneration, equippedArmorMaxKi, equippedArmorKiRegeneration, pathId, false);
    }

    /**
     * Used by initial and clientSnapshot; it passes path 0, which allowsTechnique treats as
     * unrestricted, on to the 20-value constructor.
     */
    public CultivationData(
            int realmIndex,
            int stage,
            int cultivation,
            int ki,
            boolean meditating,
            double meditationX,
            double meditationY,
            double meditationZ,
            boolean voidStepsLearned,
            long learnedTechniques,
            int equippedFistOrdinal,
            int equippedPalmOrdinal,
            int equippedSwordOrdinal,
            int equippedSaberOrdinal,
            int equippedSpearOrdinal,
            int bonusMaxKi,
            int bonusKiRegeneration,
            int equippedArmorMaxKi,
            int equippedArmorKiRegeneration
    ) {
        this(realmIndex, stage, cultivation, ki, meditating, meditationX, meditationY, meditationZ, voidStepsLearned, learnedTechniques, equippedFistOrdinal, equippedPalmOrdinal, equippedSwordOrdinal, equippedSaberOrdinal, equippedSpearOrdinal, bonusMaxKi, bonusKiRegeneration, equippedArmorMaxKi, equippedArmorKiRegeneration, 0);
    }

    /**
     * Runs for every construction, including the codec and all copies. ki is only floored at zero
     * here, not capped at maxKi, so callers that must respect the maximum cap it themselves, as
     * the with-methods do.
     */
    public CultivationData {
        // Passing the id through CultivationPath.byId means the stored value is always the ordinal
        // of whatever path byId resolves, even for an unknown id.
        pathId = CultivationPath.byId(pathId).ordinal();
        realmIndex = Math.clamp(realmIndex, 0, CultivationRealm.MARTIAL_GOD.index());
        stage = Math.clamp(stage, 1, 9);
        cultivation = Math.max(0, cultivation);
        ki = Math.max(0, ki);
        // The flag is folded into the bitmask and then recomputed from it, so the bitmask is
        // authoritative. Copies pass false here without clearing a learned Void Steps bit, and a
        // true flag can only add the bit.
        if (voidStepsLearned) {
            learnedTechniques |= TechniqueDefinition.VOID_STEPS.bit();
        }
        voidStepsLearned = (learnedTechniques & TechniqueDefinition.VOID_STEPS.bit()) != 0;
        // Slots are checked against the learned bits only, not the path. An ordinal that is out of
        // range, in the wrong category or not learned is replaced by the first learned technique
        // of that category, or -1 if there is none. Example: clearing the only learned sword
        // technique from the mask empties the sword slot.
        equippedFistOrdinal = validateOrFirst(equippedFistOrdinal, TechniqueCategory.FIST, learnedTechniques);
        equippedPalmOrdinal = validateOrFirst(equippedPalmOrdinal, TechniqueCategory.PALM, learnedTechniques);
        equippedSwordOrdinal = validateOrFirst(equippedSwordOrdinal, TechniqueCategory.SWORD, learnedTechniques);
        equippedSaberOrdinal = validateOrFirst(equippedSaberOrdinal, TechniqueCategory.SABER, learnedTechniques);
        equippedSpearOrdinal = validateOrFirst(equippedSpearOrdinal, TechniqueCategory.SPEAR, learnedTechniques);
        // Bonus max ki stops at 5000 and bonus regeneration at 200; armor values stop at 100000
        // and 10000. Negative values become 0.
        bonusMaxKi = Math.clamp(bonusMaxKi, 0, 5000);
        bonusKiRegeneration = Math.clamp(bonusKiRegeneration, 0, 200);
        equippedArmorMaxKi = Math.clamp(equippedArmorMaxKi, 0, 100000);
        equippedArmorKiRegeneration = Math.clamp(equippedArmorKiRegeneration, 0, 10000);
    }

    // Bonus, armor and path fields are stored together in the "alchemy_bonuses" list.
    private java.util.List<Integer> combinedBonuses() {
        // Positions 0 to 5 must match the valueAt indices in CODEC. Reordering either side shifts
        // stored numbers into the wrong fields when saves are read back.
        return java.util.List.of(
                bonusMaxKi,
                bonusKiRegeneration,
            equippedArmorMaxKi,
            equippedArmorKiRegeneration,
            this.pathId,
            this.dualPathAccess ? 1 : 0
        );
    }

    private static int valueAt(List<Integer> values, int index) {
        // Missing positions and negative entries read as 0. This lets short lists decode and
        // leaves index 5 at 0, meaning no dual access, when it is absent.
        return index >= 0 && index < values.size() ? Math.max(0, values.get(index)) : 0;
    }

    private static int validateOrFirst(int ordinal, TechniqueCategory category, long techniques) {
        return isValidEquippedOrdinal(ordinal, category, techniques) ? ordinal : firstLearnedOrdinal(category, techniques);
    }

    private static boolean isValidEquippedOrdinal(int ordinal, TechniqueCategory category, long techniques) {
        // The bounds check guards the values() lookup against -1 and ordinals past the last
        // constant.
        if (ordinal < 0 || ordinal >= TechniqueDefinition.values().length) {
            return false;
        }

        TechniqueDefinition technique = TechniqueDefinition.values()[ordinal];
        return technique.category() == category && (techniques & technique.bit()) != 0L;
    }

    /**
     * Takes the first match in the order inCategory returns it, and returns -1 when no technique
     * of the category is learned.
     */
    private static int firstLearnedOrdinal(TechniqueCategory category, long techniques) {
        return TechniqueDefinition.inCategory(category).stream()
                .filter(technique -> (techniques & technique.bit()) != 0L)
                .mapToInt(TechniqueDefinition::ordinal)
                .findFirst()
                .orElse(-1);
    }

    /**
     * Starting state: realm 0, stage 1, no cultivation, 100 ki, nothing learned and every slot
     * empty. The 100 ki is stored as given, since the constructor does not cap ki at maxKi.
     */
    public static CultivationData initial() {
        return new CultivationData(0, 1, 0, 100, false, 0.0D, 0.0D, 0.0D, false, 0L, -1, -1, -1, -1, -1, 0, 0, 0, 0);
    }

    public static CultivationData clientSnapshot(
            int realm,
            int stage,
            int cultivation,
            int ki,
            boolean meditating,
            long learnedTechniques,
            int equippedFistOrdinal,
            int equippedPalmOrdinal,
            int equippedSwordOrdinal,
            int equippedSaberOrdinal,
            int equippedSpearOrdinal,
            int bonusMaxKi,
            int bonusKiRegeneration,
            int equippedArmorMaxKi,
            int equippedArmorKiRegeneration
    ) {
        // Meditation position and void-steps flag are zeroed, and the 19-value constructor sets
        // path 0 and no dual access, so every learned technique counts in hasTechnique.
        return new CultivationData(
                realm,
                stage,
                cultivation,
                ki,
                meditating,
                0.0D,
                0.0D,
                0.0D,
                false,
                learnedTechniques,
                equippedFistOrdinal,
                equippedPalmOrdinal,
                equippedSwordOrdinal,
                equippedSaberOrdinal,
            equippedSpearOrdinal,
            bonusMaxKi,
            bonusKiRegeneration,
            equippedArmorMaxKi,
            equippedArmorKiRegeneration
        );
    }

    public CultivationRealm realm() { return CultivationRealm.byIndex(realmIndex); }
    public int cultivationRequired() { return cultivationRequiredFor(realmIndex, stage); }

    /**
     * Grows linearly: 300 base, 450 per realm and 250 per stage. Example: realm 0 stage 1 needs
     * 550; realm 2 stage 3 needs 300 + 900 + 750 = 1950.
     */
    private static int cultivationRequiredFor(int realm, int currentStage) {
        return 300 + realm * 450 + currentStage * 250;
    }

    /**
     * Uses the current realm and stage. maxKiForState is also called with a future realm or stage,
     * so meditation and breakthrough can cap ki against the state they move to.
     */
    public int maxKi() { return maxKiForState(realmIndex, stage); }

    private static int baseMaxKiFor(int realm, int currentStage) {
        return roundedCoreStat("max_ki", realm, currentStage, 100.0D, 250.0D, 20.0D);
    }

    /**
     * Only the realm-and-stage base is scaled by the technique percentage. Bonus and armor max ki
     * are added flat afterwards, and the result is at least 1. Example: a base of 200 with a 25
     * percent technique bonus gives 250, plus 50 bonus and 100 armor gives 400.
     */
    private int maxKiForState(int realm, int currentStage) {
        double multiplier = 1.0D + techniqueMaxKiBonusPercent() / 100.0D;
        return Math.max(1, (int) Math.round(baseMaxKiFor(realm, currentStage) * multiplier) + this.bonusMaxKi + this.equippedArmorMaxKi);
    }

    public int baseCultivationPerSecond() {
        return roundedCoreStat("cultivation_rate", realmIndex, stage, 7.0D, 3.0D, 1.0D);
    }

    /**
     * The base rate is multiplied by the best single cultivation method, not a sum of methods, and
     * by the summed formation percentage. It is then rounded with a floor of 1. Example: base 10,
     * best multiplier 1.5 and 20 percent formation give 18.
     */
    public int cultivationPerSecond() {
        double formationMultiplier = 1.0D + formationCultivationBonusPercent() / 100.0D;
        return Math.max(1, (int) Math.round(baseCultivationPerSecond() * bestCultivationMultiplier() * formationMultiplier));
    }

    /**
     * Only techniques that hasTechnique accepts count, so a method learned but disallowed by the
     * path is ignored. With none usable the multiplier is 1.0.
     */
    public double bestCultivationMultiplier() {
        return TechniqueDefinition.inCategory(TechniqueCategory.CULTIVATION).stream()
                .filter(this::hasTechnique)
                .mapToDouble(TechniqueDefinition::cultivationMultiplier)
                .max()
                .orElse(1.0D);
    }

    /**
     * Uses the same selection as bestCultivationMultiplier but returns the technique itself, or
     * null when no cultivation method is usable; callers must handle null.
     */
    public TechniqueDefinition bestCultivationMethod() {
        return TechniqueDefinition.inCategory(TechniqueCategory.CULTIVATION).stream()
                .filter(this::hasTechnique)
                .max(Comparator.comparingDouble(TechniqueDefinition::cultivationMultiplier))
                .orElse(null);
    }

    public int baseKiRegenerationPerSecond() {
        return roundedCoreStat("ki_regeneration", realmIndex, stage, 4.0D, 3.0D, 1.0D);
    }

    /**
     * Adds the flat regeneration of every usable technique and rounds once at the end; a negative
     * total becomes 0.
     */
    public int techniqueKiRegenerationBonusPerSecond() {
        double bonus = 0.0D;
        for (TechniqueDefinition technique : TechniqueDefinition.values()) {
            if (hasTechnique(technique)) {
                bonus += technique.kiRegenerationFlat();
            }
        }
        return Math.max(0, (int) Math.round(bonus));
    }

    /**
     * Sums the scripted base, the technique flat bonus, the bonus regeneration and the armor
     * regeneration; addMeditationTick applies it once per tick.
     */
    public int kiRegenerationPerSecond() {
        return baseKiRegenerationPerSecond() + techniqueKiRegenerationBonusPerSecond() + this.bonusKiRegeneration + this.equippedArmorKiRegeneration;
    }

    /**
     * Must stay in step with passiveKiRegenerationPerSecond: either scripture grants the full
     * rate, otherwise only armor regeneration counts.
     */
    public boolean hasPassiveKiRegeneration() {
        return hasTechnique(TechniqueDefinition.EVERFLOWING_QI_SCRIPTURE)
        || hasTechnique(TechniqueDefinition.RAVENOUS_TIDE_SCRIPTURE)
                || this.equippedArmorKiRegeneration > 0;
    }

    /**
     * With either scripture the whole kiRegenerationPerSecond applies. Without one only the armor
     * part does, which may be 0.
     */
    public int passiveKiRegenerationPerSecond() {
        if (hasTechnique(TechniqueDefinition.EVERFLOWING_QI_SCRIPTURE)
                || hasTechnique(TechniqueDefinition.RAVENOUS_TIDE_SCRIPTURE)) {
            return kiRegenerationPerSecond();
        }

        return this.equippedArmorKiRegeneration;
    }

    public int realmHealthBonusPercent() {
        return roundedCoreStat("max_health_percent", realmIndex, stage, 0.0D, 5.0D, 1.0D);
    }

    public int techniqueMaxHealthBonusPercent() {
        return roundedTechniqueStat(TechniqueDefinition::maxHealthPercent);
    }

    /**
     * The technique sum may be negative on its own; only the combined value is floored at zero.
     */
    public int healthBonusPercent() {
        return Math.max(0, realmHealthBonusPercent() + techniqueMaxHealthBonusPercent());
    }

    public int techniqueAttackBonusPercent() {
        return Math.max(0, roundedTechniqueStat(TechniqueDefinition::attackBonusPercent));
    }

    public int attackBonusPercent() {
        return Math.max(0, roundedCoreStat("attack_percent", realmIndex, stage, 0.0D, 7.0D, 2.0D) + techniqueAttackBonusPercent());
    }

    public int realmDamageReductionPercent() {
        return roundedCoreStat("damage_reduction_percent", realmIndex, stage, 0.0D, 6.0D, 1.0D);
    }

    public int techniqueDamageReductionPercent() {
        return roundedTechniqueStat(TechniqueDefinition::damageReductionPercent);
    }

    /**
     * Realm and technique reductions together are held between 0 and 90 percent.
     */
    public int damageReductionPercent() {
        return Math.clamp(realmDamageReductionPercent() + techniqueDamageReductionPercent(), 0, 90);
    }

    /**
     * Alias of damageReductionPercent, so both report the same clamped value.
     */
    public int defenseBonusPercent() {
        return damageReductionPercent();
    }

    public int knockbackResistancePercent() {
        return Math.clamp(roundedTechniqueStat(TechniqueDefinition::knockbackResistancePercent), 0, 100);
    }

    public int mindResistancePercent() {
        return Math.clamp(roundedTechniqueStat(TechniqueDefinition::mindResistancePercent), 0, 90);
    }

    public int perceptionBonusPercent() {
        return Math.clamp(roundedTechniqueStat(TechniqueDefinition::perceptionPercent), 0, 500);
    }

    public int blockInteractionRangeBonus() {
        return Math.max(0, roundedTechniqueStat(TechniqueDefinition::blockInteractionRangeBonus));
    }

    public int entityInteractionRangeBonus() {
        return Math.max(0, roundedTechniqueStat(TechniqueDefinition::entityInteractionRangeBonus));
    }

    public int healthRegenerationPerSecond() {
        return Math.max(0, roundedTechniqueStat(TechniqueDefinition::healthRegenerationPerSecond));
    }

    public int techniqueMaxKiBonusPercent() {
        return Math.max(0, roundedTechniqueStat(TechniqueDefinition::maxKiPercent));
    }

    public int soulResistancePercent() {
        return Math.clamp(roundedTechniqueStat(TechniqueDefinition::soulResistancePercent), 0, 90);
    }

    public int formationCultivationBonusPercent() {
        return Math.max(0, roundedTechniqueStat(TechniqueDefinition::formationCultivationPercent));
    }

    public int cooldownReductionPercent() {
        return Math.clamp(roundedTechniqueStat(TechniqueDefinition::cooldownReductionPercent), 0, 75);
    }

    public int vampirismBloodUsageReductionPercent() {
        return Math.clamp(roundedTechniqueStat(TechniqueDefinition::vampirismBloodUsageReductionPercent), 0, 90);
    }

    /**
     * Core stats come from KubeJsCultivationApi.coreStatValue, with the three fallback numbers
     * passed through unchanged; how they combine is decided there. The double result is rounded
     * and negative values become 0.
     */
    private static int roundedCoreStat(String statId, int realm, int currentStage, double fallbackBase, double fallbackPerRealm, double fallbackPerStage) {
        return Math.max(0, (int) Math.round(KubeJsCultivationApi.coreStatValue(
                statId,
                realm,
                currentStage,
                fallbackBase,
                fallbackPerRealm,
                fallbackPerStage
        )));
    }

    /**
     * Sums the getter over every technique hasTechnique accepts and rounds once at the end, so
     * fractions add up before rounding: two techniques at 12.4 give 25, not 24. The total is not
     * clamped here; each caller applies its own floor or cap.
     */
    private int roundedTechniqueStat(ToDoubleFunction<TechniqueDefinition> getter) {
        double total = 0.0D;
        for (TechniqueDefinition technique : TechniqueDefinition.values()) {
            if (hasTechnique(technique)) {
                total += getter.applyAsDouble(technique);
            }
        }

        return (int) Math.round(total);
    }

    /**
     * Non-positive amounts return this unchanged, and the bonus stops at 5000. The new maximum is
     * computed inline because maxKi() on this instance still uses the old bonus, and ki is capped
     * at that new maximum.
     */
    public CultivationData addBonusMaxKi(int amount) {
        if (amount <= 0) {
            return this;
        }

        int newBonus = Math.clamp(this.bonusMaxKi + amount, 0, 5000);
        double techniqueMultiplier = 1.0D + techniqueMaxKiBonusPercent() / 100.0D;
        int newMaximum = Math.max(1, (int) Math.round(baseMaxKiFor(this.realmIndex, this.stage) * techniqueMultiplier) + newBonus + this.equippedArmorMaxKi);
        return new CultivationData(this.realmIndex, this.stage, this.cultivation, Math.min(this.ki, newMaximum), this.meditating, this.meditationX, this.meditationY, this.meditationZ, false, this.learnedTechniques, this.equippedFistOrdinal, this.equippedPalmOrdinal, this.equippedSwordOrdinal, this.equippedSaberOrdinal, this.equippedSpearOrdinal, newBonus, this.bonusKiRegeneration, this.equippedArmorMaxKi, this.equippedArmorKiRegeneration, this.pathId, this.dualPathAccess);
    }

    public CultivationData addBonusKiRegeneration(int amount) {
        if (amount <= 0) {
            return this;
        }

        // Regeneration does not affect the maximum, so the current maxKi() is the right cap for ki
        // here. Example: a bonus of 190 plus 25 stops at 200.
        int newBonus = Math.clamp(this.bonusKiRegeneration + amount, 0, 200);
        return new CultivationData(this.realmIndex, this.stage, this.cultivation, Math.min(this.ki, maxKi()), this.meditating, this.meditationX, this.meditationY, this.meditationZ, false, this.learnedTechniques, this.equippedFistOrdinal, this.equippedPalmOrdinal, this.equippedSwordOrdinal, this.equippedSaberOrdinal, this.equippedSpearOrdinal, this.bonusMaxKi, newBonus, this.equippedArmorMaxKi, this.equippedArmorKiRegeneration, this.pathId, this.dualPathAccess);
    }

    public CultivationData withEquippedArmorBonuses(int maxKiBonus, int kiRegenerationBonus) {
        // The values are clamped before comparing, so a repeated call with the same or over-limit
        // armor returns this without building a copy.
        int clampedMaxKi = Math.clamp(maxKiBonus, 0, 100000);
        int clampedRegeneration = Math.clamp(kiRegenerationBonus, 0, 10000);
        if (clampedMaxKi == this.equippedArmorMaxKi && clampedRegeneration == this.equippedArmorKiRegeneration) {
            return this;
        }

        // The copy is built first so the ki cap in withKi uses the maximum that includes the new
        // armor bonus; removing armor can therefore lower current ki.
        CultivationData updated = new CultivationData(this.realmIndex, this.stage, this.cultivation, this.ki, this.meditating, this.meditationX, this.meditationY, this.meditationZ, false, this.learnedTechniques, this.equippedFistOrdinal, this.equippedPalmOrdinal, this.equippedSwordOrdinal, this.equippedSaberOrdinal, this.equippedSpearOrdinal, this.bonusMaxKi, this.bonusKiRegeneration, clampedMaxKi, clampedRegeneration, this.pathId, this.dualPathAccess);
        return updated.withKi(Math.min(this.ki, updated.maxKi()));
    }

    /**
     * Cultivation divided by the current stage requirement, held between 0 and 1.
     */
    public double progressFraction() { return Math.clamp(this.cultivation / (double) cultivationRequired(), 0.0D, 1.0D); }
    /**
     * Peak means stage 9 with the stage-9 requirement met. When the meditation cap is stage 9,
     * addMeditationTick stops cultivation at that requirement, so this stays true while meditating
     * there.
     */
    public boolean isAtRealmPeak() { return this.stage == 9 && this.cultivation >= cultivationRequired(); }
    public boolean canBreakThroughTo(int targetRealmIndex) {
        // Breakthrough only goes one realm up, not past MARTIAL_GOD, and only from the peak.
        return targetRealmIndex == this.realmIndex + 1 && targetRealmIndex <= CultivationRealm.MARTIAL_GOD.index() && isAtRealmPeak();
    }

    public boolean hasTechnique(TechniqueDefinition technique) {
        // Both conditions apply: the bit must be learned and the current path must allow it. The
        // stat sums, equipment lookups and voidStepsLearned() all go through this, so a known
        // technique outside the path stays in the mask but contributes nothing.
        return knowsTechnique(technique) && allowsTechnique(technique);
    }

    public boolean knowsTechnique(TechniqueDefinition technique) {
        return (this.learnedTechniques & technique.bit()) != 0L;
    }

    public CultivationPath path() {
        // pathId is already normalised by the constructor, so this lookup returns the stored path.
        return CultivationPath.byId(this.pathId);
    }

    public boolean allowsTechnique(TechniqueDefinition technique) {
        // Path 0 places no restriction. Dual access, memory inheritance and sect-independent arts
        // bypass the path match.
        return technique.isMemoryInheritance() || technique.isSectIndependent() || this.dualPathAccess || this.pathId == 0 || technique.path() == path();
    }

    public boolean canLearnTechniqueFromManual(TechniqueDefinition technique) {
        // Parsed as isSectIndependent || dualPathAccess || (pathId != 0 && allowsTechnique). With
        // path 0, allowsTechnique accepts everything, yet a path manual is refused unless dual
        // access is on; sect-independent arts need no oath. Memory-inheritance techniques are
        // never learned from manuals.
        return !technique.isMemoryInheritance()
                && (technique.isSectIndependent() || this.dualPathAccess || this.pathId != 0 && allowsTechnique(technique));
    }

    public CultivationData withDualPathAccess(boolean enabled) {
        // The copy is rebuilt first and ki is capped against its maximum, because toggling access
        // can enable or disable techniques that change max ki.
        CultivationData updated = new CultivationData(this.realmIndex, this.stage, this.cultivation, this.ki, this.meditating, this.meditationX, this.meditationY, this.meditationZ, false, this.learnedTechniques, this.equippedFistOrdinal, this.equippedPalmOrdinal, this.equippedSwordOrdinal, this.equippedSaberOrdinal, this.equippedSpearOrdinal, this.bonusMaxKi, this.bonusKiRegeneration, this.equippedArmorMaxKi, this.equippedArmorKiRegeneration, this.pathId, enabled);
        return updated.withKi(Math.min(this.ki, updated.maxKi()));
    }

    /**
     * Overrides the record accessor to use hasTechnique, so it reports false for a learned Void
     * Steps bit that the path disallows. CODEC writes this path-aware value, while the bitmask
     * keeps the bit.
     */
    public boolean voidStepsLearned() { return hasTechnique(TechniqueDefinition.VOID_STEPS); }

    public CultivationData withPath(CultivationPath path) {
        // Learned bits are kept when switching path; techniques outside the new path just stop
        // counting through hasTechnique, and ki is capped to the resulting maximum.
        CultivationData updated = new CultivationData(this.realmIndex, this.stage, this.cultivation, this.ki, this.meditating, this.meditationX, this.meditationY, this.meditationZ, false, this.learnedTechniques, this.equippedFistOrdinal, this.equippedPalmOrdinal, this.equippedSwordOrdinal, this.equippedSaberOrdinal, this.equippedSpearOrdinal, this.bonusMaxKi, this.bonusKiRegeneration, this.equippedArmorMaxKi, this.equippedArmorKiRegeneration, path.ordinal(), this.dualPathAccess);
        return updated.withKi(Math.min(this.ki, updated.maxKi()));
    }

    /**
     * Techniques the current path does not allow are ignored and this is returned. A combat
     * technique fills its category slot only if the slot is empty (negative); an occupied slot
     * keeps its choice. Other categories only set the bit. Ki is left as it is, even if the new
     * technique raises max ki.
     */
    public CultivationData learnTechnique(TechniqueDefinition technique) {
        if (!allowsTechnique(technique)) {
            return this;
        }

        long updatedBits = this.learnedTechniques | technique.bit();
        int fist = this.equippedFistOrdinal;
        int palm = this.equippedPalmOrdinal;
        int sword = this.equippedSwordOrdinal;
        int saber = this.equippedSaberOrdinal;
        int spear = this.equippedSpearOrdinal;

        switch (technique.category()) {
            case FIST -> fist = fist < 0 ? technique.ordinal() : fist;
            case PALM -> palm = palm < 0 ? technique.ordinal() : palm;
            case SWORD -> sword = sword < 0 ? technique.ordinal() : sword;
        case SABER -> saber = saber < 0 ? technique.ordinal() : saber;
        case SPEAR -> spear = spear < 0 ? technique.ordinal() : spear;
            default -> {
            }
        }

        return copyWithEquipment(this.realmIndex, this.stage, this.cultivation, this.ki, this.meditating, this.meditationX, this.meditationY, this.meditationZ, updatedBits, fist, palm, sword, saber, spear, this.bonusMaxKi, this.bonusKiRegeneration);
    }

    public TechniqueDefinition equippedTechnique(TechniqueCategory category) {
        // Returns a technique only if the slot ordinal is in range, of the requested category and
        // usable under the current path; otherwise null. The stored ordinal can still point at a
        // learned technique that the path disallows, since the constructor checks only the learned
        // bits.
        int ordinal = switch (category) {
            case FIST -> this.equippedFistOrdinal;
            case PALM -> this.equippedPalmOrdinal;
            case SWORD -> this.equippedSwordOrdinal;
            case SABER -> this.equippedSaberOrdinal;
            case SPEAR -> this.equippedSpearOrdinal;
            default -> -1;
        };

        if (ordinal < 0 || ordinal >= TechniqueDefinition.values().length) {
            return null;
        }

        TechniqueDefinition technique = TechniqueDefinition.values()[ordinal];
        return technique.category() == category && hasTechnique(technique) ? technique : null;
    }

    public boolean isEquipped(TechniqueDefinition technique) {
        // Null or unusable techniques count as not equipped, and categories without a slot return
        // false.
        if (technique == null || !hasTechnique(technique)) {
            return false;
        }

        return switch (technique.category()) {
            case FIST -> this.equippedFistOrdinal == technique.ordinal();
            case PALM -> this.equippedPalmOrdinal == technique.ordinal();
            case SWORD -> this.equippedSwordOrdinal == technique.ordinal();
            case SABER -> this.equippedSaberOrdinal == technique.ordinal();
            case SPEAR -> this.equippedSpearOrdinal == technique.ordinal();
            default -> false;
        };
    }

    public CultivationData equipTechnique(TechniqueDefinition technique) {
        // Only active combat techniques that hasTechnique accepts are equipped, replacing whatever
        // held the slot; any other request returns this unchanged.
        if (technique == null || !technique.isActiveCombatTechnique() || !hasTechnique(technique)) {
            return this;
        }

        int fist = this.equippedFistOrdinal;
        int palm = this.equippedPalmOrdinal;
        int sword = this.equippedSwordOrdinal;
        int saber = this.equippedSaberOrdinal;
        int spear = this.equippedSpearOrdinal;

        switch (technique.category()) {
            case FIST -> fist = technique.ordinal();
            case PALM -> palm = technique.ordinal();
            case SWORD -> sword = technique.ordinal();
            case SABER -> saber = technique.ordinal();
            case SPEAR -> spear = technique.ordinal();
            default -> {
            }
        }

        return copyWithEquipment(this.realmIndex, this.stage, this.cultivation, this.ki, this.meditating, this.meditationX, this.meditationY, this.meditationZ, this.learnedTechniques, fist, palm, sword, saber, spear, this.bonusMaxKi, this.bonusKiRegeneration);
    }

    public CultivationData startMeditating(double x, double y, double z) {
        // Records the anchor position and caps ki at maxKi; stopMeditating resets the anchor to
        // zeros.
        return copy(this.realmIndex, this.stage, this.cultivation, Math.min(this.ki, maxKi()), true, x, y, z, this.learnedTechniques);
    }

    public CultivationData stopMeditating() {
        return copy(this.realmIndex, this.stage, this.cultivation, Math.min(this.ki, maxKi()), false, 0.0D, 0.0D, 0.0D, this.learnedTechniques);
    }

    public CultivationData withCultivation(int value) {
        // Sets the raw value without advancing stages; the constructor floors negatives to 0.
        // Gains that should carry into later stages go through addMeditationTick instead.
        return copy(this.realmIndex, this.stage, value, Math.min(this.ki, maxKi()), this.meditating, this.meditationX, this.meditationY, this.meditationZ, this.learnedTechniques);
    }

    public CultivationData withKi(int value) {
        return copy(this.realmIndex, this.stage, this.cultivation, Math.min(value, maxKi()), this.meditating, this.meditationX, this.meditationY, this.meditationZ, this.learnedTechniques);
    }

    public CultivationData withVoidStepsLearned(boolean learned) {
        // Clearing the bit works because copy passes a false flag, so the constructor does not add
        // the bit back.
        long bits = learned ? this.learnedTechniques | TechniqueDefinition.VOID_STEPS.bit() : this.learnedTechniques & ~TechniqueDefinition.VOID_STEPS.bit();
        return copy(this.realmIndex, this.stage, this.cultivation, Math.min(this.ki, maxKi()), this.meditating, this.meditationX, this.meditationY, this.meditationZ, bits);
    }

    /**
     * Adds one tick of cultivation at the current cultivationPerSecond rate, with stage 9 as the
     * cap.
     */
    public CultivationData addMeditationTick() { return addMeditationTick(cultivationPerSecond()); }

    public CultivationData addMeditationTick(int cultivationGain) { return addMeditationTick(cultivationGain, 9); }

    /** maxStage is the highest stage meditation may reach (the Worldheart cap); stage 9 is the peak. */
    public CultivationData addMeditationTick(int cultivationGain, int maxStage) {
        // The realm never changes here; only stages advance within it, and each stage's
        // requirement is used up in turn. Example: realm 0 stage 1 with 500 cultivation and a gain
        // of 400 has 900. It pays 550 to reach stage 2 with 350 left, then stops because stage 2
        // needs 800.
        int nextRealm = this.realmIndex;
        int nextStage = this.stage;
        int nextCultivation = this.cultivation + Math.max(0, cultivationGain);

        while (nextStage < maxStage && nextCultivation >= cultivationRequiredFor(nextRealm, nextStage)) {
            nextCultivation -= cultivationRequiredFor(nextRealm, nextStage);
            nextStage++;
        }

        if (nextStage >= maxStage) {
            // At the cap (stage 9 at most) cultivation stops at exactly the requirement, so
            // isAtRealmPeak becomes true and stays reachable without unbounded growth.
            nextCultivation = Math.min(cultivationRequiredFor(nextRealm, nextStage), nextCultivation);
        }

        // Ki regenerates at the rate of the state before the tick but is capped by the maximum of
        // the stage reached, so a stage-up raises the cap in the same tick.
        int nextMaxKi = maxKiForState(nextRealm, nextStage);
        int nextKi = Math.min(nextMaxKi, this.ki + kiRegenerationPerSecond());
        return copy(nextRealm, nextStage, nextCultivation, nextKi, this.meditating, this.meditationX, this.meditationY, this.meditationZ, this.learnedTechniques);
    }

    /**
     * Invalid targets return this unchanged. A breakthrough resets to stage 1 with zero
     * cultivation and ends meditation; ki is kept but capped at the new realm's maximum rather
     * than refilled.
     */
    public CultivationData breakThroughTo(int targetRealmIndex) {
        if (!canBreakThroughTo(targetRealmIndex)) {
            return this;
        }

        int nextMaxKi = maxKiForState(targetRealmIndex, 1);
        return copy(targetRealmIndex, 1, 0, Math.min(this.ki, nextMaxKi), false, 0.0D, 0.0D, 0.0D, this.learnedTechniques);
    }

    public CultivationData setRealmForTesting(int newRealmIndex) {
        return setRealmAndStageForTesting(newRealmIndex, 1);
    }

    public CultivationData setStageForTesting(int newStage) {
        return setRealmAndStageForTesting(this.realmIndex, newStage);
    }

    /**
     * Clamps realm and stage like the constructor, resets cultivation and meditation, and fills ki
     * to the new maximum, unlike breakThroughTo, which keeps current ki.
     */
    public CultivationData setRealmAndStageForTesting(int newRealmIndex, int newStage) {
        int clampedRealm = Math.clamp(newRealmIndex, 0, CultivationRealm.MARTIAL_GOD.index());
        int clampedStage = Math.clamp(newStage, 1, 9);
        int newMaxKi = maxKiForState(clampedRealm, clampedStage);
        return copy(clampedRealm, clampedStage, 0, newMaxKi, false, 0.0D, 0.0D, 0.0D, this.learnedTechniques);
    }

    /**
     * Keeps the slots and the bonus ki values; copyWithEquipment then carries armor bonuses, path
     * and dual access over from this instance.
     */
    private CultivationData copy(int realm, int currentStage, int currentCultivation, int currentKi, boolean isMeditating, double x, double y, double z, long techniques) {
        return copyWithEquipment(realm, currentStage, currentCultivation, currentKi, isMeditating, x, y, z, techniques, this.equippedFistOrdinal, this.equippedPalmOrdinal, this.equippedSwordOrdinal, this.equippedSaberOrdinal, this.equippedSpearOrdinal, this.bonusMaxKi, this.bonusKiRegeneration);
    }

    /**
     * Passes a false void-steps flag because the constructor derives the real value from
     * techniques; the constructor also revalidates the slots given here.
     */
    private CultivationData copyWithEquipment(int realm, int currentStage, int currentCultivation, int currentKi, boolean isMeditating, double x, double y, double z, long techniques, int equippedFist, int equippedPalm, int equippedSword, int equippedSaber, int equippedSpear, int bonusMaxKi, int bonusKiRegeneration) {
        return new CultivationData(realm, currentStage, currentCultivation, currentKi, isMeditating, x, y, z, false, techniques, equippedFist, equippedPalm, equippedSword, equippedSaber, equippedSpear, bonusMaxKi, bonusKiRegeneration, this.equippedArmorMaxKi, this.equippedArmorKiRegeneration, this.pathId, this.dualPathAccess);
    }
}
