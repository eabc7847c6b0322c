/*
 * Exposes a Capacitor plugin that passes barcodes from a scanner service's broadcasts to
 * JavaScript listeners as onScan events, and also offers an echo method. startListening registers
 * one broadcast receiver for three scanner actions and keeps it in a field. The receiver takes the
 * barcode from the first non-null of three intent extras. stopListening and plugin destruction
 * both go through unregisterReceiver, which clears the field so a later startListening can
 * register again.
 */
package com.ralvolix.plugins.codbarlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "CodbarListener")
public class CodbarListenerPlugin extends Plugin {

    private final CodbarListener implementation = new CodbarListener();
    /**
     * Non-null exactly while a receiver is registered, which guards against registering twice or
     * unregistering twice.
     */
    private BroadcastReceiver receiver;

    @PluginMethod
    public void echo(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(call.getString("value")));
        call.resolve(ret);
    }

    @PluginMethod
    public void startListening(PluginCall call) {
        // A repeated call while already listening resolves without adding a second receiver, so
        // each scan is still delivered once.
        if (receiver != null) {
            call.resolve();
            return;
        }

        Context context = getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rscja.scanner.action.scanner.BARCODE");
        filter.addAction("com.rscja.scanner.action.scanner.BARCODE_DECODING_BROADCAST");
        filter.addAction("com.rscja.scanner.action.scanner.SCAN");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent == null) return;

                // Extras are tried in the order data, barcode, scannerdata; an intent carrying
                // none of them is dropped without an event.
                String barcode = intent.getStringExtra("data");
                if (barcode == null) {
                    barcode = intent.getStringExtra("barcode");
                }
                if (barcode == null) {
                    barcode = intent.getStringExtra("scannerdata");
                }

                if (barcode != null) {
                    JSObject ret = new JSObject();
                    ret.put("barcode", barcode);
                    notifyListeners("onScan", ret);
                }
            }
        };

        // Registration happens before resolve, so a caller awaiting startListening gets events
        // from then on. Exported, as the scanner service is another app.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        call.resolve();
    }

    @PluginMethod
    public void stopListening(PluginCall call) {
        unregisterReceiver();
        call.resolve();
    }

    @Override
    protected void handleOnDestroy() {
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            // Clearing the field lets a later startListening register afresh; Android throws if
            // the same receiver is unregistered twice.
            receiver = null;
        }
    }
}
