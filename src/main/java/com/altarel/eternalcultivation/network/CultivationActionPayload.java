/*
 * Carries a client's request for a cultivation action to the server as one VarInt action code.
 * handle acts only when the sender is a ServerPlayer. REQUEST_SYNC refreshes armor-derived
 * cultivation data, stores it if changed, sends a SyncCultivationPayload and syncs the inner
 * world. TOGGLE_MEDITATION flips the meditating state, shows a message, broadcasts the meditation
 * animation and syncs. Unknown action codes are only logged.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.EternalCultivation;
import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.ArmorEnchantmentEffects;
import com.altarel.eternalcultivation.effect.FormationLoadout;
import com.altarel.eternalcultivation.effect.MeditationEffects;
import com.altarel.eternalcultivation.immortal.ImmortalPaths;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client request for a cultivation action: state synchronization or meditation toggle. */
public record CultivationActionPayload(int action) implements CustomPacketPayload {
    public static final int REQUEST_SYNC = 0;
    public static final int TOGGLE_MEDITATION = 1;

    public static final Type<CultivationActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "cultivation_action"));

    public static final StreamCodec<ByteBuf, CultivationActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CultivationActionPayload::action, CultivationActionPayload::new);

    public static void handle(CultivationActionPayload payload, IPayloadContext context) {
        // Anything other than a server-side player is ignored.
        if (!(context.player() instanceof ServerPlayer player)) return;
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        switch (payload.action) {
            case REQUEST_SYNC -> refreshArmorAndSync(player);
            case TOGGLE_MEDITATION -> toggleMeditation(player, data);
            default -> EternalCultivation.LOGGER.warn(
                    "Received unknown cultivation action {}", payload.action);
        }
    }

    private static void refreshArmorAndSync(ServerPlayer player, CultivationData data) {
        CultivationData updated = ArmorEnchantmentEffects.refresh(player, data);
        // Writes back to the attachment only when the armor refresh changed something.
        if (!updated.equals(data)) player.setData(ModAttachments.CULTIVATION, updated);
        sync(player, updated);
    }

    public static void refreshArmorAndSync(ServerPlayer player) {
        refreshArmorAndSync(player, player.getData(ModAttachments.CULTIVATION));
        InnerWorldService.sync(player, false);
    }

    private static void toggleMeditation(ServerPlayer player, CultivationData data) {
        CultivationData updated;
        if (data.meditating()) {
            updated = data.stopMeditating();
            // The true argument shows the text in the action bar instead of chat.
            player.displayClientMessage(
                    Component.literal("You stop meditating."), true);
        } else {
            // Meditation records the player's current position.
            updated = data.startMeditating(player.getX(), player.getY(), player.getZ());
            MeditationEffects.spawnMeditationStart(player);
            player.displayClientMessage(Component.literal(
                    "You enter the lotus position and circulate your Ki."), true);
        }

        // Stored first, so the attachment already holds the new state while the animation
        // broadcast and the sync are sent.
        player.setData(ModAttachments.CULTIVATION, updated);
        MeditationAnimationPayload.broadcast(player, updated.meditating());
        sync(player, updated);
    }

    public static void sync(ServerPlayer player, CultivationData data) {
        // The sync payload bundles the data with the player's formation ordinal and the
        // ImmortalPaths.empowered result.
        PacketDistributor.sendToPlayer(player, SyncCultivationPayload.from(data, FormationLoadout.ordinal(player), ImmortalPaths.empowered(player)));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
