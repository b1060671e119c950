/*
 * Tests ParseJSON on venue and beacon JSON. An unknown map definition class becomes an
 * InvalidMapDefinition naming it, and bad input gives null instead of throwing. Beacon lists come
 * back mutable, with their date and position read and written back.
 */
package com.ralberix.android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralberix.android.model.Beacon;
import com.ralberix.android.model.Coordinate3D;
import com.ralberix.android.model.InvalidMapDefinition;
import com.ralberix.android.model.Venue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

public class ParseJSONTest {
    @Test
    public void venueSearchReplyWithUnknownMapDefinitionGivesInvalidDefinition() {
        Venue venue = ParseJSON.parseObject("{\"id\":7,\"address\":{\"name\":\"Hall\"},"
                + "\"annotations\":{\"mapDefinition\":{\"thisClass\":\"no.such.Map\"}}}", Venue.class);
        assertEquals("Venue ID 7, name Hall", venue.toString());
        InvalidMapDefinition def = (InvalidMapDefinition) venue.getAnnotations().getMapDefinition();
        assertTrue(def.getMessage().contains("no.such.Map"));
    }

    @Test
    public void badOrEmptyJsonGivesNull() {
        assertNull(ParseJSON.parseObject("{\"id\":", Venue.class));
        assertNull(ParseJSON.parseObject("", Venue.class));
        // One element that is not a number makes the whole list null, not a shorter list.
        assertNull(ParseJSON.parseList("[1,{}]", Float.class));
    }

    @Test
    public void beaconListIsMutableAndKeepsServerDatesAndCoordinates() throws Exception {
        List<Beacon> beacons = ParseJSON.parseList("[{\"id\":3,\"last-seen\":\"2020-05-01T10:20:30\","
                + "\"position\":{\"x\":1,\"y\":2,\"z\":3}}]", Beacon.class);
        // The expected Date uses a format with no time zone, so the server's timestamp is read in
        // the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2020-05-01T10:20:30"),
                beacons.get(0).getLastSeen());
        // The points differ by (3, 4, 12), so the distance is sqrt(9+16+144) = 13.
        assertEquals(13.0, beacons.get(0).getPosition().distanceTo(new Coordinate3D(4, 6, 15)), 1e-6);
        beacons.add(new Beacon());
        assertEquals(2, beacons.size());
        assertTrue(ParseJSON.toJson(beacons.get(0)).contains("\"last-seen\":\"2020-05-01T10:20:30\""));
    }
}
