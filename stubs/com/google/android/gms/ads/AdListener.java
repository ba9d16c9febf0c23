/*
 * Stand-in for the ad service's listener (not the real ad SDK): only the callbacks that
 * EraseActivity overrides. onAdLoaded() answers a loaded ad, onAdClosed() a closed one.
 */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdOpened and onAdClicked callbacks.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad has loaded. */
    public void onAdLoaded() {
    }

    /** The ad has been closed. */
    public void onAdClosed() {
    }
}
