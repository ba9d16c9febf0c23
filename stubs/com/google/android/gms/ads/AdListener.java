/*
 * Stand-in for the ad service's listener (not the real ad SDK): only the callbacks that
 * EraseActivity overrides. k() answers a loaded ad, f() a closed one.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad has loaded. */
    public void k() {
    }

    /** The ad has been closed. */
    public void f() {
    }
}
