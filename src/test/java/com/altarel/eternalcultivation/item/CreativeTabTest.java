package com.altarel.eternalcultivation.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.HostScreens;

/** J11: the mod's creative tab lists its items: codex first, pills, ingredients and manuals among them. */
class CreativeTabTest {
    @Test
    void tabListsTheModsItems() {
        List<Item> items = HostScreens.creativeTab(ResourceLocation.parse("eternal_cultivation:eternal_cultivation"))
                .stream().map(ItemStack::getItem).toList();
        assertEquals(ModItems.CULTIVATORS_CODEX.get(), items.getFirst());
        ModItems.BREAKTHROUGH_PILLS.forEach(pill -> assertTrue(items.contains(pill.get())));
        ModItems.ALCHEMY_INGREDIENTS.values().forEach(herb -> assertTrue(items.contains(herb.get())));
        assertTrue(items.contains(ModItems.TECHNIQUE_MANUALS.get(TechniqueDefinition.VOID_STEPS).get()));
    }
}
