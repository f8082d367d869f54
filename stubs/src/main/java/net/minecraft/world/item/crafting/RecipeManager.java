// Stand-in for Minecraft's RecipeManager (net.minecraft.world.item.crafting): the loaded recipes by id, searchable by type and input.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    /** Replaces all recipes. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        // A repeated id replaces the earlier recipe and keeps that recipe's first place in the
        // order. Minecraft's version builds immutable maps, and their builder throws on a repeated
        // id.
        for (RecipeHolder<?> recipe : recipes) addRecipe(recipe);
    }

    public void addRecipe(RecipeHolder<?> recipe) {
        byName.put(recipe.id(), recipe);
    }

    /** Decodes a recipe JSON object with the given serializer (the caller resolves its "type") and adds it. */
    public <T extends Recipe<?>> RecipeHolder<T> addRecipe(ResourceLocation id, RecipeSerializer<T> serializer, JsonObject json) {
        MapCodec<T> codec = serializer.codec();
        T recipe = codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow(message -> new IllegalArgumentException(
                "Bad recipe " + id + ": " + message));
        RecipeHolder<T> holder = new RecipeHolder<>(id, recipe);
        addRecipe(holder);
        return holder;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byName.values());
    }

    public Collection<ResourceLocation> getRecipeIds() {
        return Collections.unmodifiableCollection(byName.keySet());
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type) found.add((RecipeHolder<T>) holder);
        }
        return found;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, (RecipeHolder<T>) null);
    }

    /** The first recipe of the type matching input, trying the last used recipe first. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
            Level level, RecipeHolder<T> lastRecipe) {
        if (input.isEmpty()) return Optional.empty();
        if (lastRecipe != null && lastRecipe.value().getType() == type && lastRecipe.value().matches(input, level)) {
            return Optional.of(lastRecipe);
        }
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) return Optional.of(holder);
        }
        return Optional.empty();
    }

    public <I extends RecipeInput, T extends Recipe<I>> NonNullList<ItemStack> getRemainingItemsFor(RecipeType<T> type, I input, Level level) {
        Optional<RecipeHolder<T>> found = getRecipeFor(type, input, level);
        if (found.isPresent()) return found.get().value().getRemainingItems(input);
        NonNullList<ItemStack> same = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < same.size(); i++) same.set(i, input.getItem(i));
        return same;
    }
}
