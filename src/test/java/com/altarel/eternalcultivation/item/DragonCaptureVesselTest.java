/*
 * Checks that the dragon capture vessel takes the End's fight dragon and releases it only where
 * there is room. The test spawns the fight dragon, uses the vessel on it and asserts the dragon is
 * removed, the fight is recorded as killed and the held vessel reads as filled. It then travels to
 * the overworld, blocks the space above the target block to get a refusal, clears that space, and
 * checks for a single released dragon and an empty vessel.
 */
package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostEnd;
import standin.HostMoves;

/** The vessel captures the End's dragon (the fight records it killed) and releases it only where there is room. */
class DragonCaptureVesselTest {
    @Test
    void vesselCapturesTheDragonAndReleasesItWhereThereIsRoom() {
        Host.boot();
        Host.closeScreen();
        HostEnd.theEnd();
        HostMoves.travel(Level.END, 0.5, 65, 0.5);
        // Spawned six blocks south of the player's arrival point, so it is within reach of the
        // interaction that follows.
        EnderDragon dragon = HostEnd.spawnFightDragon(0.5, 70, 6.5);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRAGON_CAPTURE_VESSEL.get()));
        Host.interact(dragon);
        assertEquals("Ender Dragon captured.", Host.actionBar());
        assertTrue(dragon.isRemoved());
        assertTrue(Host.level().getDragonFight().isDragonKilled());
        assertTrue(DragonCaptureVesselItem.filled(Host.serverPlayer().getMainHandItem()));

        // The filled vessel stays in the main hand across the dimension change, so the release
        // below uses the same stack.
        HostMoves.travel(Level.OVERWORLD, 100.5, 65, 100.5);
        Host.tick(20);
        BlockPos ground = new BlockPos(100, 64, 102);
        Host.placeBlock(ground, Blocks.OBSIDIAN.defaultBlockState());
        // The obsidian sits at (100, 70, 102), six blocks above the clicked block, and the test
        // expects it to make the release fail.
        Host.placeBlock(ground.above(6), Blocks.OBSIDIAN.defaultBlockState());
        HostMoves.sneak(true);
        Host.useItemOn(ground);
        assertEquals("Not enough clear space to release the dragon.", Host.actionBar());
        // Replacing that one block with air is the only change before the second attempt, so the
        // refusal came from it.
        Host.placeBlock(ground.above(6), Blocks.AIR.defaultBlockState());
        Host.useItemOn(ground);
        HostMoves.sneak(false);
        assertEquals("Ender Dragon released.", Host.actionBar());
        assertFalse(DragonCaptureVesselItem.filled(Host.serverPlayer().getMainHandItem()));
        // Searches 16 blocks around the clicked block; exactly one match shows that a single
        // dragon was placed back in the world.
        List<EnderDragon> released = Host.level().getEntitiesOfClass(EnderDragon.class, new AABB(ground).inflate(16));
        assertEquals(1, released.size());
        // Removes the released dragon so it does not stay in the overworld after the test.
        released.getFirst().discard();
    }
}
