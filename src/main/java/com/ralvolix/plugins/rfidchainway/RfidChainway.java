/*
 * Drives a UHF RFID reader. The constructor initialises the reader at power 30, inventory runs are
 * started and stopped on request, and each distinct tag seen is collected into an in-memory list
 * that can be read as JSON, either all tags or the one with the highest RSSI. Inventory callbacks
 * do not touch the list directly; they post messages to a Handler, which calls addTag. Failures
 * are recorded rather than thrown: lastInitSuccess, lastStartSuccess and lastError hold the
 * outcome of the latest init, start or release, and diagnose reports them.
 */
package com.ralvolix.plugins.rfidchainway;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RfidChainway {
    private static final String TAG = "RfidListener";

    /**
     * Set to null only by releaseReader; startInventory reinitialises the reader when it is null
     * or its last init failed.
     */
    private RFIDWithUHFUART mReader;
    /**
     * Set from the outcome of startInventory and cleared by stopInventory, releaseReader or an
     * exception during a start.
     */
    private boolean running = false;
    /**
     * Holds at most one entry per EPC, in first-seen order; later readings of a known tag, even
     * with another RSSI, are ignored.
     */
    private List<UHFTAGInfo> tagsList = new ArrayList<>();
    private Handler handler;

    private boolean lastInitSuccess = false;
    private boolean lastStartSuccess = false;
    /**
     * Null after a successful init or start; otherwise the latest failure message, or the release
     * notice.
     */
    private String lastError = null;

    public RfidChainway() {
        // The Handler is created after init, but no tag can reach it yet, because the inventory
        // callback that posts to it is only installed in startInventory.
        initReader();

        // Tags reported by the inventory callback arrive here as message type 1
        handler = new Handler(msg -> {
            if (msg.what == 1) {
                UHFTAGInfo tag = (UHFTAGInfo) msg.obj;
                if (tag != null) {
                    addTag(tag);
                }
            }
            // Returning true marks every message as handled; messages of other types are simply
            // ignored.
            return true;
        });
    }

    private void initReader() {
        try {
            mReader = RFIDWithUHFUART.getInstance();
            boolean initOk = mReader.init();
            lastInitSuccess = initOk;

            if (initOk) {
                // Power is applied only after a successful init; startInventory sets it again
                // before each start.
                mReader.setPower(30);
                lastError = null;
            } else {
                lastError = "RFID init returned false";
            }

            Log.d(TAG, "Reader initialized: " + initOk);
        } catch (Exception e) {
            // mReader may still hold an instance here, but a false lastInitSuccess makes
            // startInventory treat the reader as not ready.
            lastInitSuccess = false;
            lastError = e.getMessage();
            Log.e(TAG, "Error initializing reader", e);
        }
    }

    /**
     * Tears the reader down and initialises it once more. Failures in stop and free are ignored so
     * that reinitialisation still happens, and the 300 ms pause separates free from the new init.
     * An interrupted sleep is caught like any other exception and counts as a failed init.
     */
    private void resetReader() {
        try {
            Log.w(TAG, "Resetting RFID reader...");

            if (mReader != null) {
                try {
                    mReader.stopInventory();
                } catch (Exception ignored) {
                }

                try {
                    mReader.free();
                } catch (Exception ignored) {
                }
            }

            Thread.sleep(300);

            mReader = RFIDWithUHFUART.getInstance();
            boolean initOk = mReader.init();
            lastInitSuccess = initOk;

            if (initOk) {
                mReader.setPower(30);
                lastError = null;
            } else {
                lastError = "RFID reset init returned false";
            }

            Log.d(TAG, "Reader reinitialized: " + initOk);
        } catch (Exception e) {
            lastInitSuccess = false;
            lastError = e.getMessage();
            Log.e(TAG, "Reader reset failed", e);
        }
    }

    /**
     * Removes duplicates by a linear EPC scan, so the first reading of each tag is the one kept.
     */
    private void addTag(UHFTAGInfo tag) {
        for (UHFTAGInfo data : tagsList) {
            if (data.getEPC().equals(tag.getEPC())) {
                return;
            }
        }

        tagsList.add(tag);
        Log.d(TAG, "Tag detected: EPC=" + tag.getEPC() + " RSSI=" + tag.getRssi());
    }

    public void clearTags() {
        tagsList.clear();
    }

    /**
     * Builds {tags: [{epc, rssi}, ...]} in first-seen order. A tag whose put fails is logged and
     * left out, and an empty list gives an empty array.
     */
    public JSONObject getTags() {
        JSONArray tagsArray = new JSONArray();

        for (UHFTAGInfo tag : tagsList) {
            JSONObject tagObj = new JSONObject();
            try {
                tagObj.put("epc", tag.getEPC());
                tagObj.put("rssi", tag.getRssi());
                tagsArray.put(tagObj);
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing tag JSON", e);
            }
        }

        JSONObject result = new JSONObject();
        try {
            result.put("tags", tagsArray);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating JSON result", e);
        }

        return result;
    }

    /**
     * Picks the tag whose RSSI, parsed as a double, is greatest, and a tie keeps the earlier tag.
     * With readings "-60" then "-45", the second wins. If a pair fails to parse, that comparison
     * is skipped and the current best stays. An empty list gives {tag: null}.
     */
    public JSONObject getBestTag() {
        UHFTAGInfo bestTag = null;

        for (UHFTAGInfo tag : tagsList) {
            if (bestTag == null) {
                bestTag = tag;
                continue;
            }

            try {
                double tagRssi = Double.parseDouble(tag.getRssi());
                double bestRssi = Double.parseDouble(bestTag.getRssi());

                if (tagRssi > bestRssi) {
                    bestTag = tag;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error parsing RSSI", e);
            }
        }

        JSONObject result = new JSONObject();

        try {
            if (bestTag != null) {
                JSONObject tagObj = new JSONObject();
                tagObj.put("epc", bestTag.getEPC());
                tagObj.put("rssi", bestTag.getRssi());
                result.put("tag", tagObj);
            } else {
                result.put("tag", JSONObject.NULL);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error creating best tag JSON", e);
        }

        return result;
    }

    /**
     * Returns whether the reader accepted the start, with the reason for a false result in
     * lastError. The steps are: make sure the reader is ready, stop any running inventory, set
     * power, install the callback, then start, with one reset and retry if the start is refused.
     */
    public boolean startInventory() {
        try {
            if (mReader == null || !lastInitSuccess) {
                Log.w(TAG, "Reader not ready, reinitializing");
                boolean ready = ensureReaderReady();
                if (!ready) {
                    lastStartSuccess = false;
                    // A more specific error from the init attempts is kept, and the generic
                    // message is used only if none was recorded.
                    if (lastError == null || lastError.length() == 0) {
                        lastError = "RFID reader is not ready";
                    }
                    return false;
                }
            }

            if (mReader == null) {
                lastStartSuccess = false;
                lastError = "RFID reader instance is null after init";
                return false;
            }

            try {
                // Any inventory already in progress is stopped first; a failure is ignored because
                // the reader may already be idle.
                mReader.stopInventory();
            } catch (Exception ignored) {
            }

            mReader.setPower(30);

            // Whatever thread calls this, it only posts the tag to the Handler, so addTag and the
            // list change run on the Handler's looper thread.
            mReader.setInventoryCallback(new IUHFInventoryCallback() {
                @Override
                public void callback(UHFTAGInfo uhftagInfo) {
                    Message msg = handler.obtainMessage();
                    msg.obj = uhftagInfo;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });

            boolean result = mReader.startInventoryTag();

            // A refused start resets the reader and tries once more.
            if (!result) {
                lastError = "startInventoryTag returned false";
                Log.w(TAG, "Inventory start failed");
                resetReader();
                result = mReader.startInventoryTag();
            }

            // running mirrors whether the reader accepted the start.
            running = result;
            lastStartSuccess = result;

            if (result) {
                lastError = null;
            } else if (lastError == null || lastError.length() == 0) {
                lastError = "startInventoryTag returned false after reset";
            }

            Log.d(TAG, "Inventory started: " + result);
            return result;
        } catch (Exception e) {
            // Any exception, including one from the retry, marks the start as failed and attempts
            // a stop so the reader is not left scanning.
            lastStartSuccess = false;
            lastError = "startInventory exception: " + e.getMessage();
            Log.e(TAG, "Error starting inventory", e);
            running = false;

            try {
                if (mReader != null) {
                    mReader.stopInventory();
                }
            } catch (Exception ignored) {
            }

            return false;
        }
    }

    /**
     * Clears running even when the reader is null or its stop throws; collected tags stay until
     * clearTags.
     */
    public void stopInventory() {
        try {
            running = false;
            if (mReader != null) {
                try {
                    mReader.stopInventory();
                } catch (Exception ignored) {
                }
            }
            Log.d(TAG, "Inventory stopped");
        } catch (Exception e) {
            Log.e(TAG, "Error stopping inventory", e);
        }
    }

    /**
     * Leaves mReader null, so the next startInventory reinitialises it through ensureReaderReady;
     * lastError is set to a release notice rather than cleared.
     */
    public void releaseReader() {
        try {
            Log.d(TAG, "Releasing RFID reader");

            if (mReader != null) {
                try {
                    mReader.stopInventory();
                } catch (Exception ignored) {
                }
                try {
                    mReader.free();
                } catch (Exception ignored) {
                }
                mReader = null;
            }

            running = false;
            lastError = "RFID reader released";
        } catch (Exception e) {
            lastError = e.getMessage();
            Log.e(TAG, "Error releasing reader", e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns at once if the reader is ready. Otherwise it makes up to three initReader attempts,
     * with a 300 ms pause after each failed one, the last included, so about 900 ms of sleep in
     * the worst case. An interrupt restores the thread's flag and gives up.
     */
    private boolean ensureReaderReady() {
        if (mReader != null && lastInitSuccess) {
            return true;
        }

        for (int i = 0; i < 3; i++) {
            initReader();

            if (mReader != null && lastInitSuccess) {
                return true;
            }

            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                lastError = e.getMessage();
                return false;
            }
        }

        return false;
    }

    public JSONObject diagnose() {
        JSONObject result = new JSONObject();

        try {
            // readerReady only reports whether an instance exists; lastInitSuccess says whether
            // its init succeeded.
            result.put("readerReady", mReader != null);
            result.put("running", running);
            result.put("tagCount", tagsList.size());
            result.put("lastInitSuccess", lastInitSuccess);
            result.put("lastStartSuccess", lastStartSuccess);
            // A null lastError is written as JSON null, so the key is always present.
            result.put("lastError", lastError == null ? JSONObject.NULL : lastError);
        } catch (JSONException e) {
            Log.e(TAG, "Error creating diagnosis JSON", e);
        }

        return result;
    }
}
