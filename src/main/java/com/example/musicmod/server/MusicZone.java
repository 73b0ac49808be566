package com.example.musicmod.server;

public class MusicZone {
    private String name;
    private String url;
    private double x1, y1, z1, x2, y2, z2;

    public String getName() {
        return name;
    }
}
