/*
 * Asks the server to cast a combat technique, identified by one integer. Values from 0 up to the
 * number of TechniqueCategory constants minus one pick that category for
 * CombatTechniqueExecutor.cast. The value equal to that count means "use the held weapon" and goes
 * to castHeldWeapon. Anything else is dropped.
 */
package com.altarel.eternalcultivation.network;

import com.altarel.eternalcultivation.technique.CombatTechniqueExecutor;
import com.altarel.eternalcultivation.technique.TechniqueCategory;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TechniqueCastPayload(int categoryOrdinal) implements CustomPacketPayload {
    /**
     * Equal to the category count, so it is one past the last valid ordinal and cannot clash with
     * a category; with N categories, 0 to N-1 are categories and N is the held weapon.
     */
    public static final int HELD_WEAPON_CATEGORY = TechniqueCategory.values().length;
    public static final Type<TechniqueCastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("eternal_cultivation", "cast_technique"));
    public static final StreamCodec<ByteBuf, TechniqueCastPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, TechniqueCastPayload::categoryOrdinal, TechniqueCastPayload::new);

    public static void handle(TechniqueCastPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The held-weapon value is tested first because the range check below would otherwise
        // reject it as out of bounds.
        if (payload.categoryOrdinal == HELD_WEAPON_CATEGORY) CombatTechniqueExecutor.castHeldWeapon(player);
        else if (payload.categoryOrdinal >= 0 && payload.categoryOrdinal < TechniqueCategory.values().length) {
            CombatTechniqueExecutor.cast(player, TechniqueCategory.values()[payload.categoryOrdinal]);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
