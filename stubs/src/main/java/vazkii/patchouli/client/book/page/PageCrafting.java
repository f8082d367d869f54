// Stand-in for Patchouli's PageCrafting (vazkii.patchouli.client.book.page): a double recipe page of crafting recipes.
package vazkii.patchouli.client.book.page;

import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import vazkii.patchouli.client.book.page.abstr.PageDoubleRecipeRegistry;

public class PageCrafting extends PageDoubleRecipeRegistry<CraftingRecipe> {
    public PageCrafting() {
        super(RecipeType.CRAFTING);
    }
}
