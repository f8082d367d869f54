/*
 * Moves a player between their home dimension and the guardian realms. Destinations 0..2 go to
 * GuardianKind.byId, and 3 means return. travel checks the seal in hand, the shared cooldown, the
 * arena lock and the hunt unlock, then picks a target dimension and asks SurfaceArrival for a
 * landing spot. If entering a realm finds no spot, it builds a landing terrace instead. The
 * GUARDIAN_RETURN attachment stores the origin on the first entry from a non-guardian dimension
 * and is cleared on return. mask packs the unlocked kinds into bits.
 */
package com.altarel.eternalcultivation.world;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.item.GuardianItems;
import com.altarel.eternalcultivation.item.GuardianRealmSealItem;
import com.altarel.eternalcultivation.item.ModItems;
import com.altarel.eternalcultivation.sect.GuardianHuntService;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public final class GuardianRealmTravel {
    private GuardianRealmTravel() {}

    /**
     * Accepts either the shattered seal or any GuardianRealmSealItem, in either hand.
     */
    public static boolean holdsSeal(ServerPlayer p) {
        return isSeal(p.getMainHandItem().getItem()) || isSeal(p.getOffhandItem().getItem());
    }

    private static boolean isSeal(Item item) {
        return item == ModItems.SHATTERED_MERIDIAN_SEAL.get() || item instanceof GuardianRealmSealItem;
    }

    private static boolean holds(ServerPlayer player, Item item) {
        return player.getMainHandItem().is(item) || player.getOffhandItem().is(item);
    }

    /**
     * Puts the shattered seal and every kind's seal on the same cooldown, so no seal can be used
     * to skip the lockout.
     */
    private static void cooldown(ServerPlayer player, int ticks) {
        player.getCooldowns().addCooldown(ModItems.SHATTERED_MERIDIAN_SEAL.get(), ticks);
        for (GuardianKind kind : GuardianKind.values()) player.getCooldowns().addCooldown(GuardianItems.seal(kind), ticks);
    }

    /**
     * Creative players bypass the hunt; otherwise the kind's hunt stage must be above zero.
     */
    public static boolean unlocked(ServerPlayer player, GuardianKind kind) {
        return player.isCreative() || GuardianHuntService.stage(player, kind) > 0;
    }

    /**
     * Sets one bit per unlocked kind at its ordinal; for example, ordinals 0 and 2 unlocked give
     * 0b101 = 5.
     */
    public static int mask(ServerPlayer player) {
        int mask = 0;
        for (GuardianKind kind : GuardianKind.values())
            if (unlocked(player, kind)) mask |= 1 << kind.ordinal();
        return mask;
    }

    public static boolean travel(ServerPlayer p, int destination) {
        // Only the shattered seal's cooldown is checked; cooldown() always sets it together with
        // every kind's seal.
        if (destination < 0 || destination > 3 || !p.isAlive() || p.isSpectator() || !holdsSeal(p)
                || p.getCooldowns().isOnCooldown(ModItems.SHATTERED_MERIDIAN_SEAL.get())
                || GuardianArena.locked(p)) return false;
        boolean returning = destination == 3;
        // A return is only allowed from inside a guardian realm.
        if (returning && !ModDimensions.isGuardian(p.level().dimension())) return false;
        if (!returning) {
            GuardianKind kind = GuardianKind.byId(destination);
            // Entering a realm needs that kind's own seal; holding some other seal is not enough.
            if (!holds(p, GuardianItems.seal(kind))) return false;
            if (!unlocked(p, kind)) {
                p.displayClientMessage(Component.literal("Accept the " + kind.name + " hunt from your sect master before using this seal."), true);
                return false;
            }
        }
        CompoundTag saved = p.getData(ModAttachments.GUARDIAN_RETURN);
        ResourceKey<Level> key = returning ? Level.OVERWORLD
                : ModDimensions.guardian(GuardianKind.byId(destination));
        // When entering a realm, the search is centred on the world origin column.
        BlockPos requested = BlockPos.ZERO;
        if (returning) {
            String stored = saved.getString("Dimension");
            // An empty string means no origin was saved, and tryParse yields null for a malformed
            // id; both keep the overworld default.
            ResourceLocation id = stored.isEmpty() ? null : ResourceLocation.tryParse(stored);
            if (id != null) {
                ResourceKey<Level> from = ResourceKey.create(Registries.DIMENSION, id);
                // A saved guardian dimension is ignored, so a return cannot land in another
                // guardian realm.
                if (!ModDimensions.isGuardian(from)) key = from;
            }
            // Without a saved position, the player's current coordinates are reused in the target
            // dimension.
            requested = saved.contains("Position") ? BlockPos.of(saved.getLong("Position")) : p.blockPosition();
        }
        if (key.equals(p.level().dimension())) return false;
        ServerLevel to = p.getServer().getLevel(key);
        if (to == null) {
            p.displayClientMessage(Component.literal("That realm is unavailable on this server."), true);
            return false;
        }
        // Set before the search, so even a failed search costs 20 ticks of cooldown.
        cooldown(p, 20);
        Optional<BlockPos> spot = SurfaceArrival.find(to, p, requested);
        // When entering a guardian realm without a safe surface spot, build a
        // landing terrace above the highest nearby terrain instead.
        if (spot.isEmpty() && !returning) spot = landingTerrace(to, p, requested);
        if (spot.isEmpty()) {
            p.displayClientMessage(Component.literal("No safe open-air arrival was found. Your seal was not consumed."), true);
            return false;
        }
        // Captured before changeDimension, while the player still stands at the origin.
        CompoundTag origin = new CompoundTag();
        origin.putString("Dimension", p.level().dimension().location().toString());
        origin.putLong("Position", p.blockPosition().asLong());
        // Remembers the origin only when coming from outside the guardian realms, so hopping
        // between realms keeps the first origin.
        boolean remember = !returning && !ModDimensions.isGuardian(p.level().dimension());
        Entity changed = p.changeDimension(new DimensionTransition(to, Vec3.atBottomCenterOf(spot.get()),
                Vec3.ZERO, p.getYRot(), p.getXRot(), false, DimensionTransition.PLAY_PORTAL_SOUND));
        // Attachment, fall reset and cooldown go on the entity returned by changeDimension.
        if (changed instanceof ServerPlayer arrived) {
            if (remember) arrived.setData(ModAttachments.GUARDIAN_RETURN, origin);
            else if (returning) arrived.setData(ModAttachments.GUARDIAN_RETURN, new CompoundTag());
            arrived.resetFallDistance();
            cooldown(arrived, 60);
            return true;
        }
        return false;
    }

    /**
     * Builds a 9×9 floor above the tallest terrain around the requested point and then validates
     * the spot over its centre.
     */
    private static Optional<BlockPos> landingTerrace(ServerLevel level, ServerPlayer player, BlockPos requested) {
        if (!ModDimensions.isGuardian(level.dimension())) return Optional.empty();
        BlockPos center = level.getWorldBorder().clampToBounds(requested);
        int top = level.getMinBuildHeight();
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) {
            // Loads each chunk so the heightmap read is valid; top ends at the highest of the 81
            // columns.
            level.getChunk((center.getX() + x) >> 4, (center.getZ() + z) >> 4);
            top = Math.max(top, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    center.getX() + x, center.getZ() + z));
        }
        int y = top + 1;
        // The floor plus three free layers above it must fit under the build limit.
        if (y + 4 >= level.getMaxBuildHeight()) return Optional.empty();
        BlockPos floor = new BlockPos(center.getX(), y, center.getZ());
        // Never overwrite existing blocks; the terrace is only built in a
        // completely free 9×9×4 volume.
        for (BlockPos pos : BlockPos.betweenClosed(floor.offset(-4, 0, -4), floor.offset(4, 3, 4))) {
            if (!level.getWorldBorder().isWithinBounds(pos) || !level.isEmptyBlock(pos)) return Optional.empty();
        }
        Block stone = level.dimension().equals(ModDimensions.AZURE_EXPANSE)
                ? Blocks.PRISMARINE_BRICKS : level.dimension().equals(ModDimensions.CINDER_HEAVEN)
                ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.DEEPSLATE_TILES;
        for (BlockPos pos : BlockPos.betweenClosed(floor.offset(-4, 0, -4), floor.offset(4, 0, 4)))
            level.setBlock(pos, stone.defaultBlockState(), Block.UPDATE_ALL);
        // Replaces the four floor blocks at (±3, ±3) with sea lanterns.
        for (int x : new int[] {-3, 3}) for (int z : new int[] {-3, 3})
            level.setBlock(floor.offset(x, 0, z), Blocks.SEA_LANTERN.defaultBlockState(), Block.UPDATE_ALL);
        // Checks the block above the floor centre, which now sits on the heightmap top; this can
        // still be empty, leaving the terrace built.
        return SurfaceArrival.find(level, player, floor.above());
    }
}
