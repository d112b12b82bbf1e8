/* Stand-in for the Teads SDK (not served here): why an ad did not load. */
package tv.teads.sdk.android;

public class AdFailedReason {

    public static final int NO_AD = 1;

    private final int code;
    private final String message;

    public AdFailedReason(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdFailedReason(" + code + ", " + message + ")";
    }
}
