/*
 * Checks under Robolectric that the bridge loaded its WebView at the local origin, ships the
 * bundled index page as an asset, and has each named plugin registered.
 */
package com.ralvolix.smarseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class MainActivityTest extends BridgeTest {

    @Test
    public void startsBridgeWithPageAndPlugins() throws Exception {
        assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("public/index.html"));
        for (String plugin : new String[] {"CodbarListener", "RfidChainway", "RfidListener"}) {
            // The plugin name is the assertion message, so a failure shows which lookup returned
            // null.
            assertNotNull(plugin, bridge.getPlugin(plugin));
        }
    }
}
