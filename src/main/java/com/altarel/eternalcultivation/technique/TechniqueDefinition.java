/*
 * Catalogues each cultivation technique as an enum constant carrying its id, display name,
 * category, grade label, base required realm, lore text, stored effect text, cultivation
 * multiplier and item rarity. Most numeric getters pick a built-in number for the constant from a
 * switch and pass it, with the technique id, to KubeJsCultivationApi, returning whatever that call
 * yields, so script-side values sit between these tables and every caller. Classification helpers
 * group constants by category, by wandering or sect status and by CultivationPath. effectSummary()
 * builds tooltip text from those same getters, and inCategory() lists one category ordered by the
 * realm index the API reports.
 */
package com.altarel.eternalcultivation.technique;

import com.altarel.eternalcultivation.integration.kubejs.KubeJsCultivationApi;
import com.altarel.eternalcultivation.realm.CultivationRealm;
import com.altarel.eternalcultivation.sect.CultivationPath;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.Rarity;

/**
 * Declaration order carries meaning here: bit() is derived from ordinal(), and inCategory() keeps
 * this order among techniques that share a realm index, because sorting an ordered stream is
 * stable. Inserting or reordering constants therefore shifts the bit value of every constant after
 * the change.
 */
public enum TechniqueDefinition {
    /**
     * Constructor arguments always run in this order: id, display name, category, free-text grade
     * label, base required realm, lore description, stored effect text, cultivation multiplier,
     * rarity. As the first constant this one has ordinal 0, so its bit() is 1.
     */
    BASIC_QI_CIRCULATION(
            "basic_qi_circulation",
            "Basic Qi Circulation",
            TechniqueCategory.CULTIVATION,
            "Mortal Grade",
            CultivationRealm.MARTIAL_APPRENTICE,
            "A steady breathing cycle that guides ambient Ki through newly opened meridians.",
            "Cultivation speed +15%",
            1.15,
            Rarity.COMMON
    ),
    SPIRIT_GATHERING_MANTRA(
            "spirit_gathering_mantra",
            "Spirit Gathering Mantra",
            TechniqueCategory.CULTIVATION,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "Draws loose spiritual energy toward the cultivator and refines it before circulation.",
            "Cultivation speed +40%",
            1.40,
            Rarity.RARE
    ),
    /**
     * With a multiplier of 2.00, the cultivation case in effectSummary() computes (2.00 - 1.0) *
     * 100 = 100.0, which formatNumber prints as "100", giving "Cultivation speed +100%" when the
     * API hands back the stored multiplier.
     */
    NINE_REVOLUTIONS_HEAVENLY_SCRIPTURE(
            "nine_revolutions_heavenly_scripture",
            "Nine Revolutions Heavenly Scripture",
            TechniqueCategory.CULTIVATION,
            "Heaven Grade",
            CultivationRealm.MARTIAL_EMPEROR,
            "Cycles Ki through nine increasingly compressed revolutions before storing it in the core.",
            "Cultivation speed +100%",
            2.00,
            Rarity.EPIC
    ),
    /**
     * path() has no explicit case for this constant, so it falls to ORTHODOX, yet
     * isSectIndependent() names it directly; effectSummary() returns a fixed string here rather
     * than building one from getters.
     */
    VOID_STEPS(
            "void_steps",
            "Void Steps",
            TechniqueCategory.MOVEMENT,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Places each step upon condensed Ki, allowing the cultivator to walk through open air.",
            "Creative flight • Upkeep 8 Ki/sec while flying",
            1.00,
            Rarity.RARE
    ),
    /**
     * The stored effect text is not what players see: effectSummary() has a case for this constant
     * that rebuilds the line from damageReductionPercent() and maxHealthPercent(), whose built-in
     * values are 10 and 5.
     */
    IRON_SKIN_TEMPERING_ART(
            "iron_skin_tempering_art",
            "Iron Skin Tempering Art",
            TechniqueCategory.BODY,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Hardens skin and muscle by repeatedly forcing thin streams of Ki through the body.",
            "Defense +10% • Maximum health +5%",
            1.00,
            Rarity.COMMON
    ),
    INDESTRUCTIBLE_GOLDEN_BODY(
            "indestructible_golden_body",
            "Indestructible Golden Body",
            TechniqueCategory.BODY,
            "Heaven Grade",
            CultivationRealm.MARTIAL_KING,
            "Refines flesh, bone, and blood into a unified golden body able to endure overwhelming force.",
            "Defense +35% • Maximum health +25% • Knockback resistance +20%",
            1.00,
            Rarity.EPIC
    ),
    CLEAR_HEART_SUTRA(
            "clear_heart_sutra",
            "Clear Heart Sutra",
            TechniqueCategory.MIND,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Calms distracting thoughts and protects the cultivator from losing control while training.",
            "Ki regeneration +2/sec • Mind resistance +15%",
            1.00,
            Rarity.COMMON
    ),
    HEAVENLY_MIRROR_MIND(
            "heavenly_mirror_mind",
            "Heavenly Mirror Mind",
            TechniqueCategory.MIND,
            "Heaven Grade",
            CultivationRealm.MARTIAL_EMPEROR,
            "Turns the mind into a still mirror that observes hostile intent without being disturbed by it.",
            "Ki regeneration +6/sec • Mind resistance +45% • Perception +25%",
            1.00,
            Rarity.EPIC
    ),
    SOUL_LANTERN_MEDITATION(
            "soul_lantern_meditation",
            "Soul Lantern Meditation",
            TechniqueCategory.SOUL,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "Visualizes a lantern within the sea of consciousness to strengthen and shelter the soul.",
            "Maximum Ki +20% • Soul resistance +15%",
            1.00,
            Rarity.UNCOMMON
    ),
    PRIMORDIAL_SOUL_SCRIPTURE(
            "primordial_soul_scripture",
            "Primordial Soul Scripture",
            TechniqueCategory.SOUL,
            "Divine Grade",
            CultivationRealm.MARTIAL_SOVEREIGN,
            "Reconstructs the soul around a primordial spiritual seed and greatly expands its potential.",
            "Maximum Ki +75% • Soul resistance +50% • Ki regeneration +10/sec",
            1.00,
            Rarity.EPIC
    ),
    /**
     * As a FIST constant this is an active combat technique, and effectSummary() has a dedicated
     * case for it, so the stored effect string below is never returned; the shown numbers come
     * from kiCost(), cooldownTicks(), baseDamage(), range() and areaRadius().
     */
    STONEBREAKER_FIST(
            "stonebreaker_fist",
            "Stonebreaker Fist",
            TechniqueCategory.FIST,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "A direct fist art that concentrates physical strength into a single compact impact.",
            "Active [Z] • 25 Ki • 1.5 sec cooldown • 14 base damage • 4.5 block range • Heavy knockback",
            1.00,
            Rarity.COMMON
    ),
    HEAVEN_SHATTERING_FIST(
            "heaven_shattering_fist",
            "Heaven-Shattering Fist",
            TechniqueCategory.FIST,
            "Heaven Grade",
            CultivationRealm.MARTIAL_GRANDMASTER,
            "Compresses Ki around the fist until the release produces a destructive forward shockwave.",
            "Active [Z] • 180 Ki • 8 sec cooldown • 110 base damage • 14 block shockwave • 3.5 block impact burst • No block damage",
            1.00,
            Rarity.EPIC
    ),
    FLOWING_WATER_PALM(
            "flowing_water_palm",
            "Flowing Water Palm",
            TechniqueCategory.PALM,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "Redirects force through circular palm movements before returning it as a rippling Ki strike.",
            "Active [X] • 50 Ki • 3 sec cooldown • 24 base damage • 7 block cone • Slowness II for 2.5 sec • Strong knockback",
            1.00,
            Rarity.UNCOMMON
    ),
    GREAT_VOID_PALM(
            "great_void_palm",
            "Great Void Palm",
            TechniqueCategory.PALM,
            "Heaven Grade",
            CultivationRealm.MARTIAL_EMPEROR,
            "Forms an enormous palm seal that suppresses targets beneath condensed spatial pressure.",
            "Active [X] • 260 Ki • 12 sec cooldown • 160 base damage • 6 block suppression radius • Slowness III and Weakness II for 4 sec • No block damage",
            1.00,
            Rarity.EPIC
    ),
    THREEFOLD_SWORD_ART(
            "threefold_sword_art",
            "Threefold Sword Art",
            TechniqueCategory.SWORD,
            "Profound Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Links three sword strikes into one continuous flow: opening, severing, and finishing.",
            "Active [C] • Requires a sword • 80 Ki • 4 sec cooldown • 115 base damage • 9 block three-slash cone",
            1.00,
            Rarity.UNCOMMON
    ),
    SEVEN_STARS_SWORD_CANON(
            "seven_stars_sword_canon",
            "Seven Stars Sword Canon",
            TechniqueCategory.SWORD,
            "Heaven Grade",
            CultivationRealm.MARTIAL_EMPEROR,
            "Arranges sword intent according to seven stellar positions and attacks from shifting angles.",
            "Active [C] • Requires a sword • 420 Ki • 14 sec cooldown • 280 base damage • 48 block aimed range • Seven spectral swords • 7 block impact",
            1.00,
            Rarity.EPIC
    ),
    MOUNTAIN_CLEAVING_SABER(
            "mountain_cleaving_saber",
            "Mountain-Cleaving Saber",
            TechniqueCategory.SABER,
            "Earth Grade",
            CultivationRealm.MARTIAL_LORD,
            "Builds overwhelming momentum into a single descending saber strike.",
            "Active [C] • Requires a saber/heavy blade • 240 Ki • 9 sec cooldown • 220 base damage • 28 block cleave • 6 block impact",
            1.00,
            Rarity.RARE
    ),
    AZURE_DRAGON_SPEAR_ART(
            "azure_dragon_spear_art",
            "Azure Dragon Spear Art",
            TechniqueCategory.SPEAR,
            "Earth Grade",
            CultivationRealm.MARTIAL_KING,
            "Combines spiralling thrusts with a dragon-shaped current of piercing Ki.",
            "Active [C] • Requires a spear/trident • 300 Ki • 10 sec cooldown • 260 base damage • 32 block piercing dragon • 5 block impact",
            1.00,
            Rarity.RARE
    ),
    /**
     * Its built-in formation cultivation value is 50 and damage reduction 20; effectSummary() only
     * uses the dedicated switch case for it when FormationKind.forTechnique returns null for this
     * constant.
     */
    EIGHT_TRIGRAMS_SPIRIT_FORMATION(
            "eight_trigrams_spirit_formation",
            "Eight Trigrams Spirit Formation",
            TechniqueCategory.FORMATION,
            "Earth Grade",
            CultivationRealm.MARTIAL_GRANDMASTER,
            "Uses eight linked formation points to gather Ki and redirect hostile energy.",
            "Formation cultivation speed +50% • Formation damage reduction +20%",
            1.00,
            Rarity.RARE
    ),
    /**
     * Listed in isSectIndependent() by name; effectSummary() returns a fixed text for it that
     * matches the stored string.
     */
    EVERFLOWING_QI_SCRIPTURE(
            "everflowing_qi_scripture",
            "Everflowing Qi Scripture",
            TechniqueCategory.CULTIVATION,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Keeps the cultivator's meridians circulating even outside meditation, continuously restoring spent Ki.",
            "Passive Ki regeneration outside meditation: 100% of current meditation Ki regeneration",
            1.00,
            Rarity.RARE
    ),
    TEN_DIRECTIONS_DIVINE_FIST(
            "ten_directions_divine_fist",
            "Ten Directions Divine Fist",
            TechniqueCategory.FIST,
            "Divine Grade",
            CultivationRealm.MARTIAL_GOD,
            "Condenses the power of all ten directions into a colossal divine fist that tears through armies before detonating at its final point.",
            "Active [Z] • 900 Ki • 25 sec cooldown • 360 base damage • 24 block divine shockwave • 8 block final detonation • No block damage",
            1.00,
            Rarity.EPIC
    ),
    HEAVENLY_JUDGMENT_PALM(
            "heavenly_judgment_palm",
            "Heavenly Judgment Palm",
            TechniqueCategory.PALM,
            "Divine Grade",
            CultivationRealm.MARTIAL_GOD,
            "Marks the exact point in the cultivator's sight and calls down a colossal golden palm that judges the entire surrounding region.",
            "Active [X] • 1000 Ki • 30 sec cooldown • 1000 base damage • 160 block aimed range • 50 block judgment radius • 25% center bonus • Power 20 block-breaking explosion",
            1.00,
            Rarity.EPIC
    ),
    QUICKSILVER_MERIDIAN_METHOD(
            "quicksilver_meridian_method",
            "Quicksilver Meridian Method",
            TechniqueCategory.MIND,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Trains the meridians to recover their rhythm immediately after releasing a technique.",
            "All technique cooldowns -10%",
            1.00,
            Rarity.COMMON
    ),
    TIMELESS_BREATH_SCRIPTURE(
            "timeless_breath_scripture",
            "Timeless Breath Scripture",
            TechniqueCategory.MIND,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "Compresses the pause between one breath and the next, accelerating recovery after every technique.",
            "All technique cooldowns -20%",
            1.00,
            Rarity.UNCOMMON
    ),
    /**
     * cooldownTicks() gives 200 ticks for this ward, the same built-in value as
     * PRISMATIC_REVERSAL_WARD; at 20 ticks per second that is 10 seconds.
     */
    MIRROR_REBOUND_AEGIS(
            "mirror_rebound_aegis",
            "Mirror-Rebound Aegis",
            TechniqueCategory.FORMATION,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "An automatic mirrored ward catches a complete strike and returns its force to the attacker.",
            "Automatically negates and reflects one full damage instance • 10 sec cooldown",
            1.00,
            Rarity.RARE
    ),
    PRISMATIC_REVERSAL_WARD(
            "prismatic_reversal_ward",
            "Prismatic Reversal Ward",
            TechniqueCategory.FORMATION,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "A second independent defensive formation refracts hostile force back along its original path.",
            "Automatically negates and reflects one full damage instance • Independent 10 sec cooldown",
            1.00,
            Rarity.RARE
    ),
    /**
     * Its built-in cooldown is 100 ticks, which formats as 5 seconds; as a FORMATION constant it
     * has no activation key and no built-in Ki cost.
     */
    HEXAGONAL_QI_BULWARK(
            "hexagonal_qi_bulwark",
            "Hexagonal Qi Bulwark",
            TechniqueCategory.FORMATION,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Six interlocked planes of condensed Ki automatically form around the cultivator at the moment of impact.",
            "Automatically absorbs one full damage instance • 5 sec cooldown",
            1.00,
            Rarity.UNCOMMON
    ),
    EMBER_BREATHING_METHOD(
            "ember_breathing_method",
            "Ember Breathing Method",
            TechniqueCategory.CULTIVATION,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "A warm and steady breathing method that keeps newly opened meridians active.",
            "Cultivation speed +25%",
            1.25,
            Rarity.COMMON
    ),
    FOUR_SEAS_CIRCULATION_ART(
            "four_seas_circulation_art",
            "Four Seas Circulation Art",
            TechniqueCategory.CULTIVATION,
            "Profound Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Guides Ki through four deep reservoirs before returning it to the dantian in a single tide.",
            "Cultivation speed +55%",
            1.55,
            Rarity.UNCOMMON
    ),
    COPPER_BONE_TEMPERING(
            "copper_bone_tempering",
            "Copper Bone Tempering",
            TechniqueCategory.BODY,
            "Mortal Grade",
            CultivationRealm.MARTIAL_APPRENTICE,
            "A practical entry-level tempering sequence that strengthens the skeleton and surrounding muscles.",
            "Damage reduction +5% • Maximum health +8%",
            1.00,
            Rarity.COMMON
    ),
    STILL_WATER_FOCUS(
            "still_water_focus",
            "Still Water Focus",
            TechniqueCategory.MIND,
            "Mortal Grade",
            CultivationRealm.MARTIAL_APPRENTICE,
            "Settles stray thoughts until the mind resembles an undisturbed pool.",
            "Ki regeneration +1/sec • Harmful-effect duration -8%",
            1.00,
            Rarity.COMMON
    ),
    DEWDROP_SOUL_NOURISHMENT(
            "dewdrop_soul_nourishment",
            "Dewdrop Soul Nourishment",
            TechniqueCategory.SOUL,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Nourishes the soul a little at a time by visualizing morning dew gathering around it.",
            "Maximum Ki +10% • Magic and soul damage reduction +8%",
            1.00,
            Rarity.COMMON
    ),
    THREE_TALISMAN_GATHERING_ARRAY(
            "three_talisman_gathering_array",
            "Three-Talisman Gathering Array",
            TechniqueCategory.FORMATION,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "A beginner formation that links three simple talismans into a stable cultivation field.",
            "Cultivation speed +15% • Damage reduction +5%",
            1.00,
            Rarity.COMMON
    ),

    /**
     * Named in the DEMONIC branch of path(); vampirismBloodUsageReductionPercent() gives it a
     * built-in 50 and every other constant 0.
     */
    SCARLET_THIRST_CONSERVATION_SUTRA(
            "scarlet_thirst_conservation_sutra",
            "Scarlet Thirst Conservation Sutra",
            TechniqueCategory.MIND,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "Refines vampiric hunger into a measured circulation, allowing every reserve of blood to sustain the body for longer.",
            "Vampirism blood costs -50%",
            1.00,
            Rarity.RARE
    ),
    CRIMSON_FLAME_QUENCHING_BODY(
            "crimson_flame_quenching_body",
            "Crimson Flame-Quenching Body",
            TechniqueCategory.BODY,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Tempers vampiric flesh within spiritual flame until ordinary fire, soul fire, magma, and lava can no longer burn it.",
            "Complete fire and lava immunity • Removes burning and the fire screen overlay",
            1.00,
            Rarity.RARE
    ),
    ECLIPSE_WALKING_SCRIPTURE(
            "eclipse_walking_scripture",
            "Eclipse-Walking Scripture",
            TechniqueCategory.BODY,
            "Heaven Grade",
            CultivationRealm.MARTIAL_LORD,
            "Wraps the cultivator's vampiric nature in an inner eclipse, severing the curse that turns sunlight into destruction.",
            "Complete immunity to Vampirism sunlight damage and its harmful side effects",
            1.00,
            Rarity.EPIC
    ),
    TIDAL_LUNG_BREATHING_ART(
            "tidal_lung_breathing_art",
            "Tidal Lung Breathing Art",
            TechniqueCategory.BODY,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Cycles water-aspected Ki through the lungs and skin, letting the cultivator draw breath beneath any body of water.",
            "Permanent water breathing • Prevents drowning damage and keeps the air meter full",
            1.00,
            Rarity.COMMON
    ),
    TEN_THOUSAND_LI_HAND_ART(
            "ten_thousand_li_hand_art",
            "Ten-Thousand-Li Hand Art",
            TechniqueCategory.MIND,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "Extends spiritual intent beyond the fingertips so distant mechanisms and blocks may be handled as though they were close.",
            "Block interaction range +4 blocks",
            1.00,
            Rarity.UNCOMMON
    ),
    HEAVEN_PIERCING_BATTLE_REACH(
            "heaven_piercing_battle_reach",
            "Heaven-Piercing Battle Reach",
            TechniqueCategory.BODY,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Projects force along every strike, allowing weapons and bare hands to connect far beyond their ordinary reach.",
            "Attack and entity interaction range +3 blocks",
            1.00,
            Rarity.RARE
    ),
    STELLAR_VOID_BREATHING_SCRIPTURE(
            "stellar_void_breathing_scripture",
            "Stellar Void Breathing Scripture",
            TechniqueCategory.BODY,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Seals the body's breath into a self-sustaining stellar circuit that survives airless worlds and the open void.",
            "Breathe freely on Stellaris planets and in space • No suit oxygen consumption or oxygen damage",
            1.00,
            Rarity.RARE
    ),
    EVERGREEN_BLOOD_RENEWAL(
            "evergreen_blood_renewal",
            "Evergreen Blood Renewal",
            TechniqueCategory.BODY,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "Nourishes flesh with a continuous current of life Ki, steadily knitting ordinary wounds closed.",
            "Passive regeneration: restores 1 health per second",
            1.00,
            Rarity.UNCOMMON
    ),
    MOUNTAIN_SHELTERING_BODY(
            "mountain_sheltering_body",
            "Mountain-Sheltering Body",
            TechniqueCategory.BODY,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Anchors the cultivator's body with mountain essence so hostile force disperses before reaching the organs.",
            "All incoming damage -15%",
            1.00,
            Rarity.RARE
    ),
    DRAGON_TYRANT_STRENGTH_ART(
            "dragon_tyrant_strength_art",
            "Dragon-Tyrant Strength Art",
            TechniqueCategory.BODY,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Tempers muscle and meridians with draconic force until every physical blow carries crushing power.",
            "All outgoing attack damage +25%",
            1.00,
            Rarity.RARE
    ),
    JADE_HEART_CIRCULATION(
            "jade_heart_circulation",
            "Jade Heart Circulation",
            TechniqueCategory.CULTIVATION,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "The Azure Cloud Sect stills turbulent meridians with a disciplined inner tide.",
            "Cultivation speed x1.60",
            1.60,
            Rarity.UNCOMMON
    ),
    BLOOD_MOON_CIRCULATION(
            "blood_moon_circulation",
            "Blood Moon Circulation",
            TechniqueCategory.CULTIVATION,
            "Profound Grade",
            CultivationRealm.MARTIAL_MASTER,
            "The Crimson Eclipse Sect distils the echoes of battle into a relentless inner tide.",
            "Cultivation speed x1.60",
            1.60,
            Rarity.UNCOMMON
    ),
    CELESTIAL_OATH_SCRIPTURE(
            "celestial_oath_scripture",
            "Celestial Oath Scripture",
            TechniqueCategory.BODY,
            "Heaven Grade",
            CultivationRealm.MARTIAL_KING,
            "A sworn guardian's meridians bear the weight of a mountain without yielding.",
            "Damage reduction +8%",
            1.00,
            Rarity.EPIC
    ),
    ABYSSAL_MARROW_SCRIPTURE(
            "abyssal_marrow_scripture",
            "Abyssal Marrow Scripture",
            TechniqueCategory.BODY,
            "Heaven Grade",
            CultivationRealm.MARTIAL_KING,
            "A veteran of the Crimson Eclipse tempers every strike with abyssal marrow.",
            "All outgoing attack damage +15%",
            1.00,
            Rarity.EPIC
    ),
    SHADOW_STEPS(
            "shadow_steps",
            "Shadow Steps",
            TechniqueCategory.MOVEMENT,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "Steps upon the shadow between worlds, sustaining flight through a demonic circulation.",
            "Ki-powered flight (8 Ki/sec)",
            1.00,
            Rarity.RARE
    ),
    RAVENOUS_TIDE_SCRIPTURE(
            "ravenous_tide_scripture",
            "Ravenous Tide Scripture",
            TechniqueCategory.CULTIVATION,
            "Earth Grade",
            CultivationRealm.GREAT_MARTIAL_MASTER,
            "An unceasing inner tide restores Ki even when its master is not meditating.",
            "Full passive Ki regeneration outside meditation",
            1.00,
            Rarity.RARE
    ),
    /**
     * The stored effect text is short because effectSummary() builds this constant's full line
     * from the numeric getters; its activation key comes from activationKey(), which maps FIST to
     * "Z".
     */
    HEAVENLY_DEMON_GOD_FIST(
            "heavenly_demon_god_fist",
            "Heavenly Demon God Fist",
            TechniqueCategory.FIST,
            "Divine Grade",
            CultivationRealm.MARTIAL_GOD,
            "Condenses a crimson demonic avatar into a colossal fist. Its impact erupts into a crushing blast.",
            "Demonic divine fist",
            1.00,
            Rarity.EPIC
    ),
    HEAVENLY_DEMON_GOD_PALM(
            "heavenly_demon_god_palm",
            "Heavenly Demon God Palm",
            TechniqueCategory.PALM,
            "Divine Grade",
            CultivationRealm.MARTIAL_GOD,
            "An abyssal palm descends upon the aimed point, concentrating greater power into a smaller region than Heavenly Judgment.",
            "Demonic divine palm",
            1.00,
            Rarity.EPIC
    ),
    HEAVENLY_DEMON_GOD_SABER(
            "heavenly_demon_god_saber",
            "Heavenly Demon God Saber",
            TechniqueCategory.SABER,
            "Divine Grade",
            CultivationRealm.MARTIAL_SOVEREIGN,
            "Commands five crimson sabers in a circling execution volley, overwhelming foes with concentrated demonic intent.",
            "Demonic divine saber",
            1.00,
            Rarity.EPIC
    ),
    /**
     * The only constant for which isMemoryInheritance() is true; path() puts it under UNPLEDGED
     * alongside the wandering arts, but isWanderingArt() and isSectIndependent() both return false
     * for it.
     */
    FOURFOLD_INEDIA_SCRIPTURE(
            "fourfold_inedia_scripture",
            "Fourfold Inedia Scripture",
            TechniqueCategory.BODY,
            "Heaven Grade",
            CultivationRealm.MARTIAL_APPRENTICE,
            "Remember all four Memory Courts. /cultivation_memory tracks discoveries. Passive; no equipped slot.",
            "Permanent full hunger and saturation • No food or Ki upkeep",
            1.00,
            Rarity.EPIC
    ),
    /**
     * This and the next three constants are the non-attack wandering arts recognised by
     * isWanderingArt(); the two attacks follow them.
     */
    QUIET_BROOK_BREATHING(
            "quiet_brook_breathing",
            "Quiet Brook Breathing",
            TechniqueCategory.CULTIVATION,
            "Mortal Grade",
            CultivationRealm.MARTIAL_APPRENTICE,
            "Breathe slowly and let your Ki settle into a gentle stream. A good first art for a wandering cultivator.",
            "Cultivation speed +10% • Two spirit koi swim around you while cultivating",
            1.10,
            Rarity.COMMON
    ),
    WANDERING_LANTERN_MEDITATION(
            "wandering_lantern_meditation",
            "Wandering Lantern Meditation",
            TechniqueCategory.SOUL,
            "Mortal Grade",
            CultivationRealm.MARTIAL_APPRENTICE,
            "Keep a small light in your mind. It helps you gather your Ki, even without a sect to guide you.",
            "Maximum Ki +8% • Ki regeneration +1/sec • Floating lanterns while cultivating",
            1.00,
            Rarity.COMMON
    ),
    CLOUDSTEP_PRIMER(
            "cloudstep_primer",
            "Cloudstep Primer",
            TechniqueCategory.MOVEMENT,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Learn to land softly and move with a lighter step. This won't let you fly, but your knees will thank you.",
            "Movement speed +6% • Fall damage -15% • Drifting feathers while cultivating",
            1.00,
            Rarity.UNCOMMON
    ),
    MOUNTAIN_ROOT_BODY(
            "mountain_root_body",
            "Mountain Root Body",
            TechniqueCategory.BODY,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Settle your weight like an old tree gripping the hillside. A simple guard for the road ahead.",
            "Defense +4% • Knockback resistance +8% • Mossy stones while cultivating",
            1.00,
            Rarity.UNCOMMON
    ),
    /**
     * One of the two constants isWanderingAttack() accepts; its built-in numbers are 15 Ki, 50
     * ticks of cooldown, 80 damage, 4 range and 1 radius.
     */
    FIREFLY_FIST(
            "firefly_fist",
            "Firefly Fist",
            TechniqueCategory.FIST,
            "Mortal Grade",
            CultivationRealm.MARTIAL_APPRENTICE,
            "Gather a handful of warm lights and send them forward with a punch. A travelling cultivator's first fighting art.",
            "A small, close-range burst of Ki. No sect required.",
            1.00,
            Rarity.COMMON
    ),
    /**
     * The semicolon ending this constant closes the list, which Java requires before the fields
     * and methods of an enum body.
     */
    REEDWIND_PALM(
            "reedwind_palm",
            "Reedwind Palm",
            TechniqueCategory.PALM,
            "Mortal Grade",
            CultivationRealm.MARTIAL_WARRIOR,
            "Push with an open hand and let the reeds follow your breath. A light palm strike for keeping trouble at arm's length.",
            "A narrow palm strike carried by jade leaves. No sect required.",
            1.00,
            Rarity.UNCOMMON
    );

    /**
     * Serves both as the base of manualItemId() and as the lookup key passed in every
     * KubeJsCultivationApi call, so changing it changes the item name and which script values
     * apply.
     */
    private final String id;
    private final String displayName;
    private final TechniqueCategory category;
    /**
     * Free-text label only returned by grade(); nothing in this enum compares or sorts on it.
     */
    private final String grade;
    /**
     * Base realm only; requiredRealm() never returns this field directly but routes its index
     * through the script API.
     */
    private final CultivationRealm requiredRealm;
    private final String description;
    /**
     * Returned only from the default branches of effectSummary(), so constants with a dedicated
     * case never show this text.
     */
    private final String effectSummary;
    /**
     * Values other than 1.00 appear only on CULTIVATION constants; effectSummary() turns it into a
     * percentage as (multiplier - 1) * 100, so 1.00 reads as +0%.
     */
    private final double cultivationMultiplier;
    private final Rarity rarity;

    /**
     * Identity comparison, so exactly one constant qualifies.
     */
    public boolean isMemoryInheritance() {
        return this == FOURFOLD_INEDIA_SCRIPTURE;
    }

    /**
     * Arts of the wandering cultivator, including the wandering attacks.
     */
    public boolean isWanderingArt() {
        // Enum constants are singletons, so == comparisons are exact; delegating to
        // isWanderingAttack() means any attack added there is counted as a wandering art without
        // editing this list.
        return this == QUIET_BROOK_BREATHING
                || this == WANDERING_LANTERN_MEDITATION
                || this == CLOUDSTEP_PRIMER
                || this == MOUNTAIN_ROOT_BODY
                || isWanderingAttack();
    }

    /**
     * The two open-hand attacks among the wandering arts.
     */
    public boolean isWanderingAttack() {
        return this == FIREFLY_FIST || this == REEDWIND_PALM;
    }

    /**
     * Covers the six wandering arts plus two named constants that path() places under ORTHODOX;
     * FOURFOLD_INEDIA_SCRIPTURE, though UNPLEDGED, is not included.
     */
    public boolean isSectIndependent() {
        return isWanderingArt()
                || this == EVERFLOWING_QI_SCRIPTURE
                || this == VOID_STEPS;
    }

    /**
     * Only the constants named in the two case lists are UNPLEDGED or DEMONIC; every other
     * constant, including any added later without an entry here, is ORTHODOX. For example
     * VOID_STEPS yields ORTHODOX while SHADOW_STEPS yields DEMONIC.
     */
    public CultivationPath path() {
        return switch (this) {
            case FOURFOLD_INEDIA_SCRIPTURE,
                    QUIET_BROOK_BREATHING, WANDERING_LANTERN_MEDITATION,
                    CLOUDSTEP_PRIMER, MOUNTAIN_ROOT_BODY,
                    FIREFLY_FIST, REEDWIND_PALM ->
                    CultivationPath.UNPLEDGED;
            case SOUL_LANTERN_MEDITATION, PRIMORDIAL_SOUL_SCRIPTURE,
                    HEAVEN_SHATTERING_FIST, GREAT_VOID_PALM,
                    THREEFOLD_SWORD_ART, MOUNTAIN_CLEAVING_SABER,
                    QUICKSILVER_MERIDIAN_METHOD, PRISMATIC_REVERSAL_WARD,
                    EMBER_BREATHING_METHOD, COPPER_BONE_TEMPERING,
                    SCARLET_THIRST_CONSERVATION_SUTRA, CRIMSON_FLAME_QUENCHING_BODY,
                    ECLIPSE_WALKING_SCRIPTURE, TEN_THOUSAND_LI_HAND_ART,
                    HEAVEN_PIERCING_BATTLE_REACH, DRAGON_TYRANT_STRENGTH_ART,
                    BLOOD_MOON_CIRCULATION, ABYSSAL_MARROW_SCRIPTURE,
                    SHADOW_STEPS, RAVENOUS_TIDE_SCRIPTURE, HEAVENLY_DEMON_GOD_FIST,
                    HEAVENLY_DEMON_GOD_PALM, HEAVENLY_DEMON_GOD_SABER ->
                    CultivationPath.DEMONIC;
            default -> CultivationPath.ORTHODOX;
        };
    }

    /**
     * Enum constructors are implicitly private; arguments are stored as given with no checks, so
     * the constant declarations above are the only source of these values.
     */
    TechniqueDefinition(
            String id,
            String displayName,
            TechniqueCategory category,
            String grade,
            CultivationRealm requiredRealm,
            String description,
            String effectSummary,
            double cultivationMultiplier,
            Rarity rarity
    ) {
        this.id = id;
        this.displayName = displayName;
        this.category = category;
        this.grade = grade;
        this.requiredRealm = requiredRealm;
        this.description = description;
        this.effectSummary = effectSummary;
        this.cultivationMultiplier = cultivationMultiplier;
        this.rarity = rarity;
    }

    public String id() {
        return id;
    }

    /**
     * Appends a fixed suffix to the id, so "void_steps" becomes "void_steps_manual".
     */
    public String manualItemId() {
        return id + "_manual";
    }

    public String displayName() {
        return displayName;
    }

    public TechniqueCategory category() {
        return category;
    }

    public String grade() {
        return grade;
    }

    public CultivationRealm requiredRealm() {
        // Converts the base realm to its index, lets the script API return an index for this id,
        // and maps that back with byIndex; inCategory() sorts on this adjusted realm, not on the
        // stored field.
        return CultivationRealm.byIndex(KubeJsCultivationApi.requiredRealm(id, requiredRealm.index()));
    }

    public String description() {
        return description;
    }

    /**
     * Resolves text in three stages: formations first, then passive arts, then active combat arts,
     * each returning immediately so a constant is only ever handled by the first stage that
     * matches it.
     */
    public String effectSummary() {
        // Checked before any category test, so a constant that has a FormationKind never reaches
        // the per-constant cases below even if one exists for it.
        FormationKind formation = FormationKind.forTechnique(this);
        if (formation != null) {
            // The reversal ward shows its cooldown instead of stats: with the built-in 200 ticks,
            // 200 / 20.0 = 10.0 and the prefix reads "Automatic reflection: one hit every 10 sec.
            // ". Other formations show two stats; a constant with values 15 and 5 would read
            // "Passive: cultivation +15%, damage reduction +5%. ".
            String passive = this == PRISMATIC_REVERSAL_WARD
                    ? "Automatic reflection: one hit every "
                    + formatNumber(cooldownTicks() / 20.0D) + " sec. "
                    : "Passive: cultivation +" + formatNumber(formationCultivationPercent())
                    + "%, damage reduction +" + formatNumber(damageReductionPercent()) + "%. ";
            // The formation's own summary is appended after the passive prefix, so the prefix ends
            // with a space to separate the two sentences.
            return passive + formation.summary();
        }

        // Covers every category outside FIST, PALM, SWORD, SABER and SPEAR; constants without a
        // case here fall back to the stored effect text.
        if (!isActiveCombatTechnique()) {
            return switch (this) {
                // Built from cultivationMultiplier() so script overrides show up in the tooltip; a
                // multiplier of 2.00 becomes "Cultivation speed +100%".
                case BASIC_QI_CIRCULATION, SPIRIT_GATHERING_MANTRA, NINE_REVOLUTIONS_HEAVENLY_SCRIPTURE ->
                        "Cultivation speed +" + formatNumber((cultivationMultiplier() - 1.0D) * 100.0D) + "%";
                case VOID_STEPS ->
                        "Creative flight • Upkeep 8 Ki/sec while flying";
                // Shows the same stat that damageReductionPercent() returns, labelled as damage
                // reduction; with built-in values the line is "Damage reduction +10% • Maximum
                // health +5%".
                case IRON_SKIN_TEMPERING_ART ->
                        "Damage reduction +" + formatNumber(damageReductionPercent())
                                + "% • Maximum health +" + formatNumber(maxHealthPercent()) + "%";
                case INDESTRUCTIBLE_GOLDEN_BODY ->
                        "Damage reduction +" + formatNumber(damageReductionPercent())
                                + "% • Maximum health +" + formatNumber(maxHealthPercent())
                                + "% • Knockback resistance +" + formatNumber(knockbackResistancePercent()) + "%";
                case CLEAR_HEART_SUTRA ->
                        "Ki regeneration +" + formatNumber(kiRegenerationFlat())
                                + "/sec • Harmful-effect duration -" + formatNumber(mindResistancePercent()) + "%";
                // perceptionPercent() is presented here as interaction reach, and
                // mindResistancePercent() as a shorter harmful-effect duration; built-in values
                // give 6, 45 and 25.
                case HEAVENLY_MIRROR_MIND ->
                        "Ki regeneration +" + formatNumber(kiRegenerationFlat())
                                + "/sec • Harmful-effect duration -" + formatNumber(mindResistancePercent())
                                + "% • Interaction reach +" + formatNumber(perceptionPercent()) + "%";
                case SOUL_LANTERN_MEDITATION ->
                        "Maximum Ki +" + formatNumber(maxKiPercent())
                                + "% • Magic and soul damage reduction +" + formatNumber(soulResistancePercent()) + "%";
                case PRIMORDIAL_SOUL_SCRIPTURE ->
                        "Maximum Ki +" + formatNumber(maxKiPercent())
                                + "% • Magic and soul damage reduction +" + formatNumber(soulResistancePercent())
                                + "% • Ki regeneration +" + formatNumber(kiRegenerationFlat()) + "/sec";
                // Reached only when FormationKind.forTechnique returned null for this constant;
                // otherwise the formation branch above has already returned.
                case EIGHT_TRIGRAMS_SPIRIT_FORMATION ->
                        "Cultivation speed +" + formatNumber(formationCultivationPercent())
                                + "% • Damage reduction +" + formatNumber(damageReductionPercent()) + "%";
                case EVERFLOWING_QI_SCRIPTURE ->
                        "Passive Ki regeneration outside meditation: 100% of current meditation Ki regeneration";
                // Covers the remaining passive constants, such as the breathing, vampirism and
                // cooldown-reduction arts, which show their stored effect string unchanged.
                default -> effectSummary;
            };
        }

        // Cooldown is stored in game ticks and divided by 20.0 to get seconds; all three strings
        // are computed once for every active constant even though some cases below omit range or
        // radius.
        String cooldown = formatNumber(cooldownTicks() / 20.0D);
        String rangeText = formatNumber(range());
        String radiusText = formatNumber(areaRadius());
        return switch (this) {
            // With built-in values 25 Ki, 30 ticks, 250 damage, 4.5 range and 2.0 radius, this
            // yields "Active [Z] • 25 Ki • 1.5 sec cooldown • 250 base damage • 4.5 block aimed
            // range • 2 block blast radius • No block damage".
            case STONEBREAKER_FIST ->
                    "Active [Z] • " + kiCost() + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • " + rangeText
                            + " block aimed range • " + radiusText + " block blast radius • No block damage";
            case HEAVEN_SHATTERING_FIST ->
                    "Active [Z] • " + kiCost() + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • " + rangeText
                            + " block aimed range • " + radiusText + " block blast radius • No block damage";
            case FLOWING_WATER_PALM ->
                    "Active [X] • " + kiCost() + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • " + rangeText
                            + " block aimed range • " + radiusText + " block blast radius • Slowness II • No block damage";
            // This case omits the range text and shows only the radius, so range() is computed but
            // not used in its output.
            case GREAT_VOID_PALM ->
                    "Active [X] • " + kiCost() + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • " + radiusText
                            + " block blast radius • Slowness III and Weakness II • No block damage";
            // The sword-cone text uses range but not radius, unlike the other weapon cases that
            // append an impact radius.
            case THREEFOLD_SWORD_ART ->
                    "Active [C] • Requires a sword • " + kiCost() + " Ki • " + cooldown
                            + " sec cooldown • " + formatNumber(baseDamage())
                            + " base damage • " + rangeText + " block three-slash cone";
            case SEVEN_STARS_SWORD_CANON ->
                    "Active [C] • Requires a sword • " + kiCost() + " Ki • " + cooldown
                            + " sec cooldown • " + formatNumber(baseDamage())
                            + " base damage • " + rangeText + " block aimed range • Seven spectral swords • "
                            + radiusText + " block impact";
            case MOUNTAIN_CLEAVING_SABER ->
                    "Active [C] • Requires a saber/heavy blade • " + kiCost() + " Ki • "
                            + cooldown + " sec cooldown • " + formatNumber(baseDamage())
                            + " base damage • " + rangeText + " block cleave • " + radiusText + " block impact";
            case AZURE_DRAGON_SPEAR_ART ->
                    "Active [C] • Requires a spear/trident • " + kiCost() + " Ki • "
                            + cooldown + " sec cooldown • " + formatNumber(baseDamage())
                            + " base damage • " + rangeText + " block piercing dragon • "
                            + radiusText + " block impact";
            case TEN_DIRECTIONS_DIVINE_FIST ->
                    "Active [Z] • " + kiCost() + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • " + rangeText
                            + " block aimed range • " + radiusText
                            + " block blast radius • No block damage";
            case HEAVENLY_JUDGMENT_PALM ->
                    "Active [X] • " + kiCost() + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • " + rangeText
                            + " block aimed range • " + radiusText
                            + " block blast radius • No block damage";
            // Unlike the other cases, the key letter comes from activationKey(), so FIST shows "Z"
            // and PALM shows "X"; the Weakness IV text is fixed rather than read from a getter.
            case HEAVENLY_DEMON_GOD_FIST,
                    HEAVENLY_DEMON_GOD_PALM ->
                    "Active [" + activationKey() + "] • " + kiCost()
                            + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • "
                            + rangeText + " block aimed range • "
                            + radiusText + " block blast radius • Weakness IV • No block damage";
            case HEAVENLY_DEMON_GOD_SABER ->
                    "Active [C] • Requires a saber/heavy blade • "
                            + kiCost() + " Ki • " + cooldown + " sec cooldown • "
                            + formatNumber(baseDamage()) + " base damage • "
                            + rangeText + " block range • Five crimson sabers • "
                            + radiusText + " block impact";
            // For the fist with built-in values: 15 Ki, 50 / 20.0 = 2.5 sec, 80 damage, 4 range
            // and radius 1.0 printed as "1", giving "Active [Z] • 15 Ki • 2.5 sec cooldown • 80
            // base damage • 4 block range • 1 block impact • No block damage".
            case FIREFLY_FIST, REEDWIND_PALM ->
                    "Active [" + activationKey() + "] • " + kiCost() + " Ki • "
                            + cooldown + " sec cooldown • " + formatNumber(baseDamage())
                            + " base damage • " + rangeText + " block range • "
                            + radiusText + " block impact • No block damage";
            // Each current FIST, PALM, SWORD, SABER and SPEAR constant has its own case above, so
            // this is reached only by an active constant added without one.
            default -> effectSummary;
        };
    }

    public double cultivationMultiplier() {
        // Passes the stored multiplier with the id to the API and returns its result, which
        // effectSummary() also reads when building cultivation text.
        return KubeJsCultivationApi.cultivationMultiplier(id, cultivationMultiplier);
    }

    /**
     * Follows the pattern shared by the passive getters below: pick a built-in number per
     * constant, 0 for the rest, then return what passiveStat gives back for that stat key.
     */
    public double maxHealthPercent() {
        double fallback = switch (this) {
            case IRON_SKIN_TEMPERING_ART -> 5.0D;
            case INDESTRUCTIBLE_GOLDEN_BODY -> 25.0D;
            case COPPER_BONE_TEMPERING -> 8.0D;
            default -> 0.0D;
        };
        return passiveStat("max_health_percent", fallback);
    }

    /**
     * Seven named constants carry a built-in reduction; both effectSummary() formation text and
     * several passive cases read this getter, so script changes reach the tooltip too.
     */
    public double damageReductionPercent() {
        double fallback = switch (this) {
            case IRON_SKIN_TEMPERING_ART -> 10.0D;
            case INDESTRUCTIBLE_GOLDEN_BODY -> 35.0D;
            case EIGHT_TRIGRAMS_SPIRIT_FORMATION -> 20.0D;
            case COPPER_BONE_TEMPERING, THREE_TALISMAN_GATHERING_ARRAY -> 5.0D;
            case MOUNTAIN_SHELTERING_BODY -> 15.0D;
            case CELESTIAL_OATH_SCRIPTURE -> 8.0D;
            case MOUNTAIN_ROOT_BODY -> 4.0D;
            default -> 0.0D;
        };
        return passiveStat("damage_reduction_percent", fallback);
    }

    public double knockbackResistancePercent() {
        // Nested ternary in place of a switch: 20 for the golden body, 8 for the root body,
        // otherwise 0.
        double fallback = this == INDESTRUCTIBLE_GOLDEN_BODY ? 20.0D
                : this == MOUNTAIN_ROOT_BODY ? 8.0D : 0.0D;
        return passiveStat("knockback_resistance_percent", fallback);
    }

    /**
     * A flat per-second amount, not a percentage; two constants share the value 1.
     */
    public double kiRegenerationFlat() {
        double fallback = switch (this) {
            case CLEAR_HEART_SUTRA -> 2.0D;
            case HEAVENLY_MIRROR_MIND -> 6.0D;
            case PRIMORDIAL_SOUL_SCRIPTURE -> 10.0D;
            case STILL_WATER_FOCUS, WANDERING_LANTERN_MEDITATION -> 1.0D;
            default -> 0.0D;
        };
        return passiveStat("ki_regeneration_flat", fallback);
    }

    /**
     * Shown in effectSummary() as a reduction in harmful-effect duration rather than under its
     * stat key's name.
     */
    public double mindResistancePercent() {
        double fallback = switch (this) {
            case CLEAR_HEART_SUTRA -> 15.0D;
            case HEAVENLY_MIRROR_MIND -> 45.0D;
            case STILL_WATER_FOCUS -> 8.0D;
            default -> 0.0D;
        };
        return passiveStat("mind_resistance_percent", fallback);
    }

    public double perceptionPercent() {
        double fallback = this == HEAVENLY_MIRROR_MIND ? 25.0D : 0.0D;
        return passiveStat("perception_percent", fallback);
    }

    /**
     * Percentage values; the two lantern meditations differ, 20 for the soul lantern and 8 for the
     * wandering one.
     */
    public double maxKiPercent() {
        double fallback = switch (this) {
            case SOUL_LANTERN_MEDITATION -> 20.0D;
            case PRIMORDIAL_SOUL_SCRIPTURE -> 75.0D;
            case DEWDROP_SOUL_NOURISHMENT -> 10.0D;
            case WANDERING_LANTERN_MEDITATION -> 8.0D;
            default -> 0.0D;
        };
        return passiveStat("max_ki_percent", fallback);
    }

    public double soulResistancePercent() {
        double fallback = switch (this) {
            case SOUL_LANTERN_MEDITATION -> 15.0D;
            case PRIMORDIAL_SOUL_SCRIPTURE -> 50.0D;
            case DEWDROP_SOUL_NOURISHMENT -> 8.0D;
            default -> 0.0D;
        };
        return passiveStat("soul_resistance_percent", fallback);
    }

    /**
     * Only formation-related constants carry a built-in value here; the formation branch of
     * effectSummary() prints it as "cultivation +N%".
     */
    public double formationCultivationPercent() {
        double fallback = switch (this) {
            case EIGHT_TRIGRAMS_SPIRIT_FORMATION -> 50.0D;
            case THREE_TALISMAN_GATHERING_ARRAY -> 15.0D;
            default -> 0.0D;
        };
        return passiveStat("formation_cultivation_percent", fallback);
    }

    /**
     * Built-in 10 and 20 percent for the two cooldown arts; only the stored effect text of those
     * two mentions it, since effectSummary() has no case for them.
     */
    public double cooldownReductionPercent() {
        double fallback = switch (this) {
            case QUICKSILVER_MERIDIAN_METHOD -> 10.0D;
            case TIMELESS_BREATH_SCRIPTURE -> 20.0D;
            default -> 0.0D;
        };
        return passiveStat("cooldown_reduction_percent", fallback);
    }

    /**
     * Inline ternary gives 50 for the conservation sutra and 0 for every other constant before the
     * API call.
     */
    public double vampirismBloodUsageReductionPercent() {
        return passiveStat(
                "vampirism_blood_usage_reduction_percent",
                this == SCARLET_THIRST_CONSERVATION_SUTRA ? 50.0D : 0.0D);
    }

    /**
     * Built-in bonuses of 25 and 15 percent; every other constant passes 0.
     */
    public double attackBonusPercent() {
        double fallback = switch (this) {
            case DRAGON_TYRANT_STRENGTH_ART -> 25.0D;
            case ABYSSAL_MARROW_SCRIPTURE -> 15.0D;
            default -> 0.0D;
        };
        return passiveStat("attack_bonus_percent", fallback);
    }

    /**
     * A flat block count, not a percentage, so the built-in value 4 means four extra blocks.
     */
    public double blockInteractionRangeBonus() {
        double fallback = this == TEN_THOUSAND_LI_HAND_ART ? 4.0D : 0.0D;
        return passiveStat("block_interaction_range_bonus", fallback);
    }

    /**
     * Flat block count like the block-interaction bonus; only one constant has a non-zero built-in
     * value.
     */
    public double entityInteractionRangeBonus() {
        double fallback = this == HEAVEN_PIERCING_BATTLE_REACH ? 3.0D : 0.0D;
        return passiveStat("entity_interaction_range_bonus", fallback);
    }

    /**
     * Health restored per second; one constant has a built-in 1, all others 0.
     */
    public double healthRegenerationPerSecond() {
        double fallback = this == EVERGREEN_BLOOD_RENEWAL ? 1.0D : 0.0D;
        return passiveStat("health_regeneration_per_second", fallback);
    }

    private double passiveStat(String statId, double fallback) {
        // Single funnel for the passive stats: each getter supplies a fixed snake_case key, and
        // the id plus key pair selects the value the API returns in place of the given number.
        return KubeJsCultivationApi.passiveStat(id, statId, fallback);
    }

    public Rarity rarity() {
        return rarity;
    }

    /**
     * Shifts 1 left by the ordinal, so ordinal 0 gives 1 and ordinal 5 gives 32. A long has 64
     * bits and Java uses only the low six bits of a long shift distance, so ordinals must stay
     * below 64 for each constant to get a distinct bit; ordinal 64 would give 1 again.
     */
    public long bit() {
        return 1L << ordinal();
    }

    /**
     * Decided purely by category: fists, palms and the three weapon categories count as active;
     * this drives which stage of effectSummary() handles a constant.
     */
    public boolean isActiveCombatTechnique() {
        return category == TechniqueCategory.FIST
                || category == TechniqueCategory.PALM
                || category == TechniqueCategory.SWORD
                || category == TechniqueCategory.SABER
                || category == TechniqueCategory.SPEAR;
    }

    /**
     * Subset of the active categories that effectSummary() describes as requiring a held weapon.
     */
    public boolean isWeaponTechnique() {
        return category == TechniqueCategory.SWORD
                || category == TechniqueCategory.SABER
                || category == TechniqueCategory.SPEAR;
    }

    /**
     * Maps category to key letter, with weapons sharing "C"; any non-active category gets an empty
     * string.
     */
    public String activationKey() {
        return switch (category) {
            case FIST -> "Z";
            case PALM -> "X";
            case SWORD, SABER, SPEAR -> "C";
            default -> "";
        };
    }

    /**
     * Only active constants have a built-in cost; everything else passes 0, and the API's result
     * is what effectSummary() prints.
     */
    public int kiCost() {
        int fallback = switch (this) {
            case STONEBREAKER_FIST -> 25;
            case HEAVEN_SHATTERING_FIST -> 180;
            case FLOWING_WATER_PALM -> 50;
            case GREAT_VOID_PALM -> 260;
            case THREEFOLD_SWORD_ART -> 80;
            case SEVEN_STARS_SWORD_CANON -> 420;
            case MOUNTAIN_CLEAVING_SABER -> 240;
            case AZURE_DRAGON_SPEAR_ART -> 300;
            case TEN_DIRECTIONS_DIVINE_FIST -> 900;
            case HEAVENLY_JUDGMENT_PALM -> 1000;
            case HEAVENLY_DEMON_GOD_FIST -> 1000;
            case HEAVENLY_DEMON_GOD_PALM -> 1200;
            case HEAVENLY_DEMON_GOD_SABER -> 700;
            case FIREFLY_FIST -> 15;
            case REEDWIND_PALM -> 20;
            default -> 0;
        };
        return KubeJsCultivationApi.kiCost(id, fallback);
    }

    /**
     * Values are game ticks, 20 per second, so 600 becomes 30 seconds in the tooltip; the three
     * defensive formations also carry built-in cooldowns here.
     */
    public int cooldownTicks() {
        int fallback = switch (this) {
            case STONEBREAKER_FIST -> 30;
            case HEAVEN_SHATTERING_FIST -> 160;
            case FLOWING_WATER_PALM -> 60;
            case GREAT_VOID_PALM -> 240;
            case THREEFOLD_SWORD_ART -> 80;
            case SEVEN_STARS_SWORD_CANON -> 280;
            case MOUNTAIN_CLEAVING_SABER -> 180;
            case AZURE_DRAGON_SPEAR_ART -> 200;
            case TEN_DIRECTIONS_DIVINE_FIST -> 500;
            case HEAVENLY_JUDGMENT_PALM -> 600;
            case MIRROR_REBOUND_AEGIS, PRISMATIC_REVERSAL_WARD -> 200;
            case HEXAGONAL_QI_BULWARK -> 100;
            case HEAVENLY_DEMON_GOD_FIST -> 500;
            case HEAVENLY_DEMON_GOD_PALM -> 640;
            case HEAVENLY_DEMON_GOD_SABER -> 360;
            case FIREFLY_FIST -> 50;
            case REEDWIND_PALM -> 70;
            default -> 0;
        };
        return KubeJsCultivationApi.cooldownTicks(id, fallback);
    }

    /**
     * Returned as float; effectSummary() widens it to double when formatting, so 250.0F prints as
     * "250".
     */
    public float baseDamage() {
        float fallback = switch (this) {
            case STONEBREAKER_FIST -> 250.0F;
            case HEAVEN_SHATTERING_FIST -> 600.0F;
            case FLOWING_WATER_PALM -> 300.0F;
            case GREAT_VOID_PALM -> 750.0F;
            case THREEFOLD_SWORD_ART -> 500.0F;
            case SEVEN_STARS_SWORD_CANON -> 900.0F;
            case MOUNTAIN_CLEAVING_SABER -> 650.0F;
            case AZURE_DRAGON_SPEAR_ART -> 700.0F;
            case TEN_DIRECTIONS_DIVINE_FIST -> 1200.0F;
            case HEAVENLY_JUDGMENT_PALM -> 2500.0F;
            case HEAVENLY_DEMON_GOD_FIST -> 1500.0F;
            case HEAVENLY_DEMON_GOD_PALM -> 3000.0F;
            case HEAVENLY_DEMON_GOD_SABER -> 1350.0F;
            case FIREFLY_FIST -> 80.0F;
            case REEDWIND_PALM -> 100.0F;
            default -> 0.0F;
        };
        return KubeJsCultivationApi.baseDamage(id, fallback);
    }

    /**
     * In blocks; the longest built-in value is 160 for the judgment palm, and non-active constants
     * pass 0.
     */
    public double range() {
        double fallback = switch (this) {
            case STONEBREAKER_FIST -> 4.5D;
            case HEAVEN_SHATTERING_FIST -> 14.0D;
            case FLOWING_WATER_PALM -> 7.0D;
            case GREAT_VOID_PALM -> 10.0D;
            case THREEFOLD_SWORD_ART -> 9.0D;
            case SEVEN_STARS_SWORD_CANON -> 48.0D;
            case MOUNTAIN_CLEAVING_SABER -> 28.0D;
            case AZURE_DRAGON_SPEAR_ART -> 32.0D;
            case TEN_DIRECTIONS_DIVINE_FIST -> 24.0D;
            case HEAVENLY_JUDGMENT_PALM -> 160.0D;
            case HEAVENLY_DEMON_GOD_FIST -> 32.0D;
            case HEAVENLY_DEMON_GOD_PALM -> 128.0D;
            case HEAVENLY_DEMON_GOD_SABER -> 56.0D;
            case FIREFLY_FIST -> 4.0D;
            case REEDWIND_PALM -> 6.0D;
            default -> 0.0D;
        };
        return KubeJsCultivationApi.range(id, fallback);
    }

    /**
     * In blocks; non-whole values such as 2.5 and 1.25 are printed by formatNumber with one
     * decimal place.
     */
    public double areaRadius() {
        double fallback = switch (this) {
            case STONEBREAKER_FIST -> 2.0D;
            case HEAVEN_SHATTERING_FIST -> 3.5D;
            case FLOWING_WATER_PALM -> 3.0D;
            case GREAT_VOID_PALM -> 6.0D;
            case THREEFOLD_SWORD_ART -> 2.5D;
            case SEVEN_STARS_SWORD_CANON -> 7.0D;
            case MOUNTAIN_CLEAVING_SABER -> 6.0D;
            case AZURE_DRAGON_SPEAR_ART -> 5.0D;
            case TEN_DIRECTIONS_DIVINE_FIST -> 8.0D;
            case HEAVENLY_JUDGMENT_PALM -> 50.0D;
            case HEAVENLY_DEMON_GOD_FIST -> 10.0D;
            case HEAVENLY_DEMON_GOD_PALM -> 32.0D;
            case HEAVENLY_DEMON_GOD_SABER -> 9.0D;
            case FIREFLY_FIST -> 1.0D;
            case REEDWIND_PALM -> 1.25D;
            default -> 0.0D;
        };
        return KubeJsCultivationApi.areaRadius(id, fallback);
    }

    private static String formatNumber(double value) {
        // A value equal to its rounded form is printed without decimals after casting to int, so
        // 8.0 becomes "8".
        if (Math.rint(value) == value) {
            return Integer.toString((int) value);
        }
        // Locale.ROOT forces a '.' decimal separator regardless of the default locale; the format
        // rounds half up to one place, so 1.5 stays "1.5" and 1.25 becomes "1.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Filters on the stored category field, then orders by the API-adjusted realm index;
     * requiredRealm() is called during comparison, the sort is stable so equal realms keep
     * declaration order, and the result is an unmodifiable list that is empty when no constant
     * matches.
     */
    public static List<TechniqueDefinition> inCategory(TechniqueCategory category) {
        return Arrays.stream(values())
                .filter(technique -> technique.category == category)
                .sorted(Comparator.comparingInt(technique -> technique.requiredRealm().index()))
                .toList();
    }
}
