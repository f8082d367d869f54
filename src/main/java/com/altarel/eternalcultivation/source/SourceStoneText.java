/*
 * Builds chat components for stone amounts and for conversion tooltips, across four stone tiers
 * whose names and values come from `SourceContent`. `format` splits a value greedily from the
 * highest tier down. `conversion` lists what one stone of a tier equals in each lower tier, plus
 * crafting hints up and down one tier.
 */
package com.altarel.eternalcultivation.source;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class SourceStoneText {
    private static final ChatFormatting[] TINTS = {ChatFormatting.GREEN, ChatFormatting.AQUA,
            ChatFormatting.YELLOW, ChatFormatting.RED};

    public static MutableComponent format(int value, boolean compact) {
        MutableComponent text = Component.empty();
        // Negative values are shown as zero.
        int rest = Math.max(0, value);
        for (int i = 3; i >= 0; i--) {
            int count = rest / SourceContent.VALUES[i];
            rest %= SourceContent.VALUES[i];
            // Tiers with a zero count are skipped. When the value is zero or less, the lowest tier
            // is still printed, so the text is never empty.
            if (count == 0 && (i > 0 || value > 0)) continue;
            // A grey space goes only between parts, never before the first.
            if (!text.getSiblings().isEmpty()) text.append(Component.literal(" ").withStyle(ChatFormatting.GRAY));
            // Compact mode shows the count followed by the upper-cased first letter of the tier
            // name.
            text.append(Component.literal(count + (compact ? SourceContent.COLORS[i].substring(0, 1).toUpperCase() : " " + SourceContent.COLORS[i]))
                    .withStyle(TINTS[i]));
        }
        return text;
    }

    public static List<Component> conversion(int tier) {
        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.literal("1 " + SourceContent.COLORS[tier] + " Source Stone").withStyle(TINTS[tier]));
        for (int lower = tier - 1; lower >= 0; lower--) {
            lines.add(Component.literal("= " + SourceContent.VALUES[tier] / SourceContent.VALUES[lower] + " "
                    + SourceContent.COLORS[lower] + " Source Stones").withStyle(TINTS[lower]));
        }
        // Tier 0 has no lower tier and tier 3 has no higher one, so each hint appears only where
        // that neighbour exists.
        if (tier > 0) lines.add(Component.literal("Craft 1 alone → 9 " + SourceContent.COLORS[tier - 1] + " stones."));
        if (tier < 3) lines.add(Component.literal("Craft 9 together → 1 " + SourceContent.COLORS[tier + 1] + " stone."));
        lines.add(Component.literal("Conversion is lossless in both directions.").withStyle(ChatFormatting.GRAY));
        return lines;
    }
}
