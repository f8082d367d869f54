/*
 * Hatches a Phoenix guardian from its spawn egg on the stone floor, waits for its first attack
 * warning, and checks that the boss bar carries name and warning. A plain melee hit is refused
 * with the ward message; two technique strikes kill it, after which no boss bar remains.
 */
package com.altarel.eternalcultivation.guardian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import com.altarel.eternalcultivation.entity.CelestialGuardian;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.entity.GuardianSignals;
import com.altarel.eternalcultivation.item.GuardianItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostFights;

/** A guardian (hatched from its spawn egg) announces its attacks under its boss bar; only cultivation techniques harm it. */
class GuardianBossTest {
    @Test
    void phoenixWarnsUnderItsBossBarAndOnlyTechniquesHarmIt() {
        ServerPlayer player = GuardianGround.fighter(3000, 8);
        BlockPos floor = new BlockPos(3000, 64, 14);
        // The egg is picked from GuardianItems.EGGS by the guardian kind's ordinal.
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(GuardianItems.EGGS.get(GuardianKind.PHOENIX.ordinal()).get()));
        Host.useItemOn(floor);
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        CelestialGuardian phoenix = GuardianGround.only(CelestialGuardian.class, floor);
        GuardianGround.awaitWarning();
        // Five ticks let the boss bar take up the warning the action bar already shows.
        Host.tick(5);
        // One bar is expected, its text being the display name, " | ", then the warning for the
        // current attack.
        assertEquals(List.of(phoenix.getDisplayName().getString() + " | " + GuardianSignals.warning(phoenix.attack())), HostFights.bossBars(player));

        float health = phoenix.getHealth();
        Host.attack(phoenix);
        assertEquals("Guardian ward: only cultivation techniques can harm this beast.", Host.actionBar());
        // A plain attack must leave the guardian's health exactly as it was.
        assertEquals(health, phoenix.getHealth());
        GuardianGround.strikeTwice(player, phoenix);
        assertFalse(phoenix.isAlive());
        assertEquals(List.of(), HostFights.bossBars(player));
        GuardianGround.goHome();
    }
}
