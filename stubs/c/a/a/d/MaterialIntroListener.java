// Stand-in for the intro overlay library's listener (the library is not served here).
package c.a.a.d;

public interface MaterialIntroListener {
    /** A step was dismissed; id is the string that the step was given. */
    void onUserClicked(String id);
}
