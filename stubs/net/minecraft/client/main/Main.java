// Stand-in for Minecraft's start: loads MusicMod, ticks the game, reads chat lines from standard input.
package net.minecraft.client.main;

import com.example.musicmod.MusicMod;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public class Main {
    public static final Minecraft.LocalPlayer player = new Minecraft.LocalPlayer(Component.literal("Dev"), UUID.randomUUID(), 0, 0, 0);
    public static CommandDispatcher dispatcher;

    public static void load() {
        Minecraft.getInstance().player = player;
        new MusicMod(BusBuilder.builder().build());
        dispatcher = NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent()).getDispatcher();
    }

    public static void main(String[] args) throws Exception {
        load();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; !line.equals("quit"); Thread.sleep(50)) {
            line = input.ready() ? input.readLine() : "";
            String[] words = line.split(" ");
            if (line.startsWith("/")) {
                dispatcher.execute(line.substring(1));
            } else if (words[0].equals("tp") && words.length == 4) {
                Minecraft.getInstance().player = player.movedTo(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        // Posted once on quit from the client loop; a real game fires it when its server stops.
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
    }
}
