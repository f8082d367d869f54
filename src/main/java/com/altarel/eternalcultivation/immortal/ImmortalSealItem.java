/*
 * Implements a reusable seal that toggles the player between their current dimension and the
 * Immortal Lands. use forwards server-side clicks to travel. travel checks preconditions, picks a
 * destination and a landing, and teleports the player. Only after a successful move does it record
 * or clear the return point, grant an advancement and start a cooldown. Every failed check returns
 * before the journey data, the item or the cooldown change.
 */
package com.altarel.eternalcultivation.immortal;

import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.entity.GuardianArena;
import com.altarel.eternalcultivation.world.ModDimensions;
import com.altarel.eternalcultivation.world.SurfaceArrival;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public final class ImmortalSealItem extends Item {
    public ImmortalSealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            travel(serverPlayer);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Dead, spectating, riding or cooling-down players cannot travel.
     */
    public static boolean travel(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator() || player.isPassenger()
                || player.getCooldowns().isOnCooldown(ImmortalContent.SEAL.get())) return false;
        // Because travel is public, it rechecks that a seal is actually in one of the player's
        // hands.
        if (!player.getMainHandItem().is(ImmortalContent.SEAL.get())
                && !player.getOffhandItem().is(ImmortalContent.SEAL.get())) return false;
        // Being inside the Immortal Lands means this use is a departure.
        boolean departing = player.level().dimension().equals(ModDimensions.IMMORTAL_LANDS);
        // Only entering is gated by realm 10 (creative bypasses it). Leaving is always allowed.
        if (!departing && !player.isCreative()
                && player.getData(ModAttachments.CULTIVATION).realmIndex() < 10) {
            tell(player, "Only a Martial God can cross into the Immortal Realm.");
            return false;
        }
        if (GuardianArena.locked(player)) {
            tell(player, "Finish your active trial before traveling.");
            return false;
        }
        CompoundTag data = player.getData(ModAttachments.IMMORTAL_JOURNEY).copy();
        ResourceKey<Level> destination = ModDimensions.IMMORTAL_LANDS;
        BlockPos preferred = new BlockPos(0, 100, 0);
        if (departing) {
            // An empty or unparsable stored dimension falls back to the Overworld. So does a
            // stored Immortal Lands id, which would otherwise send the player back where they are.
            String stored = data.getString("ReturnDimension");
            ResourceLocation id = stored.isEmpty() ? null : ResourceLocation.tryParse(stored);
            destination = id == null ? Level.OVERWORLD : ResourceKey.create(Registries.DIMENSION, id);
            if (destination.equals(ModDimensions.IMMORTAL_LANDS)) destination = Level.OVERWORLD;
            // A missing return position falls back to the Overworld's shared spawn.
            preferred = data.contains("ReturnPos") ? BlockPos.of(data.getLong("ReturnPos"))
                    : player.server.overworld().getSharedSpawnPos();
        }
        // getLevel returns null when no level exists for that key.
        ServerLevel level = player.server.getLevel(destination);
        if (level == null) {
            tell(player, "The destination is unavailable; your seal was not consumed.");
            return false;
        }
        // Departures look for a surface near the return point. Arrivals use the island ring
        // search.
        Optional<BlockPos> safe = departing ? SurfaceArrival.find(level, player, preferred)
                : ImmortalSafety.islandLanding(level, player);
        if (safe.isEmpty()) {
            tell(player, "No safe surface landing was found. Keep the seal and try from another location.");
            return false;
        }
        // The origin is captured before changeDimension, which moves the player.
        String origin = player.level().dimension().location().toString();
        long originPos = player.blockPosition().asLong();
        Entity moved = player.changeDimension(new DimensionTransition(
                level, Vec3.atBottomCenterOf(safe.get()), Vec3.ZERO, player.getYRot(), player.getXRot(),
                false, DimensionTransition.PLAY_PORTAL_SOUND));
        // A null result means the move failed. Nothing is stored and no cooldown starts.
        if (moved == null) return false;
        if (departing) {
            data.remove("ReturnDimension");
            data.remove("ReturnPos");
            ImmortalJourney.award(player, "return");
        } else {
            // Entering records where the player came from, so the next use can return them there.
            data.putString("ReturnDimension", origin);
            data.putLong("ReturnPos", originPos);
            ImmortalJourney.award(player, "enter");
        }
        player.setData(ModAttachments.IMMORTAL_JOURNEY, data);
        player.resetFallDistance();
        // 60 ticks gives a three-second cooldown.
        player.getCooldowns().addCooldown(ImmortalContent.SEAL.get(), 60);
        tell(player, departing
                ? "You return from the Immortal Realm."
                : "Welcome to the Immortal Realm. Use the seal again to return. Beware: immortals of the opposing sect attack on sight.");
        return true;
    }

    private static void tell(ServerPlayer player, String message) {
        // Messages go to chat, not the action bar.
        player.displayClientMessage(Component.literal(message), false);
    }

    /**
     * The tooltip is the same for every stack.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.literal("Martial God required. Right-click to enter the Immortal Realm."));
        tooltip.add(Component.literal("Use again there to return to a safe surface near your departure."));
        tooltip.add(Component.literal("Reusable. Keep it with you."));
    }
}
