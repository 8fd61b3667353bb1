package com.dravivia.doorbell.widget.SectorZoneView;

/**
 * Splits the detector's half-circle field, from straight up (-90°) to straight down (90°), into
 * equal sectors from top to bottom, so that sector n - 1 lies beside level n of the vertical
 * scale next to the zone view. Angles are in degrees as Canvas.drawArc takes them: 0 points
 * right, away from the detector, and angles grow clockwise.
 */
public class SectorZoneBuilder {

    public static class Sector {
        public final float start;
        public final float end;

        Sector(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }

    public Sector[] buildSectors(int count) {
        Sector[] sectors = new Sector[Math.max(0, count)];
        for (int i = 0; i < sectors.length; i++) {
            sectors[i] = new Sector(-90f + 180f * i / count, -90f + 180f * (i + 1) / count);
        }
        return sectors;
    }
}
