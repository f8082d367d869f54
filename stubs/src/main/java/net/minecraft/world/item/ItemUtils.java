// Stand-in for Minecraft's ItemUtils (net.minecraft.world.item): small helpers for item use.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ItemUtils {
    private ItemUtils() {
    }

    /** Starts the player using the held item and reports a consume result. */
    public static InteractionResultHolder<ItemStack> startUsingInstantly(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /** What the hand holds after one of {@code held} became {@code filled}: the filled stack alone, or the rest with the filled one put in the inventory (a creative player keeps the held stack and gets the filled one once). */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack filled) {
        if (player.getAbilities().instabuild) {
            if (!player.getInventory().contains(filled)) player.getInventory().add(filled);
            return held;
        }
        held.shrink(1);
        if (held.isEmpty()) return filled;
        if (!player.getInventory().add(filled)) player.drop(filled, false);
        return held;
    }
}
