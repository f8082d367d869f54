package com.altarel.eternalcultivation.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.client.screen.GuardianRealmScreen;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.item.GuardianItems;
import com.altarel.eternalcultivation.sect.GuardianHuntService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A realm seal opens the realm chooser; a locked realm is refused, an unlocked one entered on safe ground (the seal then cools down) and left again. */
class GuardianRealmTravelTest {
    @Test
    void sealRefusesLockedRealmThenTravelsThereAndBack() {
        Host.boot();
        Host.closeScreen();
        ServerPlayer player = Host.serverPlayer();
        player.setData(ModAttachments.GUARDIAN_HUNTS, 0);
        Host.tick(60);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(GuardianItems.CINDER_HEAVEN_SEAL.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(GuardianRealmScreen.class, Host.screen());
        assertTrue(Host.screenText().contains("2. Cinder Heaven [Locked]"), Host.screenText());
        // The locked button cannot be clicked; a client sending the choice anyway gets the server's refusal.
        PacketDistributor.sendToServer(new RealmTravelPayload(GuardianKind.PHOENIX.ordinal()));
        Host.closeScreen();
        assertEquals("Accept the Cinderwing Phoenix hunt from your sect master before using this seal.", Host.actionBar());

        GuardianHuntService.setStage(player, GuardianKind.PHOENIX, 1);
        Host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(Host.screenText().contains("2. Cinder Heaven\n3. Azure Expanse [Locked]"), Host.screenText());
        Host.clickButton("2. Cinder Heaven");
        assertEquals(ModDimensions.CINDER_HEAVEN, Host.level().dimension());
        assertTrue(Host.level().getBlockState(player.blockPosition().below()).isSolid());
        Host.useItem(InteractionHand.MAIN_HAND); // the seals cool down for 3 seconds after an arrival: nothing opens
        assertNull(Host.screen());
        Host.tick(60);
        Host.useItem(InteractionHand.MAIN_HAND);
        Host.clickButton("Return to previous world");
        assertEquals(Level.OVERWORLD, Host.level().dimension());
        player.setData(ModAttachments.GUARDIAN_HUNTS, 0);
        player.getInventory().clearContent();
    }
}
