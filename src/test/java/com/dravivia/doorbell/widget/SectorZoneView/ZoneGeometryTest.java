/*
 * Checks how SectorZoneBuilder splits the -90 to 90 degree field into equal sectors, and how the
 * distance view scales its radius with the PIR distance.
 */
package com.dravivia.doorbell.widget.SectorZoneView;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The zones the motion screens show: a level's sector of the field and a distance's reach. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZoneGeometryTest {

    @Test
    public void levelsSplitTheFieldTopToBottom() {
        // 26 levels give 26 sectors of 180/26, about 6.92 degrees each, joined end to start from
        // -90 to 90; zero levels give an empty array.
        SectorZoneBuilder.Sector[] sectors = new SectorZoneBuilder().buildSectors(26);
        assertEquals(26, sectors.length);
        assertEquals(-90f, sectors[0].start, 1e-4f);
        assertEquals(90f, sectors[25].end, 1e-4f);
        for (int i = 1; i < sectors.length; i++) {
            assertEquals(sectors[i - 1].end, sectors[i].start, 1e-4f);
            assertEquals(180f / 26, sectors[i].end - sectors[i].start, 1e-4f);
        }
        assertEquals(0, new SectorZoneBuilder().buildSectors(0).length);
    }

    @Test
    public void distanceReachesItsShareOfFifteenMetres() {
        MotionDetectionZoneViewByDistanceForDoorbell view =
                new MotionDetectionZoneViewByDistanceForDoorbell(RuntimeEnvironment.getApplication(), null);
        assertEquals(0f, view.radius, 0);
        // The radius is the distance over 15: 5 gives 1/3, 20 is capped at 1 and 0 gives 0, and
        // the arc spans -90 to 90.
        view.setPIRDistanceValue(5);
        assertEquals(1 / 3f, view.radius, 1e-4f);
        assertEquals(-90f, view.start, 0);
        assertEquals(90f, view.end, 0);
        view.setPIRDistanceValue(20);
        assertEquals(1f, view.radius, 0);
        view.setPIRDistanceValue(0);
        assertEquals(0f, view.radius, 0);
    }
}
