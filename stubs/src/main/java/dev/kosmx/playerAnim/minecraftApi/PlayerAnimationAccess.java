// Stand-in for PlayerAnimator's PlayerAnimationAccess (dev.kosmx.playerAnim.minecraftApi): per-player animation data, built from the factories.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {}

    /**
     * Here the factories run on a player's first lookup; in playerAnimator they run when the
     * client player is built.
     */
    public static synchronized PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return DATA.computeIfAbsent(player, p -> {
            PlayerAssociatedAnimationData data = new PlayerAssociatedAnimationData();
            for (PlayerAnimationFactory.FactoryHolder.Entry entry : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.getFactories()) {
                IAnimation layer = entry.factory().invoke(p);
                if (layer != null) data.set(entry.id(), layer);
            }
            return data;
        });
    }

    /** One client tick of the player's layers (what playerAnimator's tick hook does). */
    public static void tick(AbstractClientPlayer player) {
        PlayerAssociatedAnimationData data;
        synchronized (PlayerAnimationAccess.class) {
            data = DATA.get(player);
        }
        if (data != null) data.all().values().forEach(IAnimation::tick);
    }

    /** Layers of one player by id. */
    public static class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers = new LinkedHashMap<>();

        public IAnimation get(ResourceLocation id) { return layers.get(id); }

        public void set(ResourceLocation id, IAnimation animation) {
            if (animation == null) layers.remove(id);
            else layers.put(id, animation);
        }

        public Map<ResourceLocation, IAnimation> all() { return layers; }
    }
}
