// Stand-in for the intro overlay library, which no registry here serves: a dimmed full-screen
// view laid over the activity after a delay, with the step's text and the target's place marked.
// A tap removes it and hands the step's id to the listener.
package c.a.a.h;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import c.a.a.d.e_2;
import c.a.a.f.Shape;

public class f_2 extends FrameLayout {
    /** Options that the caller sets and the stand-in keeps without using. */
    public boolean z, x;
    /** A tap dismisses the step. */
    public boolean g;
    /** A shape has been given; until then the caller builds one from I. */
    public boolean J;
    public c.a.a.f.f_2 I = c.a.a.f.f_2.CIRCLE;
    /** The target, focus, gravity and padding that a shape is built from. */
    public c.a.a.g.b_2 l;
    public c.a.a.f.b_2 j = c.a.a.f.b_2.ALL;
    public c.a.a.f.c_2 k = c.a.a.f.c_2.CENTER;
    public int q = 10;

    private final TextView text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int delayMillis;
    private e_2 listener;
    private String id;
    private Shape shape;

    public f_2(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setPadding(48, 48, 48, 48);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (g) {
                ((ViewGroup) getParent()).removeView(this);
                if (listener != null) {
                    listener.c(id);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB0000000);
        if (shape != null) {
            int[] origin = new int[2];
            getLocationInWindow(origin);
            paint.setColor(0x80FFFFFF);
            shape.draw(canvas, paint, origin);
        }
    }

    public static void a(f_2 view, c.a.a.f.c_2 gravity) {
        view.k = gravity;
    }

    public static void a(f_2 view, c.a.a.f.b_2 focus) {
        view.j = focus;
    }

    public static void a(f_2 view, int delayMillis) {
        view.delayMillis = delayMillis;
    }

    public static void a(f_2 view, e_2 listener) {
        view.listener = listener;
    }

    /** A display option that the stand-in does not offer. */
    public static void a(f_2 view, boolean enabled) {
    }

    public static void a(f_2 view, String text) {
        view.text.setText(text);
    }

    public static void a(f_2 view, c.a.a.g.b_2 target) {
        view.l = target;
    }

    public static void b(f_2 view, String id) {
        view.id = id;
    }

    public static void a(f_2 view, Shape shape) {
        view.shape = shape;
        view.J = true;
    }

    /** Shows the step over the activity after the delay, the text away from the target. */
    public static void a(f_2 view, Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            boolean targetAbove = view.l != null && view.l.bounds().centerY() < decor.getHeight() / 2;
            ((LayoutParams) view.text.getLayoutParams()).gravity = targetAbove ? Gravity.BOTTOM : Gravity.TOP;
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }, view.delayMillis);
    }
}
