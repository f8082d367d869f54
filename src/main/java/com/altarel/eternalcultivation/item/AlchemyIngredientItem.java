/*
 * Turns each ingredient into an edible item; eating it applies its definition's effects on the
 * server. Every consumption restores Ki and adds cultivation, capped at the current requirement.
 * The first consumption per player of an entry with bonuses also grants permanent max Ki and Ki
 * regen, tracked by id in the CONSUMED_ELIXIRS attachment. After writing the CULTIVATION
 * attachment it reapplies stat effects, syncs the client and shows the gains in the action bar.
 * Tooltips come from the definition's tier, summary lines and word-wrapped description.
 */
package com.altarel.eternalcultivation.item;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.data.ModAttachments;
import com.altarel.eternalcultivation.effect.CultivationStatEffects;
import com.altarel.eternalcultivation.network.CultivationActionPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class AlchemyIngredientItem extends Item {
    private final AlchemyIngredientDefinition definition;

    public AlchemyIngredientItem(Properties properties, AlchemyIngredientDefinition definition) {
        // The food component is what makes eating end in finishUsingItem; alwaysEdible lets a full
        // player eat it, and nutrition 1 with saturation 0 keeps the hunger effect negligible.
        super(properties.food(new FoodProperties.Builder()
                .nutrition(1)
                .saturationModifier(0.0F)
                .alwaysEdible()
                .build()));
        this.definition = definition;
    }

    public AlchemyIngredientDefinition definition() {
        return definition;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The text comes from the item's translation key rather than definition.displayName();
        // only the colour is taken from the definition.
        return Component.translatable(getDescriptionId(stack)).withStyle(definition.nameColor());
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (stack.isEmpty()) {
            return stack;
        }
        // Decided before the base call from the consumed list as it stood before this use; it
        // stays false on the client, for non-players and for entries without bonuses.
        boolean grantPermanentBonus = false;
        if (!level.isClientSide()
                && entity instanceof ServerPlayer player
                && definition.grantsPermanentCultivationStats()) {
            // The stored list is copied into an ArrayList so it can be appended to; it is written
            // back as an unmodifiable List.copyOf.
            List<String> consumedElixirs = new ArrayList<>(player.getData(ModAttachments.CONSUMED_ELIXIRS));
            // A set ELIXIR_CONSUMED flag counts as having already consumed the Sea of Qi Elixir.
            if (definition == AlchemyIngredientDefinition.SEA_OF_QI_ELIXIR
                    && player.getData(ModAttachments.ELIXIR_CONSUMED)
                    && !consumedElixirs.contains(definition.id())) {
                // Recording the id here makes the check below yield false, so a player with
                // ELIXIR_CONSUMED set gets no bonus from the Sea of Qi Elixir.
                consumedElixirs.add(definition.id());
                player.setData(ModAttachments.CONSUMED_ELIXIRS, List.copyOf(consumedElixirs));
            }
            grantPermanentBonus = !consumedElixirs.contains(definition.id());
        }
        // The base food handling runs first and supplies the stack that is returned; all
        // cultivation changes follow it.
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide() && entity instanceof ServerPlayer player) {
            if (grantPermanentBonus) {
                // The attachment is read again here instead of reusing the earlier copy, then the
                // id is recorded before the bonus is applied.
                List<String> consumedElixirs = new ArrayList<>(player.getData(ModAttachments.CONSUMED_ELIXIRS));
                consumedElixirs.add(definition.id());
                player.setData(ModAttachments.CONSUMED_ELIXIRS, List.copyOf(consumedElixirs));
            }
            CultivationData data = player.getData(ModAttachments.CULTIVATION);
            // The original data is kept so the Ki and cultivation bases and the message deltas are
            // measured from the state before consumption.
            CultivationData updated = data;
            if (grantPermanentBonus) {
                updated = updated
                        .addBonusMaxKi(definition.bonusMaxKi())
                        .addBonusKiRegeneration(definition.bonusKiRegen());
            }
            updated = updated
                    .withKi(data.ki() + definition.kiRestore())
                    .withCultivation(Math.min(data.cultivationRequired(), data.cultivation() + definition.cultivationGain()));
            player.setData(ModAttachments.CULTIVATION, updated);
            CultivationStatEffects.applyNow(player);
            CultivationActionPayload.sync(player, updated);
            List<String> parts = new ArrayList<>();
            // Gains are reported as differences, so the message reflects any capping; the example
            // above shows "Cultivation +50".
            parts.add("Ki +" + (updated.ki() - data.ki()));
            parts.add("Cultivation +" + (updated.cultivation() - data.cultivation()));
            // The extra comparison keeps zero bonuses out of the message, so ASTRAL_PLUM reports
            // regen but not Max Ki.
            if (grantPermanentBonus && updated.bonusMaxKi() > data.bonusMaxKi()) {
                parts.add("Max Ki +" + (updated.bonusMaxKi() - data.bonusMaxKi()));
            }
            if (grantPermanentBonus && updated.bonusKiRegeneration() > data.bonusKiRegeneration()) {
                parts.add("Ki regen +" + (updated.bonusKiRegeneration() - data.bonusKiRegeneration()) + "/sec");
            }
            // Passing true sends the text to the action bar instead of chat.
            player.displayClientMessage(Component.literal(String.join("  |  ", parts)), true);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(definition.tierLabel()).withStyle(definition.nameColor()));
        tooltip.add(Component.literal("Alchemy ingredient — can also be consumed")
                .withStyle(ChatFormatting.GRAY));
        for (String line : definition.summaryLines()) {
            tooltip.add(Component.literal("• " + line).withStyle(ChatFormatting.AQUA));
        }
        // These warning lines appear only for entries that have permanent bonuses.
        if (definition.grantsPermanentCultivationStats()) {
            tooltip.add(Component.literal("Its permanent bonuses apply once per player.").withStyle(ChatFormatting.RED));
            tooltip.add(Component.literal("Repeat uses still restore Ki and grant cultivation.").withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.empty());
        for (String line : wrapTooltip(definition.description(), 50)) {
            tooltip.add(Component.literal(line).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    /**
     * A greedy word wrap: words are joined with single spaces until the next word would push the
     * line past maxLength. A word longer than maxLength still sits alone on its own line.
     */
    private static List<String> wrapTooltip(String text, int maxLength) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split("\\s+")) {
            // The 1 counts the joining space; a 44-character description stays on one line at
            // width 50.
            if (!current.isEmpty() && current.length() + 1 + word.length() > maxLength) {
                lines.add(current.toString());
                current.setLength(0);
            }
            if (!current.isEmpty()) {
                current.append(' ');
            }
            current.append(word);
        }
        // Flushes the last partial line; text with no words returns an empty list.
        if (!current.isEmpty()) {
            lines.add(current.toString());
        }
        return lines;
    }
}
