package com.ralvolix.plugins.rfidlistener;

public final class R {
    private R() {
    }
}
