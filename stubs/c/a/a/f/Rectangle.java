// Stand-in for the intro overlay library: a rectangle around the target.
package c.a.a.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import c.a.a.g.ViewTarget;

public class Rectangle extends Shape {

    public Rectangle(ViewTarget target, Focus focus, FocusGravity gravity, int padding) {
        super(target, focus, gravity, padding);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int[] overlayOrigin) {
        RectF bounds = bounds(overlayOrigin);
        bounds.inset(-padding, -padding);
        canvas.drawRect(bounds, paint);
    }
}
