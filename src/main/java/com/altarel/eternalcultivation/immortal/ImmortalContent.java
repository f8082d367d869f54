/*
 * Registers the immortal-themed blocks, block items and items with the mod's deferred registers,
 * and records block suppliers in BLOCKS and item suppliers in ITEMS. Registration happens in the
 * static field initialisers, so it runs when the class is first loaded. init() then adds the seal
 * and the elixir, which skip item(), to ITEMS. Shrine blocks pass their kind index and position to
 * ImmortalJourney when a server player uses them.
 */
package com.altarel.eternalcultivation.immortal;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ImmortalContent {
    /**
     * BLOCKS gets every block made through block(); ITEMS gets only item() results plus the two
     * entries added by init(), not the block items.
     */
    public static final List<Supplier<? extends Block>> BLOCKS=new ArrayList<>(); public static final List<Supplier<? extends Item>> ITEMS=new ArrayList<>();
    /**
     * Quartz-block properties with hardness 3 and blast resistance 12; the marble, roof tile,
     * jade, slab, stair, monument, crimson tile and obsidian blocks build on them.
     */
    private static BlockBehaviour.Properties stone(){return BlockBehaviour.Properties.ofFullCopy(Blocks.QUARTZ_BLOCK).strength(3,12);}
    // Registers the block together with its block item.
    private static Supplier<Block> block(String id,Supplier<Block> factory){DeferredBlock<Block> b=ModBlocks.BLOCKS.register(id,factory);BLOCKS.add(b);ModItems.ITEMS.register(id,() -> new BlockItem(b.get(),new Item.Properties()));return b;}
    /**
     * Plain items with RARE rarity and no behaviour of their own.
     */
    private static Supplier<Item> item(String id){DeferredItem<Item> i=ModItems.ITEMS.register(id,() -> new Item(new Item.Properties().rarity(Rarity.RARE)));ITEMS.add(i);return i;}
    /**
     * STAIRS calls ROOF.get() inside its factory, so ROOF must stay declared before it; eclipse
     * obsidian raises strength to 5/30, and both lanterns emit light level 15.
     */
    public static final Supplier<Block> MARBLE=block("celestial_marble",() -> new Block(stone())),ROOF=block("jade_roof_tiles",() -> new Block(stone())),ASTRAL=block("astral_jade_stone",() -> new Block(stone())),LANTERN=block("celestial_lotus_lantern",() -> new SectLanternBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LANTERN).strength(3,12).lightLevel(s -> 15))),STAIRS=block("jade_roof_stairs",() -> new StairBlock(ROOF.get().defaultBlockState(),stone())),SLAB=block("celestial_marble_slab",() -> new SlabBlock(stone())),MONUMENT=block("immortal_monument",() -> new Block(stone().lightLevel(s -> 10))),ECLIPSE=block("eclipse_obsidian",() -> new Block(stone().strength(5,30))),CRIMSON=block("crimson_immortal_tiles",() -> new Block(stone())),DEMON_LANTERN=block("eclipse_lotus_lantern",() -> new SectLanternBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.LANTERN).strength(3,12).lightLevel(s -> 15)));
    /**
     * The kinds 0 to 5 follow list order and are the index passed to ImmortalJourney.discover.
     */
    public static final List<Supplier<Block>> SHRINES=List.of(block("lotus_resonance_shrine",() -> new Shrine(0)),block("archive_resonance_shrine",() -> new Shrine(1)),block("palace_resonance_shrine",() -> new Shrine(2)),block("eclipse_resonance_shrine",() -> new Shrine(3)),block("infernal_resonance_shrine",() -> new Shrine(4)),block("demonic_resonance_shrine",() -> new Shrine(5)));
    /**
     * ELIXIR is registered directly rather than through item(), so it joins ITEMS only when init()
     * runs.
     */
    public static final Supplier<Item> JADE=item("immortal_jade"),CELESTIAL_SIGIL=item("celestial_sovereign_sigil"),ECLIPSE_HEART=item("eclipse_sovereign_heart"),ELIXIR=ModItems.ITEMS.register("immortal_elixir",() -> new ImmortalElixirItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    public static final List<Supplier<Item>> RESONANCES=List.of(item("lotus_resonance"),item("archive_resonance"),item("palace_resonance"));
    public static final Supplier<Item> SEAL=ModItems.ITEMS.register("immortal_ascension_seal",() -> new ImmortalSealItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    /**
     * Calling this more than once adds the seal and the elixir to ITEMS again.
     */
    public static void init(){ITEMS.add(SEAL);ITEMS.add(ELIXIR);}
    private ImmortalContent(){}
    // Unbreakable shrine; using it records the discovery for the player.
    public static final class Shrine extends Block { public final int kind; public Shrine(int kind){super(stone().lightLevel(s->12).strength(-1,3_600_000)); this.kind=kind;} @Override protected InteractionResult useWithoutItem(BlockState state,Level level,BlockPos pos,Player player,BlockHitResult hit){ if (player instanceof ServerPlayer serverPlayer) ImmortalJourney.discover(serverPlayer,kind,pos); return InteractionResult.sidedSuccess(level.isClientSide); }}
}
