// Stand-in for Advanced Loot Info's ICommonRegistry (com.yanny.ali.api): where plugins list entity variants.
package com.yanny.ali.api;

import java.util.List;
import java.util.function.Function;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public interface ICommonRegistry {
    <T extends Entity> void registerEntityVariants(EntityType<T> type, Function<Level, List<Entity>> factory);
}
