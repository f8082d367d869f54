/*
 * Holds two Martial Master pills at Martial Warrior stage 8. A use at Worldheart level 0 is
 * refused with a chat message, and a use at level 6 but stage 8 is refused on the action bar.
 * Neither refusal takes a pill. At stage 9 with 100000 added cultivation, one pill breaks through
 * to realm index 2 and leaves one in hand.
 */
package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A minor-realm pill eaten at the realm's peak enters the next realm; without the Worldheart foundation or too early it is refused and kept. */
class BreakthroughPillTest {
    @Test
    void pillAtPeakAdvancesRealmTooEarlyRefused() {
        Host.boot();
        Host.closeScreen();
        Host.chat("/cultivation realm 1 stage 8");
        Host.chat("/worldheart set 0");
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MARTIAL_MASTER_BREAKTHROUGH_PILL.get(), 2));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Complete your Worldheart Foundation offering before using this pill. Open Cultivation > Inner World.",
                Host.chatLines().getLast());
        Host.chat("/worldheart set 6"); // the offerings themselves are tested with the Worldheart
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Reach Martial Warrior Realm — Stage 9 before consuming this pill.", Host.actionBar());
        assertEquals(2, Host.serverPlayer().getMainHandItem().getCount());

        Host.chat("/cultivation stage 9");
        // Enough cultivation is added to reach the realm's peak, so only the pill itself gates the
        // breakthrough.
        Host.chat("/cultivation add 100000");
        Host.useItem(InteractionHand.MAIN_HAND);
        assertTrue(Host.chatLines().contains("Breakthrough successful — you entered the Martial Master Realm!"));
        assertEquals(2, Host.attachment(ModAttachments.CULTIVATION.get()).realmIndex());
        assertEquals(1, Host.serverPlayer().getMainHandItem().getCount());
    }
}
