/*
 * Checks trophy drops from loot tables. A Qilin hatched from its spawn egg leaves exactly one
 * Jadeflame Heart on the ground and none in the inventory. A demonic immortal sect leader, beaten
 * with technique strikes, leaves one Eclipse Heart where it stood.
 */
package com.altarel.eternalcultivation.guardian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.altarel.eternalcultivation.entity.JadeflameQilin;
import com.altarel.eternalcultivation.entity.ModEntities;
import com.altarel.eternalcultivation.immortal.ImmortalContent;
import com.altarel.eternalcultivation.immortal.ImmortalEntity;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Trophies from loot tables: an egg-spawned Qilin drops its heart on the ground; an immortal sect leader drops its sovereign trophy. */
class TrophyLootTest {
    @Test
    void eggSpawnedQilinDropsOneHeart() {
        // Each test uses its own stone floor far out on x, here 5000, at realm 7.
        ServerPlayer player = GuardianGround.fighter(5000, 7);
        BlockPos floor = new BlockPos(5000, 64, 14);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.JADEFLAME_QILIN_SPAWN_EGG.get()));
        Host.useItemOn(floor);
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        JadeflameQilin qilin = GuardianGround.only(JadeflameQilin.class, floor);
        GuardianGround.awaitWarning();
        GuardianGround.strikeTwice(player, qilin);
        assertFalse(qilin.isAlive());
        // Exactly one heart, counted across all item entities within 16 blocks of where the egg
        // was used.
        assertEquals(1, GuardianGround.onGround(ModItems.JADEFLAME_HEART.get(), floor));
        assertEquals(0, player.getInventory().countItem(ModItems.JADEFLAME_HEART.get()));
        GuardianGround.goHome();
    }

    @Test
    void sectLeaderDropsItsTrophy() {
        ServerPlayer player = GuardianGround.fighter(6000, 10);
        // The leader is spawned six blocks south of the fighter.
        ImmortalEntity leader = Host.spawn(ModEntities.IMMORTAL.get(), 6000.5, 65, 6.5);
        leader.demonic(true);
        leader.resident(leader.blockPosition(), 2);
        // Up to ten rounds of two strikes each, stopping as soon as the leader dies; the bound
        // keeps the loop finite.
        for (int i = 0; i < 10 && leader.isAlive(); i++) GuardianGround.strikeTwice(player, leader);
        assertFalse(leader.isAlive());
        // After death blockPosition is the leader's last position, and the trophy is looked for
        // within 16 blocks of it.
        assertEquals(1, GuardianGround.onGround(ImmortalContent.ECLIPSE_HEART.get(), leader.blockPosition()));
        GuardianGround.goHome();
    }
}
