/*
 * Answers the page's echo call under the plugin name RfidListener by passing the call's value
 * string to RfidListener.echo and resolving with its result under value.
 */
package com.ralvolix.plugins.rfidlistener;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "RfidListener")
public class RfidListenerPlugin extends Plugin {

    private final RfidListener implementation = new RfidListener();

    @PluginMethod
    public void echo(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(call.getString("value")));
        call.resolve(ret);
    }
}
