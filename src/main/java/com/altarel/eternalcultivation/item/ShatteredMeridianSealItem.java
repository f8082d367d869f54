/*
 * Handles using a seal item that moves a server player between the Overworld and the Shattered
 * Meridian dimension, or out of a guardian dimension through GuardianRealmTravel. Use fails while
 * the item is on cooldown or GuardianArena reports the player locked. Otherwise it picks the
 * destination level and asks SurfaceArrival for a landing spot. It then teleports the player with
 * a portal sound and applies a 60-tick cooldown to the arriving player.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.world.GuardianRealmTravel;
import com.altarel.eternalcultivation.world.ModDimensions;
import com.altarel.eternalcultivation.world.SurfaceArrival;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public final class ShatteredMeridianSealItem extends LoreItem {
    public ShatteredMeridianSealItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server does the travel logic; the client falls through to sidedSuccess.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.getCooldowns().isOnCooldown(this) || GuardianArena.locked(serverPlayer)) {
                return InteractionResultHolder.fail(stack);
            }
            if (ModDimensions.isGuardian(level.dimension())) {
                // The guardian case is handed off entirely; the boolean result maps straight to
                // success or fail.
                return GuardianRealmTravel.travel(serverPlayer, 3)
                        ? InteractionResultHolder.success(stack)
                        : InteractionResultHolder.fail(stack);
            }
            // From the Shattered Meridian the target is the Overworld; from any other non-guardian
            // dimension, including the Nether, it is the Shattered Meridian. getLevel returns null
            // when that level is not loaded.
            ServerLevel destination = serverPlayer.getServer().getLevel(level.dimension().equals(ModDimensions.SHATTERED_MERIDIAN)
                    ? Level.OVERWORLD
                    : ModDimensions.SHATTERED_MERIDIAN);
            if (destination == null) {
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.eternal_cultivation.shattered_meridian_missing").withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // Only X and Z carry over; for example, a player at x=10.7, z=-3.2 yields the sample
            // (10, 0, -4), because containing floors each coordinate.
            BlockPos sample = BlockPos.containing(serverPlayer.getX(), 0.0D, serverPlayer.getZ());
            Optional<BlockPos> surface = SurfaceArrival.find(destination, serverPlayer, sample);
            if (surface.isEmpty()) {
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.eternal_cultivation.shattered_meridian_no_surface").withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            Entity changed = serverPlayer.changeDimension(new DimensionTransition(destination,
                    Vec3.atBottomCenterOf(surface.get()), Vec3.ZERO, serverPlayer.getYRot(),
                    serverPlayer.getXRot(), false, DimensionTransition.PLAY_PORTAL_SOUND));
            // The cooldown goes on the returned player object, and a null or non-player result
            // counts as failure. At 20 ticks per second, 60 ticks is three seconds.
            if (changed instanceof ServerPlayer arrived) {
                arrived.resetFallDistance();
                arrived.getCooldowns().addCooldown(this, 60);
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.fail(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
