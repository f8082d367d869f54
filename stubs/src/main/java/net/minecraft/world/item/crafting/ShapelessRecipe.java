// Stand-in for Minecraft's ShapelessRecipe (net.minecraft.world.item.crafting): a crafting recipe whose ingredients may lie anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.category = category;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= ingredients.size();
    }

    /** Each non-empty stack of the grid is taken by a different ingredient, and every ingredient takes one. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : input.items()) if (!stack.isEmpty()) stacks.add(stack);
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> stacks, int next, boolean[] taken) {
        if (next == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (taken[i] || !ingredients.get(i).test(stacks.get(next))) continue;
            taken[i] = true;
            if (assign(stacks, next + 1, taken)) return true;
            taken[i] = false;
        }
        return false;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        public static final MapCodec<ShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(recipe -> recipe.group),
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(recipe -> recipe.category),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
                Ingredient.CODEC_NONEMPTY.listOf().flatXmap(list -> list.isEmpty() || list.size() > 9
                        ? DataResult.<NonNullList<Ingredient>>error(() -> "A shapeless recipe takes 1 to 9 ingredients")
                        : DataResult.success(NonNullList.of(Ingredient.EMPTY, list.toArray(Ingredient[]::new))),
                        DataResult::success).fieldOf("ingredients").forGetter(recipe -> recipe.ingredients)
        ).apply(instance, ShapelessRecipe::new));

        @Override
        public MapCodec<ShapelessRecipe> codec() {
            return CODEC;
        }

        /** The network form is the recipe sent through CODEC. */
        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> streamCodec() {
            // The recipe is sent as NBT produced through CODEC. Minecraft's stream codec instead
            // writes the group, category, ingredients and result one field at a time.
            return ByteBufCodecs.fromCodec(CODEC.codec()).cast();
        }
    }
}
