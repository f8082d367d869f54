/*
 * Applies learned survival techniques to players through two highest-priority event handlers. Each
 * tick, the breathing technique keeps air full, and every 20 ticks on the server the cultivation
 * data's regeneration rate heals wounded living players. Incoming drowning damage and the
 * stellaris oxygen damage type are canceled when the matching technique is known. Both handlers
 * rely on hasTechnique, which picks client-side or server-side cultivation data.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.ClientCultivationState;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class SurvivalTechniqueEffects
{
    /**
     * Compared by key against the damage source's type holder, so it only matches sources of
     * exactly this registered type.
     */
    private static final ResourceKey<DamageType> STELLARIS_OXYGEN_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("stellaris", "oxygen"));

    private SurvivalTechniqueEffects()
    {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTick(PlayerTickEvent.Pre event)
    {
        Player player = event.getEntity();

        if (hasTechnique(player, TechniqueDefinition.TIDAL_LUNG_BREATHING_ART))
        {
            player.setAirSupply(player.getMaxAirSupply());
        }

        // Running when tickCount is a multiple of 20 gives one heal per second at 20 ticks per
        // second, and the health checks skip dead and fully healed players.
        if (!player.level().isClientSide() && player.tickCount % 20 == 0 && player.getHealth() > 0.0F
                && player.getHealth() < player.getMaxHealth()) {
            int regeneration = player.getData(ModAttachments.CULTIVATION).healthRegenerationPerSecond();
            // The rate is applied as whole health points, so a rate of 2 restores one heart each
            // second.
            if (regeneration > 0) player.heal(regeneration);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event)
    {
        if (!(event.getEntity() instanceof Player player))
        {
            return;
        }

        if (hasTechnique(player, TechniqueDefinition.TIDAL_LUNG_BREATHING_ART)
                && event.getSource().is(DamageTypeTags.IS_DROWNING))
        {
            // Canceling alone would leave the air bar empty, so air is refilled as well.
            player.setAirSupply(player.getMaxAirSupply());
            event.setCanceled(true);
            // Returning here skips the oxygen check once the event is already canceled.
            return;
        }

        if (hasTechnique(player, TechniqueDefinition.STELLAR_VOID_BREATHING_SCRIPTURE)
                && event.getSource().typeHolder().is(STELLARIS_OXYGEN_DAMAGE))
        {
            event.setCanceled(true);
        }
    }

    public static boolean hasTechnique(Player player, TechniqueDefinition technique)
    {
        // ClientCultivationState.get() takes no player, so on a client only the local player's
        // techniques can be known, and other players report none.
        if (player.level().isClientSide() && !player.isLocalPlayer())
        {
            return false;
        }

        CultivationData data = player.level().isClientSide()
                ? ClientCultivationState.get()
                : player.getData(ModAttachments.CULTIVATION);

        return data.hasTechnique(technique);
    }
}
