/*
 * Starts the Capacitor bridge app with BridgeActivity's default behaviour and nothing added.
 */
package com.ralvolix.smarseal;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

}
