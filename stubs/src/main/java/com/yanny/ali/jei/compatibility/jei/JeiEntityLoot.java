// Stand-in for Advanced Loot Info's JeiEntityLoot (com.yanny.ali.jei.compatibility.jei): an entity's loot page in JEI, titled by the entity.
package com.yanny.ali.jei.compatibility.jei;

import java.util.List;

import com.yanny.ali.compatibility.common.EntityLootType;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import oshi.util.tuples.Pair;

public class JeiEntityLoot {
    private final EntityType<?> entityType;

    public JeiEntityLoot(EntityType<?> entityType) {
        this.entityType = entityType;
    }

    /** The page's title lines and its height; the title is the entity type's name. */
    public Pair<List<Component>, Integer> getWidgets(IRecipeExtrasBuilder builder, EntityLootType type) {
        Component title = entityType.getDescription();
        return new Pair<>(List.of(title), 18);
    }
}
