/*
 * Checks the standalone recipes. standalone() picks out the mod's standalone recipes by id. The
 * test checks that there are 32 of them, that login granted them all and that the codex shows one
 * of them. It then crafts a tier-0 vessel, the exchange, the treasury and the Four Guardians Seal
 * at a placed table, and meditates holding the vessel until it becomes a seed. Last, it loads the
 * two modpack mods, reloads recipes and expects no standalone recipe to remain, while two other
 * recipes stay.
 */
package com.altarel.eternalcultivation.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.altarel.eternalcultivation.CraftingTable;
import com.altarel.eternalcultivation.client.CultivationMenu;
import com.altarel.eternalcultivation.innerworld.InnerWorldContent;
import com.altarel.eternalcultivation.item.AlchemyIngredientDefinition;
import com.altarel.eternalcultivation.item.GuardianItems;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.source.SourceContent;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.HostMods;
import standin.HostRecipes;

/** The standalone recipes: granted at login and shown in the codex; a tier-0 vessel, the exchange, the treasury and the Four Guardians Seal crafted; none load in the modpack. */
class StandaloneRecipesTest {
    private static boolean standalone(ResourceLocation id) {
        // Counts the mod's recipes whose path is under standalone/, plus the single
        // void_steps_manual recipe.
        return id.getNamespace().equals("eternal_cultivation") && (id.getPath().startsWith("standalone/") || id.getPath().equals("void_steps_manual"));
    }

    @Test
    void loginGrantsThemVesselExchangeAndTreasuryAreCraftedAndTheModpackLoadsNone() {
        Host.boot();
        Host.closeScreen();
        ServerPlayer player = Host.serverPlayer();
        List<RecipeHolder<?>> recipes = Host.server().getRecipeManager().getRecipes().stream().filter(r -> standalone(r.id())).toList();
        // Every one of the 32 recipes must already be known to the player at login.
        assertEquals(32, recipes.size());
        assertTrue(recipes.stream().allMatch(player::hasRecipe));
        Host.hold(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CULTIVATORS_CODEX.get()));
        Host.useItem(InteractionHand.MAIN_HAND);
        // Searches the codex for the entry, opens it and its recipe view, and expects the crafting
        // table text.
        Host.type("Earthroot foundation");
        Host.clickButton("Earthroot foundation");
        Host.clickButton("Recipes");
        assertTrue(Host.screenText().contains("Crafting table"), Host.screenText());
        Host.closeScreen();
        Host.hold(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // The table stands two blocks north of the player.
        BlockPos table = player.blockPosition().north(2);
        Host.placeBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState());
        // The tier-0 vessel takes a copper ingot and a jadeleaf herb.
        assertEquals(InnerWorldContent.VESSELS.get(0).get(), CraftingTable.craft(table, Items.COPPER_INGOT,
                ModItems.ALCHEMY_INGREDIENTS.get(AlchemyIngredientDefinition.JADELEAF_HERB).get()));
        assertEquals(SourceContent.EXCHANGE_ITEM.get(), CraftingTable.craft(table, Items.CRAFTING_TABLE, Items.COPPER_INGOT));
        assertEquals(SourceContent.TREASURY_ITEM.get(), CraftingTable.craft(table, Items.CHEST, Items.COPPER_INGOT));
        // Exactly one treasury reaches the inventory from this craft.
        assertEquals(1, player.getInventory().countItem(SourceContent.TREASURY_ITEM.get()));
        assertEquals(GuardianItems.FOUR_GUARDIANS_SEAL.get(), CraftingTable.craft(table, ModItems.CELESTIAL_BEAST_IMPRINT.get(),
                GuardianItems.PHOENIX_DAO_IMPRINT.get(), GuardianItems.TIDAL_DAO_IMPRINT.get(), GuardianItems.XUANWU_DAO_IMPRINT.get()));
        // split(1) moves one vessel into the off hand and leaves the rest in the inventory.
        Host.hold(InteractionHand.OFF_HAND, player.getInventory().items.stream().filter(s -> s.is(InnerWorldContent.VESSELS.get(0).get())).findFirst().orElseThrow().split(1));
        CultivationMenu.openStatusPage();
        Host.clickButton("Meditate");
        Host.closeScreen();
        // After meditating for 620 ticks, the off-hand vessel is expected to have become the first
        // seed.
        Host.tick(620);
        assertEquals(InnerWorldContent.SEEDS.get(0).get(), player.getOffhandItem().getItem());

        HostMods.load("kubejs", "ki_cultivation_machinery");
        // Reloading with the two modpack mods loaded is expected to drop every standalone recipe,
        // while the sect altar and source stone recipes stay.
        HostRecipes.reload(Host.server());
        assertTrue(Host.server().getRecipeManager().getRecipeIds().stream().noneMatch(StandaloneRecipesTest::standalone));
        assertTrue(Host.server().getRecipeManager().byKey(ResourceLocation.parse("eternal_cultivation:sects/orthodox_sect_altar")).isPresent());
        assertTrue(Host.server().getRecipeManager().byKey(ResourceLocation.parse("eternal_cultivation:source_stone/green_to_blue")).isPresent());
    }
}
