/*
 * Measures max Ki before any gear, then adds a max_ki II chestplate and a Mortal Meridian Ring
 * curio. It checks each bonus on the cultivation data and the armour summary that `/cultivation
 * stats` prints.
 */
package com.altarel.eternalcultivation.effect;

import static com.altarel.eternalcultivation.technique.Arts.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.enchantment.ModEnchantments;
import com.altarel.eternalcultivation.item.CultivationCurioItem;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.technique.Arts;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostArts;

/** A chestplate enchanted with max_ki II raises max Ki by 50; an equipped curio adds its own bonus. */
class KiGearTest {
    @AfterEach
    void reset() {
        Arts.reset();
    }

    @Test
    void maxKiArmourAndCurioRaiseMaxKi() {
        // Resets here as well as after each test, so that base is read from the reset state and
        // not from gear or data left by an earlier test.
        Arts.reset();
        int base = data().maxKi();
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        chest.enchant(Host.serverPlayer().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(ModEnchantments.MAX_KI), 2);
        HostArts.wear(EquipmentSlot.CHEST, chest);
        assertEquals(base + 50, data().maxKi());
        CultivationCurioItem ring = (CultivationCurioItem) ModItems.MORTAL_MERIDIAN_RING.get();
        HostArts.equipCurio(new ItemStack(ring));
        // The armour bonus is asserted straight after wearing, but the curio bonus only after 20
        // ticks.
        Host.tick(20);
        assertEquals(base + 50 + ring.maxKiBonus(), data().maxKi());
        Host.chat("/cultivation stats");
        // The summary adds the enchantment's 50 to the ring's bonus; a ring giving 10 would print
        // "+60 Max Ki".
        assertTrue(Host.chatLines().contains("Equipped armour: +" + (50 + ring.maxKiBonus()) + " Max Ki, +"
                + ring.kiRegenerationBonus() + " Ki regeneration / sec"), Host.chatLines().toString());
    }
}
