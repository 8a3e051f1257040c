// Stand-in for the ads SDK, which no registry serves: wraps the listener told of a failed load.
package e.c.b.a.f.a;

import e.c.b.a.a.b_2;

public class r02 {
    public final b_2 listener;

    public r02(b_2 listener) {
        this.listener = listener;
    }
}
