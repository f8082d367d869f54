// Stand-in for Minecraft's RecipeSerializer (net.minecraft.world.item.crafting): the codecs that read/write one recipe class.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = new ShapedRecipe.Serializer();
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = new ShapelessRecipe.Serializer();

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();
}
