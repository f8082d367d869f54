/*
 * Grants flight by adding a fixed creative-flight attribute modifier and removes it again.
 * canProvideFlight checks that the player knows VOID_STEPS or SHADOW_STEPS, has reached the
 * required realm, and holds at least one second's Ki. enable adds the modifier unless a
 * cultivation trial is active, and disable removes it and grounds the player only when no other
 * source of flight remains.
 */
package com.altarel.eternalcultivation.technique;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.progression.CultivationTrials;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.neoforge.common.NeoForgeMod;

public final class VoidStepsTechnique {
    public static final int KI_COST_PER_SECOND = 8;
    /**
     * Stored as a realm index so it compares directly with the value from data.realmIndex().
     */
    public static final int REQUIRED_REALM = CultivationRealm.GREAT_MARTIAL_MASTER.index();

    private static final ResourceLocation FLIGHT_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "void_steps_flight");
    /**
     * One fixed id lets addOrUpdateTransientModifier replace rather than stack the bonus, and lets
     * disable remove it by id alone.
     */
    private static final AttributeModifier FLIGHT_MODIFIER = new AttributeModifier(
            FLIGHT_MODIFIER_ID,
            1.0,
            AttributeModifier.Operation.ADD_VALUE
    );

    private VoidStepsTechnique() {
    }

    public static boolean canProvideFlight(CultivationData data) {
        return (data.hasTechnique(TechniqueDefinition.VOID_STEPS)
                || data.hasTechnique(TechniqueDefinition.SHADOW_STEPS))
                && data.realmIndex() >= REQUIRED_REALM
                && data.ki() >= KI_COST_PER_SECOND;
    }

    public static void enable(ServerPlayer player) {
        // During an active trial, a call to enable strips flight instead of granting it.
        if (CultivationTrials.active(player)) {
            disable(player);
            return;
        }
        AttributeInstance attribute = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        // Without the attribute there is nothing to modify, so the player is left unchanged.
        if (attribute == null) return;
        attribute.addOrUpdateTransientModifier(FLIGHT_MODIFIER);
        // Pushes the changed abilities to the client so its flight state matches the server.
        player.onUpdateAbilities();
    }

    public static void disable(ServerPlayer player) {
        AttributeInstance attribute = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        if (attribute != null) {
            attribute.removeModifier(FLIGHT_MODIFIER_ID);
        }
        // Checked after the removal, so creative players, spectators and any remaining
        // creative-flight modifier keep the player airborne.
        if (!player.getAbilities().instabuild
                && !player.isSpectator()
                && player.getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT) <= 0.0) {
            player.getAbilities().flying = false;
        }
        player.onUpdateAbilities();
    }
}
