// Stand-in for the Chainway UHF reader's device API: the reader is a device. Its field holds the tags
// that the system property uhf.tags lists as EPC:RSSI pairs separated by commas; without the
// property there is no reader.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

public class RFIDWithUHFUART {
    private static final RFIDWithUHFUART INSTANCE = new RFIDWithUHFUART();

    private IUHFInventoryCallback callback;

    public static RFIDWithUHFUART getInstance() {
        return INSTANCE;
    }

    public boolean init() {
        return System.getProperty("uhf.tags") != null;
    }

    public boolean setPower(int power) {
        // Always true with power ignored in this stub; the real reader applies the level and
        // returns false when it can't.
        return true;
    }

    public void setInventoryCallback(IUHFInventoryCallback callback) {
        this.callback = callback;
    }

    /** Reports each tag in the field once, in order. */
    public boolean startInventoryTag() {
        String tags = System.getProperty("uhf.tags");
        if (tags == null) {
            return false;
        }
        for (String pair : tags.split(",")) {
            int colon = pair.lastIndexOf(':');
            if (colon > 0) {
                callback.callback(new UHFTAGInfo(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim()));
            }
        }
        return true;
    }

    public boolean stopInventory() {
        return true;
    }

    public boolean free() {
        return true;
    }
}
