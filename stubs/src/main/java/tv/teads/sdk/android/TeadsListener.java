/* Stand-in for the Teads SDK (not served here): only the members the app calls. */
package tv.teads.sdk.android;

public interface TeadsListener {
    void onAdLoaded(float adRatio);

    void closeAd();

    void onAdFailedToLoad(AdFailedReason reason);

    void onAdDisplayed();

    void onError(String message);

    default void onAdPlaybackChange(int state) {
    }
}
