/*
 * Gives Robolectric tests a running MainActivity and a way to call its plugins as the page would.
 * The call method posts a message to the WebView's androidBridge interface, waits for the bridge's
 * task thread, and reads the answer through lastAnswer. Subclasses can override startActivity to
 * set state, such as system properties, before calling super.
 */
package com.ralvolix.smarseal;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity and reaches its plugins through the bridge, as the page does. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
    protected MainActivity activity;
    protected Bridge bridge;
    /**
     * Incremented per call, so every message carries a new callbackId within a test.
     */
    private int callbackId;

    @Before
    public void startActivity() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0.6723.58";
        // Sets the package and version the shadow WebView reports as current, for the bridge to
        // read when the activity starts.
        ShadowWebView.setCurrentWebViewPackage(webView);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = activity.getBridge();
    }

    /** Posts {type:"message", ...} to androidBridge and returns what the bridge answered the page. */
    protected JSONObject call(String pluginId, String methodName, JSONObject options) throws Exception {
        JSONObject message = new JSONObject().put("type", "message").put("callbackId", String.valueOf(++callbackId))
            .put("pluginId", pluginId).put("methodName", methodName).put("options", options);
        MessageHandler handler = (MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge");
        handler.postMessage(message.toString());
        CountDownLatch done = new CountDownLatch(1);
        // Plugin calls run on the bridge's task thread in order, so once this queued task runs,
        // the posted call has been handled.
        bridge.execute(done::countDown);
        assertTrue(done.await(10, SECONDS));
        return lastAnswer();
    }

    protected JSONObject call(String pluginId, String methodName) throws Exception {
        return call(pluginId, methodName, new JSONObject());
    }

    /** The last window.Capacitor.fromNative(...) payload, if any, after the main looper has run. */
    protected JSONObject lastAnswer() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        // Keeps what lies between the first '(' and the last ')', so fromNative({...}) gives
        // {...}; the result is null if nothing was evaluated.
        return js == null ? null : new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }
}
