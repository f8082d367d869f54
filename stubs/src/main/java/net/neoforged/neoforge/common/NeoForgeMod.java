// Stand-in for NeoForge's NeoForgeMod (net.neoforged.neoforge.common): NeoForge's own registered content (attributes).
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoForgeMod {
    public static final String MOD_ID = "neoforge";
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, MOD_ID);

    /** Values above 0 let a player fly as in creative mode. */
    public static final DeferredHolder<Attribute, Attribute> CREATIVE_FLIGHT = ATTRIBUTES.register("creative_flight",
            () -> new RangedAttribute("neoforge.creative_flight", 0.0, 0.0, 1.0).setSyncable(true));

    private NeoForgeMod() {}

    /** The host calls this with NeoForge's own mod bus so the attributes are registered. */
    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
    }
}
