/*
 * Carries one player's ki aura state from server to client: entity id, player UUID, dimension, a
 * KiAuraProfile and a remove flag. handle queues ClientKiAuraState.accept with enqueueWork instead
 * of running it on the network thread.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.effect.KiAuraProfile;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record KiAuraPayload(int entityId, UUID player, ResourceLocation dimension, KiAuraProfile profile,
                            boolean remove) implements CustomPacketPayload {
    public static final Type<KiAuraPayload> TYPE = new Type<>(ResourceLocation.parse("eternal_cultivation:ki_aura"));
    public static final StreamCodec<FriendlyByteBuf, KiAuraPayload> CODEC = StreamCodec.of((buf, p) -> {
        buf.writeVarInt(p.entityId); buf.writeUUID(p.player); buf.writeResourceLocation(p.dimension);
        // Realm, stage, path and flags are written as single bytes and read back unsigned, so only
        // values 0..255 round-trip unchanged; traits use a VarInt.
        buf.writeByte(p.profile.realm()); buf.writeByte(p.profile.stage()); buf.writeByte(p.profile.path());
        buf.writeVarInt(p.profile.traits()); buf.writeByte(p.profile.flags()); buf.writeBoolean(p.remove);
    }, buf -> new KiAuraPayload(buf.readVarInt(), buf.readUUID(), buf.readResourceLocation(), new KiAuraProfile(
            buf.readUnsignedByte(), buf.readUnsignedByte(), buf.readUnsignedByte(), buf.readVarInt(), buf.readUnsignedByte()), buf.readBoolean()));

    public static void handle(KiAuraPayload payload, IPayloadContext context) { context.enqueueWork(() -> ClientKiAuraState.accept(payload)); }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
