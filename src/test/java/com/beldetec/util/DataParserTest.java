/*
 * Feeds DataParser.parse place search replies built by joining JSON strings, and checks the Place
 * list it returns: one Place per result, a name or a fallback, the address from either vicinity or
 * formatted_address, and the position. Replies with an empty results array, with no results key,
 * or with no text at all give an empty list.
 */
package com.beldetec.util;

import com.beldetec.bean.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * DataParser's reading of a place search reply, as the shop search and address screens get it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    /**
     * address must be a whole key-value pair ending in a comma, since geometry follows directly;
     * result("Shop", "\"vicinity\":\"x\",", false) gives
     * {"name":"Shop","vicinity":"x","geometry":{...}}.
     */
    private static String result(String name, String address, boolean withReference) {
        return "{" + (name == null ? "" : "\"name\":\"" + name + "\",") + address
                + "\"geometry\":{\"location\":{\"lat\":24.71,\"lng\":46.67}}"
                + (withReference ? ",\"reference\":\"ref-1\"" : "") + "}";
    }

    @Test
    public void readsEachResultWithItsNameAddressAndPosition() {
        String reply = "{\"results\":[" + result("Clean Laundry", "\"vicinity\":\"Olaya St\",", true) + ","
                + result(null, "\"formatted_address\":\"King Fahd Rd, Riyadh\",", true) + "]}";

        List<Place> places = new DataParser().parse(reply);

        assertEquals(2, places.size());
        assertEquals("Clean Laundry", places.get(0).getName());
        assertEquals("Olaya St", places.get(0).getFormattendAddress());
        assertEquals(24.71, places.get(0).getLat(), 1e-9);
        assertEquals(46.67, places.get(0).getLonge(), 1e-9);
        // The second result has no name key, so the parser fills in "-NA-".
        assertEquals("-NA-", places.get(1).getName());
        assertEquals("King Fahd Rd, Riyadh", places.get(1).getFormattendAddress());
    }

    @Test
    public void aResultWithoutReferenceStaysEmptyAndBadRepliesGiveNoPlaces() {
        List<Place> places = new DataParser().parse("{\"results\":[" + result("Shop", "\"vicinity\":\"x\",", false) + "]}");
        assertEquals(1, places.size());
        // Without a reference the name stays null, even though the JSON carries one.
        assertNull(places.get(0).getName());

        assertTrue(new DataParser().parse("{\"results\":[]}").isEmpty());
        assertTrue(new DataParser().parse("{\"status\":\"ZERO_RESULTS\"}").isEmpty());
        assertTrue(new DataParser().parse("").isEmpty());
    }
}
