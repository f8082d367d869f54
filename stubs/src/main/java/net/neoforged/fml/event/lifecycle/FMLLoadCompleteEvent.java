// Stand-in for FML's FMLLoadCompleteEvent (net.neoforged.fml.event.lifecycle): a setup stage posted on each mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent(ModContainer container) { super(container); }
}
