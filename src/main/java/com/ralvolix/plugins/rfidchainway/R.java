package com.ralvolix.plugins.rfidchainway;

public final class R {
    private R() {
    }
}
