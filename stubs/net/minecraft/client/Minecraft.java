// Stand-in for Minecraft's client and its local player.
package net.minecraft.client;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();
    public LocalPlayer player;

    public static Minecraft getInstance() {
        return instance;
    }

    public record LocalPlayer(Component getName, UUID getUUID, double getX, double getY, double getZ) {
        public LocalPlayer movedTo(double x, double y, double z) {
            return new LocalPlayer(getName, getUUID, x, y, z);
        }

        public Level level() {
            return new Level("minecraft:overworld");
        }

        public void sendSystemMessage(Component message) {
            // Prints to standard output, click event appended; Minecraft shows it in chat instead.
            System.out.println(message.getString() + (message.style().clickEvent() == null ? "" : " " + message.style().clickEvent()));
        }
    }

    public record Level(String dimension) {
    }
}
