/*
 * Boots the host once for the class, then checks that loading produced the mod instance, its
 * registered codex item and library block, one network protocol version per namespace, the
 * cultivation command root and the crafting-menu mixin.
 */
package com.altarel.eternalcultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Loader;
import standin.MixinAgent;

/** The host loads the mod as NeoForge would. */
class StartTest {
    @BeforeAll
    static void boot() {
        Host.boot();
    }

    @Test
    void bootFillsRegistriesPayloadsCommandsAndMixins() {
        assertTrue(ModList.get().isLoaded("eternal_cultivation"));
        assertTrue(Loader.MOD_INSTANCES.get("eternal_cultivation") instanceof EternalCultivation);
        assertEquals(ModItems.CULTIVATORS_CODEX.get(),
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "cultivators_codex")));
        // The library block lives in its own cultivation_library namespace, so this also checks
        // that the second namespace was loaded.
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("cultivation_library", "cultivation_library")));
        Map<String, String> versions = new TreeMap<>();
        // Keyed by namespace, so a later payload overwrites an earlier one's version. The equality
        // check therefore expects every payload in a namespace to share one version. The TreeMap
        // keeps any failure message in sorted order.
        for (PayloadRegistration<?> p : NetworkRegistry.all()) versions.put(p.type().id().getNamespace(), p.version());
        assertEquals(Map.of("cultivation_library", "1", "eternal_cultivation", "30"), versions);
        assertNotNull(Host.server().getCommands().getDispatcher().getRoot().getChild("cultivation"));
        // The applied list is the failure message, so a failure shows which classes were mixed
        // into.
        assertTrue(MixinAgent.APPLIED.contains("net.minecraft.world.inventory.CraftingMenu"), MixinAgent.APPLIED.toString());
    }
}
