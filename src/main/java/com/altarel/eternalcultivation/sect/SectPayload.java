/*
 * Sends the sect altar screen state to the client: the altar's BlockPos, altar and player path
 * ordinals, merit, completed count, active mission index, progress, cooldown, realm, a 64-bit
 * learned value, the contract list and the claimed contract ids. The writer sends the fixed fields
 * first, then two lists, each prefixed by its size. read mirrors this order and rejects any list
 * size outside 0 to 256. The client handler opens SectScreen with the result.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.client.screen.SectScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SectPayload(BlockPos pos, int altarPath, int playerPath, int merit, int completed, int mission,
        int progress, int cooldown, int realm, long learned, List<SectContract> contracts,
        List<String> claimed) implements CustomPacketPayload {
    public static final Type<SectPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "sect_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SectPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBlockPos(payload.pos);
                buf.writeVarInt(payload.altarPath);
                buf.writeVarInt(payload.playerPath);
                buf.writeVarInt(payload.merit);
                buf.writeVarInt(payload.completed);
                buf.writeVarInt(payload.mission);
                buf.writeVarInt(payload.progress);
                buf.writeVarInt(payload.cooldown);
                buf.writeVarInt(payload.realm);
                buf.writeLong(payload.learned);
                buf.writeVarInt(payload.contracts.size());
                // Each contract writes itself, so SectContract.write and SectContract.read must
                // stay symmetric, or the claimed list that follows is misread.
                payload.contracts.forEach(mission -> mission.write(buf));
                buf.writeVarInt(payload.claimed.size());
                // Claimed ids are capped at 256 characters on both sides.
                payload.claimed.forEach(id -> buf.writeUtf(id, 256));
            }, SectPayload::read);

    /**
     * The lists are copied into unmodifiable ones, so later changes to the caller's lists do not
     * reach the record. List.copyOf throws on null elements.
     */
    public SectPayload {
        contracts = List.copyOf(contracts);
        claimed = List.copyOf(claimed);
    }

    public SectContract active() {
        // An index out of range, such as -1 when no mission is active, gives null instead of an
        // exception.
        return mission >= 0 && mission < contracts.size() ? contracts.get(mission) : null;
    }

    public boolean finite() {
        // True when no contract is repeatable, and also when the list is empty.
        return contracts.stream().noneMatch(SectContract::repeatable);
    }

    private static SectPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int altar = buf.readVarInt();
        int path = buf.readVarInt();
        int merit = buf.readVarInt();
        int completed = buf.readVarInt();
        int mission = buf.readVarInt();
        int progress = buf.readVarInt();
        int cooldown = buf.readVarInt();
        int realm = buf.readVarInt();
        long learned = buf.readLong();
        List<SectContract> contracts = new ArrayList<>();
        // The size is checked before the loop, so a corrupt count fails decoding instead of
        // driving a huge loop.
        int count = boundedSize(buf);
        for (int i = 0; i < count; i++)
            contracts.add(SectContract.read(buf));
        List<String> claimed = new ArrayList<>();
        count = boundedSize(buf);
        for (int i = 0; i < count; i++) {
            claimed.add(buf.readUtf(256));
        }
        return new SectPayload(pos, altar, path, merit, completed, mission, progress, cooldown, realm,
                learned, contracts, claimed);
    }

    private static int boundedSize(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // The 256 ceiling applies to both lists. The writer does not check it, so sending more
        // than 256 entries breaks decoding on the client.
        if (size < 0 || size > 256)
            throw new IllegalArgumentException("Invalid sect list size");
        return size;
    }

    public static void handle(SectPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The distribution check limits opening the screen to a client run.
            if (FMLEnvironment.dist.isClient())
                SectScreen.open(payload);
        });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
