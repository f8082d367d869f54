// Stand-in for the inputs and readings of a fight: a player turning toward a target, another player's client sending a payload, the boss bars shown.
package standin;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadFlow;

public final class HostFights {
    private HostFights() {}

    /** The mouse: the player looks at the middle of the target. */
    public static void lookAt(ServerPlayer player, Entity target) {
        HostMoves.lookAt(player, target.position().add(0, target.getBbHeight() * 0.5, 0));
    }

    /** Another player's client sends the payload: it goes through its codec and reaches the server handler as that player's. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sendAs(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec codec = NetworkRegistry.get(payload.type().id()).codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), Host.server().registryAccess());
        codec.encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
        Host.server().execute(() -> Host.guard("server handler of " + payload.type().id(), () -> NetworkRegistry.handle(decoded,
                PayloadFlow.SERVERBOUND, new Network.Context(player, PayloadFlow.SERVERBOUND, reply -> {}))));
    }

    /** The boss bars the player's screen shows (visible bars the player was added to): their names. */
    public static List<String> bossBars(ServerPlayer player) {
        List<String> names = new ArrayList<>();
        synchronized (ServerBossEvent.ALL) {
            for (ServerBossEvent bar : ServerBossEvent.ALL) if (bar.isVisible() && bar.getPlayers().contains(player)) names.add(bar.getName().getString());
        }
        return names;
    }
}
