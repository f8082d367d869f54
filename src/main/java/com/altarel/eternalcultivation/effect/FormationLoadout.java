/*
 * Stores a player's equipped formation as a technique id string in the ASCENSION data tag and
 * resolves it back to a FormationKind, re-checking that the technique is learned and its realm
 * reached on every lookup. equip checks an incoming technique ordinal against the same rules
 * before saving it. cast passes the resolved kind to FormationFields.toggle, which makes the Ki,
 * cooldown and footing checks.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.CultivationActionPayload;
import com.altarel.eternalcultivation.technique.FormationKind;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class FormationLoadout {
    private static final String KEY = "EquippedFormation";
    private FormationLoadout() {}

    /**
     * Returns null when nothing is stored, the id matches no kind or the player no longer
     * qualifies, so losing the technique or realm unequips it.
     */
    public static FormationKind selected(ServerPlayer player) {
        String id = player.getData(ModAttachments.ASCENSION).getString(KEY);
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        for (FormationKind kind : FormationKind.values()) {
            if (kind.technique.id().equals(id) && data.hasTechnique(kind.technique)
                    && data.realmIndex() >= kind.technique.requiredRealm().index())
                return kind;
        }
        return null;
    }

    public static int ordinal(ServerPlayer player) {
        FormationKind kind = selected(player);
        // -1 means none; otherwise the value is the same technique ordinal that equip accepts.
        return kind == null ? -1 : kind.technique.ordinal();
    }

    public static boolean equip(ServerPlayer player, int ordinal) {
        // Checks the bounds before the value is used as an array index.
        if (!player.isAlive() || player.isSpectator() || ordinal < 0
                || ordinal >= TechniqueDefinition.values().length) return false;
        TechniqueDefinition technique = TechniqueDefinition.values()[ordinal];
        FormationKind kind = FormationKind.forTechnique(technique);
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        if (kind == null || !data.hasTechnique(kind.technique)
                || data.realmIndex() < kind.technique.requiredRealm().index()) return false;
        // Copies the tag, then stores it with setData instead of changing the attached tag in
        // place.
        CompoundTag journal = player.getData(ModAttachments.ASCENSION).copy();
        journal.putString(KEY, kind.technique.id());
        player.setData(ModAttachments.ASCENSION, journal);
        // The cultivation data is unchanged and is simply re-sent.
        CultivationActionPayload.sync(player, data);
        player.displayClientMessage(Component.literal(kind.technique.displayName()
                + " equipped. Use Cast Formation (default V)."), true);
        return true;
    }

    public static void cast(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return;
        FormationKind kind = selected(player);
        if (kind == null) {
            player.displayClientMessage(Component.literal(
                    "Equip a learned formation in Cultivation > Techniques > Formation first."), true);
            return;
        }
        // Deploys the formation, or dismisses it when that kind is already active.
        FormationFields.toggle(player, kind);
    }
}
