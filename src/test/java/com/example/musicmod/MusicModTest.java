package com.example.musicmod;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Map;
import java.util.Scanner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MusicModTest {
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(log, true));
        Main.load();
    }

    @Before
    public void launch() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        log.reset();
        Minecraft.getInstance().player = Main.player;
        Main.dispatcher.execute("minetube");
    }

    private static String request(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) URI.create("http://localhost:8080" + path).toURL().openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes());
            }
            int status = connection.getResponseCode();
            return status == 200 ? new String(connection.getInputStream().readAllBytes()) : String.valueOf(status);
        } catch (IOException e) {
            return "refused";
        }
    }

    @Test
    public void minetubeLaunchesAndStops() throws Exception {
        assertTrue(log.toString().contains("launched! Click here to open web UI OpenUrl[uri=http://localhost:8080]"));
        assertTrue(request("/", null).contains("<title>MineTube</title>"));
        Main.dispatcher.execute("minetube");
        assertTrue(log.toString().endsWith("MineTube (client) stopped.\n"));
        assertEquals("refused", request("/", null));
        try (ServerSocket taken = new ServerSocket(8080)) {
            Main.dispatcher.execute("minetube");
        }
        assertTrue(log.toString().contains("Failed to start MineTube (client): "));
    }

    @Test
    public void minetubeLaunchesAgainAfterTheServerStops() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        assertEquals("refused", request("/", null));
        launch();
        assertTrue(log.toString().contains("launched!"));
        assertTrue(request("/", null).contains("<title>MineTube</title>"));
    }

    @Test
    public void sessionNamesThePlayer() {
        assertEquals(Map.of("username", "Dev", "uuid", Main.player.getUUID().toString()), new Gson().fromJson(request("/session", null), Map.class));
        assertEquals("405", request("/session", ""));
        Minecraft.getInstance().player = null;
        assertEquals("403", request("/session", null));
    }

    @Test(timeout = 5000)
    public void zonesAndCoordinatesReachThePage() throws Exception {
        assertEquals("204", request("/zones", "{\"name\":\"Cave\",\"x1\":\"100\",\"x2\":110,\"y2\":9,\"z2\":9}"));
        assertTrue(log.toString().contains("[MineTube][client] Zone dynamically added: Cave"));
        assertEquals("400", request("/zones", "{\"name\":\"Hall\",\"x1\":\"\"}"));
        Scanner events = new Scanner(URI.create("http://localhost:8080/events").toURL().openStream());
        Minecraft.getInstance().player = Main.player.movedTo(1, 5, 6);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Map<?, ?> coords = new Gson().fromJson(events.nextLine().substring(6), Map.class);
        assertEquals(Map.of("type", "coords", "x", 1.0, "y", 5.0, "z", 6.0, "playerId", Main.player.getUUID().toString(), "dimension", "minecraft:overworld"), coords);
    }
}
