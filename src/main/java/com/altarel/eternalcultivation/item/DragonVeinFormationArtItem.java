/*
 * Points a player toward the nearest Dragon Vein Stone, for server players on the Demonic path or
 * with dual-path access, and only in the Shattered Meridian dimension. use runs those checks, then
 * findVein walks square rings outward from the player's block to radius 50, calling scanColumn on
 * each column, which scans from the minimum build height up to y 16. A hit gives a chat message
 * with the horizontal distance and the vein's Y, a particle trail toward it and a 100-tick
 * cooldown; no hit gives a message and a 40-tick cooldown.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.block.ModBlocks;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.world.ModDimensions;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class DragonVeinFormationArtItem extends LoreItem {
    public DragonVeinFormationArtItem(Properties properties) { super(properties); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Demonic Path formation art").withStyle(ChatFormatting.RED));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only returns a sided success; all checks and the search run on the server.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)
                || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        CultivationData cultivation = serverPlayer.getData(ModAttachments.CULTIVATION);
        // Dual-path access lets any path use the art.
        if (!cultivation.dualPathAccess() && cultivation.path() != CultivationPath.DEMONIC) {
            serverPlayer.displayClientMessage(Component.literal(
                    "This formation art requires the Demonic Path.").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        if (!level.dimension().equals(ModDimensions.SHATTERED_MERIDIAN)) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.eternal_cultivation.formation_wrong_dimension")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        BlockPos origin = serverPlayer.blockPosition();
        BlockPos found = findVein(serverLevel, origin);
        if (found == null) {
            serverPlayer.displayClientMessage(Component.translatable(
                    "message.eternal_cultivation.formation_not_found").withStyle(ChatFormatting.GRAY), true);
            serverPlayer.getCooldowns().addCooldown(this, 40);
            return InteractionResultHolder.success(stack);
        }
        int dx = found.getX() - origin.getX();
        int dz = found.getZ() - origin.getZ();
        // Horizontal distance only, rounded; dx 3 and dz 4 give 5.
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        serverPlayer.displayClientMessage(Component.translatable(
                "message.eternal_cultivation.formation_found", distance, found.getY())
                .withStyle(ChatFormatting.GOLD), false);
        // Twelve evenly spaced points from the player's column to the vein at 1.2 blocks above the
        // player's feet; step 12 lands on the centre of the found column.
        for (int step = 1; step <= 12; step++) {
            double x = origin.getX() + dx * step / 12.0D + 0.5D;
            double z = origin.getZ() + dz * step / 12.0D + 0.5D;
            serverLevel.sendParticles(ParticleTypes.END_ROD, x, origin.getY() + 1.2D, z, 3, 0.08D,
                    0.08D, 0.08D, 0.01D);
        }
        serverPlayer.getCooldowns().addCooldown(this, 100);
        return InteractionResultHolder.success(stack);
    }

    /**
     * Ring r checks the full rows at z minus and plus r, then the side columns without their
     * corners, so each column is scanned once except at radius 0, where the origin column is
     * scanned twice. At most 101 by 101 columns are searched; an inner ring always wins, but
     * within a ring the first hit in loop order is returned, not the nearest.
     */
    private static BlockPos findVein(ServerLevel level, BlockPos origin) {
        for (int radius = 0; radius <= 50; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                BlockPos found = scanColumn(level, origin.getX() + dx, origin.getZ() - radius);
                if (found != null) return found;
                found = scanColumn(level, origin.getX() + dx, origin.getZ() + radius);
                if (found != null) return found;
            }
            for (int dz = -radius + 1; dz < radius; dz++) {
                BlockPos found = scanColumn(level, origin.getX() - radius, origin.getZ() + dz);
                if (found != null) return found;
                found = scanColumn(level, origin.getX() + radius, origin.getZ() + dz);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static BlockPos scanColumn(ServerLevel level, int x, int z) {
        // The upper bound is a fixed y 16 whatever the player's height, and the lowest match is
        // returned; with a minimum height of -64 each column is 81 blocks.
        for (int y = level.getMinBuildHeight(); y <= 16; y++) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.getBlockState(pos).is(ModBlocks.DRAGON_VEIN_STONE.get())) return pos;
        }
        return null;
    }
}
