// Stand-in for Forge's BusBuilder (see README): makes an event bus.
package net.minecraftforge.eventbus.api;

import net.minecraftforge.eventbus.EventBus;

public interface BusBuilder {
    static BusBuilder builder() {
        return EventBus::new;
    }

    IEventBus build();
}
