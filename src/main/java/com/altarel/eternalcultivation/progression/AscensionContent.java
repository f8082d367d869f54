/*
 * Registers the ascension-rite content: a dais, a decorative monument, an insignia item, and four
 * memory steles with matching lanterns. Every block here is paired with a same-id BlockItem
 * through block(). Steles and lanterns are registered in the static initializer, so calling the
 * empty init() loads the class and runs all of these registrations. RiteBlock routes right-clicks
 * by its kind: -1 is the dais, 0 to 3 index NAMES and LORE for the steles. Sneak-use starts the
 * dais or memory trial through CultivationTrials, and plain use only prints text.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class AscensionContent {
    /**
     * Indexed by stele kind and parallel to LORE; the static loop creates kinds 0 to 3, so both
     * arrays need exactly four entries in matching order.
     */
    public static final String[] NAMES = {
            "Jade Memory Court",
            "Cinder Memory Court",
            "Tidal Memory Court",
            "Blackstone Memory Court"
    };
    public static final String[] LORE = {
            "The Qilin preserved life when the meridians shattered. Its living imprint opens the road to renewal. Watch the golden charge lane and move sideways; a collision exposes it. Practice reading a warning before it lands.",
            "The Phoenix guards renewal, not endless life. After its first rebirth it cannot rekindle again. Leave the marked cinder circles; strike during its recovery rather than trading blows through the flame fan.",
            "The Azure Dragon restored the current between broken realms. Its raised head commits to a lance before firing. Sidestep its narrow lane, then avoid the separately marked geysers. Power is useless without direction.",
            "Xuanwu anchors what the other guardians restore. During suction, prepare your escape; when the pull releases, leave the eleven-block blast ring. Jump the low shockwaves. Its shell guard is not a good time to spend your strongest art."
    };
    /**
     * Filled in kind order by the static block, so index i holds memory_stele_i; MEMORY_LANTERNS
     * follows the same indexing.
     */
    public static final List<Supplier<Block>> MEMORY_STELES = new ArrayList<>();
    public static final List<Supplier<Block>> MEMORY_LANTERNS = new ArrayList<>();

    /**
     * Kind -1 is what makes RiteBlock treat this block as the dais rather than a stele.
     */
    public static final Supplier<Block> ASCENSION_DAIS = block("ascension_dais", () -> new RiteBlock(-1,
            BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_QUARTZ_BLOCK)
                    .strength(5F, 30F).lightLevel(state -> 8)));
    public static final Supplier<Block> ASCENDANT_MONUMENT = block("ascendant_monument", () -> new Block(
            BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_QUARTZ_BLOCK).strength(3F, 15F)
                    .lightLevel(state -> 10).noOcclusion()) {
        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level,
                BlockPos pos, CollisionContext context) {
            // Three stacked boxes in sixteenths: a full-width base 3 pixels tall, a column
            // spanning pixels 4 to 12 from height 3 to 12, and a cap spanning 3 to 13 up to the
            // top. noOcclusion is set because this shape is not a full cube.
            return Shapes.or(
                    Shapes.box(0, 0, 0, 1, 3D / 16, 1),
                    Shapes.box(4D / 16, 3D / 16, 4D / 16, 12D / 16, 12D / 16, 12D / 16),
                    Shapes.box(3D / 16, 12D / 16, 3D / 16, 13D / 16, 16D / 16, 13D / 16));
        }
    });
    /**
     * Registered straight into ModItems rather than through block(), since it has no block.
     */
    public static final Supplier<Item> ASCENDANT_INSIGNIA = ModItems.ITEMS.register("ascendant_insignia",
            () -> new Item(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)) {
                @Override
                public InteractionResultHolder<ItemStack> use(Level level, Player user,
                        InteractionHand hand) {
                    if (user instanceof ServerPlayer player) {
                        // Holding the insignia without having ascended toggles nothing and returns
                        // fail.
                        if (!CultivationTrials.ascended(player)) {
                            player.sendSystemMessage(Component.literal(
                                    "This insignia commemorates ascension; possession alone does not grant it."));
                            return InteractionResultHolder.fail(user.getItemInHand(hand));
                        }
                        // Sneak-use flips HideTitle and plain use flips HideAura; a missing key
                        // reads as false, so the first use hides.
                        String key = player.isShiftKeyDown() ? "HideTitle" : "HideAura";
                        // The tag is edited on a copy and then written back with setData, rather
                        // than mutated in place.
                        CompoundTag tag = player.getData(ModAttachments.ASCENSION).copy();
                        tag.putBoolean(key, !tag.getBoolean(key));
                        player.setData(ModAttachments.ASCENSION, tag);
                        // Both name refreshes run so a title toggle shows at once above the player
                        // and in the tab list.
                        player.refreshDisplayName();
                        player.refreshTabListName();
                        player.displayClientMessage(Component.literal((player.isShiftKeyDown() ? "Ascendant title" : "Ascendant aura")
                                + (tag.getBoolean(key) ? " hidden." : " shown.")), true);
                    }
                    // On the client nothing is toggled; sidedSuccess still reports success on both
                    // sides.
                    return InteractionResultHolder.sidedSuccess(user.getItemInHand(hand), level.isClientSide);
                }

                @Override
                public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                        TooltipFlag flag) {
                    tooltip.add(Component.literal("Earned by completing the Ascension Dais rite."));
                    tooltip.add(Component.literal("Use: toggle aura. Sneak-use: toggle title."));
                    tooltip.add(Component.literal("Return to the dais for a harder, cosmetic-only rematch."));
                }
            });

    static {
        // Each kind is copied to a final local because the registration lambdas run later and must
        // capture a fixed value.
        for (int i = 0; i < 4; i++) {
            final int kind = i;
            MEMORY_STELES.add(block("memory_stele_" + i, () -> new RiteBlock(kind,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.BEDROCK)
                            .strength(-1F, 3_600_000F).lightLevel(state -> 7)
                            .pushReaction(PushReaction.BLOCK).noLootTable())));
            MEMORY_LANTERNS.add(block("memory_lantern_" + i, () -> new Block(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SEA_LANTERN).strength(2F, 8F)
                            .lightLevel(state -> 12))));
        }
    }

    /**
     * Registers the block, then an item with the same id whose supplier calls block.get() only
     * when the item is built, so the block exists first.
     */
    private static Supplier<Block> block(String id, Supplier<Block> factory) {
        DeferredBlock<Block> block = ModBlocks.BLOCKS.register(id, factory);
        ModItems.ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    public static void init() {
    }

    private AscensionContent() {
    }

    public static final class RiteBlock extends Block {
        /**
         * -1 for the dais, 0 to 3 for a stele; it indexes NAMES and LORE, so no other values are
         * valid.
         */
        private final int kind;

        RiteBlock(int kind, BlockBehaviour.Properties properties) {
            super(properties);
            this.kind = kind;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                Player user, BlockHitResult hit) {
            if (user instanceof ServerPlayer player) {
                if (kind < 0) {
                    if (player.isShiftKeyDown()) {
                        // The trial is anchored at the bottom centre of the space above, so the
                        // player starts standing on the block's top face.
                        CultivationTrials.beginAscension(player, Vec3.atBottomCenterOf(pos.above()));
                    } else {
                        player.sendSystemMessage(Component.literal(
                                "Ascension Dais: reach Martial God and return all four guardian trophies to their sect masters. Place this block flush with a flat, clear 25-block-wide floor. Refill health and Ki, equip an active cultivation art, then sneak-right-click. Defeat three inner demons: lightning in round 1, jumpable ground-waves in round 2, both in round 3. Two minutes per round. No formation or pill is required. Attacks deal real damage; flight and escape are blocked by the ward. First victory grants an Ascendant title, aura, insignia and monument. Repeat victories give no extra items."));
                    }
                } else {
                    // The lore line prints for both sneak and plain use; only sneaking starts the
                    // trial.
                    player.sendSystemMessage(Component.literal(NAMES[kind] + ": " + LORE[kind]));
                    if (player.isShiftKeyDown()) {
                        CultivationTrials.beginMemory(player, Vec3.atBottomCenterOf(pos.above()), kind);
                    } else {
                        // The translation key is built from kind, so memory_0 to memory_3 must
                        // exist in the language file.
                        player.sendSystemMessage(Component.translatable("jei.eternal_cultivation.memory_" + kind));
                        MemoryInheritance.describe(player, kind);
                    }
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
