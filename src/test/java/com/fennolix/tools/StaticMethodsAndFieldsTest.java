/*
 * Parses a vehicle list from JSON text and checks which entries become Vehicle objects and how
 * their fields are mapped.
 */
package com.fennolix.tools;

import com.fennolix.data.models.Vehicle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StaticMethodsAndFieldsTest {

    @Test
    public void parseVehicles() {
        // Only the first two of the four entries come back. The last two are the only ones with
        // "t" equal to "1", and the third also lacks "lc". For the kept entries, "n" maps to the
        // name, "lc" to the code, "lt" and "lg" to the coordinates and "t" to the type. An "o" of
        // "1" gives isOptimized true and "2" gives false.
        ArrayList<Vehicle> vehicles = StaticMethodsAndFields.parseVehicles("{\"lines\":["
                + "{\"i\":\"1\",\"n\":\"P1\",\"lc\":\"26\",\"lt\":\"44.8\",\"lg\":\"20.4\",\"o\":\"1\",\"t\":\"5\"},"
                + "{\"i\":\"2\",\"n\":\"P2\",\"lc\":\"31\",\"lt\":\"44.7\",\"lg\":\"20.5\",\"o\":\"2\",\"t\":\"6\"},"
                + "{\"i\":\"3\",\"n\":\"P3\",\"lt\":\"44.7\",\"lg\":\"20.5\",\"o\":\"1\",\"t\":\"1\"},"
                + "{\"i\":\"4\",\"n\":\"P4\",\"lc\":\"37\",\"lt\":\"44.7\",\"lg\":\"20.5\",\"o\":\"1\",\"t\":\"1\"}]}");
        assertEquals(2, vehicles.size());
        Vehicle first = vehicles.get(0);
        assertEquals("P1", first.getName());
        assertEquals("26", first.getCode());
        assertEquals(44.8, first.getLatitude(), 1e-9);
        assertEquals(20.4, first.getLongitude(), 1e-9);
        assertEquals(5, first.getType());
        assertTrue(first.isOptimized());
        assertFalse(vehicles.get(1).isOptimized());

        // Input that is not JSON yields an empty list rather than an exception.
        assertEquals(0, StaticMethodsAndFields.parseVehicles("nije json").size());
    }
}
