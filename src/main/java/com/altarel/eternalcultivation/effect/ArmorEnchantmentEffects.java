/*
 * Computes the Ki bonuses a server player gets from worn gear and folds them into their
 * cultivation data. calculate adds up the levels of the two Ki enchantments over the non-empty
 * armor slots and multiplies each total by a per-level amount read through KubeJsCultivationApi.
 * It then adds the flat bonuses of each CultivationCurioItem among the equipped curios. refresh
 * adds the InnerWorldService bonuses on top and returns the data built by
 * withEquippedArmorBonuses.
 */
package com.altarel.eternalcultivation.effect;

import com.altarel.eternalcultivation.data.CultivationData;
import com.altarel.eternalcultivation.enchantment.ModEnchantments;
import com.altarel.eternalcultivation.innerworld.InnerWorldService;
import com.altarel.eternalcultivation.integration.kubejs.KubeJsCultivationApi;
import com.altarel.eternalcultivation.item.CultivationCurioItem;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.items.IItemHandler;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class ArmorEnchantmentEffects {
    public static final int DEFAULT_MAX_KI_PER_LEVEL = 25;
    public static final int DEFAULT_KI_REGENERATION_PER_LEVEL = 1;

    private ArmorEnchantmentEffects() {}

    /**
     * Inner world bonuses are added only here, so the Bonuses from calculate reflect armor and
     * curios alone.
     */
    public static CultivationData refresh(ServerPlayer player, CultivationData data) {
        Bonuses bonuses = calculate(player);
        return data.withEquippedArmorBonuses(
                bonuses.maxKi() + InnerWorldService.maxKiBonus(player),
                bonuses.kiRegeneration() + InnerWorldService.regenBonus(player));
    }

    public static Bonuses calculate(ServerPlayer player) {
        // Both lookups throw if the enchantment registry or either mod enchantment is missing from
        // the player's registry access.
        HolderGetter<Enchantment> lookup = player.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        Holder.Reference<Enchantment> maxKi = lookup.getOrThrow(ModEnchantments.MAX_KI);
        Holder.Reference<Enchantment> kiRegeneration = lookup.getOrThrow(ModEnchantments.KI_REGENERATION);
        int maxKiLevels = 0;
        int kiRegenerationLevels = 0;
        // Levels add up across pieces, so max Ki level 2 on the chestplate and level 1 on the
        // boots count as 3 levels.
        for (ItemStack stack : player.getArmorSlots()) if (!stack.isEmpty()) {
            maxKiLevels += stack.getEnchantmentLevel(maxKi);
            kiRegenerationLevels += stack.getEnchantmentLevel(kiRegeneration);
        }

        // If the player has no curios inventory, curios stays null and both curio totals stay
        // zero.
        IItemHandler curios = CuriosApi.getCuriosInventory(player).map(ICuriosItemHandler::getEquippedCurios).orElse(null);
        int curioMaxKi = 0;
        int curioRegeneration = 0;
        if (curios != null) {
            for (int slot = 0; slot < curios.getSlots(); slot++) {
                ItemStack stack = curios.getStackInSlot(slot);
                if (stack.getItem() instanceof CultivationCurioItem relic) {
                    curioMaxKi += relic.maxKiBonus();
                    curioRegeneration += relic.kiRegenerationBonus();
                }
            }
        }
        // Example with the defaults: 3 max Ki levels and one relic giving 10 yield 3 * 25 + 10 =
        // 85 max Ki.
        return new Bonuses(maxKiLevels * maxKiPerLevel() + curioMaxKi, kiRegenerationLevels * kiRegenerationPerLevel() + curioRegeneration);
    }

    public static int maxKiPerLevel() {
        // Asks KubeJsCultivationApi for the "max_ki" per-level amount, passing
        // DEFAULT_MAX_KI_PER_LEVEL as its default.
        return KubeJsCultivationApi.armorEnchantmentBonusPerLevel("max_ki", DEFAULT_MAX_KI_PER_LEVEL);
    }

    public static int kiRegenerationPerLevel() {
        return KubeJsCultivationApi.armorEnchantmentBonusPerLevel("ki_regeneration", DEFAULT_KI_REGENERATION_PER_LEVEL);
    }

    public record Bonuses(int maxKi, int kiRegeneration) {}
}
