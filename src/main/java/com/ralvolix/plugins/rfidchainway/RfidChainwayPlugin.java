/*
 * Bridges a UHF RFID reader to the web page under the plugin name RfidChainway. Each plugin method
 * forwards to the RfidChainway instance and resolves the call at once with what it returned.
 * Boolean results are wrapped under started or running, JSON results from getTags, getBestTag and
 * diagnose pass through resolve, and void methods resolve with no data. The implementation field
 * is only set in load, which Capacitor runs before any plugin method, so no method guards against
 * null.
 */
package com.ralvolix.plugins.rfidchainway;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "RfidChainway")
public class RfidChainwayPlugin extends Plugin {

    private RfidChainway implementation;

    @Override
    public void load() {
        // Plugins load on the main thread, so the reader's Handler gets the main Looper.
        implementation = new RfidChainway();
    }

    @PluginMethod
    public void startInventory(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("started", implementation.startInventory());
        call.resolve(ret);
    }

    @PluginMethod
    public void stopInventory(PluginCall call) {
        implementation.stopInventory();
        call.resolve();
    }

    @PluginMethod
    public void isRunning(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("running", implementation.isRunning());
        call.resolve(ret);
    }

    @PluginMethod
    public void getTags(PluginCall call) {
        resolve(call, implementation.getTags());
    }

    @PluginMethod
    public void getBestTag(PluginCall call) {
        resolve(call, implementation.getBestTag());
    }

    @PluginMethod
    public void clearTags(PluginCall call) {
        implementation.clearTags();
        call.resolve();
    }

    @PluginMethod
    public void releaseReader(PluginCall call) {
        implementation.releaseReader();
        call.resolve();
    }

    @PluginMethod
    public void diagnose(PluginCall call) {
        resolve(call, implementation.diagnose());
    }

    /**
     * Converting to JSObject can throw JSONException; the call is then rejected with that message
     * rather than left unanswered.
     */
    private void resolve(PluginCall call, JSONObject result) {
        try {
            call.resolve(JSObject.fromJSONObject(result));
        } catch (JSONException e) {
            call.reject(e.getMessage());
        }
    }
}
