/*
 * Copies a player's cultivation state into one packet so the client can mirror it. The from
 * overloads build the payload from CultivationData. The equipped formation and the immortal body
 * flag are supplied by the caller rather than read from the data. The hand-written codec writes
 * nineteen fields in a fixed order, storing equipment ordinals shifted up by one. On the client,
 * handle pushes the formation and the immortal body flag into ClientCultivationState, then
 * replaces the rest of the state with a snapshot rebuilt from the remaining fields.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.sect.CultivationPath;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncCultivationPayload(
        int realm,
        int stage,
        int cultivation,
        int ki,
        boolean meditating,
        long learnedTechniques,
        int equippedFistOrdinal,
        int equippedPalmOrdinal,
        int equippedSwordOrdinal,
        int equippedSaberOrdinal,
        int equippedSpearOrdinal,
        int bonusMaxKi,
        int bonusKiRegeneration,
        int equippedArmorMaxKi,
        int equippedArmorKiRegeneration,
        int pathId,
        boolean dualPathAccess,
        int equippedFormationOrdinal,
        boolean immortalBody
) implements CustomPacketPayload {

    public static final Type<SyncCultivationPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "sync_cultivation"));

    /**
     * Built with StreamCodec.of, so the encoder and decoder are kept in step by hand: adding or
     * reordering a field in one lambda without the other shifts every later read.
     */
    public static final StreamCodec<ByteBuf, SyncCultivationPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> {
                ByteBufCodecs.VAR_INT.encode(buffer, payload.realm());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.stage());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.cultivation());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.ki());
                ByteBufCodecs.BOOL.encode(buffer, payload.meditating());
                // A long cannot be sent through VAR_INT, so this field is written as a fixed
                // 8-byte value and read back with readLong.
                buffer.writeLong(payload.learnedTechniques());
                // Equipment ordinals go through writeOptionalOrdinal so that the empty value -1 is
                // sent compactly.
                writeOptionalOrdinal(buffer, payload.equippedFistOrdinal());
                writeOptionalOrdinal(buffer, payload.equippedPalmOrdinal());
                writeOptionalOrdinal(buffer, payload.equippedSwordOrdinal());
                writeOptionalOrdinal(buffer, payload.equippedSaberOrdinal());
                writeOptionalOrdinal(buffer, payload.equippedSpearOrdinal());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.bonusMaxKi());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.bonusKiRegeneration());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.equippedArmorMaxKi());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.equippedArmorKiRegeneration());
                ByteBufCodecs.VAR_INT.encode(buffer, payload.pathId());
                ByteBufCodecs.BOOL.encode(buffer, payload.dualPathAccess());
                writeOptionalOrdinal(buffer, payload.equippedFormationOrdinal());
                ByteBufCodecs.BOOL.encode(buffer, payload.immortalBody());
            },
            buffer -> new SyncCultivationPayload(
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    buffer.readLong(),
                    readOptionalOrdinal(buffer),
                    readOptionalOrdinal(buffer),
                    readOptionalOrdinal(buffer),
                    readOptionalOrdinal(buffer),
                    readOptionalOrdinal(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    readOptionalOrdinal(buffer),
                    ByteBufCodecs.BOOL.decode(buffer)));

    /**
     * Uses -1 as the formation ordinal, which writeOptionalOrdinal sends as 0, and, through the
     * next overload, false for immortalBody.
     */
    public static SyncCultivationPayload from(CultivationData data) {
        return from(data, -1);
    }

    public static SyncCultivationPayload from(CultivationData data, int equippedFormationOrdinal) {
        return from(data, equippedFormationOrdinal, false);
    }

    /**
     * The last two arguments come from the caller because CultivationData is not asked for them
     * here.
     */
    public static SyncCultivationPayload from(CultivationData data, int equippedFormationOrdinal,
                                              boolean immortalBody) {
        return new SyncCultivationPayload(
                data.realmIndex(),
                data.stage(),
                data.cultivation(),
                data.ki(),
                data.meditating(),
                data.learnedTechniques(),
                data.equippedFistOrdinal(),
                data.equippedPalmOrdinal(),
                data.equippedSwordOrdinal(),
                data.equippedSaberOrdinal(),
                data.equippedSpearOrdinal(),
                data.bonusMaxKi(),
                data.bonusKiRegeneration(),
                data.equippedArmorMaxKi(),
                data.equippedArmorKiRegeneration(),
                data.pathId(),
                data.dualPathAccess(),
                equippedFormationOrdinal,
                immortalBody);
    }

    /**
     * Runs the ClientCultivationState calls directly rather than through context.enqueueWork.
     */
    public static void handle(SyncCultivationPayload payload, IPayloadContext context) {
        ClientCultivationState.setFormation(payload.equippedFormationOrdinal());
        ClientCultivationState.setImmortalBody(payload.immortalBody());
        // clientSnapshot takes only the first fifteen values; dual path access and the path are
        // applied afterwards, and pathId is turned back into a CultivationPath through byId.
        ClientCultivationState.update(CultivationData.clientSnapshot(
                payload.realm(),
                payload.stage(),
                payload.cultivation(),
                payload.ki(),
                payload.meditating(),
                payload.learnedTechniques(),
                payload.equippedFistOrdinal(),
                payload.equippedPalmOrdinal(),
                payload.equippedSwordOrdinal(),
                payload.equippedSaberOrdinal(),
                payload.equippedSpearOrdinal(),
                payload.bonusMaxKi(),
                payload.bonusKiRegeneration(),
                payload.equippedArmorMaxKi(),
                payload.equippedArmorKiRegeneration()
        ).withDualPathAccess(payload.dualPathAccess())
                .withPath(CultivationPath.byId(payload.pathId())));
    }

    /**
     * Shifts by one because a negative VAR_INT takes five bytes: the empty value -1 becomes 0 and
     * fits in one byte, and ordinal 3 is sent as 4.
     */
    private static void writeOptionalOrdinal(ByteBuf buffer, int ordinal) {
        ByteBufCodecs.VAR_INT.encode(buffer, ordinal + 1);
    }

    /**
     * Reverses writeOptionalOrdinal, so a received 0 becomes -1 and a received 4 becomes 3.
     */
    private static int readOptionalOrdinal(ByteBuf buffer) {
        return ByteBufCodecs.VAR_INT.decode(buffer) - 1;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
