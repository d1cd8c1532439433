// Stand-in for Forge's FMLClientSetupEvent (see README): posted once on each mod bus by the stand-in ModLoader.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
