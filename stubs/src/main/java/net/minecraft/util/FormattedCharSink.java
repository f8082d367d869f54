// Stand-in for Minecraft's FormattedCharSink (net.minecraft.util): receives styled code points; returning false stops the walk.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
