// Stand-in for the intro overlay library's target: the view that a step points at.
package c.a.a.g;

import android.graphics.Rect;
import android.view.View;

public class ViewTarget {
    public final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    /** The view's place in its window. */
    public Rect bounds() {
        int[] position = new int[2];
        view.getLocationInWindow(position);
        return new Rect(position[0], position[1], position[0] + view.getWidth(), position[1] + view.getHeight());
    }
}
