/*
 * Loads JEI and checks the plugin's registrations. Each category title is mapped to its recipe
 * count and compared with the expected counts, then the catalyst and the Immortal Ascension Seal
 * info page are checked. Clicking the Earthroot Attuned Worldseed row on the Inner World panel
 * opens JEI's recipe view focused on that output. After all tests JEI is unloaded, and F8 is left
 * opening the status page.
 */
package com.altarel.eternalcultivation.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import com.altarel.eternalcultivation.client.jei.GuardianHuntJeiRecipe;
import com.altarel.eternalcultivation.client.jei.SourceExchangeJeiCategory;
import com.altarel.eternalcultivation.immortal.ImmortalContent;
import com.altarel.eternalcultivation.source.SourceContent;
import com.altarel.eternalcultivation.source.SourceExchange;

import mezz.jei.api.recipe.RecipeIngredientRole;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostJei;
import standin.HostMods;

/** JEI runs the plugin (categories, recipes, catalyst, info pages); an inner world offering row opens JEI's recipe view. */
class JeiPluginTest {
    @AfterAll
    static void unload() {
        HostMods.unload("jei");
        Host.closeScreen();
        Host.pressKey("F8");
        // F8 reopens the Inner World page left open by the test, so this goes back to the status
        // page for the next class.
        Host.clickButton("Cultivation");
        Host.closeScreen();
    }

    @Test
    void jeiListsThePluginAndOfferingRowOpensRecipes() {
        Host.login();
        HostMods.load("jei");
        Map<String, Integer> recipes = new TreeMap<>();
        // Keys the counts by title in a sorted map, so a failure prints the categories in a stable
        // order.
        HostJei.CATEGORIES.forEach((type, category) -> recipes.put(category.getTitle().getString(), HostJei.RECIPES.get(type).size()));
        int hunts = GuardianHuntJeiRecipe.all().size();
        // Both guardian categories are built from the same hunt list, so both must hold one recipe
        // per hunt.
        assertEquals(Map.of("Source Exchange", SourceExchange.OFFERS.size(), "Worldseed Attunement", 11,
                "Guardian Boss Drops", hunts, "Guardian Hunt Rewards", hunts), recipes);
        assertEquals(SourceContent.EXCHANGE_ITEM.get(), HostJei.CATALYSTS.get(SourceExchangeJeiCategory.TYPE).getFirst().getItem());
        assertTrue(HostJei.INFO.stream().anyMatch(page -> page.item() == ImmortalContent.SEAL.get()
                && page.lines().getFirst().getString().startsWith("Craft an Immortal Ascension Seal")));

        Host.closeScreen();
        Host.pressKey("F8");
        Host.clickButton("Inner World");
        // 25 ticks gives the Inner World panel time to receive its data before a row is clicked.
        Host.tick(25);
        Host.clickButton("Earthroot Attuned Worldseed");
        HostJei.RecipesScreen view = assertInstanceOf(HostJei.RecipesScreen.class, Host.screen());
        assertEquals(RecipeIngredientRole.OUTPUT, view.focus.getRole());
        assertTrue(Host.screenText().contains("Worldseed Attunement"), Host.screenText());
    }
}
