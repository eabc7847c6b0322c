// Stand-in for the Chainway UHF reader's device API: receives each tag an inventory reads.
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

public interface IUHFInventoryCallback {
    void callback(UHFTAGInfo tag);
}
