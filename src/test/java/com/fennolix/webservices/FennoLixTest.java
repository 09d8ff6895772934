/*
 * Calls the FennoLix client directly: buses at a stop, stops near a position, authorization and a
 * version check. An unknown stop and an empty key each give null, and a position with no stops
 * nearby gives an empty list.
 */
package com.fennolix.webservices;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Runs against the server stand-in (stubs/server). */
public class FennoLixTest {
    private final FennoLix fennoLix = new FennoLix();

    @Test
    public void getBusesVracaStanicuSaVozilima() {
        // Stop 89 comes back under its Cyrillic name with three buses, the first on route 19 with
        // a positive distance_diff.
        Station station = fennoLix.getBuses(89, "");
        assertEquals("Славија", station.name);
        assertEquals(89, station.number);
        assertEquals(3, station.buses.size());
        Bus bus = station.buses.get(0);
        assertEquals("19", bus.route_name);
        assertEquals(1010, bus.id);
        assertEquals(44.8, bus.latitude, 1e-9);
        assertTrue(bus.distance_diff > 0);
        assertNull(fennoLix.getBuses(99999, ""));
    }

    @Test
    public void getStationsNajblizePrvo() {
        // Stops come back nearest first: 88 leads at distance 0.534, with its routes joined as
        // "26, 37".
        VectorRouteStops stops = fennoLix.getStations(44.81, 20.463, 1, "");
        assertEquals(4, stops.size());
        assertEquals(88, stops.get(0).stopId);
        assertEquals("Зелени венац", stops.get(0).name);
        assertEquals("26, 37", stops.get(0).allRoutes);
        assertEquals(0.534, stops.get(0).distance, 1e-9);
        assertEquals(0, fennoLix.getStations(44.70, 20.30, 3, "").size());
    }

    @Test
    public void authorizeICheckVersion() {
        // Authorizing the same key twice returns the same 32-character token.
        Authorization authorization = fennoLix.authorize("abc");
        assertEquals("OK", authorization.status);
        assertEquals(32, authorization.token.length());
        assertEquals(authorization.token, fennoLix.authorize("abc").token);
        assertNull(fennoLix.authorize(""));

        // Version "1.0" is reported as current, and "0.9" gets status UPDATE.
        assertEquals("OK", fennoLix.checkVersion("1.0").status);
        assertEquals("UPDATE", fennoLix.checkVersion("0.9").status);
    }
}
