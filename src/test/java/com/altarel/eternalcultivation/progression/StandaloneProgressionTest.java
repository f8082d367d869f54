/*
 * Checks the standalone progression config. A datapack recipe gated on the standalone condition is
 * loaded, and its presence in the recipe manager shows whether the condition passed. With AUTO the
 * recipe loads, a relog grants it and the placed exchange opens its screen. After editing the
 * config to DISABLED the screen closes, a new gated recipe is rejected and the exchange refuses to
 * open. A finally block writes AUTO back.
 */
package com.altarel.eternalcultivation.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Optional;

import com.altarel.eternalcultivation.client.SourceExchangeScreen;
import com.altarel.eternalcultivation.source.SourceContent;

import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

import standin.DataPack;
import standin.Host;
import standin.HostConfig;
import standin.HostMoves;
import standin.HostRecipes;

/** With AUTO and no modpack mods the exchange is open and login grants standalone recipes; DISABLED closes the exchange. */
class StandaloneProgressionTest {
    private static final String FILE = "eternal_cultivation-progression.toml";
    /**
     * A one-book shaped recipe for the cultivation cushion, kept only when the standalone
     * progression condition passes.
     */
    private static final String RECIPE = "{\"neoforge:conditions\": [{\"type\": \"eternal_cultivation:standalone_progression\"}], "
            + "\"type\": \"minecraft:crafting_shaped\", \"pattern\": [\"#\"], \"key\": {\"#\": {\"item\": \"minecraft:book\"}}, "
            + "\"result\": {\"id\": \"eternal_cultivation:cultivation_cushion\", \"count\": 1}}";

    /** A datapack holding one conditioned recipe at eternal_cultivation:standalone/<name>, loaded as the server loads data. */
    private static Optional<RecipeHolder<?>> loadPackRecipe(String name) {
        // The recipe id follows from the file path, so each name gives its own recipe id; an empty
        // Optional means the condition rejected it.
        DataPack pack = new DataPack();
        pack.files.put("eternal_cultivation/recipe/standalone/" + name + ".json", JsonParser.parseString(RECIPE));
        HostRecipes.load(pack, Host.server(), new HashMap<>());
        return Host.server().getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "standalone/" + name));
    }

    @Test
    void autoOpensTheExchangeAndDisabledClosesIt() {
        Host.boot();
        Host.closeScreen();
        HostMoves.travel(Level.OVERWORLD, 0.5, 65, 0.5);
        // With AUTO the condition passes, so the recipe must be present.
        RecipeHolder<?> recipe = loadPackRecipe("pack_cushion").orElseThrow();
        // Relogging is what grants the recipe, as the assertion right after checks.
        Host.logout();
        Host.login();
        assertTrue(Host.serverPlayer().hasRecipe(recipe));
        BlockPos pos = new BlockPos(-3, 65, -3);
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(SourceContent.EXCHANGE_ITEM.get()));
        // Uses the exchange item on the block below pos, so the exchange ends up at pos for the
        // use that follows.
        Host.useItemOn(pos.below());
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Host.useBlock(pos);
        assertInstanceOf(SourceExchangeScreen.class, Host.screen());
        try {
            // The finally block restores AUTO even when an assertion fails.
            HostConfig.edit(FILE, "standaloneProgression", "\"DISABLED\"");
            // Two ticks are enough for the open exchange screen to close after the change.
            Host.tick(2);
            assertNull(Host.screen());
            // A new name forces a fresh load, which the condition now rejects.
            assertTrue(loadPackRecipe("pack_disabled").isEmpty());
            Host.useBlock(pos);
            assertNull(Host.screen());
            assertEquals("Use your modpack's Source Exchange shop.", Host.actionBar());
        } finally {
            HostConfig.edit(FILE, "standaloneProgression", "\"AUTO\"");
        }
    }
}
