// Stand-in for the intro overlay library: a rectangle around the target.
package c.a.a.f;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class d_2 extends Shape {

    public d_2(c.a.a.g.b_2 target, b_2 focus, c_2 gravity, int padding) {
        super(target, focus, gravity, padding);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, int[] overlayOrigin) {
        RectF bounds = bounds(overlayOrigin);
        bounds.inset(-padding, -padding);
        canvas.drawRect(bounds, paint);
    }
}
