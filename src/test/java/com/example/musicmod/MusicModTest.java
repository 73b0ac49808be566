/*
 * Drives the mod end to end through the stubbed game. The static block captures standard output,
 * loads the mod and runs minetube once, after which the tests call its HTTP server on port 8080
 * and check what is printed. One test expects minetube to toggle the server off and on, also after
 * a ServerStoppingEvent. The other posts two zones, moves the player through four positions and
 * reads the event stream.
 */
package com.example.musicmod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Scanner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import org.junit.Test;

import static org.junit.Assert.*;

public class MusicModTest {
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    static {
        System.setOut(new PrintStream(log, true));
        Main.load();
        Main.dispatcher.execute("minetube");
    }

    private static String get(String path) throws IOException {
        // openStream throws an IOException when nothing listens on the port, which the
        // stopped-server assertion relies on.
        return new String(URI.create("http://localhost:8080" + path).toURL().openStream().readAllBytes());
    }

    private static int post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create("http://localhost:8080" + path).toURL().openConnection();
        connection.setDoOutput(true);
        // Turning on output makes HttpURLConnection send a POST; getResponseCode sends the request
        // and waits for the status.
        connection.getOutputStream().write(body.getBytes());
        return connection.getResponseCode();
    }

    @Test
    public void minetubeStopsAndLaunchesAgain() throws Exception {
        // The static block already launched the server, so this run is expected to stop it.
        Main.dispatcher.execute("minetube");
        assertTrue(log.toString().endsWith("MineTube (client) stopped.\n"));
        assertThrows(IOException.class, () -> get("/"));
        Main.dispatcher.execute("minetube");
        // The next minetube is expected to launch rather than stop, so this event must already
        // have shut the server down.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        Main.dispatcher.execute("minetube");
        assertTrue(log.toString().endsWith("launched! Click here to open web UI OpenUrl[uri=http://localhost:8080]\n"));
        assertTrue(get("/").contains("<title>MineTube</title>"));
        assertTrue(get("/session").contains("\"username\":\"Dev\""));
    }

    /**
     * If fewer events arrive, events.next blocks, and the timeout fails the test after five
     * seconds.
     */
    @Test(timeout = 5000)
    public void zonesPlayWhileThePlayerStandsInThem() throws Exception {
        // Unset fields stay 0, so Cave spans x 0 to 10, y 0 to 9 and z 0 to 9.
        assertEquals(204, post("/zones", "{\"name\":\"Cave\",\"x1\":10,\"y2\":9,\"z2\":9}"));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Main.dispatcher.execute("minetube");
        Main.dispatcher.execute("minetube");
        Scanner events = new Scanner(URI.create("http://localhost:8080/events").toURL().openStream()).useDelimiter("\n\n");
        // Hall spans x 20 to 30, with y and z both fixed at 0.
        assertEquals(204, post("/zones", "{\"name\":\"Hall\",\"x1\":20,\"x2\":30}"));
        // Trace: (10,9,0) is on Cave's edge and plays Cave, (0,0,9) stays in Cave, (25,0,0) plays
        // Hall, and (5,0,-1) lies outside both boxes, which gives stop.
        for (double[] position : new double[][] {{10, 9, 0}, {0, 0, 9}, {25, 0, 0}, {5, 0, -1}}) {
            Minecraft.getInstance().player = Main.player.movedTo(position[0], position[1], position[2]);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        String stream = events.next();
        // Gson writes the double 10 as 10.0.
        assertTrue(stream.contains("\"x\":10.0"));
        // Seven events in all: four coords plus play Cave, play Hall and stop, so the second
        // position inside Cave is expected to send no new play.
        for (int message = 1; message < 7; message++) {
            stream += events.next();
        }
        assertTrue(stream.matches("(?s).*Cave.*Hall.*\"stop\".*"));
    }
}
