// Stand-in for the ads SDK, which no registry serves: the mediation adapter creator.
package e.c.b.a.f.a;

public class g9 {
}
