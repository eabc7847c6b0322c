/*
 * Logs the given value under the Echo tag and returns it unchanged.
 */
package com.ralvolix.plugins.codbarlistener;

import com.getcapacitor.Logger;

public class CodbarListener {

    public String echo(String value) {
        Logger.info("Echo", value);
        return value;
    }
}
