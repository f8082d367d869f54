/*
 * Defines the three deployable formations, each tied to one formation technique and carrying its
 * Ki cost, radius in blocks, per-second Ki and health gains, damage-reduction and cultivation
 * percentages, and a benefit text. forTechnique maps a technique back to its formation, and
 * summary turns the values into a tooltip line.
 */
package com.altarel.eternalcultivation.technique;

public enum FormationKind {
    GATHERING(TechniqueDefinition.THREE_TALISMAN_GATHERING_ARRAY, 40, 3.0, 8, 0.0F, 0, 10,
            "Meditating allies: +10% cultivation and +8 Ki/sec"),
    SANCTUARY(TechniqueDefinition.EIGHT_TRIGRAMS_SPIRIT_FORMATION, 180, 5.0, 20, 1.0F, 10, 25,
            "Meditating allies: +25% cultivation, +20 Ki/sec, +1 health/sec; allies take 10% less damage"),
    SNARE(TechniqueDefinition.PRISMATIC_REVERSAL_WARD, 120, 4.0, 0, 0.0F, 0, 0,
            "Hostile monsters inside are slowed by 15%; automatic reflection is unchanged");

    /**
     * Ticks shared by every formation: 1200 ticks is 60 seconds at the game's 20 ticks per second,
     * and COOLDOWN's 400 ticks is 20 seconds, the two figures summary writes out.
     */
    public static final int DURATION = 1200;
    public static final int COOLDOWN = 400;

    public final TechniqueDefinition technique;
    public final int cost;
    public final double radius;
    public final int kiPerSecond;
    public final float healthPerSecond;
    public final int protectionPercent;
    public final int cultivationPercent;
    public final String benefit;

    FormationKind(TechniqueDefinition technique, int cost, double radius, int kiPerSecond,
                  float healthPerSecond, int protectionPercent, int cultivationPercent, String benefit) {
        this.technique = technique;
        this.cost = cost;
        this.radius = radius;
        this.kiPerSecond = kiPerSecond;
        this.healthPerSecond = healthPerSecond;
        this.protectionPercent = protectionPercent;
        this.cultivationPercent = cultivationPercent;
        this.benefit = benefit;
    }

    /**
     * Linear scan over the three kinds; returns null for any technique that is not a formation
     * technique, so callers must check before use.
     */
    public static FormationKind forTechnique(TechniqueDefinition technique) {
        for (FormationKind kind : values()) {
            if (kind.technique == technique) {
                return kind;
            }
        }
        return null;
    }

    /**
     * The int cast truncates the radius, so GATHERING reads "Deploy: 40 Ki • 3 block radius • 60
     * sec • 20 sec cooldown. Meditating allies: +10% cultivation and +8 Ki/sec."
     */
    public String summary() {
        return "Deploy: " + cost + " Ki • " + (int) radius + " block radius • 60 sec • 20 sec cooldown. "
                + benefit + ".";
    }
}
