// Stand-in for NeoForge's event posted when the server has started.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartedEvent extends Event {
}
