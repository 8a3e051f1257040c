// Stand-in for the ads SDK, which no registry serves: a native ad with its assets; a is its
// handle (destroy releases it), c its icon (null without one).
package e.c.b.a.f.a;

import android.graphics.drawable.Drawable;
import android.os.RemoteException;

import e.c.b.a.a.n.j;

public class d3 extends j {
    public final Handle a = new Handle();
    public final Icon c;
    private final String headline, body, callToAction, advertiser, price, store;
    private final Double stars;

    public d3(String headline, String body, String callToAction, String advertiser, String price,
              String store, Double stars, Drawable icon) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.price = price;
        this.store = store;
        this.stars = stars;
        this.c = icon == null ? null : new Icon(icon);
    }

    @Override public String a() { return advertiser; }
    @Override public String b() { return body; }
    @Override public String c() { return callToAction; }
    @Override public String d() { return headline; }
    @Override public String e() { return price; }
    @Override public Double f() { return stars; }
    @Override public String g() { return store; }
    @Override public void h() { }

    public static class Handle {
        public void destroy() throws RemoteException {
        }
    }

    public static class Icon {
        public final Drawable b_4;

        Icon(Drawable drawable) {
            this.b_4 = drawable;
        }
    }
}
