/*
 * Carries a menu's container id and search text from client to server. The codec writes a var-int
 * id and a UTF string of at most 64 characters, the same limit the menu applies. register installs
 * a server-bound handler under protocol version "1". The handler applies the text only when the
 * sender's open menu is a LibraryMenu with that id that is still valid.
 */
package com.altarel.cultivationlibrary;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Search text sent from the client to the open library menu on the server. */
public record LibrarySearch(int container, String text) implements CustomPacketPayload {
    public static final Type<LibrarySearch> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(CultivationLibrary.ID, "search"));
    public static final StreamCodec<RegistryFriendlyByteBuf, LibrarySearch> CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeVarInt(value.container);
                buf.writeUtf(value.text, 64);
            }, buf -> new LibrarySearch(buf.readVarInt(), buf.readUtf(64)));
    public Type<LibrarySearch> type() {
        return TYPE;
    }
    public static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork moves the handling onto the main server thread, where menu and archive state
        // are read and changed.
        event.registrar("1").playToServer(TYPE, CODEC, (payload, context) -> context.enqueueWork(() -> {
            var player = context.player();
            // Matching the container id keeps a search meant for one menu from being applied to a
            // different menu opened later.
            if (player.containerMenu instanceof LibraryMenu menu && menu.containerId == payload.container && menu.stillValid(player))
                menu.search(payload.text);
        }));
    }
}
