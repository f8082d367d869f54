// Stand-in for Patchouli's PageDoubleRecipeRegistry (vazkii.patchouli.client.book.page.abstr): a double recipe page loading its "recipe" and "recipe2" by id.
package vazkii.patchouli.client.book.page.abstr;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import vazkii.patchouli.client.book.BookContentsBuilder;
import vazkii.patchouli.client.book.BookEntry;

public abstract class PageDoubleRecipeRegistry<T extends Recipe<?>> extends PageDoubleRecipe<T> {
    private final RecipeType<?> recipeType;

    protected PageDoubleRecipeRegistry(RecipeType<?> recipeType) {
        this.recipeType = recipeType;
    }

    @Override
    public void build(Level level, BookEntry entry, BookContentsBuilder builder, int pageNum) {
        super.build(level, entry, builder, pageNum);
        recipe1 = loadRecipe(level, builder, entry, id("recipe"), true);
        recipe2 = loadRecipe(level, builder, entry, id("recipe2"), true);
    }

    private ResourceLocation id(String key) {
        return sourceObject.has(key) ? ResourceLocation.tryParse(sourceObject.get(key).getAsString()) : null;
    }

    /** The recipe of that id and this page's type, or null; a found recipe's result is marked as explained by this page. */
    protected Recipe<?> loadRecipe(Level level, BookContentsBuilder builder, BookEntry entry, ResourceLocation id, boolean advancementEnabled) {
        if (level == null || id == null) return null;
        Recipe<?> recipe = level.getRecipeManager().byKey(id).filter(holder -> holder.value().getType() == recipeType)
                .map(RecipeHolder::value).orElse(null);
        if (recipe != null && advancementEnabled) entry.addRelevantStack(builder, recipe.getResultItem(level.registryAccess()), pageNum);
        return recipe;
    }

    @Override
    protected ItemStack getRecipeOutput(Level level, T recipe) {
        return recipe.getResultItem(level.registryAccess());
    }
}
