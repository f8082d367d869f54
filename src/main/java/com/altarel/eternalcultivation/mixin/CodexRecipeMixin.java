/*
 * Takes over recipe loading for crafting pages of the mod's codex. A recipe is first looked up by
 * its id and kept only if it is a crafting recipe. If that fails, the page's JSON can name an
 * expected output item, and a crafting recipe producing that item is chosen. Every path for a
 * handled page sets the callback's return value, so the original loader does not run for it. Other
 * books and recipe types fall through untouched.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.client.guide.CodexGuide;

import java.util.Comparator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vazkii.patchouli.client.book.BookContentsBuilder;
import vazkii.patchouli.client.book.BookEntry;
import vazkii.patchouli.client.book.BookPage;

/**
 * Loads codex crafting recipes; when the named recipe is missing, falls back to a crafting recipe
 * whose output matches the item named by the page's "eternal_output" or "eternal_output2" field.
 */
@Pseudo
@Mixin(targets = "vazkii.patchouli.client.book.page.abstr.PageDoubleRecipeRegistry", remap = false)
public abstract class CodexRecipeMixin extends BookPage {
    @Shadow @Final private RecipeType<?> recipeType;

    @Inject(method = "loadRecipe(Lnet/minecraft/world/level/Level;Lvazkii/patchouli/client/book/BookContentsBuilder;Lvazkii/patchouli/client/book/BookEntry;Lnet/minecraft/resources/ResourceLocation;Z)Lnet/minecraft/world/item/crafting/Recipe;",
            at = @At("HEAD"), cancellable = true)
    private void eternal$activeRecipe(Level level, BookContentsBuilder builder, BookEntry entry, ResourceLocation registeredId, boolean advancementEnabled, CallbackInfoReturnable<Recipe<?>> callback) {
        // A null book, another book, or a non-crafting page type leaves the original loader in
        // charge.
        if (book == null || !book.id.equals(CodexGuide.BOOK) || recipeType != RecipeType.CRAFTING) return;
        // A missing id or level yields null for this slot without trying any lookup.
        if (registeredId == null || level == null) {
            callback.setReturnValue(null);
            return;
        }

        RecipeManager manager = level.getRecipeManager();
        // A recipe registered under the id but of another type is treated as missing.
        Recipe<?> recipe = manager.byKey(registeredId).filter(holder -> holder.value().getType() == recipeType)
                .map(RecipeHolder::value).orElse(null);
        if (recipe == null && sourceObject != null) {
            // The fallback key depends on whether the requested id equals the page's recipe2
            // field. A match selects eternal_output2; anything else, including a page without
            // recipe2, selects eternal_output.
            boolean second = sourceObject.has("recipe2") && registeredId.toString().equals(sourceObject.get("recipe2").getAsString());
            String key = second ? "eternal_output2" : "eternal_output";
            // An absent key or an id that fails to parse gives null, which skips the fallback
            // search.
            ResourceLocation expectedOutput = sourceObject.has(key) ? ResourceLocation.tryParse(sourceObject.get(key).getAsString()) : null;
            if (expectedOutput != null) {
                // Among crafting recipes whose result item id equals the expected output, the one
                // with the alphabetically smallest recipe id wins. This keeps the choice stable
                // when several recipes make the same item.
                recipe = manager.getAllRecipesFor(RecipeType.CRAFTING).stream()
                        .filter(holder -> BuiltInRegistries.ITEM.getKey(holder.value().getResultItem(level.registryAccess()).getItem()).equals(expectedOutput))
                        .min(Comparator.comparing(holder -> holder.id().toString()))
                        .map(RecipeHolder::value).orElse(null);
            }
        }
        // The result stack is recorded as relevant to this entry and page only when a recipe was
        // found and the caller passed advancementEnabled.
        if (recipe != null && advancementEnabled) entry.addRelevantStack(builder, recipe.getResultItem(level.registryAccess()), pageNum);
        callback.setReturnValue(recipe);
    }
}
