// Stand-in for Minecraft's ConsumeItemTrigger (net.minecraft.advancements.critereon): records "player consumed item" events for listeners.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger implements CriterionTrigger<ItemStack> {
    private final List<BiConsumer<ServerPlayer, ItemStack>> listeners = new ArrayList<>();

    /** Registers a callback (e.g. by the host) run on every trigger. */
    public void addListener(BiConsumer<ServerPlayer, ItemStack> listener) {
        listeners.add(listener);
    }

    public void removeListener(BiConsumer<ServerPlayer, ItemStack> listener) {
        listeners.remove(listener);
    }

    public void trigger(ServerPlayer player, ItemStack stack) {
        for (BiConsumer<ServerPlayer, ItemStack> listener : List.copyOf(listeners)) listener.accept(player, stack);
    }
}
