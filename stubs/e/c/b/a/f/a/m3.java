// Stand-in for the ads SDK, which no registry serves: wraps the listener told of a loaded native ad.
package e.c.b.a.f.a;

import e.c.b.a.a.n.j;

public class m3 {
    public final j.b_2 listener;

    public m3(j.b_2 listener) {
        this.listener = listener;
    }
}
