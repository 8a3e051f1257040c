// Stand-in for the ads SDK, which no registry serves: the size of a banner, in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** An adaptive banner size for the given width in dp. */
    public static AdSize a(Context context, int width) {
        return new AdSize(width);
    }
}
