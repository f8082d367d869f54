/*
 * Redirects the entity-name lookup inside the loot page widget builder. Immortal entities are then
 * titled after the leader variant of the loot table being shown. Other entity types, and immortal
 * tables matching neither leader path, keep the entity's normal description.
 */
package com.altarel.eternalcultivation.mixin;

import com.altarel.eternalcultivation.entity.ModEntities;
import com.yanny.ali.compatibility.common.EntityLootType;

import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Titles immortal loot pages in ALI by the leader variant of their loot table. */
@Pseudo
@Mixin(targets = "com.yanny.ali.jei.compatibility.jei.JeiEntityLoot", remap = false)
public abstract class ImmortalLootInfoTitleMixin {
    /**
     * With require set to 0, a missing target call does not stop loading; titles then stay as the
     * original code produces them.
     */
    @Redirect(method = "getWidgets(Lmezz/jei/api/gui/widgets/IRecipeExtrasBuilder;Lcom/yanny/ali/compatibility/common/EntityLootType;)Loshi/util/tuples/Pair;",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/EntityType;getDescription()Lnet/minecraft/network/chat/Component;"), require = 0)
    private Component eternal$leaderTitle(EntityType<?> type, IRecipeExtrasBuilder builder, EntityLootType lootType) {
        if (type != ModEntities.IMMORTAL.get()) return type.getDescription();
        // Only the path of the variant id is compared, so a table with the same path in any
        // namespace gets the leader title.
        return switch (lootType.variant().getPath()) {
            case "entities/crimson_eclipse_leader" -> Component.literal("Crimson Eclipse Leader");
            case "entities/celestial_lotus_leader" -> Component.literal("Celestial Lotus Leader");
            default -> type.getDescription();
        };
    }
}
