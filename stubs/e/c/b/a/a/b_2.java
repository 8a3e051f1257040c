// Stand-in for the ads SDK, which no registry serves: an ad listener; a(int) is told that a
// load failed, with the error code.
package e.c.b.a.a;

public abstract class b_2 {

    public void a(int errorCode) {
    }
}
