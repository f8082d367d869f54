/*
 * Eleven ordered realms, with indices 0 to 10 in declaration order, each with a display name and a
 * description; byIndex maps a stored integer back to a realm, and next advances one step.
 */
package com.altarel.eternalcultivation.realm;

import java.util.Arrays;

public enum CultivationRealm {
    MARTIAL_APPRENTICE(0, "Martial Apprentice Realm", "Opening the meridians"),
    MARTIAL_WARRIOR(1, "Martial Warrior Realm", "Ki takes root within the body"),
    MARTIAL_MASTER(2, "Martial Master Realm", "Ki begins to obey the cultivator"),
    GREAT_MARTIAL_MASTER(3, "Great Martial Master Realm", "Body, mind, and Ki converge"),
    MARTIAL_LORD(4, "Martial Lord Realm", "A guardian aura surrounds the body"),
    MARTIAL_KING(5, "Martial King Realm", "The five elements answer the cultivator"),
    MARTIAL_GRANDMASTER(6, "Martial Grandmaster Realm", "Ki reaches through the six directions"),
    MARTIAL_EMPEROR(7, "Martial Emperor Realm", "The seven stars empower every technique"),
    MARTIAL_SUPREME(8, "Martial Supreme Realm", "The eight desolations bow before the cultivator"),
    MARTIAL_SOVEREIGN(9, "Martial Sovereign Realm", "The nine heavens recognize a sovereign"),
    MARTIAL_GOD(10, "Martial God Realm", "The peak of the ten directions");

    private final int index;
    private final String displayName;
    private final String description;

    CultivationRealm(final int index, final String displayName, final String description) {
        this.index = index;
        this.displayName = displayName;
        this.description = description;
    }

    public int index() {
        return index;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    /**
     * Linear scan over all values; any index without a match, such as -1 or 11, falls back to
     * MARTIAL_APPRENTICE rather than failing.
     */
    public static CultivationRealm byIndex(final int index) {
        return Arrays.stream(values())
                .filter(realm -> realm.index == index)
                .findFirst()
                .orElse(MARTIAL_APPRENTICE);
    }

    /**
     * The index is capped at MARTIAL_GOD's 10, so MARTIAL_GOD.next() returns MARTIAL_GOD itself.
     */
    public CultivationRealm next() {
        return byIndex(Math.min(index + 1, MARTIAL_GOD.index));
    }
}
