// Stand-in for the ads SDK, which no registry serves: the SDK's entry point; j.b makes loader
// builders.
package e.c.b.a.f.a;

import android.content.Context;

public class n12 {
    public static final n12 j = new n12();
    public final LoaderFactory b = new LoaderFactory();

    public static class LoaderFactory {
        public u12 a(Context context, String adUnitId, g9 adapterCreator) {
            return new u12();
        }
    }
}
