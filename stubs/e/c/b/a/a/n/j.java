// Stand-in for the ads SDK, which no registry serves: a native ad's assets. a() advertiser,
// b() body, c() call to action, d() headline, e() price, f() stars, g() store; h() records the
// impression. b_2 is told when an ad has loaded.
package e.c.b.a.a.n;

public abstract class j {
    public abstract String a();
    public abstract String b();
    public abstract String c();
    public abstract String d();
    public abstract String e();
    public abstract Double f();
    public abstract String g();
    public abstract void h();

    public interface b_2 {
        void a(j nativeAd);
    }
}
