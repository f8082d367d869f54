// Stand-in for Curios' ICuriosItemHandler (top.theillusivec4.curios.api.type.capability): an entity's curio inventory.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface ICuriosItemHandler {
    LivingEntity getWearer();

    /** Every equipped curio slot, in one flat handler. */
    IItemHandlerModifiable getEquippedCurios();
}
