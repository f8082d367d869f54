/*
 * Gives each technique its timing in ticks and a numeric animation id. The id is a small integer
 * and clip turns it into a clip name. The cast broadcast sends animation and duration. Both
 * handImpact and duration build on preparation, so changing one art's preparation also moves its
 * hand-impact tick and its total duration.
 */
package com.altarel.eternalcultivation.technique;

/** Server-side timing and animation ids for technique presentations. */
public final class TechniqueChoreography {
    private TechniqueChoreography(){}

    /** Preparation ticks before each art's server-owned payoff. */
    public static int preparation(TechniqueDefinition art) {
        return switch (art) {
            case FIREFLY_FIST -> 4;
            case REEDWIND_PALM -> 5;
            case STONEBREAKER_FIST -> 3;
            case FLOWING_WATER_PALM -> 5;
            case THREEFOLD_SWORD_ART -> 5;
            case SEVEN_STARS_SWORD_CANON -> 12;
            case MOUNTAIN_CLEAVING_SABER, HEAVENLY_DEMON_GOD_SABER -> 10;
            case AZURE_DRAGON_SPEAR_ART -> 8;
            case HEAVENLY_JUDGMENT_PALM, HEAVENLY_DEMON_GOD_PALM -> 14;
            // Unlisted arts such as HEAVEN_SHATTERING_FIST get 7, which gives a hand impact at
            // tick 16 and a duration of 31.
            default -> 7;
        };
    }
    /** Tick at which the server applies the art's hand-strike impact. */
    public static int handImpact(TechniqueDefinition art){ return preparation(art)+9; }

    /**
     * Signature arts get their own id, and all others take the base id for their category.
     * THREEFOLD_SWORD_ART, for example, falls through to SWORD and gets 4.
     */
    public static int animation(TechniqueDefinition art) {
        return switch (art) {
            case SEVEN_STARS_SWORD_CANON -> 7;
            case HEAVENLY_DEMON_GOD_PALM -> 8;
            case HEAVEN_SHATTERING_FIST, TEN_DIRECTIONS_DIVINE_FIST, HEAVENLY_DEMON_GOD_FIST -> 9;
            case GREAT_VOID_PALM -> 10;
            default -> switch (art.category()) {
                case FIST -> 1;
                case PALM -> art == TechniqueDefinition.HEAVENLY_JUDGMENT_PALM ? 3 : 2;
                case SWORD -> 4;
                case SABER -> 5;
                case SPEAR -> 6;
                default -> 0;
            };
        };
    }

    /** Preparation plus 24 ticks (1.2 seconds). */
    public static int duration(TechniqueDefinition art){ return preparation(art)+24; }

    /**
     * The ids 1 to 10 match the values animation can return, and any other id, including 0, falls
     * back to palm_strike.
     */
    public static String clip(int id){
        return switch(id){
            case 1-> "fist_strike"; case 2-> "palm_strike"; case 3-> "heavenly_judgment_palm";
            case 4-> "sword_art"; case 5-> "saber_cleave"; case 6-> "spear_thrust";
            case 7-> "seven_stars"; case 8-> "demon_palm"; case 9-> "divine_fist"; case 10-> "void_palm";
            default -> "palm_strike";
        };
    }
}
