/*
 * A named music zone whose fields Gson fills from posted JSON.
 */
package com.example.musicmod.server;

public class MusicZone {
    private String name;
    private String url;
    private double x1, y1, z1, x2, y2, z2;

    public String getName() {
        return name;
    }

    public boolean contains(double x, double y, double z) {
        // Bounds are inclusive and the corners may come in either order, e.g. x1=10, x2=0 accepts
        // x=10 and x=0.
        return Math.min(x1, x2) <= x && x <= Math.max(x1, x2)
                && Math.min(y1, y2) <= y && y <= Math.max(y1, y2)
                && Math.min(z1, z2) <= z && z <= Math.max(z1, z2);
    }
}
