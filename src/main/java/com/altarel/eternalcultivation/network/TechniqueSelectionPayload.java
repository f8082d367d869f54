/*
 * Carries a client's choice of active technique to the server as one var-int ordinal into
 * TechniqueDefinition.values(). handle drops the packet silently when the sender is not a server
 * player or the ordinal is out of range. It then sends an action-bar refusal when the technique is
 * not an active combat technique, is not learned, or needs a higher realm. On success it stores
 * the equipped data in the CULTIVATION attachment, names the activation key, and pushes the new
 * data back through CultivationActionPayload.sync.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.technique.TechniqueDefinition;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TechniqueSelectionPayload(int techniqueOrdinal) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TechniqueSelectionPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "select_technique"));
    /**
     * Decoding accepts any int, so range checking is left entirely to handle; small ordinals fit
     * in a single var-int byte.
     */
    public static final StreamCodec<ByteBuf, TechniqueSelectionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TechniqueSelectionPayload::techniqueOrdinal, TechniqueSelectionPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TechniqueSelectionPayload payload, IPayloadContext context) {
        // The ordinal comes from the client, so it is bounded before indexing: with five
        // techniques, 5 or -1 return here with no message.
        if (!(context.player() instanceof ServerPlayer player) || payload.techniqueOrdinal < 0
                || payload.techniqueOrdinal >= TechniqueDefinition.values().length) {
            return;
        }

        TechniqueDefinition technique = TechniqueDefinition.values()[payload.techniqueOrdinal];
        CultivationData data = player.getData(ModAttachments.CULTIVATION);
        if (!technique.isActiveCombatTechnique() || !data.hasTechnique(technique)) {
            player.displayClientMessage(Component.literal("You have not learned that active technique."), true);
            return;
        }
        // Realms compare by index, so a player whose realm index is 2 cannot equip a technique
        // requiring index 3.
        if (data.realmIndex() < technique.requiredRealm().index()) {
            player.displayClientMessage(Component.literal("Your current realm cannot support that technique."), true);
            return;
        }

        // Only the value returned by equipTechnique is written back and synced; the earlier data
        // reference is not reused.
        CultivationData updated = data.equipTechnique(technique);
        player.setData(ModAttachments.CULTIVATION, updated);
        player.displayClientMessage(Component.literal(technique.displayName() + " equipped. Cast it with " + technique.activationKey() + "."), true);
        // Sync runs after setData so the client receives exactly the stored state.
        CultivationActionPayload.sync(player, updated);
    }
}
