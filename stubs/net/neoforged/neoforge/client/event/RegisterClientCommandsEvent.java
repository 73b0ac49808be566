// Stand-in for NeoForge's client command registration event.
package net.neoforged.neoforge.client.event;

import com.mojang.brigadier.CommandDispatcher;
import net.neoforged.bus.api.Event;

public class RegisterClientCommandsEvent extends Event {
    /**
     * Creates its own dispatcher; NeoForge passes one in.
     */
    private final CommandDispatcher dispatcher = new CommandDispatcher();

    public CommandDispatcher getDispatcher() {
        return dispatcher;
    }
}
