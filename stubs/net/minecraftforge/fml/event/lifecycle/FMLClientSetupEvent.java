// Stand-in for Forge's FMLClientSetupEvent (see README): posted once on each mod bus by the stand-in ModLoader.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
}
