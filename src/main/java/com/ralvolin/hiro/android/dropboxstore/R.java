package com.ralvolin.hiro.android.dropboxstore;

public final class R {
    private R() {}

}
