/*
 * Registers four fluids: living blood, dragon vein essence, ancestral dragon blood and primordial
 * jade essence. Each one has a FluidType, a source fluid and a flowing fluid, held in the two
 * deferred registers under the mod namespace. The entries only exist once both registers are
 * attached to the mod event bus. Each fluid's Properties factory links its type, source and
 * flowing holders to a block and a bucket from the other registries. The factories run inside the
 * registration suppliers, so the holders they reference can be handed over before they are bound.
 * The source and flowing suppliers each call the factory separately, which gives each its own
 * Properties built from the same holders.
 */
package com.altarel.eternalcultivation.fluid;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.item.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModFluids {
	/**
	 * Holds the source and flowing fluids; the fluid types go in FLUID_TYPES below.
	 */
	public static final DeferredRegister<Fluid> FLUIDS =
		DeferredRegister.create(BuiltInRegistries.FLUID, "eternal_cultivation");
	public static final DeferredRegister<FluidType> FLUID_TYPES =
		DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, "eternal_cultivation");

	/**
	 * Both blood fluids are built through bloodType and differ only in tint, density and
	 * viscosity.
	 */
	public static final DeferredHolder<FluidType, FluidType> LIVING_BLOOD_TYPE = FLUID_TYPES.register(
		"living_blood", () -> bloodType(0xFF8F1731, 1_200, 1_800));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> LIVING_BLOOD = FLUIDS.register(
		"living_blood", () -> new BaseFlowingFluid.Source(livingBloodProperties()));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_LIVING_BLOOD = FLUIDS.register(
		"flowing_living_blood", () -> new BaseFlowingFluid.Flowing(livingBloodProperties()));

	/**
	 * This type is the only one given lava textures, lava bucket sounds and the highest
	 * temperature in the file.
	 */
	public static final DeferredHolder<FluidType, FluidType> DRAGON_VEIN_ESSENCE_TYPE = FLUID_TYPES.register(
		"dragon_vein_essence", () -> new TintedFluidType(FluidType.Properties.create()
			.density(1_600).viscosity(3_500).temperature(520)
			.sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL_LAVA)
			.sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY_LAVA),
			0xFFC88431, true));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> DRAGON_VEIN_ESSENCE = FLUIDS.register(
		"dragon_vein_essence", () -> new BaseFlowingFluid.Source(dragonVeinProperties()));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_DRAGON_VEIN_ESSENCE = FLUIDS.register(
		"flowing_dragon_vein_essence", () -> new BaseFlowingFluid.Flowing(dragonVeinProperties()));

	public static final DeferredHolder<FluidType, FluidType> ANCESTRAL_DRAGON_BLOOD_TYPE = FLUID_TYPES.register(
		"ancestral_dragon_blood", () -> bloodType(0xFFA52C72, 1_450, 2_600));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> ANCESTRAL_DRAGON_BLOOD = FLUIDS.register(
		"ancestral_dragon_blood", () -> new BaseFlowingFluid.Source(ancestralDragonBloodProperties()));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_ANCESTRAL_DRAGON_BLOOD = FLUIDS.register(
		"flowing_ancestral_dragon_blood", () -> new BaseFlowingFluid.Flowing(ancestralDragonBloodProperties()));

	/**
	 * This type alone emits light, and turning off canConvertToSource stops adjacent sources from
	 * creating new source blocks.
	 */
	public static final DeferredHolder<FluidType, FluidType> PRIMORDIAL_JADE_ESSENCE_TYPE = FLUID_TYPES.register(
		"primordial_jade_essence", () -> new TintedFluidType(FluidType.Properties.create()
			.density(1_350).viscosity(2_200).temperature(305).lightLevel(10).canConvertToSource(false)
			.sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
			.sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY),
			0xFF37DAB7, false));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> PRIMORDIAL_JADE_ESSENCE = FLUIDS.register(
		"primordial_jade_essence", () -> new BaseFlowingFluid.Source(jadeProperties()));
	public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_PRIMORDIAL_JADE_ESSENCE = FLUIDS.register(
		"flowing_primordial_jade_essence", () -> new BaseFlowingFluid.Flowing(jadeProperties()));

	/**
	 * Shared builder for the blood types: a fixed temperature of 315, plain bucket sounds and
	 * water textures.
	 */
	private static FluidType bloodType(int tint, int density, int viscosity) {
		return new TintedFluidType(FluidType.Properties.create()
			.density(density).viscosity(viscosity).temperature(315)
			.sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
			.sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY), tint, false);
	}

	/**
	 * Level decrease 2 makes this fluid lose two levels per block instead of one, so it spreads
	 * about half as far as the blood fluids. Its tick rate of 10 also updates flow more slowly
	 * than their 8.
	 */
	private static BaseFlowingFluid.Properties jadeProperties() {
		return new BaseFlowingFluid.Properties(PRIMORDIAL_JADE_ESSENCE_TYPE, PRIMORDIAL_JADE_ESSENCE, FLOWING_PRIMORDIAL_JADE_ESSENCE)
			.block(ModBlocks.PRIMORDIAL_JADE_ESSENCE)
			.bucket(ModItems.PRIMORDIAL_JADE_ESSENCE_BUCKET)
			.tickRate(10).slopeFindDistance(2).levelDecreasePerBlock(2);
	}

	/**
	 * It has the widest slope search of the four fluids, 3 blocks, so it finds downhill paths
	 * farther away.
	 */
	private static BaseFlowingFluid.Properties livingBloodProperties() {
		return new BaseFlowingFluid.Properties(LIVING_BLOOD_TYPE, LIVING_BLOOD, FLOWING_LIVING_BLOOD)
			.block(ModBlocks.LIVING_BLOOD)
			.bucket(ModItems.LIVING_BLOOD_BUCKET)
			.tickRate(8).slopeFindDistance(3).levelDecreasePerBlock(1);
	}

	private static BaseFlowingFluid.Properties dragonVeinProperties() {
		return new BaseFlowingFluid.Properties(DRAGON_VEIN_ESSENCE_TYPE, DRAGON_VEIN_ESSENCE, FLOWING_DRAGON_VEIN_ESSENCE)
			.block(ModBlocks.DRAGON_VEIN_ESSENCE)
			.bucket(ModItems.DRAGON_VEIN_ESSENCE_BUCKET)
			.tickRate(10).slopeFindDistance(2).levelDecreasePerBlock(2);
	}

	/**
	 * It flows like living blood but searches slopes over only 2 blocks.
	 */
	private static BaseFlowingFluid.Properties ancestralDragonBloodProperties() {
		return new BaseFlowingFluid.Properties(ANCESTRAL_DRAGON_BLOOD_TYPE, ANCESTRAL_DRAGON_BLOOD, FLOWING_ANCESTRAL_DRAGON_BLOOD)
			.block(ModBlocks.ANCESTRAL_DRAGON_BLOOD)
			.bucket(ModItems.ANCESTRAL_DRAGON_BLOOD_BUCKET)
			.tickRate(8).slopeFindDistance(2).levelDecreasePerBlock(1);
	}

	/**
	 * Holds only static registrations, so no instances are ever created.
	 */
	private ModFluids() {
	}
}
