// Stand-in for the intro overlay library's focus: how much of the target the circle covers.
package c.a.a.f;

public enum Focus {
    /**
     * The library's focus also has NORMAL; only these two exist here.
     */
    ALL, MINIMUM
}
