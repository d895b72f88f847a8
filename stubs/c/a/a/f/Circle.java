// Stand-in for the intro overlay library: a circle around the target, over its longer side for
// focus ALL and its shorter side for MINIMUM.
package c.a.a.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import c.a.a.g.ViewTarget;

public class Circle extends Shape {

    public Circle(ViewTarget target, Focus focus, FocusGravity gravity, int padding) {
        super(target, focus, gravity, padding);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int[] overlayOrigin) {
        RectF bounds = bounds(overlayOrigin);
        float side = focus == Focus.ALL
                ? Math.max(bounds.width(), bounds.height())
                : Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), side / 2 + padding, paint);
    }
}
