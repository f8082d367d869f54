/*
 * Checks three passive effects in order: a jump to realm 6 raises max health, mind resistance
 * shortens a poison effect, and Void Steps flight costs Ki. The Ki test compares one second of
 * flight against one second on foot, so ordinary regeneration cancels out.
 */
package com.altarel.eternalcultivation.effect;

import static com.altarel.eternalcultivation.technique.Arts.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.technique.Arts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostArts;

/** A realm advance raises max health; mind resistance shortens poison (MobEffectDurationAccessor); Void Steps flies for 8 Ki a second. */
class PassiveStatsTest {
    @AfterEach
    void reset() {
        Arts.reset();
    }

    @Test
    void realmHealthMindResistanceAndVoidSteps() {
        Arts.learnAll(3);
        ServerPlayer player = Host.serverPlayer();
        double maxHealth = player.getAttributeValue(Attributes.MAX_HEALTH);
        Host.chat("/cultivation realm 6");
        assertTrue(player.getAttributeValue(Attributes.MAX_HEALTH) > maxHealth);

        int resistance = data().mindResistancePercent();
        assertTrue(resistance > 0);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        // Expected duration is 200 ticks scaled down by the resistance and rounded; for example,
        // 25 percent gives 150 ticks.
        assertEquals(Math.round(200 * (1 - resistance / 100.0)), player.getEffect(MobEffects.POISON).getDuration());

        Host.chat("/cultivation ki 100");
        Host.tick(20);
        // The first 20 ticks let Ki settle after being set to 100; the next 20 give the baseline
        // change per second on foot.
        int walking = data().ki();
        Host.tick(20);
        walking = data().ki() - walking;
        assertTrue(HostArts.toggleFlight(), "Void Steps lets the player fly");
        int flying = data().ki();
        Host.tick(20);
        // Flying must change Ki by 8 less per second than walking does.
        assertEquals(walking - 8, data().ki() - flying);
    }
}
