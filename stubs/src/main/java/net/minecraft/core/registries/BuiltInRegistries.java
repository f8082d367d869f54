// Stand-in for Minecraft's BuiltInRegistries (net.minecraft.core.registries): the static registries as plain maps, filled by registration.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final ResourceKey<Registry<Registry<?>>> ROOT_REGISTRY_KEY = ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME);
    private static final WritableRegistry<Registry<?>> WRITABLE_REGISTRY = new MappedRegistry<>(ROOT_REGISTRY_KEY);
    public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;

    /**
     * Each registry starts empty and fills only as constant holder classes load and register into
     * it, whereas Minecraft's registries are created with a bootstrap that loads their contents.
     */
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("minecraft:air", Registries.ITEM));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("minecraft:air", Registries.BLOCK));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = add(new DefaultedMappedRegistry<>("minecraft:pig", Registries.ENTITY_TYPE));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(new MappedRegistry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(new MappedRegistry<>(Registries.RECIPE_TYPE));
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = add(new MappedRegistry<>(Registries.STRUCTURE_TYPE));
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = add(new MappedRegistry<>(Registries.STRUCTURE_PIECE));
    public static final Registry<StructurePlacementType<?>> STRUCTURE_PLACEMENT = add(new MappedRegistry<>(Registries.STRUCTURE_PLACEMENT));
    public static final Registry<Feature<?>> FEATURE = add(new MappedRegistry<>(Registries.FEATURE));
    public static final Registry<MapCodec<? extends DensityFunction>> DENSITY_FUNCTION_TYPE = add(new MappedRegistry<>(Registries.DENSITY_FUNCTION_TYPE));
    public static final DefaultedRegistry<Fluid> FLUID = add(new DefaultedMappedRegistry<>("minecraft:empty", Registries.FLUID));
    public static final Registry<MobEffect> MOB_EFFECT = add(new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final Registry<Attribute> ATTRIBUTE = add(new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));

    private BuiltInRegistries() {
    }

    private static <T, R extends Registry<T>> R add(R registry) {
        WRITABLE_REGISTRY.register(ResourceKey.create(ROOT_REGISTRY_KEY, registry.key().location()), registry);
        return registry;
    }

    /** Loads the vanilla constant holders so their entries are registered. */
    public static void bootStrap() {
        // Only forces the sound event and particle type holders to load; Minecraft's bootStrap
        // also freezes every registry and validates them, so here registration stays open
        // afterwards and nothing is checked.
        java.util.Objects.requireNonNull(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE);
        java.util.Objects.requireNonNull(net.minecraft.core.particles.ParticleTypes.DUST);
    }
}
