/*
 * Sends the holder a RealmDestinationsPayload when the item is used on the server, and leaves the
 * choice of realm to whoever receives it. The payload carries GuardianRealmTravel.mask for that
 * player and whether the current dimension is a guardian dimension. The stack is returned as it
 * was.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.entity.GuardianKind;
import com.altarel.eternalcultivation.world.GuardianRealmTravel;
import com.altarel.eternalcultivation.world.ModDimensions;
import com.altarel.eternalcultivation.world.RealmDestinationsPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The seal of one guardian realm. Using it opens the realm chooser; GuardianRealmTravel re-checks
 * every condition when a destination comes back.
 */
public final class GuardianRealmSealItem extends LoreItem {
    /**
     * Fixed at construction, so each guardian realm needs its own registered seal instance.
     */
    private final GuardianKind kind;

    public GuardianRealmSealItem(Properties properties, GuardianKind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The server-side check and the ServerPlayer pattern keep the send on the server, which
        // owns the player's connection.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Both values are read at the moment of use, so the payload shows the player's state
            // when they use the seal.
            PacketDistributor.sendToPlayer(serverPlayer, new RealmDestinationsPayload(
                    GuardianRealmTravel.mask(serverPlayer), ModDimensions.isGuardian(level.dimension())));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
