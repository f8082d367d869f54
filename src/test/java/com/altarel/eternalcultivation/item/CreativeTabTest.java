/*
 * Reads the mod's creative tab through HostScreens and checks its order and contents: the codex
 * first, every breakthrough pill and alchemy ingredient, and a technique manual. Also checks that
 * language files give the tab, the codex and a keyed action-bar message their text.
 */
package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostScreens;

/** The mod's creative tab lists its items: codex first, pills, ingredients and manuals among them. */
class CreativeTabTest {
    /**
     * The tab's registry id, used both to list its items and to look it up in the creative tab
     * registry.
     */
    private static final ResourceLocation TAB = ResourceLocation.parse("eternal_cultivation:eternal_cultivation");

    @Test
    void tabListsTheModsItems() {
        List<Item> items = HostScreens.creativeTab(TAB).stream().map(ItemStack::getItem).toList();
        assertEquals(ModItems.CULTIVATORS_CODEX.get(), items.getFirst());
        ModItems.BREAKTHROUGH_PILLS.forEach(pill -> assertTrue(items.contains(pill.get())));
        ModItems.ALCHEMY_INGREDIENTS.values().forEach(herb -> assertTrue(items.contains(herb.get())));
        assertTrue(items.contains(ModItems.TECHNIQUE_MANUALS.get(TechniqueDefinition.VOID_STEPS).get()));
    }

    /** The mod's language files give the tab, its items and keyed messages their text. */
    @Test
    void tabItemsAndMessagesShowText() {
        // The hover name of the tab's first stack is the codex's translated name.
        assertEquals("Cultivator's Codex", HostScreens.creativeTab(TAB).getFirst().getHoverName().getString());
        assertEquals("Eternal Cultivation", BuiltInRegistries.CREATIVE_MODE_TAB.get(TAB).getDisplayName().getString());
        // Using the dragon capture vessel without a target gives the capture hint on the action
        // bar.
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.DRAGON_CAPTURE_VESSEL.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Right-click an Ender Dragon to capture it.", Host.actionBar());
    }
}
