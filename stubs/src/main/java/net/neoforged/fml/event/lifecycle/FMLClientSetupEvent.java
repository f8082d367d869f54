// Stand-in for FML's FMLClientSetupEvent (net.neoforged.fml.event.lifecycle): a setup stage posted on each mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(ModContainer container) { super(container); }
}
