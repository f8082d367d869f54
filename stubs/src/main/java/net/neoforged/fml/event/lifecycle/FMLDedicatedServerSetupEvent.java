// Stand-in for FML's FMLDedicatedServerSetupEvent (net.neoforged.fml.event.lifecycle): a setup stage posted on each mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {
    public FMLDedicatedServerSetupEvent(ModContainer container) { super(container); }
}
