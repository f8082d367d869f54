// Stand-in for FastWorkbench's FastBenchUtil (dev.shadowsoffire.fastbench.util): only the shift-craft output mover type is provided.
package dev.shadowsoffire.fastbench.util;

import net.minecraft.world.item.ItemStack;

public final class FastBenchUtil {
    private FastBenchUtil() {}

    /** Moves a crafted stack into the player's inventory; returns false if it did not fit. */
    @FunctionalInterface
    public interface OutputMover {
        boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverse);
    }
}
