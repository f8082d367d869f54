/*
 * Declares the mod's blocks as lazy DeferredBlock entries in one register. Most are paired with a
 * same-named BlockItem through the register helper, while the four fluid blocks go straight to
 * BLOCKS and get no item. The suppliers only run when the register fires, so the fluid and block
 * lookups inside them resolve then, not at class load. Static fields initialise top to bottom, so
 * BLOCKS must stay above every entry that uses it.
 */
package com.altarel.eternalcultivation.block;

import com.altarel.eternalcultivation.fluid.ModFluids;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.sect.GuardianSanctumBlock;
import com.altarel.eternalcultivation.sect.JadeSpringBlock;
import com.altarel.eternalcultivation.sect.SectAltarBlock;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * All entries below are queued here under the eternal_cultivation namespace, and a
     * DeferredBlock handle is not usable through get() until block registration has run.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("eternal_cultivation");

    /**
     * The three sanctums share one set of properties and differ only in the kind value handed to
     * GuardianSanctumBlock: 0, 1 and 2.
     */
    public static final DeferredBlock<GuardianSanctumBlock> PHOENIX_SANCTUM = sanctum("phoenix_sanctum", 0);
    public static final DeferredBlock<GuardianSanctumBlock> DRAGON_SANCTUM = sanctum("dragon_sanctum", 1);
    public static final DeferredBlock<GuardianSanctumBlock> XUANWU_SANCTUM = sanctum("xuanwu_sanctum", 2);

    /**
     * Destroy time -1 makes the block unbreakable by mining, and the 3,600,000 resistance keeps
     * explosions from removing it. PushReaction.BLOCK stops pistons moving it and noLootTable
     * means it drops nothing; SEALED_JADE_ESSENCE and JADE_SPRING_SEAL repeat the same four
     * settings.
     */
    private static DeferredBlock<GuardianSanctumBlock> sanctum(String id, int kind) {
        return register(id, () -> new GuardianSanctumBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BEDROCK)
                .strength(-1.0F, 3_600_000.0F).lightLevel(state -> 10).pushReaction(PushReaction.BLOCK).noLootTable(), kind));
    }
    /**
     * Both altars are typed as plain Block handles, so callers needing SectAltarBlock methods must
     * cast; each one binds its CultivationPath at construction.
     */
    public static final DeferredBlock<Block> ORTHODOX_SECT_ALTAR = register("orthodox_sect_altar",
            () -> new SectAltarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_QUARTZ_BLOCK).strength(3.0F),
                    CultivationPath.ORTHODOX));
    public static final DeferredBlock<Block> DEMONIC_SECT_ALTAR = register("demonic_sect_altar",
            () -> new SectAltarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_POLISHED_BLACKSTONE).strength(3.0F),
                    CultivationPath.DEMONIC));
    /**
     * noOcclusion stops the cushion from hiding neighbouring faces or blocking light as a full
     * opaque cube would.
     */
    public static final DeferredBlock<Block> CULTIVATION_CUSHION = register("cultivation_cushion",
            () -> new CultivationCushionBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.PURPLE_WOOL).strength(0.8F).noOcclusion()));
    public static final DeferredBlock<Block> SEALED_JADE_ESSENCE = register("sealed_jade_essence",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.BEDROCK).strength(-1.0F, 3_600_000.0F)
                    .lightLevel(state -> 9).pushReaction(PushReaction.BLOCK).noLootTable()));
    /**
     * Typed as JadeSpringBlock, unlike the other sealed blocks, so callers get the subclass from
     * get() without a cast; its light level of 12 is the highest set in this class.
     */
    public static final DeferredBlock<JadeSpringBlock> JADE_SPRING_SEAL = register("jade_spring_seal",
            () -> new JadeSpringBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.BEDROCK).strength(-1.0F, 3_600_000.0F)
                    .lightLevel(state -> 12).pushReaction(PushReaction.BLOCK).noLootTable()));

    /**
     * Registered on BLOCKS directly rather than through register, so no BlockItem exists for it.
     * The fluid is read inside the supplier, so it is only looked up when the block is built.
     * Unlike the liquidBlock fluids it is cyan and emits light 10.
     */
    public static final DeferredBlock<LiquidBlock> PRIMORDIAL_JADE_ESSENCE = BLOCKS.register("primordial_jade_essence",
            () -> new LiquidBlock(ModFluids.PRIMORDIAL_JADE_ESSENCE.get(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN).replaceable().noCollission().strength(100.0F)
                    .lightLevel(state -> 10).pushReaction(PushReaction.DESTROY).sound(SoundType.EMPTY).noLootTable()));

    /**
     * Each terrain block copies every property of a vanilla block and changes only the map colour,
     * or the hardness and blast resistance pair.
     */
    public static final DeferredBlock<Block> SHATTERED_MERIDIAN_GRASS = register("shattered_meridian_grass",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.GRASS_BLOCK).mapColor(MapColor.COLOR_RED)));
    public static final DeferredBlock<Block> SHATTERED_MERIDIAN_DIRT = register("shattered_meridian_dirt",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DIRT).mapColor(MapColor.TERRACOTTA_BROWN)));
    public static final DeferredBlock<Block> BLOOD_SCARRED_SOIL = register("blood_scarred_soil",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.COARSE_DIRT).mapColor(MapColor.TERRACOTTA_RED)));
    public static final DeferredBlock<Block> ASH_CHOKED_EARTH = register("ash_choked_earth",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.SOUL_SOIL).mapColor(MapColor.COLOR_GRAY)));
    /**
     * strength(hardness, resistance): the stones climb from 4.0/9.0 for the cobbled form up to
     * 12.0/30.0 for DRAGON_VEIN_STONE.
     */
    public static final DeferredBlock<Block> CHARRED_MERIDIAN_STONE = register("charred_meridian_stone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE).strength(4.5F, 10.0F)));
    public static final DeferredBlock<Block> COBBLED_MERIDIAN_STONE = register("cobbled_meridian_stone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLED_DEEPSLATE).strength(4.0F, 9.0F)));
    public static final DeferredBlock<Block> ANCESTRAL_REMAINS_ORE = register("ancestral_remains_ore",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE).strength(7.0F, 16.0F)));
    public static final DeferredBlock<Block> PETRIFIED_LIVING_BLOOD = register("petrified_living_blood",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE).strength(8.0F, 20.0F)));
    public static final DeferredBlock<Block> DRAGON_VEIN_STONE = register("dragon_vein_stone",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.REINFORCED_DEEPSLATE).strength(12.0F, 30.0F)));

    /**
     * Each lambda calls casing anew, so every casing gets its own Block and Properties instance;
     * only the map colour differs between them.
     */
    public static final DeferredBlock<Block> RECONSTRUCTION_CASING = register("reconstruction_casing", () -> casing(MapColor.TERRACOTTA_PURPLE));
    public static final DeferredBlock<Block> DRAGON_VEIN_CASING = register("dragon_vein_casing", () -> casing(MapColor.GOLD));
    public static final DeferredBlock<Block> PRIMORDIAL_REGENERATOR_CASING = register("primordial_regenerator_casing", () -> casing(MapColor.TERRACOTTA_MAGENTA));
    public static final DeferredBlock<Block> PRIMORDIAL_BLOOD_REFINERY_CASING = register("primordial_blood_refinery_casing", () -> casing(MapColor.TERRACOTTA_RED));

    /**
     * Like PRIMORDIAL_JADE_ESSENCE, these skip register and so get no item; the ModFluids
     * suppliers are passed in unresolved and read inside liquidBlock.
     */
    public static final DeferredBlock<LiquidBlock> LIVING_BLOOD = BLOCKS.register("living_blood",
            () -> liquidBlock(ModFluids.LIVING_BLOOD));
    public static final DeferredBlock<LiquidBlock> DRAGON_VEIN_ESSENCE = BLOCKS.register("dragon_vein_essence",
            () -> liquidBlock(ModFluids.DRAGON_VEIN_ESSENCE));
    public static final DeferredBlock<LiquidBlock> ANCESTRAL_DRAGON_BLOOD = BLOCKS.register("ancestral_dragon_blood",
            () -> liquidBlock(ModFluids.ANCESTRAL_DRAGON_BLOOD));

    /**
     * Holds 16 of the item-bearing blocks. The three sanctums, SEALED_JADE_ESSENCE and
     * JADE_SPRING_SEAL also receive BlockItems from register but are left out, and the fluid
     * blocks have no items to list. List.of rejects null, so every handle named here must already
     * be assigned when this line runs, which the field order above ensures.
     */
    public static final List<DeferredBlock<? extends Block>> CREATIVE_BLOCKS = List.of(
            CULTIVATION_CUSHION, ORTHODOX_SECT_ALTAR, DEMONIC_SECT_ALTAR,
            SHATTERED_MERIDIAN_GRASS, SHATTERED_MERIDIAN_DIRT, BLOOD_SCARRED_SOIL, ASH_CHOKED_EARTH,
            CHARRED_MERIDIAN_STONE, COBBLED_MERIDIAN_STONE, ANCESTRAL_REMAINS_ORE, PETRIFIED_LIVING_BLOOD,
            DRAGON_VEIN_STONE, RECONSTRUCTION_CASING, DRAGON_VEIN_CASING, PRIMORDIAL_REGENERATOR_CASING,
            PRIMORDIAL_BLOOD_REFINERY_CASING);

    /**
     * Netherite-based shell with a metal sound, 6.0 hardness and 25.0 blast resistance, shared by
     * the four casing blocks.
     */
    private static Block casing(MapColor color) {
        return new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)
                .mapColor(color).sound(SoundType.METAL).strength(6.0F, 25.0F));
    }

    /**
     * Builds a replaceable fluid block with no collision that pistons destroy and that drops
     * nothing and plays no sound; every caller gets the same red map colour. fluid.get() resolves
     * the supplier only now, inside the block's own supplier.
     */
    private static LiquidBlock liquidBlock(Supplier<? extends FlowingFluid> fluid) {
        return new LiquidBlock(fluid.get(), BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
                .replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY)
                .sound(SoundType.EMPTY).noLootTable());
    }

    // Registers the block together with a plain BlockItem of the same name.
    private static <T extends Block> DeferredBlock<T> register(String name, Supplier<T> supplier) {
        DeferredBlock<T> block = BLOCKS.register(name, supplier);
        // The item supplier calls block.get() lazily, so the item is only built once the block
        // exists. Both entries share the name, so the item id always matches the block id.
        ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    private ModBlocks() {}
}
