/*
 * Tests the RfidChainway plugin against the reader stub, which reports the tags listed in the
 * uhf.tags property when an inventory starts. The property is set before the activity starts and
 * cleared after each test. A test that clears it sees no reader, and tests that change it midway
 * clear the tags first so only the new list counts.
 */
package com.ralvolix.plugins.rfidchainway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvolix.smarseal.BridgeTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RfidChainwayPluginTest extends BridgeTest {

    @Override
    @Before
    public void startActivity() {
        // E1 appears twice: the first sighting at -70.2 is kept and the later -50.0 is dropped, so
        // getTags gives E1 and E2 and the best tag is E2 at -61.5.
        System.setProperty("uhf.tags", "E1:-70.2,E2:-61.5,E1:-50.0");
        super.startActivity();
    }

    @After
    public void removeReader() {
        System.clearProperty("uhf.tags");
    }

    private JSONObject rfid(String method) throws Exception {
        // Plugin results sit under data in the bridge's answer; optJSONObject gives null where an
        // answer has none.
        return call("RfidChainway", method).optJSONObject("data");
    }

    private String bestEpc() throws Exception {
        return rfid("getBestTag").getJSONObject("tag").getString("epc");
    }

    @Test
    public void inventoryKeepsTheFirstSightingOfEachEpcWhileRunning() throws Exception {
        assertTrue(rfid("startInventory").getBoolean("started"));
        assertTrue(rfid("isRunning").getBoolean("running"));
        assertEquals("[{\"epc\":\"E1\",\"rssi\":\"-70.2\"},{\"epc\":\"E2\",\"rssi\":\"-61.5\"}]",
            rfid("getTags").getJSONArray("tags").toString());
        rfid("stopInventory");
        assertFalse(rfid("isRunning").getBoolean("running"));
    }

    @Test
    public void bestTagHasTheHighestRssiAndClearEmptiesTheTags() throws Exception {
        rfid("startInventory");
        assertEquals("-61.5", rfid("getBestTag").getJSONObject("tag").getString("rssi"));
        rfid("clearTags");
        assertTrue(rfid("getBestTag").isNull("tag"));
        assertEquals(new JSONArray().toString(), rfid("getTags").getJSONArray("tags").toString());
    }

    @Test
    public void bestTagPassesOverRssiThatDoesNotParseUnlessItIsTheFirst() throws Exception {
        // E2's n/a does not parse and is passed over, and -60 beats -70, so E3 is best; with n/a
        // first, E4 stays best even over E5 at -40.
        System.setProperty("uhf.tags", "E1:-70,E2:n/a,E3:-60");
        rfid("clearTags");
        rfid("startInventory");
        assertEquals("E3", bestEpc());
        System.setProperty("uhf.tags", "E4:n/a,E5:-40");
        rfid("clearTags");
        rfid("startInventory");
        assertEquals("E4", bestEpc());
    }

    @Test
    public void releaseFreesTheReaderAndTheNextStartInitialisesIt() throws Exception {
        rfid("startInventory");
        rfid("releaseReader");
        JSONObject released = rfid("diagnose");
        // Releasing stops the run and clears readerReady but keeps both tags and the last init and
        // start results.
        assertEquals("{\"readerReady\":false,\"running\":false,\"tagCount\":2,\"lastInitSuccess\":true,"
            + "\"lastStartSuccess\":true,\"lastError\":\"RFID reader released\"}", released.toString());
        assertTrue(rfid("startInventory").getBoolean("started"));
        JSONObject started = rfid("diagnose");
        assertTrue(started.getBoolean("readerReady"));
        assertTrue(started.isNull("lastError"));
    }

    @Test
    public void withNoReaderStartResetsThenRetriesInitAndFails() throws Exception {
        System.clearProperty("uhf.tags");
        assertFalse(rfid("startInventory").getBoolean("started"));
        // The first start resets and retries init and reports the reset's failure; the second
        // start reports the plain init failure.
        assertEquals("RFID reset init returned false", rfid("diagnose").getString("lastError"));
        assertFalse(rfid("startInventory").getBoolean("started"));
        JSONObject diagnosis = rfid("diagnose");
        assertFalse(diagnosis.getBoolean("lastInitSuccess"));
        assertFalse(diagnosis.getBoolean("lastStartSuccess"));
        assertEquals("RFID init returned false", diagnosis.getString("lastError"));
    }
}
