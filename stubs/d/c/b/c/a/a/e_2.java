// Stand-in for the app store's update manager.
package d.c.b.c.a.a;

public interface e_2 {
    /** Completes a downloaded update. */
    void a();
}
