/*
 * Eats two Thunderheart Ginseng at realm 3 with Ki at 0. Each bite gives +100 Ki and +140
 * cultivation, but the +30 max-Ki bonus comes only from the first.
 */
package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Eating an ingredient adds Ki and cultivation; its permanent bonus comes only the first time. */
class AlchemyIngredientTest {
    @Test
    void ingredientGivesKiCultivationAndBonusOnce() {
        Host.boot();
        Host.closeScreen();
        Host.chat("/cultivation realm 3");
        Host.chat("/cultivation ki 0");
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ALCHEMY_INGREDIENTS.get(AlchemyIngredientDefinition.THUNDERHEART_GINSENG).get(), 2));
        // The bonus before eating, so the check works whatever the realm command leaves.
        int bonus = Host.attachment(ModAttachments.CULTIVATION.get()).bonusMaxKi();
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Ki +100  |  Cultivation +140  |  Max Ki +30", Host.actionBar());
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Ki +100  |  Cultivation +140", Host.actionBar());
        CultivationData data = Host.attachment(ModAttachments.CULTIVATION.get());
        assertEquals(bonus + 30, data.bonusMaxKi());
        // Two bites of 140 give 280, so the test expects cultivation to start at zero here.
        assertEquals(280, data.cultivation());
        // A stack of two is used up by the two bites.
        assertEquals(0, Host.serverPlayer().getMainHandItem().getCount());
    }
}
