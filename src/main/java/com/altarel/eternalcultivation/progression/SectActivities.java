/*
 * Registers a commission desk and a training seal for each of the two sects, and runs the services
 * those blocks and sect instructors offer. Every service first checks sect membership and a
 * per-activity cooldown stored in the player's ascension tag. Activities 0 and 1 are training
 * trials run by CultivationTrials, and activity 2 is the alchemy commission handled at the desk.
 * reward() grants merit, stores the next ready tick and raises a clear count, and the activity-2
 * clear count chooses which commission is offered next. A /sect_service command lets a player
 * standing next to an instructor NPC open that instructor's service pages.
 */
package com.altarel.eternalcultivation.progression;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.sect.SectCultivator;
import com.altarel.eternalcultivation.sect.SectNpcService;
import com.altarel.eternalcultivation.sect.SectProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

@EventBusSubscriber(modid = "eternal_cultivation")
public final class SectActivities {
    /**
     * Cooldown in ticks: 6000 / 20 ticks per second = 300 seconds, which is the five minutes
     * quoted in the player messages.
     */
    public static final long COOLDOWN = 6000L;
    /**
     * Index 0 holds the orthodox (azure) block and index 1 the demonic (crimson) one; desk() and
     * court() depend on this order.
     */
    public static final List<Supplier<Block>> DESKS = new ArrayList<>();
    public static final List<Supplier<Block>> COURTS = new ArrayList<>();

    static {
        // List.of keeps ORTHODOX before DEMONIC, so each list is filled in the index order
        // described above.
        for (CultivationPath path : List.of(CultivationPath.ORTHODOX, CultivationPath.DEMONIC)) {
            String prefix = path == CultivationPath.DEMONIC ? "crimson" : "azure";
            DESKS.add(block(prefix + "_commission_desk", () -> new ServiceBlock(path, true)));
            COURTS.add(block(prefix + "_training_seal", () -> new ServiceBlock(path, false)));
        }
    }

    /**
     * Registers the block and a block item under the same id; the item supplier calls result.get()
     * only when the item registry builds it.
     */
    private static Supplier<Block> block(String id, Supplier<Block> factory) {
        DeferredBlock<Block> result = ModBlocks.BLOCKS.register(id, factory);
        ModItems.ITEMS.register(id, () -> new BlockItem(result.get(), new Item.Properties()));
        return result;
    }

    /**
     * Empty on purpose; calling it triggers class initialization, which runs the static
     * registrations above.
     */
    public static void init() {
    }

    public static Block court(boolean demonic) {
        return COURTS.get(demonic ? 1 : 0).get();
    }

    public static Block desk(boolean demonic) {
        return DESKS.get(demonic ? 1 : 0).get();
    }

    /**
     * Returns true only for a living, non-spectator player whose chosen path equals path;
     * otherwise it sends the pledge message itself, so callers can just return.
     */
    public static boolean member(ServerPlayer p, CultivationPath path) {
        if (p.isAlive() && !p.isSpectator() && p.getData(ModAttachments.CULTIVATION).path() == path) return true;
        tell(p, "Pledge to this sect before taking its training or alchemy commissions.");
        return false;
    }

    /**
     * A missing key reads as 0, which counts as ready; remaining ticks are rounded up to whole
     * seconds, e.g. 21 ticks gives (21 + 19) / 20 = 2 seconds.
     */
    public static boolean ready(ServerPlayer p, int activity) {
        long left = p.getData(ModAttachments.ASCENSION).getLong("SectServiceReady" + activity)
                - p.getServer().overworld().getGameTime();
        if (left > 0L) {
            tell(p, "This service is resting: " + ((left + 19L) / 20L)
                    + " seconds. Rewards have a five-minute in-world cooldown, not a daily limit.");
            return false;
        }
        return true;
    }

    public static boolean startTraining(ServerPlayer p, CultivationPath path, Vec3 center, int activity) {
        // The checks run in order, so a non-member gets the pledge message and never reaches the
        // cooldown check.
        if (activity < 0 || activity > 1 || !member(p, path) || !ready(p, activity)) return false;
        return CultivationTrials.beginSect(p, center, path, activity);
    }

    /**
     * Works on a copy of the ascension tag and sets it back afterwards; the SectProgress record is
     * rebuilt with only merit changed. Alchemy (activity 2) pays 12 merit and training pays 20.
     */
    public static void reward(ServerPlayer p, int activity) {
        CompoundTag journal = p.getData(ModAttachments.ASCENSION).copy();
        int reward = activity == 2 ? 12 : 20;
        SectProgress state = p.getData(ModAttachments.SECT);
        p.setData(ModAttachments.SECT, new SectProgress(state.merit() + reward, state.completed(),
                state.mission(), state.progress(), state.readyAt(), state.catalogId(), state.activeId(),
                state.claimed()));
        // Stores the absolute overworld tick at which ready() will accept this activity again.
        journal.putLong("SectServiceReady" + activity, p.getServer().overworld().getGameTime() + COOLDOWN);
        // Clear count is capped at 1,000,000; for activity 2 it drives the commission rotation in
        // commission().
        journal.putInt("SectServiceClears" + activity,
                Math.min(1_000_000, journal.getInt("SectServiceClears" + activity) + 1));
        p.setData(ModAttachments.ASCENSION, journal);
        GuardianDiscoveries.award(p, "sect_service_" + activity);
        tell(p, "Service completed: +" + reward + " sect merit. This service will be ready again in five minutes.");
    }

    /**
     * An alchemy order: two ingredient items, the amount required of each, and the name shown to
     * the player.
     */
    public record Commission(Item first, int firstCount, Item second, int secondCount, String name) {
    }

    private static Commission herbs(
            com.altarel.eternalcultivation.item.AlchemyIngredientDefinition a,
            int ac,
            com.altarel.eternalcultivation.item.AlchemyIngredientDefinition b,
            int bc,
            String name
    ) {
        return new Commission(ModItems.ALCHEMY_INGREDIENTS.get(a).get(), ac,
                ModItems.ALCHEMY_INGREDIENTS.get(b).get(), bc, name);
    }

    public static Commission commission(ServerPlayer p, CultivationPath path) {
        // Cycles through three recipes as commissions are completed, e.g. 4 clears gives round 1;
        // floorMod keeps the result in 0..2.
        int round = Math.floorMod(p.getData(ModAttachments.ASCENSION).getInt("SectServiceClears2"), 3);
        // Realm index 4 or higher switches to the advanced recipe tables below.
        boolean advanced = p.getData(ModAttachments.CULTIVATION).realmIndex() >= 4;
        if (advanced) {
            return path == CultivationPath.ORTHODOX ? switch (round) {
                case 0 -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.MOONDEW_FLOWER, 16,
                        com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.FROST_LOTUS_PETAL, 8,
                        "Moonlit Meridian Wash");
                case 1 -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.CLOUDSTEP_REED, 16,
                        com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.SPIRIT_GINSENG_ROOT, 24,
                        "Cloudstep Recovery Draught");
                default -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.STONE_MARROW_ROOT, 16,
                        com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.JADELEAF_HERB, 24,
                        "Jade Marrow Tonic");
            } : switch (round) {
                case 0 -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.CRIMSON_YANG_GINSENG, 16,
                        com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.IRONBONE_ROOT, 24,
                        "Crimson Furnace Decoction");
                case 1 -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.STONE_MARROW_ROOT, 16,
                        com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.CRIMSON_YANG_GINSENG, 8,
                        "Blood-Iron Tempering Bath");
                default -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.FROST_LOTUS_PETAL, 16,
                        com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.MOONDEW_FLOWER, 8,
                        "Eclipse Meridian Stabilizer");
            };
        }
        return path == CultivationPath.ORTHODOX ? switch (round) {
            case 0 -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.SPIRIT_GINSENG_ROOT, 32,
                    com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.JADELEAF_HERB, 16,
                    "Disciples' Meridian Restorative");
            case 1 -> herbs(
                    com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.IRONBONE_ROOT, 32,
                    com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.JADELEAF_HERB, 16,
                    "Jade-Bone Recovery Brew");
            default -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.SPIRIT_GINSENG_ROOT, 24,
                    com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.IRONBONE_ROOT, 24,
                    "Foundation Strengthening Tonic");
        } : switch (round) {
            case 0 -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.IRONBONE_ROOT, 32,
                    com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.SPIRIT_GINSENG_ROOT, 16,
                    "Iron Meridian Tempering Bath");
            case 1 -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.SPIRIT_GINSENG_ROOT, 24,
                    com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.JADELEAF_HERB, 24,
                    "Furnace-Heart Stabilizer");
            default -> herbs(com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.JADELEAF_HERB, 32,
                    com.altarel.eternalcultivation.item.AlchemyIngredientDefinition.IRONBONE_ROOT, 16,
                    "Eclipse Foundation Decoction");
        };
    }

    /**
     * Every member is told the current order; only a submit (sneaking) goes on to check the
     * cooldown, combat lock and inventory, and the two consume calls run only after both counts
     * pass, so a submission never takes part of the ingredients.
     */
    public static void alchemy(ServerPlayer p, CultivationPath path, boolean submit) {
        if (!member(p, path)) return;
        Commission c = commission(p, path);
        tell(p, c.name() + ": " + c.firstCount() + " " + c.first().getDescription().getString() + " + "
                + c.secondCount() + " " + c.second().getDescription().getString()
                + ". Submit both for 12 merit; ingredients are consumed. Sneak-right-click the desk to submit.");
        if (!submit || !ready(p, 2)) return;
        if (CultivationTrials.active(p) || GuardianArena.locked(p)) {
            tell(p, "Finish the current fight before submitting a commission.");
            return;
        }
        if (count(p, c.first()) < c.firstCount() || count(p, c.second()) < c.secondCount()) {
            tell(p, "Keep the full commission in your main inventory. Nothing was consumed.");
            return;
        }
        consume(p, c.first(), c.firstCount());
        consume(p, c.second(), c.secondCount());
        reward(p, 2);
        // Marks the inventory dirty and syncs the open menu so the client sees the reduced stacks.
        p.getInventory().setChanged();
        p.containerMenu.broadcastChanges();
    }

    /**
     * Sums Inventory.items, the main slots only, so items in armour or offhand slots do not count;
     * the failure message tells the player this.
     */
    private static int count(ServerPlayer p, Item item) {
        return p.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Shrinks matching stacks in slot order until amount reaches 0; it relies on count() having
     * confirmed enough items beforehand.
     */
    private static void consume(ServerPlayer p, Item item, int amount) {
        for (ItemStack stack : p.getInventory().items) {
            if (!stack.is(item)) continue;
            int n = Math.min(amount, stack.getCount());
            stack.shrink(n);
            amount -= n;
            if (amount == 0) return;
        }
    }

    /**
     * Opens page 0 of the instructor's service menu with an empty argument.
     */
    public static void services(ServerPlayer p, SectCultivator npc) {
        SectNpcService.open(p, npc, 0, "");
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Builds /sect_service <instructor uuid> <option>, one literal child per option, all
        // sharing the same handler.
        var npc = Commands.argument("instructor", UuidArgument.uuid());
        for (String option : List.of("spar", "formation", "commission", "submit")) {
            npc.then(Commands.literal(option).executes(c -> {
                ServerPlayer p = c.getSource().getPlayerOrException();
                var entity = p.serverLevel().getEntity(UuidArgument.getUuid(c, "instructor"));
                // The instructor must be a living SectCultivator in the player's level, within 8
                // blocks (64 is 8 squared) and in line of sight.
                if (!(entity instanceof SectCultivator teacher) || !teacher.isAlive()
                        || p.distanceToSqr(teacher) > 64.0 || !p.hasLineOfSight(teacher)) {
                    tell(p, "Stand beside your sect instructor to use this service.");
                    return 0;
                }
                // spar opens page 1, formation page 2; commission and submit both open page 3.
                SectNpcService.open(p, teacher,
                        option.equals("spar") ? 1 : option.equals("formation") ? 2 : 3, "");
                return 1;
            }));
        }
        event.getDispatcher().register(Commands.literal("sect_service").then(npc));
    }

    private static void tell(ServerPlayer p, String text) {
        SectNpcService.message(p, text);
    }

    public static final class ServiceBlock extends Block {
        final CultivationPath path;
        final boolean desk;

        public ServiceBlock(CultivationPath path, boolean desk) {
            // Strength -1 makes the block unbreakable in survival, the very high resistance stops
            // explosions, there is no loot, and pistons cannot move it.
            super(BlockBehaviour.Properties.ofFullCopy(Blocks.CHISELED_STONE_BRICKS)
                    .strength(-1.0f, 3_600_000.0f).noLootTable().pushReaction(PushReaction.BLOCK));
            this.path = path;
            this.desk = desk;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                   Player player, BlockHitResult hit) {
            // Logic runs only for server players; both sides still report success through
            // sidedSuccess.
            if (player instanceof ServerPlayer p) {
                if (desk) {
                    alchemy(p, path, p.isShiftKeyDown());
                } else if (p.isShiftKeyDown()) {
                    // Sneaking starts formation training (activity 1) centred on the bottom centre
                    // of the block above the seal.
                    startTraining(p, path, Vec3.atBottomCenterOf(pos.above()), 1);
                } else {
                    // A plain click on the seal only explains the exercise and starts nothing.
                    tell(p, "Formation training: " + CultivationTrials.formationInstructions()
                            + " Sneak-right-click this seal with empty hands to start. Charge four nodes while"
                            + " dodging warnings; 20 merit on success. Three practice hits end the exercise,"
                            + " not your life. Five-minute reward cooldown.");
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }
}
