/*
 * Limits sect altar crafting to players sworn to the altar's path. withPlayer binds the crafting
 * player to the current thread for the length of an action. allowed, currentPath and matchesOath
 * then read that binding without being handed the player. Path data comes from the client cache on
 * the client side and from the player attachment on the server.
 */
package com.altarel.eternalcultivation.sect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.network.ClientCultivationState;

import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

public final class SectCraftingAccess {
    private static final ThreadLocal<Player> CRAFTER = new ThreadLocal<>();

    private SectCraftingAccess() {
    }

    /**
     * The earlier binding is restored afterwards, so nested calls work. The entry is removed when
     * there was none, so no player stays bound to the thread.
     */
    public static <T> T withPlayer(Player player, Supplier<T> action) {
        Player previous = CRAFTER.get();
        CRAFTER.set(player);
        try {
            return action.get();
        } finally {
            if (previous == null) {
                CRAFTER.remove();
            } else {
                CRAFTER.set(previous);
            }
        }
    }

    /**
     * Anything other than a sect altar block item maps to UNPLEDGED.
     */
    public static CultivationPath altarPath(ItemStack stack) {
        return stack.getItem() instanceof BlockItem item
                && item.getBlock() instanceof SectAltarBlock altar
                ? altar.path() : CultivationPath.UNPLEDGED;
    }

    /**
     * A null player or an UNPLEDGED path is always refused.
     */
    public static boolean allowed(Player player, CultivationPath path) {
        if (player == null || path == CultivationPath.UNPLEDGED) return false;
        CultivationData cultivation = player.level().isClientSide()
                ? ClientCultivationState.get()
                : player.getData(ModAttachments.CULTIVATION);
        return cultivation.path() == path;
    }

    public static boolean allowed(CultivationPath path) {
        return allowed(CRAFTER.get(), path);
    }

    public static CultivationPath currentPath() {
        Player player = CRAFTER.get();
        if (player == null) return CultivationPath.UNPLEDGED;
        return (player.level().isClientSide() ? ClientCultivationState.get()
                : player.getData(ModAttachments.CULTIVATION)).path();
    }

    /**
     * With a bound crafter, the crafter's oath decides. Otherwise the path stored on the input
     * decides, which requires the input to implement SectCraftingInput or the cast fails.
     */
    public static boolean matchesOath(CraftingInput input, CultivationPath path) {
        return CRAFTER.get() != null
                ? allowed(path)
                : ((SectCraftingInput) input).eternalCultivation$craftingPath() == path;
    }

    /**
     * Results that are not altars can always be taken.
     */
    public static boolean mayTake(Player player, ItemStack result) {
        CultivationPath path = altarPath(result);
        return path == CultivationPath.UNPLEDGED || allowed(player, path);
    }
}
