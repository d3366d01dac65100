/* Stand-in for Forge 47 (not Forge): net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (mod bus, physical client only). */
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
