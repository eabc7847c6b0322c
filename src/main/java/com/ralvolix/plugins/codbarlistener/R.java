package com.ralvolix.plugins.codbarlistener;

public final class R {
    private R() {
    }
}
