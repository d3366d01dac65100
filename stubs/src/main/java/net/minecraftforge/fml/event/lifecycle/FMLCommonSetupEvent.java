/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (mod bus, both sides). */
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
