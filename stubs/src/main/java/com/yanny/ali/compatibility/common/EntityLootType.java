// Stand-in for Advanced Loot Info's EntityLootType (com.yanny.ali.compatibility.common): an entity loot page and its loot table variant id.
package com.yanny.ali.compatibility.common;

import net.minecraft.resources.ResourceLocation;

public record EntityLootType(ResourceLocation variant) {
}
