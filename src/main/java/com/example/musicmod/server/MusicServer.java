/*
 * Serves a web page, keeps server-sent-event streams open and accepts music zones over HTTP. A
 * JSON body posted to /zones is parsed by Gson into a MusicZone and handed to the consumer given
 * to setOnZoneAdded; with no consumer set, that call throws and the request gets 400. The
 * broadcast methods encode coordinate, play and stop messages as JSON and write them to every
 * stream opened on /events, dropping any stream whose write fails.
 */
package com.example.musicmod.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class MusicServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final List<OutputStream> streams = new CopyOnWriteArrayList<>();
    private Consumer<MusicZone> onZoneAdded;

    public MusicServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            byte[] page = MusicServer.class.getResourceAsStream("/web/index.html").readAllBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.createContext("/events", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
            // Length 0 asks for a chunked body of open length; the exchange is never closed, so
            // its stream stays open for broadcast to keep writing.
            exchange.sendResponseHeaders(200, 0);
            streams.add(exchange.getResponseBody());
        });
        server.createContext("/zones", exchange -> {
            try {
                MusicZone zone = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), MusicZone.class);
                onZoneAdded.accept(zone);
                exchange.sendResponseHeaders(204, -1);
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
    }

    public void setOnZoneAdded(Consumer<MusicZone> onZoneAdded) {
        this.onZoneAdded = onZoneAdded;
    }

    public void startServer() {
        server.start();
    }

    public void stopServer() {
        server.stop(0);
    }

    public void addHttpContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    public void broadcastCoords(double x, double y, double z, String playerId, String dimension) {
        // Map.of rejects null values, so a null playerId or dimension throws NullPointerException
        // before anything is sent.
        broadcast(Map.of("type", "coords", "x", x, "y", y, "z", z, "playerId", playerId, "dimension", dimension));
    }

    public void playSongForZone(MusicZone zone) {
        broadcast(Map.of("type", "play", "zone", zone));
    }

    public void stopSongForZone() {
        broadcast(Map.of("type", "stop"));
    }

    private void broadcast(Map<String, Object> message) {
        // One event per message: a data line closed by a blank line, e.g. data: {"type":"stop"}
        // followed by two newlines.
        byte[] bytes = ("data: " + gson.toJson(message) + "\n\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream stream : streams) {
            try {
                stream.write(bytes);
                stream.flush();
            } catch (IOException e) {
                // Removing inside the loop is allowed because the copy-on-write iterator walks a
                // snapshot.
                streams.remove(stream);
            }
        }
    }
}
