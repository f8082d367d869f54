/*
 * Registers the Source economy content and the blocks behind it. The content is four Source Stone
 * items worth powers of nine, ten tiered lotus blocks with their items, four bee charter offer
 * icons, a player-bound treasury block with its block entity and menu, and a directional exchange
 * block with its menu. init() fills STONES, PLANT_ITEMS, BEE_CHARTERS and PLANTS in index order,
 * and stone() and plant() map an item back to those indexes, so init() must run before either
 * lookup. Lotus items never place themselves; planting goes through SourceEconomy.interact, which
 * also records the lotus in the ledger.
 */
package com.altarel.eternalcultivation.source;

import com.mojang.serialization.MapCodec;
import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.realm.CultivationRealm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SourceContent {
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "eternal_cultivation");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "eternal_cultivation");
    /**
     * Worth of each colour in green stones, indexed like COLORS. Each colour is nine of the one
     * before, so one red is 9 × 9 × 9 = 729 green, and deposits and withdrawals multiply counts by
     * these values.
     */
    public static final int[] VALUES = {1, 9, 81, 729};
    public static final String[] COLORS = {"green", "blue", "yellow", "red"};
    public static final String[] NAMES = {
        "Earthroot", "Frostvein", "Spatial", "Forgeheart", "Astral",
        "Balanced", "Heavenwoven", "Soulbound", "Ancestral", "Heavenforged"
    };
    /**
     * init() appends to these lists in index order. STONES is indexed by colour 0 to 3, while
     * PLANT_ITEMS and PLANTS are indexed by tier minus one, so tier 3 sits at index 2. They stay
     * empty until init() runs, and any get() before then throws IndexOutOfBoundsException.
     */
    public static final List<Supplier<Item>> STONES = new ArrayList<>();
    public static final List<Supplier<Item>> PLANT_ITEMS = new ArrayList<>();
    public static final List<Supplier<Item>> BEE_CHARTERS = new ArrayList<>();
    public static final List<Supplier<? extends Block>> PLANTS = new ArrayList<>();

    public static final Supplier<Block> TREASURY = ModBlocks.BLOCKS.register("source_treasury", TreasuryBlock::new);
    /**
     * canPlace refuses placement while the player is in the Inner World dimension and otherwise
     * defers to the normal placement checks.
     */
    public static final Supplier<Item> TREASURY_ITEM = ModItems.ITEMS.register("source_treasury", () -> new BlockItem(TREASURY.get(), new Item.Properties()) {
        @Override protected boolean canPlace(BlockPlaceContext context, BlockState state) {
            return !context.getLevel().dimension().equals(InnerWorldService.DIMENSION) && super.canPlace(context, state);
        }
        @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.literal("Place outside the Inner World. Automatically links to your Source Lotuses."));
            lines.add(Component.literal("All your treasuries share one personal balance. Deposits and withdrawals are lossless."));
        }
    });
    /**
     * The block entity type is valid only on the TREASURY block, so a SourceTreasuryEntity exists
     * only there.
     */
    public static final Supplier<BlockEntityType<SourceTreasuryEntity>> TREASURY_TYPE = ENTITIES.register("source_treasury", () -> BlockEntityType.Builder.of(SourceTreasuryEntity::new, TREASURY.get()).build(null));
    /**
     * The client builds its menu copy from a block position read from the opening buffer.
     * TreasuryBlock.useWithoutItem supplies it by passing pos to openMenu.
     */
    public static final Supplier<MenuType<SourceTreasuryMenu>> MENU = MENUS.register("source_treasury", () -> IMenuTypeExtension.create((id, inv, data) -> new SourceTreasuryMenu(id, inv, data.readBlockPos())));

    /**
     * Copies crafting table behaviour, then overrides strength and turns off occlusion.
     */
    public static final Supplier<Block> EXCHANGE = ModBlocks.BLOCKS.register("source_exchange", () -> new ExchangeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE).strength(3F, 12F).noOcclusion()));
    public static final Supplier<Item> EXCHANGE_ITEM = ModItems.ITEMS.register("source_exchange", () -> new BlockItem(EXCHANGE.get(), new Item.Properties()) {
        @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.literal("Standalone cultivation shop. Spend your personal Source Treasury balance."));
            lines.add(Component.literal("Deposit stones here or at a treasury. Offers unlock with your cultivation realm."));
            lines.add(Component.literal("Place outside the Inner World. Each visitor uses their OWN balance."));
        }
    });
    /**
     * Like MENU, the client side needs a block position written into the opening buffer.
     */
    public static final Supplier<MenuType<SourceExchangeMenu>> EXCHANGE_MENU = MENUS.register("source_exchange", () -> IMenuTypeExtension.create((id, inv, data) -> new SourceExchangeMenu(id, inv, data.readBlockPos())));

    /**
     * Returns the colour index 0 to 3, matching COLORS and VALUES, or -1 when the stack is not a
     * Source Stone. For example, a blue stone returns 1.
     */
    public static int stone(ItemStack stack) {
        for (int i = 0; i < 4; i++) if (stack.is(STONES.get(i).get())) return i;
        return -1;
    }
    /**
     * Returns the tier 1 to 10, not the list index, so 0 can mean "not a lotus item". Callers
     * subtract one before indexing PLANTS, PLANT_ITEMS or RATES.
     */
    public static int plant(ItemStack stack) {
        for (int i = 0; i < 10; i++) if (stack.is(PLANT_ITEMS.get(i).get())) return i + 1;
        return 0;
    }

    /**
     * Registers the charters, then the stones, then the lotuses. Each call appends to the lists,
     * so the index rules above rely on a single call.
     */
    public static void init() {
        SourceCaskets.init();
        for (String bee : List.of("antimatter", "polonium", "plutonium", "data_crystal")) {
            // Charter items are single-stack epic icons. Their tooltip names a Data Crystal Block
            // for data_crystal and a pellet for every other bee.
            BEE_CHARTERS.add(ModItems.ITEMS.register("source_" + bee + "_bee_charter", () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)) {
                @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
                    lines.add(Component.literal("Source Exchange offer: receive one " + bee.replace('_', ' ') + " bee spawn egg."));
                    lines.add(Component.literal("Every purchase consumes 1 " + (bee.equals("data_crystal") ? "Data Crystal Block" : bee + " pellet") + " from your inventory, plus Source Stones."));
                    lines.add(Component.literal("Available in Chapter 7. Buy through the Source Exchange; this is an offer icon."));
                }
            }));
        }
        for (int i = 0; i < 4; i++) {
            // Copies the loop index so the lambda can capture it. Colours above 1 (yellow and red)
            // get RARE rarity.
            int color = i;
            STONES.add(ModItems.ITEMS.register("source_stone_" + COLORS[i], () -> new Item(new Item.Properties().rarity(color > 1 ? Rarity.RARE : Rarity.UNCOMMON)) {
                @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
                    lines.addAll(SourceStoneText.conversion(color));
                    lines.add(Component.literal("Deposit at your Source Treasury to shop."));
                    lines.add(Component.literal("Not interchangeable with Ars Nouveau Source Gems."));
                }
            }));
        }
        // Tiers run from 1 to 10. The per-iteration copy in tier lets both lambdas capture it.
        for (int i = 1; i <= 10; i++) {
            int tier = i;
            // The DeferredBlock is kept so the item lambda below can resolve the same block when
            // the item is built.
            DeferredBlock<LotusBlock> block = ModBlocks.BLOCKS.register("source_lotus_" + i, () -> new LotusBlock(tier));
            PLANTS.add(block);
            PLANT_ITEMS.add(ModItems.ITEMS.register("source_lotus_" + i, () -> new BlockItem(block.get(), new Item.Properties()) {
                // place always returns FAIL, so the item never places its block the vanilla way.
                // SourceEconomy.interact plants it after checking realm, island, space and the
                // five-lotus cap.
                @Override public InteractionResult place(BlockPlaceContext context) { return InteractionResult.FAIL; }
                @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
                    // Both RATES and CultivationRealm.byIndex take tier minus one. That matches
                    // SourceEconomy.chapter, which is realm index plus one.
                    lines.add(Component.literal("Lotus tier " + tier + " • " + SourceLedger.RATES[tier - 1] + " green Source Stones / Minecraft day"));
                    lines.add(Component.literal("Requires " + CultivationRealm.byIndex(tier - 1).displayName() + " or higher."));
                    lines.add(Component.literal("Only in your Inner World. Maximum five lotuses total, across all tiers."));
                    lines.add(Component.literal("Right-click ground to place. Break your lotus to retrieve it and free its slot."));
                    lines.add(Component.literal("Sneak + empty-hand right-click also retrieves it. Time in a Bottle accelerates it."));
                    lines.add(Component.literal("Works while the server runs, without chunk loading. Sleep does not accelerate it."));
                }
            }));
        }
    }

    /**
     * The tier field is read by SourceEconomy to pick the production rate, the matching item and
     * the ledger record.
     */
    public static final class LotusBlock extends Block {
        public final int tier;
        LotusBlock(int tier) {
            // The very high blast resistance, blocked piston pushing and empty loot table mean
            // breaking the block drops nothing. The item comes back only through
            // SourceEconomy.retrieve. The block emits light level 5.
            super(BlockBehaviour.Properties.ofFullCopy(Blocks.AMETHYST_BLOCK).strength(0.3F, 3_600_000.0F).noOcclusion().lightLevel(state -> 5).pushReaction(PushReaction.BLOCK).noLootTable());
            this.tier = tier;
        }
        /**
         * Shape is in sixteenths of a block: a 14 × 14 footprint inset by one on each side, 14
         * high.
         */
        @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Block.box(1, 0, 1, 15, 14, 15); }
    }

    public static final class TreasuryBlock extends BaseEntityBlock {
        /**
         * The codec ignores the decoded properties because the constructor fixes them itself.
         */
        public static final MapCodec<TreasuryBlock> CODEC = simpleCodec(properties -> new TreasuryBlock());
        TreasuryBlock() { super(BlockBehaviour.Properties.ofFullCopy(Blocks.CHEST).strength(3.0F, 12.0F).noOcclusion().pushReaction(PushReaction.BLOCK)); }
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
        @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SourceTreasuryEntity(pos, state); }
        /**
         * Binds the owner only on the server and only when a ServerPlayer places the block.
         * Placement by any other entity leaves the treasury unbound.
         */
        @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity entity, ItemStack item) {
            if (!level.isClientSide && entity instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof SourceTreasuryEntity be) be.bind(player.getUUID());
        }
        /**
         * Non-owners and owners standing inside the Inner World both get the same refusal message.
         * Only an owner outside it opens the menu, with pos sent for the client menu.
         */
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player user, BlockHitResult hit) {
            if (user instanceof ServerPlayer player && level.getBlockEntity(pos) instanceof SourceTreasuryEntity be) {
                if (!be.owner(player) || InnerWorldService.inside(player)) player.displayClientMessage(Component.literal("This treasury belongs to another cultivator."), true);
                else player.openMenu(new SimpleMenuProvider((id, inv, who) -> new SourceTreasuryMenu(id, inv, be), Component.literal("Source Treasury")), pos);
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the hand
            // swings and the click is used up even when refused.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    public static final class ExchangeBlock extends HorizontalDirectionalBlock {
        public static final MapCodec<ExchangeBlock> CODEC = simpleCodec(ExchangeBlock::new);
        ExchangeBlock(BlockBehaviour.Properties properties) {
            super(properties);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }
        @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
        /**
         * Facing is the opposite of the player's horizontal direction, so the front looks back at
         * whoever placed it.
         */
        @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }
        @Override protected BlockState rotate(BlockState state, Rotation rotation) { return state.setValue(FACING, rotation.rotate(state.getValue(FACING))); }
        /**
         * Mirroring is expressed as the rotation that the mirror applies to the current facing.
         */
        @Override protected BlockState mirror(BlockState state, Mirror mirror) { return state.rotate(mirror.getRotation(state.getValue(FACING))); }
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Any server player may open the exchange. No ownership check happens here; each
            // visitor is served from their own balance.
            if (player instanceof ServerPlayer sp) SourceExchange.open(sp, pos);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
