/*
 * Holds every added music zone in one static copy-on-write list, so lookups walk a snapshot while
 * zones are added.
 */
package com.example.musicmod;

import com.example.musicmod.server.MusicZone;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicManager {
    private static final List<MusicZone> regions = new CopyOnWriteArrayList<>();

    public static void addRegion(MusicZone region) {
        regions.add(region);
    }

    public static MusicZone findRegion(double x, double y, double z) {
        // The earliest-added zone wins when boxes overlap, and the result is null when no box
        // holds the point.
        return regions.stream().filter(region -> region.contains(x, y, z)).findFirst().orElse(null);
    }
}
