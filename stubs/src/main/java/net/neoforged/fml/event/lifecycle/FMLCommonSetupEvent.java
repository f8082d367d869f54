// Stand-in for FML's FMLCommonSetupEvent (net.neoforged.fml.event.lifecycle): a setup stage posted on each mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(ModContainer container) { super(container); }
}
