// Stand-in for the ads SDK, which no registry serves: an ad request and its builder a_2.
package e.c.b.a.a;

public class d_2 {

    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
