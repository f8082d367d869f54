/*
 * Checks the Shattered Meridian seal and the Dragon Vein Formation Art together. The test builds a
 * stone pad in the Meridian dimension under the player's column, then uses the seal and expects to
 * arrive standing on that pad. With the Demonic path set, it uses the art once with no vein stone
 * near and once after placing one, checking both messages. It then uses the seal again to return
 * to the overworld and resets cultivation data and the inventory.
 */
package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The Shattered Meridian seal travels there and back; the Dragon Vein Formation Art finds a placed vein stone. */
class ShatteredMeridianSealTest {
    @Test
    void sealTravelsAndFormationArtFindsVeinStone() {
        Host.boot();
        Host.closeScreen();
        ServerPlayer player = Host.serverPlayer();
        ServerLevel meridian = Host.level(ModDimensions.SHATTERED_MERIDIAN);
        // The landing pad is at y 4 in the player's own x and z column.
        BlockPos ground = new BlockPos(player.getBlockX(), 4, player.getBlockZ());
        // Lays a 5x5 stone pad, covering x and z offsets from -2 to 2 around that column.
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) meridian.setBlockAndUpdate(ground.offset(x, 0, z), Blocks.STONE.defaultBlockState());
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHATTERED_MERIDIAN_SEAL.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(ModDimensions.SHATTERED_MERIDIAN, Host.level().dimension());
        // The player is expected to stand on the pad, one block above it at y 5.
        assertEquals(ground.above(), player.blockPosition());

        // Sets the path directly on the attachment before the formation art is used.
        player.setData(ModAttachments.CULTIVATION, player.getData(ModAttachments.CULTIVATION).withPath(CultivationPath.DEMONIC));
        Host.hold(InteractionHand.OFF_HAND, new ItemStack(ModItems.DRAGON_VEIN_FORMATION_ART.get()));
        Host.useItem(InteractionHand.OFF_HAND);
        assertEquals("No Dragon Vein Stone within 50 blocks.", Host.actionBar());
        Host.tick(40);
        // The stone goes at offsets (3, -2, 4), so it lies at y 2 and at a horizontal distance of
        // sqrt(9 + 16) = 5 blocks, matching the expected message.
        Host.placeBlock(ground.offset(3, -2, 4), ModBlocks.DRAGON_VEIN_STONE.get().defaultBlockState());
        Host.useItem(InteractionHand.OFF_HAND);
        assertEquals("Dragon Vein Stone: 5 blocks away, at Y 2.", Host.chatLines().getLast());

        // The seal is used a second time after these 60 ticks, and that use is expected to bring
        // the player back to the overworld.
        Host.tick(60);
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(Level.OVERWORLD, Host.level().dimension());
        // Resets the cultivation data by command and empties the inventory before the test ends.
        Host.chat("/cultivation reset");
        Host.serverPlayer().getInventory().clearContent();
    }
}
