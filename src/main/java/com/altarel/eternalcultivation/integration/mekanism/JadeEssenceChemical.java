/*
 * Registers one gaseous Mekanism chemical, primordial_jade_vapor, under the mod's namespace. The
 * static block queues the entry when the class loads, and calling register with the mod event bus
 * is what puts it into the chemical registry.
 */
package com.altarel.eternalcultivation.integration.mekanism;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalBuilder;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JadeEssenceChemical {
    private static final DeferredRegister<Chemical> CHEMICALS =
            DeferredRegister.create(MekanismAPI.CHEMICAL_REGISTRY_NAME, "eternal_cultivation");

    static {
        CHEMICALS.register("primordial_jade_vapor", () -> new Chemical(
                ChemicalBuilder.builder()
                        .gaseous()
                        .tint(0x62DDA5)
        ));
    }

    private JadeEssenceChemical() {
    }

    public static void register(IEventBus bus) {
        CHEMICALS.register(bus);
    }
}
