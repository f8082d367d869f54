/*
 * Lists the technique groups, each pairing a short display label with a description for players.
 * WeaponCompatibility treats SWORD, SABER and SPEAR as the weapon-bound groups, and every other
 * group needs no particular weapon.
 */
package com.altarel.eternalcultivation.technique;

public enum TechniqueCategory {
    CULTIVATION("Cultivation", "Methods that increase cultivation speed or improve foundations."),
    MOVEMENT("Movement", "Footwork, flight, dashes, and spatial movement methods."),
    BODY("Body", "Body-tempering methods, durability, health, and physical resistance."),
    MIND("Mind", "Perception, focus, resistance to control, and mental attacks."),
    SOUL("Soul", "Soul strength, spiritual attacks, summons, and soul protection."),
    /**
     * The cast keys named here for FIST, PALM and FORMATION are only display text inside this
     * enum.
     */
    FIST("Fist", "Active fist arts. Click a learned card to equip it, then cast with Z."),
    PALM("Palm", "Active palm arts. Click a learned card to equip it, then cast with X."),
    SWORD("Sword", "Sword arts, sword intent, flying swords, and sword formations."),
    SABER("Saber", "Heavy saber arts focused on force, cleaving, and domination."),
    SPEAR("Spear", "Long-reach thrusts, piercing attacks, and battlefield control."),
    FORMATION("Formation", "Equip a learned field, then cast with V. Passive shields remain automatic.");

    private final String displayName;
    private final String description;

    TechniqueCategory(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    /**
     * Accessors return the constructor strings unchanged.
     */
    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }
}
