/*
 * Registers three relic puzzles, each with a core block, a dial block and a decorative mosaic
 * block, and handles players right-clicking the puzzle blocks. A click on a core or dial goes to
 * use, which finds the core, checks that all four dials are in place and then tests the dial
 * values (kinds 0 and 1) or steps an ordered rune reading (kind 2). Solving a puzzle calls
 * complete, which sets a per-player cleared bit and queues two rewards in the ASCENSION
 * attachment. deliver hands out the queued rewards, on each later visit and at login, until the
 * inventory runs out of free slots.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.item.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class GuardianDiscoveries {
    /**
     * The three arrays share the same index, called kind throughout: 0, 1 and 2.
     */
    public static final String[] IDS = {"tidal_pressure", "cinder_conduit", "blackstone_archive"};
    public static final String[] NAMES = {"Drowned Bell Shrine", "Ember Relay", "Sealed Chronicle"};
    /**
     * Indexed by a kind 2 dial's VALUE, so the reading order Life, Renewal, Movement, Stability is
     * VALUE 0 to 3.
     */
    public static final String[] RUNES = {"Life", "Renewal", "Movement", "Stability"};
    public static final IntegerProperty VALUE = IntegerProperty.create("value", 0, 3);
    /**
     * Filled by the static block in kind order, so get(kind) returns that kind's block.
     */
    public static final List<Supplier<Block>> CORES = new ArrayList<>();
    public static final List<Supplier<Block>> NODES = new ArrayList<>();
    public static final List<Supplier<Block>> DECOR = new ArrayList<>();
    /**
     * Dial offsets from the core as {x, z}, four blocks out: index 0 west, 1 north, 2 east, 3
     * south.
     */
    public static final int[][] OFFSETS = {{-4, 0}, {0, -4}, {4, 0}, {0, 4}};
    /**
     * Target dial values for kinds 0 and 1, per dial index, so kind 0 needs west 1, north 3, east
     * 2, south 0; kind 2 has no row and is never looked up here.
     */
    private static final int[][] ANSWERS = {{1,3,2,0}, {1,2,3,0}};

    static {
        // kind copies the loop variable into a local that the lambdas can capture.
        for (int i = 0; i < 3; i++) {
            int kind = i;
            CORES.add(register(IDS[i] + "_core", () -> new PuzzleBlock(kind, true)));
            NODES.add(register(IDS[i] + "_dial", () -> new PuzzleBlock(kind, false)));
            DECOR.add(register(IDS[i] + "_mosaic",
                    () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICKS)
                            .strength(2.0F, 6.0F))));
        }
    }
    /**
     * Also registers a BlockItem with the same name; b.get() runs inside the item supplier, so the
     * block is only resolved when the item is built.
     */
    private static Supplier<Block> register(String name, Supplier<Block> factory) {
        DeferredBlock<Block> b = ModBlocks.BLOCKS.register(name, factory);
        ModItems.ITEMS.register(name, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }
    /**
     * Calling this loads the class, which runs the static registration block.
     */
    public static void init() {}
    public static BlockPos node(BlockPos core, int index) { return core.offset(OFFSETS[index][0], 0, OFFSETS[index][1]); }
    public static int answer(int kind, int index) { return ANSWERS[kind][index]; }
    /**
     * Bit kind of DiscoveriesCleared, so kind 2 tests the value 4.
     */
    public static boolean cleared(ServerPlayer player, int kind) {
        return (player.getData(ModAttachments.ASCENSION).getInt("DiscoveriesCleared") & (1 << kind)) != 0;
    }
    /**
     * Reads the attachment and writes it back through a copy, so stored data changes only when
     * setData runs.
     */
    public static void use(ServerPlayer player, BlockPos pos, PuzzleBlock block) {
        ServerLevel level = player.serverLevel();
        int kind = block.kind;
        // Clicks outside the kind's own dimension, or by dead or spectating players, are silently
        // ignored.
        if (!player.isAlive() || player.isSpectator() || !level.dimension().equals(DiscoveryStructure.dimension(kind))) return;
        if (CultivationTrials.active(player) || GuardianArena.locked(player)) {
            tell(player, "Finish the current encounter before exploring this relic."); return;
        }
        BlockPos core = block.core ? pos : null;
        // A dial sits at core + OFFSETS[i], so undoing each offset gives the possible cores;
        // hasChunkAt avoids reading unloaded chunks.
        if (core == null) for (int i = 0; i < 4; i++) {
            BlockPos candidate = pos.offset(-OFFSETS[i][0], 0, -OFFSETS[i][1]);
            if (level.hasChunkAt(candidate) && level.getBlockState(candidate).is(CORES.get(kind).get())) { core = candidate; break; }
        }
        if (core == null) { tell(player, "This rune is no longer connected to its relic."); return; }
        // A missing or replaced dial blocks all further progress, including reward delivery.
        for (int i = 0; i < 4; i++) if (!level.hasChunkAt(node(core, i)) || !level.getBlockState(node(core, i)).is(NODES.get(kind).get())) {
            tell(player, "The relic needs all four surrounding runes."); return;
        }
        // A cleared relic only re-delivers pending supplies; the puzzle state is never checked
        // again.
        if (cleared(player, kind)) {
            deliver(player);
            tell(player, "You have already recovered this realm's chronicle. You can still read its inscription; each discovery awards supplies once per player.");
            if (block.core) describe(player, kind);
            return;
        }
        if (block.core) {
            describe(player, kind);
            if (kind < 2) {
                boolean solved = true;
                // The checks use &= instead of a short-circuit, so all four dials are read every
                // time.
                for (int i = 0; i < 4; i++) solved &= level.getBlockState(node(core, i)).getValue(VALUE) == answer(kind, i);
                if (solved) complete(player, kind);
                else tell(player, "The relic remains quiet. Adjust the four runes, then return here.");
            } else {
                // Records which core started the reading, so a dial from another relic of the same
                // kind fails the site check.
                CompoundTag data = player.getData(ModAttachments.ASCENSION).copy();
                data.putLong("ArchiveSite", core.asLong());
                data.putBoolean("ArchiveReading", true);
                data.putInt("ArchiveStep", 0);
                player.setData(ModAttachments.ASCENSION, data);
                tell(player, "Reading begun. Touch the four runes in the order of the guardians' work. Return here to restart.");
            }
        } else if (kind < 2) {
            BlockState state = level.getBlockState(pos);
            // Cycles 0, 1, 2, 3, 0; for kind 1, next indexes north, east, south, west.
            int next = (state.getValue(VALUE) + 1) % 4;
            level.setBlock(pos, state.setValue(VALUE, next), Block.UPDATE_ALL);
            tell(player, kind == 0 ? "Pressure: " + next + " / 3"
                    : "Conduit points " + new String[]{"north", "east", "south", "west"}[next] + ".");
        } else {
            CompoundTag data = player.getData(ModAttachments.ASCENSION).copy();
            // Kind 2 dials never change VALUE here; each dial's fixed value is the rune it stands
            // for.
            int rune = level.getBlockState(pos).getValue(VALUE);
            tell(player, "Rune of " + RUNES[rune] + '.');
            // The rune name is told before this check, so it shows even when no reading is active.
            if (!data.getBoolean("ArchiveReading") || data.getLong("ArchiveSite") != core.asLong()) {
                tell(player, "Read the central chronicle first."); return;
            }
            int step = data.getInt("ArchiveStep");
            // The dial touched must have VALUE equal to the number of passages already read, so a
            // wrong or repeated dial resets to 0 and the reading stays active at step 0.
            if (step < 0 || step > 3 || rune != step) {
                data.putInt("ArchiveStep", 0);
                player.setData(ModAttachments.ASCENSION, data);
                tell(player, "The story loses its thread. Begin again with Life; nothing was spent."); return;
            }
            data.putInt("ArchiveStep", step + 1);
            // After the fourth passage (step 3) the reading is closed before complete, so further
            // dial clicks ask for the chronicle again.
            if (step == 3) data.putBoolean("ArchiveReading", false);
            player.setData(ModAttachments.ASCENSION, data);
            if (step == 3) complete(player, kind);
            else tell(player, "The chronicle remembers " + (step + 1) + " of four passages.");
        }
    }
    public static void describe(ServerPlayer player, int kind) {
        String name = NAMES[kind];
        String description = switch (kind) {
            case 0 -> "The bell kept the archive dry when the seas rose. Balance its four pressure valves: west 1, north 3, east 2, south 0. Right-click a valve to cycle 0-3; return to the bell when balanced. The Azure Dragon restored the current, but these keepers made shelter within it.";
            case 1 -> "Bring four ember streams inward: the west conduit points EAST, north SOUTH, east WEST, south NORTH. Right-click to rotate a conduit; the narrow copper stripe is its outlet. Return to the relay to test the route. The Phoenix renewed the flame; its disciples learned to share its warmth.";
            default -> "Four guardians mended a broken world: the Qilin preserved LIFE, the Phoenix brought RENEWAL, the Dragon restored MOVEMENT, and Xuanwu gave STABILITY. Read the runes in that order. This archive keeps their work alive, not another demand upon their heirs.";
        };
        tell(player, name + ": " + description);
    }
    public static void complete(ServerPlayer player, int kind) {
        // Guards against invalid kinds and repeat clears, so rewards and the advancement are
        // granted at most once per kind.
        if (kind < 0 || kind > 2 || cleared(player, kind)) return;
        CompoundTag data = player.getData(ModAttachments.ASCENSION).copy();
        data.putInt("DiscoveriesCleared", data.getInt("DiscoveriesCleared") | (1 << kind));
        // A mask of pending rewards: bit 0 is the mosaic stack and bit 1 the supply stack, so 3
        // means both are owed.
        data.putInt("DiscoveryPending" + kind, 3);
        player.setData(ModAttachments.ASCENSION, data);
        award(player, "discovery_" + kind);
        player.serverLevel().sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1, player.getZ(),
                30, .7, .7, .7, .08);
        tell(player, "Chronicle recovered: 16 decorative mosaics and expedition supplies. This is optional; it does not unlock a guardian or a Memory Court technique.");
        deliver(player);
    }
    public static void deliver(ServerPlayer player) {
        // Works on a copy and saves only if a stack was handed out.
        CompoundTag data = player.getData(ModAttachments.ASCENSION).copy();
        boolean changed = false;
        for (int k = 0; k < 3; k++) for (int slot = 0; slot < 2; slot++) {
            int mask = data.getInt("DiscoveryPending" + k);
            // The mask is reread on each slot, so clearing bit 0 is seen before bit 1 is checked.
            if ((mask & (1 << slot)) == 0) continue;
            int free = player.getInventory().getFreeSlot();
            // On a full inventory it stops early but still saves the bits already cleared, so
            // nothing delivered is given again.
            if (free < 0) {
                tell(player, "Make room in your inventory, then revisit any cleared relic or reconnect to collect the remaining supplies.");
                if (changed) { player.setData(ModAttachments.ASCENSION, data); player.getInventory().setChanged(); player.containerMenu.broadcastChanges(); }
                return;
            }
            // Slot 0 gives 16 mosaics of kind k; slot 1 gives 16 golden carrots, 8 fire charges or
            // 8 experience bottles for k 0, 1 or 2.
            ItemStack reward = slot == 0 ? new ItemStack(DECOR.get(k).get(), 16) :
                    new ItemStack(k == 0 ? Items.GOLDEN_CARROT : k == 1 ? Items.FIRE_CHARGE : Items.EXPERIENCE_BOTTLE, k == 0 ? 16 : 8);
            player.getInventory().setItem(free, reward);
            data.putInt("DiscoveryPending" + k, mask & ~(1 << slot));
            changed = true;
        }
        if (changed) { player.setData(ModAttachments.ASCENSION, data); player.getInventory().setChanged(); player.containerMenu.broadcastChanges(); }
    }
    /**
     * Retries queued rewards that a full inventory held back earlier.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) deliver(player);
    }
    /**
     * Grants the completed criterion of exploration/<id> if that advancement is loaded; otherwise
     * it does nothing.
     */
    public static void award(ServerPlayer player, String id) {
        var advancement = player.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "exploration/" + id));
        if (advancement != null) player.getAdvancements().award(advancement, "completed");
    }
    private static void tell(ServerPlayer player, String text) { player.sendSystemMessage(Component.literal(text)); }
    public static final class PuzzleBlock extends Block {
        public final int kind; public final boolean core;
        PuzzleBlock(int kind, boolean core) {
            // Destroy time -1 makes the blocks unbreakable by mining, PushReaction.BLOCK stops
            // pistons from moving them, and cores give light 8 against 4 for dials.
            super(BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_STONE_BRICKS)
                    .strength(-1.0F, 3_600_000.0F).noLootTable().pushReaction(PushReaction.BLOCK)
                    .lightLevel(state -> core ? 8 : 4));
            this.kind = kind; this.core = core;
            registerDefaultState(stateDefinition.any().setValue(VALUE, 0));
        }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(VALUE); }
        /**
         * Only the server forwards to use; sidedSuccess returns SUCCESS on the client and CONSUME
         * on the server.
         */
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player user, BlockHitResult hit) {
            if (user instanceof ServerPlayer player) GuardianDiscoveries.use(player, pos, this);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
