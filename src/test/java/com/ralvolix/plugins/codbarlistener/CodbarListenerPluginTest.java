/*
 * Drives the CodbarListener plugin through the bridge. Each test registers an onScan listener and
 * starts listening, then sends broadcasts whose action is the scanner prefix plus a suffix and
 * reads the last message the bridge sent the page. The tests fix the order in which extras are
 * read, that stopping ends events, that repeated start and stop calls resolve, and that exactly
 * one exported receiver is registered.
 */
package com.ralvolix.plugins.codbarlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralvolix.smarseal.BridgeTest;

import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class CodbarListenerPluginTest extends BridgeTest {
    private static final String ACTION = "com.rscja.scanner.action.scanner.";

    private void listen() throws Exception {
        call("CodbarListener", "addListener", new JSONObject().put("eventName", "onScan"));
        assertTrue(call("CodbarListener", "startListening").getBoolean("success"));
    }

    /** Sends a scanner broadcast with the given extra names and values; returns the page's last answer. */
    private JSONObject scan(String action, String... extras) throws Exception {
        Intent intent = new Intent(ACTION + action);
        // Extras go name then value, so an odd number of arguments reads past the end of the
        // array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, which lastAnswer idles before reading, so
        // the receiver has run by then.
        return lastAnswer();
    }

    private Stream<ShadowApplication.Wrapper> scannerReceivers() {
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
            .filter(wrapper -> wrapper.intentFilter.hasAction(ACTION + "SCAN"));
    }

    private static String barcode(JSONObject event) throws Exception {
        // Events come back under the callback that addListener registered, so this tells an event
        // apart from the answer to a plain call.
        assertEquals("addListener", event.getString("methodName"));
        return event.getJSONObject("data").getString("barcode");
    }

    @Test
    public void scannerBroadcastGivesOnScanEvent() throws Exception {
        listen();
        assertEquals("4006381333931", barcode(scan("BARCODE", "data", "4006381333931")));
        // The scanner service is another app, so the receiver must be exported.
        assertTrue(scannerReceivers().anyMatch(wrapper -> (wrapper.flags & Context.RECEIVER_EXPORTED) != 0));
    }

    @Test
    public void stopListeningEndsEvents() throws Exception {
        listen();
        call("CodbarListener", "stopListening");
        assertEquals("stopListening", scan("BARCODE", "data", "1").getString("methodName"));
    }

    @Test
    public void extrasAreTriedInOrderAndAnIntentWithNoneGivesNoEvent() throws Exception {
        listen();
        // Traced: with data, barcode and scannerdata all set the event gives a, without data it
        // gives b, and scannerdata alone gives c, so the order is data, barcode, scannerdata.
        assertEquals("a", barcode(scan("BARCODE", "data", "a", "barcode", "b", "scannerdata", "c")));
        assertEquals("b", barcode(scan("BARCODE_DECODING_BROADCAST", "barcode", "b", "scannerdata", "c")));
        JSONObject last = scan("SCAN", "scannerdata", "c");
        assertEquals("c", barcode(last));
        // An intent with none of those extras sends nothing, so the last answer is still the c
        // event.
        assertEquals(last.toString(), scan("SCAN", "other", "x").toString());
    }

    @Test
    public void secondStartRegistersNoSecondReceiver() throws Exception {
        listen();
        assertTrue(call("CodbarListener", "startListening").getBoolean("success"));
        assertEquals(1, scannerReceivers().count());
    }

    @Test
    public void stoppingTwiceResolvesAndStartListensAgain() throws Exception {
        listen();
        call("CodbarListener", "stopListening");
        assertTrue(call("CodbarListener", "stopListening").getBoolean("success"));
        assertTrue(call("CodbarListener", "startListening").getBoolean("success"));
        assertEquals("2", barcode(scan("SCAN", "barcode", "2")));
    }
}
