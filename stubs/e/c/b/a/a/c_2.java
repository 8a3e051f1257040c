// Stand-in for the ads SDK, which no registry serves: a native ad loader. A load answers on the
// main looper: with the ad that a test handed it in servedAd, or else "no fill".
package e.c.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import e.c.b.a.a.n.j;
import e.c.b.a.f.a.u12;

public class c_2 {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** The ad that the next loads serve; null (the default) answers "no fill". */
    public static j servedAd;

    private final u12 loader;

    public c_2(Context context, u12 loader) {
        this.loader = loader;
    }

    public void a(d_2 request) {
        final j ad = servedAd;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null && loader.loadedListener != null) {
                loader.loadedListener.listener.a(ad);
            } else if (ad == null && loader.failedListener != null) {
                loader.failedListener.listener.a(ERROR_CODE_NO_FILL);
            }
        });
    }
}
