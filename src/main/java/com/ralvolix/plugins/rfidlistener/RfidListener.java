/*
 * Logs the given value under the Echo tag and returns it unchanged.
 */
package com.ralvolix.plugins.rfidlistener;

import com.getcapacitor.Logger;

public class RfidListener {

    public String echo(String value) {
        Logger.info("Echo", value);
        return value;
    }
}
