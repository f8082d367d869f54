/*
 * Decodes a one-integer formation command and, on the server, routes it to FormationLoadout. The
 * value -1 asks to cast, and every other value is handed to equip as the technique to select.
 * Payloads that arrive without a server-side player are ignored.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.effect.FormationLoadout;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FormationActionPayload(int technique) implements CustomPacketPayload {
    public static final Type<FormationActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "formation_action"));
    /**
     * The wire form is just the technique field as a variable-length int, so small values such as
     * -1 or low indices need few bytes.
     */
    public static final StreamCodec<ByteBuf, FormationActionPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, FormationActionPayload::technique, FormationActionPayload::new);

    /**
     * Only acts when the context player is a ServerPlayer, so a payload without a server-side
     * player does nothing.
     */
    public static void handle(FormationActionPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // -1 is the cast sentinel; any other value, negatives included, goes to equip unchanged,
        // e.g. 3 equips technique 3.
        if (p.technique == -1) FormationLoadout.cast(player);
        else FormationLoadout.equip(player, p.technique);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
