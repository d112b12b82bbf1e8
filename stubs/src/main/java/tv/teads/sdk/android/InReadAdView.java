/* Stand-in for the Teads SDK (not served here): only the members the app calls. There is no ad server, so
 * every load reports, on the main thread, that no ad could be loaded. */
package tv.teads.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InReadAdView extends FrameLayout {

    private int pid;
    private TeadsListener listener;

    public InReadAdView(Context context) {
        super(context);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setListener(TeadsListener listener) {
        this.listener = listener;
    }

    public void load(AdSettings adSettings) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TeadsListener current = listener;
            if (current != null) {
                current.onAdFailedToLoad(new AdFailedReason(AdFailedReason.NO_AD, "no ad for placement " + pid));
            }
        });
    }

    /** After clean, pending results are dropped. */
    public void clean() {
        listener = null;
        removeAllViews();
    }
}
