// Stand-in for PlayerAnimator's PlayerAnimationFactory (dev.kosmx.playerAnim.minecraftApi): creates a per-player animation layer.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    /** Registered factories; each new player gets one layer per factory, keyed by id. */
    final class FactoryHolder {
        public record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {}

        private final List<Entry> factories = new ArrayList<>();

        private FactoryHolder() {}

        public synchronized void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
            factories.sort(Comparator.comparingInt(Entry::priority));
        }

        public synchronized List<Entry> getFactories() { return List.copyOf(factories); }
    }
}
