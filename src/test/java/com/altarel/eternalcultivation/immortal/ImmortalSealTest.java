/*
 * Pledges the player to the Orthodox sect, then uses the elixir at realm 10 to print zeroed
 * Immortal Body progress. It checks that the seal refuses realm 9, crosses at realm 10 and back,
 * and rescues a player who falls into the void. Last, the Creative Cultivation Book, used in
 * Creative mode, grants every technique and dual-path access.
 */
package com.altarel.eternalcultivation.immortal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;
import com.altarel.eternalcultivation.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostAdvancements;
import standin.HostMoves;

/** The immortal seal (realm 10 only) to an island and back, the void rescue, the elixir's progress and the Creative Cultivation Book. */
class ImmortalSealTest {
    @Test
    void sealTravelsRescuesAndTheElixirAndBookAnswer() {
        Host.boot();
        Host.closeScreen();
        ServerPlayer player = Host.serverPlayer();
        HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        // Clears the sect state and pledges the Orthodox oath at a fresh altar two blocks east of
        // the player.
        Host.chat("/cultivationsect reset Dev");
        Host.placeBlock(new BlockPos(2, 65, 0), ModBlocks.ORTHODOX_SECT_ALTAR.get().defaultBlockState());
        Host.useBlock(new BlockPos(2, 65, 0));
        Host.clickButton("Pledge Orthodox");
        Host.clickButton("Confirm permanent oath");
        Host.closeScreen();
        Host.chat("/cultivation realm 10");
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ImmortalContent.ELIXIR.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        // The elixir at realm 10 reports both counters at zero: 0 of 12 demonic immortals defeated
        // and 0 of 300 seconds meditated.
        assertEquals("Immortal Body: demonic immortals defeated 0/12; meditation 0/300 seconds in the Immortal Realm.", Host.chatLines().getLast());

        Host.chat("/cultivation realm 9");
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ImmortalContent.SEAL.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Only a Martial God can cross into the Immortal Realm.", Host.chatLines().getLast());
        Host.chat("/cultivation realm 10");
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(ModDimensions.IMMORTAL_LANDS, player.level().dimension());
        // The player must arrive at y 64 or higher on a solid block.
        assertTrue(player.getY() >= 64 && player.level().getBlockState(player.blockPosition().below()).isSolid());
        assertTrue(HostAdvancements.done("eternal_cultivation:immortal/enter"));
        // The landing block is kept for arriving there again later by plain travel.
        BlockPos island = player.blockPosition();
        Host.tick(60);
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("You return from the Immortal Realm.", Host.chatLines().getLast());
        assertEquals(Level.OVERWORLD, player.level().dimension());

        // Using the seal again returns to the island; the teleport to y 10 then drops the player
        // below it.
        Host.tick(60);
        Host.useItem(InteractionHand.MAIN_HAND);
        HostMoves.teleport(player.getX(), 10, player.getZ());
        Host.tick(2);
        // Two ticks are enough for the rescue to bring the player back to the Overworld.
        assertEquals("The immortal winds carry you safely back to the Overworld.", Host.chatLines().getLast());
        assertEquals(Level.OVERWORLD, player.level().dimension());
        // The rescue cleared the return point; arriving by other means, the seal still leads home.
        HostMoves.travel(ModDimensions.IMMORTAL_LANDS, island.getX() + 0.5, island.getY(), island.getZ() + 0.5);
        Host.tick(60);
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals(Level.OVERWORLD, player.level().dimension());

        // The book is used in Creative mode, after which Survival is restored.
        player.setGameMode(GameType.CREATIVE);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CREATIVE_CULTIVATION_BOOK.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        player.setGameMode(GameType.SURVIVAL);
        // Every TechniqueDefinition value must be known afterwards.
        for (TechniqueDefinition art : TechniqueDefinition.values()) assertTrue(player.getData(ModAttachments.CULTIVATION).knowsTechnique(art), art.name());
        assertTrue(player.getData(ModAttachments.CULTIVATION).dualPathAccess());
        // Resets cultivation and the sect so later tests start unpledged at the initial realm.
        Host.chat("/cultivation reset");
        Host.chat("/cultivationsect reset Dev");
    }
}
