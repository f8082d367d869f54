/*
 * Wraps a parsed shaped recipe so that it only matches when SectCraftingAccess.matchesOath accepts
 * the input for the altar's path. It also only assembles a result when SectCraftingAccess.allowed
 * approves that path. Both codecs reuse the vanilla shaped-recipe codecs and convert each decoded
 * recipe through the private constructor, which reads the path from the result item.
 */
package com.altarel.eternalcultivation.sect;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Shaped recipe for a sect altar that only matches and assembles for crafters sworn to the
 * altar's path.
 */
public final class SectAltarRecipe extends ShapedRecipe {
    /**
     * SERIALIZER resolves only after this DeferredRegister has been attached to an event bus and
     * its registration has run.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "eternal_cultivation");
    public static final Supplier<RecipeSerializer<SectAltarRecipe>> SERIALIZER =
            SERIALIZERS.register("sect_altar", Serializer::new);

    private final CultivationPath path;

    private SectAltarRecipe(ShapedRecipe base) {
        super(
                base.getGroup(),
                base.category(),
                base.pattern,
                base.getResultItem(null),
                base.showNotification());
        // The path is derived from the result item; a result that maps to UNPLEDGED is rejected
        // here, so such a recipe fails to load or decode.
        path = SectCraftingAccess.altarPath(base.getResultItem(null));
        if (path == CultivationPath.UNPLEDGED) {
            throw new IllegalArgumentException("Sect altar recipe must produce a sect altar");
        }
    }

    @Override public RecipeSerializer<?> getSerializer() { return SERIALIZER.get(); }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The oath check runs first and short-circuits, so the grid pattern is compared only when
        // the oath passes.
        return SectCraftingAccess.matchesOath(input, path) && super.matches(input, level);
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // When the path is not allowed, the result is ItemStack.EMPTY even though matches already
        // passed.
        return SectCraftingAccess.allowed(path) ? super.assemble(input, registries) : ItemStack.EMPTY;
    }

    public static final class Serializer implements RecipeSerializer<SectAltarRecipe> {
        /**
         * Decoding turns each vanilla shaped recipe into this class; encoding hands the instance
         * back unchanged as its ShapedRecipe supertype.
         */
        private static final MapCodec<SectAltarRecipe> CODEC = ShapedRecipe.Serializer.CODEC.xmap(
                SectAltarRecipe::new, recipe -> recipe);
        private static final StreamCodec<RegistryFriendlyByteBuf, SectAltarRecipe> STREAM_CODEC =
                ShapedRecipe.Serializer.STREAM_CODEC.map(SectAltarRecipe::new, recipe -> recipe);

        @Override public MapCodec<SectAltarRecipe> codec() { return CODEC; }

        @Override public StreamCodec<RegistryFriendlyByteBuf, SectAltarRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
