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

import c.a.a.d.MaterialIntroListener;
import c.a.a.f.Focus;
import c.a.a.f.FocusGravity;
import c.a.a.f.Shape;
import c.a.a.f.ShapeType;
import c.a.a.g.ViewTarget;

public class MaterialIntroView extends FrameLayout {
    /** Options that the caller sets and the stand-in keeps without using. */
    public boolean z, x;
    /** A tap dismisses the step. */
    public boolean dismissOnTouch;
    /** A shape has been given; until then the caller builds one from shapeType. */
    public boolean shapeSet;
    public ShapeType shapeType = ShapeType.CIRCLE;
    /** The target, focus, gravity and padding that a shape is built from. */
    public ViewTarget target;
    public Focus focusType = Focus.ALL;
    public FocusGravity focusGravity = FocusGravity.CENTER;
    public int padding = 10;

    private final TextView text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int delayMillis;
    private MaterialIntroListener listener;
    private String id;
    private Shape shape;

    public MaterialIntroView(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setPadding(48, 48, 48, 48);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                ((ViewGroup) getParent()).removeView(this);
                if (listener != null) {
                    listener.onUserClicked(id);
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

    public static void setFocusGravity(MaterialIntroView view, FocusGravity gravity) {
        view.focusGravity = gravity;
    }

    public static void setFocusType(MaterialIntroView view, Focus focus) {
        view.focusType = focus;
    }

    public static void setDelayMillis(MaterialIntroView view, int delayMillis) {
        view.delayMillis = delayMillis;
    }

    public static void setListener(MaterialIntroView view, MaterialIntroListener listener) {
        view.listener = listener;
    }

    /** A display option that the stand-in does not offer. */
    public static void a(MaterialIntroView view, boolean enabled) {
    }

    public static void setInfoText(MaterialIntroView view, String text) {
        view.text.setText(text);
    }

    public static void setTarget(MaterialIntroView view, ViewTarget target) {
        view.target = target;
    }

    public static void setUsageId(MaterialIntroView view, String id) {
        view.id = id;
    }

    public static void setShape(MaterialIntroView view, Shape shape) {
        view.shape = shape;
        view.shapeSet = true;
    }

    /** Shows the step over the activity after the delay, the text away from the target. */
    public static void show(MaterialIntroView view, Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            boolean targetAbove = view.target != null && view.target.bounds().centerY() < decor.getHeight() / 2;
            ((LayoutParams) view.text.getLayoutParams()).gravity = targetAbove ? Gravity.BOTTOM : Gravity.TOP;
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }, view.delayMillis);
    }
}
