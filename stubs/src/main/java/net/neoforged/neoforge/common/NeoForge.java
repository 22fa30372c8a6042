// Stand-in for NeoForge's game event bus. Each server start makes a new one (see MinecraftServer),
// so several servers started in one JVM, as the tests do, do not share listeners.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
