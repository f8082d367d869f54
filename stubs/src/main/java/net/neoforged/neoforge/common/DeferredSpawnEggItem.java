// Stand-in for NeoForge's DeferredSpawnEggItem (net.neoforged.neoforge.common): a spawn egg whose entity type is looked up lazily.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

public class DeferredSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(null, backgroundColor, highlightColor, props);
        this.typeSupplier = type;
    }

    /**
     * Ignores the stack's entity data, which Minecraft's SpawnEggItem checks before its default
     * type.
     */
    @Override
    public EntityType<?> getType(ItemStack stack) { return typeSupplier.get(); }

    @Override
    protected EntityType<?> getDefaultType() { return typeSupplier.get(); }
}
