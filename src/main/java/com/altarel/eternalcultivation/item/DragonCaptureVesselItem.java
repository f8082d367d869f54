/*
 * Stores a live Ender Dragon inside a single-item stack and spawns it back later. Two interact
 * handlers catch right-clicks on a dragon or any of its parts, cancel the vanilla interaction and,
 * on the server, call capture. Capture writes the dragon's saved tag into the stack's custom data
 * under CONTENTS, marks the matching End fight as won and removes the dragon. Sneak-using a filled
 * vessel on a block calls release, which checks for free space (or a stasis chamber when the
 * industrialforegoing mod is loaded), rebuilds the dragon from the tag and clears the stack; a
 * successful capture or release sets a 20-tick item cooldown. Two more handlers restore a released
 * dragon's circling origin when it joins a level and, when ftbchunks is loaded, stop dragons from
 * breaking claimed blocks.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.compat.DragonClaimProtection;
import com.altarel.eternalcultivation.compat.DragonStasisCompatibility;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class DragonCaptureVesselItem extends Item {
    /**
     * The stack counts as filled whenever this key exists in its custom data; its value is the
     * compound from saveWithoutId.
     */
    private static final String CONTENTS = "eternal_cultivation:captured_dragon";
    /**
     * Key in the dragon's persistent data holding the release ground position packed with asLong,
     * read back by restoreFlightOrigin.
     */
    private static final String ORIGIN = "eternal_cultivation:vessel_flight_origin";

    public DragonCaptureVesselItem(Properties properties) { super(properties); }

    public static boolean filled(ItemStack stack) {
        // A stack with no custom data falls back to CustomData.EMPTY, so a fresh vessel reads as
        // empty.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(CONTENTS);
    }

    /**
     * Maps a clicked part to its parent so a click on any segment of the multi-part body counts;
     * any other entity gives null, which the handlers treat as not a target.
     */
    private static EnderDragon dragon(Entity target) {
        if (target instanceof EnderDragonPart part) {
            return part.parentMob;
        }
        return target instanceof EnderDragon dragon ? dragon : null;
    }

    /**
     * Whenever a vessel targets a dragon the event is cancelled on both sides with a sided
     * success, so vanilla entity interaction does not go ahead, but only the server-side player
     * actually captures.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getItemStack().getItem() instanceof DragonCaptureVesselItem) || dragon(event.getTarget()) == null) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        if (event.getEntity() instanceof ServerPlayer player) {
            capture(player, event.getHand(), dragon(event.getTarget()));
        }
    }

    /**
     * Same path for the general interact event; if both events reach capture for one click, the
     * cooldown set by the first success makes the second call return false before any message.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getItemStack().getItem() instanceof DragonCaptureVesselItem) || dragon(event.getTarget()) == null) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        if (event.getEntity() instanceof ServerPlayer player) {
            capture(player, event.getHand(), dragon(event.getTarget()));
        }
    }

    /**
     * Returns true only when the dragon was stored. Wrong item, a stack count other than 1 (the
     * custom data applies to the whole stack), spectators, dead players, cooldown and being out of
     * reach fail silently; the other refusals show a yellow action-bar message through fail.
     */
    public static boolean capture(ServerPlayer player, InteractionHand hand, EnderDragon dragon) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof DragonCaptureVesselItem) || stack.getCount() != 1 || player.isSpectator()
                || !player.isAlive() || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return false;
        }
        if (filled(stack)) {
            return fail(player, "full");
        }
        // Any sign of death refuses (removed, death timer running, or DYING phase), as does a
        // dragon in another level or an entity whose type is not exactly ENDER_DRAGON.
        if (dragon.level() != player.level() || dragon.getType() != EntityType.ENDER_DRAGON || !dragon.isAlive()
                || dragon.dragonDeathTime > 0
                || dragon.getPhaseManager().getCurrentPhase().getPhase() == EnderDragonPhase.DYING) {
            return fail(player, "dying");
        }
        // The eye position must lie inside the main hitbox or any part's hitbox grown by the
        // interaction range plus one; with a range of 3, every box is widened by 4 blocks on each
        // side.
        double reach = player.entityInteractionRange() + 1.0D;
        boolean near = dragon.getBoundingBox().inflate(reach).contains(player.getEyePosition());
        for (EnderDragonPart part : dragon.getSubEntities()) {
            near |= part.getBoundingBox().inflate(reach).contains(player.getEyePosition());
        }
        if (!near) {
            return false;
        }
        if (dragon.isPassenger() || dragon.isVehicle()) {
            return fail(player, "passengers");
        }
        // The saved tag includes the dragon's UUID and Health, which release later checks and
        // strips.
        CompoundTag saved = new CompoundTag();
        dragon.saveWithoutId(saved);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(CONTENTS, saved));
        // Uses the level's fight when the dragon has none linked, and only a fight whose tracked
        // dragon UUID matches is told the dragon was killed, so the fight records this dragon as
        // defeated.
        EndDragonFight fight = dragon.getDragonFight();
        if (fight == null && dragon.level() instanceof ServerLevel level) {
            fight = level.getDragonFight();
        }
        if (fight != null && dragon.getUUID().equals(fight.getDragonUUID())) {
            fight.setDragonKilled(dragon);
        }
        // Removes the dragon without a death, so none of the dying phase runs.
        dragon.discard();
        player.getCooldowns().addCooldown(stack.getItem(), 20);
        player.displayClientMessage(Component.translatable("message.eternal_cultivation.vessel.captured"), true);
        return true;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() == null || !filled(context.getItemInHand())) {
            return InteractionResult.PASS;
        }
        if (!context.getPlayer().isShiftKeyDown()) {
            if (context.getPlayer() instanceof ServerPlayer player) {
                fail(player, "sneak");
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        if (context.getPlayer() instanceof ServerPlayer player) {
            if (ModList.get().isLoaded("industrialforegoing")
                    && DragonStasisCompatibility.isChamber(player.serverLevel(), context.getClickedPos())) {
                release(player, context.getHand(), context.getClickedPos().above(), context.getClickedPos());
            } else {
                release(player, context.getHand(), context.getClickedPos().relative(context.getClickedFace()));
            }
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    /**
     * Ordinary release with no chamber.
     */
    public static boolean release(ServerPlayer player, InteractionHand hand, BlockPos ground) {
        return release(player, hand, ground, null);
    }

    /**
     * Checks run cheapest first; nothing in the world or the stack changes until every check has
     * passed and the spawn has succeeded.
     */
    private static boolean release(ServerPlayer player, InteractionHand hand, BlockPos ground,
            BlockPos chamber) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof DragonCaptureVesselItem) || !filled(stack) || stack.getCount() != 1
                || player.isSpectator()
                || !player.isAlive()
                || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return false;
        }
        ServerLevel level = player.serverLevel();
        // Squared distance from the player's feet to the centre of the ground block; with a block
        // range of 4.5 the limit is 6.5 squared, 42.25.
        if (ground.distToCenterSqr(player.position())
                > Math.pow(player.blockInteractionRange() + 2.0D, 2.0D)) {
            return false;
        }
        CompoundTag saved = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompound(CONTENTS);
        // A missing or non-positive Health rejects the tag; an absent CONTENTS compound reads as
        // empty and fails here too.
        if (!saved.contains("Health") || saved.getFloat("Health") <= 0.0F) {
            return fail(player, "invalid");
        }
        // If an entity with the stored UUID is loaded in any level, release is refused.
        if (saved.hasUUID("UUID")) {
            for (ServerLevel world : player.server.getAllLevels()) {
                if (world.getEntity(saved.getUUID("UUID")) != null) {
                    return fail(player, "duplicate");
                }
            }
        }
        // Open release needs a 19 by 12 by 19 box centred on the ground column (x from -9 to +10
        // exclusive), a chamber release a 3 by 3 by 3 box.
        AABB space = chamber == null
                ? new AABB(ground.getX() - 9, ground.getY(), ground.getZ() - 9, ground.getX() + 10,
                        ground.getY() + 12, ground.getZ() + 10)
                : new AABB(ground.getX() - 1, ground.getY(), ground.getZ() - 1, ground.getX() + 2,
                        ground.getY() + 3, ground.getZ() + 2);
        if (chamber != null) {
            // Chamber checks return a message-key suffix on failure or null when the chamber may
            // be used.
            String error = DragonStasisCompatibility.validate(player, hand, chamber, space);
            if (error != null) {
                return fail(player, error);
            }
        }
        // The box must sit within build height and the world border, with its corner chunks
        // loaded.
        if (space.minY < level.getMinBuildHeight() || space.maxY >= level.getMaxBuildHeight()
                || !level.getWorldBorder().isWithinBounds(space)
                || !level.hasChunksAt(BlockPos.containing(space.minX, space.minY, space.minZ),
                        BlockPos.containing(space.maxX, space.maxY, space.maxZ))) {
            return fail(player, chamber == null ? "space" : "stasis_space");
        }
        // Maxima are exclusive edges, hence the minus one; for ground at y 64 the open scan covers
        // y 64 to 75, and any block with a collision shape or fluid fails.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(space.minX, space.minY, space.minZ),
                BlockPos.containing(space.maxX - 1, space.maxY - 1, space.maxZ - 1))) {
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    || !level.getFluidState(pos).isEmpty()) {
                return fail(player, chamber == null ? "space" : "stasis_space");
            }
        }
        EnderDragon released = EntityType.ENDER_DRAGON.create(level);
        if (released == null) {
            return fail(player, "invalid");
        }
        // Dropping UUID keeps the fresh id given by create; passengers and leash are not restored.
        saved.remove("UUID");
        saved.remove("Passengers");
        saved.remove("Leash");
        released.load(saved);
        // Open release puts the dragon 4 blocks above the ground, centred on the block; a chamber
        // release puts it at ground level, facing the player's yaw.
        released.moveTo(ground.getX() + 0.5D, ground.getY() + (chamber == null ? 4 : 0),
                ground.getZ() + 0.5D, player.getYRot(),
                0.0F);
        released.setDeltaMovement(0.0D, 0.0D, 0.0D);
        // Detached from any End fight, the dragon circles ground; the same origin goes into
        // persistent data so restoreFlightOrigin can reapply it each time the dragon joins a
        // level.
        released.setDragonFight(null);
        released.setFightOrigin(ground);
        released.getPersistentData().putLong(ORIGIN, ground.asLong());
        released.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        if (chamber != null) {
            DragonStasisCompatibility.initialize(released);
        }
        // A failed spawn leaves the dragon in the stack and consumes no chamber operation, since
        // both happen only afterwards.
        if (!level.addFreshEntity(released)) {
            return fail(player, "spawn");
        }
        if (chamber != null) {
            DragonStasisCompatibility.consumeOperation(level, chamber);
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(CONTENTS));
        player.getCooldowns().addCooldown(stack.getItem(), 20);
        player.displayClientMessage(Component.translatable(
                "message.eternal_cultivation.vessel." + (chamber == null ? "released"
                        : "stasis_released")), true);
        return true;
    }

    @SubscribeEvent
    public static void restoreFlightOrigin(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide && event.getEntity() instanceof EnderDragon dragon
                && dragon.getPersistentData().contains(ORIGIN)) {
            dragon.setFightOrigin(BlockPos.of(dragon.getPersistentData().getLong(ORIGIN)));
        }
    }

    @SubscribeEvent
    public static void protectClaimedBlocks(LivingDestroyBlockEvent event) {
        if (event.getEntity() instanceof EnderDragon dragon && !dragon.level().isClientSide
                && ModList.get().isLoaded("ftbchunks")
                && DragonClaimProtection.isClaimed(dragon.level(), event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * Always returns false so callers can return it directly after a yellow action-bar message
     * keyed by reason.
     */
    private static boolean fail(Player player, String reason) {
        player.displayClientMessage(Component.translatable("message.eternal_cultivation.vessel." + reason)
                .withStyle(ChatFormatting.YELLOW), true);
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide) fail(player, filled(player.getItemInHand(hand)) ? "sneak" : "aim");
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public boolean isFoil(ItemStack stack) { return filled(stack); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines,
            TooltipFlag flag) {
        lines.add(Component.translatable("tooltip.eternal_cultivation.vessel."
                + (filled(stack) ? "filled" : "empty"))
                .withStyle(filled(stack) ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        lines.add(Component.translatable("tooltip.eternal_cultivation.vessel.capture")
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("tooltip.eternal_cultivation.vessel.release")
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("tooltip.eternal_cultivation.vessel.stasis")
                .withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("tooltip.eternal_cultivation.vessel.warning")
                .withStyle(ChatFormatting.RED));
    }
}
