// Stand-in for the intro overlay library's focus gravity: the mark is centred on the target.
package c.a.a.f;

public enum FocusGravity {
    /**
     * The library also offers LEFT and RIGHT gravity; only CENTER exists here.
     */
    CENTER
}
