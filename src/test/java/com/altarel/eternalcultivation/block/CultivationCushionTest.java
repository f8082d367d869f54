/*
 * Runs two in-world scenarios. The first seats the player on a placed cushion, starts meditation
 * from the cultivation screen, checks that cultivation rises and that the stats line names the
 * cushion bonus, then dismounts and empties a jade essence bucket. The second breaks a sealed
 * essence block and a cushion and counts the item drops around each.
 */
package com.altarel.eternalcultivation.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.altarel.eternalcultivation.client.screen.CultivationScreen;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.fluid.ModFluids;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostBlocks;
import standin.HostMoves;

/** A cushion seats the player and meditation there gains +15%; the jade essence bucket places its fluid. */
class CultivationCushionTest {
    @Test
    void cushionSeatsTheMeditatorAndTheBucketPlacesJadeEssence() {
        Host.boot();
        Host.closeScreen();
        HostMoves.travel(Level.OVERWORLD, 5.5, 65, 5.5);
        BlockPos cushion = new BlockPos(6, 65, 6);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.CULTIVATION_CUSHION.get()));
        // Placing against the block below puts the cushion at (6,65,6), next to the player
        // standing at (5.5,65,5.5).
        Host.useItemOn(cushion.below());
        // With an empty hand, useBlock runs the cushion's own use action instead of placing or
        // using an item.
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.useBlock(cushion);
        // The vehicle being a CushionSeat shows that sitting works by mounting the player on that
        // entity.
        assertInstanceOf(CultivationCushionBlock.CushionSeat.class, Host.serverPlayer().getVehicle());
        Host.pressKey("F8");
        Host.tick(5);
        // F8 can reopen a different page, so the Cultivation button is the fallback route to the
        // page that has Meditate.
        if (!(Host.screen() instanceof CultivationScreen)) Host.clickButton("Cultivation");
        Host.clickButton("Meditate");
        Host.closeScreen();
        // Sampled after meditation starts; 41 ticks, just over two seconds at 20 per second, must
        // add some cultivation.
        int before = Host.serverPlayer().getData(ModAttachments.CULTIVATION).cultivation();
        Host.tick(41);
        assertTrue(Host.serverPlayer().getData(ModAttachments.CULTIVATION).cultivation() > before);
        Host.chat("/cultivation stats");
        // The last chat line must end with the per-second rate tagged with the cushion bonus,
        // showing the bonus applies while seated.
        assertTrue(Host.chatLines().getLast().endsWith(" / sec (Cushion +15%)"), Host.chatLines().getLast());

        // Holding sneak for one tick and then releasing it is enough to leave the seat.
        HostMoves.sneak(true);
        Host.tick(1);
        HostMoves.sneak(false);
        assertNull(Host.serverPlayer().getVehicle());
        HostMoves.travel(Level.OVERWORLD, 2.5, 65, 2.5);
        // A pitch of 90 looks straight down, so the bucket hits the ground under (2,65,2) and
        // places the source in that space.
        HostMoves.look(0, 90);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.PRIMORDIAL_JADE_ESSENCE_BUCKET.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(Host.level().getFluidState(new BlockPos(2, 65, 2)).isSourceOfType(ModFluids.PRIMORDIAL_JADE_ESSENCE.get()));
        assertTrue(Host.serverPlayer().getMainHandItem().is(Items.BUCKET));
        // Restores a level gaze so the player is not left looking down for whatever runs next.
        HostMoves.look(0, 0);
    }

    /** Broken by the player, a cushion drops a cushion and a noLootTable block drops nothing. */
    @Test
    void brokenCushionDropsItselfAndALootlessBlockNothing() {
        Host.boot();
        Host.closeScreen();
        BlockPos sealed = new BlockPos(-6, 65, -6), cushion = new BlockPos(-6, 65, 6);
        Host.placeBlock(sealed, ModBlocks.SEALED_JADE_ESSENCE.get().defaultBlockState());
        Host.placeBlock(cushion, ModBlocks.CULTIVATION_CUSHION.get().defaultBlockState());
        // The && short-circuits, so the cushion is broken only if breaking the sealed block
        // succeeded.
        assertTrue(HostBlocks.breakBlock(sealed) && HostBlocks.breakBlock(cushion));
        // The boxes around the two blocks, 12 apart in z and inflated by 4, do not overlap, so
        // each drop count belongs to one block.
        assertTrue(Host.level().getEntitiesOfClass(ItemEntity.class, new AABB(sealed).inflate(4)).isEmpty());
        List<ItemEntity> drops = Host.level().getEntitiesOfClass(ItemEntity.class, new AABB(cushion).inflate(4));
        assertEquals(1, drops.size());
        // ItemStack.matches compares item, count and components, so exactly one plain cushion must
        // drop.
        assertTrue(ItemStack.matches(drops.getFirst().getItem(), new ItemStack(ModBlocks.CULTIVATION_CUSHION.get())));
    }
}
