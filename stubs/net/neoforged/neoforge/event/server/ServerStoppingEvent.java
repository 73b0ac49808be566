// Stand-in for NeoForge's server stopping event.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * Carries no server here; NeoForge's event holds the stopping server.
 */
public class ServerStoppingEvent extends Event {
}
