// Stand-in for the ads SDK's helpers, which no registry serves: b checks for null, c and d log.
package b.v;

import android.util.Log;

public final class w {
    private static final String TAG = "Ads";

    public static <T> T b(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void c(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void d(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
