// Stand-in for the Chainway UHF reader's device API: one tag read, its EPC and RSSI.
package com.rscja.deviceapi.entity;

public class UHFTAGInfo {
    private final String epc;
    private final String rssi;

    public UHFTAGInfo(String epc, String rssi) {
        this.epc = epc;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    public String getRssi() {
        return rssi;
    }
}
