// Stand-in for the ad SDK's AdListener (the SDK is not served here): the callback that the
// InterstitialAd stand-in calls when its ad closes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
