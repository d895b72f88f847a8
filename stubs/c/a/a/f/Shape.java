// Stand-in for the intro overlay library: the base of the marks drawn over the target.
package c.a.a.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import c.a.a.g.ViewTarget;

public abstract class Shape {
    public final ViewTarget target;
    public final Focus focus;
    public final int padding;

    protected Shape(ViewTarget target, Focus focus, FocusGravity gravity, int padding) {
        this.target = target;
        this.focus = focus;
        // gravity is dropped here; the library's shape keeps it and shifts its focus point by it.
        this.padding = padding;
    }

    /** The target's bounds relative to the overlay at the given window position. */
    protected RectF bounds(int[] overlayOrigin) {
        RectF bounds = new RectF(target.bounds());
        bounds.offset(-overlayOrigin[0], -overlayOrigin[1]);
        return bounds;
    }

    public abstract void draw(Canvas canvas, Paint paint, int[] overlayOrigin);
}
