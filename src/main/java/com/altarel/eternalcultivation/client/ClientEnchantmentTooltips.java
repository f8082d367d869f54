/*
 * Client-side tooltip hooks that append extra lines to item tooltips. One handler tells which sect
 * oath an altar-gated item needs for crafting. The other turns the levels of the two ki
 * enchantments into scaled descriptions, using the per-level figures from ArmorEnchantmentEffects.
 * The two run independently on each ItemTooltipEvent and share no state.
 */
package com.altarel.eternalcultivation.client;

import com.altarel.eternalcultivation.effect.ArmorEnchantmentEffects;
import com.altarel.eternalcultivation.enchantment.ModEnchantments;
import com.altarel.eternalcultivation.sect.CultivationPath;
import com.altarel.eternalcultivation.sect.SectCraftingAccess;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "eternal_cultivation", value = Dist.CLIENT)
public final class ClientEnchantmentTooltips {
    private ClientEnchantmentTooltips() {}

    @SubscribeEvent
    public static void sectAltarCraftingRequirement(ItemTooltipEvent event) {
        CultivationPath path = SectCraftingAccess.altarPath(event.getItemStack());
        // UNPLEDGED is the result for items with no altar requirement, so only items gated by a
        // path get the two extra lines.
        if (path == CultivationPath.UNPLEDGED)
            return;
        event.getToolTip().add(Component.literal("Crafting requires the " + path.displayName + " oath.")
                .withStyle(path.color));
        event.getToolTip().add(Component.literal("Pledge at a sect hall first; then use a normal crafting table.")
                .withStyle(ChatFormatting.GRAY));
    }

    @SubscribeEvent
    public static void addKiEnchantmentDescriptions(ItemTooltipEvent event) {
        Player holder = event.getEntity();
        // The event entity can be null when tooltips are built with no player present, and the
        // registry lookups below need its registryAccess, so the handler returns early.
        if (holder == null)
            return;
        // lookupOrThrow and getOrThrow throw if the enchantment registry or either key is absent,
        // so both enchantments must exist in the loaded data for any tooltip to render.
        HolderGetter<Enchantment> enchantments = holder.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> maxKi = enchantments.getOrThrow(ModEnchantments.MAX_KI);
        Holder.Reference<Enchantment> regeneration = enchantments.getOrThrow(ModEnchantments.KI_REGENERATION);

        ItemStack stack = event.getItemStack();
        int maxKiLevel = stack.getEnchantmentLevel(maxKi);
        // A level of 0 means the stack lacks the enchantment. The shown figure is the level times
        // the per-level amount: for example, level 3 at 5 per level passes 15 as the translation
        // argument.
        if (maxKiLevel > 0) {
            event.getToolTip().add(Component.translatable(
                    "enchantment.eternal_cultivation.max_ki.description",
                    maxKiLevel * ArmorEnchantmentEffects.maxKiPerLevel()).withStyle(ChatFormatting.AQUA));
        }

        int regenerationLevel = stack.getEnchantmentLevel(regeneration);
        if (regenerationLevel > 0) {
            event.getToolTip().add(Component.translatable(
                    "enchantment.eternal_cultivation.ki_regeneration.description",
                    regenerationLevel * ArmorEnchantmentEffects.kiRegenerationPerLevel())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }
}
