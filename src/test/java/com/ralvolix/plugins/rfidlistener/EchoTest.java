/*
 * Checks that the RfidListener and CodbarListener echo methods both resolve the sent value under
 * data.value and log it under the tag Echo. Each plugin gets its own value, so one plugin's log
 * line can't pass the other's check.
 */
package com.ralvolix.plugins.rfidlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvolix.smarseal.BridgeTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class EchoTest extends BridgeTest {

    @Test
    public void echoResolvesTheValueAndLogsItUnderEcho() throws Exception {
        for (String plugin : new String[] {"RfidListener", "CodbarListener"}) {
            String value = "hello " + plugin;
            JSONObject answer = call(plugin, "echo", new JSONObject().put("value", value));
            assertEquals(value, answer.getJSONObject("data").getString("value"));
            assertTrue(ShadowLog.getLogsForTag("Echo").stream().anyMatch(log -> log.msg.equals(value)));
        }
    }
}
