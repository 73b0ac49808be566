/*
 * Runs a local web server for music from the game client, switched on and off by a chat command,
 * and keeps it fed with where the player is. Starting the server also wires zone updates from it
 * into MusicManager and serves the player's name and UUID at /session. Every client tick, while
 * the server runs, the player's position is sent out and the zone containing it is looked up. Play
 * or stop is then sent only when that zone changes. The static event handlers share state through
 * the single instance stored at construction, and the tick handler does nothing until the command
 * has started the server.
 */
package com.example.musicmod;

import com.example.musicmod.server.MusicServer;
import com.example.musicmod.server.MusicZone;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod("musicmod")
public class MusicMod {

    /**
     * Owned by this instance: created on start, set to null after a successful stop, so null means
     * no server is running.
     */
    private MusicServer localServer;
    private boolean serverStarted = false;
    /**
     * Zone the player was in on the last tick, compared by reference so play and stop are sent
     * only when it changes.
     */
    private MusicZone currentZone;
    private static MusicMod instance;

    public MusicMod(IEventBus modBus) {
        instance = this;

        // Handlers go on the game event bus, not on the mod bus passed in, which is unused here.
        NeoForge.EVENT_BUS.addListener(MusicMod::onRegisterClientCommands);
        NeoForge.EVENT_BUS.addListener(MusicMod::onClientTick);
        NeoForge.EVENT_BUS.addListener(MusicMod::onServerStopping);
    }

    public static MusicMod getInstance() {
        return instance;
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Registers /minetube with no arguments; the command's result is toggleServerClient's
        // return, 1 on success and 0 on failure.
        event.getDispatcher().register(
                Commands.literal("minetube")
                        .executes(ctx -> getInstance().toggleServerClient())
        );
    }

    public int toggleServerClient() {
        if (!serverStarted) {
            try {
                localServer = new MusicServer(8080);

                // Zones the server reports are added to MusicManager, so later calls to findRegion
                // in the tick handler can match them.
                localServer.setOnZoneAdded(region -> {
                    MusicManager.addRegion(region);
                    System.out.println("[MineTube][client] Zone dynamically added: " + region.getName());
                });

                localServer.startServer();
                serverStarted = true;
                // Cleared so that if the player is already inside a zone, the first tick after
                // starting sees a change and starts its song.
                currentZone = null;

                localServer.addHttpContext("/session", exchange -> {
                    try {
                        // Length -1 tells the HTTP server to send the status with no body.
                        if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                            exchange.sendResponseHeaders(405, -1);
                            exchange.close();
                            return;
                        }

                        Minecraft mc = Minecraft.getInstance();
                        // With no player in a world there is no name or UUID to report, so the
                        // request is refused with 403.
                        if (mc.player == null) {
                            exchange.sendResponseHeaders(403, -1);
                            exchange.close();
                            return;
                        }

                        String username = mc.player.getName().getString();
                        String uuid = mc.player.getUUID().toString();
                        // Produces a JSON object with two string fields, username and uuid.
                        Map<String, String> session = Map.of("username", username, "uuid", uuid);
                        String json = new Gson().toJson(session);

                        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                        // Content length must count UTF-8 bytes, not characters, because names may
                        // hold multi-byte characters.
                        exchange.sendResponseHeaders(200, bytes.length);
                        exchange.getResponseBody().write(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        exchange.sendResponseHeaders(500, 0);
                    } finally {
                        exchange.close();
                    }
                });

                if (Minecraft.getInstance().player != null) {
                    Component clickable = Component.literal("MineTube (client) launched! Click here to open web UI")
                            .withStyle(style -> style
                                    .withClickEvent(new ClickEvent.OpenUrl(URI.create("http://localhost:8080")))
                                    .withHoverEvent(new HoverEvent.ShowText(Component.literal("Open MineTube in your browser")))
                            );
                    Minecraft.getInstance().player.sendSystemMessage(clickable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.sendSystemMessage(
                            Component.literal("Failed to start MineTube (client): " + e.getMessage()));
                }
                // serverStarted is still false here, so the next /minetube tries to start again.
                return 0;
            }
        } else {
            try {
                if (localServer != null) {
                    localServer.stopServer();
                }
                // Reached only if stopServer returns normally; if it throws, state stays started
                // and the next command tries to stop again.
                localServer = null;
                serverStarted = false;
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.sendSystemMessage(
                            Component.literal("MineTube (client) stopped."));
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Minecraft.getInstance().player != null) {
                    Minecraft.getInstance().player.sendSystemMessage(
                            Component.literal("Failed to stop MineTube (client): " + e.getMessage()));
                }
                return 0;
            }
        }
        return 1;
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        MusicMod mod = getInstance();
        // Nothing is sent until the command has started the server.
        if (!mod.serverStarted || mod.localServer == null) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        double x = mc.player.getX();
        double y = mc.player.getY();
        double z = mc.player.getZ();
        // Uses the UUID as the player id, falling back to the display name.
        String playerId = mc.player.getUUID() != null ? mc.player.getUUID().toString() : mc.player.getName().getString();


        String dimension = mc.player.level().dimension().toString();

        try {
            // Coordinates are sent on every tick, whether or not the zone changed.
            invokeBroadcastCoords(mod.localServer, x, y, z, playerId, dimension);
            MusicZone zone = MusicManager.findRegion(x, y, z);
            // Example: walking out of zone A into open ground makes findRegion return null, which
            // differs from A, so stop is sent once; on the next tick null equals null and nothing
            // is sent.
            if (zone != mod.currentZone) {
                mod.currentZone = zone;
                if (zone != null) {
                    invokePlaySongForZone(mod.localServer, zone, playerId);
                } else {
                    invokeStopSongForZone(mod.localServer, playerId);
                }
            }
        } catch (Throwable t) {
            // Any failure, including a missing method or one thrown inside the invoked method, is
            // only logged, and the next tick tries again.
            System.err.println("[MineTube] broadcastCoords (client) failed: " + t);
            t.printStackTrace();
        }
    }


    /**
     * Shuts the web server down when the server side stops, so it does not keep running after
     * that.
     */
    private static void onServerStopping(ServerStoppingEvent event) {
        MusicMod mod = getInstance();
        if (mod.localServer != null) {
            try {
                mod.localServer.stopServer();
                mod.localServer = null;
                mod.serverStarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the five-argument broadcastCoords first, then four, then three, and stops at the first
     * that exists. A NoSuchMethodException from the last one reaches the caller.
     */
    private static void invokeBroadcastCoords(MusicServer srv, double x, double y, double z, String playerId, String dimension) throws Exception {
        if (srv == null) return;
        Class<?> cls = srv.getClass();
        try {
            Method m = cls.getMethod("broadcastCoords", double.class, double.class, double.class, String.class, String.class);
            m.invoke(srv, x, y, z, playerId, dimension);
        } catch (NoSuchMethodException e) {
            try {
                Method m2 = cls.getMethod("broadcastCoords", double.class, double.class, double.class, String.class);
                m2.invoke(srv, x, y, z, playerId);
            } catch (NoSuchMethodException e2) {
                Method m3 = cls.getMethod("broadcastCoords", double.class, double.class, double.class);
                m3.invoke(srv, x, y, z);
            }
        }
    }

    /**
     * Calls playSongForZone with the player id if that overload exists, otherwise the zone-only
     * form.
     */
    private static void invokePlaySongForZone(MusicServer srv, MusicZone zone, String playerId) throws Exception {
        if (srv == null) return;
        Class<?> cls = srv.getClass();
        try {
            Method m = cls.getMethod("playSongForZone", MusicZone.class, String.class);
            m.invoke(srv, zone, playerId);
        } catch (NoSuchMethodException e) {
            Method m2 = cls.getMethod("playSongForZone", MusicZone.class);
            m2.invoke(srv, zone);
        }
    }

    /**
     * Calls stopSongForZone with the player id if available, otherwise the no-argument form;
     * errors from the method itself come back wrapped by Method.invoke.
     */
    private static void invokeStopSongForZone(MusicServer srv, String playerId) throws Exception {
        if (srv == null) return;
        Class<?> cls = srv.getClass();
        try {
            Method m = cls.getMethod("stopSongForZone", String.class);
            m.invoke(srv, playerId);
        } catch (NoSuchMethodException e) {
            Method m2 = cls.getMethod("stopSongForZone");
            m2.invoke(srv);
        }
    }
}
