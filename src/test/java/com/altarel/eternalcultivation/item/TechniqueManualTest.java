/*
 * Checks that a technique manual refuses a player with no pledged path, then teaches its art once.
 * After resetting cultivation, the test uses an Orthodox manual and a Demonic manual and expects
 * each to name its own path in the refusal. It then sets the Orthodox path directly on the
 * attachment and uses the manual twice, expecting one success, one "already learned" message and
 * one copy consumed in total.
 */
package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A manual needs a pledged path; then it teaches its art once and says so when used again. */
class TechniqueManualTest {
    @Test
    void manualTeachesOnceAfterPledge() {
        Host.boot();
        Host.closeScreen();
        // Resetting first makes sure no path is pledged yet, so the refusal messages below are
        // reached.
        Host.chat("/cultivation reset");
        TechniqueDefinition art = TechniqueDefinition.BASIC_QI_CIRCULATION;
        // A stack of two lets the final count show how many copies the three uses consumed.
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TECHNIQUE_MANUALS.get(art).get(), 2));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("This is an Orthodox manual. Pledge that path at a sect altar before learning it.", Host.chatLines().getLast());
        // The Shadow Steps manual in the off hand is expected to give the Demonic wording of the
        // same refusal.
        Host.hold(InteractionHand.OFF_HAND, new ItemStack(ModItems.TECHNIQUE_MANUALS.get(TechniqueDefinition.SHADOW_STEPS).get()));
        Host.useItem(InteractionHand.OFF_HAND);
        assertEquals("This is a Demonic manual. Pledge that path at a sect altar before learning it.", Host.chatLines().getLast());
        // Empties the off hand so it holds nothing during the uses that follow.
        Host.hold(InteractionHand.OFF_HAND, ItemStack.EMPTY);

        ServerPlayer player = Host.serverPlayer(); // the oath itself is tested at the sect altar
        player.setData(ModAttachments.CULTIVATION.get(), player.getData(ModAttachments.CULTIVATION.get()).withPath(CultivationPath.ORTHODOX));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("You comprehended Basic Qi Circulation.", Host.chatLines().getLast());
        assertTrue(Host.attachment(ModAttachments.CULTIVATION.get()).knowsTechnique(art));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("You have already learned Basic Qi Circulation.", Host.actionBar());
        // One copy is left from two, so across the refused use, the successful use and the repeat
        // use exactly one manual was consumed.
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
